package login;

import java.io.Serializable;

/** Organizes the available data for the user.
 *  Includes methods to get and set the stored data.
 */
public class User implements Serializable
{
  /**
   * The permission and list-type values share 0 and 1 with each other and with the sort codes.
   * Only the setter used tells which set a number belongs to.
   */
  public static final int VIEW_PERMISSION = 0;
  public static final int EDIT_PERMISSION = 1;
  public static final int LIST_AS_TEXT = 0;
  public static final int LIST_AS_ICON = 1;
  public static final int ICON_MAX_NUM_OF_COLUMNS = 10;
  /**
   * The sort codes are not numbered in declaration order and skip 9. Callers should compare
   * against the named constants rather than ranges or positions.
   */
  public static final int SORTBYSTATUS = 0;
  public static final int SORTBYPGNUM_UP = 1;
  public static final int SORTBYPGNUM_DOWN = 2;
  public static final int SORTBYDATE_YOUNGESTFIRST = 3;
  public static final int SORTBYDATE_OLDESTFIRST = 4;
  public static final int SORTBYNAME_A_Z = 5;
  public static final int SORTBYNAME_Z_A = 6;
  public static final int SORTBYFORM_UP = 7;
  public static final int SORTBYFORM_DOWN = 12;
  public static final int SORTBYSTATUS_INV = 8;
  public static final int SORTBYANNOSTATUS = 10;
  public static final int SORTBYANNOSTATUS_INV = 11;

  public static final int DISPMODE_EMPTY = 0;
  public static final int DISPMODE_SHORTNAME = 1;
  public static final int DISPMODE_DESCRIPTION = 2;
  public static final int DISPMODE_NUMBER = 3;
  public static final String DISPMODESTR_EMPTY = "<EMPTY>";
  public static final String DISPMODESTR_SHORTNAME = "SHORTNAME";
  public static final String DISPMODESTR_DESCRIPTION = "DESCRIPTION";
  public static final String DISPMODESTR_NUMBER = "NUMBER";

  /** Constructor, set name of the user
   *
   * @param name string with username
   */
  public User(String name)
  {
    this.name = name;
  }
  /** Returns the name of user
   *
   * @return  string with username
   */
  public String getName()
  { return name;
  }
  /** Sets the permissions of this user
   *
   * @param permissions int value for permissions (see constant defined above)
   */
  public void setPermissions(int permissions)
  {
    this.permissions = permissions;
  }
  /** Returns the permissions of the user
   *
   * @return  int value for permissions (see constant defined above)
   */
  public int getPermissions()
  { return permissions;
  }
// ---------------------------------
  /** Sets language the user
   *
   * @param lang string with language
   */
  public void setLanguage(String lang)
  {
    language = lang;
  }
  /** Returns the language of the user
   *
   * @return  string with language
   */
  public String getLanguage()
  { return language;
  }
// ---------------------------------
  /** Sets number of lines to list
   *
   * @param nr int with number of lines
   */
  public void setPageListNrOfLines(int nr)
  {
    pageListNrOfLines = nr;
  }
  /** Returns the number of lines to list
   *
   * @return  int with number of lines
   */
  public int getPageListNrOfLines()
  { return pageListNrOfLines;
  }
  /** Sets number of lines for icon list
   *
   * @param nr int with number of lines
   */
  public void setIconPageListNrOfLines(int nr)
  {
    iconPageListNrOfLines = nr;
  }
  /** Returns the number of lines for the icon list
   *
   * @return  int with number of lines
   */
  public int getIconPageListNrOfLines()
  { return iconPageListNrOfLines;
  }
  /** Sets number of columns to list
   *
   * @param nr int with number of columns
   */
  public void setPageListNrOfColumns(int nr)
  {
    pageListNrOfColumns = nr;
  }
  /** Returns the number of columns to list
   *
   * @return  int with number of columns
   */
  public int getPageListNrOfColumns()
  { return pageListNrOfColumns;
  }
  /** Sets number of columns for icon list
   *
   * @param nr int with number of columns
   */
  public void setIconPageListNrOfColumns(int nr)
  {
    // Only the upper bound is enforced. 15 is stored as 10, while 0 and negative values are stored
    // unchanged.
    if(nr > ICON_MAX_NUM_OF_COLUMNS)
    { iconPageListNrOfColumns = ICON_MAX_NUM_OF_COLUMNS;
    } else
    { iconPageListNrOfColumns = nr;
    }
  }
  /** Returns the number of columns for the icon list
   *
   * @return  int with number of columns
   */
  public int getIconPageListNrOfColumns()
  { return iconPageListNrOfColumns;
  }
// --------------------------------- 
  /** Sets sorting for list
   *
   * @param sorting int with sorting
   */
  public void setPageListSorting(int sorting)
  {
    pageListSorting = sorting;
  }
  /** Returns sorting for the list
   *
   * @return  int with sorting criterion
   */
  public int getPageListSorting()
  { return pageListSorting;
  }
// --------------------------------- 
  /** Sets sorting for list
   *
   * @param sorting int with sorting
   */
  public void setFileListSorting(int sorting)
  {
    fileListSorting = sorting;
  }
  /** Returns sorting for the list
   *
   * @return  int with sorting criterion
   */
  public int getFileListSorting()
  { return fileListSorting;
  }
// --------------------------------- 
  /** Sets type of list
   *
   * @param typ int with type of list
   */
  public void setPageListType(int typ)
  {
    pageListType = typ;
  }
  /** Returns type of list
   *
   * @return  int with type of list
   */
  public int getPageListType()
  { return pageListType;
  }
// ---------------------------------
  /** Sets if PDF should be open in a new Window
   *
   * @param switchOn if true PDF will be open in new Window
   */
  public void setPDFinNewWindow(boolean switchOn)
  {
    openPDFinNewWindow = switchOn;
  }
  /** Returns if PDF should be open in a new Window
   *
   * @return true if PDF will be open in new Window
   */
  public boolean getPDFinNewWindow()
  { return openPDFinNewWindow;
  }
// ---------------------------------
  /** Sets if Forms should be separat stored
   *
   * @param switchOn if true Forms will be stored separat
   */
  public void setFormsSeparated(boolean switchOn)
  {
    formsSeparated = switchOn;
  }
  /** Returns if Forms are stored separat
   *
   * @return true if forms are stored separat, otherway false
   */
  public boolean getFormsSeparated()
  { return formsSeparated;
  }
// ---------------------------------
  /** Sets if Forms should be viewd in common area
   *
   * @param switchOn if true Forms will be displayEd in common area
   */
  public void setCommonProcessing(boolean switchOn)
  {
    commonProcessing = switchOn;
  }
  /** Returns if Forms are stored in common area
   *
   * @return true if forms are stored in common area, otherway false
   */
  public boolean getCommonProcessing()
  { return commonProcessing;
  }
// ---------------------------------
  /** Sets if Icon Pages should be displayed only once
   *
   * @param switchOn if true Icons only displayed once
   */
  public void setIconPagesAsDouble(boolean switchOn)
  {
    iconPagesAsDouble = switchOn;
  }
  /** Returns if Icon Pages should be displayed only once
   *
   * @return true if icons are displayed only once, otherway false
   */
  public boolean getIconPagesAsDouble()
  { return iconPagesAsDouble;
  }
// ---------------------------------
  /** Sets the last used ICCProfil
   *
   * @param lastProfile string with the name of the last used ICCProfile
   */
  public void setLastICCProfile(String lastProfile)
  {
    lastICCProfile = lastProfile;
  }
  /** Returns the name of the last used ICCProfil
   *
   * @return  string with name
   */
  public String getLastICCProfile()
  { return lastICCProfile;
  }
// ---------------------------------
  /** Sets if NewStyleWithJS should be used
   *
   * @param switchOn if true new style will be used
   */
  public void setNewStyleWithJS(boolean switchOn)
  {
    newstyleWithJS = switchOn;
  }
  /** Returns if New styleWithJS should be used
   *
   * @return true if new style must be used otherway false
   */
  public boolean getNewStyleWithJS()
  { return newstyleWithJS;
  }
// ---------------------------------
  /** Sets the sorting mode for the topics inside the topic tree
   *
   * @param sort int value defined for sorting
   */
  public void setTopicSorting(int sort)
  {
    topicSorting = sort;
  }
  /** Returns the topic sorting mode
   *
   * @return  int value (defined constants)
   */
  public int getTopicSorting()
  { return topicSorting;
  }
// --------------------------------- 
  // The display name mode string has the form "MODE1-MODE2-MODE3"
  public static int getTopicDispNameMode1(String dispnamemode)
  {
   // split never returns null and always has at least one element, so the null and length checks
   // only guard the indexing. An empty string gives one empty part, which nameToMode turns into
   // DISPMODE_SHORTNAME. A null argument throws before any check. For example, "NUMBER" yields
   // mode1 = DISPMODE_NUMBER.
   String[] s = dispnamemode.split("-");
   if((s != null) && (s.length > 0) && (s[0] != null))
   { return nameToMode(s[0]);
   }
   return DISPMODE_SHORTNAME;
  }
  public static int getTopicDispNameMode2(String dispnamemode)
  {
   // With fewer than two parts, the second mode falls back to DISPMODE_DESCRIPTION. For example,
   // "NUMBER" gives DESCRIPTION here, matching the second part of the default field value.
   String[] s = dispnamemode.split("-");
   if((s != null) && (s.length > 1) && (s[1] != null))
   { return nameToMode(s[1]);
   }
   return DISPMODE_DESCRIPTION;
  }
  public static int getTopicDispNameMode3(String dispnamemode)
  {
   // With fewer than three parts, the third mode falls back to DISPMODE_EMPTY. Parts after the
   // third are ignored, so "A-B-C-D" reads only A, B and C.
   String[] s = dispnamemode.split("-");
   if((s != null) && (s.length > 2) && (s[2] != null))
   { return nameToMode(s[2]);
   }
   return DISPMODE_EMPTY;
  }
  public static int nameToMode(String name)
  {
   // Matching is exact and case-sensitive, and any other text maps to DISPMODE_SHORTNAME.
   // "shortname" and "NUMBER " both give SHORTNAME. A null name throws.
   if(name.equals(DISPMODESTR_EMPTY)) return DISPMODE_EMPTY;
   if(name.equals(DISPMODESTR_SHORTNAME)) return DISPMODE_SHORTNAME;
   if(name.equals(DISPMODESTR_DESCRIPTION)) return DISPMODE_DESCRIPTION;
   if(name.equals(DISPMODESTR_NUMBER)) return DISPMODE_NUMBER;
   return DISPMODE_SHORTNAME;
  }

  public static String modeToName(int mode)
  {
   // Any mode value outside the four DISPMODE constants is written as SHORTNAME. A round trip of 7
   // through modeToName and nameToMode therefore comes back as DISPMODE_SHORTNAME (1).
   String s = DISPMODESTR_SHORTNAME;
   switch(mode)
   {
    case DISPMODE_EMPTY: s = DISPMODESTR_EMPTY; break;
    case DISPMODE_SHORTNAME: s = DISPMODESTR_SHORTNAME; break;
    case DISPMODE_DESCRIPTION: s = DISPMODESTR_DESCRIPTION; break;
    case DISPMODE_NUMBER: s = DISPMODESTR_NUMBER; break;
   }
   return s;
  }

  public void setTopicDispNameMode(String modeStr)
  {
    // The string is stored as given, without checks. The three getTopicDispNameMode getters apply
    // their fallbacks when it is later parsed.
    dispnamemode = modeStr;
  }
  
  // Modes out of range keep the currently stored value
  public void setTopicDispNameMode(int mode1, int mode2, int mode3)
  {
   // Each missing mode is read from the stored string before that string is replaced, so the three
   // reads must happen before the assignment below. For the first mode, zero also keeps the stored
   // value.
   if(mode1 <= 0) mode1 = getTopicDispNameMode1(dispnamemode);
   if(mode2 < 0) mode2 = getTopicDispNameMode2(dispnamemode);
   if(mode3 < 0) mode3 = getTopicDispNameMode3(dispnamemode);
   // The result always has three parts joined by "-". For example, (3, -1, -1) on the default
   // value gives "NUMBER-DESCRIPTION-<EMPTY>".
   dispnamemode = modeToName(mode1)+"-"+modeToName(mode2)+"-"+modeToName(mode3);
  }

  public String getTopicDispNameMode()
  { return dispnamemode;
  }
// --------------------------------- 
  public void setTopicUploadMode(int mode)
  { uploadmode = mode;
  }
  public int getTopicUploadMode()
  { return uploadmode;
  }
// --------------------------------- 
  public void setSmallSize(int mode)
  { smallsize = mode;
  }
  public int getSmallSize()
  { return smallsize;
  }
// ---------------------------------
  /** Sets the treewidth of the left part
   *
   * @param treewidth int value
   */
  public void setTreeWidth(int treewidth)
  {
    this.treewidth = treewidth;
  }
  /** Returns the treewidth
   *
   * @return  int value
   */
  public int getTreeWidth()
  { return treewidth;
  }
// --------------------------------- 
  /** Sets the flag for optional display of popup info of screen objects like images
   *
   * @param on true if info must be displayed
   */
  public void setImgBalloonTips(boolean on)
  { imgBalloonTips = on;
  }
  /** Returns the flag if displaying objectinfo must be done
   *
   * @return  true if display must be done otherway false
   */
  public boolean getImgBalloonTips()
  { return imgBalloonTips;
  }
// --------------------------------- 

  @Override
  public String toString()
  {
    String s = "";
    s += name;
    // Any permission other than VIEW_PERMISSION is printed as EDIT.
    if(permissions == VIEW_PERMISSION)
    { s += " VIEW-only";
    } else
    { s += " EDIT";
    }
    s += " lang="+language;
    // The test is against the value of LIST_AS_TEXT. Any other stored type, not only LIST_AS_ICON,
    // is shown as ICON with the icon line and column counts.
    if(pageListType == LIST_AS_TEXT)
    { s += " listTyp=TEXT";
      s += " [y="+pageListNrOfLines+", x="+pageListNrOfColumns+"]";
    } else
    { s += " listTyp=ICON";
      s += " [y="+iconPageListNrOfLines+", x="+iconPageListNrOfColumns+"]";
    }
    if(commonProcessing)
    { s += " processing=COMMON";
    } else
    { s += " processing=SEPARAT";
    }
    return s;
  }

  private String name = "";
  private int permissions = VIEW_PERMISSION;
  private String language = "<default>";
  /**
   * All four list sizes start at -1 until a setter is called. No setter except
   * setIconPageListNrOfColumns limits the value.
   */
  private int pageListNrOfLines = -1;
  private int pageListNrOfColumns = -1;
  private int iconPageListNrOfLines = -1;
  private int iconPageListNrOfColumns = -1;
  private int pageListSorting = SORTBYSTATUS;
  private int fileListSorting = SORTBYSTATUS;
  private int pageListType = LIST_AS_TEXT;
  private boolean openPDFinNewWindow = false;
  private boolean formsSeparated = false;
  private boolean commonProcessing = true;
  private boolean iconPagesAsDouble = false;
  private String lastICCProfile = "";
  private int topicSorting = SORTBYSTATUS;
  /**
   * This default, "SHORTNAME-DESCRIPTION-<EMPTY>", decodes to the same three modes the getters
   * return as fallbacks.
   */
  private String dispnamemode = DISPMODESTR_SHORTNAME+"-"+DISPMODESTR_DESCRIPTION+"-"+DISPMODESTR_EMPTY;
  private int uploadmode = 0;
  private int smallsize = 0;
  private boolean newstyleWithJS = false;
  private int treewidth = 200; // by default
  private boolean imgBalloonTips = true;

}
