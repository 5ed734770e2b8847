/*
 * Modal dialog that edits the "proxy" entry in Settings, which login later reads and passes to
 * IOUtil.configureProxy. The constructor builds the form and then loads the stored value. It
 * splits that value into a host and an optional port with IOUtil.parseProxyString, and it enables
 * the fields only when a proxy is set. The checkbox only toggles the fields, OK writes the entry,
 * and Cancel closes without saving. display packs, centers and shows the dialog, and it blocks
 * until the dialog closes because the dialog is modal.
 */
package com.dx.ebillett.connection;

import com.dx.common.GuiUtil;
import com.dx.common.IOUtil;
import com.dx.common.Settings;
import com.dx.gui.VerifyNumberTextField;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class ProxySetup extends JDialog implements ActionListener
{
	private JPanel pnlMain;
	private JCheckBox chkUseProxy;
	private JTextField txtHost;
	private JButton btnOK;
	private JButton btnCancel;
	private VerifyNumberTextField txtPort;

	public ProxySetup() throws HeadlessException
	{
		super(GuiUtil.getMainFrame(), "Sett opp proxy-server", true);
		// This must run first, because it creates every component that the following lines
		// reference.
		$$$setupUI$$$();
		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		pnlMain.setBorder(new EmptyBorder(3, 3, 3, 3));
		content.add(pnlMain, BorderLayout.CENTER);
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		chkUseProxy.addActionListener(this);
		String proxyStr = Settings.getInstance().getValue("proxy");
		if (proxyStr != null && proxyStr.length() > 0)
		{
			String[] proxyParams = IOUtil.parseProxyString(proxyStr);
			txtHost.setText(proxyParams[0]);
			// When the parsed value has no second element, the port field shows 80.
			txtPort.setText(proxyParams.length > 1 ? proxyParams[1] : "80");
			chkUseProxy.setSelected(true);
			txtHost.setEnabled(true);
			txtPort.setEnabled(true);
		}
		else
		{
			txtHost.setEnabled(false);
			txtPort.setEnabled(false);
			chkUseProxy.setSelected(false);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Toggling the checkbox changes only which fields can be edited. Nothing is saved until OK
		// is pressed.
		if (e.getSource() == chkUseProxy)
		{
			txtHost.setEnabled(chkUseProxy.isSelected());
			txtPort.setEnabled(chkUseProxy.isSelected());
		}
		else
		{
			if (e.getSource() == btnOK)
			{
				// When the box is checked with host "proxy" and port "8080", "proxy:8080" is
				// stored. The blank check trims the text, but the stored text is not trimmed. When
				// the box is unchecked or a field is blank, an empty string is stored, which the
				// constructor reads as no proxy.
				if (chkUseProxy.isSelected()
						&& txtHost.getText().trim().length() > 0 
						&& txtPort.getText().trim().length() > 0)
					Settings.getInstance().setValue("proxy", 
							String.format("%s:%s", txtHost.getText(), txtPort.getText()));
				else
					Settings.getInstance().setValue("proxy", "");
			}
			// Reached by both OK and Cancel. Cancel leaves the stored setting untouched.
			dispose();
		}
	}
	
	public void display()
	{
		pack();
		GuiUtil.center(this);
		setVisible(true);
	}
	
	/**
	 * Bygger opp skjemaets komponenter
	 */
	private void $$$setupUI$$$()
	{
		pnlMain = new JPanel();
		// The grid has five columns (label, gap, a 140px field column, gap, an extra column) and
		// seven rows that alternate content with 4dlu gaps. Components sit only in odd rows and
		// columns. The host and port fields span columns 3 to 5, and Cancel sits in column 5
		// beside OK.
		pnlMain.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:140px:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
		final JLabel lblBrukProxy = new JLabel();
		lblBrukProxy.setText("Bruk proxy");
		pnlMain.add(lblBrukProxy, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblAdresse = new JLabel();
		lblAdresse.setText("Addresse");
		pnlMain.add(lblAdresse, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblPort = new JLabel();
		lblPort.setText("Port");
		pnlMain.add(lblPort, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		chkUseProxy = new JCheckBox();
		chkUseProxy.setText("");
		pnlMain.add(chkUseProxy, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		txtHost = new JTextField();
		pnlMain.add(txtHost, new CellConstraints(3, 3, 3, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		txtPort = new VerifyNumberTextField();
		pnlMain.add(txtPort, new CellConstraints(3, 5, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		btnOK = new JButton();
		btnOK.setText("OK");
		pnlMain.add(btnOK, new CellConstraints(3, 7, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		btnCancel = new JButton();
		btnCancel.setText("Avbryt");
		pnlMain.add(btnCancel, new CellConstraints(5, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
	}

	/**
	 * Returns the panel built by $$$setupUI$$$, which is null until the constructor has run it.
	 */
	public JComponent $$$getRootComponent$$$()
	{
		return pnlMain;
	}
}
