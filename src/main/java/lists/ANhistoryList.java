/*
 * Keeps a topic's history entries in one of five orders and renders them as HTML, one page of at
 * most SEGMENT_LINES rows at a time. The chosen code lives in sort. setSortBy() stores it and
 * reorders at once, while entries added later keep their insertion order until sort() runs again.
 * toHtml() clamps the requested page to 1..maxSegments(). It then writes a header row whose
 * buttons submit the sort requests and mark the active column, the rows of that page through each
 * entry's own toHtml, and a pager when there is more than one page.
 */
package lists;

import dradanix.ANtopic;

import base.LanguageBundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import objects.ANhistoryObject;

/**
 * Protokoll eines Topics (ANhistoryObject), angezeigt in Abschnitten (Segmente, 1-basiert) zu
 * je SEGMENT_LINES Zeilen. Sort codes (DradanixServlet.getNewHistSort): 0/1 name A-Z/Z-A,
 * 2/3 date newest/oldest first, 4 kind.
 */
public class ANhistoryList extends ArrayList
	{
	private static final String sectionN = "ANhistoryList";

	private static final int SORTBYNAME_A_Z = 0;
	private static final int SORTBYNAME_Z_A = 1;
	private static final int SORTBYDATE_NEWEST = 2;
	private static final int SORTBYDATE_OLDEST = 3;
	private static final int SORTBYKIND = 4;

	// Zeilen je Anzeigeseite
	private static final int SEGMENT_LINES = 50;

	/**
	 * Newest first until setSortBy() changes it; the constructor does not sort.
	 */
	private int sort = SORTBYDATE_NEWEST;

	public ANhistoryList()
		{
		}

	private static String getMsg(String lang, String section, String msgID)
		{
		return LanguageBundle.getMsg(lang, section, msgID);
		}

	// keine Unterscheidung Klein/Gross
	private static int cmpName(ANhistoryObject o1, ANhistoryObject o2)
		{
		// Missing names compare as "", so they come ahead of every named entry in A-Z order.
		// Lowercasing makes "abc" and "ABC" equal, which leaves their order to the stable sort.
		String n1 = o1.getName() == null ? "" : o1.getName().toLowerCase();
		String n2 = o2.getName() == null ? "" : o2.getName().toLowerCase();
		return n1.compareTo(n2);
		}

	/**
	 * Newest first. Entries without a date count as later than all others (as after() says);
	 * they are handled here because after() is true both ways for them.
	 */
	private static int cmpDate(ANhistoryObject o1, ANhistoryObject o2)
		{
		if (o1.getDate() == null || o2.getDate() == null)
			{
			// Two missing dates give 0 through the reference check. With o1 undated and o2 dated
			// the result is -1, so undated entries lead the newest-first order and, with the
			// arguments swapped in cmpByDateOldest, trail the oldest-first one.
			if (o1.getDate() == o2.getDate()) return 0;
			return (o1.getDate() == null) ? -1 : 1;
			}
		if (o1.after(o2)) return -1;
		if (o1.before(o2)) return 1;
		return 0;
		}

	private static final Comparator cmpByNameAZ = new Comparator()
	{
	public int compare(Object o1, Object o2)
		{
		return cmpName((ANhistoryObject) o1, (ANhistoryObject) o2);
		}
	};

	private static final Comparator cmpByNameZA = new Comparator()
	{
	public int compare(Object o1, Object o2)
		{
		// Swapping the arguments reverses the A-Z order, and entries with equal names keep their
		// existing relative order.
		return cmpName((ANhistoryObject) o2, (ANhistoryObject) o1);
		}
	};

	private static final Comparator cmpByDateNewest = new Comparator()
	{
	public int compare(Object o1, Object o2)
		{
		return cmpDate((ANhistoryObject) o1, (ANhistoryObject) o2);
		}
	};

	private static final Comparator cmpByDateOldest = new Comparator()
	{
	public int compare(Object o1, Object o2)
		{
		return cmpDate((ANhistoryObject) o2, (ANhistoryObject) o1);
		}
	};

	// gleiche Art nach Datum, neueste zuerst
	private static final Comparator cmpByKind = new Comparator()
	{
	public int compare(Object o1, Object o2)
		{
		ANhistoryObject h1 = (ANhistoryObject) o1;
		ANhistoryObject h2 = (ANhistoryObject) o2;
		// Lower kind numbers come first whatever the dates; for example kind 1 comes before kind
		// 3.
		if (h1.getKind() != h2.getKind()) return (h1.getKind() < h2.getKind()) ? -1 : 1;
		return cmpDate(h1, h2);
		}
	};

	/**
	 * Sorts by the current code; an unknown code leaves the order as it is.
	 */
	public void sort()
		{
		Comparator cmp = null;

		switch (sort)
			{
			case SORTBYNAME_A_Z :
				cmp = cmpByNameAZ;
				break;
			case SORTBYNAME_Z_A :
				cmp = cmpByNameZA;
				break;
			case SORTBYDATE_NEWEST :
				cmp = cmpByDateNewest;
				break;
			case SORTBYDATE_OLDEST :
				cmp = cmpByDateOldest;
				break;
			case SORTBYKIND :
				cmp = cmpByKind;
				break;
			default :
				break;
			}
		// Collections.sort is stable, so entries that compare equal keep their previous relative
		// order.
		if (cmp != null)
			{
			Collections.sort(this, cmp);
			}
		}

	public void setSortBy(int sort)
		{
		// An unknown code is still stored; sort() then leaves the order untouched and toHtml marks
		// no header column as selected.
		this.sort = sort;
		sort();
		}

	public int getSortBy()
		{
		return sort;
		}

	public void deselectAll()
		{
		for (int i = 0; i < size(); i++)
			{
			ANhistoryObject obj = (ANhistoryObject) get(i);
			if (obj != null) obj.setUnselected();
			}
		}

	/**
	 * Number of display pages, at least 1.
	 */
	public int maxSegments()
		{
		// Ceiling division: 0 entries give 0, which is raised to 1; 50 entries give 1 and 51 give
		// 2.
		int n = (size() + SEGMENT_LINES - 1) / SEGMENT_LINES;
		return Math.max(n, 1);
		}

	private String emitColumnSortSwitch(boolean sel, String name, String id)
		{
		String s = "";
		String classid = "topic-column";
		// The selected column gets its own CSS class and underlining. The input's name is what the
		// request carries, and its value is the label shown.
		if (sel)
			classid = "topic-column-selected";
		if (sel)
			s += "<u>";
		s += "<INPUT class=\"" + classid + "\"\n";
		s += "       name=\"" + id + "\"\n";
		s += "       value=\"" + name + "\"\n";
		s += "       type=\"submit\">\n</INPUT>\n";
		if (sel)
			s += "</u>";
		return s;
		}

	private String emitPagerButton(String lang, String name, String src, String alt, String balloon)
		{
		// The tooltip text comes from the ANitemListView message section, not from this class's
		// section.
		return "<input class=\"pager-txt\" type=\"image\""
		    + " title=\"" + getMsg(lang, "ANitemListView", balloon) + "\""
		    + " name=\"" + name + "\" value=\"" + name + "\""
		    + " src=\"" + src + "\" alt=\"" + alt + "\"/>\n";
		}

	private String emitPager(String lang, int segment, int max)
		{
		String s = "";
		s += "<TABLE class=\"pager-table\" border=\"0\">\n<TBODY>\n<TR class=\"txt-small\">\n";
		s += "<TD style=\"width: 100px;\" align=\"left\" nowrap>";
		// Back buttons appear only after the first page and forward buttons only before the last,
		// so the pager never offers a move outside 1..max.
		if (segment > 1)
			{
			s += emitPagerButton(lang, "hist-scrolllist-start", "nav_z1.jpg", "|&lt;", "balloon.tostart");
			s += emitPagerButton(lang, "hist-scrolllist-backward", "nav_z2.jpg", "&lt;&lt;", "balloon.pgback");
			}
		s += "</TD>\n";
		s += "<TD align=\"center\" nowrap>" + segment + " / " + max + "</TD>\n";
		s += "<TD style=\"width: 100px;\" align=\"right\" nowrap>";
		if (segment < max)
			{
			s += emitPagerButton(lang, "hist-scrolllist-end", "nav_v3.jpg", "&gt;|", "balloon.toend");
			s += emitPagerButton(lang, "hist-scrolllist-forward", "nav_v2.jpg", "&gt;&gt;", "balloon.pgforward");
			}
		s += "</TD>\n";
		s += "</TR>\n</TBODY>\n</TABLE>\n";
		return s;
		}

	/**
	 * One display page (segment, 1-based, clamped) as a table with sort buttons in the head and
	 * the pager below when there is more than one page.
	 */
	public String toHtml(ANtopic to, int segment)
		{
		StringBuffer buf = new StringBuffer();
		String lang = to.ud().lang();
		int max = maxSegments();
		// Clamping keeps the slice in range. With 120 entries max is 3, and a request for page 5
		// shows page 3 with rows 100 to 119. An empty list gives max 1 and no rows.
		if (segment < 1) segment = 1;
		if (segment > max) segment = max;

		buf.append("<TABLE class=\"history-table\" border=\"1\" frame=\"box\" rules=\"all\">\n");
		buf.append("<THEAD>\n<TR>\n");
		buf.append("<TD class=\"topic-header\" align=\"center\" nowrap>");
		// The date column is marked for both date orders, and the name column below for both name
		// orders.
		buf.append(emitColumnSortSwitch(sort == SORTBYDATE_NEWEST || sort == SORTBYDATE_OLDEST,
		    getMsg(lang, sectionN, "html.date"), "hist-sortByDate"));
		buf.append("</TD>\n");
		buf.append("<TD class=\"topic-header\" align=\"center\" nowrap>");
		buf.append(emitColumnSortSwitch(sort == SORTBYNAME_A_Z || sort == SORTBYNAME_Z_A,
		    getMsg(lang, sectionN, "html.name"), "hist-sortByName"));
		buf.append("</TD>\n");
		buf.append("<TD class=\"topic-header\" align=\"center\" nowrap>");
		buf.append(emitColumnSortSwitch(sort == SORTBYKIND,
		    getMsg(lang, sectionN, "html.mess"), "hist-sortByMess"));
		buf.append("</TD>\n");
		buf.append("</TR>\n</THEAD>\n");

		buf.append("<TBODY>\n");
		int last = Math.min(segment * SEGMENT_LINES, size());
		for (int i = (segment - 1) * SEGMENT_LINES; i < last; i++)
			{
			ANhistoryObject obj = (ANhistoryObject) get(i);
			// A null entry still takes a slot on its page, so that page shows fewer than
			// SEGMENT_LINES rows.
			if (obj == null) continue;
			buf.append("<TR>\n");
			buf.append(obj.toHtml(to));
			buf.append("</TR>\n");
			}
		buf.append("</TBODY>\n");
		buf.append("</TABLE>\n");

		// A list that fits on one page gets no pager.
		if (max > 1)
			{
			buf.append(emitPager(lang, segment, max));
			}
		return buf.toString();
		}
	}
