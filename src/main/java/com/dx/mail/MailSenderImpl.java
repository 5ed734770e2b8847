package com.dx.mail;

import com.dx.common.Settings;
import com.dx.db.Database;
import com.dx.db.Query;

import jakarta.activation.DataHandler;
import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The server's MailSender: sends through the SMTP server of the settings smtp_host and smtp_port.
 * The Bcc recipients of a SqlMail are read from its query here.
 */
public class MailSenderImpl implements MailSender {

	public void sendMail(Mail mail) throws Exception {
		Properties props = new Properties();
		props.put("mail.smtp.host", Settings.getInstance().getValue("smtp_host", "127.0.0.1"));
		props.put("mail.smtp.port", String.valueOf(Settings.getInstance().getValueAsInteger("smtp_port", 25)));
		MimeMessage message = new MimeMessage(Session.getInstance(props));
		if (mail.getFrom() != null && mail.getFrom().getEmail() != null) {
			message.setFrom(address(mail.getFrom()));
		} else {
			message.setFrom();
		}
		if (mail.getReplyTo() != null && mail.getReplyTo().getEmail() != null) {
			message.setReplyTo(new InternetAddress[] { address(mail.getReplyTo()) });
		}
		addRecipients(message, Message.RecipientType.TO, mail.getTo());
		addRecipients(message, Message.RecipientType.CC, mail.getCc());
		List<String> bcc = new ArrayList<String>(mail.getBcc());
		if (mail instanceof SqlMail && ((SqlMail) mail).getQueryBcc() != null) {
			Query query = ((SqlMail) mail).getQueryBcc();
			ResultSet rs = Database.query(query.sql, query.args);
			try {
				while (rs.next()) {
					bcc.add(rs.getString(1));
				}
			} finally {
				Database.release(rs);
			}
		}
		addRecipients(message, Message.RecipientType.BCC, bcc.toArray(new String[bcc.size()]));
		message.setSubject(mail.getSubject());
		String body = mail.getBody() == null ? "" : mail.getBody();
		MimeBodyPart text = new MimeBodyPart();
		if (body.trim().startsWith("<")) {
			text.setText(body, null, "html");
		} else {
			text.setText(body);
		}
		MimeMultipart content = new MimeMultipart(text);
		for (Attachment attachment : mail.getAttachments()) {
			MimeBodyPart part = new MimeBodyPart();
			part.setDataHandler(new DataHandler(new ByteArrayDataSource(attachment.getData(), attachment.getContentType())));
			part.setFileName(attachment.getFileName());
			content.addBodyPart(part);
		}
		message.setContent(content);
		Transport.send(message);
	}

	private static InternetAddress address(Address address) throws Exception {
		return new InternetAddress(address.getEmail(), address.getName());
	}

	private static void addRecipients(MimeMessage message, Message.RecipientType type, String[] addresses) throws Exception {
		if (addresses == null) {
			return;
		}
		for (String address : addresses) {
			if (address != null && address.trim().length() > 0) {
				message.addRecipient(type, new InternetAddress(address.trim()));
			}
		}
	}
}
