/*
 * Tests sending mail to an in-process GreenMail SMTP server that is started fresh for each test on
 * a free port, with the smtp settings pointed at it. One test checks the headers, body and
 * attachment of a multipart message. One checks how configure copies a MailClient's fields into a
 * SqlMail. One checks that a SqlMail takes its Bcc addresses from a database query.
 */
package com.dx.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.dx.common.Settings;
import com.dx.db.Query;
import com.dx.net.EBConnect;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Message;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MailTest {
	private GreenMail smtp;

	@BeforeEach
	void startSmtp() throws Exception {
		// When no settings file is configured, a temporary one is created and deleted on exit, so
		// the setValue calls below have somewhere to write.
		if (System.getProperty("dx.settings") == null) {
			File settings = File.createTempFile("dx-settings", ".properties");
			settings.deleteOnExit();
			System.setProperty("dx.settings", settings.getPath());
		}
		// Port 0 lets the server pick a free port; the next lines read it back into the smtp
		// settings.
		smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		Settings.getInstance().setValue("smtp_host", "127.0.0.1");
		Settings.getInstance().setValue("smtp_port", smtp.getSmtp().getPort());
	}

	@AfterEach
	void stopSmtp() {
		smtp.stop();
	}

	@Test
	void aMailWithAttachmentReachesItsRecipients() throws Exception {
		Mail mail = new Mail("kari@example.org", "Billetter", "Hei Kari");
		mail.setFrom(new Address("billett@example.org", "Kulturhuset"));
		mail.setReplyTo(new Address("svar@example.org", "Kulturhuset"));
		mail.setBcc(new ArrayList<String>(Arrays.asList("ola@example.org")));
		mail.getAttachments().add(new Attachment("billetter.pdf", "application/pdf", "%PDF-1.4".getBytes(StandardCharsets.US_ASCII)));

		new MailSenderImpl().sendMail(mail);

		MimeMessage[] received = smtp.getReceivedMessages();
		// One To and one Bcc recipient give two deliveries, because GreenMail keeps a copy per
		// recipient.
		assertEquals(2, received.length);
		MimeMessage message = received[0];
		assertEquals("Billetter", message.getSubject());
		assertEquals("Kulturhuset", ((InternetAddress) message.getFrom()[0]).getPersonal());
		assertEquals("svar@example.org", ((InternetAddress) message.getReplyTo()[0]).getAddress());
		assertEquals("kari@example.org", message.getRecipients(Message.RecipientType.TO)[0].toString());
		// The attachment makes the content multipart: part 0 is the text body and part 1 the file.
		MimeMultipart content = (MimeMultipart) message.getContent();
		assertEquals("Hei Kari", GreenMailUtil.getBody(content.getBodyPart(0)).trim());
		assertEquals("billetter.pdf", content.getBodyPart(1).getFileName());
	}

	@Test
	void configureTakesTheFormsFieldsAndKeepsTheSendersName() {
		// The client's sender address ends up as both the from and the reply-to address, while the
		// from name already set on the mail survives configure.
		MailClient client = new MailClient(null, "billett@example.org");
		client.setTo(Arrays.asList("kari@example.org"));
		client.addTo("ola@example.org");
		// A single entry holding two addresses separated by a semicolon becomes two Bcc addresses.
		client.setBcc(Arrays.asList("a@example.org; b@example.org"));
		client.setSubject("Billetter");
		SqlMail mail = new SqlMail();
		mail.getFrom().setName("Kulturhuset");

		mail.configure(client);

		assertEquals("Kulturhuset", mail.getFrom().getName());
		assertEquals("billett@example.org", mail.getFrom().getEmail());
		assertEquals("billett@example.org", mail.getReplyTo().getEmail());
		assertEquals(Arrays.asList("kari@example.org", "ola@example.org"), Arrays.asList(mail.getTo()));
		assertEquals(Arrays.asList("a@example.org", "b@example.org"), mail.getBcc());
		assertEquals("Billetter", mail.getSubject());
	}

	@Test
	void theBccOfASqlMailComesFromItsQuery() throws Exception {
		// The Bcc query needs a database connection.
		EBConnect.initialize();
		SqlMail mail = new SqlMail();
		mail.setTo(new String[] { "arrangor@example.org" });
		// The query yields two rows, one address each; with the one To address this gives three
		// deliveries.
		mail.setQueryBcc(new Query("select ? union select ?", "a@example.org", "b@example.org"));

		new MailSenderImpl().sendMail(mail);

		assertEquals(3, smtp.getReceivedMessages().length);
		// GreenMail makes a mailbox for each address it delivered to.
		assertNotNull(smtp.getUserManager().getUserByEmail("a@example.org"));
		assertNotNull(smtp.getUserManager().getUserByEmail("b@example.org"));
	}
}
