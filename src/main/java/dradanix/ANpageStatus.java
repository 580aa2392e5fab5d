/*
 * Wraps a page status value from 0 to 3 bound to the shared ANpageStatusType, and merges two
 * statuses by one fixed four-by-four table. UNGEPRUEFT absorbs every other value, FREIGEGEBEN
 * leaves the other value unchanged, equal values stay, and KORREKTUR joined with KORRIGIERT yields
 * UNGEPRUEFT. The static join returns the merged int, while the instance join stores it in this
 * object; both hold the same table and must be changed together.
 */
package dradanix;

import base.ANlogger;

import java.io.Serializable;

/** Stellt den Status beziehungsweise Q-State einer Seite dar.
 * <br>Status-Wert
 * <br>0 := unchecked (ungeprueft)
 * <br>1 := ready (freigegeben)
 * <br>2 := forcorrection (Korrektur)
 * <br>3 := corrected (korrigiert)
 */
public class ANpageStatus extends ANstatus implements Serializable
//## class ANpageStatus
{
  private static final String sectionN = "ANpageStatus";

  /**
   * Every page status shares the ANpageStatusType singleton, which holds the registered states.
   */
  public ANpageStatus(int value)
  //## operation ANpageStatus(int)
  {
    super(ANpageStatusType.getInstance(), value);
  }

  private static void debug(String msg)
  {
    ANlogger.debug("ANpageStatus: " + msg);
  }

  /** Returns status help in current language. */
  public String getIconBubbleHelp(String lang)
  //## operation getIconBubbleHelp(String)
  {
  	// The bubble help is just the state's display name for the given language.
  	return super.getDispName(lang);
  }

  /** Verknuepft Status toJoin mit Status left und liefert den dabei dominierenden Statuswert.
   */
  public static int join(ANstatus left, ANstatus toJoin)
  //## operation join(ANstatus,ANstatus)
  {
    // res stays -1 when toJoin is null or either value lies outside 0 to 3.
    int res = -1;
    if (toJoin != null)
    {
      debug("**join PageStatus: value=" + left + ", tojoin=" + toJoin);
      // left must be non-null whenever toJoin is non-null, as its value is read without a check.
      switch (left.getValue())
      {
      case ANpageStatusType.UNGEPRUEFT:
             switch (toJoin.getValue())
             {
             case ANpageStatusType.UNGEPRUEFT:   res = ANpageStatusType.UNGEPRUEFT; break;
             case ANpageStatusType.FREIGEGEBEN:  res = ANpageStatusType.UNGEPRUEFT; break;
             case ANpageStatusType.KORREKTUR:    res = ANpageStatusType.UNGEPRUEFT; break;
             case ANpageStatusType.KORRIGIERT:   res = ANpageStatusType.UNGEPRUEFT; break;
             }
             break;
      // FREIGEGEBEN is the neutral value: the result is always toJoin's value.
      case ANpageStatusType.FREIGEGEBEN:
             switch (toJoin.getValue())
             {
             case ANpageStatusType.UNGEPRUEFT:   res = ANpageStatusType.UNGEPRUEFT; break;
             case ANpageStatusType.FREIGEGEBEN:  res = ANpageStatusType.FREIGEGEBEN; break;
             case ANpageStatusType.KORREKTUR:    res = ANpageStatusType.KORREKTUR; break;
             case ANpageStatusType.KORRIGIERT:   res = ANpageStatusType.KORRIGIERT; break;
             }
             break;
      // Example: left KORREKTUR (2) joined with KORRIGIERT (3) gives UNGEPRUEFT (0), while joined
      // with FREIGEGEBEN (1) it stays 2.
      case ANpageStatusType.KORREKTUR:
             switch (toJoin.getValue())
             {
             case ANpageStatusType.UNGEPRUEFT:   res = ANpageStatusType.UNGEPRUEFT; break;
             case ANpageStatusType.FREIGEGEBEN:  res = ANpageStatusType.KORREKTUR; break;
             case ANpageStatusType.KORREKTUR:    res = ANpageStatusType.KORREKTUR; break;
             case ANpageStatusType.KORRIGIERT:   res = ANpageStatusType.UNGEPRUEFT; break;
             }
             break;
      case ANpageStatusType.KORRIGIERT:
             switch (toJoin.getValue())
             {
             case ANpageStatusType.UNGEPRUEFT:   res = ANpageStatusType.UNGEPRUEFT; break;
             case ANpageStatusType.FREIGEGEBEN:  res = ANpageStatusType.KORRIGIERT; break;
             case ANpageStatusType.KORREKTUR:    res = ANpageStatusType.UNGEPRUEFT; break;
             case ANpageStatusType.KORRIGIERT:   res = ANpageStatusType.KORRIGIERT; break;
             }
             break;
      }
    }
    // The table is symmetric, so swapping left and toJoin gives the same result.
    return res;
  }


  /** Fuege neuen Status (tojoin) zum aktuellen ein und ermittelt dabei den dominierenden.
   */
  public void join(ANstatus tojoin)
  //## operation join(ANstatus)
  {
    // Unlike the static join, a null tojoin still writes the result, setting this status to -1.
    int res = -1;
    if (tojoin != null)
    {
      debug("**join PageStatus: value=" + this + ", tojoin=" + tojoin);
      switch (getValue())
      {
      case ANpageStatusType.UNGEPRUEFT:
             switch (tojoin.getValue())
             {
             case ANpageStatusType.UNGEPRUEFT:   res = ANpageStatusType.UNGEPRUEFT; break;
             case ANpageStatusType.FREIGEGEBEN:  res = ANpageStatusType.UNGEPRUEFT; break;
             case ANpageStatusType.KORREKTUR:    res = ANpageStatusType.UNGEPRUEFT; break;
             case ANpageStatusType.KORRIGIERT:   res = ANpageStatusType.UNGEPRUEFT; break;
             }
             break;
      case ANpageStatusType.FREIGEGEBEN:
             switch (tojoin.getValue())
             {
             case ANpageStatusType.UNGEPRUEFT:   res = ANpageStatusType.UNGEPRUEFT; break;
             case ANpageStatusType.FREIGEGEBEN:  res = ANpageStatusType.FREIGEGEBEN; break;
             case ANpageStatusType.KORREKTUR:    res = ANpageStatusType.KORREKTUR; break;
             case ANpageStatusType.KORRIGIERT:   res = ANpageStatusType.KORRIGIERT; break;
             }
             break;
      case ANpageStatusType.KORREKTUR:
             switch (tojoin.getValue())
             {
             case ANpageStatusType.UNGEPRUEFT:   res = ANpageStatusType.UNGEPRUEFT; break;
             case ANpageStatusType.FREIGEGEBEN:  res = ANpageStatusType.KORREKTUR; break;
             case ANpageStatusType.KORREKTUR:    res = ANpageStatusType.KORREKTUR; break;
             case ANpageStatusType.KORRIGIERT:   res = ANpageStatusType.UNGEPRUEFT; break;
             }
             break;
      // Example: this KORRIGIERT (3) joined with FREIGEGEBEN (1) stays 3; joined with KORREKTUR
      // (2) it drops to UNGEPRUEFT (0).
      case ANpageStatusType.KORRIGIERT:
             switch (tojoin.getValue())
             {
             case ANpageStatusType.UNGEPRUEFT:   res = ANpageStatusType.UNGEPRUEFT; break;
             case ANpageStatusType.FREIGEGEBEN:  res = ANpageStatusType.KORRIGIERT; break;
             case ANpageStatusType.KORREKTUR:    res = ANpageStatusType.UNGEPRUEFT; break;
             case ANpageStatusType.KORRIGIERT:   res = ANpageStatusType.KORRIGIERT; break;
             }
             break;
      }
    }
    // setValue runs after the switch in every case, so an unknown current or joined value also
    // stores -1.
    this.setValue(res);
    debug("...joined status= " + this + " !");
  }
}
