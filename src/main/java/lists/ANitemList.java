package lists;

import dradanix.ANannoStatus;
import dradanix.ANtopic;

import base.ANlogger;
import base.LanguageBundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import objects.ANitemObject;

/**
 * Die Items (ANitemObject) des geoeffneten Topics, mit Sortierung, Anzeigefilter und dem
 * Abgleich mit einer frisch vom Server gelesenen Liste (getModified/getRemoved/getNew/merge).
 * Sort codes as ANtopic.sortint: 0/8 status, 1/2 page, 3/4 date, 5/6 name, 7/12 form, 9 one-up,
 * 10/11 anno status.
 */
public class ANitemList extends ArrayList
	{
	private static final String sectionN = "ANitemList";

	private static final int SORTBYSTATUS = 0;
	private static final int SORTBYPAGE_UP = 1;
	private static final int SORTBYPAGE_DOWN = 2;
	private static final int SORTBYDATE_YOUNGEST = 3;
	private static final int SORTBYDATE_OLDEST = 4;
	private static final int SORTBYNAME_A_Z = 5;
	private static final int SORTBYNAME_Z_A = 6;
	private static final int SORTBYFORM_UP = 7;
	private static final int SORTBYSTATUS_INV = 8;
	private static final int SORTBYONEUP = 9;
	private static final int SORTBYANNOSTATUS = 10;
	private static final int SORTBYANNOSTATUS_INV = 11;
	private static final int SORTBYFORM_DOWN = 12;

	/**
	 * Equal one-up pages share a status. Public because the view reads it directly.
	 */
	public boolean commonProcessing = true;

	private int sort = SORTBYSTATUS;
	private boolean displayOnly = false;
	private int filtermode = ANitemObject.FILTER_OFF;
	/**
	 * -1 while the filter is off.
	 */
	private int filtervalue = -1;

	public ANitemList(int sort)
		{
		this.sort = sort;
		}

	private static void debug(String msg)
		{
		ANlogger.debug("ANitemList: "+msg);
		}

	/**
	 * Name of a sort code for debug output, e.g. "pgnumup(1)".
	 */
	public static String displaySort(int sort)
		{
		return ANtopic.intsort(sort) + "(" + sort + ")";
		}

	// ---------------------------------------------------------------------------------
	// Sortierung
	// ---------------------------------------------------------------------------------

	private static int cmpInt(int i1, int i2)
		{
		if (i1 < i2) return -1;
		if (i1 > i2) return 1;
		return 0;
		}

	// keine Unterscheidung Klein/Gross
	private static int cmpName(ANitemObject o1, ANitemObject o2)
		{
		String n1 = o1.getFilename() == null ? "" : o1.getFilename().toLowerCase();
		String n2 = o2.getFilename() == null ? "" : o2.getFilename().toLowerCase();
		return n1.compareTo(n2);
		}

	// items without a status sort first
	private static int statusSort(ANitemObject obj)
		{
		// -1 puts items without a status before all others in SORTBYSTATUS and after them in
		// SORTBYSTATUS_INV.
		if (obj.getStatus() == null) return -1;
		return obj.getStatusSort();
		}

	private static int annoStatusSort(ANitemObject obj)
		{
		// -1 only when both status and anno status are missing. An item with a status but no anno
		// status still uses getAnnoStatusSort().
		if (obj.getAnnoStatus() == null && obj.getStatus() == null) return -1;
		return obj.getAnnoStatusSort();
		}

	/**
	 * Compares by one sort code; equal keys fall back to the page number (or the name), so the
	 * order does not depend on the order the server sent.
	 */
	private static int compare(int sort, ANitemObject o1, ANitemObject o2)
		{
		int res = 0;
		switch (sort)
			{
			case SORTBYSTATUS :
				res = cmpInt(statusSort(o1), statusSort(o2));
				break;
			case SORTBYSTATUS_INV :
				res = cmpInt(statusSort(o2), statusSort(o1));
				break;
			case SORTBYPAGE_UP :
				res = cmpInt(o1.getPageNum(), o2.getPageNum());
				break;
			case SORTBYPAGE_DOWN :
				res = cmpInt(o2.getPageNum(), o1.getPageNum());
				break;
			case SORTBYDATE_YOUNGEST :
				// The arguments are swapped, so the larger date value comes first.
				res = cmpInt(o2.getDate(), o1.getDate());
				break;
			case SORTBYDATE_OLDEST :
				res = cmpInt(o1.getDate(), o2.getDate());
				break;
			case SORTBYNAME_A_Z :
				res = cmpName(o1, o2);
				break;
			case SORTBYNAME_Z_A :
				res = cmpName(o2, o1);
				break;
			case SORTBYFORM_UP :
				res = cmpInt(o1.getFormNum(), o2.getFormNum());
				// Equal forms are ordered by page, in the same direction as the forms.
				if (res == 0) res = cmpInt(o1.getPageNum(), o2.getPageNum());
				break;
			case SORTBYFORM_DOWN :
				res = cmpInt(o2.getFormNum(), o1.getFormNum());
				if (res == 0) res = cmpInt(o2.getPageNum(), o1.getPageNum());
				break;
			case SORTBYONEUP :
				res = cmpInt(o1.getOneupNum(), o2.getOneupNum());
				break;
			case SORTBYANNOSTATUS :
				res = cmpInt(annoStatusSort(o1), annoStatusSort(o2));
				break;
			case SORTBYANNOSTATUS_INV :
				res = cmpInt(annoStatusSort(o2), annoStatusSort(o1));
				break;
			// An unknown code compares equal here and falls through to page and name.
			default :
				break;
			}
		// Page sorts have already compared pages, so only the name breaks their ties. Two items
		// with the same page and the same lowercase name compare 0.
		if (res == 0 && sort != SORTBYPAGE_UP && sort != SORTBYPAGE_DOWN)
			res = cmpInt(o1.getPageNum(), o2.getPageNum());
		if (res == 0)
			res = cmpName(o1, o2);
		return res;
		}

	public int getSort()
		{
		return sort;
		}

	public void setSort(int sort)
		{
		// Only stores the code; call resort() to apply it.
		this.sort = sort;
		}

	/**
	 * Sorts by the current code; an unknown code leaves the order as it is.
	 */
	public void resort()
		{
		// The code is captured once, and the comparator uses the value as of this call.
		final int cmpsort = sort;
		// compare() handles every code from 0 to 12. Any other code is logged and leaves the list
		// unsorted.
		if (cmpsort < SORTBYSTATUS || cmpsort > SORTBYFORM_DOWN)
			{
			debug("resort, unknown sort " + cmpsort);
			return;
			}
		Collections.sort(this, new Comparator()
			{
			public int compare(Object o1, Object o2)
				{
				return ANitemList.compare(cmpsort, (ANitemObject) o1, (ANitemObject) o2);
				}
			});
		}

	// ---------------------------------------------------------------------------------
	// Einstellungen
	// ---------------------------------------------------------------------------------

	public boolean getDisplayOnly()
		{
		return displayOnly;
		}

	public void setDisplayOnly(boolean displayOnly)
		{
		this.displayOnly = displayOnly;
		}

	public boolean getCommonProcessing()
		{
		return commonProcessing;
		}

	public void setCommonProcessing(boolean commonProcessing)
		{
		this.commonProcessing = commonProcessing;
		}

	/**
	 * Stores the filter and hands it to every item, which decides with passedFilter().
	 */
	public void setDisplayFilter(int mode, int value)
		{
		// Items added after this call get the filter only when it is set again.
		filtermode = mode;
		filtervalue = value;
		for (int i = 0; i < size(); i++)
			{
			ANitemObject obj = (ANitemObject) get(i);
			if (obj != null) obj.setDisplayFilter(mode, value);
			}
		}

	public void disableDisplayFilter()
		{
		// The same reset values as the field defaults.
		filtermode = ANitemObject.FILTER_OFF;
		filtervalue = -1;
		for (int i = 0; i < size(); i++)
			{
			ANitemObject obj = (ANitemObject) get(i);
			if (obj != null) obj.disableDisplayFilter();
			}
		}

	public boolean displayFilterDisabled()
		{
		return filtermode == ANitemObject.FILTER_OFF;
		}

	public int getDisplayFilterMode()
		{
		return filtermode;
		}

	public int getDisplayFilterValue()
		{
		return filtervalue;
		}

	// ---------------------------------------------------------------------------------
	// Zaehlen und Suchen
	// ---------------------------------------------------------------------------------

	public int filteredSize()
		{
		int n = 0;
		for (int i = 0; i < size(); i++)
			{
			ANitemObject obj = (ANitemObject) get(i);
			if (obj != null && obj.passedFilter()) n++;
			}
		return n;
		}

	public int existSize()
		{
		int n = 0;
		for (int i = 0; i < size(); i++)
			{
			ANitemObject obj = (ANitemObject) get(i);
			if (obj != null && obj.hasCacheFile()) n++;
			}
		return n;
		}

	/**
	 * Highest form number, 0 without forms.
	 */
	public int getNumOfForms()
		{
		// This is the highest number, not the count: forms 1 and 3 give 3.
		int max = 0;
		for (int i = 0; i < size(); i++)
			{
			ANitemObject obj = (ANitemObject) get(i);
			if (obj != null && obj.getFormNum() > max) max = obj.getFormNum();
			}
		return max;
		}

	public int getNumOfFormItems(int form)
		{
		int n = 0;
		for (int i = 0; i < size(); i++)
			{
			ANitemObject obj = (ANitemObject) get(i);
			if (obj != null && obj.getFormNum() == form) n++;
			}
		return n;
		}

	public boolean hasPageNums()
		{
		for (int i = 0; i < size(); i++)
			{
			ANitemObject obj = (ANitemObject) get(i);
			// The same rule as ANdoubleList: numbers above 0 count as page numbers.
			if (obj != null && obj.getNumber() > 0) return true;
			}
		return false;
		}

	public boolean hasOvwImages()
		{
		for (int i = 0; i < size(); i++)
			{
			ANitemObject obj = (ANitemObject) get(i);
			if (obj != null && obj.getOvwName() != null && !obj.getOvwName().equals(""))
				return true;
			}
		return false;
		}

	public String getImageNotFoundMsg(String lang)
		{
		return LanguageBundle.getMsg(lang, sectionN, "imageNotFound");
		}

	private int indexOfCount(int count)
		{
		for (int i = 0; i < size(); i++)
			{
			ANitemObject obj = (ANitemObject) get(i);
			// Returns the first item with that count; later items with the same count are not
			// found.
			if (obj != null && obj.getCount() == count) return i;
			}
		return -1;
		}

	public ANitemObject findItem(int count)
		{
		int i = indexOfCount(count);
		if (i < 0) return null;
		return (ANitemObject) get(i);
		}

	public ANitemObject findPreviousItem(int count)
		{
		int i = indexOfCount(count);
		// Neighbours follow the current sort order. The result is null at either end or for an
		// unknown count.
		if (i < 1) return null;
		return (ANitemObject) get(i - 1);
		}

	public ANitemObject findNextItem(int count)
		{
		int i = indexOfCount(count);
		if (i < 0 || i + 1 >= size()) return null;
		return (ANitemObject) get(i + 1);
		}

	public ANitemObject searchId(String id)
		{
		if (id == null) return null;
		for (int i = 0; i < size(); i++)
			{
			ANitemObject obj = (ANitemObject) get(i);
			if (obj != null && id.equals(obj.getId())) return obj;
			}
		return null;
		}

	// ---------------------------------------------------------------------------------
	// Auswahl und Status
	// ---------------------------------------------------------------------------------

	public void select(ANitemObject obj)
		{
		if (obj != null) obj.setSelected();
		}

	public ANitemObject selected()
		{
		for (int i = 0; i < size(); i++)
			{
			ANitemObject obj = (ANitemObject) get(i);
			// Only the first selected item is returned.
			if (obj != null && obj.getSelected()) return obj;
			}
		return null;
		}

	public void deselectAll()
		{
		for (int i = 0; i < size(); i++)
			{
			ANitemObject obj = (ANitemObject) get(i);
			if (obj != null) obj.setUnselected();
			}
		}

	public boolean hasUncommitedItems()
		{
		// -1 means any status.
		return hasUncommitedItems(-1);
		}

	/**
	 * forStatus >= 0 counts only items with that status value.
	 */
	public boolean hasUncommitedItems(int forStatus)
		{
		for (int i = 0; i < size(); i++)
			{
			ANitemObject obj = (ANitemObject) get(i);
			if (obj != null && obj.getCommitNeeded()
			    && (forStatus < 0 || obj.getStatusValue() == forStatus))
				return true;
			}
		return false;
		}

	public void clearCommitStatus()
		{
		for (int i = 0; i < size(); i++)
			{
			ANitemObject obj = (ANitemObject) get(i);
			if (obj != null) obj.setCommitNeeded(false);
			}
		}

	public void clearMailingStatus()
		{
		for (int i = 0; i < size(); i++)
			{
			ANitemObject obj = (ANitemObject) get(i);
			if (obj != null) obj.setMailingNeeded(false);
			}
		}

	public boolean hasModifications()
		{
		for (int i = 0; i < size(); i++)
			{
			ANitemObject obj = (ANitemObject) get(i);
			if (obj != null && obj.modified()) return true;
			}
		return false;
		}

	public void resetModifications()
		{
		for (int i = 0; i < size(); i++)
			{
			ANitemObject obj = (ANitemObject) get(i);
			if (obj != null) obj.setModified(ANitemObject.MODIFIED_NONE);
			}
		}

	// ---------------------------------------------------------------------------------
	// Abgleich mit einer neuen Liste vom Server
	// ---------------------------------------------------------------------------------

	/**
	 * obj.diff(newobj) with the two cases diff cannot take: the selection is the user's, not the
	 * server's, so the new item takes it over first (a reload then keeps it); diff needs an anno
	 * status on both sides, so items without one on either side are compared with a common
	 * stand-in, and an anno status on one side only is a difference.
	 */
	private static boolean differs(ANitemObject obj, ANitemObject newobj)
		{
		// This runs before any return, so newobj carries the selection whether or not the items
		// differ.
		if (obj.getSelected()) newobj.setSelected();
		else newobj.setUnselected();

		ANannoStatus anno = obj.getAnnoStatus();
		ANannoStatus newanno = newobj.getAnnoStatus();
		if (anno != null && newanno != null) return obj.diff(newobj);
		if (anno != null || newanno != null) return true;

		ANannoStatus none = new ANannoStatus(-1);
		obj.setAnnoStatus(none);
		newobj.setAnnoStatus(none);
		boolean res = obj.diff(newobj);
		// Both are set back to null, so neither item keeps the ANannoStatus(-1) used for the
		// comparison.
		obj.setAnnoStatus(null);
		newobj.setAnnoStatus(null);
		return res;
		}

	/**
	 * Items of newlist whose id is here too and whose content differs; null if there are none.
	 */
	public ANitemList getModified(ANitemList newlist)
		{
		if (newlist == null) return null;
		ANitemList res = new ANitemList(sort);
		for (int i = 0; i < newlist.size(); i++)
			{
			ANitemObject newobj = (ANitemObject) newlist.get(i);
			if (newobj == null) continue;
			// Matched by id. If ids repeat here, only the first match is compared.
			ANitemObject obj = searchId(newobj.getId());
			if (obj != null && differs(obj, newobj)) res.add(newobj);
			}
		// Returns null rather than an empty list, so callers test for null.
		if (res.isEmpty()) return null;
		return res;
		}

	/**
	 * Items here whose id is not in newlist; null if there are none.
	 */
	public ANitemList getRemoved(ANitemList newlist)
		{
		ANitemList res = new ANitemList(sort);
		for (int i = 0; i < size(); i++)
			{
			ANitemObject obj = (ANitemObject) get(i);
			// A null newlist counts every item here as removed.
			if (obj != null && (newlist == null || newlist.searchId(obj.getId()) == null))
				res.add(obj);
			}
		if (res.isEmpty()) return null;
		return res;
		}

	/**
	 * Items of newlist whose id is not here; null if there are none.
	 */
	public ANitemList getNew(ANitemList newlist)
		{
		// Unlike getRemoved, a null newlist means nothing is new.
		if (newlist == null) return null;
		ANitemList res = new ANitemList(sort);
		for (int i = 0; i < newlist.size(); i++)
			{
			ANitemObject newobj = (ANitemObject) newlist.get(i);
			if (newobj != null && searchId(newobj.getId()) == null) res.add(newobj);
			}
		if (res.isEmpty()) return null;
		return res;
		}

	/**
	 * What changed, as the modified code the view uses: 3 (selection only) resends just the
	 * toggle, every other code the whole item.
	 */
	private static int modifiedKind(ANitemObject obj, ANitemObject newobj)
		{
		// Checked in this order, and the first difference wins: a status change hides an anno
		// status change.
		if (obj.getStatusValue() != newobj.getStatusValue())
			return ANitemObject.MODIFIED_STATUS;
		// -1 for no anno status, the value differs() uses when both items lack one.
		int anno = (obj.getAnnoStatus() == null) ? -1 : obj.getAnnoStatus().getValue();
		int newanno = (newobj.getAnnoStatus() == null) ? -1 : newobj.getAnnoStatus().getValue();
		if (anno != newanno)
			return ANitemObject.MODIFIED_ANNOSTATUS;
		if (obj.getAllowedStatus().intValue() != newobj.getAllowedStatus().intValue())
			return ANitemObject.MODIFIED_ALLOWED_STATUS;
		if (!obj.equalAction(newobj.getActionStatus()))
			return ANitemObject.MODIFIED_ACTSTATUS;
		// Only other fields differ, so the whole item is resent.
		return ANitemObject.MODIFIED_ALL;
		}

	/**
	 * Copies the changes of newlist into the existing items with the same id, so they keep their
	 * place, count and selection, and flags each changed item modified; only those are resent
	 * (ANtopic.actualizeItemListView). New and removed items are not handled here: the caller
	 * reloads the whole list for them.
	 */
	public void merge(ANitemList newlist)
		{
		// Does not call resort(), so an item whose page or date changed stays at its old index.
		if (newlist == null) return;
		for (int i = 0; i < newlist.size(); i++)
			{
			ANitemObject newobj = (ANitemObject) newlist.get(i);
			if (newobj == null) continue;
			ANitemObject obj = searchId(newobj.getId());
			// differs() copied obj's selection onto newobj; obj keeps its own selection.
			if (obj == null || !differs(obj, newobj)) continue;

			// Computed before the copy below, because the copy makes these fields equal.
			int kind = modifiedKind(obj, newobj);
			obj.setStatus(newobj.getStatus());
			obj.setAnnoStatus(newobj.getAnnoStatus());
			obj.setCacheStatus(newobj.getCacheStatus());
			obj.setStateEditable(newobj.getStateEditable());
			obj.setDate(newobj.getDate());
			obj.setAllowedStatus(newobj.getAllowedStatus());
			obj.setAllowedActionIDs(newobj.getAllowedActionIDs());
			obj.setActionStatus(newobj.getActionStatus());
			obj.setActivityStatus(newobj.getActivityStatus());
			obj.setPageNum(newobj.getPageNum());
			obj.setVersion(newobj.getMajorVersion(), newobj.getMinorVersion());
			obj.setCurrentVersion(newobj.getCurrentVersion());
			obj.setVariantMergeStatus(newobj.getVariantMergeStatus());
			obj.setEdition(newobj.getEdition());
			obj.setPreflightLogWatched(newobj.getPreflightLogWatched());
			obj.setPreflightWarningOverridden(newobj.getPreflightWarningOverridden());
			// Set after the copy; resetModifications() clears it.
			obj.setModified(kind);
			debug("merge, " + obj.getId() + " modified=" + kind);
			}
		}
	}
