/*
 * Keeps the application-wide language and DISPLAY_SERVERNAME flag in static fields backed by one
 * GLOBAL_ENV section of the file under /customer. Each public getter or setter first makes sure
 * init() has run once, then calls actualize(), which rereads the file only if its timestamp is
 * newer than readStamp. Setters change a field and rewrite the whole section only when the new
 * value differs, and each successful read or write refreshes readStamp.
 */
package dradanix;

import base.ANbase;
import base.ANlogger;
import base.Attribute;
import base.DataIO;
import base.DirAcces;

import java.io.IOException;
import java.io.Serializable;

// Klasse ANglobalEnv liest, schreibt und verwaltet globale Variable der Anwendung
// (Datei customer/dradanix-env.cfg).
public class ANglobalEnv implements Serializable
//## class ANglobalEnv
{
  private static final String sectionN = "ANglobalEnv";
  private static final String BASE_PATH = "/customer";
  private static final String BASE_NAME = "dradanix-env.cfg";
  public  static final String filename = BASE_PATH+"/"+BASE_NAME;

  private static final String SECTION_NAME_GLOBAL_ENV    = "GLOBAL_ENV";
  private static final String SECTION_BEGIN_GLOBAL_ENV   = SECTION_NAME_GLOBAL_ENV+" = {";
  private static final String GLOBAL_DISPLAY_SERVERNAME  = "DISPLAY_SERVERNAME";
  private static final String GLOBAL_LANGUAGE            = "LANGUAGE";
  private static final String SECTION_END                = "}";
  private static final String COMMENT                    = "#";

  // jetzige Umgebungsvariable fuer ausgewaehlte Sprache und DISPLAY_SERVERNAME:
  private static boolean displayServername = false;
  private static String language = "";
  private static String error = "";
  /**
   * Only a holder for getInstance and toString; all settings live in the static fields.
   */
  private static ANglobalEnv instance = new ANglobalEnv();
  private static boolean _init = false;
  /**
   * Stays -1 until the first successful read or write, so actualize keeps retrying the file after
   * a failed read.
   */
  private static long readStamp = -1;


  private ANglobalEnv()
  {
  }

  /**
   * Resets the fields to defaults before reading, so a missing file or section leaves language
   * empty and the flag false; _init is set even when reading fails, so this runs only once.
   */
  private static void init()
  {
    DirAcces.mkDir(BASE_PATH);
    error = "";
    language = "";
    displayServername = false;
    read();
    _init = true;
  }


  private static void debug(String msg)
  {
    ANlogger.debug(sectionN + ": " + msg);
  }

  private static void error(String msg)
  {
    error = msg;
    ANlogger.error(sectionN + ": " + msg);
  }

  protected static void clearError()
  //## operation clearError()
  {
    error = "";
  }

  public static ANglobalEnv getInstance()
  {
    if (instance == null)
      instance = new ANglobalEnv();
    if (!_init)
      init();
    return instance;
  }


  /* Liest die Umgebungsvariablen ein. */
  private static boolean readGlobalEnv(DataIO fd) throws java.io.IOException
  //## operation readGlobalEnv(DataIO)
  {
    boolean done = false;
    Attribute attr = null;

    String lang = "";
    boolean dispSrvname = false;
    attr = fd.readAttribute();
    // Reads until the closing brace; unknown attributes are skipped, and a missing
    // DISPLAY_SERVERNAME leaves dispSrvname false.
    while ( ((attr != null) && !attr.is(SECTION_END)) )
    {
      if (attr.is(GLOBAL_LANGUAGE))
        lang = attr.getValueAsStr();
      else
      if (attr.is(GLOBAL_DISPLAY_SERVERNAME))
        dispSrvname = attr.getValueAsBool();
      attr = fd.readAttribute();
    } // while
    // A null attr means the input ended before the closing brace; then the static fields keep
    // their old values and false is returned.
    if (attr != null)
    {
      // update global variables
      language = lang;
      displayServername = dispSrvname;
      debug("readGlobalEnv: " + GLOBAL_LANGUAGE + "=" + lang +
                    " DISP_SERVERNAME=" + dispSrvname);
      done = true;
    }
    return done;
  } // readGlobalEnv

  /* Liest von Datei <dradanix-env.cfg> globale Umgebungsvariablen ein */
  private static boolean read()
  {
    clearError();
    boolean done = false;
    DataIO fd = null;
    String fname = filename;
    try
    {
      fd = new DataIO(fname, true);
      Attribute sectionID = fd.readSection();
      // Only a section opened with '{' whose value equals GLOBAL_ENV, ignoring case, is parsed;
      // any other first section is ignored.
      if ((sectionID != null) && (!sectionID.isEmpty()))
        if (sectionID.is("{"))
          if (sectionID.value().equalsIgnoreCase(SECTION_NAME_GLOBAL_ENV))
          {
            done = readGlobalEnv(fd);
          }
      // readStamp is set even if no matching section was found, so an unchanged file is not reread
      // on every access.
      readStamp = ANbase.rightNow().getTime();
      fd.close();
    }
    catch(IOException e)
    {
      error("IOException while reading " + fname);
      if (fd != null)
        try { fd.close(); } catch(IOException ce) { }
    }
    return done;
  } // read()


  /** Schreibt die Umgebungsvariablen. */
  private static void writeGlobalEnv(DataIO fd) throws IOException
  {
    fd.writeLn();
    fd.setIndent(0);
    fd.writeSectionBegin(SECTION_BEGIN_GLOBAL_ENV);

    fd.writeAttribute(new Attribute(GLOBAL_LANGUAGE, ANglobalEnv.language));
    // The flag is written only when true; read() treats a missing entry as false, so both values
    // round-trip.
    if (displayServername)
      fd.writeAttribute(new Attribute(GLOBAL_DISPLAY_SERVERNAME, ANglobalEnv.displayServername));

    fd.writeSectionEnd();
  }

  /** Schreibt die Umgebungsvariablen in Datei dradanix-env.cfg */
  private static void write()
  //## operation write()
  {
    DataIO fd = null;
    String fname = filename;
    try
    {
      fd = new DataIO(fname, false);
      writeGlobalEnv(fd);
      fd.close();
      DirAcces.chMod(fname, "666");
      // Stamping after the write keeps actualize from rereading the file this class has just
      // written.
      readStamp = ANbase.rightNow().getTime();
    }
    catch(IOException e)
    {
      error("IOException while writing "+ fname);
      if (fd != null)
        try { fd.close(); } catch(IOException ce) { }
    }
  }

  private static void modify()
  //## operation modify()
  {
    debug("modify: Environment actualized");
    write();
  }


  // liest die Datei neu ein, wenn sie seit dem letzten Lesen/Schreiben geaendert wurde
  private static void actualize()
  //## operation actualize()
  {
    // Example: readStamp is set at the last read; if the file is rewritten later from elsewhere,
    // its newer timestamp triggers a full read() here.
    if (DirAcces.timeStamp(filename) > readStamp)
      read();
  }


  /** Prueft ob Environmentdatei existiert. */
  public static boolean exist()
  //## operation exist()
  {
    return DirAcces.fileExists(filename);
  }


  /** Liesst aktuelle globale Sprache aus Umgebung. */
  public static String getGlobalLanguage()
  //## operation getGlobalLanguage()
  {
    if (ANglobalEnv.instance == null)
      ANglobalEnv.instance = new ANglobalEnv();
    if (!_init)
      ANglobalEnv.init();
    ANglobalEnv.actualize();
    return ANglobalEnv.language;
  }


  /** Modifiziert globale Sprache. */
  public static void setGlobalLanguage(String lang)
  //## operation setGlobalLanguage(String)
  {
    if (ANglobalEnv.instance == null)
      ANglobalEnv.instance = new ANglobalEnv();
    if (!_init)
      ANglobalEnv.init();
    ANglobalEnv.actualize();
    // actualize runs before the comparison, so a value already present in the file on disk causes
    // no write.
    if (!ANglobalEnv.language.equals(lang))
    {
      ANglobalEnv.language = lang;
      ANglobalEnv.modify();
    }
  }


  /** Liest globale Einstellung DISPLAY_SERVERNAME aus Umgebungsvariable. */
  public static boolean getDisplayServername()
  //## operation getDisplayServername()
  {
    if (ANglobalEnv.instance == null)
      ANglobalEnv.instance = new ANglobalEnv();
    if (!_init)
      ANglobalEnv.init();
    ANglobalEnv.actualize();
    return ANglobalEnv.displayServername;
  }


  public static void setDisplayServername(boolean dispSrvname)
  //## operation setDisplayServername(boolean)
  {
    if (ANglobalEnv.instance == null)
      ANglobalEnv.instance = new ANglobalEnv();
    if (!_init)
      ANglobalEnv.init();
    ANglobalEnv.actualize();
    // Only a real change of the flag rewrites the file; writing false drops the entry from the
    // section.
    if (ANglobalEnv.displayServername != dispSrvname)
    {
      ANglobalEnv.displayServername = dispSrvname;
      ANglobalEnv.modify();
    }
  }


  public String toString()
  //## operation toString()
  {
    return ANglobalEnv.language + ", dispServername=" + ANglobalEnv.displayServername;
  }
}
