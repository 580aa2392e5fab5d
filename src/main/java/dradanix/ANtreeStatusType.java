/*
 * Singleton status type for tree nodes holding three states, unchecked, error and okay, each with
 * its color, message id and icon. init registers them, and clear refills the list so the shared
 * instance does not stay empty.
 */
package dradanix;

import java.io.Serializable;

public class ANtreeStatusType extends ANstatusType implements Serializable {
	
	private final static String sectionN = "ANtreeStatusType";
	
	public final static int
	   UNGEPRUEFT = 0,  
	   OKAY = 1,
	   FEHLER = 2;
	
	private static ANtreeStatusType instance = new ANtreeStatusType();

	private ANtreeStatusType() {
		super();
		init();
	}
	
	private void init() {
      // status order value, colors,                   message id,                          selectable, icon file name, position in list
    	// 0=yellow, 1=green, 2=red
      register(UNGEPRUEFT, YELLOW,   "ANtreeStatusType.unchecked", NOT_SELECTABLE, "eyetiny.png", ANstatusType.ALL);
      register(FEHLER,   RED,   "ANtreeStatusType.error",   SELECTABLE, "stoptiny.png", ANstatusType.ALL);
      register(OKAY, GREEN,  "ANtreeStatusType.okay", SELECTABLE, "okaytiny.png", ANstatusType.ALL);		
	}

	public void clear() {
      super.clear();
		init();
	}
	
	
	public static ANtreeStatusType getInstance() {
		if (instance == null)
         instance = new ANtreeStatusType();
      return instance;
	}
}
