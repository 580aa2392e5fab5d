/*
 * Holds one session's state across requests: language and locale, the user database, user infos,
 * the server configuration read from a file, the server group and SMTP server chosen for the
 * request URL, server connections, and the mail, upload, logo and login values. The configuration
 * is loaded lazily by serverConf(). The constructor and the methods that need the configuration
 * call it first, so the field is filled before use. mapURLtoServer() must succeed before
 * srvObjs(), smtpObj() and getContentType() return anything from a group. The null... methods
 * reset single parts, which are rebuilt on a later call or login.
 */
package dradanix;

import base.ANlogger;
import base.DirAcces;
import base.LanguageBundle;
import base.LanguageBundleObject;

import login.UserDatabase;

import java.io.Serializable;
import java.net.URL;
import java.util.Locale;

import javax.servlet.http.HttpSession;

//#################################################################
//     SessionData()
//        haelt die Sitzungsdaten eines Userdata (Userdata.sd()): Sprache, Benutzer-
//        Einstellungen, Userinfos, Serverkonfiguration, gewaehlte Servergruppe,
//        Serververbindungen, Mail- und Upload-Werte.
public class SessionData implements Serializable
//## class SessionData
{
  private static final String sectionN = "SessionData";

  /** nicht serialisierbar; wird beim naechsten Login neu angelegt */
  private transient UserDatabase udb = null;

  /**
   * Stays the default-language locale until register() gets a non-null bundle object.
   */
  private Locale               locale     = LanguageBundle.constructLocale(LanguageBundle.DEFAULT_LANGUAGE);
  private LanguageBundleObject lbo        = null;
  private ANuserInfos          userInfos  = null;
  private ANserverConf         serverConf = null;
  private ANserverList         srvObjs    = null;
  private ANserverObj          smtpObj    = null;
  private ANclients            srvConn    = null;

  /**
   * The mail, logo and login strings start as "" rather than null, and email() and email(String)
   * compare against "".
   */
  private String email          = "";
  private String smtpServerName = "";
  private String smtpUser       = "";
  private String smtpPwd        = "";
  private int    maxUploadSize  = 0;
  private String customerLogo   = "";
  private String loginURL       = "";

  public SessionData()
  {
    // Reads the configuration at once if the file exists; if it does not, later calls to
    // serverConf() try again.
    serverConf();
  }

  /**
   * Every log line of this class carries the "SessionData: " prefix.
   */
  private static void debug(String msg)
  {
    ANlogger.debug(sectionN + ": " + msg);
  }

  private static void info(String msg)
  {
    ANlogger.info(sectionN + ": " + msg);
  }

  //-----------------------------------------------------------------------
  // Benutzer-Einstellungen
  //-----------------------------------------------------------------------
  public UserDatabase udb()
  {
    return udb;
  }

  public void newUserDatabase()
  {
    udb = new UserDatabase();
  }

  public void nullUserDatabase()
  {
    udb = null;
  }

  //-----------------------------------------------------------------------
  // Sprache
  //-----------------------------------------------------------------------
  public Locale locale()
  {
    return locale;
  }

  public LanguageBundleObject lbo()
  {
    return lbo;
  }

  public void nullLBO()
  {
    lbo = null;
  }

  public void register(String lang, HttpSession s)
  {
    // A null result still replaces the previous bundle object, but locale keeps its old value, so
    // locale() and lbo() can then disagree.
    lbo = LanguageBundle.register(lang, s);
    if (lbo != null) locale = lbo.getLocale();
  }

  //-----------------------------------------------------------------------
  // Userinfos
  //-----------------------------------------------------------------------
  public ANuserInfos userInfos()
  {
    return userInfos;
  }

  public void setUserInfos(ANuserInfos ui)
  {
    userInfos = ui;
  }

  public void nullUserInfos()
  {
    userInfos = null;
  }

  //-----------------------------------------------------------------------
  // Serverkonfiguration, Servergruppe, Verbindungen
  //-----------------------------------------------------------------------

  /**
   * Die Konfiguration wird je Sitzung eingelesen (der Login setzt Master und Zugriff in den
   * Eintraegen) und nach nullServerConf() (Logout) beim naechsten Zugriff neu gelesen.
   * null, wenn /customer/dradanix-server.cfg fehlt.
   */
  public ANserverConf serverConf()
  {
    if (serverConf == null)
    {
      // While the file is missing, serverConf stays null, so the existence check and the debug
      // message repeat on every call.
      if (DirAcces.fileExists(ANserverConf.filename))
        serverConf = ANserverConf.read(ANserverConf.filename);
      else
        debug("serverConf: " + ANserverConf.filename + " not found");
    }
    return serverConf;
  }

  public void nullServerConf()
  {
    serverConf = null;
  }

  /**
   * waehlt die Servergruppe, deren URL auf requestURL passt (ANserverList.matches), und
   * deren SMTP-Server; Server ohne URL bekommen die Request-URL bis zum letzten "/".
   */
  public boolean mapURLtoServer(URL requestURL)
  {
    // Both are cleared first so that a failed mapping leaves no group or SMTP server from an
    // earlier request.
    srvObjs = null;
    smtpObj = null;
    // Going through serverConf() loads the configuration if needed, so the field access below
    // never runs on a null configuration.
    if (serverConf() == null || requestURL == null) return false;

    ANserverList group = serverConf.searchGroup(requestURL);
    if (group == null)
    {
      info("mapURLtoServer: no GROUP for " + requestURL);
      return false;
    }
    String base = requestURL.toString();
    group.setDefaultURL(base.substring(0, base.lastIndexOf("/")));

    srvObjs = group;
    // The SMTP server comes from the same group, which keeps the two fields in step; nullSrvObjs()
    // clears them together for the same reason.
    smtpObj = group.getSMTP();
    info("mapURLtoServer: " + requestURL + " -> " + group);
    return true;
  }

  public ANserverList srvObjs()
  {
    return srvObjs;
  }

  public void nullSrvObjs()
  {
    srvObjs = null;
    smtpObj = null;
  }

  public ANserverObj smtpObj()
  {
    return smtpObj;
  }

  public ANclients srvConn()
  {
    return srvConn;
  }

  public void setSrvConn(ANclients srvConn)
  {
    this.srvConn = srvConn;
  }

  //-----------------------------------------------------------------------
  // Mail
  //-----------------------------------------------------------------------
  public String email()
  {
    return email;
  }

  /**
   * Kontaktadresse fuer den Host forHost: die gesetzte Adresse, sonst (vor dem Login) die
   * EMAIL der Gruppe fuer diesen Host; nie null.
   */
  public String email(String forHost)
  {
    // A set address wins over the group lookup, and with no configuration the empty address is
    // returned.
    if (!email.equals("") || serverConf() == null) return email;
    ANserverList group = serverConf.searchGroup(forHost);
    // When no group matches the host, email is still "" at this point, so the caller gets "".
    if (group == null) return email;
    return group.getEMail();
  }

  public void setEmail(String email)
  {
    // null is stored as "", so the equals("") checks in email(String) never see null.
    this.email = (email == null) ? "" : email;
  }

  public String smtpServerName()
  {
    return smtpServerName;
  }

  public void setSmtpServerName(String smtpServerName)
  {
    this.smtpServerName = smtpServerName;
  }

  public String smtpUser()
  {
    return smtpUser;
  }

  public void setSmtpUser(String smtpUser)
  {
    this.smtpUser = smtpUser;
  }

  public String smtpPwd()
  {
    return smtpPwd;
  }

  public void setSmtpPwd(String smtpPwd)
  {
    this.smtpPwd = smtpPwd;
  }

  //-----------------------------------------------------------------------
  // Upload, Logo, Login-URL
  //-----------------------------------------------------------------------

  /** in MB */
  public int maxUploadSize()
  {
    return maxUploadSize;
  }

  public void setMaxUploadSize(int maxUploadSize)
  {
    this.maxUploadSize = maxUploadSize;
  }

  /** zusaetzliche Upload-MIME-Typen der Gruppe, "" wenn keine */
  public String getContentType()
  {
    // Without a mapped group no extra types are offered; this holds before mapURLtoServer succeeds
    // and after nullSrvObjs.
    if (srvObjs == null) return "";
    return srvObjs.getUploadContentTypes();
  }

  public String customerLogo()
  {
    return customerLogo;
  }

  public void setCustomerLogo(String customerLogo)
  {
    // Normalised like setEmail, and nullCustomerLogo also resets to "" rather than null.
    this.customerLogo = (customerLogo == null) ? "" : customerLogo;
  }

  public void nullCustomerLogo()
  {
    customerLogo = "";
  }

  public void setLoginURL(String loginURL)
  {
    this.loginURL = loginURL;
  }
}
