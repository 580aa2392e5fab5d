/*
 * Runs the DalbeRix servlet in Jetty against a local SMTP server (GreenMail) and a JDK HttpServer
 * that serves a fixed JDF under /jobs/. Each test posts a JMF body and then checks three things:
 * the file stored in /customer/jmf_uploads, the JMF answer, and the mailed attachment. setUp
 * records the files that already exist in the upload folder. newFile and tearDown use that record
 * to find and remove only the files a test added.
 */
package dalberix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * DalbeRix: a JMF CommandSubmitQueueEntry makes the servlet fetch the JDF, store it under
 * /customer/jmf_uploads/, mail a report with it attached (host "mailhost", port from
 * mail.smtp.port) and answer with a JMF response. Run in Jetty; needs
 * -Djdk.net.hosts.file=src/test/resources/hosts ("mailhost" and "localhost" on the loopback address).
 */
public class DalbeRixTest {

	private static final File OUT_DIR = new File("/customer/jmf_uploads");
	private static final String JDF = "<JDF ID=\"n1\" Type=\"Product\">\n<Comment>test job</Comment>\n</JDF>\n";

	private GreenMail greenMail;
	private HttpServer http;
	private Server jetty;
	private int port;
	private Set before;

	@Before
	public void setUp() throws Exception {
		String loopback = InetAddress.getLoopbackAddress().getHostAddress();
		// A port is found free by binding port 0 and closing the socket, then handed to GreenMail
		// and, through mail.smtp.port, to the servlet's mailer.
		ServerSocket s = new ServerSocket(0);
		int smtpPort = s.getLocalPort();
		s.close();
		System.setProperty("mail.smtp.port", String.valueOf(smtpPort));
		greenMail = new GreenMail(new ServerSetup(smtpPort, loopback, ServerSetup.PROTOCOL_SMTP));
		greenMail.start();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Every request under /jobs/ gets the same JDF, whatever the file name, so a test can pick
		// any name in its URL.
		http.createContext("/jobs/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] b = JDF.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, b.length);
				exchange.getResponseBody().write(b);
				exchange.close();
			}
		});
		http.start();
		jetty = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		ServletContextHandler ctx = new ServletContextHandler();
		ctx.addServlet(DalbeRix.class, "/dalberix");
		jetty.setHandler(ctx);
		jetty.start();
		// Jetty was bound to port 0, so the real port is read from the connector after start.
		port = ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
		OUT_DIR.mkdirs();
		// A snapshot of the folder's names lets newFile and tearDown tell this test's files from
		// older ones.
		before = new HashSet(Arrays.asList(OUT_DIR.list()));
	}

	@After
	public void tearDown() throws Exception {
		jetty.stop();
		greenMail.stop();
		http.stop(0);
		String[] names = OUT_DIR.list();
		for (int i = 0; i < names.length; i++) {
			// Only names absent from the snapshot are deleted, so files that were already in the
			// folder are left alone.
			if (!before.contains(names[i])) new File(OUT_DIR, names[i]).delete();
		}
		// DalbeRixHelper sets these for the JDF download
		System.getProperties().remove("proxySet");
		System.getProperties().remove("proxyHost");
		System.getProperties().remove("proxyPort");
	}

	private String post(String body) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + port + "/dalberix").openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/vnd.cip4-jmf+xml");
		con.getOutputStream().write(body.getBytes("UTF-8"));
		con.getOutputStream().close();
		// Any status other than 200 fails here, before the body is read.
		assertEquals(200, con.getResponseCode());
		return read(con.getInputStream());
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) b.write(c);
		in.close();
		return b.toString("UTF-8");
	}

	private File newFile() {
		String[] names = OUT_DIR.list();
		for (int i = 0; i < names.length; i++) {
			if (!before.contains(names[i])) return new File(OUT_DIR, names[i]);
		}
		return null;
	}

	private String attachment(MimeMessage msg, String fileName) throws Exception {
		Multipart mp = (Multipart) msg.getContent();
		// The attachment is expected as the second body part, with the stored file's name.
		assertEquals(fileName, mp.getBodyPart(1).getFileName());
		// a 7bit part travels with CRLF line ends
		return read(mp.getBodyPart(1).getInputStream()).replace("\r\n", "\n");
	}

	@Test
	public void storesJdfMailsItAndAnswers() throws Exception {
		// The nanoTime suffix keeps the name from matching a file already in the upload folder.
		String jdfName = "job-" + System.nanoTime() + ".jdf";
		String url = "http://localhost:" + http.getAddress().getPort() + "/jobs/" + jdfName;
		String jmf = "<JMF xmlns=\"http://www.CIP4.org/JDFSchema_1_1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
			+ " SenderID=\"test\" Version=\"1.3\">\n"
			+ "  <Command ID=\"cmd7\" Type=\"SubmitQueueEntry\" xsi:type=\"CommandSubmitQueueEntry\">\n"
			+ "    <QueueSubmissionParams URL=\"" + url + "\"/>\n"
			+ "  </Command>\n</JMF>\n";

		String answer = post(jmf);

		File stored = new File(OUT_DIR, jdfName);
		assertEquals(JDF, new String(Files.readAllBytes(stored.toPath()), "UTF-8"));
		// ReturnCode 0 means success. refID must echo the command ID cmd7 sent in the JMF.
		assertTrue(answer, answer.contains("ReturnCode=\"0\""));
		assertTrue(answer, answer.contains("refID=\"cmd7\""));
		// Two incoming messages are awaited because the report goes to a To and a Cc recipient,
		// and each counts as one delivery.
		assertTrue(greenMail.waitForIncomingEmail(5000, 2)); // To and Cc
		MimeMessage msg = greenMail.getReceivedMessages()[0];
		assertEquals("JMF file upload", msg.getSubject());
		assertEquals(JDF, attachment(msg, jdfName));
	}

	@Test
	public void emptyBodyStoresPlaceholderAndFails() throws Exception {
		// An empty body still gets a 200 answer. The failure shows in ReturnCode 3 and in the
		// Comment text.
		String answer = post("");

		// The file name is not known beforehand, so the new file is found by comparing against the
		// snapshot. It must end in .jmf.
		File stored = newFile();
		assertTrue(stored.getName().endsWith(".jmf"));
		assertEquals("JMF message null or empty", new String(Files.readAllBytes(stored.toPath()), "UTF-8"));
		assertTrue(answer, answer.contains("ReturnCode=\"3\""));
		assertTrue(answer, answer.contains("JMF message null or empty</Comment>"));
		assertTrue(greenMail.waitForIncomingEmail(5000, 2));
		assertEquals("JMF message null or empty", attachment(greenMail.getReceivedMessages()[0], stored.getName()));
	}
}
