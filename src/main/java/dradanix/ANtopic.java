/*
 * Holds the client-side state of one selected topic (an order, workflow or tree-folder topic) and
 * turns it into HTML fragments and "###"-separated update strings for the page. The constructor
 * picks single or double page display, then calls activate, which registers the topic's page pool
 * if needed, reads status descriptions and item actions from the server connection `sc`, reads the
 * item list and, for order topics, the booklet list. The public refresh, action, selection, status
 * and filter methods change the item list or its selection and status flags, then return update
 * strings built by the actualize* methods. Most of these methods also set the shared `refreshing`
 * flag, which autoRefresh checks before polling. In tree-folder mode the topic name, pool, display
 * mode, master/variant flags and properties come from the folder tree's actual node when one is
 * chosen.
 */
package dradanix;

import base.ANlogger;
import base.ANpools;
import base.BITSET;
import base.LanguageBundle;

import client_server.ANprotocol;

import java.util.Iterator;
import java.util.Vector;

import lists.ANbookletList;
import lists.ANdoubleList;
import lists.ANfileList;
import lists.ANhistoryList;
import lists.ANitemList;
import lists.ANpageList;
import lists.ANuploadedFileList;

import login.User;
import login.UserDatabase;

import menu.ANmenu;

import objects.ANactionObject;
import objects.ANbookletObject;
import objects.ANdoubleObject;
import objects.ANfileObject;
import objects.ANitemObject;
import objects.ANpageObject;
import objects.ANstatusObject;
import objects.ANtopicObject;

import tree.ANtree;

import viewer.ANbookletListView;
import viewer.ANfileListView;
import viewer.ANitemListView;
import viewer.ANlistPager;
import viewer.ANpageListView;

public class ANtopic {
  /**
   * Section name put in front of every log message and used as the language-bundle section by the
   * one-argument getMsg.
   */
  private static final String sectionN = "ANtopic";

  private static final boolean DISABLE_AUTOREFRESH = false;

  /**
   * Initial value of imgBalloontips, which decides whether the full-list updates carry balloon-tip
   * content.
   */
  private static final boolean ENABLE_IMAGE_TOOLTIPS = true;

  /**
   * One of the ANprotocol topic constants that isOrderMode, isWorkflowMode and isTreeFolderMode
   * compare against; -1 only until the constructor assigns it.
   */
  private int topictype = -1;

  private String topicname = null;

  private String topicdesc = null;

  private String topicserver = null;

  /**
   * Display mode given at construction; getDisplayMode uses it unless a tree-folder node is
   * chosen.
   */
  private int displayMode = 0;

  /**
   * Key under which this topic's ANpagePool is registered in ANpools; computed once in the
   * constructor from session, user, server, topic name and type.
   */
  private String poolID = null;

  /**
   * Union of every item's allowed-status bits, rebuilt by getOverallAllowedStatus;
   * getItemMenu_AtTop offers a set-state entry only for status ids whose bit is set here.
   */
  private BITSET overallAllowedStatus = new BITSET();

  /**
   * ANstatusObject entries read from the server; readTopicDescriptions treats the index as the
   * status value. Stays null when the server returns no descriptions.
   */
  private Vector statusdescs = null;

  /**
   * Bit i is set when at least one item allows the action at index i of itemactions, so the bits
   * follow list positions, not action ids.
   */
  private BITSET overallAllowedActions = new BITSET();

  /**
   * Item actions from the server; read only for tree-folder topics, so this stays null for order
   * and workflow topics.
   */
  private Vector itemactions = null;

  private String sessionID = null;

  private ANclient sc = null;

  private UserDatabase udb = null;

  private Userdata ud = null;

  /**
   * Kept only for tree-folder topics and null otherwise; several methods use a null tree to leave
   * the tree-folder path.
   */
  private ANtree foldertree = null;

  private ANitemList itemlist = null;

  private ANitemListView itemlistview = null;

  private ANlistPager listpager = null;

  private ANbookletList bookletlist = null;

  private ANbookletListView bookletlistview = null;

  private ANlistPager bookletpager = null;

  private ANhistoryList historylist = null;

  /**
   * 1-based segment of the history list shown by getHistoryHtml; the navigation methods keep it
   * between 1 and historylist.maxSegments().
   */
  private int currentHistorySegment = 1;

  /**
   * Remembered double-page choice; getDispAsDoublePages reads it only while no itemlistview
   * exists.
   */
  private boolean dispAsDoublePages = false;

  /**
   * Message for the page; clearError sets it to "" and it is filled from the server's explanation
   * or from a failed action.
   */
  private String errorMessage = null;

  /**
   * Result of the last readItems done by activate; hasItems returns it without looking at the
   * current itemlist.
   */
  private boolean okay = false;

  /**
   * Guard read by autoRefresh so that a poll does nothing while another operation on this topic is
   * running.
   */
  private boolean refreshing = false;

  /**
   * Countdown for rereading the folder tree during auto refresh; see actualizingTreeTimeReached.
   */
  private int actualizeTreeTime = 0;

  /**
   * Static, so the booklet prefetch switch is shared by every topic instance in the process.
   */
  private static boolean preFetchBooklets = true;

  /**
   * Instance switch checked by the full-list update builders; getImgBalloontips reads the user's
   * setting instead of this field.
   */
  private boolean imgBalloontips = ENABLE_IMAGE_TOOLTIPS;

  private static void debug(String msg) {
    ANlogger.debug(sectionN + ": " + msg);
  }

  private static void debug_force(String msg) {
    ANlogger.debug_force(sectionN + ": " + msg);
  }

  private static void error(String msg) {
    ANlogger.error(sectionN + ": " + msg);
  }

  /**
   * Looks up a localized text in this class's language section, in the user's language; ud must
   * already be set.
   */
  private String getMsg(String msgID) {
    return LanguageBundle.getMsg(ud.lang(), sectionN, msgID);
  }

  /**
   * Same lookup in another section, used for the shared "Userdata" sort labels in the top menu.
   */
  private String getMsg(String secN, String msgID) {
    return LanguageBundle.getMsg(ud.lang(), secN, msgID);
  }

  /**
   * Stores the connection and user data, keeps the folder tree only for tree-folder topics,
   * chooses the page display mode, derives the pool id and activates the topic. ud must be
   * non-null because ud.sd().udb() is read at once.
   */
  public ANtopic(ANclient sc, Userdata ud, String sessionID, String topicserver,
      String topicname, String topicdesc, int topictype, int displayMode,
      ANtree foldertree) {
    this.ud = ud;
    this.udb = ud.sd().udb();
    this.sc = sc;
    this.sessionID = sessionID;
    this.topicname = topicname;
    this.topicdesc = topicdesc;
    this.topicserver = topicserver;
    this.topictype = topictype;
    this.itemactions = null;
    this.statusdescs = null;
    if (topictype == ANprotocol.TREEFOLDER_TOPIC) {
      this.foldertree = foldertree;
    } else {
      this.foldertree = null;
    }
    this.displayMode = displayMode;
    this.itemlist = null;
    this.itemlistview = null;
    this.listpager = null;
    this.bookletlist = null;
    this.bookletlistview = null;
    // Double page support
    if (isOrderMode() || isTreeFolderMode()) {
      if (udb != null && udb.getUser() != null) {
        if (udb.getUser().getIconPagesAsDouble()) {
          setDispAsDoublePages();
        } else {
          setDispAsSinglePages();
        }
      } else {
        if (this.dispAsDoublePages) {
          setDispAsDoublePages();
        } else {
          setDispAsSinglePages();
        }
      }
    } else {
      setDispAsSinglePages();
    }
    // Create newpool/prepare Cache if needed
    poolID = ANpagePool.getPagePoolID(this.sessionID, this.ud.getUsername(), this.topicserver, this.topicname, this.topictype);
    // Passing false makes requestItems skip the item fetch for tree-folder topics shown with
    // JavaScript. Order and workflow topics, and tree folders without JavaScript, still get their
    // item list here.
    activate(this.topicname, this.topicdesc, poolID, false);
  }

  public Userdata ud() {
    return ud;
  }

  /**
   * Resets all per-topic lists and views, makes sure the page pool exists, rereads descriptions
   * and actions, then reads items; getItemlist is passed on as the leaf-node flag of requestItems.
   */
  public void activate(String topicname, String topicdesc, String poolID,
      boolean getItemlist) {
    // The test is on the current field, not the argument, so the new name and description are
    // taken only when a non-empty name is already set.
    if (this.topicname != null && !this.topicname.equals("")) {
      this.topicname = topicname;
      this.topicdesc = topicdesc;
    }
    // The allowed-status and allowed-action unions are emptied first, so menus built before the
    // item list arrives offer no set-state or action entries.
    overallAllowedStatus.clear();
    overallAllowedActions.clear();
    this.itemlist = null;
    this.itemlistview = null;
    this.listpager = null;
    this.bookletlist = null;
    this.bookletlistview = null;
    clearError();
    //Create pool and/or update Cache if needed
    if (ANpools.search(poolID) == null) {
      ANpagePool datapool= new ANpagePool(sessionID, poolID, ANpools.getName());
      ANpools.register(datapool);
    }
    //update definitions for topic (needed procs versus server)
    readTopicDescriptions();
    //update definitions for topic (needed procs versus server)
    readTopicItemActions();
    //read itemList if wanted...
    if (!readItems(getItemlist)) {
      okay = false; 
    } else {
      okay = true;
    }
    // Booklets exist only for order topics; readTopicBookletList checks the mode again itself.
    if (isOrderMode()) {
      readTopicBookletList();
    }
  }

  /**
   * Activation that also asks for the item list, for callers that reach a leaf node.
   */
  public void activate(String topicname, String topicdesc, String poolID) {
    activate(topicname, topicdesc, poolID, true);
  }

  /**
   * Sets "" rather than null; activate calls this during construction, so getErrorMsg returns a
   * non-null string afterwards unless errorMsg is passed null.
   */
  public void clearError() {
    this.errorMessage = "";
  }

  public void errorMsg(String error) {
    this.errorMessage = error;
  }

  public String getErrorMsg() {
    return this.errorMessage;
  }

  public boolean hasItems() {
    return okay;
  }

  /**
   * The flag is a single boolean, not a counter: when doAction, sendState or setStatusForAll call
   * doRefresh, the inner clearRefreshing already resets it before the outer call finishes.
   */
  private void startRefreshing() {
    refreshing = true;
  }

  private boolean inRefresh() {
    return refreshing;
  }

  private void clearRefreshing() {
    refreshing = false;
  }

  public boolean isOrderMode() {
    return (topictype == ANprotocol.I2K_ORDER_TOPIC);
  }

  public boolean isWorkflowMode() {
    return (topictype == ANprotocol.WORKFLOW_TOPIC);
  }

  public boolean isTreeFolderMode() {
    return (topictype == ANprotocol.TREEFOLDER_TOPIC);
  }

  /**
   * True for the solbevio and WebCheck viewer modes; it uses getDisplayMode, so in tree-folder
   * mode the actual node's mode decides.
   */
  public boolean isSpecDispMode() {
    return (getDisplayMode() == ANtopicObject.SP_SOLBEVIO || getDisplayMode() == ANtopicObject.SP_WEBCHECKVIEWER);
  }

  public boolean isSolbevioMode() {
    return (getDisplayMode() == ANtopicObject.SP_SOLBEVIO);
  }

  public String getTopicdesc() {
    return this.topicdesc;
  }

  /**
   * Returns "" instead of failing when no connection is held.
   */
  public String getTopicHost() {
    if (sc == null) {
      return "";
    } else {
      return sc.getHost();
    }
  }

  public int getTopicType() {
    return this.topictype;
  }

  public ANclient getServerConnection() {
    return sc;
  }

  /**
   * Returns the explanation the connection keeps for its last call; sc must be non-null.
   */
  public String getLastError() {
    return sc.gibErklaerung();
  }

  /**
   * In tree-folder mode the pool id of the actual node is used, falling back to the topic's own
   * pool id when no node is chosen. The result is whatever ANpools holds for that id, null if
   * nothing is registered.
   */
  private ANpagePool getAssignedPool() {
    String poolID = null;
    ANpagePool datapool = null;
    if (isTreeFolderMode()) {
      //PoolID can change in TreeFolderMode!
      if (foldertree != null && foldertree.getActualNode() != null) {
        poolID = foldertree.getActualNode().getPoolID();
      } else {
        poolID = this.poolID;
      }
    } else {
      poolID = this.poolID;
    }
    datapool = ANpools.search(poolID);
    return datapool;
  }

  /**
   * Needs a selected topic even in tree-folder mode; with one, a chosen tree node's flag wins over
   * the topic's. Returns false when ud or its selected topic is null.
   */
  public boolean isMaster() {
    if (ud != null && ud.getSelectedTopic() != null) {
      if (isTreeFolderMode()) {
        if (foldertree != null && foldertree.getActualNode() != null) {
          return foldertree.getActualNode().isMaster();
        } else {
          return ud.getSelectedTopic().isMaster();
        }
      } else {
        return ud.getSelectedTopic().isMaster();                   
      }
    } else {
      return false;
    }
  }
  
  /**
   * Same source choice as isMaster, for the variant flag.
   */
  public boolean isVariant() {
    if (ud != null && ud.getSelectedTopic() != null) {
      if (isTreeFolderMode()) {
        if (foldertree != null && foldertree.getActualNode() != null) {
          return foldertree.getActualNode().isVariant();
        } else {
          return ud.getSelectedTopic().isVariant();
        }
      } else {
        return ud.getSelectedTopic().isVariant();                   
      }
    } else {
      return false;
    }
  }
  
  /**
   * In tree-folder mode only the actual node is asked and topObj is ignored, so a tree topic with
   * no chosen node has no properties.
   */
  public boolean hasProperty(int prop, ANtopicObject topObj) {
    if (isTreeFolderMode()) {
      if (foldertree != null && foldertree.getActualNode() != null) {
        return (foldertree.getActualNode().hasProperty(prop));
      } else {
        return (false); 
      }
    } else if (topObj != null) {
      return (topObj.hasProperty(prop));                   
    } else {
      return (false);
    }
  }
  
  /**
   * Calls assertExistence on the pool before handing it out; a missing pool is returned as null
   * without that call.
   */
  public ANpagePool getDataPool() {
    ANpagePool datapool = getAssignedPool();
    if (datapool != null) {
      datapool.assertExistence();
    }
    return datapool;
  }

  /**
   * In tree-folder mode the chosen node's name replaces the topic name, so every server request
   * built from getTopicName addresses that node.
   */
  public String getTopicName() {
    String tn = topicname;
    if (isTreeFolderMode()) {
      if (foldertree != null && foldertree.getActualNode() != null) {
        tn = foldertree.getActualNode().getName();
        debug("getTopicName, FolderTreeModus. topicname=" + tn);
      } else {
        tn = this.topicname;
      }
    } else {
      tn = this.topicname;
    }
    debug("getTopicName, resulted topicname=" + tn);
    return tn;
  }

  public String getTopicname() {
    return (getTopicName());
  }

  /**
   * Combines the current name (the node name in tree-folder mode) with the topic server into the
   * unique id.
   */
  public String getTopicID() {
    return (ANtopicObject.constructUniqueID(getTopicName(), this.topicserver));
  }

  /**
   * The result starts from the topic name, so order and workflow topics get their name back here,
   * not topicdesc. Tree-folder topics get the tree's description path, or topicdesc when that path
   * is null or empty; foldertree must be non-null in that mode.
   */
  public String getTopicDesc() {
    String td = this.topicname;
    if (isTreeFolderMode()) {
      td = foldertree.getDescPath();
      if (td != null && !td.equals("")) {
        debug("getTopicDesc, FolderTreeModus. topicdesc=" + td);
        return (td);
      } else {
        td = this.topicdesc;
      }
    } 
    debug("getTopicDesc, resulted topicdesc=" + td);
    return (td);
  }

  //
  // EXPOSED METHODS: DISPLAY MODE
  //

  private String dispModeDebugString(int dm) {
    switch (dm) {
    case -1:
      return "-1: undefined";
    case 0:
      return "0: PDF viewer";
    case 1:
      return "1:Solbevio";
    case 2:
      return "2: WebCheck viewer";
    default:
      return ">2: undefined";
    }
  }

  /**
   * A tree-folder node's own display mode wins. Otherwise the mode given at construction is used:
   * -1 undefined, 0 PDF, 1 solbevio, 2 WebCheck.
   */
  private int getDisplayMode() {
    int dm = -1;
    if (isTreeFolderMode()) {
      if (foldertree != null && foldertree.getActualNode() != null) {
        dm = foldertree.getActualNode().getDisplayMode();
      } else{
        // UNDEFINED: no node chosen
        dm = this.displayMode;
      }
    } else {
      //OrderMode / WorkflowMode
      dm = this.displayMode;
    }
    return dm;
  }

  //
  // SHOW ITEMS METHODS
  //

  public void setAsText() {
    if (itemlistview == null || udb == null) {
      return;
    }
    itemlistview.setAsText(udb.getUser().getPageListNrOfLines());
  }

  /**
   * Icon view with the user's icon-list line and column counts; no effect until a list view
   * exists.
   */
  public void setAsIcon() {
    if (itemlistview == null || udb == null) {
      return;
    }
    itemlistview.setAsIcon(udb.getUser().getIconPageListNrOfLines(), udb.getUser()
        .getIconPageListNrOfColumns());
  }

  /**
   * Display-only for every permission value other than EDIT_PERMISSION; udb and its user must be
   * non-null.
   */
  public boolean getDisplayOnly() {
    boolean isPermitted = true;
    if (udb.getUser().getPermissions() != User.EDIT_PERMISSION) {
      isPermitted = false;
    }
    return !isPermitted;
  }

  /**
   * Stores udb, then applies the user's sort, display-only and common-processing settings to the
   * item list and resorts it. If a view exists, it also applies text or icon layout, the
   * PDF-in-new-window flag and the forms-separated flag. Order topics use the page sort setting,
   * all other types the file sort setting.
   */
  public void realizeUserSettings(UserDatabase udb) {
    this.udb = udb;
    if (itemlist == null) {
      return;
    }
    int sort = 0;
    if (isOrderMode()) {
      sort = udb.getUser().getPageListSorting();
    } else {
      sort = udb.getUser().getFileListSorting();
    }
    boolean displayOnly = getDisplayOnly();
    boolean commonProcessing = udb.getUser().getCommonProcessing(); 
    
    // status sorting is replaced by annotation sorting in special display modes
    if (sort == 0 && isSpecDispMode()) {
      sort = 10;
    } else if (sort == 8 && isSpecDispMode()) {
      sort = 11;
    }
    itemlist.setSort(sort);
    itemlist.setDisplayOnly(displayOnly);
    itemlist.setCommonProcessing(commonProcessing);
    itemlist.resort();
    
    if (itemlistview == null) {
      return;
    }
    // Only LIST_AS_TEXT gives the text layout; every other list type falls through to the icon
    // layout.
    if (udb.getUser().getPageListType() == User.LIST_AS_TEXT) {
      setAsText();
    } else {
      setAsIcon();
    }
    itemlistview.setPDFinNewWindow(udb.getUser().getPDFinNewWindow());
    itemlistview.setFormsSeparated(udb.getUser().getFormsSeparated());
  }

  // returns if changed
  private boolean getOverallAllowedStatus() {
    if (itemlist == null) {
      return false;
    }
    BITSET saved = overallAllowedStatus.copy();
    overallAllowedStatus.clear();
    for (int i = 0; i < itemlist.size(); i++) {
      ANitemObject obj = (ANitemObject) (itemlist.get(i));
      if (obj != null) {
        overallAllowedStatus.or(obj.getAllowedStatus());
      }
    }
    return (saved.intValue() != overallAllowedStatus.intValue());
  }

  /**
   * Sets bit i when the item allows the action at position i of itemactions. Example: itemactions
   * holds [print, delete] and the item allows only delete, so the result has bit 1 set. Without
   * actions or without an item the set is empty.
   */
  private BITSET getAllowedActions(ANitemObject obj) {
    if (itemactions == null || obj == null) {
      BITSET bs = new BITSET();
      bs.clear();
      return bs;
    }
    BITSET bs = new BITSET();
    bs.clear();
    for (int i = 0; i < itemactions.size(); i++) {
      ANactionObject actobj = (ANactionObject) (itemactions.get(i));
      if (actobj != null && obj.actionAllowed(actobj.getID())) {
        bs.set(i);
      }
    }
    return bs;
  }

  // returns if changed
  private boolean getOverallAllowedActions() {
    if (itemlist == null) {
      return false;
    }
    BITSET saved = overallAllowedActions.copy();
    overallAllowedActions.clear();
    for (int i = 0; i < itemlist.size(); i++) {
      ANitemObject obj = (ANitemObject) (itemlist.get(i));
      if (obj != null) {
        overallAllowedActions.or(getAllowedActions(obj));
      }
    }
    return (saved.intValue() != overallAllowedActions.intValue());
  }

  /**
   * Fetches a fresh item list for the current topic type from the server, passing the pool's
   * directory name and the topic name. It leaves the itemlist field alone, except that a missing
   * pool sets it to null. Tree folders without JavaScript are fetched by topic name; with
   * JavaScript, only leaf requests are fetched, by the tree's path id.
   */
  private ANitemList requestItems(boolean leafNode) {
    debug("requestItems, readItemlist=" + leafNode);
    debug("requestItems, trying to get datapool...");
    ANpagePool pool = getDataPool();
    if (pool == null) {
      this.itemlist = null;
      error("requestItems, datapool == null!");
      return null;
    }
    String topicdir = pool.getDirname();
    ANitemList itemlist = null;
    if (isOrderMode()) {
      itemlist = sc.getOrderPages(topicdir, topicname);
    } else if (isWorkflowMode()) {
      itemlist = sc.getWorkflowFiles(topicdir, topicname);
    } else if (isTreeFolderMode()) {
      if (!ud.withJavaScript()) {
        itemlist = sc.getTreeFolderFiles(topicdir, topicname);
      } else {
        // Non-leaf requests return null, which readItems reports as "no items" and doRefresh shows
        // as an empty list.
        if (!leafNode) {
          debug("requestItems, TreeFolder, keeping itemlist empty!");
          itemlist = null;
          return itemlist;
        }
        if (foldertree == null) {
          debug("requestItems, TreeFolder,  foldertree == null!");
          // foldertree excists if topicmode == TREEFOLDER_TOPIC
          return null;
        }
        debug("requestItems, TreeFolder, nodeID=" + foldertree.getPathID()
            + ", requesting TreeFolderFiles (items)...");
        itemlist = sc.getTreeFolderFiles(topicdir, foldertree.getPathID());
      }
    } else {
      itemlist = null;
    }
    // The server's explanation replaces errorMessage only when it is non-empty, so an earlier
    // message survives a silent failure.
    if (itemlist == null) {
      if (!sc.gibErklaerung().equals("")) {
        errorMsg(sc.gibErklaerung());
      }
    }
    return itemlist;
  }

  /**
   * Builds a pager and a list view for the current itemlist, which must be non-null, and then
   * applies the user settings to both. It is called after every full reload of the list.
   */
  private void newItems() {
    boolean isSolbevio = false;
    boolean isSpecMode = false;
    int dispMode = getDisplayMode();
    // With no valid display mode, the server configuration decides whether solbevio rendering is
    // used.
    if (dispMode <= -1) {
      isSolbevio = ud.sd().serverConf().isSolbevio();
    } else {
      isSolbevio = isSolbevioMode();
    }
    isSpecMode = isSpecDispMode();
    String topicname = getTopicName();
    debug("newItems, displayMode=" + dispMode);
    debug("newItems, isSpecDispMode=" + isSpecMode);
    debug("newItems, isSolbeVio=" + isSolbevio);
    debug("newItems, topicname=" + topicname);
    // The text-list line and column counts are used unless the user shows the list as icons, in
    // which case the icon-list counts replace them.
    int nrOfColumns = udb.getUser().getPageListNrOfColumns();
    int nrOfLines = udb.getUser().getPageListNrOfLines();
    int pageListType = udb.getUser().getPageListType();
    if (pageListType == User.LIST_AS_ICON) {
      nrOfColumns = udb.getUser().getIconPageListNrOfColumns();
      nrOfLines = udb.getUser().getIconPageListNrOfLines();
    }
    // The pager is sized from the item count at this moment, so a later change in the list's size
    // needs another newItems call.
    listpager = new ANlistPager(itemlist.size(), nrOfColumns, nrOfLines);
    // doublePagesFeature and getDispAsDoublePages still see the previous view here, if any. So a
    // refresh carries the old double-page choice into the new view, while after activate, which
    // nulls the view, the field decides. Order topics pass that choice straight to the page view;
    // file views get it only when the feature is available.
    if (isOrderMode()) { 
      itemlistview = new ANpageListView(ud, itemlist, listpager, isSpecMode, 
          getDispAsDoublePages(), getImgBalloontips());
    } else {
      if (doublePagesFeature() && getDispAsDoublePages()) {
        itemlistview = new ANfileListView(ud, itemlist, listpager, isSpecMode,
            true, getImgBalloontips());
      } else {
        itemlistview = new ANfileListView(ud, itemlist, listpager, isSpecMode, 
          false, getImgBalloontips());
      }
    }
    // User settings are applied before the special display mode and topic type are set on the
    // view.
    realizeUserSettings(udb);
    if ((isOrderMode() || isTreeFolderMode()) && doublePagesFeature() && getDispAsDoublePages()) {
      debug("newItems: itemlistview.setDispAsDoublePages()");
    } else {
      debug("newItems: itemlistview.setDispAsSinglePages()");
    }
    itemlistview.setSpecDispMode(dispMode);
    itemlistview.setTopicType(topictype);
}
  
  /**
   * Marks a refresh, requests the list, and on success builds the view, sorts and recomputes the
   * status and action unions. On failure itemlist stays null and the old view and pager are kept.
   */
  public boolean readItems(boolean readItemlist) {
    startRefreshing();
     itemlist = requestItems(readItemlist);
    if (itemlist == null) {
      debug("readItems, itemlist == null!");
      clearRefreshing();
      return false;
    }
    newItems();
    itemlist.resort();
    // The unions must follow any new list, because the top menu decides its set-state and action
    // entries from them.
    getOverallAllowedStatus();
    getOverallAllowedActions();
    clearRefreshing();
    return true;
  }

  //
  // BOOKLET SUPPORT
  //
  
  public static void setPrefetchBooklets(boolean on) {
    preFetchBooklets = on;
  }

  public static boolean getPrefetchBooklets() {
    return (preFetchBooklets);
  }

  /**
   * Order topics only: fetches the booklet list into the pool's directory, then builds a pager and
   * view. The view gets the special-display flag when the topic is in a special display mode or
   * the server configuration selects solbevio. Returns false when the mode, the pool or the server
   * reply is missing.
   */
  public boolean readTopicBookletList() {
    if (!isOrderMode()) {
      return false;
    }
    ANpagePool pool = getDataPool();
    if (pool == null) {
      return false;
    }
    bookletlist = sc.getBooklets(ud.getApplicationRootDir(),pool.getDirname(), getTopicName());
    if (bookletlist == null)  {
      debug("readTopicBooklet, bookletlist == null!");
      return (false);
    }
    bookletpager = new ANlistPager(bookletlist.size(), -1, -1);
    bookletlistview = new ANbookletListView(ud, bookletlist, bookletpager, isSpecDispMode() || ud.sd().serverConf().isSolbevio());
    bookletlist.resort();
    return (true);
  }
  
  /**
   * Copies booklets only while the static prefetch switch is on; bookletlist must have been read
   * before.
   */
  public void preFetchTopicBooklets() {
    if (preFetchBooklets){
      copyAllBooklets();
    }
  }

  
  //
  // TOPIC DESCRIPTIONS
  //

  private String getDefaultIconnameForStatus(int value) {
    switch (value) {
    case 0:
      return ("");
    case 1:
      return ("items_okay.png");
    case 2:
      return ("items_bluearrow.png");
    case 3:
      return ("warntiny.png");
    case 4:
      return ("items_att.png");
    case 5:
      return ("items_bluearrow.png");
    case 6:
      return ("items_att.png");
    case 7:
      return ("");
    default:
      return ("");
    }
  }
  
  /**
   * Returns the status type object from getInstance of the class matching the topic type, or null
   * for an unknown type, in which case readTopicDescriptions registers nothing.
   */
  public ANstatusType getStatusTypeInstance() {
    if (isWorkflowMode()) {
      return ANfileStatusType.getInstance();
    } else if (isOrderMode()) {
      return ANpageStatusType.getInstance();
    } else if (isTreeFolderMode()) {
      return ANtreeStatusType.getInstance();
    } else {
      return null;
    }
  }

  /**
   * Reads the status descriptions in the user's short language code and registers each valid one
   * with the topic's status type, using the list index as status value. An entry is valid when it
   * has a non-empty name or a color. Example: index 3 with name "" and a color but no icon is
   * valid, receives "warntiny.png", is registered and then marked unused.
   */
  private void readTopicDescriptions() {
    String lang = LanguageBundle.getLangAsShort(ud.lang());
    statusdescs = sc.getStatusDescriptions(getTopicName(), topictype, lang);
    if (statusdescs == null) {
      return;
    }
    ANstatusType statusType = getStatusTypeInstance();
    if (statusType != null) {
      statusType.clear();
      String desc = "";
      String color = null;
      String iconname = null;
      int posInMenu = -1;
      for (int value = 0; value < statusdescs.size(); value++) {
        ANstatusObject obj = (ANstatusObject)(statusdescs.get(value));
        if (obj != null) {
          desc = obj.getDispName();
          color = obj.getColor();
          iconname = obj.getIconname();
          posInMenu = obj.getPosInMenu();
          boolean valid = 
              (desc != null && !desc.equals("")) || (color != null);
          // The default icon is also written back into the status object, so menus built from
          // statusdescs later show it too.
          if (valid && (iconname == null || iconname.equals(""))) {
            iconname = getDefaultIconnameForStatus(value);
            obj.setIconname(iconname);
          }
          debug("readTopicDescriptions [" + value + "]" +
              " desc=" + desc +
              " color=" + color +
              " iconname=" + iconname + 
              " posInMenu=" + posInMenu);
          // A color-only entry whose name is null is valid but not registered; only a non-empty
          // name becomes a description, while "" marks the value unused.
          if (valid && desc != null) {
            statusType.register(value, color, statusType.getMsgID(value), statusType.getSelectable(value),
                iconname, posInMenu);
            if (!desc.equals("")) {
              statusType.setDescription(value, desc);
            } else {
              statusType.setUnused(value);
            }
          }
        }
      }
    }
  }

  /**
   * Only tree-folder topics load item actions; the language falls back to "en" when no short code
   * exists.
   */
  private void readTopicItemActions() {
    if (!isTreeFolderMode()) {
      return;
    }
    String lang = LanguageBundle.getLangAsShort(ud.lang());
    debug("readTopicItemActions, lang=" + lang);
    if (lang == null) {
      lang = "en";
    }
    itemactions = sc.getItemActions(getTopicName(), topictype, lang);
  }

  /**
   * Rereads descriptions and actions in the user's current language; the item list and its HTML
   * are not rebuilt here.
   */
  public void informAboutLanguageChange() {
    readTopicDescriptions();
    readTopicItemActions();
  }

  // DATA NETWORK
  
  private void bookletStatus() {
    
  }
  
  
  /**
   * Asks the server to copy overview images into the pool directory; the list it returns replaces
   * itemlist, so a failed copy leaves itemlist null. The casts require order topics to hold an
   * ANpageList and the other types an ANfileList.
   */
  public boolean copyOvwImages() {
    ANpagePool pool = getDataPool();
    if (sc == null || pool == null) {
      return false;
    }
    String topicdir = pool.getDirname();
    String topicname = getTopicName();
    String destdir = pool.getFullname();
    if (isOrderMode()) {
      itemlist = sc.copyOrderOvwImages(topicdir, topicname, (ANpageList) itemlist, destdir);
    } else if (isWorkflowMode()) {
      itemlist = sc.copyWorkflowOvwImages(topicdir, topicname, (ANfileList) itemlist,
          destdir);
    } else if (isTreeFolderMode()) {
      itemlist = sc.copyTreeFolderOvwImages(topicdir, topicname, (ANfileList) itemlist,
          destdir);
    } else {
      itemlist = null;
    }
    return (itemlist != null);
  }

  /**
   * Only order topics have high-resolution overview images, so every other type reports success
   * without a server call.
   */
  public boolean copyHiResOvwImages() {
    if (!isOrderMode()) {
      return true;
    }
    ANpagePool pool = getDataPool();
    if (sc == null || pool == null) {
      return false;
    }
    String topicdir = pool.getDirname();
    String topicname = getTopicName();
    String destdir = pool.getFullname();
    if (isOrderMode()) {
      itemlist = sc.copyOrderHiResOvwImages(topicdir, topicname, (ANpageList) itemlist,
          destdir);
    }
    return (itemlist != null);
  }

  /**
   * Copies one item into destdir using the copy call that matches the topic type; returns false
   * when the server returns nothing or the type is unknown.
   */
  public boolean copyItem(ANitemObject obj, String destdir) {
    boolean ok = false;
    if (isOrderMode()) {
      debug("copyItem, copyPage (I2K_ORDER_TOPIC)...");
      ANpageObject po = sc.copyPage(getTopicName(), (ANpageObject) obj, destdir);
      ok = (po != null);
    } else if (isWorkflowMode()) {
      debug("copyItem, copyFile (WORKFLOW_TOPIC)...");
      ANfileObject fo = sc.copyFile(getTopicName(), ANprotocol.WORKFLOW_TOPIC,
          (ANfileObject) obj, destdir);
      ok = (fo != null);
    } else if (isTreeFolderMode()) {
      debug("copyItem, copyFile (TREEFOLDER_TOPIC)...");
      ANfileObject fo = sc.copyFile(getTopicName(), ANprotocol.TREEFOLDER_TOPIC,
          (ANfileObject) obj, destdir);
      ok = (fo != null);
    }
    return ok;
  }

  /**
   * Fetches error details for an item in the user's short language code, "en" by default; an empty
   * reply gives null, and the server call must not return null.
   */
  public Vector getItemError(ANitemObject obj, int mainerror, int suberror, String destdir) {
    String shortlang = LanguageBundle.getLangAsShort(ud.lang());
    if (shortlang == null) {
      shortlang = "en";
    }
    Vector list = sc.getItemError(getTopicName(), topictype, shortlang, obj, mainerror, suberror, destdir);
    if (list.size() <= 0) {
      return null;
    } 
    return (list);
  }

  
  /**
   * Double items exist for order and tree-folder topics only; a workflow topic gets false without
   * a server call.
   */
  public boolean copyDoubleItem(ANdoubleObject dblobj, String destdir) {
    boolean ok = true;
    if (isOrderMode()) {
      ANdoubleObject dblo = sc.copyDoublePage(getTopicName(), ANprotocol.I2K_ORDER_TOPIC,
         dblobj, destdir);
      ok = (dblo != null);
    } else if (isTreeFolderMode()) {
      ANdoubleObject dblo = sc.copyDoublePage(getTopicName(), ANprotocol.TREEFOLDER_TOPIC,
         dblobj, destdir);
      ok = (dblo != null);
    } else {
      // Invalid options
      ok = false;
    }
    return (ok);
  }
  
  public boolean copyBooklet(ANbookletObject obj, String destdir) {
    ANbookletObject po = sc.copyBooklet(getTopicName(), obj, destdir);
    return (po != null);
  }

  /**
   * Copies into the pool's full path; the data pool must exist.
   */
  public boolean copyBooklet(ANbookletObject obj) {
    return (copyBooklet(obj, getDataPool().getFullname()));
  }

  /**
   * Copies every booklet that is missing locally or has a newer version. succCount counts copies
   * made in this call, so the result is true only when every listed booklet was copied now.
   * Example: three booklets, one up to date and two copied gives 2 ≥ 3, false; an empty list gives
   * 0 ≥ 0, true.
   */
  public boolean copyAllBooklets() {
    if (ud == null) {
      return (false);
    }
    int succCount = 0;
    for (int num = 0; num < bookletlist.size(); num++) {
      ANbookletObject obj = (ANbookletObject) (bookletlist.get(num));
      if (obj != null) {
        if (!obj.bookletExists() || obj.newerVersionExist()) {
          if (copyBooklet(obj)) {
            debug("copyAllBooklets: " + obj.getFilename() + " copied");
            succCount++;
          } else {
            debug("copyAllBooklets: copying " + obj.getFilename() + " failed!");
          }
        }
      }
    }
    return (succCount >= bookletlist.size());
  }

  /**
   * Sends the status of items changed since the last commit, using the call for the topic type.
   * Success clears the commit flags, deselects every item and resorts, since status sorts may
   * order the list differently. Returns false when the list is empty, nothing is pending, or the
   * server refuses.
   */
  public boolean sendStatus() {
    if (itemlist == null) {
      return false;
    }
    boolean ok = false;
    String topicname = getTopicName();
    boolean statusCommitNeeded = itemlist.hasUncommitedItems();
    if (itemlist.size() > 0 && statusCommitNeeded) {
      if (isOrderMode()) {
        ok = sc.setPageStatus(topicname, itemlist);
      } else if (isWorkflowMode()) {
        ok = sc.setFileStatus(topicname, ANprotocol.WORKFLOW_TOPIC, itemlist);
      } else if (isTreeFolderMode()) {
        ok = sc.setFileStatus(topicname, ANprotocol.TREEFOLDER_TOPIC, itemlist);
      }
      debug("sendStatus, ok=" + ok);
      if (ok) {
        itemlist.clearCommitStatus();
        itemlist.deselectAll();
      }
      if (ok) {
        itemlist.resort();
      }
      return (ok);
    } else {
      debug("sendStatus, no items to commit or no status changes in list!");
      return false;
    }
  }

  /**
   * An empty or null name means this topic, and then this topic's own type is sent as well;
   * otherwise both arguments are passed through.
   */
  public boolean informFilesUploaded(String topicname, int topictype, ANuploadedFileList list) {
    if (topicname == null || topicname.equals("")) {
      return (sc.informFilesUploaded(getTopicName(), this.topictype, list));
    } else {
      return (sc.informFilesUploaded(topicname, topictype, list));
    }
  }

  /**
   * Builds a fresh copy of the tree root with the tree's display mode and asks the server to fill
   * its subfolders. The user type defaults to 0 and the JavaScript flag to true when user data is
   * missing; returns null for non-tree topics.
   */
  private ANtree rereadSelectedTree() {
    ANtree newtree = null;
    if (!hasFolderTree()) {
      return null;
    }
    int displayMode = foldertree.getDisplayMode();
    int usertype = 0;
    boolean useJavaScript = true;
    if (ud != null && ud.sd() != null && ud.sd().userInfos() != null) {
      usertype = ud.sd().userInfos().getUserType();
    }
    if (ud != null) {
      useJavaScript = ud.withJavaScript();
    }
    newtree = foldertree.copyRoot(displayMode);
    debug("rereadSelectedTree: TREEFOLDER_TOPIC, newtree=" + newtree);
    newtree = sc.getTreeSubFolderList(sessionID, ud.getUsername(), newtree.getName(), 
        usertype, useJavaScript, newtree);
    return (newtree);
  }

  /**
   * True only when a list exists and holds items whose status change has not been sent.
   */
  public boolean hasUncommitedItems() {
    return (itemlist != null && itemlist.hasUncommitedItems());
  }

  /**
   * Update strings consist of segments that start with "###" followed by an element id and either
   * ":" with HTML content or "?" with a style property and value. This one carries the tree-folder
   * message line for the dialog footer, or nothing.
   */
  public String actualizeMessageLine() {
    if (ud == null) {
      return ("");
    }
    String menu = ""; 
    String errormsg = ud.getHtml_treefolder_messageline_JS();
    if (errormsg != null) {
      menu += "###dialogFooter:" + errormsg;
    }
    return (menu);
  }
  
  /**
   * Carries the item title and the folder tree HTML prepared by the user data; missing parts are
   * left out.
   */
  public String actualizeTree() {
    if (ud == null) {
      return ("");
    }
    String menu = "";
    String title = ud.getHtml_page_table_heading_JS();
    if (title != null) {
      menu += "###anchor-for-itemtitle:" + title;
    }
    String tree = ud.getHtml_treefolder_tree_JS();
    if (tree != null) {
      menu += "###anchor-for-tree:" + tree;
    }
    return (menu);
  }

  /**
   * Only a pending, uncommitted status change adds the red background segment for the send-state
   * button; otherwise the result is "".
   */
  public String actualizeSendStateMenuButton() {
    String s = "";
    if (hasUncommitedItems()) {
      s += "###sendstate?background:url(bg_button_red.jpg) center center repeat-x";
    }
    // Ends the string with a "###" separator unless its last segment already ends in '#'; the
    // other builders below close their strings the same way.
    if (s.length() > 0) {
      if (s.charAt(s.length()-1) != '#') {
        s += "###";
      }
    }
    return s;
  }
  
  /**
   * Collects the item title and the top and bottom item menus that the user data has prepared;
   * missing parts are left out.
   */
  public String actualizeItemMenus() {
    if (ud == null) {
      return ("");
    }
    String menu = "";
    String title = ud.getHtml_page_table_heading_JS();
    if (title != null) {
      menu += "###anchor-for-itemtitle:" + title;
    }
    String top = ud.getHtml_itemmenu_top_JS();
    if (top != null) {
      menu += "###anchor-for-itemmenu-top:" + top;
    }
    String bottom = ud.getHtml_itemmenu_bottom_JS();
    if (bottom != null) {
      menu += "###anchor-for-itemmenu-bottom:" + bottom;
    }
    return (menu);
  }

  /**
   * Always sends the bottom info, "&nbsp;" when there is none, followed by the send-state button
   * segment. Example with a filter off, 8 existing items out of 10 and nothing pending:
   * "###anchor-for-bottom-info:<items label>: 8 / 10###".
   */
  public String actualizeInfoAtBottom() {
    String s = "";
    String bottominfo = getInfo_AtBottom();
    if (bottominfo == null) {
      bottominfo = "&nbsp;";
    }
    s += "###anchor-for-bottom-info:" + bottominfo; 
    s += actualizeSendStateMenuButton();
    if (s.length() > 0) {
      if (s.charAt(s.length()-1) != '#') {
        s += "###";
      }
    }
    return s;
  }

  /**
   * Incremental update: only items flagged as modified are redrawn. If the list has no
   * modifications or no view exists, just the bottom info is returned.
   */
  private String actualizeItemListView(boolean withmenu) {
    StringBuffer buf = new StringBuffer();
    if (itemlist == null || !itemlist.hasModifications() || itemlistview == null) {
      debug("actualizeItemListView => nothing to do...");
      buf.append(actualizeInfoAtBottom());
      return buf.toString();
    }
    if (itemlist != null) {
      debug("actualizeItemListView, building itemlist...");
      for (int i = 0; i < itemlist.size(); i++) {
        ANitemObject obj = (ANitemObject) (itemlist.get(i));
        if (obj != null) {
          if (obj.modified()) {
            // Items waiting for a status commit produce no segment here.
            if (!obj.getCommitNeeded()) {
              // A pure selection change sends only the checkbox toggle, keyed by the item's count,
              // and only for selectable items with a count of 0 or more; any other change redraws
              // the whole item.
              if (obj.getModified() == ANitemObject.MODIFIED_SELECTION) {
                if (obj.selectable()) {
                  if (obj.getCount() > -1) {
                    buf.append("###sel_item" + obj.getCount() + ":" + itemlistview.innerHtmlToggle(obj));
                  }
                }
              } else {
                debug("actualizeItemListView, gen. InnerHtml for object " + obj.getDIVId());
                buf.append("###" + obj.getDIVId() + ":" + itemlistview.innerHtmlItem(itemlist, obj));
              }
              // The background color segment follows either kind of redraw, so the item's status
              // color stays current.
              buf.append("###" + obj.getDIVId() + "?backgroundColor:" + obj.statusColor());
            }
          }
          // Every non-null item's flag is reset, including those waiting for a commit, so the next
          // incremental update starts clean.
          obj.setModified(ANitemObject.MODIFIED_NONE);
        }
      }
    }
    if (withmenu) {
      buf.append(actualizeItemMenus());
    }
    buf.append(actualizeInfoAtBottom());
    buf.append(actualizeMessageLine());
    if (buf.length() > 0) {
      if (buf.charAt(buf.length()-1) != '#') {
        buf.append("###");
      }
    }
    return buf.toString();
  }

  /**
   * Full redraw: the whole list with all items, then the balloon divs when tips are on and
   * JavaScript is used, then menus, bottom info and message line. The list's modification marks
   * are reset because everything was just redrawn. The allowed-status and allowed-action unions
   * are recomputed before the menus are added.
   */
  public String actualizeItemListViewForAll(boolean withmenu) {
    String s = "";
    debug("actualizeItemListViewForAll -> getItemListHtml()");
    if (itemlist != null) {
      s += "###anchor-for-itemlist:" + getItemListHtml(true);
      itemlist.resetModifications();
    } else {
      s += "###anchor-for-itemlist:&nbsp;";
    }
    if (imgBalloontips && ud.withJavaScript() && itemlist != null) {
      s += "###anchor-for-ballon-divs:" + getItemListBalloonContent(true);
    } else {
      s += "###anchor-for-ballon-divs:&nbsp;";
    }
    getOverallAllowedStatus();
    getOverallAllowedActions();
    if (withmenu) {
      s += actualizeItemMenus();
    }
    s += actualizeInfoAtBottom();
    s += actualizeMessageLine();
    if (s.length() > 0) {
      if (s.charAt(s.length()-1) != '#') {
        s += "###";
      }
    }
    return s;
  }


  /**
   * Used when no item list could be fetched: the list area is blanked with "&nbsp;" while menus,
   * bottom info and message line are still sent.
   */
  private String emptyItemListView(boolean withmenu) {
    String s = "";
    debug("emptyItemListView");
    s += "###anchor-for-itemlist:&nbsp;";
    if (withmenu) {
      s += actualizeItemMenus();
    }
    s += actualizeInfoAtBottom();
    s += actualizeMessageLine();
    if (s.length() > 0) {
      if (s.charAt(s.length()-1) != '#') {
        s += "###";
      }
    }
    return s.toString();
  }

  /**
   * Order and workflow redraw: the paged list HTML and the balloon divs only, with no menus,
   * bottom info or message line.
   */
  public String actualizeItemListViewForOrderWorkflow() {
    String s = "";
    debug("actualizeItemListViewForOrderWorkflow -> getItemListHtml()");
    if (itemlist != null) {
      s += "###anchor-for-itemlist:" + getItemListHtml(false);
      itemlist.resetModifications();
    } else {
      s += "###anchor-for-itemlist:&nbsp;";
    }
    if (imgBalloontips && ud.withJavaScript() && itemlist != null) {
      s += "###anchor-for-ballon-divs:" + getItemListBalloonContent(true);
    } else {
      s += "###anchor-for-ballon-divs:&nbsp;";
    }
    if (s.length() > 0) {
      if (s.charAt(s.length()-1) != '#') {
        s += "###";
      }
    }
    return s;
  }

  /**
   * Always yields "###anchor-for-itemlist:&nbsp;###".
   */
  private String emptyItemListViewForOrderWorkflow() {
    String s = "";
    debug("emptyItemListViewForOrderWorkflow");
    s += "###anchor-for-itemlist:&nbsp;";
    if (s.length() > 0) {
      if (s.charAt(s.length()-1) != '#') {
        s += "###";
      }
    }
    return s.toString();
  }

  /**
   * Counts down from 2 and reports true when the counter is below 1, so the tree is reread on the
   * first call and then on every third. Trace: 0 → true (set to 2), 2 → 1 false, 1 → 0 false, 0 →
   * true.
   */
  private boolean actualizingTreeTimeReached() {
    boolean reached = false;
    if (actualizeTreeTime < 1) {
      reached = true;
      actualizeTreeTime = 2;
    } else {
      actualizeTreeTime--;
    }
    return (reached);
  }

  /**
   * Tree-folder refresh. It may reread the folder tree, fetches the node's items and compares them
   * with the current list. It then redraws everything, merges the changes, or only updates the
   * bottom info. A null, empty or "AUTO-ALL" action id counts as automatic; "ALL" and "AUTO-ALL"
   * force a full redraw.
   */
  public String doRefresh(String actionid) {
    clearError();
    startRefreshing();
    String answer = "";
    boolean ok = true;
    boolean autorefreshing = (actionid == null || actionid.equals("") || actionid.equals("AUTO-ALL"));
    ANitemList modlist = null; 
    ANitemList remlist = null;
    ANitemList addlist = null;
    if (autorefreshing && foldertree != null) {
      // The timer is checked first, so it counts down on every automatic call, even when
      // "AUTO-ALL" would reread the tree anyway.
      if ((actualizingTreeTimeReached() || (actionid != null && actionid.equals("AUTO-ALL")))) {
        ANtree newtree = rereadSelectedTree();
        // The existing foldertree object is updated in place from newtree rather than replaced.
        foldertree.differs(newtree); 
        foldertree.sync(newtree); 
        foldertree.assignChildsFrom(newtree);
        answer += actualizeTree();
      }
    }
    // Without a tree, or with the root chosen, there are no items to show, and only the tree
    // update collected so far is returned.
    if (foldertree == null || foldertree.isRootNode()) {
      if (foldertree == null) {
        debug_force("exiting doRefresh: wrong topictype");
      }
      clearRefreshing();
      return (answer);
    }
    ANitemList newlist = requestItems(true);
    // A failed fetch leaves the topic with no list: the unions are recomputed from the old list
    // before it is dropped, and the page gets the empty list view.
    if (newlist == null) {
      getOverallAllowedStatus();
      getOverallAllowedActions();
      if (ud.getJavaScriptEnabled()) {
        answer += emptyItemListView(true);
      }
      itemlist = newlist;
    } else {
      // The new list is sorted with the user's current sort before it is compared, so the
      // comparison sees the same order as the displayed list.
      newlist.setSort(getSort());
      newlist.resort();
      if (itemlist != null) {
        // Each of the three comparison lists stands for "nothing of this kind" when it is null.
        modlist = itemlist.getModified(newlist);
        remlist = itemlist.getRemoved(newlist);
        addlist = itemlist.getNew(newlist);
      }
      if (itemlist != null) {
        debug("doRefresh, itemlist defined, modifications detected...");
      } else {
        debug("doRefresh, itemlist is null");
      }
      if (modlist == null) {
        debug("modlist is null");
      } else {
        debug("modlist, size=" + modlist.size());
      }
      if (remlist == null) {
        debug("remlist is null");
      } else {
        debug("remlist, size=" + remlist.size());
      }
      if (addlist == null) {
        debug("addlist is null");
      } else {
        debug("addlist, size=" + addlist.size());
      }
      // Update itemlist for modification, removed and new items from network
      if ((actionid != null && (actionid.equals("ALL") || actionid.equals("AUTO-ALL")))  
          || itemlist == null || modlist != null || remlist != null || addlist != null) {
        // New items, therefor simply display all.
        // the old list is no more up to date, so completely reload it!
        if ((actionid != null && (actionid.equals("ALL") || actionid.equals("AUTO-ALL"))) 
            || itemlist == null || remlist != null || addlist != null) {
          // Called for the assertExistence it runs on the pool; the returned pool is not used.
          getDataPool();
          debug("doRefresh, 'simply display all' mode...");
          boolean oldListEmpty = (itemlist == null);
          int filterkind = 0;
          int filtervalue = -1;
          boolean displayOnly = false;
          int sort = 0;
          boolean commonProcessing = true;
          // The filter, sort, display-only and common-processing settings of the old list are
          // carried over. realizeUserSettings inside newItems then sets sort, display-only and
          // common processing again from the user settings, so only the filter depends on this
          // copy alone.
          if (!oldListEmpty) {
            filterkind = itemlist.getDisplayFilterMode();
            filtervalue = itemlist.getDisplayFilterValue();
            sort = itemlist.getSort();
            displayOnly = itemlist.getDisplayOnly();
            commonProcessing = itemlist.getCommonProcessing();
          }
          itemlist = newlist;
          if (!oldListEmpty) {
            itemlist.setDisplayFilter(filterkind, filtervalue);
            itemlist.setSort(sort);
            itemlist.setDisplayOnly(displayOnly);
            itemlist.setCommonProcessing(commonProcessing); 
          }
          // Overview images are copied into the pool before the new view is built.
          copyOvwImages();
          newItems();
          itemlist.resort();
          getOverallAllowedStatus();
          getOverallAllowedActions();
          if (ud.getJavaScriptEnabled()) {
            answer += actualizeItemListViewForAll(true);
          }
        } else {
          // Update existing itemlist for modifications
          debug("doRefresh, 'newlist integration' mode...");
          // Only changed items: the new data is merged into the existing list so its view and
          // selection stay, and images are recopied only when some item was modified.
          itemlist.merge(newlist);
          if (modlist != null) {
            copyOvwImages();
          }
          itemlist.resort();
          getOverallAllowedStatus();
          getOverallAllowedActions();
          if (ud.getJavaScriptEnabled()) {
            answer += actualizeItemListView(true);
          }
        }
      } else {
        // No differences: only the bottom counts are refreshed.
        answer += actualizeInfoAtBottom();
      }
    }
    clearRefreshing();
    return answer;
  }
  
  /**
   * Refresh for order and workflow topics; it returns null at once for tree-folder topics. Any
   * difference from the server, including mere modifications, replaces the whole list and redraws
   * it. With no difference the answer is "".
   */
  private String doRefreshForOrderWorkflow(String actionid) {
    clearError();
    if (foldertree != null) {
      debug_force("exiting doRefreshForOrderWorkflow: wrong topictype!");
      return null;
    }
    startRefreshing();
    String answer = "";
    boolean ok = true;
    boolean autorefreshing = (actionid == null || actionid.equals(""));
    ANitemList modlist = null; 
    ANitemList remlist = null;
    ANitemList addlist = null;
    ANitemList newlist = requestItems(true);
    if (newlist == null) {
      if (ud.getJavaScriptEnabled()) {
        answer += emptyItemListViewForOrderWorkflow();
      }
      itemlist = newlist;
    } else {
      newlist.setSort(getSort());
      newlist.resort();
      if (itemlist != null) {
        modlist = itemlist.getModified(newlist);
        remlist = itemlist.getRemoved(newlist);
        addlist = itemlist.getNew(newlist);
      }
      if (itemlist != null) {
        debug("doRefreshForOrderWorkflow, itemlist defined, modifications detected...");
      } else {
        debug("doRefreshForOrderWorkflow, itemlist is null");
      }
      if (modlist == null) {
        debug("modlist is null");
      } else {
        debug("modlist, size=" + modlist.size());
      }
      if (remlist == null) {
        debug("remlist is null");
      } else {
        debug("remlist, size=" + remlist.size());
      }
      if (addlist == null) {
        debug("addlist is null");
      } else {
        debug("addlist, size=" + addlist.size());
      }
      if (itemlist == null || modlist != null || remlist != null || addlist != null) {
        // New items, therefor simply display all.
        // the old list is no more up to date, so completely reload it!
        getDataPool();
        debug("doRefreshForOrderWorkflow, 'simply display all' mode...");
        boolean oldListEmpty = (itemlist == null);
        int filterkind = 0;
        int filtervalue = -1;
        int sort = 0;
        boolean displayOnly = false;
        boolean commonProcessing = true;
        if (!oldListEmpty) {
          filterkind = itemlist.getDisplayFilterMode();
          filtervalue = itemlist.getDisplayFilterValue();
          sort = itemlist.getSort();
          displayOnly = itemlist.getDisplayOnly();
          commonProcessing = itemlist.getCommonProcessing();
        }
        itemlist = newlist;
        if (!oldListEmpty) {
          itemlist.setDisplayFilter(filterkind, filtervalue);
          itemlist.setSort(sort);
          itemlist.setDisplayOnly(displayOnly);
          itemlist.setCommonProcessing(commonProcessing); 
        }
        // Here the list is resorted before the images are copied and the view is rebuilt; newItems
        // resorts again through realizeUserSettings.
        itemlist.resort();
        copyOvwImages();
        newItems();
        if (ud.getJavaScriptEnabled()) {
          answer += actualizeItemListViewForOrderWorkflow();
        }
      }
    }
    clearRefreshing();
    return answer;
  }

  
  
  /**
   * Does nothing while another operation is marked as refreshing. Tree-folder topics refresh
   * through doRefresh, forcing a tree reread and full redraw when newlistneeded is true; other
   * types go to doRefreshForOrderWorkflow.
   */
  public String autoRefresh(boolean newlistneeded) {
    String answer = null;
    if (inRefresh()) {
      debug("autoRefresh: disabled or inRefresh! will do nothing...");
      return null;
    }
    try {
      if (isTreeFolderMode()) {
        if (newlistneeded) {
          answer =  doRefresh("AUTO-ALL");
        } else {
          answer =  doRefresh(null);
        }
      } else {
        answer = doRefreshForOrderWorkflow(null);
      }
      return answer;
    } 
    catch (Exception e) {
      // Any exception is logged and turned into a null answer, so a failed poll does not reach the
      // caller; the refreshing flag is cleared so that the next poll runs again.
      error("autoRefresh: caught exception " + e.getStackTrace());
      clearRefreshing();
      return null;
    } 
  }

  
  public String autoRefresh() {
    return (autoRefresh(false));
  }

  /**
   * Maps a sort id from the page to the numeric sort code; unknown ids map to 0, the status sort.
   * sortid must be non-null.
   */
  public static int sortint(String sortid) {
    if (sortid.equals("status")) {
      return (0);
    } else if (sortid.equals("statusinv")) {
      return (8);
    } else if (sortid.equals("pgnumup")) {
      return (1);
    } else if (sortid.equals("pgnumdown")) {
      return (2);
    } else if (sortid.equals("nameaz")) {
      return (5);
    } else if (sortid.equals("nameza")) {
      return (6);
    } else if (sortid.equals("formup")) {
      return (7);
    } else if (sortid.equals("formdown")) {
      return (12);
    } else if (sortid.equals("oneup")) {
      return (9);
    } else if (sortid.equals("annostatus")) {
      return (10);
    } else if (sortid.equals("annostatusinv")) {
      return (11);
    } else if (sortid.equals("dateyoungest")) {
      return (3);
    } else if (sortid.equals("dateoldest")) {
      return (4);
    } else {
      return (0);
    }
  }

  /**
   * Inverse of sortint. Example: sortint("formdown") gives 12, and intsort(12) gives "formdown"
   * back; unknown codes map to "status".
   */
  public static String intsort(int sort) {
    if (sort == 0) {
      return ("status");
    } else if (sort == 8) {
      return ("statusinv");
    } else if (sort == 1) {
      return ("pgnumup");
    } else if (sort == 2) {
      return ("pgnumdown");
    } else if (sort == 5) {
      return ("nameaz");
    } else if (sort == 6) {
      return ("nameza");
    } else if (sort == 7) {
      return ("formup");
    } else if (sort == 12) {
      return ("formdown");
    } else if (sort == 9) {
      return ("oneup");
    } else if (sort == 10) {
      return ("annostatus");
    } else if (sort == 11) {
      return ("annostatusinv");
    } else if (sort == 3) {
      return ("dateyoungest");
    } else if (sort == 4) {
      return ("dateoldest");
    } else {
      return ("status");
    }
  }

  /**
   * Stores the new sort for the user, which also resorts the list, then recomputes the unions and
   * returns a full redraw. Returns null when no list exists or JavaScript is disabled.
   */
  public String newsort(String sortid) {
    clearError();
    startRefreshing();
    String answer = null;
    if (itemlist == null) {
      clearRefreshing();
      return null;
    }
    debug("newsort, sortid=" + sortid + "...");
    setSort(sortint(sortid));
    getOverallAllowedStatus();
    getOverallAllowedActions();
    if (ud.getJavaScriptEnabled()) {
      answer = actualizeItemListViewForAll(true);
    }
    clearRefreshing();
    return answer;
  }

  /**
   * Collects the items the action will be sent for: selected, passing the display filter and
   * allowing this action. Every other selected item is deselected and marked as a selection
   * change, so the next incremental update clears its checkbox. Returns null when nothing
   * qualifies.
   */
  private ANitemList getDoActionItemList(String actionid) {
    if (itemlist == null) {
      return null;
    }
    ANitemList reslist = new ANitemList(itemlist.getSort());
    Iterator it = itemlist.iterator();
    while (it.hasNext()) {
      ANitemObject obj = (ANitemObject) it.next();
      if (obj != null && obj.getSelected() && obj.passedFilter() && obj.actionAllowed(actionid)) {
        reslist.add(obj);
      } else if (obj != null) {
        if (obj.getSelected()) {
          obj.setUnselected();
          obj.setModified(ANitemObject.MODIFIED_SELECTION);
        }
        if (obj.getSelected() && obj.passedFilter()) {
          debug("getDoActionItemList: <" + obj.getId() + "> action <" + actionid
              + "> not allowed or bad item status!");
        }
      }
    }
    if (reslist.size() <= 0) {
      return null;
    } else {
      return reslist;
    }
  }

  /**
   * Sends the action for the qualifying items, records a localized error on failure and deselects
   * everything on success, then refreshes using the action id. Only tree-folder topics get item
   * updates from that refresh; for the other types doRefresh returns at once.
   */
  public String doAction(String actionid) {
    clearError();
    startRefreshing();
    String answer = null;
    boolean ok = true;
    ANitemList modlist = null;
    ANitemList remlist = null;
    ANitemList addlist = null;
    if (itemlist != null) {
      debug("doAction, actionid=" + actionid + "...");
      ANitemList list = getDoActionItemList(actionid);
      if (list == null) {
        debug("doAction, listsize=0");
        clearRefreshing();
        return null;
      }
      debug("doAction, listsize=" + list.size());
      ok = sc.doItemAction(getTopicName(), topictype, actionid, list);
      if (!ok) {
        error("doAction, action failed for one or more item(s):" + getLastError());
        errorMsg(getMsg("errorOnDoingAction") + " '" + actionid + "' !!");
      }
      list.clear();
      if (ok) {
        itemlist.deselectAll();
      }
    }
    answer = doRefresh(actionid);
    clearRefreshing();
    return answer;
  }

  /**
   * Selects or deselects every entry that passes the display filter and marks it as a selection
   * change. Order topics in double-page view work on the view's double-page list, everything else
   * on the item list. The answer is an incremental update without menus.
   */
  public String selectAll(Userdata ud, boolean select) {
    clearError();
    if (ud.getTopic() == null) {
      return null;
    }
    String answer = null;
    startRefreshing();
    if (getTopicType() == ANprotocol.I2K_ORDER_TOPIC && getDispAsDoublePages()) {
      ANdoubleList doublelist = getItemListView().getDoublelist();
      if (doublelist == null) {
        clearRefreshing();
        return null;
      }
      Iterator it = doublelist.iterator();
      String item = "";
      while (it.hasNext()) {
        ANdoubleObject dbl = (ANdoubleObject) it.next();
        if (dbl != null && dbl.passedFilter()) {
          if (select) {
            dbl.setSelected();
          } else {
            dbl.setUnselected();
          }
          dbl.setModified(ANitemObject.MODIFIED_SELECTION);
        }
      }
    } else {
      if (itemlist == null) {
        clearRefreshing();
        return null;
      }
      Iterator it = itemlist.iterator();
      while (it.hasNext()) {
        ANitemObject obj = (ANitemObject) it.next();
        if (obj != null && obj.passedFilter()) {
          if (select) {
            obj.setSelected();
          } else {
            obj.setUnselected();
          }
          obj.setModified(ANitemObject.MODIFIED_SELECTION);
        }
      }
    }
    if (this.ud.getJavaScriptEnabled()) {
      answer = actualizeItemListView(false);
    }
    clearRefreshing();
    return answer;
  }

  /**
   * Toggles the selection of filter-passing entries whose count equals itemcount; a count of -1 or
   * below toggles them all. Example: itemcount 4 flips only the entry with count 4, selected or
   * not. The answer is an incremental update without menus.
   */
  public String selectItem(Userdata ud, int itemcount) {
    clearError();
    if (ud.getTopic() == null) {
      return null;
    }
    String answer = null;
    startRefreshing();
    if (getTopicType() == ANprotocol.I2K_ORDER_TOPIC && getDispAsDoublePages()) {
      ANdoubleList doublelist = getItemListView().getDoublelist();
      if (doublelist == null) {
        clearRefreshing();
        return null;
      }
      Iterator it = doublelist.iterator();
      while (it.hasNext()) {
        ANdoubleObject dbl = (ANdoubleObject) it.next();
        if (dbl != null && dbl.passedFilter() && (itemcount <= -1 || dbl.getCount() == itemcount)) {
          if (!dbl.getSelected()) {
            dbl.setSelected();
          } else {
            dbl.setUnselected();
          }
          dbl.setModified(ANitemObject.MODIFIED_SELECTION);
        }
      }
    } else {
      if (itemlist == null) {
        clearRefreshing();
        return null;
      }
      Iterator it = itemlist.iterator();
      while (it.hasNext()) {
        ANitemObject obj = (ANitemObject) it.next();
        if (obj != null && obj.passedFilter() && (itemcount <= -1 || obj.getCount() == itemcount)) {
          debug("selectItemByCount, count " + itemcount + " found");
          if (!obj.getSelected()) {
            obj.setSelected();
          } else {
            obj.setUnselected();
          }
          obj.setModified(ANitemObject.MODIFIED_SELECTION);
        }
      }
    }
    if (this.ud.getJavaScriptEnabled()) {
      answer = actualizeItemListView(false);
    }
    clearRefreshing();
    return answer;
  }
  
  /**
   * Order and workflow topics refresh through doRefreshForOrderWorkflow. In a tree folder, status
   * sorting (0/8) may reorder the items after a status change, so it forces a full "ALL" redraw
   * instead of a merge.
   */
  public String sendState() {
    clearError();
    if (ud.getTopic() == null) {
      return null;
    }
    startRefreshing();
    String answer = null;
    // The result of the commit is not checked; the refresh that follows shows the server's state
    // either way.
    sendStatus();
    int sort = itemlist.getSort();
    if (!isTreeFolderMode()) {
      answer = doRefreshForOrderWorkflow(null);
    } else if (sort == 0 || sort == 8) {
      debug("sendState: doRefresh: ALL");
      answer = doRefresh("ALL");
    } else{
      debug("sendState: doRefresh: \"\"");
      answer = doRefresh("");
    }
    clearRefreshing();
    return answer;
  }

  /**
   * Sets the given status on every selected, filter-passing entry that allows it, marks it for
   * commit and deselects it, then hands over to sendState to commit and redraw. statusid must be a
   * decimal number; a negative value returns null with nothing changed.
   */
  public String setStatusForAll(String statusid) {
    clearError();
    String answer = null; 
    startRefreshing();
    debug("setStatusForAll, statusid=" + statusid);
    int statusint = Integer.parseInt(statusid);
    if (statusint < 0) {
      clearRefreshing();
      return null;
    }
    if (getTopicType() == ANprotocol.I2K_ORDER_TOPIC && getDispAsDoublePages()) {
      ANdoubleList doublelist = getItemListView().getDoublelist();
      if (doublelist == null) {
        clearRefreshing();
        return null;
      }
      Iterator it = doublelist.iterator();
      String item = "";

      while (it.hasNext()) {
        ANdoubleObject dbl = (ANdoubleObject) it.next();
        if (dbl != null && dbl.getSelected() && dbl.passedFilter() && dbl.statusAllowed(statusint)) {
          debug("setStatusForAll, allowedStat=" + statusint);
          dbl.setStatusValue(statusint);
          dbl.setCommitNeeded(true);
          dbl.setModified(ANitemObject.MODIFIED_STATUS);
          dbl.setUnselected();
        }
      }
    } else {
      if (itemlist == null) {
        clearRefreshing();
        return null;
      }
      Iterator it = itemlist.iterator();
      while (it.hasNext()) {
        ANitemObject obj = (ANitemObject) it.next();
        if (obj != null && obj.getSelected() && obj.passedFilter() && obj.statusAllowed(statusint)) {
          debug("setStatusForAll, allowedStat=" + statusint);
          obj.setStatusValue(statusint);
          obj.setCommitNeeded(true);
          obj.setModified(ANitemObject.MODIFIED_STATUS);
          obj.setUnselected();
        }
      }
    }
    // The flag is cleared before sendState, which sets and clears it itself.
    clearRefreshing();
    return sendState();
  }

  public String sendStatusByCount(int itemcount, int newstat) {
    clearError();
    startRefreshing();
    String answer = null;
    debug("sendStatusByCount for item=" + itemcount + ", statusid=" + newstat);
    if (getTopicType() == ANprotocol.I2K_ORDER_TOPIC && getDispAsDoublePages()) {
      ANdoubleList doublelist = getItemListView().getDoublelist();
      if (doublelist == null) {
        clearRefreshing();
        return null;
      }
      ANdoubleObject dbl = doublelist.findItem(itemcount);
      if (dbl != null && dbl.statusAllowed(newstat)) {    
      }
    } else {
      if (itemlist == null) {
        clearRefreshing();
        return null;
      }
      ANitemObject obj = itemlist.findItem(itemcount);
      if (obj != null && obj.statusAllowed(newstat)) {
      }
    }
    getOverallAllowedStatus();
    getOverallAllowedActions();
    if (ud.getJavaScriptEnabled()) {
      answer = actualizeItemListView(true);
    }
    clearRefreshing();
    return answer;
  }

  /**
   * Changes the status locally without sending it: matching entries that allow the status and do
   * not already have it are marked for commit and modification. The mail flag is set when the new
   * status is negative. A negative itemcount applies to every entry, regardless of the display
   * filter. Only the bottom info is returned, which then shows the send-state button as pending.
   */
  public String selectStatusByCount(int itemcount, int status) {
    clearError();
    startRefreshing();
    String answer = null;
    if (getTopicType() == ANprotocol.I2K_ORDER_TOPIC && getDispAsDoublePages()) {
      ANdoubleList doublelist = getItemListView().getDoublelist();
      if (doublelist == null) {
        clearRefreshing();
        return null;
      }
      Iterator it = doublelist.iterator();
      while (it.hasNext()) {
        ANdoubleObject dbl = (ANdoubleObject) it.next();
        if (dbl != null && (itemcount < 0 || dbl.getCount() == itemcount)) {
          debug("selectStatusByCount, count " + itemcount + " found");
          if (dbl.statusAllowed(status) && status != dbl.getStatusValue()) {
            dbl.setStatusValue(status);
            dbl.setCommitNeeded(true);
            dbl.setMailingNeeded(dbl.hasNegativeStatus());
            dbl.setModified(ANitemObject.MODIFIED_STATUS);
          }
        }
      }
    } else {
      if (itemlist == null) {
        clearRefreshing();
        return null;
      }
      Iterator it = itemlist.iterator();
      while (it.hasNext()) {
        ANitemObject obj = (ANitemObject) it.next();
        if (obj != null && (itemcount < 0 || obj.getCount() == itemcount)) {
          debug("selectStatusByCount, count " + itemcount + " found");
          if (obj.statusAllowed(status) && status != obj.getStatusValue()) {
            debug("selectStatusByCount, status eintragen");
            obj.setStatusValue(status);
            obj.setCommitNeeded(true);
            obj.setMailingNeeded(obj.hasNegativeStatus());
            obj.setModified(ANitemObject.MODIFIED_STATUS);
          }
        }
      }
    }
    answer = actualizeInfoAtBottom();
    clearRefreshing();
    return answer;
  }

  /**
   * "Empty" filters for empty pages, a number filters by that status id, and null or "" turns the
   * filter off; the answer is a full redraw. A non-numeric id other than "Empty" makes
   * Integer.parseInt throw.
   */
  public String setDisplayFilter(String statusid) {
    clearError();
    if (itemlist == null) {
      return null;
    }
    String answer = null; 
    startRefreshing();
    debug("setDisplayFilter, statusfilterid=" + statusid);
    if (statusid != null && !statusid.equals("")) {
      if (statusid.equals("Empty")) {
        itemlist.setDisplayFilter(ANitemObject.FILTER_PAGE_EMPTY, -1);
      } else {
        int statusint = Integer.parseInt(statusid);
        itemlist.setDisplayFilter(ANitemObject.FILTER_BY_STATE, statusint);
      }
    } else {
      itemlist.disableDisplayFilter();
    }
    getOverallAllowedStatus();
    getOverallAllowedActions();
    if (ud.getJavaScriptEnabled()) {
      answer = actualizeItemListViewForAll(true);
    }
    clearRefreshing();
    return answer;
  }

  public String disableDisplayFilter() {
    clearError();
    String answer = null;
    debug("disableDisplayFilter");
    return (setDisplayFilter(""));
  }

  public String upload() {
    clearError();
    if (itemlist == null) {
      return null;
    }
    String answer = null;
    return answer;
  }

  /**
   * Stores the code as the user's page sort for order topics and as the file sort for the other
   * types, then reapplies the settings so the list is resorted and the view updated.
   */
  public void setSort(int sort) {
    if (isOrderMode()) {
      udb.setPageSort(sort);
    } else {
      udb.setFileSort(sort);
    }
    realizeUserSettings(udb);
  }

  /**
   * Falls back to 0, the status sort, when no user is known.
   */
  public int getSort() {
    if (isOrderMode()) {
      if (udb == null || udb.getUser() == null) {
        return 0;
      } else {
        return udb.getUser().getPageListSorting();
      }
    } else {
      if (udb == null || udb.getUser() == null) {
        return 0;
      } else {
        return udb.getUser().getFileListSorting();
      }
    }
  }

  public ANtree getFolderTree() {
    return foldertree;
  }

  public boolean hasFolderTree() {
    return foldertree != null;
  }

  public ANlistPager getPager() {
    return listpager;
  }

  // ================
  // VIEW INTERFACE
  // ================

  public ANitemListView getItemListView() {
    return itemlistview;
  }

  public boolean hasTopicItems() {
    return (itemlist != null && itemlist.size() > 0);
  }

  public ANitemList getTopicItems() {
    return itemlist;
  }

  /**
   * itemlist must be non-null.
   */
  public ANitemObject searchId(String name) {
    return itemlist.searchId(name);
  }

  /**
   * The three double-item lookups delegate to the list view, which must exist.
   */
  public ANdoubleObject findDoubleItem(int id) {
    return itemlistview.findDoubleItem(id);
  }

  public ANdoubleObject findPreviousDoubleItem(int id) {
    return itemlistview.findPreviousDoubleItem(id);
  }

  public ANdoubleObject findNextDoubleItem(int id) {
    return itemlistview.findNextDoubleItem(id);
  }

  public ANitemListView getTopicItemListView() {
    return itemlistview;
  }

  public ANitemObject findItem(int id) {
    return itemlist.findItem(id);
  }

  // ----------------------
  // Support for double items
  // ----------------------

  private boolean doublePagesFeature() {
    if (isWorkflowMode()) {
      // Not supported in workflow mode
      return false;
    }
    return ((isOrderMode() || ((isTreeFolderMode()) && (itemlistview != null && itemlistview.getDoublelist() != null)))
        && (itemlistview != null && itemlistview.getAsIcon()));
  }

  /**
   * Records the choice and, when a view exists, switches it too.
   */
  public void setDispAsSinglePages() {
    this.dispAsDoublePages = false;
    if (itemlistview == null) {
      return;
    }
    debug("setDispAsSinglePages: itemlistview.setDispAsSinglePages()");
    getTopicItemListView().setDispAsSinglePages();
  }

  /**
   * When the feature is unavailable the call turns into setDispAsSinglePages, so dispAsDoublePages
   * is never left true without it.
   */
  public void setDispAsDoublePages() {
    if (!doublePagesFeature()) {
      // Double page feature is allowed for icon mode display only.
      // Simply switch single page mode
      debug("setDispAsDoublePages: double page view not possible: this.dispAsDoublePages=false, calling setDispAsSinglePages...");
      setDispAsSinglePages();
      return;
    }
    this.dispAsDoublePages = true;
    if (itemlistview == null) {
      return;
    }
    debug("setDispAsDoublePages: itemlistview.setDispAsDoublePages()");
    getTopicItemListView().setDispAsDoublePages();
  }

  /**
   * Once a view exists its own state is the answer, not the remembered field.
   */
  public boolean getDispAsDoublePages() {
    if (itemlistview == null) {
      return (this.dispAsDoublePages);
    } else {
      return (getTopicItemListView().getDispAsDoublePages());
    }
  }

  /**
   * Does nothing before a list view exists; otherwise the choice is saved in the user database and
   * applied to the view, while the imgBalloontips field keeps its value.
   */
  public void setImgBalloontips(boolean on) {
    if (itemlistview == null) {
      return;
    }
    udb.setImgBalloonTips(on);
    getTopicItemListView().setImgBalloontips(on);
  }

  /**
   * Tips are on by default when no user is known.
   */
  public boolean getImgBalloontips() {
    if (udb == null || udb.getUser() == null) {
      return (true);
    } else {
      return (udb.getUser().getImgBalloonTips());
    }
  }

  // ----------------------
  // Bookletlist
  // ----------------------

  public ANlistPager getBookletPager() {
    return bookletpager;
  }

  /**
   * May be null when the server returned no descriptions.
   */
  public Vector getStatusDescriptions() {
    return (statusdescs);
  }

  /**
   * Null for order and workflow topics, which never load item actions.
   */
  public Vector getItemActions() {
    return (itemactions);
  }

  public boolean hasBooklets() {
    return (bookletlist != null && bookletlist.size() > 0);
  }

  public ANitemList getTopicBooklets() {
    return (bookletlist);
  }

  // ----------------------
  // Referencelist
  // ----------------------

  public void setHistorylist(ANhistoryList list) {
    this.historylist = list;
    if (historylist != null) {
      historylist.deselectAll();
    }
  }

  public ANhistoryList getHistorylist() {
    return historylist;
  }

  /**
   * True when at least one status description carries a menu position; then the menus order
   * statuses by position instead of by list index. statusdescs must be non-null.
   */
  private boolean hasPositions() { 
    ANstatusObject sobj = null;
    for (int v = 0; v < statusdescs.size(); v++) {
      sobj = (ANstatusObject)(statusdescs.get(v));
      if (sobj != null) {
        if (sobj.getPosInMenu() > -1) {
          return (true);
        }
      }
    }
    return (false); 
  }

  /**
   * Finds the used status description whose menu position equals value, or null; the menu loops
   * call it with each position from 0 up to the list size minus one.
   */
  private ANstatusObject searchStatObj(int value) {
    for (int v = 0; v < statusdescs.size(); v++) {
      ANstatusObject sobj = (ANstatusObject)(statusdescs.get(v));
      if (sobj != null && !sobj.unused()) {
        if (sobj.getPosInMenu() > -1) {
          if (sobj.getPosInMenu() == value) {
            return (sobj);
          }
        }
      }
    }
    return (null); 
  }

  // ----------------------
  // Menu creation
  // ----------------------

  private boolean hasPrinterActions() {
    if (itemactions == null || itemactions.size() <= 0) {
      return false;
    }
    for (int inx = 0; inx < itemactions.size(); inx++) {
      ANactionObject obj = (ANactionObject) (itemactions.get(inx));
      if (obj != null) {
        if (obj.getKind() == ANitemObject.ACTION_PRINT) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Label for the filter submenu: the plain "dispstate" text when no filter is set or its name
   * cannot be found, else the "state" text with the filter name in brackets. Example: filtering by
   * status id 2, whose description shows "Done", gives "<state text> [Done]".
   */
  private String getFilterMenuLabel() {
    if (itemlist == null) {
      return (getMsg("dispstate"));
    }
    String menulabel = "";
    if (itemlist.displayFilterDisabled()) {
      menulabel = getMsg("dispstate");
    } else {
      menulabel = getMsg("state");
      String filter = "";
      switch (itemlist.getDisplayFilterMode()) {
      case ANitemObject.FILTER_PAGE_EMPTY:
        filter = getMsg("dispstate_empty");
        break;
      case ANitemObject.FILTER_BY_STATE:
        int val = itemlist.getDisplayFilterValue();
        if (statusdescs != null) {
          ANstatusObject obj = null;
          for (int value = 0; value < statusdescs.size(); value++) {
            // With menu positions the loop index is a position; without them it is an index into
            // statusdescs.
            if (hasPositions()) {
              obj = searchStatObj(value);
            } else {
              obj = (ANstatusObject) (statusdescs.get(value));
            }
            if (obj != null) {
              if (!obj.unused()) {
                if (obj.getId() == val) {
                  filter = obj.getDispName();
                }
              }
            }
          }
        }
        break;
      }
      if (filter.equals("")) {
        menulabel = getMsg("dispstate");
      } else {
        menulabel += " [" + filter + "]";
      }
    }
    return menulabel;
  }

  /**
   * Builds the top item menu: reload, balloon-tip toggle, sort submenu, list-type buttons,
   * double/single page toggle, filter submenu, action submenu and the set-state entries. Entry ids
   * such as "sortby_nameaz", "dispstate_id2" or "action_<id>" are the values the page sends back,
   * so they must match what sortint and the other handlers expect.
   */
  public String getItemMenu_AtTop() {
    boolean displayOnly = false;
    boolean hasPageNumbering = true;
    if (itemlist != null) {
      displayOnly = itemlist.getDisplayOnly();
      hasPageNumbering = itemlist.hasPageNums();
    }
    ANmenu menu1 = new ANmenu();
    if (menu1 == null) {
      error("getItemMenu_AtTop: internal error: menu creation failed (=null)!!");
    }
    menu1.openMenu(1);
    menu1.menuItem("reread", null, "reload16x16.png", getMsg("balloon.reload"));
    if (!getImgBalloontips()) {
      menu1.menuItem("ballontips_on", null, "balloontipOff16x16.png", getMsg("balloon.balloontipON"));
    } else {
      menu1.menuItem("ballontips_off", null, "balloontipOn16x16.png", getMsg("balloon.balloontipOFF"));
    }
    menu1.openSubmenu(" ", "sort16x16.png");
    menu1.menuItem(null, (getMsg("sort") + "..."));
    // The page-number sorts appear only when the list has page numbers, or when no list is loaded
    // yet.
    if (hasPageNumbering) {
      menu1.menuItem("sortby_pgnumup", getMsg("Userdata", "html.sortbypgnumUp"));
      menu1.menuItem("sortby_pgnumdown", getMsg("Userdata", "html.sortbypgnumDown"));
    }
    menu1.menuItem("sortby_nameaz", getMsg("Userdata", "html.sortbynameAZ"));
    menu1.menuItem("sortby_nameza", getMsg("Userdata", "html.sortbynameZA"));
    menu1.menuItem("sortby_status", getMsg("Userdata", "html.sortbystatus"));
    menu1.menuItem("sortby_statusinv", getMsg("Userdata", "html.sortbystatusInv"));
    
    
    menu1.menuItem("sortby_dateyoungest", getMsg("Userdata", "html.sortbydateyoungest"));
    menu1.menuItem("sortby_dateoldest", getMsg("Userdata", "html.sortbydateoldest"));
    // Form sorts and the "oneup" sort exist only for order topics.
    if (isOrderMode()) {
      menu1.menuItem("sortby_formup", getMsg("Userdata", "html.sortbyform"));
      menu1.menuItem("sortby_formdown", getMsg("Userdata", "html.sortbyformdown"));
      menu1.menuItem("sortby_oneup", getMsg("sortbyoneup"));
    }
    menu1.closeSubmenu();
    menu1.menuItem("listtypeicon", null, "icon_view16x16.png", getMsg("balloon.listAsIcon"));
    menu1.menuItem("listtypetext", null, "text_view16x16.png", getMsg("balloon.listAsText"));
    
      // Offers whichever page mode is not active, and only when doublePagesFeature holds.
      if (doublePagesFeature()) {
        if (!getDispAsDoublePages()) {
          menu1.menuItem("listtypedoublepages", null, "doublepage_view16x16.png", getMsg("balloon.doublePages"));
        } else {
          menu1.menuItem("listtypesinglepages", null, "singlepage_view16x16.png", getMsg("balloon.singlePages"));
        }
      }
    String menulabel = getFilterMenuLabel();
    menu1.openSubmenu(menulabel, "items_states.png");
    menu1.menuItem("dispstate_all", getMsg("dispstate_all"));
    menu1.menuItem("dispstate_empty", getMsg("dispstate_empty"));
    if (statusdescs != null) {
      ANstatusObject statobj = null;
      for (int value = 0; value < statusdescs.size(); value++) {
        if (hasPositions()) {
          statobj = searchStatObj(value);
        } else {
          statobj = (ANstatusObject)(statusdescs.get(value));
        }
        if (statobj != null && !statobj.unused()) {
          menu1.menuItem("dispstate_id" + statobj.getId(), statobj.getDispName());
        }
      }
    }
    menu1.closeSubmenu();
    
    
    
    if (itemactions != null) {
      menu1.HSpace();
      menu1.openSubmenu(getMsg("action"), null);
      if (hasPrinterActions()) {
        menu1.menuItem(null, getMsg("action_print") + ":");
        for (int inx = 0; inx < itemactions.size(); inx++) {
          ANactionObject obj = (ANactionObject) (itemactions.get(inx));
          if (obj != null) {
            if (obj.getKind() == ANitemObject.ACTION_PRINT) {
              menu1.menuItem("action_" + obj.getID(), obj.getDesc());
            }
          }
        }
        if (itemactions.size() > 0) {
          menu1.HLine();
        }
      }
      // Display-only users get no non-print actions. Each remaining action appears once, in
      // itemactions order, when its kind is 0 to 9 and at least one item allows it.
      if (!displayOnly) {
        for (int inx = 0; inx < itemactions.size(); inx++) {
          for (int kind = 0; kind < 10; kind++) {
            if (kind != ANitemObject.ACTION_PRINT) {
              ANactionObject actobj = (ANactionObject) itemactions.get(inx);
              if (actobj != null && actobj.getKind() == kind && overallAllowedActions != null
                  && overallAllowedActions.hasBitSet(inx)) {
                menu1.menuItem("action_" + actobj.getID(), actobj.getDesc());
              }
            }
          }
        }
      }
      menu1.closeSubmenu();
    }
    // --- oberes Statuna_menu (wird nur anhand statiks erstellt...
    if (statusdescs != null && !displayOnly) {
        ANstatusObject obj = null;
        for (int value = 0; value < statusdescs.size(); value++) { 
          if (hasPositions()) {
            obj = searchStatObj(value);
          } else {
            obj = (ANstatusObject)(statusdescs.get(value));
          }
          if (obj != null) { 
            if (!obj.unused()) {
              if (obj.getSelectable()) {
                if (overallAllowedStatus != null && overallAllowedStatus.hasBitSet(obj.getId())) {
                  menu1.HSpace();
                  menu1.menuItem("setstate_id" + obj.getId(), obj.getDispName(), obj.getIconname());
                }
              }
            }
          }
      }
    } else if (displayOnly) {
      menu1.HSpace();
      menu1.labelWarn(getMsg("dispOnlyUser"));
    }
    menu1.closeMenu();
    return menu1.toHtml();
  }

  /**
   * Static HTML for the upload applet, sized 140×44, which sends files to the "filesupload" URL.
   */
  public static String emitJumploaderCode() {
    StringBuffer buf = new StringBuffer();
    buf.append("<applet name=\"jumpLoaderApplet\"\n" + "code=\"jmaster.jumploader.app.JumpLoaderApplet.class\"\n"
        + "archive=\"jumploader_z.jar\"\n" + "width=\"140\"\n" + "height=\"44\"\n" + "mayscript>\n"
        + "<param name=\"uc_uploadUrl\" value=\"filesupload\"/>\n" + "<param name=\"ac_mode\" value=\"framed\"/>\n"
        + "</applet>\n");
    return buf.toString();
  }

  /**
   * Static link that opens the page-flip view in a new 700×600 window; the onclick returns false
   * so the link itself does not navigate the current page.
   */
  public static String emitPageFlipCode() {
    StringBuffer buf = new StringBuffer();
    String image = "<img style=\"border-width:0px;\"" + "src=\"pageflip.png\" alt=\"PageFlip\"" + "width=\"20\" height=\"20\""
        + "title=\"Start PageFlip\">";
    buf.append("<a href='dradanix_home?pageflip=pageflip' nowrap"
        + " onclick=\"window.open(this.href, '_blank',"
        + " 'toolbar=yes,location=yes,directories=yes,resizable=yes,scrollbars=yes,width=700,height=600');"
        + " return false;\" >" + image + "</a>\n");
    return buf.toString();
  }

  /**
   * Builds the bottom menu: select all, select none and send state, plus upload when the selected
   * topic has the UPLOADABLE property and page flip when the list has page numbers. Upload mode 1
   * switches the upload balloon text to the popup warning.
   */
  public String getItemMenu_AtBottom() {
    boolean haspagenums = false;
    if (itemlist != null) {
      haspagenums = itemlist.hasPageNums();
    }
    ANmenu menu2 = new ANmenu();
    if (menu2 == null) {
      error("getItemMenu_AtBottom: internal error: menu creation failed (=null)!!");
    }
    menu2.openMenu(2); 
    menu2.menuItem("selectall", getMsg("selectall"), "select2.png");
    menu2.menuItem("selectnone", getMsg("selectnone"), "deselect.png");
    menu2.HSpace();
    menu2.menuItem("sendstate", getMsg("sendstate"), "items_arrow_right.png");
    
    ANtopicObject topObj= null;
    if (ud != null) {
      topObj = ud.getSelectedTopic();
    }
    if (topObj != null && hasProperty(ANtopicObject.UPLOADABLE, topObj)) {
      String balloonhelp = getMsg("balloon.htmlupload");
      if (udb != null && udb.getUser() != null && udb.getUser().getTopicUploadMode() == 1) {
        balloonhelp = getMsg("balloon.popupwarn");
      }
      menu2.menuItem("upload", getMsg("upload"), "items_arrow_up.png", balloonhelp);
    }
    if (haspagenums) {
      String hrefcode = emitPageFlipCode();
      menu2.HSpace();
      menu2.rawCode(hrefcode);
    }
    menu2.closeMenu();
    return menu2.toHtml();
  }

  /**
   * With a display filter the first count is the filtered size, without one the number of existing
   * items. Example: 10 items, 8 existing, no filter gives "<items label>: 8 / 10"; with no list it
   * is "&nbsp;".
   */
  public String getInfo_AtBottom() {
    if (itemlist == null) {
      return "&nbsp;";
    }
    String label = getMsg("items") + ": ";
    int all = itemlist.size();
    int exist = itemlist.existSize();
    if (itemlist.getDisplayFilterMode() != ANitemObject.FILTER_OFF) {
      return label + itemlist.filteredSize() + " / " + all;
    } else {
      return label + exist + " / " + all;
    }
  }

  // ----------------------
  // HTML creation
  // ----------------------

  public String getItemListHtml(boolean withAllItems) {
    if (itemlistview == null) {
      return "";
    }
    int nrOfForms = -1; 
    if (itemlist != null) {
      nrOfForms = itemlist.getNumOfForms();
    } 
    if (nrOfForms > 0) {
      debug("getItemListHtml: Anzahl der Formen="  + nrOfForms);
    }
    if (nrOfForms > 1 && isOrderMode() 
        && itemlistview != null && itemlistview.getFormsSeparated() && !itemlistview.asIcon) {
      debug("getItemListHtml: Multiformanzeige");
      StringBuffer buf = new StringBuffer();
      buf.append("");
      for (int frm = 1; frm <= nrOfForms; frm++) {
        buf.append(itemlistview.getHtmlForm(ud, itemlist, listpager, frm));
        if (frm < nrOfForms) {  
          buf.append("\n<br><br>\n");
        }
      }
      return (buf.toString());
    } else {
      if (withAllItems) {
        return (itemlistview.getHtmlWithAllItems(ud, itemlist));
      } else {
        return (itemlistview.getHtml(ud, itemlist, listpager));
      }
    }
  }

  /**
   * bookletlistview must exist, which needs a successful readTopicBookletList.
   */
  public String getBookletHtml() {
    debug("getBookletHtml, start... " + bookletlistview);
    return bookletlistview.getHtml(ud, bookletlist, bookletpager);
  }

  /**
   * Steps back one segment but never below 1, and always reports true.
   */
  public boolean prevHistoryPage() {
    if (currentHistorySegment > 1) {
      currentHistorySegment--;
    }
    return true;
  }

  /**
   * Line and page steps both move by one whole segment.
   */
  public boolean prevHistoryLine() {
    return prevHistoryPage();
  }

  public boolean toHistoryStart() {
    currentHistorySegment = 1;
    return true;
  }

  /**
   * Steps forward but never beyond the last segment; false only when no history list is set.
   */
  public boolean nextHistoryPage() {
    if (historylist == null) {
      return false;
    }
    if (currentHistorySegment < historylist.maxSegments()) {
      currentHistorySegment++;
    }
    return true;
  }

  public boolean nextHistoryLine() {
    return nextHistoryPage();
  }

  /**
   * Jumps to the last segment reported by the history list.
   */
  public boolean toHistoryEnd() {
    if (historylist == null) {
      return false;
    }
    currentHistorySegment = historylist.maxSegments();
    return true;
  }

  /**
   * The history list renders the current segment itself and receives this topic for that; an empty
   * or missing list gives "".
   */
  public String getHistoryHtml() {
    if (historylist == null || historylist.isEmpty()) {
      return "";
    }
    return historylist.toHtml(this, currentHistorySegment);
  }

  /**
   * Balloon content for all items or only for the current pager page, matching the two
   * getItemListHtml variants; "" before a view exists.
   */
  public String getItemListBalloonContent(boolean withAllItems) {
    if (itemlistview == null) {
      return "";
    }
    if (withAllItems) {
      return (itemlistview.getBalloonContent_All(ud, itemlist));
    } else {
      return (itemlistview.getBalloonContent(ud, itemlist, listpager));
    }
  }

}
