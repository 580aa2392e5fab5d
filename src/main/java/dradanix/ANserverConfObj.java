package dradanix;

import java.io.Serializable;

/** Defines a generic class for different administration entries.
 */
public class ANserverConfObj implements Serializable
//## class ANserverConfObj
{
  public static final int TYPE_UNKNOWN  = -1;
  public static final int TYPE_ANSERVER = 0;
  public static final int TYPE_COMMENT  = 1;

  /**
   * Set once by the constructor; subclasses pass their fixed type, e.g. TYPE_COMMENT.
   */
  private int type              = TYPE_UNKNOWN;

  public ANserverConfObj(int type)
  //## operation ANserverConfObj(int)
  {
    this.type = type;
  }

  public int getType()
  //## operation getType()
  {
    return this.type;
  }
}
