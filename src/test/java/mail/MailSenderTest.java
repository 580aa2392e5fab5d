/*
 * Starts a GreenMail SMTP server on a free local port and points MailSender at it through the
 * mail.smtp.port property. The test then sends one message with every header set and one with none
 * of them set. setUp and tearDown bracket each test, and tearDown restores the previous property
 * value.
 */
package mail;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.util.Arrays;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/** MailSender delivers over SMTP (port from the mail.smtp.port system property) with To, Cc, Bcc
 *  and Reply-To. */
public class MailSenderTest {

	private GreenMail server;
	private String oldPort;

	@Before
	public void setUp() throws Exception {
		// Binding port 0 lets the system choose a free port. The socket is closed again so
		// GreenMail can bind that port.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		server = new GreenMail(new ServerSetup(port, "localhost", ServerSetup.PROTOCOL_SMTP));
		server.start();
		// setProperty returns the previous value, or null when none was set. tearDown uses this to
		// restore or clear the property.
		oldPort = System.setProperty("mail.smtp.port", String.valueOf(port));
	}

	@After
	public void tearDown() {
		server.stop();
		if (oldPort == null) System.clearProperty("mail.smtp.port");
		else System.setProperty("mail.smtp.port", oldPort);
	}

	/**
	 * A missing header yields "". The addresses are sorted so the comparison does not depend on
	 * header order.
	 */
	private static String addrs(Address[] a) {
		if (a == null) return "";
		String[] s = new String[a.length];
		for (int i = 0; i < a.length; i++) s[i] = a[i].toString();
		Arrays.sort(s);
		return String.join(",", s);
	}

	@Test
	public void deliversWithCcBccAndReplyTo() throws Exception {
		MailSender mail = new MailSender("localhost");
		mail.setRecipients("to1@example.com, to2@example.com");
		mail.setSubject("[A1] for correction: 3, 4");
		mail.setText(MailBase.generateMailbody(MailBase.KIND_AUTOCORRECTION, "A1", "Brochure", "anna", "ACME", "", "3, 4", "auto", "English"));
		mail.setFrom("anna@example.com");
		mail.setReplyTo("reply@example.com");
		mail.setCC("cc@example.com");
		mail.setBCC("bcc@example.com");
		// The test treats an empty result from send() as success.
		assertEquals("", mail.send());

		MimeMessage[] got = server.getReceivedMessages();
		assertEquals(4, got.length);             // one copy per recipient, Bcc included
		MimeMessage m = got[0];
		assertEquals("to1@example.com,to2@example.com", addrs(m.getRecipients(Message.RecipientType.TO)));
		assertEquals("cc@example.com", addrs(m.getRecipients(Message.RecipientType.CC)));
		assertEquals("", addrs(m.getRecipients(Message.RecipientType.BCC)));  // not in the header
		assertEquals("reply@example.com", addrs(m.getReplyTo()));
		assertEquals("anna@example.com", addrs(m.getFrom()));
		assertEquals("[A1] for correction: 3, 4", m.getSubject());
		// Line ends are normalised to "\n" before the body is searched.
		String body = ((String) m.getContent()).replace("\r\n", "\n");
		assertEquals(true, body.contains("A1") && body.contains("ACME") && body.contains("3, 4"));

		// The Bcc recipient gets its own copy even though no Bcc header appears in the message.
		GreenMailUser bccUser = server.getUserManager().getUserByEmail("bcc@example.com");
		assertEquals(1, server.getManagers().getImapHostManager().getInbox(bccUser).getMessageCount());

		// no Cc/Bcc/Reply-To: "" and null mean none
		server.reset();
		// A new sender is built, so nothing from the first message carries over.
		mail = new MailSender("localhost");
		mail.setRecipients("to1@example.com");
		mail.setFrom("anna@example.com");
		mail.setReplyTo(null);
		mail.setCC("");
		mail.setBCC(null);
		assertEquals("", mail.send());
		m = server.getReceivedMessages()[0];
		// An empty Cc string leaves the header out entirely, so getRecipients returns null.
		assertEquals(null, m.getRecipients(Message.RecipientType.CC));
		assertEquals("anna@example.com", addrs(m.getReplyTo()));   // defaults to From
	}
}
