package base;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;
import java.util.Set;

/**
 * file and directory functions on path names.
 * <p>
 * Paths are joined with "/", so the results can be used as URL parts too
 * (e.g. "pools/&lt;id&gt;/pageflip.jsp").
 */
public class DirAcces {
	private final static String sectionN= "DirAcces";
	private final static String SEP= "/";

	/** success of the last chMod call. */
	public static boolean done= false;

	private DirAcces() {
	}

	/**
     * only debug forwarder to logger module.
     */
	private static void debug(String str) { ANlogger.debug(sectionN + ": " + str); }

	/**
	 * joins dir and name with one "/" between them; an empty dir gives name.
	 */
	public static String includePath(String dir, String name) {
		// With a null or empty dir, name is returned unchanged, even when it is null.
		if (dir==null || dir.equals("")) return name;
		if (name==null || name.equals("")) return dir;
		// Exactly one slash is kept at the join: "a/" and "/b" give "a/b".
		if (dir.endsWith(SEP) && name.startsWith(SEP)) return dir + name.substring(1);
		if (dir.endsWith(SEP) || name.startsWith(SEP)) return dir + name;
		return dir + SEP + name;
	}

	/**
	 * returns the base name ("/a/b/c.txt" gives "c.txt").
	 */
	public static String excludePath(String path) {
		if (path==null) return "";
		// Without "/", lastIndexOf is -1 and the whole string comes back. A trailing "/" gives "".
		return path.substring(path.lastIndexOf(SEP)+1);
	}

	/**
	 * returns the directory part ("/a/b/c.txt" gives "/a/b"), "" if there is none.
	 */
	public static String excludeName(String path) {
		if (path==null) return "";
		int inx= path.lastIndexOf(SEP);
		if (inx<0) return "";
		// "/c.txt" gives "/" rather than "", so a file in the root keeps an absolute directory.
		if (inx==0) return SEP;
		return path.substring(0,inx);
	}

	/**
	 * returns the extension of the base name with the dot (".html"), "" if there is none.
	 */
	public static String suffixOf(String name) {
		String base= excludePath(name);
		// Only the base name is searched, so "/a.b/c" gives "". ".profile" gives ".profile", and
		// stripAnySuffix then leaves "".
		int inx= base.lastIndexOf(".");
		if (inx<0) return "";
		return base.substring(inx);
	}

	/**
	 * returns the name without its extension.
	 */
	public static String stripAnySuffix(String name) {
		if (name==null) return "";
		// Only the last suffix is removed: "a.tar.gz" gives "a.tar".
		return name.substring(0, name.length()-suffixOf(name).length());
	}

	/**
	 * appends the suffix; callers pass the dot.
	 */
	public static String addSuffix(String name, String suffix) {
		return name + suffix;
	}

	public static String stripLeadingSlash(String s) {
		if (s!=null && s.startsWith(SEP)) return s.substring(1);
		return s;
	}

	/**
	 * true if f is an existing regular file.
	 */
	public static boolean fileExists(String f) {
		if (f==null || f.equals("")) return false;
		return new File(f).isFile();
	}

	/**
	 * true if d is an existing directory.
	 */
	public static boolean dirExists(String d) {
		if (d==null || d.equals("")) return false;
		return new File(d).isDirectory();
	}

	/**
	 * creates the directory with its parents; true if it exists afterwards.
	 */
	public static boolean mkDir(String d) {
		File dir= new File(d);
		if (!dir.isDirectory()) {
			debug("mkDir " + d);
			// The result of mkdirs is not used. The directory is checked instead, so one created
			// meanwhile by someone else also counts as success.
			dir.mkdirs();
		}
		return dir.isDirectory();
	}

	/**
	 * deletes the directory and all it holds.
	 */
	public static boolean rmDir(String d) {
		return rm(new File(d));
	}

	private static boolean rm(File f) {
		// listFiles gives null for a plain file or an unreadable directory, and then only f itself
		// is deleted.
		File[] files= f.listFiles();
		if (files!=null) {
			for (int i=0;i<files.length;i++) {
				// links are removed, not followed
				if (files[i].isDirectory() && !Files.isSymbolicLink(files[i].toPath()))
					rm(files[i]);
				else files[i].delete();
			}
		}
		// A child that could not be deleted leaves the directory non-empty, so this delete then
		// returns false.
		return f.delete();
	}

	/**
	 * renames or moves a file; false on failure.
	 */
	public static boolean rename(String from, String to) {
		try {
			// An existing target is overwritten.
			Files.move(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			debug("rename " + from + " -> " + to + " failed: " + e);
			return false;
		}
	}

	/**
	 * sets the access rights given as octal string ("666", "664", "777"); the result is left in done.
	 */
	public static void chMod(String path, String octal) {
		done= false;
		try {
			// The text is read as base 8: "664" gives 436. A digit such as 8 or 9 throws and
			// leaves done false.
			int mode= Integer.parseInt(octal, 8);
			// Array index i matches bit i of the mode, from others-execute (bit 0) to owner-read
			// (bit 8). For example, "664" gives owner rw, group rw, others r. Bits above 8 are
			// ignored.
			PosixFilePermission[] bits= {
				PosixFilePermission.OTHERS_EXECUTE, PosixFilePermission.OTHERS_WRITE, PosixFilePermission.OTHERS_READ,
				PosixFilePermission.GROUP_EXECUTE,  PosixFilePermission.GROUP_WRITE,  PosixFilePermission.GROUP_READ,
				PosixFilePermission.OWNER_EXECUTE,  PosixFilePermission.OWNER_WRITE,  PosixFilePermission.OWNER_READ };
			Set perms= new HashSet();
			for (int i=0;i<bits.length;i++) {
				if ((mode & (1<<i)) != 0) perms.add(bits[i]);
			}
			Files.setPosixFilePermissions(new File(path).toPath(), perms);
			done= true;
		} catch (Exception e) {
			debug("chMod " + octal + " " + path + " failed: " + e);
		}
	}

	/**
	 * last modification in ms, 0 if the file is missing.
	 */
	public static long timeStamp(String f) {
		return new File(f).lastModified();
	}

	/**
	 * true if a was modified after b.
	 */
	public static boolean isNewer(String a, String b) {
		// A missing a gives 0 and is never newer. An existing a counts as newer than a missing b.
		return timeStamp(a) > timeStamp(b);
	}

	/**
	 * true if the lengths of a and b differ.
	 */
	public static boolean sizesDiffer(String a, String b) {
		// A missing file has length 0, so a missing file and an empty file do not differ.
		return new File(a).length() != new File(b).length();
	}

	/**
	 * breaks an html-escaped name into lines of at most chars characters by inserting "&lt;br&gt;";
	 * an entity like "&amp;amp;" counts as one character and is never split.
	 */
	public static String alignString(String s, int chars) {
		// A null string or a width of 0 or less returns s unchanged.
		if (s==null || chars<=0) return s;
		StringBuffer sb= new StringBuffer();
		int count= 0;
		for (int i=0;i<s.length();i++) {
			char c= s.charAt(i);
			if (c=='\n') {
				sb.append(c);
				count= 0;
				continue;
			}
			// The break goes before the character that would pass the limit, so there is never a
			// trailing break. For example, "abcdef" with 3 gives "abc<br>def".
			if (count==chars) {
				sb.append("<br>");
				count= 0;
			}
			// An entity runs to the next ';'. An '&' with no later ';' counts as one plain
			// character.
			int end= (c=='&') ? s.indexOf(';', i) : -1;
			if (end>i) {
				sb.append(s.substring(i, end+1));
				i= end;
			} else {
				sb.append(c);
			}
			count++;
		}
		return sb.toString();
	}
}
