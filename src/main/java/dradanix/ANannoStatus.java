package dradanix;

import base.ANlogger;

import java.io.Serializable;

/** Stellt den Annotations-Status (AnnoFlow) einer Seite dar.
 * <br>Status-Wert
 * <br>0 := none (keine Annotationen)
 * <br>1 := open (Annotationen zu pruefen)
 * <br>2 := refused (Annotationen abgelehnt)
 * <br>3 := accepted (Annotationen akzeptiert)
 * <br>1 und 2 verhindern die Freigabe ("refused by annotations").
 */
public class ANannoStatus extends ANstatus implements Serializable
//## class ANannoStatus
{
  private static final String sectionN = "ANannoStatus";

  public ANannoStatus(int value)
  //## operation ANannoStatus(int)
  {
    super(ANannoStatusType.getInstance(), value);
  }

  private static void debug(String msg)
  {
    ANlogger.debug("ANannoStatus: " + msg);
  }

  /** Rang eines Werts: je hoeher, desto dominanter (refused > open > accepted > none). */
  private static int rank(int value)
  {
    // The rank differs from the numeric order: REFUSED (2) beats ACCEPTED (3).
    switch (value)
    {
    case ANannoStatusType.REFUSED:  return 4;
    case ANannoStatusType.OPEN:     return 3;
    case ANannoStatusType.ACCEPTED: return 2;
    case ANannoStatusType.NONE:     return 1;
    }
    // Unknown values and the -1 for a missing status rank 0, so any known value beats them.
    return 0;
  }

  /** Verknuepft Status b mit Status a und liefert den dabei dominierenden Statuswert;
   * ein fehlender Status (null) zaehlt nicht, beide null liefert -1.
   */
  public static int join(ANstatus a, ANstatus b)
  //## operation join(ANstatus,ANstatus)
  {
    int va = (a == null) ? -1 : a.getValue();
    int vb = (b == null) ? -1 : b.getValue();
    debug("**join AnnoStatus: value=" + a + ", tojoin=" + b);
    // On a tie a wins. For example, join(OPEN, REFUSED) gives 2, and join(ACCEPTED, NONE) gives 3.
    if (rank(vb) > rank(va))
      return vb;
    return va;
  }

  /** Fuege neuen Status ein und ermittelt dabei den dominierenden. */
  public void join(ANstatus tojoin)
  //## operation join(ANstatus)
  {
    // this is never null, so a null tojoin keeps the current value.
    setValue(join(this, tojoin));
    debug("...joined status= " + this + " !");
  }

  /** Returns the icon name of the status value, "" without status. */
  public static String getIconname(ANstatus s)
  {
    if (s == null)
      return "";
    // The icon comes from the status's own type, which is not necessarily ANannoStatusType.
    return s.getType().getIconname(s.getValue());
  }

  /** Returns status help in given language, "" without status. */
  public static String getIconBubbleHelp(String lang, ANstatus s)
  {
    if (s == null)
      return "";
    return s.getDispName(lang);
  }
}
