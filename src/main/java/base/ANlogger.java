package base;

import java.io.Serializable;
import java.util.logging.Handler;
import java.util.logging.Logger;

/**
 * Logger functions. Messages are written to the console, repeated lines are suppressed. 
 * <p>
 *
 */
public class ANlogger implements Serializable {
    /** sets default logging. */ 
	private static final boolean I_D_DEFAULT= true;
	/**
	 * Common and info output are on by default; protocol output is off.
	 */
	private static final boolean C_D_DEFAULT= true;
	private static final boolean P_D_DEFAULT= false;
	
	private static final String LOGFILE_NAME= "/projects/tmp/WebCheck-WEB_%g.log";     
		                                         //%g - generation number
 	/** limit in bytes besides generation is turned. */ 
	private static final int LIMIT_IN_BYTES=    1024 * 1024 * 10;  // 10meg a file             
	private static final int LOG_ROTATE_COUNT= 10;                  //10 files max=> 100meg
	
    /** debugmode info logging on */
    public static boolean infoDebug= I_D_DEFAULT;
	/** debugmode common logging on */
    public static boolean commonDebug= C_D_DEFAULT;
	/** debugmode protocol logging on */
    public static boolean protocolDebug= P_D_DEFAULT;
		
	private static boolean loggingON= true;
	
	/**
	 * Only an exact repeat of the immediately preceding line is suppressed; interleaved messages
	 * all print.
	 */
	private static String lastline= "";
	
    private static ANlogger instance= new ANlogger();	
	private static boolean _init= false;
	
	private static Logger    logger= null;
	private static Handler logfile= null;
  	private static Handler  debugfile= null;
    private static Handler  console= null;

    /** 
	 *  only debug forwarder to logger module.
	 */
    private static void debugInfo(String str) { debug("ANlogger: "+str); }

    private ANlogger() {
    
	}
		
	private static void setupLogger() {		
		if (_init) { return; }
		if (instance == null) { instance= new ANlogger(); }	
		
		_init= true;
		loggingON= true;
	}       
  
    /** 
	 *  gets instance of this, singleton pattern.
	 */
    public static ANlogger getInstance() {
        if (instance == null) { instance= new ANlogger(); }	
		
        return instance;
    }
	
	private static void putline(String key, String msg) {		
		String line= key+": "+msg; 
		// Error lines go through the same repeat filter, so an identical error printed twice in a
		// row appears once.
		if (!lastline.equals(line)) {
			System.out.println(line);
			lastline= line;
		}
	}
	
	/**
    * Error.
	*/
	public static void error(String msg) { 
		setupLogger();
		// Errors ignore loggingON and all debug flags.
		putline("*** E R R O R",msg);
	}
		
	/**
    * Warn.
	*/
	public static void warn(String msg) { 
		setupLogger();
		if (loggingON) putline("WARN",msg);
	}
	
	/**
    * Info.
	*/
	public static void info(String msg) { 
		setupLogger();
		if (infoDebug && loggingON) putline("INFO",msg);
	}
	
	/**
    * Debug.
	*/
	public static void debug(String msg) { 
		setupLogger();
		if (commonDebug && loggingON) putline("DEBUG",msg);
	}

	/**
    * Debug_force.
	*/
	public static void debug_force(String msg) { 
		setupLogger();
		// Bypasses loggingON but still needs commonDebug.
		if (commonDebug) putline("DEBUG",msg); //written even if logging is disabled
	}
	
	/**
	* Logging may be disabled with disableLogging, re enableLogging enables it again.
	*/
	public static void disableLogging(String mes) { 
		setupLogger();
		if (!loggingON) return;
		loggingON= false;
		// The switch-off note is printed only once per transition, since a repeated call returns
		// early.
		if (commonDebug || infoDebug) {
			String msg= "Logging was switched OFF: no Logging till end of [";
			if (mes!=null && !mes.equals("")) msg+= mes;
			msg+= "]...";
			putline("NOTE", msg);
		}
	}
	
	/**
	* Logging may be disabled with disableLogging, re enableLogging enables it again.
	*/
	public static void enableLogging() { 
		setupLogger();
		if (loggingON) return;
		loggingON= true;
	}
		
	private static void removeAllHandler() {		
		try {
			logger.removeHandler(console);
			logger.removeHandler(logfile);
			logger.removeHandler(debugfile);			
		} catch (Exception e) { /*console fails or anything else*/ }
    }
     
	public static void close() {
		// Handlers are closed only when a Logger was created; _init is reset regardless, so the
		// next log call re-enables logging.
		if (logger!=null) {
			if (logfile  != null) logfile.close();
			if (debugfile  != null) debugfile.close();			
			removeAllHandler();
		}
		_init= false;
    }	
	
	/**
	 *  setDebugmode.
	 *  "<0" - default: info and common on, protocol off
	 *  "0"  - all prints are suppressed
	 *  ">=1" - info on
	 *  ">=2" - common on
	 *  ">=3" - protocol on
	 *  for modes >0 levels not reached keep their current setting.
	 */     
	public static void setDebugmode(int mode) { 
		  // Printed before the mode changes, so it appears even for mode 0.
		  putline("DEBUG", "#### setDebugmode to " + mode + " ####"); //always
		  if (mode<0) {
			  infoDebug    = true;
		      commonDebug= true;
		      protocolDebug= false;
		  } else if (mode==0) {
			  infoDebug    = false;
		      commonDebug= false;
		      protocolDebug= false;
		  } else { //>0
		      // Positive modes only switch levels on; anything set earlier stays on, e.g. mode 1
		      // after mode 3 keeps protocol on.
		      if (mode>=1) { infoDebug     = true; }		      
		      if (mode>=2) { commonDebug = true; }
		      if (mode>=3) { protocolDebug = true; }
		  }
	 }		
} //class-end ANlogger
