/*
 * Modal dialog that creates, edits or deletes the one top-tour show held by TopTourShowManager.
 * The constructor takes the manager's current show and offers to start fresh if that show's date
 * has passed. It fills the start and finish fields from the show and loads the price categories on
 * a background thread, then hands them to the table on the event thread. OK either builds a new
 * order, show, three activities, category prices and show configuration, or rewrites the dates of
 * the existing order and show. Delete removes the order, activities, prices and show, but only
 * when no tickets are sold. Each database task runs inside a RunnableDialog and disposes this
 * dialog at the end, whether or not it failed.
 */
package com.dx.topptur;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.backend.models.ShowConfiguration;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.admin.SelectCategoryModel;
import com.dx.ebillett.models.Show;
import com.dx.efestival.model.Activity;
import com.dx.gui.DXTable;
import com.dx.gui.DateTimeField2;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.StripedScrollPane;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class CreateTopTourDialog extends JDialog implements ActionListener, ClipboardOwner {
    private JPanel main;
    private JButton btnOK;
    private JButton btnCancel;
    private JButton btnDelete;
    private JPanel pnlCategories;
    private JTextField txtUrl;
    private JButton btnCopyUrl;
    private DateTimeField2 dfStart;
    private DateTimeField2 dfFerdig;
    /**
     * Null while a new tour is being set up. actionPerformed uses this to choose between create
     * and update, and the delete task reads it without a null check.
     */
    private Show show;
    /**
     * Stays null until the background load in the constructor finishes; OK refuses to proceed
     * while it is null.
     */
    private SelectCategoryModel categoryModel;
    private DXTable  table;

    /**
     * The dialog is modal over the main frame. The UI must be built before anything below touches
     * main, dfStart, dfFerdig, txtUrl or pnlCategories.
     */
    public CreateTopTourDialog() throws HeadlessException {
        super(GuiUtil.getMainFrame(), "Opprett ny topptur", true);
        $$$setupUI$$$();
        show = TopTourShowManager.getInstance().getShow();
        main.setBorder(new EmptyBorder(3,3,3,3));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(main, BorderLayout.CENTER);
        if (show != null) {
            // A show whose date lies before now is already over. Answering yes drops it, so the
            // dialog behaves as a create dialog and Delete is disabled. Answering no or closing
            // the prompt keeps it for editing.
            if (show.getDato().before(new Date())) {
                int resultat = JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(),
                    "Denne toppturen har vært, vil du opprette en ny?", "Opprette ny?", JOptionPane.YES_NO_OPTION);
                if (resultat == JOptionPane.YES_OPTION) {
                    show = null;
                }
            }
        }
        if (show != null) {
            dfStart.setDate(Util.merge(show.getDato(), show.getTidspunkt()));
            // The finish field uses the finished date when one is set. Otherwise it falls back to
            // the show date, so a show without a finished date appears to end on its start day at
            // its end time.
            if (show.getFinishedDate() == null) {
                dfFerdig.setDate(Util.merge(show.getDato(), show.getSlutt()));
            } else {
                dfFerdig.setDate(Util.merge(show.getFinishedDate(), show.getSlutt()));
            }
            setShowUrl(show);
        }
        // The dialog itself is passed as clipboard owner, which is why it implements
        // ClipboardOwner.
        btnCopyUrl.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(txtUrl.getText()), CreateTopTourDialog.this);
            }
        });
        // Delete is enabled only when an existing show is being edited, because the delete task
        // calls methods on show.
        btnDelete.setEnabled(show != null);

        table = new DXTable();
        pnlCategories.add(new StripedScrollPane(table));
        // Building SelectCategoryModel may raise DatabaseException, so it runs off the event
        // thread. The table wiring is posted back with invokeLater because Swing components must
        // be touched on that thread. When creating a new tour, select receives null.
        new Thread(new Runnable() {
            public void run() {
                try {
                    categoryModel = new SelectCategoryModel(null);
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            table.setModel(categoryModel);
                            categoryModel.configureTable(table);
                            categoryModel.select(show);
                        }
                    });
                } catch (DatabaseException e) {
                    // If the load fails, categoryModel is never assigned, so OK keeps showing the
                    // not-loaded warning for the life of the dialog.
                    GuiUtil.showError(e);
                }
            }
        }).start();

        btnOK.addActionListener(this);
        btnCancel.addActionListener(this);
        btnDelete.addActionListener(this);
    }

    /**
     * Builds the participant link from the current connection's partner id and the show id. The
     * show must already have an id, which is why the create path calls this only after
     * show.create() and show.save().
     */
    private void setShowUrl(Show show) {
        txtUrl.setText(String.format("https://checkout.tickets.example/eb_deltaker.php?p_id=%d&frs_id=%d",
            Connection.getInstance().getPartner().getPartnerID(), show.getShowID()));
    }

    /**
     * Shows the dialog at a fixed 550 by 400 size, centred. Because the dialog is modal,
     * setVisible blocks the caller until the dialog is disposed.
     */
    public void display() {
        setSize(550, 400);
        GuiUtil.center(this);
        setVisible(true);
    }

    /**
     * Dispatches on the event source. Cancel closes, OK creates or updates depending on whether
     * show is null, and any other source (only btnDelete is left) deletes.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnCancel) {
            dispose();
        } else if (e.getSource() == btnOK) {
            // Prevents the create and update tasks from calling save on a category model that has
            // not loaded yet.
            if (categoryModel == null) {
                JOptionPane.showMessageDialog(this, "Prisene er ikke lastet ennå.", "Vent",
                    JOptionPane.WARNING_MESSAGE);
                return;
            }
            // Create path. Every row for the new tour is written from inside one background task.
            if (show == null) {
                new RunnableDialog(this, "Oppretter topptur", "Oppretter topptur", new RunnableTask() {
                    public void run() {
                        try {
                            // The title uses the year of the moment the tour is created, not the
                            // year of the start field. A tour created late in one year for a start
                            // early the next is titled with the earlier year.
                            Date now = new Date();
                            GregorianCalendar cal = new GregorianCalendar();
                            cal.setTime(now);
                            int year = cal.get(Calendar.YEAR);
                            String title = String.format("Topptur %d", year);
                            // The order is saved first so that its id exists for the show and the
                            // three activities to reference.
                            Ordre ordre = DataObject.create(Ordre.class);
                            ordre.setFrom(Util.ensureDate(dfStart.getDate()));
                            // Same one-day extension past the finish date as in the update path
                            // below.
                            ordre.setTo(Util.add(Util.ensureDate(dfFerdig.getDate()), Calendar.DATE, 1));
                            ordre.setName(title);
                            ordre.save();

                            // Each date-time field is passed to both Util.ensureDate and
                            // Util.ensureTime, and the two results are stored separately as the
                            // show's date and time columns.
                            Show show = new Show(Util.ensureDate(dfStart.getDate()));
                            show.setTidspunkt(Util.ensureTime(dfStart.getDate()));
                            show.setFinishedDate(Util.ensureDate(dfFerdig.getDate()));
                            show.setSlutt(Util.ensureTime(dfFerdig.getDate()));
                            // Each nullOut call works on the result of the previous one, so all
                            // four fields are cleared from the same captured value of now, which
                            // is also the moment used for the title year.
                            Date start = Util.nullOut(now, Calendar.HOUR);
                            start = Util.nullOut(start, Calendar.MINUTE);
                            start = Util.nullOut(start, Calendar.SECOND);
                            start = Util.nullOut(start, Calendar.MILLISECOND);
                            show.setStartSalg(start);
                            // create() is called before the descriptive fields are set, and save()
                            // stores them afterwards. getShowID() is read only after both, by
                            // setShowUrl and the activities.
                            show.create();
                            show.setTittel(title);
                            show.setRegistration(true);
                            show.setSal("Bodø");
                            show.setHeading("BOT");
                            show.setKladd(false);
                            show.setTotalt(10000);
                            show.setOrdreID(ordre.getOrdreID());
                            show.save();
                            show.setCategoryID(TopTourConstants.DELTAKER_KATEGORI_ID);
                            setShowUrl(show);

                            // Three activities are tied to the new order and show. Each is
                            // created, given the show id and a name, and all three are saved
                            // together after the last one is built.
                            Activity treeTopTour = new Activity();
                            treeTopTour.setOrdreId(ordre.getOrdreID());
                            treeTopTour.create();
                            treeTopTour.setFrsId(show.getShowID());
                            treeTopTour.setNavn("3 topper");
                            Activity sevenTopTour = new Activity();
                            sevenTopTour.setOrdreId(ordre.getOrdreID());
                            sevenTopTour.create();
                            sevenTopTour.setFrsId(show.getShowID());
                            sevenTopTour.setNavn("7 topper");
                            Activity brutt = new Activity();
                            brutt.setOrdreId(ordre.getOrdreID());
                            brutt.create();
                            brutt.setFrsId(show.getShowID());
                            brutt.setNavn("Brutt");

                            treeTopTour.save();
                            sevenTopTour.save();
                            brutt.save();

                            // Attaches the prices chosen in the table to the new show before
                            // saving them.
                            categoryModel.setShow(show);
                            categoryModel.save();

                            // Adds a per-show configuration entry with the key paamelding set to
                            // true, built from the saved show.
                            ShowConfiguration configuration = new ShowConfiguration(show);
                            configuration.setValue("paamelding", true);
                            configuration.save();

                            // Publishing the show to the manager means a dialog opened later reads
                            // it through getShow and starts in edit mode.
                            TopTourShowManager.getInstance().setShow(show);
                        } catch (Exception ex) {
                            GuiUtil.showError(ex);
                        }
                        // Disposal follows the try block, so the dialog also closes after an
                        // error, once the error has been shown.
                        CreateTopTourDialog.this.dispose();
                    }
                }, true);
            } else {
                // Editing a tour whose date has passed needs an extra confirmation. Any answer
                // other than yes, including closing the prompt, returns without saving.
                if (show.getDato().before(new Date())) {
                    int result = JOptionPane.showConfirmDialog(this,
                        "Denne toppturen har allerede vært, er du HELT sikker på at du vil endre på denne???",
                        "SIKKER?", JOptionPane.YES_NO_OPTION);
                    if (result != JOptionPane.YES_OPTION) {
                        return;
                    }
                }
                new RunnableDialog(this, "Lagrer", "Lagrer topptur", new RunnableTask() {
                    public void run() {
                        try {
                            // The start field's date is used for both the order's from date and
                            // the show date, so the two stay aligned.
                            Date date = Util.ensureDate(dfStart.getDate());
                            // Only the first matching order is updated. If no order is found, the
                            // show is still saved with the new dates.
                            List<Ordre> ordrer = DataObject.load(Ordre.class, "select * from ordre where id = ?", show.getOrdreID());
                            if (ordrer != null && ordrer.size() > 0) {
                                Ordre ordre = ordrer.get(0);
                                ordre.setFrom(date);
                                // The order period here runs from the start date to one day after
                                // the finish date. A finish of 10 June gives an order ending 11 June.
                                ordre.setTo(Util.add(Util.ensureDate(dfFerdig.getDate()), Calendar.DATE, 1));
                                ordre.save();
                            }
                            show.setDato(date);
                            show.setTidspunkt(Util.ensureTime(dfStart.getDate()));
                            show.setFinishedDate(Util.ensureDate(dfFerdig.getDate()));
                            show.setSlutt(Util.ensureTime(dfFerdig.getDate()));
                            show.save();
                            // Saves price edits through the same model on which select(show) was
                            // called in the constructor.
                            categoryModel.save();
                        } catch (Exception ex) {
                            GuiUtil.showError(ex);
                        }
                        CreateTopTourDialog.this.dispose();
                    }
                }, true);
            }
        } else {
            // Delete path. The ticket count runs before any confirmation, so a tour with sales is
            // refused without asking.
            new RunnableDialog(this, "Sletter", "Sletter topptur", new RunnableTask() {
                public void run() {
                    try {
                        int tickets = Database.count("select count(*) from ixshow_tickets where show_id = ?", show.getShowID());
                        if (tickets > 0) {
                            JOptionPane.showMessageDialog(GuiUtil.getMainFrame(),
                                "Det er solgt billetter på denne toppturen. Kan ikke slettes.",
                                "Kan ikke slette", JOptionPane.ERROR_MESSAGE);
                        } else {
                            int result = JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(),
                                "Vil du virkelig slette topptur?", "Slette", JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE);
                            if (result == JOptionPane.YES_OPTION) {
                                // Removes the order, the activities, the prices and then the show
                                // itself. After that the manager's connect() is called.
                                Database.execute("delete from ordre where id = ?", show.getOrdreID());
                                Database.execute("delete from aktivitet where frs_id = ?", show.getShowID());
                                Database.execute("delete from ixshow_prices where show_id = ?", show.getShowID());
                                show.delete();
                                TopTourShowManager.getInstance().connect();
                            }
                        }
                    } catch (Exception ex) {
                        GuiUtil.showError(ex);
                    }
                    // The dialog closes after a refusal, a no answer or an error alike.
                    CreateTopTourDialog.this.dispose();
                }
            }, true);
        }
    }

    /**
     * Required by ClipboardOwner; losing clipboard ownership needs no action here.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }

    /**
     * Builds the form. The dates panel sits in row 1, the link field with its copy button in row
     * 3, the prices panel in the growing row 6, and the right-aligned button row in row 8. In the
     * button panel, Delete is in column 7, separated from OK and Cancel by a fixed 10px column 5.
     */
    private void $$$setupUI$$$() {
        main = new JPanel();
        main.setLayout(new FormLayout("fill:d:noGrow,fill:max(d;4px):grow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:p:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:noGrow,center:d:grow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        final JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:10px:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow"));
        main.add(buttonPanel, new CellConstraints(1, 8, 2, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        btnOK = new JButton();
        btnOK.setText("OK");
        buttonPanel.add(btnOK, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        btnCancel = new JButton();
        btnCancel.setText("Avbryt");
        buttonPanel.add(btnCancel, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        btnDelete = new JButton();
        btnDelete.setText("Slett");
        buttonPanel.add(btnDelete, new CellConstraints(7, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        pnlCategories = new JPanel();
        pnlCategories.setLayout(new BorderLayout(0, 0));
        main.add(pnlCategories, new CellConstraints(1, 6, 4, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        pnlCategories.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Priser", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JPanel datePanel = new JPanel();
        datePanel.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:noGrow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:noGrow"));
        main.add(datePanel, new CellConstraints(2, 1, 3, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        datePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Dato og klokkeslett", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        dfStart = new DateTimeField2();
        datePanel.add(dfStart, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblStart = new JLabel();
        lblStart.setText("Start");
        datePanel.add(lblStart, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblFerdig = new JLabel();
        lblFerdig.setText("Ferdig");
        datePanel.add(lblFerdig, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        dfFerdig = new DateTimeField2();
        datePanel.add(dfFerdig, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtUrl = new JTextField();
        main.add(txtUrl, new CellConstraints(2, 3, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        btnCopyUrl = new JButton();
        btnCopyUrl.setText("Kopier");
        main.add(btnCopyUrl, new CellConstraints(4, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * Returns the same root panel that the constructor places in the content pane.
     */
    public JComponent $$$getRootComponent$$$() {
        return main;
    }
}
