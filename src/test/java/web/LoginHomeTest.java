/*
 * Drives the running web application through RunningApp.Browser: the start and login pages, the
 * login outcomes, the admin page, the home page's topic list and sorting, and the error and
 * message pages. Several tests edit the server config or the data directories, and each restores
 * them in a finally block. Pages come in German unless a test switches them.
 */
package web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.junit.Test;

/** Start and login page, login (user, wrong data, attempt limit, admin, server unreachable), the home page and the message pages. */
public class LoginHomeTest {

	/**
	 * Compares the first occurrences of the names pairwise, so only the relative order of the
	 * listed names is checked.
	 */
	private static void assertOrder(String page, String... names) {
		for (int i=1; i<names.length; i++)
			assertTrue(names[i-1]+" before "+names[i],page.indexOf(names[i-1])<page.indexOf(names[i]));
	}

	private static boolean selected(String page, String button) {
		// The regex requires class="selected" to be followed by whitespace and then the button's
		// name attribute.
		return Pattern.compile("class=\"selected\"\\s+name=\""+button+"\"").matcher(page).find();
	}

	private static Set<String> pools() throws Exception {
		// A set of the pool directory names lets a test find the pool a login created by taking
		// the difference.
		return new HashSet<String>(Arrays.asList(RunningApp.webroot.resolve("pools").toFile().list()));
	}

	@Test
	public void loginPageOpensInGermanAndSwitchesToEnglish() throws Exception {
		RunningApp.Browser b=new RunningApp.Browser();
		String page=b.get("");
		assertTrue(page.contains("<h1>Anmeldung</h1>"));
		assertTrue(selected(page,"langGerman"));
		// Posting the language button with empty credentials only switches the language and stays
		// on the login page.
		page=b.post("login","username","","password","","langEnglish","English");
		assertTrue(b.lastUrl.endsWith("/index.jsp"));
		assertTrue(page.contains("<h1>Login</h1>"));
		assertTrue(selected(page,"langEnglish"));

		// the switch holds for this browser's login only, not for another one logging in meanwhile
		assertTrue(new RunningApp.Browser().login("demo","demo").contains("name=\"logout\" value=\"Abmelden\""));
		assertTrue(b.login("demo","demo").contains("name=\"logout\" value=\"Logout\""));
		// Switches this session back to German so later tests see German pages.
		b.post("dradanix_home","langGerman","Deutsch");
	}

	@Test
	public void unreachableServerIsReportedAtLogin() throws Exception {
		// Ensures the application is running before its config path is read.
		RunningApp.start();
		Path cfg=RunningApp.CUSTOMER.resolve("dradanix-server.cfg");
		byte[] before=Files.readAllBytes(cfg);
		int port;
		// The port is freed again before it is used, so nothing listens there and the connection
		// fails.
		try (java.net.ServerSocket s=new java.net.ServerSocket(0)) {
			port=s.getLocalPort();
		}
		Files.write(cfg,new String(before,"UTF-8").replaceAll("PORT = \\d+","PORT = "+port).getBytes("UTF-8"));
		try {
			RunningApp.Browser b=new RunningApp.Browser();
			String page=b.login("demo","demo");
			assertTrue(b.lastUrl.endsWith("/errmsg.jsp"));
			assertTrue(page.contains("Die Verbindung zum Server localhost ist fehlgeschlagen."));
		} finally {
			// The original config bytes are written back even when an assertion fails.
			Files.write(cfg,before);
		}
	}

	@Test
	public void loginListsTopicsOrRefusesWrongDataAndTooManyTries() throws Exception {
		String page=new RunningApp.Browser().login("demo","demo");
		// Field names take the form kind:id:server. The tree folder name has its colon
		// percent-encoded.
		for (String topic : new String[] {"selectorder:ORD-1001:localhost","selectorder:ORD-1002:localhost",
				"selectorder:ORD-1003:localhost","selectworkflow:Incoming:localhost","selecttreefolder:plant1%3Alocalhost"})
			assertTrue(topic,page.contains("name=\""+topic+"\""));

		RunningApp.Browser b=new RunningApp.Browser();
		page=b.login("demo","wrong");
		assertTrue(b.lastUrl.endsWith("/login_failed.jsp"));
		assertTrue(page.contains("Benutzername oder Passwort ist ung\u00fcltig."));
		// Empty credentials lead back to index.jsp with a prompt, not to login_failed.jsp.
		page=b.login("","");
		assertTrue(b.lastUrl.endsWith("/index.jsp"));
		assertTrue(page.contains("Bitte geben Sie einen Benutzernamen ein."));

		// the limit counts per user name, over all sessions; the right password is refused too
		for (int i=0; i<3; i++) {
			// A new browser, and so a new session, for each try shows the count is kept per user
			// name.
			new RunningApp.Browser().login("viewer","wrong");
		}
		page=b.login("viewer","viewer");
		assertTrue(b.lastUrl.endsWith("/index.jsp"));
		assertTrue(page.contains("Zu viele fehlgeschlagene Anmeldeversuche."));
	}

	@Test
	public void adminLoginShowsServerConfiguration() throws Exception {
		RunningApp.Browser b=new RunningApp.Browser();
		// An admin login goes to admin.jsp, which shows the config path, the server and the
		// webroot.
		String page=b.login("admin","ADMIN_PASSWORD_PLACEHOLDER");
		assertTrue(b.lastUrl.endsWith("/admin.jsp"));
		assertTrue(page.contains("/customer/dradanix-server.cfg"));
		assertTrue(page.contains("<td>ANserver</td><td>localhost</td>"));
		assertTrue(page.contains(RunningApp.webroot.toAbsolutePath().toString()));
	}

	@Test
	public void homeRereadsSortsOpensPreferencesAndLogsOut() throws Exception {
		RunningApp.Browser b=new RunningApp.Browser();
		Set<String> before=pools();
		b.login("demo","demo");
		assertFalse(Files.getPosixFilePermissions(RunningApp.webroot.resolve("pools")).contains(PosixFilePermission.OTHERS_WRITE));
		Set<String> own=pools();
		own.removeAll(before);
		assertEquals(1,own.size());
		// The session id is the part of the new pool's name before "-demo-".
		String sessionId=own.iterator().next().split("-demo-")[0];

		Path added=RunningApp.data.resolve("orders/ORD-1004");
		Files.createDirectories(added);
		// The quotes in the description must come out as &quot; in the button value.
		Files.write(added.resolve("topic.properties"),"description=Leaflet \"A5\"\nnumber=1004\ncompany=Alpha Ltd\ndeadline=2025-06-01\n".getBytes("UTF-8"));
		for (String undated : new String[] {"1000 Zeta","1005 Beta"}) {   // no deadline
			Path d=Files.createDirectories(RunningApp.data.resolve("orders/ORD-"+undated.split(" ")[0]));
			Files.write(d.resolve("topic.properties"),("company="+undated.split(" ")[1]+"\n").getBytes("UTF-8"));
		}
		Path tree=RunningApp.data.resolve("trees/plant1/topic.properties");
		byte[] treeProps=Files.readAllBytes(tree);
		// The tree folder title is changed to include a colon and a word, which must appear on the
		// home page after the reread.
		Files.write(tree,new String(treeProps,"UTF-8").replace("=Plant 1","=Plant 1: North").getBytes("UTF-8"));
		try {
			String page=b.post("dradanix_home","rereadOrd","x");
			assertTrue(page.contains("name=\"selectorder:ORD-1004:localhost\""));
			assertTrue(page.contains("value=\"ORD-1004:Leaflet &quot;A5&quot;\""));
			assertTrue(page.contains("value=\"Plant 1: North\""));
			// Each sort is posted and then checked against the order of the listed topics only.
			assertOrder(b.post("dradanix_home","sortByName","x"),"selectorder:ORD-1004","selectorder:ORD-1003","selectorder:ORD-1002","selectorder:ORD-1001");
			assertOrder(b.post("dradanix_home","sortByCompany","x"),"selectorder:ORD-1004","selectorder:ORD-1005","selectorder:ORD-1002","selectorder:ORD-1001");
			// ORD-1000 and ORD-1005 have no deadline and come after the dated topics.
			assertOrder(b.post("dradanix_home","sortByDeadline","x"),"selectorder:ORD-1001","selectorder:ORD-1002","selectorder:ORD-1004","selectorder:ORD-1003",
				"selectorder:ORD-1000","selectorder:ORD-1005");
			for (String column : new String[] {"sortByServer","sortByMaster"}) {
				page=b.post("dradanix_home",column,"x");
				assertTrue(b.lastUrl.endsWith("/dradanix_home.jsp"));
				assertTrue(page.contains("name=\"selectorder:ORD-1004:localhost\""));
			}
		} finally {
			// The added topics are removed and the tree file restored even when an assertion
			// fails.
			RunningApp.delete(added);
			RunningApp.delete(RunningApp.data.resolve("orders/ORD-1000"));
			RunningApp.delete(RunningApp.data.resolve("orders/ORD-1005"));
			Files.write(tree,treeProps);
		}

		String page=b.post("dradanix_home","menu-selected-envset","x");
		assertTrue(b.lastUrl.endsWith("/dradanix_prefer_topic.jsp"));
		assertTrue(page.contains("name=\"topicsorting\""));

		// A temp directory named by the session id must disappear at logout, together with the
		// session's pools.
		Path temp=RunningApp.webroot.resolve("temp/"+sessionId);
		Files.createDirectories(temp);
		page=b.post("dradanix_home","logout","x");
		assertTrue(b.lastUrl.endsWith("/dradanix/"));
		assertTrue(page.contains("name=\"username\""));
		for (String pool : pools()) assertFalse(pool,pool.startsWith(sessionId));
		assertFalse(Files.exists(temp));
		// After logout, the home page sends the browser back to index.jsp.
		b.get("dradanix_home.jsp");
		assertTrue(b.lastUrl.endsWith("/index.jsp"));
	}

	@Test
	public void homeLinksTheGroupsMailAddress() throws Exception {
		RunningApp.start();
		Path cfg=RunningApp.CUSTOMER.resolve("dradanix-server.cfg");
		byte[] before=Files.readAllBytes(cfg);
		// An address with a non-ASCII character checks the entity encoding.
		Files.write(cfg,new String(before,"UTF-8").replace("EMAIL = dradanix@localhost","EMAIL = auftrag@m\u00fcller.example").getBytes("UTF-8"));
		try {
			// "@m\u00fcl", one entity per character
			assertTrue(new RunningApp.Browser().login("demo","demo").contains("&#64;&#109;&#252;&#108;"));
		} finally {
			Files.write(cfg,before);
		}
	}

	@Test
	public void eachTopicListKeepsItsOwnDisplayMode() throws Exception {
		RunningApp.Browser other=new RunningApp.Browser();   // logged in before the mode changes
		other.login("demo","demo");
		RunningApp.Browser b=new RunningApp.Browser();
		b.login("demo","demo");
		b.post("dradanix_home","menu-selected-envset","x");
		try {
			// With these choices, b's topic shows the number 1001, including after a reread. The
			// other browser still shows ORD-1001:Spring catalogue.
			assertTrue(b.post("dradanix_home","dispname-1","3","dispname-2","0","dispname-3","0","prefokay","OK").contains("value=\"1001\""));
			assertTrue(b.post("dradanix_home","rereadOrd","x").contains("value=\"1001\""));
			assertTrue(other.get("dradanix_home.jsp").contains("value=\"ORD-1001:Spring catalogue\""));
		} finally {
			b.post("dradanix_home","menu-selected-envset","x");
			// Restores the choices 1, 2, 0 even when an assertion fails.
			b.post("dradanix_home","dispname-1","1","dispname-2","2","dispname-3","0","prefokay","OK");
		}
	}

	@Test
	public void servletErrorShowsErrorPageWhoseBackButtonReturns() throws Exception {
		RunningApp.Browser b=new RunningApp.Browser();
		b.login("demo","demo");
		// Opening the empty topic ORD-1003 leads to the error page.
		String page=b.post("dradanix_home","selectorder:ORD-1003:localhost","ORD-1003:Flyer");
		assertTrue(b.lastUrl.endsWith("/errmsg.jsp"));
		assertTrue(page.contains("icon_stop_gross.png"));
		assertTrue(page.contains("action=\"htmlmsg\""));
		// The back button on the message page posts to htmlmsg and returns to the home page.
		page=b.post("htmlmsg","back","x");
		assertTrue(b.lastUrl.endsWith("/dradanix_home.jsp"));
		assertTrue(page.contains("name=\"selectorder:ORD-1003:localhost\""));
		// the history with no topic open
		assertTrue(b.post("dradanix_home","menu-selected-protocol","x").contains("icon_stop_gross.png"));
		assertTrue(b.lastUrl.endsWith("/errmsg.jsp"));
	}
}
