package objects;

import java.io.Serializable;

/** Eine Aktion, die der Server fuer die Items eines Topics anbietet (z.B. Drucken).
 * kind: ANitemObject.ACTION_* (2 := Drucken), index: Position in der Liste des Servers.
 */
public class ANactionObject implements Serializable
{
  private String id = null;
  private String desc = null;
  private int kind = -1;
  private String iconname = null;
  private int index = -1;

  /**
   * Values are stored as given, with nothing checked or defaulted.
   */
  public ANactionObject(String id, String desc, int kind, String iconname, int index)
  {
    this.id = id;
    this.desc = desc;
    this.kind = kind;
    this.iconname = iconname;
    this.index = index;
  }

  public String getID()
  {
    return id;
  }

  public String getDesc()
  {
    return desc;
  }

  public int getKind()
  {
    return kind;
  }

  public String toString()
  {
    // index and iconname are visible only here; neither has a getter.
    return "[" + index + "] id=" + id + " desc=" + desc + " kind=" + kind + " icon=" + iconname;
  }
}
