package dradanix;

/** Enthält einen Identifier (Integer), einen Keyword name der als FORM-Action in einem HTML-POST-Request erkannt werden
 * kann und deren value (String). Dies erleichtert die value-Übergabe parametloser statischer Anfragen.
 */
public class ANformAction
{
  private int id = -1;
  private String name = null;
  private String value = null;

  public ANformAction(int id, String name, String value)
  {
    this.id    = id;
    this.name  = name;
    this.value = value;
  }

  public void setValue(String value)
  {
    this.value = value;
  }
  
  public int id()
  {
    return id;
  }

  public String name()
  {
    return name;
  }

  public String value()
  {
    return value;
  }
  
  /** Returns true if name contains a "*value" extension, otherwise false. That means
   * the parameter of the action name passed in the HttpServeletRequest must be parsed
   * for its value.
   */
  public boolean hasValueInNameSpec()
  {
    // A "*" anywhere in the name marks the part before the last "*" as a prefix whose remainder in
    // the request carries the value.
    return name.lastIndexOf("*") > -1;
  }
  
  public String toString()
  {
    // Debug form, e.g. "save[3]=x".
    return name + "[" + id + "]="+ value;
  }
}
