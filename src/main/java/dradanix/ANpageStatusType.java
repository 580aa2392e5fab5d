/*
 * Defines the four page states 0 to 3 as one shared ANstatusType instance, each registered with a
 * colour, display-name key, selectable flag and icon; ANpageStatus objects use getInstance().
 */
package dradanix;

import java.io.Serializable;

/**
 * Initializes and handles the Page status and its icon management.
 */
public class ANpageStatusType extends ANstatusType implements Serializable
//## class ANpageStatusType
{
  private static final String sectionN = "ANpageStatusType";
  public  static final int UNGEPRUEFT  = 0;
  public  static final int FREIGEGEBEN = 1;
  public  static final int KORREKTUR   = 2;
  public  static final int KORRIGIERT  = 3;
  private static ANpageStatusType instance = new ANpageStatusType();

  private ANpageStatusType()
  {
    init();
  }


  private void init()
  {
    // Only KORREKTUR and FREIGEGEBEN are registered SELECTABLE; KORRIGIERT and UNGEPRUEFT are
    // NOT_SELECTABLE.
    register(KORRIGIERT, BLUE, "ANpageStatusType.corrected",
                      NOT_SELECTABLE, "atteyetiny.png", -1);
    register(UNGEPRUEFT, YELLOW, "ANpageStatusType.unchecked",
                      NOT_SELECTABLE, "eyetiny.png", -1);
    register(KORREKTUR,  RED, "ANpageStatusType.forcorrection",
                      SELECTABLE, "stoptiny.png", -1);
    register(FREIGEGEBEN,GREEN, "ANpageStatusType.ready",
                      SELECTABLE, "okaytiny.png", -1);
  }

  public void clear()
  {
  	// Registering again after super.clear restores all four states on this same instance.
  	super.clear();
    init();
  }

  public static ANpageStatusType getInstance()
  //## operation getInstance()
  {
    if (instance == null)
      instance = new ANpageStatusType();
    return instance;
  }
}
