/*
 * Builds a horizontal CSS menu as a tree and renders it as nested HTML list markup. A caller
 * starts with openMenu and then adds items, links, separators, spacers, warning labels and raw
 * HTML under a cursor node. openSubmenu moves that cursor down a level and closeSubmenu moves it
 * back up; closeMenu must come before toHtml. Each entry is a TreeNode whose user object is an
 * ANmenuObject holding its type and texts. toHtml walks the tree depth-first through processChilds
 * and processNode, picking an emit method by type, and records a failure in the error code that
 * getError returns.
 */
package menu;

import base.ANlogger;

import tree.TreeNode;

public class ANmenu 
  {
  /* ============================================================================ */
  private static final String sectionN = "ANmenu";
  /**
   * openMenu clamps any root id into ROOT_ID1..ROOT_ID3, and the result becomes the suffix of the
   * outer ul id, for example cssmenu2.
   */
  public  static final int ROOT_ID1 = 1; 
  public  static final int ROOT_ID2 = 2; 
  public  static final int ROOT_ID3 = 3; 
  /**
   * root holds the whole tree, and actualNode is the cursor that every add method appends to. Both
   * stay null until openMenu runs, so an add call made before it throws a NullPointerException.
   */
  private TreeNode root;
  private TreeNode actualNode;
  /**
   * Set by openMenu to "cssmenu" plus the clamped root id, then stored in the root object and
   * written as the id of the outer ul element.
   */
  private String   id;
  /**
   * Set by closeMenu and cleared by openMenu. toHtml refuses to render a non-empty menu while this
   * is false.
   */
  private boolean  closed;
  /**
   * noIconSize switches icons to the menu-icon-img-nosize CSS class, and noLeftLine drops the
   * inline border style on the wrapping div. Both flags are one-way, since nothing here sets them
   * back to false.
   */
  private boolean noIconSize;
  private boolean noLeftLine; 
  public  static final int NO_ERROR = 0;
  public  static final int DEFINITION_ALREADY_CLOSED = 1;
  public  static final int MISSING_MENUCLOSE = 2;
  /**
   * Status of the last call. Java starts it at 0, which is NO_ERROR, and every builder method
   * resets it to that. Only toHtml sets MISSING_MENUCLOSE.
   */
  private int error;
  
  /* ============================================================================ */
  private static void debug(String msg)
    {
    ANlogger.debug(sectionN+": "+msg);
    }
    
  /* ============================================================================ */
  public ANmenu() 
    {
    // The menu is left unopened, so openMenu must be called before any entry is added.
    root  = null;
    actualNode   = null;
    id = "";
    closed = false;
    noIconSize = false;
    noLeftLine = false;
    }
    
  /* ============================================================================ */
  public int getError()
    {
    return error;
    }
        
  /* ============================================================================ */
  public void setNoIconSizeLimit()
    {
    noIconSize = true;
    }
    
  /* ============================================================================ */
  public void setNoLeftLine()
    {
    noLeftLine = true;
    }

  /* ============================================================================ */
  public void openMenu(int rootid)
    {
    // Each call replaces any earlier tree and reopens the definition. The id is clamped first:
    // rootid 0 becomes 1, giving "cssmenu1", and rootid 5 becomes 3, giving "cssmenu3".
    error = NO_ERROR;
    if (rootid<ROOT_ID1) rootid = ROOT_ID1;
    if (rootid>ROOT_ID3) rootid = ROOT_ID3;
    this.id = "cssmenu"+rootid;
    root = new TreeNode(new ANmenuObject(ANmenuObject.ROOT_NODE,id,null,null,null));
    actualNode  = root;
    closed = false;
    }

  /* ============================================================================ */
  public void menuItem(String nodeid, //cssn 1
                       String name,   //cssn 2
                       String icon,   //cssn 3
                       String helptext)//cssn 4
    {
    error = NO_ERROR;
    // The new entry is appended as the last child of the cursor. nodeid later becomes the li id
    // attribute, and a null or empty icon or help text is simply left out of the output.
    actualNode.add(new TreeNode(new ANmenuObject(ANmenuObject.ITEM,nodeid,icon,name,helptext)));
    }
  public void menuItem(String nodeid, String name, String icon)//cssn 3
    {
    error = NO_ERROR;
    // The shorter overloads pass null for the missing help text and icon and delegate down to the
    // four-argument form.
    menuItem(nodeid,name,icon,null);
    }
  public void menuItem(String nodeid, String name)//cssn 2
    {
    error = NO_ERROR;
    menuItem(nodeid,name,null);
    }

  /* ============================================================================ */
  public void menuItemHRef(String url, //cssn 1
                           String name,   //cssn 2
                           String icon,   //cssn 3
                           String helptext)//cssn 4
    {
    error = NO_ERROR;
    // The URL is stored in the object's id slot, and emitIconTextButtonHRef later writes it out as
    // the anchor href.
    actualNode.add(new TreeNode(new ANmenuObject(ANmenuObject.ITEM_HREF,url,icon,name,helptext)));
    }
  public void menuItemHRef(String url, String name, String icon)//cssn 3
    {
    error = NO_ERROR;
    menuItemHRef(url,name,icon,null);
    }
  public void menuItemHRef(String url, String name)//cssn 2
    {
    error = NO_ERROR;
    menuItemHRef(url,name,null);
    }

  /* ============================================================================ */
  public void HLine()
    {
    error = NO_ERROR;
    // A separator carries no texts, so it renders as an li holding an empty cssmenu-item div.
    actualNode.add(new TreeNode(new ANmenuObject(ANmenuObject.SEPARATOR,null,null,null,null)));
    }

  /* ============================================================================ */
  public void HSpace()
    {
    error = NO_ERROR;
    // Having no name, a spacer renders as eight non-breaking spaces inside an li.
    actualNode.add(new TreeNode(new ANmenuObject(ANmenuObject.HSPACER,null,null,null,null)));
    }

    
  /* ============================================================================ */
  public void labelWarn(String name)
    {
    error = NO_ERROR;
    // The label text goes in the name slot and is rendered in a red font tag.
    actualNode.add(new TreeNode(new ANmenuObject(ANmenuObject.LABELWARN,null,null,name,null)));
    }

  /* ============================================================================ */
  public void rawCode(String htmlcode)
    {
    error = NO_ERROR;
    // The HTML is stored in the name slot and emitted verbatim, without indentation or an li
    // wrapper.
    actualNode.add(new TreeNode(new ANmenuObject(ANmenuObject.RAWCODE,null,null,htmlcode,null)));
    }

    
  /* ============================================================================ */
  public void openSubmenu(String name, String icon)
    {
    error = NO_ERROR;
    // The submenu head uses "#" as its id, which becomes its anchor href. Entries added after this
    // call go under the submenu until closeSubmenu.
    TreeNode submenu = new TreeNode(new ANmenuObject(ANmenuObject.SUBMENU_NODE,"#",icon,name,null));
    actualNode.add(submenu);
    actualNode = submenu;
    }
    
  /* ============================================================================ */
  public void closeSubmenu()
    {
    error = NO_ERROR;
    // When the cursor is already at the root this does nothing, so surplus closes are harmless.
    if (!actualNode.isRoot()) actualNode = actualNode.getParent();
    }

  /* ============================================================================ */
  public void closeMenu()
    {
    error = NO_ERROR;
    // Only the flag changes and the cursor is not reset, so entries added after this still land
    // under the current cursor.
    closed = true;
    }

  /* ============================================================================ */
  private ANmenuObject findChilds(TreeNode node,String nodeid)
    {
    // Depth-first search in child order. Submenu nodes are searched into but never matched
    // themselves, entries with a null id are skipped, and the first match is returned.
    ANmenuObject res = null;

    TreeNode actual = node;
    for (int i=0;i<actual.getChildCount();i++)
      {
      TreeNode travel = actual.getChildAt(i);
      if (travel != null)
        {
        ANmenuObject obj = (ANmenuObject)travel.getUserObject();
        if (obj != null)
          {
          if (obj.is(ANmenuObject.SUBMENU_NODE)) res = findChilds(travel,nodeid);
          else if ((obj.getId() != null) && obj.getId().equals(nodeid)) res = obj;
          // A submenu subtree that holds no match leaves res null, so the loop goes on to the next
          // sibling.
          if (res != null) return res;
          }
        }
      }
    return null;
    }

  public ANmenuObject search(String nodeid)
    {
    // The search starts at the cursor rather than at root. Inside an open submenu it therefore
    // sees only that submenu's subtree.
    if (actualNode != null) return findChilds(actualNode,nodeid);
    return null;
    }
  
  public void setXMLHTTPurl(String nodeid,String url)
    {
    search(nodeid);
    }

  /* ============================================================================ */
  private String emitLI_IL(String inner)
    {
    // Wraps the inner markup in an li element. Only the opening tag gets the two-space indent.
    String h = "";
    h += "  <li>\n";
    h += inner;
    h += "</li>\n";
    return h;
    }

  /* ============================================================================ */
  private String emitIconTextButton(ANmenuObject obj)
    {
    StringBuffer buf = new StringBuffer();
           
    String title = "";
    // A non-empty help text becomes a title attribute on both the div and its icon image.
    if ((obj.getHelpText() != null) && (!obj.getHelpText().equals(""))) 
      title = " title=\""+obj.getHelpText()+"\"";
    buf.append("<div id=\"cssmenu-item\""+title+">");
    if ((obj.getIcon() != null) && (!obj.getIcon().equals("")))
      {
      String cl = "menu-icon-img";
      if (noIconSize) cl = "menu-icon-img-nosize";
      buf.append("<img class=\""+cl+"\" "+title+" src=\""+obj.getIcon()+"\">");
      }
    if ((obj.getName() != null) && (!obj.getName().equals("")))
      {
      // A non-empty name is shown, in red for LABELWARN. An unnamed HSPACER shows eight
      // non-breaking spaces, and any other unnamed entry leaves the div empty.
      if (obj.getType()==ANmenuObject.LABELWARN) buf.append("<font color=\"red\">"+obj.getName()+"</font>");    
      else                                       buf.append(obj.getName());
      }
    else if (obj.getType()==ANmenuObject.HSPACER) 
      buf.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
    else
      buf.append("");
    buf.append("</div>\n");
    return buf.toString();
    }

  /* ============================================================================ */
  private String emitLabelText(ANmenuObject obj)
    {
    StringBuffer buf = new StringBuffer();
    // Produces the same text choice as emitIconTextButton but without the div and icon, as used
    // for spacers and warning labels.
    if ((obj.getName() != null) && (!obj.getName().equals("")))
      {
      if (obj.getType()==ANmenuObject.LABELWARN) buf.append("<font color=\"red\">"+obj.getName()+"</font>");
      else                                       buf.append(obj.getName());
      }
    else if (obj.getType()==ANmenuObject.HSPACER) 
      buf.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
    else
      buf.append("");
    return buf.toString();
    }

  /* ============================================================================ */
  private String emitRaw(ANmenuObject obj)
    {
    StringBuffer buf = new StringBuffer();
    // A null name yields an empty string.
    if (obj.getName() != null) buf.append(obj.getName());
    return buf.toString();
    }

  /* ============================================================================ */
  private String emitIconTextButtonHRef(ANmenuObject obj, boolean submenuhead)
    {
    StringBuffer buf = new StringBuffer();
    
    String title = "";
    if ((obj.getHelpText() != null) && (!obj.getHelpText().equals(""))) 
      title = " title=\""+obj.getHelpText()+"\"";
    // The href comes from the id slot, which holds the URL for ITEM_HREF and "#" for submenu
    // heads. For a submenu head, two non-breaking spaces follow the name.
    buf.append("<a href=\""+obj.getId()+"\""+title+">");
    if ((obj.getIcon() != null) && (!obj.getIcon().equals("")))
      {
      String cl = "menu-icon-img";
      if (noIconSize) cl = "menu-icon-img-nosize";
      buf.append("<img class=\""+cl+"\" "+" src=\""+obj.getIcon()+"\">");
      }
    if ((obj.getName() != null) && (!obj.getName().equals("")))
      {
      buf.append(obj.getName());
      if (submenuhead) buf.append("&nbsp;&nbsp;");
      }
    else
      buf.append("");
    buf.append("</a>\n");
    return buf.toString();
    }

  /* ============================================================================ */
  private String emitMenuItem(ANmenuObject obj)
    {
    String idstr = "";
    // The li gets an id attribute only when the object id is non-empty.
    if ((obj.getId() != null) && (!obj.getId().equals(""))) idstr = " id=\""+obj.getId()+"\"";
    String h="";
    h += "  <li"+idstr+">\n";
    h += emitIconTextButton(obj)+"\n";
    h += "  </li>\n";
    return h;
    }

  /* ============================================================================ */
  private String emitMenuItemHRef(ANmenuObject obj)
    {
    String idstr = "";
    // The condition reads the menu's own id, which is non-empty after openMenu, while the
    // attribute value is the object's id, meaning the URL.
    if ((id != null) && (!id.equals(""))) idstr = " id=\""+obj.getId()+"\"";
    String h="";
    h += "  <li"+idstr+">\n";
    h += emitIconTextButtonHRef(obj,false)+"\n";
    h += "  </li>\n";
    return h;
    }

  /* ============================================================================ */
  private String emitHLine(ANmenuObject obj)
    {
    // Separators go through the button renderer, so they get the cssmenu-item div wrapper.
    return emitLI_IL(emitIconTextButton(obj));
    }

  /* ============================================================================ */
  private String emitHSpace(ANmenuObject obj)
    {
    return emitLI_IL(emitLabelText(obj));
    }

  /* ============================================================================ */
  private String emitLabelWarn(ANmenuObject obj)
    {
    return emitLI_IL(emitLabelText(obj));
    }

  /* ============================================================================ */
  private String indent(int level)
    {
    // Indentation is two spaces per level, so level 2 gives four spaces.
    String s="";
    int i;
    for (i=0;i<level;i++) s+="  ";
    return s;
    }

  /* ============================================================================ */
  private String processNode(TreeNode node,int l)
    {
    // Dispatches on type. RAWCODE is not indented, while ROOT_NODE, SUBMENU_NODE and unknown types
    // yield "". processChilds handles submenus before they can reach this method.
    ANmenuObject obj = (ANmenuObject)node.getUserObject();
    if      (obj.is(ANmenuObject.RAWCODE))      return emitRaw(obj);
    else if (obj.is(ANmenuObject.SEPARATOR))    return indent(l)+emitHLine(obj);
    else if (obj.is(ANmenuObject.HSPACER))      return indent(l)+emitHSpace(obj);
    else if (obj.is(ANmenuObject.LABELWARN))    return indent(l)+emitLabelWarn(obj);
    else if (obj.is(ANmenuObject.ITEM))         return indent(l)+emitMenuItem(obj);
    else if (obj.is(ANmenuObject.ITEM_HREF))    return indent(l)+emitMenuItemHRef(obj);
    else
      {
      return "";
      }
    }
  
  /* ============================================================================ */
  private String processChilds(TreeNode node,int l)
    {
    // Children are rendered in order and null nodes or null user objects are skipped. A submenu
    // becomes an li holding its head anchor and a nested ul of its children.
    StringBuffer buf = new StringBuffer();
    TreeNode actual = node;
    for (int i=0;i<actual.getChildCount();i++)
      {
      TreeNode travel = actual.getChildAt(i);
      if (travel != null)
        {
        ANmenuObject obj = (ANmenuObject)travel.getUserObject();
        if (obj != null)
          {
          if (obj.is(ANmenuObject.SUBMENU_NODE)) 
            {
            buf.append(indent(l)+"<li>"+emitIconTextButtonHRef(obj,true));
            buf.append(indent(l)+"  <ul>\n");
            // The children are rendered one level deeper, so recursion depth matches submenu
            // nesting.
            buf.append(processChilds(travel,l+1));
            buf.append(indent(l)+"  </ul>");
            buf.append(indent(l)+"</li>\n");
            }
          else
            {  
            buf.append(processNode(travel,l));
            }              
          }
        }
      }
    return buf.toString();
    }

  /* ============================================================================ */
  public String toHtml()
    {
    StringBuffer buf = new StringBuffer();
    // If the menu was never opened or has no entries, the result is "" and error keeps whatever
    // value it already had.
    if ((root != null) && (root.getChildCount()>0))
      {
      if (!closed) 
        {
        // A non-empty menu without closeMenu is not rendered: error becomes MISSING_MENUCLOSE and
        // the result is "".
        error = MISSING_MENUCLOSE;
        return "";
        }   
      int level = 0;
      buf.append("<TD style=\"vertical-align: middle;\" align=\"left\" nowrap>\n");
      if (noLeftLine) buf.append("<div class=\"horizontalcssmenu\">\n");
      else            buf.append("<div style=\"border-width: 1px;\" class=\"horizontalcssmenu\">\n");
      buf.append("<ul id=\""+id+"\">\n");
      // Top-level entries start at level 1, which is a two-space indent.
      buf.append(processChilds(root,level+1));
      buf.append("</ul>\n");
      buf.append("</div>\n");
      buf.append("</TD>\n");
      return buf.toString();
      }
    else 
      {
      return "";
      }
    }

  }
