/*
 * Sends one plain-text mail over SMTP. A caller passes the host to the constructor, fills
 * recipients, sender, subject and text through the setters, then calls send. send checks the
 * required fields, builds a fresh mail session and returns an empty string on success or the
 * logged error text on failure. The SMTP AUTH credentials are static and shared by every instance,
 * so one setAuthenticatorData call applies to every later send from any instance.
 */
package mail;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/** Versendet eine Text-Mail per SMTP (javax.mail).
 *  Die Mail-Session baut auf den System-Properties auf (z.B. mail.smtp.port), der Host
 *  kommt aus dem Konstruktor. Adresslisten sind durch Komma getrennt; null oder "" = keine.
 */
public class MailSender extends MailBase
{
   /**
    * Shared by all instances and threads; they are written and read only while holding the
    * MailSender class lock, so send always sees a user and password that were set together.
    */
   private static String authUser = null;
   private static String authPwd  = null;

   private String smtpHost;
   /**
    * Comma-separated address list and required; null or blank makes send fail before any server is
    * contacted.
    */
   private String recipients = null;
   private String subject = "";
   private String text = "";
   private String from = null;
   private String replyTo = null;
   /**
    * Optional comma-separated lists; null or blank means the header is left out.
    */
   private String cc = null;
   private String bcc = null;

   public MailSender (String smtpHost)
   {
      this.smtpHost = smtpHost;
   }

   /** Zugangsdaten fuer SMTP AUTH, gelten fuer alle folgenden send() */
   public static synchronized void setAuthenticatorData (String user, String pwd)
   {
      authUser = user;
      authPwd  = pwd;
   }

   public void setRecipients (String csv) { recipients = csv; }
   /**
    * Subject and text are kept non-null so send can trim and set them without further checks.
    */
   public void setSubject (String s)      { subject = (s == null) ? "" : s; }
   public void setText (String s)         { text = (s == null) ? "" : s; }
   public void setFrom (String s)         { from = s; }
   public void setReplyTo (String s)      { replyTo = s; }
   public void setCC (String s)           { cc = s; }
   public void setBCC (String s)          { bcc = s; }

   private static boolean isEmpty (String s)
   {
      return s == null || s.trim().equals("");
   }

   /** Mail senden
    *
    * @return "" wenn gesendet, sonst Fehlertext
    */
   public String send()
   {
      // Checked in this order, so only the first missing value is reported; a value of only spaces
      // counts as missing.
      if (isEmpty(smtpHost))   return fail ("no SMTP server defined! mail not sent!");
      if (isEmpty(recipients)) return fail ("no recipients! mail not sent!");
      if (isEmpty(from))       return fail ("no 'from' address! mail not sent!");

      Properties props = new Properties();
      // Copying the system properties lets settings such as mail.smtp.port apply, while the host
      // put afterwards overrides any system value without changing the system properties
      // themselves.
      props.putAll (System.getProperties());
      props.put ("mail.smtp.host", smtpHost);

      Authenticator auth = null;
      final String user;
      final String pwd;
      // Both values are copied under one lock so a concurrent setAuthenticatorData cannot pair one
      // call's user with another call's password; the anonymous Authenticator needs final locals
      // anyway.
      synchronized (MailSender.class) { user = authUser; pwd = authPwd; }
      // Authentication is switched on only when a user name is set; a null password is then sent
      // as an empty one.
      if (isEmpty(user) == false)
      {
         props.put ("mail.smtp.auth", "true");
         auth = new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication()
            {
               return new PasswordAuthentication (user, (pwd == null) ? "" : pwd);
            }
         };
      }

      try
      {
         // getInstance builds a new session on every call, so changed properties or credentials
         // take effect on the next send.
         Session session = Session.getInstance (props, auth);
         MimeMessage msg = new MimeMessage (session);

         msg.setFrom (new InternetAddress (from.trim()));
         // parse with strict false splits the comma-separated list; a malformed address throws an
         // AddressException, which is a MessagingException and so is reported through the catch
         // below.
         msg.setRecipients (Message.RecipientType.TO, InternetAddress.parse (recipients, false));
         if (isEmpty(cc) == false)
            msg.setRecipients (Message.RecipientType.CC, InternetAddress.parse (cc, false));
         if (isEmpty(bcc) == false)
            msg.setRecipients (Message.RecipientType.BCC, InternetAddress.parse (bcc, false));
         if (isEmpty(replyTo) == false)
            msg.setReplyTo (InternetAddress.parse (replyTo, false));
         // UTF-8 for subject and body lets both carry non-ASCII text such as umlauts.
         msg.setSubject (subject.trim(), "UTF-8");
         msg.setText (text, "UTF-8");
         msg.setSentDate (new Date());

         Transport.send (msg);
      }
      catch (MessagingException e)
      {
         return fail ("sending mail via " + smtpHost + " failed: " + e.getMessage());
      }

      debug ("mail sent via " + smtpHost + " to " + recipients +
             (isEmpty(cc) ? "" : ", cc " + cc) + (isEmpty(bcc) ? "" : ", bcc " + bcc));
      return "";
   }

   /**
    * Logs at error level and hands back the same text, so each failure path in send logs and
    * returns its message in one statement.
    */
   private static String fail (String msg)
   {
      error (msg);
      return msg;
   }
}
