package dradanix;

import base.ANlogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/** Versionsnummer der Web-Anwendung und Release-Kennung der Auslieferung. */
public class VersionNum
{
  private static final String sectionN = "VersionNum";

  public static final int MAJOR = 1;
  public static final int MINOR = 0;
  public static final int BUILD = 0;

  /** Datei unterhalb des Webapp-Verzeichnisses, deren erste Zeile die Release-Kennung ist. */
  public static final String RELEASE_TAG_FILE = "WEB-INF/release-tag.txt";

  private VersionNum()
  {
  }

  /** short version, e.g. "1.0" */
  public static String getShort()
  {
    return MAJOR + "." + MINOR;
  }

  /** full version, e.g. "1.0.0" */
  public static String get()
  {
    return MAJOR + "." + MINOR + "." + BUILD;
  }

  /** short version for the page header */
  public static String getShortHTML()
  {
    return "V&nbsp;" + getShort();
  }

  /** first non-empty line of RELEASE_TAG_FILE below the webapp root, "" if absent */
  public static String getACReleaseTag(String applicationRootDir)
  {
    if (applicationRootDir == null)
      return "";
    // The path is relative to the webapp root, e.g. root /srv/app gives
    // /srv/app/WEB-INF/release-tag.txt.
    File f = new File(applicationRootDir, RELEASE_TAG_FILE);
    // A missing file or a directory gives "" without a log entry.
    if (!f.isFile())
      return "";
    BufferedReader in = null;
    try
    {
      in = new BufferedReader(new FileReader(f));
      String line;
      // Leading blank lines are skipped and the line is trimmed. A file of only blank lines gives
      // "".
      while ((line = in.readLine()) != null)
      {
        line = line.trim();
        if (!line.equals(""))
          return line;
      }
    }
    catch (IOException e)
    {
      // A read error is logged and ends like a missing file, with "".
      ANlogger.warn(sectionN + ": cannot read " + f + ": " + e.getMessage());
    }
    finally
    {
      // Close errors are ignored; the result is already decided.
      try { if (in != null) in.close(); } catch (IOException e) { }
    }
    return "";
  }
}
