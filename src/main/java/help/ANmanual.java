package help;

import base.ANbase;
import base.ANlogger;
import base.DirAcces;
import base.Directory;
import base.LanguageBundle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Manages the customer manuals: copies them from the customer directory into the application root
 * and keeps a sorted list of ANmanualObject entries.
 **/
public class ANmanual {

  // static string
  private static final String sectionN = "ANmanual";

  // menu modes
  public static final int MODE_ALL        = -1;  /* 0 + next modes */
  public static final int MODE_COMMON     = 0;
  public static final int MODE_PRODUCTION = 1;
  public static final int MODE_PREPRINT   = 2;
  public static final int MODE_WORKFLOW   = 3;

  // Directory/customer-manuals/{common,production,preprint,workflow}

  // vars
  private boolean javaScripEnabled = false;       // flag for JavaScript menues
  private String  applicationRootDir = "";        // the application root dir to place a 'Manuals' dir at

  // the manual Directory objects
  private Directory[] srcdirs;                    // src Directory objects for each dir

  // the target base directory
  private Directory[] dstdirs;                    // dst Directory objects for each dir

  // the object list (filled in getListOfManuals())
  private ArrayList list = null;                  // the list of all manual objects

  private static final String BASEPATH = "/customer" + File.separator + "webcheck";
  private static final String DEFAULT_PATH = BASEPATH + File.separator + ANmanualObject.MANUALS;

  /**
    * Write to the log file in debug mode
    *
    * @param msg String in debug mode to write
    */
  private void debug(String msg)
  {
    ANlogger.debug("ANmanual: " + msg);
  }

  /**
    * Write to the error log
    *
    * @param errorMsg String to write in error log, to identify what error occures
    */
  private void error(String errorMsg)
  {
    ANlogger.error("ANmanual: " + errorMsg);
  }

  private String getMsg(String lang, String sectionN, String msgID) { return LanguageBundle.getMsg(lang, sectionN, msgID); }
  private String getMsg(String lang, String msgID) { return getMsg(lang, sectionN, msgID); }



  /**
    * Constructor that looks up the existing manual source directories
    *
    * @param baseDir String with read path of the input directory
    * @param applicationRootDir directory where the application starts
    * @param javaScriptEnabled boolean flag for JavaScript enabled menues?
    */
  public ANmanual(String baseDir, String applicationRootDir, boolean javaScriptEnabled) {

        // Both arrays are indexed by mode, in the order of ANmanualObject.dirs.
        srcdirs = new Directory[ANmanualObject.dirs.length];
        dstdirs = new Directory[ANmanualObject.dirs.length];
		String bdir = DEFAULT_PATH;
		// A null or empty baseDir falls back to DEFAULT_PATH.
		if (baseDir != null) { 
			if (!baseDir.equals("")) {
				bdir = baseDir;
			}
		}
		for (int i=0; i<ANmanualObject.dirs.length; i++) {
		  // Subdirectories missing at construction keep a null entry, which every later loop
		  // skips.
		  if (DirAcces.dirExists(bdir + File.separator + ANmanualObject.dirs[i])) {
	    	srcdirs[i] = new Directory(bdir, ANmanualObject.dirs[i]);
	    }
	  }

    this.applicationRootDir = applicationRootDir;
    javaScripEnabled = javaScriptEnabled;
  }

  /*
   *   ------------- copy methods -----------------------------------------------------------------------------------------------
   */

  /*
   *   Compare two ANmanualObject objects by number.
   */
  static final Comparator cmpByNum = new Comparator() {
      public int compare(Object o1, Object o2) {
          ANmanualObject po1 = (ANmanualObject) o1;
          ANmanualObject po2 = (ANmanualObject) o2;
          int num1 = po1.getNum();
          int num2 = po2.getNum();
          // Negative numbers sort after all numbered manuals, and two negatives compare equal.
          if (num1<0) return (num2<0) ? 0 : 1;
          if (num2<0) return -1;
          return num1-num2;
      }
  };

  /**
    *  Checks for a file that has HTML or PDF type and returns the complete filename including extension
    * 
    * @param dir directory of the file
    * @param file the name of the file to check
    * @return complete filename including extension
  **/
  private String checkForFile(Directory dir, String file)
  {
    return ANbase.checkForPDForHTML(dir.getFullname(), file);
  }

  /**
    * Copies file from scrfname to the given destination path
    *
    * @param srcfname String with the source path and file to copy
    * @param destDir String with the destination path to copy the file
    * @return boolean result of the copy process
    */
  public boolean copyFile(String srcfname, String destDir)
  {
    if (destDir == null) return false;
    if (DirAcces.fileExists(srcfname)) {
      debug("    copyFile, srcfname=" + srcfname + " to " + destDir);
      try {
        String basename = DirAcces.excludePath(srcfname);
        String dstfname = DirAcces.includePath(destDir, basename);
        // Passing an argument array runs cp without a shell, so spaces in file names are not
        // split.
        String[] cmd = {"cp", srcfname, destDir};
        debug("    copyFile, cmd= cp "+srcfname+" "+destDir);
        Process cp = Runtime.getRuntime().exec(cmd);
        // wait until the copy has finished before changing its mode; a failed copy is no success
        try { if (cp.waitFor() != 0) return false; } catch (InterruptedException ie) { return false; }
        debug("    copyFile, chMod 666");
        // The mode is set on the path cp copies to, which is destDir plus the source base name.
        DirAcces.chMod(dstfname, "666");
	      return true;
      } catch (IOException e) { 
	      e.printStackTrace();
      }
      return false;
    }

    debug("    copyFile, srcfname=" + srcfname + " existiert nicht!!");
    return false;
  }

  /**
    * Copies files from source directory to destination directory if they are missing there,
    * the source file is newer or the sizes differ
    *
    * @param src source directory 
    * @param dst destination directory
    * @param files file names in an array of Strings
    * @return true if at least one file was copied
    */
  private boolean copyAllFiles(Directory src, Directory dst, String[] files)
  {
    boolean copied = false;
    debug("    copyAllFiles, copying " + files.length + " files...");
    for (int i=0; i<files.length; i++) {
      String fileInCust = checkForFile(src, files[i]);
      String fileInRoot = checkForFile(dst, files[i]);
      // An empty result means the file is not in the destination yet, so it is always copied.
      if (fileInRoot.equals("") || 
          DirAcces.isNewer(fileInCust, fileInRoot) 
          || DirAcces.sizesDiffer(fileInCust, fileInRoot)) {
        // copyFile comes first so it still runs after an earlier copy has set copied; the reverse
        // order would short-circuit.
        copied = (copyFile(fileInCust, dst.getFullname()) || copied);
      }
    }
    debug("    ... done [copyAllFiles]");
    return copied;
  }

  /**
    * copies the manuals of each "customer-manuals/" source directory into the application root
    * and rebuilds the list if something was copied or no list exists yet
    */
  public void syncManuals()
  {
    boolean copied = false;
    for (int i=0; i<ANmanualObject.dirs.length; i++) {
      if (srcdirs[i] == null)
        continue;
      String[] files = srcdirs[i].getFileList();
      if (files == null)
        continue;
      // Destination directories are only created here, so dstdirs stays null until syncManuals
      // runs.
      dstdirs[i] = new Directory(applicationRootDir, ANmanualObject.MANUALS + File.separator + ANmanualObject.dirs[i]);
      // copyAllFiles comes first so it runs for every directory, not only until one has copied.
      copied = (copyAllFiles(srcdirs[i], dstdirs[i], files) || copied);
    }
    // The list is read from the customer source directories. It is rebuilt only after a copy or on
    // the first call.
    if (copied || list == null)
      list = getListOfManuals(MODE_ALL);
  }

  /**
    * returns ArrayList of ANmanualObject objects of the given mode, sorted by number, or null if none
    */
  public ArrayList getListOfManuals(int mode)
  {
    // Valid modes run from MODE_ALL (-1) to dirs.length-1. Any other value gives null.
    if ((mode < MODE_ALL) || 
        mode >= ANmanualObject.dirs.length)
      return null;

    // This local shadows the field. Only syncManuals stores the result in the field.
    ArrayList list = new ArrayList();   // the field is set by the caller, see syncManuals
    for (int md=0; md<ANmanualObject.dirs.length; md++) {
      if ((mode==MODE_ALL|| md == mode) && srcdirs[md]!=null) {
        String[] files = srcdirs[md].getFileList();
        if (files == null) continue;
        for (int i=0; i<files.length; i++) {
          if (files[i]==null || files[i].equals("")) continue;
          ANmanualObject obj = new ANmanualObject(files[i], md);
          if (obj!=null) {
            // A null display name marks a file name with fewer than three tokens, and such files
            // are left out.
            if (obj.getDisplayName()!=null) {
              list.add(obj);
            }
          }
        }
      }
    }
    Collections.sort(list, cmpByNum);
    // An empty result gives null, not an empty list.
    if (list.size()<=0) return null;
    return list;
  }

  /*
   *   returns ArrayList of ANmanualObject objects of lang of mode
   */
  public ArrayList getManuals(int mode, String lang)
  {
    if (list==null) return null;

    ArrayList l = new ArrayList();
    for (int i=0; i<list.size(); i++) {
      ANmanualObject obj = (ANmanualObject)list.get(i);
      if (obj!=null) {
        // A specific mode other than common also gets the common manuals in the same language.
        if (mode != MODE_COMMON && mode != MODE_ALL && (obj.getMode()==MODE_COMMON) && obj.getLang().equals(lang)) {
          // Common manuals
          ANmanualObject cpy = obj.copy();
          // Copies are returned, so callers never hold the entries of the cached list.
          l.add(cpy);
        } else if ((mode==MODE_ALL|| obj.getMode()==mode) && obj.getLang().equals(lang)) {
          ANmanualObject cpy = obj.copy();
          l.add(cpy);
        }
      }
    }
    if (l.size()>0) return l;
    return null;
  }

  public int hasManuals(String lang)
  {
    // Counts this language's manuals across all modes.
    if (list==null || list.size()<=0) return 0;
    // intern count manuals in all modes for language lang
    ArrayList mans = getManuals(MODE_ALL, lang);
    if (mans==null) return 0;
    return mans.size();
  }

  /*
   *    search id in list objects, return object or null
   */
  public ANmanualObject searchId(String manualId)
  {
    if (list==null) return null;
    for (int i=0; i<list.size(); i++) {
      ANmanualObject obj = (ANmanualObject)list.get(i);
      // Ids carry the mode prefix and are compared ignoring case. Entries in the list always have
      // a non-null id.
      if (obj.getId().equalsIgnoreCase(manualId)) return obj;
    }
    return null;
  }

  /*
   *    debug: dump list
   */
  public void dumpList()
  {
    debug("dumpList:");
    if (list==null) return;
    for (int i=0; i<list.size(); i++) {
      ANmanualObject obj = (ANmanualObject)list.get(i);
      debug("  " + obj);
    }
    debug("...done [dumpList]");
  }

}
