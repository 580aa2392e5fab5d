package login;

import java.util.ArrayList;
import java.util.Date;

/** Eintrag der LoginUserList: ein Benutzername mit den Sessions, in denen er sich angemeldet hat,
 *  den Servern, an denen der Login versucht wurde, und der Zahl der fehlgeschlagenen Versuche.
 *  Nach MAX_ATTEMPTS Fehlversuchen sind keine weiteren Versuche erlaubt; ein erfolgreicher Login
 *  setzt den Zaehler zurueck.
 */
public class LoginUserObject
{
   public static final int MAX_ATTEMPTS = 3;

   private String username;
   private String extra;
   private ArrayList sessions = new ArrayList();
   private ArrayList servers = new ArrayList();
   private int failures = 0;
   private boolean loggedIn = false;
   private long lastActivity;

   /**
    * Package-private, so entries are created only inside package login, where LoginUserList keys
    * them by the lowercased name.
    */
   LoginUserObject (String username, String extra)
   {
      this.username = username;
      this.extra = (extra == null) ? "" : extra;
      this.lastActivity = System.currentTimeMillis();
   }

   public String getUsername() { return username; }

   /** false, wenn die maximale Anzahl von Fehlversuchen erreicht ist */
   public boolean hasMoreAttempts()
   {
      // With MAX_ATTEMPTS 3, failure counts 0 to 2 still allow an attempt. The third attempted()
      // call turns this false until setLoggedIn resets the count.
      return failures < MAX_ATTEMPTS;
   }

   /** ein fehlgeschlagener Login-Versuch */
   public void attempted()
   {
      // There is no upper bound, so the count keeps rising past MAX_ATTEMPTS.
      failures++;
      loggedIn = false;
   }

   /** erfolgreicher Login: Fehlversuche zuruecksetzen */
   public void setLoggedIn()
   {
      failures = 0;
      loggedIn = true;
      lastActivity = System.currentTimeMillis();
   }

   /** Server, an dem der Login versucht wurde */
   public void addServer (String host)
   {
      // Null hosts and duplicates are ignored, so each server is listed once.
      if (host != null && servers.contains(host) == false) servers.add(host);
   }

   //-----------------------------------------------------------------------
   void addSession (String sessionID)
   {
      // Null IDs and duplicates are ignored, so removeSession of one ID fully detaches that
      // session.
      if (sessionID != null && sessions.contains(sessionID) == false) sessions.add(sessionID);
   }

   void removeSession (String sessionID)
   {
      sessions.remove(sessionID);
      // When the last session ends, the logged-in flag is cleared as well.
      if (sessions.isEmpty()) loggedIn = false;
   }

   boolean hasSession (String sessionID)
   {
      return sessions.contains(sessionID);
   }

   boolean hasSessions()
   {
      return sessions.isEmpty() == false;
   }

   void activity()
   {
      lastActivity = System.currentTimeMillis();
   }

   void logout()
   {
      loggedIn = false;
      lastActivity = System.currentTimeMillis();
   }

   public String toString()
   {
      // extra is never null (see constructor) and is shown only when non-empty.
      return "user=" + username + (extra.equals("") ? "" : " (" + extra + ")") +
             ", loggedIn=" + loggedIn + ", failedAttempts=" + failures +
             ", lastActivity=" + new Date(lastActivity) +
             ", sessions=" + sessions + ", servers=" + servers;
   }
}
