/*
 * Swing panel with a text area and two buttons that lets another thread block in getText until the
 * user clicks. The click and the waiting call are paired through wait/notify on the panel's own
 * monitor.
 */
package com.dx.ebillett.sms;

import com.dx.common.GuiUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class SMSInputPanel extends JPanel implements ActionListener, SMSInputHandler {
    private JTextArea textArea = new JTextArea();
    private JButton btnOK;
    private JButton btnCancel;
    /**
     * Set only by the cancel button and never reset, so after one cancel every later getText
     * returns null.
     */
    private boolean cancelled = false;

    public SMSInputPanel() {
        setLayout(new BorderLayout());

        // Legg til tekstruten
        add(textArea, BorderLayout.CENTER);

        // Lag og legg til knappene
        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        btnOK = new JButton("OK");
        btnCancel = new JButton("Avbryt");
        pnlButtons.add(btnOK);
        pnlButtons.add(btnCancel);
        add(pnlButtons, BorderLayout.SOUTH);

        // Legg til lyttere
        btnOK.addActionListener(this);
        btnCancel.addActionListener(this);
    }

    /**
     * Either button wakes a thread blocked in getText. The cancel flag is set before notify so
     * that the woken thread sees it.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnCancel) cancelled = true;
        // Aktiv tråd kan lese nå
        synchronized (this) {
            notify();
        }
    }

    public String getText() {
        // La brukeren fylle ut feltet
        synchronized (this) {
            try {
                // Must not be called on the event dispatch thread, because that thread delivers
                // the button click that ends this wait.
                wait();
            }
            catch (InterruptedException e) {
                GuiUtil.showError(e);
            }
        }

        if (cancelled) return null;
        return textArea.getText();
    }
}
