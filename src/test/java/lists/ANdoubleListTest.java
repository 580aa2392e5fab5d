/*
 * Checks how ANdoubleList pairs page items into spreads. The helper pages builds page lists from
 * given page numbers. The helper spreads turns a spread list into a compact string, so one
 * assertion covers both the pairing and the first/last and single flags.
 */
package lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import dradanix.ANannoStatus;
import dradanix.ANpageStatus;

import objects.ANdoubleObject;
import objects.ANitemObject;
import objects.ANpageObject;

import org.junit.Test;

/**
 * Pages paired into spreads: page 1 alone on the right, then even|odd, unnumbered ones single.
 */
public class ANdoubleListTest {

   private static ANitemList pages(int[] nums) {
      ANitemList l = new ANpageList(1);
      for (int i = 0; i < nums.length; i++) {
         // Each page gets id "id"+i and count 100+i, so a count that differs from the spread index
         // shows whether the items were renumbered.
         ANpageObject p = new ANpageObject("pool1", "order1", "id" + i, "p" + i + ".pdf",
                                           new ANpageStatus(0), ANitemObject.PAGE_EXIST, 100 + i);
         p.setPageNum(nums[i]);
         l.add(p);
      }
      return l;
   }

   // "l|r" by page numbers, "-" for an empty side, "*" for first/last half, "s" for single
   private static String spreads(ANdoubleList d) {
      String s = "";
      for (int i = 0; i < d.size(); i++) {
         ANdoubleObject dbl = (ANdoubleObject) d.get(i);
         // The spreads must be numbered 0, 1, 2 and so on in list order, apart from the counts of
         // their pages.
         assertEquals(i, dbl.getCount());
         s += (dbl.leftItem() == null ? "-" : "" + dbl.leftItem().getNumber()) + "|"
            + (dbl.rightItem() == null ? "-" : "" + dbl.rightItem().getNumber())
            + (dbl.isFirstOrLastHalf() ? "*" : "") + (dbl.isSinglePage() ? "s" : "") + " ";
      }
      return s.trim();
   }

   @Test
   public void pairsPagesIntoSpreads() {
      ANitemList even = pages(new int[] { 1, 2, 3, 4, -1 });
      ANdoubleList d = new ANdoubleList(even);
      // Page 1 sits alone on the right and is marked as the first half. 2|3 is a full spread, and
      // 4 is alone on the left, marked as the last half. The unnumbered page -1 comes last as a
      // single.
      assertEquals("-|1* 2|3 4|-* -1|-s", spreads(d));
      assertEquals(100, ((ANitemObject) even.get(0)).getCount());   // items untouched

      // any order in, a missing page leaves its side empty without first/last mark
      d = new ANdoubleList(pages(new int[] { 7, 1, 3, 2, 6, 4 }));
      // The input is sorted by page number. Page 5 is missing, so 4 gets an empty right side but
      // no star, because 6|7 still follows.
      assertEquals("-|1* 2|3 4|- 6|7", spreads(d));

      assertSame(d.get(2), d.findItem(2));
      // A key with no spread gives null rather than an exception.
      assertNull(d.findItem(9));
      assertSame(d.get(1), d.searchId("1"));
      assertSame(d.get(3), d.searchId(((ANdoubleObject) d.get(3)).getDIVId()));
      assertFalse(((ANdoubleObject) d.get(1)).isSinglePage());
      assertTrue(new ANdoubleList(pages(new int[0])).isEmpty());
   }

   @Test
   public void spreadTakesTheAnnoStatusOfItsPagesAnew() {
      ANitemList l = pages(new int[] { 2, 3 });
      ANitemObject left = (ANitemObject) l.get(0), right = (ANitemObject) l.get(1);
      left.setAnnoStatus(new ANannoStatus(1));
      ANdoubleObject dbl = new ANdoubleObject(left, right);
      assertEquals(1, dbl.getAnnoStatus().getValue());
      left.setAnnoStatus(null);   // annotations removed on the server, the spread recomputed
      // setPages recomputes the anno status from both pages. Neither page has one now, so the
      // spread's status becomes null instead of keeping the old value 1.
      dbl.setPages(left, right);
      assertNull(dbl.getAnnoStatus());
   }
}
