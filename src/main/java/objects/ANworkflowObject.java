/*
 * Renders a workflow topic as a submit button whose name carries the topic's unique ID, tinted
 * with its status colour.
 */
package objects;

import java.io.Serializable;

public class ANworkflowObject extends ANtopicObject implements Serializable
{
  public ANworkflowObject()
  {
  }

  /**************************************************************
   * Tool
   **************************************************************/
  public int getTopicType()
  {
    // Type 1 matches the list type of ANworkflowList.
    return 1;
  }

  public String toHtml(String value)
  {
    String style = "";
    String onMouseEvent = "";
    String statusColor = statusColor();
    String value_for_INPUT = getDisplayID();
    // A non-empty argument replaces the display ID as the button caption.
    if (value != null && !value.equals(""))
      value_for_INPUT = value;

    // The style attribute is added only when a status colour exists.
    if (!statusColor.equals(""))
      style = "style=\"background-color:" + statusColor + ";\" ";

    return
      "  <INPUT class=\"workflow-item\" " + style + onMouseEvent + "\n" +
      "         name=\"selectworkflow" + ":" + getUniqueID() + "\"\n" +
      "         value=\"" + ANuploadedFileObject.htmlAttr(value_for_INPUT) + "\"\n" +
      "         type=\"submit\">\n" +
      "  </INPUT>\n";
  }

  public String toHtml()
  {
    // An empty value makes the caption fall back to the display ID.
    return toHtml("");
  }

} // End of class ANworkflowObject
