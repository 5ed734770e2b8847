package com.dx.mail;

/** Sends mail from the server; clients reach it through RemoteHttpProxy. */
public interface MailSender {
	void sendMail(Mail mail) throws Exception;
}
