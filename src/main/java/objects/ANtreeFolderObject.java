/*
 * Represents a folder node in the topic tree. It keeps a pool id, marks master and variant
 * editions in its description, and renders a submit button whose name prefix depends on whether
 * JavaScript is in use. getNameDesc is narrowed to the description, so the inherited getDisplayID
 * and toString show only the prefixed description, without the topic name.
 */
package objects;

import base.ANbase;

import java.io.Serializable;

public class ANtreeFolderObject extends ANtopicObject implements Serializable
{
  private String poolID = null;


  public ANtreeFolderObject(String serverName, String name, String desc, int mode,
                            String cc, String bcc, String multiuser, boolean booklets,
                            String companyName, boolean useJavScript,
                            long deadlineTime, long firstTradeTime,
                            int count)
  {
    // The booklets argument is not forwarded; folders always start with booklets set to false.
    super(serverName, name, desc, mode, cc, bcc, false/*booklets*/,
          companyName, useJavScript,
          deadlineTime, firstTradeTime,
          count);

    super.setMultiuserMailAdr(multiuser);
  }

  public void setPoolID(String poolID)
  {
    this.poolID = poolID;
  }

  /**************************************************************
   * Tool
   **************************************************************/
  public int getTopicType()
  {
    return 2;
  }

  public String getPoolID()
  {
    return poolID;
  }

  public String getNameDesc()
  {
    return getDesc(); // Nur der Anzeigename, kein unique Name
  }

  public String getDesc()
  {
    String s = super.getDesc();
    // Example: description "Sports" becomes "(M) Sports" for a master and "(V) Sports" for a
    // variant; other editions keep it unchanged.
    if (getEdition() == ANtopicObject.MASTER_EDITION)
      s = "(M) " + s;
    else if (getEdition() == ANtopicObject.VARIANT_EDITION)
      s = "(V) " + s;
    return s;
  }

  public String getBubbleHelp(String lang, int column)
  {
    if (column == ANtopicObject.TREE_NODETYPE_COLUMN)
      return getMsg(lang, "treefolder");
    else
      return super.getBubbleHelp(lang, column);
  }

  public String toHtml(String value)
  {
    String style = "";
    String onMouseEvent = "";
    String name_for_INPUT = "";
    String value_for_INPUT = "";

    String statusColor = statusColor();
    if (!statusColor.equals(""))
      style = "style=\"background-color:" + statusColor + ";\" ";

    // Without JavaScript the button is named selecttreefolder, with it selecttreenode. Both are
    // followed by the unique id, so the submit identifies this folder.
    if (!this.getUseJavaScript())
      name_for_INPUT = "selecttreefolder:" + getUniqueID();
    else
      name_for_INPUT = "selecttreenode:" + getUniqueID();

    // The label comes from getDesc whatever value is passed, and it is escaped with
    // ANbase.encodeSpecCharsForHTML rather than htmlAttr.
    value_for_INPUT = getDesc();

    return
      "  <INPUT class=\"folder-item\" " + style + onMouseEvent + "\n" +
      "         name=\"" + name_for_INPUT + "\"\n" +
      "         value=\"" + ANbase.encodeSpecCharsForHTML(value_for_INPUT) + "\"\n" +
      "         type=\"submit\">\n" +
      "  </INPUT>" + "<br>\n"; // Sind nicht alle in einer Zeile
  }

  public String toHtml()
  {
    return toHtml("");
  }

} // End of class ANtreeFolderObject
