/*
 * Handles the form post from a message page. It takes the base URL from the session's Userdata,
 * reads the HtmlMessages object that the message classes left in the session, works out which
 * button was sent, and redirects to the message's return URL or to index.jsp. For a yes or no
 * answer with a return URL, the answer is stored on that session object through setResult after
 * the redirect is sent, so the page being returned to can read it.
 */
package base;

import dradanix.Userdata;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class HtmlMsgServlet extends HttpServlet {
	private static final int ACTION_NO_ACTION=0;
	private static final int ACTION_BACK=1;
	private static final int ACTION_YES=2;
	private static final int ACTION_NO=3;
	private boolean debug=false;

	/**
	 * Prints to standard output only when debug is set; the call to debug below runs every time,
	 * so the logger always receives the message.
	 */
	private void     debugInfo(String msg) {
		if (debug)
			System.out.println("HtmlMsgServlet: "+msg);
                debug(msg);
		}

	private void   debug(String msg) {
		ANlogger.debug("HtmlMsgServlet: "+msg);
		}

	/**
	 * A null or empty baseURL yields dest alone; otherwise the two are joined with a slash, e.g.
	 * "/app" and "index.jsp" give "/app/index.jsp".
	 */
	private void    redirect(String baseURL,String dest,HttpServletResponse response) throws IOException {
		String URL="";
		if ( (baseURL!=null) && (!baseURL.equals("")) )
			URL=baseURL+"/"+dest;
		else
			URL=dest;
		debugInfo("redirecting to: "+URL);
		response.encodeRedirectURL(URL);
		response.sendRedirect(URL);
		}

	/**
	 * An empty return URL sends nothing and returns false, so the caller can pick its own target;
	 * true means a redirect has been sent.
	 */
	private boolean returnFromMsg(String baseURL,HttpServletResponse response,HtmlMessages msg) throws ServletException,IOException {
		debugInfo("RETURN_URL="+msg.getReturnurl());
		if (msg.getReturnurl().equals(""))
			return false;
		else
			redirect(baseURL,msg.getReturnurl(),response);
		return true;
		}

/**
 * The parameters are checked in turn and a later match overwrites an earlier one, so no beats yes
 * and yes beats back: a request with back=1 and yes=1 yields ACTION_YES. Missing or empty
 * parameters count as absent.
 */
private int getAction(HttpServletRequest request) {
	int action=ACTION_NO_ACTION;
	String actionName="";
	
	if ( ( (actionName=request.getParameter("back")) != null ) && (!actionName.equals("")) ) {
		action=HtmlMsgServlet.ACTION_BACK;
		}
    if ( ( (actionName=request.getParameter("yes")) != null ) && (!actionName.equals("")) ) {
		action=HtmlMsgServlet.ACTION_YES;
		}
	if ( ( (actionName=request.getParameter("no")) != null ) && (!actionName.equals("")) ) {
		action=HtmlMsgServlet.ACTION_NO;
		}
        
    return action;
    }

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
                int action=0;
                Locale locale = null;
		String baseURL = "";
		HttpSession httpSession = request.getSession();
		if (httpSession == null) {
			redirect("","index.jsp",response);
			debugInfo("DO_POST, session==null");
			}
		else {
			Userdata ud=(Userdata)httpSession.getAttribute("Userdata");
			if (ud==null) {
				String msg="invalidSession";
				debugInfo("DO_POST, ud==null: "+msg);
				baseURL="";
				}
			else baseURL=ud.getBaseURL();
			}
                HtmlMessages msg=(HtmlMessages)httpSession.getAttribute("HtmlMessages");
		debugInfo("DO_POST="+msg);
		// Without a pending message there is nothing to answer, so the user goes to the start
		// page.
		if (msg==null) {
			redirect(baseURL,"index.jsp",response);
			return;
			}
         locale=(Locale)httpSession.getAttribute("myLocale");
		 action=getAction(request);
		switch (action) {
			case HtmlMsgServlet.ACTION_BACK:
				if (!returnFromMsg(baseURL,response,msg))
					redirect(baseURL,"index.jsp",response);
				break;
			// No recognised button: no redirect is sent and nothing is written.
			case HtmlMsgServlet.ACTION_NO_ACTION:
				break;
			case HtmlMsgServlet.ACTION_YES:
				// The result is recorded only when a return URL exists; with an empty one the user
				// lands on index.jsp and the result stays as it was.
				if (!returnFromMsg(baseURL,response,msg))
					redirect(baseURL,"index.jsp",response);
				else {
					debug("    setting Result to true");
					msg.setResult(true);
					}
				break;
			case HtmlMsgServlet.ACTION_NO:
				if (!returnFromMsg(baseURL,response,msg))
					redirect(baseURL,"index.jsp",response);
				else {
					debug("    setting Result to false");
					msg.setResult(false);
					}
				break;
			default:
			}
		}
	}
