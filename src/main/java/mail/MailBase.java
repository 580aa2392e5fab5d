package mail;

import base.ANlogger;
import base.LanguageBundle;

/** Gemeinsame Teile der Mail-Klassen: Logging und der Aufbau des Mail-Textes.
 *  Die Beschriftungen kommen aus dem Katalog (Abschnitt "MailBase"); fehlt ein Eintrag
 *  oder der Katalog, gilt der englische Text.
 */
public class MailBase
{
   private static final String sectionN = "MailBase";

   /** Art der Mail: automatisch erzeugte Korrekturmail */
   public static final int KIND_AUTOCORRECTION = 1;

   protected static void debug (String msg) { ANlogger.debug (sectionN + ": " + msg); }
   protected static void error (String msg) { ANlogger.error (sectionN + ": " + msg); }

   private static void line (StringBuffer buf, String label, String value)
   {
      // Null or blank values produce no line at all, so missing fields leave no bare label. For
      // example, label L with value " 12 " gives "L: 12\n".
      if (value == null || value.trim().equals("")) return;
      buf.append(label).append(": ").append(value.trim()).append("\n");
   }

   /** Text einer Mail: Titel (je nach Art), beschriftete Zeilen fuer Auftrag, Beschreibung,
    *  Benutzer, Firma, Telefon und Seiten (leere Werte entfallen), dann der freie Text.
    *
    * @param kind Art der Mail, KIND_AUTOCORRECTION = automatische Korrekturmail
    * @return Klartext mit Zeilenenden "\n"
    */
   public static String generateMailbody (int kind, String order, String desc, String user,
                                          String company, String phone, String items,
                                          String text, String lang)
   {
      StringBuffer buf = new StringBuffer();

      // Only the auto-correction kind gets a title followed by a blank line. Any other kind starts
      // directly with the field lines.
      if (kind == KIND_AUTOCORRECTION)
         buf.append(LanguageBundle.getMsg(lang, sectionN, "autoCorrTitle")).append("\n\n");

      // The labels come from the catalog section of this class, so their wording depends on lang.
      line (buf, LanguageBundle.getMsg(lang, sectionN, "order"), order);
      line (buf, LanguageBundle.getMsg(lang, sectionN, "desc"), desc);
      line (buf, LanguageBundle.getMsg(lang, sectionN, "user"), user);
      line (buf, LanguageBundle.getMsg(lang, sectionN, "company"), company);
      line (buf, LanguageBundle.getMsg(lang, sectionN, "phone"), phone);
      line (buf, LanguageBundle.getMsg(lang, sectionN, "pages"), items);

      // The free text is trimmed and set off from the fields by one blank line. Null or blank text
      // is left out entirely.
      if (text != null && text.trim().equals("") == false)
         buf.append("\n").append(text.trim()).append("\n");

      return buf.toString();
   }
}
