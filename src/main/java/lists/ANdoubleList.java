package lists;

import java.util.ArrayList;
import java.util.HashMap;

import objects.ANdoubleObject;
import objects.ANitemObject;

/**
 * Doppelseiten (ANdoubleObject) fuer die Anzeige, nach Seitennummer gepaart: Seite 1 allein
 * rechts, dann 2+3, 4+5, ...; eine letzte gerade Seite allein links. Seiten ohne Nummer (und
 * weitere Seiten mit schon vergebener Nummer) folgen als Einzelseiten in Listenreihenfolge.
 * The items themselves are not changed; the list is rebuilt for every rendering.
 */
public class ANdoubleList extends ArrayList
	{
	public ANdoubleList(ANitemList items)
		{
		// Numbered pages by number. Only the first item with a given number is paired.
		HashMap pages = new HashMap();
		ArrayList singles = new ArrayList();
		int maxPage = 0;

		for (int i = 0; i < items.size(); i++)
			{
			ANitemObject obj = (ANitemObject) items.get(i);
			if (obj == null) continue;
			Integer num = Integer.valueOf(obj.getNumber());
			// A number of 0 or below, or a repeated number, makes a single. With numbers 1, 2, 2
			// the second 2 becomes a single.
			if (obj.getNumber() > 0 && !pages.containsKey(num))
				{
				pages.put(num, obj);
				maxPage = Math.max(maxPage, obj.getNumber());
				}
			else
				{
				singles.add(obj);
				}
			}

		// Seite 1 allein rechts
		ANitemObject first = (ANitemObject) pages.get(Integer.valueOf(1));
		if (first != null)
			{
			// Page 1 has no left partner; it is the right half of the first spread.
			ANdoubleObject dbl = new ANdoubleObject(null, first);
			dbl.setFirstOrLastHalf(true);
			add(dbl);
			}
		// links gerade, rechts ungerade
		for (int pg = 2; pg <= maxPage; pg += 2)
			{
			ANitemObject left = (ANitemObject) pages.get(Integer.valueOf(pg));
			ANitemObject right = (ANitemObject) pages.get(Integer.valueOf(pg + 1));
			// A gap in the numbering drops a spread only when both of its pages are missing.
			if (left == null && right == null) continue;
			ANdoubleObject dbl = new ANdoubleObject(left, right);
			if (pg == maxPage) dbl.setFirstOrLastHalf(true);
			add(dbl);
			}
		for (int i = 0; i < singles.size(); i++)
			{
			ANdoubleObject dbl = new ANdoubleObject((ANitemObject) singles.get(i), null);
			dbl.setUseAsSinglePage();
			add(dbl);
			}
		// count is the position in this list, so findItem(i) gives the i-th spread.
		for (int i = 0; i < size(); i++)
			{
			((ANdoubleObject) get(i)).setCount(i);
			}
		}

	public ANdoubleObject findItem(int count)
		{
		for (int i = 0; i < size(); i++)
			{
			ANdoubleObject dbl = (ANdoubleObject) get(i);
			if (dbl != null && dbl.getCount() == count) return dbl;
			}
		return null;
		}

	// id ist der Zaehler (getId) oder die DIV-Id
	public ANdoubleObject searchId(String id)
		{
		if (id == null) return null;
		for (int i = 0; i < size(); i++)
			{
			ANdoubleObject dbl = (ANdoubleObject) get(i);
			if (dbl != null && (id.equals(dbl.getId()) || id.equals(dbl.getDIVId()))) return dbl;
			}
		return null;
		}
	}
