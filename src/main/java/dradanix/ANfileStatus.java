package dradanix;

import base.ANlogger;

import java.io.Serializable;

/** Stellt den Status beziehungsweise Q-State einer aktuell verwendeten Datei dar.
 * <br>Status-Wert
 * <br>0 := unchecked (ungeprueft)
 * <br>1 := okay (freigegeben)
 * <br>2 := error (Fehler)
 */
public class ANfileStatus extends ANstatus implements Serializable
//## class ANfileStatus
{
  private static final String sectionN = "ANfileStatus";

  public ANfileStatus(int value)
  //## operation ANfileStatus(int)
  {
    super(ANfileStatusType.getInstance(), value);
  }

  private static final void debug(String msg)
  {
    ANlogger.debug("ANfileStatus: " + msg);
  }

  /** Returns status help in current language. */
  public String getIconBubbleHelp(String lang)
  //## operation getIconBubbleHelp(String)
  {
  	// The bubble help is simply the registered display name in the requested language.
  	return super.getDispName(lang);
  }

  /** Fuege neuen Status ein und ermittelt den dabei dominierenden.
   */
  public void join(ANstatus tojoin)
  //## operation join(ANstatus)
  {
    // A null or unmatched value leaves res at -1, so the status becomes -1 rather than staying
    // unchanged.
    int res = -1;
    if (tojoin != null)
    {
      debug("**join FileStatus: value=" + this + ", tojoin=" + tojoin);
      // UNGEPRUEFT dominates everything, then FEHLER beats OKAY; the result is OKAY only when both
      // sides are OKAY. Example: OKAY joined with FEHLER gives FEHLER, FEHLER joined with
      // UNGEPRUEFT gives UNGEPRUEFT.
      switch (getValue())
      {
      case ANfileStatusType.UNGEPRUEFT:
             switch (tojoin.getValue())
             {
             case ANfileStatusType.UNGEPRUEFT: res = ANfileStatusType.UNGEPRUEFT; break;
             case ANfileStatusType.OKAY:       res = ANfileStatusType.UNGEPRUEFT; break;
             case ANfileStatusType.FEHLER:     res = ANfileStatusType.UNGEPRUEFT; break;
             }
             break;
      case ANfileStatusType.OKAY:
             switch (tojoin.getValue())
             {
             case ANfileStatusType.UNGEPRUEFT: res = ANfileStatusType.UNGEPRUEFT; break;
             case ANfileStatusType.OKAY:       res = ANfileStatusType.OKAY; break;
             case ANfileStatusType.FEHLER:     res = ANfileStatusType.FEHLER; break;
             }
             break;
      case ANfileStatusType.FEHLER:
             switch (tojoin.getValue())
             {
             case ANfileStatusType.UNGEPRUEFT: res = ANfileStatusType.UNGEPRUEFT; break;
             case ANfileStatusType.OKAY:       res = ANfileStatusType.FEHLER; break;
             case ANfileStatusType.FEHLER:     res = ANfileStatusType.FEHLER; break;
             }
             break;
      }
    }
    this.setValue(res);
    debug("...joined status= " + this + " !");
  }
}
