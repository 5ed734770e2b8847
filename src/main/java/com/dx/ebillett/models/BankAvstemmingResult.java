/*
 * Shows a reconciliation receipt in a read-only text area inside a modal dialog, with buttons to
 * close it or print it. Printing asks for a printer first; if the user cancels, nothing happens
 * and the dialog stays open. The printout is an HTML page titled with the current time, partner
 * description and user name, listing user, cash register and date, then the receipt text
 * preformatted.
 */
package com.dx.ebillett.models;

import com.dx.common.GuiUtil;
import com.dx.common.HtmlPrintable;
import com.dx.common.TextUtil;
import com.dx.ebillett.CashRegisterManager;
import com.dx.ebillett.connection.Connection;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class BankAvstemmingResult extends JDialog implements ActionListener {
    private JButton btnClose;
    private JButton btnPrint;
    private String result;

    public BankAvstemmingResult(String result) {
        super(GuiUtil.getMainFrame(), "Avstemming", true);
        this.result = result;
        getContentPane().setLayout(new BorderLayout());
        JTextArea text = new JTextArea(result);
        text.setEditable(false);
        text.setBorder(null);
        getContentPane().add(text, BorderLayout.CENTER);
        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        btnClose = new JButton("Lukk");
        btnPrint = new JButton("Skriv ut");
        pnlButtons.add(btnClose);
        pnlButtons.add(btnPrint);
        getContentPane().add(pnlButtons, BorderLayout.SOUTH);
        btnClose.addActionListener(this);
        btnPrint.addActionListener(this);
    }

    public void display() {
        // Sized to a fixed 500 by 400 and centred before the modal setVisible, which blocks until
        // the close button disposes the dialog.
        setSize(500, 400);
        GuiUtil.center(this);
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnClose) {
            dispose();
        } else if (e.getSource() == btnPrint) {
            PrinterJob job = PrinterJob.getPrinterJob();
            if (job.printDialog()) {
                // One timestamp serves both the page title and the Dato cell, so the two match.
                Date now = new Date();
                // Partner and user come from the Connection singleton and the register name from
                // CashRegisterManager, so all of these must be available whenever printing is
                // chosen.
                HtmlPrintable printable = new HtmlPrintable(String.format("Bankavstemming %s - %s (%s)", TextUtil.format(now), Connection.getInstance().getPartner().getPartnerDescription(), Connection.getInstance().getAccessToken().getUsername()));
                String cashRegister = CashRegisterManager.getInstance().getCashRegister().getName();
                String html = String.format("<html><body><h2>Bankavstemming</h2><h1>%s</h1><table><tr><td>Bruker</td><td>%s</td></tr><tr><td>Kasse</td><td>%s</td></tr><td>Dato</td><td>%s</td><tr></table><pre>%s</pre></body></html>",
                        Connection.getInstance().getPartner().getPartnerDescription(),
                        Connection.getInstance().getAccessToken().getUsername(),
                        cashRegister,
                        TextUtil.format(now),
                        result);
                printable.setContent(html);
                job.setPrintable(printable);
                try {
                    job.print();
                } catch (PrinterException e1) {
                    // A printing failure is shown to the user and the dialog stays open for
                    // another try.
                    GuiUtil.showError(e1);
                }
            }
        }
    }
}
