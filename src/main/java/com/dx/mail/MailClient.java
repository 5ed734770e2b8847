package com.dx.mail;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Form for writing a mail: From (fixed), To, Cc, Bcc, subject, text and attachments. Several
 * addresses in one field are separated by commas or semicolons. Send and Cancel are handed to the
 * listener.
 */
public class MailClient extends JPanel {
	private final String from;
	private final JTextField txtTo = new JTextField();
	private final JTextField txtCc = new JTextField();
	private final JTextField txtBcc = new JTextField();
	private final JTextField txtSubject = new JTextField();
	private final JTextArea txtText = new JTextArea(12, 50);
	private final JLabel lblAttachments = new JLabel();
	private final JPanel fields = new JPanel(new GridBagLayout());
	private final List<Attachment> attachments = new ArrayList<Attachment>();

	public MailClient(final MailClientListener listener, String from) {
		super(new BorderLayout());
		this.from = from;
		addRow(0, "Fra:", new JLabel(from));
		addRow(1, "Til:", txtTo);
		addRow(2, "Kopi:", txtCc);
		addRow(3, "Blindkopi:", txtBcc);
		addRow(4, "Emne:", txtSubject);
		addRow(5, "Vedlegg:", lblAttachments);
		showRow(5, false);
		txtText.setLineWrap(true);
		txtText.setWrapStyleWord(true);
		JButton btnSend = new JButton("Send");
		btnSend.addActionListener(e -> listener.sendMail(this));
		JButton btnCancel = new JButton("Avbryt");
		btnCancel.addActionListener(e -> listener.cancel(this));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnSend);
		buttons.add(btnCancel);
		add(fields, BorderLayout.NORTH);
		add(new JScrollPane(txtText), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	private void addRow(int row, String label, java.awt.Component component) {
		GridBagConstraints c = new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 4, 2, 4), 0, 0);
		fields.add(new JLabel(label), c);
		c.gridx = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		fields.add(component, c);
	}

	private void showRow(int row, boolean visible) {
		fields.getComponent(row * 2).setVisible(visible);
		fields.getComponent(row * 2 + 1).setVisible(visible);
		fields.revalidate();
	}

	public void setShowTo(boolean show) {
		showRow(1, show);
	}

	public void setShowCc(boolean show) {
		showRow(2, show);
	}

	public void setShowBcc(boolean show) {
		showRow(3, show);
	}

	public void setTo(String[] to) {
		txtTo.setText(to == null ? "" : String.join(", ", to));
	}

	public void setTo(List<String> to) {
		setTo(to.toArray(new String[to.size()]));
	}

	public void addTo(String address) {
		String text = txtTo.getText().trim();
		txtTo.setText(text.length() == 0 ? address : text + ", " + address);
	}

	public void setBcc(List<String> bcc) {
		txtBcc.setText(String.join(", ", bcc));
	}

	public void setSubject(String subject) {
		txtSubject.setText(subject);
	}

	public void addAttachment(Attachment attachment) {
		attachments.add(attachment);
		StringBuilder names = new StringBuilder();
		for (Attachment a : attachments) {
			names.append(names.length() == 0 ? "" : ", ").append(a.getFileName());
		}
		lblAttachments.setText(names.toString());
		showRow(5, true);
	}

	public String getFrom() {
		return from;
	}

	public String[] getTo() {
		return split(txtTo.getText());
	}

	public String[] getCc() {
		return split(txtCc.getText());
	}

	public String[] getBcc() {
		return split(txtBcc.getText());
	}

	public String getSubject() {
		return txtSubject.getText();
	}

	public String getText() {
		return txtText.getText();
	}

	public List<Attachment> getAttachments() {
		return new ArrayList<Attachment>(attachments);
	}

	private static String[] split(String text) {
		List<String> addresses = new ArrayList<String>(Arrays.asList(text.trim().split("\\s*[,;]\\s*")));
		addresses.removeIf(String::isEmpty);
		return addresses.toArray(new String[addresses.size()]);
	}
}
