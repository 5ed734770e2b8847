/*
 * Shows a read-only detail page for one transport activity: a titled form on the left with its
 * name, date, start and end time, from and to places, passenger and cargo counts and description,
 * and on the right a table of the vehicle/driver rows that carry it out. select fills the labels
 * and asks TransportFulfillmentTableModel to load the rows on a background thread, and
 * objectChanged and objectDeleted reuse select when the shown activity is touched. deleteSelected
 * and the selection getters read the table's current row, so callers act on whatever row the user
 * has picked.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.efestival.model.ActivityPerson;
import com.dx.efestival.model.TransportActivity;
import com.dx.efestival.model.TransportFulfillment;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXTable;
import com.dx.gui.StripedScrollPane;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.FocusListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Description: Detaljside med del av informasjonen i en transportaktivitet og en tabell med
 * kjøretøy/sjåfører som implementerer transportaktiviteten.
 *
 **/
public class TransportFulfillDetailPane implements DetailPage<TransportActivity> {
    private DateFormat dateFormat;
    private DateFormat timeFormat;
    private JPanel main;
    private JLabel lblMission;
    private JLabel lblDate;
    private JLabel lblKlFrom;
    private JLabel lblKlTo;
    private JLabel lblFrom;
    private JLabel lblTo;
    private JTextPane txtDescription;
    private JPanel pnlFulfillment;
    private JLabel lblPassengers;
    private JLabel lblLoad;
    private EfestivalWindow window;
    private ArrayList<ChangeListener> listeners;
    private TransportFulfillmentTableModel model;
    private DXTable table;

    private TransportActivity transportActivity;
    
    /**
     * The generated layout method must run first, because it creates txtDescription,
     * pnlFulfillment and every label that the lines below and select use, and these fields are
     * null until then.
     */
    public TransportFulfillDetailPane() {
        $$$setupUI$$$();
        dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
        timeFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);        
        listeners = new ArrayList<ChangeListener>();
        
        txtDescription.setOpaque(false);
        txtDescription.setEditable(false);
        // Replaces the FormLayout set in $$$setupUI$$$ so the scroll pane added below without
        // constraints lands in BorderLayout's center and fills the titled panel.
        pnlFulfillment.setLayout(new BorderLayout());
        model = new TransportFulfillmentTableModel();
        table = new DXTable(model);
        // Column indexes follow TransportFulfillmentTableModel.getValueAt: 0 is the vehicle, 1 the
        // registration and 2 the driver name.
        table.configureColumn(0, "Bil", 200);
        table.configureColumn(1, "Kjennetegn", 80);
        table.configureColumn(2, "Sjåfør", 200);
        pnlFulfillment.add(new StripedScrollPane(table));
    }
    
    /**
     * Nothing on this page is editable, so validation always passes and saveValues, isChanged and
     * clearChanges have no state to act on.
     */
    public boolean validateValues() throws DatabaseException {
        return true;
    }

    public String getName() {
        return "Kjøretøy/sjåfører";
    }

    public JComponent getComponent() {
        return main;
    }

    /**
     * Keeps the activity for the equals checks in objectChanged and objectDeleted. The date and
     * the start time both come from getTidFra and the end time from getTidTil, each formatted in
     * the default locale's short style.
     */
    public void select(TransportActivity transportActivity) {
        this.transportActivity = transportActivity;
        if (transportActivity != null) {
            lblMission.setText(transportActivity.getNavn());
            lblDate.setText(dateFormat.format(transportActivity.getTidFra()));
            lblKlFrom.setText(timeFormat.format(transportActivity.getTidFra()));   
            lblKlTo.setText(timeFormat.format(transportActivity.getTidTil()));  
            lblFrom.setText(transportActivity.getFromLocation()); 
            lblTo.setText(transportActivity.getToLocation());
            lblPassengers.setText(String.valueOf(transportActivity.getPassengers()));
            lblLoad.setText(String.valueOf(transportActivity.getGoods()));
            txtDescription.setText(transportActivity.getBeskrivelse());
            // Starts a background query, so the table rows arrive after select has returned.
            model.load(transportActivity);
        } else {
            lblMission.setText(" ");
            lblDate.setText(" ");
            lblKlFrom.setText(" ");   
            lblKlTo.setText(" ");  
            lblFrom.setText(" "); 
            lblTo.setText(" ");
            lblMission.setText("");
            lblPassengers.setText("");
            lblLoad.setText("");
            txtDescription.setText("");
            // Empties the table and ends the model's DatabaseWatcher registration.
            model.clearAndRelease();
        }
    }

    public void saveValues() throws DatabaseException {

    }

    public String getAdditionalInformation() {
        return null;
    }

    public void setEfestivalWindow(EfestivalWindow window) {
        this.window = window;
    }

    /**
     * Does the same table teardown as the null branch of select, but the labels keep their text.
     */
    public void cleanup() {
        model.clearAndRelease();
    }

    public void changed(TransportActivity object) {

    }

    public boolean isChanged() {
        return false;
    }

    public void clearChanges() {

    }

    /**
     * Listeners are kept in registration order; a listener added twice is stored twice, and each
     * remove call drops only the first copy.
     */
    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Re-reads every field from the passed object only when it equals the one shown; changes to
     * other activities are ignored, and nothing happens while no activity is selected.
     */
    public void objectChanged(TransportActivity transportActivity) {
        if (this.transportActivity != null && this.transportActivity.equals(transportActivity)) {
            select(transportActivity);
        }
    }

    /**
     * Blanks the page through the null branch of select when the shown activity is the one
     * deleted.
     */
    public void objectDeleted(TransportActivity transportActivity) {
        if (this.transportActivity != null && this.transportActivity.equals(transportActivity)) {
            select(null);
        }
    }
    
    public boolean hasTableFocus() {
        return table.hasFocus();
    }
    
    /**
     * Needs a selected row. The row object is captured on the calling thread before the worker
     * starts, so a later change of selection does not change what gets deleted. The worker shows
     * the loading page, deletes from the database, queues the table removal on the event thread,
     * then asks DatabaseWatcher to reload fulfillments and activity persons. A DatabaseException
     * shows an error instead and leaves the row in the table. The loading page is disposed in
     * finally, whether or not the delete succeeded.
     */
    public void deleteSelected() {
        final TransportFulfillment transportFulfillment = model.get(table.getSelectedRow());
        new Thread(new Runnable() {
            public void run() {
                try {
                    LoadingPage.getInstance().showLoading("Sletter...");
                    transportFulfillment.delete();
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            model.remove(transportFulfillment);
                        }
                    });       
                    DatabaseWatcher.getInstance().reload(TransportFulfillment.class);
                    DatabaseWatcher.getInstance().reload(ActivityPerson.class);
                } catch (DatabaseException e) {
                    GuiUtil.showError(e);
                } finally {
                    LoadingPage.getInstance().dispose();
                }
            }
        }).start();
    }

    /**
     * Returns the selected row's vehicle text, or an empty string when no row is selected and
     * getSelectedRow is -1.
     */
    public String getDeleteDescription() {
        if (table.getSelectedRow() >= 0) {
            return model.get(table.getSelectedRow()).getVehicle();
        } else {
            return "";
        }
    }
    
    public void addTableFocusListener(FocusListener listener) {
        table.addFocusListener(listener);
    }

    /**
     * With no row selected this answers true instead of looking up a row.
     */
    public boolean isSelectedFullfilled() {
        if (table.getSelectedRow() >= 0) {
            return model.get(table.getSelectedRow()).isFullfilled();
        } else {
            return true;
        }
    }
   
    /**
     * Has no selection check of its own, so callers should first make sure a row is selected.
     */
    public TransportFulfillment getSelectedFullfillment() {
        return model.get(table.getSelectedRow());
    }

    /** Bygger opp komponentene i panelet.
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        // pnlMain splits into a fixed 250-pixel details column, a 4dlu gap and a growing column
        // for the fulfillment table, all in one row that takes the full height.
        final JPanel pnlMain;
        pnlMain = new JPanel();
        main = pnlMain;
        pnlMain.setLayout(new FormLayout("fill:250px:noGrow,left:4dlu:noGrow,fill:max(d;4px):grow", "fill:d:grow"));
        final JPanel pnlDetails;
        pnlDetails = new JPanel();
        // In the details grid, column 1 holds the bold captions and columns 3 and 5 hold the
        // values. Odd rows carry content and even rows are 2dlu gaps, except row 14, which leaves
        // 15dlu before the description in row 15, the only row that grows.
        pnlDetails.setLayout(new FormLayout("fill:74px:noGrow,left:7dlu:noGrow,fill:40px:noGrow,left:4dlu:noGrow,fill:70px:grow", "center:15px:noGrow,top:2dlu:noGrow,center:17px:noGrow,top:2dlu:noGrow,center:17px:noGrow,top:2dlu:noGrow,center:16px:noGrow,top:2dlu:noGrow,center:18px:noGrow,top:2dlu:noGrow,center:max(d;4px):noGrow,top:2dlu:noGrow,center:max(d;4px):noGrow,top:15dlu:noGrow,center:d:grow"));
        pnlMain.add(pnlDetails, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        pnlDetails.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Detaljer", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel lblTidspunkt;
        lblTidspunkt = new JLabel();
        final Font lblTidspunktFont;
        lblTidspunktFont = lblTidspunkt.getFont();
        // Derives a bold font of the same name and size from the label's default font; the null
        // check keeps the label unchanged when it has no font.
        if (lblTidspunktFont != null) {
            lblTidspunkt.setFont(new Font(lblTidspunktFont.getName(), Font.BOLD, lblTidspunktFont.getSize()));
        }
        lblTidspunkt.setText("Tidspunkt");
        pnlDetails.add(lblTidspunkt, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblOppdrag;
        lblOppdrag = new JLabel();
        final Font lblOppdragFont;
        lblOppdragFont = lblOppdrag.getFont();
        if (lblOppdragFont != null) {
            lblOppdrag.setFont(new Font(lblOppdragFont.getName(), Font.BOLD, lblOppdragFont.getSize()));
        }
        lblOppdrag.setText("Oppdrag");
        pnlDetails.add(lblOppdrag, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel missionLabel;
        missionLabel = new JLabel();
        lblMission = missionLabel;
        missionLabel.setText("");
        // Value labels span columns 3 to 5 (width 3), except the time, passenger and cargo labels,
        // which take a single cell.
        pnlDetails.add(missionLabel, new CellConstraints(3, 1, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel dateLabel;
        dateLabel = new JLabel();
        lblDate = dateLabel;
        dateLabel.setText("");
        pnlDetails.add(dateLabel, new CellConstraints(3, 3, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel klFromLabel;
        klFromLabel = new JLabel();
        lblKlFrom = klFromLabel;
        klFromLabel.setText(" ");
        // Row 5 has no caption: the start time sits in column 3 and the end time in column 5,
        // under the Tidspunkt row that shows the date.
        pnlDetails.add(klFromLabel, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel klToLabel;
        klToLabel = new JLabel();
        lblKlTo = klToLabel;
        klToLabel.setText("");
        pnlDetails.add(klToLabel, new CellConstraints(5, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblFra;
        lblFra = new JLabel();
        final Font lblFraFont;
        lblFraFont = lblFra.getFont();
        if (lblFraFont != null) {
            lblFra.setFont(new Font(lblFraFont.getName(), Font.BOLD, lblFraFont.getSize()));
        }
        lblFra.setText("Fra");
        pnlDetails.add(lblFra, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel fromLabel;
        fromLabel = new JLabel();
        lblFrom = fromLabel;
        fromLabel.setText("");
        pnlDetails.add(fromLabel, new CellConstraints(3, 7, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblTil;
        lblTil = new JLabel();
        final Font lblTilFont;
        lblTilFont = lblTil.getFont();
        if (lblTilFont != null) {
            lblTil.setFont(new Font(lblTilFont.getName(), Font.BOLD, lblTilFont.getSize()));
        }
        lblTil.setText("Til");
        pnlDetails.add(lblTil, new CellConstraints(1, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel toLabel;
        toLabel = new JLabel();
        lblTo = toLabel;
        toLabel.setText("");
        pnlDetails.add(toLabel, new CellConstraints(3, 9, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JTextPane descriptionPane;
        descriptionPane = new JTextPane();
        txtDescription = descriptionPane;
        // The description spans all five columns of row 15 and fills both ways, so it takes the
        // height left under the counts.
        pnlDetails.add(descriptionPane, new CellConstraints(1, 15, 5, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        final JLabel lblKolli;
        lblKolli = new JLabel();
        final Font lblKolliFont;
        lblKolliFont = lblKolli.getFont();
        if (lblKolliFont != null) {
            lblKolli.setFont(new Font(lblKolliFont.getName(), Font.BOLD, lblKolliFont.getSize()));
        }
        lblKolli.setText("Kolli");
        pnlDetails.add(lblKolli, new CellConstraints(1, 13, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblPassasjerer;
        lblPassasjerer = new JLabel();
        final Font lblPassasjererFont;
        lblPassasjererFont = lblPassasjerer.getFont();
        if (lblPassasjererFont != null) {
            lblPassasjerer.setFont(new Font(lblPassasjererFont.getName(), Font.BOLD, lblPassasjererFont.getSize()));
        }
        lblPassasjerer.setText("Passasjerer");
        pnlDetails.add(lblPassasjerer, new CellConstraints(1, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel passengersLabel;
        passengersLabel = new JLabel();
        lblPassengers = passengersLabel;
        passengersLabel.setText(" ");
        pnlDetails.add(passengersLabel, new CellConstraints(3, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel loadLabel;
        loadLabel = new JLabel();
        lblLoad = loadLabel;
        loadLabel.setText(" ");
        pnlDetails.add(loadLabel, new CellConstraints(3, 13, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel fulfillmentPanel;
        fulfillmentPanel = new JPanel();
        pnlFulfillment = fulfillmentPanel;
        // The constructor replaces this FormLayout with a BorderLayout before it adds the table.
        fulfillmentPanel.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
        pnlMain.add(fulfillmentPanel, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        fulfillmentPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Implementering", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
    }

    /** @noinspection ALL */
    public JComponent $$$getRootComponent$$$() {
        // Returns the same root panel as getComponent.
        return main;
    }

}
