package session;

import base.ANlogger;

import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/** <p>This servlet is there for creating the "clients" Hashmap that stores all user sessions of all log-ins, i.e.
*  of all users. This Hashmap is irrelevant to the communication with the ArtServer, but it is used
*  by the SolbeVio servlets to retrieve the appropriate user session when a request is received.
 */
public class SessionInitServlet extends HttpServlet 
{
	//-----------------------------------------------------------------------------------------------
	/**
	 *
	 * The name of the current object; used for debugging purposes.
	 *
	 */
	private static final String sectionN = "SessionInitServlet";
	
	/**
	 * 
	 * Outputs a debug string via Logger, denoting this class as origin.
	 *
	 *@param         dbstr      the string to output.
	 * 
	 */
	private static void debug (final String dbstr) 
	{
		ANlogger.debug (sectionN +": " +dbstr);
	}
 
	/**
	 * The initializing method, which in this case just adds a new HashMap to hold all user sessions.
	 *
	 **/
    public void init () throws ServletException
    {
		debug ("*********************Entered init servlet");
    		
		// This map, keyed by session id and holding the HttpSession objects, is filled and emptied
		// by SessionListener and read by GetAppletMessagesServlet. If it is not yet in the context
		// when a session is created, the listener's synchronized block throws
		// NullPointerException.
		HashMap clients = new HashMap();
		getServletContext().setAttribute("clients", clients);
		
		debug ("Created users sessions hashmap ");
    }

    public void destroy ()
    {
		debug("Exiting SessionInitServlet: destroy()");
    }
}
