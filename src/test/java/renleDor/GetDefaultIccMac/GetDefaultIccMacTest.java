/*
 * Replaces the system preferences plist with one built here, runs GetDefaultIccMac.main, and
 * checks the file named in args[0]. The plist is written once in binary and once in XML form.
 * setUp moves any existing plist aside and records which directories it created, and tearDown puts
 * everything back.
 */
package renleDor.GetDefaultIccMac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

/**
 * The default monitor profile is looked up in /Library/Preferences/.GlobalPreferences.plist
 * (ColorSyncDevices / Device-mntr&lt;default&gt; / DeviceProfiles / &lt;default id&gt; / ProfileLocURL)
 * and written to args[0]; nothing is written when a key is missing.
 */
public class GetDefaultIccMacTest {

	/**
	 * The path is fixed, so the test writes into the real system location.
	 */
	private static final File PLIST = new File("/Library/Preferences/.GlobalPreferences.plist");
	private File saved;
	private File createdDir;
	private File out;

	@Before
	public void setUp() throws Exception {
		File dir = PLIST.getParentFile();
		// createdDir holds the topmost directory this test creates: /Library if that is missing,
		// else Preferences if that is missing, else null. tearDown deletes only what was created.
		createdDir = dir.getParentFile().exists() ? (dir.exists() ? null : dir) : dir.getParentFile();
		dir.mkdirs();
		// An existing plist is moved aside and moved back in tearDown.
		if (PLIST.exists()) {
			saved = new File(dir, ".GlobalPreferences.plist.junit");
			Files.move(PLIST.toPath(), saved.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// Creating and then deleting the temp file reserves a unique name, so the test that
		// expects no output can check that the file does not exist.
		out = File.createTempFile("icc", ".txt");
		out.delete();
	}

	@After
	public void tearDown() throws Exception {
		PLIST.delete();
		if (saved != null) Files.move(saved.toPath(), PLIST.toPath());
		if (createdDir != null) {
			PLIST.getParentFile().delete();
			createdDir.delete();
		}
		out.delete();
	}

	/**
	 * The chain to follow is DefaultDevice-mntr 69733382, then key "Device-mntr69733382", then
	 * DefaultProfileID 7, then DeviceProfiles key "7". The "Device-mntr1" entry is never on that
	 * path.
	 */
	private NSDictionary prefs(boolean withUrl) {
		NSDictionary profile = new NSDictionary();
		if (withUrl) profile.put("ProfileLocURL", "file://localhost/Library/ColorSync/Profiles/Display 1.icc");
		NSDictionary profiles = new NSDictionary();
		profiles.put("7", profile);
		NSDictionary monitor = new NSDictionary();
		monitor.put("DefaultProfileID", 7);
		monitor.put("DeviceProfiles", profiles);
		NSDictionary devices = new NSDictionary();
		devices.put("DefaultDevice-mntr", 69733382);
		devices.put("Device-mntr69733382", monitor);
		devices.put("Device-mntr1", new NSDictionary());
		NSDictionary root = new NSDictionary();
		root.put("AppleLocale", "de_DE");
		root.put("ColorSyncDevices", devices);
		return root;
	}

	@Test
	public void writesDefaultProfilePath() throws Exception {
		PropertyListParser.saveAsBinary(prefs(true), PLIST);
		GetDefaultIccMac.main(new String[] { out.getPath() });
		assertEquals("/Library/ColorSync/Profiles/Display 1.icc", new String(Files.readAllBytes(out.toPath()), "UTF-8"));
	}

	@Test
	public void writesNothingWithoutProfileUrl() throws Exception {
		// XML here, binary in the other test, so both plist forms are read.
		PropertyListParser.saveAsXML(prefs(false), PLIST);
		GetDefaultIccMac.main(new String[] { out.getPath() });
		assertFalse(out.exists());
	}
}
