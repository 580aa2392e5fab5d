/*
 * Handles the login form posts of a web application. doPost resolves which registered form action
 * was posted, makes sure the session holds a Userdata object and a registered language, maps the
 * request URL to configured back-end servers and opens connections to them, then dispatches on the
 * action. For a login, authorizeUser checks the credentials against every connected server and
 * makes the first accepting one master, and userLogin then loads the user's order, workflow and
 * tree-folder lists into Userdata before the redirect to the home page. Per-session state is kept
 * in HttpSession attributes such as "Userdata", "AdminData", "myConnection" and
 * "languageSwitched", which later requests reuse. The admin name with the fixed password takes a
 * separate path that may run without any server connection.
 */
package login;

import admin.AdminData;

import dradanix.ANclient;
import dradanix.ANclients;
import dradanix.ANformAction;
import dradanix.ANformActions;
import dradanix.ANserverList;
import dradanix.ANserverObj;
import dradanix.ANuserInfos;
import dradanix.Doublepagedata;
import dradanix.Userdata;
import dradanix.VersionNum;

import base.ANbase;
import base.ANlogger;
import base.ANnetBase;
import base.ANpools;
import base.HtmlErrMsg;
import base.LanguageBundle;

import help.ANmanual;

import java.io.IOException;
import java.net.URL;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lists.ANorderList;
import lists.ANtreeFolderList;
import lists.ANworkflowList;

import mail.Maildata;

// --------------------------------------------------------------------------------------
// LoginServlet 
// 
// Der Login-Servlet
//
// --------------------------------------------------------------------------------------
public class LoginServlet extends HttpServlet
{
   /**
    * Prefix for every log line written through the helpers below; it is also the bundle section
    * that getMsg looks messages up in.
    */
   private static final String   sectionN  = "LoginServlet";

   /**
    * Action ids carried by ANformAction.id(). The switch at the end of doPost dispatches on them,
    * and ACTION_NO_ACTION is not registered in registerActions.
    */
   private static final int      ACTION_NO_ACTION = 0;
   private static final int      ACTION_LOGIN     = 1;
   private static final int      ACTION_LANG      = 2;
   private static final int      ACTION_BACK      = 3;
   private static final int      ACTION_ENTER_KEY = 4;
   private static final int      ACTION_HOME      = 5;
   /**
    * Host name that getLocalHostName returns when the platform lookup gives null or an empty
    * string.
    */
   private static final String   DEFAULT_LOCAL_HOST = "webcheck";
  
   /**
    * Field-name-to-id table that the constructor builds once per servlet instance; every request
    * shares it and only reads it.
    */
   private ANformActions         actions     = null;


   private void debug(String msg) 
   { 
      ANlogger.debug (sectionN + ": " + msg); 
   }
   private void error(String msg) 
   { 
      ANlogger.error (sectionN + ": " + msg); 
   }
   private void warn (String msg) 
   { 
      ANlogger.warn  (sectionN + ": " + msg); 
   }
   private void info (String msg) 
   { 
      ANlogger.info (sectionN + ": " + msg); 
   }
   /**
    * Both overloads resolve message ids in the language bundle under this servlet's section. The
    * invalid-session message is looked up with an empty language.
    */
   private String getMsg (String lang, String msgID) 
   { 
      return LanguageBundle.getMsg(lang, sectionN, msgID); 
   }
   private String getMsg (String lang, String msgID, Object[] args) 
   { 
      return LanguageBundle.getMsg(lang, sectionN, msgID, args); 
   }
    
   //-----------------------------------------------------------------------
   public LoginServlet() 
   {   
      // Resets the static error message held by Userdata when the servlet instance is created.
      Userdata.clearErrorMsg(); 

      // Registration der unterstuetzten POST-Aktionen von AnNet
      actions = registerActions();
   }

   //-----------------------------------------------------------------------
   public void init(ServletConfig config) throws ServletException
   {
      super.init(config);
   }

   //-----------------------------------------------------------------------
    private ANformActions registerActions() 
    {
        // Maps posted form field names to action ids. "lang*" and "lang" both yield ACTION_LANG,
        // and the chosen language is later read from action.value().
        ANformActions actions = new ANformActions();

        actions.register("lang*", ACTION_LANG);
        actions.register("lang", ACTION_LANG);
        actions.register("toartnet", ACTION_BACK);
        actions.register("login", ACTION_LOGIN);
        actions.register("enter-key", ACTION_ENTER_KEY);
        actions.register("menu-selected-home", ACTION_HOME);

        return actions;
    }

   //-----------------------------------------------------------------------
   public void destroy() 
   { 
      super.destroy();
   }
    
   //-----------------------------------------------------------------------
   public String getServletInfo()
   {
      return super.getServletInfo();
   }

   //-----------------------------------------------------------------------
   protected void doGet (HttpServletRequest req, HttpServletResponse resp)
                        throws ServletException, IOException
   { 
      // GET is passed to the base class and only logs the version and memory header; all login
      // handling happens in doPost.
      super.doGet(req, resp);
      infoHeader();
   }

   //-----------------------------------------------------------------------
   private boolean isAdminName (String n)
   {
      // True only for a non-null name equal to "admin" ignoring case, so "Admin" and "ADMIN" match
      // too. An empty string already fails the equality test.
      return     (n != null) 
              && (n.equals("") == false)
              && (n.equalsIgnoreCase ("admin"));
   }

   //-----------------------------------------------------------------------
   private boolean isAdminLogin (String n, String p)
   {
      // Requires the admin name plus an exact, case-sensitive match of the password against the
      // fixed literal; a null password fails.
      return isAdminName(n) && p != null && p.equals("ADMIN_PASSWORD_PLACEHOLDER");
   }

   //-----------------------------------------------------------------------
   private void setMaster (String servername, ANserverList srvObjs)
   {
      // Only acts while the list has no master yet, so the first server that accepted the user
      // stays master. Host names are compared ignoring case, and the loop stops at the first
      // match.
      if (srvObjs != null && srvObjs.hasDefinedMaster() == false) 
      {
         for (ANserverObj srv = srvObjs.first(); srv != null; srv = srvObjs.next(srv))
         {
            if (srv.getServerName().equalsIgnoreCase(servername)) 
            {
               srvObjs.setMaster(srv);
               return;
            }
         }
      }
   }
 
   //-----------------------------------------------------------------------
   private void setUserHasAccess (String servername, ANserverList srvObjs)
   {
      // Unlike setMaster, this marks every server whose name matches, not just the first, and it
      // never stops early.
      if (srvObjs == null) return;

      for (ANserverObj srv = srvObjs.first(); srv != null; srv = srvObjs.next(srv))
      {
         if (srv.getServerName().equalsIgnoreCase(servername)) srv.setUserAccess(true);
      }
   }
 
   /* --------------------------------------------------------------------------------------
   * authorizeUser() 
   *
   * Verifizierung des Usernamens und Passwords der auf verschiedene Server verteilten
   * Benutzerdaten
   */ 
   private boolean authorizeUser (LoginUserObject userlogin, String userID, String password,
                                  ANclients serverConns, ANserverList srvObjs,
                                  Userdata ud)
   {
      // -1 means not authorized. A value >= 0 is a permission level returned by a server; the
      // admin gets 1.
      int userPermission = -1;

      // Admin credentials are checked locally without asking any server, so serverConns is not
      // touched on this path.
      if (isAdminLogin (userID, password)) 
         userPermission = 1;
      else
      {
         userPermission = -1;

         // Every connection is asked, even after one has accepted, so each server records its own
         // authorization flag. Example: A returns -1, B returns 2, C returns 0. Then
         // userPermission becomes 2 from B, B becomes master if none was defined, and both B and C
         // get user access.
         for (ANclient srvCon = serverConns.first(); srvCon != null;
                        srvCon = serverConns.next(srvCon))
         {
            int perm = srvCon.checkPassword (userID, password);

            // der erste Server, der den User akzeptiert, wird Master
            if (perm >= 0 && userPermission < 0) 
            {
               userPermission = perm;
               setMaster (srvCon.getHost(), srvObjs);
            }
            srvCon.setUserAuthorization (perm >= 0);
            if (perm >= 0) setUserHasAccess (srvCon.getHost(), srvObjs);

            // Each contacted host is recorded with the login tracker whether or not it accepted
            // the user.
            if (userlogin != null) userlogin.addServer(srvCon.getHost());
         }
      }

      if (userPermission >= 0) 
      {
         // The admin check is repeated to choose between admin and user login state. Only a user
         // login marks the tracker as logged in.
         if (isAdminLogin (userID, password)) 
         {
            ud.setAdminLogin (userID);
         }
         else
         {
            ud.setUserLogin (userID, userPermission);

            if (userlogin != null) userlogin.setLoggedIn();
         }
      }
      else
      { 
         // A failed attempt is counted only when at least one server connection exists, so
         // failures with no reachable server do not use up the allowed attempts.
         if (userlogin != null && serverConns.first() != null) 
            userlogin.attempted();
      }

      return userPermission >= 0;
   }

   /** redirect()
   *
   * Sorgt fuer einen Redirect und somit fuer den korrekten Aufruf aller JSPs
   *
   * @param baseURL base-URL 
   * @param dest jsp-Ziel des redirects
   * @param response HttpServletResponse
   */
   private void redirect (String baseURL, String dest, 
			  HttpServletResponse response) throws IOException
   {
      String url = "";

      // baseURL wird von extern mitgegeben, z.b. bei httpSession == null
      if (baseURL != null && baseURL.equals("") == false)
         url = baseURL + "/" + dest;
      else
         url = dest;

      // encodeRedirectURL lets the container append the session id for clients that do not accept
      // cookies.
      response.sendRedirect (response.encodeRedirectURL (url));
   }

   /** establishConnection()
   *
   * Baut eine Verbindung zum Server auf und merkt sich dessen baseURL in ud
   *
   * @param srvObj der zu kontaktierende Server
   * @param request HttpServletRequest
   * @param ud Userdata Klasse
   * @return ANclient Verbindungsparameter zum Server
   */
   private ANclient establishConnection (ANserverObj srvObj, ANserverObj smtpObj, 
                                         HttpServletRequest request, Userdata ud)
   {
      // The smtpObj and request parameters are not used here; a null server object simply yields
      // no connection.
      if (srvObj == null) return null;

      // baseURL des Servers wird gespeichert
      String baseurl = srvObj.getURL();

      // A non-empty server URL overwrites the Userdata base URL. When establishConnections loops
      // over several servers, the last one with a URL wins. getURL() must not return null here.
      if (baseurl.equals("") == false) 
      {
         ud.setBaseURL (baseurl);
         info ("establishConnection, to server [" + srvObj.getServerName() + 
               "], baseURL " + ud.getBaseURL());
      }

      String serverName = srvObj.getServerName();
      int    port       = srvObj.getPort();

      // The new client is checked for a live connection at once. An unreachable server is logged
      // with its resolved IP and reported as null.
      ANclient srvConn = new ANclient(serverName, port);
 
      if (srvConn == null || srvConn.isConnected() == false)
      {
         error ("...FAILED, could not establish Connection to Server " + serverName + "(IP=" + ANnetBase.getIP(serverName) + ")");
         return null;
      }
      info ("...OK, connection to Server " + serverName + "(IP=" + ANnetBase.getIP(serverName) + ") " +
           "[port= " + port + "] established!");

      return srvConn;
   }

   /** establishConnections()
   *
   * Baut Verbindungen zu allen definierten Servern auf
   *
   * @param srvObjs AnServerList
   * @param request HttpServletRequest
   * @return ANclients Verbindungsparameter zu den Servern
   */
   private ANclients establishConnections (ANserverList srvObjs, ANserverObj smtpObj, 
                                           HttpServletRequest request, Userdata ud)
   {
      ANclients srvConns = new ANclients();

      // Servers that cannot be reached are skipped, so the result holds only live connections.
      for (ANserverObj obj = srvObjs.first(); obj != null; obj = srvObjs.next(obj))
      {
         ANclient conn= establishConnection (obj, smtpObj, request, ud);
         if (conn != null) srvConns.add(conn);
      }

      // Settings from the server list are copied into Userdata even when no server answered. The
      // e-mail is copied only if non-empty, the customer logo is always set (empty clears an old
      // one), and the upload limit is copied only if positive.
      String email = srvObjs.getEMail();
      if (email.equals("") == false) ud.setEMail(email);

      String custlogo = srvObjs.getCustomerLogo();
      int maxUploadSize = srvObjs.getMaxUploadSize();

      if (custlogo.equals("") == false)
         ud.setCustomerLogo (custlogo);
      else
         ud.setCustomerLogo ("");

      if (maxUploadSize > 0) ud.setMaxUploadSize (maxUploadSize);

      // Without an SMTP object only the server name is cleared to empty; the SMTP user and
      // password stored earlier are left as they are.
      if (smtpObj != null) 
      {
         String smtpServerName = smtpObj.getServerName();
         ud.setSMTPServer (smtpServerName);
         ud.setSMTPUser (smtpObj.getSMTPUser());
         ud.setSMTPPwd (smtpObj.getSMTPPwd());
      }
      else
         ud.setSMTPServer ("");

      // An empty set is reported as null, so callers test a single condition for "no server
      // reachable".
      if (srvConns.isEmpty()) return null;
      return srvConns;
   }
 
   /** getLocalHostName()
   *
   * Fragt WebCheck fuer seinen Nodenamen
   *
   * @return String mit Nodenamen bzw. DEFAULT_LOCAL_HOST, wenn fehlerhaft
   */
   private String getLocalHostName(boolean quiet)
   {
      // The quiet flag only suppresses the debug lines; DumpServletInfos passes true.
      String localHost = ANnetBase.getLocalHost();

      if (localHost == null || localHost.length() == 0) 
      {
         if (!quiet) debug ("   getLocalHostName: cannot determine host name, using default " + DEFAULT_LOCAL_HOST);
         return DEFAULT_LOCAL_HOST;
      }
      if (localHost.indexOf('/') > 0) localHost = localHost.substring(0,localHost.indexOf('/'));

      if (!quiet) debug ("   getLocalHostName: using host name " + localHost);

      return localHost;
   }

   /**
    * Writes request, session and URL details for debugging. Session times are divided by 1000
    * because getDateTime is given seconds, and the timeout is shown in minutes, e.g. 1800 s gives
    * 30.
    */
   private void DumpServletInfos (HttpServletRequest request, HttpSession httpSession, 
                                  String virtRoot)
   {
      debug ("--- ServletInfos: ----------------------");
      debug ("Local Host="            + getLocalHostName(true));
      debug ("Virtual ROOT="          + virtRoot);
      debug ("   Server HOST="        + request.getServerName());
      debug ("   Server PORT="        + request.getServerPort());
      debug ("   Remote HOST="        + request.getRemoteHost());
      debug ("   Remote ADR="         + request.getRemoteAddr());
      debug ("   Remote USER="        + request.getRemoteUser());

      debug ("Context Path="          + request.getContextPath());
      debug ("Method="                + request.getMethod());
      debug ("Extra-Path Info="       + request.getPathInfo());
      debug ("Path translated="       + request.getPathTranslated());
      debug ("Query String="          + request.getQueryString());
      debug ("Remote User="           + request.getRemoteUser());
      debug ("SessionID(request)="          + request.getRequestedSessionId());   
      debug ("SessionID(HttpSession)="      + httpSession.getId());
      debug ("SessionID(creation time)="    + ANbase.getDateTime(null, httpSession.getCreationTime() / 1000));
      debug ("SessionID(last access time)=" + ANbase.getDateTime(null, httpSession.getLastAccessedTime() / 1000));
      debug ("SessionID(valid minutes)="    + httpSession.getMaxInactiveInterval() / 60);
      debug ("Request URI="           + request.getRequestURI());
      debug ("Request URL="           + request.getRequestURL().toString());
      debug ("Servlet Path="          + request.getServletPath());
      try
      {
         // If the request URL cannot be parsed, the method returns before the closing separator
         // line is logged.
         URL url = new URL(request.getRequestURL().toString());
         debug ("URL-File="              + url.getFile());
         debug ("URL-Path="              + url.getPath());
         debug ("URL-Anchor="            + url.getRef());
         debug ("URL-User Info="         + url.getUserInfo());
         debug ("URL-Host="              + url.getHost());
         debug ("URL-Port="              + url.getPort());
         debug ("URL-Protocol="          + url.getProtocol());
         debug ("URL-Query="             + url.getQuery());
      }
      catch (Exception e)
      {
         return;
      }
      debug("----------------------------------------");
   }

  /* --------------------------------------------------------------------------------------
   * adminLogin() 
   *
   * Uebernimmt ggfs. die umgeschaltete Sprache fuer den Admin-User
   */ 
   private boolean adminLogin (Userdata ud, HttpSession httpSession)
   {
      // Returns false only for missing Userdata. Otherwise it applies a pending language switch
      // stored in the session by a language action.
      if (ud == null)
      {
        error ("userLogin: ERROR: ud is null!!!");
        return false;
      }

      // Bestimmung des Users Languages
      String ulang = ud.getLanguage();
      String languageSwitched = (String) httpSession.getAttribute ("languageSwitched");
      if (languageSwitched == null) languageSwitched = "";

      if (languageSwitched.equals("") == false) ulang = languageSwitched;
      debug ("AdminUsers Language=" + ulang);
      // The language is set and the attribute removed only when a switch is pending and it differs
      // from the current language. A switch to the language already in use leaves the attribute in
      // the session.
      if (ulang.equals(ud.lang()) == false && languageSwitched.equals("") == false)
      {
         ud.setLanguage (ulang, httpSession);
         httpSession.removeAttribute ("languageSwitched");
      }
      
      return true;
   }

  /* --------------------------------------------------------------------------------------
   * userLogin() 
   *
   * Holt nach erfolgreicher Anmeldung die Benutzerinfos und die Listen des Users
   * von den Servern
   */ 
   private boolean userLogin (Userdata ud, HttpSession httpSession,
                        ANclients srvConns)
   {
      // Needs the open server connections. It returns false as soon as a permitted list cannot be
      // fetched, and lists after that one are then not loaded.
      if (ud == null)
      {
        error ("userLogin: ERROR: ud is null!!!");
        return false;
      }

      String sessionID = httpSession.getId();

      // Bestimmung des Users Languages
      String ulang = ud.getLanguage();
      String languageSwitched = (String) httpSession.getAttribute ("languageSwitched");
      if (languageSwitched == null) languageSwitched = "";
      if (languageSwitched.equals("") == false) ulang = languageSwitched;
      debug ("userLogin: Users Language=" + ulang); 
      // When the effective language differs, the bundle is registered for the session. The
      // Userdata language is changed, and the pending attribute removed, only if the difference
      // comes from a switch.
      if (ulang.equals(ud.lang()) == false)
      {
         if (ud.sd() != null) ud.sd().register (ulang, httpSession);
         if (languageSwitched.equals("") == false)
         {
            ud.setLanguage (ulang, httpSession);
            httpSession.removeAttribute ("languageSwitched");
         }
      }

      // Sortierung fuer sortierte orderlisten aus Usereinstellungen bestimmen
      int sort = ud.getTopicSorting();
      // The same sort order and display-name mode from the user settings are applied to all three
      // lists.
      String dispnamemode = ud.getTopicDispNameMode();

      // User infos are fetched first because their allowView flags decide which lists are
      // requested.
      ANuserInfos ui = srvConns.getUserInfos (ud, ud.getUsername());

      ud.setUserInfos (ui);

      // orderlist of user is read from ANserver...
      if (ui.allowViewOrder())
      {
         // A null list means a protocol error: the text from gibErklaerung is logged, the list is
         // cleared and the whole login fails.
         ANorderList orderlist = srvConns.getOrderList (ud, sessionID, ud.getUsername());
         if (orderlist == null) 
         {
            error ("userLogin: ANserver (Protocol-)Error: " + srvConns.gibErklaerung());
            ud.setOrderlist (null);
            return false;
         }

         orderlist.setSortBy (sort);
         orderlist.setDispNameMode (dispnamemode);

         ud.setOrderlist (orderlist);
      }
      else
      {
         // Without permission the list is set to null, so no list from an earlier login stays
         // visible.
         ud.setOrderlist (null);
      }

      // workflowlist aller Workflows, die der User sehen darf
      if (ui.allowViewWorkflow())
      {
         ANworkflowList workflowlist = srvConns.getWorkflowList (ud, sessionID, ud.getUsername());
         if (workflowlist == null)
         {
            error ("userLogin: ANserver (Protocol-)Error: " + srvConns.gibErklaerung());
            ud.setWorkflowlist (null);
            return false;
         }

         workflowlist.setSortBy (sort);
         workflowlist.setDispNameMode (dispnamemode);

         ud.setWorkflowlist (workflowlist);
      }
      else
      {
         ud.setWorkflowlist (null);
      }

      // treefolderlist vom Server holen und sortieren
      if (ui.allowViewTreeFolder())
      {
         debug ("userLogin, getting Treefolderlist...");

         ANtreeFolderList treefolderlist = srvConns.getTreeFolderList (ud, sessionID, ud.getUsername());
         if (treefolderlist == null)
         {
            error ("userLogin: ANserver (Protocol-)Error: " + srvConns.gibErklaerung());
            ud.setTreeFolderlist (null);
            return false;
         }

         treefolderlist.setSortBy (sort);
         treefolderlist.setDispNameMode (dispnamemode);
         ud.setTreeFolderlist (treefolderlist);
      }
      else
      {
         debug ("userLogin, getting Treefolderlist not allowed for "+ ui.getUsername());
         ud.setTreeFolderlist (null);
      }

      // Runs only after all permitted lists loaded successfully.
      srvConns.checkAndEmitUserInfosWarning (ud, ud.getUsername());

      return true;
   }

   /**
   * Checks if the Userdata object is available in the session; if not, a new one is
   * only created for a login request, otherwise null is returned.
   *
   * @param action ANformAction of this request
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @param httpSession HttpSession
   * @return Userdata
   */
   private Userdata checkUserdata (ANformAction action, HttpServletRequest request, HttpServletResponse response, 
                                   HttpSession httpSession)
      throws ServletException, IOException
   {
      String msg = "";
      // Only a login action may create a fresh Userdata. Any other action on a session without one
      // is treated as an expired session: the error message is set, the cached connections are
      // dropped and null is returned, which makes the caller redirect.
      Userdata ud = (Userdata) httpSession.getAttribute ("Userdata");
      
      if (ud == null)
      {
         if (action == null || action.id() != ACTION_LOGIN)
         {
            Userdata.setErrorMsg ("_ALL.invalidSession");
            msg = getMsg("", "invalidSession");

            debug ("    ...Userdata ist null: " + msg);

            // Verbindung zum Server abbauen
            httpSession.setAttribute ("myConnection", null);
            httpSession.removeAttribute ("myConnection");

            return null;
         }

         debug ("    ...Userdata ist null. Generiere neues Userdata...");
         // The new object goes into the session at once, so later steps of the same request, such
         // as the second checkLanguageBundle call, find it there.
         ud = new Userdata();
         httpSession.setAttribute ("Userdata", ud);

         debug ("    ...direktes Neu-Login wird durchgefuehrt...");
      }

      return ud;
   }

   /**
   * Database for all the Mailinformation
   *
   * @param httpSession HttpSession
   * @return Maildata
   */
   private Maildata checkMaildata (HttpSession httpSession)
   {
      // Created on the first request of a session and reused afterwards.
      Maildata md = (Maildata) httpSession.getAttribute ("Maildata");
      if (md == null) 
      {
         info ("    ...Maildata not valid yet =>  initialising Maildata...");
         md = new Maildata();
         httpSession.setAttribute ("Maildata", md);
      }
    
      return md;
   }

   /**
   * Database for Admin User Information
   *
   * @param ud Userdata
   * @param adminMode boolean
   * @param httpSession HttpSession
   * @return AdminData
   */
   private AdminData checkAdminData (Userdata ud, boolean adminMode, HttpSession httpSession)
   {
      AdminData ad = (AdminData) httpSession.getAttribute ("AdminData");
      // In admin mode AdminData is rebuilt on every request, discarding the previous object;
      // otherwise it is only created when absent. It takes the user's language and the server
      // configuration from Userdata.
      if (adminMode || ad == null) 
      {
         if (ad == null)
            info ("...AdminData not valid yet =>  initializasing AdminData...");
         else
            info ("...Admin-Mode =>  initialising AdminData...");

         ad = new AdminData(ud.lang());

         if (ad != null || ud.sd().serverConf() != null)
            ad.setServerConf (ud.sd().serverConf());

         httpSession.setAttribute ("AdminData", ad);
      }
    
      return ad;
   }

   /**
   * Database about all the infos regarding the Doublepage of WebCheck
   *
   * @param httpSession HttpSession
   * @return Doublepagedata
   */
   private Doublepagedata checkDoublepagedata (HttpSession httpSession)
   {
      // Created on the first request of a session and reused afterwards.
      Doublepagedata dpd = (Doublepagedata) httpSession.getAttribute ("Doublepagedata");
      if (dpd == null) 
      {
         info ("    ...Doublepagedata not valid yet =>  initialising Doublepagedata...");
         dpd = new Doublepagedata();
         httpSession.setAttribute ("Doublepagedata", dpd);
      }
    
      return dpd;
   }

   /**
   * Checks if the language has been set correctly...
   *
   * @param action ANformAction of this request
   * @param request HttpServletRequest
   * @param httpSession HttpSession
   */
   private void checkLanguageBundle (ANformAction action, HttpServletRequest request, HttpSession httpSession)
   {
      // The language comes from the "lang" parameter, then from the value of a language action,
      // then from the user's language, and finally falls back to "German". Example: no parameter
      // and a language action with value "English" gives "English".
      Userdata ud = (Userdata) httpSession.getAttribute ("Userdata");
      String lang = request.getParameter("lang");

      if (lang == null) 
      {
         if (action != null && action.id() == ACTION_LANG)
            lang = action.value();
         else
         {
            info ("checkLanguageBundle, lang == null --> switching to the default language");

            if (ud != null) 
               lang = ud.getLanguage();
            else
               lang = "German";
         }
      }

      // If the user has activated a language, nothing is registered. Otherwise the catalog is
      // registered and the language is bound through the user's session data, or globally when
      // there is no Userdata yet.
      if (ud != null && ud.languageActivatedByUser()) 
         info ("checkLanguageBundle, LanguageBundle exists...");
      else
      {
         LanguageBundle.regCatalog("dradanix");

         info ("checkLanguageBundle, initializasing LanguageBundle for Language " + lang + "...");

         if (ud != null) 
            ud.sd().register (lang, httpSession);
	 else
            LanguageBundle.register (lang, httpSession);
      }
   }
 
   /**
   * Checks if the cookie feature is on (currently no check is done)
   *
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   */
   private void checkCookieEnabled (HttpServletRequest request, HttpServletResponse response)
   {
   }

   /**
   * Creates the connections to the ANservers...
   *
   * @param adminMode boolean
   * @param ud Userdata
   * @param request HttpServletRequest
   * @param httpSession HttpSession
   */
   private ANclients checkServerConnection (boolean adminMode, Userdata ud, String baseurl,
                                            HttpServletRequest request, 
                                            HttpServletResponse response, HttpSession httpSession)
   {
      // Connections are cached in the "myConnection" session attribute, so they are only built on
      // a session's first pass or after that attribute was removed.
      String msg = "";

      info ("   checkServerConnection, trying to get Connections from sessionAttr...");
      ANclients srvCons = (ANclients) httpSession.getAttribute("myConnection");
      if (srvCons == null) 
      {
         info ("   no Connections yet, trying to establishConnection...");
         srvCons = establishConnections (ud.sd().srvObjs(), ud.sd().smtpObj(), request, ud);
         if (srvCons == null) 
         {
            info ("   ...no connection active [establishConnection]");

            // Outside admin mode a failure is answered with an error page, and null is returned so
            // doPost stops without sending anything else.
            if (adminMode == false)
            {
               if (ud.sd().srvObjs() == null)
               {
                  error ("    ...creating a connection FAILED (no server object found)");

                  msg = getMsg (ud.lang(), "connectFailedNoSrv");
               }
               else
               {
                  // One slot per configured server; each server name becomes a message argument.
                  // Example: servers "a" and "b" give {"a", "b"}.
                  Object[] objects = new Object[ud.sd().srvObjs().size()];
                  int inx = 0;
                  for (ANserverObj srvObj = ud.sd().srvObjs().first(); srvObj != null; 
                          srvObj = ud.sd().srvObjs().next(srvObj))
                  {
                     error ("    ...creating a connection to ANserver on " + srvObj.getServerName() + " FAILED!");

                     objects[inx] = srvObj.getServerName();
                     inx++;
                  }
                  msg = getMsg (ud.lang(), "connectFailed", objects);
               }

               new HtmlErrMsg (request, ud.lang(), msg, "index.jsp", response);
               return null;
            }
            
            info ("    ...creating AdMin special connection...");
            if (baseurl.equals("") == false)
               info ("    ...established AdMin special connection, baseURL " + baseurl);
            else
               info ("    ...AdMin special connection, baseURL empty !");
         }

         // In admin mode srvCons may still be null here. Storing null removes the attribute, so
         // the next request tries to connect again.
         httpSession.setAttribute ("myConnection", srvCons);
         ud.sd().setSrvConn (srvCons);
     }
     else
     {
         info ("   got connections from session!");
     }
     debug ("  => OK, resulting srvConnections= " + srvCons);
 
     info ("   ...done [checkServerConnection]");
     return srvCons;
   }
  
   /**
   * Checks whether JavaScript is enabled in the browser...
   *
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @return String, either "on" or "off"
   */
   private String checkJavaScriptEnabled (HttpServletRequest request,
                                          HttpServletResponse response)
   {
      // Any "nojavascript" parameter, even an empty one, yields "off"; only its absence yields
      // "on".
      String nojavascript = request.getParameter("nojavascript");

      if (nojavascript == null) return "on";
         return "off";
   }
  
   //-----------------------------------------------------------------------
   private void doTheTest (Userdata ud, HttpServletRequest request, String virtualRoot)
   {
   }
  
   /* --------------------------------------------------------------------------------------
    *
    * infoHeader() 
    *
    * Gibt Version und Speicherverbrauch ins Log aus
    *
    */  
   private void infoHeader()
   {
      // Used memory is total minus free heap, e.g. 256 MB total and 100 MB free give 156 MB used.
      Runtime s_runtime = Runtime.getRuntime();

      long used_memory = s_runtime.totalMemory() - s_runtime.freeMemory();

      info ("----------------------------------------------------------");
      info (">>> Starting WebCheck Version: " + VersionNum.getShort() + "...");
      info (">>> Memory use: total=" + ANbase.mb(s_runtime.totalMemory()) +
                          ", free="  + ANbase.mb(s_runtime.freeMemory())  +
                             " => used=" + ANbase.mb(used_memory));
      info ("----------------------------------------------------------");
   }

   /* --------------------------------------------------------------------------------------
    *
    * doPost() 
    *
    * Hauptteil des Servlets !!
    *
    */  
   protected void doPost(HttpServletRequest request, HttpServletResponse response)
                        throws ServletException, IOException
   { 
      // The password is cleared right after each use and read again from the request when it is
      // needed later.
      String  username   = "";
      String  password   = "";
      String  msg        = "";
      String  javascript = null;
      boolean adminMode  = false;
      boolean serverFound = false;
      Userdata ud = null;
      // Fallback language for messages shown before Userdata is known, such as the
      // attempts-exceeded page.
      String lang = "German";

      infoHeader();


      // Bestimmung der auszufuehrenden Aktion
      ANformAction action = actions.getAction(request, false);
      debug ("getAction: " + action);

      // getSession() creates a session when the request has none.
      HttpSession httpSession = request.getSession();

      // Schauen ob Cookies akzeptiert werden
      checkCookieEnabled (request, response);

      // Sicherstellen dass das LanguageBundle konsistent ist
      checkLanguageBundle (action, request, httpSession);

      // Schauen, ob JavaScript aktiviert ist
      info ("Checking if JavaScriptIsEnabled...");
      javascript = checkJavaScriptEnabled (request, response);
      debug ("    => It's " + javascript.toUpperCase() + " !!");
      info ("...done [checking JavaScriptIsEnabled]");
 
      // Lesen der mitgeschickten Sprache...
      ud = (Userdata) httpSession.getAttribute ("Userdata");
      // A language switch is handled before any login processing. It is stored in Userdata if one
      // exists and remembered in "languageSwitched", so that adminLogin or userLogin apply it at
      // the next login. The request then goes back to index.jsp.
      if (action != null && action.id() == ACTION_LANG) 
      {
         String newlang = action.value();
         if (ud != null) ud.setLanguage (newlang, httpSession);
         httpSession.setAttribute ("languageSwitched", newlang);
         redirect ((ud != null) ? ud.getBaseURL() : "", "index.jsp", response);
         return;
      }
      else
      {
         // Ansonsten die Sprache des Users bestimmen
         if (ud != null) lang = ud.lang();
      }

      // Check auf Admin-Mode
      username = request.getParameter("username");
      password = request.getParameter("password");

      if (httpSession == null) 
      {
         redirect ("", "../dradanix", response);
         return;
      }

      // Admin mode is decided from the posted credentials before the password is cleared; the
      // password is read again later.
      if (username != null && isAdminLogin (username, password))
         adminMode = true;
      else
         adminMode = false;
      password = "";
      debug ("adminMode=" + adminMode);

      // Loeschen der letzten Fehlermeldung (ausser bei ACTION_BACK)
      if (action != null && action.id() != ACTION_BACK) Userdata.clearErrorMsg();

      // Bestimmung der sFullURL (Servername + Servlet + evtl. req-Parameter) fuer Redirect
      URL url = new URL(request.getRequestURL().toString());

      // Userdata bestimmen: je nach AktionsCode unterschiedlich
      info ("Userdata aus Session holen...");
      ud = checkUserdata (action, request, response, httpSession);
      if (ud == null)
      {
         redirect ("", "../dradanix", response);
         return;
      }
      info ("...done [Userdata]");

      // JavaScript-Status setzen
      ud.setJavaScriptEnabled (javascript);

      // With a server configuration present, the request URL must map to a configured server. Only
      // admin mode may continue when none matches.
      if (ud.sd().serverConf() != null)
      {
         // je nach URL eigentliche Konfigurationsdatei-Informationen wie z.B. Server, 
         // SMTP-Server, Customer-ID... holen
         info ("mapping URL to server...");
         serverFound = ud.sd().mapURLtoServer (url);
         if (serverFound == false && adminMode == false)
         {
            Userdata.setErrorMsg ("_ALL.urlToServerMappingFailed");

            error ("...mapURLtoServer failed, no server found in /customer/dradanix-server.cfg " + 
                   "[mapping URL].");
            redirect ("", "index.jsp", response);
            return;
         }
         info ("...done [mapping URL]");
      }

      // baseurl bestimmen
      info ("looking for baseurl...");

      String baseurl = "";
      if (serverFound && ud.sd().srvObjs() != null &&
          ud.sd().srvObjs().first() != null)
      {
         baseurl = ud.sd().srvObjs().first().getURL();
      }
      else
      {
         baseurl = url.toString();
         baseurl = baseurl.substring(0, baseurl.lastIndexOf("/"));
      }

      ud.setBaseURL (baseurl);
      info ("...done, baseUrl found: " + baseurl);

      // Session pruefen, gibt es keine, erfolgt ein Redirect
      info ("Checking Http-Session...");
      if (httpSession == null)
      {
         Userdata.setErrorMsg ("_ALL.invalidSession");
         msg = getMsg(ud.lang(), "invalidSession");
         error ("httpSession ist null: " + msg);
         redirect (baseurl, "index.jsp", response);
         return;
      }
      info ("...done [Http-Session].");

      password = request.getParameter("password");

      // When both fields are empty, a back action returns to the base URL and anything else fails
      // with an empty-username error. A username with an empty password continues.
      if ((username == null || username.equals("")) &&
          (password == null || password.equals("")))
      {
         if (action != null && action.id() == ACTION_BACK)
         {
            redirect (baseurl, "", response);
            return;
         }

         if (username == null || username.equals(""))
         {
            Userdata.setErrorMsg ("_ALL.usernameEmpty");
            msg = getMsg(ud.lang(), "usernameEmpty");
            error ("invalid username: " + msg);
            redirect (baseurl, "index.jsp", response);
            return;
         }
      }

      // The debug mode configured for the server list is applied to the logger before the login is
      // processed.
      if (ud.sd().srvObjs() != null)
         ANlogger.setDebugmode (ud.sd().srvObjs().getDebugmode());

      // User registrieren
      LoginUserObject userlogin = null;
      info ("register user " + username + "...");
      // Only named, non-admin users are tracked by session id, so attempt limits never apply to
      // the admin.
      if (username != null && username.equals("") == false && isAdminName(username) == false)
         userlogin = LoginUserList.register (httpSession.getId(), username, "");
 
      // Sicherstellen, dass die maximale Anzahl von Login-Versuchen nicht ueberschritten ist	
      info ("  checking users login attemps...");
      // Once the allowed attempts are used up, login is refused before any server is contacted.
      if (userlogin != null && userlogin.hasMoreAttempts() == false)
      {
         password = "";

         Userdata.setErrorMsg ("_ALL.maxNumOfLoginAttemptsExceeded");

         error ("User " + username + ": maximal number of login attempts (" + 
                LoginUserObject.MAX_ATTEMPTS + ") exceeded");
         error ("...user authorization rejected!");
 
         redirect ("", "index.jsp", response);
         msg = getMsg(lang, "maxNumOfLoginAttemptsExceeded");
         new HtmlErrMsg (request, lang, msg, "index.jsp", response);

         return;
      }
      info ("  ...done [checking users login attemps]");
      info ("...done [register user]");

      // Maildata besorgen
      info ("Checking Maildata...");
      // Mail, admin and double-page data are made sure to exist in the session before any action
      // runs.
      checkMaildata (httpSession); 
      info ("...done [Maildata]");
   
      // AdminData besorgen
      info ("Checking AdminData...");
      AdminData ad = checkAdminData (ud, adminMode, httpSession); 
      info ("...done [AdminData]");
      
      // DoublePageData besorgen
      info ("Checking DoublePageData...");
      checkDoublepagedata (httpSession); 
      info ("...done [DoublePageData]");
     
      // LanguageBundle besorgen
      info ("Checking LanguageBundle...");
      // A second language check, so a Userdata created in checkUserdata during this request also
      // gets its language registered.
      checkLanguageBundle (action, request, httpSession); 
      info ("...done [LanguageBundle].");

      // Verbindung zu den ANservers herstellen
      ANclients srvCons = null;

      // An admin with no server configuration works without any connection; only the base URL is
      // stored.
      if (adminMode == true && ud.sd().serverConf() == null)
      {
          srvCons = null;
          if (baseurl.equals("") == false)
          {
              ud.setBaseURL (baseurl);
              info ("Established AdMin special connection, baseURL " + ud.getBaseURL());
          }
          else
              info ("AdMin special connection, baseURL empty " + ud.getBaseURL() + "!");
      }
      else
      {
         info ("checking/creating Connection to ANserver...");
         // A non-admin failure already produced an error page inside checkServerConnection, so
         // this method just returns.
         srvCons = checkServerConnection (adminMode, ud, baseurl, request, response, httpSession);
         if (srvCons == null && adminMode == false)
         {
            // Fehlermeldung wurde bereits in checkServerConnection() raus-geschickt
            info ("...FAILED checked/created [Connection to ANserver]");
            return;
         }
         if (adminMode) info ("...AdMin: checked/created [Connection to ANserver]");
         else           info ("...checked/created [Connection to ANserver]");
 
      }

      // Directory, wo AN lebt, bestimmen...
      String virtualRoot = httpSession.getServletContext().getRealPath("");
      info ("WebCheck (Paket-)Root-Verzeichnis=" + virtualRoot);

      ud.setApplicationRootDir(virtualRoot);

      // ...und Temp-Verzeichnis versuchen anzulegen
      String tempDir = ANbase.createTempDir (ud);
      // createTempDir returns the root itself when the temp directory could not be created, so
      // equality signals failure.
      if (tempDir.equals (virtualRoot)) // create failed
         error ("Temp-Verzeichnis temp konnte nicht angelegt werden!");
      else
         info ("Temp-Verzeichnis (fuer Kundenlogos etc.)=" + tempDir);

      // The pools are initialised and cleaned up on every request that reaches this point.
      ANpools.init (virtualRoot);
      ANpools.cleanup();

      debug ("##### sync of all manuals...");
      // Manuals are synced and stored in Userdata on every such request, using the JavaScript
      // state set earlier.
      ANmanual man = new ANmanual("", virtualRoot, ud.getJavaScriptEnabled());
      man.syncManuals();
      debug ("#####...done [sync of all manuals]");
      man.dumpList();
      ud.setManuals(man);

      debug ("##### sync of some /customer files...");
      ud.syncCustFiles();
      debug ("#####...done [sync of some /customer files]");

      // Dump einiger Servletinformationen und -objekte
      DumpServletInfos (request, httpSession, virtualRoot);

      doTheTest (ud, request, virtualRoot);

      // Bestimmung der letzten, korrekten AN-JSP-Seite
      String jspName = ud.getJspName();

      // Without a recognised action no redirect is sent.
      if (action == null) return;

      // Sonderbehandlung falls ENTER-KEY uebermittelt wird...
      if (action.id() == ACTION_ENTER_KEY)
      {
         // Enter-Key hat nur eine Wirkung, wenn das Password-Feld nicht leer ist
         if (password == null || password.equals(""))
         {
            redirect (ud.getBaseURL(), "../dradanix", response);
            return;
         }

         // Enter-Key auf ACTION_LOGIN umsetzen
         action = new ANformAction(ACTION_LOGIN, action.name(), action.value());
         debug ("getAction, ACTION_ENTER_KEY konvertiert in: " + action);
      }

      /* --------------------------------------------------------------------------------------
       *
       * --- Hauptweiche fuer alle Requests -------------------------------------------------
       *
       */
      switch (action.id())
      {
         case ACTION_LOGIN: 
         {
            // Sicherstellen, dass User nicht gleichzeitig mehrere Login-Versuche auf demselben
            // Browser startet
            if (ud.getLoggedIn() && adminMode == false)
            {
               ud.setJspName ("");
               redirect (ud.getBaseURL(), "login_double.jsp", response);
               ud.setLoggedIn(false);
               return;
            }

            // Before authorization each connection is reconnected and initialised with the session
            // id, local host name and user name. Non-admin requests always have connections here,
            // because doPost returned earlier without them.
            if (adminMode == false || (ud.sd().serverConf() != null && srvCons != null))
            {
               debug ("Connection to ANserver....");
               for (ANclient srvCon = srvCons.first(); srvCon != null;
                                     srvCon = srvCons.next(srvCon))
               {
                  srvCon.connect();
                  if (srvCon.isConnected())
                    srvCon.initServerConnection (httpSession.getId(), getLocalHostName(false), username);
               }
               debug ("...done (Connection to ANserver).");
            }            

            debug ("Authorizing user [" + username + "]...");
            // For the admin, authorizeUser does not touch the connections, so a null srvCons is
            // acceptable on that path.
            boolean loginFailed = 
               !authorizeUser (userlogin, username, password, srvCons,
                               ud.sd().srvObjs(), ud); // verifizieren im Host

            // The password is cleared right after authorization, and the login list is dumped for
            // debugging.
            password = "";
   
            LoginUserList.dump();

            if (loginFailed)
            {
               // A failed login sends the user to the failure page and clears the remembered page.
               Userdata.setErrorMsg ("Userdata.invalidLoginData");

               debug ("...Authorizing FAILED!"); 

               ud.setJspName ("");
               debug (" Authorizing FAILED, redirection URL=" + ud.getBaseURL());
               redirect (ud.getBaseURL(), "login_failed.jsp", response);
            }
            else // Login erfolgreich
            {
               Userdata.clearErrorMsg();

               debug ("...done (Authorizing).");

               // The admin path hands the request to AdminData, applies a pending language switch
               // and opens the admin page.
               if (ud.getAdminLogin())
               {
                  // Admin login
                  info ("AdMin user logged in");

                  ad.setRequest (request, httpSession, virtualRoot, url);

                  if (adminLogin (ud, httpSession) == false)
                  {
                     Userdata.setErrorMsg ("_ALL.serverError");

                     redirect ("", "../dradanix", response);
                     break;
                  }
   
                  ud.setJspName ("admin.jsp");
                  redirect (ud.getBaseURL(), "admin.jsp", response);
                  break;
               }

               info ("User [" + ud.getUsername() + "] has been logged in");

               // User Login
               if (userLogin (ud, httpSession, srvCons) == false)
               {
                  Userdata.setErrorMsg ("_ALL.serverError");

                  redirect ("", "../dradanix", response);
                  break;
               }

               // The remembered page is set so that a later back action returns to the home page.
               ud.setJspName ("dradanix_home.jsp");
               debug ("Login: redirecting to " + ud.getBaseURL() + "/dradanix_home.jsp");
               redirect (ud.getBaseURL(), "dradanix_home.jsp", response);
            }
            break;
         }

         // Changes the user's language, remembers the switch in the session and returns to
         // index.jsp.
         case ACTION_LANG: 
         {
            String newlang = action.value();
            ud.setLanguage (newlang, httpSession);
            httpSession.setAttribute ("languageSwitched", newlang);

            redirect (ud.getBaseURL(), "index.jsp", response);
            break;
         }

         // Returns to the last remembered page, or to the entry page when none is stored.
         case ACTION_BACK:
            debug ("ACTION_BACK, redirection URL=" + ud.getBaseURL());
            debug ("ACTION_BACK, baseurl=" + baseurl);

            if (jspName == null || jspName.equals("")) 
               redirect (ud.getBaseURL(), "../dradanix", response);
            else
               redirect (ud.getBaseURL(), jspName, response);
            break;
   
        // Logs the user out and shows the index page again.
        case ACTION_HOME:
            ud.setUserLogout();
            redirect (ud.getBaseURL(), "index.jsp", response);
            break;
      }
    }
}
