package base;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * a directory given as base directory plus relative directory name.
 * <p>
 * The relative name (e.g. a pool id or "customer-manuals/common") is also used as URL part.
 * The directory is created when missing, so files can be copied into it right away.
 */
public class Directory implements Serializable {
	private final static String sectionN= "Directory";

	private String basedirname= null;
	private String dirname= null;

	public Directory(String basedirname, String dirname) {
		this.basedirname= basedirname;
		this.dirname= dirname;
		// The directory is created here. A failure is not reported, so check it with
		// DirAcces.dirExists.
		DirAcces.mkDir(getFullname());
	}

	/**
     * only debug forwarder to logger module.
     */
	private void debugInfo(String str) { ANlogger.debug(sectionN + ": " + str); }

	/**
	 * base directory plus relative name, as absolute path.
	 */
	public String getFullname() {
		// A relative base is resolved against the working directory of the JVM.
		return new File(DirAcces.includePath(basedirname, dirname)).getAbsolutePath();
	}

	public String getDirname() {
		return dirname;
	}

	public String getBasedirname() {
		return basedirname;
	}

	/**
	 * creates base/dir with its parents; true on success.
	 */
	public boolean mkDir(String base, String dir) {
		// This works on its arguments only, not on the fields of this object.
		String d= DirAcces.includePath(base, dir);
		debugInfo("mkDir " + d);
		return DirAcces.mkDir(d);
	}

	/**
	 * names (without path) of the plain files in the directory, null if it cannot be read.
	 */
	public String[] getFileList() {
		File[] files= new File(getFullname()).listFiles();
		// null for a missing or unreadable directory, and an empty array for an empty one.
		if (files==null) return null;
		ArrayList names= new ArrayList();
		for (int i=0;i<files.length;i++) {
			// Subdirectories are left out of the list.
			if (files[i].isFile()) names.add(files[i].getName());
		}
		return (String[])names.toArray(new String[names.size()]);
	}
}
