/*
 * Holds the prefilled values of the mail form as a serializable bean. Each value is a string
 * property. Every setter passes its argument through nn, and every field starts as an empty
 * string, so the form page can print any getter's result directly.
 */
package mail;

import java.io.Serializable;

/** Session-Bean "Maildata" fuer mail.jsp: die vorbelegten Werte des Mail-Formulars
 *  (gefuellt von DradanixServlet.tranferMailInfos). Alle Werte sind nie null.
 */
@SuppressWarnings("serial")
public class Maildata implements Serializable
{
   /**
    * Initial empty strings cover fields whose setter is never called, so a freshly created bean
    * already meets the non-null rule.
    */
   private String orderdesc = "";
   private String from = "";
   private String to = "";
   private String cc = "";
   private String bcc = "";
   private String subject = "";
   private String username = "";
   private String company = "";
   private String fone = "";
   private String pages = "";
   private String message = "";

   public Maildata() {}

   /**
    * Turns null into the empty string; used by every setter, so a null from the caller never
    * reaches a field.
    */
   private static String nn (String s) { return (s == null) ? "" : s; }

   public void setOrderdesc (String s) { orderdesc = nn(s); }
   public String getOrderdesc() { return orderdesc; }

   public void setFrom (String s) { from = nn(s); }
   public String getFrom() { return from; }

   public void setTo (String s) { to = nn(s); }
   public String getTo() { return to; }

   /**
    * Under JavaBeans naming, getCC and getBCC give properties named CC and BCC, not cc and bcc, so
    * a page accessing them by property name must use the capitals.
    */
   public void setCC (String s) { cc = nn(s); }
   public String getCC() { return cc; }

   public void setBCC (String s) { bcc = nn(s); }
   public String getBCC() { return bcc; }

   public void setSubject (String s) { subject = nn(s); }
   public String getSubject() { return subject; }

   public void setUsername (String s) { username = nn(s); }
   public String getUsername() { return username; }

   public void setCompany (String s) { company = nn(s); }
   public String getCompany() { return company; }

   public void setFone (String s) { fone = nn(s); }
   public String getFone() { return fone; }

   public void setPages (String s) { pages = nn(s); }
   public String getPages() { return pages; }

   public void setMessage (String s) { message = nn(s); }
   public String getMessage() { return message; }
}
