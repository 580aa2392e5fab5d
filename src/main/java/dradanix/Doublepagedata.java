package dradanix;

import base.ANlogger;

import java.io.Serializable;

import lists.ANdoubleList;
import lists.ANitemList;
import objects.ANdoubleObject;
import objects.ANitemObject;

/** Session-Bean der Doppelseiten-Ansicht (dradanix_doublepages.jsp).
 * <br>Blaettert durch die Doppelseiten (ANdoubleObject) der Items des aktiven Topics; die
 * Status-Setter wirken auf die Items des Topics selbst, die ANtopic.sendStatus() dann sendet.
 */
public class Doublepagedata implements Serializable
{
  private static final String sectionN = "Doublepagedata";

  /**
   * Kept so followTopic can notice when the topic has read a new item list.
   */
  private Userdata ud = null;
  private ANitemList itemlist = null;
  private ANdoubleList doublelist = null;
  /**
   * -1 exactly when there are no spreads, otherwise 0 to size-1.
   */
  private int current = -1;   // Index der angezeigten Doppelseite in doublelist

  public Doublepagedata()
  {
  }

  private static void debug(String msg)
  {
    ANlogger.debug("Doublepagedata: " + msg);
  }

  /** Liste der Items des Topics uebernehmen und die Doppelseiten bilden. */
  public void setItemlist(Userdata ud, ANitemList list)
  {
    this.ud = ud;
    this.itemlist = list;
    // A null list gives no spreads. Every call restarts at the first spread.
    if (list == null)
      doublelist = null;
    else
      doublelist = new ANdoubleList(list);
    if (doublelist != null && doublelist.size() > 0)
      current = 0;
    else
      current = -1;
    debug("setItemlist, spreads=" + (doublelist == null ? 0 : doublelist.size()));
  }

  // Seitenzahl einer Doppelseite wie in der Liste: rechte Seite, sonst linke, sonst -1
  private static int pageOf(ANdoubleObject dbl)
  {
    // The right page is preferred: a spread of pages 2|3 gives 3, a single left page 1 gives 1.
    if (dbl.rightItem() != null)
      return dbl.rightItem().getNumber();
    if (dbl.leftItem() != null)
      return dbl.leftItem().getNumber();
    return -1;
  }

  /** Zur Doppelseite mit der Seitenzahl pg gehen; unbekannt: Position bleibt. */
  public void gotoPage(int pg)
  {
    if (doublelist == null)
      return;
    for (int i = 0; i < doublelist.size(); i++)
    {
      ANdoubleObject dbl = (ANdoubleObject) doublelist.get(i);
      // Matches the right or the left page number, so pg 2 or pg 3 both select spread 2|3.
      if (pageOf(dbl) == pg ||
          (dbl.leftItem() != null && dbl.leftItem().getNumber() == pg))
      {
        current = i;
        return;
      }
    }
    // The position stays as it was; after setItemlist that is the first spread.
    debug("gotoPage, page " + pg + " not found");
  }

  // Hat das Topic inzwischen eine neue Item-Liste gelesen, die Doppelseiten darauf neu bilden
  // (an derselben Seite), damit die Setter die Items des Topics treffen.
  private void followTopic()
  {
    if (ud == null || ud.getTopic() == null)
      return;
    ANitemList list = ud.getTopic().getTopicItems();
    // Compared by identity; the same list object needs no rebuild.
    if (list == null || list == itemlist)
      return;
    int pg = -1;
    if (doublelist != null && current >= 0 && current < doublelist.size())
      pg = pageOf((ANdoubleObject) doublelist.get(current));
    // setItemlist resets to the first spread, so the page is looked up only afterwards.
    setItemlist(ud, list);
    gotoPage(pg);
  }

  /** die angezeigte Doppelseite, null ohne Seiten */
  public ANdoubleObject getCurrent()
  {
    // Every accessor follows the topic first, so the setters change the items of the topic's
    // current list.
    followTopic();
    if (doublelist == null || current < 0 || current >= doublelist.size())
      return null;
    return (ANdoubleObject) doublelist.get(current);
  }

  public void firstPage()
  {
    followTopic();
    if (doublelist != null && doublelist.size() > 0)
      current = 0;
  }

  public void lastPage()
  {
    followTopic();
    if (doublelist != null && doublelist.size() > 0)
      current = doublelist.size() - 1;
  }

  public void forward()
  {
    followTopic();
    // Stays on the last spread; with no spreads current remains -1.
    if (doublelist != null && current < doublelist.size() - 1)
      current++;
  }

  public void backward()
  {
    followTopic();
    if (doublelist != null && current > 0)
      current--;
  }

  // ---------------------------------------------------------------
  // beide Seiten
  // ---------------------------------------------------------------
  public int getStatusValue()
  {
    ANdoubleObject dbl = getCurrent();
    if (dbl == null)
      return -1;
    return dbl.getStatusValue();
  }

  public void setStatusValue(int status)
  {
    ANdoubleObject dbl = getCurrent();
    if (dbl != null)
      dbl.setStatusValue(status);
  }

  public void setCommitNeeded(boolean b)
  {
    ANdoubleObject dbl = getCurrent();
    if (dbl != null)
      dbl.setCommitNeeded(b);
  }

  /** Muss fuer eine der beiden Seiten ein Status gesendet werden? */
  public boolean getCommitNeeded()
  {
    ANdoubleObject dbl = getCurrent();
    if (dbl == null)
      return false;
    return dbl.getCommitNeeded();
  }

  // ---------------------------------------------------------------
  // eine Seite; danach den abgeleiteten Status der Doppelseite neu bilden
  // ---------------------------------------------------------------
  private ANitemObject side(boolean left)
  {
    ANdoubleObject dbl = getCurrent();
    if (dbl == null)
      return null;
    return left ? dbl.leftItem() : dbl.rightItem();
  }

  private int sideStatus(boolean left)
  {
    ANitemObject obj = side(left);
    if (obj == null)
      return -1;
    return obj.getStatusValue();
  }

  private void setSideStatus(boolean left, int status)
  {
    ANitemObject obj = side(left);
    if (obj == null)
      return;
    obj.setStatusValue(status);
    ANdoubleObject dbl = getCurrent();
    // Rebuilds the spread's derived status from both pages after one side changed.
    dbl.setPages(dbl.leftItem(), dbl.rightItem());
  }

  private void setSideCommit(boolean left, boolean b)
  {
    ANitemObject obj = side(left);
    if (obj != null)
      obj.setCommitNeeded(b);
  }

  public int getStatusValueLeft()
  {
    return sideStatus(true);
  }

  public void setStatusValueLeft(int status)
  {
    setSideStatus(true, status);
  }

  public void setCommitNeededLeft(boolean b)
  {
    setSideCommit(true, b);
  }

  public int getStatusValueRight()
  {
    return sideStatus(false);
  }

  public void setStatusValueRight(int status)
  {
    setSideStatus(false, status);
  }

  public void setCommitNeededRight(boolean b)
  {
    setSideCommit(false, b);
  }
}
