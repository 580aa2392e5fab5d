package session;

import base.ANbase;
import base.ANlogger;
import base.ANpools;
import base.DirAcces;

import java.util.HashMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import login.LoginUserList;

/** <p>Die Klasse handelt "Session Events", also beim Anlegen einer neuen User-Session und beim Löschen
 * einer solchen. Wird keine SolbeVio-Servlet-Session mehr von einer Browser-Session aufgegriffen, so
 * wird diese durch den Session Listener gelöscht. Einige Maßnahmen zum Aufräumen werden ergriffen,
 * wie das Löschen allfälliger nicht mehr benötigter temporärer Dateien vom ArtServer-Client.
 */

public class SessionListener implements HttpSessionListener
{
	//-----------------------------------------------------------------------------------------------
	/**
	 *
	 * The name of the current object; used for debugging purposes.
	 *
	 */
	private static final String sectionN = "SessionListener";
	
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

	public SessionListener () {}
	
	public void init(ServletConfig cfg)
	{
		debug("initialising sessionlistener");
	}
	
	/**
	 * This method is called when a new session is created. Currently, no limits how many sessions 
	 * per user are allowed are traced.
	 */
	public void sessionCreated (HttpSessionEvent sessionEvent)
	{
		/* Quote from documentation: You may access the newly created HttpSession with the getSession () */
		/* method of the HttpSessionEvent passed to your */
		/* listener. */

		HttpSession session = sessionEvent.getSession ();
		ServletContext servletContext = session.getServletContext();
		// The map is the one SessionInitServlet put into the context, and a missing map makes
		// synchronized throw NullPointerException. HashMap is not thread-safe, so every access
		// locks the map itself.
		HashMap clients = (HashMap) (servletContext.getAttribute("clients"));
		synchronized (clients)
		{
			clients.put(session.getId(), session);
		}
		debug("**********************set session: " + session.getId());
		// This stores the same instance again; the put above is what registers the session.
		servletContext.setAttribute("clients", clients);
		return;
	}

	/** The allocated objects and resources from the current session are freed. In particular,
	 *  temporary files that are nevertheless kept for reuse in the file system are deleted.
	 */
	public void sessionDestroyed (HttpSessionEvent event) 
	{
		/* Quote from documentation: You may access the newly destroyed HttpSession with the getSession () */
		/* method of the HttpSessionEvent passed to your */
		/* listener. */
		
		HttpSession session = event.getSession();
		// Cleanup needs only the session id, so it runs the same way after an explicit logout or a
		// timeout.
		LoginUserList.invalidateSession(session.getId());
		ANpools.deleteAll (session.getId()); // To make sure, in case it hasn't happened vie logout already.
		
		// In case there has been no logout, we try to get temp directory clean, in any case:
		String destDir = DirAcces.includePath (ANbase.getTempDir(), session.getId());
		
		// The directory is the session id under the temp dir. The check skips sessions that never
		// got one.
		if (DirAcces.dirExists(destDir)) 
		{
			DirAcces.rmDir(destDir);
		}
		
		ServletContext servletContext = session.getServletContext();
		HashMap clients = (HashMap) (servletContext.getAttribute("clients"));
		synchronized (clients)
		{
			// After removal, GetAppletMessagesServlet can no longer resolve this session from its
			// id parameter.
			clients.remove (session.getId());
		}
		
		debug("*************************removed session: " + session.getId());
		return;
	}
}
