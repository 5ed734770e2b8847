package com.dx.mail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A mail to be sent by the server (MailSender). A body that starts with '<' is sent as HTML, any
 * other as plain text.
 */
public class Mail implements Serializable {
	private Address from = new Address(null, null);
	private Address replyTo = new Address(null, null);
	private String[] to = new String[0];
	private String[] cc = new String[0];
	private ArrayList<String> bcc = new ArrayList<String>();
	private String subject;
	private String body;
	private List<Attachment> attachments = new ArrayList<Attachment>();

	public Mail() {
	}

	public Mail(String to, String subject, String body) {
		this.to = new String[] { to };
		this.subject = subject;
		this.body = body;
	}

	/**
	 * Takes recipients, subject, text and attachments from the compose form. The form's sender
	 * becomes the address of From and Reply-To; names already set on them stay.
	 */
	public void configure(MailClient client) {
		from.email = client.getFrom();
		replyTo.email = client.getFrom();
		to = client.getTo();
		cc = client.getCc();
		bcc = new ArrayList<String>(Arrays.asList(client.getBcc()));
		subject = client.getSubject();
		body = client.getText();
		attachments = client.getAttachments();
	}

	public Address getFrom() {
		return from;
	}

	public void setFrom(Address from) {
		this.from = from;
	}

	public Address getReplyTo() {
		return replyTo;
	}

	public void setReplyTo(Address replyTo) {
		this.replyTo = replyTo;
	}

	public String[] getTo() {
		return to;
	}

	public void setTo(String[] to) {
		this.to = to;
	}

	public String[] getCc() {
		return cc;
	}

	public ArrayList<String> getBcc() {
		return bcc;
	}

	public void setBcc(ArrayList<String> bcc) {
		this.bcc = bcc;
	}

	public String getSubject() {
		return subject;
	}

	public String getBody() {
		return body;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}
}
