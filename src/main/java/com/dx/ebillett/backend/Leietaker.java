/*
 * Two constructors, for a Frame or a Dialog owner, share init, which builds the form and fills it
 * from the model object. Avbryt and the window's close button both go through cancel. save copies
 * the fields into the model object; if validation or saving fails it restores the object's earlier
 * values from a clone, and only a successful save resyncs OrdreCache.
 */
package com.dx.ebillett.backend;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.OrdreCache;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Editor dialog for one tenant (models.Leietaker, table ixleietaker). Lagre writes the fields and
 * syncs OrdreCache. A new tenant is already inserted by NyLeietakerAction, so Avbryt on a new one
 * deletes that row again.
 */
public class Leietaker extends JDialog implements ActionListener {

    /**
     * The model object being edited, written with its full name because this dialog class has the
     * same simple name.
     */
    private final com.dx.ebillett.backend.models.Leietaker leietaker;
    /**
     * True when the row was inserted before the dialog opened; cancel then deletes it.
     */
    private final boolean isNew;
    final JTextField txtNavn = new JTextField(30);
    final JTextField txtKontakt = new JTextField();
    final JTextField txtAddr1 = new JTextField();
    final JTextField txtAddr2 = new JTextField();
    final JTextField txtPostnr = new JTextField();
    final JTextField txtPoststed = new JTextField();
    final JTextField txtTelefon = new JTextField();
    final JTextField txtEpost = new JTextField();
    final JCheckBox chkVis = new JCheckBox("Vis i program");
    private final JButton btnOK = new JButton("Lagre");
    private final JButton btnCancel = new JButton("Avbryt");

    public Leietaker(Frame owner, com.dx.ebillett.backend.models.Leietaker leietaker, boolean isNew) {
        super(owner, isNew ? "Ny leietaker" : "Endre leietaker", true);
        this.leietaker = leietaker;
        this.isNew = isNew;
        init();
    }

    public Leietaker(Dialog owner, com.dx.ebillett.backend.models.Leietaker leietaker, boolean isNew) {
        super(owner, isNew ? "Ny leietaker" : "Endre leietaker", true);
        this.leietaker = leietaker;
        this.isNew = isNew;
        init();
    }

    private void init() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:pref, 4dlu, fill:160dlu:grow"));
        builder.setDefaultDialogBorder();
        builder.append("Navn", txtNavn);
        builder.append("Kontaktperson", txtKontakt);
        builder.append("Adresse", txtAddr1);
        builder.append("", txtAddr2);
        builder.append("Postnr", txtPostnr);
        builder.append("Poststed", txtPoststed);
        builder.append("Telefon", txtTelefon);
        builder.append("Epost", txtEpost);
        builder.append("", chkVis);

        txtNavn.setText(leietaker.getNavn());
        txtKontakt.setText(leietaker.getKontaktPerson());
        txtAddr1.setText(leietaker.getAddr1());
        txtAddr2.setText(leietaker.getAddr2());
        txtPostnr.setText(leietaker.getPostnummer());
        txtPoststed.setText(leietaker.getPoststed());
        txtTelefon.setText(leietaker.getTelefonNummer());
        txtEpost.setText(leietaker.getEmail());
        chkVis.setSelected(leietaker.isVisIApp());

        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlButtons.add(btnOK);
        pnlButtons.add(btnCancel);
        btnOK.addActionListener(this);
        btnCancel.addActionListener(this);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(builder.getPanel(), BorderLayout.CENTER);
        getContentPane().add(pnlButtons, BorderLayout.SOUTH);
        // The close button is routed to cancel, so a new tenant is removed just as with Avbryt.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
    }

    /**
     * Shows the dialog later on the event thread, so a worker thread that calls this is not held
     * up while the user edits.
     */
    public void display() {
        pack();
        GuiUtil.centerOn(this, getOwner());
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setVisible(true);
            }
        });
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnOK) {
            try {
                // On failure the dialog stays open with the user's text, while save has already
                // reset the model object.
                save();
                dispose();
            } catch (DatabaseException ex) {
                GuiUtil.showError(this, ex);
            }
        } else {
            cancel();
        }
    }

    void save() throws DatabaseException {
        // The cached tenant gets its stored values back if the edits are not saved.
        DataObject stored = (DataObject) leietaker.clone();
        leietaker.setNavn(txtNavn.getText());
        leietaker.setKontaktPerson(txtKontakt.getText());
        leietaker.setAddr1(txtAddr1.getText());
        leietaker.setAddr2(txtAddr2.getText());
        leietaker.setPostnummer(txtPostnr.getText());
        leietaker.setPoststed(txtPoststed.getText());
        leietaker.setTelefonNummer(txtTelefon.getText());
        leietaker.setEmail(txtEpost.getText());
        leietaker.setVisIApp(chkVis.isSelected());
        // Marks success, so the finally block restores the values only on failure and still lets
        // the exception reach actionPerformed.
        boolean saved = false;
        try {
            leietaker.validate();
            leietaker.save();
            saved = true;
        } finally {
            if (!saved) {
                // Both a validation failure and a save failure end up here.
                leietaker.update(stored);
            }
        }
        // Reached only after a successful save, so the cache is resynced with stored values only.
        OrdreCache.getInstance().synch();
    }

    private void cancel() {
        // The dialog closes before the delete, so an error from a failed delete is shown without
        // the dialog.
        dispose();
        if (isNew) {
            try {
                // Runs on the calling thread, so the event thread waits for the delete and the
                // cache resync.
                leietaker.delete();
                OrdreCache.getInstance().synch();
            } catch (DatabaseException ex) {
                GuiUtil.showError(ex);
            }
        }
    }
}
