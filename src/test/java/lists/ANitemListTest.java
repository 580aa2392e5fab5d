/*
 * Exercises an ANitemList built as an ANpageList in three ways: reordering by sort code, the
 * display filter, and comparing or merging against a freshly built list. The helpers build
 * numbered pages and lists, and ids() turns a list's order into a string of ids. fresh() returns
 * the same three pages on every call, so each test can compare two lists whose content is
 * identical.
 */
package lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import dradanix.ANpageStatus;

import objects.ANitemObject;
import objects.ANpageObject;

import org.junit.Test;

/**
 * Item list of a topic: sort codes, display filter, comparison with a fresh server list.
 */
public class ANitemListTest {

   /**
    * The count argument is the id parsed as an int, so every id passed here must be numeric. Each
    * page starts with cache status PAGE_EXIST.
    */
   private static ANpageObject page(String id, String name, int status, int pagenum, int form, int date) {
      ANpageObject p = new ANpageObject("pool1", "order1", id, name, new ANpageStatus(status),
                                        ANitemObject.PAGE_EXIST, Integer.parseInt(id));
      p.setPageNum(pagenum);
      p.setFormNum(form);
      p.setDate(date);
      return p;
   }

   /**
    * Always builds an ANpageList, whatever the item type, and adds the items in array order.
    */
   private static ANitemList list(int sort, ANitemObject[] items) {
      ANitemList l = new ANpageList(sort);
      for (int i = 0; i < items.length; i++) l.add(items[i]);
      return l;
   }

   /**
    * Concatenates single-character ids in list order, so "231" means ids 2, 3, 1.
    */
   private static String ids(ANitemList l) {
      String s = "";
      for (int i = 0; i < l.size(); i++) s += ((ANitemObject) l.get(i)).getId();
      return s;
   }

   private static ANitemList fresh() {
      // status 1 = ready, 3 = corrected, 0 = unchecked; page type order: corrected, unchecked, correction, ready
      return list(0, new ANitemObject[] {
         page("1", "b.pdf", 1, 3, 2, 300),
         page("2", "C.pdf", 3, 1, 1, 100),
         page("3", "a.pdf", 0, 2, 2, 200) });
   }

   @Test
   public void resortFollowsSortCodes() {
      ANitemList l = fresh();
      // Codes and expected orders pair up by index. Each resort starts from the order the previous
      // code left. Code 0 gives "231", which is ascending in both page number (1, 2, 3) and date
      // (100, 200, 300). Code 5 gives "312", which is a, b, C by name, ignoring case.
      int[] codes    = { 0,     8,     1,     2,     3,     4,     5,     6,     7,     12 };
      String[] order = { "231", "132", "231", "132", "132", "231", "312", "213", "231", "132" };
      for (int i = 0; i < codes.length; i++) {
         l.setSort(codes[i]);
         l.resort();
         assertEquals("sort " + codes[i], order[i], ids(l));
      }
      l.setSort(99);   // unknown code keeps the order
      l.resort();
      // "132" is the order left by code 12, the last code in the array.
      assertEquals("132", ids(l));
   }

   @Test
   public void displayFilterReachesItems() {
      ANitemList l = fresh();
      ((ANitemObject) l.get(2)).setCacheStatus(ANitemObject.PAGE_NOT_EXIST);
      // A fresh list starts with the filter off.
      assertTrue(l.displayFilterDisabled());

      l.setDisplayFilter(ANitemObject.FILTER_BY_STATE, 1);
      assertFalse(l.displayFilterDisabled());
      assertEquals(1, l.filteredSize());
      assertTrue(((ANitemObject) l.get(0)).passedFilter());

      // Changing the filter still leaves one item visible, and existSize counts only the two items
      // not marked PAGE_NOT_EXIST.
      l.setDisplayFilter(ANitemObject.FILTER_PAGE_EMPTY, -1);
      assertEquals(1, l.filteredSize());
      assertEquals(2, l.existSize());

      l.disableDisplayFilter();
      assertEquals(3, l.filteredSize());
      assertEquals(ANitemObject.FILTER_OFF, l.getDisplayFilterMode());
   }

   @Test
   public void comparesAndMergesServerList() {
      ANitemList l = fresh();
      ((ANitemObject) l.get(0)).setSelected();   // the user's selection is no server change
      // The results show that an unchanged server list yields null rather than an empty list.
      assertNull(l.getModified(fresh()));
      assertNull(l.getRemoved(fresh()));
      assertNull(l.getNew(fresh()));

      // The expected ids show that fresh() keeps insertion order: get(2) is id 3, and remove(1)
      // drops id 2.
      ANitemList changed = fresh();
      ((ANitemObject) changed.get(2)).setStatusValue(2);
      changed.remove(1);
      changed.add(page("4", "d.pdf", 0, 4, 2, 400));
      assertEquals("3", ids(l.getModified(changed)));
      assertEquals("2", ids(l.getRemoved(changed)));
      assertEquals("4", ids(l.getNew(changed)));

      ANitemList statusOnly = fresh();
      ((ANitemObject) statusOnly.get(2)).setStatusValue(2);
      ANitemObject old = (ANitemObject) l.get(2);
      // Merging keeps the existing object and copies the new status into it. Afterwards
      // getModified against the same list finds nothing more to report.
      l.merge(statusOnly);
      assertSame(old, l.get(2));
      assertEquals(2, old.getStatusValue());
      assertEquals(ANitemObject.MODIFIED_STATUS, old.getModified());
      assertFalse(((ANitemObject) l.get(0)).modified());
      assertTrue(l.hasModifications());
      assertNull(l.getModified(statusOnly));

      l.resetModifications();
      assertFalse(l.hasModifications());
   }
}
