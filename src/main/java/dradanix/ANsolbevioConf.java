package dradanix;

import java.io.Serializable;

//#################################################################
//     ANsolbevioConf()
//        ist der Abschnitt SOLBEVIO aus /customer/dradanix-server.cfg (Softproof-Ansicht).
public class ANsolbevioConf implements Serializable
//## class ANsolbevioConf
{
  /**
   * A SOLBEVIO section without ACTIVE leaves the view off.
   */
  private boolean active     = false;
  /**
   * Stored as given in the file; the value is not checked.
   */
  private String  background = "";

  public ANsolbevioConf()
  {
  }

  /** Softproof-Ansicht fuer Topics ohne Anzeigemodus */
  public boolean getActive()
  {
    return active;
  }

  void setActive(boolean active)
  {
    this.active = active;
  }

  /** CSS-Farbe des Hintergrunds, "" = Default des Aufrufers */
  public String getSolbevioBackground()
  {
    return background;
  }

  void setSolbevioBackground(String background)
  {
    this.background = background;
  }

  public String toString()
  {
    return "SOLBEVIO[active=" + active + ", background=" + background + "]";
  }
}
