/*
 * Shows an error message box that, while the connection is up, also offers to send an error report
 * by mail. The constructor builds the option pane and its dialog, and display shows it. A click on
 * either button reaches actionPerformed. For the report button, it asks for contact details
 * through an ErrorReportInputDialog and then runs ReportTask under a progress dialog. ReportTask
 * formats an HTML report with session data and the stored Throwable's stack trace, saves the
 * details on the current user and sends the mail.
 */
package com.dx.ebillett.gui;

import com.dx.common.GuiUtil;
import com.dx.common.ReportErrorDialogInterface;
import com.dx.common.TextUtil;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.User;
import com.dx.ebillett.version.Version;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.mail.Address;
import com.dx.mail.Mail;
import com.dx.mail.MailSender;
import com.dx.net.RemoteHttpProxy;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ReportErrorDialog extends JOptionPane implements ActionListener, ReportErrorDialogInterface {

	private JButton btnOK = new JButton("OK");
	private JButton btnReport = new JButton("Rapporter");
	private JDialog dialog;
	private JDialog parentDialog;
	private JFrame parentFrame;
	private Throwable t;

	/**
	 * ReportTask reads inputDialog when it runs, so it is started only after that dialog has been
	 * shown and accepted.
	 */
	private ReportTask task = new ReportTask();
	private ErrorReportInputDialog inputDialog;

	/**
	 * Leaves dialog null; such an instance serves only for the showError methods, which each build
	 * a new dialog.
	 */
	public ReportErrorDialog() {
	}

	public ReportErrorDialog(Throwable t, String tittel, String melding) {
		this(null, t, tittel, melding);
	}

	public ReportErrorDialog(JDialog parent, final Throwable t, String tittel, String melding) {
		super(melding, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, null);

		parentDialog = parent;
		this.t = t;

		// The report button is offered only while connected, since ReportTask reads partner and
		// user from the connection.
		if (Connection.getInstance().isConnected()) {
			setOptions(new Object[]{ btnOK, btnReport });
		} else {
			setOptions(new Object[]{ btnOK });
		}

		Component owner;
		// Without a parent dialog the main frame owns the box; parentFrame is set only on this
		// path, and actionPerformed uses it only when parentDialog is null.
		if (parent != null) {
			owner = parent;
		} else {
			parentFrame = GuiUtil.getMainFrame();
			owner = parentFrame;
		}

		setInitialValue(btnOK);
		setComponentOrientation(((owner==null) ? getRootFrame() : owner).getComponentOrientation());

		setMessageType(JOptionPane.ERROR_MESSAGE);

		dialog = createDialog(owner, tittel);

		selectInitialValue();

		btnOK.addActionListener(this);
		btnReport.addActionListener(this);
	}
	
	public void display() {
		dialog.setVisible(true);
	}

	/**
	 * Either button ends by disposing the dialog. The report button first shows the input dialog,
	 * which is created once per instance and reused on a later click. Only when its display
	 * returns true does ReportTask start under a RunnableDialog with the same owner as this box.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnReport) {
			if (inputDialog == null) inputDialog = new ErrorReportInputDialog(dialog);
			if (inputDialog.display()) {
				if (parentDialog != null) {
					new RunnableDialog(parentDialog, "Rapporterer", "Rapporterer feilsituasjon til Examplesoft", task, true);
				} else {
					new RunnableDialog(parentFrame, "Rapporterer", "Rapporterer feilsituasjon til Examplesoft", task, true); 
				}
			}
		}
		dialog.dispose();
	}

	public void showError(Throwable t, String tittel, String melding) {
		new ReportErrorDialog(t, tittel, melding).display();
	}
	
	public void showError(JDialog parent, Throwable t, String tittel, String melding) {
		new ReportErrorDialog(parent, t, tittel, melding).display();
	}

	private class ReportTask extends RunnableTask {
		public void run() {
			String name = inputDialog.getName();
			String email = inputDialog.getEmail();
			String tlf = inputDialog.getTlf();
			String text = inputDialog.getDescription();

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// The stack trace is printed into the in-memory stream; closing ps before reading the
			// bytes flushes it.
			PrintStream ps = new PrintStream(os);
			StringBuffer buf = new StringBuffer("<table>");

			buf.append(String.format("<tr><td>Tidspunkt</td><td>%s</td></tr>", TextUtil.format(new Date())));
			buf.append(String.format("<tr><td>Partner</td><td>%s (%d)</td></tr>", 
					Connection.getInstance().getPartner().getPartnerDescription(), Connection.getInstance().getPartner().getPartnerID()));
			buf.append(String.format("<tr><td>Bruker</td><td>%s (%d)</td></tr>", 
					Connection.getInstance().getAccessToken().getUsername(), Connection.getInstance().getAccessToken().getUserID()));
			buf.append(String.format("<tr><td>Navn</td><td>%s</td></tr>", name));
			buf.append(String.format("<tr><td>Epost</td><td>%s</td></tr>", email));
			buf.append(String.format("<tr><td>Telefon</td><td>%s</td></tr>", tlf));
			buf.append(String.format("<tr><td>Versjon</td><td>%s</td></tr>", Version.getInstance().getVersionString()));
			buf.append("</table><br>");
			// The user's text and the trace go in pre blocks so their line breaks survive in the
			// HTML mail.
			buf.append("<b>Melding fra bruker:</b><pre>").append(text).append("</pre>");
			if (t != null) t.printStackTrace(ps);
			ps.close();

			buf.append("<pre>").append(new String(os.toByteArray())).append("</pre>");

			Mail mail = new Mail("feilrapport@examplesoft.example", String.format("Feillrapport fra %s (%s)",
					Connection.getInstance().getPartner().getPartnerDescription(),
					Connection.getInstance().getAccessToken().getUsername()), buf.toString());
			// Sender and reply-to are the address the user typed, so answers go to the reporter.
			mail.setFrom(new Address(email, name));
			mail.setReplyTo(new Address(email, name));
			
			// Sender rapporten
			try {
				// Oppdaterer informasjon om bruker
				User user = Connection.getInstance().getAccessToken().getUser();
				// The user record is saved before sending, in the same try; if saving throws, no
				// mail is sent and the error is shown instead.
				user.setName(name);
				user.setMailadr(email);
				user.setMobile(tlf);
				user.save();
				
				// Sender mail
				MailSender mailSender = RemoteHttpProxy.getInstance(MailSender.class);
				mailSender.sendMail(mail);
			} catch (Exception e1) {
				GuiUtil.showError(e1);
			}
		}
	}
}
