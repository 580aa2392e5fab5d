package solbevio;

import dradanix.Userdata;

import base.LanguageBundle;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Returns all messages of the "RenleDor" bundle in the user's language. The session may also be
 * named by a request parameter.
 */
public class GetAppletMessagesServlet extends SolbevioUploadServlet 
{
	//-----------------------------------------------------------------------------
	/**
	 *
	 * The name of the current object; used for debugging purposes.
	 *
	 */
	private static final String sectionN = "GetAppletMessagesServlet";
	

	//-----------------------------------------------------------------------------
	/**     
	*
	* Instantiates and initializes the GetAppletMessagesServlet object.
	*
	*/
	public GetAppletMessagesServlet() 
	{
		super (sectionN);
		debug (sectionN +", done!");
	}


	//-----------------------------------------------------------------------------
	/**     
	*
	* Nimmt den GET-Request entgegen.
	*
	*@param      request       Standard.
	*@param      response      Standard.
	*
	*/
	@Override
	protected void doGet (HttpServletRequest request, HttpServletResponse response) 
		throws ServletException, IOException
	{
		String msg = "";
		debug ("GetAppletMessagesServlet::doGet()");

		debug ("checking Http-Session...");
		// getSession() creates a session when none exists, so httpSession is not null here; only
		// the lookup below can make it null.
		HttpSession httpSession = request.getSession();
		String mySessionID = null;
		// When the request carries no session id, the client may pass it as sessionIdValue.
		// Everything from ";jsessionid=" on is cut off, so "ABC;jsessionid=XYZ" becomes "ABC".
		if (request.getRequestedSessionId() == null || request.getRequestedSessionId().equals(""))
		{
			// invalid session ID --> try to find it manually:
			mySessionID = request.getParameter("sessionIdValue");
			if (mySessionID != null && mySessionID.contains(";jsessionid="))
			{
				int i = mySessionID.indexOf(";jsessionid=");
				mySessionID = mySessionID.substring(0, i);
			}
			if (mySessionID != null)
			{
				// get session from list:
				ServletContext servletContext = httpSession.getServletContext();
				// The id is resolved through the clients map kept by SessionListener, since the
				// servlet API offers no lookup of a session by id.
				HashMap clients = (HashMap) (servletContext.getAttribute("clients"));
				if (clients != null)
				{
					HttpSession hashedSession = (HttpSession) (clients.get(mySessionID));
					if (hashedSession != null)
					{
						httpSession = hashedSession;	
					}
					else
					{
						// no such session found, we will handle this later.
						httpSession = null;
					}
				}
				else
				{
					httpSession = null;
				}
			}
		}
		
		// An unresolved session ends the request without writing any response.
		if (httpSession == null)
		{
			debug ("  invalid session");
			return; // No valid session, invalid request;
		}
		debug ("...done [Http-Session].");

		Userdata ud = getUserdata (httpSession, response, true);
		if (ud == null) return; // we have no valid user session.

		debug ("Processing request...");

		String lang = ud.lang ();
		String result = LanguageBundle.getAllMessages (lang, "RenleDor");
		sendResult (response, result);
	}
}
