package dradanix;

import base.ANlogger;
import base.BITSET;
import base.LanguageBundle;

import lists.ANhistoryList;
import lists.ANitemList;

/** Gemeinsame Ablaeufe von DradanixServlet und TreeServlet rund um das aktive Topic:
 * Items lesen, Uebersichtsbilder kopieren, Protokoll holen.
 * Fehlertexte kommen aus dem Katalog-Abschnitt des DradanixServlet.
 */
public class ANservletOps
{
  /**
   * Message texts are looked up in the DradanixServlet catalog section, not under this class name.
   */
  private static final String sectionN = "DradanixServlet";

  private ANservletOps()
  {
  }

  private static void debug(String msg)
  {
    ANlogger.debug("ANservletOps: " + msg);
  }

  private static String getMsg(String lang, String msgID)
  {
    return LanguageBundle.getMsg(lang, sectionN, msgID);
  }

  /*****************************************************************************/
  // Uebersichtsbilder (hires oder normal) des aktiven Topics in dessen Pool kopieren
  private static boolean copyImages(Userdata ud, boolean hires) {
    String what = hires ? "copyHiResOvwImages" : "copyOvwImages";
    debug(what + "...");
    if(ud == null) {
      debug("      ud=null");
      return false;
    }

    ANtopic topOb = null;

    // find topic
    topOb = ud.getTopic();
    // A topic without items counts as failure, so nothing is copied.
    if(topOb == null || ! topOb.hasTopicItems()) {
      debug("      topic list doesn't exist!");
      return false;
    }

    // check if topic is aktive
    ANclient srvConn = topOb.getServerConnection();
    if(srvConn == null) {
      debug("    ...topic hasn't a valid server connection...");
      debug("                    ...done!");
      return false;
    }

    debug("  copying...");
    boolean ok = hires ? topOb.copyHiResOvwImages() : topOb.copyOvwImages();
    if(! ok) {
      debug("  ***" + what + " failed!!");
      return false;
    } else {
      debug("  ...done [" + what + "]");
    }

    return true;
  }

  /*****************************************************************************/
  public static boolean copyHiResOvwImages(Userdata ud) {
    return copyImages(ud, true);
  }

  /*****************************************************************************/
  // force: immer kopieren; sonst nur, wenn die Items noch keine Uebersichtsbilder haben
  public static boolean copyOvwImages(Userdata ud, boolean force) {
    // Skipping counts as success, but only for a non-empty list that already has overview images.
    // With force, the copy always runs.
    if(! force && ud != null && ud.getTopic() != null) {
      ANitemList itemlist = ud.getTopic().getTopicItems();
      if(itemlist != null && itemlist.size() > 0 && itemlist.hasOvwImages()) {
        debug("copyOvwImages: items already have overview images");
        return true;
      }
    }
    return copyImages(ud, false);
  }

  /**************************************************************************************/
  // Items des aktiven Topics vorbereiten: Commit-/Mailing-Flags loeschen, Ovw-Bilder holen;
  // null bei Erfolg, sonst Fehlertext
  public static String getItemsForSelectedTopic(Userdata ud) {
    // Precondition: ud is not null.
    debug("getItemsForSelectedTopic: checking Items...");

    ANtopic topOb = null;
    ANitemList itemlist = null;

    // Topic ermitteln
    topOb = ud.getTopic();
    if(topOb==null) {
      debug("    ...topic==null!");
      // No topic counts as success (null), unlike a missing server connection, which returns an
      // error text.
      return null;
    }

    // Topic-Objekt enthaelt auch die Verbindung zum Server
    ANclient srvConn = topOb.getServerConnection();
    if(srvConn == null) {
      debug("    ...topic hasn't a valid server connection...");
      debug("                    ...done!");
      return getMsg(ud.lang(),"noValidServerConnection");
    }

    itemlist = topOb.getTopicItems();
    if(itemlist != null) {
      if(itemlist.size() <= 0) {
        debug("    ...topic doesn't contain items...");
        debug("                    ...done!");
        // An empty list is success; its flags are not cleared.
        return null;
      }
      // The flags are cleared before the images are fetched, so they stay cleared even if copying
      // fails.
      itemlist.clearCommitStatus();
      itemlist.clearMailingStatus();
      debug("                    ...done!");

      // ermittele OvwImages der Items dieses Topics
      debug("getItemsForSelectedTopic: requesting Ovw-Images...");
      // force = false: items that already have overview images are not copied again.
      if(! copyOvwImages(ud,false)) {
        debug("                    ...failed:"+getMsg(ud.lang(),"couldnotCopyOvw"));
        return getMsg(ud.lang(),"couldnotCopyOvw");
      }
      debug("                    ...done!");
    } else
      debug("                    ...Items=NULL!!");
    debug("getItemsForSelectedTopic: done!");
    return null;
  }

  /**************************************************************************************/
  // Items des aktiven Blatts im Baum-Topic lesen (ANtopic nutzt foldertree.getPathID());
  // null bei Erfolg (auch fuer ein leeres Blatt), sonst Fehlertext
  public static String getItemsForNode(Userdata ud) {
    debug("getItemsForNode: reading items of the active node...");
    ANtopic topOb = ud.getTopic();
    if(topOb == null || topOb.getServerConnection() == null) {
      debug("    ...no topic or no valid server connection!");
      return getMsg(ud.lang(),"noValidServerConnection");
    }

    // false with an empty error text means an empty leaf; only a server error text is reported.
    if(! topOb.readItems(true)) {
      // ein leeres Blatt liefert ebenfalls keine Liste, dann ohne Erklaerung des Servers
      String err = topOb.getLastError();
      if(err != null && ! err.equals("")) {
        debug("    ...reading items failed: "+err);
        return getMsg(ud.lang(),"pagelistNIL");
      }
      debug("    ...node has no items");
      return null;
    }
    // After reading, the same preparation as for a selected topic applies: clear flags, fetch
    // overview images.
    return getItemsForSelectedTopic(ud);
  }

  /**************************************************************************************/
  // Protokoll des aktiven Topics vom Server holen und im Topic ablegen
  public static boolean getTopicHistory(Userdata ud) {
    if(ud == null || ud.getTopic() == null) {
      debug("getTopicHistory: no topic!");
      return false;
    }
    ANtopic topOb = ud.getTopic();
    ANclient srvConn = topOb.getServerConnection();
    if(srvConn == null) {
      debug("getTopicHistory: topic hasn't a valid server connection!");
      return false;
    }

    String lang = LanguageBundle.getLangAsShort(ud.lang());
    // Falls back to "en" when the language has no short form.
    if(lang == null) lang = "en";

    // alle Eintragsarten
    BITSET mask = new BITSET();
    // clear() then flip() leaves every bit set, so all entry types are requested.
    mask.clear();
    mask.flip();

    ANhistoryList list = srvConn.getTopicHistory(topOb.getTopicName(), topOb.getTopicType(), mask, lang);
    // null covers both a failed request and an empty history; the topic keeps its previous history
    // list.
    if(list == null) {
      debug("getTopicHistory: no history (request failed or empty)");
      return false;
    }
    topOb.setHistorylist(list);
    return true;
  }
}
