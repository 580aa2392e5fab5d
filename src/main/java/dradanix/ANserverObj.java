package dradanix;

import java.io.Serializable;

//#################################################################
//     ANserverObj()
//        ist ein Eintrag der Serverkonfiguration /customer/dradanix-server.cfg:
//        ein ANserver (Abschnitt SERVER) oder der SMTP-Server einer Gruppe (Abschnitt SMTP).
//        Die Werte setzt ANserverConf beim Einlesen; setUserAccess/setMaster setzt der Login.
public class ANserverObj extends ANserverConfObj implements Serializable
//## class ANserverObj
{
  /**
   * Used when a SERVER or SMTP section has no PORT key.
   */
  public static final int DEFAULT_PORT = 5620;

  private String  serverName = "";
  private String  serverDesc = "";
  private String  url        = "";
  private int     port       = DEFAULT_PORT;
  /**
   * Servers are active unless ACTIVE = false; ANserverList.first/next skip inactive ones.
   */
  private boolean active     = true;
  private boolean master     = false;
  private boolean userAccess = false;
  /**
   * Set from USER and PASSWORD in any server section; "" when absent.
   */
  private String  smtpUser   = "";
  private String  smtpPwd    = "";

  public ANserverObj()
  //## operation ANserverObj()
  {
    // The SMTP entry has the same type, because both sections are read into this class.
    super(ANserverConfObj.TYPE_ANSERVER);
  }

  /** ANserver-Host (beim SMTP-Eintrag der SMTP-Host) */
  public String getServerName()
  {
    return serverName;
  }

  /**
   * Setters are package-private, so only the dradanix package changes the read configuration.
   */
  void setServerName(String serverName)
  {
    this.serverName = serverName;
  }

  /** Anzeigename, "" wenn nicht gesetzt */
  public String getServerDesc()
  {
    return serverDesc;
  }

  void setServerDesc(String serverDesc)
  {
    this.serverDesc = serverDesc;
  }

  /** Basis-URL der Web-Anwendung fuer diesen Server; "" bis SessionData sie aus dem Request ableitet */
  public String getURL()
  {
    return url;
  }

  void setURL(String url)
  {
    this.url = url;
  }

  public int getPort()
  {
    return port;
  }

  void setPort(int port)
  {
    this.port = port;
  }

  public boolean getActive()
  {
    return active;
  }

  void setActive(boolean active)
  {
    this.active = active;
  }

  public boolean isMaster()
  {
    return master;
  }

  void setMaster(boolean master)
  {
    this.master = master;
  }

  /** der User wurde von diesem Server akzeptiert */
  public void setUserAccess(boolean userAccess)
  {
    this.userAccess = userAccess;
  }

  public boolean getUserAccess()
  {
    return userAccess;
  }

  public String getSMTPUser()
  {
    return smtpUser;
  }

  void setSMTPUser(String smtpUser)
  {
    this.smtpUser = smtpUser;
  }

  public String getSMTPPwd()
  {
    return smtpPwd;
  }

  void setSMTPPwd(String smtpPwd)
  {
    this.smtpPwd = smtpPwd;
  }

  public String toString()
  //## operation toString()
  {
    // For example "host:5620[M]", or "host:5620(inactive)".
    return serverName + ":" + port + (master ? "[M]" : "") + (active ? "" : "(inactive)");
  }
}
