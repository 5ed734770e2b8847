/*
 * A modal dialog for writing a text message and sending it to the recipients selected by the given
 * query. As the user types, a label counts the characters left in the current 160-character
 * segment and turns red once the text needs more than one message. OK stays disabled until the
 * text has a non-blank character. OK runs the send through a progress dialog, using a remote
 * SMSHandler proxy with the partner id, the text and the query's SQL and arguments. Numbers that
 * could not be reached are listed, and the dialog then closes. Callers construct the dialog and
 * then call display().
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.Query;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.sms.SMSHandler;
import com.dx.gui.DocumentChangeAdapter;
import com.dx.gui.LineBorder;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.net.RemoteHttpProxy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;

public class SendSMSDialog extends JDialog implements ActionListener {
	private JButton btnOK = new JButton("OK");
	private Query query;
	private JTextArea txtMessage = new JTextArea();
	private JButton btnCancel = new JButton("Avbryt");
	/**
	 * Starts at the full segment size, which is what updateStatusLabel shows for empty text, until
	 * the first edit.
	 */
	private JLabel lblStatus = new JLabel("160");
	@SuppressWarnings("unused")
	private int messages = 1;
	@SuppressWarnings("unused")
	private int characters = MAX_CHARACTERS;
	
	private static final int MAX_CHARACTERS = 160;
	
	public SendSMSDialog(Query query) throws HeadlessException {
		super(GuiUtil.getMainFrame(), "Send SMS", true);
		this.query = query;
		
		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		content.add(txtMessage, BorderLayout.CENTER);
		
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btnCancel.addActionListener(this);
		btnOK.addActionListener(this);
		
		btnOK.setEnabled(false);
		
		txtMessage.setBorder(new LineBorder(true, true, true, true, new Insets(2, 2, 2, 2)));
		txtMessage.getDocument().addDocumentListener(new DocumentChangeAdapter() {
			@Override
			public void documentChanged(DocumentEvent e) {
				// Whitespace-only text keeps OK disabled, but the counter below still counts the
				// whitespace.
				btnOK.setEnabled(txtMessage.getText().trim().length() > 0);
				updateStatusLabel();
			}
		});
		
		txtMessage.setLineWrap(true);
		txtMessage.setWrapStyleWord(true);
		
		pnlButtons.add(btnOK);
		pnlButtons.add(btnCancel);
		
		content.add(pnlButtons, BorderLayout.SOUTH);
		content.add(lblStatus, BorderLayout.NORTH);
	}
	
	/**
	 * Works out how many segments the text needs by rounding up, and how many characters are left
	 * in the last segment. For example, 170 characters gives 170/160 = 1 plus 1 for the remainder,
	 * so 2 messages. The label then turns red and shows 160 - 10 = 150. Exactly 160 characters
	 * gives 1 message and shows 0. Empty text gives 0 messages and shows 160.
	 */
	private void updateStatusLabel() {
		int messageLength = txtMessage.getText().length();
		messages = messageLength / MAX_CHARACTERS;
		messages += (messageLength % MAX_CHARACTERS > 0 ? 1 : 0);
		String status;
		if (messages < 2) {
			lblStatus.setForeground(Color.black);
			characters = MAX_CHARACTERS - messageLength;
			status = String.valueOf(characters);
		}
		else {
			lblStatus.setForeground(Color.red);
			characters = MAX_CHARACTERS - (messageLength % MAX_CHARACTERS);
			status = String.format("%d (vil bli sendt i %d meldinger)", characters, messages);
		}
		lblStatus.setText(status);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnOK) {
			new RunnableDialog("Sender SMS", "Sender SMS", new RunnableTask() {
				@Override
				@SuppressWarnings("synthetic-access")
				public void run() {
					try {
						SMSHandler handler = RemoteHttpProxy.getInstance(SMSHandler.class);
						// The returned list holds the numbers that did not receive the message. A
						// null result skips the error report.
						List<String> notReceived = handler.sendSMS(Connection.getInstance().getPartner().getPartnerID(), txtMessage.getText(), null, false, false, SMSHandler.SMS_CATEGORY.sms, SMSHandler.SMS_TYPE.info, query.sql, query.args);
						
						if (notReceived != null) {
							// Joins the numbers with commas and no trailing separator, for example
							// "a,b,c".
							StringBuffer buf = new StringBuffer();
							for (int i = 0; i < notReceived.size(); i++) {
								String number = notReceived.get(i);
								buf.append(number);
								if (i < notReceived.size() - 1) {
									buf.append(",");
								}
							}
							GuiUtil.showError("F\u00f8lgende nummer ble ikke sendt til: " + buf.toString(), "Send SMS");
						}
						// The dialog closes only after sendSMS returns. If it throws, the catch
						// below reports the error and leaves the dialog open with the text intact.
						SendSMSDialog.this.dispose();
					}
					catch (Throwable ex) {
						GuiUtil.showError(ex.getCause());
					}
				}
			}, true);
		}
		else {
			// Any other source, which here can only be the cancel button, closes the dialog
			// without sending.
			dispose();
		}
	}
	
	/**
	 * Uses a fixed 300x200 size centred by GuiUtil. Because the dialog is modal, setVisible(true)
	 * blocks the caller until the dialog is disposed.
	 */
	public void display() {
		setSize(300, 200);
		GuiUtil.center(this);
		setVisible(true);
	}
}
