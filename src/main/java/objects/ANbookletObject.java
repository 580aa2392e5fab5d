package objects;

import dradanix.ANpagePool;
import dradanix.ANstatus;

import base.ANbase;
import base.ANlogger;
import base.ANnumList;
import base.DirAcces;

import java.io.Serializable;

/** Ein Booklet (PDF einer Form) eines Auftrags.
 * <br>pagenums: Seiten der Form, z.B. "2,6,10-14"; Datumswerte in ms, <= 0 := keins.
 * <br>Das PDF legt der Server beim Kopieren in den Pool des Topics (applrootdir/pools/topicdir).
 */
public class ANbookletObject extends ANitemObject implements Serializable
{
  private static final String sectionN = "ANbookletObject";

  private String applrootdir = null;
  private int formnum = -1;
  private String pagenums = "";
  private long actualDate = -1;
  private long lastDownloadDate = -1;
  private String fullpdfname = null;
  private boolean loading = false;

  public ANbookletObject(String applrootdir, String topicdir, String topicname, String id,
                         String filename, int formnum, String pagenums,
                         long actualDate, long lastDownloadDate, ANstatus status, int count)
  {
    // booklets are always available on the server
    super(topicdir, topicname, id, filename, ANitemObject.PAGE_EXIST, count);
    // The status is applied before the booklet's own fields are set.
    super.setStatus(status);
    this.applrootdir = applrootdir;
    this.formnum = formnum;
    this.actualDate = actualDate;
    this.lastDownloadDate = lastDownloadDate;
    this.pagenums = (pagenums == null) ? "" : pagenums;
    // actualDate is in ms, while setDate takes seconds: for example, 1500000000000 ms becomes
    // 1500000000. Zero or negative dates leave the inherited date untouched.
    if (actualDate > 0)
      setDate((int) (actualDate / 1000));

    // first page of the booklet as its page number (sorting form, then page)
    try
    {
      // The first listed page becomes the page number, so booklets sort by form and then by first
      // page. pagenums is rewritten from the parsed list; an empty list leaves both unchanged.
      ANnumList nums = new ANnumList(this.pagenums);
      if (nums.size() > 0)
      {
        setPageNum(((Integer) nums.get(0)).intValue());
        this.pagenums = nums.toString();
      }
    }
    catch (NumberFormatException e)
    {
      // If parsing throws NumberFormatException, the raw string is kept with no page number, and
      // construction still succeeds.
      debug("unreadable page numbers '" + pagenums + "' of booklet " + id);
    }
  }

  private void debug(String msg)
  {
    ANlogger.debug("ANbookletObject: " + msg);
  }

  public int getFormNum()
  {
    return formnum;
  }

  /** page numbers of the booklet, e.g. "2,6,10-14" */
  public String getPageNums()
  {
    return pagenums;
  }

  public long getActualDate()
  {
    return actualDate;
  }

  public long getLastDownloadDate()
  {
    return lastDownloadDate;
  }

  /** Liegt das PDF des Booklets schon im Pool? */
  public boolean bookletExists()
  {
    // A path set by setPdfName takes precedence. Otherwise the path is built as applrootdir,
    // ANpagePool.poolDir, topic dir, file name.
    String path = fullpdfname;
    if (path == null || path.equals(""))
    {
      if (applrootdir == null || getFilename() == null)
        return false;
      path = DirAcces.includePath(DirAcces.includePath(DirAcces.includePath(applrootdir, ANpagePool.poolDir),
                                                       getTopicDir()), getFilename());
    }
    return DirAcces.fileExists(path);
  }

  /** Hat der Server eine neuere Version als die zuletzt geladene? */
  public boolean newerVersionExist()
  {
    // Both values are in ms. With nothing downloaded yet (-1), any positive actualDate counts as
    // newer, for example 1000 > -1.
    return actualDate > lastDownloadDate;
  }

  public void setPdfName(String destdir, String name)
  {
    super.setPdfName(name);
    // A null or empty name clears the full path, so bookletExists falls back to the pool path.
    if (name == null || name.equals(""))
      fullpdfname = null;
    else
      fullpdfname = DirAcces.includePath(destdir, name);
  }

  public void setDownloaded()
  {
    // Records now as the loaded version, so newerVersionExist stays false until actualDate passes
    // that time.
    lastDownloadDate = ANbase.rightNow().getTime();
    loading = false;
  }

  public void setStartLoading()
  {
    loading = true;
  }

  public boolean isLoading()
  {
    return loading;
  }

  public String toString()
  {
    return super.toString() + " [formnum=" + formnum + ", pagenums=" + pagenums +
           ", actualDate=" + actualDate + ", lastDownloadDate=" + lastDownloadDate +
           ", pdf=" + fullpdfname + "]";
  }
}
