/*
 * Accepts multipart file uploads for a logged-in user and saves them into a temp directory kept
 * per session. doPost first resolves the HTTP session: SWF uploads look it up in a "clients" map
 * on the servlet context, keyed by the passed JSESSIONID. It then requires Userdata marked logged
 * in and a connected server link, and makes sure an Uploaddata exists in the session. It parses
 * the request and has the superclass store the files. On success an SWF client gets a short HTML
 * page, while a form post runs a registered action; failures show a message page or redirect.
 */
package upload;

import dradanix.ANformAction;
import dradanix.ANformActions;
import dradanix.Userdata;

import base.ANbase;
import base.ANlogger;
import base.ANpools;
import base.DirAcces;
import base.HtmlErrMsg;
import base.HtmlStrMsg;
import base.LanguageBundle;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import third_party.multipartrequest.MultipartRequest;

public class UploadFilesServlet extends UploadServlet
{	private final static String sectionN = "UploadFilesServlet";

	private final static int   ACTION_NO_ACTION   = 0;
	/**
	 * Id bound to the form parameter "switch_olduploader" in registerActions and matched in the
	 * switch at the end of doPost.
	 */
	private final static int   ACTION_HTML_UPLOAD = 1;

	private ANformActions actions=null;

	public UploadFilesServlet ()
	{	super();
	
		// Built once per servlet instance, so every request shares this registry; doPost only
		// passes it to getAction.
		actions = registerActions ();
	}

	private static void debug (String msg)
	{	ANlogger.debug (sectionN+": "+msg);
	}

	private void error (String msg)
	{	ANlogger.error (sectionN+": "+msg);
	}

	private String getMsg (String lang, String msgID)
	{	return LanguageBundle.getMsg (lang, sectionN, msgID);
	}

	private String getMsg (String lang, String msgID, Object[] objects)
	{	return LanguageBundle.getMsg (lang, sectionN, msgID, objects);
	}


	private ANformActions registerActions()
	{	ANformActions actions = new ANformActions ();

		actions.register ("switch_olduploader", ACTION_HTML_UPLOAD);

		return actions;
	}


	/**
	* The doGet method of the servlet. <br>
	* This method is called when a form has its tag value method equals to get.
	*
	* @param req the request send by the client to the server
	* @param resp the response send by the server to the client
	* @throws ServletException if an error occurred
	* @throws IOException if an error occurred
	*/
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) 
		throws ServletException, IOException 
	{	debug ("#*#*#*#* doGet received");
		String mySessionID = req.getParameter ("JSESSIONID");
		debug ("request JSESSIONID="+mySessionID);

		super.debugListRequestElements (req);
	}

	/**
	* The doPost method of the servlet. <br>
	* This method is called when a form has its tag value method equals to post.
	*
	* @param req the request send by the client to the server
	* @param resp the response send by the server to the client
	* @throws ServletException if an error occurred
	* @throws IOException if an error occurred
	*/
	protected void doPost (HttpServletRequest req, HttpServletResponse resp) 
		throws ServletException, IOException 
	{	String msg="";
		MultipartRequest parser=null;

		debug ("#*#*#*#* doPost received");
		super.debugListRequestElements (req);

		// Only the presence of the parameter counts; its value is ignored.
		boolean cameFromSWFupload = req.getParameter ("REQUEST_FROM_SWFUPLOAD")!=null;

		debug ("cameFromSWFupload="+cameFromSWFupload);
		debug ("checking Http-Session...");
		
		HttpSession httpSession = req.getSession ();
		String attrSessionID = (String)httpSession.getAttribute ("JSESSIONID");
		debug ("getAttr="+attrSessionID);

		String mySessionID = req.getParameter ("JSESSIONID");
		debug ("request JSESSIONID="+mySessionID);

		// SWF uploads: look up the client's session by the passed JSESSIONID
		if (cameFromSWFupload && mySessionID!=null)
		{	ServletContext context = httpSession.getServletContext ();
			// Unchecked cast of the context attribute; a missing map or an unknown ID sets
			// httpSession to null, so the invalidSession check below answers the request.
			HashMap<String,HttpSession> clients = (HashMap<String,HttpSession>)context.getAttribute ("clients");
			if (clients!=null)
			{	HttpSession hashed = clients.get (mySessionID);
				if (hashed!=null)	httpSession=hashed;
				else httpSession=null;
			} else httpSession = null;
		}

		// req.getSession() creates a session when none exists, so null here comes only from the
		// SWF lookup above.
		if (httpSession==null)
		{	msg = getMsg ("", "invalidSession");
			new HtmlErrMsg (req, "", msg, "", resp);
			return;
		}
		debug ("...done [Http-Session].");

		String sessionID = httpSession.getId ();

		//-------------------------------------------------------------------------------------------		
			super.dumpServletInfos (req, httpSession, (httpSession.getServletContext ()).getRealPath (""));
		//-------------------------------------------------------------------------------------------		

		debug ("Userdata aus Session holen...");
		Userdata ud = (Userdata)httpSession.getAttribute ("Userdata");

		// A missing Userdata and a logged-out one both fall to the final else branch, which
		// redirects to index.jsp.
		if (ud!=null && ud.getLoggedIn ())
		{	debug ("...done [Userdata]");

			debug ("Uploaddata aus Session holen...");

			Uploaddata uld = (Uploaddata)httpSession.getAttribute ("Uploaddata");
			if (uld==null)
			{	if (ud==null)
				{	msg = getMsg ("", "invalidSession");
					new HtmlErrMsg (req, "", msg, "index.jsp", resp);
					return;
				}

				debug ("    ...Uploaddata is null. Generating new Uploaddata...");
				// Stored in the session so later uploads of the same session reuse this instance.
				uld = new Uploaddata ();
				httpSession.setAttribute ("Uploaddata", uld);
				debug ("    ...generation completed, lang="+ud.lang()+"!");
			}

			if (ud!=null)
			if (uld!=null)
			{	uld.setUserdata (ud);
			}
			debug ("...done [Uploaddata].");

			int maxUploadSize;
			if (ud.getMaxUploadSize ()>0)
			{	debug ("ud.getMaxUploadSize="+ud.getMaxUploadSize());
				// The limit is given in MB; 1024L forces long arithmetic so large values clamp
				// instead of overflowing, e.g. 5 gives 5242880 bytes, while 4096 gives 4294967296,
				// which is cut to 2147483647.
				maxUploadSize = (int) Math.min (ud.getMaxUploadSize ()*1024L*1024, Integer.MAX_VALUE);
			} else
			{	debug ("MAX_READ_BYTES=1073741824");
				// Zero or a negative per-user limit falls back to the inherited MAX_READ_BYTES.
				maxUploadSize = MAX_READ_BYTES;
			}

		//-------------------------------------------------------------------------------------------		
			debug ("Connection to ANserver aus Session holen...");
			if (ud.sd().srvConn()!=null && ud.sd().srvConn().isConnected())
			{	debug ("...done [Connection to ANserver]");

				httpSession.getServletContext ().getRealPath ("");
				Locale myLocale = (Locale) httpSession.getAttribute ("myLocale");
		
				String jspName = ud.getJspName ();
				debug ("jspName= "+jspName);

				// The directory is named after the resolved session's ID, so SWF uploads land in
				// the directory of the session they were looked up for.
				String destDir = DirAcces.includePath (ANbase.getTempDir (), sessionID);
				if (!DirAcces.dirExists (destDir)) DirAcces.mkDir (destDir);

				debug ( "doPost, sessionID="+sessionID+", destDir="+destDir+", exist="+DirAcces.dirExists (destDir));

				debug ("doPost, activating MultipartRequest-Parser...");
				parser = super.activateParser (ud, req, resp, maxUploadSize, destDir);
				// A null parser ends the request here, and this method writes nothing further.
				if ( parser == null) return;
				debug ("doPost, MultipartRequest-Parser activated!");

				super.debugListParserURLElements (parser);

				String uploadid = parser.getURLParameter ("UPLOADID");

				debug ("doPost, taking all files from request...");
				// An empty string means every file was saved; any other text is shown to the user
				// on a page that links back to jspName.
				String errorStr = super.uploadFiles (ud, parser, uploadid, uld);
				if (!errorStr.equals (""))
				{	new HtmlStrMsg (req, ud.lang(), errorStr, jspName, resp);
					return;
				}

				debug ("doPost, OK: file(s) successfuly saved");
				// SWF clients get a minimal HTML body instead of a redirect.
				if (cameFromSWFupload)
				{	resp.setContentType ("text/html");
					PrintWriter out = resp.getWriter ();
					out.print ("\n<html><body>");				
					out.print ("OK: file successfuly saved");
					out.print ("</body></html>");
					out.close();
				} else
				{	ANformAction action = null;
					if (parser!=null)
					action = super.getAction (actions, parser);

					if (action!=null)
					{	debug ("ACTION="+action);

						switch (action.id ())
						{	case ACTION_HTML_UPLOAD:
								debug ("Switching to HTML Uploader...");
								// Sends the user to the JavaScript upload page.
								redirect ("", "upload_JS.jsp", resp);
								break;	
						}
					}
				}
			} else // no connection to ANserver
			{	ANpools.deleteAll (sessionID);
				ud.setLoggedIn (false);

				msg = getMsg (ud.lang(), "invalidSession");
				debug ("...isConnected=FALSE "+msg);
				redirect ("", "../dradanix", resp);
				return;
			}

		} else // no logged-in Userdata in session
		{	Userdata.setErrorMsg ("_ALL.invalidSession");

			msg = getMsg ("", "invalidSession");
			error ("...Userdata ist null: "+msg);

			redirect ("", "index.jsp", resp);
	
			// Runs after the redirect has been issued and only changes session state.
			httpSession.removeAttribute ("myConnection");
		}
	}
}
