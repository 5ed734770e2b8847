package com.dx.mail;

import com.dx.common.GuiUtil;

import javax.swing.JDialog;

/**
 * A MailClient in its own window. It stays open until the listener disposes it; a modal dialog it
 * is opened from (the e-receipt search) does not block it.
 */
public class MailClientDialog extends JDialog {
	private final MailClient mailClient;

	public MailClientDialog(MailClientListener listener) {
		this(listener, null);
	}

	public MailClientDialog(MailClientListener listener, String from) {
		super(GuiUtil.getMainFrame(), "Send epost");
		mailClient = new MailClient(listener, from);
		setContentPane(mailClient);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setModalExclusionType(ModalExclusionType.APPLICATION_EXCLUDE);
	}

	public MailClient getMailClient() {
		return mailClient;
	}

	public void display() {
		setSize(640, 480);
		GuiUtil.center(this);
		setVisible(true);
	}
}
