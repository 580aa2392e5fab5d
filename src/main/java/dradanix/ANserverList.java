/*
 * Holds one server group as an ordered list of server entries and comment entries, plus the
 * group's own settings and a separate SMTP entry. read consumes one GROUP block from a DataIO
 * reader, just after its opening brace, and stops at the block's closing "}". It fills the list in
 * file order and records the first server flagged MASTER. After that, matches and servesHost
 * decide whether a request belongs to this group. first/next walk only the active servers, and
 * setMaster and master keep a single master among them.
 */
package dradanix;

import base.ANlogger;
import base.Attribute;
import base.DataIO;

import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;

//#################################################################
//     ANserverList()
//        ist eine Servergruppe (Abschnitt GROUP) aus /customer/dradanix-server.cfg:
//        die ANserver der Gruppe (ANserverObj, dazwischen Kommentarzeilen als ANcommentObj),
//        der SMTP-Server und die Werte der Gruppe. Die Gruppe wird ueber ihre URL gewaehlt
//        (SessionData.mapURLtoServer).
public class ANserverList extends ArrayList implements Serializable
//## class ANserverList
{
  private static final String sectionN = "ANserverList";

  // Schluessel des Abschnitts GROUP
  private static final String KEY_URL                  = "URL";
  private static final String KEY_EMAIL                = "EMAIL";
  private static final String KEY_CUSTOMER_LOGO        = "CUSTOMER_LOGO";
  private static final String KEY_MAX_UPLOAD_SIZE      = "MAX_UPLOAD_SIZE";
  private static final String KEY_UPLOAD_CONTENT_TYPES = "UPLOAD_CONTENT_TYPES";
  private static final String KEY_REPLACEMENT_FROM     = "REPLACEMENT_FROM";
  private static final String KEY_DEBUGMODE            = "DEBUGMODE";
  private static final String KEY_AUTO_REFRESH         = "AUTO_REFRESH_INTERVAL";
  private static final String KEY_LOGIN_LOGO           = "LOGIN_LOGO";
  private static final String KEY_SCALE_LOGO           = "SCALE_LOGO";
  private static final String KEY_DONT_OVERLAP_LOGO    = "DONT_OVERLAP_LOGO";
  // Unterabschnitte und ihre Schluessel
  private static final String SECTION_SERVER           = "SERVER";
  private static final String SECTION_SMTP             = "SMTP";
  private static final String KEY_HOST                 = "HOST";
  private static final String KEY_PORT                 = "PORT";
  private static final String KEY_MASTER               = "MASTER";
  private static final String KEY_ACTIVE               = "ACTIVE";
  private static final String KEY_DESCRIPTION          = "DESCRIPTION";
  private static final String KEY_USER                 = "USER";
  private static final String KEY_PASSWORD             = "PASSWORD";

  /**
   * The wildcard is tested before the empty-URL check, so a group with URL "*" accepts every
   * request URL and every host, including a null one.
   */
  public static final String ANY_URL = "*";

  /**
   * While URL is unset this stays "", and then matches and servesHost return false for every
   * input.
   */
  private String      url                 = "";
  private String      email               = "";
  private String      customerLogo        = "";
  private int         maxUploadSize       = 0;
  private String      uploadContentTypes  = "";
  private String      replacementFrom     = "";
  /**
   * Stays -1 when DEBUGMODE is absent, because read only assigns it when the key appears.
   */
  private int         debugmode           = -1;
  private int         autoRefreshInterval = -1;
  private String      loginLogo           = "";
  private boolean     scaleLogo           = false;
  private boolean     dontOverlapLogo     = false;
  /**
   * Kept outside the list, so first/next, setMaster and setDefaultURL never reach the SMTP entry.
   */
  private ANserverObj smtp                = null;
  /**
   * Set by read to the first server with MASTER = true, or later by setMaster. definedMaster
   * becomes true only in the first of these two cases.
   */
  private ANserverObj master              = null;
  private boolean     definedMaster       = false;

  public ANserverList()
  {
    super();
  }

  private static void error(String msg)
  {
    ANlogger.error(sectionN + ": " + msg);
  }

  //-----------------------------------------------------------------------
  // Iteration ueber die aktiven ANserver (Kommentare und ACTIVE = false werden uebergangen)
  //-----------------------------------------------------------------------
  private ANserverObj nextFrom(int inx)
  {
    // Starts at inx itself and returns the first entry that is an ANserverObj and active, skipping
    // comment entries and inactive servers. Example: entries [comment, A inactive, B] make first()
    // return B.
    for (int i = inx; i < size(); i++)
    {
      Object o = get(i);
      if (o instanceof ANserverObj && ((ANserverObj) o).getActive())
        return (ANserverObj) o;
    }
    return null;
  }

  public ANserverObj first()
  {
    return nextFrom(0);
  }

  public ANserverObj next(ANserverObj cur)
  {
    // indexOf finds cur by equals. A server not in this list gives -1, so next returns null and
    // any first/next loop ends.
    int inx = indexOf(cur);
    if (inx < 0) return null;
    return nextFrom(inx + 1);
  }

  //-----------------------------------------------------------------------
  // Master: in der Konfiguration festgelegt (MASTER = true), sonst setzt der Login den ersten
  // Server, der den User akzeptiert
  //-----------------------------------------------------------------------
  public boolean hasDefinedMaster()
  {
    return definedMaster;
  }

  public void setMaster(ANserverObj srv)
  {
    // Only active servers are visited, so an inactive server keeps whatever flag it had. Passing
    // null clears every active flag, and master() then falls back to first().
    for (ANserverObj obj = first(); obj != null; obj = next(obj))
      obj.setMaster(obj == srv);
    master = srv;
  }

  public ANserverObj master()
  {
    // With no master defined or set, the first active server is used. The result is null when the
    // group has no active server.
    if (master == null) return first();
    return master;
  }

  /** SMTP-Server der Gruppe, null wenn nicht konfiguriert */
  public ANserverObj getSMTP()
  {
    return smtp;
  }

  public String getEMail()
  {
    return email;
  }

  public String getCustomerLogo()
  {
    return customerLogo;
  }

  /** in MB, <= 0 = nicht gesetzt */
  public int getMaxUploadSize()
  {
    return maxUploadSize;
  }

  public String getUploadContentTypes()
  {
    return uploadContentTypes;
  }

  public String getReplacementFrom()
  {
    return replacementFrom;
  }

  public int getDebugmode()
  {
    return debugmode;
  }

  /** in Sekunden, < 0 = nicht gesetzt */
  public int getAutoRefreshInterval()
  {
    return autoRefreshInterval;
  }

  public String getLoginLogo()
  {
    return loginLogo;
  }

  public boolean getScaleLogo()
  {
    return scaleLogo;
  }

  public boolean getDontOverlapLogo()
  {
    return dontOverlapLogo;
  }

  //-----------------------------------------------------------------------
  // Zuordnung Request-URL -> Gruppe
  //-----------------------------------------------------------------------
  private static String stripScheme(String s)
  {
    int inx = s.indexOf("://");
    if (inx >= 0) return s.substring(inx + 3);
    return s;
  }

  /**
   * "*" passt auf jede URL; sonst muss die Request-URL ohne Schema (host[:port]/pfad) mit der
   * konfigurierten URL (Schema darf fehlen) beginnen, Gross/Klein egal.
   * Beispiel: "localhost:8080/dradanix" passt auf http://localhost:8080/dradanix/login.
   */
  public boolean matches(URL requestURL)
  {
    if (url.equals(ANY_URL)) return true;
    if (url.equals("") || requestURL == null) return false;
    String req = stripScheme(requestURL.toString()).toLowerCase();
    return req.startsWith(stripScheme(url).toLowerCase());
  }

  /** "*" oder der Host-Teil der konfigurierten URL ist host */
  public boolean servesHost(String host)
  {
    if (url.equals(ANY_URL)) return true;
    if (url.equals("") || host == null) return false;
    String h = stripScheme(url);
    int inx = h.indexOf('/');
    if (inx >= 0) h = h.substring(0, inx);
    inx = h.indexOf(':');
    if (inx >= 0) h = h.substring(0, inx);
    return h.equalsIgnoreCase(host);
  }

  /** Server ohne eigene URL bekommen die aus dem Request abgeleitete Basis-URL */
  public void setDefaultURL(String baseURL)
  {
    // Unlike first/next, this loop also covers inactive servers. It only fills entries whose URL
    // is still "" and leaves configured URLs alone.
    for (int i = 0; i < size(); i++)
    {
      Object o = get(i);
      if (o instanceof ANserverObj && ((ANserverObj) o).getURL().equals(""))
        ((ANserverObj) o).setURL(baseURL);
    }
  }

  //-----------------------------------------------------------------------
  // Einlesen (von ANserverConf nach "GROUP = {" aufgerufen) bis zum schliessenden "}"
  //-----------------------------------------------------------------------
  void read(DataIO fd) throws IOException
  {
    Attribute attr;
    // The loop ends at the "}" closing this GROUP or when input runs out. A block cut short by end
    // of file therefore just ends the group without an error.
    for (attr = fd.readAttribute(); attr != null && !attr.is("}"); attr = fd.readAttribute())
    {
      // Comment lines are kept as list entries in file order. readServer drops them instead of
      // keeping them.
      if (attr.is("#"))
        add(new ANcommentObj(attr.value()));
      else if (attr.is("{"))
      {
        // A "{" attribute carries the name of the nested block as its value, which selects how the
        // block is read.
        if (attr.value().equalsIgnoreCase(SECTION_SERVER))
        {
          ANserverObj srv = readServer(fd);
          add(srv);
          // Only the first server marked MASTER is taken. Later ones have their flag cleared, so
          // at most one server holds it after reading. Example: A and B both MASTER = true gives
          // master = A, and B's flag ends up false.
          if (srv.isMaster() && !definedMaster)
          {
            definedMaster = true;
            master = srv;
          }
          else
            srv.setMaster(false);
        }
        else if (attr.value().equalsIgnoreCase(SECTION_SMTP))
          smtp = readServer(fd);
        else
        {
          // skipSection consumes the unknown block through its matching brace, nested blocks
          // included. Without this, its keys would be read as group keys.
          error("unknown section " + attr.value() + " in GROUP, skipped");
          ANserverConf.skipSection(fd);
        }
      }
      else if (attr.is(KEY_URL))                  url = attr.value();
      else if (attr.is(KEY_EMAIL))                email = attr.value();
      else if (attr.is(KEY_CUSTOMER_LOGO))        customerLogo = attr.value();
      else if (attr.is(KEY_MAX_UPLOAD_SIZE))      maxUploadSize = attr.getValueAsInt();
      else if (attr.is(KEY_UPLOAD_CONTENT_TYPES)) uploadContentTypes = attr.value();
      else if (attr.is(KEY_REPLACEMENT_FROM))     replacementFrom = attr.value();
      else if (attr.is(KEY_DEBUGMODE))            debugmode = attr.getValueAsInt();
      else if (attr.is(KEY_AUTO_REFRESH))         autoRefreshInterval = attr.getValueAsInt();
      else if (attr.is(KEY_LOGIN_LOGO))           loginLogo = attr.value();
      else if (attr.is(KEY_SCALE_LOGO))           scaleLogo = attr.getValueAsBool();
      else if (attr.is(KEY_DONT_OVERLAP_LOGO))    dontOverlapLogo = attr.getValueAsBool();
      else
        error("unknown key " + attr.key() + " in GROUP, ignored");
    }
  }

  /** liest einen Abschnitt SERVER oder SMTP bis zum schliessenden "}" */
  private ANserverObj readServer(DataIO fd) throws IOException
  {
    // Starts from ANserverObj's defaults: port DEFAULT_PORT, active true, master false. The same
    // reader serves SERVER and SMTP blocks, so either kind accepts every key below.
    ANserverObj srv = new ANserverObj();
    Attribute attr;
    for (attr = fd.readAttribute(); attr != null && !attr.is("}"); attr = fd.readAttribute())
    {
      // Comment lines are ignored here, and any nested block is skipped whole.
      if (attr.is("#"))                     continue;
      else if (attr.is("{"))                ANserverConf.skipSection(fd);
      else if (attr.is(KEY_HOST))           srv.setServerName(attr.value());
      else if (attr.is(KEY_PORT))           srv.setPort(attr.getValueAsInt());
      else if (attr.is(KEY_URL))            srv.setURL(attr.value());
      else if (attr.is(KEY_MASTER))         srv.setMaster(attr.getValueAsBool());
      else if (attr.is(KEY_ACTIVE))         srv.setActive(attr.getValueAsBool());
      else if (attr.is(KEY_DESCRIPTION))    srv.setServerDesc(attr.value());
      else if (attr.is(KEY_USER))           srv.setSMTPUser(attr.value());
      else if (attr.is(KEY_PASSWORD))       srv.setSMTPPwd(attr.value());
      else
        error("unknown key " + attr.key() + " in server section, ignored");
    }
    return srv;
  }

  public String toString()
  {
    // Lists only active servers, because it uses first/next.
    String s = "GROUP[" + url + "]:";
    for (ANserverObj obj = first(); obj != null; obj = next(obj))
      s += " " + obj;
    // The SMTP entry appears by host name only, without its port or credentials.
    if (smtp != null) s += " SMTP=" + smtp.getServerName();
    return s;
  }
}
