package dradanix;

import base.ANlogger;
import base.Attribute;
import base.DataIO;

import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;

//#################################################################
//     ANserverConf
//        ist die eingelesene Serverkonfiguration /customer/dradanix-server.cfg:
//        Servergruppen (Abschnitte GROUP, je ein ANserverList) und der Abschnitt SOLBEVIO.
//
//        GROUP = {
//          URL = *                      (oder z.B. localhost:8080/dradanix)
//          EMAIL = ...
//          SERVER = {
//            HOST = localhost
//            PORT = 5620
//          }
//          SMTP = {
//            HOST = mailhost
//          }
//        }
//        SOLBEVIO = {
//          ACTIVE = false
//          BACKGROUND = rgb(127,127,127)
//        }
public class ANserverConf implements Serializable
//## class ANserverConf
{
  /**
   * Prefix for every log line of this class.
   */
  private static final String sectionN = "ANserverConf";

  public  static final String filename = "/customer/dradanix-server.cfg";

  private static final String SECTION_GROUP    = "GROUP";
  private static final String SECTION_SOLBEVIO = "SOLBEVIO";
  private static final String KEY_ACTIVE       = "ACTIVE";
  private static final String KEY_BACKGROUND   = "BACKGROUND";

  private ArrayList      groups   = new ArrayList();
  private ANsolbevioConf solbevio = null;

  private ANserverConf()
  {
  }

  private static void debug(String msg)
  {
    ANlogger.debug(sectionN + ": " + msg);
  }

  private static void error(String msg)
  {
    ANlogger.error(sectionN + ": " + msg);
  }

  /** liest die Konfiguration; null, wenn die Datei fehlt oder nicht lesbar ist */
  public static ANserverConf read(String fname)
  {
    ANserverConf conf = new ANserverConf();
    try
    {
      DataIO fd = new DataIO(fname, true);
      // The loop stops at end of file or at an empty section attribute. Every section reader
      // consumes up to its own closing "}", so the next readSection starts at the next top-level
      // section.
      for (Attribute sec = fd.readSection(); sec != null && !sec.isEmpty(); sec = fd.readSection())
      {
        if (sec.value().equalsIgnoreCase(SECTION_GROUP))
        {
          ANserverList group = new ANserverList();
          group.read(fd);
          // Groups keep file order. searchGroup returns the first match, so a "*" group placed
          // early hides every group after it.
          conf.groups.add(group);
          debug("read: " + group);
        }
        else if (sec.value().equalsIgnoreCase(SECTION_SOLBEVIO))
        {
          // A second SOLBEVIO section replaces the first one completely; values are not merged.
          conf.solbevio = readSolbevio(fd);
          debug("read: " + conf.solbevio);
        }
        else
        {
          error("unknown section " + sec.value() + " in " + fname + ", skipped");
          // The unknown section is consumed including nested blocks, so reading goes on with the
          // next top-level section.
          skipSection(fd);
        }
      }
      fd.close();
    }
    catch (IOException e)
    {
      error("IOException while reading " + fname + ": " + e.getMessage());
      // A read error drops everything read so far; callers get null, never a partial
      // configuration.
      return null;
    }
    return conf;
  }

  private static ANsolbevioConf readSolbevio(DataIO fd) throws IOException
  {
    ANsolbevioConf sc = new ANsolbevioConf();
    // A null attribute (end of file) ends the section like "}", without an error.
    for (Attribute attr = fd.readAttribute(); attr != null && !attr.is("}"); attr = fd.readAttribute())
    {
      // Comment lines are dropped here, while GROUP keeps them as entries.
      if (attr.is("#"))                  continue;
      else if (attr.is("{"))             skipSection(fd);
      else if (attr.is(KEY_ACTIVE))      sc.setActive(attr.getValueAsBool());
      else if (attr.is(KEY_BACKGROUND))  sc.setSolbevioBackground(attr.value());
      else
        error("unknown key " + attr.key() + " in SOLBEVIO, ignored");
    }
    return sc;
  }

  /** ueberliest einen Abschnitt (auch verschachtelt) bis zu seinem "}" */
  static void skipSection(DataIO fd) throws IOException
  {
    // Starts at 1 because the caller has already read the opening "{". After it, "{ }" then "}"
    // gives depths 2, 1, 0. End of file before the match returns silently.
    int depth = 1;
    for (Attribute attr = fd.readAttribute(); attr != null; attr = fd.readAttribute())
    {
      if (attr.is("{")) depth++;
      else if (attr.is("}") && --depth == 0) return;
    }
  }

  /** Softproof-Ansicht fuer Topics ohne Anzeigemodus (SOLBEVIO: ACTIVE = true) */
  public boolean isSolbevio()
  {
    // Without a SOLBEVIO section the softproof view is off.
    return solbevio != null && solbevio.getActive();
  }

  /** Abschnitt SOLBEVIO, null wenn nicht konfiguriert */
  public ANsolbevioConf getSolbevio()
  {
    return solbevio;
  }

  /** erste Gruppe (in Dateireihenfolge), deren URL auf die Request-URL passt; sonst null */
  public ANserverList searchGroup(URL requestURL)
  {
    for (int i = 0; i < groups.size(); i++)
    {
      ANserverList group = (ANserverList) groups.get(i);
      if (group.matches(requestURL)) return group;
    }
    return null;
  }

  /** erste Gruppe fuer den Host-Namen host (URL "*" oder gleicher Host); sonst null */
  public ANserverList searchGroup(String host)
  {
    for (int i = 0; i < groups.size(); i++)
    {
      ANserverList group = (ANserverList) groups.get(i);
      if (group.servesHost(host)) return group;
    }
    return null;
  }

  public String toString()
  {
    return sectionN + ": " + groups.size() + " group(s), " + solbevio;
  }
}
