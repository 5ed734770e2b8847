/*
 * Builds the door-check panel. A text field and a wedge scanner both feed ids to scan, which adds
 * an entry to the list. Buttons choose the allowed shows and admit every listed entry, and setInfo
 * updates the status line from any thread. main wires connection settings, look and feel, setup
 * and the scanner before showing the frame.
 */
package com.dx.ebillett.admittance;

import com.dx.common.GuiUtil;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.EbillettApplicationValues;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.scanner.KeyboardHidScanner;
import com.dx.ebillett.scanner.WedgeScannerListener;
import com.dx.ebillett.util.DXKeyboardManager;
import com.dx.gui.KeyboardManager;
import com.dx.net.EBConnect;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The door admission program: a scanned or typed ticket id, card number, reference or e-mail
 * address is checked and shown in the list, with a status line and a sound.
 */
public class Admittance extends JPanel implements WedgeScannerListener {
	private static Admittance instance;
	private final AdmittanceList admittanceList = new AdmittanceList();
	private final JLabel info = new JLabel();
	private final JTextField txtInput = new JTextField(20);

	private Admittance() {
		super(new BorderLayout());
		// Runs once, since getInstance builds one panel; the user cache then hears the
		// connection's events.
		Connection.getInstance().addConnectionListener(AdmittanceUserCache.getInstance());
		txtInput.addActionListener(e -> {
			// The text is trimmed, and the field is cleared after each Enter so the next id starts
			// empty.
			scan(txtInput.getText().trim());
			txtInput.setText("");
		});
		JButton shows = new JButton("Velg forestillinger");
		shows.addActionListener(e -> {
			try {
				SelectAllowShowsDialog.getInstance().choose();
			} catch(Exception ex) {
				GuiUtil.showError(ex);
			}
		});
		JButton admit = new JButton("Slipp inn");
		admit.addActionListener(e -> {
			try {
				admittanceList.processAll();
			} catch(Exception ex) {
				GuiUtil.showError(ex);
			}
		});
		JPanel north = new JPanel(new FlowLayout(FlowLayout.LEFT));
		north.add(new JLabel("Billett:"));
		north.add(txtInput);
		north.add(admit);
		north.add(shows);
		// A JLabel paints its background only when opaque.
		info.setOpaque(true);
		info.setBackground(Color.darkGray);
		admittanceList.setBackground(Color.darkGray);
		add(north, BorderLayout.NORTH);
		add(admittanceList, BorderLayout.CENTER);
		add(info, BorderLayout.SOUTH);
		setInfo(InfoFactory.Info.READY);
	}

	public static synchronized Admittance getInstance() {
		if(instance == null)
			instance = new Admittance();
		return instance;
	}

	public AdmittanceList getAdmittanceList() {
		return admittanceList;
	}

	public void setInfo(final InfoFactory.Info status) {
		// invokeLater lets lookup threads set the status while the label itself changes only on
		// the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				info.setText(status.getText());
				info.setForeground(status.getColor());
			}
		});
	}

	/** A scan or typed value: the entry looks it up on its own thread. */
	public void scan(String id) {
		// Empty input adds nothing.
		if(id.length() > 0)
			admittanceList.addEntry(new AdmittanceTicketEntry(admittanceList, id));
	}

	public static void main(String[] args) throws Exception {
		// Overrides turn patching off and give no application directory.
		Connection.getInstance().setApplicationValues(new EbillettApplicationValues("Adgangskontroll", "adgang.exe") {
			public boolean shouldPatch() {
				return false;
			}

			public String getApplicationDirectory() {
				return null;
			}
		});
		// Set before getInstance creates any component, so all of them use this look and feel.
		UIManager.setLookAndFeel("de.muntjak.tinylookandfeel.TinyLookAndFeel");
		KeyboardManager.setInstance(DXKeyboardManager.getInstance());
		Setup.initialize();
		Setup.getInstance();
		EBConnect.initialize();
		MainFrame frame = new MainFrame("Adgangskontroll", getInstance());
		// The scanner is fed by DXKeyboardManager and reports to this panel.
		KeyboardHidScanner wedgeScanner = new KeyboardHidScanner();
		wedgeScanner.addWedgeScannerListener(getInstance());
		DXKeyboardManager.getInstance().addWedgeScannerListener(wedgeScanner);
		GuiUtil.setMainFrame(frame);
	}
}
