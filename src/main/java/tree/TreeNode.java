/*
 * A node of a general tree that holds a user object, a parent link and a child list created on the
 * first add. It records its depth, its 1-based position among its siblings and an expanded flag.
 * add fills in these values for the child. The navigation methods compare nodes by identity, and
 * searchTopic does a depth-first search for a topic by unique id.
 */
package tree;

import java.util.ArrayList;

import objects.ANtopicObject;

public class TreeNode
{
	private final static String sectionN = "TreeNode";
	private TreeNode parent;
	/**
	 * Null until the first add; isLeaf depends on this, so clearChilds turns the node back into a
	 * leaf.
	 */
	private ArrayList childs = null;
	private Object obj;
	/**
	 * Set only by add, as the child count plus one; it is not renumbered later.
	 */
	private int count = 0;
	private int level = 0;
	private boolean expanded = false;
	
	
    public TreeNode(Object obj)
    {
		this.obj = obj;
		this.childs = null;
		this.parent = null;
		this.expanded = false;
    }
    
    
	/**
	 * For a parent at level 2 that already has 3 children, the new child gets level 3 and count 4.
	 * Descendants that were added to the child earlier keep their old levels.
	 */
	public void add (TreeNode newChild)
    {
        newChild.setLevel(this.level + 1);
        newChild.setCount(this.getChildCount()+1);
		newChild.setParent(this);
		if (childs == null) {
			childs = new ArrayList();
		}	
		childs.add(newChild);
    }
	
	
	public void clearChilds ()
		{ childs = null; }
	
	
	/**
	 * The list object itself is shared, not copied, and the children's parent links still point to
	 * from.
	 */
	public void assignChilds (TreeNode from)
		{ childs = from.childs; }
	
	
	public TreeNode getRoot ()
	{
		if (parent != null)
			{return parent.getRoot();}
		
		return this;
	}
	
	
	public ArrayList getChilds()
	{
        return childs;
	}


	public ArrayList getSiblings()
	{
		if (parent == null) {return null;}
		return parent.getChilds();
	}


	/**
	 * Returns null for a root node and for the last child. The search compares by identity, so an
	 * equal but distinct node does not match.
	 */
	public TreeNode nextSibling()
	{
		ArrayList siblings = getSiblings();
		if (siblings == null) {return null;}

		TreeNode sib = null;
		for(int i=0; i<siblings.size(); i++)
		{
			sib = (TreeNode)(siblings.get(i));
			if ((sib != null) && (sib == this))
			{
				if (i < (siblings.size()-1))
					{return (TreeNode)(siblings.get(i+1));}
			}
		}
		return null;
	}


	public Object getUserObject()
	{
		return obj;
	}

	public void setCount(int count)
	{
		this.count = count;
	}

	public int getCount()
	{
		return count;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public int getLevel()
	{
		return level;
	}

	
	
	
	public void expand() {expanded = true;}
	
	public void collapse() {expanded = false;}
	
	public boolean getExpanded() {return expanded;}
	
	public int getChildCount()
	{
		if (childs == null)
		     {return 0;}
		return childs.size();
	}
	
	
	public void setParent(TreeNode parent) {this.parent = parent;}
	
	
	public TreeNode getParent()
	{
		return parent;
	}
	
	
	public TreeNode getChildAt(int index)
	{
		// A negative index is not guarded, except that getLastChild on a leaf passes -1 while the
		// list is null and so gets null.
		if ((childs != null) && (index < childs.size()))
			{return (TreeNode)(childs.get(index));}
		
		return null;
	}
	

	public TreeNode getFirstChild()
		{return getChildAt(0);}
	

	public TreeNode getLastChild()
		{return getChildAt(getChildCount()-1);}
	

	public int getIndex(TreeNode child)
	{
		TreeNode node;
		if ((childs == null) || (child == null))
			{return -1;}
		
		for(int index=0; index<childs.size(); index++)
		{
			node = getChildAt(index);
			if (node == child)
				{return index;}
		}
		return -1;
	}
	
	
	/**
	 * Checks this node's own object first, then recurses into the children in order and returns
	 * the first match. topicID must be non-null whenever a topic object is reached.
	 */
	public ANtopicObject searchTopic(String topicID)
	{
		if (obj instanceof ANtopicObject) {
			ANtopicObject topicObj = (ANtopicObject)obj;
			String id = topicObj.getUniqueID();
			if (topicID.equals(id)) return topicObj;
		}
		if (childs == null) return null;

		Object obj;
		TreeNode treeNode;
		ANtopicObject topicObj;
		int max = childs.size();
		for (int i=0; i<max; i++) {
			obj = childs.get(i);
			if (obj instanceof TreeNode) {
				treeNode = (TreeNode)obj;
				topicObj = treeNode.searchTopic(topicID);
				if (topicObj != null) return topicObj;
			}
		}
		return null;
	}
	
	
	public boolean isLeaf()
		{return (childs == null);}
	

	public boolean isRoot()
		{return (parent == null);}
	

	public String toString()
	{
		return (obj == null) ? "null" : obj.toString();
	}

}
