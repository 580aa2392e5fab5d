package base;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Network-Base functions.
 * <p>
 *
 */
public class ANnetBase {
	private final static String sectionN= "ANnetBase";

	/**
     * only debug forwarder to logger module.
     */
    private static void  debug(String str){ ANlogger.debug(sectionN + ": " + str); }	

	/**
	 * host name as printed by the 'hostname' command, null on failure.
	 */
	private static String getHostName() {
		String hostname_m= null;
		// Always true because the local variable starts as null; the command always runs.
		if (hostname_m == null || hostname_m.length() == 0) {
				Process        proc= null;
				try {
					String   command = "hostname";
					Runtime  rt      = Runtime.getRuntime();
					proc= rt.exec(command);
					BufferedReader in= new BufferedReader(new InputStreamReader(proc.getInputStream()));
					// Only the first output line is read; null if the command produced nothing or
					// failed.
					hostname_m= in.readLine();
					in.close();
				}
				catch (Exception e) {
				}
				finally {
					// also closes the reader's stream and the process's other streams
					if (proc != null) proc.destroy();
				}
		}
		return hostname_m;
	}
	
	
	/**
	 * get this LocalHost.
	 */
	public static String getLocalHost() { 
		String host= ""; 
		try {
	        debug("getLocalHost, trying to get host from $HOST EnvVar...");
			// The HOST environment variable wins over any lookup when non-empty.
			host= System.getenv("HOST");
			if (host!=null && !host.equals("")) {
				debug("  ...Okay, host="+host);
				return host;
			}
			debug("  ...$HOST isn't defined!");		 	 	
		 } catch (Exception e) {} 
		 
		try {
	        debug("getLocalHost, trying to get host from Host/IPnr="+InetAddress.getLocalHost().toString());
		    // If the lookup throws, the 'hostname' command is the last fallback and may yield
		    // null.
		    return InetAddress.getLocalHost().getHostName(); //fails if no DNS
		} catch (Exception e) { 
			// java.net.UnknownHostException 
  	        debug("getLocalHost, getting host with 'hostname' command...");
			return getHostName();
		}
	}	
			
	
	/**
	 * get ip from hotname.
	 */
	public static String getIP(String host) { 
		try {	
			// java.net.UnknownHostException 
			InetAddress ia2= InetAddress.getByName(host);
		    return ""+ia2.getHostAddress();
		} catch (Exception e) { 
			// "???" marks failure instead of null, so callers can print it directly.
			return "???"; 
		}
	}
	
	/**
	 * resolve HostName - returns true if "host" is OK.
	 */
	public static boolean resolveName(String hostname) {
		// A null hostname throws here; only the empty string is handled.
		if (hostname.equals("")) return false;
		try {
			InetAddress.getByName(hostname);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Check if "host" is reachable (exists) - returns true if "host" is OK.
	 */
	public static boolean checkHost(String hostname) {
		if (hostname.equals("")) return false;
		try {
			// java.net.UnknownHostException
			InetAddress numFromHost= InetAddress.getByName(hostname);
		    // The reachability timeout is in milliseconds, so two seconds per check.
		    int timeout= 2000;
			boolean reachable= numFromHost.isReachable(timeout);
		    return reachable;
		
		} catch (Exception e) {
			return false;
		}
	}
		
	/**
	 * returns true if "servername" can be resolved; the port itself is not contacted.
	 */
	public static boolean checkService(String servername, int port) { 
		if (servername.equals("")) return false;
		try {
			InetSocketAddress isa= new InetSocketAddress(servername,port); 
			// Resolution happens when the InetSocketAddress is built; an out-of-range port throws
			// and yields false.
			return !isa.isUnresolved();
		} catch (Exception e) { 
          return false;
		}
	}	
          	
	/**
	 * how the things going?.
	 */
	public static void dumpNetworkInfos(String host) { 
		debug("--- dumpNetworkInfos: -----------------");
        debug("    Local Host = "+getLocalHost());		
		
		try {
			if (checkHost(host)) {
				InetAddress ia2= InetAddress.getByName(host);
			    debug("    getHostName= "+ia2.getHostName());
		    	debug("    IP         = "+ia2.getHostAddress());
		    } else
		    	debug("    "+host+" nicht bekannt oder nicht erreichbar");     
			    		    
		    // Port 5620 is fixed here; the check only resolves the name.
		    if (checkService(host,5620)) 
		    	debug("    "+host+"= service OK");
		    else
		    	debug("    "+host+"= service NOT OK!!");	   
		}catch (Exception e) { 
			debug("    *** exception ***");
		}
		debug("---------------------------------------");
	}

								
} //ANnetBase
