/*
 * Holds one configurable status entry: its id, display color, message key, display name, menu
 * position, icon and a count, plus a helper that turns RGB values into a CSS color string. An
 * entry counts as unused when it has neither a message key nor a display name, and toString then
 * reports "unused" instead of the id.
 */
package objects;

public class ANstatusObject
{
  private int id = -1;
  private int count = -1;
  private int posInMenu = -1;
  private String color = null;
  private String msgID = null;
  private String dispName = null;
  private boolean selectable = true;
  private String iconname = null;


  public ANstatusObject(int id, String color, String msgID, boolean selectable, int count, String iconname)
  {
    this.id = id;
    this.count = count;
    this.color = color;
    this.msgID = msgID;
    // dispName starts empty rather than null, so whether the entry is unused depends on msgID
    // alone until setDispName is called.
    dispName = "";
    this.selectable = selectable;
    this.iconname = iconname;
  }

  public ANstatusObject()
  {
    // Both msgID and dispName are null here, so a default-constructed entry reports unused() as
    // true.
    id = -1;
    count = -1;
    color = null;
    msgID = null;
    dispName = null;
    selectable = true;
    iconname = null;
  }

  // Liefert einen String zur&uuml;ck, der die Farbe der Hintergrundschrift eines Elements f&uuml;r HTML enthaelt
  // r,g,b: int-Werte zwischen 0..255
  public static String colorIntToStr(int r, int g, int b)
  {
    // Example: (255, 128, 0) gives "rgb(255, 128, 0)", a CSS color value with a space after each
    // comma.
    return "rgb(" + r + ", " + g + ", " + b + ")";
  }

  // "abc(123,456,789)" --> "123", "456", "789"
  private static String[] splitit(String s)
  {
    s = s.substring(s.indexOf("(")+1); // "abc(~~~~       --> "~~~~"
    s = s.substring(0, s.lastIndexOf(")"));
    return s.split(",");
  }

  // "abc(123,456,789)" --> 123
  private static int r(String color)
  {
    if (color == null || color.equals(""))
      return 0;
    else
    {
      String[] splitted = splitit(color);
      return Integer.parseInt(splitted[0]);
    }
  }

  // "abc(123,456,789)" --> 456
  private static int g(String color)
  {
    if (color == null || color.equals(""))
      return 0;
    else
    {
      String[] splitted = splitit(color);
      return Integer.parseInt(splitted[1]);
    }
  }

  // "abc(123,456,789)" --> 789
  private static int b(String color)
  {
    if (color == null || color.equals(""))
      return 0;
    else
    {
      String[] splitted = splitit(color);
      return Integer.parseInt(splitted[2]);
    }
  }

  public boolean unused()
  {
    return ((msgID == null || msgID.equals("")) &&
            (dispName == null || dispName.equals("")));
  }

  /**
   * Emptying both fields makes unused() return true without touching id, color or count.
   */
  public void setUnused()
  {
    msgID = "";
    dispName = "";
  }

  public boolean getSelectable()
  {
    return selectable;
  }

  public void setId(int id)
  {
    this.id = id;
  }

  public int getId()
  {
    return id;
  }

  // Setzt die Farbe
  // color: String-Repraesentation als "rgb(123, 456, 789)" (also wie das Ergebnis von colorIntToStr(int, int, int))
  public void setColor(String color)
  {
    this.color = color;
  }

  public void setColor(int r, int g, int b)
  {
    // A negative component leaves the previous color in place instead of clearing it.
    if (r > -1 && g > -1 && b > -1)
      this.color = colorIntToStr(r, g, b);
  }

  public String getColor()
  {
    return color;
  }

  public void setPosInMenu(int posInMenu)
  {
    this.posInMenu = posInMenu;
  }

  public int getPosInMenu()
  {
    return posInMenu;
  }

  public void setIconname(String iconname)
  {
    this.iconname = iconname;
  }

  public String getIconname()
  {
    return iconname;
  }

  public String getMsgID()
  {
    return msgID;
  }

  public int getCount()
  {
    // A negative count falls back to the id. For example, id 4 with count -1 returns 4, while a
    // count of 0 is returned as 0.
    if (count < 0)
      return id;
    else
      return count;
  }

  public void setDispName(String dispName)
  {
    this.dispName = dispName;
  }

  public String getDispName()
  {
    return dispName;
  }

  @Override
  public String toString()
  {
    if (unused())
      return "unused";
    else
      return "id=" + getId() + ", dispName=" + getDispName();
  }

} // End of class ANstatusObject
