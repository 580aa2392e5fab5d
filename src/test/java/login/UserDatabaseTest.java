/*
 * Checks that UserDatabase creates a user file from the "default" template in a server directory,
 * writes the values that are set, and reads them back. A first instance registers the user and
 * sets two values, the file's text and permissions are checked, and a second instance reads
 * everything back.
 */
package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.After;
import org.junit.Test;

/**
 * User preferences in /customer/dradanix-userprefs/&lt;server&gt;/&lt;user&gt; (base.DataIO, base.Attribute):
 * a new user starts from the hand-written "default" file; what is set is written and read back.
 */
public class UserDatabaseTest {

	/**
	 * A nanoTime suffix gives every run its own server directory.
	 */
	private final String server = "junit-" + System.nanoTime();
	private final File dir = new File("/customer/dradanix-userprefs/" + server);

	@After
	public void tearDown() {
		File[] files = dir.listFiles();
		// Deletes one level of files only, then the directory. listFiles returns null when the
		// directory is missing.
		for (int i = 0; files != null && i < files.length; i++) files[i].delete();
		dir.delete();
	}

	@Test
	public void writesAndReadsUserFile() throws Exception {
		dir.mkdirs();
		// NAME and PERMISSIONS in the written file come from registerUser (anna, 1 gives edit).
		// LINES = 12 is carried over from the template.
		String template = "# defaults for new users\n\nUSER = {\n  NAME = default\n  PERMISSIONS = view\n"
			+ "  LINES = 12\n  LANGUAGE = Deutsch\n  PDF_IN_NEW_WINDOW = true\n}\n";
		Files.write(new File(dir, "default").toPath(), template.getBytes("UTF-8"));

		UserDatabase db = new UserDatabase();
		db.registerUser(server, "anna", 1);
		// Angle brackets, spaces and '=' in the value must survive the write and the read back.
		db.setLastICCProfile("Display <1> - a = b");
		db.setTreeWidth(321);

		File file = new File(dir, "anna");
		String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		assertTrue(text, text.startsWith("USER = {\n  NAME = anna\n  PERMISSIONS = edit\n  LINES = 12\n"));
		assertTrue(text, text.endsWith("  USER_TREEWIDTH = 321\n}\n"));
		// The written file must be readable and writable by everyone.
		assertEquals("rw-rw-rw-", PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath())));

		// A new instance has to read the values back from disk.
		UserDatabase again = new UserDatabase();
		again.registerUser(server, "anna", 1);
		User u = again.getUser();
		assertEquals(12, u.getPageListNrOfLines());
		assertEquals("Deutsch", u.getLanguage());
		assertTrue(u.getPDFinNewWindow());
		assertEquals(1, u.getPermissions());
		assertEquals("Display <1> - a = b", u.getLastICCProfile());
		assertEquals(321, u.getTreeWidth());
	}
}
