/*
 * Keeps one web user's session state and turns it into HTML fragments, option lists and JSP page
 * names for the front end. The login, logout and language setters update flags here and objects
 * reached through sd, and the preference setters write through sd.udb() and then, when to is set,
 * call to.realizeUserSettings so the open list follows at once. The order, workflow and
 * tree-folder lists each keep their own selection, and the field to decides which of them
 * getSelectedTopic reads. The page-display methods expect setPgcount or setFormcount to have
 * stored itemId first. They report any failure through the static error texts and the name
 * "errorpage.jsp". The logo getters copy image files from "/customer" into applicationRootDir
 * before building the matching img tags.
 */
package dradanix;

import base.ANbase;
import base.ANlogger;
import base.DirAcces;
import base.LanguageBundle;

import client_server.ANprotocol;

import help.ANmanual;
import help.ANmanualObject;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import lists.ANorderList;
import lists.ANtreeFolderList;
import lists.ANworkflowList;

import login.User;

import menu.ANmenu;

import objects.ANbookletObject;
import objects.ANdoubleObject;
import objects.ANerrorObject;
import objects.ANitemObject;
import objects.ANorderObject;
import objects.ANtopicObject;
import objects.ANtreeFolderObject;
import objects.ANworkflowObject;

import pageflip.PageFlip;

import solbevio.Solbevio;

import tree.ANtree;

import upload.Uploaddata;
import upload.Uploader;

/**
 * Most state lives in instance fields, but errorMsgId, sessionTimestamp, error_headline and
 * error_mes_html are static, so every Userdata loaded by the same class loader reads and writes
 * the same values.
 */
public class Userdata implements Serializable {

  /**
   * Message section used by the two-argument getMsg and by the emit helpers when they look up
   * localized texts through LanguageBundle.
   */
  private static final String sectionN = "Userdata";

  SessionData sd;
  ANmanual man;

  Uploader uploader;

  private boolean loggedIn;
  private boolean adminLogin;
  private boolean langActivatedByUser;
  
  /**
   * Page shown as the last fallback of getCustomerLogoPage; setCustomerLogo replaces it with an
   * HTML or JSP logo name, and setUserLogout puts the default back.
   */
  private String defaultLogoHtml = DEFAULT_LOGO_PAGE;
  private static final String DEFAULT_LOGO_PATH = "/customer";
  private static final String DEFAULT_LOGO_PAGE = "dradanix_login_logo.html";
  private static final String ADMIN_LOGO_PAGE = "dradanix_admin_logo.html";
  private static final boolean DEFAULT_LOGO_SCALE_EVER_ON = false;
  private static final String SMALLSIZE_LOGO_PAGE = "dradanix_smallsize_logo.html";
  /**
   * ORed with the server's getScaleLogo() flag in the img-tag getters; when either is true the
   * image gets the "logo-img-with-scaling" CSS class instead of "logo-img".
   */
  private boolean defaulLogoScaling = DEFAULT_LOGO_SCALE_EVER_ON;
  
  /**
   * Base name written by getLoginLogoPage and read by gethtml_loginlogofilename, so the page must
   * call getLoginLogoPage first or the img tag gets an empty src.
   */
  private String loginlogofilename = "";
  /**
   * Base name written by getCustomerLogoPage and read by gethtml_customerlogofilename; while it
   * stays empty the latter returns a single space.
   */
  private String customerlogofilename = "";

  private ANorderList orderlist;

  private ANworkflowList workflowlist;
  private ANtreeFolderList treefolderlist;

  private ANtopic to;

  /**
   * Never assigned in this class, so it stays false and setSelectedItem always deselects all items
   * before it selects the new one.
   */
  private boolean multipleSelectOnPagelist;

  /**
   * Set to false by getHtml_page_table and to true by getHtml_page_table_JS just before the text
   * or icon builder reads it; getHtml_balloon_content reuses whatever value the last page-table
   * call left.
   */
  private boolean withAllItems;

  /**
   * Used by getAutoRefresh only when no server objects exist or their interval is negative.
   */
  private int autoRefresh;

  private String browserLanguage;
  private String logintitle;
  private String loginuser;
  private String loginpw;
  private String loginloginLabel;
  private String logincookieenable;
  private String loginrelease;

  /**
   * Static message key set by setErrorMsg and cleared by clearErrorMsg; getHtml_error_msg shows it
   * while it is non-empty.
   */
  private static String errorMsgId = "";

  /**
   * Also passed to sd by setLoginURL whenever sd is present.
   */
  private String loginURL;

  /**
   * Prefix of the links built by getHtml_pdf and getManualName.
   */
  private String baseURL;

  /**
   * Destination for copied logo files, base directory for the release tag and for the page-flip
   * files.
   */
  private String applicationRootDir;

  /**
   * Stays false until setJavaScriptEnabled receives a non-null value, so withJavaScript reports
   * false before that.
   */
  private boolean javascriptEnabled;

  /**
   * Drives onOrderJSP and onTreeNodeJSP, the back link, the nav highlighting, the upload card and
   * the help menu; all comparisons on it ignore case.
   */
  private String jspName = "";

  private String backwardJspName = "";

  /**
   * A value of -1 means no item was given; every display method treats a negative id as a failure
   * before any lookup.
   */
  private int itemId = -1;

  /**
   * Starts true so that the first pages, before any setHtml_jspname call, hide the check and
   * protocol tabs; setHtml_jspname keeps both flags in step and never sets both true.
   */
  private boolean onOrderJSP = true;
  private boolean onTreeNodeJSP = false;


  /**
   * sd has to exist before initResources runs, because an empty language makes initResources ask
   * sd.locale() for the locale.
   */
  public Userdata() {
    loggedIn = false;
    sd = new SessionData();
    uploader = new Uploader();
    initResources();
  }

  private static void debug(String msg) {
    ANlogger.debug("Userdata: " + msg);
  }

  private static void warn(String msg) {
    ANlogger.warn("Userdata: " + msg);
  }

  private static String getMsg(String lang, String mysectionN, String msgID) {
    return LanguageBundle.getMsg(lang, mysectionN, msgID);
  }

  private static String getMsg(String lang, String msgID) {
    return LanguageBundle.getMsg(lang, sectionN, msgID);
  }

  private static String createTimestamp() {
    long timestamp = System.currentTimeMillis();
    return Long.toString(timestamp);
  }

  private static String sessionTimestamp = null;

  /**
   * Created once on the first call and then returned unchanged; being static, the same value is
   * appended to the tree-node JSP name for every session until the class is unloaded.
   */
  public static String getSessionTimestamp() {
    if (sessionTimestamp == null) {
      long timestamp = System.currentTimeMillis();
      sessionTimestamp = Long.toString(timestamp);
    }
    return sessionTimestamp;
  }

  public Userdata getMe() {
    return this;
  }

  public Uploader getUploader() {
    return uploader;
  }
  
  /**
   * Loads the login texts from the "dradanix" bundle for the given language, or for the session
   * locale when lang is null or empty. If any key is missing, the exception is only logged, and
   * fields not yet read keep their old value or stay null; the getLogin_* getters fill null fields
   * lazily.
   */
  private void initResources(String lang) {
    // A non-empty lang wins; with null or "" the session's own locale decides, which is the case
    // for the no-argument call from the constructor.
    Locale locale = null;
    
    if ((lang != null)  &&  !lang.isEmpty()) {
      locale = LanguageBundle.constructLocale(lang);
    } else {
      locale = sd.locale();
    }
    
    debug("initResources: locale=" + locale);

    try {
      // ResourceBundle.getBundle falls back to a parent or the default locale when no exact match
      // exists; if no bundle is found at all, the MissingResourceException is caught below like a
      // missing key.
      ResourceBundle myResources = ResourceBundle.getBundle("dradanix",
          locale);
      logintitle = myResources.getString("login.title");
      loginuser = myResources.getString("login.user");
      loginpw = myResources.getString("login.pw");
      loginloginLabel = myResources.getString("login.loginLabel");
      logincookieenable = myResources.getString("login.cookieenable");
      loginrelease = myResources.getString("login.release");
    } catch (Exception e) {
      debug("initResources Exception=" + e);
      e.printStackTrace();
    }

    debug("initResources: " + logintitle + " " + loginuser + " " + loginpw);
  } 

  private void initResources() {
    initResources("");
  }
  
  /**
   * Constant true, whatever user or topic is active.
   */
  public boolean oldStyleTreeFolderMode() {
    return true;
  }


  public SessionData sd() {
    return sd;
  }

  /**
   * After this call sd is null, so any method here that reads sd without a check, such as
   * getUsername or the preference setters, throws a NullPointerException until a new sd is set.
   */
  public void nullSD() {
    sd = null;
  }

  /**
   * Returns "" until a user database with a registered user exists; sd itself must not be null.
   */
  public String getUsername() {
    String username = "";
    if ((sd.udb() != null) && (sd.udb().getUser() != null)) {
      username = sd.udb().getUser().getName();
    }
    return username;
  }

  public void setUserInfos(ANuserInfos ui) {
    sd.setUserInfos(ui);
  }

  public ANuserInfos getUserInfos() {
    return sd.userInfos();
  }


  /**
   * Every preference setter here follows the same pattern: nothing happens without a registered
   * user, the value is stored through sd.udb(), and when to is set it is re-applied with
   * realizeUserSettings so the next rendering already uses it.
   */
  public void setPDFinNewWindow(boolean switchOn) {
    if ((sd.udb() != null) && (sd.udb().getUser() != null)) {
      sd.udb().setPDFinNewWindow(switchOn);
      if (to != null) {
        to.realizeUserSettings(sd.udb());
      }
    }
  }

  /**
   * Preference getters return a fixed default when no user is registered; here the PDF opens in
   * the same window.
   */
  public boolean getPDFinNewWindow() {
    boolean res = false;
    if ((sd.udb() != null) && (sd.udb().getUser() != null)) {
      res = sd.udb().getUser().getPDFinNewWindow();
    }
    return res;
  }

  public void setCommonProcessing(boolean switchOn) {
    if ((sd.udb() != null) && (sd.udb().getUser() != null)) {
      sd.udb().setCommonProcessing(switchOn);
      if (to != null) {
        to.realizeUserSettings(sd.udb());
      }
    }
  }

  /**
   * Without a user the default is common processing, unlike most other boolean preferences, which
   * default to false.
   */
  public boolean getCommonProcessing() {
    boolean res = true;
    if ((sd.udb() != null) && (sd.udb().getUser() != null)) {
      res = sd.udb().getUser().getCommonProcessing();
    }
    return res;
  }

  /**
   * Upload mode 1 selects the applet uploader; any other stored value, and the case with no user,
   * selects the HTML uploader reported by getHTMLUpload.
   */
  public boolean getAppletUpload() {
    boolean res = false;
    if ((sd.udb() != null) && (sd.udb().getUser() != null)) {
      res = sd.udb().getUser().getTopicUploadMode() == 1;
    }
    return res;
  }

  public boolean getHTMLUpload() {
    return !getAppletUpload();
  }

  public void setUploaderMode(int val) {
    if ((sd.udb() != null) && (sd.udb().getUser() != null)) {
      sd.udb().setTopicUploadMode(val);
    }
  }

  /**
   * Only the stored value 1 counts as small size; for example 0 or 2 both give false.
   */
  public boolean getSmallSize() {
    boolean res = false;
    if ((sd.udb() != null) && (sd.udb().getUser() != null)) {
      res = sd.udb().getUser().getSmallSize() == 1;
    }
    return res;
  }

  public void setSmallSize(int val) {
    if ((sd.udb() != null) && (sd.udb().getUser() != null)) {
      sd.udb().setSmallSize(val);
    }
  }



  public void setFormsSeparated(boolean switchOn) {
    if ((sd.udb() != null) && (sd.udb().getUser() != null)) {
      sd.udb().setFormsSeparated(switchOn);
      if (to != null) {
        to.realizeUserSettings(sd.udb());
      }
    }
  }

  /**
   * Defaults to true without a user, while getHtml_formsseparated_checked returns "" in that case,
   * so the getter and the checkbox can disagree before login.
   */
  public boolean getFormsSeparated() {
    boolean res = true;
    if ((sd.udb() != null) && (sd.udb().getUser() != null)) {
      res = sd.udb().getUser().getFormsSeparated();
    }
    return res;
  }

  public void setIconPagesAsDouble(boolean switchOn) {
    if ((sd.udb() != null) && (sd.udb().getUser() != null)) {
      sd.udb().setIconPagesAsDouble(switchOn);
      if (to != null) {
        to.realizeUserSettings(sd.udb());
      }
    }
  }

  public boolean getIconPagesAsDouble() {
    boolean res = false;
    if ((sd.udb() != null) && (sd.udb().getUser() != null)) {
      res = sd.udb().getUser().getIconPagesAsDouble();
    }
    return res;
  }


  public void setTextListWithOvw(boolean switchOn) {
  }

  public boolean getTextListWithOvw() {
    return true;
  }

  public void setPageListDispLen(int len) {
    if ((sd.udb() != null) && (sd.udb().getUser() != null)) {
      sd.udb().setPageListDispLen(len);
      if (to != null) {
        to.realizeUserSettings(sd.udb());
      }
    }
  }

  public void setIconPageListDispLen(int len) {
    if ((sd.udb() != null) && (sd.udb().getUser() != null)) {
      sd.udb().setIconPageListDispLen(len);
      if (to != null) {
        to.realizeUserSettings(sd.udb());
      }
    }
  }

  /**
   * Without a user the text list shows 4 lines, which matches the first entry of
   * getHtml_linesdispopts.
   */
  public int getPageListDispLen() {
    if ((sd.udb() != null) && (sd.udb().getUser() != null)) {
      return sd.udb().getUser().getPageListNrOfLines();
    } else {
      return 4;
    }
  }

  /**
   * Without a user the icon list shows 4 lines, the first entry of getHtml_iconlinesdispopts.
   */
  public int getIconPageListDispLen() {
    if ((sd.udb() != null) && (sd.udb().getUser() != null)) {
      return sd.udb().getUser().getIconPageListNrOfLines();
    } else {
      return 4;
    }
  }

  public void setPageListDispCols(int cols) {
    if ((sd.udb() != null) && (sd.udb().getUser() != null)) {
      sd.udb().setPageListDispCols(cols);
      if (to != null) {
        to.realizeUserSettings(sd.udb());
      }
    }
  }

  public void setIconPageListDispCols(int cols) {
    if ((sd.udb() != null) && (sd.udb().getUser() != null)) {
      sd.udb().setIconPageListDispCols(cols);
      if (to != null) {
        to.realizeUserSettings(sd.udb());
      }
    }
  }

  /**
   * Without a user the text list has 1 column, the only value get_colsdispopts offers in text
   * mode.
   */
  public int getPageListDispCols() {
    if ((sd.udb() != null) && (sd.udb().getUser() != null)) {
      return sd.udb().getUser().getPageListNrOfColumns();
    } else {
      return 1;
    }
  }

  /**
   * Without a user the icon list has 5 columns.
   */
  public int getIconPageListDispCols() {
    if ((sd.udb() != null) && (sd.udb().getUser() != null)) {
      return sd.udb().getUser().getIconPageListNrOfColumns();
    } else {
      return 5;
    }
  }

  public void setTopicSorting(int sort) {
    if ((sd.udb() != null) && (sd.udb().getUser() != null)) {
      sd.udb().setTopicSorting(sort);
      if (to != null) {
        to.realizeUserSettings(sd.udb());
      }
    }
  }

  /**
   * Without a user sorting is 0, the first option built by getHtml_topicsortingopts.
   */
  public int getTopicSorting() {
    if ((sd.udb() != null) && (sd.udb().getUser() != null)) {
      return sd.udb().getUser().getTopicSorting();
    } else {
      return 0;
    }
  }

  /**
   * The mode string is the stored form; getHtml_topicdispnamesel splits it back into three numbers
   * with User.getTopicDispNameMode1 to 3.
   */
  public void setTopicDispNameMode(String modestr) {
    if ((sd.udb() != null) && (sd.udb().getUser() != null)) {
      sd.udb().setTopicDispNameMode(modestr);
      if (to != null) {
        to.realizeUserSettings(sd.udb());
      }
    }
  }

  /**
   * Takes the same three modes as separate numbers, one per select box, 0 meaning an empty slot in
   * the second and third box.
   */
  public void setTopicDispNameMode(int mode1, int mode2, int mode3) {
    if ((sd.udb() != null) && (sd.udb().getUser() != null)) {
      sd.udb().setTopicDispNameMode(mode1, mode2, mode3);
      if (to != null) {
        to.realizeUserSettings(sd.udb());
      }
    }
  }

  public String getTopicDispNameMode() {
    if ((sd.udb() != null) && (sd.udb().getUser() != null)) {
      return sd.udb().getUser().getTopicDispNameMode();
    } else {
      return "";
    }
  }


  public void setPageListType(int type) {
    if ((sd.udb() != null) && (sd.udb().getUser() != null)) {
      sd.udb().setListType(type);
      if (to != null) {
        to.realizeUserSettings(sd.udb());
      }
    }
  }

  /**
   * Without a user the list is shown as text, which also makes getHtml_page_table choose the text
   * builder.
   */
  public int getPageListType() {
    if ((sd.udb() != null) && (sd.udb().getUser() != null)) {
      return sd.udb().getUser().getPageListType();
    } else {
      return User.LIST_AS_TEXT;
    }
  }

  /**
   * With a registered user the answer is always true; without one it depends on getPageListType,
   * which then returns LIST_AS_TEXT.
   */
  public boolean mustCopyOvwImages(){
      if ((sd.udb() != null) && (sd.udb().getUser() != null)) {
        return true;
      } else {
        return getPageListType()!=User.LIST_AS_ICON; 
      }
  }
  

  /**
   * An admin login always may edit; otherwise the user's permissions must equal EDIT_PERMISSION
   * exactly, and without a user the answer is false.
   */
  public boolean hasEditPermission() {
    if (getAdminLogin()) {
      return true;
    }
    if ((sd.udb() != null) && (sd.udb().getUser() != null)) {
      return (sd.udb().getUser().getPermissions() == User.EDIT_PERMISSION);
    } else {
      return false;
    }
  }


  /**
   * The name argument is not read; the method clears the user infos, registers an empty user with
   * permission 1 only if a user database already exists, and marks the session as logged in
   * without creating a database.
   */
  public void setAdminLogin(String name) {
    adminLogin = true;
    sd.nullUserInfos();

    if (sd().udb() != null)
      sd().udb().registerUser("", "", 1);

    loggedIn = true;
  }

  public boolean getAdminLogin() {
    return adminLogin;
  }

  /**
   * Creates the user database on demand and registers the user under the master server's name, so
   * sd().srvObjs() and its master must be set before this call.
   */
  public void setUserLogin(String username, int permission) {
    adminLogin = false;

    if (sd.udb() == null) {
      debug("setUserLogin: generating UserDatabase...");
      sd.newUserDatabase();
    }
    sd.udb().registerUser(sd().srvObjs().master().getServerName(), username, permission);
    loggedIn = true;
  }

  /**
   * Drops all session objects and lists but keeps sd itself, so the same Userdata can log in
   * again; adminLogin is not touched here, setLoggedIn(false) is what clears it.
   */
  public void setUserLogout() {
    loggedIn = false;
    langActivatedByUser = false;
    defaultLogoHtml = DEFAULT_LOGO_PAGE;
    if (sd != null) {
      sd.nullUserDatabase();
      sd.nullCustomerLogo();
      sd.nullUserInfos();
      sd.nullSrvObjs();
      sd.nullLBO();
      sd.nullServerConf();
    }
    orderlist = null;
    workflowlist = null;
    treefolderlist = null;
    nullTopic();
    solbevio = null;
    pf = null;
  }

  /**
   * Logging out through this setter also drops the admin flag, so a later getAdminLogin returns
   * false.
   */
  public void setLoggedIn(boolean loggedIn) {
    this.loggedIn = loggedIn;
    if (!loggedIn) {
      adminLogin = false;
    }
  }

  public boolean getLoggedIn() {
    return loggedIn;
  }


  /**
   * Without a list nothing happens; otherwise all entries are deselected and, unless the name is
   * "", the named one is selected, so "" clears the selection and null throws a
   * NullPointerException.
   */
  public void setSelectedOrder(String ordername) {
    if (orderlist == null) {
      return;
    }
    orderlist.deselectAll();
    if (!ordername.equalsIgnoreCase("")) {
      orderlist.select(ordername);
    }
  }

  public ANorderObject getSelectedOrder() {
    if (orderlist == null) {
      return null;
    }
    return (ANorderObject) orderlist.selected();
  }

  /**
   * Same rules as setSelectedOrder, applied to the workflow list.
   */
  public void setSelectedWorkflow(String name) {
    if (workflowlist == null) {
      return;
    }
    workflowlist.deselectAll();
    if (!name.equalsIgnoreCase("")) {
      workflowlist.select(name);
    }
  }

  public ANworkflowObject getSelectedWorkflow() {
    if (workflowlist == null) {
      return null;
    }
    return (ANworkflowObject) workflowlist.selected();
  }
  
  /**
   * Same rules as setSelectedOrder, applied to the tree-folder list.
   */
  public void setSelectedTreeFolder(String name) {
    if (treefolderlist == null) {
      return;
    }
    treefolderlist.deselectAll();
    if (!name.equalsIgnoreCase("")) {
      treefolderlist.select(name);
    }
  }

  /**
   * With JavaScript the selected list entry is an ANtree and the result is its active node;
   * without JavaScript the selected entry itself is cast and returned.
   */
  public ANtreeFolderObject getSelectedTreeFolder() {
    ANtree tree;
    if (treefolderlist == null) {
      return null;
    }
    if (!withJavaScript()) {
      return (ANtreeFolderObject) treefolderlist.selected();
    } else {
      tree =(ANtree)treefolderlist.selected();
      if(tree==null){return null;}
      
      return (ANtreeFolderObject) tree.getActualNode();
    }
  }
  

  /**
   * True only when the order, workflow and tree-folder lookups all return null.
   */
  public boolean nothingSelected() {
    return (this.getSelectedOrder() == null) &&
        (this.getSelectedWorkflow() == null) &&
        (this.getSelectedTreeFolder() == null);
  }

  /**
   * The mode of to decides which of the three lists is asked; null when to is null or none of the
   * three modes applies.
   */
  public ANtopicObject getSelectedTopic() {
    ANtopicObject obj = null;
    if (to == null) {
      return null;
    }
    if (to.isWorkflowMode()) {
      obj = getSelectedWorkflow();
    } else if (to.isOrderMode()) {
      obj = getSelectedOrder();
    } else if (to.isTreeFolderMode()) {
      obj = getSelectedTreeFolder();
    }
    return obj;
  }


  /**
   * to is dropped first, then every list's selection is cleared by passing "".
   */
  public void deactivateSelectedTopic() {
    if (getTopic() != null) {
      debug("DEactivateSelectedTopic: " + getTopic().getTopicName());
      setTopic(null);
    }
    setSelectedOrder("");
    setSelectedWorkflow("");
    setSelectedTreeFolder("");
  }

  /**
   * Does nothing without to or its items; a null item only clears the selection.
   */
  public void setSelectedItem(ANitemObject item) {
    if ((to == null) || (to.getTopicItems() == null)) {
      return;
    }
    if (!multipleSelectOnPagelist) {
      to.getTopicItems().deselectAll();
    }
    if (item != null) {
      to.getTopicItems().select(item);
    }
  }

  /**
   * Null when to or its item list is missing, otherwise whatever that list reports as selected.
   */
  public ANitemObject getSelectedItem() {
    if ((to == null) || (to.getTopicItems() == null)) {
      return null;
    }
    return to.getTopicItems().selected();
  }

  public void setBaseURL(String url) {
    baseURL = url;
  }

  public String getBaseURL() {
    return baseURL;
  }

  public void setApplicationRootDir(String rootDir) {
    applicationRootDir = rootDir;
  }

  public String getApplicationRootDir() {
    return applicationRootDir;
  }

  public void setLoginURL(String url) {
    loginURL = url;
    debug("#### setLoginURL=" + url);
    if (sd != null)
      sd.setLoginURL(loginURL);
  }

  public String getLoginURL() {
    return loginURL;
  }

  /**
   * Same as setHtml_jspname, so the order and tree-node flags are updated too.
   */
  public void setJspName(String jspName) {
    setHtml_jspname(jspName);
  }

  public String getJspName() {
    return jspName;
  }

  /**
   * The upload card belongs only on "dradanix_pages.jsp" with a current topic and with both page
   * flags cleared by setHtml_jspname.
   */
  private boolean showUploadcard() {
    return (to != null) &&
        !onOrderJSP &&
        !onTreeNodeJSP &&
        jspName.equalsIgnoreCase("dradanix_pages.jsp");
  }

  /**
   * About page example: coming from "dradanix_home.jsp" onOrderJSP is true, so
   * "dradanix_about.jsp" keeps it true; coming from "dradanix_pages.jsp" it is false, so the about
   * page falls into the last branch and both flags end false.
   */
  public void setHtml_jspname(String jspName) {
    this.jspName = jspName;
    debug("setHtml_jspname, setting: " + this.jspName);
    if (loggedIn == false) {
      debug("setHtml_jspname: loggedIn=false!!");
    }
    if (this.jspName.equalsIgnoreCase("dradanix_home.jsp") ||
        this.jspName.equalsIgnoreCase("dradanix_login.jsp") ||
        this.jspName.equalsIgnoreCase("dradanix_prefer_topic.jsp") ||
        this.jspName.equalsIgnoreCase("dradanix_booklets.jsp") ||
      (onOrderJSP && this.jspName.equalsIgnoreCase("dradanix_about.jsp"))) {
      onOrderJSP = true;
      onTreeNodeJSP = false;
    } else if (this.jspName.equalsIgnoreCase("dradanix_treenode.jsp") ||
        this.jspName.equalsIgnoreCase("dradanix_treenode_JS.jsp")) {
      onOrderJSP = false;
      onTreeNodeJSP = true;
    } else {
      onOrderJSP = false;
      onTreeNodeJSP = false;
    }
    debug("setHtml_jspname, onOrderJSP=" + onOrderJSP);
    debug("setHtml_jspname, onTreeNodeJSP=" + onTreeNodeJSP);
  }

  /**
   * Back link example: on "dradanix_prefer.jsp" with a selected topic the result is
   * "dradanix_pages.jsp", without one "dradanix_home.jsp"; from "dradanix_home.jsp" it is the
   * login page.
   */
  public String getHtml_jspbackname() {
    String res = "";
    if ((jspName == null) || jspName.equals("")) {
      res = "dradanix_home.jsp";
    } else {
      if (jspName.equalsIgnoreCase("dradanix_pages.jsp")){
        res = "dradanix_home.jsp";
      } else if (jspName.equalsIgnoreCase("dradanix_home.jsp")){
        res = "dradanix_login.jsp";
      } else{
        if(getSelectedTopic()==null)
          res = "dradanix_home.jsp";
        else
        res = "dradanix_pages.jsp";
      }
    }
    // This check comes last, so in tree-folder views it overrides every choice above with the
    // tree-node page name and its query string.
    if (isTreeNodeJSP()) {
      res = getTreeNodeJSPname();
    }
    debug("getHtml_jspbackname, returning: " + res);
    return res;
  }

  public void setBackwardJspName(String backwardJspName) {
    this.backwardJspName = backwardJspName;
  }

  public String getBackwardJspName() {
    return this.backwardJspName;
  }

  public void setManuals(ANmanual man) {
    this.man = man;
  }

  public ANmanual getManuals() {
    return this.man;
  }

  /**
   * Only "off", in any case, disables JavaScript: "OFF" gives false, while "on" or "" give true;
   * null leaves the current value.
   */
  public void setJavaScriptEnabled(String s) {
    if (s == null) {
      return;
    }
    this.javascriptEnabled = !s.equalsIgnoreCase("off");
    debug("setJavaScriptEnabled, JavaScript is switch " + s + " in the Browser");
  }

  public boolean getJavaScriptEnabled() {
    return this.javascriptEnabled;
  }

  public boolean newstyleWithJS( ) {
    return true;
  }

  /**
   * newstyleWithJS is constant true, so this equals getJavaScriptEnabled.
   */
  public boolean withJavaScript() {
    return getJavaScriptEnabled() && newstyleWithJS( );
  }

  /**
   * False without a current topic. With JavaScript, every tree-folder view goes to the tree-node
   * page; without it, only an active node that is not a leaf does.
   */
  public boolean isTreeNodeJSP() {
    return (getTopic() != null) && (getTopic().isTreeFolderMode()) &&
        (!getTopic().getFolderTree().activeNodeIsLeaf() || withJavaScript());
  }

  public String getTreeNodeJSPname() {
    String name = "";
    if (withJavaScript()) {
      name = "dradanix_treenode_JS.jsp";
    } else {
      name = "dradanix_treenode.jsp";
    }
    // The timestamp and level are appended to the JSP name as a query string, for example
    // "dradanix_treenode.jsp?1700000000000&level=2".
    return name + "?" + getSessionTimestamp() + "&level=" + getTopic().getFolderTree().getActualLevel();
  }

  /**
   * The login texts are reloaded for the browser language only while the user has not chosen a
   * language with setLanguage.
   */
  public void setBrowserLanguage(String browserLanguage) {
    debug("#### setBrowserLanguage=" + browserLanguage);
    this.browserLanguage = LanguageBundle.decodeBrowserLang(browserLanguage);
    debug("#### setBrowserLanguage, decoded=" + this.browserLanguage);
    if (!langActivatedByUser && (this.browserLanguage != null) && !this.browserLanguage.equals("")) {
      initResources(this.browserLanguage);
    }
  }

  public String getBrowserLanguage() {
    return browserLanguage;
  }

  /**
   * Order matters: the language is registered with the session and stored for the user, the texts
   * are reloaded, the user-choice flag is set, and only then is to told about the change.
   */
  public void setLanguage(String lang, HttpSession httpSession) {
    debug("setLanguage, start, lang=" + lang+"...");

    if (sd() != null)
      sd().register(lang, httpSession);

    if ((sd.udb() != null) && (sd.udb().getUser() != null))
      sd.udb().setLanguage(lang);

    initResources(lang);
    langActivatedByUser = true;
    
    if (to != null) {
      to.informAboutLanguageChange();
    }
  }
  

  /**
   * Example: no user, no language chosen, no browser language and an empty global setting give
   * "German"; a user whose language is "<default>" gets LanguageBundle.getLanguage().
   */
  public String getLanguage() {
    String globalEnvLang = ANglobalEnv.getGlobalLanguage();
    if (sd != null) {
      if ((sd.udb() != null) && (sd.udb().getUser() != null)) {
        if (sd.udb().getUser().getLanguage().equals("<default>")) {
          return LanguageBundle.getLanguage();
        } else {
          return sd.udb().getUser().getLanguage();
        }
      } else if (!langActivatedByUser && (browserLanguage == null)) {
        if ((globalEnvLang != null) && !globalEnvLang.equals("")) {
          return globalEnvLang;
        } else {
          return "German";
        }
      } else if (langActivatedByUser) {
        return sd.lbo().lang();
      } else {
        return browserLanguage;
      }
    } else {
      if (!langActivatedByUser && (browserLanguage == null)) {
        return "German";
      }
      if (browserLanguage != null) {
        return browserLanguage;
      } else {
        return LanguageBundle.getLanguage();
      }
    }
  }

  /**
   * Unlike getLanguage this reads only sd.lbo(); every HTML builder in this class uses it for its
   * message lookups.
   */
  public String lang() {
    if ((sd != null) && (sd.lbo() != null)) {
      return sd.lbo().lang();
    } else {
      return LanguageBundle.getLanguage();
    }
  }

  public boolean languageActivatedByUser() {
    return langActivatedByUser;
  }

  /**
   * Converts the lang() result with LanguageBundle.convertToSortName.
   */
  public String getISO3Language() {
    return LanguageBundle.convertToSortName(lang());
  }

  public void setAutoRefresh(int secs) {
    this.autoRefresh = secs;
  }

  /**
   * A server interval of 0 or more wins: for example 0 gives 0 even when autoRefresh is 30, while
   * -1 falls back to autoRefresh.
   */
  public int getAutoRefresh() {
    if (sd != null) {
      if ((sd.srvObjs() != null) && (sd.srvObjs().getAutoRefreshInterval() >= 0)) {
        return sd.srvObjs().getAutoRefreshInterval();
      } else {
        return this.autoRefresh;
      }
    } else {
      return this.autoRefresh;
    }
  }


  /**
   * Without a user the tree is 200 wide.
   */
  public int getUsersTreeWidth() {
    if ((sd.udb() != null) && (sd.udb().getUser() != null)) {
      return sd.udb().getUser().getTreeWidth();
    } else {
      return 200;
    }
  }

  public void setUsersTreeWidth(int treewidth) {
    // Values outside 20 to 500 inclusive are dropped silently; for example 10 or 600 keep the old
    // width.
    if ((treewidth < 20) || (treewidth > 500)) {
      return;
    }
    if ((sd.udb() != null) && (sd.udb().getUser() != null)) {
      sd.udb().setTreeWidth(treewidth);
      if (to != null) {
        to.realizeUserSettings(sd.udb());
      }
    }
  }


  public void setEMail(String email) {
    sd.setEmail(email);
  }

  public String getEMail() {
    return sd.email();
  }

  public String getEMail(String forHost) {
    return sd.email(forHost);
  }


  public void setSMTPServer(String smtpservername) {
    sd.setSmtpServerName(smtpservername);
  }

  public String getSMTPServer() {
    return sd.smtpServerName();
  }

  public void setSMTPUser(String smtpuser) {
    sd.setSmtpUser(smtpuser);
  }

  public String getSMTPUser() {
    return sd.smtpUser();
  }

  public void setSMTPPwd(String smtpwd) {
    sd.setSmtpPwd(smtpwd);
  }

  public String getSMTPPwd() {
    return sd.smtpPwd();
  }


  /**
   * Zero and negative sizes are ignored, so the previous limit stays.
   */
  public void setMaxUploadSize(int maxUploadSize) {
    if (maxUploadSize > 0)
      sd.setMaxUploadSize(maxUploadSize);
  }

  public int getMaxUploadSize() {
    return sd.maxUploadSize();
  }

  public String getHtml_contenttypes() {
    return Uploaddata.getSpecifiedFormats(this);
  }

  public String getContentTypesSuffixes() {
    return Uploaddata.getSpecifiedFormatsSuffixes(this);
  }

  /**
   * A limit of 50 gives "50 MB"; a limit of zero or less gives the fixed text instead.
   */
  public String getMaxUploadSizeGTzeroMB() {
    if (getMaxUploadSize() <= 0)
      return "1073741824 MB";
    else
      return getMaxUploadSize() + " MB";
  }

  /**
   * Returns the destination path after copying, or "" when destDir is null, the source is missing
   * or an IOException occurs; logo must not be empty, since its first character is read.
   */
  public String copyLogoFile(String logo, String destDir, boolean onlyIfNotExist) {
    String srcfname = "";
    String dstfname = "";
    String basename;
    String cmd;

    if (destDir == null) {
      return "";
    }

    // A name not starting with the separator is taken from DEFAULT_LOGO_PATH, for example
    // "logo.png" becomes "/customer/logo.png" on a system whose separator is "/".
    if (logo.trim().charAt(0) != File.separatorChar) {
      srcfname = DEFAULT_LOGO_PATH + File.separatorChar + logo;
    } else {
      srcfname = logo;
    }
    if (DirAcces.fileExists(srcfname)) {
      debug("    copyLogoFile, srcfname=" + srcfname);
      try {
        basename = DirAcces.excludePath(srcfname);
        dstfname = DirAcces.includePath(destDir, basename);
        if (onlyIfNotExist && 
                (!onlyIfNotExist || DirAcces.fileExists(dstfname)) 
        ) {
          debug("    copyLogoFile: destination already exist!");
        } else {
          cmd = "cp " + srcfname + " " + destDir;
          debug("    copyLogoFile, cmd= " + cmd);
          // pass the arguments separately so file names are not split or reinterpreted
          Runtime.getRuntime().exec(new String[] {"cp", srcfname, destDir});
          // Runtime.exec does not wait for the process to finish, so the fixed two-second pause
          // gives cp time before the permissions of the destination file are changed.
          try {
            Thread.sleep(2000);
          } catch (InterruptedException ie) {
          }
          debug("    copyLogoFile, chMod 666");
          DirAcces.chMod(dstfname, "666");
        }
        return dstfname;
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    debug("    copyLogoFile: " + srcfname + " not found!");
    return "";
  }

  /**
   * HTML or JSP logos are used as the page itself and nothing is copied; other files are copied
   * into applicationRootDir and only their base name is kept in sd; an empty name or a failed copy
   * clears the customer logo.
   */
  public void setCustomerLogo(String customerLogo) {
    debug("setCustomerLogo: parameter customer logo=" + customerLogo);
    defaultLogoHtml = DEFAULT_LOGO_PAGE;
    String dstfname = "";
    if (!customerLogo.equals("")) {
      if (ANbase.isHTMLorJSP(customerLogo)) {
        sd.nullCustomerLogo();
        defaultLogoHtml = customerLogo;
        debug("setCustomerLogo: Installed customer logo (HTML/JSP)=" + sd.customerLogo());
        return;
      }
      dstfname = copyLogoFile(customerLogo, applicationRootDir, false);
      if (dstfname.equals("")) {
        warn(
            "setCustomerLogo: Logodatei " + customerLogo + " nicht verarbeitbar! Default wird benutzt.");
      }
    }


    if (!dstfname.equals("")) {
      sd.setCustomerLogo(DirAcces.excludePath(dstfname));
    } else {
      sd.nullCustomerLogo();
    }
    if (sd.customerLogo().equals("")) {
      debug("setCustomerLogo: Installed customer logo=<WebCheck-default-HTML>");
    } else {
      debug("setCustomerLogo: Installed customer logo=" + sd.customerLogo());
    }
  }

  
  /**
   * Needs to to be non-null; setTopic calls it only after checking that.
   */
  private void activateUserPreferences() {
    to.realizeUserSettings(sd.udb());
  }

  /**
   * The emit helpers each wrap one localized text from this class's section in a red h3 heading.
   */
  private String emitEmptyList() {
    return "<h3" + " color=\"#FF0000\">" +
        getMsg(lang(), sectionN, "listEmpty") + "</h3>";
  }

  private String emitNoOrderSelected() {
    return "<h3" + " color=\"#FF0000\">" +
        getMsg(lang(), sectionN, "selectOrder") + "</h3>";
  }
  private String emitNoOrders() {
    return "<h3" + " color=\"#FF0000\">" +
        getMsg(lang(), sectionN, "hasNoOrders") + "</h3>";
  }

  private String emitNoFolderSelected() {
    return "<h3" + " color=\"#FF0000\">" +
        getMsg(lang(), sectionN, "selectFolder") + "</h3>";
  }
  private String emitNoFolder() {
    return "<h3" + " color=\"#FF0000\">" +
        getMsg(lang(), sectionN, "hasNoFolder") + "</h3>";
  }


  /**
   * A new list always starts with nothing selected.
   */
  public void setOrderlist(ANorderList orders) {
    this.orderlist = orders;
    if (orderlist != null) {
      orderlist.deselectAll();
    }
  }

  public ANorderList getOrderlist() {
    return this.orderlist;
  }

  /**
   * Empty output when there is no sd or no user infos, when the user may not view orders, or when
   * the list is missing or empty.
   */
  public String getHtml_order_list() {
    if ((sd == null) || (sd.userInfos() == null) ||
        !sd.userInfos().allowViewOrder()) {
      return "";
    }

    if ((orderlist == null) || orderlist.isEmpty()) {
      return "";
    }

    return orderlist.toHtml(lang(), withJavaScript());
  }

  public void setWorkflowlist(ANworkflowList workflow) {
    this.workflowlist = workflow;
    if (workflowlist != null) {
      workflowlist.deselectAll();
    }
  }

  public ANworkflowList getWorkflowlist() {
    return this.workflowlist;
  }

  /**
   * Same rules as the order list, guarded by the workflow view permission.
   */
  public String getHtml_workflow_list() {
    if ((sd == null) || (sd.userInfos() == null) ||
        !sd.userInfos().allowViewWorkflow()) {
      return "";
    }

    if ((workflowlist == null) || workflowlist.isEmpty()) {
      return "";
    }

    return workflowlist.toHtml(lang(), withJavaScript());
  }

  /**
   * Folders are rendered by the workflow-list code.
   */
  public String getHtml_folder_list() {
    return getHtml_workflow_list();
  }

  public void setTreeFolderlist(ANtreeFolderList treefolder) {
    this.treefolderlist = treefolder;
    if (treefolderlist != null) {
      treefolderlist.deselectAll();
    }
  }

  public ANtreeFolderList getTreeFolderlist() {
    return this.treefolderlist;
  }

  /**
   * Same rules as the order list, guarded by the tree-folder view permission.
   */
  public String getHtml_treefolder_list() {
    if ((sd == null) || (sd.userInfos() == null) ||
        !sd.userInfos().allowViewTreeFolder()) {
      return "";
    }

    if ((treefolderlist == null) || treefolderlist.isEmpty()) {
      return "";
    }

    return treefolderlist.toHtml(lang(), withJavaScript());
  }

  /**
   * Unlike the list builders above this one does not check sd for null; it renders only the folder
   * tree's current level.
   */
  public String getHtml_treenode_list() {
    if ((sd.userInfos() == null) ||
        !sd.userInfos().allowViewTreeFolder()) {
      return "";
    }

    if ((to == null) || (to.getFolderTree() == null)) {
      return "";
    }

    return to.getFolderTree().toHtmlForActualLevel(lang());
  }


  /**
   * Both tree renderers pass the same permission and tree checks; this one passes false for both
   * flags of toHtmlAsTree.
   */
  public String getHtml_treefolder_tree() {
    if ((sd.userInfos() == null) ||
        !sd.userInfos().allowViewTreeFolder()) {
      return "";
    }
    if ((to == null) || (to.getFolderTree() == null)) {
      return "";
    }
    
    return to.getFolderTree().toHtmlAsTree(false, false);
  }

  /**
   * JavaScript variant of the tree, passing true for both flags of toHtmlAsTree.
   */
  public String getHtml_treefolder_tree_JS() {
    if ((sd.userInfos() == null) ||
        !sd.userInfos().allowViewTreeFolder()) {
      return "";
    }
    if ((to == null) || (to.getFolderTree() == null)) {
      return "";
    }
    
    return to.getFolderTree().toHtmlAsTree(true, true);
  }



  /**
   * Setting a topic re-applies the user's settings to it and clears its item selection; null just
   * drops it.
   */
  public void setTopic(ANtopic to) {
    this.to = to;
    if (this.to == null) {
      return;
    }

    activateUserPreferences();
    if (this.to.getTopicItems() != null) {
      this.to.getTopicItems().deselectAll();
    }
  }

  public ANtopic getTopic() {
    return to;
  }

  public void nullTopic() {
    to = null;
  }

  /**
   * The list for the given type must exist; tree folders are searched recursively, and an unknown
   * type gives null.
   */
  public ANtopicObject searchTopic(String topicID, int topictype) {
    switch (topictype) {
      case ANprotocol.I2K_ORDER_TOPIC:
        return orderlist.searchTopic(topicID);
      case ANprotocol.WORKFLOW_TOPIC:
        return workflowlist.searchTopic(topicID);
      case ANprotocol.TREEFOLDER_TOPIC:
        return treefolderlist.searchTopicRecursive(topicID);
    }
    return null;
  }

  /**
   * The selected entry's description is preferred, its name is the fallback; in tree-folder mode
   * the folder tree's description path is used when the tree exists. An empty result gives "",
   * anything else an h3.
   */
  private String getHeading() {
    if (to == null) {
      return "";
    }
    String heading = "";
    if (to.isOrderMode()) {
      if (orderlist == null) {
        return "";
      }
      // Assumes the list has a selected entry; selected() returning null would throw here.
      if (orderlist.selected().getDesc().length() != 0) {
        heading = orderlist.selected().getDesc();
      } else {
        heading = orderlist.selected().getName();
      }
    } else if (to.isWorkflowMode()) {
      if (workflowlist == null) {
        return "";
      }
      if (workflowlist.selected().getDesc().length() != 0) {
        heading = workflowlist.selected().getDesc();
      } else {
        heading = workflowlist.selected().getName();
      }
    } else if (to.isTreeFolderMode()) {
      ANtree tree;
      tree = to.getFolderTree();
      if (tree != null) {
        heading = tree.getDescPath();
      } else {
        if (treefolderlist == null) {
          return "";
        }
        if (treefolderlist.selected().getDesc().length() != 0) {
          heading = treefolderlist.selected().getDesc();
        } else {
          heading = treefolderlist.selected().getName();
        }
      }
    } else {
      heading = "";
    }
    if (heading.equals("")) {
      return "";
    }

    return "<h3>" + heading + "</h3>";
  }

  /**
   * Returns the first-trade and deadline texts as HTML, separated by three spaces when both exist,
   * or "&nbsp;" so the table cell is never empty.
   */
  private String getDeadlineAndFirstTrade() {
    String s = "";
    ANtopicObject topObj = null;

    if (to == null) {
      return "&nbsp;";
    }

    // The object whose dates are shown is found the same way as in getHeading, but a missing list
    // just leaves topObj null.
    if (to.isOrderMode()) {
      if (orderlist != null)
        topObj = orderlist.selected();
    } else if (to.isWorkflowMode()) {
      if (workflowlist != null)
        topObj = workflowlist.selected();
    } else if (to.isTreeFolderMode()) {
      ANtree tree;
      tree = to.getFolderTree();
      if (tree != null)
        topObj = tree.getActualNode();
      else {
        if (treefolderlist != null)
          topObj = treefolderlist.selected();
      }
    }
    if (topObj == null) {
      return "&nbsp;";
    }
    String deadline = topObj.getDeadlineStr(lang(), false);
    String firstTrade = topObj.getFirstTradeStr(lang());
    if ((deadline.length() <= 0) &&
        (firstTrade.length() <= 0)) {
      return "&nbsp;";
    }

    if (firstTrade.length() > 0) {
      String color = " color=\"black\"";
      String title = topObj.getFirstTradeBubbleHelp(lang());
      s += "<font title=\"" + title + "\" " + color + ">" +
          getMsg(lang(), "html.firsttrade") + ": " +
          firstTrade + "</font>";
    }

    if ((firstTrade.length() > 0) && (deadline.length() > 0)) {
      s += "&nbsp;&nbsp;&nbsp;";
    }

    if (deadline.length() > 0) {
      String color = topObj.getDeadlineColor();
      String title = topObj.getDeadlineBubbleHelp(lang());
      s += "<font title=\"" + title + "\" " + color + ">" +
          getMsg(lang(), "html.deadline") + ": " +
          deadline + "</font>";
    }
    return s;
  }

  /**
   * Returns null when rendering may go on, "" when the list for the current mode is missing, and a
   * red hint when nothing is selected or the selection has an empty description.
   */
  private String getNoTopicMess() {
    if (to == null) {
      return "";
    }
    if (to.isOrderMode()) {
      if(orderlist == null) return "";
      if ((orderlist.selected() == null) ||
          orderlist.selected().getDesc().equals("")) {
        return emitNoOrderSelected();
      }
    } else if (to.isWorkflowMode()) {
      if(workflowlist == null) return "";
      if ((workflowlist.selected() == null) ||
          workflowlist.selected().getDesc().equals("")) {
        return emitNoFolderSelected();
      }
    } else if (to.isTreeFolderMode()) {
      if(treefolderlist == null) return "";
      if ((treefolderlist.selected() == null) ||
          treefolderlist.selected().getDesc().equals("")) {
        return emitNoFolderSelected();
      }
    }
    return null;
  }

  /**
   * Forces the user's list type to text on the User object before rendering, so the choice
   * persists; sd.udb().getUser() must not be null here.
   */
  public String getHtml_page_table_text() {

    if (to == null) {
      return "";
    }

    String mess = getNoTopicMess();
    if (mess != null)
      return mess;

    StringBuffer buf = new StringBuffer();
    sd.udb().getUser().setPageListType(User.LIST_AS_TEXT);
    to.realizeUserSettings(sd.udb());
    buf.append(to.getItemListHtml(withAllItems));
    return buf.toString();
  }

  /**
   * Same as the text variant but forces the icon list type.
   */
  public String getHtml_page_table_icon() {
    if (to == null) {
      return "";
    }

    String mess = getNoTopicMess();
    if (mess != null)
      return mess;

    StringBuffer buf = new StringBuffer();

    sd.udb().getUser().setPageListType(User.LIST_AS_ICON);
    to.realizeUserSettings(sd.udb());
    buf.append(to.getItemListHtml(withAllItems));
    return buf.toString();
  }

  /**
   * Builds heading, date line and list in that order; withAllItems is cleared first because the
   * text and icon builders read it.
   */
  public String getHtml_page_table() {

    StringBuffer buf = new StringBuffer();
    withAllItems = false;

    String timeline = getDeadlineAndFirstTrade();
    buf.append(getHeading() + "\n" );

    if ((timeline != null) && !timeline.equals(""))
       buf.append(timeline);    
       
    if (getPageListType() == User.LIST_AS_TEXT) {
      buf.append(getHtml_page_table_text());
    } else {
      buf.append(getHtml_page_table_icon());
    }
    return buf.toString();
  }

  /**
   * Reuses the withAllItems value left by the last page-table call.
   */
  public String getHtml_balloon_content() {
    if (to == null) return "";
    StringBuffer buf = new StringBuffer();
    buf.append(to.getItemListBalloonContent(withAllItems));
    return buf.toString();
  }
  
  /**
   * Concatenates the balloon content of every list that exists, in the order orders, workflows,
   * tree folders.
   */
  public String getHtml_topic_balloon_content() {

    StringBuffer buf = new StringBuffer();

    if (orderlist != null) {
      buf.append(orderlist.getBalloonContent());
    }

    if (workflowlist != null) {
      buf.append(workflowlist.getBalloonContent());
    }

    if (treefolderlist != null) {
      buf.append(treefolderlist.getBalloonContent());
    }
    return buf.toString();
  }

  /**
   * Heading and date line only; getHtml_page_table_JS supplies the list separately.
   */
  public String getHtml_page_table_heading_JS() {
    StringBuffer buf = new StringBuffer();
    String timeline = getDeadlineAndFirstTrade();
    debug("timeline=" + timeline);

    buf.append(getHeading());
    if ((timeline != null) && !timeline.equals(""))
      buf.append(timeline);
    return buf.toString();
  }

  /**
   * The JavaScript page asks for all items and leaves the heading to
   * getHtml_page_table_heading_JS.
   */
  public String getHtml_page_table_JS() {
    StringBuffer buf = new StringBuffer();
    withAllItems = true;
    if (getPageListType() == User.LIST_AS_TEXT) {
      buf.append(getHtml_page_table_text());
    } else {
      buf.append(getHtml_page_table_icon());
    }
    return buf.toString();
  }

  /**
   * Returns null rather than "" when there is no topic or no menu, so the caller can tell that no
   * table should be written.
   */
  public String getHtml_itemmenu_top_JS() {
    if (to == null) {
      return null;
    }
    String s = to.getItemMenu_AtTop();
    if ((s == null) || s.equals("")) {
      return null;
    }
    StringBuffer buf = new StringBuffer();

    buf.append("<TABLE style=\"background: transparent;\" border = \"0\">\n");
    buf.append("<TBODY>\n");
    buf.append("<TR>\n");

    buf.append(s);
    buf.append("</TR>\n");
    buf.append("</TBODY>\n");
    buf.append("</TABLE>\n");
    return buf.toString();
  }

  /**
   * Adds the bottom info cell after the menu, and an empty refresh-image cell only when
   * getAutoRefresh is above 0.
   */
  public String getHtml_itemmenu_bottom_JS() {

    if (to == null) {
      return null;
    }

    String s = to.getItemMenu_AtBottom();
    if ((s == null) || s.equals("")) {
      return null;
    }
    StringBuffer buf = new StringBuffer();

    buf.append("<TABLE style=\"background: transparent;\" border = \"0\">\n");
    buf.append("<TBODY>\n");
    buf.append("<TR>\n");

    buf.append(s);
    s = to.getInfo_AtBottom();
    buf.append("<TD align=\"right\">\n");
    buf.append("<div id=\"anchor-for-bottom-info\">" + s + "</div>\n");
    buf.append("</TD>\n");

    if (getAutoRefresh() > 0) {
      buf.append("<TD align=\"right\">\n");
      buf.append("<div id=\"anchor-for-bottom-refresh-img\">");
      buf.append("&nbsp;");
      buf.append("</div>\n");
      buf.append("</TD>\n");
    }
    buf.append("</TR>\n");
    buf.append("</TBODY>\n");
    buf.append("</TABLE>\n");
    return buf.toString();
  }

  /**
   * to must be set before this call.
   */
  public String getHtml_item_bottominfo_JS() {
    return to.getInfo_AtBottom();
  }

  /**
   * Shows the error text of to in bold red, or a non-breaking space so the line keeps its height.
   */
  public String getHtml_treefolder_messageline_JS() {

    if (to == null) {
      return null;
    }

    StringBuffer buf = new StringBuffer();

    if ((to.getErrorMsg() != null) &&
        !to.getErrorMsg().equals("")) {
      buf.append("<font color=\"red\"><b>" +
          to.getErrorMsg() + "</b></font>");
    } else {
      buf.append("&nbsp;");
    }

    return buf.toString();
  }

  /**
   * Without a selected item the result is a copy-failed heading; without a topic or data pool it
   * is ""; an unreadable file gives an error heading with its absolute path.
   */
  public String getHtml_pdf() {
    StringBuffer buf = new StringBuffer();
    String pdfName;

    if (getSelectedItem() == null) {
      buf.append("<br><h1" + " color=\"#FF0000\">" +
          getMsg(lang(), sectionN, "copyPageFailed") + "</h1>\n");
    } else {
      if ((getTopic() == null) || (getTopic().getDataPool() == null)) {
        return "";
      }
      // Reading the PDF file checks the pool's full path, while the link built below uses the base
      // URL and the selected topic's name.
      String fullPdfName = getTopic().getDataPool().getFullname() + File.separator + getSelectedItem().getPdfName();
      File f = new File(fullPdfName);
      if (!f.canRead()) {
        buf.append("<br><h1" + " color=\"#FF0000\">" +
            getMsg(lang(), sectionN, "cannotReadPage") + ": " + f.getAbsolutePath() + "</h1>\n");
      } else {
        pdfName = getBaseURL() + File.separator + getSelectedTopic().getName()
                + File.separator + getSelectedItem().getPdfName();
        buf.append("<OBJECT\n");
        buf.append("    id=\"pdf_view\"\n");
        buf.append("    type=\"application/pdf\"\n");
        buf.append("    data=\"" + pdfName + "\">\n");
        buf.append("...cannot load PDF [" + pdfName + "]!\n");
        buf.append("</OBJECT>\n");
      }
    }
    return buf.toString();
  }
  
  /**
   * itemId is reset first so that when parseInt throws a NumberFormatException the id stays -1 and
   * the display methods treat it as no item.
   */
  public void setPgcount(String pgCount) {
    itemId = -1;
    itemId = Integer.parseInt(pgCount);
    debug("setPgCount, ItemID: " + itemId);
  }
  
  private static String error_headline = null;
  private static String error_mes_html = null;
  /**
   * Example: mes "Copy failed" and serverErr "E12" give "Copy failed, <br>", the localized
   * server-error label, "=" and "E12" in bold red; a null or empty serverErr keeps mes alone.
   */
  public static void setErrorMess(String lang, String headline, String mes, String serverErr) {
    error_headline = headline;
    if ((serverErr != null) && !serverErr.equals(""))
      error_mes_html = mes + ", <br>" + getMsg(lang, "serverErrorMes") +
               "=" +
               "<font" + " color=red><b>" +serverErr + "</b></font>";
    else 
      error_mes_html = mes;
  }
  
  /**
   * "" until setErrorMess has run in any session, since the field is static.
   */
  public String getHtml_errorheadline() {
    if (error_headline == null)
      return "";
    
    return error_headline;
    }
  
  public String getHtml_errormes() {
    if (error_mes_html == null)
      return "";
    
    return error_mes_html;
  }

  public String encodeSpecCharsForHTML(String name) {
    return ANbase.encodeSpecCharsForHTML(name);
  }
  
  /**
   * Returns the page to open next: "errorpage.jsp" after storing the error texts, a preflight log
   * path, the item's display JSP or "solbevio.jsp"; itemId must be set by setPgcount first.
   */
  public String getHtml_displaypdf() {
    ANitemObject obj = null;
    String pdfNameForDisplayJSP;
    String errmessid = "";
    String name = "";
    String serverErrorMsg;
    String directerrmess = null;
    boolean cannotCopy = false;
    boolean errorDetected = false;

    if (loggedIn == false) {
      setErrorMess(lang(), getMsg(lang(), "", "msg.error"), "User has been logged out!", "");
      return "errorpage.jsp";
    }

    // With a negative itemId the lookup below is skipped and errmessid becomes "noTopic"; outside
    // special display mode the cannotCopy check later turns it into "cannotReadPage".
    cannotCopy = (itemId < 0);
    errorDetected = cannotCopy;
    if (!errorDetected && (getTopic() != null) &&
        (getTopic().getTopicItems() != null)) {

      debug("getHtml_displaypdf.PageIndex=" + itemId);
      obj = getTopic().findItem(itemId);
      if (obj == null) {
        errmessid = "objectNotFound";
        debug("getHtml_displaypdf obj is null!");
        errorDetected = true;
      }
    } else {
      errmessid = "noTopic";
      errorDetected = true;
    }
    // With a preflight error and a server connection, the first error entry decides: a log file
    // name returns a path under "pools" and the pool id at once, while an error message leads
    // straight to the error page.
    if (!errorDetected &&
        ((getTopic().getDataPool()) != null) &&
        obj.hasPreflightError()) {
      debug("getHtml_displaypdf, preFlightError detected. getItemError...");

      if (sd.srvConn() != null) {
        Vector errlist = getTopic().getItemError(obj, 2, 2, getTopic().getDataPool().getFullname());
        if (errlist != null) {
          ANerrorObject err = (ANerrorObject) errlist.get(0);

          String logfilename = err.getLogfilename();
          if ((logfilename != null) && !logfilename.equals("")) {
            debug("getHtml_displaypdf, errorlog=" + logfilename);

            pdfNameForDisplayJSP = DirAcces.includePath(DirAcces.includePath("pools", getTopic().getDataPool().getPagePoolID()), logfilename);
            debug("getHtml_displaypdf, pdfNameForDisplayJSP=" + pdfNameForDisplayJSP);

            // The random query value gives every request a different URL, so a cached response for
            // an earlier one is not reused.
            return pdfNameForDisplayJSP + "?x=" + Math.random();
          } else
          if ((err.getErrMsg() != null) && !err.getErrMsg().equals("")) {
            serverErrorMsg = getTopic().getLastError();
            setErrorMess(lang(), getMsg(lang(), "", "msg.error"), err.getErrMsg(), serverErrorMsg);
            return "errorpage.jsp";
          }
        }
      }
    }

    // Outside tree-folder mode the item needs a cache file; in tree-folder mode a bad status is
    // reported with the item's own bubble-help text instead of a message key.
    if (!errorDetected) {
      if (obj != null) {
        if ((!getTopic().isTreeFolderMode()) && !obj.hasCacheFile()) {
          errmessid = "cacheFileMissing";
          debug("getHtml_displaypdf cache status: PAGE_NOT_EXIST");
          errorDetected = true;
        } else if (getTopic().isTreeFolderMode() && obj.badStatus()) {
          String msg = obj.badStatusBubbleHelp(lang());
          debug("getHtml_displaypdf, treeFolderMode: " + msg);
          errmessid = "";
          directerrmess = msg;
          errorDetected = true;
        }
      }
    }


    // In special display mode nothing is copied; the solbevio page gets the topic and item number
    // and loads the data itself.
    if ((to == null) || !to.isSpecDispMode()) {
      // The item is selected before copying; a failed copy sets cannotCopy, which the check below
      // turns into the "cannotReadPage" message.
      if (!errorDetected && (obj != null) &&
          ((getTopic().getDataPool()) != null)) {
        setSelectedItem(obj);

        if (sd.srvConn() != null) {

          if (getTopic() == null) {
            errmessid = "noTopic";
            errorDetected = true;
          } else if (!getTopic().copyItem(obj, getTopic().getDataPool().getFullname())) {
            errmessid = "copyPageFailed";
            cannotCopy = true;
            errorDetected = true;
          }
        }
        if (obj != null) {
          debug("getHtml_displaypdf.page=" + ANbase.decodeSpecCharsFromHTML(obj.getPdfName()));
        } else {
          debug("getHtml_displaypdf obj=null!");
        }
      }
      if (cannotCopy) {
        errmessid = "cannotReadPage";
        errorDetected = true;
      }
    }

    // Every failure clears the item selection; an empty key becomes "???", and a direct message
    // from the status check replaces the looked-up text.
    if (errorDetected) {
      setSelectedItem(null);
      serverErrorMsg = (getTopic() == null) ? null : getTopic().getLastError();
      if ((errmessid == null) || errmessid.equals("")) {
        errmessid = "???";
      }

      String mes = getMsg(lang(), sectionN, errmessid);
      if(directerrmess != null) mes = directerrmess;      
      
      debug("getHtml_displaypdf" + mes + " -> errorpage.jsp");
      setErrorMess(lang(), getMsg(lang(), "", "msg.error"), mes, serverErrorMsg);
      return "errorpage.jsp";
    }


    // On success obj is non-null; its display name is decoded from the HTML encoding before it
    // goes into the URL.
    pdfNameForDisplayJSP = ANbase.decodeSpecCharsFromHTML(obj.getPDFdisplayJSPName());

    if (!getTopic().isSpecDispMode()) {
      name = pdfNameForDisplayJSP + "?x=" + Math.random();
      debug("getHtml_displaypdf, pdfNameForDisplayJSP=" + pdfNameForDisplayJSP);
    } else {
      name = "solbevio.jsp" + "?topic=" + pdfNameForDisplayJSP + "&pgcount=" + itemId;
    }
    debug("getHtml_displaypdf Datei anzeigen... " + name);

    return name;
  }

  /**
   * Same flow as getHtml_displaypdf for double items found through findDoubleItem; a bad status is
   * ignored when the double item has only empty pages, and a missing pool counts as a failed copy.
   */
  public String getHtml_displaydoublepdf() {
    ANdoubleObject dbl = null;
    String pdfNameForDisplayJSP;
    String errmessid = "";
    String name = "";
    String directerrmess = null;
    boolean cannotCopy = false;
    boolean errorDetected = false;

    debug("getHtml_displaydoublepdf:start");

    if (loggedIn == false) {
      setErrorMess(lang(), getMsg(lang(), "", "msg.error"), "User has been logged out!", "");
      return "errorpage.jsp";
    }

    cannotCopy = (itemId < 0);
    errorDetected = cannotCopy;
    debug("getHtml_displaydoublepdf, itemId=" + itemId);
    // A negative itemId skips this whole block and ends as "noTopic".
    if (!errorDetected && (getTopic() != null) &&
        (getTopic().getTopicItemListView() != null)) {
      dbl = getTopic().findDoubleItem(itemId);
      if (dbl == null) {
        errmessid = "objectNotFoundDouble";
        debug("getHtml_displaydoublepdf dblobj is null!");
        errorDetected = true;
      } else {
        debug("getHtml_displaydoublepdf.PageIndex=" + itemId + " dblobj=" + dbl);
      }

      if (!errorDetected && (dbl != null)) {
        if ((!getTopic().isTreeFolderMode()) && !dbl.hasCacheFile()) {
          errmessid = "cacheFileMissing";
          debug("getHtml_displaydoublepdf cache status: PAGE_NOT_EXIST");
          errorDetected = true;
        } else if(getTopic().isTreeFolderMode() && dbl.badStatus() && !dbl.emptyPages()) {
          String msg = dbl.badStatusBubbleHelp(lang());
          debug("getHtml_displaydoublepdf, treeFolderMode: " + msg);
          errmessid = "";
          directerrmess = msg;
          errorDetected = true;
        }
      }
      if (!getTopic().isSpecDispMode()) {
        debug("getHtml_displaydoublepdf. NOT isSpecDispMode");
        ANpagePool pool = getTopic().getDataPool();
        if (!errorDetected && (dbl != null) &&
            (pool != null)) {

          if (sd.srvConn() != null) {
            if (getTopic() == null) {
              errmessid = "noTopic";
              errorDetected = true;
            } else {
              debug("getHtml_displaydoublepdf, copying double item...");
              cannotCopy = !getTopic().copyDoubleItem(dbl, pool.getFullname());
              if (cannotCopy) {
                errmessid = "copyDoubleFailed";
                errorDetected = true;
              }
            }
          }
          if (!errorDetected && (dbl != null)) {
            debug("getHtml_displaydoublepdf.page=" + ANbase.decodeSpecCharsFromHTML(dbl.getPdfName()));
          }
        } else {
          errmessid = "copyDoubleFailed";
          errorDetected = true;
        }
      }
    } else {
      errmessid = "noTopic";
      errorDetected = true;
    }

    if (errorDetected) {
      setSelectedItem(null);
      String serverErrorMsg = (getTopic() == null) ? null : getTopic().getLastError();
      if ((errmessid == null) || errmessid.equals("")) {
        errmessid = "???";
      }
      String mes = getMsg(lang(), sectionN, errmessid);
      if(directerrmess != null) mes = directerrmess;
      debug("getHtml_displaydoublepdf" + mes + " -> errorpage.jsp");
      setErrorMess(lang(), getMsg(lang(), "", "msg.error"), mes, serverErrorMsg);
      return "errorpage.jsp";
    }

    // On success dbl is non-null; outside special display mode a random query value is added,
    // otherwise the "solbevio.jsp" URL carries the name and itemId.
    debug("getHtml_displaydoublepdf: DoubleSide-PDF");
    pdfNameForDisplayJSP = ANbase.decodeSpecCharsFromHTML(dbl.getDisplayJSPName());

    if (!getTopic().isSpecDispMode()) {
      name = pdfNameForDisplayJSP + "?x=" + Math.random();
    } else {
      debug("getHtml_displaydoublepdf: solbevio.jsp itemId=" + itemId);
      name = "solbevio.jsp" + "?topic=" + pdfNameForDisplayJSP + "&pgcount=" + itemId;
    }
    debug("getHtml_displaydoublepdf Datei anzeigen... " + name);

    return name;
  }

  /**
   * Same reset-then-parse rule as setPgcount, so a non-numeric count leaves itemId at -1.
   */
  public void setFormcount(String formCount) {
    itemId = -1;
    itemId = Integer.parseInt(formCount);
    debug("setFormCount, ItemID: " + itemId);
  }

  /**
   * Booklet variant: looks the item up in the topic's booklets, copies it when a server connection
   * exists and returns its display JSP name without a random query.
   */
  public String getHtml_displaybookletpdf() {
    ANbookletObject bookobj = null;
    String pdfNameForDisplayJSP;
    String errmessid = "";
    String name = "";
    boolean cannotCopy = false;

    debug("getHtml_displaybookletpdf:start");

    if (loggedIn == false) {
      setErrorMess(lang(), getMsg(lang(), "", "msg.error"), "User has been logged out!", "");
      return "errorpage.jsp";
    }

    cannotCopy = (itemId < 0);
    if (!cannotCopy && (getTopic() != null) &&
        (getTopic().getTopicBooklets() != null)) {

      bookobj = (ANbookletObject) getTopic().getTopicBooklets().findItem(itemId);
      if (bookobj == null) {
        errmessid = "objectNotFoundBooklet";
        debug("getHtml_displaybookletpdf obj is null!");
        cannotCopy = true;
      } else {
        debug("getHtml_displaybookletpdf.PageIndex=" + itemId + " bookobj=" + bookobj);
      }
    } else {
      errmessid = "noTopic";
      cannotCopy = true;
    }

    // Recomputed so that any path leaving bookobj null counts as a failure.
    cannotCopy = cannotCopy || (bookobj == null);
    if (!cannotCopy && (bookobj != null) &&
        ((getTopic().getDataPool()) != null)) {

      setSelectedItem(bookobj);

      if (sd.srvConn() != null) {
        if (getTopic() == null) {
          cannotCopy = true;
        } else if (!getTopic().copyBooklet(bookobj, getTopic().getDataPool().getFullname())) {
          errmessid = "copyBookletFailed";
          cannotCopy = true;
        }
      }
      if (bookobj != null) {
        debug("getHtml_displaybookletpdf.page=" + ANbase.decodeSpecCharsFromHTML(bookobj.getPdfName()));
      }
    } else {
      errmessid = "copyBookletFailed";
      cannotCopy = true;
    }

    if (cannotCopy) {
      setSelectedItem(null);
      String serverErrorMsg = (getTopic() == null) ? null : getTopic().getLastError();
      debug("getHtml_displaybookletpdf" + getMsg(lang(), sectionN, errmessid) + " -> errorpage.jsp");
      setErrorMess(lang(), getMsg(lang(), "", "msg.error"), getMsg(lang(), sectionN, errmessid), serverErrorMsg);
      return "errorpage.jsp";
    }

    pdfNameForDisplayJSP = ANbase.decodeSpecCharsFromHTML(bookobj.getPDFdisplayJSPName());
    name = pdfNameForDisplayJSP;
    debug("getHtml_displaybookletpdf Datei anzeigen... " + name);

    return name;
  }


  /**
   * Offers the fixed counts 4 to 128 plus 1000 labelled with the localized "all" text; a stored
   * count not in this list, such as 10, marks no option, and the browser then shows the first one.
   */
  public String getHtml_linesdispopts() {
    StringBuffer buf = new StringBuffer();

    if (getPageListDispLen() == 4) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected");
    } else {
      buf.append("<option" + " class=\"an-optmenu\"");
    }
    buf.append(" " + "value" + "=\"" + 4 + "\"" + ">" + "4" + "</option>\n");

    if (getPageListDispLen() == 8) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"8\">8</option>\n");
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"8\">8</option>\n");
    }
    if (getPageListDispLen() == 16) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"16\">16</option>\n");
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"16\">16</option>\n");
    }
    if (getPageListDispLen() == 24) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"24\">24</option>\n");
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"24\">24</option>\n");
    }
    if (getPageListDispLen() == 32) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"32\">32</option>\n");
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"32\">32</option>\n");
    }
    if (getPageListDispLen() == 48) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"48\">48</option>\n");
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"48\">48</option>\n");
    }
    if (getPageListDispLen() == 64) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"64\">64</option>\n");
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"64\">64</option>\n");
    }
    if (getPageListDispLen() == 128) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"128\">128</option>\n");
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"128\">128</option>\n");
    }
    if (getPageListDispLen() == 1000) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"1000\">" +
                 getMsg(lang(), sectionN, "html.all") + "</option>\n");
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"1000\">" +
                 getMsg(lang(), sectionN, "html.all") + "</option>\n");
    }
    return buf.toString();
  }

  /**
   * Same fixed list as getHtml_linesdispopts, marked from the icon list's line count.
   */
  public String getHtml_iconlinesdispopts() {
    StringBuffer buf = new StringBuffer();

    if (getIconPageListDispLen() == 4) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"4\">4</option>\n");
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"4\">4</option>\n");
    }
    if (getIconPageListDispLen() == 8) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"8\">8</option>\n");
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"8\">8</option>\n");
    }
    if (getIconPageListDispLen() == 16) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"16\">16</option>\n");
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"16\">16</option>\n");
    }
    if (getIconPageListDispLen() == 24) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"24\">24</option>\n");
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"24\">24</option>\n");
    }
    if (getIconPageListDispLen() == 32) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"32\">32</option>\n");
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"32\">32</option>\n");
    }
    if (getIconPageListDispLen() == 48) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"48\">48</option>\n");
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"48\">48</option>\n");
    }
    if (getIconPageListDispLen() == 64) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"64\">64</option>\n");
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"64\">64</option>\n");
    }
    if (getIconPageListDispLen() == 128) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"128\">128</option>\n");
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"128\">128</option>\n");
    }
    if (getIconPageListDispLen() == 1000) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"1000\">" +
                 getMsg(lang(), sectionN, "html.all") + "</option>\n");
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"1000\">" +
                 getMsg(lang(), sectionN, "html.all") + "</option>\n");
    }
    return buf.toString();
  }

  
  /**
   * With onlyone only the single option "1" is returned; otherwise values 1 to 10 are offered with
   * the text list's column count marked.
   */
  public String get_colsdispopts(boolean onlyone) {

    if (onlyone)
      return "<option selected value=\"1\"> 1 </option>\n";   
      
    
    StringBuffer buf = new StringBuffer();

    if (getPageListDispCols()==1) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"1\"> 1 </option>\n");      
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"1\"> 1 </option>\n");      
    }
    
    if (getPageListDispCols() == 2) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"2\"> 2 </option>\n");      
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"2\"> 2 </option>\n");      
    }
    
    if(getPageListDispCols() == 3) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"3\"> 3 </option>\n");      
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"3\"> 3 </option>\n");      
    }
    if(getPageListDispCols() == 4) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"4\"> 4 </option>\n");      
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"4\"> 4 </option>\n");      
    }
    if(getPageListDispCols() == 5) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"5\"> 5 </option>\n");      
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"5\"> 5 </option>\n");      
    }
    if(getPageListDispCols() == 6) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"6\">6</option>\n");
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"6\">6</option>\n");
    }
    if(getPageListDispCols() == 7) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"7\">7</option>\n");
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"7\">7</option>\n");
    }
    if(getPageListDispCols() == 8) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"8\">8</option>\n");
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"8\">8</option>\n");
    }
    if(getPageListDispCols() == 9) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"9\">9</option>\n");
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"9\">9</option>\n");
    }
    if(getPageListDispCols() == 10) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"10\">10</option>\n");
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"10\">10</option>\n");
    }    
    return buf.toString();
  }
  
  /**
   * The text list gets just one column option, the icon list the full range.
   */
  public String getHtml_colsdispopts() {
    return get_colsdispopts(getPageListType() == User.LIST_AS_TEXT);
  }

  public String getHtml_allcolsdispopts() {
    return get_colsdispopts(false);
  }

  /**
   * Values 1 to 10 marked from the icon list's column count, 5 when no user exists.
   */
  public String getHtml_iconcolsdispopts() {
    StringBuffer buf = new StringBuffer();

    if (getIconPageListDispCols() == 1) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"1\"> 1 </option>\n");
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"1\"> 1 </option>\n");
    }
    if (getIconPageListDispCols() == 2) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"2\"> 2 </option>\n");
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"2\"> 2 </option>\n");
    }
    if (getIconPageListDispCols() == 3) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"3\"> 3 </option>\n");
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"3\"> 3 </option>\n");
    }
    if (getIconPageListDispCols() == 4) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"4\"> 4 </option>\n");
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"4\"> 4 </option>\n");
    }
    if (getIconPageListDispCols() == 5) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"5\"> 5 </option>\n");
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"5\"> 5 </option>\n");
    }
    if (getIconPageListDispCols() == 6) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"6\">6</option>\n");
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"6\">6</option>\n");
    }
    if (getIconPageListDispCols() == 7) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"7\">7</option>\n");
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"7\">7</option>\n");
    }
    if (getIconPageListDispCols() == 8) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"8\">8</option>\n");
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"8\">8</option>\n");
    }
    if (getIconPageListDispCols() == 9) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"9\">9</option>\n");
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"9\">9</option>\n");
    }
    if (getIconPageListDispCols() == 10) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"10\">10</option>\n");
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"10\">10</option>\n");
    }
    return buf.toString();
  }

  /**
   * Options appear in the order 0, 8, 1, 2, 5, 6, 3, 4; values 7 and 12 are added only in order
   * mode. The marked value is to.getSort(), or 0 without to.
   */
  public String getHtml_sortingopts() {
    boolean orderMode = (to != null) && to.isOrderMode();
    StringBuffer buf = new StringBuffer();
    int sort = 0;

    if (to != null) {
      sort = to.getSort();
    }

    if (sort == 0) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"0\">" +
                 getMsg(lang(), sectionN, "html.sortbystatus") + "</option>\n");
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"0\">" +
                 getMsg(lang(), sectionN, "html.sortbystatus") + "</option>\n");
    }

    if (sort == 8) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"8\">" +
                 getMsg(lang(), sectionN, "html.sortbystatusInv") + "</option>\n");
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"8\">" +
                 getMsg(lang(), sectionN, "html.sortbystatusInv") + "</option>\n");
    }

    if (sort == 1) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"1\">" +
                 getMsg(lang(), sectionN, "html.sortbypgnumUp") + "</option>\n");
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"1\">" +
                 getMsg(lang(), sectionN, "html.sortbypgnumUp") + "</option>\n");
    }
    if (sort == 2) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"2\">" +
                 getMsg(lang(), sectionN, "html.sortbypgnumDown") + "</option>\n");
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"2\">" +
                 getMsg(lang(), sectionN, "html.sortbypgnumDown") + "</option>\n");
    }
    if (sort == 5) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"5\">" +
                 getMsg(lang(), sectionN, "html.sortbynameAZ") + "</option>\n");
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"5\">" +
                 getMsg(lang(), sectionN, "html.sortbynameAZ") + "</option>\n");
    }
    if (sort == 6) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"6\">" +
                 getMsg(lang(), sectionN, "html.sortbynameZA") + "</option>\n");
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"6\">" +
                 getMsg(lang(), sectionN, "html.sortbynameZA") + "</option>\n");
    }
    if (sort == 3) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"3\">" +
                 getMsg(lang(), sectionN, "html.sortbydateyoungest") + "</option>\n");
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"3\">" +
                 getMsg(lang(), sectionN, "html.sortbydateyoungest") + "</option>\n");
    }
    if (sort == 4) {
      buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"4\">" +
                 getMsg(lang(), sectionN, "html.sortbydateoldest") + "</option>\n");
    } else {
      buf.append("<option" + " class=\"an-optmenu\"" + " value=\"4\">" +
                 getMsg(lang(), sectionN, "html.sortbydateoldest") + "</option>\n");
    }
    if (orderMode) {
      if (sort == 7) {
        buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"7\">" +
                   getMsg(lang(), sectionN, "html.sortbyform") + "</option>\n");
      } else {
        buf.append("<option" + " class=\"an-optmenu\"" + " value=\"7\">" +
                   getMsg(lang(), sectionN, "html.sortbyform") + "</option>\n");
      }
    }

    if (orderMode) {
      if (sort == 12) {
        buf.append("<option" + " class=\"an-optmenu\"" + " selected value=\"12\">" +
                   getMsg(lang(), sectionN, "html.sortbyformdown") + "</option>\n");
      } else {
        buf.append("<option" + " class=\"an-optmenu\"" + " value=\"12\">" +
                   getMsg(lang(), sectionN, "html.sortbyformdown") + "</option>\n");
      }
    }

    return buf.toString();
  }

  /**
   * Offers values 0 to 6 in ascending order, marking the one returned by getTopicSorting.
   */
  public String getHtml_topicsortingopts() {
    StringBuffer buf = new StringBuffer();
    int sort = 0;
    String sel = "";

    sort = getTopicSorting();
    if (sort == 0)
      sel = "selected"; else
      sel = "";

    buf.append("<option" + " class=\"an-optmenu\" " + sel + " value=\"" +
               0 + "\">" +
               getMsg(lang(), sectionN, "html.sortbyonameAZ") + "</option>\n");
    if (sort == 1)
      sel = "selected"; else
      sel = "";

    buf.append("<option" + " class=\"an-optmenu\" " + sel + " value=\"" +
               1 + "\">" +
               getMsg(lang(), sectionN, "html.sortbyonameZA") + "</option>\n");
    if (sort == 2)
      sel = "selected"; else
      sel = "";

    buf.append("<option" + " class=\"an-optmenu\" " + sel + " value=\"" +
               2 + "\">" +
               getMsg(lang(), sectionN, "html.sortbycompanyAZ") + "</option>\n");
    if (sort == 3)
      sel = "selected"; else
      sel = "";

    buf.append("<option" + " class=\"an-optmenu\" " + sel + " value=\"" +
               3 + "\">" +
               getMsg(lang(), sectionN, "html.sortbycompanyZA") + "</option>\n");
    if (sort == 4)
      sel = "selected"; else
      sel = "";

    buf.append("<option" + " class=\"an-optmenu\" " + sel + " value=\"" +
               4 + "\">" +
               getMsg(lang(), sectionN, "html.sortbyserverAZ") + "</option>\n");
    if (sort == 5)
      sel = "selected"; else
      sel = "";

    buf.append("<option" + " class=\"an-optmenu\" " + sel + " value=\"" +
               5 + "\">" +
               getMsg(lang(), sectionN, "html.sortbyserverZA") + "</option>\n");
    if (sort == 6)
      sel = "selected"; else
      sel = "";

    buf.append("<option" + " class=\"an-optmenu\" " + sel + " value=\"" +
               6 + "\">" +
               getMsg(lang(), sectionN, "html.sortbymaster") + "</option>\n");
    return buf.toString();
  }

  /**
   * Value 0 appears only when enableEmpty is true; a dispmode with no matching option marks
   * nothing.
   */
  private String emit_topicdispnamemenu(int dispmode, boolean enableEmpty) {
    String s = "";
    String sel = "";

    if (enableEmpty) {
      if (dispmode == 0)
        sel = "selected"; else
        sel = "";
      s += "<option" + " class=\"an-optmenu\" " + sel + " value=\"" +
          0 + "\">" +
          getMsg(lang(), sectionN, "html.dispmodeempty") + "</option>\n";
    }

    if (dispmode == 1)
      sel = "selected"; else
      sel = "";

    s += "<option" + " class=\"an-optmenu\" " + sel + " value=\"" +
        1 + "\">" +
        getMsg(lang(), sectionN, "html.dispmodeshortname") + "</option>\n";

    if (dispmode == 2)
      sel = "selected"; else
      sel = "";

    s += "<option" + " class=\"an-optmenu\" " + sel + " value=\"" +
        2 + "\">" +
        getMsg(lang(), sectionN, "html.dispmodedesc") + "</option>\n";

    if (dispmode == 3)
      sel = "selected"; else
      sel = "";

    s += "<option" + " class=\"an-optmenu\" " + sel + " value=\"" +
        3 + "\">" +
        getMsg(lang(), sectionN, "html.dispmodenum") + "</option>\n";

    return s;
  }

  /**
   * The first box has no empty option, so a first mode of 0 or less is shown as 1; the second and
   * third boxes may be empty.
   */
  public String getHtml_topicdispnamesel() {
    StringBuffer buf = new StringBuffer();
    String modestr = this.getTopicDispNameMode();
    int mode1 = User.getTopicDispNameMode1(modestr);
    int mode2 = User.getTopicDispNameMode2(modestr);
    int mode3 = User.getTopicDispNameMode3(modestr);

    if (mode1 <= 0) {
      mode1 = 1;
    }

    buf.append("<select class=\"an-selmenu\"" + " name=\"dispname-1\">\n");
    buf.append(emit_topicdispnamemenu(mode1, false));
    buf.append("</select>\n");

    buf.append(" + ");
    buf.append("<select class=\"an-selmenu\"" + " name=\"dispname-2\">\n");
    buf.append(emit_topicdispnamemenu(mode2, true));
    buf.append("</select>\n");

    buf.append(" + ");
    buf.append("<select class=\"an-selmenu\"" + " name=\"dispname-3\">\n");
    buf.append(emit_topicdispnamemenu(mode3, true));
    buf.append("</select>\n");

    return buf.toString();
  }

  /**
   * Empty when the session has no e-mail address; the whole "mailto:" string is encoded with
   * ANbase.encodeString and the localized "mail" text serves as subject and link text.
   */
  public String getHtml_email_adr() {
    if (sd.email().equals("")) {
      return "";
    }

    StringBuffer buf = new StringBuffer();
    String encoded = ANbase.encodeString("mailto:" + sd.email());
    String corr = getMsg(lang(), "dradanix", "mail");
buf.append("<A HREF=" + encoded + "?subject=" + corr + ">" +
               corr + "</A>");
    return buf.toString();
  }

  /**
   * Static, so the message key set here shows in every session's getHtml_error_msg until
   * clearErrorMsg runs.
   */
  public static void setErrorMsg(String msgId) {
    errorMsgId = msgId;
    debug("setErrorMsg, msgId=" + errorMsgId);
  }

  public static void clearErrorMsg() {
    errorMsgId = "";
    debug("clearErrorMsg, msgId=" + errorMsgId);
  }

  /**
   * When lang() differs from the browser language the text comes from the "dradanix" bundle for
   * the browser locale; a failed lookup is only logged and leaves the text empty, but the row is
   * still written.
   */
  public String getHtml_error_msg() {
    if ((errorMsgId != null) && !errorMsgId.equals("")) {
      StringBuffer buf = new StringBuffer();
      String img = "errorArrow_8x12.gif";
      String error = "";
      debug("getHtml_error_msg: " + sd.locale() + " id=" + errorMsgId);

      if (!lang().equals(browserLanguage)) {
        try {
          ResourceBundle myResources = ResourceBundle.getBundle("dradanix", LanguageBundle.getLocale(browserLanguage));
          error = myResources.getString(errorMsgId);
        } catch (Exception e) {
          debug("getHtml_error_msg...");
          e.printStackTrace();
        }
      } else {
        error = getMsg(lang(), "", errorMsgId);
      }

      buf.append("<tr>");
      buf.append("<td valign=\"top\">\n");
      buf.append("  <font color=\"#ff0000\"><img src=\"" +
                 img + "\" width=\"8\" height=\"12\" hspace=\"0\"" +
                 " vspace=\"0\" alt=\" \" border=\"0\" title=\"\">\n");
      buf.append("    " + error + "\n");
      buf.append("  </font>\n");
      buf.append("</td>");
      buf.append("</tr>\n");

      return buf.toString();
    }

    return "";
  }



  /**
   * The home and order getters both test "dradanix_home.jsp", so they are marked together.
   */
  public String getHtml_home_selected() {
    if ((jspName != null) && jspName.equalsIgnoreCase("dradanix_home.jsp")) {
      return "nav-selected";
    } else {
      return "plain";
    }
  }

  public String getHtml_order_selected() {
    if ((jspName != null) && jspName.equalsIgnoreCase("dradanix_home.jsp")) {
      return "nav-selected";
    } else {
      return "plain";
    }

  }

  /**
   * The check tab is marked on the pages view and on both tree-node views.
   */
  public String getHtml_check_selected() {
    if ((jspName != null) &&
        (jspName.equalsIgnoreCase("dradanix_pages.jsp") ||
        jspName.equalsIgnoreCase("dradanix_treenode.jsp") ||
        jspName.equalsIgnoreCase("dradanix_treenode_JS.jsp"))) {
      return "nav-selected";
    } else {
      return "plain";
    }
  }

  public String getHtml_prefer_selected() {

    if ((jspName != null) &&
        (jspName.equalsIgnoreCase("dradanix_prefer.jsp") ||
         jspName.equalsIgnoreCase("dradanix_prefer_topic.jsp"))
        ) {
      return "nav-selected";
    } else {
      return "plain";
    }
  }

  public String getHtml_protocol_selected() {
    if ((jspName != null) && jspName.equalsIgnoreCase("dradanix_protocol.jsp")) {
      return "nav-selected";
    } else {
      return "plain";
    }
  }

  public String getHtml_help_selected() {
    if ((jspName != null) && jspName.equalsIgnoreCase("dradanix_help.jsp")) {
      return "nav-selected";
    } else {
      return "plain";
    }
  }

  public String getHtml_about_selected() {
    if ((jspName != null) &&
        jspName.equalsIgnoreCase("dradanix_about.jsp")) {
      return "nav-selected";
    } else {
      return "plain";
    }

  }

  public String getHtml_upload_selected() {
    if ((jspName != null) && jspName.equalsIgnoreCase("upload.jsp")) {
      return "nav-selected";
    } else {
      return "plain";
    }
  }

  /**
   * The in-session language markers compare lang() ignoring case and return "selected" or "norm".
   */
  public String getHtml_lang_german() {
    if (lang().equalsIgnoreCase("German")) {
      return "selected";
    } else {
      return "norm";
    }
  }

  public String getHtml_lang_english() {
    if (lang().equalsIgnoreCase("English")) {
      return "selected";
    } else {
      return "norm";
    }
  }

  public String getHtml_lang_french() {
    if (lang().equalsIgnoreCase("French")) {
      return "selected";
    } else {
      return "norm";
    }
  }

  public String getHtml_lang_espanhol() {
    if (lang().equalsIgnoreCase("Espanol")) {
      return "selected";
    } else {
      return "norm";
    }
  }

  public String getHtml_lang_brasil() {
    if (lang().equalsIgnoreCase("Brasil")) {
      return "selected";
    } else {
      return "norm";
    }
  }

  public String getHtml_lang_italian() {
    if (lang().equalsIgnoreCase("Italian")) {
      return "selected";
    } else {
      return "norm";
    }
  }

  /**
   * Before the user chooses a language the browser language decides; null or "" counts as
   * "German".
   */
  public String getHtml_lang_german_login() {
    String lang = null;
    if(this.langActivatedByUser) 
      lang = this.lang();
    else
      lang = this.browserLanguage;
    if ((lang== null) || lang.equals("")) {
      lang="German";
    }
    if (lang.equalsIgnoreCase("German")) {
      return "selected";
    } else {
      return "norm";
    }
  }  
  
  public String getHtml_lang_english_login() {
    String lang = null;
    if(this.langActivatedByUser) 
      lang = this.lang();
    else
      lang = this.browserLanguage;
    if ((lang== null) || lang.equals("")) {
      lang="German";
    }
    if (lang.equalsIgnoreCase("English")) {
      return "selected";
    } else {
      return "norm";
    }
  }

  public String getHtml_lang_french_login() {
    String lang = null;
    if(this.langActivatedByUser) 
      lang = this.lang();
    else
      lang = this.browserLanguage;
    if ((lang== null) || lang.equals("")) {
      lang="German";
    }
    if (lang.equalsIgnoreCase("French")) {
      return "selected";
    } else {
      return "norm";
    }
  }

  public String getHtml_lang_espanhol_login() {
    String lang = null;
    if(this.langActivatedByUser) 
      lang = this.lang();
    else
      lang = this.browserLanguage;
    if ((lang== null) || lang.equals("")) {
      lang="German";
    }
    if (lang.equalsIgnoreCase("Espanol")) {
      return "selected";
    } else {
      return "norm";
    }
  }

  public String getHtml_lang_brasil_login() {
    String lang = null;
    if(this.langActivatedByUser) 
      lang = this.lang();
    else
      lang = this.browserLanguage;
    if ((lang== null) || lang.equals("")) {
      lang="German";
    }
    if (lang.equalsIgnoreCase("Brasil")) {
      return "selected";
    } else {
      return "norm";
    }
  }


  public String getHtml_lang_italian_login() {
    String lang = null;
    if(this.langActivatedByUser) 
      lang = this.lang();
    else
      lang = this.browserLanguage;
    if ((lang== null) || lang.equals("")) {
      lang="German";
    }
    if (lang.equalsIgnoreCase("Italian")) {
      return "selected";
    } else {
      return "norm";
    }
  }

  /**
   * Only with JavaScript on a tree-folder topic is a setlang call returned; otherwise the result
   * is the text "null".
   */
  public String getHtml_lang_german_onclick() {
    if (withJavaScript() && (to != null) && to.isTreeFolderMode()) {
      return "setlang('deu')";
    } else {
      return "null";
    }
  }
  public String getHtml_lang_english_onclick() {
    if (withJavaScript() && (to != null) && to.isTreeFolderMode()) {
      return "setlang('eng')";
    } else {
      return "null";
    }
  }

public String getHtml_lang_french_onclick() {
  if (withJavaScript() && (to != null) && to.isTreeFolderMode()) {
    return "setlang('fra')";
  } else {
    return "null";
  }
}
  public String getHtml_lang_espanhol_onclick() {
    if (withJavaScript() && (to != null) && to.isTreeFolderMode()) {
      return "setlang('spa')";
    } else {
      return "null";
    }
  }
  public String getHtml_lang_italian_onclick() {
  if (withJavaScript() && (to != null) && to.isTreeFolderMode()) {
      return "setlang('ita')";
    } else {
      return "null";
    }
  }
  public String getHtml_lang_brasil_onclick() {
    if (withJavaScript() && (to != null) && to.isTreeFolderMode()) {
      return "setlang('por')";
    } else {
      return "null";
    }
  }


  /**
   * Text is also marked when no user exists, so before login the text option appears checked and
   * the icon option does not.
   */
  public String getHtml_list_text_checked() {

    if( (sd.udb()==null) ||
        (sd.udb().getUser() == null) ||
        (sd.udb().getUser().getPageListType() == User.LIST_AS_TEXT)
      ) {

      return "checked=\"checked\"";
    } else {
      return "";
    }
  }

  public String getHtml_list_icon_checked() {
    if( (sd.udb() != null) &&
        (sd.udb().getUser() != null) &&
        (sd.udb().getUser().getPageListType() == User.LIST_AS_ICON)) {
      return "checked=\"checked\"";
    }
    else {
      return "";
    }
  }

  public String getHtml_newwindow_checked() {
    if ( (sd.udb() != null) && (sd.udb().getUser() != null) &&
        sd.udb().getUser().getPDFinNewWindow()) {
      return "checked=\"checked\"";
    }
    else {
      return "";
    }
  }

  /**
   * Marked whenever the new-window check above would not be, including when no user exists.
   */
  public String getHtml_samewindow_checked() {
    if ( (sd.udb() != null) && (sd.udb().getUser() != null) &&
        sd.udb().getUser().getPDFinNewWindow()) {
      return "" ;
    }
    else {
      return "checked=\"checked\"";
    }
  }

  public String getHtml_processCommon_checked() {
    if ( (sd.udb() != null) && (sd.udb().getUser() != null) &&
        sd.udb().getUser().getCommonProcessing()) {
      return "checked=\"checked\"";
    }
    else {
      return "";
    }
  }

  public String getHtml_processSeparat_checked() {
    if ( (sd.udb() != null) && (sd.udb().getUser() != null) &&
        !sd.udb().getUser().getCommonProcessing()) {
      return "checked=\"checked\"";
    }
    else {
      return "";
    }
  }



  /**
   * Stored mode values below 1 mark the HTML uploader and exactly 1 the applet; a value such as 2
   * marks neither.
   */
  public String getHtml_htmluploader_checked() {
    if ( (sd.udb() != null) && (sd.udb().getUser() != null) &&
        sd.udb().getUser().getTopicUploadMode() < 1
       ) {
      return "checked=\"checked\"";
    } else {
      return "";
    }
  }


  public String getHtml_appletuploader_checked() {
    if ( (sd.udb() != null) && (sd.udb().getUser() != null) &&
        sd.udb().getUser().getTopicUploadMode() == 1) {
      return "checked=\"checked\"";
    } else {
      return "";
    }
  }


  /**
   * Small size uses the same split: below 1 is normal, exactly 1 is small.
   */
  public String getHtml_normalsize_checked() {
    if ( (sd.udb() != null) && (sd.udb().getUser() != null) &&
        sd.udb().getUser().getSmallSize() < 1) {
      return "checked=\"checked\"";
    } else {
      return "";
    }
  }

  public String getHtml_smallsize_checked() {
    if ( (sd.udb() != null) && (sd.udb().getUser() != null) &&
        sd.udb().getUser().getSmallSize() == 1) {
      return "checked=\"checked\"";
    } else {
      return "";
    }
  }

  public String getHtml_formsseparated_checked() {
    if ((sd.udb() != null) && (sd.udb().getUser() != null) &&
        sd.udb().getUser().getFormsSeparated()) {
      return "checked=\"checked\"";
    } else {
      return "";
    }
  }

  public String getHtml_formstogether_checked() {
    if ( (sd.udb() != null) && (sd.udb().getUser() != null) &&
        !sd.udb().getUser().getFormsSeparated()) {
      return "checked=\"checked\"";
    } else {
      return "";
    }
  }

  /**
   * Both overview getters are constant: the overview option is always checked.
   */
  public String getHtml_textListWithOvw_checked() {
      return "checked=\"checked\"";
  }
  
  public String getHtml_textListWithoutOvw_checked() {
      return "";
  }

  public String getHtml_iconpagesAsSingle_checked() {
    if ( (sd.udb() != null) && (sd.udb().getUser() != null) &&
        !sd.udb().getUser().getIconPagesAsDouble()) {
      return "checked=\"checked\"";
    } else {
      return "";
    }
  }  

  public String getHtml_iconpagesAsDouble_checked() {
    if ( (sd.udb() != null) && (sd.udb().getUser() != null) &&
        sd.udb().getUser().getIconPagesAsDouble()) {
      return "checked=\"checked\"";
    } else {
      return "";
    }
  }
  


  /**
   * Each login text getter fills a still-null field from LanguageBundle for the current language;
   * once set, the value is only replaced by initResources.
   */
  public String getLogin_label() {
    if (loginloginLabel == null) {
      loginloginLabel = getMsg(lang(), "", "login.loginLabel");
    }
    return loginloginLabel;
  }

  public String getLogin_title() {
    if (logintitle == null) {
      logintitle = getMsg(lang(), "", "login.title");
    }
    return logintitle;
  }

  public String getLogin_user() {
    if (loginuser == null) {
      loginuser = getMsg(lang(), "", "login.user");
    }
    return loginuser;
  }

  public String getLogin_pw() {
    if (loginpw == null) {
      loginpw = getMsg(lang(), "", "login.pw");
    }
    return loginpw;
  }

  public String getLogin_cookieenable() {
    if (logincookieenable == null) {
      logincookieenable = getMsg(lang(), "", "login.cookieenable");
    }
    return logincookieenable;
  }

  public String getLogin_release() {
    if (loginrelease == null) {
      loginrelease = getMsg(lang(), "", "login.release");
    }
    return loginrelease;
  }

  public String getOrderdesc() {
    if (getSelectedOrder() == null) {
      return "";
    }
    return getSelectedOrder().getDesc();
  }

  /**
   * A registered user's name wins; an admin login without one shows the fixed text "AdMin".
   */
  public String gethtml_username() {
    if ( (sd.udb() != null) && (sd.udb().getUser() != null)) {
      return sd.udb().getUser().getName();
    } else if (adminLogin) {
      return "AdMin";
    } else {
      return "";
    }
  }

  public String gethtml_version() {
    return VersionNum.get();
  }

  public String gethtml_release() {
    return VersionNum.getACReleaseTag(applicationRootDir);
  }

  /**
   * Tooltip shows the localized release label and the release tag, the visible text comes from
   * VersionNum.getShortHTML.
   */
  public String gethtml_versionShort() {
    return "<div title=\"" + getLogin_release() + ": " + gethtml_release() + "\">" + "&nbsp;&nbsp;" + VersionNum.getShortHTML() + "</div>";
  }

  /**
   * In multi-server mode active servers the user may access are listed with description or name
   * and "[M]" for the master; otherwise connected, authorized hosts are listed. "--" means none,
   * "??" means no server objects.
   */
  public String gethtml_server() {
    String allserver = "";
    ANserverObj srv;
    ANclient con;

    if ((sd() != null) && (sd().srvObjs() != null)) {
      if ( (sd.srvConn() != null) && sd().srvConn().multiServerMode()) {
        debug("gethtml_server, multiserver...");
        for (srv = sd.srvObjs().first(); srv != null; srv = sd.srvObjs().next(srv)) {
          if(srv.getActive() && srv.getUserAccess()) {
              if (!allserver.equals("")) {
                allserver += ", ";
              }
              if (!srv.getServerDesc().equals("")) {
                allserver += srv.getServerDesc();
              } else {
                allserver += srv.getServerName();
              }
              if (srv.isMaster()) {
                allserver  += "[M]";
              }
            }
        }
      } else {
        debug("gethtml_server, singleserver...");
        // Reached whenever server objects exist without multi-server mode, so sd.srvConn() must
        // not be null here.
        con = sd().srvConn().first();
        while (con != null) {
          if (con.isConnected() && con.userHasAuthorization()) {
            if (!allserver.equals("")) {
              allserver += ", ";
            }
            allserver += con.getHost();
          }
          con = sd().srvConn().next(con);
        }
      }
      if (!allserver.equals("")) {
        return allserver;
      } else {
        return "--";
      }
    }
    return "??";
  }

  public String gethtml_topicname() {
    if ( (getTopic() != null) && (getTopic().getTopicName() != null)) {
      return getTopic().getTopicName();
    } else {
      return "";
    }
  }

  public String gethtml_topicdesc() {
    return getHeading();
  }

  /**
   * Calendar months start at 0, hence the +1; day and month are not zero-padded.
   */
  public String gethtml_date() {
    Calendar rightNow = Calendar.getInstance();
    return rightNow.get(Calendar.DATE) + "." + (rightNow.get(Calendar.MONTH) + 1) + "." + rightNow.get(Calendar.YEAR);
  }


  /**
   * Picks the option page that matches the current list type.
   */
  public String getPageListOptPage() {
    String pageListOptPage;

    if (getPageListType() == User.LIST_AS_TEXT) {
      pageListOptPage = "dradanix_pages_textlistopt.jsp";
      debug("getPageListOptPage: TEXT-LIST-TYPE");
    } else {
      pageListOptPage = "dradanix_pages_iconlistopt.jsp";
      debug("getPageListOptPage: ICON-LIST-TYPE");
    }
    return pageListOptPage;
  }

  /**
   * The full button page needs a selected topic whose to has items; otherwise the page without
   * list buttons is used.
   */
  public String getPagesButtons() {
  	String menueJSP = "dradanix_pages_nobuttons.jsp";


    if ( (getSelectedTopic() != null) && to.hasTopicItems()) {
      menueJSP = "dradanix_pages_buttons.jsp";
      debug("gethtml_pagesmenue: Alle Knoepfe");
    } else {
      debug("gethtml_pagesmenue: Keine listenspezifischen Knoepfe");
    }

    return menueJSP;
  }

  
  
  private String checkForLogoInCustomer(String logo) {
    return ANbase.checkForJPGorGIForPNG(DEFAULT_LOGO_PATH,logo);
  }
  
  private String checkForLogoInPacketRoot(String logo) {
    return ANbase.checkForJPGorGIForPNG(applicationRootDir, logo);      
  }
  
  /**
   * Looks for the server-configured logo, then the default name, in "/customer" and in
   * applicationRootDir, copying it when the root copy is missing or differs in age or size; a
   * usable root copy gives the template JSP, otherwise the static login logo page.
   */
  public String getLoginLogoPage() {

    String netxLogoPage = "dradanix_login_logo.html";
    String loginLogo = "";
    String loginLogoFile= "";
    
    debug("getLoginLogoPage: applicationRoot=" + applicationRootDir);
    if ((sd != null) && (sd().srvObjs() != null) && (sd().srvObjs().getLoginLogo() != null) && !sd().srvObjs().getLoginLogo().equals("")) {
      debug("getLoginLogoPage: trying ServerConf Logo [" + sd().srvObjs().getLoginLogo() + "]...");
      // The configured name is stripped of its suffix so checkForJPGorGIForPNG can match whatever
      // image suffix exists.
      String srvConfLogoName =  DirAcces.stripAnySuffix(sd().srvObjs().getLoginLogo());
      loginLogo = checkForLogoInCustomer(srvConfLogoName);
      loginLogoFile = checkForLogoInPacketRoot(srvConfLogoName);
    }
    if (loginLogo.equals("")) {
      debug("getLoginLogoPage: trying /customer - Logo...");
      String defLogoName = DirAcces.stripAnySuffix(DEFAULT_LOGO_PAGE);
      loginLogo = checkForLogoInCustomer(defLogoName);
      loginLogoFile = checkForLogoInPacketRoot(defLogoName);
    }
    if ((  loginLogoFile.equals("")  ||  
           DirAcces.isNewer(loginLogo, loginLogoFile) || 
           DirAcces.sizesDiffer(loginLogo, loginLogoFile)) 
        && !loginLogo.equals("")
    ) {
      debug("getLoginLogoPage: copying " + loginLogo + "...");
      String dstName = copyLogoFile(loginLogo, applicationRootDir, false);
      if (dstName.equals("")) {
        warn("getLoginLogoPage: Couldn't copy login logo " + loginLogo + "into " + applicationRootDir);
      } else {
        debug("getLoginLogoPage: " + loginLogo + " copied.");
      }
      // A failed copy leaves "" here, which sends the method back to the static logo page.
      loginLogoFile = dstName;
    }
    
    debug("getLoginLogoPage: full loginLogoFile=" + loginLogoFile);
    if ((sd != null) && (sd().srvObjs() != null)) {
      debug("getLoginLogoPage: master== " + sd().srvObjs().master());
      debug("getLoginLogoPage: getScaleLogo() == " + sd().srvObjs().getScaleLogo());
      debug("getLoginLogoPage: getLoginLogo() == " + sd().srvObjs().getLoginLogo());
    }else{
      debug("getLoginLogoPage: sd/sd.srvObjs() == null");
    }
    
    if ( !loginLogoFile.equals("") ) {
      String basename = DirAcces.excludePath(loginLogoFile);
      debug("getLoginLogoPage: base loginLogoFile=" + basename);
      this.loginlogofilename = basename;
      netxLogoPage = "dradanix_login_logo_template.jsp";
    }
    return netxLogoPage;
  }
  
  
  /**
   * Order of choice: small-size page, admin page, the session's customer logo, the user infos logo
   * template, and finally defaultLogoHtml.
   */
  public String getCustomerLogoPage() {
    if (getSmallSize()) {
      return SMALLSIZE_LOGO_PAGE;    
    }else if (adminLogin) {
      return ADMIN_LOGO_PAGE;
    } else {
    	String custLogo = sd.customerLogo();
    	
      debug("getCustomerLogoPage: " + custLogo);
      
    	
      if (custLogo != null && !custLogo.equals("")) {
	      // An ".html" logo is returned as the page itself, without copying.
	      if (DirAcces.suffixOf(custLogo).equalsIgnoreCase(".html")) {
          debug("getCustomerLogoPage, using HTML: " + custLogo);
          return custLogo;	
	      } else {
          String custLogoInCust = checkForLogoInCustomer(custLogo);            
          String custLogoInRoot = checkForLogoInPacketRoot(custLogo);
          if ((  custLogoInRoot.equals("")  ||  
                 DirAcces.isNewer(custLogoInCust, custLogoInRoot) || 
                 DirAcces.sizesDiffer(custLogoInCust, custLogoInRoot)) 
              && !custLogoInCust.equals("")
          ) {
            debug("getCustomerLogoPage: copying " + custLogoInCust + "...");
            String dstName = copyLogoFile(custLogoInCust, applicationRootDir, false);
            if (dstName.equals("")) {
              warn("getCustomerLogoPage: Couldn't copy customer logo " + custLogoInCust + 
                   " into " + applicationRootDir);
            } else {
              debug("geCustomerLogoPage: " + custLogoInCust + " copied.");
            }
            custLogoInRoot = dstName;
          }
          
          String basename = DirAcces.excludePath(custLogoInRoot);
          this.customerlogofilename = basename;
          if(!this.customerlogofilename.equals("")){
            debug("getCustomerLogoPage, using Logo-Images with: "+this.customerlogofilename+
                        " in dradanix_customer_logo_template.jsp");
            // The server objects must exist here; getDontOverlapLogo selects between the plain and
            // the overlap template.
            if(sd.srvObjs().getDontOverlapLogo()) 
              return "dradanix_customer_logo_template.jsp";
            else
              return "dradanix_customer_logo_template_overlap.jsp";
          }
        }
      }
      
      if ((sd.userInfos() != null) && !sd.userInfos().getLogo().equals("")) {
        debug("getCustomerLogoPage, using Logo-Images: "+"dradanix_customer_logo_template.jsp");
        return "dradanix_customer_logo_template.jsp";
      }else{
        debug("getCustomerLogoPage, using DEFAULT-HTML: "+defaultLogoHtml);
        return defaultLogoHtml;
      }
    } 
  }
 
  /**
   * A null dstdir means applicationRootDir; a relative srcfile is looked up under "/customer", an
   * absolute one is reduced to its base name. Returns the synced path, or "" when the directory or
   * source is missing.
   */
  private String syncFile(String srcfile, String dstdir){
    String dstname = "";
    String fileInCust;
    String fileInAppRoot;
    
    debug("syncFile: applicationRoot=" + applicationRootDir);
    if (dstdir== null) {      
      debug("syncFile: dstdir=" + dstdir +" will be set to applicationRoot...");
      dstdir=applicationRootDir;
    }
    else{
      debug("syncFile: dstdir=" + dstdir);
    }
    
    String custname = srcfile;
    if(!srcfile.startsWith("/")){
      custname = DirAcces.includePath("/customer", srcfile);
    }    
    if(DirAcces.dirExists(dstdir) && DirAcces.fileExists(custname)){
      if (srcfile.startsWith("/")) srcfile = DirAcces.excludePath(srcfile);
      fileInCust = checkForLogoInCustomer(srcfile);
      fileInAppRoot = checkForLogoInPacketRoot(srcfile);
      debug("syncFile: fileInCust=" + fileInCust);
      debug("syncFile: fileInAppRoot=" + fileInAppRoot);
      // Copies only when the customer copy exists and the destination copy is missing, or differs
      // in age or size.
      if ((fileInAppRoot == null       || fileInAppRoot.equals("")  ||  
             DirAcces.isNewer(fileInCust, fileInAppRoot) || 
             DirAcces.sizesDiffer(fileInCust, fileInAppRoot)) 
          && !fileInCust.equals("")
      ) {
        debug("syncFile: copying " + fileInCust + "...");
        dstname = copyLogoFile(fileInCust, dstdir, false);
        if(dstname==null || dstname.equals("")){
          warn("syncFile: Couldn't copy login logo " + fileInCust + "into " + dstdir);
        } else {
          debug("syncFile: " + fileInCust + " copied.");
        }
        fileInAppRoot = dstname;
      }      
      debug("syncFile: resulting fileInAppRoot=" + fileInAppRoot);
      return fileInAppRoot;
    }else{
      if( DirAcces.fileExists(custname)){
        warn("syncFile: dir "+dstdir+" is not there or not acessable!");
      }
    }
    return "";
  }
  
  /**
   * Keeps one fixed icon file in step with applicationRootDir; the returned path is not used.
   */
  public void syncCustFiles() {
    String dummy = "";

    dummy = syncFile("apple-touch-icon.png", null);
  }
  
  /**
   * Uses the name left by getLoginLogoPage.
   */
  public String gethtml_loginlogofilename() {
    String clss = "logo-img";
    if ( this.defaulLogoScaling || 
        ((sd.srvObjs() != null) && sd.srvObjs().getScaleLogo())
       ){
      clss = "logo-img-with-scaling";
    }
    return "<img class=\"" + clss + "\" src=\"" + loginlogofilename + "\" " +
        "alt=\"ArtCom WebCheck\"/>\n";
  }

  /**
   * Returns a single space rather than "" when there is no customer logo name, so the surrounding
   * cell is never empty.
   */
  public String gethtml_customerlogofilename() {
    if( sd!=null && (sd.srvObjs() != null || customerlogofilename != null) && !customerlogofilename.equals("")){
      String clss = "logo-img";
      if ( this.defaulLogoScaling || 
          ((sd.srvObjs() != null) && sd.srvObjs().getScaleLogo())
         ){
        clss = "logo-img-with-scaling";
      }
      return "<img class=\"" + clss + "\" src=\"" +
          customerlogofilename + "\" " +
          "alt=\"ArtCom WebCheck\"/ title=\"ArtCom WebCheck\">\n";
    }else{
      return " ";
    }
  }

  /**
   * A single space when user infos exist but have no logo, "" when there are no user infos at all.
   */
  public String gethtml_clientlogofilename() {
    if ((sd != null) && (sd.userInfos() != null)) {
      String userlogo = sd.userInfos().getLogo();
      if ((userlogo != null) && !userlogo.equals("")) {
        debug("gethtml_clientlogofilename, returning: " + userlogo);
        return "<img src=\"" + userlogo + "\"" + " alt=\"ArtCom WebCheck\"/>\n";
      }
      return " ";
    }
    return "";
  }

  /**
   * Shown only when a topic is selected and to reports it as UPLOADABLE.
   */
  public String gethtml_uploadbutton() {
    String buttontext;
    ANtopicObject topObj = getSelectedTopic();
    if ((topObj != null) && to.hasProperty(ANtopicObject.UPLOADABLE, topObj)) {
      StringBuffer buf = new StringBuffer();
      buttontext = getMsg(lang(), "dradanix", "uploadButton");

      buf.append("<span>");
      buf.append("  <input class=\"button-gray\" type=\"submit\" name=\"upload\"");
      buf.append("         value=\"" + buttontext + "\" />");
      buf.append("</span>");

      debug("gethtml_uploadbutton: UPLOADABLE" + buttontext);
      return buf.toString();
    } else {
      debug("gethtml_uploadbutton: NOT UPLOADABLE");
    }
    return "";
  }

  /**
   * A selected topic with a non-empty CC enables the button; without that, only the
   * ANclient.getTopicListIsOldVersion flag together with a session e-mail address does.
   */
  public String gethtml_mailbutton() {
    String buttontext;
    StringBuffer buf;
    boolean enableMailButton = false;

    if (getSelectedTopic() != null &&
        getSelectedTopic().getCC() != null &&
        !getSelectedTopic().getCC().equals("") ) {
        enableMailButton = (getSelectedTopic() != null) &&
            (getSelectedTopic().getCC() != null) &&
            !getSelectedTopic().getCC().equals("");
      } else {
        if(ANclient.getTopicListIsOldVersion)
          enableMailButton = !sd.email().equals("");
      }

    if (enableMailButton) {

      buf = new StringBuffer();
      buttontext = getMsg(lang(), "dradanix", "mailButton");

      buf.append("<div id=\"dradanix-iconbutton2\">");
      buf.append("<span id=\"dradanix-iconbutton-mail\" class=\"plain\">");
      buf.append("  <input type=\"image\" name=\"mail\"");
      buf.append("         value=\"" + buttontext + "\"");
      buf.append("         src=\"transparent-1x1.png\" style=\"width: 48px; height: 48px;\"");
      buf.append("         title=\"" + buttontext + "\"");
      buf.append("         align=\"middle\" />");
      buf.append("</span>");
      buf.append(" </div>");
      return buf.toString();
    } else {
      debug("gethtml_mailbutton: KEIN BUTTON");
      return "";
    }
  }

  /**
   * Every negative case returns a single space; tree-folder topics never get the card. With
   * JavaScript and the applet uploader the tab sends an "upload" action through dradanix_xmlhttp
   * instead of submitting the form.
   */
  public String innerHtml_uploadcard() {
    String buttontext;
    ANtopicObject topObj;
    StringBuffer buf;

    if (!showUploadcard()) {
      debug("gethtml_uploadcard: NOT UPLOADABLE");
      return " ";
    }

    topObj = getSelectedTopic();
    if ((to != null) && (to.getTopicType() == ANprotocol.TREEFOLDER_TOPIC))
        return " ";
    
    
    boolean hasProp=to.hasProperty(ANtopicObject.UPLOADABLE, topObj);
    
    if ((topObj != null) && hasProp) {
      buf = new StringBuffer();
      buttontext = getMsg(lang(), "dradanix", "menu.upload");
      buf.append("<li id=\"artnettab-upload\"");
      buf.append("    class=\"" + getHtml_upload_selected() + "\">");
      if (withJavaScript() && getAppletUpload()) {
        String onclick = " onclick=\"dradanix_xmlhttp.sendAction('upload');\"";
        buf.append("  <input  type=\"button\" " + onclick);
        buf.append(" value=\"" + buttontext + "\"/>");
      } else {
        buf.append("  <input type=\"submit\" name=\"upload\"");
        buf.append(" value=\"" + buttontext + "\"/>");
      }

      buf.append("</li>");

      debug("gethtml_uploadcard: topic [" + topObj.getDesc() + "] UPLOADABLE" );
      return buf.toString();
    } else {
      debug("gethtml_uploadcard: NOT UPLOADABLE" );
    }
    return " ";
  }

  public String gethtml_uploadcard() {
    StringBuffer buf = new StringBuffer();
    buf.append(innerHtml_uploadcard());
    return buf.toString();
  }

  /**
   * The check and protocol tabs appear only off the order pages, as set by setHtml_jspname.
   */
  public String gethtml_checkcard() {
    String buttontext;
    StringBuffer buf;

    if (!onOrderJSP) {
      buf = new StringBuffer();
      buttontext = getMsg(lang(), "dradanix", "menu.check");

      buf.append("<li id=\"artnettab-check\"");
      buf.append("    class=\"" + getHtml_check_selected() + "\">");
      buf.append("  <input type=\"submit\" name=\"menu-selected-check\"");
      buf.append("         value=\"" + buttontext + "\"/>");
      buf.append("</li>");

      debug("gethtml_checkcard: CHECK-CARD" );
      return buf.toString();
    } else {
      debug("gethtml_checkcard: NO CHECK-CARD" );
    }
    return "";
  }

  public String gethtml_protocolcard() {
    String buttontext;
    StringBuffer buf;

    if (!onOrderJSP) {
      buf = new StringBuffer();
      buttontext = getMsg(lang(), "dradanix", "menu.protocol");

      buf.append("<li id=\"artnettab-protocol\"");
      buf.append("    class=\"" + getHtml_protocol_selected() + "\">");
      buf.append("  <input type=\"submit\" name=\"menu-selected-protocol\"");
      buf.append("         value=\"" + buttontext + "\"/>");
      buf.append("</li>");

      debug("gethtml_protocolcard: PROTOCOL-CARD" );
      return buf.toString();
    } else {
      debug("gethtml_protocolcard: NO PROTOCOL-CARD" );
    }
    return "";
  }

  /**
   * The prefer tab always appears; its submit name tells the handler whether it came from an order
   * page.
   */
  public String gethtml_prefercard() {
    String buttontext;
    StringBuffer buf;
    String name = "";

    buf = new StringBuffer();
    buttontext = getMsg(lang(), "dradanix", "menu.envset");

    if (onOrderJSP) {
      name = "menu-selected-envset";
    } else {
      name = "menu-selected-envset-pages";
    }
    buf.append("<li id=\"artnettab-prefer\"");
    buf.append("    class=\"" + getHtml_prefer_selected() + "\">");
    buf.append("  <input type=\"submit\" name=\"" + name + "\"");
    buf.append("         value=\"" + buttontext + "\"/>");
    buf.append("</li>");

    debug("gethtml_prefercard: PREFER-CARD" );
    return buf.toString();
  }

  public String getHtml_history_list() {
    if ((to != null) && (sd != null)) {
      return to.getHistoryHtml();
    } else {
      return "";
    }
  }

  /**
   * Needs to and an order list; with no selected order a red hint replaces the booklet table.
   */
  public String getHtml_booklet_table() {
    if (to == null) {
      return "";
    }

    StringBuffer buf = new StringBuffer();
    buf.append("");

    if (orderlist == null) {
      return buf.toString();
    }

    if ((orderlist.selected() == null) ||
        orderlist.selected().equals("")) {
      buf.append(emitNoOrderSelected());
      return buf.toString();
    }

    debug("getHtml_booklet_table, starting...");
    buf.append(getHeading());
    buf.append(to.getBookletHtml());

    debug("...end [getHtml_booklet_table].");
    return buf.toString();
  }

  public int getItemId() {
    return this.itemId;
  }

  private Solbevio solbevio = null;

  /**
   * Created on first use with this instance, and dropped by setUserLogout.
   */
  public Solbevio getSolbevio() {
    if (solbevio == null) {
      solbevio = new Solbevio(this);
    }
    return solbevio;
  }

  public boolean isSolbevioMode() {
    if (to == null) {
      return false;
    }
    return to.isSolbevioMode();
  }

  /**
   * Public fields filled by setYesNo_Msg and setYesNo_IDs for the yes/no dialog; the getters below
   * supply defaults for empty values.
   */
  public String yesno_icon = null;
  public String yesno_title = "";
  public String yesno_msg = "";

  public String yesno_formid = null;
  public String yesno_yesid = null;
  public String yesno_noid = null;

  public void setYesNo_Msg(String icon, String title, String msg) {
    this.yesno_icon = icon;
    this.yesno_title = title;
    this.yesno_msg = msg;
  }

  public void setYesNo_IDs(String formid, String yesid, String noid) {
    this.yesno_formid = formid;
    this.yesno_yesid = yesid;
    this.yesno_noid = noid;
  }

  /**
   * Falls back to the question icon, the localized question title and the "dradanix_home" form when
   * nothing was set.
   */
  public String getyesno_icon() {
    if ((yesno_icon != null) && !yesno_icon.equals("")) {
      return yesno_icon;
    } else {
      return "icon_frage.png";
    }
  }

  public String getyesno_title() {
    if ((yesno_title != null) && !yesno_title.equals("")) {
      return yesno_title;
    } else {
      return getMsg(lang(), "", "msg.question");
    }
  }

  /**
   * Unlike the other dialog getters this one has no default and returns yesno_msg as stored.
   */
  public String getyesno_msg() {
return yesno_msg;  
  }

  public String getyesno_noid() {
    return this.yesno_noid;
  }

  public String getyesno_yesid() {
    return this.yesno_yesid;
  }

  /**
   * Without a form id the dialog posts to "dradanix_home".
   */
  public String getyesno_formaction() {
    if ((yesno_formid != null) && !yesno_formid.equals("")) {
      return yesno_formid;
    } else {
      return "dradanix_home";
    }
  }

  public void setPageFlip(PageFlip pf) {
    this.pf = pf;
  }
  
  private PageFlip pf = null;

  /**
   * Only order topics get the button; the link opens its target with window.open in a new window
   * of fixed size and returns false so the current page stays.
   */
  public String getHtml_pageflipbutton() {

    boolean enablePageflipButton = false;
    if (to != null) {
      enablePageflipButton = to.isOrderMode();
    }

    if (enablePageflipButton) {
      StringBuffer buf = new StringBuffer();
      String image;
      String buttontext = getMsg(lang(), "dradanix", "pageflipButton");
      String windowControls = "toolbar=no,menubar=no,location=yes,directories=yes,resizable=yes,scrollbars=yes,width=700,height=600";
      image = "<img style=\"border-width:0px;\"" +
          "src=\"transparent-1x1.png\" alt=\"" + buttontext + "\"" +
          "width=\"48px\" height=\"48px\"" +
          "title=\"" + buttontext + "\">";
      buf.append("<div id=\"dradanix-iconbutton2\">\n");
      buf.append("<span id=\"dradanix-iconbutton-pageflip\" class=\"plain\">\n");
      buf.append("<a href='dradanix_home?pageflip=pageflip'"+
        		 " nowrap onclick=\"window.open(this.href, '_blank', '"+windowControls+"'); return false;\" >\n"+ image + "</a>\n");
      buf.append("</span>\n");
      buf.append("</div>\n");

      debug("gethtml_pagflipbutton: JA");
      return buf.toString();
    } else {
      debug("gethtml_pageflipbutton: KEIN BUTTON");
      return "";
    }

  }

  /**
   * pf must have been set with setPageFlip; setUserLogout clears it.
   */
  public String getHtml_pageflipObject() {
    return pf.getHtmlSnippet(applicationRootDir + "/" +
                            "files");
  }


  /**
   * Builds one submenu: a localized "manuals" label, a line, then one item per manual whose id is
   * "manual_id" followed by the manual's id.
   */
  private String getHelpMenuJS(ArrayList list) {
    ANmenu menu;
    ANmanualObject obj;

    if ((list == null) || (list.size() == 0)) {
      return "";
    }
    menu = new ANmenu();
    menu.setNoIconSizeLimit();
    menu.setNoLeftLine();
    if (menu == null) {
      debug("getHelpMenuJS: internal error: menu creation failed (=null)!!");
    }
    menu.openMenu(3);
    menu.openSubmenu(" " , "frage_20x20.png");

    menu.menuItem(null, getMsg(lang(), "dradanix", "manuals") + ":");
    menu.HLine();

    for (int i = 0; i < list.size(); i++) {
      obj = (ANmanualObject) list.get(i);
      menu.menuItem("manual_id" + obj.getId(), obj.getDisplayName());
    }
    menu.closeSubmenu();
    menu.closeMenu();
    return menu.toHtml();
  }

  /**
   * Only on the pages, home and tree-node views, and only with JavaScript. The count and the list
   * fall back to English when the current language has none; the mode is 1 for orders, 3 for
   * workflows, 2 for tree folders and 0 otherwise.
   */
  public String getHtml_helpmenu() {
    ArrayList list;
    int count;
    String s = "";

    if ( (jspName != null) &&
         (
           jspName.equalsIgnoreCase("dradanix_pages.jsp") ||
           jspName.equalsIgnoreCase("dradanix_home.jsp") ||
           jspName.equalsIgnoreCase("dradanix_treenode.jsp") ||
           jspName.equalsIgnoreCase("dradanix_treenode_JS.jsp")
         )
        ) {
      if (man != null) {
        count = man.hasManuals(lang());
        if (count <= 0) {
          count = man.hasManuals("English");
        }
        if (count > 0) {
          int mode = 0;

          if (!getJavaScriptEnabled()) {
            debug("getHtml_helpmenu, JavaScript is OFF!");
            debug("getHtml_helpmenu, actually no manuals if JavaScript is OFF!");
            return "";
          }
          if (getTopic() != null) {
            int topictype = getTopic().getTopicType();
            if (topictype == ANprotocol.I2K_ORDER_TOPIC) {
              mode = 1;
            } else if (topictype == ANprotocol.WORKFLOW_TOPIC) {
              mode = 3;
            } else if (topictype == ANprotocol.TREEFOLDER_TOPIC) {
              mode = 2;
            }
          }
          list = man.getManuals(mode, lang());
          if ((list == null) && !lang().equals("English")) {
            list = man.getManuals(mode, "English");
          }

          s+=getHelpMenuJS(list);
          return s;
        }
      }
      return s;
    }
    return "";
  }

  /**
   * man must be set; the result is the base URL joined with the manual's decoded full name, or ""
   * when the id is unknown.
   */
  public String getManualName(String manualId) {
    ANmanualObject obj = man.searchId(manualId);

    if (obj != null) {
      return getBaseURL() + File.separator + ANbase.decodeSpecCharsFromHTML(obj.getFullname());
    } else {
      return "";
    }
  }

  /**
   * The parameter sectionN hides the static field, so callers choose the section; the one-argument
   * form passes this class's section.
   */
  public String getMsgForJS(String sectionN, String msgid) {
    return getMsg(lang(), sectionN, msgid);
  }

  public String getMsgForJS(String msgid) {
    return getMsgForJS(sectionN, msgid);
  }

  /**
   * Emits the ANtopic uploader code only when a topic is selected and to reports it as UPLOADABLE.
   */
  public String getHtml_jumploaderapplet() {
      
    ANtopicObject topObj = getSelectedTopic();
    if ( getSelectedTopic() != null && getTopic()!=null && getTopic().hasProperty(ANtopicObject.UPLOADABLE, topObj)) {
      return ANtopic.emitJumploaderCode();
    } 
    return "";
  }
  
}
