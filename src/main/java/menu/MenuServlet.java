/*
 * Maps request parameters to numeric action codes through an ANformActions table built once in the
 * constructor, and answers each GET with one short plain-text string. doGet finds the action, then
 * checks the HTTP session, the "Userdata" session attribute and the "myConnection" server
 * connection in that order, replying "session-timeout" when any check fails. List-type,
 * page-layout and balloon-tip actions change display settings and reply with the refreshed item
 * view; all other actions go through processEvent, which mostly delegates to the user's current
 * topic and returns strings such as "redirect-to:…" or "open-window:…". doPost runs the same three
 * checks for a recognised action and hands unrecognised posts to DradanixServlet.doPost.
 */
package menu;

import dradanix.ANclients;
import dradanix.ANformAction;
import dradanix.ANformActions;
import dradanix.ANtopic;
import dradanix.DradanixServlet;
import dradanix.Userdata;

import base.ANlogger;
import base.LanguageBundle;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import login.User;

import objects.ANuploaderObject;

public class MenuServlet extends DradanixServlet
{
	/**
	 * Prefix that debug puts before every log line of this servlet.
	 */
	private static final String sectionN="MenuServlet";
	
	/**
	 * Action codes bound to parameter names in registerActions and dispatched on in doGet and
	 * processEvent; they must stay distinct so each name leads to one branch.
	 */
	private static final int ACTION_NO_ACTION			= 0;
	private static final int ACTION_REREAD_PAGES		= 5;
	private static final int ACTION_LISTTYPEICON		= 25;
	private static final int ACTION_LISTTYPETEXT		= 24;
	private static final int ACTION_LISTTYPEDOUBLEPAGES	= 46;
	private static final int ACTION_LISTTYPESINGLEPAGES	= 47;
	private static final int ACTION_AUTOREFRESH			= 48;
	private static final int ACTION_TREEWIDTHCHANGED	= 49;
	private static final int ACTION_AUTOREFRESH_NEW		= 50;
  private static final int ACTION_DISPSTATE_ALL     = 71;
	private static final int ACTION_DISPSTATE_EMPTY   = 72;
  private static final int ACTION_DISPSTATE_ID      = 73;
  private static final int ACTION_ACTION            = 74;
	private static final int ACTION_SETSTATE_ID				= 75;
  private static final int ACTION_SENDAGAIN    			= 76;
  private static final int ACTION_SORT              = 77;
  private static final int ACTION_TABLE_SORT        = 78;
  private static final int ACTION_SELECTALL         = 80;
  private static final int ACTION_SELECTNONE        = 81;
	private static final int ACTION_SENDSTATE     		= 82;
  private static final int ACTION_UPLOAD            = 83;
  private static final int ACTION_SEND              = 84;
  private static final int ACTION_BALLONTIPS_ON     = 88;
  private static final int ACTION_BALLONTIPS_OFF    = 89;
  private static final int ACTION_MANUAL_ID           = 90;

  /**
   * Built once per servlet instance and shared by all requests; it is only read after the
   * constructor.
   */
  private ANformActions actions = null;

  private static void debug(String msg)
  {
   base.ANlogger.debug(sectionN+": "+msg);
  }

	/**
	 * Messages are looked up in the "MenuServlet" section of the language bundle; callers here
	 * only store the result in a local and in debug output.
	 */
	private String getMsg(String lang, String msgID)
	{
		return LanguageBundle.getMsg(lang, "MenuServlet", msgID);
	}
 
	public MenuServlet()
	{
		super();
		this.actions = registerActions();
	}

	/**
	 * Each name is bound to one code; names ending in '*', such as "sortby_*" or "send*", are
	 * registered as patterns, and the handlers read the matched parameter's value through
	 * action.value().
	 */
	private ANformActions registerActions()
	{
		ANformActions actions = new ANformActions();
		actions.register("reread", ACTION_REREAD_PAGES);
		actions.register("listtypeicon", ACTION_LISTTYPEICON);
		actions.register("listtypetext", ACTION_LISTTYPETEXT);
		actions.register("listtypedoublepages", ACTION_LISTTYPEDOUBLEPAGES);
		actions.register("listtypesinglepages", ACTION_LISTTYPESINGLEPAGES);
		actions.register("dispstate_all", ACTION_DISPSTATE_ALL); 
		actions.register("dispstate_empty", ACTION_DISPSTATE_EMPTY); 
		actions.register("dispstate_id*", ACTION_DISPSTATE_ID);          
    actions.register("action_*", ACTION_ACTION);                    
		actions.register("sortby_*", ACTION_SORT);          
		actions.register("setstate_id*", ACTION_SETSTATE_ID);          
		actions.register("sendagain", ACTION_SENDAGAIN);  
		actions.register("ballontips_on", ACTION_BALLONTIPS_ON);   
		actions.register("ballontips_off", ACTION_BALLONTIPS_OFF);  
		actions.register("selectall", ACTION_SELECTALL);          
		actions.register("selectnone", ACTION_SELECTNONE); 
		actions.register("sendstate", ACTION_SENDSTATE); 
		actions.register("upload", ACTION_UPLOAD);
		actions.register("autorefresh", ACTION_AUTOREFRESH);
		actions.register("autorefresh-new", ACTION_AUTOREFRESH_NEW);
		actions.register("treewidthchanged_*", ACTION_TREEWIDTHCHANGED);
		actions.register("tablesort_*",ACTION_TABLE_SORT);          
		actions.register("manual_id*",ACTION_MANUAL_ID);
		actions.register("send*",     ACTION_SEND);
      
		return actions;
	}


	/**
	 * A null result is sent as an empty body so the client always gets a response; the stream is
	 * closed here, so every path in doGet that does not throw calls this exactly once before
	 * returning.
	 */
	protected void sendResult(HttpServletResponse response, String result)
	throws IOException
	{
		if (result==null) result="";
		response.setContentType("text/plain;charset=UTF-8");
		ServletOutputStream os = response.getOutputStream();
		os.print(result);
		os.close();
	}

  // toggles between the ascending and descending sort code of the clicked column
  private int getNewItemsSort(int oldsort, String value)
  {
    // Example: "items-sortByPage" with oldsort 1 gives 2, and with oldsort 2 gives 1; an
    // unrecognised value gives 5 whatever oldsort is. A null value throws NullPointerException at
    // the first equals, which doGet wraps in a ServletException.
    int newsort=5;
    if (value.equals("items-sortByName")) {
      if (oldsort==5) newsort=6;
      else newsort=5;
    } else if (value.equals("items-sortByPage")) {
      if (oldsort==1) newsort=2;
      else newsort=1;
    } else if (value.equals("items-sortByForm")) {
      if (oldsort==7) newsort=12;
      else newsort=7;
    } else if (value.equals("items-sortByStat")) {
      if (oldsort==0) newsort=8;
      else newsort=0;
    } else if (value.equals("items-sortByDate")) {
      if (oldsort==3) newsort=4;
      else newsort=3;
    }
    return newsort;
  }

	/**
	 * Returns the reply text for sendResult; the cases that need a topic return null when the user
	 * has none, which doGet sends as an empty body.
	 */
	private String processEvent(Userdata ud, HttpServletRequest request, HttpServletResponse response, 
																								ANformAction action)
	throws ServletException, IOException
	{
		String res=null;
		debug("processEvent: action: id="+action.id()+", name="+action.name()+", value="+action.value());
		String value=action.value();
		String ref;

		switch (action.id()) {
			case ACTION_DISPSTATE_ALL:
			case ACTION_DISPSTATE_EMPTY:
			case ACTION_DISPSTATE_ID:
        if (ud.getTopic()==null) return null;
        // Only the "dispstate_id*" action passes the request value as the filter;
        // "dispstate_empty" uses the fixed "Empty" filter and "dispstate_all" clears it.
        if (action.id()==ACTION_DISPSTATE_ID) res=ud.getTopic().setDisplayFilter(action.value());
        else if (action.id()==ACTION_DISPSTATE_EMPTY) res=ud.getTopic().setDisplayFilter("Empty");
        else res=ud.getTopic().disableDisplayFilter();
				break;     
                   
      case ACTION_ACTION:
        if (ud.getTopic()==null) return null;
        res=ud.getTopic().doAction(action.value());
				break;
			case ACTION_SETSTATE_ID:
        if (ud.getTopic()==null) return null;
        res=ud.getTopic().setStatusForAll(action.value());
				break;

      case ACTION_SORT:         
        if (ud.getTopic()==null) return null;
        res=ud.getTopic().newsort(action.value());
				break;
              
		  case ACTION_AUTOREFRESH:
			case ACTION_AUTOREFRESH_NEW:
        if (ud.getTopic()==null) return null;
        // The flag tells autoRefresh whether the request used the "autorefresh-new" name rather
        // than "autorefresh".
        res=ud.getTopic().autoRefresh(action.id()==ACTION_AUTOREFRESH_NEW);
        break;

      case ACTION_TREEWIDTHCHANGED:
				// The value comes from the request. A non-numeric width throws
				// NumberFormatException, which the catch in doGet passes on as a server error.
				ud.setUsersTreeWidth(Integer.parseInt(value));
				break;

			case ACTION_TABLE_SORT:
        if (ud.getTopic()==null) return null;
        // The current sort code is toggled by getNewItemsSort and turned into the form newsort
        // takes by ANtopic.intsort; "sortby_*" instead passes the raw request value.
        int oldsort=ud.getTopic().getSort();
        int newsort=getNewItemsSort(oldsort,value);
        res=ud.getTopic().newsort(ANtopic.intsort(newsort));
        break;

			case ACTION_SELECTALL:
        if (ud.getTopic()==null) return null;
        res=ud.getTopic().selectAll(ud,true);
        break;

			case ACTION_SELECTNONE:
        if (ud.getTopic()==null) return null;
        res=ud.getTopic().selectAll(ud,false);
        break;

			case ACTION_SENDSTATE:
        if (ud.getTopic()==null) return null;
        res=ud.getTopic().sendState();
        break;

			case ACTION_UPLOAD:
				String uploadid="";

				//neue Upload-Objekte erzeugen und im Uploader-Storage speichern
				String destdir = "";
				if (ud.getTopic()==null) return null;
				// The upload object is stored in the user's uploader storage, and the id from
				// putNew is what the "callappletuploader:" reply carries.
				ANuploaderObject uo = new ANuploaderObject(destdir,ud.getTopic().getTopicName(),ud.getTopic().getTopicType());
				uploadid = ud.getUploader().putNew(uo);
				debug("uploadid= "+uploadid);

				//Uploader-Applet/Java-Script beauftragen
				int uploaderType=2;

				// uploaderType is fixed at 2, so with JavaScript and applet upload both enabled
				// the reply is "callappletuploader:" followed by the new id.
				if (ud.getJavaScriptEnabled() && uploaderType>0 && ud.getAppletUpload() ) {
					if (uploaderType==2) {
						debug("callappletuploader with id "+uploadid+"...");
						res="callappletuploader:"+uploadid;
					} else if (uploaderType==3) {
						debug("calling applet jsp...");
						res="redirect-to:upload_APPLET.jsp";
					} else {
						debug("open window with upload_APPLET.html...");
						res="open-window:upload_APPLET.html";
					}
				} else {
					// Without JavaScript the browser is redirected to upload.jsp on the server
					// side; res stays null, so doGet's sendResult adds an empty body.
					if (!ud.getJavaScriptEnabled()) {
						redirect(ud.getBaseURL(),"upload.jsp",response);
						res=null;
					} else {
						res="redirect-to:upload_JS.jsp";
					} 
				
				}
				break;

			case ACTION_SEND:
				debug("action.value="+action.value());
				// The matched parameter's value is passed on unchanged as the target of
				// "open-window:".
				ref=action.value();
				debug("send received, ref="+ref);
				res="open-window:"+ref;
				break;

      case ACTION_MANUAL_ID:
        // Userdata turns the manual id from the request into the name sent with "open-window:".
        ref=ud.getManualName(action.value());
        res="open-window:"+ref;
        break;

      // Codes with no case here, such as the one bound to "sendagain", leave res null and produce
      // an empty reply.
      default:  break;
		}

		return res;
	}


	private String redisplayItems(HttpServletRequest request, HttpServletResponse response,
																Userdata ud)
	throws IOException
	{
		// With no topic or nothing selected the client is sent to the home page instead of a
		// refresh; otherwise all items of the topic are redisplayed.
		if (ud.getTopic()==null || ud.nothingSelected()) {
			return "redirect-to:dradanix_home.jsp";
		} else {
			return ud.getTopic().doRefresh("ALL");
		}
	}
    

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException
	{
		String msg="";

		ANformAction action = this.actions.findAction(request, true);
		// A request matching no registered name gets an empty reply before any session check.
		if (action==null) {
			sendResult(response,"");
			return;
		}

		// Logging is turned off only for plain "autorefresh" requests, not "autorefresh-new"; the
		// finally block turns it back on even when handling throws.
		if(action.id()==ACTION_AUTOREFRESH) ANlogger.disableLogging("AutoRefresh");

		debug("########### MenuServlet:doGet() ############");
		debug("found Action: "+action.name());

		try {

			debug("checking Http-Session...");
			// getSession() creates a session when none exists, so a client without one is stopped
			// by the Userdata check below.
			HttpSession httpSession=request.getSession();
			if (httpSession==null) {
				msg=getMsg("", "invalidSession");
				debug("    "+msg);
				sendResult(response, "session-timeout");
				return;
			}
			debug("...done [Http-Session].");

			debug("Userdata aus Session holen...");
			Userdata ud = (Userdata)httpSession.getAttribute("Userdata");
			if (ud==null) {
				Userdata.setErrorMsg("_ALL.invalidSession");
				msg=getMsg("", "invalidSession");
				debug("    "+msg);
				sendResult(response, "session-timeout");
				return;
			}
			debug("...done [Userdata]");
				
			String result=null;
			int topictype =-1;
			// The topic may be null here. The list-type, page and balloon-tip cases below then
			// change no topic, and redisplayItems sends the client to the home page.
			ANtopic topic = ud.getTopic();
			if (topic!=null) topictype = topic.getTopicType();
        		
			debug("Connection to ANserver aus Session holen...");
			ANclients srvConns = (ANclients)httpSession.getAttribute("myConnection");
			// A missing or dropped server connection marks the user as logged out and, when a
			// topic exists, shows the message on it before replying "session-timeout".
			if (srvConns==null || !srvConns.isConnected()) {
				ud.setLoggedIn(false);
				Userdata.setErrorMsg("_ALL.invalidSession");
				msg=getMsg(ud.lang(), "invalidSession");
				debug("    "+msg);
				if (topic!=null) topic.errorMsg(msg);
				sendResult(response, "session-timeout");
				return;
			}
			debug("...done [Connection to ANserver]");

			debug("ACTION="+action);
			if (action == null) {
				sendResult(response, "");
				return;
			}
        		  		
			// The cases here only change display settings and then resend the refreshed view
			// through redisplayItems; every other action goes through processEvent.
			switch (action.id()) {

				case ACTION_REREAD_PAGES:
					result = redisplayItems(request, response, ud);
					sendResult(response, result);
					break;

				case ACTION_LISTTYPEICON:
				case ACTION_LISTTYPETEXT:
					if (action.id()==ACTION_LISTTYPETEXT) {
						debug("LISTTYPE changed to TEXT");
						ud.setPageListType(User.LIST_AS_TEXT);
						// Switching to the text list also puts the topic's item list view into
						// single-page display.
						if (ud.getTopic()!=null) ud.getTopic().getTopicItemListView().setDispAsSinglePages();
					} else {
						debug("LISTTYPE changed to ICON");
						ud.setPageListType(User.LIST_AS_ICON);
					}
					result = redisplayItems(request, response, ud);
					sendResult(response, result);
					break;

				case ACTION_LISTTYPEDOUBLEPAGES:
				case ACTION_LISTTYPESINGLEPAGES:
					if (ud.getTopic()!=null && action.id()==ACTION_LISTTYPEDOUBLEPAGES) {
						ud.getTopic().setDispAsDoublePages();
					} else if (ud.getTopic()!=null) {
						ud.getTopic().setDispAsSinglePages();
					}
					result = redisplayItems(request, response, ud);
					sendResult(response, result);
					break;

				case ACTION_BALLONTIPS_ON:
				case ACTION_BALLONTIPS_OFF:
					if (ud.getTopic()!=null) ud.getTopic().setImgBalloontips(action.id()==ACTION_BALLONTIPS_ON);
					result = redisplayItems(request, response, ud);
					sendResult(response, result);
					break;

				default:
					debug("processing event...");
					result = processEvent(ud, request, response, action);
					sendResult(response,result);
					break;
			}


		} catch(Exception e) {
			// Every exception, including NumberFormatException from a bad tree width and
			// IOException from writing, reaches the container as a ServletException.
			throw new ServletException(e);
		} finally {
			if(action.id()==ACTION_AUTOREFRESH) ANlogger.enableLogging();
		}


	 	
	}
		
	/**
	 * For a recognised action only the session, Userdata and connection checks run here, each
	 * replying "session-timeout" on failure.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException
	{
		String msg = "";

		debug("########### MenuServlet:doPost() ############");
		
		ANformAction action = this.actions.findAction(request, true);

		if(action!=null) {

			debug("checking Http-Session...");
			HttpSession httpSession=request.getSession();
			if (httpSession==null) {
			    msg=getMsg("", "invalidSession");
			    sendResult(response, "session-timeout");
			    return;
			}
			debug("...done [Http-Session].");

			debug("Userdata aus Session holen...");
			Userdata ud = (Userdata)httpSession.getAttribute("Userdata");
			if (ud==null) {
			    msg=getMsg("", "invalidSession");
			    sendResult(response, "session-timeout");
			    return;
			}
			debug("...done [Userdata]");
				
			debug("Connection to ANserver aus Session holen...");
			ANclients srvConns = (ANclients)httpSession.getAttribute("myConnection");
			if (srvConns==null || !srvConns.isConnected()) {
			    ud.setLoggedIn(false);
			    Userdata.setErrorMsg("_ALL.invalidSession");
			    msg=getMsg(ud.lang(), "invalidSession");
			    sendResult(response, "session-timeout");
			    return;
			}
			debug("...done [Connection to ANserver]");

		} else {

			debug("doPost, action not found. Calling superclass DradanixServlet...");
			// Posts with no registered parameter name are left to the base servlet.
			super.doPost(request,response);
			
		}
	 	
	}

}
