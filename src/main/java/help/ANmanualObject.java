package help;

import base.DirAcces;
import base.LanguageBundle;

/**
 * A single customer manual, described by a file name of the form num_name_lang.suffix
 **/
public class ANmanualObject {

  // static string
  private static final String sectionN = "ANmanual";

  // Directories
  public static final String MANUALS = "customer-manuals";
  public static String[] dirs = {"common", "production", "preprint", "workflow"};

  // instance data
  private String fname = "";          // the file name
  private String id = null;           // the unique id
  private int num = -1;               // sort number
  private String name = null;         // display name
  private String lang = "";           // language
  private String suffix = "";         // file suffix: PDF, HTML
  private int mode = -1;              // mode, index into dirs

  public ANmanualObject(String fname, int mode)
  {
    this.fname = fname;
    this.mode = mode;
    String basename = DirAcces.excludePath(fname);
    basename = DirAcces.stripAnySuffix(basename);
    String splitted[] = basename.split("_");
    // With fewer than three tokens, id and name stay null and num stays -1, so the entry is
    // dropped when the list is built.
    if (splitted.length < 3) return;            // needs at least three tokens
    // The mode prefix keeps ids unique across directories. For example, mode 1 and "03_Intro_de"
    // give "1_03_Intro_de".
    id = (mode + "_" + basename);
    // A first token that is not a number throws NumberFormatException out of the constructor.
    num = Integer.parseInt(splitted[0]);
    lang = LanguageBundle.convertToLang(splitted[splitted.length-1]);
    // The name is everything between the first and last underscore, so "03_Quick_Start_de" gives
    // "Quick_Start".
    name = basename.substring(basename.indexOf("_")+1, basename.lastIndexOf("_"));
    suffix = DirAcces.suffixOf(fname);
  }

  public ANmanualObject copy()
  {
    return new ANmanualObject(fname, mode);
  }

  // getter methods
  public int getNum() { return this.num; }
  public String getLang() { return this.lang; }
  public String getDisplayName() { return this.name; }
  public String getSuffix() { return this.suffix; }
  public int getMode() { return this.mode; }
  public String getId() { return this.id; }
  public String getFullname()
  { 
    int i = mode;
    // A negative mode resolves to the "common" directory.
    if (mode < 0) i = 0; 
    String s = DirAcces.includePath(MANUALS, dirs[i]);
    s = DirAcces.includePath(s, fname);
    return s;
  }
  public String toString()
  {
    return DirAcces.excludePath(fname) + " => num=" + num + " name=" + name + " lang=" + lang + " mode=" + mode + " id=" + id;
}

}
