/*
 * Holds the data of one menu entry: an int type code from the constants below plus id, icon, name
 * and help text strings. ANmenu stores it as the user object of a TreeNode. What each slot means
 * depends on the type: for ITEM_HREF the id holds the link URL, and for LABELWARN and RAWCODE the
 * name holds the label or the HTML. setClickCB stores a callback pair, and toString reports the
 * type, the texts and the callback.
 */
package menu;

public class ANmenuObject
  {
  /* ============================================================================ */
  private static final String sectionN = "ANmenuObject";
  /**
   * Type codes checked with is. ROOT_NODE marks the tree root that ANmenu.openMenu creates.
   */
  public final static int ROOT_NODE     = 0;
  public final static int ITEM          = 1;
  public final static int ITEM_HREF     = 2;
  public final static int SUBMENU_NODE  = 3;
  public final static int SEPARATOR     = 4;
  public final static int HSPACER       = 5;
  public final static int LABELWARN     = 6;
  public final static int RAWCODE       = 7;
  
  /* ============================================================================ */
  private int type = -1;
  private String id    = null;
  private String icon  = "";
  private String name  = "";
  private String helptext = "";
  /**
   * The callback and its info are stored by setClickCB and reset to null by the constructor.
   */
  private Object cb = null;
  private Object cbInfo = null;

  /* ============================================================================ */
  public ANmenuObject(int type, String id,String icon,String name, String helptext)
    {
    this.type = type;
    this.id   = id;
    this.icon = icon;
    this.name = name;
    this.helptext = helptext; 
    this.cb = null;
    this.cbInfo = null;
    }

  /* ============================================================================ */
  public void setClickCB(Object cb, Object cbInfo)
    {
    this.cb = cb;
    this.cbInfo = cbInfo;
    }
    
  /* ============================================================================ */
  public int getType()
    {
    return type;
    }

  /* ============================================================================ */
  public String getId()
    {
    return id;
    }

  /* ============================================================================ */
  public String getIcon()
    {
    return icon;
    }

  /* ============================================================================ */
  public String getName()
    {
    return name;
    }

  /* ============================================================================ */
  public String getHelpText()
    {
    return helptext;
    }

  /* ============================================================================ */
  public boolean is(int type)
    {
    // Exact comparison with one type code.
    return this.type == type;
    }
    
  /* ============================================================================ */
  public boolean cb()
    {
    return false;
    }

  /* ============================================================================ */
  private String typeToString()
    {
    // Gives the label used by toString. HSPACER prints as "HSPACE", and codes outside 0 to 7 give
    // "unknown type".
    switch (type)
      {
      case ROOT_NODE:    return "ROOT_NODE";
      case ITEM:         return "ITEM";
      case ITEM_HREF:    return "ITEM_HREF";
      case SUBMENU_NODE: return "SUBMENU_NODE";
      case SEPARATOR:    return "SEPARATOR";
      case HSPACER:      return "HSPACE";
      case LABELWARN:    return "LABELWARN";
      case RAWCODE:      return "RAWCODE";
      default:           return "unknown type";
      }
    }
    
  /* ============================================================================ */
  @Override
  public String toString()
    {
    // cb is printed but cbInfo is not, and null fields print as "null".
    return " type="+typeToString()+" id="+getId()+ " name="+getName()+ 
           " help="+getHelpText()+ " icon="+getIcon()+ " cb="+cb;
    }
  }
