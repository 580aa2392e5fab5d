package anserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import lists.ANfileList;
import lists.ANhistoryList;
import lists.ANorderList;
import lists.ANpageList;
import lists.ANuploadedFileList;
import objects.ANhistoryObject;
import objects.ANitemObject;
import objects.ANpageObject;
import objects.ANtopicObject;
import objects.ANuploadedFileObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import dradanix.ANclient;

/**
 * The real client (dradanix.ANclient) against the stand-in back-end server, on a free port and a
 * copy of the sample data folder stubs/anserver-data.
 */
public class ANclientStandInTest {
	@Rule
	public TemporaryFolder tmp=new TemporaryFolder();
	private StandInServer server;
	private ANclient client;
	private File pool;

	@Before
	public void setUp() throws Exception {
		File data=tmp.newFolder("data");
		copy(new File("stubs/anserver-data"),data);
		// Port 0 lets the system choose a free port; the client reads it back from getPort.
		server=StandInServer.start(0,data);
		base.ANpools.init(tmp.getRoot().getPath());   // as at login: pools below the web root, not the working directory
		client=new ANclient("localhost",server.getPort());
		// sess1, localhost and demo appear again in the pool folder name below; change them
		// together.
		client.initServerConnection("sess1","localhost","demo");
		pool=tmp.newFolder("pools","sess1-demo-localhost_ORD-1001");
	}

	@After
	public void tearDown() throws Exception {
		client.closeConnection();
		server.close();
	}

	private static void copy(File from, File to) throws Exception {
		// listFiles gives null when the sample folder is missing (the path is relative to the
		// working directory), and the loop then fails.
		File[] l=from.listFiles();
		for (int i=0; i<l.length; i++) {
			File t=new File(to,l[i].getName());
			if (l[i].isDirectory()) {
				t.mkdir();
				copy(l[i],t);
			} else Files.copy(l[i].toPath(),t.toPath());
		}
	}

	/** Wrong password refused, view-only and editing users get their permission; topic lists and items come from the data. */
	@Test
	public void loginTopicListsAndItems() {
		// -1 means refused, 0 view-only and 1 editing.
		assertEquals(-1,client.checkPassword("demo","wrong"));
		assertEquals(0,client.checkPassword("viewer","viewer"));
		assertEquals(1,client.checkPassword("demo","demo"));
		assertEquals("Demo Print Ltd",client.getUserInfos("demo").getCompany());

		ANorderList orders=client.getOrderList("sess1","demo",false,1,true);
		assertEquals(3,orders.size());
		assertEquals("ORD-1001",((ANtopicObject) orders.get(0)).getName());
		assertEquals(1,client.getWorkflowList("sess1","demo",false,1,true).size());
		assertEquals(1,client.getTreeFolderList("sess1","demo",false,1,true).size());

		ANpageList pages=client.getOrderPages("orders","ORD-1001");
		assertEquals(4,pages.size());
		assertEquals(3,((ANpageObject) pages.searchId("p03")).getPageNum());
		// ORD-1003 and an unknown name both give null, not an empty list.
		assertNull(client.getOrderPages("orders","ORD-1003"));
		assertNull(client.getOrderPages("orders","NO-SUCH-ORDER"));
	}

	/** Thumbnails and a page's PDF are written into the pool folder under the names the client gets. */
	@Test
	public void copyPageAndThumbnailsIntoPool() throws Exception {
		// checkPassword also sets the user for the calls that follow; statusIsKeptAndLogged uses
		// this to switch users.
		client.checkPassword("demo","demo");
		ANpageList pages=client.getOrderPages("orders","ORD-1001");
		assertNotNull(client.copyOrderOvwImages("orders","ORD-1001",pages,pool.getPath()));
		for (int i=0; i<pages.size(); i++) {
			BufferedImage thumb=ImageIO.read(new File(pool,((ANitemObject) pages.get(i)).getOvwName()));
			// Thumbnails are scaled to a height of at most 120 pixels.
			assertTrue(thumb.getHeight()<=120);
		}
		ANpageObject page=(ANpageObject) pages.get(0);
		assertNotNull(client.copyPage("ORD-1001",page,pool.getPath()));
		byte[] pdf=Files.readAllBytes(new File(pool,page.getPdfName()).toPath());
		// ISO-8859-1 maps each byte to one char, so this checks the raw file header.
		assertTrue(new String(pdf,"ISO-8859-1").startsWith("%PDF-"));
	}

	/** A status set by an editing user is in a fresh item list and in the history; a view-only user is refused. */
	@Test
	public void statusIsKeptAndLogged() {
		client.checkPassword("demo","demo");
		ANpageList pages=client.getOrderPages("orders","ORD-1001");
		ANitemObject page=pages.searchId("p02");
		page.setStatusValue(2);
		// The changed page is flagged as needing a commit before the list is sent.
		page.setCommitNeeded(true);
		assertTrue(client.setPageStatus("ORD-1001",pages));

		// A freshly fetched list shows that the server kept the status, not just the local object.
		assertEquals(2,client.getOrderPages("orders","ORD-1001").searchId("p02").getStatusValue());
		ANhistoryList history=client.getTopicHistory("ORD-1001",0,null,"en");
		boolean logged=false;
		for (int i=0; i<history.size(); i++) {
			ANhistoryObject h=(ANhistoryObject) history.get(i);
			// Looks for a kind 1 entry that names the file of page p02.
			logged|=h.getKind()==1 && h.getName().equals("catalogue_p2.pdf");
		}
		assertTrue(logged);

		// Same list, now as the view-only user, so the refusal comes from the permission alone.
		client.checkPassword("viewer","viewer");
		page.setStatusValue(1);
		assertFalse(client.setPageStatus("ORD-1001",pages));
	}

	/** An uploaded file becomes an item once, even when the client names it again. */
	@Test
	public void uploadedFileBecomesItem() throws Exception {
		client.checkPassword("demo","demo");
		// The upload sits under temp/sess1 in the same temporary root as the pools.
		File up=new File(tmp.newFolder("temp","sess1"),"new-page.png");
		ImageIO.write(new BufferedImage(30,40,BufferedImage.TYPE_INT_RGB),"png",up);
		ANuploadedFileList list=new ANuploadedFileList();
		list.add(new ANuploadedFileObject("en","new-page.png",up.getPath()));
		assertTrue(client.informFilesUploaded("Incoming",1,list));
		// Reporting the same file a second time must not add a second item.
		assertTrue(client.informFilesUploaded("Incoming",1,list));

		ANfileList files=client.getWorkflowFiles("workflows","Incoming");
		assertEquals(3,files.size());
		int found=0;
		for (int i=0; i<files.size(); i++) if (((ANitemObject) files.get(i)).getFilename().equals("new-page.png")) found++;
		assertEquals(1,found);
	}

	/** A client that could not reach its server is closed without an error. */
	@Test
	public void clientWithoutServerCloses() throws Exception {
		int port;
		// The socket is closed at once, so nothing listens on this port.
		try (java.net.ServerSocket s=new java.net.ServerSocket(0)) { port=s.getLocalPort(); }
		ANclient none=new ANclient("localhost",port);
		// Closing a client that never connected must not throw.
		none.closeConnection();
		assertFalse(none.isConnected());
	}
}
