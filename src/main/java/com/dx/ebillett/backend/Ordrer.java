/*
 * Edits one Ordre in a modal dialog. init fills the detail page, tenant list, status and minutes
 * from the order, and Lagre copies them back, validates, saves and resyncs OrdreCache. Avbryt and
 * the window's close button share one cancel path, which for a new order also deletes the row and
 * resyncs. A DatabaseException on saving leaves the dialog open with an error, so the user can
 * correct the input and try again. display sizes and centres the dialog before queuing it to
 * become visible.
 */
package com.dx.ebillett.backend;

import com.dx.common.GuiUtil;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Leietaker;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.backend.models.OrdreCache;
import com.dx.ekultur.OrdreDetailPage;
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
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Editor dialog for one order: name, dates and note (the OrdreDetailPage), tenant, status and the
 * default show length. Lagre validates, writes and syncs OrdreCache. A new order is already
 * inserted by NyOrdreAction, so Avbryt on a new one deletes that row again.
 */
public class Ordrer extends JDialog implements ActionListener {

    private final Ordre ordre;
    private final boolean isNew;
    final OrdreDetailPage detailPage = new OrdreDetailPage();
    final JComboBox cmbLeietaker = new JComboBox();
    final JComboBox cmbStatus = new JComboBox(Ordre.Status.values());
    /**
     * Starts at 60 and allows 0 to 1440 minutes (24 * 60) in steps of 5; init replaces the start
     * value with the order's own.
     */
    final JSpinner spnMinutes = new JSpinner(new SpinnerNumberModel(60, 0, 24 * 60, 5));
    private final JButton btnOK = new JButton("Lagre");
    private final JButton btnCancel = new JButton("Avbryt");

    public Ordrer(Frame owner, Ordre ordre, boolean isNew) {
        super(owner, isNew ? "Ny ordre" : "Endre ordre", true);
        this.ordre = ordre;
        this.isNew = isNew;
        init();
    }

    public Ordrer(Dialog owner, Ordre ordre, boolean isNew) {
        super(owner, isNew ? "Ny ordre" : "Endre ordre", true);
        this.ordre = ordre;
        this.isNew = isNew;
        init();
    }

    private void init() {
        // The detail page is filled from the order here and written back in save through
        // saveValues.
        detailPage.select(ordre);

        // The first entry stands for no tenant.
        cmbLeietaker.addItem("");
        ArrayList<Leietaker> leietakere = OrdreCache.getInstance().getLeietakere();
        for (Leietaker l : leietakere) {
            cmbLeietaker.addItem(new LeietakerItem(l));
            // A tenant matches when its number equals the order's tenant id. With no match, the
            // empty first entry stays selected, because the combo box selects the first item added
            // to it.
            if (l.getLeietakerNR() == ordre.getLeietakerID()) {
                cmbLeietaker.setSelectedIndex(cmbLeietaker.getItemCount() - 1);
            }
        }
        cmbStatus.setSelectedItem(ordre.getStatus());
        spnMinutes.setValue(ordre.getShowMinutes());

        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:pref, 4dlu, fill:160dlu:grow"));
        builder.setDefaultDialogBorder();
        builder.append("Ordrenummer", new javax.swing.JLabel(ordre.getOrdreNummer()));
        builder.append("Leietaker", cmbLeietaker);
        builder.append("Status", cmbStatus);
        builder.append("Minutter per forestilling", spnMinutes);

        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlButtons.add(btnOK);
        pnlButtons.add(btnCancel);
        btnOK.addActionListener(this);
        btnCancel.addActionListener(this);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(builder.getPanel(), BorderLayout.NORTH);
        getContentPane().add(detailPage.getComponent(), BorderLayout.CENTER);
        getContentPane().add(pnlButtons, BorderLayout.SOUTH);
        // Closing from the title bar goes through cancel, so a new order is deleted the same way
        // as with Avbryt.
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
        setSize(560, 480);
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
                save();
                // The dialog closes only after save returns; on a DatabaseException it stays open
                // with the user's input.
                dispose();
            } catch (DatabaseException ex) {
                GuiUtil.showError(this, ex);
            }
        } else {
            cancel();
        }
    }

    void save() throws DatabaseException {
        detailPage.saveValues();
        Object item = cmbLeietaker.getSelectedItem();
        // The empty entry is a String, not a LeietakerItem, so choosing it stores -1 for no
        // tenant.
        ordre.setLeietakerID(item instanceof LeietakerItem ? ((LeietakerItem) item).leietaker.getLeietakerNR() : -1);
        ordre.setStatus((Ordre.Status) cmbStatus.getSelectedItem());
        ordre.setShowMinutes(((Number) spnMinutes.getValue()).intValue());
        // validate runs before save, so an order it rejects is not written; synch afterwards
        // brings the cache in line with the database.
        ordre.validate();
        ordre.save();
        OrdreCache.getInstance().synch();
    }

    private void cancel() {
        // Disposing first means the dialog closes even when the delete below fails.
        dispose();
        if (isNew) {
            try {
                // Only a new order is deleted: NyOrdreAction has already inserted it, so skipping
                // this would keep an order the user cancelled.
                ordre.delete();
                OrdreCache.getInstance().synch();
            } catch (DatabaseException ex) {
                GuiUtil.showError(ex);
            }
        }
    }

    /**
     * Wraps a tenant so the combo box shows its name through toString, while save can still read
     * the tenant back.
     */
    private static class LeietakerItem {
        private final Leietaker leietaker;

        LeietakerItem(Leietaker leietaker) {
            this.leietaker = leietaker;
        }

        @Override
        public String toString() {
            return leietaker.getNavn();
        }
    }
}
