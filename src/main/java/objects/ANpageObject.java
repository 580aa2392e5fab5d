/*
 * Describes a single page of a topic, adding form and one-up numbers to the item fields and
 * answering status questions against the page status constants. copy rebuilds the object through
 * the constructor and then transfers the flags, comment, PDF data, date, allowed status and
 * actions, page, form and one-up numbers. getUniqName combines filename, page number and one-up
 * number into a key.
 */
package objects;

import dradanix.ANpageStatusType;
import dradanix.ANstatus;

import base.LanguageBundle;

import java.io.Serializable;

@SuppressWarnings("serial")
public class ANpageObject extends ANitemObject implements Serializable
{
	private static final String sectionN = "ANpageObject";
	/**
	 * Both numbers default to -1 and are not set by the constructor; callers set them afterwards,
	 * and copy carries them over.
	 */
	private int oneupnum = -1;
	private int formnum = -1;


	public ANpageObject(String topicdir, String topicname, String id,
			String filename, ANstatus status, int cachestatus, int count)
	{
		super(topicdir, topicname, id, filename, cachestatus, count);
		super.setStatus(status);
	}

	private String getMsg(String lang, String msgID)
	{
		return LanguageBundle.getMsg(lang, sectionN, msgID);
	}

	@Override
	public ANitemObject copy()
	{
		ANpageObject pgObj = new ANpageObject(this.getTopicDir(),
				this.getTopicname(), this.getId(), this.getFilename(),
				this.getStatus(), this.getCacheStatus(), this.getCount());
		pgObj.setCommitNeeded(getCommitNeeded());
		pgObj.setMailingNeeded(getMailingNeeded());
		pgObj.setCount(getCount());
		pgObj.setComment(getComment());
		pgObj.setPdfIndex(getPdfIndex());
		pgObj.setPdfName(getPdfName());

		// Selection has no boolean setter, so the state is mirrored by calling the matching
		// method.
		if (this.getSelected()) pgObj.setSelected();
		else                    pgObj.setUnselected();

		pgObj.setDate(this.getDate());
		pgObj.setAllowedStatus(getAllowedStatus());
		pgObj.setAllowedActionIDs(getAllowedActionIDs());

		pgObj.setPageNum(getPageNum());
		pgObj.setFormNum(formnum);
		pgObj.setOneupNum(oneupnum);

		return pgObj;
	}

	public String getName()
	{
		return getFilename();
	}

	public void setFormNum(int formnum) { this.formnum = formnum; }

	@Override
	public int getFormNum() { return formnum; }

	public void setOneupNum(int oneupnum) { this.oneupnum = oneupnum; }

	@Override
	public int getOneupNum() { return oneupnum; }


	/**************************************************************
	 * Tool
	 **************************************************************/
	@Override
	public String getBubbleHelp(int column)
	{
		if (column == 1)
			return getFilename();
		return "";
	}

	public boolean istUngeprueft()
	{
		return (getStatus().getValue() == ANpageStatusType.UNGEPRUEFT);
	}

	public boolean fuerKorrektur()
	{
		return (getStatus().getValue() == ANpageStatusType.KORREKTUR);
	}

	public boolean istFreigegeben()
	{
		return (getStatus().getValue() == ANpageStatusType.FREIGEGEBEN);
	}

	public boolean istKorrigiert()
	{
		return (getStatus().getValue() == ANpageStatusType.KORRIGIERT);
	}

	@Override
	public String getUniqName()
	{
		// Example: file "p.pdf", page 3 and one-up number 2 give "p.pdf_3-2"; with the default -1
		// the result is "p.pdf_3--1".
		return getFilename() + "_" + getPageNum() + "-" + oneupnum;
	}

  @Override
  public boolean hasNegativeStatus()
  {
    // Only a page sent for correction counts as negative; unchecked, corrected and approved pages
    // do not.
    return fuerKorrektur();
  }

  @Override
	public String toString()
  {
    return super.toString() +
           " [pagenum=" + getPageNum() + ", " +
           "formnum=" + formnum + " " +
           "oneupnum=" + oneupnum + "]";
  }

} // End of class ANpageObject
