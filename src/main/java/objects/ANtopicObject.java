/*
 * Base model for a topic shown in topic tables and as HTML buttons. It holds server, name,
 * description, mail recipients, display mode, edition, colors and deadline and first-trade
 * timestamps, and derives a unique id of the form topicname:serverName. Many methods are empty
 * hooks or return fixed defaults such as -1, empty strings or null; order and tree-folder topics
 * override them, so callers can handle any topic through this type. Tooltip texts come from the
 * language bundle, and dates are formatted through ANbase and LanguageBundle with the time zone
 * appended.
 */
package objects;

import base.ANbase;
import base.LanguageBundle;

import java.io.Serializable;

@SuppressWarnings("serial")
public class ANtopicObject implements Serializable
{
	/**
	 * Section key for the getMsg overloads without an explicit section. Subclasses calling them,
	 * such as the order and folder tooltips, read their texts from this section as well.
	 */
	public static final String sectionN = "ANtopicObject";

	/**
	 * Property values are compared with ==, not as bit flags, so a topic holds exactly one of
	 * them.
	 */
	public static final int NO_PROPERTY = 0;
	public static final int UPLOADABLE = 1;

	public static final int SP_UNDEFINED = -1;
	public static final int SP_PDFVIEWER = 0;
	public static final int SP_SOLBEVIO = 1;
	public static final int SP_WEBCHECKVIEWER = 2;

	public static final int UNDEF_EDITION = 0;
	public static final int STANDARD_EDITION = 1;
	public static final int MASTER_EDITION = 2;
	public static final int VARIANT_EDITION = 3;

	// Allgemeine Spaltennummern
	public static final int VARIANTTYPE_COLUMN   = 1; // L, I
	public static final int NAME_COLUMN          = 2;
	public static final int SERVERNAME_COLUMN    = 3;
	public static final int BOOKLET_COLUMN       = 4;

	// ======================================================================================================= //
	// Spaltennummern fuer JTable-Topics
	public static final int MASTERNAME_COLUMN    = 5;
	public static final int SOLBEVIO_COLUMN     = 6;

	// ======================================================================================================= //
	// Spaltennummern fuer JTable-Topics-One
	public static final int TREE_NODETYPE_COLUMN      = 7;
	public static final int UPLOAD_COLUMN             = 8;
	public static final int TITLEIMAGE_COLUMN         = 9;

	private String serverName = null;
	private String topicname = null;
	private String id = null;
	private String topicdesc = null;
	private int property = NO_PROPERTY;
	private String cc = null;
	private String bcc = null;
	private String multiuser = null;
	private boolean booklets = false;
	private boolean selected = false;
	private int displayMode = SP_UNDEFINED; // 0 = pdfviewer, 1 = solbevio, 2 = checkviewer

	private String companyName = null;
	/**
	 * The no-argument constructor leaves this at SP_UNDEFINED (-1), which matches no edition
	 * constant, while the full constructor sets UNDEF_EDITION (0). isMaster and isVariant are
	 * false in both cases.
	 */
	private int edition = SP_UNDEFINED;
	/**
	 * Raw components from setDisplayColor, kept even when displayColor is cleared because one of
	 * them is negative.
	 */
	private int r, g, b;
	private String displayColor = null;
	private long deadlineTime = -1;
	private long firstTradeTime = -1;
	private boolean useJavaScript = true;

	private String titleImage = null;

	private int count = -1;

	/**************************************************************
	 * constructor
	 **************************************************************/
	public ANtopicObject() {}

	/** Legt ein neues remote-topic an */
	public ANtopicObject(
			String serverName, String topicname, String topicdesc,
			int property, String cc, String bcc, boolean booklets,
			String companyName, boolean useJavScript,
			long deadlineTime, long firstTradeTime, int count)
	{
			selected = false;
			this.serverName = serverName;
			this.topicname = topicname;
			this.topicdesc = topicdesc;
			this.property = property;
			this.cc = cc;
			this.bcc = bcc;
			this.booklets = booklets;
			this.useJavaScript = useJavScript;
			// The id is derived from the fields just assigned, so topicname and serverName must be
			// set first. serverName must not be null, since constructUniqueID calls equals on it.
			id = constructUniqueID();

			this.companyName = companyName;
			edition = UNDEF_EDITION; // 0 = undef, 1 = basic, 2 = master, 3 = variant
			displayColor = null;
			this.deadlineTime = deadlineTime;
			this.firstTradeTime = firstTradeTime;
			titleImage = null;

			this.count = count;
	}

	protected String getMsg(String lang, String msgID)
	{
		return LanguageBundle.getMsg(lang, sectionN, msgID);
	}

	protected String getMsg(String lang, String msgID, Object[] args)
	{
		return LanguageBundle.getMsg(lang, sectionN, msgID, args);
	}

	protected String getMsg(String lang, String section, String msgID)
	{
		return LanguageBundle.getMsg(lang, section, msgID);
	}

	// Erzeugt (auch statisch benutzbar) zu einem topicname und einem serverName eine id
	static public String constructUniqueID(String topicname, String serverName)
	{
		String id = topicname;
		// An empty server name adds no separator: ("news", "srv1") gives "news:srv1", while
		// ("news", "") gives just "news".
		if (!serverName.equals(""))
			id += ":" + serverName;
		return id;
	}

	private String constructUniqueID()
	{
		return constructUniqueID(topicname, serverName);
	}


	/**************************************************************
	 * Attribute setzen
	 **************************************************************/
	public void setSelected()
	{
		selected = true;
	}

	public void setUnselected()
	{
		selected = false;
	}

	public boolean getSelected()
	{
		return selected;
	}

	public void setServerName(String serverName)
	{
		this.serverName = serverName;
	}

	public String getServerName()
	{
		return serverName;
	}

	public void setDisplayMode(int displayMode)
	{
		this.displayMode = displayMode;
	}

	public int getDisplayMode()
	{
		return displayMode;
	}

	public boolean getUseJavaScript()
	{
		return useJavaScript;
	}

	public void setTopicname(String topicname)
	{
		this.topicname = topicname;
		// The id is rebuilt only here and in the constructor; setServerName leaves it unchanged.
		this.id = constructUniqueID();
	}

	public String getName()
	{
		return topicname;
	}

	public void setDesc(String topicdesc)
	{
		this.topicdesc = topicdesc;
	}

	public String getDesc()
	{
		return topicdesc;
	}

	// nur in ANorderObject implementiert
	public void setNumber(String number) {}

	public String getNumber()
	{
		return "";
	}

	public void setCC(String cc)
	{
		this.cc = cc;
	}

	public void setBCC(String bcc)
	{
		this.bcc = bcc;
	}

	public String getCC()
	{
		return cc;
	}

	public String getBCC()
	{
		return bcc;
	}

	public void setMultiuserMailAdr(String multiuser)
	{
		this.multiuser = multiuser;
	}

	public String getMultiuserMailAdr()
	{
		return multiuser;
	}

	public void setBooklets(boolean booklets)
	{
		this.booklets = booklets;
	}

	public boolean getBooklets()
	{
		return booklets;
	}

	public void setType(int type) {}

	public int getType()
	{
		return -1;
	}

	public void setSessionID(String sessionID) {}

	public void setUserID(String userID) {}

	public void setWithSeparateSubTreeRQs(boolean withSeparateSubTreeRQs) {}

	public String getBubbleHelp(String lang, int column)
	{
		if (column == SOLBEVIO_COLUMN)
		{
			if (getDisplayMode() == SP_SOLBEVIO)
				return getMsg(lang, "solbevio");
			else if (getDisplayMode() == SP_WEBCHECKVIEWER)
				return getMsg(lang, "webcheckviewer");
			else if (getDisplayMode() == SP_PDFVIEWER)
				return getMsg(lang, "pdfviewer");
		}
		else if (column == UPLOAD_COLUMN)
		{
			// Since hasProperty tests equality, the upload tooltip appears only when property is
			// exactly UPLOADABLE.
			if (hasProperty(UPLOADABLE))
				return getMsg(lang, "upload");
		}
		// Reached for other columns, for an undefined display mode and for topics that are not
		// uploadable.
		return "";
	}

	public String getTypeName()
	{
		return "";
	}

	public void setMasterName(String masterName) {}

	public String getMasterName()
	{
		return "";
	}

	public void setProperty(int prop)
	{
		property = prop;
	}

	public boolean hasProperty(int prop)
	{
		return (property == prop);
	}

	public int getProperty()
	{
		return property;
	}

	public String getPropertyString()
	{
		if      (hasProperty(NO_PROPERTY)) return "NO_PROPERTY";
		else if (hasProperty(UPLOADABLE))  return "UPLOADABLE";
		else                               return "unknown value";
	}

	public String getUploadName()
	{
		if (hasProperty(UPLOADABLE))
			return "U";
		else
			return "";
	}

	/**************************************************************
	 * ID, Name, Desc
	 **************************************************************/
	// topicname: topicdesc
	public String getNameDesc()
	{
		// With an empty name only the description is returned: name "A1" with desc "Flyer" gives
		// "A1: Flyer", and name "" gives "Flyer". getName must not return null here, because
		// equals is called on it.
		if (!getName().equals(""))
			return getName() + ": " + getDesc();
		else
			return getDesc();
	}

	public String getDisplayID()
	{
		return getNameDesc();
	}

	public String getUniqueID()
	{
		return id;
	}

	// "topicname:serverName" zum id
	static public String getServerNameFromUniqueID(String uniqueId)
	{
		if (uniqueId == null)
			return null;

		// The last colon splits the id, so "a:b:srv" yields "srv". An id without a colon yields an
		// empty string, and null yields null.
		return (uniqueId.lastIndexOf(":") < 0) ? "" : uniqueId.substring(uniqueId.lastIndexOf(":") + 1);
	}

	static public String getIdFromUniqueID(String uniqueId)
	{
		// Unlike the server-name variant, an id without a colon returns null rather than the whole
		// string; "a:b:srv" yields "a:b".
		if (uniqueId == null || uniqueId.lastIndexOf(":") < 0)
			return null;

		return uniqueId.substring(0, uniqueId.lastIndexOf(":"));
	}

	/**************************************************************
	 * MM
	 **************************************************************/
	public void setCompanyName(String companyName)
	{
		this.companyName = companyName;
	}

	public String getCompanyName()
	{
		return this.companyName;
	}

	public void setTitleImage(String titleImage)
	{
		this.titleImage = titleImage;
	}

	public String getTitleImage()
	{
		return this.titleImage;
	}

	public void setCount(int count)
	{
		this.count = count;
	}

	public int getCount()
	{
		return this.count;
	}

	public void setEdition(int edition)
	{
		this.edition = edition;
	}

	public int getEdition()
	{
		return this.edition;
	}

	public boolean isMaster()
	{
		return (this.edition == MASTER_EDITION);
	}

	public boolean isVariant()
	{
		return (this.edition == VARIANT_EDITION);
	}

	public void setDisplayColor(int r, int g, int b)
	{
		this.r = r;
		this.g = g;
		this.b = b;
		// A negative component clears the color string to empty rather than keeping the previous
		// value; (255, 0, 0) gives "rgb(255, 0, 0)".
		if (r > -1 && g > -1 && b > -1)
			this.displayColor = ANstatusObject.colorIntToStr(r, g, b);
		else
			this.displayColor = "";
	}

	public int getR(){ return r; }
	public int getG(){ return g; }
	public int getB(){ return b; }

	public String getDisplayColor()
	{
		return displayColor;
	}

	private String getDateAsStr(String lang, long time, boolean shortform, boolean tzshort)
	{
		if (time < 0)
			return "????";

		// The short form uses ANbase.getDateOrTime and the long form getDateAndTime. Both append
		// the language's time zone in parentheses, in short or long form depending on tzshort.
		if (shortform)
			return ANbase.getDateOrTime(lang, time) + " (" + LanguageBundle.getTimeZone(lang, tzshort) + ")";
		else
			return (ANbase.getDateAndTime(lang, time) + " (" + LanguageBundle.getTimeZone(lang, tzshort) + ")");
	}

	public void setDeadlineTime(long deadlineTime)
	{
		this.deadlineTime = deadlineTime;
	}

	public long getDeadlineTime()
	{
		return this.deadlineTime;
	}

	public String getDeadlineStr(String lang, boolean shortform)
	{
		// A time of 0 or less means no deadline and yields an empty string, so the table cell
		// stays blank.
		if (deadlineTime > 0)
			return getDateAsStr(lang, deadlineTime, shortform, true);
		else
			return "";
	}

	public String getDeadlineColor()
	{
		if (deadlineTime > 0)
		{
			// Checks run from the nearest threshold outward, passing 3, 8 and then 12 to
			// timeWillCome, so the first true test decides the color. A passed deadline shares red
			// with the nearest tier. The result is an attribute fragment with a leading space,
			// ready to be inserted into a tag.
			if (ANbase.timePassed(deadlineTime))
				return " color=\"red\"";
			else if (ANbase.timeWillCome(deadlineTime, 3))
				return " color=\"red\"";
			else if (ANbase.timeWillCome(deadlineTime, 8))
				return " color=\"maroon\"";
			else if (ANbase.timeWillCome(deadlineTime, 12))
				return " color=\"green\"";
			else
				return " color=\"black\"";
		}
		else
			return "";
	}

	public String getDeadlineBubbleHelp(String lang)
	{
		if (deadlineTime <= 0)
			return "";

		String s = "";
		// Tooltips use the long date form with tzshort false, unlike getDeadlineStr, which passes
		// true.
		s += getDateAsStr(lang, deadlineTime, false, false);
		return s;
	}

	public void setFirstTradeTime(long firstTradeTime)
	{
		this.firstTradeTime = firstTradeTime;
	}

	public long getFirstTradeTime()
	{
		return this.firstTradeTime;
	}

	public String getFirstTradeStr(String lang)
	{
		if (firstTradeTime > 0)
			return getDateAsStr(lang, firstTradeTime, false, true);
		else
			return "";
	}

	public String getFirstTradeBubbleHelp(String lang)
	{
		if (firstTradeTime <= 0)
			return "";

		String s = "";
		s += getDateAsStr(lang, firstTradeTime, false, false);
		return s;
	}

	/**************************************************************
	 * Tool
	 **************************************************************/
	public int getTopicType()
	{
		return -1;
	}

	/**
	 * Returns no color, so the subclasses' toHtml methods add no style attribute unless
	 * statusColor is overridden.
	 */
	public String statusColor()
	{
		return "";
	}

	public String getPoolID()
	{
		return null;
	}

	public String toHtml()
	{
		return getDisplayID();
	}

	public String toHtml(String value)
	{
		if (value != null && !value.equals(""))
			return value;
		else
			return getDisplayID();
	}

	public String toHtml_booklet()
	{
		return "";
	}

	public String toString()
	{
		return getNameDesc();
	}

} // End of class ANtopicObject
