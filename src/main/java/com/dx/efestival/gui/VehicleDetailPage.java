/*
 * Shows one transport vehicle in a Swing form, lets the user edit it, and writes the edits back.
 * The constructor builds the widgets, wraps each input (or radio group) in a Change tracker that
 * reports to this page, and loads supplier and driver combo models for the current partner. select
 * copies a vehicle into the widgets, or resets them to defaults for null, and then clears every
 * tracker, so isChanged only reflects later user edits. saveValues copies the widgets back into
 * the vehicle last passed to select. change() forwards each tracker event to the registered
 * listeners, and compare supplies the id match the combo models use to find the stored driver and
 * supplier.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.Supplier;
import com.dx.efestival.model.TransportVehicle;
import com.dx.gui.ButtonGroupChange;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.ComboBoxChange;
import com.dx.gui.DXComboBox;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.TxtChange;
import com.dx.gui.VerifyNumberTextField;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Insets;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Vehicle details
 */
public class VehicleDetailPage implements DetailPage, ChangeListener, Comparator {
    /**
     * Root panel created in $$$setupUI$$$; both getComponent and $$$getRootComponent$$$ return it.
     */
    private JPanel main;
    private JTextField txtName;
    private JRadioButton rdCertificateB;
    private JRadioButton rdCertificateBE;
    private JRadioButton rdCertificateC1;
    private JRadioButton rdCertificateC1E;
    private JRadioButton rdCertificateC;
    private JRadioButton rdCertificateCE;
    private JRadioButton rdCertificateD1;
    private JRadioButton rdCertificateD1E;
    private JRadioButton rdCertificateD;
    private JRadioButton rdCertificateDE;
    private JRadioButton rdTypeGoods;
    private JRadioButton rdTypePerson;
    private JRadioButton rdTypeKombi;
    private JRadioButton rdSizeSmall;
    private JRadioButton rdSizeMedium;
    private JRadioButton rdSizeLarge;
    private JTextArea txtNote;
    private JTextField txtDescription;
    private JTextField txtRegistration;
    /**
     * Supplier combo, backed by cmbLeverandorModel; saveValues reads its selection only when the
     * item is a Supplier.
     */
    private DXComboBox cmbLeverandor;
    private VerifyNumberTextField txtLoad;
    private VerifyNumberTextField txtPassengers;
    /**
     * Plain Swing combo whose model is driverModel, so every entry is a Person and saveValues can
     * cast the selection.
     */
    private JComboBox cmbDriver;

    private EfestivalWindow window;
    /**
     * One tracker per input or radio group, filled in the constructor; isChanged and clearChanges
     * walk all of them.
     */
    private ArrayList<Change> changes;
    /**
     * Receivers of every Change this page gets from its trackers, called in the order they were
     * added.
     */
    private ArrayList<ChangeListener> listeners;
    /**
     * Vehicle last passed to select, or null; saveValues writes into it, so it must be non-null
     * when saving.
     */
    private TransportVehicle vehicle;
    private DXDataObjectComboModel driverModel;
    private DXDataObjectComboModel cmbLeverandorModel;

    /**
     * Create a new vehicle detail page
     */
    public VehicleDetailPage() {
        // Must run first: every later statement in the constructor uses fields that this call
        // assigns, and would throw NullPointerException on a null widget otherwise.
        $$$setupUI$$$();
        changes = new ArrayList<Change>();
        listeners = new ArrayList<ChangeListener>();
        main.setBorder(new EmptyBorder(3, 3, 3, 3));
        // The ten certificate buttons are grouped by GuiUtil.groupButtons and watched as one unit,
        // with this page as listener, so any edit reaches change().
        changes.add(new ButtonGroupChange(GuiUtil.groupButtons(new AbstractButton[]{rdCertificateB, rdCertificateBE, rdCertificateC,
                rdCertificateC1, rdCertificateC1E, rdCertificateCE, rdCertificateD, rdCertificateDE, rdCertificateD1,
                rdCertificateD1E}), this));
        changes.add(new ButtonGroupChange(GuiUtil.groupButtons(new AbstractButton[]{rdTypeGoods, rdTypeKombi, rdTypePerson}), this));
        changes.add(new ButtonGroupChange(GuiUtil.groupButtons(new AbstractButton[]{rdSizeLarge, rdSizeMedium, rdSizeSmall}), this));
        // Text trackers also cover the two number fields and the note area, so typing in any of
        // them marks the page changed.
        changes.add(new TxtChange(txtName, this));
        changes.add(new TxtChange(txtRegistration, this));
        changes.add(new TxtChange(txtDescription, this));
        changes.add(new ComboBoxChange(cmbLeverandor, this));
        changes.add(new TxtChange(txtLoad, this));
        changes.add(new TxtChange(txtPassengers, this));
        changes.add(new TxtChange(txtNote, this));
        changes.add(new ComboBoxChange(cmbDriver, this));
        // The note area is configured by GuiUtil for line wrapping; it sits in a scroll pane built
        // in $$$setupUI$$$.
        GuiUtil.configureLineWrap(txtNote);
        cmbLeverandor.setName("Fjern");
        // The partner id is read once here from the Connection singleton and bound to the query's
        // single parameter; rows with the ikke_leverandor flag set are left out.
        cmbLeverandorModel = new DXDataObjectComboModel(Supplier.class,
                "select * from leverandor where partner_id = ? and not ikke_leverandor",
                new Object[]{Connection.getInstance().getPartner().getPartnerID()});
        cmbLeverandor.setModel(cmbLeverandorModel);

        // Persons of this partner that have the standard function with id 1 (driver)
        driverModel = new DXDataObjectComboModel(Person.class,
                "select distinct person.* from person, funksjon, person_funksjon where " +
                        "person.partner_id = ? and funksjon.standard_funksjon_id = ? and person.id = person_funksjon.person_id and " +
                        "person_funksjon.funksjon_id = funksjon.id",
                new Object[]{Connection.getInstance().getPartner().getPartnerID(), 1L});
        // The SQL distinct keeps one entry per person even when several of that person's functions
        // match; the 1L goes in as a Long parameter beside the partner id.
        cmbDriver.setModel(driverModel);
        // Only the load field takes decimals, matching saveValues, which stores load as a double
        // and passengers as an int.
        txtLoad.setAllowFloating(true);
        // Each certificate button gets a tooltip naming the vehicle class it covers, with and
        // without trailer.
        rdCertificateB.setToolTipText("Personbil");
        rdCertificateBE.setToolTipText("Personbil med tilhenger");
        rdCertificateC1.setToolTipText("Lett lastebil");
        rdCertificateC1E.setToolTipText("Lett lastebil med tilhenger");
        rdCertificateC.setToolTipText("Lastebil");
        rdCertificateCE.setToolTipText("Lastebil med tilhenger");
        rdCertificateD1.setToolTipText("Minibuss");
        rdCertificateD1E.setToolTipText("Minibuss med tilhenger");
        rdCertificateD.setToolTipText("Buss");
        rdCertificateDE.setToolTipText("Buss med tilhenger");
    }

    /**
     * Validate values before saving.
     *
     * @return true if all values are valid
     */
    public boolean validateValues() throws DatabaseException {
        // Accepts any state of the form; no field is checked before saving.
        return true;
    }


    /**
     * Get the name of this detail page
     *
     * @return the name to display in the title
     */
    public String getName() {
        // Fixed title text for this page.
        return "Detaljer";
    }

    /**
     * Component for this detail page
     *
     * @return a swing component
     */
    public JComponent getComponent() {
        // Same panel as $$$getRootComponent$$$, built once in the constructor.
        return main;
    }

    /**
     * Select and display this object
     *
     * @param object object to display
     */
    public void select(DataObject object) {
        // A non-null object that is not a TransportVehicle throws ClassCastException here; null
        // takes the reset branch below.
        vehicle = (TransportVehicle) object;
        if (vehicle != null) {
            txtName.setText(vehicle.getName());
            txtRegistration.setText(vehicle.getRegistration());
            txtDescription.setText(vehicle.getDescription());
            txtLoad.setValue(vehicle.getCapaityGoods());
            txtPassengers.setValue(vehicle.getCapacityPersons());
            // getSize must not return null, since switching on a null enum throws
            // NullPointerException; a size with no case here leaves the earlier selection as it
            // was.
            switch (vehicle.getSize()) {
                case liten:
                    rdSizeSmall.setSelected(true);
                    break;
                case middels:
                    rdSizeMedium.setSelected(true);
                    break;
                case stor:
                    rdSizeLarge.setSelected(true);
            }
            // Same rules as the size switch: a null type throws, and an unmatched type keeps the
            // previous radio selection.
            switch (vehicle.getType()) {
                case kombi:
                    rdTypeKombi.setSelected(true);
                    break;
                case personbil:
                    rdTypePerson.setSelected(true);
                    break;
                case varebil:
                    rdTypeGoods.setSelected(true);
            }
            // Maps each certificate value to its own button; as above, a null value throws and an
            // unmatched one changes nothing.
            switch (vehicle.getCertificate()) {
                case B:
                    rdCertificateB.setSelected(true);
                    break;
                case BE:
                    rdCertificateBE.setSelected(true);
                    break;
                case C1:
                    rdCertificateC1.setSelected(true);
                    break;
                case C1E:
                    rdCertificateC1E.setSelected(true);
                    break;
                case C:
                    rdCertificateC.setSelected(true);
                    break;
                case CE:
                    rdCertificateCE.setSelected(true);
                    break;
                case D:
                    rdCertificateD.setSelected(true);
                    break;
                case DE:
                    rdCertificateDE.setSelected(true);
                    break;
                case D1:
                    rdCertificateD1.setSelected(true);
                    break;
                case D1E:
                    rdCertificateD1E.setSelected(true);
                    break;
            }
            // compare is passed as the matcher, so an entry matches when it is a Person whose id
            // equals the stored driver id. Example: driver id 42L with person 42 at position 3
            // gives index 3. A null id never matches, because compare returns 1 when its first
            // argument is not a Long.
            int index = driverModel.indexOf(vehicle.getDriverID(), this);
            if (index >= 0) {
                cmbDriver.setSelectedIndex(index);
            } else {
                // Both calls clear the combo, so a driver missing from the model (for example one
                // without the driver function) shows blank and a later save stores a null driver
                // id.
                cmbDriver.setSelectedIndex(-1);
                cmbDriver.setSelectedItem(null);
            }
            txtNote.setText(vehicle.getNote());
            // The supplier is found by its id as the driver is; none clears the combo.
            int supplierIndex = cmbLeverandorModel.indexOf(vehicle.getSupplierID(), this);
            // getElementAt turns the found position back into the Supplier object; a negative
            // index selects null instead, which avoids asking the model for position -1.
            cmbLeverandor.setSelectedItem(supplierIndex >= 0 ? cmbLeverandorModel.getElementAt(supplierIndex) : null);
        } else {
            // With no vehicle every field is blanked and the radio groups go back to B, Person and
            // Liten, the same buttons $$$setupUI$$$ selects at start.
            txtName.setText("");
            txtRegistration.setText("");
            txtDescription.setText("");
            // A null value leaves the number field empty, which saveValues would later store as 0.
            txtLoad.setValue(null);
            txtPassengers.setValue(null);
            rdSizeSmall.setSelected(true);
            rdTypePerson.setSelected(true);
            rdCertificateB.setSelected(true);
            cmbDriver.setSelectedIndex(-1);
            cmbDriver.setSelectedItem(null);
            txtNote.setText("");
            cmbLeverandor.setSelectedItem(null);
        }
        // Runs after filling the widgets, so the setText and setSelected calls above do not count
        // as user edits; without it isChanged would be true right after every select.
        clearChanges();
    }

    /**
     * Save the values for the currently selected object
     *
     * @throws DatabaseException if database error occurs when attempting to save
     */
    public void saveValues() throws DatabaseException {
        // Throws NullPointerException if the last select call passed null, because vehicle is then
        // null.
        vehicle.setName(txtName.getText());
        vehicle.setDescription(txtDescription.getText());
        vehicle.setRegistration(txtRegistration.getText());
        vehicle.setNote(txtNote.getText());
        // The instanceof test turns both an empty selection and any item that is not a Supplier
        // into a null supplier id.
        Object supplier = cmbLeverandor.getSelectedItem();
        vehicle.setSupplierID(supplier instanceof Supplier ? ((Supplier) supplier).getId() : null);
        // An empty number field is saved as 0 rather than null: passengers "7" stores 7, an empty
        // load stores 0.0, and intValue drops any fraction of the passenger value.
        Number value = txtPassengers.getValue();
        vehicle.setCapacityPersons(value != null ? value.intValue() : 0);
        value = txtLoad.getValue();
        vehicle.setCapaityGoods(value != null ? value.doubleValue() : 0);
        // The final else also catches the case with no size button selected, so that saves as
        // liten.
        if (rdSizeLarge.isSelected()) {
            vehicle.setSize(TransportVehicle.Size.stor);
        } else if (rdSizeMedium.isSelected()) {
            vehicle.setSize(TransportVehicle.Size.middels);
        } else {
            vehicle.setSize(TransportVehicle.Size.liten);
        }
        // Same fallback pattern: any state other than Varebil or Kombi selected is saved as
        // personbil.
        if (rdTypeGoods.isSelected()) {
            vehicle.setType(TransportVehicle.Type.varebil);
        } else if (rdTypeKombi.isSelected()) {
            vehicle.setType(TransportVehicle.Type.kombi);
        } else {
            vehicle.setType(TransportVehicle.Type.personbil);
        }
        // The cast holds because driverModel only holds Person objects; no selection stores a null
        // driver id.
        Object driver = cmbDriver.getSelectedItem();
        if (driver != null) {
            vehicle.setDriverID(((Person) driver).getId());
        } else {
            vehicle.setDriverID(null);
        }
        // Tests the buttons in a fixed order; any state in which none of the first nine is
        // selected ends in the else branch and saves DE.
        if (rdCertificateB.isSelected()) {
            vehicle.setCertificate(TransportVehicle.Certificate.B);
        } else if (rdCertificateBE.isSelected()) {
            vehicle.setCertificate(TransportVehicle.Certificate.BE);
        } else if (rdCertificateC1.isSelected()) {
            vehicle.setCertificate(TransportVehicle.Certificate.C1);
        } else if (rdCertificateC1E.isSelected()) {
            vehicle.setCertificate(TransportVehicle.Certificate.C1E);
        } else if (rdCertificateC.isSelected()) {
            vehicle.setCertificate(TransportVehicle.Certificate.C);
        } else if (rdCertificateCE.isSelected()) {
            vehicle.setCertificate(TransportVehicle.Certificate.CE);
        } else if (rdCertificateD1.isSelected()) {
            vehicle.setCertificate(TransportVehicle.Certificate.D1);
        } else if (rdCertificateD1E.isSelected()) {
            vehicle.setCertificate(TransportVehicle.Certificate.D1E);
        } else if (rdCertificateD.isSelected()) {
            vehicle.setCertificate(TransportVehicle.Certificate.D);
        } else {
            vehicle.setCertificate(TransportVehicle.Certificate.DE);
        }
    }

    /**
     * Text describing additional information for this detail page
     *
     * @return always null, this page has no additional information
     */
    public String getAdditionalInformation() {
        // This page shows no extra information line.
        return null;
    }

    /**
     * A pointer to the eFestival main window
     *
     * @param window the eFestival main window
     */
    public void setEfestivalWindow(EfestivalWindow window) {
        // Stored for the page; none of the shown methods read it.
        this.window = window;
    }

    /**
     * Cleanup of resources for this detail page
     */
    public void cleanup() {
        // Releases both combo models from the shared DatabaseWatcher instance; the constructor
        // creates them, so call this once when the page is discarded.
        DatabaseWatcher.getInstance().release(driverModel);
        DatabaseWatcher.getInstance().release(cmbLeverandorModel);
    }

    /**
     * Notify the detail page that data has changed
     *
     * @param dataObject object that has changed
     */
    public void changed(DataObject dataObject) {
    }

    /**
     * Check for changes
     *
     * @return true if changes has occured
     */
    public boolean isChanged() {
        // Returns at the first tracker that reports a change; false only when every tracker is
        // unchanged, including the case of no trackers.
        for (int i = 0; i < changes.size(); i++) {
            if (changes.get(i).isChanged()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clear the change buffer
     */
    public void clearChanges() {
        // Resets every tracker so the current widget contents become the baseline for isChanged;
        // select calls this after each fill.
        for (int i = 0; i < changes.size(); i++) {
            changes.get(i).clearChanges();
        }
    }

    /**
     * Add a listener for changes on this detail page
     *
     * @param changeListener listener
     */
    public void addChangeListener(ChangeListener changeListener) {
        // ArrayList allows duplicates, so a listener added twice gets every change twice.
        listeners.add(changeListener);
    }

    /**
     * Remove a change listener
     *
     * @param changeListener listener
     */
    public void removeChangeListener(ChangeListener changeListener) {
        // Removes one occurrence only, matching add's handling of duplicates.
        listeners.remove(changeListener);
    }

    /**
     * A change has happend
     *
     * @param change change definition
     */
    public void change(Change change) {
        // Forwards the same Change object unchanged to each listener, in registration order.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).change(change);
        }
    }

    /**
     * Get a short description of this object
     *
     * @return overview desciption
     */
    public String getDescription() {
        // A blank or whitespace-only name gives "Ny"; otherwise the name is returned untrimmed, so
        // "  Van 1 " keeps its spaces.
        String name = txtName.getText();
        return name.trim().length() > 0 ? name : "Ny";
    }

    /**
     * Compare person and supplier objects with id
     *
     * @param o1 id to compare with
     * @param o2 person or supplier to compare
     * @return 0 if the person or supplier has the given id, otherwise 1
     */
    public int compare(Object o1, Object o2) {
        // This is a match test for the combo models' indexOf, not an ordering. It never returns a
        // negative value and is not symmetric, so it cannot serve for sorting.
        if (o1 instanceof Long && o2 instanceof Person) {
            // The id must be a Long: compare(5L, person with id 5) returns 0, while an Integer 5
            // falls through and returns 1.
            if (((Person) o2).getId() == ((Long) o1).longValue()) {
                return 0;
            }
        }
        // Same test for suppliers, so one comparator serves both the driver and the supplier combo
        // lookups.
        if (o1 instanceof Long && o2 instanceof Supplier && ((Supplier) o2).getId() == ((Long) o1).longValue()) {
            return 0;
        }
        // Any other pairing, including a null id or an unknown element type, counts as no match.
        return 1;
    }

    /**
     * Builds the components and layout of the form.
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        final JPanel mainPanel;
        mainPanel = new JPanel();
        main = mainPanel;
        // Three columns with a 4dlu gap in the middle, and three content rows split by gaps; the
        // last row grows, so extra height goes to the note panel.
        mainPanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):grow", "center:d:noGrow,top:4dlu:noGrow,fill:max(d;4px):noGrow,top:4dlu:noGrow,fill:max(d;4px):grow"));
        final JPanel detailsPanel;
        detailsPanel = new JPanel();
        // Content sits in the odd columns and rows; the even ones are fixed gaps, and column 3 is
        // a fixed 100px.
        detailsPanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,center:100px:noGrow,left:5dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:100px:noGrow", "center:d:grow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        // Top left of the main grid; the type panel fills the top right cell and the certificate
        // and driver panels sit below them.
        mainPanel.add(detailsPanel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        detailsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Detaljer", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel lblName;
        lblName = new JLabel();
        lblName.setText("Navn");
        detailsPanel.add(lblName, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JTextField nameField;
        nameField = new JTextField();
        txtName = nameField;
        // Spans five columns, from column 3 to 7, so the name field lines up with the right edge
        // of the supplier combo.
        detailsPanel.add(nameField, new CellConstraints(3, 3, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblDescription;
        lblDescription = new JLabel();
        lblDescription.setText("Beskrivelse");
        detailsPanel.add(lblDescription, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblRegistration;
        lblRegistration = new JLabel();
        lblRegistration.setText("Registrering");
        detailsPanel.add(lblRegistration, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JTextField registrationField;
        registrationField = new JTextField();
        txtRegistration = registrationField;
        // Registration takes only column 3, leaving columns 5 and 7 of the same row for the
        // supplier label and combo.
        detailsPanel.add(registrationField, new CellConstraints(3, 7, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JTextField descriptionField;
        descriptionField = new JTextField();
        txtDescription = descriptionField;
        // Spans the same five columns as the name field.
        detailsPanel.add(descriptionField, new CellConstraints(3, 5, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblSupplier;
        lblSupplier = new JLabel();
        lblSupplier.setText("Leverandør");
        detailsPanel.add(lblSupplier, new CellConstraints(5, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final DXComboBox supplierCombo;
        supplierCombo = new DXComboBox();
        cmbLeverandor = supplierCombo;
        detailsPanel.add(supplierCombo, new CellConstraints(7, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel certificatePanel;
        certificatePanel = new JPanel();
        // Two rows of five buttons: row 3 holds B to C and row 5 holds CE to DE, at columns 1, 3,
        // 5, 7 and 9.
        certificatePanel.setLayout(new FormLayout("fill:44px:noGrow,left:1dlu:noGrow,fill:max(d;4px):noGrow,left:1dlu:noGrow,fill:49px:noGrow,left:1dlu:noGrow,fill:47px:noGrow,left:1dlu:noGrow,fill:max(d;4px):noGrow", "center:d:grow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:1dlu:noGrow,center:max(d;4px):noGrow"));
        mainPanel.add(certificatePanel, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        certificatePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Sertifikat", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JRadioButton btnB;
        btnB = new JRadioButton();
        rdCertificateB = btnB;
        btnB.setText("B");
        // B starts selected, the same default select restores for a null vehicle.
        btnB.setSelected(true);
        certificatePanel.add(btnB, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JRadioButton btnBE;
        btnBE = new JRadioButton();
        rdCertificateBE = btnBE;
        btnBE.setText("BE");
        certificatePanel.add(btnBE, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JRadioButton btnC1;
        btnC1 = new JRadioButton();
        rdCertificateC1 = btnC1;
        btnC1.setText("C1");
        certificatePanel.add(btnC1, new CellConstraints(5, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JRadioButton btnC1E;
        btnC1E = new JRadioButton();
        rdCertificateC1E = btnC1E;
        btnC1E.setText("C1E");
        certificatePanel.add(btnC1E, new CellConstraints(7, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JRadioButton btnC;
        btnC = new JRadioButton();
        rdCertificateC = btnC;
        btnC.setText("C");
        certificatePanel.add(btnC, new CellConstraints(9, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JRadioButton btnCE;
        btnCE = new JRadioButton();
        rdCertificateCE = btnCE;
        btnCE.setText("CE");
        certificatePanel.add(btnCE, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JRadioButton btnD1;
        btnD1 = new JRadioButton();
        rdCertificateD1 = btnD1;
        btnD1.setText("D1");
        certificatePanel.add(btnD1, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JRadioButton btnD1E;
        btnD1E = new JRadioButton();
        rdCertificateD1E = btnD1E;
        btnD1E.setText("D1E");
        certificatePanel.add(btnD1E, new CellConstraints(5, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JRadioButton btnD;
        btnD = new JRadioButton();
        rdCertificateD = btnD;
        btnD.setText("D");
        certificatePanel.add(btnD, new CellConstraints(7, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JRadioButton btnDE;
        btnDE = new JRadioButton();
        rdCertificateDE = btnDE;
        btnDE.setText("DE");
        certificatePanel.add(btnDE, new CellConstraints(9, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel typePanel;
        typePanel = new JPanel();
        // Rows 1, 3, 5 and 7 hold type, size, load and passengers; column 1 holds the labels and
        // the controls start at column 3.
        typePanel.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        mainPanel.add(typePanel, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        typePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Type", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel lblType;
        lblType = new JLabel();
        lblType.setText("Type");
        typePanel.add(lblType, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblSize;
        lblSize = new JLabel();
        lblSize.setText("Størrelse");
        typePanel.add(lblSize, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JRadioButton btnKombi;
        btnKombi = new JRadioButton();
        rdTypeKombi = btnKombi;
        btnKombi.setText("Kombi");
        typePanel.add(btnKombi, new CellConstraints(7, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JRadioButton btnSmall;
        btnSmall = new JRadioButton();
        rdSizeSmall = btnSmall;
        btnSmall.setText("Liten");
        // Liten starts selected, matching the reset in select.
        btnSmall.setSelected(true);
        typePanel.add(btnSmall, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JRadioButton btnMedium;
        btnMedium = new JRadioButton();
        rdSizeMedium = btnMedium;
        btnMedium.setText("Middels");
        typePanel.add(btnMedium, new CellConstraints(5, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JRadioButton btnLarge;
        btnLarge = new JRadioButton();
        rdSizeLarge = btnLarge;
        btnLarge.setText("Stor");
        typePanel.add(btnLarge, new CellConstraints(7, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblLoad;
        lblLoad = new JLabel();
        lblLoad.setText("Last kubikk");
        typePanel.add(lblLoad, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblPassengers;
        lblPassengers = new JLabel();
        lblPassengers.setText("Passasjerer");
        typePanel.add(lblPassengers, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JRadioButton btnPerson;
        btnPerson = new JRadioButton();
        rdTypePerson = btnPerson;
        btnPerson.setText("Person");
        // Person starts selected, matching the reset in select.
        btnPerson.setSelected(true);
        typePanel.add(btnPerson, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JRadioButton btnGoods;
        btnGoods = new JRadioButton();
        rdTypeGoods = btnGoods;
        btnGoods.setText("Varebil");
        typePanel.add(btnGoods, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final VerifyNumberTextField loadField;
        loadField = new VerifyNumberTextField();
        txtLoad = loadField;
        // Load and passenger fields both sit in column 3, under the first radio button of each
        // row.
        typePanel.add(loadField, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final VerifyNumberTextField passengersField;
        passengersField = new VerifyNumberTextField();
        txtPassengers = passengersField;
        typePanel.add(passengersField, new CellConstraints(3, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel notePanel;
        notePanel = new JPanel();
        notePanel.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
        // Spans all three columns of the bottom row, which is the row that grows.
        mainPanel.add(notePanel, new CellConstraints(1, 5, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        notePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Notat", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JScrollPane noteScroll;
        noteScroll = new JScrollPane();
        // FILL in both directions lets the scroll pane take the whole note panel.
        notePanel.add(noteScroll, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        final JTextArea noteArea;
        noteArea = new JTextArea();
        txtNote = noteArea;
        // The note area is the scroll pane's view, so long notes scroll instead of stretching the
        // form.
        noteScroll.setViewportView(noteArea);
        final JPanel driverPanel;
        driverPanel = new JPanel();
        driverPanel.setLayout(new FormLayout("fill:d:grow", "center:d:noGrow"));
        // Bottom right cell of the upper part, beside the certificate panel.
        mainPanel.add(driverPanel, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        driverPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Fast sjåfør", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JComboBox driverCombo;
        driverCombo = new JComboBox();
        cmbDriver = driverCombo;
        driverPanel.add(driverCombo, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns the same root panel as getComponent.
        return main;
    }
}
