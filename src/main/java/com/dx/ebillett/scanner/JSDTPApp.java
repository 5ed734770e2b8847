/*
 * Modal dialog for a serial scanner export. display opens the serial connection once and shows a
 * status field, and dispose closes the connection on a background thread. The connection is held
 * in a static field, so every instance of the dialog shares it.
 */
package com.dx.ebillett.scanner;

import com.dx.ebillett.gui.MainFrame;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class JSDTPApp extends JDialog {

	private static Properties props=new Properties();
	/**
	 * Last result of openConnection; a nonzero value means the open failed.
	 */
	private static int error=0;
	private static SerialConnection conn=null;
	/**
	 * This is set only after a successful open, so a failed open is tried again on the next
	 * display.
	 */
	private boolean bInitialized=false;
	public static final String HANDSHAKE_TEXT="Venter på handshake...";
	/** Creates new form mainFrame */
	public JSDTPApp() {
		super(MainFrame.getMainFrame(), true);
		initComponents();
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		pnlMain = new JPanel();
		btnClose = new JButton();
		txtActivity = new JTextField();
		lblStatus = new JLabel();

		setTitle("Scanner Export");
		setFont(new Font("Dialog", Font.PLAIN, 10));
		setName("mainFrame");
		setResizable(false);
		// Absolute layout: each child is placed by its setBounds call below.
		pnlMain.setLayout(null);

		pnlMain.setFont(new Font("Dialog", Font.PLAIN, 11));
		pnlMain.setPreferredSize(new Dimension(75, 25));
		btnClose.setMnemonic('C');
		btnClose.setText("Lukk");
		btnClose.setMargin(new Insets(2, 2, 2, 2));
		btnClose.setMaximumSize(new Dimension(75, 25));
		btnClose.setMinimumSize(new Dimension(75, 25));
		btnClose.setPreferredSize(new Dimension(75, 25));
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnCloseActionPerformed(evt);
			}
		});

		pnlMain.add(btnClose);
		btnClose.setBounds(310, 55, 75, 25);

		txtActivity.setEditable(false);
		txtActivity.setFont(new Font("Dialog", Font.PLAIN, 11));
		pnlMain.add(txtActivity);
		txtActivity.setBounds(110, 18, 275, 21);

		lblStatus.setFont(new Font("Dialog", Font.BOLD, 11));
		lblStatus.setText("Status: ");
		pnlMain.add(lblStatus);
		lblStatus.setBounds(15, 20, 87, 15);

		getContentPane().add(pnlMain, java.awt.BorderLayout.CENTER);

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers a 410x150 window; on a 1920x1080 screen it sits at x=755, y=465.
		setBounds((screenSize.width-410)/2, (screenSize.height-150)/2, 410, 150);
	}

	private void btnCloseActionPerformed(ActionEvent evt) {
		dispose();
	}

	public void display() {
		if(!bInitialized) {
			this.conn = new SerialConnection(this);
			error=conn.openConnection();
			// On failure the dialog is not shown and the status text is left unchanged.
			if (error != 0 ) return;
			bInitialized=true;
			txtActivity.setText(HANDSHAKE_TEXT);
		}
		setVisible(true);

	}

	/**
	 * Exposes the status field so other code can write progress messages into it.
	 */
	public JTextField getMsgComponent() {
		return txtActivity;
	}
	public void dispose() {
		File f = new File("ebillett.tck");
		
		// Close the serial connection in the background
		if(this.conn != null) {
			new Thread(new Runnable() {
				public void run() {
					// The thread reads the static field when it runs, then clears it.
					JSDTPApp.conn.closeConnection();
					JSDTPApp.conn = null;
				}
			}).start();
		}
		// The window is released without waiting for the connection to close.
		super.dispose();
	}
	
	private JButton btnClose;
	private JLabel lblStatus;
	private JPanel pnlMain;
	private JTextField txtActivity;

}
