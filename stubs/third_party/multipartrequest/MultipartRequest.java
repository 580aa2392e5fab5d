/*
 * Stand-in for the MultipartRequest class of Jason Pell's multipart form parser
 * (not served by any registry). Only the members the upload
 * servlets use. The parsing is done by ServletMultipartRequest through commons-fileupload.
 */
package third_party.multipartrequest;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Result of a parsed multipart/form-data request: form fields ("URL parameters") and file inputs.
 */
public abstract class MultipartRequest {

	/** getFileParameter type: the saved java.io.File */
	protected static final int FILE = 4;

	/** field name -> Vector of String values */
	protected Hashtable parameters = new Hashtable();
	protected Vector parameterNames = new Vector();
	/** file input name -> FileEntry */
	protected Hashtable files = new Hashtable();
	protected Vector fileNames = new Vector();
	protected String encoding = null;

	/** one file input of the form */
	protected static class FileEntry {
		String rawName;
		String contentType;
		File file;
		long size;
	}

	protected void addParameter(String name, String value) {
		Vector values = (Vector) parameters.get(name);
		if (values == null) {
			values = new Vector();
			parameters.put(name, values);
			parameterNames.add(name);
		}
		values.add(value);
	}

	protected void addFile(String name, FileEntry entry) {
		if (!files.containsKey(name)) {
			fileNames.add(name);
		}
		files.put(name, entry);
	}

	/** names of the form fields */
	public Enumeration getParameterNames() {
		return parameterNames.elements();
	}

	/** first value of the form field, null if it was not sent */
	public String getURLParameter(String name) {
		Vector values = (Vector) parameters.get(name);
		if (values == null || values.isEmpty()) {
			return null;
		}
		return (String) values.get(0);
	}

	/** names of all file inputs, also those where no file was chosen */
	public Enumeration getFileParameterNames() {
		return fileNames.elements();
	}

	/** file name as sent by the browser (may hold a client path), null if no file was chosen */
	public String getRawFilename(String name) {
		FileEntry entry = (FileEntry) files.get(name);
		if (entry == null || entry.rawName == null || entry.rawName.equals("")) {
			return null;
		}
		return entry.rawName;
	}

	/** raw file name without the client path ("/" or "\" separated) */
	public String getBaseFilename(String name) {
		String raw = getRawFilename(name);
		if (raw == null) {
			return null;
		}
		int inx = Math.max(raw.lastIndexOf('/'), raw.lastIndexOf('\\'));
		return raw.substring(inx + 1);
	}

	/**
	 * For type 4 (FILE) the saved file in the save directory, null if no file was saved
	 * (none chosen, empty, or dropped because the request was too large). Other types: null.
	 */
	public Object getFileParameter(String name, int type) {
		FileEntry entry = (FileEntry) files.get(name);
		if (entry == null || type != FILE) {
			return null;
		}
		return entry.file;
	}

	/** bytes saved for the file input, 0 if none */
	public long getFileSize(String name) {
		FileEntry entry = (FileEntry) files.get(name);
		if (entry == null || entry.file == null) {
			return 0;
		}
		return entry.size;
	}

	/** Content-Type the browser sent for the file, null if unknown */
	public String getContentType(String name) {
		FileEntry entry = (FileEntry) files.get(name);
		if (entry == null) {
			return null;
		}
		return entry.contentType;
	}

	/** character encoding used for field values and file names */
	public String getEncoding() {
		return encoding;
	}
}
