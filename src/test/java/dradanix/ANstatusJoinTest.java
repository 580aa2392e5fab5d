package dradanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * Joining of statuses as a double page (ANdoubleObject) does it: copy one side, join the other.
 */
public class ANstatusJoinTest {

   /** Page rule: unchecked dominates, then correction; a copy joins without touching its source. */
   @Test
   public void pageStatusJoinsOnACopy() {
      ANpageStatus ready = new ANpageStatus(ANpageStatusType.FREIGEGEBEN);
      // The copy is a new object of the same class, so joining into it leaves the source as it
      // was.
      ANstatus joined = ready.copy();
      assertSame(ANpageStatus.class, joined.getClass());
      assertNotSame(ready, joined);

      joined.join(new ANpageStatus(ANpageStatusType.KORREKTUR));
      assertEquals(ANpageStatusType.KORREKTUR, joined.getValue());
      assertEquals(ANpageStatusType.FREIGEGEBEN, ready.getValue());

      joined.join(new ANpageStatus(ANpageStatusType.KORRIGIERT));
      // Correction joined with corrected gives UNGEPRUEFT.
      assertEquals(ANpageStatusType.UNGEPRUEFT, joined.getValue());

      joined.join(null);
      // Joining with null leaves no value, shown as -1.
      assertEquals(-1, joined.getValue());

      // booklets follow the page rule
      ANstatus booklet = new ANbookletStatus(ANpageStatusType.KORRIGIERT);
      booklet.join(new ANbookletStatus(ANpageStatusType.FREIGEGEBEN));
      assertEquals(ANpageStatusType.KORRIGIERT, booklet.getValue());
   }

   /** Tree rule: unchecked dominates, then error; okay only when both sides are okay. */
   @Test
   public void treeStatusJoinKeepsTheError() {
      ANstatus okay = new ANtreeStatus(ANtreeStatusType.OKAY);
      okay.join(new ANtreeStatus(ANtreeStatusType.FEHLER));
      assertEquals(ANtreeStatusType.FEHLER, okay.getValue());
      okay.join(new ANtreeStatus(ANtreeStatusType.OKAY));
      // Once the value is FEHLER, joining with OKAY keeps it.
      assertEquals(ANtreeStatusType.FEHLER, okay.getValue());
      okay.join(new ANtreeStatus(ANtreeStatusType.UNGEPRUEFT));
      assertEquals(ANtreeStatusType.UNGEPRUEFT, okay.getValue());
   }

   /** Anno rule: refused > open > accepted > none; a missing side does not count. */
   @Test
   public void annoStatusJoinGivesDominatingValue() {
      ANannoStatus open = new ANannoStatus(ANannoStatusType.OPEN);
      ANannoStatus refused = new ANannoStatus(ANannoStatusType.REFUSED);
      ANannoStatus accepted = new ANannoStatus(ANannoStatusType.ACCEPTED);
      ANannoStatus none = new ANannoStatus(ANannoStatusType.NONE);

      assertEquals(ANannoStatusType.REFUSED, ANannoStatus.join(open, refused));
      assertEquals(ANannoStatusType.REFUSED, ANannoStatus.join(refused, open));
      assertEquals(ANannoStatusType.OPEN, ANannoStatus.join(accepted, open));
      assertEquals(ANannoStatusType.ACCEPTED, ANannoStatus.join(none, accepted));
      // A null side is ignored; two nulls give -1.
      assertEquals(ANannoStatusType.OPEN, ANannoStatus.join(open, null));
      assertEquals(-1, ANannoStatus.join(null, null));

      ANstatus copy = accepted.copy();
      copy.join(open);
      assertEquals(ANannoStatusType.OPEN, copy.getValue());
      assertEquals(ANannoStatusType.ACCEPTED, accepted.getValue());
   }
}
