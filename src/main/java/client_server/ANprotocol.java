/*
 * Wraps the request/response client inherited from SClient with one method per server command.
 * Each method builds a request with createRequest from a command name, its version int and a
 * parameter count, then appends string, int or nested-array elements in a fixed order. It sends
 * the request with sendRequest and turns a missing answer or a nonzero exit code into null plus an
 * error text. That text lives in fehlerErklaerung: most methods reset it to "" first, and callers
 * read it through gibErklaerung after each call. initServerConnection must run first: it sends the
 * client ID and host name, records them with the user name in a ServerInfo, and registers
 * reconnectCB, which replays that state when SClient hands the ServerInfo back.
 */
package client_server;

import base.ANcallback;
import base.ANlogger;

import java.io.Serializable;
import java.util.Iterator;

import lists.ANitemList;
import lists.ANpageList;
import lists.ANuploadedFileList;

import objects.ANbookletObject;
import objects.ANitemObject;
import objects.ANuploadedFileObject;

/**
 * createRequest, sendRequest, getError, setReconnectCB and the unqualified fields encoding and in
 * all come from SClient; this class only builds element lists, interprets answers and keeps the
 * error text and reconnect state.
 */
public class ANprotocol extends SClient implements Serializable 
{
    /**
     * Fixed so that Java serialization identifies the class by this value rather than by one
     * computed from its members.
     */
    private static final long serialVersionUID = -8717671986526504937L;

    // Prefix for debug output
    private final static String sectionN = "ANprotocol";

    // default port number for connection
    public final static int DEFAULT_PORT = 5620;

    // Default encoding for clients and server.
    public static final String DEFAULT_ENCODING = "ISO8859_1";

    //----------------------------------------------------
    // Topic-Typen
    //----------------------------------------------------
    public static final int I2K_ORDER_TOPIC = 0;
    /**
     * Topic types travel as the int element that follows the topic name in nearly every request;
     * getTopicTypeStr maps 0, 1 and 2 back to these names, but only for debug output.
     */
    public static final int WORKFLOW_TOPIC = 1;
    public static final int TREEFOLDER_TOPIC = 2;

    // Aktionen
    public static final int UNKNOWN_ACT =     0;
    public static final int PASSED_ACT = 	    1;
    public static final int REFUSED_ACT = 	  2;
    public static final int UPLOAD_ACT = 	    3;
    //----------------------------------------------------

    //----------------------------------------------------
    // Request Namen und Versionen
    //----------------------------------------------------

    private final static String SUPPORTED_VERSIONS = "SUPPORTED_VERSIONS";
    /**
     * Each command is a name string sent together with its _V version int through createRequest. A
     * command may have several versions, such as GET_STATUSDESCRIPTIONS and GET_TOPICHISTORY, and
     * each version has its own element list in the method that sends it.
     */
    public final static int SUPPORTED_VERSIONS_V = 1;

    public final static String CLIENTID = "CLIENTID";
    public final static int CLIENTID_V = 1;

    // Session beim Server definieren;
    public final static String HOSTNAME = "SET_HOSTNAME";
    public final static int HOSTNAME_V = 1;

    // User beim Server definieren;
    public final static String USERNAME = "SET_USERNAME";
    public final static int USERNAME_V = 1;

    private final static String CHECK_PASSWORD = "CHECK_PASSWORD";
    public final static int CHECK_PASSWORD_V = 1;

    private final static String CHANGE_PASSWORD = "CHANGE_PASSWORD";
    public final static int CHANGE_PASSWORD_V = 1;

    private final static String GET_TOPICLIST = "GET_TOPICLIST";
    public final static int GET_TOPICLIST_V = 1;

    // topic details:
    public final static String GET_SUBTOPICLIST = "GET_SUBTOPICLIST";
    public final static int GET_SUBTOPICLIST_V = 1;

    private final static String GET_TOPICITEMS = "GET_TOPICITEMS";
    public final static int GET_TOPICITEMS_V = 1;

    private final static String GET_PAGEINFOS = "GET_PAGEINFOS";
    public final static int GET_PAGEINFOS_V = 1;

    private final static String COPY_ITEM = "COPY_ITEM";
    public final static int COPY_ITEM_V = 1;

    private final static String COPY_ITEMDIFF = "COPY_ITEMDIFF";
    public final static int COPY_ITEMDIFF_V = 1;

    private final static String COPY_PROFILEDITEM = "COPY_PROFILEDITEM";
    public final static int COPY_PROFILEDITEM_V = 1;

    private final static String COPY_PROFILEDDOUBLEITEM = "COPY_PROFILEDDOUBLEITEM";
    public final static int COPY_PROFILEDDOUBLEITEM_V = 1;

    private final static String COPY_PROFILEDITEMVERSION = "COPY_PROFILEDITEMVERSION";
    public final static int COPY_PROFILEDITEMVERSION_V = 1;

    private final static String SET_DISPLAYPROFILE = "SET_DISPLAYPROFILE";
    public final static int SET_DISPLAYPROFILE_V = 1;

    private final static String SET_ITEMANNOTATIONS = "SET_ITEMANNOTATIONS";
    public final static int SET_ITEMANNOTATIONS_V = 1;

    private final static String SET_DOUBLEITEMANNOTATIONS = "SET_DOUBLEITEMANNOTATIONS";
    public final static int SET_DOUBLEITEMANNOTATIONS_V = 1;

    private final static String SET_ITEMSTATUS = "SET_ITEMSTATUS";
    public final static int SET_ITEMSTATUS_V = 1;

    private final static String COPY_TOPICOVWIMAGES = "COPY_TOPICOVWIMAGES";
    public final static int COPY_TOPICOVWIMAGES_V = 1;

    private final static String COPY_TOPICHIGHOVWIMAGES = "COPY_TOPICHIGHOVWIMAGES";
    public final static int COPY_TOPICHIGHOVWIMAGES_V = 1;

    private final static String GET_USERINFOS = "GET_USERINFOS";
    /**
     * Only version 2 of this command is defined; under it requestGetUserInfos sends two elements,
     * the user ID and the destination directory.
     */
    public final static int GET_USERINFOS_V = 2;

    private final static String GET_STATUSDESCRIPTIONS = "GET_STATUSDESCRIPTIONS";
    public final static int GET_STATUSDESCRIPTIONS_V = 1;
    /**
     * Version 2 adds a language string as a third element; requestGetStatusDescriptions sends
     * version 1 with two elements, and requestGetStatusDescriptions_V2 sends this one with three.
     */
    public final static int GET_STATUSDESCRIPTIONS_V2 = 2;

    private final static String INFORM_FILES_UPLOADED = "INFORM_FILES_UPLOADED";
    public final static int INFORM_FILES_UPLOADED_V = 1;

    private final static String GET_TOPICHISTORY = "GET_TOPICHISTORY";
    public final static int GET_TOPICHISTORY_V = 1;
    /**
     * requestGetTopicHistory sends this version 2, whose elements are topic name, topic type and
     * language.
     */
    public final static int GET_TOPICHISTORY_V2 = 2;

    private final static String GET_TOPICBOOKLETS = "GET_TOPICBOOKLETS";
    public final static int GET_TOPICBOOKLETS_V = 1;

    private final static String COPY_BOOKLET = "COPY_BOOKLET";
    public final static int COPY_BOOKLET_V = 1;

    private final static String SET_BOOKLETSTATUS = "SET_BOOKLETSTATUS";
    public final static int SET_BOOKLETSTATUS_V = 1;

    private final static String GET_ITEMPIXELCOLOR = "GET_ITEMPIXELCOLOR";
    public final static int GET_ITEMPIXELCOLOR_V = 1;

    private final static String COPY_DOUBLEITEM = "COPY_DOUBLEITEM";
    public final static int COPY_DOUBLEITEM_V = 1;

    private final static String GET_ITEMACTIONS = "GET_ITEMACTIONS";
    public final static int GET_ITEMACTIONS_V = 1;

    private final static String DO_ITEMACTION = "DO_ITEMACTION";
    public final static int DO_ITEMACTION_V = 1;

    private final static String GET_ITEMERROR = "GET_ITEMERROR";
    public final static int GET_ITEMERROR_V = 1;

    //---------------------------------
    // Fehlercodes (Exit-Codes des Servers)
    //---------------------------------
    public final static int ANExitCode_cannotFetchFile = 108;

    /**
     * Codes the server may report through SReqObj.getExitCode(); the request methods in this class
     * treat any nonzero code alike, as failure, and do not compare it with these constants.
     */
    public final static int ANExitCode_cannotOpenProfile = 117;

    public final static int ANExitCode_noRGBProfile = 118;

    public final static int ANExitCode_profileExpired = 119;

    public final static int ANExitCode_profileLuminanceTooSmall = 123;

    public final static int ANExitCode_illegalProfileWhitePoint = 124;

    //---------------------------------
    // globale Funktionsvariablen
    //---------------------------------
    private String fehlerErklaerung = null;

    //---------------------------------
    // Merkspeicher fuer Reconnect ...
    //---------------------------------
    private ServerInfo reconnectCBinfo = null;

    //---------------------------------
    // Innere Klassen
    //---------------------------------
    // globaler callback Handler
    private final ANcallback reconnectCB = new ANcallback()
    {
        // ANcallback Protokoll
        // Returns: 'false' --> interrupt / cancel action
        //          'true'  --> continue processing
        public boolean cb(Object info)
        {
            // Follows the ANcallback rule in the comment above: returning false cancels, true
            // continues. Steps run in the order initServerConnection uses, followed by the user
            // name, and the first failing step stops the replay so no later command runs on a
            // half-restored session.
            SReqObj result = null;
            ServerInfo obj = (ServerInfo) info;
            // A null info means no ServerInfo was passed, so there is nothing to replay and the
            // callback cancels.
            if (obj == null) return false;

            // requestSendClientID and requestSetHostName return nothing; their outcome is read
            // from the error text they copy from SClient, and anything other than "" counts as
            // failure here.
            requestSendClientID(obj.getClientID());
            if (!gibErklaerung().equals(""))
                return false;

            requestSetHostName(obj.getHostName());
            if (!gibErklaerung().equals(""))
                return false;

            // requestSetUserName reports failure by returning null, both when no answer arrived
            // and when the exit code was nonzero, so checking the result is enough at this step.
            result = requestSetUserName(obj.getUserName());
            if (result == null)
                return false;

            // The profile is replayed only when a nonempty one was recorded. Its result is not
            // checked, so a failed profile request still lets the callback return true.
            // requestSetDisplayProfile also stores the same filename into the ServerInfo again.
            if ((obj.getICCProfile() != null) && (!obj.getICCProfile().equals("")))
                result = requestSetDisplayProfile(obj.getICCProfile());

            return true;
        }
    };

    // Helper-Class; set & get Methods
    class ServerInfo {
        // de-facto default value
        private String clientID = "";
        /**
         * These "" values do not survive construction, because the only constructor assigns all
         * four fields from its arguments.
         */
        private String hostName = "";
        private String userName = "";
        private String iccProfile = "";

        /**
         * initServerConnection creates the instance with an empty profile;
         * requestSetDisplayProfile fills iccProfile later through setICCProfile, which is what
         * reconnectCB tests before replaying a profile.
         */
        public ServerInfo(String clientID, String hostName, String userName, String iccProfile) {
            this.clientID = clientID;
            this.hostName = hostName;
            this.userName = userName;
            this.iccProfile = iccProfile;
        }

        public void setClientID(String clientID) {
            this.clientID = clientID;
        }
        public String getClientID() {
            return this.clientID;
        }

        public void setHostName(String hostName) {
            this.hostName = hostName;
        }
        public String getHostName() {
            return this.hostName;
        }

        public void setICCProfile(String profile) {
            this.iccProfile = profile;
        }
        public String getICCProfile() {
            return this.iccProfile;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
        public String getUserName() {
            return this.userName;
        }
    }

    //-----------------------------------------
    // Konstruktor
    public ANprotocol(String host, int serverPort, String encoding)
    {
        // Connecting happens in SClient; any error it recorded is copied at once, so gibErklaerung
        // reports a failed connection right after construction, before any request is made.
        super(host, serverPort, encoding);

        // Fehlerstatus von SClient uebernehmen
        this.fehlerErklaerung = super.getError();
    }

    //-----------------------------------------
    private void debug(String msg) {
        // Every debug line is prefixed with "ANprotocol: " so this class's output can be told
        // apart in the shared ANlogger stream.
        ANlogger.debug(sectionN +": "+ msg);
    }

    //-----------------------------------------
    private void error(String errorMsg) {
        // Stores the message as the current error text before logging it; when several error()
        // calls happen in one request, the last one is what gibErklaerung returns.
        this.fehlerErklaerung = errorMsg;
        ANlogger.error(sectionN +": "+ this.fehlerErklaerung);
    }

    //-----------------------------------------
    // Fehler zuruecksetzen...
    private void clearError() {
        // Resets to "" rather than null, so after any method that calls this, callers and
        // reconnectCB can safely test the text with equals("").
        this.fehlerErklaerung = "";
    }

    //---------------------------------------------------------
    // Server Protokoll
    //---------------------------------------------------------

    //---------------------------------------------------------
    public SReqObj requestSupportedVersions(String userID) {
        // Sets the pattern most request methods follow: clear the error, build the request, append
        // exactly as many elements as declared, send, then return the answer only when its exit
        // code is 0, and otherwise return null with an error text set.
        clearError();

        // The fourth createRequest argument is true for every request whose answer is examined;
        // only the two setup commands, client ID and host name, pass false and then send with true
        // while ignoring the answer.
        SReqObj prot = super.createRequest(SUPPORTED_VERSIONS, SUPPORTED_VERSIONS_V, 1, true);
        prot.setStringElement(userID);

        debug("  requestSupportedVersions with ["+ userID +"]");
        // sendRequest gives null when no usable answer arrived; in that case SClient's own error
        // text is appended to the message so the cause is kept.
        SReqObj result = super.sendRequest(prot, false);
        if (result == null) {
            error("Illegal answer from server!!"+ super.getError());
            return null;
        }
        else if (result.getExitCode() != 0) {
            error("requestSupportedVersions:"+ result.getExitMsg());
            return null;
        }

        return result;
    }

    //---------------------------------------------------------
    public void requestSendClientID(String sessionID) {
        clearError();

        // Five elements are declared and five appended: the session ID, the fixed string
        // "DradaNix.ear" and three int zeros, in that order.
        SReqObj prot = super.createRequest(CLIENTID, CLIENTID_V, 5, false);
        prot.setStringElement(sessionID);
        prot.setStringElement("DradaNix.ear");
        prot.setIntElement(0);
        prot.setIntElement(0);
        prot.setIntElement(0);
        // The answer is not read. Success is judged only by SClient's error text, copied next,
        // which replaces the "" that clearError set.
        super.sendRequest(prot, true);

        fehlerErklaerung = super.getError();
    }

    //---------------------------------------------------------
    public void requestSetHostName(String webCheckHost) {
        // Like requestSendClientID, returns nothing and leaves its outcome only in the error text,
        // which reconnectCB and callers of initServerConnection must test.
        clearError();

        SReqObj prot = super.createRequest(HOSTNAME, HOSTNAME_V, 1, false);
        prot.setStringElement(webCheckHost);
        debug("  requestSetHostName with ["+ webCheckHost +"]");

        super.sendRequest(prot, true);
        fehlerErklaerung = super.getError();
    }

    //---------------------------------------------------------
    // used in reconnectCB only
    private SReqObj requestSetUserName(String userID) {
        clearError();

        // Unlike the two public setup commands, this one reads the answer and checks its exit
        // code, so reconnectCB can tell success from failure by the null result alone.
        SReqObj prot = super.createRequest(USERNAME, USERNAME_V, 1, true);
        prot.setStringElement(userID);

        debug("  requestSetUserName with ["+ userID +"]");
        SReqObj result = super.sendRequest(prot, false);
        if (result == null) {
            error("Illegal answer from server!!"+ super.getError());
            return null;
        }
        else if (result.getExitCode() != 0) {
            error("setting userid after reconnect failed:"+ result.getExitMsg());
            return null;
        }

        return result;
    }

    //---------------------------------------------------------
    public void initServerConnection(String sessionID, String webCheckHost, String userID)
    {
        // The user ID is not sent here; it is only recorded, and reaches the server when
        // reconnectCB replays the session. Errors are not checked between the two calls. Because
        // requestSetHostName clears the text first, afterwards gibErklaerung holds only the
        // host-name step's outcome.
        requestSendClientID(sessionID);
        requestSetHostName(webCheckHost);
        // Merken zum Reconnect
        reconnectCBinfo = new ServerInfo(sessionID, webCheckHost, userID, "");
        // From here on requestSetDisplayProfile also updates this ServerInfo, so a replay uses the
        // latest profile; a profile set before this call is not recorded, because reconnectCBinfo
        // is still null then.
        super.setReconnectCB(reconnectCB, reconnectCBinfo);
    }

    //---------------------------------------------------------
    // Returns:  null bei Fehler; exitCode und Msg in SReqObj
    public SReqObj requestCheckPassword(String userID, String password) {
        // 'this.fehlerErklaerung' wird auf "" gesetzt,
        // bitte ggf. vor jedem Befehl abrufen!
        clearError();

        // Two elements are declared: the user ID and the password. The answer is returned only for
        // exit code 0, so a null result means the login was refused or no answer arrived.
        SReqObj prot = super.createRequest(CHECK_PASSWORD, CHECK_PASSWORD_V, 2, true);

        prot.setStringElement(userID);
        // An empty password is sent as a two-character string of quote marks instead of an empty
        // element. For example, "" is sent as "\"\"", while "abc" is sent unchanged.
        if (password.length() > 0) {
          prot.setStringElement(password);
        } else {
          // leeres Passwort wird als "" gesendet
          prot.setStringElement("\"\"");
        }
        // Passwort ueberschreiben
        password = "*******************";
        // Both assignments change only this method's parameter variable; the password already
        // appended to prot is still sent.
        password = null;

        // Only the user ID is logged here, so the password never reaches the debug output of this
        // method.
        debug("CheckPassword for "+ userID);
        SReqObj result = super.sendRequest(prot, false);
        if (result == null) {
            error("Illegal answer from server!!"+ super.getError());
            return null;
        }
        else if (result.getExitCode() != 0) {
            error("Login failed:"+ result.getExitMsg());
            return null;
        }

        return result;  // ok: exitCode = 0
    }

    //---------------------------------------------------------
    // Returns:  null bei Fehler; exitCode und Msg in SReqObj
    public SReqObj requestChangePassword(String userID, String oldPassword, String newPassword) {
        // 'this.fehlerErklaerung' wird auf "" gesetzt,
        // bitte ggf. vor jedem Befehl abrufen!
        clearError();

        // Only an empty new password is rejected here, before any request is built. The password
        // parameters are reset the same way as after sending, and the method returns null with the
        // error text set.
        if (newPassword.length() <= 0) {
            oldPassword = "*****************";
            oldPassword = null;
            newPassword = "*****************";
            newPassword = null;
            error("changePassword: Password too short (minimum 5 chars)");
            return null;
        }

        // Three elements go in this order: user ID, old password, new password. The old password
        // uses the same quote-pair substitution for an empty value as requestCheckPassword; the
        // new one cannot be empty at this point because of the check above.
        SReqObj prot = super.createRequest(CHANGE_PASSWORD, CHANGE_PASSWORD_V, 3, true);

        prot.setStringElement(userID);
        if (oldPassword.length() > 0) {
          prot.setStringElement(oldPassword);
        } else {
          // leeres Passwort wird als "" gesendet
          prot.setStringElement("\"\"");
        }
        prot.setStringElement(newPassword);

        // Passworte delete
        oldPassword = "*****************";
        oldPassword = null;
        newPassword = "*****************";
        newPassword = null;

        debug("Change Password for "+ userID);
        SReqObj result = super.sendRequest(prot, false);
        if (result == null) {
            error("changePassword: Illegal answer from server!!"+ super.getError());
            return null;
        }
        else if (result.getExitCode() != 0) {
            error("changePassword:"+ result.getExitMsg());
            return null;
        }

        return result;  // ok: exitCode = 0
    }

    //---------------------------------------------------------
    private String getTopicTypeStr(int topicType) {
        // Text for debug lines only. For example, 1 gives "WORKFLOW_TOPIC", while an unlisted
        // value such as 7 keeps the default "unknown topic type: 7".
        String str = "unknown topic type: "+ topicType;
        if (topicType == I2K_ORDER_TOPIC)
            str = "I2K_ORDER_TOPIC";
        else if (topicType == WORKFLOW_TOPIC)
            str = "WORKFLOW_TOPIC";
        else if (topicType == TREEFOLDER_TOPIC)
            str = "TREEFOLDER_TOPIC";
        return str;
    }

    //---------------------------------------------------------
    // Returns :  null bei Fehler; exitCode und Msg in SReqObj
    public SReqObj requestTopicList(String userID, int topicType) {
        // 'this.fehlerErklaerung' wird auf "" gesetzt,
        // bitte ggf. vor jedem Befehl abrufen!
        clearError();
        // Two elements: the user ID, then the topic type as an int; the type is translated to text
        // only for the debug line.
        SReqObj prot = super.createRequest(GET_TOPICLIST, GET_TOPICLIST_V, 2, true);
        prot.setStringElement(userID);
        prot.setIntElement(topicType);

        String topicStr = getTopicTypeStr(topicType);

        debug("  requestTopicList for "+ userID +", topicType="+ topicStr);
        SReqObj result = super.sendRequest(prot, false);
        if (result == null) {
            error("  requestTopicList: Illegal answer from server!!"+ super.getError());
            return null;
        }
        else if (result.getExitCode() != 0) {
            error("  requestTopicList: Exit-Code<>0, exitMsg="+ result.getExitMsg());
            return null;
        }

        return result;  // ok: exitCode = 0
    }

    //---------------------------------------------------------
    // Returns :  null bei Fehler; exitCode und Msg in SReqObj
    public SReqObj requestSubTopicList(String topicName, int topicType, String userID) {
        // 'this.fehlerErklaerung' wird auf "" gesetzt,
        // bitte ggf. vor jedem Befehl abrufen!
        clearError();
        // The element order differs from requestTopicList: topic name, then topic type, then user
        // ID, three elements in all.
        SReqObj prot = super.createRequest(GET_SUBTOPICLIST, GET_SUBTOPICLIST_V, 3, true);
        prot.setStringElement(topicName);
        prot.setIntElement(topicType);
        prot.setStringElement(userID);

        String topicStr = getTopicTypeStr(topicType);

        debug("  requestSubTopicList for "+ topicName +", topicType="+ topicStr);
        SReqObj result = super.sendRequest(prot, false);
        if (result == null) {
            error("  requestSubTopicList: Illegal answer from server!!"+ super.getError());
            return null;
        }
        else if (result.getExitCode() != 0) {
            error("  requestSubTopicList: Exit-Code<>0, exitMsg="+ result.getExitMsg());
            return null;
        }

        return result;  // ok: exitCode = 0
    }

    //---------------------------------------------------------
    // Returns :  null bei Fehler; Erklaerung in 'fehlerErklaerung'
    public SReqObj requestTopicItems(String topicName, int topicType) {
        // 'this.fehlerErklaerung' wird auf "" gesetzt,
        // bitte ggf. vor jedem Befehl abrufen!
        clearError();
        // Two elements: topic name and topic type. Failure is reported both by the null return and
        // by the error text, as the comment above the method says.
        SReqObj prot = super.createRequest(GET_TOPICITEMS, GET_TOPICITEMS_V, 2, true);
        prot.setStringElement(topicName);
        prot.setIntElement(topicType);
        String topicStr = getTopicTypeStr(topicType);

        debug("  requestTopicItems fuer Topic: "+ topicName +", topicType="+ topicStr);
        SReqObj result = super.sendRequest(prot, false);
        if (result == null) {
            error("  requestTopicItems: Illegal answer from server!!"+ super.getError());
            return null;
        }
        else if (result.getExitCode() != 0) {
            error("  requestTopicItems: exitMsg="+ result.getExitMsg());
            // Only this request passes the inherited input stream in to result.skipLF before
            // giving up on a nonzero exit code; the other request methods return null straight
            // away.
            result.skipLF(in);
            return null;
        }

        return result;
    }

    //---------------------------------------------------------
    // Returns:  null bei Fehler;
    public SReqObj requestPageInfos(String orderName, ANpageList list) {
        // 'this.fehlerErklaerung' wird auf "" gesetzt,
        // bitte ggf. vor jedem Befehl abrufen!
        clearError();
        // Two elements are declared: the order name and one nested array of page IDs, which is
        // built below and counts as a single element.
        SReqObj prot = super.createRequest(GET_PAGEINFOS, GET_PAGEINFOS_V, 2, true);
        debug("GET_PAGEINFOS: "+ orderName);

        // The array is a separate SReqObj that uses the same encoding as the connection, so its
        // strings are encoded the same way as the outer request's.
        SReqObj pageArray = new SReqObj(encoding);
        if (pageArray == null) {
            error("requestPageInfos: cannot create request object!");
            return null;
        }

        // The array is sized from list.size() before it is filled; null entries are skipped while
        // the IDs are added.
        pageArray.setArray(list.size());
        Iterator it = list.iterator();
        // iterate through all entries
        while (it.hasNext()) {
            // Entries are cast to ANitemObject, so the ANpageList must hold objects of that type
            // or the loop throws.
            ANitemObject pgObj = (ANitemObject) it.next();
            if (pgObj != null)
                pageArray.setStringElement(pgObj.getId());
        }

        // The order name is appended before the array, matching the declared two-element layout.
        prot.setStringElement(orderName);
        prot.setElement(pageArray);

        SReqObj result = super.sendRequest(prot, false);
        if (result == null) {
            error("requestPageInfos: Illegal answer from server!!"+ super.getError());
            return null;
        }
        else if (result.getExitCode() != 0) {
            error("requestPageInfos: exitMsg="+ result.getExitMsg());
            return null;
        }

        return result;
    }

    //---------------------------------------------------------
    public SReqObj requestCopyItem(String topicname, int topictype, ANitemObject obj, String destdir) {
        // 'this.fehlerErklaerung' wird auf "" gesetzt,
        // bitte ggf. vor jedem Befehl abrufen!
        clearError();
        // Four elements: topic name, topic type, the item's ID and the destination directory; only
        // the ID is taken from obj, so obj must not be null.
        SReqObj prot = super.createRequest(COPY_ITEM, COPY_ITEM_V, 4, true);
        prot.setStringElement(topicname);
        prot.setIntElement(topictype);
        prot.setStringElement(obj.getId());
        prot.setStringElement(destdir);

        // obj is printed through its toString here, while the profiled variants log getDisplayName
        // instead.
        debug("copyItem : "+ obj +", topictype="+ topictype +", nach "+ destdir);
        SReqObj result = super.sendRequest(prot, false);
        if (result == null) {
            error("copyItem: Illegal answer from server!!"+ super.getError());
            return null;
        }
        else if (result.getExitCode() != 0) {
            error("copyItem: exitMsg="+ result.getExitMsg());
            return null;
        }

        return result;
    }

    //---------------------------------------------------------
    public SReqObj requestCopyProfiledItem(String topicname, int topictype, ANitemObject obj, String destdir,
                                           int channelMask)
    {
        // 'this.fehlerErklaerung' wird auf "" gesetzt,
        // bitte ggf. vor jedem Befehl abrufen!
        clearError();
        // Five elements in this order: topic name, topic type, item ID, destination directory and
        // the int channel mask.
        SReqObj prot = super.createRequest(COPY_PROFILEDITEM, COPY_PROFILEDITEM_V, 5, true);
        // A missing request object is reported as an error before anything is appended, so the
        // method returns null and no send happens.
        if (prot == null) {
            error("requestCopyProfiledItem: 'request' is null!");
            return null;
        }

        prot.setStringElement(topicname);
        prot.setIntElement(topictype);
        prot.setStringElement(obj.getId());
        prot.setStringElement(destdir);
        prot.setIntElement(channelMask);

        debug("requestCopyProfiledItem: "+ obj.getDisplayName() +" nach "+ destdir);
        SReqObj result = super.sendRequest(prot, false);
        if (result == null) {
            error("requestCopyProfiledItem: Illegal answer from server!!"+ super.getError());
            return null;
        }
        else if (result.getExitCode() != 0) {
            error("requestCopyProfiledItem: exitMsg="+ result.getExitMsg());
            return null;
        }

        return result;
    }

    //---------------------------------------------------------
    public SReqObj requestCopyProfiledItemVersion(String topicname, int topictype, ANitemObject obj,
                                                  String destdir, int channelMask, int itemVersion)
    {
        clearError();
        // Same layout as requestCopyProfiledItem, with the item version inserted right after the
        // item ID, which gives six elements.
        SReqObj prot = super.createRequest(COPY_PROFILEDITEMVERSION, COPY_PROFILEDITEMVERSION_V, 6, true);
        if (prot == null) {
            error("requestCopyProfiledItemVersion: 'request' is null!");
            return null;
        }

        prot.setStringElement(topicname);
        prot.setIntElement(topictype);
        prot.setStringElement(obj.getId());
        prot.setIntElement(itemVersion);
        prot.setStringElement(destdir);
        prot.setIntElement(channelMask);

        debug("requestCopyProfiledItemVersion: "+ obj.getDisplayName() +" nach "+ destdir);
        SReqObj result = super.sendRequest(prot, false);
        if (result == null) {
            error("requestCopyProfiledItemVersion: Illegal answer from server!!"+ super.getError());
            return null;
        }
        else if (result.getExitCode() != 0) {
            error("requestCopyProfiledItemVersion: exitMsg="+ result.getExitMsg());
            return null;
        }

        return result;
    }

    //---------------------------------------------------------
    public SReqObj requestCopyItemDiff(String topicname, int topictype, ANitemObject obj, String destdir,
                                       int channelMask, int itemVersion1, int itemVersion2)
    {
        // 'this.fehlerErklaerung' wird auf "" gesetzt,
        // bitte ggf. vor jedem Befehl abrufen!
        clearError();

        // Seven elements. The two versions follow the item ID in the order given, then the
        // destination directory and the channel mask; for example, versions 3 and 5 go as ints 3
        // then 5 right after the ID.
        SReqObj prot = super.createRequest(COPY_ITEMDIFF, COPY_ITEMDIFF_V, 7, true);
        if (prot == null) {
            error("requestCopyItemDiff: 'request' is null!");
            return null;
        }

        prot.setStringElement(topicname);
        prot.setIntElement(topictype);
        prot.setStringElement(obj.getId());
        prot.setIntElement(itemVersion1);
        prot.setIntElement(itemVersion2);
        prot.setStringElement(destdir);
        prot.setIntElement(channelMask);

        debug("requestCopyItemDiff: "+ obj.getDisplayName() +" nach "+ destdir);
        SReqObj result = super.sendRequest(prot, false);
        if (result == null) {
            error("requestCopyItemDiff: Illegal answer from server!!"+ super.getError());
            return null;
        }
        else if (result.getExitCode() != 0) {
            error("requestCopyItemDiff: exitMsg="+ result.getExitMsg());
            return null;
        }

        return result;
    }

    //---------------------------------------------------------
    public SReqObj requestCopyProfiledDoubleItem(String topicname, int topictype, ANitemObject obj1,
                                                 ANitemObject obj2, String destdir, int channelMask)
    {
        // 'this.fehlerErklaerung' wird auf "" gesetzt,
        // bitte ggf. vor jedem Befehl abrufen!
        clearError();
        // Six elements: topic name, topic type, two item IDs, the destination directory and the
        // channel mask. Either item may be null and is then sent as "".
        SReqObj prot = super.createRequest(COPY_PROFILEDDOUBLEITEM, COPY_PROFILEDDOUBLEITEM_V, 6, true);
        if (prot == null) {
            error("requestCopyProfiledDoubleItem: 'request' is null!");
            return null;
        }

        prot.setStringElement(topicname);
        prot.setIntElement(topictype);

        // obj1 und obj2 koennen auch null sein; dann wird "" gesendet
        if (obj1 != null)
            prot.setStringElement(obj1.getId());
        else
            prot.setStringElement("");
        if (obj2 != null)
            prot.setStringElement(obj2.getId());
        else
            prot.setStringElement("");
        prot.setStringElement(destdir);

        prot.setIntElement(channelMask);

        // Display names default to "" for a missing item, so the debug line is still built when
        // one or both items are null.
        String n1 = "";
        String n2 = "";
        if (obj1 != null)
            n1 = obj1.getDisplayName();
        if (obj2 != null)
            n2 = obj2.getDisplayName();
        debug("requestCopyProfiledDoubleItem: copying result of "+ n1 +" & "+ n2 +" to "+ destdir);
        SReqObj result = super.sendRequest(prot, false);
        if (result == null) {
            error("requestCopyProfiledDoubleItem: Illegal answer from server!!"+ super.getError());
            return null;
        }
        else if (result.getExitCode() != 0) {
            error("requestCopyProfiledDoubleItem: exitMsg="+ result.getExitMsg());
            return null;
        }

        return result;
    }

    //---------------------------------------------------------
    public SReqObj requestSetDisplayProfile(String filename) {
        // 'this.fehlerErklaerung' wird auf "" gesetzt,
        // bitte ggf. vor jedem Befehl abrufen!
        clearError();

        // Reconnect
        if (reconnectCBinfo != null)
            reconnectCBinfo.setICCProfile(filename);

        // The profile was recorded for replay before sending, so reconnectCB will reapply it even
        // if this request fails.
        SReqObj prot = super.createRequest(SET_DISPLAYPROFILE, SET_DISPLAYPROFILE_V, 1, true);
        prot.setStringElement(filename);

        debug("setDisplayProfile fuer Profil: "+ filename);
        SReqObj result = super.sendRequest(prot, false);
        // Unlike the other requests, the answer is returned even when its exit code is nonzero,
        // and only a missing answer gives null. Callers must check getExitCode or gibErklaerung
        // themselves.
        if (result == null)
            error("requestSetDisplayProfile: Illegal answer from server!! "+ super.getError());
        else if (result.getExitCode() != 0)
            error("requestSetDisplayProfile: exitMsg ["+ result.getExitCode() +"]: "+ result.getExitMsg());

        return result;
    }

    //---------------------------------------------------------
    public SReqObj requestSetItemAnnotations(String topicname, int topictype, String objId, String annotations) {
        // 'this.fehlerErklaerung' wird auf "" gesetzt,
        // bitte ggf. vor jedem Befehl abrufen!
        clearError();
        // Four elements: topic name, topic type, item ID and the annotations, which travel as a
        // single string element.
        SReqObj prot = super.createRequest(SET_ITEMANNOTATIONS, SET_ITEMANNOTATIONS_V, 4, true);
        prot.setStringElement(topicname);
        prot.setIntElement(topictype);
        prot.setStringElement(objId);
        prot.setStringElement(annotations);

        debug("setItemAnnotations f\u00c3\u00bcr topic="+ topicname +", Item "+ objId +": "+ annotations);

        SReqObj result = super.sendRequest(prot, false);
        if (result == null) {
            error("setItemAnnotations: Illegal answer from server!!"+ super.getError());
            return null;
        }
        else if (result.getExitCode() != 0) {
            error("setItemAnnotations: exitMsg="+ result.getExitMsg());
            return null;
        }

        return result;
    }

    //---------------------------------------------------------
    public SReqObj requestSetDoubleItemAnnotations(String topicname, int topictype, String objId1,
                                                   String objId2, String annotations)
    {
        // 'this.fehlerErklaerung' wird auf "" gesetzt,
        // bitte ggf. vor jedem Befehl abrufen!
        clearError();
        // Five elements: topic name, topic type, the two item IDs in the order given, and one
        // annotations string that covers the pair.
        SReqObj prot = super.createRequest(SET_DOUBLEITEMANNOTATIONS, SET_DOUBLEITEMANNOTATIONS_V, 5, true);
        prot.setStringElement(topicname);
        prot.setIntElement(topictype);
        prot.setStringElement(objId1);
        prot.setStringElement(objId2);
        prot.setStringElement(annotations);

        debug("setDoubleItemAnnotations f\u00c3\u00bcr topic="+ topicname
                +", Item1 "+ objId1 +", Item2 "+ objId2 +": "+ annotations);

        SReqObj result = super.sendRequest(prot, false);
        if (result == null) {
            error("setDoubleItemAnnotations: Illegal answer from server!!"+ super.getError());
            return null;
        }
        else if (result.getExitCode() != 0) {
            error("setDoubleItemAnnotations: exitMsg="+ result.getExitMsg());
            return null;
        }

        return result;
    }

    //---------------------------------------------------------
    public SReqObj requestSetItemStatus(String topicname, int topictype, ANitemList list) {
        // 'this.fehlerErklaerung' wird auf "" gesetzt,
        // bitte ggf. vor jedem Befehl abrufen!
        clearError();

        // A null or empty list returns null right after clearError, so no request is sent and the
        // error text stays "".
        if ((list == null) || (list.size() <= 0))
            return null;

        SReqObj prot = super.createRequest(SET_ITEMSTATUS, SET_ITEMSTATUS_V, 3, true);
        SReqObj statArrObj;
        SReqObj mainArrObj = new SReqObj(encoding);
        if (mainArrObj == null)
            return null;

        // The array is sized to the whole list, while only entries whose commit flag is set are
        // appended below.
        mainArrObj.setArray(list.size());
        ANitemObject obj;
        Iterator it = list.iterator();
        while (it.hasNext()) {
            obj = (ANitemObject) it.next();
            // Each item to commit becomes a three-element sub-array: its ID, the int value of its
            // status and its comment; that sub-array counts as one element of the main array.
            if (obj.getCommitNeeded()) {
                debug("requestSetItemStatus: <"+ obj.getId() +"> will be commited");

                statArrObj = new SReqObj(encoding);
                if (statArrObj == null)
                    continue;

                statArrObj.setArray(3);
                statArrObj.setStringElement(obj.getId());
                statArrObj.setIntElement(obj.getStatus().getValue());
                statArrObj.setStringElement(obj.getComment());
                mainArrObj.setElement(statArrObj);
            }
        }

        // Topic name and topic type come before the array, three elements in all, as declared.
        prot.setStringElement(topicname);
        prot.setIntElement(topictype);
        prot.setElement(mainArrObj);

        debug("setItemStatus fuer Topic: "+ topicname);
        SReqObj result = super.sendRequest(prot, false);
        if (result == null) {
            error("setItemStatus: Illegal answer from server!! "+ super.getError());
            return null;
        }
        else if (result.getExitCode() != 0) {
            error("setItemStatus: exitMsg ["+ result.getExitCode() +"]: "+ result.getExitMsg());
            return null;
        }

        return result;
    }

    //---------------------------------------------------------
    public SReqObj requestCopyTopicOvwImages(String topicname, int topictype, ANitemList list, String destdir) {
        // This check runs before clearError, so a null or empty list returns null while the error
        // text from the previous request is left in place.
        if ((list == null) || (list.size() <= 0))
            return null;

        // 'this.fehlerErklaerung' wird auf "" gesetzt,
        // bitte ggf. vor jedem Befehl abrufen!
        clearError();

        SReqObj prot = super.createRequest(COPY_TOPICOVWIMAGES, COPY_TOPICOVWIMAGES_V, 4, true);
        SReqObj mainArrObj = new SReqObj(encoding);
        if (mainArrObj == null)
            return null;

        mainArrObj.setArray(list.size());
        ANitemObject obj;
        Iterator it = list.iterator();
        while (it.hasNext()) {
            obj = (ANitemObject) it.next();
            if (obj != null) {
                // Bildernamen zuruecksetzen; nur die ID wird gesendet
                obj.setOvwName("", "", "");
                // setOvwName was called with three empty strings just above, before only the ID is
                // added. The local objects are changed this way before the request is sent,
                // whatever its outcome.
                mainArrObj.setStringElement(obj.getId());
            }
        }

        // Four elements: topic name, topic type, the array of IDs and the destination directory,
        // in that order.
        prot.setStringElement(topicname);
        prot.setIntElement(topictype);
        prot.setElement(mainArrObj);
        prot.setStringElement(destdir);

        debug("copyTopicOvwImages fuer Topic: "+ topicname);
        SReqObj result = super.sendRequest(prot, false);
        if (result == null) {
            error("copyTopicOvwImages: Illegal answer from server!! "+ super.getError());
            return null;
        }
        else if (result.getExitCode() != 0) {
            // On a nonzero exit code a checklist is logged as well. Each error() call replaces the
            // error text, so after this branch gibErklaerung returns the last line logged rather
            // than the server's message.
            error("copyTopicOvwImages: exitMsg="+ result.getExitMsg());
            error("---- >> check this: >> ---------------------------------");
            error(" 1. ANserver is running and running as 'user'?");
            error(" 2. 'ssh <webcheck server>' as 'user' on the Impose server");
            error("    works without warnings & asking for password etc.??");
            error("------------------------------------------------ << ----");
            return null;
        }

        return result;
    }

    //---------------------------------------------------------
    public SReqObj requestCopyTopicHiResOvwImages(String topicname, int topictype, ANitemList list, String destdir)
    {
        // As in requestCopyTopicOvwImages, this check precedes clearError, so a null or empty list
        // leaves the previous error text in place.
        if ((list == null) || (list.size() <= 0))
            return null;

        // 'this.fehlerErklaerung' wird auf "" gesetzt,
        // bitte ggf. vor jedem Befehl abrufen!
        clearError();

        // Same four-element layout as requestCopyTopicOvwImages: topic name, topic type, array of
        // IDs and destination directory, sent under the high-resolution command.
        SReqObj prot = super.createRequest(COPY_TOPICHIGHOVWIMAGES,
                                           COPY_TOPICHIGHOVWIMAGES_V, 4, true);
        SReqObj mainArrObj = new SReqObj(encoding);
        if (mainArrObj == null)
            return null;

        mainArrObj.setArray(list.size());
        ANitemObject obj;
        Iterator it = list.iterator();
        while (it.hasNext()) {
            obj = (ANitemObject) it.next();
            if (obj != null) {
                // Bildernamen zuruecksetzen; nur die ID wird gesendet
                obj.setHiResOvwName("", "", "");

                // setHiResOvwName was called with empty strings just above, so each listed item is
                // changed locally before its ID joins the array, whatever the request's outcome.
                mainArrObj.setStringElement(obj.getId());
            }
        }

        prot.setStringElement(topicname);
        prot.setIntElement(topictype);
        prot.setElement(mainArrObj);
        prot.setStringElement(destdir);

        debug("copyTopicOvwImages fuer Topic: "+ topicname);
        SReqObj result = super.sendRequest(prot, false);
        if (result == null) {
            error("copyTopicOvwImages: Illegal answer from server!! "+ super.getError());
            return null;
        }
        else if (result.getExitCode() != 0) {
            error("copyTopicHiResOvwImages: Request failed: "+ result.getExitMsg());
            return null;
        }

        return result;
    }

    //---------------------------------------------------------
    // get various files for user settings
    public SReqObj requestGetUserInfos(String userID, String destdir)
    {
        // 'this.fehlerErklaerung' wird auf "" gesetzt,
        // bitte ggf. vor jedem Befehl abrufen!
        clearError();

        // The count is built as 1 for the user ID plus 1 for destdir, giving 2, which matches the
        // two string elements appended below.
        int params = 1;
        params += 1;    // destdir

        SReqObj prot = super.createRequest(GET_USERINFOS, GET_USERINFOS_V, params, true);
        if (prot == null)
            return null;

        prot.setStringElement(userID);
        prot.setStringElement(destdir);

        debug("getUserInfos for "+ userID +", destDir= "+ destdir);
        SReqObj result = super.sendRequest(prot, false);
        if (result == null) {
            error("getUserInfos ["+ userID +"]: Illegal answer from server!!"+ super.getError());
            return null;
        }
        else if (result.getExitCode() != 0) {
            error("getUserInfos: Request failed: "+ result.getExitMsg());
            return null;
        }

        return result;
    }

    //---------------------------------------------------------
    public SReqObj requestGetStatusDescriptions(String topicname, int topictype)
    {
        // 'this.fehlerErklaerung' wird auf "" gesetzt,
        // bitte ggf. vor jedem Befehl abrufen!
        clearError();

        // Two elements, topic name and topic type, sent under version 1; the _V2 method below adds
        // a language.
        SReqObj prot = super.createRequest(GET_STATUSDESCRIPTIONS, GET_STATUSDESCRIPTIONS_V, 2, true);
        if (prot == null)
            return null;

        prot.setStringElement(topicname);
        prot.setIntElement(topictype);

        debug("getStatusDescriptions: "+ topicname);
        SReqObj result = super.sendRequest(prot, false);
        if (result == null) {
            error("getStatusDescriptions: Illegal answer from server!!"+ super.getError());
            return null;
        }
        else if (result.getExitCode() != 0) {
            error("getStatusDescriptions: exitMsg="+ result.getExitMsg());
            return null;
        }

        return result;
    }

    //---------------------------------------------------------
    // Version 2: zusaetzlich mit Sprache
    public SReqObj requestGetStatusDescriptions_V2(String topicname, int topictype, String language)
    {
        // 'this.fehlerErklaerung' wird auf "" gesetzt,
        // bitte ggf. vor jedem Befehl abrufen!
        clearError();

        // Same command name as above but version 2, with the language string as a third element
        // after topic name and type.
        SReqObj prot = super.createRequest(GET_STATUSDESCRIPTIONS, GET_STATUSDESCRIPTIONS_V2, 3, true);
        if (prot == null)
            return null;

        prot.setStringElement(topicname);
        prot.setIntElement(topictype);
        prot.setStringElement(language);

        debug("getStatusDescriptions_V2: "+ topicname);
        SReqObj result = super.sendRequest(prot, false);
        if (result == null) {
            error("getStatusDescriptions: Illegal answer from server!!"+ super.getError());
            return null;
        }
        else if (result.getExitCode() != 0) {
            error("getStatusDescriptions: exitMsg="+ result.getExitMsg());
            return null;
        }

        return result;
    }

    //---------------------------------------------------------
    public SReqObj requestGetItemActions(String topicname, int topictype, String language) {
        clearError();

        // Three elements: topic name, topic type and language; the returned answer holds whatever
        // the server lists for that topic.
        SReqObj prot = super.createRequest(GET_ITEMACTIONS, GET_ITEMACTIONS_V, 3, true);
        if (prot == null)
            return null;

        prot.setStringElement(topicname);
        prot.setIntElement(topictype);
        prot.setStringElement(language);

        debug("getItemActions: "+ topicname +" "+ topictype +" "+ language);
        SReqObj result = super.sendRequest(prot, false);
        if (result == null) {
            error("getItemActions: Illegal answer from server!!"+ super.getError());
            return null;
        }
        else if (result.getExitCode() != 0) {
            error("getItemActions: exitMsg="+ result.getExitMsg());
            return null;
        }
        return result;
    }

    //---------------------------------------------------------
    // returns: item specific error
    public SReqObj requestGetItemError(String topicname, int topictype, String language,
                                       ANitemObject obj, int mainerror, int suberror, String destdir)
    {
        clearError();

        // Six elements: topic, type, language, item ID ("" when obj is null), a two-int array, and
        // destdir.
        SReqObj prot = super.createRequest(GET_ITEMERROR, GET_ITEMERROR_V, 6, true);
        if (prot == null)
            return null;

        prot.setStringElement(topicname);
        prot.setIntElement(topictype);
        prot.setStringElement(language);

        if (obj == null)
            prot.setStringElement("");
        else
            prot.setStringElement(obj.getId());
  
        // mainerror and suberror travel together as one nested array of two ints; for example, 3
        // and 1 become [3, 1], which counts as a single element of the request.
        SReqObj errorArray = new SReqObj(encoding);
        if (errorArray == null) {
            error("requestGetItemError: cannot create array object!");
            return null;
        }
        errorArray.setArray(2);
        errorArray.setIntElement(mainerror);
        errorArray.setIntElement(suberror);
        prot.setElement(errorArray);
        
        prot.setStringElement(destdir);
        
        debug("getItemError: "+ topicname +" "+ topictype +" "+ language);
        SReqObj result = super.sendRequest(prot, false);
        if (result == null) {
            error("getItemError: Illegal answer from server!!"+ super.getError());
            return null;
        }
        else if (result.getExitCode() != 0) {
            error("getItemError: exitMsg="+ result.getExitMsg());
            return null;
        }
        return result;
    }
    
    //---------------------------------------------------------
    // sends the action 'actionid' for every item in the list
    public SReqObj requestDoItemAction(String topicname, int topictype, String actionid, ANitemList list) {
        // 'this.fehlerErklaerung' wird auf "" gesetzt,
        // bitte ggf. vor jedem Befehl abrufen!
        clearError();

        // Unlike the overview-image requests, this check runs after clearError, so a null or empty
        // list returns null with the error text "".
        if ((list == null) || (list.size() <= 0))
            return null;

        SReqObj prot = super.createRequest(DO_ITEMACTION, DO_ITEMACTION_V, 3, true);
        if (prot == null)
            return null;

        SReqObj statArrObj;
        SReqObj mainArrObj = new SReqObj(encoding);
        if (mainArrObj == null)
            return null;

        // The main array is sized from the list, and null entries are skipped when it is filled.
        mainArrObj.setArray(list.size());
        ANitemObject obj;
        Iterator it = list.iterator();
        while (it.hasNext()) {
            obj = (ANitemObject) it.next();
            if (obj != null) {
              debug("requestDoItemActions: <"+ obj.getId() +"> with action <"+ actionid +"> will be commited");

              // Each item becomes a two-string sub-array of its ID and the same actionid, so every
              // listed item receives the one action in a single request.
              statArrObj = new SReqObj(encoding);
              if (statArrObj == null)
                  continue;

              statArrObj.setArray(2);
              statArrObj.setStringElement(obj.getId());
              statArrObj.setStringElement(actionid);
              mainArrObj.setElement(statArrObj);
            }
        }

        prot.setStringElement(topicname);
        prot.setIntElement(topictype);
        prot.setElement(mainArrObj);

        debug("doItemActions fuer Topic: "+ topicname +" sending request...");
        SReqObj result = super.sendRequest(prot, false);
        if (result == null) {
            error("doItemActions: Illegal answer from server!! "+ super.getError());
            return null;
        }
        else if (result.getExitCode() != 0) {
            error("doItemActions: exitMsg ["+ result.getExitCode() +"]: "+ result.getExitMsg());
            return null;
        }

        return result;
    }

    //----------------------------------------------------
    // informs the server about uploaded files (full web names)
    public SReqObj requestInformFilesUploaded(String topicname, int topictype, ANuploadedFileList list) {
        //---------------------------------
        // check input/call
        //---------------------------------
        if ((list == null) || (list.size() <= 0))
            return null;

        // 'this.fehlerErklaerung' wird auf "" gesetzt,
        // bitte ggf. vor jedem Befehl abrufen!
        clearError();

        //---------------------------------
        // create request
        //---------------------------------
        SReqObj prot = super.createRequest(INFORM_FILES_UPLOADED, INFORM_FILES_UPLOADED_V, 3, true);
        // The list check above runs before clearError, so an empty list keeps the previous error
        // text; from here on a null return with "" means the request object could not be built.
        if (prot == null)
            return null;

        //---------------------------------
        // create array
        //---------------------------------
        SReqObj mainArrObj = new SReqObj(encoding);
        if (mainArrObj == null)
            return null;

        // The array holds exactly list.size() strings, because null entries are not skipped.
        mainArrObj.setArray(list.size());
        ANuploadedFileObject obj = null;
        Iterator it = list.iterator();
        while (it.hasNext()) {
            obj = (ANuploadedFileObject) it.next();
            if (obj != null) {
              mainArrObj.setStringElement(obj.getFullwebname()); // fullweb-path
            }
            else {
              // A null entry is sent as "???" rather than skipped, which keeps the array length
              // equal to the declared size.
              mainArrObj.setStringElement("???");
            }
        }

        //---------------------------------
        // send request
        //---------------------------------
        prot.setStringElement(topicname);
        // Three elements: topic name, topic type and the array of full web names.
        prot.setIntElement(topictype);
        prot.setElement(mainArrObj);

        debug("informFilesUploaded fuer Topic: "+ topicname);
        SReqObj result = super.sendRequest(prot, false);
        if (result == null) {
            error("informFilesUploaded: Illegal answer from server!! "+ super.getError());
            return null;
        }
        else if (result.getExitCode() != 0) {
            error("informFilesUploaded: exitMsg="+ result.getExitMsg());
            return null;
        }

        //---------------------------------
        // return result
        //---------------------------------
        return result;
    }

    //---------------------------------------------------------
    public SReqObj requestGetTopicHistory(String topicname, int topictype, String language)
    {
        // 'this.fehlerErklaerung' wird auf "" gesetzt,
        // bitte ggf. vor jedem Befehl abrufen!
        clearError();

        // Sends version 2 of the history command with three elements: topic name, topic type and
        // language.
        SReqObj prot = super.createRequest(GET_TOPICHISTORY, GET_TOPICHISTORY_V2, 3, true);
        if (prot == null)
            return null;

        prot.setStringElement(topicname);
        prot.setIntElement(topictype);
        prot.setStringElement(language);

        debug("requestGetTopicHistory fuer Topic: "+ topicname +", language= "+ language);
        SReqObj result = super.sendRequest(prot, false);
        if (result == null) {
            error("requestGetTopicHistory: Illegal answer from server!! "+ super.getError());
            return null;
        }
        else if (result.getExitCode() != 0) {
            error("requestGetTopicHistory: exitMsg="+ result.getExitMsg());
            return null;
        }

        return result;
    }

    //---------------------------------------------------------
    public SReqObj requestBooklets(String topicName, int topictype) {
        clearError();

        // Two elements, topic name and topic type; the answer is returned only for exit code 0.
        SReqObj prot = super.createRequest(GET_TOPICBOOKLETS, GET_TOPICBOOKLETS_V, 2, true);
        if (prot == null)
            return null;

        prot.setStringElement(topicName);
        prot.setIntElement(topictype);

        debug("  requestBooklets fuer Topic: "+ topicName);
        SReqObj result = super.sendRequest(prot, false);
        if (result == null) {
            error("  requestBooklets: Illegal answer from server!!"+ super.getError());
            return null;
        }
        else if (result.getExitCode() != 0) {
            error("  requestBooklets: exitMsg="+ result.getExitMsg());
            return null;
        }

        return result;
    }

    //---------------------------------------------------------
    public SReqObj requestCopyBooklet(String topicname, int topictype, ANbookletObject obj, String destdir) {
        // 'this.fehlerErklaerung' wird auf "" gesetzt,
        // bitte ggf. vor jedem Befehl abrufen!
        clearError();

        // Four elements: topic name, topic type, the booklet's ID and the destination directory;
        // obj must not be null, because its ID is read directly.
        SReqObj prot = super.createRequest(COPY_BOOKLET, COPY_BOOKLET_V, 4, true);
        if (prot == null)
            return null;

        prot.setStringElement(topicname);
        prot.setIntElement(topictype);

        prot.setStringElement(obj.getId());
        prot.setStringElement(destdir);       // on clientside: destdir

        debug("copyBooklet : "+ obj.getId() +" nach "+ destdir);
        // The whole request is logged through its toString before sending, in addition to the ID
        // and directory line above.
        debug("copyBooklet : "+ prot);

        SReqObj result = super.sendRequest(prot, false);
        if (result == null) {
            error("copyBooklet: Illegal answer from server!!"+ super.getError());
            return null;
        }
        else if (result.getExitCode() != 0) {
            error("copyBooklet: exitMsg="+ result.getExitMsg());
            return null;
        }

        return result;
    }

    //---------------------------------------------------------
    public SReqObj requestSetBookletStatus(String topicname, int topictype, ANitemList list) {
        // 'this.fehlerErklaerung' wird auf "" gesetzt,
        // bitte ggf. vor jedem Befehl abrufen!
        clearError();

        // A null or empty list returns null after clearError, so no request is sent and the error
        // text is "".
        if ((list == null) || (list.size() <= 0))
            return null;

        SReqObj prot = super.createRequest(SET_BOOKLETSTATUS, SET_BOOKLETSTATUS_V, 3, true);
        if (prot == null)
            return null;

        SReqObj statArrObj;
        SReqObj mainArrObj = new SReqObj(encoding);
        if (mainArrObj == null)
            return null;

        mainArrObj.setArray(list.size());
        ANbookletObject obj;
        Iterator it = list.iterator();
        while (it.hasNext()) {
            // The ANitemList is read as booklets: each entry is cast to ANbookletObject, so it
            // must hold booklet objects. Null entries and those without a pending commit are
            // skipped.
            obj = (ANbookletObject) it.next();
            if (obj != null && obj.getCommitNeeded()) {
                debug("requestSetBookletStatus: <"+ obj.getId() +"> will be commited");

                statArrObj = new SReqObj(encoding);
                if (statArrObj == null)
                    continue;

                // Same three-element sub-array as requestSetItemStatus: booklet ID, the int value
                // of its status and its comment.
                statArrObj.setArray(3);
                statArrObj.setStringElement(obj.getId());
                statArrObj.setIntElement(obj.getStatus().getValue());
                statArrObj.setStringElement(obj.getComment());
                mainArrObj.setElement(statArrObj);
            }
        }

        prot.setStringElement(topicname);
        prot.setIntElement(topictype);
        prot.setElement(mainArrObj);

        debug("setBookletStatus fuer Topic: "+ topicname);
        SReqObj result = super.sendRequest(prot, false);
        if (result == null) {
            error("setBookletStatus: Illegal answer from server!! "+ super.getError());
            return null;
        }
        else if (result.getExitCode() != 0) {
            error("setBookletStatus: exitMsg ["+ result.getExitCode() +"]: "+ result.getExitMsg());
            return null;
        }

        return result;
    }

    //---------------------------------------------------------
    // Retrieves a color value (at coordinates 'posX' 'posY') from item 'objId'.
    // 'radius' defines the area around the point which is checked too.
    public SReqObj requestGetItemPixelColor(String topicname, int topictype, String objId, int posX, int posY, int radius) {
        // 'this.fehlerErklaerung' wird auf "" gesetzt,
        // bitte ggf. vor jedem Befehl abrufen!
        clearError();

        // Six elements: topic name, topic type, item ID, then posX, posY and radius as ints; for
        // example, point (10, 20) with radius 2 goes as 10, 20, 2.
        SReqObj prot = super.createRequest(GET_ITEMPIXELCOLOR, GET_ITEMPIXELCOLOR_V, 6, true);
        if (prot == null)
            return null;

        prot.setStringElement(topicname);
        prot.setIntElement(topictype);
        prot.setStringElement(objId);
        prot.setIntElement(posX);
        prot.setIntElement(posY);
        prot.setIntElement(radius);

        debug("requestGetItemPixelColor: "+ objId +" posX="+ posX +" posY="+ posY +" radius="+ radius);
        SReqObj result = super.sendRequest(prot, false);
        if (result == null) {
            error("requestGetItemPixelColor: Illegal answer from server!!"+ super.getError());
            return null;
        }
        else if (result.getExitCode() != 0) {
            error("requestGetItemPixelColor: exitMsg="+ result.getExitMsg());
            return null;
        }

        return result;
    }

    //---------------------------------------------------------
    public SReqObj requestCopyDoubleItem(String topicname, int topictype, ANitemObject leftobj,
                                         ANitemObject rightobj, String destdir)
    {
        // 'this.fehlerErklaerung' wird auf "" gesetzt,
        // bitte ggf. vor jedem Befehl abrufen!
        clearError();
        // Five elements. Unlike requestCopyProfiledDoubleItem, a missing item is sent as the
        // string "<blank>" rather than "", and no channel mask is added.
        SReqObj prot = super.createRequest(COPY_DOUBLEITEM, COPY_DOUBLEITEM_V, 5, true);
        prot.setStringElement(topicname);
        prot.setIntElement(topictype);

        // fehlendes Item wird als "<blank>" gesendet
        if (leftobj == null)
            prot.setStringElement("<blank>");
        else
            prot.setStringElement(leftobj.getId());	// String objID
        if (rightobj == null)
            prot.setStringElement("<blank>");
        else
            prot.setStringElement(rightobj.getId());	// String objID
        prot.setStringElement(destdir);	// String destdir

        // Items are printed through toString, so a missing one appears as "null" in the debug
        // line.
        debug("copyDoubleItem : "+ leftobj +" + "+ rightobj +" nach "+ destdir);

        SReqObj result = super.sendRequest(prot, false);
        if (result == null) {
            error("copyDoubleItem: Illegal answer from server!!"+ super.getError());
            return null;
        }
        else if (result.getExitCode() != 0) {
            error("copyDoubleItem: exitMsg="+ result.getExitMsg());
            return null;
        }

        return result;  // 'this.fehlerErklaerung' is "", but result != null
    }

    //---------------------------------------------------------
    public String gibErklaerung()
    {
        // Returns the current error text. That is "" after a request that cleared it and
        // succeeded, the latest error() message after a failure, and whatever SClient reported at
        // construction until the first request runs.
        return fehlerErklaerung;
    }

} // End class ANprotocol
