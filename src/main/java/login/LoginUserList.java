package login;

import base.ANlogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/** JVM-weites Register der Logins: ein LoginUserObject je Benutzername (ohne Beachtung der
 *  Gross-/Kleinschreibung), gemeinsam fuer alle Sessions. Ein Eintrag lebt, solange noch eine
 *  seiner Sessions besteht; damit bleibt eine Sperre nach zu vielen Fehlversuchen bis zum Ende
 *  der beteiligten Sessions bestehen.
 */
public class LoginUserList
{
   private static final String sectionN = "LoginUserList";

   private static HashMap users = new HashMap();

   private LoginUserList() {}

   private static void info (String msg)
   {
      ANlogger.info (sectionN + ": " + msg);
   }

   /**
    * Lowercasing makes the lookup case-insensitive, so "Bob" and "bob" share one entry. All null
    * usernames share one key.
    */
   private static String key (String username)
   {
      return (username == null) ? "" : username.toLowerCase();
   }

   /** Eintrag fuer den Benutzer; wird beim ersten Aufruf angelegt */
   public static synchronized LoginUserObject register (String sessionID, String username, String extra)
   {
      // The first registration keeps its username spelling and extra. Later calls for the same
      // name only add their session.
      LoginUserObject obj = (LoginUserObject) users.get(key(username));
      if (obj == null)
      {
         obj = new LoginUserObject(username, extra);
         users.put(key(username), obj);
      }
      obj.addSession(sessionID);
      return obj;
   }

   /** letzte Aktivitaet des Benutzers merken */
   public static synchronized void activity (String sessionID, String username)
   {
      // Unknown usernames are ignored. The sessionID is not checked against the entry.
      LoginUserObject obj = (LoginUserObject) users.get(key(username));
      if (obj != null) obj.activity();
   }

   /** Benutzer hat sich abgemeldet */
   public static synchronized void logout (String sessionID, String username)
   {
      LoginUserObject obj = (LoginUserObject) users.get(key(username));
      if (obj != null) obj.logout();
   }

   /** Session ist beendet: aus allen Eintraegen entfernen, Eintraege ohne Session loeschen */
   public static synchronized void invalidateSession (String sessionID)
   {
      // Entries are removed through the iterator, which avoids ConcurrentModificationException
      // while walking the map. An entry is deleted only when its last session is gone.
      Iterator it = users.values().iterator();
      while (it.hasNext())
      {
         LoginUserObject obj = (LoginUserObject) it.next();
         if (obj.hasSession(sessionID))
         {
            obj.removeSession(sessionID);
            if (obj.hasSessions() == false) it.remove();
         }
      }
   }

   /** alle Eintraege ins Log */
   public static synchronized void dump()
   {
      info ("registered logins: " + users.size());
      // Logs a copied snapshot of the entries, not the live map values.
      Iterator it = new ArrayList(users.values()).iterator();
      while (it.hasNext())
         info ("   " + it.next());
   }
}
