/*
 * Modal dialog that shows one content component above a centred Lukk button, owned either by a
 * given dialog or by the main frame. When the content implements ViewerDialogContent, it is told
 * when the dialog opens and when it is disposed.
 */
package com.dx.ebillett.general.gui;

import com.dx.common.GuiUtil;
import com.dx.ebillett.gui.MainFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class ViewerDialog extends JDialog implements ActionListener {
    private Component content;

    public ViewerDialog(Dialog owner, String tittel, Component content) throws HeadlessException {
        super(owner, tittel, true);
        this.content = content;
        initContent();
    }

    public ViewerDialog(String tittel, Component content) throws HeadlessException {
        super(MainFrame.getMainFrame(), tittel, true);
        this.content = content;
        initContent();
    }

    private void initContent() {
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        // The content sits in the centre, so it takes all the space the button row leaves.
        contentPane.add(content, BorderLayout.CENTER);
        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton btnLukk = new JButton("Lukk");
        btnLukk.addActionListener(this);
        pnlButtons.add(btnLukk);
        contentPane.add(pnlButtons, BorderLayout.SOUTH);
    }

    public void display(int width, int height) {
        setSize(width, height);
        GuiUtil.center(this);
        // The content is notified before setVisible because a modal dialog's setVisible blocks
        // until the dialog closes.
        if (content instanceof ViewerDialogContent) {
            ((ViewerDialogContent) content).dialogOpened(this);
        }
        setVisible(true);
    }

    public void dispose() {
        // Disposing by any route, including the Lukk button through actionPerformed, tells the
        // content before the window is released.
        if (content instanceof ViewerDialogContent) {
            ((ViewerDialogContent) content).dialogClosed(this);
        }
        super.dispose();

    }

    public void actionPerformed(ActionEvent e) {
        dispose();
    }
}
