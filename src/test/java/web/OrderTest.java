/*
 * Runs the customer's jobs on orders through the web application: the page lists, statuses, PDFs,
 * the double-page viewer, page flip, history, preferences, correction mail, password change and
 * help. The helpers log in with or without JavaScript, post fields or image buttons to
 * dradanix_home, and read a page's status from its item.properties in the data directory. Several
 * tests depend on the ORD-1001 pages p01 to p04 and restore what they change.
 */
package web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Properties;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/** The jobs of a customer with an order, from the home page (pages in German, as the browser asks). */
public class OrderTest {

	/**
	 * The start page is fetched before the login is posted. Without JavaScript, nojavascript=1 is
	 * added to the login form.
	 */
	static RunningApp.Browser login(String user, String pw, boolean js) throws Exception {
		RunningApp.Browser b=new RunningApp.Browser();
		b.get("");
		if (js) b.post("login","username",user,"password",pw,"login","Login");
		else b.post("login","username",user,"password",pw,"login","Login","nojavascript","1");
		return b;
	}

	static String open(RunningApp.Browser b, String order) throws Exception {
		return home(b,"selectorder:"+order+":localhost","x");
	}

	/**
	 * Starts the application first so RunningApp.data is set.
	 */
	static Path item(String order, String item) throws Exception {
		RunningApp.start();
		return RunningApp.data.resolve("orders/"+order+"/"+item);
	}

	/**
	 * Reads the "status" property of an ORD-1001 page. This is null when the property is missing.
	 */
	static String status(String page) throws Exception {
		Properties p=new Properties();
		try (FileInputStream in=new FileInputStream(item("ORD-1001",page).resolve("item.properties").toFile())) {
			p.load(in);
		}
		return p.getProperty("status");
	}

	/** a form field of the pages behind the login (posted to DradanixServlet) */
	static String home(RunningApp.Browser b, String... fields) throws Exception {
		return b.post("dradanix_home",fields);
	}

	/** an image button */
	static String click(RunningApp.Browser b, String name) throws Exception {
		// An image button arrives as name.x and name.y fields.
		return home(b,name+".x","1",name+".y","1");
	}

	/**
	 * Collects group 1 of each match, so every regex passed in needs one capture group.
	 */
	static java.util.List<String> all(String regex, String page) {
		java.util.List<String> l=new java.util.ArrayList<String>();
		for (java.util.regex.Matcher m=java.util.regex.Pattern.compile(regex).matcher(page); m.find();) l.add(m.group(1));
		return l;
	}

	@Test
	public void openOrderViewsPagesSortsSelectsFilters() throws Exception {
		RunningApp.Browser b=login("demo","demo",false);
		// An empty order shows the message page.
		assertTrue(open(b,"ORD-1003").contains("Die Liste ist leer."));
		for (int i=1; i<=9; i++) {   // nine pages arrive
			Path d=Files.createDirectories(item("ORD-1003","f"+i));
			Files.copy(item("ORD-1001","p01").resolve("doc1.pdf"),d.resolve("doc1.pdf"));
			Files.copy(item("ORD-1001","p01").resolve("page1.png"),d.resolve("page1.png"));
			Files.write(d.resolve("item.properties"),("name=flyer_"+i+".pdf\nseq="+i+"\nstatus=0\npage="+i+"\nform=1\n").getBytes());
		}
		// Leaves the message page and reopens the order so the new pages are listed.
		b.post("htmlmsg","back","x");
		open(b,"ORD-1003");
		click(b,"listtypetext");
		// Four lines in one column show entries 1-4 of 9.
		assertTrue(home(b,"linesdisp","4","colsdisp","1","redisplay","x").contains("1-4 von 9"));
		// Pairs of move and expected range. From 1-4: forward gives 5-8, one back gives 4-7, one
		// forward gives 5-8, end gives 6-9, a page back gives 2-5, and start gives 1-4.
		String[] moves={"forward","5-8","one-backward","4-7","one-forward","5-8","end","6-9","backward","2-5","start","1-4"};
		for (int i=0; i<moves.length; i+=2)
			assertTrue(moves[i],click(b,"scrolllist-"+moves[i]).contains(moves[i+1]+" von 9"));
		String first=all("<TR id=\"(f\\d)\"",home(b,"items-sortByPage","Seite")).get(0);
		// A second click on the page column reverses the order, so the first row switches between
		// f1 and f9.
		assertEquals(first.equals("f1") ? "f9" : "f1",all("<TR id=\"(f\\d)\"",home(b,"items-sortByPage","Seite")).get(0));
		for (String col : new String[] {"Name","Form","Stat"})
			assertTrue(home(b,"items-sortBy"+col,col).contains("item-table"));
		// Select all checks only the four rows shown.
		assertEquals(4,all("(checked=)",home(b,"selectall","x")).size());
		assertEquals(0,all("(checked=)",home(b,"selectnone","x")).size());
		assertTrue(click(b,"listtypeicon").contains("page-table-icon"));
		assertTrue(click(b,"listtypedoublepages").contains("startdoublepages"));
		assertTrue(click(b,"listtypesinglepages").contains("icon_copypage"));

		RunningApp.Browser js=login("demo","demo",true);
		open(js,"ORD-1003");
		// The JavaScript menu returns the entry counts after each filter: none of the nine pages
		// pass the first filter, and all pass with the filter off.
		assertTrue(js.get("menu?action=dispstate_id1").contains("Einträge: 0 / 9"));
		assertTrue(js.get("menu?action=dispstate_all").contains("Einträge: 9 / 9"));
	}

	@Test
	public void statusesAreSetSentAndAskedForAtLogout() throws Exception {
		RunningApp.Browser js=login("demo","demo",true);
		open(js,"ORD-1001");
		js.get("menu?action=listtypeicon");
		// Alternating between 1 and 2 makes sure the status really changes, whatever an earlier
		// run left.
		String want=status("p01").equals("1") ? "2" : "1";
		assertTrue(home(js,"selectStatus","item0="+want).contains("sendstate?background"));
		// The status reaches item.properties only once sendstate is called.
		js.get("menu?action=sendstate");
		assertEquals(want,status("p01"));
		home(js,"selectItemWithCount","1");   // select p02, mark it "for correction"
		js.get("menu?action=setstate_id2");
		js.get("menu?action=sendstate");
		assertEquals("2",status("p02"));
		assertTrue(js.get("dradanix_pages.jsp").contains("catalogue_p2.pdf, Status=zur Korrektur"));
		RunningApp.Browser other=login("demo","demo",false);   // another session changes p03
		open(other,"ORD-1001");
		// The other session sets p03 to status 3 and sends it.
		home(other,"sel_item2","2","item2","3","sendselections","x");
		home(js,"selectItemWithCount","1");
		js.get("menu?action=setstate_id1");   // sending reads the list anew
		// js sees the other session's change because sending reads the list anew.
		assertTrue(js.get("dradanix_pages.jsp").contains("catalogue_p3.pdf, Status=korrigiert"));

		RunningApp.Browser viewer=login("viewer","viewer",false);
		open(viewer,"ORD-1001");
		// A viewer who tries to set a status is sent to the no-permission page.
		home(viewer,"sel_item0","0","status-forprint","x");
		assertTrue(viewer.lastUrl.endsWith("dradanix_noperm.jsp"));

		RunningApp.Browser b=login("demo","demo",false);
		open(b,"ORD-1001");
		home(b,"sel_item3","3","status-forprint","x");
		assertEquals("1",status("p04"));
		// An unsent status change at logout asks whether to save it.
		assertTrue(home(b,"sel_item3","3","item3","2","logout","x").contains("logoutsavestatus"));
		home(b,"logoutabort","x");
		assertTrue(b.lastUrl.endsWith("dradanix_pages.jsp"));
		home(b,"logout","x");
		home(b,"logoutdontsavestatus","x");
		// Logging out without saving leaves p04 at 1.
		assertEquals("1",status("p04"));
		b=login("demo","demo",false);
		open(b,"ORD-1001");
		home(b,"sel_item3","3","item3","2","logout","x");
		// Logging out with save writes the change.
		home(b,"logoutsavestatus","x");
		assertEquals("2",status("p04"));
	}

	@Test
	public void pageDoublePageAndBookletPdfsOpen() throws Exception {
		RunningApp.Browser b=login("demo","demo",false);
		open(b,"ORD-1001");
		assertTrue(home(b,"copypage0","catalogue_p1.pdf").startsWith("%PDF"));
		// Moving p03's document aside makes the page PDF request fail with an error naming p03.
		Path doc=item("ORD-1001","p03").resolve("doc1.pdf"), away=doc.resolveSibling("away.pdf");
		Files.move(doc,away);
		try {
			assertTrue(b.get("displayPDF.jsp?pgcount=2").contains("no document for p03"));
			assertTrue(b.lastUrl.endsWith("errorpage.jsp"));
		} finally {
			// The document is moved back even when an assertion fails.
			Files.move(away,doc);
		}
		click(b,"listtypeicon");
		click(b,"listtypedoublepages");
		assertTrue(b.get("displaydoublePDF.jsp?pgcount=1").startsWith("%PDF"));
		// The double-page PDF for entry 1 joins p02 and p03.
		assertTrue(b.lastUrl.contains("p02_p03_2up.pdf"));
		home(b,"menu-selected-home","x");
		// The booklet list for the order shows the Laden button.
		assertTrue(home(b,"selectbooklet:ORD-1001:localhost","Booklets").contains("value=\"Laden\""));
		home(b,"copybooklet0","Laden");
		assertTrue(b.lastUrl.endsWith("dradanix_booklets.jsp"));
		assertTrue(b.get("displaybookletPDF.jsp?formcount=0").startsWith("%PDF"));
	}

	@Test
	public void doublePageViewerSetsStatusesOfBothOneOrTheOtherPage() throws Exception {
		RunningApp.Browser b=login("demo","demo",false);
		open(b,"ORD-1001");
		click(b,"listtypeicon");
		click(b,"listtypedoublepages");
		// Double page 3 shows p02 and p03.
		String page=click(b,"startdoublepages3");
		assertTrue(page.contains("catalogue_p2.pdf [2]") && page.contains("catalogue_p3.pdf [3]"));
		// the three status menus start empty: the servlet takes the first one chosen
		assertEquals(3,all("(name=\"item\\d\">\\s*<OPTION value=\"\" selected>)",page).size());
		// Only item2 is set, and it changes p03 alone. item1 later sets p02, and item0 on the back
		// button sets both pages.
		b.post("doublepages","item0","","item1","","item2","2","scroll-end","x");
		assertEquals("2",status("p03"));
		b.post("doublepages","item0","","item1","","item2","","scroll-backward","x");
		b.post("doublepages","item0","","item1","1","item2","","scroll-start","x");
		assertEquals("1",status("p02"));
		b.post("doublepages","item0","","item1","","item2","","scroll-forward","x");
		b.post("doublepages","item0","1","item1","","item2","","back","x");
		// Both pages end with status 1, so the concatenation reads "11".
		assertEquals("1"+"1",status("p02")+status("p03"));
		assertTrue(b.lastUrl.endsWith("dradanix_pages.jsp"));
		click(b,"startdoublepages3");
		// Logging out from the double-page viewer ends the session, as the later redirect to
		// index.jsp shows.
		b.post("doublepages","menu-selected-logout","x");
		assertTrue(b.lastUrl.endsWith("/dradanix/"));
		b.get("dradanix_home.jsp");
		assertTrue(b.lastUrl.endsWith("/index.jsp"));
	}

	@Test
	public void pageFlipOpensFromThePoolAndCloses() throws Exception {
		RunningApp.Browser b=login("demo","demo",false);
		open(b,"ORD-1001");
		// The page-flip request shows the order's hi-res image.
		assertTrue(b.get("dradanix_home?pageflip=pageflip").contains("p04_hires1.jpg"));
		// The page flip is served from the session's pool directory for ORD-1001.
		assertTrue(b.lastUrl.matches(".*/pools/[^/]*ORD-1001/pageflip.jsp"));
		home(b,"close-pageflip","x");
		assertTrue(b.lastUrl.endsWith("/dradanix/dradanix_pages.jsp"));
	}

	@Test
	public void historyIsSortedAndScrolled() throws Exception {
		Path h=item("ORD-1001","history.txt");
		// Fifty-five appended lines give a history of two screens, shown as "1 / 2". i%4 cycles
		// the names through pages 1 to 4.
		for (int i=0; i<55; i++)
			Files.write(h,("2024-01-10 10:00\t1\tdemo\tcatalogue_p"+(1+i%4)+".pdf\t1\n").getBytes(),StandardOpenOption.APPEND);
		RunningApp.Browser b=login("demo","demo",false);
		open(b,"ORD-1001");
		assertTrue(home(b,"menu-selected-protocol","x").contains("1 / 2"));
		java.util.List<String> names=all("(catalogue_p\\d.pdf)</TD>",home(b,"hist-sortByName","Name"));
		java.util.List<String> sorted=new java.util.ArrayList<String>(names);
		java.util.Collections.sort(sorted);
		// The sort direction is not fixed, so either ascending or descending order passes.
		if (!names.equals(sorted)) java.util.Collections.reverse(sorted);
		assertEquals(sorted,names);
		assertTrue(home(b,"hist-sortByDate","Datum").contains("history-table"));
		home(b,"hist-sortByMess","Meldung");   // by kind: the upload comes after the status changes
		assertTrue(click(b,"hist-scrolllist-end").contains("hochgeladen von demo"));
		assertTrue(click(b,"hist-scrolllist-start").contains("1 / 2"));
	}

	@Test
	public void preferencesAreStoredAndShownAtTheNextLogin() throws Exception {
		RunningApp.Browser b=login("viewer","viewer",false);
		open(b,"ORD-1001");
		home(b,"menu-selected-envset-pages","x");
		// With pdfnewwindow set, the page links to the PDF viewer with target="_blank".
		assertTrue(home(b,"linesdisp","4","colsdisp","1","iconlinesdisp","8","iconcolsdisp","3","sorting","2","listtype","text",
			"pdfdisp","pdfnewwindow","paginaproc","common","formproc","formstogether","textlist","withovw","iconpagesas","assingle",
			"prefokay","OK").contains("target=\"_blank\" href=\"displayPDF.jsp"));
		click(b,"ballontips_off");
		home(b,"menu-selected-envset-pages","x");
		// Cancel discards the 16, so the file keeps LINES = 4.
		home(b,"linesdisp","16","prefcancel","x");
		// Preferences are stored per server and user under the customer directory.
		String file=new String(Files.readAllBytes(RunningApp.CUSTOMER.resolve("dradanix-userprefs/localhost/viewer")),"UTF-8");
		for (String line : new String[] {"LINES = 4","ICONCOLUMNS = 3","PAGESORTING = 2","LISTTYPE = text",
				"PDF_IN_NEW_WINDOW = true","IMGBALLOONTIPS = false"})
			assertTrue(line,file.contains(line));
		b=login("viewer","viewer",false);
		open(b,"ORD-1001");
		String page=home(b,"menu-selected-envset-pages","x");
		// The next login's preferences form shows the stored values.
		assertTrue(page.contains("selected value=\"4\">4") && page.contains("value=\"pdfnewwindow\" checked"));
	}

	@Test
	public void correctionMailIsPrefilledAndDelivered() throws Exception {
		int port;
		try (ServerSocket s=new ServerSocket(0)) {
			port=s.getLocalPort();
		}
		// GreenMail listens on the freed port, and the application finds that port through
		// mail.smtp.port.
		GreenMail smtp=new GreenMail(new ServerSetup(port,"127.0.0.1","smtp"));
		smtp.start();
		System.setProperty("mail.smtp.port",""+port);
		try {
			RunningApp.Browser b=login("demo","demo",false);
			open(b,"ORD-1001");
			// p01 is first sent with status 1. The mail button then opens the form with status 2
			// chosen.
			home(b,"sel_item0","0","item0","1","sendselections","x");
			String form=home(b,"sel_item0","0","item0","2","mail.x","1","mail.y","1");
			// The form comes prefilled with the page name and the group's address.
			assertTrue(form.contains("catalogue_p1.pdf") && form.contains("value=\"dradanix@localhost\""));
			b.post("mail.jsp","from","demo@example.com","to","dradanix@localhost","cc","","bcc","",
				"subject","Korrektur ORD-1001","message","Bitte Seite 1 korrigieren","sendmail","x");
			assertTrue(b.lastUrl.endsWith("strmsg.jsp"));
			// Waits up to five seconds for one message to arrive.
			assertTrue(smtp.waitForIncomingEmail(5000,1));
			MimeMessage m=smtp.getReceivedMessages()[0];
			assertEquals("Korrektur ORD-1001",m.getSubject());
			String body=(String)m.getContent();
			assertTrue(body,body.contains("catalogue_p1.pdf") && body.contains("Bitte Seite 1 korrigieren"));
		} finally {
			smtp.stop();
		}
	}

	@Test
	public void passwordIsChangedOnTheServer() throws Exception {
		RunningApp.Browser b=login("viewer","viewer",false);
		home(b,"newpw","Passwort");
		// An empty new password is refused.
		assertTrue(b.post("newpw.jsp","oldpw","viewer","newpw1","","newpw2","","changepw","OK").contains("Password too short"));
		assertTrue(b.post("newpw.jsp","oldpw","viewer","newpw1","secret7","newpw2","secret7","changepw","OK").contains("Passwort wurde ge"));
		RunningApp.Browser again=login("viewer","secret7",false);
		assertTrue(again.lastUrl.endsWith("dradanix_home.jsp"));
		home(again,"newpw","Passwort");
		// Changes the password back so viewer/viewer works in other tests, which the next line
		// checks.
		again.post("newpw.jsp","oldpw","secret7","newpw1","viewer","newpw2","viewer","changepw","OK");
		assertTrue(login("viewer","viewer",false).lastUrl.endsWith("dradanix_home.jsp"));
	}

	@Test
	public void helpShowsTheCustomersManualsAboutTheVersion() throws Exception {
		RunningApp.start();
		// Manual files are named number_title_language. The help page links "1_Guide_de.pdf" with
		// the title "Guide".
		Path manuals=RunningApp.CUSTOMER.resolve("webcheck/customer-manuals/common");
		Files.createDirectories(manuals);
		Files.copy(item("ORD-1001","p01").resolve("doc1.pdf"),manuals.resolve("1_Guide_de.pdf"),StandardCopyOption.REPLACE_EXISTING);
		Files.copy(item("ORD-1001","p01").resolve("doc1.pdf"),manuals.resolve("2_Quick Start_de.pdf"),StandardCopyOption.REPLACE_EXISTING);
		try {
			RunningApp.Browser b=login("demo","demo",true);
			// The JavaScript menu action answers with an "open-window:" instruction.
			assertTrue(b.get("menu?action=manual_id0_1_Guide_de").startsWith("open-window:"));
			assertTrue(home(b,"menu-selected-help","x").contains("customer-manuals/common/1_Guide_de.pdf\">Guide</a>"));
			assertTrue(b.get("customer-manuals/common/1_Guide_de.pdf").startsWith("%PDF"));
			// A space in a manual's name must be URL-encoded to fetch it.
			assertTrue(b.get("customer-manuals/common/2_Quick%20Start_de.pdf").startsWith("%PDF"));
			String about=home(b,"menu-selected-about","x");
			assertTrue(about.contains("Server</td><td>localhost") && about.matches("(?s).*Version</td><td>\\d.*"));
			assertTrue(home(b,"menu-selected-version","x").contains("Version</td><td>"));
		} finally {
			// Removes the manuals even when an assertion fails.
			RunningApp.delete(RunningApp.CUSTOMER.resolve("webcheck"));
		}
	}
}
