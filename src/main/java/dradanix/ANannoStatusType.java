package dradanix;

import java.io.Serializable;

/**
 * Initializes and handles the annotation status (AnnoFlow) and its icon management.
 * <br>0 := no annotations, 1 := annotations open (to check), 2 := annotations refused,
 * 3 := annotations accepted. 1 and 2 block the release of a page ("refused by annotations").
 */
public class ANannoStatusType extends ANstatusType implements Serializable
//## class ANannoStatusType
{
  private static final String sectionN = "ANannoStatusType";

  /**
   * These are the status values. ANannoStatus.rank, not this numeric order, decides which one
   * dominates.
   */
  public static final int NONE     = 0;
  public static final int OPEN     = 1;
  public static final int REFUSED  = 2;
  public static final int ACCEPTED = 3;

  private static ANannoStatusType instance = new ANannoStatusType();

  private ANannoStatusType()
  {
    init();
  }

  /**
   * Registered from the dominating to the weakest state, so the sort count (getCount) puts
   * refused pages first. The status is set by the viewer, never from the status menu.
   */
  private void init()
  {
    register(REFUSED,  RED,           "ANannoStatusType.refused",
                      NOT_SELECTABLE, "stoptiny.png", -1);
    register(OPEN,     YELLOW,        "ANannoStatusType.open",
                      NOT_SELECTABLE, "eyetiny.png", -1);
    register(ACCEPTED, GREEN,         "ANannoStatusType.accepted",
                      NOT_SELECTABLE, "okaytiny.png", -1);
    // NONE has an empty icon name, so pages without annotations show no icon.
    register(NONE,     DEFAULT_COLOR, "ANannoStatusType.none",
                      NOT_SELECTABLE, "", -1);
  }

  public void clear()
  {
    // init runs again after clear, so the four values stay registered. Without it the type would
    // be empty.
    super.clear();
    init();
  }

  public static ANannoStatusType getInstance()
  //## operation getInstance()
  {
    if (instance == null)
      instance = new ANannoStatusType();
    return instance;
  }
}
