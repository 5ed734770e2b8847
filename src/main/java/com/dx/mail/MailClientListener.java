package com.dx.mail;

/** Told when the user presses Send or Cancel in a MailClient. */
public interface MailClientListener {
	void sendMail(MailClient source);

	void cancel(MailClient source);
}
