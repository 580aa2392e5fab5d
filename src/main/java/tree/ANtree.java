/*
 * Keeps a tree of folder nodes for one topic and renders it as HTML. The constructor builds the
 * root folder object and its page pool. Each createNodes call adds or updates one branch along a
 * "/"-separated description path and then re-sorts the whole tree. activate, activateNextNode and
 * activateNode set the actual node and its sorted child list (levelNodes). toHtmlForActualLevel
 * renders only after one of these has run; toHtmlAsTree renders every level from the root's
 * children. hasRemoved, hasNew and differs compare two trees by node name, and sync carries the
 * actual node and the expand states over to another tree.
 */
package tree;

import dradanix.ANpagePool;

import base.ANbase;
import base.ANlogger;
import base.ANpools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import objects.ANtopicObject;
import objects.ANtreeFolderObject;

@SuppressWarnings("serial")
public class ANtree extends ANtopicObject {
    
    /**
     * Prefix written before every message that the debug, debug_force and error helpers pass to
     * ANlogger.
     */
    private static final String sectionN = "ANtree";

    /**
     * Session and user ID feed ANpagePool.getPagePoolID, both for the root pool in the constructor
     * and for each new node's pool in createNodes.
     */
    String  sessionID=null;
    String  userID=null;
    /**
     * Chooses how the constructor names the root and builds id; copyRoot passes it on to the copy.
     */
    boolean withSeparateSubTreeRQs = true;
    int    nodeNum=-1;
    /**
     * Root node; its user object is the ANtreeFolderObject built in the constructor, and
     * createNodes hangs every branch below it.
     */
    TreeNode root=null;
    /**
     * Identifier returned by getDesc and toString and checked by hasId; getDisplayID strips the
     * server suffix from it again.
     */
    String id="";
    /**
     * Node chosen by activate, activateNextNode or activateNode; null until one of them runs, and
     * several getters then fall back to root.
     */
    TreeNode    actualNode=null;
    /**
     * Child list of actualNode, sorted by sort(); toHtmlForActualLevel renders one table row per
     * entry.
     */
    ArrayList  levelNodes=null;
    
    /**
     * 0 sorts by description A-Z, 1 sorts Z-A; any other value falls back to A-Z in
     * sort(ArrayList).
     */
    private int sort = 0;
    /**
     * Read only in createNodes: new nodes are expanded when true and collapsed when false.
     */
    boolean startWithAllExpanded = false;

    // ------------------------
    // Konstruktor
    // ------------------------
    public ANtree(String sessionID, String userID,
                  String serverName, String topicname, String topicdesc, int property, String cc, String bcc, String multiuser, boolean booklets, 
                  String companyname, int displayMode, boolean withSeparateSubTreeRQs, 
                  long deadlineTime, long firstTradeTime, int count) {
        // The superclass receives the raw topicname and topicdesc, so super.getDesc() (used by
        // copyRoot) still reads them even though this class's getDesc returns id.
        super(serverName,topicname,topicdesc,property,cc,bcc,booklets,companyname,true,deadlineTime,firstTradeTime,count);
        super.setMultiuserMailAdr(multiuser);
        this.sessionID = sessionID;
        this.userID    = userID;
        this.withSeparateSubTreeRQs = withSeparateSubTreeRQs;
		String desc = "";
		String cuttedtopicname = "";
		// With separate subtree requests the root takes the full name and description. Otherwise
		// both are derived from the tail of topicname, as in the example below.
		if (this.withSeparateSubTreeRQs) {
			debug("Konstruktor, withSeparateSubTreeRQs=true");
			desc = topicdesc;
			cuttedtopicname = topicname;
		} else {
			debug("Konstruktor, withSeparateSubTreeRQs=false");
			// Example: topicdesc "a/b" has 2 parts, so topicname "x/y/z/w" is cut to "x/y". The
			// root name becomes "x/y" and its description becomes the last part, "y", with no
			// server suffix because the server argument is "".
			desc = getRootId(topicdesc, topicname, "");
			cuttedtopicname = getTreeBasepath(topicdesc, topicname);
		} // if (this.withSeparateSubTreeRQs) 
		debug("Konstruktor, ->new  ANtreeFolderObject (name="+cuttedtopicname+", "
                    + " desc=" + desc + ")");
        ANtreeFolderObject obj = new ANtreeFolderObject(serverName,cuttedtopicname,desc,property,cc,bcc,multiuser,booklets,companyname,
                                                        true, deadlineTime,firstTradeTime,count);
        // Display modes 0 and 1 are kept; any other value is stored as 2. createNodes applies the
        // same mapping.
        if (displayMode==0)
            obj.setDisplayMode(0);
        else if (displayMode==1)
            obj.setDisplayMode(1);
        else
            obj.setDisplayMode(2);
        obj.setDisplayColor(-1,-1,-1);  // no colour (""), as compared by differs()
        // The pool ID is keyed on the cut topic name, so two trees with the same session, user,
        // server and cut name share one pool.
        String poolID=ANpagePool.getPagePoolID(sessionID,userID,serverName,cuttedtopicname,2);
        debug("Konstruktor, -> poolID="+poolID);
        obj.setPoolID(poolID);
        // A pool is only created and registered when ANpools has none under this ID, so rebuilding
        // a tree (e.g. by copyRoot) reuses the existing pool.
        if (ANpools.search(poolID)==null) {
            ANpagePool datapool=new ANpagePool(this.sessionID,poolID,ANpools.getName());
            ANpools.register(datapool);
        }
        root = new TreeNode(obj);
        // The id always ends in ":" + serverName when serverName is non-empty, and getDisplayID
        // strips that part again.
        if (this.withSeparateSubTreeRQs) {
        // Example: topicdesc "a/b" and server "srv" give id "a/b:srv".
        id = getRootId(topicdesc,serverName); 
        } else {
        // Example: topicdesc "a/b", topicname "x/y/z/w" and server "srv" give id "y:srv".
        id = getRootId(topicdesc,topicname,serverName);     
        }
    } // ANtree

    
    
    
//  -----------------------------------------------------------------------------
    //** set the actual session ID
//	-----------------------------------------------------------------------------
    @Override
	public void setSessionID(String sessionID) {
        // Only page pools created after this call, in createNodes, use the new ID; the root's pool
        // ID is already fixed.
        this.sessionID = sessionID;
    }
//	-----------------------------------------------------------------------------
    //** set the actual user ID
//	-----------------------------------------------------------------------------
    @Override
	public void setUserID(String userID) {
        this.userID = userID;
    }
//	-----------------------------------------------------------------------------
    //** set, if each tree level should be represented in a separate subtree request
//	-----------------------------------------------------------------------------
    @Override
	public void setWithSeparateSubTreeRQs(boolean withSeparateSubTreeRQs) {
        // After construction this flag is read only by copyRoot; the existing root and id are not
        // rebuilt.
        this.withSeparateSubTreeRQs = withSeparateSubTreeRQs;
    }
//	-----------------------------------------------------------------------------
    //** copy the root tree node into a new tree
//	-----------------------------------------------------------------------------
    public ANtree copyRoot(int displayMode) {
        // Builds a fresh tree with only a root node and no children, using the stored name and
        // description from the superclass (super.getDesc() bypasses the override that returns id).
        // Only the display mode can differ from this tree.
        ANtree tree = new ANtree(this.sessionID
                                ,this.userID
                                ,super.getServerName()
                                ,super.getName()
                                ,super.getDesc()
                                ,super.getProperty()
                                ,super.getCC()
                                ,super.getBCC()
                                ,super.getMultiuserMailAdr()
                                ,super.getBooklets()
                                ,super.getCompanyName()
                                ,displayMode
                                ,withSeparateSubTreeRQs
                                ,super.getDeadlineTime()
                                ,super.getFirstTradeTime()
                                ,super.getCount()
                                ); 
        
        return tree;
    } // copyRoot(int displayMode)

	/**
	 * Logging helpers; each one prefixes the message with sectionN before passing it to ANlogger.
	 */
	private static void debug(String s) {
        ANlogger.debug(sectionN + ": " + s);
    } // debug(String)

	private static void debug_force(String s) {
        ANlogger.debug_force(sectionN + ": " + s);
    } // debug_force(String)

    private static void error(String s) {
        ANlogger.error(sectionN + ": " + s);
    } // error(String)

	//	-----------------------------------------------------------------------------
	// ** direkten Kindknoten anhand des Namens suchen
	//	-----------------------------------------------------------------------------
    private TreeNode findChild(TreeNode actual, String topicname) {
        // Looks only at the direct children of actual and compares the folder object's name (the
        // cut topic name, not the description). Nodes, objects or names that are null are skipped,
        // and the first match in child order wins.
        if (actual==null) return null;
        for (int i=0; i<actual.getChildCount(); i++) {
            TreeNode travel = actual.getChildAt(i);
            if (travel==null)              continue;
            ANtopicObject obj = (ANtopicObject)travel.getUserObject();
            if (obj==null)                 continue;
            if (obj.getName()==null)       continue;
            if (obj.getName().equals(topicname)) return travel;
        } // for i
        return null;
    } // findChild(TreeNode, String)

    //	-----------------------------------------------------------------------------
	// recursive depth-first search for a node by name
	//	-----------------------------------------------------------------------------
    private TreeNode find(TreeNode curr, String id) {
        // Pre-order depth-first search: the node itself is tested first, then each child subtree
        // in order, and the first node whose name equals id is returned.
        if (curr==null)  {
            debug("find, curr=null");
            return null;
        }
        ANtopicObject currobj = (ANtopicObject) curr.getUserObject();
        if (currobj.getName()!=null && currobj.getName().equals(id))
            return (curr);
        TreeNode c = null;
        for (int i=0; i<curr.getChildCount(); i++) {
            c = find(curr.getChildAt(i), id);
            if (c!=null) {
                debug("...found!");
                return (c);
            }
        }
        return null;
    } // find(TreeNode, String)

    /**
     * Searches the whole tree from root by name. hasRemoved, hasNew, differs and sync rely on it
     * to match nodes between two trees.
     */
    public TreeNode findNode(String id) {
        if (root==null) {
            return null;
        }
        debug("findNode, searching for node w/ id="+id);
        return find(root, id);
    } // findNode(String)

	//	-----------------------------------------------------------------------------
	// ** Topic ueber die ID suchen
	//	-----------------------------------------------------------------------------
    public ANtopicObject searchTopic(String topicID) {
        if (root!=null)
            return root.searchTopic(topicID);
        else
            return null;
    } // ANtopicObject searchTopic(String)

    /**
     * Debug formatting only: {"a","b"} becomes "[a] [b] ".
     */
    private String SplittedToString(String[] s) {
        String str="";
        for (int i=0; i<s.length; i++)
            str = str + "[" + s[i] +"] ";
        return (str);
    } // SplittedToString(String[])

    //	-----------------------------------------------------------------------------
	// remove the last cutCount "/"-separated parts from the name
	//	-----------------------------------------------------------------------------
    private static String cutNameFromTail(String topicname, int cutCount) {
        // Each step drops the text from the last "/" onward. Example: "x/y/z" with cutCount 2
        // gives "x". Once no "/" is left the name becomes "", so "x/y" with cutCount 3 gives "". A
        // cutCount of 0 returns the name unchanged.
        String name = topicname;
        for (int i=0; i<cutCount; i++) {
            if (name.lastIndexOf("/") > -1) {
				name = name.substring(0, name.lastIndexOf("/"));
			} else {
				name = "";
			}
        }
        return name;
    } // cutNameFromTail(String, int)

    //	-----------------------------------------------------------------------------
	// append ":" + server to the root name, unless already present
	//	-----------------------------------------------------------------------------
	public static String getRootId(String rootname, String topicserver) {
        // The suffix is skipped when topicserver is null or empty, or when ":"+topicserver already
        // occurs anywhere in rootname. Example: ("a/b", "srv") gives "a/b:srv", and ("a/b:srv",
        // "srv") stays "a/b:srv".
        if (topicserver!=null && !topicserver.equals("") && rootname.lastIndexOf(":"+topicserver)<0)
            return rootname + ":" + topicserver;
        else
            return rootname;
    } // getRootId(String, String)

	/**
	 * Cuts as many tail parts from topicname as topicdesc has parts, then keeps the last remaining
	 * part. String.split drops trailing empty strings, so "a/b/" counts 2 parts, and "" counts 1.
	 */
	public static String getRootId(String topicdesc, String topicname, String topicserver) {
		String[] path = topicdesc.split("/");
		int cutCount = path.length;
		String cutted = cutNameFromTail(topicname, cutCount);
		
		// If no "/" is left, lastIndexOf gives -1 and the whole cut name is kept; an empty cut
		// name stays "".
		cutted = cutted.substring(cutted.lastIndexOf("/")+1);
		
		return getRootId(cutted, topicserver);
    } // getRootId(String, String, String)

	/**
	 * Same cut as getRootId(String, String, String) but keeps the full remaining path. Example:
	 * ("a/b", "x/y/z/w") gives "x/y".
	 */
	private static String getTreeBasepath(String topicdesc, String topicname) {
		String[] path = topicdesc.split("/");
		int cutCount = path.length;
        return cutNameFromTail(topicname, cutCount);
    } // getTreeBasepath(String, String)

    //	-----------------------------------------------------------------------------
	// create (or update) the folder nodes along the "/"-separated topicdesc path
	//	-----------------------------------------------------------------------------
	public void createNodes(String topichostname, String topicname, String topicdesc,
                            int prop, String cc, String bcc, String multiuser, boolean hasBooklets, 
                            String companyName, int displayMode, int edition, int r, int g, int b,
                            long deadlineTime, long firstTradeTime, int count) {
        // Each description part becomes one level below root. An existing child is matched by its
        // cut topic name and reused; otherwise a new folder node is added. Properties are applied
        // to the node of every level, and fully only to the last one.
        debug("createNodes, topicname=" + topicname);
        debug("             topicdesc=" + topicdesc);
        String[] path = topicdesc.split("/");
        debug("    splitted topicdesc, path=" + SplittedToString(path) + ".");
        TreeNode travel = root;
        for (int level=0; level<path.length; level++) {
            String name = path[level];
            debug("    name ["+level+"]=" + name);

            // Deeper levels cut fewer parts from topicname. Example: topicdesc "A/B/C" and
            // topicname "t/u/v/w" give "t/u" at level 0, "t/u/v" at level 1 and "t/u/v/w" at level
            // 2.
            int cutCount = path.length-level-1;
            String cuttedtopicname = cutNameFromTail(topicname, cutCount);
            
			// An empty part, as from "A//C", is skipped without moving travel, so the next part's
			// node is attached under the current node.
			if (name==null)          continue;
            if (name.equals(""))     continue;
			ANtreeFolderObject obj=null;
            debug("    findChild for " + name + " in childs of "+ travel + "...");
            // Matching is by cut topic name, so two calls whose topicname shares a prefix reuse
            // the same intermediate folder nodes even when their descriptions differ.
            TreeNode c = findChild(travel, cuttedtopicname);
            if (c==null) {
                debug("    no child named " + name + " found, generating new one...");
                debug("    ...using topicname ["+cuttedtopicname+"]...");
                obj = new ANtreeFolderObject(topichostname
                                        ,cuttedtopicname
                                        ,name
                                        ,prop
                                        ,cc
                                        ,bcc
                                        ,multiuser
                                        ,hasBooklets
                                        ,companyName,true
                                        ,deadlineTime
                                        ,firstTradeTime
                                        ,count);
                } else {
                    debug("    found child " + name + "!");
                    obj = (ANtreeFolderObject) c.getUserObject();
                    
                }
            // Display mode and colour are set on every node along the path, including existing
            // intermediate nodes, so the latest call's colour overwrites earlier ones there.
            if (obj!=null)  {
                if      (displayMode==0)
                            obj.setDisplayMode(0);
                else if (displayMode==1)
                            obj.setDisplayMode(1);
                else        obj.setDisplayMode(2);
                obj.setDisplayColor(r,g,b);
                // Only the node for the final part receives edition, property, mail addresses,
                // booklets, company name, times and count.
                if (level==path.length-1) {  // if last level reached => set all params
                    if      (displayMode==0)
                                obj.setDisplayMode(0);
                    else if (displayMode==1)
                                obj.setDisplayMode(1);
                    else        obj.setDisplayMode(2);
                    obj.setDisplayColor(r,g,b);
                    obj.setEdition(edition);
                    obj.setProperty(prop);
                    obj.setCC(cc);
                    obj.setBCC(bcc);
                    obj.setBooklets(hasBooklets);
                    obj.setMultiuserMailAdr(multiuser);
                    obj.setCompanyName(companyName);
                    obj.setDeadlineTime(deadlineTime);
                    obj.setFirstTradeTime(firstTradeTime);
                    obj.setCount(count);
                } // if level
            } // if obj!=null
            // New nodes get their own page pool for their cut name, registered as in the constructor.
            if (c==null) {
                String poolID=ANpagePool.getPagePoolID(this.sessionID,this.userID,topichostname,cuttedtopicname,2);
                obj.setPoolID(poolID);
                if (ANpools.search(poolID)==null) ANpools.register(new ANpagePool(this.sessionID,poolID,ANpools.getName()));
                c = new TreeNode(obj);
                // A new node's initial expand state comes from startWithAllExpanded; reused nodes
                // keep their current state.
                if (startWithAllExpanded) c.expand();
                else              c.collapse();
                debug("    and adding new child node " + name + "...");
                travel.add(c); 
            } // if c==null
            // Descend into the matched or newly added node so the next part is looked up among its
            // children.
            travel = c;
        } // for ...
        debug("...done [createNodes].");
        // The whole tree is re-sorted by the current sort order after each call, so callers need
        // not sort after adding nodes.
        sortTree(root);
    } // createNodes(String, String, String, ...)

	public void clearChilds() {
        root.clearChilds();
    } // clearChilds()

	public void assignChildsFrom(ANtree root) {
    	this.root.assignChilds(root.getRoot());
    } // assignChildsFrom(ANtree)

	/**
	 * Compares against id including any ":"+server suffix, so a display ID without the suffix does
	 * not match.
	 */
	public boolean hasId(String id) {
        return (this.id.equals(id));
    } // hasId(String)
    
	/**
	 * True when there is no root or the root has no children.
	 */
	public boolean withoutChilds() {
        return (root==null || root.isLeaf());
    } // withoutChilds()
    
    @Override
	public int getTopicType() {
        return 2;
    } // getTopicType()
    
    @Override
	public String getDesc() {
        // Returns id instead of the topic description, so callers see the server-suffixed root
        // identifier.
        return id;
    } // getDesc()
    
	@Override
	public int getDisplayMode() {
        // Taken from the root folder object; 0 when the tree has no root object.
        if (root!=null && root.getUserObject()!=null)
            return ((ANtreeFolderObject)root.getUserObject()).getDisplayMode();
        else
            return 0;
    } // getDisplayMode()
    
	@Override
	public String getBubbleHelp(String lang, int column) {
        if (root!=null && root.getUserObject()!=null)
            return ((ANtreeFolderObject)root.getUserObject()).getBubbleHelp(lang, column);
        else
            return "";
    } // getBubbleHelp(String, int)
    
	@Override
	public String getDisplayID() {
        // return everything except the hostname part
        int cut = id.lastIndexOf(":" + getServerName());
        // Cuts at the last ":"+serverName. Example: id "a/b:srv" with server "srv" gives "a/b".
        // The id is returned unchanged when the server name is "" or the suffix is absent.
        return ("".equals(getServerName()) || cut < 0) ? id : id.substring(0, cut);
    } // getDisplayID()

	/**
	 * Resets the actual node to root and loads and sorts its child list; does nothing without a
	 * root.
	 */
	public void activate() {
        if (root==null) return;
        actualNode = root;
        levelNodes = actualNode.getChilds();
        sort();
    } // activate()

	/**
	 * Moves one level down by child name; a missing root selection is first set by activate. On
	 * failure the actual node and levelNodes stay as they were.
	 */
	public boolean activateNextNode(String id) {
        if (actualNode==null) activate();
        TreeNode c = findChild(actualNode, id);
        if (c==null) return false;
        actualNode = c;
        levelNodes = actualNode.getChilds();
        sort();
        return true;
    } // activateNextNode(String)

	/**
	 * Searches the whole tree, not only the children of the actual node; on failure it logs an
	 * error and leaves the actual node unchanged.
	 */
	public boolean activateNode(String id) {
        if (actualNode==null) activate();
        TreeNode c = findNode(id);
        if (c==null) {
            error("activateNode, " + id + " not found!");
            return false;
        }
        actualNode = c;
        levelNodes = actualNode.getChilds();
        sort();
        return true;
    } // activateNode(String)
    
	public boolean activeNodeIsLeaf() {
        return (actualNode!=null && actualNode.isLeaf());
    } // activeNodeIsLeaf
    
	/**
	 * Returns the root's object when nothing has been activated, or null when there is no root
	 * either.
	 */
	public ANtopicObject getActualNode() {
        if (actualNode==null) {
            if (root==null) return null;
            return (ANtopicObject)(root.getUserObject());
        } else
            return (ANtopicObject)(actualNode.getUserObject());
    } // getActualNode()

	public TreeNode getRoot() {
        if (root==null) return null;
        return root;
    } // getRoot()

	/**
	 * Falls back to root when nothing has been activated, so getHtmlForChilds marks nodes against
	 * root in that case.
	 */
	public TreeNode getActual() {
        if (actualNode==null)       return getRoot();
        return actualNode;
    } // getActual()

	/**
	 * False when either node has no user object; otherwise the result depends only on the names.
	 */
	private static boolean equalNm(TreeNode n1, TreeNode n2) {
        ANtopicObject o1=(ANtopicObject)(n1.getUserObject());
        ANtopicObject o2=(ANtopicObject)(n2.getUserObject());
        return (o1!=null && o2!=null && o1.getName().equals(o2.getName()));
    } // equalNm(TreeNode, TreeNode)

	/**
	 * Also true when no node has been activated or there is no root.
	 */
	public boolean isRootNode() {
        if (actualNode==null || root==null || actualNode==root)
            return true;
        return false;
    } // isRootNode()

	public String getActualLevel() {
        return getPathID();
    } // getActualLevel()

	/**
	 * The actual node's name, i.e. its cut topic name, or "" before activation.
	 */
	public String getPathID() {
        if (actualNode==null || actualNode.getUserObject()==null)
            return "";
        debug("getPathID: returned pathID="+((ANtreeFolderObject)actualNode.getUserObject()).getName());
        return (((ANtreeFolderObject)actualNode.getUserObject()).getName());
    } // getPathID() 

    //	-----------------------------------------------------------------------------
	// descriptions from the root down to the actual node, joined by delimiter
	//	-----------------------------------------------------------------------------
	public String getDescPath(String delimiter) {
        // Walks from the actual node up through every parent, root included, prepending each
        // description. Example: root "R", child "A" and actual "B" give "R - A - B" with the
        // default delimiter.
        if (actualNode==null || actualNode.getUserObject()==null)
            return "";
        String path= ((ANtreeFolderObject)actualNode.getUserObject()).getDesc();
        TreeNode parent = actualNode.getParent();
        while (parent!=null) {
            if (parent.getUserObject()!=null) {
                String name = ((ANtreeFolderObject)parent.getUserObject()).getDesc();
                // While the path is still empty, the parent's description replaces it, so no
                // leading delimiter appears.
                if (path.equals(""))    path = name;
                else                    path = name + delimiter + path;
            }
            parent = parent.getParent();
        }
        return path;
    } // getDescPath(String)

   public String getDescPath() {
        return getDescPath(" - ");
    } // getDescPath()

    
//  -----------------------------------------------------------------------------
    //	suche alle Knoten, die im Baum newtree nicht mehr vorhanden sind
//  -----------------------------------------------------------------------------
    private ArrayList getNotFound(TreeNode node, ANtree newtree, ArrayList list) {
        // Recurses into the first child and the next sibling, so starting at root visits every
        // node. The node itself is checked after its children and later siblings.
        if (node==null) return (list);
        if (node.getFirstChild()!=null)
            list = getNotFound(node.getFirstChild(), newtree, list);
        if (node.nextSibling()!=null)
            list = getNotFound(node.nextSibling(), newtree, list);
    	ANtreeFolderObject obj = (ANtreeFolderObject)node.getUserObject();
        if (obj!=null) {
            String id = obj.getName();
            // Each lookup is a full search of the other tree, so the cost grows with the product
            // of both tree sizes.
            TreeNode n = newtree.findNode(id);
            if (n==null)
                list.add(obj);
        } // if (obj!=null)
        return (list);
    } // getNotFound(TreeNode, ANtree, ArrayList)
    
    /**
     * True when any node of this tree has no node with the same name in newtree.
     */
    public boolean hasRemoved(ANtree newtree) {
        ArrayList list = new ArrayList();
        list = getNotFound(root, newtree, list);
        return (list.size()>0);
    } // hasRemoved(ANtree)
    
    /**
     * Swaps the roles: true when newtree has any node whose name is missing in this tree.
     */
    public boolean hasNew(ANtree newtree) {
        ArrayList list = new ArrayList();
        list = getNotFound(newtree.getRoot(), this, list);
        return (list.size()>0);
    } // hasNew(ANtree)
    
    //	-----------------------------------------------------------------------------
    // vergleiche Eigenschaften der Knoten aus den Baeumen
    //	-----------------------------------------------------------------------------
    private static int compareProp(ANtreeFolderObject curobj, ANtreeFolderObject newobj) {
        // Returns 0 only when display colour, deadline time, first trade time and property all
        // match. Description, edition, mail addresses, booklets, company name and display mode are
        // not compared, so changes to them alone do not count.
        if (curobj.getDisplayColor().equals(newobj.getDisplayColor()) &&
        		curobj.getDeadlineTime() == 		newobj.getDeadlineTime() &&
        		curobj.getFirstTradeTime() == 		newobj.getFirstTradeTime() &&
        		curobj.getProperty() == 			newobj.getProperty() 
                ) 
            return 0;
        else
            return 1;
    } // compareProp(ANTreeFolderObject, ANTreeFolderObject)
    
    
    //	-----------------------------------------------------------------------------
    // true, if any node is missing in newtree or has different properties there
    //	-----------------------------------------------------------------------------
    private boolean differ(TreeNode node, ANtree newtree, boolean diff) {
        // Visits every node like getNotFound. A node missing from newtree sets diff; a found node
        // adds the result of compareProp. Once true, diff stays true for the rest of the walk.
        if (node==null) return (diff);
        if (node.getFirstChild()!=null)
            diff = differ(node.getFirstChild(), newtree, diff);
        if (node.nextSibling()!=null)
            diff = differ(node.nextSibling(), newtree, diff);
    	ANtreeFolderObject obj = (ANtreeFolderObject)node.getUserObject();
        if (obj!=null) {
            String id = obj.getName();
            TreeNode n = newtree.findNode(id);
            if (n!=null) {
                ANtreeFolderObject nobj = (ANtreeFolderObject)n.getUserObject();
                diff = diff || compareProp(obj, nobj)!=0;
            } // if (n!=null)
            else
                diff = true;
        } // if (obj!=null)
        return (diff);
    } // differ(TreeNode, ANtree, boolean)
    
    //	-----------------------------------------------------------------------------
    // copy the expanded/collapsed state of each node to the matching node in newtree
    //	-----------------------------------------------------------------------------
    private void tranferExpand(TreeNode node, ANtree newtree) {
        // For every node of this tree whose name exists in newtree, copies the expanded or
        // collapsed state onto that node; nodes found only in newtree keep their state.
        if (node==null) return;
        if (node.getFirstChild()!=null)
            tranferExpand(node.getFirstChild(), newtree);
        if (node.nextSibling()!=null)
            tranferExpand(node.nextSibling(), newtree);
    	ANtreeFolderObject obj = (ANtreeFolderObject)node.getUserObject();
        if (obj!=null) {
            String id = obj.getName(); 
            TreeNode n = newtree.findNode(id);
            if (n!=null)  {
                ANtreeFolderObject nobj = (ANtreeFolderObject)n.getUserObject();
              if (node.getExpanded())   n.expand();
              else                      n.collapse();
            } // if (n!=null)
        } // if (obj!=null)
    } // tranferExpand(TreeNode, ANtree)
    
    //	-----------------------------------------------------------------------------
    // zaehle die Knoten des Baums
    //	-----------------------------------------------------------------------------
    private int size(TreeNode node) {
        // Counts the node, its first-child subtree and its following siblings. Example: a root
        // with two children, one of which has a child, gives 4.
        int count = 0;
        if (node==null) return 0;
        if (node.getFirstChild()!=null)
            count = count + size(node.getFirstChild());
        if (node.nextSibling()!=null)
            count = count + size(node.nextSibling());
        count++;
        return count;
    } // size(TreeNode)
    
    public int size() {
        return size(root);
    } // size()
    
    public boolean differs(ANtree newtree) {
        // A different node count is reported at once without comparing properties.
        if (size(root)!=newtree.size()) {
            return true;
        }
        boolean diff = false;
        diff = differ(root, newtree, diff);
        return diff;
    } // differs(ANtree)
    
    private void syncExpands(ANtree newtree) {
        tranferExpand(root, newtree);
    } // syncExpands(ANtree)
    
    //	-----------------------------------------------------------------------------
    // activate the same node in newtree and take over the expand states
    //	-----------------------------------------------------------------------------
    public void sync(ANtree newtree) {
        // The actual node is carried over only when it is below root; otherwise newtree's actual
        // node is left as it is. A failed activation is logged, and the expand states are still
        // copied.
        if (actualNode!=null && actualNode!=root) {
            String id = ((ANtreeFolderObject)actualNode.getUserObject()).getName();
            if (!newtree.activateNode(id))
                error("sync, activation of id=" + id +" failed!");
        }
        syncExpands(newtree);
    } // sync(ANTree)
    
	/**
	 * Debug text for the actual node; shows " null" before activation.
	 */
	public String acNode() {
		return(" " + actualNode);
    } // acNode()

    // ---------------------------------------------------
    static final Comparator cmpByNameAZ = new Comparator() {
      // Case-insensitive ordering by description. After lower-casing it gives the same result as
      // String.compareTo: the difference of the first differing characters, else the length
      // difference. Example: "abc" vs "abd" gives -1, and "ab" vs "abc" gives -1.
      public int compare(Object o1, Object o2) {
       TreeNode to1 = (TreeNode)o1;
       ANtreeFolderObject po1 = (ANtreeFolderObject)to1.getUserObject();
       TreeNode to2 = (TreeNode)o2;
       ANtreeFolderObject po2 = (ANtreeFolderObject)to2.getUserObject();
       String n1 = po1.getDesc().toLowerCase();
       String n2 = po2.getDesc().toLowerCase();
       
        // compare char by char, ignoring case; returns the difference
        if (n1.equals(n2)) return 0;
        int len1 = n1.length();
        int len2 = n2.length();
        int n = Math.min(len1, len2);
        for (int i=0;i < n;i++) {
            char c1 = n1.charAt(i);
            char c2 = n2.charAt(i);

            if (c1 != c2) {
                return c1 - c2;
            }
        }
        return (len1 - len2);
      }
    }; // cmpByNameAZ
    
    // ---------------------------------------------------
    static final Comparator cmpByNameZA = new Comparator() {
      // Mirror of cmpByNameAZ: both the character difference and the length difference are
      // negated, so "abd" sorts before "abc" and "abc" before "ab".
      public int compare(Object o1, Object o2) {
       TreeNode to1 = (TreeNode) o1;
       ANtreeFolderObject po1 = (ANtreeFolderObject) to1.getUserObject();
       TreeNode to2 = (TreeNode) o2;
       ANtreeFolderObject po2 = (ANtreeFolderObject) to2.getUserObject();
       String n1 = po1.getDesc().toLowerCase();
       String n2 = po2.getDesc().toLowerCase();
        // compare char by char, ignoring case; returns the difference
        if (n1.equals(n2)) return 0;
        int len1 = n1.length();
        int len2 = n2.length();
        int n = Math.min(len1, len2);
        for (int i=0;i < n;i++) {
            char c1 = n1.charAt(i);
            char c2 = n2.charAt(i);

            if (c1 != c2) {
                return c2 - c1;    // <= hier der Unterschied: ZA statt AZ
            }
        }
        return (len2 - len1);
      }
    }; // cmpByNameZA    
    
    //	-----------------------------------------------------------------------------
    // sort the given nodes according to the chosen sort order (0: A-Z, 1: Z-A)
    //	-----------------------------------------------------------------------------
    @SuppressWarnings("unchecked")
	public void sort(ArrayList levelNodes) {
      // Sorts the given list in place with a stable sort; a null list is ignored.
      if (levelNodes==null) return;
      Comparator cmp = cmpByNameAZ;
      switch (sort) {
          case 0:
              cmp = cmpByNameAZ;
          break;
          case 1:
              cmp = cmpByNameZA;
          break;       
        // Values other than 0 and 1 keep the A-Z comparator chosen above.
        default:    // alles uebrige
      }
      if (cmp!=null)
          Collections.sort(levelNodes, cmp);
    } // sort(ArrayList)

    public void sort() {
      sort(levelNodes); 
    } // sort()
    
    /**
     * Re-sorts only the current levelNodes at once; other levels take the new order when sortTree
     * runs again in createNodes or when a node is activated.
     */
    public void setSortBy(int sort) {
      this.sort = sort;
      sort();
    } // setSortBy(int)
    
    public int getSortBy() {
        return sort;
    }  // getSortBy()  
    
    //	-----------------------------------------------------------------------------
    // to be called after creation of tree, to sort every hierachy level
    //	-----------------------------------------------------------------------------
    @SuppressWarnings("unchecked")
	private void sortTree(TreeNode node) {
        // Sorts each node's child list, then recurses through first child and next sibling so
        // every level below node is sorted.
        if (node==null) return;
        sort(node.getChilds());
        if (node.getFirstChild()!=null)
            sortTree(node.getFirstChild());
        if (node.nextSibling()!=null)
            sortTree(node.nextSibling());
    } // sortTree(TreeNode)

    
    /**
     * Builds a submit button whose name is the request parameter and whose value is the visible
     * label; a selected column gets its own CSS class and is underlined.
     */
    private String emitColumnSortSwitch(boolean sel, String name, String id) {
        String s = "";
        String classid="topic-column";
        if (sel)  classid = "topic-column-selected"; // underline chosen column heading
        if (sel)    s = s + "<u>";
        s = s + "<INPUT class=\""+ classid + "\"\n";
        s = s + "       name=\""+ id + "\"\n";
        s = s + "       value=\""+ name + "\"\n";
        s = s + "       type=\"submit\">\n";
        s = s + "</INPUT>\n";
        if (sel)    s = s + "</u>";
        return s;
    } // emitColumnSortSwitch(boolean, String, String)
    
    private String emitPageTableHead(String lang, boolean nodeTypeColumn, boolean uploadColumn) {
        String s = "";
        boolean sel=false;
        
        s = s + "<THEAD>\n";
        s = s + "<TR>\n";
        
        // Names koennen angeklickt werden um nach Namen sortieren zu koennen
        s = s + "<TD class=\"topic-header\">";
        s = s + " ";
        s = s + "</TD>";
        
        // Both sort orders are by name, so the name column is marked as selected for sort values 0
        // and 1.
        sel = getSortBy()==0 ||
              getSortBy()==1;
        s = s + "<TD class=\"topic-header\" align=\"center\" >";
        s = s + emitColumnSortSwitch(sel, getMsg(lang,"html.subfolder"), "sortByName");
        s = s + "</TD>";
        if (uploadColumn) {
            s = s + "<TD class=\"topic-header\">";
            s = s + "&nbsp;";
            s = s + "</TD>\n";
            }
        s = s + "</TR>\n";
        
        s = s + "</THEAD>\n";
        return s;
    } // emitPageTableHead(String, boolean, boolean)
    

    @SuppressWarnings("unchecked")
	private String getNodeColumns(TreeNode n, String lang, boolean nodeTypeColumn, boolean uploadColumn) {
    	// Builds one table row for a node: a display mode letter, the name cell and an optional
    	// upload cell, matching the header from emitPageTableHead.
    	ANtreeFolderObject obj=(ANtreeFolderObject)n.getUserObject();
    	String s    = "";
    	
    	s = s + "<TR class=\"topic-line\">\n";
    	s = s + "  <TD align=\"center\" title=\""+obj.getBubbleHelp(lang,ANtopicObject.SOLBEVIO_COLUMN)+"\">\n";
        // SP_SOLBEVIO shows "S" and SP_WEBCHECKVIEWER shows "V"; other display modes leave the
        // cell empty.
        if (obj.getDisplayMode()==ANtopicObject.SP_SOLBEVIO)
            s = s + "S";
        else if (obj.getDisplayMode()==ANtopicObject.SP_WEBCHECKVIEWER)
            s = s + "V";
    	s = s + "  </TD>\n";
        
        s = s + "  <TD align=\"center\" title=\""+obj.getBubbleHelp(lang,ANtopicObject.NAME_COLUMN)+"\">\n";
        // A leaf renders through its own toHtml; a folder with children becomes a submit button
        // named "selecttreenode:" plus its HTML-encoded unique ID.
        if (n.isLeaf()) {
            debug("getNodeColumns, isLeaf => selecttreenode:" + obj.getDesc());
            s = s + obj.toHtml();
        } else {
            debug("getNodeColumns, noLeaf => selecttreenode:" + obj.getDesc());
            String style="";
            String onMouseEvent="";
            // The background colour comes from this tree's statusColor(), not from the node's
            // object, so every folder button in the table shares it.
            String statusColor = statusColor();
			if (!statusColor.equals("")) {
				style="style=\"background-color:" + statusColor + ";\" ";
                    } 
            
            s = s + "  <INPUT class=\"folder-item\" "+style+onMouseEvent+"\n"
                  + "         name=\"selecttreenode:"+ANbase.encodeSpecCharsForHTML(obj.getUniqueID())+"\"\n"
                  + "         value=\""+ANbase.encodeSpecCharsForHTML(obj.getDesc())+"\"\n"
                  + "         type=\"submit\">\n"
                  + "  </INPUT>"
                  + "<br>\n";
            
        } // else [isLeaf()]
    	s = s + "</TD>\n";
        // The upload cell is emitted only with uploadColumn, keeping the row aligned with the
        // header.
        if (uploadColumn) {
            s = s + "  <TD align=\"center\" title=\""+obj.getBubbleHelp(lang,ANtopicObject.UPLOAD_COLUMN)+"\">\n";
            s = s + obj.getUploadName();
            s = s + "  </TD>\n";
            }
    	s = s + "</TR>\n";
    	
    	return s;
    } // getNodeColumns(TreeNode, String, boolean, boolean)

    private String getHeadingLabel() {
      String s  ="";
      String messid = "treefolderlist";
      // Uses the generic list label only when nothing is activated and id is null; an activated
      // node shows its description path, and otherwise the encoded id is shown.
      if (actualNode==null && id==null) {
		   s = getMsg("dradanix",messid);
       }
      else if (actualNode!=null)    {
         s = ANbase.encodeSpecCharsForHTML(getDescPath());
         }
     else                     {
         s = ANbase.encodeSpecCharsForHTML(id);
         }
     return s; 
    } // getHeadingLabel()

    public String toHtmlForActualLevel(String lang) {
    	StringBuffer  buf = new StringBuffer();
    	
    	boolean nodeTypeColumn = true;
        boolean uploadColumn   = true;
    	
    	// Returns "" until a node has been activated, because levelNodes is set only by
    	// activation.
    	if (actualNode!=null && levelNodes!=null) {
            
         buf.append("<h1>" + getHeadingLabel() + "</h1>");
     
    	 buf.append("<dl>");
    	 buf.append("<TABLE class=\"topic-table\"");
    	 buf.append("      border=\"1\" frame=\"box\" rules=\"all\">\n");
         
         buf.append(emitPageTableHead(lang, nodeTypeColumn, uploadColumn));
    	 buf.append("<TBODY>\n");
    	 
    	 // Rows follow levelNodes in their current sorted order; null entries are skipped.
    	 for (int i=0; i<levelNodes.size(); i++) {
    		TreeNode n = (TreeNode)levelNodes.get(i);
    		if (n!=null)
    	    buf.append(getNodeColumns(n, lang, nodeTypeColumn, uploadColumn));
    	 }
    	 
    	 buf.append("</TBODY>\n");
    	 buf.append("</TABLE>\n");
    	 buf.append("</dl>");
    	return buf.toString();
    	}
    	else return "";
    } // toHtmlForActualLevel(String)
    
    //	-----------------------------------------------------------------------------
    // render the nodes as nested <ul>/<li> lists (recursively)
    //	-----------------------------------------------------------------------------
    @SuppressWarnings("unchecked")
	private String getHtmlForChilds(ArrayList childs, boolean firstlevel, boolean clickactionWithJS) {
        // Builds one nested list level, recursing into each non-leaf child.
        StringBuffer buf = new StringBuffer();
        boolean expanded=false, selected=false;
        String id="", classstr="", idstr="";
        String sel = "";
        String nc = "";
        if (childs==null) return "";
        // Only the outermost list gets the class and the encoded display ID as id; inner lists
        // have neither.
        if (firstlevel) {
            classstr=" class=\"mktree\"";
            idstr   =" id=\"" + ANbase.encodeSpecCharsForHTML(getDisplayID()) + "\"";
        } else {
            classstr="";
            idstr   ="";
        }
        buf.append("      <ul"+classstr+idstr+">\n");
        idstr="";
        classstr="";
        for (int i=0; i<childs.size(); i++) {
            TreeNode n = (TreeNode)childs.get(i);
            if (n==null) continue;
            expanded = n.getExpanded();
            // A node is marked selected when its name equals that of the actual node, or of root
            // before activation.
            selected = (getActual()!=null && equalNm(getActual(), n));
            ANtreeFolderObject obj = (ANtreeFolderObject)n.getUserObject();
            classstr="";
            // Only an expanded non-leaf node gets the "liOpen" class.
            if (n.isLeaf()) classstr="";
            else if (expanded) classstr=" class=\"liOpen\"";
            else               classstr="";
            String encId=ANbase.encodeSpecCharsForHTML(obj.getUniqueID());
            id = " id=\"" + encId + "\"";
            if  (selected)       sel = " nodeselected=\"nodeselected\"";
            else                 sel = "";
            
            // The nodecolor attribute is written only for a non-null, non-empty display colour;
            // the root is stored with "" and so never carries one.
            if (obj.getDisplayColor()!=null && 
                !obj.getDisplayColor().equals(""))      nc = " nodecolor=\"" + obj.getDisplayColor() + "\"";
            else                                        nc = "";
            
            if (expanded) buf.append("        <li"+classstr+id+nc+sel+">\n");
            else          buf.append("        <li"+classstr+id+nc+sel+">\n");
            // A folder shows its encoded description followed by the list of its children.
            if (!n.isLeaf()) { 
                buf.append(ANbase.encodeSpecCharsForHTML(obj.getDesc()) + "\n");
                buf.append(getHtmlForChilds(n.getChilds(), false, clickactionWithJS));
            } else {
                // Leaves render their own HTML unless the click action is handled in script, in
                // which case only the encoded description is written.
                if (!clickactionWithJS)
                buf.append(obj.toHtml());
                else
                buf.append(ANbase.encodeSpecCharsForHTML(obj.getDesc()) + "\n");
            }
            buf.append("        </li>\n");
        } // for i
        buf.append("      </ul>\n");
        return buf.toString();
    } // getHtmlForChilds(ArrayList, boolean, boolean)
    
    /**
     * Without embedding, the list is wrapped in a heading and a one-cell table; embedded output is
     * the bare list.
     */
    public String toHtmlAsTree(boolean embedded, boolean clickactionWithJS) {
        StringBuffer buf = new StringBuffer();
        
        if (!embedded) {
            buf.append("<h1>" + getMsg("dradanix","treefolderlist") +": "+ ANbase.encodeSpecCharsForHTML(getDisplayID()) + "</h1>\n");
            buf.append("<table class=\"tree-table\"><tbody>\n");
            buf.append("<tr class=\"tree-line\">\n");
            if (!embedded)  buf.append("<td align=\"center\" title=\"\">\n");
            else            buf.append("<td align=\"left\" title=\"\">\n");
        } // embedded
                
        // Rendering starts at the root's children, so the root itself appears only through the
        // heading and the list's id.
        TreeNode start = root;
        buf.append(getHtmlForChilds(start.getChilds(),true, clickactionWithJS));
        
        if (!embedded) {
            buf.append("</td>");
            buf.append("</tr>\n");
            buf.append("</tbody></table>\n");
        } // embedded
        
        return buf.toString();
    } // toHtmlAsTree(boolean, boolean)
    
    @Override
    public String getNameDesc() {
        return getDisplayID();
    } // getNameDesc()

    @Override
    public String toHtml() {
        // Renders the whole tree as one folder button named "selecttreefolder:" plus its unique
        // ID, distinct from the "selecttreenode:" buttons of single nodes.
        String style="";
        String onMouseEvent="";
        String statusColor = statusColor();
        
        if (!statusColor.equals("")) {
			style="style=\"background-color:" + statusColor + ";\" ";
                    } 
        
        return "  <INPUT class=\"folder-item\" "+style+onMouseEvent+"\n"
               + "         name=\"selecttreefolder:"+ANbase.encodeSpecCharsForHTML(getUniqueID())+"\"\n"
               + "         value=\""+ANbase.encodeSpecCharsForHTML(getDisplayID())+"\"\n"
               + "         type=\"submit\">\n"
               + "  </INPUT>"
               + "<br>\n";
    } // toHtml()      
    
    @Override
	public String toString() {
        // Returns id including any ":"+server suffix, unlike getNameDesc.
        return id;
    } // toString()
    
    /**
     * Prints the node, then its first child four columns further in, then its following siblings
     * at the same indent. The indent is a prefix of the BLANK string.
     */
    private static void debugDumpNode(String BLANK,int indent,TreeNode node) {
      if (node==null) {
         debug_force(BLANK.substring(0,indent) + "NIL!");
         return;
      }
      debug_force(BLANK.substring(0,indent) + node.toString());
      if (node.getFirstChild()!=null)  debugDumpNode(BLANK,indent+4,node.getFirstChild());
      if (node.nextSibling()!=null)    debugDumpNode(BLANK,indent,node.nextSibling());
    } // debugDumpNode(String, int, TreeNode)

	/**
	 * Dumps the whole tree from root between two separator lines, or prints a note when there is
	 * no root.
	 */
	public void debugDump() {
      debug("--- Tree ["+getDisplayID()+"]: ---------------------");
      String BLANK = "                                                   ";
      if (root!=null) debugDumpNode(BLANK,0,root);
                 else debug_force("** Baum leer **");
      debug("--------------------------------------------------------------");
    } // debugDump() 

} // ANtree
