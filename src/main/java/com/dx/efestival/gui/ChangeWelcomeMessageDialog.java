/*
 * Modal dialog for editing the current partner's Norwegian welcome message, stored in the tekst
 * table under tekst_id efestival_velkomst_melding. display loads the stored text on a background
 * thread while the dialog is shown, and OK saves a non-blank message, also in the background,
 * updating the row if it exists or inserting it otherwise.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

public class ChangeWelcomeMessageDialog extends JDialog implements ActionListener {

    private JTextArea txtMessage;
    private JButton btnOK;

    public ChangeWelcomeMessageDialog() throws HeadlessException {
        super(GuiUtil.getMainFrame(), "Endre velkomstmelding", true);
        Container content = getContentPane();
        content.setLayout(new BorderLayout());
        JLabel lblInfo = new JLabel("<html><body>Her kan du endre velkomstmelding.<br>Legg inn den ønkede meldingen. Det vil bli lagt til en linje med 'Ditt passord er xxxxx'.</html></body>");
        lblInfo.setBorder(new EmptyBorder(3, 3, 3, 3));
        content.add(lblInfo, BorderLayout.NORTH);
        txtMessage = new JTextArea();
        content.add(new JScrollPane(txtMessage), BorderLayout.CENTER);
        GuiUtil.configureLineWrap(txtMessage);
        // The text area stays disabled until the stored message has been loaded, so anything typed
        // earlier cannot be overwritten by the loaded text.
        txtMessage.setEnabled(false);
        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        btnOK = new JButton("OK");
        pnlButtons.add(btnOK);
        JButton btnCancel = new JButton("Avbryt");
        pnlButtons.add(btnCancel);
        btnOK.addActionListener(this);
        btnCancel.addActionListener(this);
        content.add(pnlButtons, BorderLayout.SOUTH);
    }

    public void display() {
        setSize(400, 300);
        GuiUtil.center(this);
        // The load is started before setVisible, because setVisible blocks on a modal dialog until
        // it closes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<DefaultDataObject> objects = DataObject.load(DefaultDataObject.class, "select tekst from tekst where partner_id = ? and sprak = 'no' and tekst_id = 'efestival_velkomst_melding'", Connection.getInstance().getPartner().getPartnerID());
                    if (objects != null && objects.size() > 0) {
                        // A stored null text is shown as empty; when no row exists the area is
                        // simply left empty and enabled for a new message.
                        String message = objects.get(0).getValue("tekst") == null ? "" : (String) objects.get(0).getValue("tekst");
                        txtMessage.setText(message);
                    }
                    // Enabled also when nothing was found; if the query fails the area stays
                    // disabled and only the error is shown.
                    txtMessage.setEnabled(true);
                } catch (DatabaseException e) {
                    GuiUtil.showError(e);
                }
            }
        }).start();
        setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnOK) {
            final String message = txtMessage.getText();
            // A blank or whitespace-only message is not saved, but the dialog still closes below.
            if (message.trim().length() > 0) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            long partnerID = Connection.getInstance().getPartner().getPartnerID();
                            // Counting first chooses between updating the existing row and
                            // inserting the first one for this partner and language.
                            if (Database.count("select count(*) from tekst where partner_id = ? and sprak = 'no' and tekst_id = 'efestival_velkomst_melding'", partnerID) > 0) {
                                Database.execute("update tekst set tekst = ? where partner_id = ? and sprak = 'no' and tekst_id = 'efestival_velkomst_melding'", message, partnerID);
                            } else {
                                Database.execute("insert into tekst (tekst_id, partner_id, sprak, tekst) values ('efestival_velkomst_melding', ?, 'no', ?)", partnerID, message);
                            }
                        } catch (DatabaseException e) {
                            GuiUtil.showError(e);
                        }
                    }
                }).start();
            }
        }
        // Both OK and Avbryt close the dialog; the save thread started above keeps running after
        // the dialog is gone.
        dispose();
    }
}
