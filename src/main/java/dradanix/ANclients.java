package dradanix;

import base.ANlogger;

import java.io.Serializable;
import java.util.ArrayList;

import lists.ANorderList;
import lists.ANtreeFolderList;
import lists.ANworkflowList;

import tree.ANtree;

//#################################################################
//     ANclients()
//        sind die Verbindungen (ANclient) zu allen ANservern der Servergruppe
//        (Session-Attribut "myConnection"). Listen und Userinfos werden ueber alle
//        verbundenen Server gesammelt, die den User akzeptiert haben.
public class ANclients extends ArrayList implements Serializable
//## class ANclients
{
  private static final String sectionN = "ANclients";

  /** Fehlertext des zuletzt fehlgeschlagenen Servers */
  private String erklaerung = "";

  /** Userinfos je Server aus getUserInfos, fuer checkAndEmitUserInfosWarning */
  private ArrayList serverInfos = new ArrayList();

  public ANclients()
  {
    super();
  }

  private static void debug(String msg)
  {
    ANlogger.debug(sectionN + ": " + msg);
  }

  private static void warn(String msg)
  {
    ANlogger.warn(sectionN + ": " + msg);
  }

  //-----------------------------------------------------------------------
  public ANclient first()
  {
    if (isEmpty()) return null;
    return (ANclient) get(0);
  }

  public ANclient next(ANclient cur)
  {
    // indexOf matches by equals, so with equal entries iteration jumps to the first match. A
    // client no longer in the list ends the loop.
    int inx = indexOf(cur);
    if (inx < 0 || inx + 1 >= size()) return null;
    return (ANclient) get(inx + 1);
  }

  /** irgendein Server verbunden */
  public boolean isConnected()
  {
    for (ANclient c = first(); c != null; c = next(c))
      if (c.isConnected()) return true;
    return false;
  }

  public boolean multiServerMode()
  {
    // Every client counts, connected or not.
    return size() > 1;
  }

  /**
   * Verbindung zum Server serverName. Ist sie unterbrochen, wird sie mit reconnect trotzdem
   * geliefert: SClient baut sie beim naechsten Request neu auf und meldet dabei Client-ID,
   * Hostname und User erneut an (ein connect() hier wuerde diese Anmeldung auslassen).
   * Ohne reconnect nur eine bestehende Verbindung, sonst null.
   */
  public ANclient searchConnection(String serverName, boolean reconnect)
  {
    for (ANclient c = first(); c != null; c = next(c))
    {
      // The host is compared ignoring case, and the first match decides. A later entry for the
      // same host is never reached.
      if (c.getHost().equalsIgnoreCase(serverName))
      {
        if (c.isConnected() || reconnect) return c;
        debug("searchConnection: " + serverName + " not connected");
        return null;
      }
    }
    debug("searchConnection: no connection to " + serverName);
    return null;
  }

  public void closeConnections()
  {
    for (ANclient c = first(); c != null; c = next(c))
      if (c.isConnected()) c.closeConnection();
  }

  private boolean usable(ANclient c)
  {
    // Servers that are not connected, or did not accept the user, are skipped without an error.
    return c.isConnected() && c.userHasAuthorization();
  }

  private int usertype(Userdata ud)
  {
    // Without user infos the type is 0.
    if (ud.getUserInfos() == null) return 0;
    return ud.getUserInfos().getUserType();
  }

  //-----------------------------------------------------------------------
  /** Userinfos aller Server, die den User akzeptiert haben, zusammengefasst; nie null */
  public ANuserInfos getUserInfos(Userdata ud, String user)
  {
    ANuserInfos ui = new ANuserInfos(user);
    // Cleared on each call, so the warning compares only the servers of this call.
    serverInfos.clear();
    for (ANclient c = first(); c != null; c = next(c))
    {
      if (!usable(c)) continue;
      ANuserInfos sui = c.getUserInfos(user);
      // A server without user infos is skipped and the others are still merged. erklaerung keeps
      // the last failure.
      if (sui == null)
      {
        erklaerung = c.gibErklaerung();
        warn("getUserInfos: no user infos from " + c.getHost() + ": " + erklaerung);
        continue;
      }
      serverInfos.add(sui);
      ui.merge(sui);
    }
    debug("getUserInfos: " + ui);
    return ui;
  }

  /** vergleicht die Userinfos der Server und meldet Unterschiede im Log */
  public void checkAndEmitUserInfosWarning(Userdata ud, String user)
  {
    // With fewer than two servers there is nothing to compare.
    if (serverInfos.size() < 2) return;
    // Each server is compared only with the first one.
    ANuserInfos ref = (ANuserInfos) serverInfos.get(0);
    for (int i = 1; i < serverInfos.size(); i++)
    {
      int diff = ref.differsTo((ANuserInfos) serverInfos.get(i));
      if (diff != ANuserInfos.NO_DIFF)
        warn("user " + user + ": user infos of the servers differ: " + ANuserInfos.printDiffersResult(diff));
    }
  }

  //-----------------------------------------------------------------------
  // Topiclisten aller Server, die den User akzeptiert haben; null bei Protokollfehler
  //-----------------------------------------------------------------------
  public ANorderList getOrderList(Userdata ud, String sessionID, String user)
  {
    ANorderList all = new ANorderList();
    // Reset here, so gibErklaerung gives "" after a successful fetch.
    erklaerung = "";
    for (ANclient c = first(); c != null; c = next(c))
    {
      if (!usable(c)) continue;
      // multiServerMode counts all clients, including those skipped as unusable.
      ANorderList l = c.getOrderList(sessionID, user, multiServerMode(), usertype(ud), ud.withJavaScript());
      if (l == null)
      {
        erklaerung = c.gibErklaerung();
        // One failing server fails the whole list, and results already gathered from earlier
        // servers are dropped.
        return null;
      }
      all.addAll(l);
    }
    // With no usable server the result is an empty list, not null.
    return all;
  }

  public ANworkflowList getWorkflowList(Userdata ud, String sessionID, String user)
  {
    ANworkflowList all = new ANworkflowList();
    erklaerung = "";
    for (ANclient c = first(); c != null; c = next(c))
    {
      if (!usable(c)) continue;
      ANworkflowList l = c.getWorkflowList(sessionID, user, multiServerMode(), usertype(ud), ud.withJavaScript());
      if (l == null)
      {
        erklaerung = c.gibErklaerung();
        return null;
      }
      all.addAll(l);
    }
    return all;
  }

  /** Baeume mit gleicher Wurzel-ID (ANtree.getRootId, enthaelt den Server) nur einmal */
  public ANtreeFolderList getTreeFolderList(Userdata ud, String sessionID, String user)
  {
    ANtreeFolderList all = new ANtreeFolderList();
    erklaerung = "";
    for (ANclient c = first(); c != null; c = next(c))
    {
      if (!usable(c)) continue;
      ANtreeFolderList l = c.getTreeFolderList(sessionID, user, multiServerMode(), usertype(ud), ud.withJavaScript());
      if (l == null)
      {
        erklaerung = c.gibErklaerung();
        return null;
      }
      for (int i = 0; i < l.size(); i++)
      {
        ANtree tree = (ANtree) l.get(i);
        // Trees whose description is already in the list are dropped, so the first server in list
        // order wins.
        if (all.search(tree.getDesc()) == null) all.add(tree);
      }
    }
    return all;
  }

  /** Fehlertext des fehlgeschlagenen Servers */
  public String gibErklaerung()
  {
    return erklaerung;
  }
}
