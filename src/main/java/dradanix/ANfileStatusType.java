/*
 * Defines the three file states 0, 1 and 2 as one shared ANstatusType instance, registering each
 * with a colour, a display-name key, a selectable flag and an icon; ANfileStatus objects are built
 * against getInstance().
 */
package dradanix;

import java.io.Serializable;

/**
 * Initializes and handles the file status and its icon management.
 */
public class ANfileStatusType extends ANstatusType implements Serializable
//## class ANfileStatusType
{
  private static final String sectionN = "ANfileStatusType";

  public static final int UNGEPRUEFT = 0;
  public static final int OKAY  = 1;
  public static final int FEHLER = 2;


  private static ANfileStatusType instance = new ANfileStatusType();

  private ANfileStatusType()
  {
    init();
  }

  private void init()
  {
    // UNGEPRUEFT is registered NOT_SELECTABLE, unlike FEHLER and OKAY.
    register(UNGEPRUEFT, YELLOW, "ANfileStatusType.unchecked",
                      NOT_SELECTABLE, "eyetiny.png", -1);
    register(FEHLER,     RED, "ANfileStatusType.error",
                      SELECTABLE, "stoptiny.png", -1);
    register(OKAY,       GREEN, "ANfileStatusType.okay",
                      SELECTABLE, "okaytiny.png", -1);
  }


  public void clear()
  {
  	// init runs after super.clear so the same instance gets its three states registered again.
  	super.clear();
    init();
  }

  public static ANfileStatusType getInstance()
  //## operation getInstance()
  {
    if (instance == null)
      instance = new ANfileStatusType();
    return instance;
  }
}
