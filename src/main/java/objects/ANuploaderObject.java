package objects;

import java.io.Serializable;

/** Merkt sich zu einem Upload (UPLOADID) das Topic, fuer das er gestartet wurde. */
public class ANuploaderObject implements Serializable
{
  /**
   * destdir appears only in toString; only topicname and topictype can be read back.
   */
  private String destdir = null;
  private String topicname = null;
  private int topictype = -1;

  public ANuploaderObject(String destdir, String topicname, int topictype)
  {
    this.destdir = destdir;
    this.topicname = topicname;
    this.topictype = topictype;
  }

  public String getTopicname()
  {
    return topicname;
  }

  public int getTopictype()
  {
    return topictype;
  }

  public String toString()
  {
    return "topicname=" + topicname + ", topictype=" + topictype + ", destdir=" + destdir;
  }
}
