/*
 * Shows a borderless 400x300 window, centred on the screen, that asks whether to run with numbered
 * seat tickets or unnumbered tickets, and stores the answer as the boolean setting
 * "plassbilletter". display() makes the window visible and then blocks the calling thread by
 * waiting on the dialog's own monitor. actionPerformed runs when either button is pressed: it
 * writes the setting, disposes the window and notifies that monitor, which lets display() return.
 * display() must therefore be called from a thread other than the Swing event thread, because the
 * button events that end the wait are delivered on that thread.
 */
package com.dx.ebillett.gui;

import com.dx.common.ExceptionHandler;
import com.dx.common.Settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

public class WelcomeDialog extends JDialog implements ActionListener {
	private JButton btnIngenPlasser, btnPlasser;
	
	public WelcomeDialog() throws HeadlessException {
		// A null Frame gives the dialog no owner, so it can be shown before any main window
		// exists.
		super((Frame)null, "Velkommen");
		JPanel content = new JPanel(new BorderLayout());
		content.setBorder(new LineBorder( Color.black, 2, true ));
		
		content.setLayout(new BorderLayout());
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btnPlasser = new JButton("Plassbilletter");
		btnIngenPlasser = new JButton("Unummererte");
		
		btnPlasser.addActionListener(this);
		btnIngenPlasser.addActionListener(this);
		
		String txt = "<html><body>" +
				"<h1>Velkommen til ebillett</h1>" +
				"Siden det er f\u00f8rste gang du kj\u00f8rer m\u00e5 vi" +
				" finne ut hvilken modus du skal kj\u00f8re i.<br>" +
				"Det er to modus; plassbilletter og unummerert. Dersom du har" +
				" en sal med faste plasser og Acme har laget en sal til deg skal du velge plassbilletter," +
				" hvis ikke skal du velge plassl\u00f8st." +
				"</body></html>";
		JEditorPane text = new JEditorPane("text/html", txt);
		
		text.setEditable(false);
		content.add(text, BorderLayout.CENTER);
		content.add(pnlButtons, BorderLayout.SOUTH);
		
		pnlButtons.add(btnIngenPlasser);
		pnlButtons.add(btnPlasser);
		
		pnlButtons.setOpaque(true);
		pnlButtons.setBackground(Color.white);
		
		
		// Removing decorations leaves no title bar or close button, so the two buttons are the
		// only way out; this call has to happen before the dialog becomes displayable.
		setUndecorated(true);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(content, BorderLayout.CENTER);
		
		Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
		setSize(400, 300);
		// Centres the window using its fixed size, so on a 1920x1080 screen it is placed at (760,
		// 390).
		setLocation((size.width - 400) / 2, (size.height - 300) / 2);
	}
	
	public void display() {
		setVisible(true);
		synchronized(this) {
			try {
				this.wait();
			} catch(InterruptedException e) {
			    ExceptionHandler.handle(e);
			    
				System.exit(1);
			}
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == btnIngenPlasser) {
			Settings.getInstance().setValue("plassbilletter", false);
		} else {
			Settings.getInstance().setValue("plassbilletter", true);
		}
		this.dispose();
		// notify must be called while holding the dialog's monitor; it wakes the thread blocked in
		// display().
		synchronized(this) {
			notify();
		}
	}
}
