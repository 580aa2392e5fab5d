/*
 * Keeps a process-wide table of per-language LanguageBundleObject instances in fixed slots chosen
 * by language name, and routes message lookups and date or time formatting to the matching object.
 * The first call to init creates the singleton and registers German, so slot 0 is filled from then
 * on. register creates or reuses a slot's object and activates it with the catalog names gathered
 * by regCatalog. When a language has no object, formatting falls back to a DateFormat built from
 * constructLocale and the class-wide time zone, while message lookups return an empty string.
 */
package base;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.http.HttpSession;

public class LanguageBundle implements Serializable {
    private static final String sectionN = "LanguageBundle";
    public static final String DRADANIX_STD_CATALOG = "dradanix"; 
    public static final String DEFAULT_LANGUAGE = "German";
    public static final String DEFAULT_VALUE = "<default>";
    public static final String LANG_DE = "German";
    public static final String LANG_EN = "English";
    public static final String LANG_FR = "French";
    public static final String LANG_ES = "Espanol";
    public static final String LANG_PT = "Brasil";
    public static final String LANG_IT = "Italian";
    private static Locale locale = Locale.GERMANY;
    private static String language = LANG_DE;
    /**
     * Used only by the fallback formatters and getTimeZone; registered objects keep their own time
     * zone, so setTimeZone does not reach them.
     */
    private static TimeZone tz = TimeZone.getDefault();
    /**
     * Shared by reference with every object activated through register; LanguageBundleObject adds
     * the default catalog to this same vector when it is empty.
     */
    private static Vector catalogs = new Vector(10);
    private static LanguageBundle instance = null;
    /**
     * Ten slots, though index returns only 0 to 5; init replaces the array when it creates the
     * instance.
     */
    private static LanguageBundleObject[] languages = new LanguageBundleObject[10];

    private LanguageBundle() {
    }

    private static void debug(String msg) {
        ANlogger.debug("LanguageBundle: " + msg);
    }

    /**
     * Runs lazily on first use and registers German so that slot 0 is always filled afterwards.
     */
    private static synchronized void init() {
        // instance is set before register runs because register calls init again; that nested call
        // sees a non-null instance and returns, and the reentrant lock lets the same thread in.
        if (instance == null) {
            instance = new LanguageBundle();
            languages = new LanguageBundleObject[10];
            register(LANG_DE, null);
        }
    }

    /**
     * Null and unknown names map to slot 1, the English slot; e.g. "Deutsch" gives 0, "Spanish" 3
     * and "Klingon" 1.
     */
    private static int index(String lang) {
        int i = 1;

        if (lang != null) {
            if ((lang.equalsIgnoreCase(LANG_DE)) || (lang.equalsIgnoreCase("Deutsch")))
                i = 0;
            else if (lang.equalsIgnoreCase(LANG_EN))
                i = 1;
            else if (lang.equalsIgnoreCase(LANG_FR))
                i = 2;
            else if ((lang.equalsIgnoreCase(LANG_ES)) || (lang.equalsIgnoreCase("Spanish")))
                i = 3;
            else if ((lang.equalsIgnoreCase(LANG_PT)) || (lang.equalsIgnoreCase("Portugues")))
                i = 4;
            else if (lang.equalsIgnoreCase(LANG_IT))
                i = 5;
            else
                i = 1;
        }
        return i;
    }

    public static void setTimeZone(TimeZone tmZ) {
        tz = tmZ;
    }

    /**
     * Unlike index, null returns the JVM default locale; an unknown name also returns the default,
     * except that en_US becomes en_EN.
     */
    public static Locale constructLocale(String lang) { // bei jeder Spracherweiterung Methode erweitern!
        if ((lang != null) && lang.equals(DEFAULT_VALUE))
            lang = DEFAULT_LANGUAGE;

        Locale locale = Locale.getDefault();
        if (lang != null) {
            if ((lang.equalsIgnoreCase(LANG_DE)) || (lang.equalsIgnoreCase("Deutsch")))
                locale = Locale.GERMANY;
            else if (lang.equalsIgnoreCase(LANG_EN))
                locale = new Locale("en", "EN");
            else if (lang.equalsIgnoreCase(LANG_FR))
                locale = Locale.FRANCE;
            else if ((lang.equalsIgnoreCase(LANG_ES)) || (lang.equalsIgnoreCase("Spanish")))
                locale = new Locale("es", "ES");
            else if ((lang.equalsIgnoreCase(LANG_PT)) || (lang.equalsIgnoreCase("Portugues")) || (lang.equalsIgnoreCase("Brasil")))
                locale = new Locale("pt", "BR");
            else if (lang.equalsIgnoreCase(LANG_IT))
                locale = Locale.ITALIAN;
            else {
                locale = Locale.getDefault();
                if (locale.equals(new Locale("en", "US"))) {
                    locale = new Locale("en", "EN");
                }
            }
        }
        return locale;
    }

    /**
     * lang must not be null because of the equals call; the result is the three-letter code, e.g.
     * "German" gives Locale.GERMANY and "deu".
     */
    public static String convertToSortName(String lang) {
        if (lang.equals(DEFAULT_VALUE))
            lang = DEFAULT_LANGUAGE;
        Locale locale = LanguageBundle.constructLocale(lang);
        return locale.getISO3Language();
    }

    /**
     * Only the part before the first '-' counts, e.g. "pt-BR" gives "pt" and then "Brasil"; a '-'
     * at position 0 is not cut off, and unknown codes give null.
     */
    public static String convertToLang(String ISOLanguageString) {
        if ((ISOLanguageString == null) || ISOLanguageString.equals(""))
            return null;

        String ilanguage = ISOLanguageString;
        if (ISOLanguageString.indexOf('-') > 0) {
            ilanguage = ISOLanguageString.substring(0, ISOLanguageString.indexOf('-'));
        }

        if (ilanguage.equalsIgnoreCase("de"))
            return LANG_DE;
        else if (ilanguage.equalsIgnoreCase("en"))
            return LANG_EN;
        else if (ilanguage.equalsIgnoreCase("fr"))
            return LANG_FR;
        else if (ilanguage.equalsIgnoreCase("es"))
            return LANG_ES;
        else if (ilanguage.equalsIgnoreCase("pt"))
            return LANG_PT;
        else if (ilanguage.equalsIgnoreCase("it"))
            return LANG_IT;
        else
            return null;
    }

    /**
     * Only the canonical constants match, so an alias such as "Deutsch" or "Spanish" falls through
     * to "en"; lang must not be null.
     */
    public static String getLangAsShort(String lang) {
        if (lang.equalsIgnoreCase(LANG_DE))
            return "de";
        else if (lang.equalsIgnoreCase(LANG_EN))
            return "en";
        else if (lang.equalsIgnoreCase(LANG_FR))
            return "fr";
        else if (lang.equalsIgnoreCase(LANG_ES))
            return "es";
        else if (lang.equalsIgnoreCase(LANG_PT))
            return "pt";
        else if (lang.equalsIgnoreCase(LANG_IT))
            return "it";
        else
            return "en"; // wenn alles versagt, sollten wir auf die Weltsprache umschalten
    }

    public static String getLangAsShort()
    {
        return getLangAsShort(language);
    }

    /**
     * Reads an Accept-Language style list in written order, ignoring q weights. Each
     * comma-separated entry loses its ";..." part, and the first entry convertToLang knows wins,
     * e.g. "xx,fr-CH;q=0.9,de" gives "French". An empty string, not null, means no match.
     */
    public static String decodeBrowserLang(String browserlang) {
        String lang = "";

        if ((browserlang == null) || (browserlang.equals("")))
            return "";

        String[] splitted = browserlang.split(",");
        for (int i = 0; i < splitted.length; i++) {
            String l = splitted[i];
            if ((l != null) && (l.indexOf(';') > 0)) {
                l = l.substring(0, l.indexOf(';'));
            }
            lang = convertToLang(l);
            if ((lang != null) && !lang.equals("")) {
                return lang;
            }
        }
        return "";
    }

    /**
     * Because init always fills the German slot, a null, empty or "<default>" language gets a
     * German message; a known but unregistered language gets an empty string.
     */
    public static String getMsg(String lang, String sectionN, String msgID) {
        init();
        String value = "";

        LanguageBundleObject lbo = search(lang);
        if (lbo != null)
            value = lbo.getMsg(sectionN, msgID);
        return value;
    }

    /**
     * Same lookup as above, after which the object fills in args with String.format.
     */
    public static String getMsg(String lang, String sectionN, String msgID, Object args[]) {
        init();
        String res = "";
        LanguageBundleObject lbo = search(lang);
        if (lbo != null)
            res = lbo.getMsg(sectionN, msgID, args);
        return res;
    }

    public static String getAllMessages(String lang, String sectionN) {
        init();
        String result = "";

        LanguageBundleObject lbo = search(lang);
        if (lbo != null)
            result = lbo.getAllMessages(sectionN);
        return result;
    }

    /**
     * A null language skips search and formats with the JVM default locale. A language without an
     * object falls back to a MEDIUM date, SHORT time formatter in the class-wide zone. Unlike
     * getMsg, this does not call init.
     */
    public static String getDateTime(String lang, Date date) {
        LanguageBundleObject lbo = null;
        if (lang != null)
            lbo = search(lang);
        if (lbo == null) {
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, constructLocale(lang));
            df.setTimeZone(tz);
            return df.format(date);
        } else
            return lbo.getDateTime(date);
    }

    public static String getDateTime(String lang, long millisecs) {
        LanguageBundleObject lbo = null;
        if (lang != null)
            lbo = search(lang);
        if (lbo == null) {
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, constructLocale(lang));
            df.setTimeZone(tz);
            return df.format(new Date(millisecs));
        } else
            return lbo.getDateTime(millisecs);
    }

    public static String getTime(String lang, long millisecs) {
        LanguageBundleObject lbo = null;
        if (lang != null)
            lbo = search(lang);
        if (lbo == null) {
            DateFormat tf = DateFormat.getTimeInstance(DateFormat.SHORT, constructLocale(lang));
            tf.setTimeZone(tz);
            return tf.format(new Date(millisecs));
        } else
            return lbo.getTime(millisecs);
    }

    public static String getDate(String lang, long millisecs) {
        LanguageBundleObject lbo = null;
        if (lang != null)
            lbo = search(lang);
        if (lbo == null) {
            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, constructLocale(lang));
            df.setTimeZone(tz);
            return df.format(new Date(millisecs));
        } else
            return lbo.getDate(millisecs);
    }

    /**
     * The localised branch always asks for the daylight-saving name; a null lang gives the zone's
     * long name in the default locale.
     */
    public static String getTimeZone(String lang, boolean shortform) {
        int style = TimeZone.SHORT;
        if (!shortform)
            style = TimeZone.LONG;
        if (lang != null)
            return tz.getDisplayName(true, style, constructLocale(lang));
        else
            return tz.getDisplayName();
    }

    public static LanguageBundle getInstance() {
        init();
        return instance;
    }

    private static String dumpLanguages() {
        String s = "languages=[ ";

        for (int i = 0; i < languages.length; i++) {
            if (languages[i] != null)
                s += " " + languages[i];
        }
        s += " ]";
        return s;
    }

    /**
     * Null, empty and "<default>" all become German. Names with the same index share a slot, so an
     * unknown name reads and writes the English slot.
     */
    private static LanguageBundleObject search(String lang) {
        if ((lang == null) || lang.equals(DEFAULT_VALUE) || lang.equals("")) {
            lang = DEFAULT_LANGUAGE;
        }
        return languages[index(lang)];
    }

    /**
     * Replaces whatever object the slot held.
     */
    private static void enter(String lang, LanguageBundleObject lbo) {
        languages[index(lang)] = lbo;
    }

    public static void regCatalog(String newcatalog) {
        if (!catalogs.contains(newcatalog))
            catalogs.add(newcatalog);
    }

    /**
     * Only a missing slot gets a new object, but every call activates the object again. This
     * reloads each catalog and, with a non-null session, copies lowercase keys into that session.
     * Unknown names are stored under the English slot through index.
     */
    public static LanguageBundleObject register(String lang, HttpSession session) {
        debug("register, init...");
        init();
        debug("register, init done");
        if ((lang == null) || lang.equals(DEFAULT_VALUE)) {
            lang = DEFAULT_LANGUAGE;
        }
        LanguageBundleObject lbo = search(lang);
        if (lbo == null) {
            debug("register, lbo not found");
            lbo = new LanguageBundleObject(lang);
            enter(lang, lbo);
        }
        debug("register, using lbo " + lbo);

        if (lbo != null)
            lbo.activateLanguage(lang, session, catalogs);
        return lbo;
    }

    /**
     * A null lang returns Locale.GERMANY here, whereas constructLocale(null) would return the JVM
     * default; otherwise a registered object's locale wins over a freshly built one.
     */
    public static Locale getLocale(String lang) {
        init();

        if (lang == null) {
            return Locale.GERMANY;
        } else {
            LanguageBundleObject lbo = search(lang);
            if (lbo != null) {
                return lbo.getLocale();
            } else {
                return constructLocale(lang);
            }
        }
    }

    public static String getLanguage() {
        init();

        return language;
    }

    /**
     * Example: an unregistered "English" falls back to constructLocale, giving en_EN and the
     * country "EN".
     */
    public static String getCountryCode(String lang) {
        init();

        LanguageBundleObject lbo = search(lang);
        if (lbo != null) {
            return lbo.getLocale().getCountry();
        } else {
            return constructLocale(lang).getCountry();
        }
    }

}
