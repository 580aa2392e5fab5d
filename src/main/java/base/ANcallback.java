package base;

/**
 * callback functions for postprocessing events.
 * <p>
 *
 */
public interface ANcallback {
	/**
	 * callback func.
	 */
	public boolean cb(Object instance);
	
} //ANcallback
