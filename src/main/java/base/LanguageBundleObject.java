/*
 * Holds one language's messages and date formatters. Activation loads each named ResourceBundle
 * catalog for the object's locale into a flat table keyed "section.id", optionally mirrors
 * lowercase keys into an HTTP session, and rebuilds the formatters for that locale. Lookups
 * activate lazily without a session while nothing is loaded, and fall back to the "_ALL" section
 * before returning a not-found text.
 */
package base;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.http.HttpSession;

public class LanguageBundleObject implements Serializable {

    private static final String sectionN = "LanguageBundleObject";
    public static final String DRADANIX_STD_CATALOG = "dradanix";
    private static final String ALL_SECTION = "_ALL";
    public static final String DEFAULT_LANGUAGE = "German";
    public static final String DEFAULT_VALUE = "<default>";
    public static final String LANG_DE = "German";
    public static final String LANG_EN = "English";
    public static final String LANG_FR = "French";
    public static final String LANG_ES = "Espanol";
    public static final String LANG_PT = "Brasil";
    public static final String LANG_IT = "Italian";
    /**
     * Set by activateLocale after the catalogs load; lookups trigger lazy loading only while it is
     * false.
     */
    private boolean activated = false;

    private Locale locale = Locale.GERMANY;

    private String lang = LANG_DE;

    private TimeZone tz = TimeZone.getDefault();

    private Vector catalogs = new Vector();

    /**
     * Entries are only added or overwritten, so after a second activation, keys missing from the
     * new bundles keep their old text.
     */
    private Hashtable messages = new Hashtable();
    private DateFormat dtf = null;
    private DateFormat tf = null;
    private DateFormat df = null;

    /**
     * Builds formatters for the locale but loads no messages; that happens in activateLanguage or
     * on the first lookup.
     */
    public LanguageBundleObject(String lang) {
        super();
        this.lang = lang;
        this.locale = constructLocale(lang);
        InitFormater(locale);
    }

    /**
     * The date-time format uses a MEDIUM date and a SHORT time. All three take the current tz, so
     * a zone set earlier survives reactivation.
     */
    private void InitFormater(Locale locale) {
        dtf = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale);
        tf = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
        df = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        dtf.setTimeZone(tz);
        tf.setTimeZone(tz);
        df.setTimeZone(tz);
    }

    private void debug(String msg) {
        ANlogger.debug("LanguageBundleObject: " + msg);
    }

    /**
     * Relies on the formatters existing, which the constructor guarantees.
     */
    public void setTimeZone(TimeZone tz) {
        this.tz = tz;
        dtf.setTimeZone(this.tz);
        tf.setTimeZone(this.tz);
        df.setTimeZone(this.tz);
    }

    /**
     * Every key goes into messages. With a session, keys starting with a lowercase letter also
     * become session attributes, e.g. "title" is copied but "Title" is not.
     */
    private static void assignBundle(ResourceBundle bundle, HttpSession session, Hashtable messages) {
        Enumeration e = bundle.getKeys();

        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            String value = bundle.getString(key);
            if ((session != null) && Character.isLowerCase(key.charAt(0))) {
                session.setAttribute(key, value);
            }

            messages.put(key, value);
        }
    }

    /**
     * ("menu", "save") gives "menu.save"; an empty section gives the bare id, which is how callers
     * pass full keys such as "msg.message". sectionN must not be null.
     */
    private static String constructKey(String sectionN, String msgID) {
        if (!sectionN.equals("")) {
            return sectionN + "." + msgID;
        } else {
            return msgID;
        }
    }

    /**
     * An empty catalogs vector gets the default catalog added in place, which changes the caller's
     * vector too. Catalogs are read in order, so a key in a later catalog overwrites an earlier
     * one. ResourceBundle.getBundle throws MissingResourceException for an unknown catalog,
     * leaving activated false.
     */
    private void activateLocale(Locale locale, HttpSession session, Vector catalogs) {
        if (session == null) debug("activateLocale: session ist null");
        if (catalogs.size() == 0) catalogs.add(DRADANIX_STD_CATALOG);
        for (int i = 0; i < catalogs.size(); i++) {
            ResourceBundle bundle;
                bundle = ResourceBundle.getBundle((String) catalogs.elementAt(i), locale);
            assignBundle(bundle, session, messages);
            bundle = null;
            }

        activated = true;

        this.locale = locale;
            InitFormater(locale);
        }

    /**
     * Matches LanguageBundle.constructLocale: null yields the JVM default locale, and unknown
     * names get the default with en_US turned into en_EN.
     */
    public static Locale constructLocale(String lang) {

        if ((lang != null) && lang.equals(DEFAULT_VALUE)) {
            lang = DEFAULT_LANGUAGE;
        }

        Locale locale = Locale.getDefault();

        if (lang != null) {
            if ((lang.equalsIgnoreCase(LANG_DE)) ||
                    (lang.equalsIgnoreCase("Deutsch"))) {
                locale = Locale.GERMANY;
            } else if (lang.equalsIgnoreCase(LANG_EN)) {
                locale = new Locale("en", "EN");
            } else if (lang.equalsIgnoreCase(LANG_FR)) {
                locale = Locale.FRANCE;
            } else if ((lang.equalsIgnoreCase(LANG_ES)) ||
                    (lang.equalsIgnoreCase("Spanish"))) {
                locale = new Locale("es", "ES");
            } else if ((lang.equalsIgnoreCase(LANG_PT)) ||
                    (lang.equalsIgnoreCase("Portugues"))) {
                locale = new Locale("pt", "BR");
            } else if (lang.equalsIgnoreCase(LANG_IT)) {
                locale = Locale.ITALIAN;
            } else {
                locale = Locale.getDefault();
                if (locale.equals(new Locale("en", "US"))) {
                    locale = new Locale("en", "EN");
                }
            }
        }

        return locale;
    }

    /**
     * Tries "section.id" first and then "_ALL.id", e.g. ("menu", "save") checks "menu.save" then
     * "_ALL.save". If neither exists, or msgID is empty, the result is a text naming the section
     * and id instead of null.
     */
    public String getMsg(String sectionN, String msgID) {
        if (!activated) {
            // Lazy activation without a session. For an object built directly, catalogs is still
            // empty here, so the default catalog is loaded.
            activateLocale(locale, null, catalogs);
        }
        if (messages == null) {
            return null;
        }
        String key = LanguageBundleObject.constructKey(sectionN, msgID);
        String errmsg = sectionN + ": " + "Message <" + msgID + "> not found!";
        String value = "";

        if (msgID.equals("")) {
            return errmsg;
        }
        value = (String) messages.get(key);
        if (value == null) {
            value = (String) messages.get(LanguageBundleObject.constructKey(ALL_SECTION, msgID));
            if (value == null) return errmsg;
        }
        return value;
    }
            
    /**
     * Returns one "key = value" line per key that begins with the section and a dot, in Hashtable
     * order, which is unspecified.
     */
    public String getAllMessages(String sectionN) {
        if (!activated) {
            activateLocale(locale, null, catalogs);
        }        
        if (messages == null) {
            return "";
        }

        String keyStart = sectionN + ".";
        String result = "";
        Enumeration keys = messages.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            if (key.startsWith(keyStart)) {
                String value = (String) messages.get(key);
                result += key + " = " + value + "\n";
                };
            };
        return result;
    }

    /**
     * Formatting uses the object's locale; if the pattern and args do not fit, the unformatted
     * text comes back instead of an exception.
     */
    public String getMsg(String sectionN, String msgID, Object args[]) {
        String res = getMsg(sectionN, msgID);
        if ((res != null) && (!res.equals("")) && (args != null)) {
            try {
                return String.format(locale, res, args);
            } catch (Exception e) {
                return res;
            }
        }
        return res;
    }

    public String getDateTime(Date date) {
        return dtf.format(date);
    }

    public String getDateTime(long millisecs) {
        return this.getDateTime(new Date(millisecs));
    }

    public String getTime(long millisecs) {
        return tf.format(new Date(millisecs));
    }

    public String getDate(long millisecs) {
        return df.format(new Date(millisecs));
    }

    /**
     * Keeps a reference to the caller's vector and reloads the bundles even when the object is
     * already activated.
     */
    public void activateLanguage(String lang, HttpSession session, Vector catalogs) {
        if (lang.equals(DEFAULT_VALUE)) {
            lang = DEFAULT_LANGUAGE;
        }
        this.locale = constructLocale(lang);
        this.lang = lang;
        this.catalogs = catalogs;
        activateLocale(this.locale, session, this.catalogs);
    }

    public String lang() {
        return this.lang;
    }

    public Locale getLocale() {
        return locale;
    }

    public String getCountryCode() {
        return locale.getCountry();
    }

    public TimeZone getTimeZone() {
        return tz;
    }

    @Override
    public String toString() {
        return "(language="+lang+", activated="+activated+")";
    }

}
