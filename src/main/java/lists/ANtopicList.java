/*
 * Keeps a list of topic objects in a chosen order and renders it as an HTML table with optional,
 * data-driven columns. Items come in through setVector or the inherited add. sort() picks a
 * comparator from the current sort code. setVector, setSortBy and setDispNameMode re-sort at once,
 * but a plain add does not. toHtml scans the whole list with the has/oneHas helpers to decide
 * which columns to show, then passes the same flags to emitPageTableHead and to
 * getListTopicColumns for every row, so header and body cells line up. getBalloonContent emits the
 * image divs that the rows' rel attributes point to, and selection state lives on the items
 * themselves.
 */
package lists;

import dradanix.ANglobalEnv;

import base.ANlogger;
import base.LanguageBundle;

import client_server.ANprotocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import login.User;

import objects.ANtopicObject;

/**
 * Raw ArrayList: every method casts its elements to ANtopicObject, so any other element type fails
 * with ClassCastException when sorting, searching or rendering.
 */
public class ANtopicList extends ArrayList
	{
	/**
	 * Section key used by the two-argument getMsg for the LanguageBundle lookup.
	 */
	private static final String sectionN = "ANtopicList";

	/**
	 * Sort codes understood by sort(); the header switches treat each A_Z/Z_A pair as one column,
	 * and a code outside 0..7 leaves the order untouched.
	 */
	public static final int SORTBYNAME_A_Z = 0;
	public static final int SORTBYNAME_Z_A = 1;
	public static final int SORTBYCOMPANY_A_Z = 2;
	public static final int SORTBYCOMPANY_Z_A = 3;
	public static final int SORTBYSERVER_A_Z = 4;
	public static final int SORTBYSERVER_Z_A = 5;
	public static final int SORTBYMASTER = 6;
	public static final int SORTBYDEADLINE = 7;

	/**
	 * Current sort code; it is read by sort(), by the header to underline the active switch, and
	 * by row rendering for master indentation.
	 */
	private int sort = SORTBYNAME_A_Z;
	/**
	 * The display name mode of this list: it sets the name sort keys and the rendered names.
	 */
	private String dispnamemode = "";

	/**
	 * Starts empty with name A-Z order; a non-null listname becomes the escaped page heading in
	 * toHtml instead of the localized default.
	 */
	public ANtopicList(int type, String listname)
		{
		listtype = type;
		this.listname = listname;
		}

	/**
	 * The heading is taken from the bundle by list type because listname stays null; a negative
	 * sort keeps the default order, and v must not be null since setVector reads its size.
	 */
	public ANtopicList(int type, Vector v, int sort)
		{
		listtype = type;
		listname = null;
		if (sort >= 0)
			{
			this.sort = sort;
			}
		setVector(v);
		}

	private static void debug(String msg)
		{
		ANlogger.debug("ANtopicList: "+msg);
		}

	/**
	 * Null gives an empty string; for example a<b & "c" becomes a&lt;b &amp; &quot;c&quot;, so
	 * item text cannot open tags or end an attribute value.
	 */
	private static String escapeHtml(String str)
		{
		if (str == null) return "";
		StringBuffer sb = new StringBuffer(str.length());
		for (int i = 0; i < str.length(); i++)
			{
			char c = str.charAt(i);
			switch (c)
				{
				case '<' : sb.append("&lt;"); break;
				case '>' : sb.append("&gt;"); break;
				case '&' : sb.append("&amp;"); break;
				case '"' : sb.append("&quot;"); break;
				case '\'' : sb.append("&#39;"); break;
				default : sb.append(c); break;
				}
			}
		return sb.toString();
		}

	protected String getMsg(String lang, String msgID)
		{
		return LanguageBundle.getMsg(lang, sectionN, msgID);
		}

	protected String getMsg(String lang, String mysection, String msgID)
		{
		return LanguageBundle.getMsg(lang, mysection, msgID);
		}



	/**
	 * Instance field rather than static because it reads dispnamemode; keys are lowercased, so
	 * "Abc" and "abc" compare equal and keep their relative order under the stable
	 * Collections.sort.
	 */
	final Comparator cmpByNameAZ = new Comparator()
	{
	public int compare(Object o1, Object o2)
		{
		ANtopicObject po1 = (ANtopicObject) o1;
		ANtopicObject po2 = (ANtopicObject) o2;
		// Sort keys come from getSortName with the list's mode, so the order follows the same
		// mode string that getDispName uses for the rendered names.
		String n1 = getSortName(dispnamemode, po1).toLowerCase();
		String n2 = getSortName(dispnamemode, po2).toLowerCase();
		// Equal keys stop here with 0, so the loop below only runs on keys that really differ.
		if (n1.equals(n2)) return 0;
		int len1 = n1.length();
		int len2 = n2.length();
		int n = Math.min(len1, len2);
		// keine Unterscheidung Klein/Gross?
		for (int i = 0; i < n; i++)
			{
			char c1 = n1.charAt(i);
			char c2 = n2.charAt(i);
			// Returns the raw char difference, e.g. 'a' against 'c' gives -2; only the sign
			// matters to the sort.
			if (c1 != c2) return c1 - c2;
			}
		// All shared characters match, so the shorter key goes first: "ab" against "abc" gives 2 -
		// 3 = -1.
		return len1 - len2;
		}
	};

	/**
	 * Mirror of cmpByNameAZ with the operands swapped, so "abc" now sorts before "ab" (3 - 2 given
	 * as len2 - len1).
	 */
	final Comparator cmpByNameZA = new Comparator()
	{
	public int compare(Object o1, Object o2)
		{
		ANtopicObject po1 = (ANtopicObject) o1;
		ANtopicObject po2 = (ANtopicObject) o2;
		String n1 = getSortName(dispnamemode, po1).toLowerCase();
		String n2 = getSortName(dispnamemode, po2).toLowerCase();
		if (n1.equals(n2)) return 0;
		int len1 = n1.length();
		int len2 = n2.length();
		int n = Math.min(len1, len2);
		// keine Unterscheidung Klein/Gross?
		for (int i = 0; i < n; i++)
			{
			char c1 = n1.charAt(i);
			char c2 = n2.charAt(i);
			if (c1 != c2) return c2 - c1;
			}
		return len2 - len1;
		}
	};

	/**
	 * Expects non-null company names because toLowerCase is called on them directly; items of the
	 * same company are ordered by name A-Z.
	 */
	final Comparator cmpByCompanyAZ = new Comparator()
	{
	public int compare(Object o1, Object o2)
		{
		ANtopicObject po1 = (ANtopicObject) o1;
		ANtopicObject po2 = (ANtopicObject) o2;
		String n1 = po1.getCompanyName().toLowerCase();
		String n2 = po2.getCompanyName().toLowerCase();
		if (n1.equals(n2))
			{
			// identische Company
			int res = cmpByNameAZ.compare(o1, o2);
			return res;
			}
		// ziemlich Kopie von oben
		int len1 = n1.length();
		int len2 = n2.length();
		int n = Math.min(len1, len2);
		// keine Unterscheidung Klein/Gross?
		for (int i = 0; i < n; i++)
			{
			char c1 = n1.charAt(i);
			char c2 = n2.charAt(i);
			if (c1 != c2) return c1 - c2;
			}
		return len1 - len2;
		}
	};

	/**
	 * Companies descend, but the tie-break still uses cmpByNameAZ, so items within one company
	 * stay in ascending name order.
	 */
	final Comparator cmpByCompanyZA = new Comparator()
	{
	public int compare(Object o1, Object o2)
		{
		ANtopicObject po1 = (ANtopicObject) o1;
		ANtopicObject po2 = (ANtopicObject) o2;
		String n1 = po1.getCompanyName().toLowerCase();
		String n2 = po2.getCompanyName().toLowerCase();
		if (n1.equals(n2))
			{
			// identische Company
			int res = cmpByNameAZ.compare(o1, o2);
			return res;
			}
		// ziemlich Kopie von oben
		int len1 = n1.length();
		int len2 = n2.length();
		int n = Math.min(len1, len2);
		// keine Unterscheidung Klein/Gross?
		for (int i = 0; i < n; i++)
			{
			char c1 = n1.charAt(i);
			char c2 = n2.charAt(i);
			if (c1 != c2) return c2 - c1;
			}
		return len2 - len1;
		}
	};

	/**
	 * Same scheme as the company comparator on server names; a null server name throws here, and
	 * equal servers fall back to name A-Z.
	 */
	final Comparator cmpByServerAZ = new Comparator()
	{
	public int compare(Object o1, Object o2)
		{
		ANtopicObject po1 = (ANtopicObject) o1;
		ANtopicObject po2 = (ANtopicObject) o2;
		String n1 = po1.getServerName().toLowerCase();
		String n2 = po2.getServerName().toLowerCase();
		if (n1.equals(n2))
			{
			// identischer Servername!
			int res = cmpByNameAZ.compare(o1, o2);
			return res;
			}
		// ziemlich Kopie von oben
		int len1 = n1.length();
		int len2 = n2.length();
		int n = Math.min(len1, len2);
		// keine Unterscheidung Klein/Gross?
		for (int i = 0; i < n; i++)
			{
			char c1 = n1.charAt(i);
			char c2 = n2.charAt(i);
			if (c1 != c2) return c1 - c2;
			}
		return len1 - len2;
		}
	};

	/**
	 * Servers descend while equal servers keep ascending names through cmpByNameAZ.
	 */
	final Comparator cmpByServerZA = new Comparator()
	{
	public int compare(Object o1, Object o2)
		{
		ANtopicObject po1 = (ANtopicObject) o1;
		ANtopicObject po2 = (ANtopicObject) o2;
		String n1 = po1.getServerName().toLowerCase();
		String n2 = po2.getServerName().toLowerCase();
		if (n1.equals(n2))
			{
			// identischer Servername!
			int res = cmpByNameAZ.compare(o1, o2);
			return res;
			}
		// ziemlich Kopie von oben
		int len1 = n1.length();
		int len2 = n2.length();
		int n = Math.min(len1, len2);
		// keine Unterscheidung Klein/Gross?
		for (int i = 0; i < n; i++)
			{
			char c1 = n1.charAt(i);
			char c2 = n2.charAt(i);
			if (c1 != c2) return c2 - c1;
			}
		return len2 - len1;
		}
	};

	/**
	 * A deadline of zero or less counts as no deadline and sorts last. For example deadlines 500,
	 * 0, 200 come out as 200, 500, 0, and several items without a deadline are ordered by name.
	 */
	final Comparator cmpByDeadline = new Comparator()
	{
	public int compare(Object o1, Object o2)
		{
		ANtopicObject po1 = (ANtopicObject) o1;
		ANtopicObject po2 = (ANtopicObject) o2;
		long n1 = po1.getDeadlineTime();
		long n2 = po2.getDeadlineTime();
		// ohne Termin ans Ende
		if (n1 <= 0 && n2 <= 0) return cmpByNameAZ.compare(o1, o2);
		if (n1 <= 0) return 1;
		if (n2 <= 0) return -1;
		if (n1 == n2)
			{
			// identischer Termin, sort by name
			int res = cmpByNameAZ.compare(o1, o2);
			return res;
			}
		// Compares the longs instead of returning n1 - n2, since casting a long difference to int
		// could flip the sign.
		return (n1 < n2) ? -1 : 1;
		}
	};

	// Master plus Variante in Ordnerliste
	static final Comparator cmpByMaster = new Comparator()
	{
	// Static because it uses no list state; unlike the name comparators it does not lowercase, so
	// upper-case letters sort before lower-case ones.
	public int compare(Object o1, Object o2)
		{
		ANtopicObject po1 = (ANtopicObject) o1;
		ANtopicObject po2 = (ANtopicObject) o2;

		String n1 = po1.getName();
		String n2 = po2.getName();

		// nur bei Variante den Master-Namen voranstellen
		if (po1.getTopicType() == ANprotocol.I2K_ORDER_TOPIC)
			{
			String m1 = po1.getMasterName();
			// A variant (type above 0) with a master gets the key "master name", e.g. master
			// "Flyer" and variant "Red" give "Flyer Red", which sorts right after "Flyer" because
			// the shorter equal prefix wins.
			if (po1.getType() > 0 && m1 != null && !m1.equals(""))
				n1 = m1 + " " + n1;
			}
		if (po2.getTopicType() == ANprotocol.I2K_ORDER_TOPIC)
			{
			String m2 = po2.getMasterName();
			if (po2.getType() > 0 && m2 != null && !m2.equals(""))
				n2 = m2 + " " + n2;
			}

		if (n1.equals(n2)) return 0;

		int len1 = n1.length();
		int len2 = n2.length();
		int n = Math.min(len1, len2);
		for (int i = 0; i < n; i++)
			{
			char c1 = n1.charAt(i);
			char c2 = n2.charAt(i);
			if (c1 != c2) return c1 - c2;
			}
		return len1 - len2;
		}
	};

	/**
	 * Maps the current code to its comparator; with an unknown code cmp stays null and the list
	 * keeps its present order.
	 */
	public void sort()
		{
		Comparator cmp = null;

		switch (sort)
			{
			case SORTBYNAME_A_Z :
				cmp = cmpByNameAZ;
				break;
			case SORTBYCOMPANY_A_Z :
				cmp = cmpByCompanyAZ;
				break;
			case SORTBYCOMPANY_Z_A :
				cmp = cmpByCompanyZA;
				break;
			case SORTBYSERVER_A_Z :
				cmp = cmpByServerAZ;
				break;
			case SORTBYSERVER_Z_A :
				cmp = cmpByServerZA;
				break;
			case SORTBYMASTER :
				cmp = cmpByMaster;
				break;
			case SORTBYDEADLINE :
				cmp = cmpByDeadline;
				break;
			case SORTBYNAME_Z_A :
				cmp = cmpByNameZA;
				break;
			default :
				break;
			}
		if (cmp != null)
			{
			Collections.sort(this, cmp);
			}
		}

	/**
	 * Appends to whatever is already in the list rather than replacing it, then re-sorts
	 * everything, including items added earlier.
	 */
	public void setVector(Vector v)
		{
		for (int i = 0; i < v.size(); i++)
			add(v.elementAt(i));
		sort();
		}

	/**
	 * New Vector holding the same item references in the current sorted order.
	 */
	public Vector getVector()
		{
		Vector v = new Vector(size());
		Iterator it = iterator();
		while (it.hasNext())
			v.add(it.next());
		return v;
		}

	/**
	 * Any int is stored; an unknown code leaves the order unchanged and no header switch is
	 * underlined.
	 */
	public void setSortBy(int sort)
		{
		this.sort = sort;
		sort();
		}

	public int getSortBy()
		{
		return sort;
		}

	/**
	 * Re-sorting is needed because both name comparators build their keys from this mode string.
	 */
	public void setDispNameMode(String modestr)
		{
		dispnamemode = modestr;
		sort();
		}

	public String getDispNameMode()
		{
		return dispnamemode;
		}

	// 0: nichts, 1: Name, 2: Beschreibung, 3: Nummer
	private static String getNameFromMode(ANtopicObject obj, int mode)
		{
		if (mode == 0)
			return "";

		if (mode == 1)
			return obj.getName();

		if (mode == 2)
			return obj.getDesc();

		if (mode == 3)
			return obj.getNumber();

		return "";
		}


	/**
	 * 0, 1 and 2 pick the heading key in toHtml. Type 2 shows plain toHtml names, and only type 0
	 * shows title images and left-aligns names in master order.
	 */
	private int listtype = -1;

	// oberste Headline
	private String listname = null;

	/**
	 * Joins up to three parts chosen by the mode slots that User decodes, e.g. name "Flyer", slot
	 * two empty and number "42" give "Flyer:42". An empty first part with a filled second gives
	 * ":desc", because only the later parts are checked before appending.
	 */
	private String getDispName(ANtopicObject obj)
		{
		String s = "";
		String dname = "";

		if (listtype == 2 || dispnamemode == null || dispnamemode.equals(""))
			{
			// nie im FolderTree oder keine Kombination ausgewaehlt
			return obj.toHtml();
			}

		// User.DISPNAME_MODE_1:
		dname = getNameFromMode(obj, User.getTopicDispNameMode1(dispnamemode));
		// User.DISPNAME_MODE_2:
		s = getNameFromMode(obj, User.getTopicDispNameMode2(dispnamemode));
		if (s != null && !s.equals(""))
			dname += ":" + s;
		//User.DISPNAME_MODE_3:
		s = getNameFromMode(obj, User.getTopicDispNameMode3(dispnamemode));
		if (s != null && !s.equals(""))
			dname += ":" + s;

		if (dname == null || dname.equals(""))
			return obj.toHtml();
		else
			return obj.toHtml(dname);
		}

	/**
	 * Builds the same joined text as getDispName but returns it unrendered for sorting. It checks
	 * the item's topic type instead of listtype, and with no parts it falls back to getName.
	 */
	private static String getSortName(String modestr, ANtopicObject obj)
		{
		String s = "";
		String dname = "";

		if (obj.getTopicType() == ANprotocol.TREEFOLDER_TOPIC
		    || modestr == null
		    || modestr.equals(""))
			{
			// nie im FolderTree oder keine Kombination ausgewaehlt
			return obj.getName();
			}

		// User.DISPNAME_MODE_1:
		dname =
		    getNameFromMode(obj, User.getTopicDispNameMode1(modestr));
		// User.DISPNAME_MODE_2:
		s = getNameFromMode(obj, User.getTopicDispNameMode2(modestr));
		if (s != null && !s.equals(""))
			dname += ":" + s;
		//User.DISPNAME_MODE_3:
		s = getNameFromMode(obj, User.getTopicDispNameMode3(modestr));
		if (s != null && !s.equals(""))
			dname += ":" + s;

		if (dname == null || dname.equals(""))
			return obj.getName();
		else
			return dname;
		}



	// Eintrag mit Ordnername ordername auswaehlen
	public void select(String ordername)
		{
		for (int i = 0; i < size(); i++)
			{
			ANtopicObject obj = (ANtopicObject) get(i);
			if (obj.getName().equals(ordername))
				{
				obj.setSelected();
				return;
				}
			}
		}

	/**
	 * First selected item in list order, or null when none is selected or the list is empty.
	 */
	public ANtopicObject selected()
		{
		for (int i = 0; i < size(); i++)
			{
			ANtopicObject obj = (ANtopicObject) get(i);
			if (obj.getSelected()) return obj;
			}
		return null;
		}

	/**
	 * Null entries are skipped here, although most other methods would fail on them.
	 */
	public void deselectAll()
		{
		for (int i = 0; i < size(); i++)
			{
			ANtopicObject obj = (ANtopicObject) get(i);
			if (obj != null) obj.setUnselected();
			}
		}

	/**
	 * topicID must not be null because equalsIgnoreCase is called on it. Ids match ignoring case,
	 * the first hit wins, and every compared item is logged at debug level.
	 */
	public ANtopicObject searchTopic(String topicID)
		{
		String id = null;

		for (int i = 0; i < size(); i++)
			{
			ANtopicObject obj = (ANtopicObject) get(i);
			// wie bei objects.ANtopicObject.getUniqueID()
			id = obj.getUniqueID();
			debug("searchTopic, (actual obj).ID="+id+", searchForID="+topicID); 
			if (topicID.equalsIgnoreCase(id)) return obj;
			}
		return null;
		}


	/**
	 * Red heading with the localized "listEmpty" message.
	 */
	private String emitEmptyList(String lang)
		{
		return "<h3 color=\"#FF0000\">" + getMsg(lang, "listEmpty") + "</h3>";
		}

	// Listenueberschrift
	protected String getHeaderString()
		{
		return "Items:";
		}

	/**
	 * True at the first order topic that has booklets; this turns on the booklet column.
	 */
	private boolean hasBooklets()
		{
		for (int i = 0; i < size(); i++)
			{
			ANtopicObject obj = (ANtopicObject) get(i);
			if (obj.getTopicType() == ANprotocol.I2K_ORDER_TOPIC && obj.getBooklets())
				{
				return true;
				}
			}
		return false;
		}

	/**
	 * Any positive deadline turns on the deadline column, which then also shows first-trade dates
	 * for items without one.
	 */
	private boolean hasDeadline()
		{
		for (int i = 0; i < size(); i++)
			{
			ANtopicObject obj = (ANtopicObject) get(i);
			if (obj.getDeadlineTime() > 0)
				{
				return true;
				}
			}
		return false;
		}

	/**
	 * True if any item uses one of the two special display modes.
	 */
	private boolean hasSpecDispMode()
		{
		for (int i = 0; i < size(); i++)
			{
			ANtopicObject obj = (ANtopicObject) get(i);
			if (obj.getDisplayMode() == ANtopicObject.SP_SOLBEVIO
			    || obj.getDisplayMode() == ANtopicObject.SP_WEBCHECKVIEWER)
				{
				return true;
				}
			}
		return false;
		}

	/**
	 * Uses the first item's mode as reference; if that mode is -1 it is not kept as reference, and
	 * the next item's mode takes its place.
	 */
	private boolean oneHasDifferentSpecDispMode()
		{
		int dispMode = -1;
		for (int i = 0; i < size(); i++)
			{
			ANtopicObject obj = (ANtopicObject) get(i);
			if (dispMode == -1)
				{
				dispMode = obj.getDisplayMode();
				}
			else
				{
				if (obj.getDisplayMode() != dispMode)
					{
					return true;
					}
				}
			}
		return false;
		}

	/**
	 * True if at least one item has a non-empty server name.
	 */
	private boolean hasServerNames()
		{
		for (int i = 0; i < size(); i++)
			{
			ANtopicObject obj = (ANtopicObject) get(i);
			if (obj.getServerName() != null
			    && !obj.getServerName().equals(""))
				{
				return true;
				}
			}
		return false;
		}

	/**
	 * Null and empty names are ignored, so "", "srvA", "srvA" gives false while "srvA", "srvB"
	 * gives true; the comparison is case-sensitive.
	 */
	private boolean oneHasDifferentServerName()
		{
		String servername = null;
		for (int i = 0; i < size(); i++)
			{
			ANtopicObject obj = (ANtopicObject) get(i);
			if (obj.getServerName() != null
			    && !obj.getServerName().equals(""))
				{
				if (servername == null)
					{
					servername = obj.getServerName();
					}
				else
					{
					if (!servername.equals(obj.getServerName()))
						{
						return true;
						}
					}
				}
			}
		return false;
		}

	/**
	 * Only the master name of order topics is checked here; the variant type is not, unlike in
	 * cmpByMaster.
	 */
	private boolean hasVariantTopic()
		{
		for (int i = 0; i < size(); i++)
			{
			ANtopicObject obj = (ANtopicObject) get(i);
			if ((obj.getTopicType() == ANprotocol.I2K_ORDER_TOPIC)
			    && obj.getMasterName() != null
			    && !obj.getMasterName().equals(""))
				{
				return true;
				}
			}
		return false;
		}

	/**
	 * True if at least one item carries a non-empty company name.
	 */
	private boolean hasCompanyName()
		{
		for (int i = 0; i < size(); i++)
			{
			ANtopicObject obj = (ANtopicObject) get(i);
			if (obj.getCompanyName() != null
			    && !obj.getCompanyName().equals(""))
				{
				return true;
				}
			}
		return false;
		}

	/**
	 * Needs two different non-empty company names, so a list from a single company shows no
	 * company column.
	 */
	private boolean oneHasDifferentCompanyName()
		{
		String companyname = null;
		for (int i = 0; i < size(); i++)
			{
			ANtopicObject obj = (ANtopicObject) get(i);
			if (obj.getCompanyName() != null
			    && !obj.getCompanyName().equals(""))
				{
				if (companyname == null)
					{
					companyname = obj.getCompanyName();
					}
				else
					{
					if (!companyname.equals(obj.getCompanyName()))
						{
						return true;
						}
					}
				}
			}
		return false;
		}


	/**
	 * Decides, for order lists only, whether the first column holds title images.
	 */
	private boolean oneHasTitleImage()
		{
		for (int i = 0; i < size(); i++)
			{
			ANtopicObject obj = (ANtopicObject) get(i);
			if (obj.getTitleImage() != null
			    && obj.getTitleImage().length() > 0)
				return true;
			}
		return false;
		}


	/**
	 * The button's name is the column id, so submitting the form reports which switch was pressed,
	 * and value is the visible label. The active column is underlined and gets the selected style
	 * class.
	 */
	private String emitColumnSortSwitch(boolean sel, String name, String id)
		{
		String s = "";

		String classid = "topic-column";
		if (sel)
			classid = "topic-column-selected";

		if (sel)
			s += "<u>";

		s +=
		    "<INPUT class=\""
		    + classid
		    + "\"\n";

		s +=
		    "       name=\""
		    + id
		    + "\"\n";

		s +=
		    "       value=\""
		    + name
		    + "\"\n";

		s += "       type=\"submit\">\n</INPUT>\n";

		if (sel)
			s += "</u>";

		return s;
		}

	/**
	 * Cells are emitted in the same order as getListTopicColumns: image, name, deadline, company,
	 * server, master, variant type, display mode, upload, booklet; reordering one side without the
	 * other shifts the columns.
	 */
	private String emitPageTableHead(
	    String lang,
	    boolean titleImageColumn,
	    boolean notClickable,
	    boolean serverNameColumn,
	    boolean bookletColumn,
	    boolean variantColumn,
	    boolean companyColumn,
	    boolean dispModeColumn,
	    boolean uploadColumn,
	    boolean deadlineColumn)
		{
		String s = "";
		boolean sel = false;

		s += "<THEAD>\n";
		s += "<TR>\n";

		if (titleImageColumn)
			{
			s += "<TD class=\"topic-header\">";
			s += " ";
			s += "</TD>\n";
			}

		//-sort-Switch fuer Name
		sel =
		    getSortBy() == SORTBYNAME_A_Z
		    || getSortBy() == SORTBYNAME_Z_A;
		s += "<TD class=\"topic-header\" align=\"center\">\n";
		s +=
		    emitColumnSortSwitch(sel, getMsg(lang, "html.file"), "sortByName");
		s += "</TD>\n";

		if (deadlineColumn)
			{
			//-sort-Switch fuer Fertigstellungstermin
			sel = getSortBy() == SORTBYDEADLINE;
			s +=
			    "<TD class=\"topic-header\" align=\"center\" nowrap>";
			s +=
			    emitColumnSortSwitch(
			        sel,
			        getMsg(lang, "html.deadline"),
			        "sortByDeadline");
			s += "</TD>\n";
			}

		if (companyColumn)
			{
			//-sort-Switch fuer Company
			sel =
			    getSortBy() == SORTBYCOMPANY_A_Z
			    || getSortBy() == SORTBYCOMPANY_Z_A;
			s += "<TD class=\"topic-header\" align=\"center\" nowrap>\n";
			s +=
			    emitColumnSortSwitch(
			        sel,
			        getMsg(lang, "html.company"),
			        "sortByCompany");
			s += "</TD>\n";
			}

		if (serverNameColumn)
			{
			//-sort-Switch fuer Servername
			sel =
			    getSortBy() == SORTBYSERVER_A_Z
			    || getSortBy() == SORTBYSERVER_Z_A;
			s += "<TD class=\"topic-header\" align=\"center\" nowrap>\n";
			s +=
			    emitColumnSortSwitch(
			        sel,
			        getMsg(lang, "html.server"),
			        "sortByServer");
			s += "</TD>\n";
			}

		if (variantColumn)
			{
			//-sort-Switch fuer Master
			sel = getSortBy() == SORTBYMASTER;
			s += "<TD class=\"topic-header\" nowrap>";
			s +=
			    emitColumnSortSwitch(
			        sel,
			        getMsg(lang, "html.master"),
			        "sortByMaster");
			s += "</TD>\n";
			}

		// Blank header over the variant type cell that rows emit right after the master cell.
		if (variantColumn)
			{
			s += "<TD class=\"topic-header\">";
			s += " ";
			s += "</TD>\n";
			}

		if (dispModeColumn)
			{
			s += "<TD class=\"topic-header\">";
			s += " ";
			s += "</TD>\n";
			}
		if (uploadColumn)
			{
			s += "<TD class=\"topic-header\">";
			s += "&nbsp;";
			s += "</TD>\n";
			}
		if (bookletColumn)
			{
			s += "<TD class=\"topic-header\" align=\"center\" nowrap>";
			s += getMsg(lang, "html.booklet");
			s += "</TD>\n";
			}

		s += "</TR>\n";
		s += "</THEAD>\n";
		return s;
		}

	/**
	 * Shows the deadline in its color, otherwise the first trade date, otherwise leaves the cell
	 * empty.
	 */
	private String emitDeadline(ANtopicObject obj, String lang)
		{
		String s = "";

		if (obj.getDeadlineTime() > 0)
			{
			// und dem Datum in Farbe immer
			s += "<font "+obj.getDeadlineColor()+">"+obj.getDeadlineStr(lang, true)+"</font>";
			}
		else
			{
			if (obj.getFirstTradeTime()> 0)
				{
				s += obj.getFirstTradeStr(lang);
				}
			}
		return s;
		}

	/**
	 * Empty when the item has no image, so the cell stays blank; the image path is escaped because
	 * it sits inside an attribute.
	 */
	private String emitTitleImage(ANtopicObject obj)
		{
		String s = "";
		String classstr =
		    "class=\"title-image\"";
		if (obj.getTitleImage() != null
		    && obj.getTitleImage().length() > 0)
			{
			s += "<img src=\""
			    + escapeHtml(obj.getTitleImage())
			    + "\" "
			    + classstr
			    + " alt=\"tImg\""
			    + " />";
			}

		return s;
		}


	private String getListTopicColumns(
	    ANtopicObject obj,
	    String lang,
	    boolean titleImageColumn,
	    boolean notClickable,
	    boolean serverNameColumn,
	    boolean bookletColumn,
	    boolean variantColumn,
	    boolean companyColumn,
	    boolean dispModeColumn,
	    boolean uploadColumn,
	    boolean deadlineColumn)
		{
		String s = "";
		String rel = "";
		String al = "";

		s += "<TR class=\"topic-line\">\n";

		if (titleImageColumn)
			{
			s += "  <TD align=\"center\">\n";
			// rel links this cell to the div that getBalloonContent builds with the same "balloon"
			// + count id.
			rel = " rel=\"balloon" + obj.getCount() + "\"";
			s += "    <span" + rel + " >\n";
			s += emitTitleImage(obj);
			s += "\n  </span>\n";
			s += "  </TD>\n";
			}

		al = "center";
		// Left alignment is used only for order lists in master order, so the indentation added
		// for variants below stays visible.
		if (listtype == 0 && sort == SORTBYMASTER)
			{
			al = "left";
			}

		s +=
		    "  <TD align=\""
		    + al
		    + "\" title=\""
		    + obj.getBubbleHelp(lang, ANtopicObject.NAME_COLUMN)
		    + "\" nowrap>\n";

		// rel is set only when the image column is on, so the name cell triggers the same balloon
		// only in that case.
		if (rel.length() > 0)
			{
			s += "    <span" + rel + " >\n";
			}

		// Four non-breaking spaces indent a variant under its master, which cmpByMaster has
		// already placed directly above it.
		if (sort == SORTBYMASTER && obj.isVariant())
			{
			s += "&nbsp;&nbsp;&nbsp;&nbsp;";
			}

		// Without JavaScript the folder tree shows escaped plain name text instead of the HTML
		// that getDispName gets from toHtml.
		if (notClickable)
			{
			s += escapeHtml(obj.getNameDesc());
			}
		else
			{
			s += getDispName(obj);
			}

		if (rel.length() > 0)
			{
			s += "    </span>\n";
			}

		s += "  </TD>\n";

		if (deadlineColumn)
			{
			//-deadline column anzeigen
			s +=
			    "  <TD align=\"center\" title=\""
			    + obj.getDeadlineBubbleHelp(lang)
			    + "\" nowrap>\n";
			s += emitDeadline(obj, lang);
			s += "  </TD>\n";
			}

		if (companyColumn)
			{
			s +=
			    "  <TD align=\"center\" "
			    + "nowrap>\n";
			if (obj.getCompanyName() != null
			    && !obj.getCompanyName().equals(""))
				{
				s += escapeHtml(obj.getCompanyName());
				}
			s += "  </TD>\n";
			}

		if (serverNameColumn)
			{
			s +=
			    "  <TD align=\"center\" "
			    + "nowrap>\n";
			if (obj.getServerName() != null
			    && !obj.getServerName().equals(""))
				{
				s += escapeHtml(obj.getServerName());
				}
			s += "  </TD>\n";
			}

		if (variantColumn)
			{
			s +=
			    "  <TD align=\"center\" title=\""
			    + obj.getBubbleHelp(lang, ANtopicObject.MASTERNAME_COLUMN)
			    + "\" nowrap>\n";
			// The master name appears only for variants (type above 0), while the type name below
			// is shown for any type from 0 up.
			if (obj.getType() > 0
			    && obj.getMasterName() != null
			    && !obj.getMasterName().equals(""))
				{
				s += escapeHtml(obj.getMasterName());
				}
			s += "  </TD>\n";
			}


		if (variantColumn)
			{
			s +=
			    "  <TD align=\"center\" title=\""
			    	+ obj.getBubbleHelp(lang, ANtopicObject.VARIANTTYPE_COLUMN)
			    	+ "\">\n";
			if (obj.getType() >= 0)
				{
				s += obj.getTypeName();
				}
			s += "  </TD>\n";
			}


		if (dispModeColumn)
			{
			s +=
			    "  <TD align=\"center\" title=\""
			    + obj.getBubbleHelp(lang, ANtopicObject.SOLBEVIO_COLUMN)
			    + "\">\n";

			// Single letters mark the two special display modes; any other mode leaves the cell
			// empty.
			if (obj.getDisplayMode() == ANtopicObject.SP_SOLBEVIO)
				{
				s += "S";
				}
			else if (obj.getDisplayMode() == ANtopicObject.SP_WEBCHECKVIEWER)
				{
				s += "V";
				}

			s += "  </TD>\n";
			}

		if (uploadColumn)
			{
			s +=
			    "  <TD align=\"center\" title=\""
			    + obj.getBubbleHelp(lang, ANtopicObject.UPLOAD_COLUMN)
			    + "\">\n";
			s += obj.getUploadName();
			s += "  </TD>\n";
			}

		if (bookletColumn)
			{
			s += "  <TD align=\"center\">\n";
			if (obj.getBooklets())
				s += obj.toHtml_booklet();
			s += "  </TD>\n";
			}

		s += "</TR>\n";
		return s;
		}

	/**
	 * Renders the list as an HTML table.
	 */
	public String toHtml(String lang, boolean javaScriptActivated)
		{
		StringBuffer buf = new StringBuffer();
		String messid = "";

		if (this != null)
			{
			// An empty list renders nothing at all, not even a heading.
			if (size() <= 0)
				{
				return "";
				}

			// The server column appears when the global setting asks for it or when at least two
			// items have different server names.
			boolean serverNames =
					ANglobalEnv.getDisplayServername() || oneHasDifferentServerName();
			boolean booklets = hasBooklets();
			boolean variants = hasVariantTopic();
			boolean company = oneHasDifferentCompanyName();
			boolean specDispMode = hasSpecDispMode();
			// true - Upload Spalte immer anzeigen
			boolean upload = true;
			boolean deadline = hasDeadline();
			boolean titleImage = (listtype == 0) && oneHasTitleImage();

			if (listtype == 0)
				{
				messid = "orderlist";
				}
			else if (listtype == 1)
				{
				messid = "workflowlist";
				}
			else if (listtype == 2)
				{
				messid = "treefolderlist";
				specDispMode = false;
				}
			else
				{
				messid = "???";
				}

			specDispMode = false;
			
			debug("toHtml, "+messid+": specDispMode="+specDispMode);

			// Auftragsliste ausgeben //

			if (listname == null)
				{
				// Without a list name the heading comes from the "dradanix" section, keyed by list
				// type.
				buf.append(
				    "<h1>"
				    + getMsg(lang, "dradanix", messid)
				    + "</h1>");
				}
			else
				{
				buf.append("<h1>" + escapeHtml(listname) + "</h1>");
				}

			boolean notClickable = false;
			// Folder trees without JavaScript get a warning, and names are rendered as plain text
			// through notClickable.
			if (listtype == 2 && !javaScriptActivated)
				{
				buf.append(
				    "<font color=\"red\"><b>"
				    	+ getMsg(lang, "noscript.title")
				    	+ getMsg(lang, "noscript.text")
				    	+ "</font></b><br><br>");
				notClickable = true;
				}

			buf.append("<dl>");

			buf.append("<TABLE class=\"topic-table\"");
			buf.append("      border=\"1\" frame=\"box\" rules=\"all\">\n");

			//-table header emit

			buf.append(
			    emitPageTableHead(
			        lang,
			        titleImage,
			        notClickable,
			        serverNames,
			        booklets,
			        variants,
			        company,
			        specDispMode,
			        upload,
			        deadline
			        ));

			buf.append("<TBODY>\n");
			//-emit Liste

			// Jede Zeile
			for (int i = 0; i < size(); i++)
				{
				ANtopicObject obj = (ANtopicObject) get(i);
				buf.append(
				    getListTopicColumns(
				        obj,
				        lang,
				        titleImage,
				        notClickable,
				        serverNames,
				        booklets,
				        variants,
				        company,
				        specDispMode,
				        upload,
				        deadline));
				}
			buf.append("</TBODY>\n");
			buf.append("</TABLE>\n");

			buf.append("</dl>");

			}
		return buf.toString();
		}


	/**
	 * Uses the same image test as emitTitleImage, so each rel in the table has a matching div.
	 * Items share one div id when their getCount values are equal.
	 */
	public String getBalloonContent()
		{
		StringBuffer buf = new StringBuffer();
		String relid = "";

		for (int i = 0; i < size(); i++)
			{
			ANtopicObject obj = (ANtopicObject) get(i);

			if (obj != null
		    	&& obj.getTitleImage() != null
		    	&& obj.getTitleImage().length() > 0)
				{
				relid = "balloon" + obj.getCount();
				buf.append(
			    	"<div id=\""
			        + relid
			        + "\" class=\"balloonstyle\">\n");
				buf.append(
			    	"<img class=\"balloonimg\" src=\""
			        + escapeHtml(obj.getTitleImage())
			        + "\"/>\n");
				buf.append("</div>\n");
				}
			}

		return buf.toString();
		}

	}
