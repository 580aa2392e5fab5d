/*
 * Servlet for asynchronous tree events. doPost checks the session, the Userdata attribute and the
 * server connection, then calls processNodeEvent and sends its reply as plain UTF-8 text. That
 * method drains the request body, then expands or collapses a folder node, or activates a leaf and
 * rebuilds the item list. doGet only returns generated test paragraphs.
 */
package tree;

import dradanix.ANclient;
import dradanix.ANclients;
import dradanix.ANformActions;
import dradanix.ANservletOps;
import dradanix.ANtopic;
import dradanix.Userdata;

import base.ANbase;
import base.ANlogger;
import base.LanguageBundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import objects.ANtopicObject;

public class TreeServlet extends HttpServlet {
	private final static String sectionN = "TreeServlet";
	
	//Aufgaben ACTION...
    private final static int ACTION_NO_ACTION = 0;
		
	private ANformActions actions = null;

	/**
	 * Static, so it is shared by every request: it starts at 20 and grows by 10 after each GET
	 * that carries an action, giving 20 paragraphs on the first reply and 30 on the next.
	 */
	private static int iters = 20;
	  private static void debug(String msg)
		{ANlogger.debug(sectionN + ": " + msg);}
	  private String getMsg(String lang, String msgID)
		{return LanguageBundle.getMsg(lang, sectionN, msgID);}

    public TreeServlet()
    {
     actions = registerActions();
    }
	
	
	private ANformActions registerActions ()
    {
        ANformActions actions = new ANformActions();
        return actions;
    }
	
	
	
	
	
	
	
    /**
     * The connection comes from the user's topic, not from the session's myConnection attribute
     * that doPost checks.
     */
    protected ANclient getServerConnection(Userdata ud)
	{
		return ud.getTopic().getServerConnection();
	}
	
	
	
	private String resultTest (int it)
		{
			StringBuffer buf = new StringBuffer();
			for(int i=0; i<it;i++) {
				buf.append("<p>TEST TEST TEST</p>\n");
			}
			return buf.toString();
		}
	
	
		/**
		 * Handles the tree events nodeopened, nodeclosed and leafclicked. Returns the reply: an
		 * error text, "" on success, or for leafclicked the item list fragment.
		 */
		private String processNodeEvent (Userdata ud, HttpServletRequest request, HttpServletResponse response) throws IOException
    {
			// The topic parameter is only logged; the topic itself is taken from Userdata.
			String topicname = request.getParameter("topic");
			String item = request.getParameter("item");
			String action = request.getParameter("action");
			if ((action == null) || (item == null)) {
				debug("processNodeEvent, request incomplete, parameter missing");
				return "Request incomplete, parameter missing";
			}
			debug("processNodeEvent, item =" + item + ", topic=" + topicname);
			debug("processNodeEvent, action=" + action);
			
			//URLDecoder:
			debug("processNodeEvent, URLDecoding the id " + item +"...");
			// The item is HTML-decoded first and then reduced to its id part; a null id is
			// rejected later for each action.
			String id = ANtopicObject.getIdFromUniqueID(ANbase.decodeSpecCharsFromHTML(item));
			debug("    ...URLDecoded id=" + id + " done [URLDecoding].");
			
			
			
			//
			// Reseive Content -> put it in byte Array
			//
			int contentLength = request.getContentLength();
			ByteArrayOutputStream received = new ByteArrayOutputStream();
			try {
				InputStream is = request.getInputStream();
				byte[] chunk = new byte[4096];
				int n = 0;
				while ((contentLength < 0) || (n < contentLength)) {
					int max = chunk.length;
					// With a known length the last read is trimmed so that no more than that many
					// bytes are taken; for 10000 bytes the reads ask for 4096, 4096 and then 1808.
					if ((contentLength >= 0) && (contentLength - n < max)) {
						max = contentLength - n;
					}
					int count = is.read(chunk, 0, max);
					// Running out of input before the declared length counts as a truncated body
					// and aborts the event.
					if (count <= 0) {
						if (contentLength < 0) {
							break;
						}
						debug("processNodeEvent, unexpected end of input stream!");
						return "The web server encountered an unexpected end of input stream while receiving annotations.";
					}
					received.write(chunk, 0, count);
					n += count;
				}
			} catch (IOException ex) {
				debug("processNodeEvent, IOException while receiving annotations:" + ex);
				return "The web server encountered an error while receiving annotations.";
			}
			
			byte[] buffer = received.toByteArray();
			String message;
			try {
				// The decoded text is only written to the debug log.
				message = new String(buffer, "UTF-8");
			} catch (UnsupportedEncodingException ex) {
				debug("processNodeEvent, UnsupportedEncodingException while receiving annotations:" + ex);
				return "The web server encountered an error while processing annotations.";			
			}
			
			
			// simple dump
			debug(
				"processNodeEvent\n" +
				"  ContentType: " + request.getContentType() + "\n" +			 
				"  ContentLength: " + contentLength + "\n" +
				"  Content: " + message + "\n"
			);
			
			//
			// Process
			//
			
			
			
			
			ANtopic topic = ud.getTopic();
			
			ANclient srvConn = getServerConnection(ud);
			if (srvConn == null) {
				return "no accessable server found";
			}

			
			if ((action.equals("nodeopened")) || (action.equals("nodeclosed"))) {
			    boolean nodeOpened = action.equals("nodeopened");
		    	// The tree is checked before getFolderTree is called, and only the expanded flag
		    	// of the found node changes; an empty reply means success.
		    	if (!topic.hasFolderTree()) {return "there is no defined TreeFolder tree!";}
		    	ANtree tree = topic.getFolderTree();
			    if (id == null)
			    	{return "no accessable node found for: " + id;}
			    TreeNode node = tree.findNode(id);
			    if (node != null) {
                    if (nodeOpened)
			    	  {debug("expand node " + id + "...");  node.expand();}
                    else
			    	  {debug("collapse node " + id + "...");  node.collapse();}
			        return "";
				}
				else {return "no accessable node found for: " + id;}
			}
			else if (action.equals("leafclicked")) {
				String result = "";
			    if (id == null)
			    	{return "no accessable node found for id=" + id;}
			    // getItemsForNode returns null on success and an error text otherwise.
			    ud.getTopic().getFolderTree().activateNode(id);
			    String msg = ANservletOps.getItemsForNode(ud);		  
			    if (msg != null) {
				    result = "ACTION_LEAFCLICKED: Error: " + msg;
				    return result;
			    }
		        result = topic.actualizeItemListViewForAll(true);
				return result;
			}
			// Any action other than the three handled ones is reported back as text instead of as
			// an HTTP error.
			return "unknown action " + action;
	}

		
		
	protected void sendResult (HttpServletResponse response, String result) throws IOException
	{
		// The stream is closed after writing, so each response can be sent only once.
		response.setContentType("text/plain;charset=UTF-8");
		ServletOutputStream os = response.getOutputStream();
		os.print(result);
		os.close();
	}

	
	
	
	
	
	
	
    protected void doGet (HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
    {
		      
			  String menuaction = request.getParameter("action");
		      debug("###### GET ACTION=" + menuaction);	

			  
			  // Any non-null action value triggers the test output; the value itself is not
			  // checked.
			  if (menuaction != null) {

				  String result = resultTest (iters);
				  iters += 10;

					debug("    getitemlist, sending result...");
					sendResult(response, result);
					return;
		      }
			  else
					debug("    menuaction falsch");
			  
			  
			  
			  
			  
			  
			  // Requests without an action go to the inherited handler, which answers with an
			  // error status.
			  super.doGet(request, response);
	}

    

	
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException
	{
		String msg = "";
	  
    //get common parameters
     debug("########### TreeServlet:doPost() ############");
    String menuaction = request.getParameter("action");
	debug("ACTION=" + menuaction);
   
    
    //check session
    debug("checking Http-Session...");
    HttpSession httpSession = request.getSession();
    if (httpSession == null)
    {
        msg = getMsg("", "invalidSession");
        debug("    " + msg);
        sendResult(response, "session-timeout");
	    return;
    }
    debug("...done [Http-Session].");
	
    
    
	
    debug("Userdata aus Session holen...");
    // A session without Userdata is treated like an expired session.
    Userdata ud = (Userdata)httpSession.getAttribute("Userdata");
    if (ud == null)
    {
        msg = getMsg("", "invalidSession");
        debug("    " + msg);
      	sendResult(response, "session-timeout");
       return;
    }
    debug("...done [Userdata]");
    
    
    

	
    // Server Verbindung aus Session holen
    debug("Connection to ANserver aus Session holen...");
    ANclients srvConns = (ANclients)httpSession.getAttribute("myConnection");
    // Node events run only while the stored connection set reports that it is connected; otherwise
    // the user is marked as logged out.
    if (srvConns != null && srvConns.isConnected())
    {
        debug("...done [Connection to ANserver]");
        
    	
    	debug("processing node event...");
    	String errorStr = this.processNodeEvent(ud, request, response);
    	// processNodeEvent does not return null in the shown code, but a null would be sent as an
    	// empty reply anyway.
    	if (errorStr == null)
    		{errorStr = "";}
    	sendResult(response, errorStr);
	    return;
    }
    else
    {
        ud.setLoggedIn (false);
        Userdata.setErrorMsg("_ALL.invalidSession");
        msg = getMsg(ud.lang(), "invalidSession");
        debug("    " + msg);
        sendResult(response,"session-timeout");

        return;
    }
	}
}
