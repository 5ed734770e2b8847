/*
 * Runs a bank terminal reconciliation behind a modal dialog and hands back the terminal's merchant
 * receipt. display packs and shows the dialog, which blocks the caller; once the window opens, run
 * starts on its own thread, waits for the payment library to finish initialising, starts the
 * administration call and polls for completion while copying status text into the label. run's
 * finally stops the animation and disposes the dialog, which releases display, and display then
 * returns null if run recorded a failure, else the receipt.
 */
package com.dx.ebillett.models;

import com.dx.common.GuiUtil;
import com.dx.ebillett.seats.DXPosException;
import com.dx.ebillett.seats.DXPosInterface;
import com.dx.ebillett.seats.DXPosLib;
import com.dx.gui.HourGlassAnimator;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class BankAvstemming extends JDialog implements Runnable {
    private JLabel lblMessage = new JLabel("Kjører avstemming");
    private HourGlassAnimator animator = new HourGlassAnimator(lblMessage);
    /**
     * Starts at 10 and is set to 9 only by run's failure branch; display reads it after setVisible
     * returns. Inside run a local String named status shadows this field, hence this.status there.
     */
    private int status = 10;

    static {
        GuiUtil.disableEscape(BankAvstemming.class);
    }

    public BankAvstemming() throws HeadlessException {
        super(GuiUtil.getMainFrame(), "Bankavstemming", true);
        // The window's close button does nothing, so the dialog ends only through run's dispose.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        JPanel content = new JPanel(new FlowLayout(FlowLayout.LEFT));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(content);
        content.add(lblMessage);
        lblMessage.setText("Kjører avstemming");
        content.setBorder(new EmptyBorder(4, 4, 4, 4));
        // Started once the dialog is open: setVisible blocks on a modal dialog, and the worker's
        // dispose must come after it, or the dialog would be shown with nothing left to close it.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                new Thread(BankAvstemming.this).start();
            }
        });
    }

    public void run() {
        try {
            animator.startAnimation();
            DXPosInterface dxPosLib = DXPosLib.getInstance();
            // Waits in 100 ms steps until the library reports its initialisation finished;
            // interrupts are swallowed and the wait goes on.
            while (dxPosLib.dxPosGetInitFinished() != 1) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
            int initError = dxPosLib.dxPosGetInitError();
            if (initError != 0) {
                GuiUtil.showError(this, new Throwable(String.format("init got error (%d)", initError)));
                dispose();
            } else {
                dxPosLib.dxPosAdministration(3);
                int result = 0;
                // poll the terminal while it reports 1; 9 means the reconciliation failed
                do {
                    synchronized (this) {
                        String status = DXPosLib.getStatus();
                        // Blank status text is skipped so the label keeps the last real message.
                        if (status.trim().length() > 0) {
                            setMessage(status);
                        }
                        result = dxPosLib.dxPosGetCompleted();
                        switch (result) {
                            case 10:
                                break;
                            case 9:
                                this.status = 9;
                                GuiUtil.showError("Feil", String.format("Avstemming feilet: %s", DXPosLib.getError()));
                                break;
                            default:
                        }
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                } while (result == 1);
            }
        } catch (DXPosException e) {
            GuiUtil.showError(e);
            // finally still runs after this return and disposes the dialog; status stays
            // unchanged, so display then asks for the merchant receipt.
            return;
        } finally {
            animator.stopAninimation();
            dispose();
        }
    }

    public String display() {
        pack();
        GuiUtil.center(this);
        setVisible(true);
        if (status == 9) {
            return null;
        } else {
            return DXPosLib.getMerchantReceipt();
        }
    }

    private void setMessage(String messsage) {
        lblMessage.setText(messsage);
    }
}
