/*
 * A status value tied to the shared tree status type. Its join merges another status into this one
 * so that OKAY only survives when both sides are OKAY.
 */
package dradanix;

import base.ANlogger;

import java.io.Serializable;

public class ANtreeStatus extends ANstatus implements Serializable {
	
	private final static String sectionN = "ANtreeStatus";
	
	public ANtreeStatus(int value) {
		super(ANtreeStatusType.getInstance(), value);
	}
	
	private static void debug(String msg) {
      ANlogger.debug("ANtreeStatus: " + msg);
   }
	
	public String getIconBubbleHelp(String lang) {
		return super.getDispName(lang);
	}
	
	/**
	 * Example: FEHLER joined with UNGEPRUEFT gives UNGEPRUEFT, because 2 < 0 fails and the other
	 * value is taken; OKAY joined with FEHLER gives FEHLER. A null argument leaves the value
	 * unchanged.
	 */
	public void join(ANstatus tojoin) {
		int res = -1;
		if (tojoin != null) {
	      debug ("**join TreeStatus: value=" + this + ", tojoin=" + tojoin);
	      
	      // the smaller value wins (UNGEPRUEFT before FEHLER), but OKAY yields to any other value
	      if (tojoin.getValue() == ANtreeStatusType.OKAY
	            || (getValue() != ANtreeStatusType.OKAY && getValue() < tojoin.getValue()))
	      	res = getValue();
	      else res = tojoin.getValue();
	      
	      setValue(res);
		}
      debug ("...joined status= " + this + " !");
	}
}
