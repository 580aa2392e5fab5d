/*
 * Models an order topic that adds a variant type, a master name and a number to the shared topic
 * fields, and renders it as HTML submit buttons. Types 1 and 2 mark variants of a master. They
 * decide the short type letter and the tooltip text for the variant columns, and any other type
 * counts as standard. toHtml and toHtml_booklet build buttons whose name carries the unique id
 * from the superclass, so a form submit can be mapped back to this topic.
 */
package objects;

import java.io.Serializable;

public class ANorderObject extends ANtopicObject implements Serializable
{
  /**
   * Stays -1 with the no-argument constructor and becomes 0 with the full one; getBubbleHelp and
   * getTypeName test type <= 0, so both values count as standard there.
   */
  private int type = -1;
  private String masterName = null;
  private String number = "";

  public ANorderObject()
  {
  }

  public ANorderObject(String serverName, String name, String desc, int mode,
                     String cc, String bcc, boolean booklets,
                     String companyName, boolean useJavScript,
                     long deadlineTime, long firstTradeTime,
                     int count)
  {
    super(serverName, name, desc, mode, cc, bcc,
          booklets, companyName, useJavScript,
          deadlineTime, firstTradeTime,
          count);

    this.type = 0;
    masterName = "";
    number = "";
  }

  public void setType(int type)
  {
    this.type = type;
  }

  public int getType()
  {
    return type;
  }

  public String getBubbleHelp(String lang, int column)
  {
    if (column == ANtopicObject.MASTERNAME_COLUMN)
    {
      // Only variants show a tooltip in the master column; standard orders get an empty string
      // instead of the superclass text.
      if (type <= 0)
        return "";
      else
        return getMsg(lang, "master");
    }
    else if (column == ANtopicObject.SOLBEVIO_COLUMN)
    {
      if (getDisplayMode() == ANtopicObject.SP_SOLBEVIO)
        return getMsg(lang, "solbevio");
      else if (getDisplayMode() == ANtopicObject.SP_WEBCHECKVIEWER)
        return getMsg(lang, "webcheckviewer");
      else if (getDisplayMode() == ANtopicObject.SP_PDFVIEWER)
        return getMsg(lang, "pdfviewer");
    }
    else if (column == ANtopicObject.VARIANTTYPE_COLUMN ||
             column == ANtopicObject.NAME_COLUMN ||
             column == ANtopicObject.SERVERNAME_COLUMN ||
             column == ANtopicObject.BOOKLET_COLUMN)
    {
      // Types 1 and 2 format their message with the master name as the single argument. A type
      // above 2 matches neither branch and falls through to the superclass, which returns an empty
      // string for these columns.
      if (type <= 0)
        return getMsg(lang, "standard");
      else
      {
        Object[] obj = {getMasterName()};
        if (type == 1)
          return getMsg(lang, "languageVari", obj);
        else if (type == 2)
          return getMsg(lang, "imprintingVari", obj);
      }
    }

    return super.getBubbleHelp(lang, column);
  }

  public String getTypeName()
  {
    if (type <= 0)
      return "";
    else if (type == 1)
      return "L";
    else if (type == 2)
      return "I";
    else
      return "";
  }

  public void setMasterName(String masterName)
  {
    this.masterName = masterName;
  }

  public String getMasterName()
  {
    return masterName;
  }

  public void setNumber(String number)
  {
    this.number = number;
  }

  public String getNumber()
  {
    return number;
  }

  /**************************************************************
   * Tool
   **************************************************************/
  public int getTopicType()
  {
    return 0;
  }

  public String toHtml(String value)
  {
    String style = "";
    String onMouseEvent = "";
    String statusColor = statusColor();
    // The label defaults to getDisplayID, and a non-empty value replaces it. For example,
    // toHtml("") on name "A1" with description "Flyer" shows "A1: Flyer". The label is escaped
    // with htmlAttr before it goes into the attribute.
    String value_for_INPUT = getDisplayID();
    if (value != null && !value.equals(""))
      value_for_INPUT = value;

    if (!statusColor.equals(""))
      style = "style=\"background-color:" + statusColor + ";\" ";

    return
      "  <INPUT class=\"order-item\" " + style + onMouseEvent + "\n" +
      "         name=\"selectorder" + ":" + getUniqueID() + "\"\n" +
      "         value=\"" + ANuploadedFileObject.htmlAttr(value_for_INPUT) + "\"\n" +
      "         type=\"submit\">\n" +
      "  </INPUT>\n";
  }

  public String toHtml()
  {
    return toHtml("");
  }

  public String toHtml_booklet()
  {
    // Topics without booklets produce no button at all, so callers can append the result
    // unconditionally.
    if (!getBooklets())
      return "";

    String style = "";
    String onMouseEvent = "";
    String statusColor = statusColor();

    if (!statusColor.equals(""))
      style = "style=\"background-color:" + statusColor + ";\" ";

    return
      "  <INPUT class=\"order-item-booklet-button\" " + style + onMouseEvent + "\n" +
      "         name=\"selectbooklet:" + getUniqueID() + "\"\n" +
      "         value=\"" + "Booklets" + "\"\n" +
      "         type=\"submit\">\n" +
      "  </INPUT>\n";
  }

} // End of class ANorderObject
