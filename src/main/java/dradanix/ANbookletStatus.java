package dradanix;

import base.ANlogger;

import java.io.Serializable;

/** Stellt den Status eines Booklets dar; Werte und Darstellung wie beim Seiten-Status
 * (ANpageStatusType), der Server liefert immer 0 (ungeprueft).
 */
public class ANbookletStatus extends ANstatus implements Serializable
//## class ANbookletStatus
{
  private static final String sectionN = "ANbookletStatus";

  public ANbookletStatus(int value)
  //## operation ANbookletStatus(int)
  {
    // The page status type is used, so values, names and icons are those of pages.
    super(ANpageStatusType.getInstance(), value);
  }

  private static void debug(String msg)
  {
    ANlogger.debug("ANbookletStatus: " + msg);
  }

  /** Returns status help in current language. */
  public String getIconBubbleHelp(String lang)
  {
    return super.getDispName(lang);
  }

  /** Fuege neuen Status ein und ermittelt dabei den dominierenden (Regeln des Seiten-Status).
   */
  public void join(ANstatus tojoin)
  //## operation join(ANstatus)
  {
    // This joins with the page-status rules of ANpageStatus, not the annotation ranking.
    setValue(ANpageStatus.join(this, tojoin));
    debug("...joined status= " + this + " !");
  }
}
