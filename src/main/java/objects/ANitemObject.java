package objects;

import dradanix.ANannoStatus;
import dradanix.ANstatus;

import base.ANbase;
import base.ANlogger;
import base.BITSET;
import base.DirAcces;
import base.LanguageBundle;

import java.io.File;
import java.io.Serializable;
import java.util.Vector;

public class ANitemObject implements Serializable {
	private static final String sectionN = "ANitemObject";

	public static final int PAGE_NOT_EXIST = 0; // Seite fehlt
	public static final int PAGE_EXIST = 1; // Seite vorhanden
	public static final int PAGE_ERROR = 2; // Seite vorhanden, aber fehlerhaft

	public static final String ICON_ATTENTION = "icon_achtung.png"; // Ausrufezeichen
	public static final String ICON_STOP = "icon_stop_gross.png"; // Stopschild
	public static final String ICON_PREFLIGHTERROR = "icon_pdf_stop.png";
	public static final String ICON_PREFLIGHTWARN = "icon_pdf_warn.png";
	public static final String ICON_PREFLIGHTWATCHED = "icon_pdf_watched.png";
	public static final String ICON_PAGENOTEXIST = "icon_frage_gray.png";
	public static final String ICON_INFO = "icon_info.png";
	public static final String ICON_COMBINEERROR = "icon_combineerror.png";
	public static final String ICON_COMBINERUNNING = "icon_combinerunning.png";
	public static final String ICON_CACHEDATA_MISS = "icon_cachedata_missing.png";
	public static final String ICON_BLANK = "blankPage.png";

	// was kann sich geaendert haben?
	public static final int MODIFIED_NONE = 0; // gar nix
	public static final int MODIFIED_REMOVE = 1; // Seite wurde entfernt
	public static final int MODIFIED_NEW = 2; // Seite kommt neu hinzu
	public static final int MODIFIED_SELECTION = 3; // Auswahl geaendert
	public static final int MODIFIED_STATUS = 4; // Seite hat neuen Workflow Status
	public static final int MODIFIED_ANNOSTATUS = 5; // Seite hat neuen AnnoFlow Status
	public static final int MODIFIED_ALLOWED_STATUS = 6; // erlaubte Status Menge
															// geaendert
	public static final int MODIFIED_ALL = 7; // Seite hat neuen Cache Status
	public static final int MODIFIED_ACTSTATUS = 8; // Seite hat neuen
													// ActionStatus Status
	public static final int MODIFIED_ALLOWED_ACTIONS = 9; // erlaubte Actionen Menge
															// geaendert

	// display Filter parameters:
	public static final int FILTER_OFF = 0; // no filter set
	public static final int FILTER_PAGE_EMPTY = 1; // without image
	public static final int FILTER_BY_STATE = 2; // image state as filtervalue

	// action identifiers - as a kind of ENUM:
	public static final int ACTION_UNKNOWN = 0; // unknown action
	public static final int ACTION_DELETE = 1; // delete document
	public static final int ACTION_PRINT = 2; // print documents
	public static final int ACTION_FETCH = 3; // fetch module
	public static final int ACTION_CUSTOM = 4; // this is a non-automatic action

	// action status identifiers - as a kind of ENUM:
	// Should be in sync with ANaction.ACTION_UNKNOWN_STAT...
	public static final int ACTION_UNKNOWN_STAT = 0;
	public static final int ACTION_RUNNING_STAT = 1;
	public static final int ACTION_DONE_STAT = 2;
	public static final int ACTION_FAILED_STAT = 3;

	// activity identifiers = as a kind of ENUM:
	public static final int ACTIVITY_UNKNOWN = 0; // unknown activity
	public static final int ACTIVITY_FILLCACHE = 1; // fetch data into cache
	public static final int ACTIVITY_PREFLIGHT = 2; // preflight document
	public static final int ACTIVITY_SYNCPLANT = 3; // fetch data into cache
	public static final int ACTIVITY_IMPROVE = 4;
	public static final int ACTIVITY_COMBINEVARIANT = 5; // combine variant data

	// activity status identifiers - as a kind of ENUM:
	// Should be in sync with ANaction.ACTIVITY_UNKNOWN_STAT...
	// ----------------------------------------------------->
	public static final int ACTIVITY_UNKNOWN_STAT = 0;
	public static final int ACTIVITY_TODO_STAT = 1;
	public static final int ACTIVITY_DONE_STAT = 2;
	/**
	 * fatal failure
	 * 
	 * @see ACTIVITY_FAILEDNONFATALLY_STAT
	 */
	public static final int ACTIVITY_FAILED_STAT = 3;

	/**
	 * non-fatal problem (warning)
	 * 
	 * @see ACTIVITY_FAILED_STAT
	 */
	public static final int ACTIVITY_FAILEDNONFATALLY_STAT = 4;
	// <-----------------------------------------------------

	public static final int MERGE_UNKNOWN = 0; // should not be the case!
	public static final int MERGE_UPTODATE = 1; // okay
	public static final int MERGE_INVALID = 2; // print run required
	public static final int MERGE_EXPIRED = 3; // combine run required

	public static final int FILENAME = 1; // when dealing with configPage...

	// ------------------------------------------------------------------------------------------------------

	private String id = null;
	private String filename = null;
	private int pdfindex = -1; // index in pdf if indexted pdf... until now 1 numbered...

	private boolean stateEditable = true; // html was 'gray', etc. and must not editable - used to transport this information to html
	// dispalyer layer...

	private ANstatus status = null; // workflow status like 'entwurf', or 'template'
	private boolean commitNeeded = false;
	private boolean mailingNeeded = false; // helpfull to check mailings when a page status has changed. Sort of trigger so to say...
	private int cachestatus = -1;
	private int count = -1;

	private String comment = ""; // comment of user to page

	private String pdfname = null;
	private String fullovwname = null, ovwname = null;
	private String fullhiresovwname = null, hiresovwname = null;
	private String topicdir = null;
	private String topicname = null;

	private int edition = 0; // 0 means 'unknown'
	private ANannoStatus annostatus = null; // intern workflow status like 'approved', 'to check', etc. no subsequent status allowed!
	private int generationDate = -1;
	private int majorVersion = -1; // version of fetched data
	private int minorVersion = -1; // version of fetched data

	private int currentVersion = -1; // aktuell verfuegbare version der Daten im Cache (fetched go first)

	private BITSET allowedStatus = new BITSET(); // define for each iteme the allowed status in the workflow depending on current image
												 // status.
	private Vector allowedActionIDs = null; // the allowed actions for this item
	private Vector actionstatus = null; // contains for each action in topic config its status
	private Vector activitystatus = null; // contains for each activity (aka cache refill (e.g.), preflight, ...) its status
	private int variantMergeStatus = -1; // status wrt. the matching master's settings
	private int pagenum = -1;

	private boolean preflightLogWatched = false; // specifies if the user at least once watched the log file for a preflight run provided fails
													// or warnings...

	private boolean preflightWarningOverridden = false;

	private boolean selected = false;
	private boolean marked = false; // will time by time be marked from the outside to check for special useage in movement, etc.

	private int modified = MODIFIED_NONE; // userfull for fast delivery to client - is cleared after found as 'diff'

	private int filterkind = FILTER_OFF;
	private int filtervalue = -1;

	// ------------------------------------------------------------------------------------------------------

	private void debug(String msg) {
		ANlogger.debug("ANitemObject: " + msg);
	}

	/**
	 * Get a msg representing the translation into currently set session language
	 * 
	 * @param sessionlanguage
	 * @param msgID
	 * @return String
	 */
	private static String getMsg(String sessionlanguage, String msgID) {
		return LanguageBundle.getMsg(sessionlanguage, sectionN, msgID);
	}

	public ANitemObject(String topicdir, String topicname, String id, String filename, int cachestatus, int count) {
		super();

		this.id = id;
		this.filename = filename;
		this.cachestatus = cachestatus;
		this.count = count;
		this.topicdir = topicdir;
		this.topicname = topicname;

		this.stateEditable = true;
		this.status = null;
		this.commitNeeded = false;
		this.mailingNeeded = false;

		this.pdfname = null;
		this.fullovwname = null;
		this.ovwname = null;
		this.fullhiresovwname = null;
		this.hiresovwname = null;

		this.annostatus = null;
		this.generationDate = -1;
		this.majorVersion = -1;
		this.minorVersion = -1;
		this.allowedStatus.clear();
		this.allowedActionIDs = null;
		this.actionstatus = null;
		this.activitystatus = null;
		this.pagenum = -1;
		this.edition = 0;
		this.variantMergeStatus = MERGE_UNKNOWN;
		this.preflightLogWatched = false;
		this.preflightWarningOverridden = false;

		this.selected = false;
		this.marked = false;

		this.modified = MODIFIED_NONE;
	}

	/**
	 * The new object is built from the same identity and cache fields, then the remaining fields
	 * are set through setters. The modified flag, marked flag, version numbers, pdf index, current
	 * version, state-editable flag and display filter are not carried over, so they start at their
	 * constructor defaults.
	 */
	public ANitemObject copy() {
		ANitemObject p = new ANitemObject(topicdir, topicname, id, filename, cachestatus, count);
		p.setStatus(this.getStatus());
		p.setCacheStatus(this.getCacheStatus());
		p.setCommitNeeded(this.getCommitNeeded());
		p.setMailingNeeded(this.getMailingNeeded());
		p.setCount(this.getCount());
		p.setComment(this.getComment());
		// Passing the raw ovwname keeps it unchanged. The setter strips a leading slash again,
		// which does nothing once it has been stripped.
		p.setOvwName(this.getTopicDir(), this.getFullOvwName(), this.ovwname);
		p.setHiResOvwName(this.getTopicDir(), this.getFullHiResOvwName(), this.hiresovwname);
		p.setPdfName(this.getPdfName());
		p.setAnnoStatus(this.getAnnoStatus());

		if (this.selected)
			p.setSelected();
		else
			p.setUnselected();

		p.setDate(this.getDate());
		p.setAllowedStatus(this.getAllowedStatus());
		// These setters ignore null or empty vectors, so the copy then keeps null.
		p.setAllowedActionIDs(this.getAllowedActionIDs());
		p.setActionStatus(this.getActionStatus());
		p.setActivityStatus(this.getActivityStatus());
		p.setPageNum(this.getPageNum());
		p.setEdition(this.getEdition());
		p.setVariantMergeStatus(this.getVariantMergeStatus());
		p.setPreflightLogWatched(this.getPreflightLogWatched());
		p.setPreflightWarningOverridden(this.getPreflightWarningOverridden());

		return p;
	}

	/**
	 * get whether the current page is a variant
	 * 
	 * @return boolean yes or no
	 */
	public boolean isVariant() {
		// The edition values 2 and 3 are compared directly here. Other values, including 0 for
		// unknown, are neither master nor variant.
		return edition == 3; // variant edition
	}

	/**
	 * get whether the current page is a master
	 * 
	 * @return boolean yes or no
	 */
	public boolean isMaster() {
		return edition == 2; // master edition
	}

	/**
	 * get the current edition info - whether it is part of a variant campaign! (see ANcampaign.EDITION_...)
	 * 
	 * @return int the edition info (unsupported, master, variant)
	 */
	public int getEdition() {
		return edition;
	}

	/**
	 * Two null vectors count as equal. Otherwise both must have the same length and the same
	 * Integer values in order, so a null and an empty vector differ.
	 */
	public boolean equalAction(Vector v) {
		if (this.actionstatus == null && v == null)
			return true;

		if (this.actionstatus != null && v != null && this.actionstatus.size() == v.size()) {
			for (int i = 0; i < this.actionstatus.size(); i++) {
				Integer i1 = (Integer) this.actionstatus.elementAt(i);
				Integer i2 = (Integer) v.elementAt(i);

				if (i1.intValue() != i2.intValue())
					return false;
			}

			return true;
		}

		return false;
	}

	public boolean equalActivity(Vector v) {
		if (this.activitystatus == null && v == null)
			return true;

		if (this.activitystatus != null && v != null && this.activitystatus.size() == v.size()) {
			for (int i = 0; i < this.activitystatus.size(); i++) {
				Integer i1 = (Integer) this.activitystatus.elementAt(i);
				Integer i2 = (Integer) v.elementAt(i);

				if (i1.intValue() != i2.intValue())
					return false;
			}

			return true;
		}

		return false;
	}

	/**
	 * Compares the fields the client displays, for diff. Comment, names, versions and allowed
	 * actions are not compared. The id, topic name, file name and anno status must be non-null on
	 * this object, and the last three on p2 as well.
	 */
	public boolean contentEqual(ANitemObject p2) {
		boolean same = false;

		if (p2 == null)
			return false;

		same = this.getId().equals(p2.getId());
		same = same && (this.getTopicname().equals(p2.getTopicname()));
		same = same && (this.getFilename().equals(p2.getFilename()));
		same = same && (this.getSelected() == p2.getSelected());
		same = same && (this.getAllowedStatus().intValue() == p2.getAllowedStatus().intValue());
		same = same && (this.getStatusValue() == p2.getStatusValue());
		same = same && (this.getCacheStatus() == p2.getCacheStatus());
		// Both anno statuses must be set, otherwise this line throws a NullPointerException.
		same = same && (this.getAnnoStatus().getValue() == p2.getAnnoStatus().getValue());
		same = same && (this.equalAction(p2.getActionStatus()));
		same = same && (this.equalActivity(p2.getActivityStatus()));
		same = same && (this.getPageNum() == p2.getPageNum());
		same = same && (this.getVariantMergeStatus() == p2.getVariantMergeStatus());
		same = same && (this.getEdition() == p2.getEdition());
		same = same && (this.getDate() == p2.getDate());
		same = same && (this.getPreflightLogWatched() == p2.getPreflightLogWatched());
		same = same && (this.getPreflightWarningOverridden() == p2.getPreflightWarningOverridden());

		return same;
	}

	public boolean diff(ANitemObject p2) {
		return !(contentEqual(p2));
	}

	public String getId() {
		return id;
	}

	/**
	 * '#' is replaced by '_', e.g. "12#3" gives "12_3", so the id can be used as an HTML element
	 * id.
	 */
	public String getDIVId() {
		return id.replace("#", "_");
	}

	public String getTopicname() {
		return topicname;
	}

	public int getTopicType() {
		return -1;
	}

	public void setDate(int date) {
		generationDate = date;
	}

	public int getDate() {
		return generationDate;
	}

	/**
	 * A negative date means not set and is shown as "????". The short form shows either the date
	 * or the time, the long form both.
	 */
	public String getDateAsStr(String lang, boolean shortform) {
		if (generationDate < 0)
			return "????";

		if (shortform)
			return ANbase.getDateOrTime(lang, generationDate);

		return ANbase.getDateAndTime(lang, generationDate);
	}

	public void setVersion(int major, int minor) {
		majorVersion = major;
		minorVersion = minor;
	}

	public int getMajorVersion() {
		return majorVersion;
	}

	public int getMinorVersion() {
		return minorVersion;
	}

	/**
	 * return the current version of this page (aka 'fetch' version), value is < 0 when unknown!
	 * 
	 * @return String the version as major.minor
	 */
	public String getVersion() {
		if (majorVersion < 0)
			return "";

		if (minorVersion < 0)
			return "" + majorVersion;

		return majorVersion + "." + minorVersion;
	}

	public void setCurrentVersion(int currentVersion) {
		this.currentVersion = currentVersion;
	}

	public int getCurrentVersion() {
		return currentVersion;
	}

	public void setPageNum(int pagenum) {
		this.pagenum = pagenum;
	}

	public int getPageNum() {
		return pagenum;
	}

	public void setEdition(int edition) {
		this.edition = edition;
	}

	public void setPreflightLogWatched(boolean watched) {
		this.preflightLogWatched = watched;
	}

	public boolean getPreflightLogWatched() {
		return this.preflightLogWatched;
	}

	public void setPreflightWarningOverridden(boolean yes) {
		this.preflightWarningOverridden = yes;
	}

	public boolean getPreflightWarningOverridden() {
		return this.preflightWarningOverridden;
	}

	/**
	 * Overwrites the bits of the existing BITSET in place. The BITSET overload replaces the object
	 * with a copy, so the caller's set is never shared.
	 */
	public void setAllowedStatus(int bitsetint) {
		allowedStatus.setValue(bitsetint);
	}

	public void setAllowedStatus(BITSET bitset) {
		allowedStatus = bitset.copy();
	}

	public BITSET getAllowedStatus() {
		return allowedStatus;
	}

	/**
	 * statusvaluebit is a bit index into the allowed-status set.
	 */
	public boolean statusAllowed(int statusvaluebit) {
		if (allowedStatus == null)
			return false;

		return allowedStatus.hasBitSet(statusvaluebit);
	}

	public boolean noStatusChangeAllowed() {
		if (allowedStatus == null)
			return true;

		return allowedStatus.isEmpty();
	}

	/**
	 * A null or empty vector is ignored and the previous list is kept. An existing list cannot be
	 * cleared through this setter. The vector itself is cloned but its elements are shared.
	 */
	public void setAllowedActionIDs(Vector aids) {
		if ((aids == null) || (aids != null && aids.size() <= 0))
			return;

		allowedActionIDs = (Vector) aids.clone();
	}

	public Vector getAllowedActionIDs() {
		return allowedActionIDs;
	}

	public boolean equalAllowedActionIDs(ANitemObject obj) {
		if (allowedActionIDs == null && obj.getAllowedActionIDs() == null)
			return true;

		if (allowedActionIDs != null && obj.getAllowedActionIDs() != null) {
			if (allowedActionIDs.size() != obj.getAllowedActionIDs().size())
				return false;

			for (int inx = 0; inx < allowedActionIDs.size(); inx++) {
				String s1 = (String) allowedActionIDs.elementAt(inx);
				String s2 = (String) obj.getAllowedActionIDs().elementAt(inx);

				if (!s1.equals(s2))
					return false;
			}

			return true;
		}

		return false;
	}

	public boolean actionAllowed(String actionID) {
		if (allowedActionIDs == null)
			return false;

		for (int i = 0; i < allowedActionIDs.size(); i++) {
			String s = (String) allowedActionIDs.elementAt(i);

			if (s != null)
				if (s.equalsIgnoreCase(actionID))
					return true;
		}

		return false;
	}

	/**
	 * Same rule as setAllowedActionIDs: a null or empty vector leaves the current states
	 * unchanged.
	 */
	public void setActionStatus(Vector states) {
		if ((states == null) || (states != null && states.size() <= 0))
			return;

		actionstatus = (Vector) states.clone();
	}

	public Vector getActionStatus() {
		return actionstatus;
	}

	/**
	 * An index outside the vector gives -1. getActionStatusIcon passes an ACTION_ kind as the
	 * index, so the vector is laid out in ACTION_ order.
	 */
	public int getStatusForAction(int index) {
		if (actionstatus == null || index < 0 || index >= actionstatus.size())
			return -1;

		Integer i = (Integer) actionstatus.elementAt(index);
		return i.intValue();
	}

	/**
	 * True as soon as any action has a status other than unknown. A null or empty vector means no
	 * status.
	 */
	public boolean hasActionStatus() {
		if (actionstatus == null || (actionstatus != null && actionstatus.size() <= 0))
			return false;

		for (int i = 0; i < actionstatus.size(); i++) {
			if (getStatusForAction(i) != ACTION_UNKNOWN_STAT)
				return true;
		}

		return false;
	}

	private boolean hasActionStatus(int kind) {
		if (kind == ACTION_PRINT || kind == ACTION_FETCH)
			return true;

		return false;
	}

	/**
	 * get the icon to display the Action for a specified ANaction.kind. This is hard coded here (and maybe not what the user wants). Of course,
	 * it could be configured. Only print and fetch actions can have a status!
	 * 
	 * @param kind representing the action meaning
	 */
	public String getActionStatusIcon(int kind) {
		String icon = "";

		// A kind without an entry yields -1, which falls to the default and gives no icon. Only
		// print and fetch map to icons.
		switch (getStatusForAction(kind)) {
			case ACTION_UNKNOWN_STAT:
				icon = "";
				break;

			case ACTION_RUNNING_STAT:
				if (kind == ACTION_PRINT)
					icon = "prn_running16x16.png";
				else if (kind == ACTION_FETCH)
					icon = "fetch_running16x16.png";
				break;

			case ACTION_DONE_STAT:
				if (kind == ACTION_PRINT)
					icon = "prn_okay16x16.png";
				else if (kind == ACTION_FETCH)
					icon = "fetch_okay16x16.png";
				break;

			case ACTION_FAILED_STAT:
				if (kind == ACTION_PRINT)
					icon = "prn_failed16x16.png";
				else if (kind == ACTION_FETCH)
					icon = "fetch_failed16x16.png";
				break;

			default:
				break;
		}

		return icon;
	}

	/**
	 * get a help text suitable for a BubbleHelp dialog. This is hard coded here (and maybe not what the user wants). Of course, it could be
	 * configured. Language dependent :-(
	 * 
	 * @param kind representing the action meaning
	 * @param lang for which language
	 */
	public String getActionStatusBubbleHelp(String lang, int kind) {
		String helpkey = "";

		// Here an unknown status still produces a help text, while the icon for it stays empty.
		switch (getStatusForAction(kind)) {
			case ACTION_UNKNOWN_STAT:
				helpkey = "actstat.unknown";
				break;

			case ACTION_RUNNING_STAT:
				if (kind == ACTION_PRINT)
					helpkey = "actstat.print.running";
				else if (kind == ACTION_FETCH)
					helpkey = "actstat.fetch.running";
				break;

			case ACTION_DONE_STAT:
				if (kind == ACTION_PRINT)
					helpkey = "actstat.print.done";
				else if (kind == ACTION_FETCH)
					helpkey = "actstat.fetch.done";
				break;

			case ACTION_FAILED_STAT:
				if (kind == ACTION_PRINT)
					helpkey = "actstat.print.failed";
				else if (kind == ACTION_FETCH)
					helpkey = "actstat.fetch.failed";
				break;

			default:
				break;
		}

		// An empty key means no message, and the language bundle is not consulted.
		if (helpkey == null || helpkey.equals(""))
			return "";
		else
			return getMsg(lang, helpkey);
	}

	public void setVariantMergeStatus(int variantMergeStatus) {
		this.variantMergeStatus = variantMergeStatus;
	}

	public int getVariantMergeStatus() {
		return variantMergeStatus;
	}

	/**
	 * get the icon for the variant merge status (aka successfully combination of data).
	 */
	public String getVariantMergeStatusIcon() {
		String icon = "";

		switch (variantMergeStatus) {
			case MERGE_UNKNOWN:
				icon = "";
				break;

			case MERGE_UPTODATE:
				icon = "gotiny.png";
				break;

			case MERGE_INVALID:
				icon = "yellowlamptiny.png";
				break;

			case MERGE_EXPIRED:
				icon = "redlamptiny.png";
				break;

			default:
				break;
		}

		return icon;
	}

	/**
	 * get a bubble help text for variant merge status (aka successfully combination of data).
	 * 
	 * @param lang which language to use
	 */
	public String getVariantMergeStatusBubbleHelp(String lang) {
		String helpkey = "";

		switch (variantMergeStatus) {
			case MERGE_UNKNOWN:
				helpkey = "varmerg.unknown";
				break;

			case MERGE_UPTODATE:
				helpkey = "varmerg.uptodate";
				break;

			case MERGE_INVALID:
				helpkey = "varmerg.invalid";
				break;

			case MERGE_EXPIRED:
				helpkey = "varmerg.expired";
				break;

			default:
				break;
		}

		if (helpkey == null || helpkey.equals(""))
			return "";
		else
			return getMsg(lang, helpkey);
	}

	public String getPreflightStatusIcon() {
		String icon = "";

		if (preflightWarningOverridden) {
			icon = "preflight_overridden16x16.png";
		}

		return icon;
	}

	public String getPreflightStatusBubbleHelp(String lang) {
		String helpkey = "";

		if (preflightWarningOverridden) {
			helpkey = "preflight.warnoverridden";
		}

		if (helpkey == null || helpkey.equals(""))
			return "";
		else
			return getMsg(lang, helpkey);
	}

	public String toStringVariantMergeStatus() {
		String str = "???";

		switch (variantMergeStatus) {
			case MERGE_UNKNOWN:
				str = "mergeUnknown";
				break;

			case MERGE_UPTODATE:
				str = "mergeUptodate";
				break;

			case MERGE_INVALID:
				str = "mergeInvalid";
				break;

			case MERGE_EXPIRED:
				str = "mergeExpired";
				break;

			default:
				break;
		}

		return str;
	}

	/**
	 * Same rule: null or empty input is ignored. Otherwise a shallow clone is stored.
	 */
	public void setActivityStatus(Vector astates) {
		if ((astates == null) || (astates != null && astates.size() <= 0))
			return;

		activitystatus = (Vector) astates.clone();
	}

	public Vector getActivityStatus() {
		return activitystatus;
	}

	/**
	 * Out-of-range indices return -1, which matches no ACTIVITY_ status. A missing entry is
	 * therefore neither done nor failed.
	 */
	public int getStatusForActivity(int index) {
		if (activitystatus == null || index < 0 || index >= activitystatus.size())
			return -1;

		Integer i = (Integer) activitystatus.elementAt(index);
		return i.intValue();
	}

	public String getFilename() {
		return filename;
	}

	public void setSelected() {
		selected = true;
	}

	public void setUnselected() {
		selected = false;
	}

	public boolean getSelected() {
		return selected;
	}

	public void setModified(int mod) {
		modified = mod;
	}

	public void setModified() {
		modified = MODIFIED_ALL;
	}

	public int getModified() {
		return modified;
	}

	/**
	 * Anything other than MODIFIED_NONE counts as a change. The parameterless setModified marks
	 * MODIFIED_ALL.
	 */
	public boolean modified() {
		return (modified != MODIFIED_NONE);
	}

	public void mark() {
		marked = true;
	}

	public void unmark() {
		marked = false;
	}

	public boolean getMarked() {
		return marked;
	}

	public void setStateEditable(boolean stateEditable) {
		this.stateEditable = stateEditable;
	}

	public boolean getStateEditable() {
		return this.stateEditable;
	}

	public void setStatus(ANstatus status) {
		this.status = status;
	}

	public ANstatus getStatus() {
		return status;
	}

	public void setAnnoStatus(ANannoStatus annostatus) {
		this.annostatus = annostatus;
	}

	public ANannoStatus getAnnoStatus() {
		return annostatus;
	}

	/**
	 * Without a status object the value is dropped silently. getStatusValue then reports -1.
	 */
	public void setStatusValue(int status) {
		if (this.status != null)
			this.status.setValue(status);
	}

	public int getStatusValue() {
		if (status == null)
			return -1;

		return status.getValue();
	}

	public int getStatusSort() {
		return status.getCount();
	}

	/**
	 * Falls back to the workflow status order when no anno status is set.
	 */
	public int getAnnoStatusSort() {
		if (annostatus != null)
			return annostatus.getCount();
		else
			return getStatusSort();
	}

	public String getStatusName(String lang, ANstatus status) {
		String statusStr = "???";

		if (status != null)
			statusStr = status.getDispName(lang);

		return statusStr;
	}

	public String statusName(String lang) {
		return getStatusName(lang, getStatus());
	}

	public void setCommitNeeded(boolean b) {
		commitNeeded = b;
	}

	public boolean getCommitNeeded() {
		return commitNeeded;
	}

	public void setMailingNeeded(boolean b) {
		mailingNeeded = b;
	}

	public boolean getMailingNeeded() {
		return mailingNeeded;
	}

	public void setCacheStatus(int cachestatus) {
		this.cachestatus = cachestatus;
	}

	public int getCacheStatus() {
		return cachestatus;
	}

	public boolean hasCacheFile() {
		return (cachestatus == PAGE_EXIST);
	}

	public boolean hasCacheFileError() {
		return (cachestatus == PAGE_ERROR);
	}

	/**
	 * A negative value means not initialized. Any non-negative value other than exists or error is
	 * reported as missing.
	 */
	public String cacheStatusName() {
		if (cachestatus < 0)
			return "<not init>";

		if (hasCacheFile())
			return "exists";

		if (hasCacheFileError())
			return "has error!";

		return "missing!";
	}

	/**
	 * allowedStatus is initialized and only replaced by a copy, so this is true even without a
	 * cache file unless a null set is stored.
	 */
	public boolean selectable() {
		return (hasCacheFile() || getAllowedStatus() != null);
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getComment() {
		return comment;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}

	public void setPdfName(String pdfname) {
		this.pdfname = pdfname;
	}

	public String getPdfName() {
		return pdfname;
	}

	public void setPdfIndex(int pdfindex) {
		this.pdfindex = pdfindex;
	}

	public int getPdfIndex() {
		return pdfindex;
	}

	/**
	 * This also replaces topicdir, which getPoolTopicDir depends on. The hi-res setter ignores its
	 * topicdir argument.
	 */
	public void setOvwName(String topicdir, String fullovwname, String ovwname) {
		this.topicdir = topicdir;
		this.fullovwname = fullovwname;
		this.ovwname = DirAcces.stripLeadingSlash(ovwname);
	}

	public String getOvwName() {
		return ovwname;
	}

	public void setHiResOvwName(String topicdir, String fullhiresovwname, String hiresovwname) {
		this.fullhiresovwname = fullhiresovwname;
		this.hiresovwname = DirAcces.stripLeadingSlash(hiresovwname);
	}

	public String getHiResOvwName() {
		return hiresovwname;
	}

	/**
	 * With no overview, the blank placeholder image name is returned. Otherwise the part after the
	 * last slash is returned, e.g. "a/b/c.png" gives "c.png".
	 */
	public String getOvwBasename() {
		if (ovwname == null || ovwname.equals(""))
			return ICON_BLANK;

		return ovwname.substring(ovwname.lastIndexOf("/") + 1);
	}

	/**
	 * Returns null rather than a placeholder, since no hi-res image has been generated.
	 */
	public String getHiResOvwBasename() {
		if (hiresovwname == null || hiresovwname.equals(""))
			return null; // bei 'noch nicht generiert'...

		return hiresovwname.substring(hiresovwname.lastIndexOf("/") + 1);
	}

	/**
	 * The loop starts at 1 because index 0 is ACTIVITY_UNKNOWN, which is never judged.
	 */
	private boolean activityFailed() {
		if (activitystatus == null)
			return false;

		for (int i = 1; i < activitystatus.size(); i++) {
			// Both fatal and non-fatal failures count here.
			if ((getStatusForActivity(i) == ANitemObject.ACTIVITY_FAILED_STAT) || (getStatusForActivity(i) == ANitemObject.ACTIVITY_FAILEDNONFATALLY_STAT))
				return true;
		}

		return false;
	}

	/**
	 * The activity constants are used directly as indices into activitystatus. That vector must
	 * keep the ACTIVITY_ order, e.g. index 2 holds the preflight status.
	 */
	private boolean hasBadActivityStatus() {
		if (activitystatus == null)
			return false;

		// A non-fatal preflight problem counts as bad here. A non-fatal cache-fill problem does
		// not; only a fatal cache-fill failure does.
		if ((getStatusForActivity(ACTIVITY_PREFLIGHT) == ACTIVITY_FAILED_STAT) || (getStatusForActivity(ACTIVITY_PREFLIGHT) == ACTIVITY_FAILEDNONFATALLY_STAT) || (getStatusForActivity(ACTIVITY_FILLCACHE) == ACTIVITY_FAILED_STAT)) {
			return true;
		}

		return false;
	}

	/**
	 * Checks run in a fixed order and the first match decides. An empty id counts as an empty
	 * page, then an unfinished variant combine, then failed preflight or cache fill, then a
	 * missing overview image. badStatusIcon and badStatusBubbleHelp follow the same order, so all
	 * three must change together.
	 */
	public boolean badStatus() {
		if (getId() == null || getId().equals(""))
			return true;

		if (isVariant() && getStatusForActivity(ACTIVITY_COMBINEVARIANT) != ACTIVITY_DONE_STAT)
			return true;

		if (hasBadActivityStatus())
			return true;

		// uniqueOvwName is non-empty only when the cache file exists and an overview name is set.
		// Only then can the page be valid.
		if (uniqueOvwName() != null && !uniqueOvwName().equals("")) {
			if (getStatusForActivity(ACTIVITY_FILLCACHE) == ACTIVITY_FAILED_STAT)
				return true;

			return false;
		}

		// A page with no displayable overview image is always bad.
		return true;
	}

	/**
	 * Returns null when the page is fine. The branch order mirrors badStatus so the icon matches
	 * the verdict.
	 */
	public String badStatusIcon() {
		String icon = null;

		if (getId() == null || getId().equals(""))
			icon = ICON_PAGENOTEXIST;
		else {
			if (isVariant() && getStatusForActivity(ACTIVITY_COMBINEVARIANT) != ACTIVITY_DONE_STAT) {
				// Any combine state other than failed or done, including unknown, shows the
				// running icon.
				if (getStatusForActivity(ACTIVITY_COMBINEVARIANT) == ACTIVITY_FAILED_STAT) {
					icon = ICON_COMBINEERROR;
				} else {
					icon = ICON_COMBINERUNNING;
				}
			} else if (hasBadActivityStatus()) {
				if (getStatusForActivity(ACTIVITY_PREFLIGHT) == ACTIVITY_FAILED_STAT)
					icon = ICON_PREFLIGHTERROR;
				else if (getStatusForActivity(ACTIVITY_PREFLIGHT) == ACTIVITY_FAILEDNONFATALLY_STAT) {
					// A watched warning gets its own icon, so a log the user has already read
					// stands out from one never opened.
					if (getPreflightLogWatched())
						icon = ICON_PREFLIGHTWATCHED;
					else
						icon = ICON_PREFLIGHTWARN;
				} else if (getStatusForActivity(ACTIVITY_FILLCACHE) == ACTIVITY_FAILED_STAT)
					icon = ICON_CACHEDATA_MISS;
				else
					icon = ICON_STOP;
			} else if (uniqueOvwName() == null || uniqueOvwName().equals("") || getStatusForActivity(ACTIVITY_FILLCACHE) == ACTIVITY_FAILED_STAT) {
				icon = ICON_CACHEDATA_MISS;
			}
		}

		return icon;
	}

	/**
	 * Mirrors badStatusIcon. It returns null when no message applies, and for an existing overview
	 * this happens unless cache fill failed.
	 */
	public String badStatusBubbleHelp(String lang) {
		String bubblehelp = null;

		if (getId() == null || getId().equals(""))
			bubblehelp = getMsg(lang, "emptypage");
		else {
			if (isVariant() && getStatusForActivity(ANitemObject.ACTIVITY_COMBINEVARIANT) != ANitemObject.ACTIVITY_DONE_STAT) {
				if (getStatusForActivity(ANitemObject.ACTIVITY_COMBINEVARIANT) == ANitemObject.ACTIVITY_FAILED_STAT) {
					bubblehelp = getMsg(lang, "combinefailed");
				} else {
					bubblehelp = getMsg(lang, "combinerunning");
				}
			} else if (hasBadActivityStatus()) {
				debug("hasBadActivityStatus...");

				if (getStatusForActivity(ACTIVITY_PREFLIGHT) == ACTIVITY_FAILED_STAT) {
					bubblehelp = getMsg(lang, "errorpreflight");
				} else if (getStatusForActivity(ACTIVITY_PREFLIGHT) == ACTIVITY_FAILEDNONFATALLY_STAT) {
					if (getPreflightLogWatched())
						bubblehelp = getMsg(lang, "watchedpreflight");
					else
						bubblehelp = getMsg(lang, "warnpreflight");
				} else if (getStatusForActivity(ACTIVITY_FILLCACHE) == ACTIVITY_FAILED_STAT) {
					bubblehelp = getMsg(lang, "ovwnotfound");
				} else if (getStatusForActivity(ANitemObject.ACTIVITY_SYNCPLANT) == ACTIVITY_FAILED_STAT)
					bubblehelp = getMsg(lang, "errorfetch");
				else
					bubblehelp = getMsg(lang, "activityfailed");

				debug("   =" + bubblehelp + "!");
			} else if (uniqueOvwName() == null || uniqueOvwName().equals("")) {
				bubblehelp = getMsg(lang, "ovwnotfound");
			} else {
				if (getStatusForActivity(ACTIVITY_FILLCACHE) == ACTIVITY_FAILED_STAT) {
					bubblehelp = getMsg(lang, "ovwnotfound");
				}
			}
		}

		return bubblehelp;
	}

	public boolean hasPreflightError() {
		// badStatus is true whenever a preflight failure or warning exists, so the result depends
		// on the preflight status alone.
		return badStatus() && ((getStatusForActivity(ACTIVITY_PREFLIGHT) == ACTIVITY_FAILED_STAT) || (getStatusForActivity(ACTIVITY_PREFLIGHT) == ACTIVITY_FAILEDNONFATALLY_STAT));
	}

	public boolean isValidPage() {
		return !badStatus();
	}

	public boolean isEmptyPage() {
		// Empty means no id. badStatus is always true in that case.
		return (badStatus() && (getId() == null || getId().equals("")));
	}

	public String getFullOvwName() {
		return fullovwname;
	}

	public String getFullHiResOvwName() {
		return fullhiresovwname;
	}

	public String getTopicDir() {
		return topicdir;
	}

	public String getDisplayName() {
		return (getId() + ": " + getFilename());
	}

	public String getPoolTopicDir() {
		return DirAcces.includePath("pools", topicdir);
	}

	public String getImgSrcName() {
		// The name is HTML-encoded before it is joined under pools/<topicdir>. Nothing is returned
		// unless the cache file exists.
		if (hasCacheFile() && ovwname != null && !ovwname.equals("")) {
			return DirAcces.includePath(getPoolTopicDir(), DirAcces.stripLeadingSlash(ANbase.encodeSpecCharsForHTML(ovwname)));
		} else
			return "";
	}

	public String getImgHiResSrcName() {
		// Falls back to the low-res source, so callers always get the best available image or an
		// empty string.
		if (hasCacheFile() && hiresovwname != null && !hiresovwname.equals("")) {
			return DirAcces.includePath(getPoolTopicDir(), DirAcces.stripLeadingSlash(ANbase.encodeSpecCharsForHTML(hiresovwname)));
		} else
			return getImgSrcName();
	}

	public String getPDFdisplayJSPName() {
		if (pdfname == null || pdfname.equals(""))
			return "";

		return DirAcces.includePath(getPoolTopicDir(), DirAcces.stripLeadingSlash(ANbase.encodeSpecCharsForHTML(pdfname)));
	}

	/**
	 * unique name of overview image (include date as inquiry parameter 'mtime') For that, we need access to our thumbnail file...
	 * 
	 */
	public String uniqueOvwName(boolean lowres) {
		String imgsrcname = null;
		File fd = null;

		// The low-res image is used when asked for, and also when no hi-res name is set. Otherwise
		// the hi-res source and its full path are paired, so the mtime always comes from the file
		// being served.
		if (lowres || (hiresovwname == null || hiresovwname.equals(""))) {
			imgsrcname = getImgSrcName();
			fd = new File(getFullOvwName() == null ? "" : getFullOvwName());
		} else {
			imgsrcname = getImgHiResSrcName();
			fd = new File(getFullHiResOvwName());
		}

		// No image source (no cache file or no overview name) yields an empty string. badStatus
		// and badStatusIcon treat that as missing cache data.
		if (imgsrcname == null || imgsrcname.equals("")) {
			return "";
		}

		// The mtime query parameter changes whenever the thumbnail file is rewritten, so a client
		// cache treats the new image as a different URL. File.lastModified returns 0 if the file
		// does not exist, giving "?mtime=0".
		return imgsrcname + "?mtime=" + fd.lastModified();
	}

	/**
	 * unique name of overview image (include date as inquiry parameter 'mtime')
	 * 
	 */
	public String uniqueOvwName() {
		return uniqueOvwName(true);
	}

	public String getUniqName() {
		return id;
	}

	public boolean hasPortraitFormat() {
		return false;
	}

	public boolean hasLandscapeFormat() {
		return true;
	}

	/**
	 * overwrite it to deliver bubble help by active item (session language independent yet!)
	 * 
	 * @param column which bubble help info?
	 * @return String the help info
	 */
	public String getBubbleHelp(int column) {
		return ""; // standard implementation
	}

	/**
	 * return statusColor as html color string
	 * 
	 */
	public String statusColor() {
		// Items that are not editable always show the fixed gray, whatever their status.
		if (stateEditable == false)
			return "rgb(196, 196, 196)"; // use stable default color, same as in beginnPage....

		return status.getDispColor();
	}

	/**
	 * return statusColor as html color string of specified status value!
	 * 
	 */
	public String statusColorNum(int forStatus) {
		if (stateEditable == false)
			return "rgb(196, 196, 196)"; // use stable default color, same as in beginnPage....

		return status.getDispColor(forStatus);
	}

	/**
	 * return true when status is 'freigegeben'
	 * 
	 */
	public boolean istFreigegeben() {
		return false;
	}

	/**
	 * get a number of application related order for item, or -1 when for this item not defined.
	 * 
	 */
	public int getNumber() {
		return getPageNum();
	}

	/**
	 * get a number of application related order for *ones*, or -1 when for thos item not defined.
	 * 
	 */
	public int getOneupNum() {
		return -1;
	}

	/**
	 * get a number of application related order for items in form, or -1 when for thos item not defined.
	 * 
	 */
	public int getFormNum() {
		return -1;
	}

	/**
	 * return document can be used in an export step or not...
	 */
	public boolean hasNegativeStatus() {
		return false;
	}

	/**
	 * get icon name representing the current annoflow status
	 */
	public String getAnnoStatusIconname() {
		return ANannoStatus.getIconname(annostatus);
	}

	/**
	 * get bubble help text representing the current annoflow status
	 */
	public String getAnnoStatusIconBubbleHelp(String lang) {
		return ANannoStatus.getIconBubbleHelp(lang, annostatus);
	}

	//
	// ---------------------------------------------------------------------------------------
	//

	/**
	 * Filter settings for display restriction of all items. Could also be used for other lists.
	 */
	public void setDisplayFilter(int mode, int value) {
		filterkind = mode;
		filtervalue = value;
	}

	public void disableDisplayFilter() {
		filterkind = FILTER_OFF;
		filtervalue = -1;
	}

	/**
	 * Check whether item passed the filter or not.
	 * 
	 * @return boolean true means passed
	 */
	public boolean passedFilter() {
		// The FILTER_PAGE_EMPTY filter passes items without a cache file, including those with an
		// error. An unknown filter kind hides every item.
		if (filterkind == FILTER_OFF)
			return true;
		else if (filterkind == FILTER_PAGE_EMPTY)
			return (!hasCacheFile());
		else if (filterkind == FILTER_BY_STATE) {
			return (getStatusValue() == filtervalue);
		}

		return false;
	}

	//
	// ---------------------------------------------------------------------------------------
	// stdDump and console stuff
	//
	public String toHtml() {
		return getDisplayName();
	}

	public String toString() {
		String s = "(id: name)" + getDisplayName() + ", topicdir=" + topicdir + ", topicname=" + topicname + ", ovwname=" + ovwname + ", cachestatus=" + cacheStatusName() + ", status=" + status + ", allowedStatus=" + allowedStatus + ", annoStatus=" + annostatus;

		if (hiresovwname != null && !hiresovwname.equals(""))
			s += (", hiresovwname=" + hiresovwname);
		else
			s += ", hiresovwname=<undefined>";

		return s;
	}

	// ---------------------------------------------------------------------------------------
}
