/*
 * Client-side wrapper over the inherited request/response protocol. Each public method sends one
 * request through an ANprotocol method and gets back a positional SReqObj array, or null when no
 * reply arrives. It reads the elements by index, using the array length to detect optional
 * trailing fields, and builds list or item objects from them. Instance state is an authorization
 * flag and a lazily filled cache saying whether the server supports separate subtree requests, and
 * one static flag records old-style topic replies. Tree listings depend on call order:
 * getTreeFolderList builds the roots, and getTreeSubFolderList fills their nodes later when the
 * server supports GET_SUBTOPICLIST.
 */
package dradanix;

import base.ANbase;
import base.ANlogger;
import base.BITSET;
import base.DirAcces;
import base.LanguageBundle;

import client_server.ANprotocol;
import client_server.SReqObj;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import lists.ANbookletList;
import lists.ANfileList;
import lists.ANhistoryList;
import lists.ANitemList;
import lists.ANorderList;
import lists.ANpageList;
import lists.ANtreeFolderList;
import lists.ANuploadedFileList;
import lists.ANworkflowList;

import objects.ANactionObject;
import objects.ANbookletObject;
import objects.ANdoubleObject;
import objects.ANerrorObject;
import objects.ANfileObject;
import objects.ANhistoryObject;
import objects.ANitemObject;
import objects.ANorderObject;
import objects.ANpageObject;
import objects.ANstatusObject;
import objects.ANtopicObject;
import objects.ANworkflowObject;

import tree.ANtree;

public class ANclient extends ANprotocol implements Serializable
{
	private static final long	serialVersionUID	= -8717671986526504937L;
	/**
	 * Prefix that debug puts in front of every log message from this class.
	 */
	private static final String sectionN = "ANclient";

	/**
	 * Set to true by getTopicInfos whenever a topic record has three or fewer elements. It is
	 * static, so it is shared by all instances, and nothing in this class resets it to false.
	 */
	public static boolean getTopicListIsOldVersion = false;

	/**
	 * Only stored and read through the setter and getter below; no request in this class changes
	 * it.
	 */
	private boolean userAuthorized = false;
	/**
	 * Three-state cache: -1 means not asked yet, 0 means the server lacks GET_SUBTOPICLIST, 1
	 * means the server supports it. It is filled on first use by separateSubTreeRequestKnown.
	 */
	private int separateSubTreeRQs = -1;

	/**
	 * Each constructor passes its connection settings to ANprotocol and resets the subtree cache,
	 * so the first tree listing asks the server again.
	 */
	public ANclient(String host, int serverPort, String encoding)
	{
		super(host, serverPort, encoding);

		separateSubTreeRQs = -1;

	}

	/**
	 * Uses the DEFAULT_PORT and DEFAULT_ENCODING constants of the protocol base class.
	 */
	public ANclient(String host)
	{
		super(host,DEFAULT_PORT,DEFAULT_ENCODING);

		separateSubTreeRQs = -1;

	}

	public ANclient(String host, int serverPort)
	{
		super(host,serverPort,DEFAULT_ENCODING);

		separateSubTreeRQs = -1;

	}

	private void debug(String msg)
	{
		ANlogger.debug(sectionN + ": " + msg);
	}

	public void setUserAuthorization(boolean hasPermission)
	{
		userAuthorized = hasPermission;
	}

	public boolean userHasAuthorization()
	{
		return(userAuthorized);
	}

	/**
	 * Asks the server which versions of a request it supports. The result is true when the reply's
	 * first integer is non-zero, and false when it is zero or when no reply arrives. Example: a
	 * reply of [0] gives false.
	 */
	public boolean requestKnown(String requestID)
	{
	int bs;
	SReqObj result = super.requestSupportedVersions(requestID);

		if (result == null)
		{
			return(false);
		}

		bs = result.getIntElement(0);

		if (bs != 0)
		{
			debug("Okay, request " + requestID + " is known");
		}
		else
		{
			debug("ANserver doesn't understand request " + requestID + "!!");
		}

		return(bs != 0);
	}

	/**
	 * Sends the capability query at most once per instance. The first call stores 1 or 0 in
	 * separateSubTreeRQs, and every later call reads only the cache.
	 */
	private boolean separateSubTreeRequestKnown()
	{
		if (separateSubTreeRQs < 0)
		{
			if (requestKnown("GET_SUBTOPICLIST"))
			{
				separateSubTreeRQs = 1;
			}
			else
			{
				separateSubTreeRQs = 0;
			}
		}

		return (separateSubTreeRQs > 0);
	}

	public void sendClientID(String sessionId)
	{
		super.requestSendClientID(sessionId);
	}

	public void setHostName(String hostName)
	{
		debug("setHostName: Sending hostName ["+hostName+"] to ANserver!");

		super.requestSetHostName(hostName);
	}

	/**
	 * Returns the first integer of the reply as the permission value, or -1 when the server sends
	 * no reply.
	 */
	public int checkPassword(String userID, String password)
	{
	SReqObj result;
	int perm;

		result = requestCheckPassword(userID,password);

		// Passwort verwerfen:
		password = "*****************";
		password = null;

		if (result == null)
		{
			debug("checkPassword: Access for " + userID + " denied!");
			return(-1);
		}

		debug("checkPassword: Access granted");

		perm = result.getIntElement(0);

		return(perm);

	}

	/**
	 * Returns true only when a reply arrives and its exit code is 0. A missing reply and a
	 * non-zero exit code both give false.
	 */
	public boolean changePassword(String userID, String oldPassword, String newPassword)
	{
	SReqObj result;

		result = super.requestChangePassword(userID, oldPassword, newPassword);

		// Passwoerter verwerfen:
		oldPassword = "**************";
		oldPassword = null;
		newPassword = "**************";
		newPassword = null;

		if (result == null) return(false);
		else if (result.getExitCode() != 0) return(false);

		return(true);
	}

	// topicType: 0= order, 1= workflow, 2= tree folder
	private void debugRequestTopicList(String methodStr, int topicType, int inx, String s, int prop, String d, String host, String cc, String bcc, String multiuser, boolean hasBooklets, int variantType, String masterName,
						boolean solbevioDefined, int displayMode, String companyName, String number, int edition, int r, int g, int b, long deadlineTime, long firstTradeTime, String titleImage)
	{
		debug(methodStr+": Element["+inx+"]: "+s);

		if (topicType == I2K_ORDER_TOPIC) debug(methodStr+":            topicType: I2K_ORDER_TOPIC");
		else if (topicType == WORKFLOW_TOPIC) debug(methodStr+":            topicType: WORKFLOW_TOPIC");
		else if (topicType == TREEFOLDER_TOPIC) debug(methodStr+":            topicType: TREEFOLDER_TOPIC");

		debug(methodStr+":            prop= "+prop);

		debug(methodStr+":            desc= "+d);

		debug(methodStr+":            number= "+number);

		if (!host.equals("")) debug(methodStr+":            host= "+host);

		debug(methodStr+":            cc= "+cc);
		debug(methodStr+":            bcc= "+bcc);
		debug(methodStr+":            multiuser= "+multiuser);

		if (topicType == I2K_ORDER_TOPIC)
		{
			debug(methodStr+":            hasBooklets= "+hasBooklets);

			if (variantType > -1) debug(methodStr+":            orderType= "+variantType);

			if (!masterName.equals("")) debug(methodStr+":            masterName= "+masterName);
		}  

		if (solbevioDefined)
		{
			if (displayMode == 0) debug(methodStr+":            displayMode: PDF-Viewer");
			else if (displayMode == 1) debug(methodStr+":            displayMode: Solbevio (w/ ICC)");
			else if (displayMode == 2) debug(methodStr+":            displayMode: WebCheck-Viewer");
			else debug(methodStr+":            displayMode: unknown mode");
		}
		else debug(methodStr+":            solbevio= UNDEF");

		debug(methodStr+":            company= "+companyName);

		if (edition > -1)
		{
			if (edition == 0) debug(methodStr+":            edition=undefEdition");
			else if (edition == 1) debug(methodStr+":            edition=standardEdition");
			else if (edition == 2) debug(methodStr+":            edition=masterEdition");
			else if (edition == 3) debug(methodStr+":            edition=variantEdition");
			else debug(methodStr+":            edition=unknown value");
		}

		if (r < 0 && g < 0 && b < 0) debug(methodStr+":            status color=OFF");
		else 
		{
		debug(methodStr+":            status color=rgb("+r+", "+g+", "+b+")");
		}
		debug(methodStr+":            deadlineTime="+deadlineTime);
		debug(methodStr+":            firstTradeTime="+firstTradeTime);

		if (titleImage != null && titleImage.length() > 0) debug(methodStr+":            titleImage="+titleImage);
	}

	/**
	 * Parses one topic record into the object supplied by the caller and returns that same object,
	 * so the caller can cast it back to its subtype. The record holds the name, description and
	 * property at 0-2, then cc/bcc at 3-4, booklets flag at 5, variant type at 6, master name at
	 * 7, capability flag at 8, company at 9, display mode at 10, number at 11, multiuser address
	 * at 12, edition at 13, a nested RGB array at 14, deadline at 15 and first trade time at 16.
	 * Shorter records keep the defaults below.
	 */
	private ANtopicObject getTopicInfos(String debugLabel, int topictype, int usertype, String host, int inx, SReqObj arrObj, ANtopicObject to)
	{
	String s = null, d = "", topicnumber = "";
	int prop = 0;
	String cc = null, bcc = null, multiuser = null;
	boolean hasBooklets = false;

	int variantType = -1;
	String masterName = "";
	boolean solbevioCapability = false;
	boolean solbevioDefined = false;
	String companyName = null;

	int displayMode = -1; // undefined
	int edition = 1; // standard edition
	int r = -1, g = -1, b = -1;
	long deadlineTime = -1;
	long firstTradeTime = -1;
	String titleImage = null;


	// A missing record yields null; every caller logs this and skips the record.
	if (arrObj == null) return(null);

			s = arrObj.getStringElement(0);
			d = arrObj.getStringElement(1);

			prop = arrObj.getIntElement(2);

			cc = null;
			bcc = null;
			if (arrObj.getArrayLen() > 3)
			{
				cc = arrObj.getStringElement(3);
				bcc = arrObj.getStringElement(4);
			}
			else
			{
				// A record with no cc/bcc fields is treated as the old reply format.
				getTopicListIsOldVersion = true;
			}
  
			hasBooklets = false;
			if (arrObj.getArrayLen() > 5) hasBooklets = arrObj.getBoolElement(5);
  
			variantType = -1;
			masterName = "";
			if (arrObj.getArrayLen() > 6)
			{
				variantType = arrObj.getIntElement(6);
				// The master name is read only for positive variant types. Example: variantType 0
				// leaves masterName as "".
				if (variantType > 0)
				{
					masterName = arrObj.getStringElement(7);
				}
			}
			solbevioDefined = false;
			if (arrObj.getArrayLen() > 8)
			{
				solbevioCapability = arrObj.getBoolElement(8);
				solbevioDefined = true;
			}
  
			companyName = "";
			if (arrObj.getArrayLen() > 9)
			{
				companyName = arrObj.getStringElement(9);
				// The company is kept only for a positive user type. Example: with usertype 0 the
				// name the server sent is replaced by "".
				if (usertype <= 0) companyName = "";
			}

			// displayMode: 0= PDF-Viewer, 1= Solbevio, 2= WebCheck-Viewer
			if (!solbevioCapability) displayMode = 0;
			else displayMode = 1;

			if (arrObj.getArrayLen() > 10)
			{
				displayMode = arrObj.getIntElement(10);
				solbevioDefined = true;
			}

			topicnumber = "";
			if (arrObj.getArrayLen() > 11) topicnumber = arrObj.getStringElement(11);

			multiuser = null;
			if (arrObj.getArrayLen() > 12) multiuser = arrObj.getStringElement(12);

			edition = 1;
			if (arrObj.getArrayLen() > 13)
			{
				edition = arrObj.getIntElement(13);
			}

			r = -1;
			g = -1;
			b = -1;
			if (arrObj.getArrayLen() > 14)
			{
			// The color comes as a nested three-element array. If it is absent, all three
			// components stay -1, which the rest of the code treats as no status color.
			SReqObj colArrObj = arrObj.getElement(14);
				if (colArrObj != null)
				{
				r = colArrObj.getIntElement(0);
				g = colArrObj.getIntElement(1);
				b = colArrObj.getIntElement(2);
				}
			}

			deadlineTime = -1;
			if (arrObj.getArrayLen() > 15)
			{
				deadlineTime = arrObj.getIntElement(15);
			}

			firstTradeTime = -1;
			if (arrObj.getArrayLen() > 16)
			{
				firstTradeTime = arrObj.getIntElement(16);
			}

			// The title image is always empty for objects built here.
			titleImage = "";

			// Negative property values are clamped to 0. Example: -3 becomes 0.
			if (prop <= 0) prop = 0;

			debugRequestTopicList(debugLabel, topictype, inx, s, prop, d, host, cc, bcc, multiuser, hasBooklets, variantType, masterName, solbevioDefined, displayMode, companyName, topicnumber, edition,
																			r, g, b, deadlineTime, firstTradeTime, titleImage);

		// A record with an empty or null name produces null, even though it was logged above.
		if (s != null && !s.equals(""))
		{
			to.setServerName(host);

			to.setTopicname(s);
			to.setDesc(d);
			to.setNumber(topicnumber);
			to.setProperty(prop);
			to.setCC(cc);
			to.setBCC(bcc);
			to.setMultiuserMailAdr(multiuser);

			to.setBooklets(hasBooklets);
  
			to.setType(variantType);
			to.setMasterName(masterName);
			to.setCompanyName(companyName);

			// When the display mode is undefined, the object keeps whatever default it has. Any
			// defined value other than 0 or 1 maps to 2. Example: 5 becomes 2.
			if (!solbevioDefined)
			{
			}
			else
			{
				if (displayMode == 0) to.setDisplayMode(0);
				else if (displayMode == 1) to.setDisplayMode(1);
				else to.setDisplayMode(2);
			}

			to.setEdition(edition);

			to.setDisplayColor(r,g,b);
			to.setDeadlineTime(deadlineTime);
			to.setFirstTradeTime(firstTradeTime);
			// Stores the record's position in the reply; tree construction uses it later through
			// getCount.
			to.setCount(inx);
			to.setTitleImage(titleImage);

			return(to);
		}	
		else
		{
			return(null);
		}
	}

	/**
	 * Builds the order list from a topic-list request, parsing each record into a new
	 * ANorderObject and keeping only those that parse. The result is null when no reply arrives,
	 * and an empty list when the reply has no elements.
	 */
	public ANorderList getOrderList(String sessionID, String userID, boolean multiServerMode, int usertype, boolean useJavaScript)
	{
	int arrayLen;
	int inx;
	SReqObj result, arrObj;
	String host = "";
	ANorderObject obj;

		debug("getOrderList: requesting topicList...");

		host = getHost();

		result = super.requestTopicList(userID, I2K_ORDER_TOPIC);

		if (result == null) return(null);

		arrayLen = result.getArrayLen();

		ANorderList list = new ANorderList();

		for (inx = 0; inx < arrayLen; inx++)
		{
			arrObj = result.getElement(inx);

			obj = (ANorderObject) getTopicInfos("getOrderList", I2K_ORDER_TOPIC, usertype, host, inx, arrObj, new ANorderObject());
			if (obj != null)
			{
				debug("getOrderList:            => uniqueID= " + obj.getUniqueID());
				list.add(obj);
			}
			else
			{
				debug("getOrderList: error: couldn't strip infos from request");
			}

		}

		debug("getOrderList: done!");

		return(list);
	}

	/**
	 * Works the same way as getOrderList, but for workflow topics and ANworkflowObject instances.
	 */
	public ANworkflowList getWorkflowList(String sessionID, String userID, boolean multiServerMode, int usertype, boolean useJavaScript)
	{
	int arrayLen;
	int inx;
	SReqObj result, arrObj;
	String host = "";
	ANworkflowObject obj;

		debug("getWorkflowList: requesting topicList...");

		host = getHost();

		result = super.requestTopicList(userID, WORKFLOW_TOPIC);

		if (result == null) return(null);

		arrayLen = result.getArrayLen();

		ANworkflowList list = new ANworkflowList();

		for (inx = 0; inx < arrayLen; inx++)
		{
			arrObj = result.getElement(inx);

			obj = (ANworkflowObject) getTopicInfos("getWorkflowList", WORKFLOW_TOPIC, usertype, host, inx, arrObj, new ANworkflowObject());
			if (obj != null)
			{
				debug("getWorkflowList:            => uniqueID= " + obj.getUniqueID());
				list.add(obj);
			}
			else
			{
				debug("getWorkflowList: error: couldn't strip infos from request");
			}
		}

		debug("getWorkflowList: done!");

		return(list);
	}

	/**
	 * Groups tree-folder topics into ANtree roots keyed by an id derived from description, name
	 * and host. When list.search finds an existing tree for that id, the topic is merged into it
	 * instead of creating a new tree. Nodes are built here immediately only when the server lacks
	 * separate subtree requests; otherwise only the roots are built, and getTreeSubFolderList
	 * fills them later.
	 */
	public ANtreeFolderList getTreeFolderList(String sessionID, String userID, boolean multiServerMode, int usertype, boolean useJavaScript)
	{
	int arrayLen; 
	int inx; 
	SReqObj result, arrObj; 
	String topicname = null;
	String topicdesc = "";
	String host = "";
	ANtopicObject obj = null;


		debug("getTreeFolderList: requesting topicList...");

		if (useJavaScript)	debug("           -> useJavaScript == TRUE");
		else debug("           -> useJavaScript == FALSE");

		host = getHost();

		result = super.requestTopicList(userID, TREEFOLDER_TOPIC);

		if (result == null) return(null);

		arrayLen = result.getArrayLen();

		ANtreeFolderList list = new ANtreeFolderList();

		for (inx = 0; inx < arrayLen; inx++)
		{
			// Reset for each record so that a record that fails to parse cannot reuse the previous
			// topic's name and description.
			topicname = null;
			topicdesc = "";

			arrObj = result.getElement(inx);

			obj = getTopicInfos("getTreeFolderList", TREEFOLDER_TOPIC, usertype, host, inx, arrObj, new ANtopicObject());
			if (obj != null)
			{
				topicname   = obj.getName();
				topicdesc = obj.getDesc();
			}  
			else
			{
				debug("getTreeFolderList: error: couldn't strip infos from request");
			}  

			if (topicname != null && !topicname.equals(""))
			{
				// The first call may cost an extra server round trip; later calls use the cached
				// answer.
				boolean withSeparateSubTreeRQs = separateSubTreeRequestKnown();
				String id = ANtree.getRootId(topicdesc, topicname, host);

				ANtree tree = list.search(id);

				if (tree == null)
				{
					debug("getTreeFolderList:            TreeID " + id + " not found...");

					tree = new ANtree(sessionID, userID, host, topicname,
						topicdesc,
						obj.getProperty(), obj.getCC(), obj.getBCC(), obj.getMultiuserMailAdr(),
						obj.getBooklets(), obj.getCompanyName(),
						obj.getDisplayMode(), withSeparateSubTreeRQs,
						obj.getDeadlineTime(), obj.getFirstTradeTime(), obj.getCount());


					debug("getTreeFolderList: adding Tree " + tree + " to list");
					list.add(tree);
				}

				debug("getTreeFolderList:            => TreeID= " + id);

				// Without GET_SUBTOPICLIST support, each topic's nodes are created right away from
				// the data already in this reply.
				if (!withSeparateSubTreeRQs)
				{
					debug("getTreeFolderList: generating (sub)nodes...");
					tree.createNodes(host, topicname, topicdesc,
						obj.getProperty(), obj.getCC(), obj.getBCC(),  obj.getMultiuserMailAdr(),
						obj.getBooklets(), obj.getCompanyName(),
						obj.getDisplayMode(), obj.getEdition(),
						obj.getR(), obj.getG(), obj.getB(), obj.getDeadlineTime(), obj.getFirstTradeTime(), obj.getCount());
					debug("getTreeFolderList: done [generating (sub)nodes]!");

				}
			}			
		}

		// Every element of the list is an ANtree, so the cast holds; each tree is dumped to the
		// debug log.
		for (int i=0;  i< list.size(); i++)
		{
		ANtree tree = (ANtree) list.get(i);
		tree.debugDump();
		}

		debug("getTreeFolderList: done!");

		return(list);
	}

	/**
	 * Requests the subtopics of one topic and adds them as nodes to rootNode, returning that same
	 * instance. The request is sent before rootNode is checked, and a null root or a missing reply
	 * yields null. Nodes are created only when useJavaScript is true; otherwise rootNode is
	 * returned unchanged.
	 */
	public ANtree getTreeSubFolderList(String sessionID, String userID, String topicName, int usertype, boolean useJavaScript, ANtree rootNode)
	{
	int arrayLen;
	int inx;
	SReqObj result, arrObj;
	String topicname = null;
	String topicdesc = "";
	String host = "";
	ANtopicObject obj = null;

		debug("getTreeSubFolderList: requesting topicList...");

		host = getHost();
		result = super.requestSubTopicList(topicName, TREEFOLDER_TOPIC, userID);

		if (result == null) return(null);

		arrayLen = result.getArrayLen();

		if (rootNode == null)
		{
			debug("getTreeSubFolderList: error: root node is null!!");
			return(null);
		}

		for (inx = 0; inx < arrayLen; inx++)
		{
			topicname = null;
			topicdesc = "";

			arrObj = result.getElement(inx);

			obj = getTopicInfos("getTreeSubFolderList", TREEFOLDER_TOPIC, usertype, host, inx, arrObj, new ANtopicObject());
			if (obj != null)
			{
				topicname   = obj.getName();
				topicdesc = obj.getDesc();
			}
			else
			{
				debug("getTreeSubFolderList: error: couldn't strip infos from request");
			}
			if (topicname != null && !topicname.equals("") && useJavaScript)
			{
				debug("getTreeSubFolderList:            => TreeID= " + rootNode.getDesc());
				debug("getTreeSubFolderList: generating (sub)nodes...");

				rootNode.createNodes(host, topicname, topicdesc,
					obj.getProperty(), obj.getCC(), obj.getBCC(),  obj.getMultiuserMailAdr(),
					obj.getBooklets(), obj.getCompanyName(),
					obj.getDisplayMode(), obj.getEdition(),
					obj.getR(), obj.getG(), obj.getB(), obj.getDeadlineTime(), obj.getFirstTradeTime(), 
					obj.getCount());

				debug("getTreeSubFolderList: done [generating (sub)nodes]!");
			}			
		}
		return(rootNode);
	}

	/**
	 * Fetches the items of one topic. Element 0 of the reply is an array of item records holding
	 * id, filename, status, cache status, editable flag, annotation status, creation date,
	 * allowed-status bits, and arrays of action ids, action states and activity states at 0-10.
	 * Page number, version, variant merge status, edition, current version and the two preflight
	 * flags follow at 11-17. Order topics produce an ANpageList of ANpageObject, and other types
	 * produce an ANfileList of ANfileObject.
	 */
	private ANitemList getTopicItems(String topicdir, String topicname, int topictype)
	{
	int inx, items, statusint, cachestatus, annostatusint, creationDate;
	int edition;
	boolean stateEditable;
	String id, filename, odesc;
	ANitemObject obj;
	int allowedstatusbitsetint;
	BITSET allowedstatusbitset;
	Vector allowedactions, actionstatus, activitystatus;
	ANstatus status;
	ANannoStatus annostatus;
	SReqObj result, arrObj, pgarrObj, actArrObj;
	int pagina, version, variantMergeStatus;
	boolean preflightLogWatched, preflightWarningOverridden;

	int currentVersion;

		result = super.requestTopicItems(topicname, topictype);

		statusint = -1;

		id=null;

		filename=null;

		annostatus = null;
		annostatusint =-1;

		obj = null;

		cachestatus=0;

		stateEditable=true;

		creationDate = -1;

		// The cleared-then-flipped bitset is the default used when a record carries no
		// allowed-status value. It is rebuilt the same way at the start of each record.
		allowedstatusbitset = new BITSET();
		allowedstatusbitset.clear();
		allowedstatusbitset.flip();
		// The same Vector instances are cleared at the start of each record and passed to each
		// item object below.
		allowedactions = new Vector();
		actionstatus = new Vector();
		activitystatus = new Vector();

		pagina = -1;

		version = -1;

		variantMergeStatus = -1;

		edition = -1;

		currentVersion = -1;

		preflightLogWatched = false;
		preflightWarningOverridden = false;

		if (result == null) return(null);

		arrObj = result.getElement(0);
		if (arrObj == null) return(null);

			items = arrObj.getArrayLen();

			debug("  getTopicItems: SReqObj-ARRAY {"+items+"}= "+arrObj.toString());

		ANitemList list = null;

			// The boolean given to ANfileList is true only for tree-folder topics.
			if (topictype == I2K_ORDER_TOPIC) list = new ANpageList(0);
			else list = new ANfileList(0, topictype == TREEFOLDER_TOPIC);

		odesc="???";

		for (inx = 0; inx < items; inx++)
		{
			statusint = -1;

			creationDate = -1;

			allowedstatusbitset.clear();
			allowedstatusbitset.flip();

			allowedactions.clear();
			actionstatus.clear();
			activitystatus.clear();

			pagina = -1;

			variantMergeStatus = -1;

			preflightLogWatched = false;
			preflightWarningOverridden = false;

			pgarrObj = arrObj.getElement(inx);

			if (pgarrObj != null)
			{
					id = pgarrObj.getStringElement(0);
					filename = pgarrObj.getStringElement(1);
					statusint = pgarrObj.getIntElement(2);
					cachestatus = pgarrObj.getIntElement(3);

					if (pgarrObj.getArrayLen() > 4)
					{
						stateEditable = pgarrObj.getBoolElement(4);
					}
					if (pgarrObj.getArrayLen() > 5)
					{
						annostatusint = pgarrObj.getIntElement(5);

					}

					// Creation date, allowed-status bits and the action-id array appear together,
					// so one length check covers elements 6 to 8.
					if (pgarrObj.getArrayLen() > 6)
					{
						creationDate = pgarrObj.getIntElement(6);

						allowedstatusbitsetint = pgarrObj.getIntElement(7);
						allowedstatusbitset.setValue(allowedstatusbitsetint);

						actArrObj = pgarrObj.getElement(8);

						int actIDs = actArrObj.getArrayLen();

						for (int idInx=0; idInx < actIDs; idInx++)
						{
							allowedactions.add(actArrObj.getStringElement(idInx));
						}
					}

					// Action states and activity states also come as a pair in elements 9 and 10.
					if (pgarrObj.getArrayLen() > 9)
					{
						actArrObj = pgarrObj.getElement(9);

						int actIDs = actArrObj.getArrayLen();

						for (int idInx=0; idInx < actIDs; idInx++)
						{
							actionstatus.add(new Integer(actArrObj.getIntElement(idInx)));
						}

						actArrObj = pgarrObj.getElement(10);

						actIDs = actArrObj.getArrayLen();

						for (int idInx=0; idInx < actIDs; idInx++)
						{
							activitystatus.add(new Integer(actArrObj.getIntElement(idInx)));
						}
					}

					if (pgarrObj.getArrayLen() > 11)
					{
						pagina = pgarrObj.getIntElement(11);
					}

					if (pgarrObj.getArrayLen() > 12)
					{
						version = pgarrObj.getIntElement(12);
					}

					if (pgarrObj.getArrayLen() > 13)
					{
						variantMergeStatus = pgarrObj.getIntElement(13);
					}

					if (pgarrObj.getArrayLen() > 14)
					{
						edition = pgarrObj.getIntElement(14);
					}

					if (pgarrObj.getArrayLen() > 15)
					{
						currentVersion = pgarrObj.getIntElement(15);
					}

					if (pgarrObj.getArrayLen() > 16)
					{
						preflightLogWatched = pgarrObj.getBoolElement(16);
					}

					if (pgarrObj.getArrayLen() > 17)
					{
						preflightWarningOverridden = pgarrObj.getBoolElement(17);
					}
			}

			// An item object is built only when the record exists and has a non-null id.
			if (pgarrObj != null && id != null)
			{
				// An annotation status object is created only for values above -1.
				if (annostatusint > -1) annostatus = new ANannoStatus(annostatusint);

				if (topictype == I2K_ORDER_TOPIC)
				{
					// The status class depends on the topic type: orders use ANpageStatus,
					// workflows use ANfileStatus, and all other types use ANtreeStatus.
					status = new ANpageStatus(statusint);
					obj = new ANpageObject(topicdir, topicname, id, filename, status, cachestatus, inx);
				}
				else
				{
					if (topictype == WORKFLOW_TOPIC) status = new ANfileStatus(statusint);
					else status = new ANtreeStatus(statusint);

					obj = new ANfileObject(topicdir, topicname, topictype, id, filename, status, cachestatus, inx);
				}
				obj.setStateEditable(stateEditable);
				if (annostatus != null) obj.setAnnoStatus(annostatus);
				obj.setDate(creationDate);
				obj.setAllowedStatus(allowedstatusbitset);
				obj.setAllowedActionIDs(allowedactions);
				obj.setActionStatus(actionstatus);
				obj.setActivityStatus(activitystatus);
				obj.setPageNum(pagina);
				obj.setVersion(version, -1);

				if (variantMergeStatus > -1) obj.setVariantMergeStatus(variantMergeStatus);
				obj.setEdition(edition);
				obj.setCurrentVersion(currentVersion);
				obj.setPreflightLogWatched(preflightLogWatched);
				obj.setPreflightWarningOverridden(preflightWarningOverridden);

				odesc = "Page-Object";
				if (topictype != I2K_ORDER_TOPIC) odesc = "File-Object";

				debug("  getTopicItems: "+odesc+"["+inx+"]: id="+id+" filename="+filename+" topictype="+topictype+" statusint="+statusint+" status="+status+
				" cachestatus=" + obj.cacheStatusName());

				debug("    + stateEditable=" + stateEditable + " annostatus=" + annostatus);

				// The extra debug lines mirror the optional field groups, so each one is printed
				// only when the record is long enough to contain that group.
				if (pgarrObj.getArrayLen() > 6)
				{
					debug("    + date=" + ANbase.getDateTime(null, creationDate) +
							" allowedstatusbitset=" + allowedstatusbitset + " allowedactions=" + allowedactions);
				}

				if (pgarrObj.getArrayLen() > 9)
				{
					debug("    + actionstatus=" + actionstatus + " activitystatus=" + activitystatus + " pagina="+pagina+" version="+version);
				}

				if (pgarrObj.getArrayLen() > 13)
				{
					debug("    + variantMergeStatus="+obj.toStringVariantMergeStatus()+" setting edition to " + edition + " (0: Undef, 1: Standard, 2:Master, 3:Variante)");
				}

				if (pgarrObj.getArrayLen() > 15)
				{
					debug("    + currentVersion="+currentVersion);
				}

				if (pgarrObj.getArrayLen() > 16)
				{
					debug("    + preflightLogWatched="+preflightLogWatched);
				}
				if (pgarrObj.getArrayLen() > 17)
				{
					debug("    + preflightWarningOverridden="+preflightWarningOverridden);
				}

				list.add(obj);
			}
			else if (pgarrObj == null)
			{
				debug("getTopicItems: Fehler Daten-\u00c3\u009cbertragung vom Server: keine PageInfos");
			}
			else debug("getTopicItems: KEINE Objekt-Erzeugung:  id=null filename=" + filename +
						" statusint="+ statusint + " cache="+cachestatus+ " stateEditable=" + stateEditable + " annostatusint=" + annostatusint);
		}

		// An empty result is returned as null, so callers cannot tell it apart from a failed
		// request.
		if (list.size() <= 0)
		{
			list = null;
		}
		return(list);
	}

	/**
	 * Loads the order's pages, then asks for per-page form, page and one-up numbers and applies
	 * them in list order through an iterator. Example: a reply element (2, 5, 1) sets form 2, page
	 * 5 and one-up 1 on the next page. If this second reply is missing, the pages are returned
	 * without these numbers.
	 */
	public ANpageList getOrderPages(String topicdir, String orderName)
	{
	int pageNum, formNumber, oneupNum, arrayLen, inx;
	ANpageObject pgObj;
	SReqObj result, resArrObj;
	ANpageList list;

		debug("getOrderPages: requesting topicItems...");

		list = (ANpageList) getTopicItems(topicdir, orderName, I2K_ORDER_TOPIC);

		if (list == null)
		{
			debug("getOrderPages: getTopicItems lieferte null");
			return(null);
		}

		debug("getOrderPages requesting special order/page infos...");

		result = super.requestPageInfos(orderName, list);

		if (result == null) return(list);

		pageNum = -1;
		formNumber = -1;
		oneupNum = -1;

		arrayLen = result.getArrayLen();

		Iterator it = list.iterator();

		for (inx = 0; inx < arrayLen; inx++)
		{
			resArrObj = result.getElement(inx);
			if (resArrObj != null)
			{
				formNumber = resArrObj.getIntElement(0);
				pageNum = resArrObj.getIntElement(1);
				oneupNum = resArrObj.getIntElement(2);

				// Reply entries beyond the end of the page list are ignored.
				if (it.hasNext())
				{
					pgObj = (ANpageObject) it.next();
					// Numbers are applied only when the page number is non-negative.
					if (pgObj != null && pageNum > -1)
					{
						pgObj.setFormNum(formNumber);
						pgObj.setPageNum(pageNum);
						pgObj.setOneupNum(oneupNum);
					}
					debug("  getOrderPages: Element["+inx+"]: "+pgObj);
				}
			}
			else
			{
				debug("  getOrderPages: Protokollproblem (resArrObj == null): Infos fehlen!");
			}
		} 

		debug("  getOrderPages: resorting...");
		// Re-sorts the pages after the numbers change, since those numbers may affect ordering.
		list.resort();

		debug("getOrderPages: done!");

		return(list);
	}

	/**
	 * Loads workflow files through getTopicItems and re-sorts them; returns null when there are no
	 * items.
	 */
	public ANfileList getWorkflowFiles(String topicdir, String topicName)
	{
	ANfileList list;

		debug("getWorkflowFiles: requesting topicItems...");

		list = (ANfileList) getTopicItems(topicdir, topicName, WORKFLOW_TOPIC);

		if (list == null)
		{
			debug("  getWorkflowFiles: getTopicItems liefert null!");
			return(null);
		}
		else
		{
			debug("  getWorkflowFiles: resorting...");
			list.resort();

			debug("getWorkflowFiles: done!");
			return(list);
		}
	}

	/**
	 * Works the same way as getWorkflowFiles, but for tree-folder topics.
	 */
	public ANfileList getTreeFolderFiles(String topicdir, String topicName)
	{
	ANfileList list;

		debug("getTreeFolderFiles: requesting topicItems...");

		list = (ANfileList) getTopicItems(topicdir, topicName, TREEFOLDER_TOPIC);

		if (list == null)
		{
			debug("  getTreeFolderFiles: getTopicItems liefert null!");
			return(null);
		}
		else
		{
			list.resort();
			debug("getTreeFolderFiles: done!");
			return(list);
		}
	}

	/**
	 * Asks the server to copy one page to destdir and stores the first reply string as the PDF
	 * name on the passed object. It returns that same object, or null when no reply arrives.
	 */
	public ANpageObject copyPage(String topicname, ANpageObject obj, String destdir)
	{
	SReqObj result;
	String name;

		result = super.requestCopyItem(topicname, I2K_ORDER_TOPIC, obj, destdir);

		if (result == null) return(null);

		name = result.getStringElement(0);

		obj.setPdfName(name);

		return(obj);
	}

	public ANfileObject copyFile(String topicname, int topictype, ANfileObject obj, String destdir)
	{
	SReqObj result;
	String name;

		result = super.requestCopyItem(topicname, topictype, obj, destdir);

		if (result == null) return(null);

		name = result.getStringElement(0);

		obj.setPdfName(name);

		return(obj);
	}

	/**
	 * Copies a left/right pair in a single request and stores the resulting name on the double
	 * object.
	 */
	public ANdoubleObject copyDoublePage(String topicname, int topictype, ANdoubleObject dblobj, String destdir)
	{
	SReqObj result;
	String name;

		result = super.requestCopyDoubleItem(topicname, topictype, dblobj.leftItem(), dblobj.rightItem(), destdir);

		if (result == null) return(null);

		name = result.getStringElement(0);

		dblobj.setPdfName(name);

		return(dblobj);
	}

	/**
	 * The result is true whenever any reply arrives; the reply's content is not inspected.
	 */
	public boolean setPageStatus(String ordername, ANitemList list)
	{
	SReqObj result;

		result = super.requestSetItemStatus(ordername, I2K_ORDER_TOPIC, list);

		if (result == null) return(false);
		else return(true);
	}

	public boolean setFileStatus(String topicname, int topictype, ANitemList list)
	{
	SReqObj result;

		result = super.requestSetItemStatus(topicname, topictype, list);

		if (result == null) return(false);
		else return(true);
	}

	/**
	 * Sends the action id together with the whole item list; as with the status setters, only the
	 * presence of a reply decides the result.
	 */
	public boolean doItemAction(String topicname, int topictype, String actionid, ANitemList list)
	{
	SReqObj result;

		result = super.requestDoItemAction(topicname, topictype, actionid, list);

		if (result == null) return(false);
		else return(true);
	}

	/**
	 * Matches reply strings to list items by index. An empty or null string skips that item. For
	 * an item with a cache file, the overview path is destdir joined with the returned name.
	 * Returns the same list, or null when no reply arrives.
	 */
	private ANitemList copyTopicOvwImages(String topicdir, String topicname, int topictype, ANitemList list, String destdir)
	{
	ANitemObject obj;
	SReqObj result;
	String fn;
	String s;
	
		result = super.requestCopyTopicOvwImages(topicname, topictype, list, destdir);

		if (result == null) return(null);

		s = null;

		for (int inx = 0; inx < list.size(); inx++)
		{
			s = result.getStringElement(inx);

			if (s != null && !s.equals(""))
			{
				obj = (ANitemObject) list.get(inx);
				if (obj != null && obj.hasCacheFile())
				{
					fn = DirAcces.includePath(destdir, s);

					obj.setOvwName(topicdir, fn, s);
				}
				else debug("copyTopicOvwImages: Element["+inx+"]: obj ist null!");
			}
		}
		return(list);
	}

	/**
	 * Same index-based matching as copyTopicOvwImages, but it sets the high-resolution overview
	 * name.
	 */
	private ANitemList copyTopicHiResOvwImages(String topicdir, String topicname, int topictype, ANitemList list, String destdir)
	{
	ANitemObject obj;
	SReqObj result;
	String fn;
	String s;
	
		result = super.requestCopyTopicHiResOvwImages(topicname, topictype, list, destdir);

		if (result == null) return(null);

		s = null;

		for (int inx = 0; inx < list.size(); inx++)
		{
			s = result.getStringElement(inx);

			if (s != null && !s.equals(""))
			{
				obj = (ANitemObject) list.get(inx);
				if (obj != null && obj.hasCacheFile())
				{
					fn = DirAcces.includePath(destdir, s);

					obj.setHiResOvwName(topicdir, fn, s);
				}
				else debug("copyTopicOvwImages: Element["+inx+"]: obj ist null!");
			}
		}
		return(list);
	}

	/**
	 * Thin wrappers that choose the topic type and cast the result back to the concrete list type.
	 */
	public ANpageList copyOrderOvwImages(String topicdir, String ordername, ANpageList list, String destdir)
	{
		debug("copyOrderOvwImages: requesting topicOvwImages...");

		return((ANpageList) copyTopicOvwImages(topicdir, ordername, I2K_ORDER_TOPIC, list, destdir));
	}

	public ANfileList copyWorkflowOvwImages(String topicdir, String foldername, ANfileList list, String destdir)
	{
		debug("copyFolderOvwImages: requesting topicOvwImages...");

		return((ANfileList) copyTopicOvwImages(topicdir, foldername, WORKFLOW_TOPIC, list, destdir));
	}

	public ANfileList copyTreeFolderOvwImages(String topicdir, String treename, ANfileList list, String destdir)
	{
		debug("copyTreeFolderOvwImages: requesting topicOvwImages...");

		return((ANfileList) copyTopicOvwImages(topicdir, treename, TREEFOLDER_TOPIC, list, destdir));
	}

	public ANpageList copyOrderHiResOvwImages(String topicdir, String ordername, ANpageList list, String destdir)
	{
		debug("copyOrderHiResOvwImages: requesting topicHiResOvwImages...");

		return((ANpageList) copyTopicHiResOvwImages(topicdir, ordername, I2K_ORDER_TOPIC, list, destdir));
	}

	/**
	 * Reads user settings positionally: permission, email, company, logo file and allowed topics
	 * at 0-4. These are followed by the annotation read and delete flags with the annotation
	 * permissions at 5-7, the user type at 8 and the color measure at 9. Missing optional fields
	 * keep the defaults set below.
	 */
	public ANuserInfos getUserInfos(String userID)
	{
	SReqObj result;
	int perm, allowedTopics, usertype, colorM;
	String email, company, logo;
	boolean readanno, deleteanno;
	String annoperms;

		result = super.requestGetUserInfos(userID, ANbase.getTempDir());

		if (result == null) return(null);

		perm=-1;
		email="";
		company="";
		logo="";
		allowedTopics=-1;
		readanno=true;
		deleteanno=true;
		annoperms=null;
		usertype=-1;
		colorM=-1;

		perm = result.getIntElement(0);
		email = result.getStringElement(1);
		company = result.getStringElement(2);
		logo = result.getStringElement(3);
		allowedTopics = result.getIntElement(4);

		if (result.getArrayLen() > 5)
		{
			readanno = result.getBoolElement(5);
			deleteanno = result.getBoolElement(6);
			annoperms = result.getStringElement(7);
		}
		if (result.getArrayLen() > 8)
		{
			usertype = result.getIntElement(8);
		}

		if (result.getArrayLen() > 9)
		{
			colorM = result.getIntElement(9);
		}

		debug("getUserInfos: liefert perm=" + perm + " email=" + email + " company=" + company + " logo=" + logo + " allowedTopics=" + allowedTopics + " colorMeas="+colorM);

		ANuserInfos userInfos = new ANuserInfos(userID);

		userInfos.setPermissions(perm);

		userInfos.setEMail(email);

		userInfos.setCompany(company);

		// The logo must not be null. A non-empty name is prefixed with the temp directory path.
		if (logo.equals("")) userInfos.setLogo("");
		else userInfos.setLogo(DirAcces.includePath("temp",logo));

		// Negative values mean unset and are replaced by ANuserInfos.ALLOWED_TOPICS_DEFAULT.
		if (allowedTopics < 0) userInfos.setAllowedTopics(ANuserInfos.ALLOWED_TOPICS_DEFAULT);
		else userInfos.setAllowedTopics(allowedTopics);

		userInfos.setAnno(readanno, deleteanno, annoperms);

		userInfos.setUserType(usertype);

		userInfos.setColorMeasure(colorM);

		debug("getUserInfos: infos="+userInfos);

		return(userInfos);
	}

	/**
	 * Tries the V2 request only for a non-empty language, and falls back to the plain request when
	 * V2 gets no reply. Each status id is its index in the reply. V2 elements are [description,
	 * [r, g, b], optional menu position], while old elements are plain description strings.
	 * Returns null when nothing was collected.
	 */
	public Vector getStatusDescriptions(String topicname, int topictype, String language)
	{
	int arrayLen;
	int valueid;
	
	// V2
	int red, green, blue;
	int posInMenu;
	String iconname;
	boolean version2;
	SReqObj result, resArrObj, descArrObj, colorArrObj;

	Vector list;
	String desc;
	ANstatusObject obj;

		version2 = false;
		result = null;

		if (language != null && !language.equals(""))
		{
			result = super.requestGetStatusDescriptions_V2(topicname, topictype, language);

			if (result != null) version2 = true;
		}

		if (!version2) result = super.requestGetStatusDescriptions(topicname, topictype);

		if (result == null) return(null);

		list = new Vector();

		desc = null;

		red = -1;
		green = -1;
		blue = -1;

		posInMenu = -1;
		iconname = null;

		resArrObj = result.getElement(0);
		if (resArrObj != null)
		{
			arrayLen = resArrObj.getArrayLen();

			for (valueid = 0; valueid < arrayLen; valueid++)
			{
				if (version2)
				{
					descArrObj = resArrObj.getElement(valueid);
					if (descArrObj != null)
					{
						desc = descArrObj.getStringElement(0);

						colorArrObj = descArrObj.getElement(1);
						if (colorArrObj != null)
						{
							red = colorArrObj.getIntElement(0);
							green = colorArrObj.getIntElement(1);
							blue = colorArrObj.getIntElement(2);
						}

						if (descArrObj.getArrayLen() > 2)
						{
							posInMenu = descArrObj.getIntElement(2);
						}

						iconname = null;

						debug("getStatusDescriptions V2: Element[" + valueid + "]" + " desc=" + desc + " color=R:" + red + ",G:" + green + ",B:" + blue + " posInMenu=" + posInMenu);
					}
					else
					{
						debug("getStatusDescriptions V2, error: descArrObj==null!");
					}
				}
				else
				{
					// In the old format there is no color or menu position, so these stay at -1.
					desc = resArrObj.getStringElement(valueid);

					debug("getStatusDescriptions: Element["+valueid+"]: " + desc);
				}
				if (desc != null)
				{
					obj = new ANstatusObject();
					obj.setId(valueid);
					obj.setDispName(desc);
					obj.setColor(red, green, blue);
					obj.setIconname(iconname);
					obj.setPosInMenu(posInMenu);
					list.add(obj);
				}
			}
		}

		if (list.size() <= 0) return(null);

		return(list);
	}

	/**
	 * Reads [id, description, kind] triples. Entries with an empty id are skipped, and each kept
	 * action also receives its reply position. Returns null when no action was collected.
	 */
	public Vector getItemActions(String topicname, int topictype, String language)
	{
	int arrayLen;
	int inx;
	SReqObj result, resArrObj, actArrObj;
	ANactionObject obj;

	Vector list;
	String id;
	String desc;
	String iconname;
	int kind;

		result = super.requestGetItemActions(topicname, topictype, language);

		if (result == null) return(null);

		list = new Vector();

		id = null;
		desc = null;
		kind = -1;
		iconname = null;

		resArrObj = result.getElement(0);
		if (resArrObj != null)
		{
			arrayLen = resArrObj.getArrayLen();

			for (inx = 0; inx < arrayLen; inx++)
			{
				actArrObj = resArrObj.getElement(inx);
				if (actArrObj != null)
				{
					id = actArrObj.getStringElement(0);
					desc = actArrObj.getStringElement(1);
					kind = actArrObj.getIntElement(2);
					iconname = null;

					debug("getItemActions: Element["+inx+"]"+" id="+id+" desc=" + desc+" kind=" + kind);
				}
				if (id != null && !id.equals(""))
				{
					obj = new ANactionObject(id, desc, kind, iconname, inx);
					list.add(obj);
				}
			}
		}

		if (list.size() <= 0) return(null);

		return(list);
	}

	/**
	 * Reads [item name, message, log file name] triples and keeps an entry when any of the three
	 * is non-empty. It returns an empty Vector rather than null when nothing qualifies; it returns
	 * null only when no reply arrives.
	 */
	public Vector getItemError(String topicname, int topictype, String language, ANitemObject obj, int mainerror, int suberror, String destdir)
	{
	int arrayLen, inx;
	SReqObj result, resArrObj, errArrObj;
	ANerrorObject err;

	Vector list;
	String itemname, errmsg, logfilename;

		result = super.requestGetItemError(topicname, topictype, language, obj, mainerror, suberror, destdir);

		if (result == null) return(null);

		list = new Vector();

		itemname = null;
		errmsg = null;
		logfilename = null;

		resArrObj = result.getElement(0);
		if (resArrObj != null)
		{
			arrayLen = resArrObj.getArrayLen();

			for (inx = 0; inx < arrayLen; inx++)
			{
			
				errArrObj = resArrObj.getElement(inx);
				if (errArrObj == null) continue;
				itemname = errArrObj.getStringElement(0);
				errmsg = errArrObj.getStringElement(1);
				logfilename = errArrObj.getStringElement(2);

				debug("getItemError: Element["+inx+" von "+arrayLen + "]"+" itemname=" + itemname+" errmsg=" + errmsg+" logfilename=" + logfilename);

				if ((itemname != null && !itemname.equals("")) || (errmsg != null && !errmsg.equals("")) || (logfilename != null && !logfilename.equals("")))
				{
					err = new ANerrorObject(itemname, errmsg, logfilename);

					list.add(err);
				}
			}
		}

		return(list);
	}

	/**
	 * True whenever the server replies, independent of the reply's content.
	 */
	public boolean informFilesUploaded(String topicname, int topictype, ANuploadedFileList list)
	{
	SReqObj result;

		result = super.requestInformFilesUploaded(topicname, topictype, list);

		if (result == null) return(false);
		else return(true);
	}

	/**
	 * History entries come in two layouts. Entries with fewer than four elements are [seconds,
	 * item, message] with kind 0; otherwise they are [kind, seconds, item, message]. Seconds are
	 * multiplied by 1000 for Date. Example: 1000 seconds becomes Date(1000000). Entries without an
	 * item name are dropped, the result is sorted, and an empty result is null.
	 */
	public ANhistoryList getTopicHistory(String topicname, int topictype, BITSET actionMask, String language)
	{
	int arrayLen, inx, kind;
	long secs;
	SReqObj result, resArrObj, entryArrObj;
	Date date;
	String itemname, mess;

	ANhistoryObject obj;

		debug("getTopicHistory: requesting topic history...");

		result = super.requestGetTopicHistory(topicname, topictype, language);

		if (result == null) return(null);

		ANhistoryList list = new ANhistoryList();

		resArrObj = result.getElement(0);

		// An empty outer element yields null, the same as a missing reply.
		if (resArrObj == null) return(null);

		arrayLen = resArrObj.getArrayLen();

		for (inx = 0; inx < arrayLen; inx++)
		{
		
			entryArrObj = resArrObj.getElement(inx);

			if (entryArrObj != null)
			{
				kind = 0;
				secs = 0;
				date = null;
				itemname = null;
				mess = "";

				if (entryArrObj.getArrayLen() < 4) // alte Version!
				{
					secs = (long) entryArrObj.getIntElement(0);
					date = new Date(secs * 1000);

					itemname = entryArrObj.getStringElement(1);
					mess = entryArrObj.getStringElement(2);
				}
				else
				{
					kind = entryArrObj.getIntElement(0);
					secs = (long) entryArrObj.getIntElement(1);
					date = new Date(secs * 1000);

					itemname = entryArrObj.getStringElement(2);
					mess = entryArrObj.getStringElement(3);
				}

				debug("getTopicHistory: Element["+inx+"]: " + " kind=" + kind + ", " + itemname + ", " + mess+", " + secs + " =[ " + 
								LanguageBundle.getDateTime(null, date)+"]");

				if (itemname != null && !itemname.equals(""))
				{
					obj = new ANhistoryObject(kind, date, itemname, mess);
					list.add(obj);
				}
			}
		} 

		if (list.size() <= 0) return(null);

		list.sort();

		return(list);
	}

	/**
	 * Reads booklet records as [id, filename, form number, page numbers, actual date, last
	 * download date]. Each booklet gets status 0 and its reply position. Unlike getTopicItems, an
	 * empty booklet list is returned as is rather than as null.
	 */
	public ANbookletList getBooklets(String applrootdir, String topicdir, String topicname)
	{
	ANbookletList list;
	int items, formnum, inx;
	String id, filename, pagenums;
	SReqObj result, arrObj, bookarrObj;

		ANstatus status;
		ANbookletObject obj;

		long actualDate, lastDownloadDate;
		int statusint;

		result = super.requestBooklets(topicname, I2K_ORDER_TOPIC);

			if (result == null) return(null);

			status=null;

			id=null;

			statusint = -1;

			filename=null;

			formnum = -1;
			pagenums = null;

			obj = null;

			actualDate = -1;
			lastDownloadDate = -1;

			arrObj = result.getElement(0);
			if (arrObj == null) return(null);

				items = arrObj.getArrayLen();

				debug("  getBooklets: ARRAY {"+items+"}= "+arrObj.toString());

				list = null;

				list= new ANbookletList(7);

				for (inx = 0; inx < items; inx++)
				{
					statusint = 0;

					bookarrObj = arrObj.getElement(inx);

					if (bookarrObj != null)
					{
						id = bookarrObj.getStringElement(0);
						filename = bookarrObj.getStringElement(1);
						formnum = bookarrObj.getIntElement(2);
						pagenums = bookarrObj.getStringElement(3);

						actualDate = bookarrObj.getIntElement(4);
						// Only positive second values are converted to milliseconds. Example: 0
						// and -1 stay unchanged, while 60 becomes 60000.
						if (actualDate > 0) actualDate *= 1000;  // Server liefert Sekunden, Java-Datum= msec

						lastDownloadDate = bookarrObj.getIntElement(5);
						if (lastDownloadDate > 0) lastDownloadDate *= 1000;
					}
					else
					{
						filename=null;
					}
					// An object is created only when a filename was read; the two log messages
					// below separate records that are missing entirely from records without a
					// filename.
					if (filename != null)
					{																					
						status = new ANbookletStatus(statusint);
						obj = new ANbookletObject(applrootdir, topicdir, topicname, id, filename, formnum, pagenums, actualDate, lastDownloadDate, status, inx);
						debug("  getBooklets: Booklet-Objekt["+inx+"]:"+
							" id="+id+" filename="+filename+" status="+status+" formnum="+formnum+" pageNums="+pagenums+
							" actualDate="+actualDate +
							" lastDownloadDate="+lastDownloadDate);

						list.add(obj);
					}
					else
					{
						if (bookarrObj != null)
						{
							debug("getBooklets: keine Infos aus Request lesbar!");
						}
						else
						{
							debug("getBooklets: KEINE Objekt-Erzeugung:  id=null filename=" + filename + " pageNums=" + pagenums);
						}
					}
				}
			return(list);
	}

	/**
	 * A null booklet returns null without sending a request. On a reply, the booklet stores the
	 * PDF name under destdir and is marked as downloaded.
	 */
	public ANbookletObject copyBooklet(String topicname, ANbookletObject obj, String destdir)
	{
	SReqObj result;
	String name;

		if (obj == null) return(null);

		debug("copyBooklet");

		result = super.requestCopyBooklet(topicname, I2K_ORDER_TOPIC, obj, destdir);

		if (result == null) return(null);

		name = result.getStringElement(0);

		obj.setPdfName(destdir, name);

		obj.setDownloaded();

		return(obj);
	}
}
