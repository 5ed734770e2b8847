/*
 * The constructor records the show's seat state as it was loaded (whether sete_salg rows exist,
 * which seats are taken out, and the hall ID), so save can compare the edited state with it. The
 * hall combo, the numbered-seats box and SalEditorDialog all feed removedSeats, and updateSeats
 * derives the seat count from it. Lagre runs save on a worker thread in a fixed order: show
 * fields, then categories, then saveSeats, which chooses among the delete, remove and create calls
 * on the server, and last a ShowCache resync.
 */
package com.dx.ebillett.backend;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.backend.models.OrdreCache;
import com.dx.ebillett.backend.models.SalCache;
import com.dx.ebillett.backend.models.ShowCache;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.admin.SelectCategoryModel;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.ShowType;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.SoldSeat;
import com.dx.ebillett.seats.SeatStatus;
import com.dx.gui.DateField;
import com.dx.gui.NumberTextField;
import com.dx.gui.TimeField;
import com.dx.net.RemoteHttpProxy;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * The show editor of the Backend: the show's fields, its hall (with seats taken out through
 * SalEditorDialog), its order and its price categories. Lagre writes ixshow/ixshow_sale, the
 * categories (ixshow_prices) and the seat rows (sete_salg, on the server through
 * BackendRemoteInterface). A new show is already inserted by its caller, so Avbryt on a new one
 * deletes it again. The constructor loads the data and opens the frame.
 */
public class EditShowPanel extends DXInternalFrame implements ActionListener {

    private final Show show;
    private final boolean isNew;
    final JTextField txtTittel = new JTextField(30);
    final JTextField txtHeading = new JTextField();
    final DateField dfDato = new DateField();
    final TimeField tfStart = new TimeField();
    final TimeField tfSlutt = new TimeField();
    final JComboBox cmbSal = new JComboBox();
    final JCheckBox chkSeats = new JCheckBox("Nummererte plasser");
    private final JButton btnSal = new JButton("Endre sal...");
    final NumberTextField txtAntall = new NumberTextField(NumberTextField.INTEGER);
    final JTextField txtAlder = new JTextField();
    final JTextField txtInfo = new JTextField();
    final JComboBox cmbType = new JComboBox();
    private final JLabel lblOrdre = new JLabel();
    private final JButton btnOrdre = new JButton("Velg ordre...");
    final DateField dfStartSalg = new DateField();
    final JCheckBox chkKladd = new JCheckBox("Kladd (ikke i salg)");
    final JCheckBox chkReservasjoner = new JCheckBox("Reservasjoner");
    final JCheckBox chkRegistrering = new JCheckBox("Påmelding");
    final JCheckBox chkMail = new JCheckBox("Krev epost");
    final JTextArea txtNote = new JTextArea(4, 30);
    final SelectCategoryModel categoryModel;
    private final JButton btnOK = new JButton("Lagre");
    private final JButton btnCancel = new JButton("Avbryt");
    /** Seats of the hall that are taken out of sale for this show. */
    final List<Seat> removedSeats = new ArrayList<Seat>();
    /**
     * Taken-out seats as loaded. They are restored into removedSeats when the loaded hall is
     * selected again, and saveSeats compares against them to skip a remote call when nothing
     * changed.
     */
    private final List<Seat> loadedRemovedSeats;
    /**
     * Hall version the show had when opened; saving with another one means fresh seat rows.
     */
    private final long loadedSalID;
    /**
     * Whether sete_salg rows existed when the editor opened; only then are rows deleted or changed
     * instead of created.
     */
    private final boolean hadSeatRows;
    /**
     * Stays as loaded, possibly null, until the user picks another; a null order leaves the show's
     * order fields untouched on save.
     */
    private Ordre ordre;

    public EditShowPanel(Show show, boolean isNew) throws DatabaseException {
        super(isNew ? "Ny forestilling" : "Endre forestilling", true, true, true, false);
        this.show = show;
        this.isNew = isNew;
        loadedSalID = show.getSalID();
        // A show without an ID has no rows to count, so the count query is skipped.
        hadSeatRows = show.getShowID() != null
                && Database.count("select count(*) from sete_salg where show_id = ?", show.getShowID()) > 0;
        // Seats whose sete_salg status maps from SeatStatus.REMOVED are the ones out of sale for
        // this show.
        removedSeats.addAll(DataObject.load(Seat.class,
                "select Sete.* from Sete, sete_salg where sete_salg.show_id = ? and Sete.id = sete_salg.sete_id and sete_salg.status = ?",
                show.getShowID(), SoldSeat.mapStatus(SeatStatus.REMOVED)));
        loadedRemovedSeats = new ArrayList<Seat>(removedSeats);
        ordre = OrdreCache.getInstance().getOrdre(show);

        // The first item is a plain string, so getSalVersjon returns null for it and the show is
        // saved without a hall.
        cmbSal.addItem("(ingen sal)");
        for (Sal sal : SalCache.getInstance().getSaler()) {
            List<SalVersjon> versjoner = SalCache.getInstance().getSalversjoner(sal);
            // One item per hall version, and a null version list adds nothing for that hall. The
            // item whose version ID equals the show's sal ID is preselected; if none matches, the
            // placeholder stays selected.
            for (int i = 0; versjoner != null && i < versjoner.size(); i++) {
                SalItem item = new SalItem(sal, versjoner.get(i));
                cmbSal.addItem(item);
                if (item.versjon.getId() == show.getSalID()) {
                    cmbSal.setSelectedItem(item);
                }
            }
        }
        // Once tickets are sold or reserved the seat rows stay with their hall.
        cmbSal.setEnabled(show.getSolgt() + show.getReservert() == 0);
        // The numbered-seats box follows the hall combo, so neither can change once sales or
        // reservations exist.
        chkSeats.setEnabled(cmbSal.isEnabled());
        // The empty first item means no type, which save stores as 0.
        cmbType.addItem("");
        for (ShowType type : DataObject.load(ShowType.class, "select * from eb_arrangements_type where partner_id = ?",
                Connection.getInstance().getPartner().getPartnerID())) {
            cmbType.addItem(type);
            if (type.getId() == show.getShowTypeID()) {
                cmbType.setSelectedItem(type);
            }
        }

        txtTittel.setText(show.getTittel());
        txtHeading.setText(show.getHeading());
        dfDato.setDate(show.getDato());
        tfStart.setDate(show.getTidspunkt());
        tfSlutt.setDate(show.getSlutt());
        // A new show that already has a hall starts with numbered seats ticked.
        chkSeats.setSelected(show.hasSeats() || (isNew && show.getSalID() > 0));
        txtAntall.setValue(show.getTotalt());
        txtAlder.setText(show.getAlder());
        txtInfo.setText(show.getBillettInfo());
        dfStartSalg.setAllowNull(true);
        dfStartSalg.setDate(show.getStartSalg());
        chkKladd.setSelected(show.isKladd());
        chkReservasjoner.setSelected(show.isReservations());
        chkRegistrering.setSelected(show.hasRegistration());
        chkMail.setSelected(show.isMailRequired());
        txtNote.setText(show.getNote());
        txtNote.setLineWrap(true);
        updateOrdre();

        // Only when InternalModel has been initialised; save later reloads the show's categories
        // there under the same condition.
        if (InternalModel.isInitialized()) {
            InternalModel.getInstance().ensureShowExists(show);
        }
        categoryModel = new SelectCategoryModel(null);
        JTable categoryTable = new JTable(categoryModel);
        categoryModel.configureTable(categoryTable);
        // Queued after the model's own loading of the standard categories.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                categoryModel.select(EditShowPanel.this.show);
            }
        });

        // Column 5 holds the trailing buttons (Endre sal, Velg ordre), and fields appended with
        // span 3 reach across it.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:pref, 4dlu, fill:120dlu:grow, 4dlu, pref"));
        builder.setDefaultDialogBorder();
        builder.append("Tittel", txtTittel, 3);
        builder.append("Overskrift", txtHeading, 3);
        builder.append("Dato", dfDato);
        builder.nextLine();
        builder.append("Fra kl", tfStart);
        builder.nextLine();
        builder.append("Til kl", tfSlutt);
        builder.nextLine();
        builder.append("Sal", cmbSal, btnSal);
        builder.append("", chkSeats);
        builder.nextLine();
        builder.append("Antall", txtAntall);
        builder.nextLine();
        builder.append("Aldersgrense", txtAlder);
        builder.nextLine();
        builder.append("Info", txtInfo, 3);
        builder.append("Type", cmbType);
        builder.nextLine();
        builder.append("Ordre", lblOrdre, btnOrdre);
        builder.append("Start salg", dfStartSalg);
        builder.nextLine();
        builder.append("", chkKladd);
        builder.nextLine();
        builder.append("", chkReservasjoner);
        builder.nextLine();
        builder.append("", chkRegistrering);
        builder.nextLine();
        builder.append("", chkMail);
        builder.nextLine();
        builder.append("Omtale", new JScrollPane(txtNote), 3);

        JScrollPane categories = new JScrollPane(categoryTable);
        categories.setBorder(javax.swing.BorderFactory.createTitledBorder("Kategorier"));
        categories.setPreferredSize(new java.awt.Dimension(400, 300));
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(builder.getPanel()), categories);
        split.setResizeWeight(0.4);

        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlButtons.add(btnOK);
        pnlButtons.add(btnCancel);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(split, BorderLayout.CENTER);
        getContentPane().add(pnlButtons, BorderLayout.SOUTH);

        btnOK.addActionListener(this);
        btnCancel.addActionListener(this);
        btnSal.addActionListener(this);
        btnOrdre.addActionListener(this);
        cmbSal.addActionListener(this);
        chkSeats.addActionListener(this);
        // Sets the button states and, with numbered seats, overwrites the loaded total with the
        // hall's seats less the loaded taken-out seats before the frame shows.
        updateSeats();
        // The frame's close button goes through cancel, so a new show is deleted just as with
        // Avbryt.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameClosing(InternalFrameEvent e) {
                cancel();
            }
        });

        display(1000, 620, true);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnOK) {
            // Disabled while saving so a second press cannot start a second save. It is re-enabled
            // on the event thread only when saving fails, since success disposes the frame.
            btnOK.setEnabled(false);
            new Thread(new Runnable() {
                public void run() {
                    try {
                        LoadingPage.getInstance().showLoading("Lagrer forestilling");
                        save();
                        dispose();
                    } catch (Exception ex) {
                        GuiUtil.showError(ex);
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                btnOK.setEnabled(true);
                            }
                        });
                    } finally {
                        LoadingPage.getInstance().dispose();
                    }
                }
            }).start();
        } else if (e.getSource() == btnCancel) {
            cancel();
        } else if (e.getSource() == btnSal) {
            // The dialog is handed the selected version and the current removedSeats, and it
            // reports the result through updateRemovedSeats.
            new SalEditorDialog(this, getSalVersjon(), removedSeats);
        } else if (e.getSource() == btnOrdre) {
            // Uses the date in the field, or the show's stored date while the field is empty. A
            // null result (no choice) keeps the current order.
            Ordre o = new SelectOrdreDialog(dfDato.getDate() != null ? dfDato.getDate() : show.getDato()).getOrdre();
            if (o != null) {
                ordre = o;
                updateOrdre();
            }
        } else {
            // Reached for cmbSal and chkSeats. Picking a hall on a new show also ticks numbered
            // seats.
            if (e.getSource() == cmbSal && isNew && getSalVersjon() != null) {
                chkSeats.setSelected(true);
            }
            // Any hall change or seat toggle resets the taken-out seats. Selecting the loaded
            // hall, or toggling the box while it is selected, brings back the loaded set; any
            // other hall starts empty.
            removedSeats.clear();
            if (getSalVersjon() != null && getSalVersjon().getId() == loadedSalID) {
                removedSeats.addAll(loadedRemovedSeats);
            }
            updateSeats();
        }
    }

    /**
     * Called by SalEditorDialog when its OK is pressed, with the seats now taken out.
     */
    public void updateRemovedSeats(HashSet<Seat> seats) {
        removedSeats.clear();
        removedSeats.addAll(seats);
        updateSeats();
    }

    private SalVersjon getSalVersjon() {
        Object item = cmbSal.getSelectedItem();
        return item instanceof SalItem ? ((SalItem) item).versjon : null;
    }

    /**
     * With numbered seats the number for sale is the hall's seats less those taken out.
     */
    private void updateSeats() {
        boolean seated = chkSeats.isSelected() && getSalVersjon() != null;
        btnSal.setEnabled(seated);
        txtAntall.setEnabled(!seated);
        if (seated) {
            // Example: a version with 200 seats and 6 taken out gives 194. Without numbered seats
            // the field stays editable and keeps what was typed.
            txtAntall.setValue(SalCache.getInstance().getNumberOfSeats(getSalVersjon()) - removedSeats.size());
        }
    }

    private void updateOrdre() {
        lblOrdre.setText(ordre == null ? "" : ordre.getOrdreNummer() + " " + ordre.getName());
    }

    void save() throws Exception {
        SalVersjon sal = getSalVersjon();
        show.setTittel(txtTittel.getText());
        show.setHeading(txtHeading.getText());
        show.setDato(dfDato.getDate());
        show.setTidspunkt(tfStart.getDate());
        show.setSlutt(tfSlutt.getDate());
        // An end past midnight finishes the day after.
        show.setFinishedDate(Util.ensureDate(show.getSlutt()));
        // 0 stands for no hall, the value the name rule below compares loadedSalID with.
        show.setSalID(sal == null ? 0 : sal.getId());
        // Tickets print the hall name, so it is never null; a show that had no hall keeps the name typed in earlier.
        show.setSal(sal != null ? ((SalItem) cmbSal.getSelectedItem()).sal.getName() : loadedSalID == 0 && show.getSal() != null ? show.getSal() : "");
        // Numbered seats need a hall, so a ticked box with the placeholder selected saves a show
        // without seats. saveSeats relies on this, because it reads sal only when hasSeats is
        // true.
        show.setSeats(chkSeats.isSelected() && sal != null);
        Number antall = txtAntall.getValue();
        // An empty count field saves 0.
        show.setAntall(antall == null ? 0 : antall.intValue());
        show.setAlder(txtAlder.getText());
        show.setBillettInfo(txtInfo.getText());
        show.setShowTypeID(cmbType.getSelectedItem() instanceof ShowType ? ((ShowType) cmbType.getSelectedItem()).getId() : 0);
        // With no order chosen, the show keeps whatever order fields it already had.
        if (ordre != null) {
            show.setOrdreID(ordre.getOrdreID());
            show.setOrdreNummer(ordre.getOrdreNummer());
            show.setLeietakerNr(ordre.getLeietakerID());
        }
        show.setStartSalg(dfStartSalg.getDate());
        show.setKladd(chkKladd.isSelected());
        show.setReservations(chkReservasjoner.isSelected());
        show.setRegistration(chkRegistrering.isSelected());
        show.setMailRequired(chkMail.isSelected());
        show.setNote(txtNote.getText());
        show.validate();
        show.save();

        // Categories are saved after the show row and before the seat rows, so an exception here
        // leaves the show saved but its seat rows unchanged.
        categoryModel.setShow(show);
        categoryModel.save();
        categoryModel.clearChanges();

        saveSeats(sal);
        if (InternalModel.isInitialized()) {
            InternalModel.getInstance().reloadCategories(show);
        }
        // The resync comes last so other views pick up the show, its categories and its seat rows
        // together.
        ShowCache.getInstance().sync();
    }

    /**
     * The seat rows of the show follow its hall: a new hall gets fresh rows, the same hall keeps
     * its rows and only the seats taken out change.
     */
    private void saveSeats(SalVersjon sal) throws Exception {
        // Example with loaded hall 5 and existing rows: unticking seats deletes the rows;
        // switching to hall 7 deletes them and creates rows for 7; staying on 5 calls removeSeats
        // only if the taken-out set differs. Without earlier rows, a seated show always gets
        // createSeats.
        BackendRemoteInterface remote = RemoteHttpProxy.getInstance(BackendRemoteInterface.class);
        // The || stops before sal is read when the show has no seats, and a seated show always has
        // a hall, so sal is never null here.
        if (hadSeatRows && (!show.hasSeats() || sal.getId() != loadedSalID)) {
            remote.deleteSeats(show);
        }
        if (show.hasSeats()) {
            if (hadSeatRows && sal.getId() == loadedSalID) {
                // Compared as sets, so neither order nor duplicates count; when the sets differ,
                // the full current list is sent with the user name.
                if (!new HashSet<Seat>(removedSeats).equals(new HashSet<Seat>(loadedRemovedSeats))) {
                    remote.removeSeats(show, new ArrayList<Seat>(removedSeats), Connection.getInstance().getAccessToken().getUsername());
                }
            } else {
                // Fresh rows are created with the taken-out seats passed along, so those seats are
                // out of sale from the start.
                remote.createSeats(show, sal, new ArrayList<Seat>(removedSeats));
            }
        }
    }

    private void cancel() {
        // The frame closes at once, while the delete of a new show runs on its own thread and
        // reports any failure in an error dialog.
        dispose();
        if (isNew) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        show.delete();
                        ShowCache.getInstance().sync();
                    } catch (DatabaseException ex) {
                        GuiUtil.showError(ex);
                    }
                }
            }).start();
        }
    }

    /**
     * A combo item pairing a hall with one of its versions; getSalVersjon and save read the two
     * parts back, and the label joins the hall name and version description.
     */
    private static class SalItem {
        private final Sal sal;
        private final SalVersjon versjon;

        SalItem(Sal sal, SalVersjon versjon) {
            this.sal = sal;
            this.versjon = versjon;
        }

        @Override
        public String toString() {
            return sal.getName() + " - " + versjon.getDescription();
        }
    }
}
