package dradanix;

import base.ANbase;
import base.ANlogger;
import base.ANpools;
import base.DirAcces;
import base.HtmlErrMsg;
import base.HtmlStrMsg;
import base.LanguageBundle;

import client_server.ANprotocol;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lists.ANdoubleList;
import lists.ANfileList;
import lists.ANitemList;
import lists.ANorderList;
import lists.ANpageList;
import lists.ANtopicList;
import lists.ANtreeFolderList;
import lists.ANworkflowList;

import login.LoginUserList;
import login.User;

import mail.MailBase;
import mail.MailSender;
import mail.Maildata;

import objects.ANbookletObject;
import objects.ANdoubleObject;
import objects.ANfileObject;
import objects.ANitemObject;
import objects.ANpageObject;
import objects.ANtopicObject;

import pageflip.PageFlip;

import tree.ANtree;

import upload.Uploaddata;

/*!
 *  \brief    the local servlet is called from a web browser
 *  <br>      it get all actions from the user and leads them to the designed actions
 */

public class DradanixServlet extends HttpServlet {
	
	/**
	 * Prefix for every line logged through debug, error, info and warn, and the message section
	 * that the two-argument getMsg reads from.
	 */
	private static final String sectionN = "DradanixServlet";

  /**
   * Action IDs that registerActions binds to request names and that doPost switches on; the values
   * only need to be distinct, so a new action needs an unused number, a register call and a case
   * in doPost.
   */
  private static final int ACTION_NO_ACTION                   =  0;
	private static final int ACTION_LOGOUT                      =  1;
	private static final int ACTION_NEW_PASSWORD                =  2;
	private static final int ACTION_SELECT_ORDER                =  3;
	private static final int ACTION_SEND_SELECTIONS             =  4;
	public  static final int ACTION_REREAD_PAGES                =  5;
	private static final int ACTION_COPYPAGE                    =  6;
	private static final int ACTION_MENU_SELECTED               =  7;
	private static final int ACTION_HOME                        =  8;
	private static final int ACTION_ORDER                       =  9;
	private static final int ACTION_HELP                        = 10;
	private static final int ACTION_LANG                        = 11;
	private static final int ACTION_BACK                        = 12;
  private static final int ACTION_SCROLL_LIST_BACKWARD        = 13;
  private static final int ACTION_SCROLL_LIST_FORWARD         = 14;
  private static final int ACTION_REDISPLAY                   = 15;
  private static final int ACTION_PAGES                       = 16;
  private static final int ACTION_PREFER_TOPICS               = 17;
  private static final int ACTION_SCROLL_LIST_ONE_BACKWARD    = 18;
  private static final int ACTION_SCROLL_LIST_START           = 19;
  private static final int ACTION_SCROLL_LIST_ONE_FORWARD     = 20;
  private static final int ACTION_SCROLL_LIST_END             = 21;
  private static final int ACTION_REREAD_TOPICS               = 22;
  private static final int ACTION_MAIL                        = 23;
  private static final int ACTION_LISTTYPETEXT                = 24;
  private static final int ACTION_LISTTYPEICON                = 25;
  private static final int ACTION_ICON_COPYPAGE               = 26;
  private static final int ACTION_PDFNEWWINDOW                = 27;
  private static final int ACTION_PDFSAMEWINDOW               = 28;
  private static final int ACTION_PREF_OKAY                   = 29;
  private static final int ACTION_PREF_CANCEL                 = 30;
  private static final int ACTION_ABOUT                       = 31;
  private static final int ACTION_SELECT_WORKFLOW             = 32;
  private static final int ACTION_UPLOAD                      = 33;
  private static final int ACTION_HISTORY                     = 34;
  private static final int ACTION_REREAD_HISTORY              = 35;
  private static final int ACTION_CLOSE                       = 36;
  private static final int ACTION_STATUS_FORPRINT             = 37;
  private static final int ACTION_STATUS_FORCORRECTION        = 38;
  private static final int ACTION_SELECT_BOOKLET              = 39;
  private static final int ACTION_COPYBOOKLET                 = 40;
  private static final int ACTION_LOGOUT_SAVESTATUS           = 41;
  private static final int ACTION_LOGOUT_DONTSAVESTATUS       = 42;
  private static final int ACTION_LOGOUT_ABORT                = 43;
  private static final int ACTION_PAGEFLIP                    = 44;
  private static final int ACTION_PAGEFLIPCLOSE               = 45;
  private static final int ACTION_LISTTYPEDOUBLEPAGES         = 46;
  private static final int ACTION_LISTTYPESINGLEPAGES         = 47;
  private static final int ACTION_START_DOUBLEPAGES           = 48;
  private static final int ACTION_COPYDOUBLEPAGE              = 49;
  private static final int ACTION_SELECT_TREEFOLDER           = 50;
  private static final int ACTION_SELECT_TREENODE             = 51;
  private static final int ACTION_TOPICLIST_SORT_BY_NAME      = 52;
  private static final int ACTION_TOPICLIST_SORT_BY_COMPANY   = 53;
  private static final int ACTION_TOPICLIST_SORT_BY_SERVER    = 54;
  private static final int ACTION_TOPICLIST_SORT_BY_MASTER    = 55;
  private static final int ACTION_PREFER_PAGES                = 56;
  private static final int ACTION_SELECT_ALL_ITEMS            = 57;
  private static final int ACTION_SELECT_NO_ITEMS             = 58;
  private static final int ACTION_HISTORYLIST_SORT_BY_DATE    = 59;
  private static final int ACTION_HISTORYLIST_SORT_BY_NAME    = 60;
  private static final int ACTION_HISTORYLIST_SORT_BY_KIND    = 61;
  private static final int ACTION_SCROLL_HISTORYLIST_BACKWARD     = 62;
  private static final int ACTION_SCROLL_HISTORYLIST_FORWARD      = 63;
  private static final int ACTION_SCROLL_HISTORYLIST_ONE_BACKWARD = 64;
  private static final int ACTION_SCROLL_HISTORYLIST_START        = 65;
  private static final int ACTION_SCROLL_HISTORYLIST_ONE_FORWARD  = 66;
  private static final int ACTION_SCROLL_HISTORYLIST_END          = 67;
  private static final int ACTION_VERSION                         = 68;

  private static final int ACTION_TOPICLIST_SORT_BY_DEADLINE      = 69;

  /**
   * IDs for calls made by page JavaScript instead of a full form submit; their cases send no
   * redirect, and only JS_ACTION_SELECTSTATUS writes a plain-text body through sendResult.
   */
  private static final int JS_ACTION_SELECTITEM                   = 71;
  private static final int JS_ACTION_SELECTSTATUS                 = 72;
  private static final int JS_ACTION_SELECT_ALL_ITEMS             = 73;
  private static final int JS_ACTION_SELECT_NO_ITEMS              = 74;

  private static final int ACTION_BALLONTIPS_ON               = 88;
  private static final int ACTION_BALLONTIPS_OFF              = 89;

  private static final int ACTION_ITEMLIST_SORT_BY_NAME       = 90;
  private static final int ACTION_ITEMLIST_SORT_BY_PAGE       = 91;
  private static final int ACTION_ITEMLIST_SORT_BY_FORM       = 92;
  private static final int ACTION_ITEMLIST_SORT_BY_STAT       = 93;

  private static final int ACTION_TEST                        = 199;

  /***************************************************************************/
  private ANformActions actions = null;

  /***************************************************************************/
  private static void debug(String msg) {
    ANlogger.debug(sectionN + ": "+msg);
  }

  /***************************************************************************/
  private static void error(String msg) {
    ANlogger.error(sectionN + ": " + msg);
  }

  /***************************************************************************/
  private static void info(String msg) {
    ANlogger.info(sectionN + ": " + msg);
  }
  /***********************************************/
  private void warn(String msg) {
    ANlogger.warn(sectionN + ": " + msg);
  }

  /*********************************************************************/
  private String getMsg(String lang,String sectionN,String msgID) {
    // Both overloads resolve a localised text through LanguageBundle by language, section and
    // message ID; the shorter one always uses this servlet's section, while callers pass Maildata
    // or an empty section where another is needed.
    return LanguageBundle.getMsg(lang,sectionN,msgID);
  }

  /*********************************************************************/
  private String getMsg(String lang,String msgID) {
    return getMsg(lang,sectionN,msgID);
  }

  /***************************************************************************/
  public DradanixServlet() {
    // The action table is built once per servlet instance, and every later doPost call uses it to
    // look up the requested action.
    actions = registerActions();
  }

  /***************************************************************************/
  private void debugListRequestElements(HttpServletRequest request) {
    // Logs each request parameter with its value; doPost calls it only when no registered action
    // matches, so the log shows what was sent.
    debug("listRequestElement:");
    Enumeration e = request.getParameterNames();
    while(e.hasMoreElements()) {
      String name = (String)e.nextElement();
      if(name == null || name.equals("")) {
        debug("   Element: name=null oder Leerstring");
      } else {
        debug("   Element: name="+name+", value="+request.getParameter(name));
      }
    }
  }

  /****************************************************************************/
  /**
   * register all actions for ever later use
   * @return pointer to tha class of all actions
   * 
   */
  private ANformActions registerActions() {

    // create a class of all actions
    ANformActions actions = new ANformActions();

    // register all actions from the menu
    actions.register("menu-selected-home"       ,ACTION_HOME);
    // Each register call binds a request name to an action ID. Several names share one ID, for
    // example menu-selected-logout and logout, or back and toartnet, and so they run the same
    // doPost case. Names ending in * are passed as written, and how they are matched is up to
    // ANformActions.
    actions.register("menu-selected-order"      ,ACTION_ORDER);
    actions.register("menu-selected-check"      ,ACTION_PAGES);
    actions.register("menu-selected-envset"     ,ACTION_PREFER_TOPICS);
    actions.register("menu-selected-envset-pages",ACTION_PREFER_PAGES);
    actions.register("menu-selected-logout"     ,ACTION_LOGOUT);
    actions.register("menu-selected-help"       ,ACTION_HELP);
    actions.register("menu-selected-about"      ,ACTION_ABOUT);
    actions.register("menu-selected-protocol"   ,ACTION_HISTORY);
    actions.register("menu-selected-version"    ,ACTION_VERSION);

    // register all actions which has submitted a form
    actions.register("logout"                   ,ACTION_LOGOUT);
    actions.register("newpw"                    ,ACTION_NEW_PASSWORD);
    actions.register("selectorder*"             ,ACTION_SELECT_ORDER);
    actions.register("selectworkflow*"          ,ACTION_SELECT_WORKFLOW);
    actions.register("selecttreefolder*"        ,ACTION_SELECT_TREEFOLDER);
    actions.register("selecttreenode*"          ,ACTION_SELECT_TREENODE);
    actions.register("sendselections"           ,ACTION_SEND_SELECTIONS);
    actions.register("reread"                   ,ACTION_REREAD_PAGES);
    actions.register("rereadOrd"                ,ACTION_REREAD_TOPICS);
    actions.register("rereadHisto"              ,ACTION_REREAD_HISTORY);
    actions.register("mail"                     ,ACTION_MAIL);
    actions.register("upload"                   ,ACTION_UPLOAD);
    actions.register("copypage*"                ,ACTION_COPYPAGE);
    actions.register("icon_copypage*"           ,ACTION_ICON_COPYPAGE);
    actions.register("copydoublepage*"          ,ACTION_COPYDOUBLEPAGE);
    // Both the starred and the plain lang names lead to ACTION_LANG, whose case reads the language
    // from action.value().
    actions.register("lang*"                    ,ACTION_LANG);
    actions.register("lang"                     ,ACTION_LANG);
    actions.register("scrolllist-backward"      ,ACTION_SCROLL_LIST_BACKWARD);
    actions.register("scrolllist-one-backward"  ,ACTION_SCROLL_LIST_ONE_BACKWARD);
    actions.register("scrolllist-start"         ,ACTION_SCROLL_LIST_START);
    actions.register("scrolllist-forward"       ,ACTION_SCROLL_LIST_FORWARD);
    actions.register("scrolllist-one-forward"   ,ACTION_SCROLL_LIST_ONE_FORWARD);
    actions.register("scrolllist-end"           ,ACTION_SCROLL_LIST_END);
    // for protcoll list
    actions.register("hist-scrolllist-backward"      ,ACTION_SCROLL_HISTORYLIST_BACKWARD);
    actions.register("hist-scrolllist-one-backward"  ,ACTION_SCROLL_HISTORYLIST_ONE_BACKWARD);
    actions.register("hist-scrolllist-start"         ,ACTION_SCROLL_HISTORYLIST_START);
    actions.register("hist-scrolllist-forward"       ,ACTION_SCROLL_HISTORYLIST_FORWARD);
    actions.register("hist-scrolllist-one-forward"   ,ACTION_SCROLL_HISTORYLIST_ONE_FORWARD);
    actions.register("hist-scrolllist-end"           ,ACTION_SCROLL_HISTORYLIST_END);

    actions.register("listtypetext"             ,ACTION_LISTTYPETEXT);
    actions.register("listtypeicon"             ,ACTION_LISTTYPEICON);
    actions.register("listtypedoublepages"      ,ACTION_LISTTYPEDOUBLEPAGES);
    actions.register("listtypesinglepages"      ,ACTION_LISTTYPESINGLEPAGES);
    actions.register("pdfnewwindow"             ,ACTION_PDFNEWWINDOW);
    actions.register("pdfsamewindow"            ,ACTION_PDFSAMEWINDOW);
    actions.register("prefokay"                 ,ACTION_PREF_OKAY);
    actions.register("prefcancel"               ,ACTION_PREF_CANCEL);

    actions.register("status-forprint"          ,ACTION_STATUS_FORPRINT);
    actions.register("status-forcorrection"     ,ACTION_STATUS_FORCORRECTION);

    actions.register("selectbooklet*"           ,ACTION_SELECT_BOOKLET);
    actions.register("copybooklet*"             ,ACTION_COPYBOOKLET);
    // double pages
    actions.register("startdoublepages*"        ,ACTION_START_DOUBLEPAGES);

    actions.register("pageflip"                 ,ACTION_PAGEFLIP);
    actions.register("close-pageflip"           ,ACTION_PAGEFLIPCLOSE);

    actions.register("logoutsavestatus"         ,ACTION_LOGOUT_SAVESTATUS);
    actions.register("logoutdontsavestatus"     ,ACTION_LOGOUT_DONTSAVESTATUS);
    actions.register("logoutabort"              ,ACTION_LOGOUT_ABORT);

    actions.register("sortByName"               ,ACTION_TOPICLIST_SORT_BY_NAME);
    actions.register("sortByCompany"            ,ACTION_TOPICLIST_SORT_BY_COMPANY);
    actions.register("sortByServer"             ,ACTION_TOPICLIST_SORT_BY_SERVER);
    actions.register("sortByMaster"             ,ACTION_TOPICLIST_SORT_BY_MASTER);
    actions.register("sortByDeadline"           ,ACTION_TOPICLIST_SORT_BY_DEADLINE);

    actions.register("hist-sortByDate"          ,ACTION_HISTORYLIST_SORT_BY_DATE);
    actions.register("hist-sortByName"          ,ACTION_HISTORYLIST_SORT_BY_NAME);
    actions.register("hist-sortByMess"          ,ACTION_HISTORYLIST_SORT_BY_KIND);

    actions.register("items-sortByName"          ,ACTION_ITEMLIST_SORT_BY_NAME);
    actions.register("items-sortByPage"          ,ACTION_ITEMLIST_SORT_BY_PAGE);
    actions.register("items-sortByForm"          ,ACTION_ITEMLIST_SORT_BY_FORM);
    actions.register("items-sortByStat"          ,ACTION_ITEMLIST_SORT_BY_STAT);

    actions.register("ballontips_on"            ,ACTION_BALLONTIPS_ON );
    actions.register("ballontips_off"           ,ACTION_BALLONTIPS_OFF);

    actions.register("back"                     ,ACTION_BACK);
    actions.register("toartnet"                 ,ACTION_BACK);

    actions.register("redisplay"                ,ACTION_REDISPLAY);
    actions.register("close"                    ,ACTION_CLOSE);

    actions.register("selectall"                ,ACTION_SELECT_ALL_ITEMS);
    actions.register("selectnone"               ,ACTION_SELECT_NO_ITEMS);

    // Script-only requests; selectall_js and selectnone_js share their doPost case with selectall
    // and selectnone but get no redirect.
    actions.register("selectItemWithCount"      ,JS_ACTION_SELECTITEM);
    actions.register("selectStatus"             ,JS_ACTION_SELECTSTATUS);
    actions.register("selectall_js"             ,JS_ACTION_SELECT_ALL_ITEMS);
    actions.register("selectnone_js"            ,JS_ACTION_SELECT_NO_ITEMS);

    actions.register("test"                     ,ACTION_TEST);

    return actions;
  }

  /*****************************************************************************/
  private boolean copyHiResOvwImages(Userdata ud) {
    // Delegates to ANservletOps; doGet calls it before building the page-flip view.
    return ANservletOps.copyHiResOvwImages(ud);
  }

  /**************************************************************************************/
  //Process the HTTP GET request
  @Override
  protected void doGet(HttpServletRequest request,HttpServletResponse response)throws ServletException, IOException {
    // Serves GET requests: it checks Userdata and the server connection like doPost does, then
    // handles only the pageflip parameter, and any other GET goes to HttpServlet's default doGet.
    String            msg              = "";
    Userdata          ud               = null;

    // check Userdata
    debug("checking Http-Session...");
    HttpSession httpSession = request.getSession();

    // get old Userdata from session
    ud = (Userdata) httpSession.getAttribute("Userdata");
    // Without Userdata the session counts as invalid: the error key _ALL.invalidSession is stored
    // through the static Userdata.setErrorMsg, the browser is sent to ../dradanix and the stored
    // connection attribute is removed.
    if(ud == null) {
      // Session ist abgelaufen
      Userdata.setErrorMsg("_ALL.invalidSession");
      msg = getMsg("German","","invalidSession");
      error("...Userdata ist null: "+msg);
      redirect("","../dradanix",response);
      httpSession.removeAttribute("myConnection");
      return;
    } else {
      debug("...done [Userdata]");
    }

    // get connection to ANserver from session
    debug("Connection to ANserver aus Session holen...");
    // Here only the logged-in flag is cleared; doPost also deletes the session's page pools in the
    // same situation.
    if(ud.sd().srvConn()==null || ! ud.sd().srvConn().isConnected()) {
      ud.setLoggedIn(false);
      Userdata.setErrorMsg("_ALL.invalidSession");
      msg = getMsg(ud.lang(),"invalidSession");
      debug("...isConnected=FALSE "+msg);
      redirect("","../dradanix",response);
      return;
    } else {
      debug("...done [Connection to ANserver]");
    }

    // check, if there is a request to display the pageflip view of the topic
    String value = request.getParameter("pageflip");
     // Only the exact value pageflip starts the view; the full path of the topic's data pool is
     // passed to preparePageFlip as its destination.
     if(value != null && value.equals("pageflip")) {
      String destdir = ud.getTopic().getDataPool().getFullname();

      debug("ACTION_PAGEFLIP: topicpath="+destdir);
      debug("                 relatpath="+ud.getTopic().getDataPool().getDirname());
      // Grundverzeichnis der Pages-Files
      String srcDir = ud.getApplicationRootDir()+"/"+"files";
      ANitemList list = ud.getTopic().getTopicItems();
      // Standard overview images are copied only when the list reports none, so repeated page-flip
      // requests skip that copy.
      if(list != null && ! list.hasOvwImages()) {
        ANservletOps.copyOvwImages(ud,true);
      }
      // The item list is fetched from the topic again after the copy, and high-resolution overview
      // images are prepared whenever a list exists.
      list = ud.getTopic().getTopicItems();
      if(list != null) {
        copyHiResOvwImages(ud);
      }
      // A list with no page numbers is only logged; preparePageFlip still runs with that list.
      if(list != null && ! list.hasPageNums()) {
        debug(" keine einzige Seitenzahl im Topic (PageFlip geht dann nicht)!!");
      }

      PageFlip pgflp = new PageFlip();
      pgflp.preparePageFlip(srcDir,list,destdir,ud.lang());
      ud.setPageFlip(pgflp);
      // The target is pageflip.jsp inside pools/<pool directory name>, joined by
      // DirAcces.includePath and placed under the base URL; ACTION_PAGEFLIP in doPost builds its
      // path from the topic name instead.
      String relPoolDir = DirAcces.includePath("pools",ud.getTopic().getDataPool().getDirname());
      redirect(ud.getBaseURL(),DirAcces.includePath(relPoolDir,"pageflip.jsp"),response);
      return;
    }

    // A GET without pageflip=pageflip gets HttpServlet's default handling.
    super.doGet(request, response);
  }

  /*****************************************************************************************/
  public void redirect(String baseURL,String dest,HttpServletResponse response) throws IOException {
    // Builds the target URL: an empty baseURL leaves dest as it is, as used for ../dradanix and
    // index.jsp, otherwise base and dest are joined by a slash, so base B and dest x.jsp give
    // B/x.jsp, and an empty dest gives B/.
    String url="";

    if(baseURL.equals("")) url = dest;
    else                   url = baseURL+"/"+dest;
    debug("redirection to "+dest+"...");
    // encodeRedirectURL lets the container add the session ID when sessions are tracked by URL
    // rewriting; sendRedirect commits the response, so callers write nothing after it.
    response.sendRedirect(response.encodeRedirectURL(url));
  }

  /**************************************************************************/
  private boolean hasNewStatus(Userdata ud,HttpServletRequest request,int forStatus){
    // True only when a topic and its item list exist and the list reports uncommitted items for
    // forStatus; every caller in doPost passes -1.
    if(ud.getTopic()==null) return false;

    ANitemList list = ud.getTopic().getTopicItems();
    if(list==null) return false;

    return list.hasUncommitedItems(forStatus);
  }

  /**************************************************************************/
  private boolean hasNewBadStatus(Userdata ud) {

    // Looks for an item that both awaits commit and has a negative status; ACTION_MAIL uses the
    // result to decide whether pending changes prefill the mail form. A current topic is required,
    // since getTopic() is not checked here.
    ANitemList list = ud.getTopic().getTopicItems();
    if(list==null) return false;

    ANitemObject obj = null;
    Iterator it = list.iterator();
    while(it.hasNext()) {
      obj = (ANitemObject) it.next();
      if(obj.getCommitNeeded() && obj.hasNegativeStatus()) return true;
    }

    return false;
  }

  /**************************************************************************************/
  public boolean assignSelectedFlag(Userdata ud,HttpServletRequest request,ANitemList list) {
    // Marks items selected from checkboxes named sel_item<count>, so sel_item12 belongs to the
    // item whose getCount() is 12. Items that are not editable, forbid status changes or lack a
    // cache file are forced unselected whatever was sent. An absent checkbox never clears a
    // selection, so earlier selections last until something such as changeStatusForAll unselects
    // them. Returns whether this request selected at least one item.
    if(list==null) return false;

    int selected=0;
    String sel = "";

    ANitemObject obj = null;
    Iterator it = list.iterator();
    while(it.hasNext()) {
      obj = (ANitemObject) it.next();

      if(obj == null) continue;
      if(! obj.getStateEditable() || obj.noStatusChangeAllowed() || ! obj.hasCacheFile()) {
        obj.setUnselected();
        continue;
      }
      sel = request.getParameter("sel_item"+obj.getCount());
      if(sel != null && ! sel.equals("")) {
        obj.setSelected();
        selected++;
      }
    }
    debug("###assignSelectedFlag, selected items: "+selected);
    return selected > 0;
  }

  /**************************************************************************************/
  public boolean assignSelectedFlag_double(Userdata ud,HttpServletRequest request,ANdoubleList doublelist) {
    // Applies the same selection rules as assignSelectedFlag to the double-page list, reading the
    // same sel_item<count> names keyed by each double object's count.
    if(doublelist==null) return false;

    int selected=0;
    String sel = "";
    ANdoubleObject dbl = null;
    Iterator it = doublelist.iterator();
    while(it.hasNext()) {
      dbl = (ANdoubleObject) it.next();

      if(dbl == null) continue;
      if(! dbl.getStateEditable() || dbl.noStatusChangeAllowed() || ! dbl.hasCacheFile()) {
        dbl.setUnselected();
        continue;
      }
      sel = request.getParameter("sel_item"+dbl.getCount());
      if(sel != null && ! sel.equals("")) {
        dbl.setSelected();
        selected++;
      }
    }
    debug("assignSelectedFlag_double, selected items: "+selected);
    return selected > 0;
  }

  /**************************************************************************************/
  private boolean assignNewStatus(Userdata ud, String sessionID, HttpServletRequest request,boolean onlySelect) {
    // Copies selections and, unless onlySelect is set, new statuses from the request into the
    // current topic's entries. It returns whether anything was selected when onlySelect is set,
    // and otherwise whether any status changed. User activity is registered with LoginUserList
    // first, whatever the outcome.
    if(ud == null || ud.getTopic() == null) return false;

    boolean oneSelected=false;
    int newStatusCount = 0;
    String sel = "";

    // Activity, damit der User nicht ausgeloggt wird
    LoginUserList.activity(sessionID,ud.getUsername());

    // Order topics shown as double pages read selections and statuses from the double-page list of
    // the item list view; every other case uses the flat topic item list further down.
    if(ud.getTopic().getTopicType() == ANprotocol.I2K_ORDER_TOPIC && ud.getTopic().getDispAsDoublePages()) {
      ANdoubleList doublelist = ud.getTopic().getItemListView().getDoublelist();
      if (doublelist == null) return false;

      oneSelected = assignSelectedFlag_double(ud,request,doublelist);
      // With onlySelect the method stops after the selection step, so assignSelections never
      // changes a status.
      if(onlySelect) return oneSelected;

      ANdoubleObject dbl = null;
      Iterator it = doublelist.iterator();
      String item = "";
      newStatusCount=0;
      while(it.hasNext()) {
        dbl = (ANdoubleObject) it.next();
        // Only selected entries are considered, so an item<count> value sent for an unselected row
        // is ignored.
        if(dbl == null || !dbl.getSelected()) continue;

        item = request.getParameter("item"+dbl.getCount());
        if(dbl == null || item == null || item.equals("")) continue;

        // item<count> must hold the numeric status; a non-numeric value makes parseInt throw
        // NumberFormatException out of the request.
        int status = Integer.parseInt(item);

        debug("assignNewStatus, doublepage, status="+status+", dbl.getStatusValue="+dbl.getStatusValue());
        // Only a real change counts: item7=2 for an entry already in status 2 leaves its flags
        // alone. A change sets commit needed and sets the mailing flag to whether the new status
        // is negative, clearing it otherwise.
        if(status != dbl.getStatusValue()) {
          dbl.setStatusValue(status);
          dbl.setCommitNeeded(true);
          dbl.setMailingNeeded(dbl.hasNegativeStatus());
          newStatusCount++;
        }
      }
      debug("assignNewStatus, doublepage elements with new status: "+newStatusCount);
      return newStatusCount > 0;
    }

    // ermittele itemlist und wenn sie nicht existiert, ende
    ANitemList list = ud.getTopic().getTopicItems();
    if (list == null) return false;

    // ermittele die selektierten Eintraege auf der Seite
    oneSelected = assignSelectedFlag(ud,request,list);
    if(onlySelect) return oneSelected;

    ANitemObject obj = null;
    Iterator it = list.iterator();
    String item = "";

    while(it.hasNext()) {
      obj = (ANitemObject) it.next();
      if(obj == null || !obj.getSelected()) continue;

      item = request.getParameter("item"+obj.getCount());
      if(item == null || item.equals("")) continue;

      int status = Integer.parseInt(item);

      // Same change rule as for double pages: the status is set, commit is flagged, the mailing
      // flag follows hasNegativeStatus, and the count of changes decides the return value.
      if(status != obj.getStatusValue()) {
        obj.setStatusValue(status);
        obj.setCommitNeeded(true);
        obj.setMailingNeeded(obj.hasNegativeStatus());
        newStatusCount++;
      }
    }
    debug("assignNewStatus, elements with new status: "+newStatusCount);
    return newStatusCount > 0;
  }

  /**************************************************************************************/
  private void assignNewStatus(Userdata ud, String sessionID, HttpServletRequest request) {
    // Full variant, called before logout, sends, rereads and scrolling so that statuses chosen on
    // the current page are kept in the items.
    assignNewStatus(ud,sessionID,request,false);
  }

  /**************************************************************************/
  /*
   * uebernimmt nur die Selektionen aus dem Request.
   * Liefert true, wenn mindestens ein Eintrag selektiert ist.
   */
  private boolean assignSelections(Userdata ud, String sessionID, HttpServletRequest request) {
    return assignNewStatus(ud,sessionID,request,true);
  }

  /**************************************************************************************/
  private void displayMsg(String srcJspName, String destJspName, Userdata ud, HttpServletResponse response) throws ServletException, IOException {

    // Stores srcJspName as the page that ACTION_BACK returns to, then redirects to the message
    // page.
    ud.setBackwardJspName(srcJspName);

    redirect(ud.getBaseURL(),destJspName,response);
  }

  /**************************************************************************************/
  private void returnFromMsg(HttpServletResponse response,Userdata ud) throws ServletException, IOException {
    // Goes back to the page stored by displayMsg and clears it; with no stored page nothing is
    // written to the response. The JSP name is set first, so later requests treat the restored
    // page as the current one.
    if(ud.getBackwardJspName().equals("")) return;
    ud.setJspName(ud.getBackwardJspName());
    redirect(ud.getBaseURL(),ud.getBackwardJspName(),response);
    ud.setBackwardJspName("");
  }

  /**************************************************************************************/
  private String getCorrectedPages(Userdata ud,HttpServletRequest request,boolean numOnly) {
    // Lists the pages flagged for mailing. With numOnly the result is one line, so pages 3 and 5
    // give " <pages>= [ 3, 5 ]" with the localised word; otherwise each page adds "file(<pagenum>=
    // 3)" and a newline. The result is empty when nothing is flagged or when there is no topic or
    // list.
    String s="";
    if(ud.getTopic()==null || ud.getTopic().getTopicItems() == null) return "";
    // The cast expects an order-mode item list of ANpageObjects; getCorrectedItems calls this
    // method only in order mode.
    ANpageList list = (ANpageList) ud.getTopic().getTopicItems();

    ANpageObject pgObj = null;
    Iterator it = list.iterator();
    while(it.hasNext()) {
      pgObj = (ANpageObject) it.next();
      if(pgObj.getMailingNeeded()) {
        if(numOnly) {
          if(s.equals("")) s += " "+getMsg(ud.lang(),"pages")+"= [ ";
          else             s += ", ";
          s += pgObj.getPageNum();
        } else {
          s += pgObj.getFilename()+"("+getMsg(ud.lang(),"pagenum")+"= "+pgObj.getPageNum()+")\n";
        }
      }
    }

    // The closing bracket is added only when a page was listed, so no flagged pages gives an empty
    // string.
    if(numOnly && ! s.equals("")) s += " ]";

    return s;
  }

  /**************************************************************************************/
  private String getCorrectedFiles(Userdata ud,HttpServletRequest request) {
    // For non-order topics each flagged file name fills one line; there is no short form, so the
    // mail subject also gets the full file lines.
    String s="";
    if(ud.getTopic()==null || ud.getTopic().getTopicItems() == null) return "";
    ANfileList list = (ANfileList) ud.getTopic().getTopicItems();

    ANfileObject fObj = null;
    Iterator it = list.iterator();
    while(it.hasNext()) {
      fObj = (ANfileObject) it.next();
      if(fObj.getMailingNeeded()) {
        s += fObj.getFilename()+"\n";
      }
    }

    return s;
  }

  /**************************************************************************************/
  private String getCorrectedItems(Userdata ud,HttpServletRequest request,boolean numOnly) {
    if(ud.getTopic().isOrderMode()) return getCorrectedPages(ud,request,numOnly);
    else                            return getCorrectedFiles(ud,request);
  }

  /**************************************************************************/
  // prueft, ob in der Liste ein bestimmter (gleich geschriebener) String
  // enthalten ist
  private boolean contains(String add,String list) {
    // Case-insensitive membership test on a comma-separated list that trims both sides, so " Alpha
    // " is found in "beta, ALPHA"; a null candidate is never contained.
    if(add==null) return false;

    String item = add.trim().toLowerCase();

    String[] splitted = list.split(",");
    if(splitted == null || splitted.length <= 0) return false;

    String listItem;
    int i;
    for(i=0; i < splitted.length; i++) {
      listItem = splitted[i].trim().toLowerCase();
      if(item.equals(listItem)) return true;
    }

    return false;
  }

  /**************************************************************************/
  // fuegt die Eintraege aus der srcMaillist in destMaillist ein, wenn sie noch
  // nicht enthalten sind
  private String insertIfNotAlreadyExist(String srcMaillist,String destMaillist) {
    // Adds each entry of the comma-separated srcMaillist to destMaillist when contains does not
    // find it, in source order, so src "a,b" and dest "b" give "b,a". Added entries keep their own
    // spacing while the comparison trims and lowercases them; a null or empty source returns dest
    // unchanged.
    if(srcMaillist == null || srcMaillist.equals("")) return destMaillist;
    String[] srcArr = srcMaillist.split(",");
    if(srcArr == null || srcArr.length <= 0) return destMaillist;

    String res = destMaillist;
    int i;
    for(i=0; i < srcArr.length; i++) {
      if(! contains(srcArr[i],res)) {
        if(res == null || res.equals(""))  res = srcArr[i];
        else                               res += ","+srcArr[i];
      }
    }

    return res;
  }

  /**************************************************************************************/
  private void tranferMailInfos(Userdata ud,HttpServletRequest request,Maildata md) {
    // Prefills the session Maildata for the mail form from the current topic: sender, recipients,
    // subject, user, company, affected pages or files and a placeholder message. The topic object
    // is chosen by mode (order, workflow, otherwise tree folder), and that selected object must
    // exist because its description is read at once.
    debug("transferMailInfos...");
    if(ud.getTopic()==null) return;

    ANtopicObject top = null;
    if(ud.getTopic().isOrderMode())         top = ud.getSelectedOrder();
    else if(ud.getTopic().isWorkflowMode()) top = ud.getSelectedWorkflow();
    else                                    top = ud.getSelectedTreeFolder();

    debug("    Desc="+top.getDesc());
    md.setOrderdesc(top.getDesc());

    // Without user infos, sender, To and BCC are emptied; To is set again just below in either
    // branch.
    if(ud.getUserInfos()!=null) {
      debug("    from="+ud.getUserInfos().getEMail());
      md.setFrom(ud.getUserInfos().getEMail());
    } else {
      md.setFrom("");
      md.setTo("");
      md.setBCC("");
    }

    // With no login e-mail the topic's CC list becomes To and CC is not set; otherwise the login
    // e-mail is To and the topic's CC, when present, becomes CC.
    if(ud.getEMail().equals("")) {
      md.setTo(top.getCC());
      debug("    to="+top.getCC());
      debug("    cc=leer");
    } else {
      md.setTo(ud.getEMail());
      debug("    to="+ud.getEMail());

      if(top.getCC() != null) {
        md.setCC(top.getCC());
        debug("    cc="+top.getCC());
      } else {
        debug("    cc=leer");
      }
    }

    // setzen der BCC, mit der ggf. der multiuser angehaengt wird
    String mybcc = null;
    // BCC starts from the topic's BCC, and the multiuser addresses are merged in without
    // duplicates; md's BCC is left untouched when both are missing.
    if(top.getBCC() != null) mybcc = top.getBCC();  //& the order's selected contact persons
    if(top.getMultiuserMailAdr() != null && ! top.getMultiuserMailAdr().equals("")) {
      //the order's master contact persons
      debug("    bcc="+mybcc+" + ");
      debug("    multiuser="+top.getMultiuserMailAdr());
      mybcc = insertIfNotAlreadyExist(top.getMultiuserMailAdr(),mybcc);
      debug("    resulting bcc="+mybcc);
    }
    if(mybcc!=null) md.setBCC(mybcc);
    debug("    bcc="+mybcc);

    // setzen des Subject
    String lines,msg;
    lines = "";
    msg = getMsg(ud.lang(),"Maildata","forCorrection");
    lines += msg+": ";
    lines += top.getName()+" ";
    lines += getCorrectedItems(ud,request,true);
    debug("    subject="+lines);
    // The subject starts with a newline followed by "<forCorrection>: <topic name> " and the short
    // item summary, such as " <pages>= [ 3, 5 ]" in order mode or the file lines otherwise.
    md.setSubject("\n"+lines);

    // setzen des Usernames
    debug("    username="+ud.getUsername());
    md.setUsername(ud.getUsername());

    // setzen der Company
    if(ud.getUserInfos() == null) {
      debug("    company=");
      md.setCompany("");
    } else {
      debug("    company="+ud.getUserInfos().getCompany());
      md.setCompany(ud.getUserInfos().getCompany());;
    }

    // setzen der Fone
    md.setFone("");

    // setzen der Korrekturseiten
    md.setPages(getCorrectedItems(ud,request,false));

    // setzen des Textes
    msg = getMsg(ud.lang(),"Maildata","fillintext");
    // The message body is the localised fillintext text in angle brackets, with a newline on each
    // side.
    md.setMessage("\n<"+msg+">\n");

    debug("...done [transferMailInfos]");
  }

  /**************************************************************************************/
  private String splitTopicName(String fullname) {
    // Returns the trimmed text before the first colon, so "A12: Spring issue" gives "A12"; input
    // without a colon comes back untrimmed.
    if(fullname.indexOf(":") < 0) return fullname;
    String[] splittedLine = fullname.trim().split(":",2);
    return splittedLine[0].trim();
  }

  /**************************************************************************************/
  private String splitTopicDesc(String fullname) {
    // Returns the trimmed text after the first colon, so "A12: Spring: issue" gives "Spring:
    // issue"; without a colon the whole input comes back, unlike getTopicID.
    if(fullname.indexOf(":") < 0) return fullname;
    String[] splittedLine = fullname.trim().split(":",2);
    return splittedLine[1].trim();
  }

  /**************************************************************************************/
  private String getTopicID(String name) {
    // Like splitTopicDesc but gives an empty string when there is no colon, which the select
    // actions treat as nothing selected. The select cases pass action.value() here and
    // activateSelectedTopic splits the result again, so the value "x:A12:Spring" yields name A12
    // and description Spring.
    if(name.indexOf(":") < 0) return "";
    String[] splittedLine = name.trim().split(":",2);
    return splittedLine[1].trim();
  }

  /***************************************************************************************/
  private boolean equivalentPages(ANitemObject  obj1, ANitemObject  obj2) {
    // Order-mode equivalence: page number, file name and PDF index must all match.
    if(obj1 == null || obj2 == null) return false;
    return obj1.getNumber()   == obj2.getNumber() &&
    obj1.getFilename().equals(obj2.getFilename()) &&
    obj1.getPdfIndex()        == obj2.getPdfIndex();
  }

  /***************************************************************************************/
  private boolean equivalentItems(ANitemObject  obj1, ANitemObject  obj2) {
    // Equivalence outside order mode: file name and PDF index must match, without the page number.
    if(obj1 == null || obj2 == null) return false;
    return 
       obj1.getFilename().equals(obj2.getFilename()) &&
       obj1.getPdfIndex()        == obj2.getPdfIndex();
  }

  /**************************************************************************************/
  private void enterForAll(Userdata ud,ANitemObject obj) {
    // Always flags obj for commit. When the list uses common processing, it also copies obj's
    // status onto each equivalent item whose status differs and flags those items. obj matches
    // itself but is skipped because its status is equal. A topic item list must exist, since list
    // is not checked for null.
    boolean equiItems;

    if(ud.getTopic()==null) return;

    ANitemList list = ud.getTopic().getTopicItems();
    if(list.getCommonProcessing()) {
      ANitemObject multiPgObj = null;  // page object of all same pages
      Iterator it = list.iterator();
      while(it.hasNext()) {
        multiPgObj = (ANitemObject) it.next();

        if(ud.getTopic().isOrderMode())  equiItems = equivalentPages(multiPgObj,obj);
        else                             equiItems = equivalentItems(multiPgObj, obj);

        if(equiItems && multiPgObj.getStatus().getValue() != obj.getStatus().getValue()) {
          multiPgObj.setStatusValue(obj.getStatus().getValue());
          multiPgObj.setCommitNeeded(true);
          debug("enterForAll: equivalentPages found!");
        }
       }
    }

    obj.setCommitNeeded(true);
  }

  /**************************************************************************************/
  private void changeStatusForAll(Userdata ud, String sessionID, HttpServletRequest request,boolean ready,boolean onlyselected) {
    // Moves selected items to status 1 when ready is true (for print) or to 2 (for correction),
    // but only from status 0 or 2, so an item in status 1 or any other value stays as it is. Every
    // item is unselected afterwards, changed ones are flagged for commit and for mailing when
    // negative, and the topic then sends.
    if(ud.getTopic()==null) return;
    boolean changed = false;
    boolean refusedByAnnotations = false;

    // The onlyselected argument is replaced by the result of assignSelections, so nothing changes
    // unless this request selected at least one item.
    onlyselected = assignSelections(ud,sessionID,request);

    ANitemList list = ud.getTopic().getTopicItems();
    Iterator it = list.iterator();

    while(it.hasNext()) {
      changed = false;
      ANitemObject obj = (ANitemObject) it.next();

      if(onlyselected && obj.getSelected()) {
        int status = obj.getStatusValue();
        // Annotation status 1 or 2 blocks only the move to 1: an item in status 0 with annotation
        // status 2 stays 0 for print but becomes 2 for correction.
        refusedByAnnotations =  obj.getAnnoStatus() != null &&
                                (obj.getAnnoStatus().getValue() == 1 ||
                                 obj.getAnnoStatus().getValue() == 2);

        if(ud.getTopic().isOrderMode()) {
          if(status == 0 || status == 2) {
            if(ready) {
              if(! refusedByAnnotations) {
                obj.setStatusValue(1);
                changed=true;
              }
            } else {
              obj.setStatusValue(2);
              changed=true;
            }
          }
        } else {
          if(status == 0 || status == 2) {
            if(ready) {
              if(! refusedByAnnotations) {
                obj.setStatusValue(1);
                changed=true;
              }
            } else {
              obj.setStatusValue(2);
              changed=true;
            }
          }
        }
      }
      // Every item is unselected, changed or not, so no selection carries over after this action.
      obj.setUnselected();
      if(changed) {
        obj.setCommitNeeded(true);
        obj.setMailingNeeded(obj.hasNegativeStatus());
        debug("changeStatus: pages/files modified!");
      }
    }

    // Commits through the topic directly; unlike sendStatus, equivalent items are not updated
    // through enterForAll here.
    ud.getTopic().sendStatus();
  }

  /********************************************************/
  private String sendAutomatedCorrectionMail(Userdata ud,String userID,HttpServletRequest request) {
    // Builds and sends a correction mail over SMTP and returns MailSender.send()'s result, or a
    // text naming why nothing was sent: no topic, no sender or no recipient. The body comes from
    // MailBase with the flagged items, and the subject carries the short summary.
    String msg = "";
    String desc = "";
    String items = getCorrectedItems(ud,request,false);
    String inums = getCorrectedItems(ud,request,true);

    ANtopicObject   topobj   = null;

    topobj = ud.getSelectedTopic();
    if(topobj==null) {
      msg = "topic == null";
      return msg;
    }
    debug("sendAutomatedCorrectionMail, topic found, desc="+topobj.getDesc());

    // Daten hier in den local records speichern
    String order   = ud.getTopic().getTopicname();
    desc    = ud.getTopic().getTopicDesc();
    String user    = userID;
    String company = topobj.getCompanyName();
    String phone   = "";
    String text    = getMsg(ud.lang(),"Maildata","autoCorrMail");
    String from    = null;
    String myreplyto = null;

    // from-Adr. zusammensetzen
    // a) 'replacementFrom' des Servers, dann wird die Adr. des Users zu 'replyto'
    if(ud!=null && ud.sd()!=null && ud.sd().srvObjs()!=null) {
      // Sender priority: the server's replacementFrom, with the user's info e-mail as reply-to;
      // otherwise the user's info e-mail; otherwise the login e-mail. With replacementFrom set and
      // a user e-mail present, the mail goes out from the replacement address and replies go to
      // the user.
      from = ud.sd().srvObjs().getReplacementFrom();
    }
    if(from != null && ! from.equals("")) {
      if(ud.getUserInfos()!= null && ! ud.getUserInfos().getEMail().equals("")) {
        myreplyto = ud.getUserInfos().getEMail();
      }
    // b) Mail-Adr. des Users
    }else if(ud.getUserInfos()!= null && ! ud.getUserInfos().getEMail().equals("")) {
      from = ud.getUserInfos().getEMail();
    }
    // c) Mail-Adr., mit der man sich angemeldet hat
    else from = ud.getEMail();

    if(from == null || from.equals("")) {
      msg = "automated correction mail: no 'from' email adr! mail not send!";
      warn(msg);
      return msg;
    }

    String to = null;
    String mycc = null;
    // Recipients follow the same rules as tranferMailInfos: no login e-mail sends to the topic CC
    // list with no CC, otherwise To is the login e-mail and CC is the topic CC.
    if(ud.getEMail().equals("")) {
      to = topobj.getCC();
      debug("    to="+to);
      debug("    cc=leer");
    } else {
      to = ud.getEMail();
      debug("    to="+ud.getEMail());

      if(topobj.getCC() != null) {
        mycc = topobj.getCC();
        debug("    cc="+mycc);
      } else {
        debug("    cc=leer");
      }
    }
    if(to==null || to.equals("")) {
      msg = "automated correction mail: no recipients! mail not send!";
      warn(msg);
      return msg;
    }

    // replyto ggf. anpassen
    String replyto = null;
    if(myreplyto != null) replyto = myreplyto;

    // setzen der CC
    String cc = "";
    if(mycc!=null) {
      cc = mycc;
    }

    // setzen der BCC, zusaetzlich wird der 'Multiuser' angehaengt, sofern gefuellt
    String bcc = topobj.getBCC(); //& the order's selected contact persons
    // BCC is the topic's BCC plus the multiuser addresses, merged without duplicates.
    if(topobj.getMultiuserMailAdr() != null && ! topobj.getMultiuserMailAdr().equals("")) {
      //the order's master contact persons
      bcc = insertIfNotAlreadyExist(topobj.getMultiuserMailAdr(),bcc);
    }

    // For order A12 with flagged pages 3 and 5 this gives "[A12] <forCorrection>:  <pages>= [ 3, 5
    // ]", with the words localised.
    String subject = "["+order+"] "+getMsg(ud.lang(),"Maildata","forCorrection")+": "+inums;

    String body = MailBase.generateMailbody(MailBase.KIND_AUTOCORRECTION,order,desc,user,company,phone,items,text,ud.lang());

    debug("sendAutomatedCorrectionMail: to= "+to+
          " cc="+cc+" bcc="+bcc+
          " from="+from+" replyto="+replyto+
          " subject="+subject+" "+
          " company="+company+"\n"+body);

    String smtpServer = ud.getSMTPServer();
    String smtpAuthUser = ud.getSMTPUser();
    String smtpAuthPwd  = ud.getSMTPPwd();
    MailSender mail = new MailSender(smtpServer);
    // The static SMTP authentication data is set only when an SMTP user name is configured.
    if(smtpAuthUser!= null && !smtpAuthUser.equals("")) MailSender.setAuthenticatorData(smtpAuthUser,smtpAuthPwd);
    mail.setRecipients(to);
    mail.setSubject(subject);
    mail.setText(body);
    mail.setFrom(from);
    mail.setReplyTo(replyto);
    mail.setCC(cc);
    mail.setBCC(bcc);
    msg = mail.send();

    return msg;
  }

  /**************************************************************************************/
  // neue Stati uebernehmen und an den Server senden
  private void sendStatus(Userdata ud,String sessionID,HttpServletRequest request) {

    // Commits the statuses on the current page in three steps: read new statuses from the request,
    // spread each changed item's status to its equivalents through enterForAll, then let the topic
    // send. Nothing happens when the topic has no server connection.
    boolean sendCorrectedMail = true;
    ANtopic top = ud.getTopic();

    ANclient srvConn = top.getServerConnection();
    if(srvConn == null) {
      debug("    ...topic hasn't a valid server connection...");
      debug("                    ...done!");
      return;
    }

    // Callers that already ran assignNewStatus lose nothing by this second call: the statuses now
    // equal the request values, so it finds no further change.
    assignNewStatus(ud,sessionID,request);

    // geaenderte (commit needed) Items vormerken: gleichartige Pages/Files
    // bekommen den gleichen Zustand
    ANitemObject obj = null;

    String item   = "";

    ANitemList list = top.getTopicItems();
    Iterator it = list.iterator();

    while(it.hasNext()) {
      obj = (ANitemObject) it.next();

      // Items flagged by enterForAll further down the list are visited as well; their equivalents
      // already carry the same status, so nothing more changes.
      if(obj.getCommitNeeded()) {
        debug("sendStatus: <"+obj.getId()+", newStatus="+
                   obj.statusName(ud.lang())+"> will be marked for commit...");
        enterForAll(ud,obj);
      }
    }

    // jetzt an Server senden
    ud.getTopic().sendStatus();
  }

  /**************************************************************************************/
  private boolean checkItemListOptions(Userdata ud,HttpServletRequest request) {
    // Copies list display settings from the request: text lines and columns, icon lines and
    // columns, and the current topic's item sort. Absent parameters leave a setting unchanged, and
    // a present value must be an integer or parseInt throws. Returns false only for a null ud.
    if (ud == null) return false;
	String len = null;

    len = request.getParameter("linesdisp");
    if(len != null) {
      int ld = Integer.parseInt(len);
      if(ud.getPageListDispLen() != ld) ud.setPageListDispLen(ld);
    }

    len = request.getParameter("colsdisp");
    if(len != null) {
      int ld = Integer.parseInt(len);
      if(ud.getPageListDispCols() != ld) ud.setPageListDispCols(ld);
    }

    len = request.getParameter("iconlinesdisp");
    if(len != null) {
      int ld = Integer.parseInt(len);
      if(ud.getIconPageListDispLen() != ld) ud.setIconPageListDispLen(ld);
    }

    len = request.getParameter("iconcolsdisp");
    if(len != null) {
      int ld = Integer.parseInt(len);
      if(ud.getIconPageListDispCols() != ld) ud.setIconPageListDispCols(ld);
    }

    String sortStr = request.getParameter("sorting");
    if(sortStr != null) {
      int sort = Integer.parseInt(sortStr);
      if(ud.getTopic() != null && ud.getTopic().getSort() != sort) ud.getTopic().setSort(sort);
    }

    return true;
  }

  /**************************************************************************************/
  private boolean checkTopicListOptions(Userdata ud,HttpServletRequest request) {
    // Applies topicsorting to each topic list the user may view and stores it on Userdata. It then
    // builds the name display mode from dispname-1 to dispname-3, each -1 when absent, and passes
    // the resulting mode string to the same lists. User infos must exist, and so must the list for
    // each allowed view.
    if (ud == null) return false;
    // topic list
    String sortStr = request.getParameter("topicsorting");
    if(sortStr != null) {
      int sort = Integer.parseInt(sortStr);
      if(ud.getUserInfos().allowViewOrder()) ud.getOrderlist().setSortBy(sort);
      if(ud.getUserInfos().allowViewWorkflow()) ud.getWorkflowlist().setSortBy(sort);
      if(ud.getUserInfos().allowViewTreeFolder()) ud.getTreeFolderlist().setSortBy(sort);

      if(ud.getTopicSorting() != sort) ud.setTopicSorting(sort);
    }
    int val1=-1,val2=-1,val3=-1;
    String dnameStr = request.getParameter("dispname-1");
    if(dnameStr != null) val1 = Integer.parseInt(dnameStr);
    dnameStr = request.getParameter("dispname-2");
    if(dnameStr != null) val2 = Integer.parseInt(dnameStr);
    dnameStr = request.getParameter("dispname-3");
    if(dnameStr != null) val3 = Integer.parseInt(dnameStr);

    ud.setTopicDispNameMode(val1,val2,val3);
    String modestr =  ud.getTopicDispNameMode();

    if(ud.getUserInfos().allowViewOrder()) ud.getOrderlist().setDispNameMode(modestr);
    if(ud.getUserInfos().allowViewWorkflow()) ud.getWorkflowlist().setDispNameMode(modestr);
    if(ud.getUserInfos().allowViewTreeFolder()) ud.getTreeFolderlist().setDispNameMode(modestr);

    return true;
  }

  /**************************************************************************************/
  private void processUserPreferences(Userdata ud,HttpServletRequest request) {
    // Applies a submitted preference form. Item and topic list options are read for both forms;
    // the display options below come only from the pages preference form, and uploader and small
    // size only from the topic form. An absent value selects the other choice, so a missing
    // listtype=text means an icon list.
    if (ud == null) return;
    String pdfdisp      = "";
    String listtype     = "";
    String paginaproc   = "";
    String formproc     = "";
    String uploader     = "";
    String textlist     = "";
    String iconpagesas  = "";
    String smallsize    = "";

    // The form is identified by the JSP stored as current, so ud.getJspName() must still name the
    // preference page when the form is posted.
    boolean fromTopicForm = ud.getJspName().equalsIgnoreCase("dradanix_prefer_topic.jsp");
    debug("processUserPreferences: came from jsp: "+ud.getJspName());

    // die folgenden beiden Kommandos sind hier und nicht im else unten, da die
    // beiden Aufrufe immer passieren muessen
    if(! checkItemListOptions(ud,request))   { }
    if(! checkTopicListOptions(ud,request))  { }

    // nur wenn der Aufruf nicht von der Topic-Seite kam
    // (von der Topic-Seite sind die folgenden Daten nicht mitsubmittet)
    if(! fromTopicForm) {

      // text/icon
      listtype = request.getParameter("listtype");
      // A text list also forces single pages on the topic, as ACTION_LISTTYPETEXT does.
      if(listtype != null && listtype.equals("text")) {
        if(ud.getPageListType() != User.LIST_AS_TEXT) ud.setPageListType(User.LIST_AS_TEXT);
        if(ud.getTopic() != null) ud.getTopic().setDispAsSinglePages();
      } else {
        if(ud.getPageListType() != User.LIST_AS_ICON) ud.setPageListType(User.LIST_AS_ICON);
      }

      // pdf: new/same window
      pdfdisp = request.getParameter("pdfdisp");
      if(pdfdisp != null && pdfdisp.equals("pdfnewwindow")) {
        if(! ud.getPDFinNewWindow()) ud.setPDFinNewWindow(true);
      } else {
        if(ud.getPDFinNewWindow()) ud.setPDFinNewWindow(false);
      }

      // paginaproc
      paginaproc = request.getParameter("paginaproc");
      if(paginaproc != null && paginaproc.equals("common")) {
        if(! ud.getCommonProcessing()) ud.setCommonProcessing(true);
      } else {
        if(ud.getCommonProcessing()) ud.setCommonProcessing(false);
      }

      // formproc
      formproc = request.getParameter("formproc");
      if(formproc != null && formproc.equals("formsseparated")) {
        if(! ud.getFormsSeparated()) ud.setFormsSeparated(true);
      } else {
        if(ud.getFormsSeparated()) ud.setFormsSeparated(false);
      }

      // text list with overview images
      textlist = request.getParameter("textlist");
      if(textlist != null && textlist.equals("withovw")) {
        if(! ud.getTextListWithOvw()) ud.setTextListWithOvw(true);
      } else {
        if(ud.getTextListWithOvw()) ud.setTextListWithOvw(false);
      }

      iconpagesas = request.getParameter("iconpagesas");
      if(iconpagesas != null && iconpagesas.equals("asdouble")) {
        if(! ud.getIconPagesAsDouble()) ud.setIconPagesAsDouble(true);
      } else {
        if(ud.getIconPagesAsDouble()) ud.setIconPagesAsDouble(false);
      }
  	}

    //upload
    if(fromTopicForm) {
      uploader = request.getParameter("uploader");
      // Applet upload mode 1 needs JavaScript to be enabled on Userdata; otherwise HTML upload
      // mode 0 is set.
      if(uploader != null && uploader.equals("appletuploader") &&
                                                      ud.getJavaScriptEnabled()) {
          if(! ud.getAppletUpload()) ud.setUploaderMode(1);
      } else {
          if(! ud.getHTMLUpload())   ud.setUploaderMode(0);
      }
    }

    // small size
    if(fromTopicForm) {
      smallsize = request.getParameter("smallsize");
      // Small size is stored as 1 or 0 on every topic-form submit, without a change check.
      if(smallsize != null && smallsize.equals("small")) {
        ud.setSmallSize(1);
      } else {
        ud.setSmallSize(0);
      }
    }

  }

  /**************************************************************************************/
  public static void logout(HttpServletRequest request) {
    // Ends the login and releases what the session holds: it marks Userdata logged out, deletes
    // the session's page pools, removes the user from LoginUserList, and deletes the temp
    // directory named after the session ID. It then closes all server connections and unbinds the
    // session attributes. It is static and works from the request alone.
    String username = null;
    debug("logout: starting logout...");
    HttpSession httpSession = request.getSession();
    if(httpSession == null) return;

    Userdata ud = (Userdata) httpSession.getAttribute("Userdata");
    if(ud != null) {
      // The user name is read before Userdata is stripped, because LoginUserList and the log
      // footer need it later.
      username = ud.getUsername();
	  ud.setUserLogout();
      ud.setLoggedIn(false);
    }

    // alle Pagepools dieses Users loeschen
    debug("   clearing users pagepools...");
    ANpools.deleteAll(httpSession.getId());

    if(username != null && ! username.equals("")) LoginUserList.logout(httpSession.getId(),username);

    // Session-abh. Temp-Verzeichnis loeschen
    debug("   removing session depend temp dir...");
    // Each session has its own temp subdirectory named by the session ID, such as <temp
    // dir>/<session id>, and it is removed only when it exists.
    String destDir = DirAcces.includePath(ANbase.getTempDir(),httpSession.getId());
    if (DirAcces.dirExists(destDir)) {
      DirAcces.rmDir(destDir);
      debug("   ...done, "+destDir+" removed.");
    }

    // alle Connections zum Server schliessen
    ANclients srvConns = (ANclients) httpSession.getAttribute("myConnection");
    debug("   closing all ANserver connections...");
    if(srvConns != null) srvConns.closeConnections();

    // alle session variablen  loeschen
    debug("   setting session objects to null...");
    httpSession.setAttribute("myConnection",null);
    httpSession.removeAttribute("myConnection");
    // Userdata loses its server data and topic and is pointed at the login JSP before it is
    // unbound from the session.
    if(ud != null) {
      if(ud.sd() != null) ud.sd().setSrvConn(null);
      ud.nullSD();
      ud.nullTopic();
      ud.setJspName("dradanix_login.jsp");
    }
    httpSession.setAttribute("Userdata",null);
    Userdata.clearErrorMsg();
    infoFooter(username);
  }

  /**************************************************************************************/
  private String activateSelectedTopic(String selTopicNameDesc, Userdata ud, String sessionID, int topictype) {
    // Makes the topic named by selTopicNameDesc (name:description) current. Returns null on
    // success or when nothing is selected, and otherwise a localised error: empty list, no
    // reachable server or no page pool. The topic type chooses whether the order, workflow or
    // tree-folder list is searched.
    ANtree tree;

    debug("activateSelectedTopic for ["+selTopicNameDesc+"]:");
    LoginUserList.activity(sessionID,ud.getUsername()); // activity benachrichtigen

    if(selTopicNameDesc == null || selTopicNameDesc.equals("")) {
      debug("activateSelectedTopic: done!");
      return null;
    }

    String topicname = splitTopicName(selTopicNameDesc);
    String topicdesc = splitTopicDesc(selTopicNameDesc);
    debug("     ...splitted into: topicname= "+topicname);
    debug("               ...and: topicdesc= "+topicdesc);

    String searchFor = selTopicNameDesc;

    // topictype: 0=order, 1=workflow, 2=treefolder
    ANtopicList topics = null;
    if(topictype == ANprotocol.I2K_ORDER_TOPIC)       topics = ud.getOrderlist();
    else if(topictype == ANprotocol.WORKFLOW_TOPIC)   topics = ud.getWorkflowlist();
    else if(topictype == ANprotocol.TREEFOLDER_TOPIC) topics = ud.getTreeFolderlist();
    if(topics == null) {
      debug("activateSelectedTopic: topics==null, topic list is empty");
      return getMsg(ud.lang(),"listEmpty");
    }

    // >>>>> Servernamen ermitteln, Topic-Object ermitteln
    debug("activateSelectedTopic: searching ANserver for topic "+searchFor);
    // The whole name:description string is the search key; when no topic matches, srvConn stays
    // null and the result is noAccessableServer rather than an empty-list message.
    ANtopicObject topic = topics.searchTopic(searchFor);
    ANclient srvConn = null;
    int displayMode = -1;

    if(topic != null) {
      String serverName = topic.getServerName();
      debug("                           and Servername=>"+serverName+"<");

      ANclients srvConns = ud.sd().srvConn();
      // In multi-server mode the connection is found by the topic's server name and may be opened
      // again (true); in single-server mode the first connection is used whatever the name.
      if(srvConns.multiServerMode()) {
        debug("activateSelectedTopic: multiServerMode");
        srvConn = srvConns.searchConnection(serverName,true); // true, dann wird Verb. bei Bedarf neu zum Server aufgebaut
      }
      else {
        debug("activateSelectedTopic: singleServerMode");
        srvConn = srvConns.first();
      }

      displayMode = topic.getDisplayMode();
    }

    if(srvConn == null) {
      debug("activateSelectedTopic: srvConn==null, no accessable server found");
      return getMsg(ud.lang(),"noAccessableServer");
    }

    tree = null;

    debug("activateSelectedTopic: generating Topic "+topicname+" ...");
    // A null tree is passed here; only activateSelectedTree builds a topic with a folder tree.
    ANtopic topOb = new ANtopic(srvConn,ud,sessionID,srvConn.getHost(),topicname,topicdesc,topictype,displayMode,tree);

    // A topic without items is rejected before the pool check, and Userdata keeps its previous
    // topic until the caller deactivates it.
    if(! topOb.hasItems()) return getMsg(ud.lang(),"listEmpty");

    if(topOb.getDataPool() == null) return getMsg(ud.lang(),"noPagePool");
    debug("activateSelectedTopic: page pool ["+topOb.getDataPool().getRelativePath()+"] generated");

    // Only the matching selected name is set; the other two are cleared.
    if(topictype == ANprotocol.I2K_ORDER_TOPIC)     { ud.setSelectedOrder(topicname);      ud.setSelectedWorkflow("");   ud.setSelectedTreeFolder(""); }
    else if(topictype == ANprotocol.WORKFLOW_TOPIC) { ud.setSelectedOrder("");             ud.setSelectedWorkflow(topicname); ud.setSelectedTreeFolder(""); }
    else                    { ud.setSelectedOrder("");             ud.setSelectedWorkflow(""); ud.setSelectedTreeFolder(topicname); }

    ud.setTopic(topOb);
    debug("activateSelectedTopic: generating Pool...");
    debug("activateSelectedTopic: done!");
    return null;
  }

  /**************************************************************************************/
  private String activateSelectedTree(String selTopicNameDesc, Userdata ud, String sessionID) {
    // Tree-folder form of activateSelectedTopic, used when JavaScript is on. After finding the
    // folder and its connection it asks the server for the folder tree, activates that tree and
    // builds the topic with it. Returns null on success or an empty selection, otherwise an error
    // text.
    if(ud==null) return "invalid userData";

    ANtree tree = null;
    debug("activateSelectedTree for ["+selTopicNameDesc+"]:");
    LoginUserList.activity(sessionID,ud.getUsername());

    if(selTopicNameDesc == null || selTopicNameDesc.equals("")) {
      debug("activateSelectedTree: done!");
      return null;
    }

    String topicname = splitTopicName(selTopicNameDesc);
    String topicdesc = splitTopicDesc(selTopicNameDesc);
    debug("     ...splitted into: topicname= "+topicname);
    debug("               ...and: topicdesc= "+topicdesc);

    String  searchFor = selTopicNameDesc;

    ANtreeFolderList treefolderlist = ud.getTreeFolderlist();
    if(treefolderlist == null) {
      debug("activateSelectedTree: treefolderlist==null, topic list is empty");
      return getMsg(ud.lang(),"listEmpty");
    }

    // >>>>> Servernamen ermitteln, Topic-Object ermitteln
    debug("activateSelectedTree: searching treetopic "+searchFor);
    ANtopicObject topic = treefolderlist.searchTopic(searchFor);
    ANclient srvConn = null;
    int displayMode = -1;

    if(topic != null) {
      String serverName = topic.getServerName();
      debug("                   with Servername=>"+serverName+"<");

      if(ud != null && ud.sd() != null && ud.sd().srvConn() != null) {
	      ANclients srvConns = ud.sd().srvConn();
	      if(srvConns.multiServerMode()) {
	        debug("activateSelectedTree: multiServerMode");
      	  srvConn = srvConns.searchConnection(serverName,true); // true, dann wird Verb. bei Bedarf neu zum Server aufgebaut
      	} else {
      	  debug("activateSelectedTree: singleServerMode");
          srvConn = srvConns.first();
        }
      }
      else {
        debug("activateSelectedTree: srvConns==null");
        srvConn = null;
      }

      displayMode = topic.getDisplayMode();
    }

    if(srvConn == null) {
      debug("activateSelectedTree: srvConn==null, no accessable server found");
      return getMsg(ud.lang(),"noAccessableServer");
    }

    // The found topic object becomes the tree root; it is non-null here, because a null topic
    // leaves srvConn null and returns above.
    tree = (ANtree) topic;
    debug("activateSelectedTree: TREEFOLDER_TOPIC, tree="+tree);
    int    usertype         = 0;
    boolean useJavaScript   = true;

    if(ud != null && ud.sd() != null && ud.sd().userInfos() != null) usertype = ud.sd().userInfos().getUserType();
    if(ud != null) useJavaScript = ud.withJavaScript();
    // getTreeSubFolderList receives the user type (0 when unknown) and the JavaScript flag, and
    // the tree it returns is the one used from here on.
    tree = srvConn.getTreeSubFolderList(sessionID,ud.getUsername(),tree.getName(),usertype,useJavaScript,tree);

    debug("activateSelectedTree: activating/resetting tree!...");

    tree.activate();

    debug("activateSelectedTree: generating Topic "+topicname+" ...");
    ANtopic topOb = new ANtopic(srvConn,ud,sessionID,srvConn.getHost(),topicname,topicdesc,ANprotocol.TREEFOLDER_TOPIC,displayMode,tree);

    // A topic without a data pool yields noPagePool, and Userdata keeps its previous topic.
    if(topOb==null || topOb.getDataPool() == null) {
      debug("activateSelectedTree: no page pool!! exiting...");
      return getMsg(ud.lang(),"noPagePool");
    }
    debug("activateSelectedTree: page pool ["+topOb.getDataPool().getRelativePath()+"] generated");

    debug("activateSelectedTree: Topic ["+topicname+"] generated");
    // Selecting a tree clears any order and workflow selection.
    ud.setSelectedOrder("");
    ud.setSelectedWorkflow("");
    ud.setSelectedTreeFolder(topicname);

    ud.setTopic(topOb);

    debug("activateSelectedTree: done!");

    return null;
  }

  /**************************************************************************************/
  private String getItemsForSelectedTopic(Userdata ud,String sessionID) {
    // Delegates to ANservletOps; the select actions treat a non-null result as an error text and
    // show it with the home page as the return target.
    return ANservletOps.getItemsForSelectedTopic(ud);
  }

  /**************************************************************************************/
  private String getBookletsForSelectedTopic(Userdata ud) {
    // Checks and pre-fetches the current topic's booklets. Returns null when there is no server
    // connection, when there are no booklets and after pre-fetching; listEmpty comes back only
    // when the booklet list itself is null. ACTION_SELECT_BOOKLET then uses hasBooklets() to
    // choose the page.
    debug("getBookletsForSelectedTopic: checking Booklets...");
    ANtopic topOb = ud.getTopic(); // Topic ermitteln
    ANclient srvConn = topOb.getServerConnection();

    if(srvConn == null) {
      debug("    ...topic hasn't a valid server connection...");
      debug("                    ...done!");
      return null;
    }

    ANitemList bookletlist = topOb.getTopicBooklets();
    if(bookletlist != null) {
      if(bookletlist.size() <= 0) {
        debug("    ...topic doesn't contain booklets...");
        debug("                    ...done!");
        return null;
      }
      debug("    ..."+bookletlist.size()+" Booklets vorhanden!");
      topOb.preFetchTopicBooklets();
    } else {
      debug("                    ...Booklets=NULL!!");
      return getMsg(ud.lang(),"listEmpty");
    }

    debug("getBookletsForSelectedTopic: done!");
    return null;
  }

  /**************************************************************************************/
  private void openDoublePagePDFHandler(Userdata ud,String jspName,ANformAction action,HttpServletRequest request,
                                                      HttpServletResponse response) throws IOException {
    // Opens the PDF of a double page: the index comes from the copydoublepage parameter or else
    // action.value(), the double item is copied into the topic's data pool, and the browser is
    // redirected to its display JSP.
    boolean cannotCopy = false;
    int dblcount = -1;
    ANdoubleObject dblobj  =  null;
    debug("openDoublePagePDFHandler: COPYDOUBLEPAGE");
    String selDoublePageIndex = request.getParameter("copydoublepage");
    if(selDoublePageIndex == null) selDoublePageIndex = action.value();
    if(selDoublePageIndex != null && ! selDoublePageIndex.equals("")) {
      debug("DoublePageIndex vor="+selDoublePageIndex);
      dblcount = Integer.parseInt(selDoublePageIndex);
      // A negative index marks failure, but the lookup still runs so the error text can name the
      // pages when an object is found.
      cannotCopy = dblcount < 0;

      dblobj = ud.getTopic().findDoubleItem(dblcount);
      if(dblobj == null) debug("DoubleItemsuche mit "+dblcount+" liefert null!");
      else               debug("DoubleItemsuche mit "+dblcount+" erfolgreich");

      // A double page without a cache file ends the request here with no redirect or message
      // written.
      if(dblobj != null && ! dblobj.hasCacheFile()) return;

      if(dblobj != null && ud.getTopic().getDataPool() != null) {
        debug("copying double page "+dblobj);
        if(! ud.getTopic().copyDoubleItem(dblobj,ud.getTopic().getDataPool().getFullname())) cannotCopy = true;
      } else cannotCopy = true;
    } else {
      if(selDoublePageIndex == null) {
        error("COPYDOUBLEPAGE: selDoublePageIndex ist null!!");
      }
      cannotCopy = true;
    }

    // The error text adds the left and right item IDs in quotes and, in brackets, the topic's last
    // error when one is set.
    if(cannotCopy) {
      String msg = getMsg(ud.lang(),"copyDoublePageFailed");
      if(dblobj != null) {
        msg += "\n'";
        if(dblobj.leftItem()  != null) msg += dblobj.leftItem().getId()+" ";
        if(dblobj.rightItem() != null) msg += dblobj.rightItem().getId();
        msg+="'";
        if(ud.getTopic().getLastError()!=null && ! ud.getTopic().getLastError().equals("")) msg += " ("+ud.getTopic().getLastError()+")";
      }
      new HtmlErrMsg(request,ud.lang(),msg,jspName,response);
    } else {
      String pdfJSPname = dblobj.getDisplayJSPName();
      // In special display mode solbevio.jsp receives the display JSP name and the double-page
      // count as query parameters.
      if(ud.getTopic().isSpecDispMode()) {
        redirect(ud.getBaseURL(),"solbevio.jsp?topic="+pdfJSPname+"&pgcount="+dblcount, response);
      }else {
        debug("opening double PDF "+dblobj.getPdfName());
        redirect(ud.getBaseURL(),pdfJSPname, response);
      }
    }
  }

  /****************************************************************************/
  public void redisplayPages(HttpServletRequest request,HttpServletResponse response,Userdata ud) throws IOException {
    // Sends the user back to the item view: to home when there is no topic or nothing is selected,
    // to the tree node page for tree topics, and otherwise to dradanix_pages.jsp after copying
    // overview images. A failed copy deselects the topic and shows an error that leads home.
    boolean getovw;
    // Achtung! im Nachfolgenden findet copyOvwImages statt, sollte nur dann
    // sinnvoll sein, wenn keine stati geloescht wurden etc.!!

    // Topic==null: Topic wird gleich verlassen!
    if(ud.getTopic() == null || ud.nothingSelected()) {
      redirect(ud.getBaseURL(),"dradanix_home.jsp", response);
      return;
    }

    String destjsp = "dradanix_pages.jsp";
    getovw = ud.getTopic().hasTopicItems();

    // ggf. in einem Baum: Auf derselben Seite bleiben
    if(ud.isTreeNodeJSP()) {
      // On a tree node page no overview images are copied.
      destjsp = ud.getTreeNodeJSPname();
      getovw=false;
    }

    // copy of Ovw-Pix
    if(getovw && ! ANservletOps.copyOvwImages(ud,false)) {
      ud.setSelectedItem(null);
      ud.deactivateSelectedTopic();
      String msg = getMsg(ud.lang(),"couldnotCopyOvw");
      new HtmlErrMsg(request,ud.lang(),msg,"dradanix_home.jsp",response);
      return;
    }

    redirect(ud.getBaseURL(),destjsp, response);
  }

  /**************************************************************************************/
  // neue Sortierung der Topic-Liste; dieselbe Spalte nochmal dreht die Richtung um
  private int getNewSort(int oldsort,ANformAction action) {
    // Turns a topic-list sort click into a sort code: name, company and server toggle between an
    // even code and the next odd one, so name gives 1 from oldsort 0 and 0 from any other value.
    // Master always gives 6 and deadline 7, and any other action gives 0.
    int newsort = 0;
    switch(action.id()) {
      case ACTION_TOPICLIST_SORT_BY_NAME:
         if(oldsort==0) newsort=1;
         else           newsort=0; break;
      case ACTION_TOPICLIST_SORT_BY_COMPANY:
         if(oldsort==2) newsort=3;
         else           newsort=2; break;
      case ACTION_TOPICLIST_SORT_BY_SERVER:
         if(oldsort==4) newsort=5;
         else           newsort=4; break;
      case ACTION_TOPICLIST_SORT_BY_MASTER:
         newsort=6; break;
      case ACTION_TOPICLIST_SORT_BY_DEADLINE:
         newsort=7; break;
    }
    return newsort;
  }

  /**************************************************************************************/
  // neue Sortierung der History-Liste; dieselbe Spalte nochmal dreht die Richtung um
  private int getNewHistSort(int oldsort,ANformAction action) {
    // History sort: date toggles between 2 and 3, name between 0 and 1, and kind always gives 4,
    // so two date clicks starting from 2 give 3, then 2.
    int newsort = 0;
    switch(action.id()) {
      case ACTION_HISTORYLIST_SORT_BY_DATE:
         if(oldsort==2) newsort=3;
         else           newsort=2;  break;
      case ACTION_HISTORYLIST_SORT_BY_NAME:
         if(oldsort==0) newsort=1;
         else           newsort=0; break;
      case ACTION_HISTORYLIST_SORT_BY_KIND:
         newsort=4; break;
    }
    return newsort;
  }

  /**************************************************************************************/
  // neue Sortierung der Item-Liste; dieselbe Spalte nochmal dreht die Richtung um
  private int getNewItemsSort(int oldsort,ANformAction action) {
    // Item sort pairs are name 5/6, page 1/2, form 7/12 and status 0/8. A click swaps to the
    // partner code only from the pair's first code, so form gives 12 from 7 and 7 from 12 or any
    // other value. An unknown action gives 5.
    int newsort=5;
    switch(action.id()) {
      case ACTION_ITEMLIST_SORT_BY_NAME:
         if(oldsort==5) newsort=6;
         else           newsort=5; break;
      case ACTION_ITEMLIST_SORT_BY_PAGE:
         if(oldsort==1) newsort=2;
         else           newsort=1; break;
      case ACTION_ITEMLIST_SORT_BY_FORM:
         if(oldsort==7) newsort=12;
         else           newsort=7; break;
      case ACTION_ITEMLIST_SORT_BY_STAT:
         if(oldsort==0) newsort=8;
         else           newsort=0; break;

    }
    debug("getNewItemsSort, oldsort="+ANitemList.displaySort(oldsort)+" => newsort="+ANitemList.displaySort(newsort));
    return newsort;
  }

  /**************************************************************************************/
  private void setOrderlistSort(Userdata ud,ANformAction action) {
    // Each list toggles against its own current sort, so after one click lists that were sorted
    // differently can end on different codes.
    if(ud.getOrderlist() == null) return;
    ud.getOrderlist().setSortBy(getNewSort(ud.getOrderlist().getSortBy(),action));
  }

  /**************************************************************************************/
  private void setWorkflowlistSort(Userdata ud,ANformAction action) {
    if(ud.getWorkflowlist() == null) return;
     ud.getWorkflowlist().setSortBy(getNewSort(ud.getWorkflowlist().getSortBy(),action));;
  }

  /**************************************************************************************/
  private void setTreeFolderlistSort(Userdata ud,ANformAction action) {
    if(ud.getTreeFolderlist() == null) return;
    ud.getTreeFolderlist().setSortBy(getNewSort(ud.getTreeFolderlist().getSortBy(),action));;
  }

  /**************************************************************************************/
  private void setHistorylistSort(Userdata ud,ANformAction action) {
    // Needs a current topic with a history list; otherwise nothing changes.
    if(ud==null || ud.getTopic()==null || ud.getTopic().getHistorylist()==null) return;

    ud.getTopic().getHistorylist().setSortBy(getNewHistSort(ud.getTopic().getHistorylist().getSortBy(),action));;
  }

  /**************************************************************************************/
  private void setItemlistSort(Userdata ud,ANformAction action) {
    if(ud==null || ud.getTopic()==null || ud.getTopic().getTopicItems()== null) return;

    // The item sort is kept on the topic, the same place where checkItemListOptions stores it.
    int sort = getNewItemsSort(ud.getTopic().getSort(),action);
    ud.getTopic().setSort(sort);
  }

  /*******************************************************************************************/
  // an das aufrufende JavaScript wird ein Antwortstream gesendet
  protected void sendResult(HttpServletResponse response,String result) throws IOException {
    // Writes result as a UTF-8 plain-text body for the calling script and closes the stream, so
    // this must be the last output of the request.
    response.setContentType("text/plain;charset=UTF-8");
    ServletOutputStream os = response.getOutputStream();

    os.print(result);
    os.close();
  }

  /*******************************************************************************************/
  private static void infoFooter(String username) {
    Runtime s_runtime = Runtime.getRuntime();
    // Used memory is total heap minus free heap, so 512 MB total and 200 MB free give 312 MB.
    long used_memory = s_runtime.totalMemory() -  s_runtime.freeMemory();
    info("----------------------------------------------------------");
    if(username != null && ! username.equals(""))
       info(">>> User "+username+" is logging out from WebCheck... ");
    else
       info(">>> Logging out from WebCheck... ");
    info(">>> Memory use: total="+ANbase.mb(s_runtime.totalMemory())+", free="+ANbase.mb(s_runtime.freeMemory())+" => used="+ANbase.mb(used_memory));

	info("...done [logout]  <<<<-------------------------- !!!!! ---");
  }

  /**************************************************************************************/
  //Process the HTTP POST request
  @Override
  protected void doPost(HttpServletRequest request,HttpServletResponse response)throws ServletException, IOException {
    // Main entry for form and script requests. It resolves the action, checks session, Userdata
    // and server connection, and picks up the optional Maildata, Doublepagedata and Uploaddata
    // from the session. It then runs the case for the action ID.
    String       msg              = "";
    Userdata     ud               = null;
    String       item             = "";
    boolean      cannotCopy       = false;
    boolean      getovw           = true;
    String       destjsp          = "dradanix_home.jsp";
    ANitemObject obj              = null;
    ANbookletObject bkl           = null;
    String       selPageIndex     = "";
    String       selBookletIndex  = "";
    String       selTreeFolder    = "";
    String       selWorkflow      = "";
    String       selOrder         = "";
    String       selDoublePageIndex = "";

    if(request == null) {
      debug("doPost: HttpServletRequest request == null!!!");
      return;
    }

    // getAction is tried first and findAction second; a request that neither recognises is logged
    // with its parameters and gets no response.
    ANformAction action = actions.getAction(request,false);
    if(action == null)  {
      action = actions.findAction(request,false);
      if(action == null) {
        debugListRequestElements(request);
        debug("requested action not found!");
        return;
      }
    }

    // The stored error message is cleared for every action except ACTION_BACK, whose case clears
    // it itself.
    if(action.id() != ACTION_BACK) Userdata.clearErrorMsg();

    // get HTTP-Session
    debug("checking Http-Session...");
    HttpSession httpSession = request.getSession();
    if(httpSession == null) {
      Userdata.setErrorMsg("_ALL.invalidSession");
      if(action.id() != ACTION_LOGOUT) {
        Userdata.setErrorMsg("_ALL.invalidSession");
      } else Userdata.clearErrorMsg();
      msg = getMsg(ud.lang(),"","invalidSession");
      error("httpSession ist null: "+msg);
      redirect("","../dradanix",response);
      return;
    } else debug("...done [Http-Session].");
    
    // hole sessionID fuer Statusgleichstellungen
    String sessionID = httpSession.getId();

    // Email-Infos holen
    debug("Maildata aus Session holen...");
    // Maildata is optional: without it ACTION_MAIL skips the prefill and returns to the current
    // page instead of opening the mail form.
    Maildata Mail = (Maildata) httpSession.getAttribute("Maildata");
    if(Mail==null) {info("Maildata aus Session ist NULL => keine Mails moeglich!");}
    debug("...done [Maildata]");

    // double page data
    Doublepagedata dpd = (Doublepagedata) httpSession.getAttribute("Doublepagedata");
    // Without Doublepagedata the double-page actions redirect to the pages or home view instead.
    if (dpd == null) {info("Doublepagedata aus Session ist NULL!");}
    debug("...done [Doublepagedata]");

    // get old Userdata from session
    debug("Userdata aus Session holen...");
    ud = (Userdata) httpSession.getAttribute("Userdata");
    // Userdata must exist and be logged in; otherwise the error key is set, except for logout,
    // which clears it, and the user goes to index.jsp. German is the fallback language when there
    // is no Userdata.
    if(ud == null || ! ud.getLoggedIn()) {
      if(action.id() != ACTION_LOGOUT) {
        Userdata.setErrorMsg("_ALL.invalidSession");
      } else Userdata.clearErrorMsg();
      String lang = null;
      if(ud == null) lang = "German";
      else           lang = ud.lang();
      msg = getMsg(lang,"","invalidSession");
      error("...Userdata ist null: "+msg);
      redirect("","index.jsp",response);
      httpSession.removeAttribute("myConnection");
      return;
    } else debug("...done [Userdata]");

    // get connection to ANserver from session
    debug("Connection to ANserver aus Session holen...");
    // A lost server connection also deletes the session's page pools before the user is marked
    // logged out.
    if(ud.sd().srvConn() == null || ! ud.sd().srvConn().isConnected()) {
      ANpools.deleteAll(sessionID);
      ud.setLoggedIn(false);
      if(action.id() != ACTION_LOGOUT) {
        Userdata.setErrorMsg("_ALL.invalidSession");
      } else Userdata.clearErrorMsg();
      msg = getMsg(ud.lang(),"invalidSession");
      debug("...isConnected=FALSE "+msg);
      redirect("","../dradanix",response);
      return;
    } else debug("...done [Connection to ANserver]");

    // get locale from session (not used yet)
    Locale locale = (Locale) httpSession.getAttribute("myLocale");

    // get Uploaddata from session
    debug("Uploaddata aus Session holen...");
    // Uploaddata is handed the current Userdata on every request that reaches this point.
    Uploaddata uld = (Uploaddata) httpSession.getAttribute("Uploaddata");
    if (uld != null && ud != null) {
      uld.setUserdata(ud);
    }
    debug("...done [Uploaddata].");

    // jspName is the page the request came from; message and error pages use it as their return
    // target.
    String jspName = ud.getJspName();

    // default
    int itemcount   =   -1;

    // Antwort an JavaScript
    String result = null;

    debug("ACTION="+action);

    if(action == null) return;
    switch(action.id()) {
      case ACTION_LOGOUT:
          // Statuses on the page are stored first. With pending changes on the pages view, a
          // yes/no page asks whether to save them, and its IDs route to logoutsavestatus and
          // logoutdontsavestatus, which finish the logout.
          assignNewStatus(ud,sessionID,request);
          // if an itemlist and items are available:
          //  Create a confirmation message for releasing status with
          //  possibility of cancellation
          if(ud.getJspName().equals("dradanix_pages.jsp") && hasNewStatus(ud,request,-1)) {
            msg=getMsg(ud.lang(),"notCommitted");
            ud.setYesNo_Msg("","",msg);
            ud.setYesNo_IDs("dradanix_home","logoutsavestatus","logoutdontsavestatus");
            redirect(ud.getBaseURL(),"yesno.jsp", response);
            return;
          }
          ud.deactivateSelectedTopic();
          Userdata.clearErrorMsg();
          // The redirect to the base URL is issued before logout(request) releases the session
          // state.
          redirect(ud.getBaseURL(),"",response);
          logout(request);
          break;
      case ACTION_NEW_PASSWORD:
          displayMsg(jspName,"newpw.jsp",ud,response);
          break;
      case ACTION_SELECT_ORDER:
          // The order name is the part of action.value() after its first colon; an empty result
          // ends the case without a response.
          selOrder = getTopicID(action.value());
          if(selOrder == null || selOrder.equals("")) break;
          debug("ACTION_SELECT_ORDER: ordername="+selOrder);
          // Activation and item loading run in order; an error from either deactivates the topic
          // and shows the message with home as the return page.
          msg = activateSelectedTopic(selOrder,ud,sessionID,ANprotocol.I2K_ORDER_TOPIC);
          if(msg==null) msg = getItemsForSelectedTopic(ud,sessionID);
          if(msg != null) {
            ud.deactivateSelectedTopic();
            debug("ACTION_SELECT_ORDER: Fehler: "+msg);
            new HtmlErrMsg(request,ud.lang(),msg,"dradanix_home.jsp",response);
            return;
          }
          redirect(ud.getBaseURL(),"dradanix_pages.jsp",response);
          break;
      case ACTION_SEND_SELECTIONS:
          // Statuses are stored before the permission check, so they remain in the items even when
          // editing is refused.
          assignNewStatus(ud,sessionID,request);

          if(! ud.hasEditPermission()) {
            displayMsg(jspName,"dradanix_noperm.jsp",ud,response);
            return;
          } else if(hasNewStatus(ud,request,-1)) {
            sendStatus(ud,sessionID,request);
          } else {
            msg = getMsg(ud.lang(),"noStatusChanged");
            new HtmlStrMsg(request,ud.lang(),msg,jspName,response);
            return;
          }

          redirect(ud.getBaseURL(),"dradanix_pages.jsp",response);
          break;
      case ACTION_REREAD_PAGES:
          assignNewStatus(ud,sessionID,request);
          // After readItems(false) the pending commit and mailing flags are cleared, so earlier
          // unsent changes are dropped.
          ud.getTopic().readItems(false);
          ANitemList itemlist = ud.getTopic().getTopicItems();
          if(itemlist == null) {
            msg = getMsg(ud.lang(),"pagelistNIL");
            new HtmlErrMsg(request,ud.lang(),msg,"dradanix_home.jsp",response);
            return;
          } else {
            itemlist.clearCommitStatus();
            itemlist.clearMailingStatus();
          }
          redisplayPages(request,response,ud);
          break;

      case ACTION_STATUS_FORPRINT:
      case ACTION_STATUS_FORCORRECTION:
          if(! ud.hasEditPermission()) {
            displayMsg(jspName,"dradanix_noperm.jsp",ud,response);
            return;
          } else {
            // The flag is true for status-forprint, so items move to status 1;
            // status-forcorrection moves them to 2.
            changeStatusForAll(ud,sessionID,request,action.id() == ACTION_STATUS_FORPRINT,false);
          }
          redirect(ud.getBaseURL(),"dradanix_pages.jsp",response);
          break;

      case ACTION_REREAD_TOPICS:
          // sort carries over between lists: each list keeps its own old sort when it exists,
          // otherwise it takes the value read for the previous list, or 0. An order list sorted 3
          // with no workflow list yet gives the new workflow list sort 3.
          int sort=0;
          // get possibly changed orderlist from the webcheck server(s).
          // (so more than one servers could be asked)
          if(ud.getUserInfos().allowViewOrder()) {
            // preserve sort order
            if(ud.getOrderlist() != null) sort = ud.getOrderlist().getSortBy();
            // order
            ANorderList orderlist = ud.sd().srvConn().getOrderList(ud,sessionID,ud.getUsername());
            // The server connection set supplies a new list, and sort and display name mode are
            // put back on it before it replaces the stored one.
            orderlist.setSortBy(sort);
            orderlist.setDispNameMode(ud.getTopicDispNameMode());
            ud.setOrderlist(orderlist);
          } else ud.setOrderlist(null);
          if(ud.getUserInfos().allowViewWorkflow()) {
            if(ud.getWorkflowlist() != null) sort = ud.getWorkflowlist().getSortBy();
            // workflow
            ANworkflowList workflowlist = ud.sd().srvConn().getWorkflowList(ud,sessionID,ud.getUsername());
            workflowlist.setSortBy(sort);
            workflowlist.setDispNameMode(ud.getTopicDispNameMode());
            ud.setWorkflowlist(workflowlist);
          } else ud.setWorkflowlist(null);
          if(ud.getUserInfos().allowViewTreeFolder()) {
            if(ud.getTreeFolderlist() != null) sort = ud.getTreeFolderlist().getSortBy();
            // treefolderlist
            ANtreeFolderList treefolderlist = ud.sd().srvConn().getTreeFolderList(ud,sessionID,ud.getUsername());
            treefolderlist.setSortBy(sort);
            treefolderlist.setDispNameMode(ud.getTopicDispNameMode());
            ud.setTreeFolderlist(treefolderlist);
          } else ud.setTreeFolderlist(null);
          // Rereading the topic lists always leaves the current topic.
          ud.deactivateSelectedTopic();
          redirect(ud.getBaseURL(),"dradanix_home.jsp",response);
          break;

      case ACTION_REREAD_HISTORY:
          // A failed history fetch returns to the pages view or the tree node page with an error
          // message.
          if(! ANservletOps.getTopicHistory(ud)) {
      	   	destjsp = "dradanix_pages.jsp";
      	   	if(ud.isTreeNodeJSP()) destjsp = ud.getTreeNodeJSPname();
      	    msg = getMsg(ud.lang(),"couldnotGetHistory");
            new HtmlErrMsg(request,ud.lang(),msg,destjsp,response);
        	  return;
          }
          redirect(ud.getBaseURL(),"dradanix_protocol.jsp",response);
          break;

      case ACTION_ICON_COPYPAGE:
      case ACTION_COPYPAGE:
          cannotCopy   = false;
          int count      = -1;
          obj          = null;
          // COPYPAGE takes the item count from action.value(); ICON_COPYPAGE prefers the
          // icon_copypage parameter and falls back to action.value().
          if(action.id() == ACTION_COPYPAGE) {
            debug("COPYPAGE*");
            selPageIndex = action.value();
          } else {
            debug("ICON_COPYPAGE*");
            debug("action.value="+action.value());
            selPageIndex = request.getParameter("icon_copypage");
            debug("ICON_COPYPAGE* icon_copypage, selPageIndex="+selPageIndex);
            if(selPageIndex == null) selPageIndex = action.value();
          }
          if(selPageIndex != null && ! selPageIndex.equals("")) {
            debug("PageIndex vor="+selPageIndex);
            // The count identifies the item through findItem; a negative count already marks
            // failure.
            count = Integer.parseInt(selPageIndex);
            cannotCopy = count < 0;

            obj = ud.getTopic().findItem(count);
            if(obj == null) debug("Itemsuche mit PgNum "+count+" liefert null!");
            else            debug("Item found with PgNum "+count+" "+obj);

            // fuer badStatus wird kein Pdf angefordert
            if(obj != null && obj.badStatus()) {
              // Items with a bad status are not fetched; displayPDF.jsp receives the count, and
              // the random x parameter makes each redirect URL different.
              debug("badStatus ["+obj.badStatusBubbleHelp(ud.lang())+"]: redirecting to displayPDF.jsp...");
              redirect(ud.getBaseURL(),"displayPDF.jsp?pgcount="+count+"&x="+Math.random(),response);
              return;
            }

            // In special display mode nothing is copied and cannotCopy is set, yet the check below
            // still shows the item through solbevio.jsp when the item exists.
            if(obj == null || ud == null || ud.getTopic()==null || ud.getTopic().isSpecDispMode()) {
              if (ud.getTopic()==null) debug("...cannot copy: ud.getTopic()==null");
              else if(ud.getTopic().isSpecDispMode()) debug("...cannot copy: isSpecDispMode()");
              else debug("...cannot copy: obj==null etc.");
              cannotCopy = true;
            } else {
              debug("getting page from server...");
              if(obj != null && ud.getTopic().getDataPool() != null) {
                debug("copying page "+obj.getId()+", topictype="+ud.getTopic().getTopicType());
                if(! ud.getTopic().copyItem(obj,ud.getTopic().getDataPool().getFullname())) cannotCopy = true;
              } else { debug("...cannot copy 1"); cannotCopy = true; }
            }
          } else {
            if(selPageIndex == null) {
              error("ICON_COPYPAGE: selPageIndex ist null!!");
            }
            cannotCopy = true;
          }

          // An error appears for a failed copy outside special display mode and always for a
          // missing item; special mode with a found item skips the error even though no copy ran.
          if((cannotCopy && ! ud.getTopic().isSpecDispMode()) || obj == null) {
            debug("displaying errormsg...");
            msg = getMsg(ud.lang(),"copyPageFailed");
            if(obj != null)msg += "\n'"+obj.getId()+"'";
            if(ud.getTopic().getLastError()!=null && ! ud.getTopic().getLastError().equals("")) msg += " ("+ud.getTopic().getLastError()+")";
            new HtmlErrMsg(request,ud.lang(),msg,jspName,response);
          } else {
            debug("displaying page...");

            // The item names the JSP that shows its PDF, and a random x parameter is appended in
            // both branches.
            String pdfNameForDisplayJSP = obj.getPDFdisplayJSPName();

            if(ud.getTopic().isSpecDispMode()) {
              debug("  solbevio.jsp...");
              redirect(ud.getBaseURL(),"solbevio.jsp?topic="+pdfNameForDisplayJSP+"&pgcount="+count+"&x="+Math.random(), response);
            } else {
              debug("  pdfNameForDisplayJSP... ["+pdfNameForDisplayJSP+"]");
              redirect(ud.getBaseURL(),pdfNameForDisplayJSP+"?x="+Math.random(), response);
            }
          }
          break;
      case ACTION_MAIL:
          assignNewStatus(ud,sessionID,request);

          if(hasNewStatus(ud,request,-1)) {
            // With pending changes the mail form is prefilled only when one of them is negative,
            // and the statuses are committed either way; with no changes the form is prefilled
            // whenever Maildata exists.
            boolean hasNewBad = hasNewBadStatus(ud);
            if(hasNewBad && Mail != null) {
              tranferMailInfos(ud,request,Mail);
            }
            sendStatus(ud,sessionID,request);
          } else if(Mail != null) {
              tranferMailInfos(ud,request,Mail);
          }
          // Without Maildata the user returns to the current JSP.
          if(Mail != null) redirect(ud.getBaseURL(),"mail.jsp",response);
          else {
            jspName = ud.getJspName();
            redirect(ud.getBaseURL(),jspName,response);
          }
          break;
      case ACTION_LISTTYPETEXT:
      case ACTION_LISTTYPEICON:
          item  = request.getParameter("listtypetext");

          if( action.id() == ACTION_LISTTYPETEXT) {
            debug("LISTTYPE changed to TEXT");
            // Text lists always show single pages; icon lists keep the current page mode.
            ud.setPageListType(User.LIST_AS_TEXT);
            // again single pages
            ud.getTopic().getTopicItemListView().setDispAsSinglePages();
          }
          else {
            debug("LISTTYPE changed to ICON");
            ud.setPageListType(User.LIST_AS_ICON);
          }

          redisplayPages(request,response,ud);
          break;
      case ACTION_LOGOUT_ABORT:
        // Cancelling the logout dialog keeps the session and returns to the pages view.
        redirect(ud.getBaseURL(),"dradanix_pages.jsp",response);
        return;

      case ACTION_LOGOUT_SAVESTATUS:
        // No break: after committing, execution falls through into the don't-save case, which
        // performs the logout.
        sendStatus(ud,sessionID,request);

      case ACTION_LOGOUT_DONTSAVESTATUS:
          // The same logout steps as ACTION_LOGOUT when there are no pending changes.
          ud.deactivateSelectedTopic();
          Userdata.clearErrorMsg();
          redirect(ud.getBaseURL(),"",response);
          logout(request);
          break;

      case ACTION_PDFNEWWINDOW:
      case ACTION_PDFSAMEWINDOW:

          boolean pdfNewWindow = action.id() == ACTION_PDFNEWWINDOW;
          ud.setPDFinNewWindow(pdfNewWindow);
          redisplayPages(request,response,ud);
          break;

      case ACTION_PREF_OKAY:
      case ACTION_PREF_CANCEL:
          //Ok: Daten uebergeben
          if(action.id() == ACTION_PREF_OKAY) {
            // Only OK applies the form values; cancel just redisplays.
            processUserPreferences(ud,request);
          }
          redisplayPages(request,response,ud);
          break;
      case ACTION_ABOUT:
          // Choosing About while already on that page returns to the item view instead of opening
          // it again; Version below does the same.
          if(ud.getJspName().equals("dradanix_about.jsp")) {
            redisplayPages(request,response,ud);
            return;
          }

          ud.setSelectedItem(null);
          displayMsg(jspName,"dradanix_about.jsp",ud,response);
          break;

      case ACTION_VERSION:
          if(ud.getJspName().equals("dradanix_version.jsp")) {
            redisplayPages(request,response,ud);
            return;
          }

          ud.setSelectedItem(null);
          displayMsg(jspName,"dradanix_version.jsp",ud,response);
          break;

      case ACTION_SELECT_WORKFLOW:
          selWorkflow = getTopicID(action.value());
          if(selWorkflow == null || selWorkflow.equals("")) break;
          debug("ACTION_SELECT_WORKFLOW: workflow name="+selWorkflow);
          msg = activateSelectedTopic(selWorkflow,ud,sessionID,ANprotocol.WORKFLOW_TOPIC);
          if(msg==null) msg = getItemsForSelectedTopic(ud,sessionID);
          if(msg != null) {
            ud.deactivateSelectedTopic();
            debug("ACTION_SELECT_WORKFLOW: Fehler: "+msg);
            new HtmlErrMsg(request,ud.lang(),msg,"dradanix_home.jsp",response);
            return;
          }
          redirect(ud.getBaseURL(),"dradanix_pages.jsp",response);
          break;
      case ACTION_UPLOAD:
          // The upload page is chosen by whether JavaScript is enabled on Userdata.
          if(!ud.getJavaScriptEnabled()) redirect(ud.getBaseURL(),"upload.jsp",response);
          else redirect(ud.getBaseURL(),"upload_JS.jsp",response);
          break;
      case ACTION_HISTORY:
          if(! ANservletOps.getTopicHistory(ud)) {
      	   	msg = getMsg(ud.lang(),"couldnotGetHistory");
      	   	destjsp = "dradanix_pages.jsp";
      	   	if(ud.isTreeNodeJSP()) destjsp = ud.getTreeNodeJSPname();
            new HtmlErrMsg(request,ud.lang(),msg,destjsp,response);
        		return;
          }
          redirect(ud.getBaseURL(),"dradanix_protocol.jsp",response);
          break;
      case ACTION_CLOSE:
          redisplayPages(request,response,ud);
          break;
      case ACTION_BACK:
          Userdata.clearErrorMsg();
          // Returns to the page stored by displayMsg; when none is stored, nothing is written.
          returnFromMsg(response,ud);
          break;
      case ACTION_HOME:
           // Home and the order menu entry act alike: they clear the selected item, leave the
           // topic and show the home page.
           ud.setSelectedItem(null);
           ud.deactivateSelectedTopic();
           redirect(ud.getBaseURL(),"dradanix_home.jsp",response);
           break;
      case ACTION_ORDER:
          ud.setSelectedItem(null);
          ud.deactivateSelectedTopic();
          redirect(ud.getBaseURL(),"dradanix_home.jsp",response);
          break;
      case ACTION_HELP:
          ud.setSelectedItem(null);
          displayMsg(jspName,"dradanix_help.jsp",ud,response);
          break;
      case ACTION_LANG:
          String lang = action.value();
          debug("ACTION_LANG --> "+lang);
          // The new language is applied with the HTTP session, and the user stays on the current
          // page.
          ud.setLanguage(lang,httpSession);
          debug("ACTION_LANG, switching to pg "+jspName);
          redirect(ud.getBaseURL(),jspName,response);
          break;
      case ACTION_SCROLL_HISTORYLIST_BACKWARD:
         case ACTION_SCROLL_HISTORYLIST_ONE_BACKWARD:
         case ACTION_SCROLL_HISTORYLIST_START:
      case ACTION_SCROLL_HISTORYLIST_FORWARD:
         case ACTION_SCROLL_HISTORYLIST_ONE_FORWARD:
         case ACTION_SCROLL_HISTORYLIST_END:
          // paged receives the scroll call's result, but the protocol page is redisplayed either
          // way.
          boolean paged=false;
          if(action.id() == ACTION_SCROLL_HISTORYLIST_BACKWARD ||
             action.id() == ACTION_SCROLL_HISTORYLIST_ONE_BACKWARD ||
             action.id() == ACTION_SCROLL_HISTORYLIST_START) {
            if(action.id() == ACTION_SCROLL_HISTORYLIST_BACKWARD) paged=ud.getTopic().prevHistoryPage();
            else if(action.id() == ACTION_SCROLL_HISTORYLIST_ONE_BACKWARD) paged=ud.getTopic().prevHistoryLine();
            else  paged=ud.getTopic().toHistoryStart();
          } else {
            if(action.id() == ACTION_SCROLL_HISTORYLIST_FORWARD) paged=ud.getTopic().nextHistoryPage();
            else if(action.id() == ACTION_SCROLL_HISTORYLIST_ONE_FORWARD) paged=ud.getTopic().nextHistoryLine();
            else paged=ud.getTopic().toHistoryEnd();
          }

          redirect(ud.getBaseURL(),"dradanix_protocol.jsp",response);
          break;
      case ACTION_SCROLL_LIST_BACKWARD:
         case ACTION_SCROLL_LIST_ONE_BACKWARD:
         case ACTION_SCROLL_LIST_START:
      case ACTION_SCROLL_LIST_FORWARD:
         case ACTION_SCROLL_LIST_ONE_FORWARD:
         case ACTION_SCROLL_LIST_END:

          // Statuses set on the visible page are stored before paging, so they survive a move to
          // another part of the list.
          assignNewStatus(ud,sessionID,request);

          paged=false;
          if(action.id() == ACTION_SCROLL_LIST_BACKWARD ||
             action.id() == ACTION_SCROLL_LIST_ONE_BACKWARD ||
             action.id() == ACTION_SCROLL_LIST_START) {
            if(action.id() == ACTION_SCROLL_LIST_BACKWARD) paged=ud.getTopic().getPager().prevPage();
            else if(action.id() == ACTION_SCROLL_LIST_ONE_BACKWARD) paged=ud.getTopic().getPager().prevLine();
            else  paged=ud.getTopic().getPager().toStart();
          } else {
            if(action.id() == ACTION_SCROLL_LIST_FORWARD) paged=ud.getTopic().getPager().nextPage();
            else if(action.id() == ACTION_SCROLL_LIST_ONE_FORWARD) paged=ud.getTopic().getPager().nextLine();
            else paged=ud.getTopic().getPager().toEnd();
          }

          redirect(ud.getBaseURL(),"dradanix_pages.jsp",response);
          break;
      case ACTION_REDISPLAY:
          // checkItemListOptions fails only for a null ud, which the session checks above exclude,
          // so this case redisplays the current page with the new options.
          if(! checkItemListOptions(ud,request)) {
            msg = getMsg(ud.lang(),"pagelistNIL");
            new HtmlErrMsg(request,ud.lang(),msg,"../dradanix",response);
            ud.setLoggedIn(false);
            return;
          }

          redirect(ud.getBaseURL(),jspName, response);

          break;
      case ACTION_PAGES:
          ud.setSelectedItem(null);
          redisplayPages(request,response,ud);
          break;

      case ACTION_PREFER_PAGES:
          ud.setSelectedItem(null);
          redirect(ud.getBaseURL(),"dradanix_prefer.jsp",response);
          break;

      case ACTION_PREFER_TOPICS:
          ud.setSelectedItem(null);
          ud.deactivateSelectedTopic();
          redirect(ud.getBaseURL(),"dradanix_prefer_topic.jsp",response);
          break;

      case ACTION_START_DOUBLEPAGES:
          // Double pages need a selection and Doublepagedata; the start page from startdoublepages
          // or action.value() must be an integer, or parseInt throws.
          if(ud.nothingSelected()) {
            redirect(ud.getBaseURL(),"dradanix_home.jsp",response);
            return;
          }
          if (dpd == null) {
            redirect(ud.getBaseURL(),"dradanix_pages.jsp",response);
            return;
          }
          int pg=-1;
          selDoublePageIndex = request.getParameter("startdoublepages");
          if(selDoublePageIndex == null) selDoublePageIndex = action.value();
          pg = Integer.parseInt(selDoublePageIndex);
          if (ud.getTopic().hasTopicItems()) {
            // The double-page data takes the topic's items and moves to page pg before the view
            // opens; with no items the view opens unchanged.
            dpd.setItemlist(ud,ud.getTopic().getTopicItems());
            dpd.gotoPage(pg);
          }
          displayMsg(jspName,"dradanix_doublepages.jsp",ud,response);
          break;

      case ACTION_LISTTYPEDOUBLEPAGES:
      case ACTION_LISTTYPESINGLEPAGES:
          if(ud.getTopic()==null || ud.nothingSelected()) {
            redirect(ud.getBaseURL(),"dradanix_home.jsp",response);
            break;
          }
          if (dpd == null) {
            redirect(ud.getBaseURL(),"dradanix_home.jsp",response);
            break;
          }
          // Only the topic's display mode changes here; redisplayPages then builds the view with
          // it.
          if(action.id() == ACTION_LISTTYPEDOUBLEPAGES) {
            ud.getTopic().setDispAsDoublePages();
          } else {
            ud.getTopic().setDispAsSinglePages();
          }
          redisplayPages(request,response,ud);
          break;

        case ACTION_COPYDOUBLEPAGE:
          openDoublePagePDFHandler(ud,jspName,action,request,response);
          break;

        case ACTION_SELECT_TREEFOLDER:
            // The part after the first colon is HTML-decoded before it is used as the folder key.
            selTreeFolder = ANbase.decodeSpecCharsFromHTML(getTopicID(action.value()));

            if(selTreeFolder == null || selTreeFolder.equals("")) break;

            // Without JavaScript the folder opens like an order or workflow. With JavaScript the
            // tree is loaded, and a tree without children loads its items at once while any other
            // shows the tree node page.
            if(! ud.withJavaScript()) {
                debug("ACTION_SELECT_TREEFOLDER: treeFolder name="+selTreeFolder);
                msg = activateSelectedTopic(selTreeFolder,ud,sessionID,ANprotocol.TREEFOLDER_TOPIC);
                if(msg==null) msg = getItemsForSelectedTopic(ud,sessionID);
                if(msg != null) {
                  ud.deactivateSelectedTopic();
                  debug("ACTION_SELECT_TREEFOLDER: Fehler: "+msg);
                  new HtmlErrMsg(request,ud.lang(),msg,"dradanix_home.jsp",response);
                  return;
                }
                redirect(ud.getBaseURL(),"dradanix_pages.jsp",response);
                break;
            } else {
                debug("ACTION_SELECT_TREEFOLDER: action-value="+action.value());
                debug("ACTION_SELECT_TREEFOLDER: treeNode name="+selTreeFolder);
                msg = activateSelectedTree(selTreeFolder,ud,sessionID);
                if(msg==null && ud.getTopic()!=null) {
                  // bei JavaScript-Treeliste: wenn keine Verzweigungen, wird
                  // gleich die Itemliste geladen, sonst die Baumseite angezeigt
                  if(ud.getTopic().getFolderTree() != null &&
                    ud.getTopic().getFolderTree().withoutChilds()) {
                    msg = getItemsForSelectedTopic(ud,sessionID);
                    if(msg != null) {
                      ud.deactivateSelectedTopic();
                      debug("ACTION_SELECT_TREEFOLDER: Fehler: "+msg);
                      new HtmlErrMsg(request,ud.lang(),msg,"dradanix_home.jsp",response);
                      return;
                    }
                    redirect(ud.getBaseURL(),"dradanix_pages.jsp",response);
                    break;
                  } else
                    redirect(ud.getBaseURL(),ud.getTreeNodeJSPname(),response);
                  break;
                }

                // Reached when activateSelectedTree returned an error or left no topic.
                ud.deactivateSelectedTopic();
                debug("ACTION_SELECT_TREEFOLDER: Fehler: "+msg);
                new HtmlErrMsg(request,ud.lang(),msg,"dradanix_home.jsp",response);
                return;
            }

        case ACTION_SELECT_TREENODE:
          // Node selection requires a current topic; without a folder tree the case ends with no
          // response written.
          String nodeid = action.value();
            debug("ACTION_SELECT_TREENODE: nodeID (action-value)="+nodeid);

            if(ud.getTopic()==null) {
              debug("ACTION_SELECT_TREENODE: topic == null!");
              redirect(ud.getBaseURL(),"dradanix_home.jsp",response);
              return;
          }

          ANtree tree = ud.getTopic().getFolderTree();
          debug("ACTION_SELECT_TREENODE: tree="+tree);

          if(tree==null) break;

          selTreeFolder = ANbase.decodeSpecCharsFromHTML(getTopicID(nodeid));
          // The node ID is derived from the decoded part after the first colon through
          // ANtopicObject.getIdFromUniqueID.
          String id = ANtopicObject.getIdFromUniqueID(selTreeFolder);

          msg = null;
          debug("ACTION_SELECT_TREENODE, activating node "+id+"...");
          // A failed activation is only logged, and the leaf check below runs on whatever node the
          // tree then reports as active.
          boolean activated = tree.activateNode(id);
          if(activated) debug("...done [activating node]");
          else          debug("...failed! [activating node]");

          // A leaf loads its items and opens the pages view; any other node shows the tree node
          // page.
          if(tree.activeNodeIsLeaf()) {
            debug("ACTION_SELECT_TREENODE, activeNodeIsLeaf!");
            msg = ANservletOps.getItemsForNode(ud);
            if(msg != null) {
              ud.deactivateSelectedTopic();
              debug("ACTION_SELECT_TREENODE: Fehler: "+msg);
              new HtmlErrMsg(request,ud.lang(),msg,"dradanix_home.jsp",response);
              return;
            }
            redirect(ud.getBaseURL(),"dradanix_pages.jsp",response);
            break;
          }else
            redirect(ud.getBaseURL(),ud.getTreeNodeJSPname(),response);

          break;

        case ACTION_TOPICLIST_SORT_BY_NAME:
        case ACTION_TOPICLIST_SORT_BY_COMPANY:
        case ACTION_TOPICLIST_SORT_BY_SERVER:
        case ACTION_TOPICLIST_SORT_BY_MASTER:
        case ACTION_TOPICLIST_SORT_BY_DEADLINE:
            // Each topic list the user may view gets its new sort, and the home page is shown.
            if(ud.getUserInfos().allowViewOrder()) setOrderlistSort(ud,action);
            if(ud.getUserInfos().allowViewWorkflow()) setWorkflowlistSort(ud,action);
            if(ud.getUserInfos().allowViewTreeFolder()) setTreeFolderlistSort(ud,action);
            redirect(ud.getBaseURL(),"dradanix_home.jsp",response);
            break;

        case ACTION_HISTORYLIST_SORT_BY_DATE:
        case ACTION_HISTORYLIST_SORT_BY_NAME:
        case ACTION_HISTORYLIST_SORT_BY_KIND:
            setHistorylistSort(ud,action);
            redirect(ud.getBaseURL(),"dradanix_protocol.jsp",response);
            break;

        case ACTION_ITEMLIST_SORT_BY_NAME:
        case ACTION_ITEMLIST_SORT_BY_PAGE:
        case ACTION_ITEMLIST_SORT_BY_FORM:
        case ACTION_ITEMLIST_SORT_BY_STAT:
            setItemlistSort(ud,action);
            redisplayPages(request,response,ud);
            break;

        case ACTION_BALLONTIPS_ON:
        case ACTION_BALLONTIPS_OFF:
            // Balloon tips are set on the topic, so a selected topic is required; otherwise the
            // home page is shown.
            if(ud.getTopic() == null || ud.nothingSelected()) {
              redirect(ud.getBaseURL(),"dradanix_home.jsp",response);
            }
            else { ud.getTopic().setImgBalloontips(action.id() == ACTION_BALLONTIPS_ON);
              redisplayPages(request,response,ud);
            }
            break;

        case ACTION_SELECT_BOOKLET:
            selOrder = getTopicID(action.value());
            if(selOrder != null && ! selOrder.equals("")) {
              debug("ACTION_SELECT_BOOKLET: ordername="+selOrder);
              // A booklet selection activates the order topic; a current topic outside order mode
              // ends the request with no response.
              msg = activateSelectedTopic(selOrder,ud,sessionID,ANprotocol.I2K_ORDER_TOPIC);
              if(ud.getTopic()!=null && ! ud.getTopic().isOrderMode()) return;

              if(msg==null) msg = getBookletsForSelectedTopic(ud);
              if(msg != null) {
                new HtmlErrMsg(request,ud.lang(),msg,"dradanix_home.jsp",response);
                return;
              }

              cannotCopy = false;
              // With booklets the booklet page opens; otherwise the request falls through to the
              // home page.
              if(ud.getTopic()!=null && ud.getTopic().hasBooklets()) {
                redirect(ud.getBaseURL(),"dradanix_booklets.jsp",response);
                return;
              }
              debug("ACTION_SELECT_BOOKLET: topic == null oder keine Booklets!!");
            }
            redirect(ud.getBaseURL(),"dradanix_home.jsp",response);
            break;

        case ACTION_COPYBOOKLET:
          selBookletIndex = "";
          cannotCopy = false;
          bkl        = null;

          // The booklet index comes from the copybooklet parameter, else from action.value(); the
          // found booklet is marked as loading before it is copied into the data pool.
          selBookletIndex = request.getParameter("copybooklet");
          if(selBookletIndex == null) selBookletIndex = action.value();
          if(selBookletIndex != null && ! selBookletIndex.equals("")) {
            debug("BookletIndex vor="+selBookletIndex);
            count = -1;
            count = Integer.parseInt(selBookletIndex);
            cannotCopy = count < 0;

            // The booklet is looked up in the topic's booklet list and cast to ANbookletObject; a
            // missing one leaves bkl null and fails below.
            bkl = (ANbookletObject) ud.getTopic().getTopicBooklets().findItem(count);
            if(bkl == null) debug("Booklet-Itemsuche mit "+count+" liefert null!");
            else debug("ermittelter BookletIndex="+selBookletIndex);

          } else {
            if(selBookletIndex == null) {
              error("COPYBOOKLET: selBookletIndex is null!!");
            }
            cannotCopy = true;
          }

          // jetzt Booklet holen
          if(bkl == null || ud.getTopic().getDataPool() == null) {
            cannotCopy = true;
          } else {
           debug("copying booklet "+bkl.getFilename());
           bkl.setStartLoading();

            if(! ud.getTopic().copyBooklet(bkl,ud.getTopic().getDataPool().getFullname())) cannotCopy = true;
          }
          // end copy booklet

          if(cannotCopy) {
            msg = getMsg(ud.lang(),"copyBookletFailed");
            if(bkl != null) {
              msg += "\n'"+bkl.getId()+"'";
            }
            new HtmlErrMsg(request,ud.lang(),msg,jspName,response);
          } else {
            redirect(ud.getBaseURL(),"dradanix_booklets.jsp",response);
          }
          break;

        case ACTION_PAGEFLIP:
          // Builds the page-flip view without copying overview images, unlike doGet, and redirects
          // to <topic name>/pageflip.jsp under the base URL.
          String destdir = ud.getTopic().getDataPool().getFullname();
          debug("ACTION_PAGEFLIP: topicpath="+destdir);
          debug("                 relatpath="+ud.getTopic().getDataPool().getDirname());
          // Grundverzeichnis der Pages-Files
          String srcDir = ud.getApplicationRootDir()+"/"+"files";
          ANitemList list = ud.getTopic().getTopicItems();
          PageFlip pgflp = new PageFlip();
          pgflp.preparePageFlip(srcDir,list,destdir,ud.lang());
          ud.setPageFlip(pgflp);
          redirect(ud.getBaseURL(),ud.getTopic().getTopicName()+"/"+"pageflip.jsp",response);
          break;
        case ACTION_PAGEFLIPCLOSE:
          if(ud.nothingSelected()) {
            redirect(ud.getBaseURL(),"dradanix_home.jsp",response);
            return;
          }
          redirect(ud.getBaseURL(),"dradanix_pages.jsp",response);
          break;
        case ACTION_SELECT_ALL_ITEMS:
        case ACTION_SELECT_NO_ITEMS:
        case JS_ACTION_SELECT_ALL_ITEMS:
        case JS_ACTION_SELECT_NO_ITEMS:
          if(action.id() == ACTION_SELECT_ALL_ITEMS || action.id() == JS_ACTION_SELECT_ALL_ITEMS) debug("SELECT_ALL_ITEMS");
          else                                                                                    debug("SELECT_NO_ITEMS");

          // The topic selects or deselects all items; only the form variants redirect, and the JS
          // variants leave the response empty for the calling script.
          if(ud.getTopic() != null) ud.getTopic().selectAll(ud,action.id() == ACTION_SELECT_ALL_ITEMS || action.id() == JS_ACTION_SELECT_ALL_ITEMS);
          // die JavaScript-Varianten bekommen keine neue Seite
          if(action.id() == ACTION_SELECT_ALL_ITEMS || action.id() == ACTION_SELECT_NO_ITEMS)
            redirect(ud.getBaseURL(),"dradanix_pages.jsp",response);
          break;

/****************** ab hier nur noch JavaScripte am Start ******************/

        case JS_ACTION_SELECTITEM:
            itemcount = -1;

            // Activity, damit der User nicht ausgeloggt wird
            LoginUserList.activity(sessionID,ud.getUsername());

            debug("JS_SELECTITEM: id="+action.id()+" value="+action.value());

            // value ist die Zahl des Items
            itemcount = Integer.parseInt(action.value());
            // The value is the item count; a negative count or a missing topic is ignored, and no
            // response body is written.
            if(itemcount > -1 && ud.getTopic() != null) ud.getTopic().selectItem(ud,itemcount);

          break;

        case JS_ACTION_SELECTSTATUS:
            result = null;

            // Activity, damit der User nicht ausgeloggt wird
            LoginUserList.activity(sessionID,ud.getUsername());

            debug("JS_ACTION_SELECTSTATUS, id="+action.id()+" value="+action.value());

            // value ist in der Form "itemX=stat"
            String[] splitted = action.value().split("=");
            // The value has the form item<count>=<status>, so item12=2 gives count 12 and status
            // 2, with substring(4) dropping the leading "item"; fewer than two parts or a negative
            // count end the case with no reply.
            if(splitted.length < 2) break;
            itemcount = Integer.parseInt(splitted[0].substring(4));
            int stat  = Integer.parseInt(splitted[1]);
            if(itemcount < 0) break;

            debug(action.value()+" -> itemcount="+itemcount+", stat="+stat);

            // selektiere den Status fuer ein Item
            boolean sendDirectly = false;
            if(sendDirectly) result = ud.getTopic().sendStatusByCount(itemcount,stat);
            else             result = ud.getTopic().selectStatusByCount(itemcount,stat);

            // The result of selectStatusByCount is the plain-text reply, with null sent as an
            // empty string.
            if(result==null) result = "";
            // result an JS senden
            sendResult(response,result);
            break;
    }
  }
}
