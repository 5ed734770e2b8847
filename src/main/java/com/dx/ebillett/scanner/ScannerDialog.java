/*
 * Modal progress dialog for an export to a scanner: the constructor builds the form, creates a
 * ScannerExport that reports back through this object as its ScannerListener, and opens its
 * connection. Progress text goes to the status field, messages become option panes, and both
 * finishing and the Avbryt button close the connection and dispose the dialog. Because the
 * connection opens in the constructor, showDialog should follow construction directly.
 */
package com.dx.ebillett.scanner;

import com.dx.common.GuiUtil;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ScannerDialog extends JDialog implements ScannerListener, ActionListener {
    private JPanel mainPanel;
    private JTextField txtStatus;
    private JButton btnCancel;
    private JLabel lblHeader;
	/**
	 * Created and connected in the constructor; closed by whichever of finished() or the cancel
	 * button runs.
	 */
	private ScannerExport scannerExport;

    public ScannerDialog() throws HeadlessException {
        super(GuiUtil.getMainFrame(), "Eksporter til scanner", true); //To block the mainframe
        $$$setupUI$$$();
        lblHeader.setText("Eksporterer til scanner");

		Container content = getContentPane();
        content.setLayout(new BorderLayout());
        content.add(mainPanel, BorderLayout.CENTER);

        btnCancel.addActionListener(this);

		// Created after the form is built, so status() already has a txtStatus to write to if the
		// export reports during openConnection().
		scannerExport = new ScannerExport(this);
		scannerExport.openConnection();
    }

    public void status(String status) {
        txtStatus.setText(status);
    }

    public void message(String message, int type) {
        JOptionPane.showMessageDialog(this, message, "", type);
    }

    public void finished(String message) {
        JOptionPane.showMessageDialog(this, message, "Ferdig", JOptionPane.INFORMATION_MESSAGE);
	    // The connection is closed on a separate thread after the user confirms the message, so
	    // dispose() runs without waiting for it; the cancel path instead closes on the calling
	    // thread.
	    new Thread(new Runnable() {

		    public void run() {
			    scannerExport.closeConnection();
		    }
	    }).start();
        dispose();
    }

    /**
     * Registered only on btnCancel, so any action event here means cancel.
     */
    public void actionPerformed(ActionEvent e) {
		scannerExport.closeConnection();
        dispose();
    }

    /**
     * Since the dialog is modal, setVisible blocks the caller until finished() or cancel disposes
     * it.
     */
    public void showDialog() {
        pack();
        GuiUtil.center(this);
        setVisible(true);
    }

    /**
     * Builds a 4x2 grid: header in row 0, the "Status:" label and a read-only status field with
     * preferred width 150 in row 1, the button panel in row 2, and a growing spacer in row 3 that
     * takes spare height. Column 0 holds only the label.
     */
    private void $$$setupUI$$$() {
        mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayoutManager(4, 2, new Insets(3, 3, 3, 3), -1, -1, false, false));
        lblHeader = new JLabel();
        // Placeholder text; the constructor replaces it.
        lblHeader.setText("Label");
        mainPanel.add(lblHeader, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacerBottom = new Spacer();
        mainPanel.add(spacerBottom, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        txtStatus = new JTextField();
        txtStatus.setEditable(false);
        mainPanel.add(txtStatus, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel lblStatus = new JLabel();
        lblStatus.setText("Status:");
        mainPanel.add(lblStatus, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel pnlButtons = new JPanel();
        pnlButtons.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(pnlButtons, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        btnCancel = new JButton();
        btnCancel.setText("Avbryt");
        pnlButtons.add(btnCancel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacerBeforeCancel = new Spacer();
        // This spacer grows to fill column 0, which keeps the cancel button at the right edge.
        pnlButtons.add(spacerBeforeCancel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
