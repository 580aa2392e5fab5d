package base;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * reads and writes the /customer config files (user preferences, global environment):
 * <pre>
 * USER = {
 *   LANGUAGE = English
 * }
 * </pre>
 * "#" starts a comment line; the value is the rest of the line after the first "=", trimmed.
 */
public class DataIO {
	private final static String sectionN= "DataIO";
	/**
	 * Reading and writing both use UTF-8, whatever the platform default is.
	 */
	private final static String ENCODING= "UTF-8";
	private final static String INDENT= "  ";

	private String fname= null;
	private BufferedReader in= null;
	private BufferedWriter out= null;
	private int indent= 0;

	/**
	 * opens fname for reading (a missing file throws) or for writing (truncated).
	 */
	public DataIO(String fname, boolean forReading) throws IOException {
		this.fname= fname;
		// Only one of in and out is opened. A read on a writer, or a write on a reader, throws
		// NullPointerException.
		if (forReading)
			in= new BufferedReader(new InputStreamReader(new FileInputStream(fname), ENCODING));
		else
			out= new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fname), ENCODING));
	}

	/**
	 * returns the next section start "NAME = {" as key "{" with value NAME, null if there is none.
	 */
	public Attribute readSection() throws IOException {
		Attribute attr;
		while ((attr= readAttribute()) != null) {
			// Everything before the next section start is skipped, including "}" and comments.
			// Nesting is not tracked.
			if (attr.is("{")) return attr;
		}
		return null;
	}

	/**
	 * returns the next entry: "KEY = value" as key KEY, "}" as key "}", a comment as key "#",
	 * "NAME = {" as key "{" with value NAME; null at the end of the file. Empty lines are skipped.
	 */
	public Attribute readAttribute() throws IOException {
		String line;
		while ((line= in.readLine()) != null) {
			line= line.trim();
			if (line.equals("")) continue;
			// The comment test comes before the search for "=", so "# A = b" stays a comment.
			if (line.startsWith("#")) return new Attribute("#", line.substring(1).trim());
			if (line.equals("}")) return new Attribute("}", "");
			int inx= line.indexOf('=');
			// A line without "=" becomes a key with an empty value: "FOO" gives key FOO, value "".
			if (inx<0) return new Attribute(line, "");
			String key= line.substring(0,inx).trim();
			// Only the first "=" splits the line, so "URL = a=b" gives the value "a=b".
			String value= line.substring(inx+1).trim();
			// Only a value that is exactly "{" starts a section. "NAME = { x" is a plain entry.
			if (value.equals("{")) return new Attribute("{", key);
			return new Attribute(key, value);
		}
		return null;
	}

	public void setIndent(int indent) {
		this.indent= indent;
	}

	/** writes an empty line. */
	public void writeLn() throws IOException {
		out.newLine();
	}

	private void writeLine(String line) throws IOException {
		for (int i=0;i<indent;i++) out.write(INDENT);
		out.write(line);
		out.newLine();
	}

	/** writes the given start line (e.g. "USER = {") and indents the following lines. */
	public void writeSectionBegin(String line) throws IOException {
		writeLine(line);
		// indent counts the open sections, and each level writes INDENT (two spaces).
		indent++;
	}

	public void writeSectionEnd() throws IOException {
		// The level goes down before writing, so "}" lines up with its start line. It never drops
		// below 0.
		if (indent>0) indent--;
		writeLine("}");
	}

	/** writes "KEY = value". */
	public void writeAttribute(Attribute attr) throws IOException {
		// The value is written as it is. readAttribute trims it, so leading and trailing spaces do
		// not survive a round trip.
		writeLine(attr.key() + " = " + attr.value());
	}

	public void close() throws IOException {
		ANlogger.debug(sectionN + ": close " + fname);
		if (in!=null) in.close();
		if (out!=null) out.close();
	}
}
