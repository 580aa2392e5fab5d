/*
 * Drives workflows, tree folders, the menu servlet and file upload over HTTP as user demo. The
 * tests check the page fragments returned and the files the back end writes under RunningApp.data.
 * Before any test, the configuration in /customer gets an upload limit so the large-file case can
 * fail. That file stays changed until the shutdown hook restores it. status and setStatus read and
 * edit item.properties directly, bypassing the server.
 */
package web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/** Workflows, tree folders, the menu actions of the script and the upload (pages in German). */
public class WorkflowTreeUploadTest {

	@BeforeClass
	public static void uploadLimitOneMB() throws Exception {
		// Calls start() first, so /customer already holds the rewritten configuration that this
		// edit changes.
		RunningApp.start();
		Path cfg=RunningApp.CUSTOMER.resolve("dradanix-server.cfg");
		String text=new String(Files.readAllBytes(cfg),StandardCharsets.UTF_8);
		// Turns MAX_UPLOAD_SIZE = 0 into 1; the 1,200,000-byte upload below is the case this limit
		// refuses.
		Files.write(cfg,text.replace("MAX_UPLOAD_SIZE = 0","MAX_UPLOAD_SIZE = 1").getBytes(StandardCharsets.UTF_8));
	}

	static RunningApp.Browser login() throws Exception {
		RunningApp.Browser b=new RunningApp.Browser();
		b.login("demo","demo");
		return b;
	}

	static String status(String item) throws Exception {
		Properties p=new Properties();
		// Properties.load reads the item file as ISO-8859-1, the same charset setStatus writes.
		try (FileInputStream in=new FileInputStream(RunningApp.data.resolve(item+"/item.properties").toFile())) {
			p.load(in);
		}
		return p.getProperty("status");
	}

	static void setStatus(String item, int status) throws Exception {
		Path f=RunningApp.data.resolve(item+"/item.properties");
		String text=new String(Files.readAllBytes(f),StandardCharsets.ISO_8859_1);
		// Replaces every status= followed by one digit and keeps the rest of the file byte for
		// byte.
		Files.write(f,text.replaceAll("status=\\d","status="+status).getBytes(StandardCharsets.ISO_8859_1));
	}

	/** the tree page, then the leaf Proofs clicked as the script does (node ids as written in the page) */
	static String openLeaf(RunningApp.Browser b) throws Exception {
		// The field name holds the node id percent-encoded, with %3A for the colon.
		String page=b.post("dradanix_home","selecttreefolder:plant1%3Alocalhost","Plant 1");
		assertTrue(b.lastUrl,b.lastUrl.contains("dradanix_treenode_JS.jsp"));
		assertTrue(page.contains("<li id=\"plant1%2FjobA%3Alocalhost\">"));
		// The tree ids in the page are already encoded, and the query string encodes them once
		// more, so plant1%2FjobA%3Alocalhost is sent as plant1%252FjobA%253Alocalhost. nodeopened
		// answers nothing; leafclicked answers the leaf's item list.
		assertEquals("",b.post("tree?topic=Plant%25201&item=plant1%252FjobA%253Alocalhost&action=nodeopened"));
		return b.post("tree?topic=Plant%25201&item=plant1%252FjobA%252Fproofs%253Alocalhost&action=leafclicked");
	}

	@Test
	public void workflowFileListSortsAndSendsStatusLikeAnOrder() throws Exception {
		RunningApp.Browser b=login();
		String page=b.post("dradanix_home","selectworkflow:Incoming:localhost","Incoming");
		assertTrue(b.lastUrl.endsWith("dradanix_pages.jsp"));
		assertTrue(page.contains("value=\"flyer.pdf\"") && page.contains("value=\"letterhead.pdf\"") && page.contains("in Ordnung"));
		// Menu answers are fragments: ###<anchor>: followed by the HTML to put there.
		String list=b.get("menu?action=sortby_nameza");
		assertTrue(list.startsWith("###anchor-for-itemlist:"));
		// Sorting Z to A puts letterhead.pdf before flyer.pdf.
		assertTrue(list.indexOf("letterhead.pdf")<list.indexOf("flyer.pdf"));
		b.get("menu?action=selectall");
		// setstate_id2 gives status 2 to every selected item, which the back end writes to each
		// item.properties.
		b.get("menu?action=setstate_id2");
		assertEquals("2",status("workflows/Incoming/flyer"));
		assertEquals("2",status("workflows/Incoming/letterhead"));
	}

	@Test
	public void treeLeafShowsItsFilesAndRunsTheServersItemActions() throws Exception {
		RunningApp.Browser b=login();
		String list=openLeaf(b);
		assertTrue(list,list.startsWith("###anchor-for-itemlist:") && list.contains("value=\"label.pdf\""));
		assertTrue(list.contains("id=\"action_print\"") && list.contains("id=\"action_archive\""));
		// The tree page now marks the node opened earlier as open.
		assertTrue(b.get("dradanix_treenode_JS.jsp").contains("<li class=\"liOpen\" id=\"plant1%2FjobA%3Alocalhost\">"));
		b.get("menu?action=selectall");
		assertTrue(b.get("menu?action=action_print").contains("prn_okay16x16.png"));
		// The print action leaves a history line with item name and action name in the leaf's
		// history.txt.
		assertTrue(new String(Files.readAllBytes(RunningApp.data.resolve("trees/plant1/jobA/proofs/history.txt")),StandardCharsets.UTF_8).contains("label.pdf\tprint"));
	}

	@Test
	public void menuAnswersFragmentsRedirectsAndSessionTimeout() throws Exception {
		RunningApp.Browser b=login();
		// A width that is not a number makes the menu servlet fail with an HTTP 500 page.
		assertTrue(b.get("menu?action=treewidthchanged_NaN").contains("HTTP ERROR 500"));
		openLeaf(b);
		assertTrue(b.get("menu?action=selectall").startsWith("###sel_item0:"));
		// Filtering on status 2 shows none of the one item; dispstate_all shows it again.
		assertTrue(b.get("menu?action=dispstate_id2").contains("anchor-for-bottom-info:Eintr\u00e4ge: 0 / 1"));
		assertTrue(b.get("menu?action=dispstate_all").contains("anchor-for-bottom-info:Eintr\u00e4ge: 1 / 1"));
		assertTrue(b.get("menu?action=listtypeicon").contains("page-table-icon"));
		b.get("menu?action=listtypetext");
		// Changes the status on disk behind the server; autorefresh then reports the row's new
		// color.
		setStatus("trees/plant1/jobA/proofs/label",2);
		assertTrue(b.get("menu?action=autorefresh").contains("###label?backgroundColor:rgb(220, 0, 0)"));
		assertEquals("redirect-to:upload_JS.jsp",b.get("menu?action=upload"));
		b.post("dradanix_home","logout","Abmelden");
		// After logout, both servlets answer session-timeout instead of a page.
		assertEquals("session-timeout",b.get("menu?action=reread"));
		assertEquals("session-timeout",b.post("tree?topic=x&item=y&action=leafclicked"));
	}

	@Test
	public void uploadSavesInformsListsAndRefuses() throws Exception {
		RunningApp.Browser b=login();
		b.post("dradanix_home","selectorder:ORD-1001:localhost","x");
		String page=b.get("upload_JS.jsp");
		// The upload page writes its session id into its script; the upload URL carries it as a
		// parameter, as that script does.
		String id=page.replaceFirst("(?s).*JSESSIONID=([^']*)'.*","$1");
		String url="filesupload?REQUEST_FROM_SWFUPLOAD=1&JSESSIONID="+id;
		byte[] pdf=Files.readAllBytes(RunningApp.data.resolve("orders/ORD-1001/p01/doc1.pdf"));
		// A new item is named after the file: brochure.pdf becomes item folder brochure holding
		// doc1.pdf.
		assertTrue(b.multipart(url,"Filedata","brochure.pdf","application/pdf",pdf,"UPLOADID","").contains("OK: file successfuly saved"));
		assertTrue(Files.isRegularFile(RunningApp.data.resolve("orders/ORD-1001/brochure/doc1.pdf")));
		assertTrue(b.get("upload_JS.jsp").contains("brochure.pdf  [ORD-1001"));
		// reread lists the new item on the order page.
		assertTrue(b.post("dradanix_home","reread","x").contains("value=\"brochure.pdf\""));
		b.get("upload_JS.jsp");
		assertTrue(b.multipart(url,"Filedata","notes.txt","text/plain","hello".getBytes(),"UPLOADID","").contains("notes.txt: Nicht unterst\u00fctztes Dateiformat"));
		// 1,200,000 bytes exceeds the limit set in uploadLimitOneMB.
		assertTrue(b.multipart(url,"Filedata","big.pdf","application/pdf",new byte[1200000],"UPLOADID","").contains("big.pdf: Die Datei ist leer oder zu gro\u00df"));
		// The plain upload form, sent with its send button and no file, answers with the
		// missing-file message.
		assertTrue(b.multipart("upload","Filedata","","application/octet-stream",new byte[0],"UPLOADID","","send","send").contains("Keine Datei ausgew\u00e4hlt"));
		// The logout button of the upload form ends the session, which the next menu call
		// confirms.
		b.multipart("upload","Filedata","","application/octet-stream",new byte[0],"UPLOADID","","menu-selected-logout","Abmelden");
		assertEquals("session-timeout",b.get("menu?action=reread"));
	}
}
