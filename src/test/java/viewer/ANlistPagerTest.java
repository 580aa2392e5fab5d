package viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Paging and scrolling stop at both ends; first is an element index.
 */
public class ANlistPagerTest {

   @Test
   public void pagesAndLinesStopAtTheEdges() {
      // 23 elements, 5 per line -> 5 lines, 2 lines per screen; last screen starts at (5-2)*5
      ANlistPager p = new ANlistPager(23, 5, 2);
      assertEquals(5, p.linesInList());
      // At the start every backward move returns false and leaves first at 0.
      assertFalse(p.prevPage());
      assertFalse(p.prevLine());
      assertFalse(p.toStart());

      assertTrue(p.nextPage());
      // One page is 2 lines of 5, i.e. 10 elements.
      assertEquals(10, p.first());
      assertTrue(p.nextPage());
      // The next page stops at the last screen, (5-2)*5 = 15, not 20.
      assertEquals(15, p.first());
      assertFalse(p.nextPage());
      assertFalse(p.nextLine());
      assertFalse(p.toEnd());

      assertTrue(p.prevLine());
      assertEquals(10, p.first());
      assertTrue(p.prevPage());
      assertEquals(0, p.first());
      assertTrue(p.nextLine());
      assertEquals(5, p.first());
      assertTrue(p.toEnd());
      assertEquals(15, p.first());
      assertTrue(p.toStart());
      assertEquals(0, p.first());
   }

   @Test
   public void shortListsAndLayoutChanges() {
      // all lines on one screen (booklets): nothing to move
      ANlistPager all = new ANlistPager(7, -1, -1);
      // -1, -1 gives one column and all 7 lines on one screen.
      assertEquals(1, all.dispColumns());
      assertEquals(7, all.dispLines());
      assertFalse(all.nextPage());
      assertFalse(all.toEnd());
      assertEquals(0, all.first());

      // fewer lines than a screen: toEnd does not go below 0
      ANlistPager few = new ANlistPager(3, 1, 10);
      // (3-10)*1 would be negative, so first stays 0.
      assertFalse(few.toEnd());
      assertEquals(0, few.first());

      // 30 elements in 1 column with 10 lines: the end is (30-10)*1 = 20.
      ANlistPager p = new ANlistPager(30, 1, 10);
      p.toEnd();
      assertEquals(20, p.first());
      p.setNumbersOfElements(12);          // fewer elements: first follows the new end
      // 12-10 = 2.
      assertEquals(2, p.first());
      p.setDispCols(4);                    // 3 lines on one screen
      // 12/4 = 3 lines fit on one screen, so first drops to 0.
      assertEquals(0, p.first());

      p.newSize(0, 5, -1, 5);              // temporary size, then back
      assertEquals(5, p.linesInList());
      // resetSize restores 12 elements in 4 columns, i.e. 3 lines.
      p.resetSize();
      assertEquals(3, p.linesInList());
      assertEquals(4, p.dispColumns());
   }
}
