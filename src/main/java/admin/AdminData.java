package admin;

import dradanix.ANserverConf;
import dradanix.ANserverList;
import dradanix.ANserverObj;

import java.io.Serializable;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/** Session-Bean "AdminData" fuer admin.jsp: zeigt dem lokalen Administrator die eingelesene
 *  Serverkonfiguration (/customer/dradanix-server.cfg), die Login-URL und das Wurzelverzeichnis
 *  der Web-Applikation. Wird bei jedem Admin-Login neu angelegt.
 */
@SuppressWarnings("serial")
public class AdminData implements Serializable
{
   private String lang = "";
   private ANserverConf serverConf = null;
   private String loginURL = "";
   private String realPath = "";
   private URL url = null;

   public AdminData (String lang)
   {
      // A null language is kept as "", so getLang never returns null.
      this.lang = (lang == null) ? "" : lang;
   }

   /** eingelesene Serverkonfiguration, null wenn die Datei fehlt */
   public void setServerConf (ANserverConf conf)
   {
      this.serverConf = conf;
   }

   /** Daten des Login-Requests merken */
   public void setRequest (HttpServletRequest req, HttpSession s, String virtualRoot, URL url)
   {
      this.url = url;
      // Without a URL, loginURL stays "" and group() finds no server group.
      this.loginURL = (url == null) ? "" : url.toString();
      this.realPath = (virtualRoot == null) ? "" : virtualRoot;
   }

   public String getLang()       { return lang; }
   public String getLoginURL()   { return loginURL; }
   public String getRealPath()   { return realPath; }

   /** Name der Konfigurationsdatei */
   public String getServerConfFile()
   {
      return ANserverConf.filename;
   }

   /** Kurzbeschreibung der ganzen Konfiguration, "" wenn keine gelesen wurde */
   public String getServerConf()
   {
      return (serverConf == null) ? "" : serverConf.toString();
   }

   /** Servergruppe, die fuer die Login-URL gilt, null wenn keine passt */
   private ANserverList group()
   {
      // Without a read configuration or a login URL there is no group, and every caller then
      // returns "".
      if (serverConf == null || url == null) return null;
      return serverConf.searchGroup(url);
   }

   /** Beschreibung der Servergruppe der Login-URL, "" wenn keine passt */
   public String getServerGroup()
   {
      ANserverList g = group();
      return (g == null) ? "" : g.toString();
   }

   /** Tabelle der Server-Eintraege (und des SMTP-Servers) der Gruppe der Login-URL;
    *  Passwoerter werden nicht gezeigt. "" wenn keine Gruppe passt.
    */
   public String getHtml_serverlist()
   {
      ANserverList g = group();
      if (g == null) return "";

      StringBuffer buf = new StringBuffer();
      buf.append("<table border=\"1\" cellpadding=\"3\" cellspacing=\"0\">\n");
      buf.append("<tr><th>Type</th><th>Host</th><th>Port</th><th>Description</th>" +
                 "<th>URL</th><th>Active</th><th>Master</th></tr>\n");
      for (int i = 0; i < g.size(); i++)
      {
         Object o = g.get(i);
         // Entries that are not ANserverObj are skipped and get no row.
         if (o instanceof ANserverObj) row (buf, "ANserver", (ANserverObj) o, true);
      }
      // The SMTP row is written with anserver false, so its Port and Master cells stay empty.
      if (g.getSMTP() != null) row (buf, "SMTP", g.getSMTP(), false);
      buf.append("</table>\n");
      return buf.toString();
   }

   private static void row (StringBuffer buf, String type, ANserverObj srv, boolean anserver)
   {
      // Host, description and URL come from the configuration file and are escaped. The type is
      // one of the two literals passed in, and the active flag is appended as it is.
      buf.append("<tr><td>").append(type)
         .append("</td><td>").append(html(srv.getServerName()))
         .append("</td><td>").append(anserver ? String.valueOf(srv.getPort()) : "")
         .append("</td><td>").append(html(srv.getServerDesc()))
         .append("</td><td>").append(html(srv.getURL()))
         .append("</td><td>").append(srv.getActive())
         .append("</td><td>").append(anserver ? String.valueOf(srv.isMaster()) : "")
         .append("</td></tr>\n");
   }

   /**
    * Escapes the characters that end HTML text or a double-quoted attribute, one character at a
    * time. For example, "a<b" gives "a&lt;b", and null gives "".
    */
   private static String html (String s)
   {
      if (s == null) return "";
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < s.length(); i++)
      {
         char c = s.charAt(i);
         switch (c)
         {
            case '&': sb.append("&amp;");  break;
            case '<': sb.append("&lt;");   break;
            case '>': sb.append("&gt;");   break;
            case '"': sb.append("&quot;"); break;
            default:  sb.append(c);
         }
      }
      return sb.toString();
   }
}
