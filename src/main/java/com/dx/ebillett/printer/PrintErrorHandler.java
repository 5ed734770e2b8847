/*
 * Shows a non-modal dialog after a failed print, with the error text and how many tickets were
 * printed, and lets the calling thread block in display until the user picks Avbryt or Fortsett.
 * The button handlers store the choice and notify the dialog's monitor, which wakes display;
 * closing the window counts as Avbryt.
 */
package com.dx.ebillett.printer;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.ebillett.gui.MainFrame;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.text.html.HTMLDocument;

public class PrintErrorHandler extends JDialog implements ActionListener {

	/**
	 * Values returned by display for the user's choice.
	 */
	public static final int CANCEL = 0;
	public static final int CONTINUE = 1;

	private GlidingWindowPrint windowPrint;

	/**
	 * Holds the printer's error code until a button handler replaces it with CANCEL or CONTINUE;
	 * display returns this field.
	 */
	private int errorCode;

	private JTextPane textPane = new JTextPane(new HTMLDocument());
	private JButton btnCancel = new JButton("Avbryt");
	private JButton btnContinue = new JButton("Fortsett");

	private int selected;

	public PrintErrorHandler(GlidingWindowPrint windowPrint, int errorCode) throws HeadlessException {
		super(MainFrame.getMainFrame(), "Utskrift feilet");

		this.windowPrint = windowPrint;
		this.errorCode = errorCode;

		textPane.setEditable(false);
		textPane.setContentType("text/html");
		textPane.setOpaque(false);

		Container root = getContentPane();
		root.setLayout(new BorderLayout());

		root.add(textPane, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 3));
		buttonPanel.add(btnCancel);
		buttonPanel.add(btnContinue);

		btnCancel.addActionListener(this);
		btnContinue.addActionListener(this);
		// Closing the window counts as Avbryt, so display() is woken as by the buttons.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				btnCancel.doClick();
			}
		});

		root.add(buttonPanel, BorderLayout.SOUTH);

		StringBuffer msgBuffer = new StringBuffer("<html><body>");
		msgBuffer.append("<b>").append(createErrorMessage(this.errorCode)).append("</b>").append("<br>");
		// The printed count is taken once, when the dialog is built.
		msgBuffer.append(this.windowPrint.getPrintedTickets()).append(" ble skrevet ut OK. <br>");
		msgBuffer.append("Vil du fortsette etter at feilen er rettet eller vil du avbryte og annulere de resterende billettene?");
		msgBuffer.append("</body></html>");

		textPane.setText(msgBuffer.toString());
	}

	public int display() {
		setSize(300, 200);

		// The monitor is taken before the dialog appears, so a handler, which needs it to notify,
		// cannot run its notify before the wait begins.
		synchronized (this) {
			setVisible(true);
			GuiUtil.centerOn(this, MainFrame.getMainFrame());

			// The dialog is not modal, so setVisible returns at once, and the wait ends when a
			// button handler (or closing the window) notifies this monitor. Call this off the event
			// thread, since that thread runs the handlers.
			Util.wait(this);
		}

		// The dialog is disposed only after the wait ends, by the thread that called display.
		dispose();

		return errorCode;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The close button also lands here, through the doClick set up in the constructor.
		if (e.getSource() == btnCancel) {
			errorCode = CANCEL;

			synchronized (this) {
				this.notifyAll();
			}
		} else {
			errorCode = CONTINUE;
			synchronized (this) {
				this.notifyAll();
			}
		}
	}

	/**
	 * Codes 7, 11 and 300 have their own text; any other, such as 301 for a failed read of the
	 * printer's reply, shows as "Ukjent feil" with its number.
	 */
	private String createErrorMessage(int errorCode) {
		switch (errorCode) {
			case 7:
				return "Tomt for papir i skriveren.";
			case 11:
				return "Lokket p\u00e5 skriveren er \u00e5pent";
			case 300:
				return "Fikk ikke svar fra skriveren. Sjekk at den er koblet til og riktig port er valgt";
		}

		return "Ukjent feil: " + errorCode;
	}
}
