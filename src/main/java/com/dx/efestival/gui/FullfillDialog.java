/*
 * Modal dialog where the user picks a vehicle and an optional driver for a transport activity,
 * with type and size combos narrowing the vehicle list. The constructor builds the form and loads
 * the partner's vehicles and the order's drivers. It also starts a worker thread that fills two
 * lists of existing bookings, and the vehicle and driver renderers read those lists to paint red
 * anyone or anything already booked in an overlapping time window. The dialog passes itself as the
 * container to DataObject.load, and its objectsAdded, objectsRemoved and objectsChanged callbacks
 * keep both lists current; dispose releases the models and the dialog from DatabaseWatcher. A
 * caller calls display, which blocks, and reads getVehicle and getDriver only when it returned
 * true.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.ActivityPerson;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.TransportActivity;
import com.dx.efestival.model.TransportFulfillment;
import com.dx.efestival.model.TransportVehicle;
import com.dx.gui.ComboFilter;
import com.dx.gui.DXComboBox;
import com.dx.gui.DXComboRenderer;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.DXDefaultComboModel;
import com.dx.gui.DXFilteredComboModel;
import com.dx.gui.DefaultDataObjectTableComboRenderer;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Comparator is implemented only so that compare can match a driver ID against Person entries in
 * driverModel.indexOf; ComboFilter lets accept decide which vehicles the filtered combo model
 * shows.
 */
public class FullfillDialog extends JDialog implements ActionListener, Comparator, ComboFilter, DataObjectContainer {
    private JPanel main;
    private DXComboBox cmbDriver;
    private DXComboBox cmbVehicle;
    private JButton btnOK;
    private JButton btnCancel;
    private JLabel lblCapasity;
    private JLabel lblCapasityPassengers;
    private DXComboBox cmbType;
    private DXComboBox cmbSize;
    /**
     * Starts true, so any way of closing other than OK reports a cancel from display.
     */
    private boolean cancelled = true;
    private DXDataObjectComboModel driverModel;
    private DXFilteredComboModel filteredModel;
    private DXDataObjectComboModel vehicleModel;
    /**
     * Every vehicle assignment of the current order with its activity times;
     * isOverlapping(TransportVehicle) scans it.
     */
    private ArrayList<TransportFulfillment> transportActivities;
    /**
     * Activity staffing rows for the partner and the current order; isOverlapping(Person) scans
     * it.
     */
    private ArrayList<ActivityPerson> activityPersonell;
    private TransportActivity activity;
    private TransportFulfillment fulfillment;


    /**
     * A null fulfillment means a new assignment with a freely chosen vehicle; a non-null one is an
     * existing assignment whose vehicle is preselected and then locked.
     */
    public FullfillDialog(final TransportActivity activity, final TransportFulfillment fulfillment) throws HeadlessException {
        super(GuiUtil.getMainFrame(), "Legg til bil/sjåfør", true);
        // Must run first: it creates main, the combos, the labels and the buttons that every
        // following line uses.
        $$$setupUI$$$();
        transportActivities = new ArrayList<TransportFulfillment>();
        activityPersonell = new ArrayList<ActivityPerson>();
        this.activity = activity;
        this.fulfillment = fulfillment;

        main.setBorder(new EmptyBorder(3, 3, 3, 3));

        this.getContentPane().setLayout(new BorderLayout());
        getContentPane().add(main, BorderLayout.CENTER);

        btnOK.addActionListener(this);
        btnCancel.addActionListener(this);

        vehicleModel = new DXDataObjectComboModel();
        // A new assignment loads the vehicles directly, while an existing one loads them with
        // loadSynched on a worker thread and only then selects its vehicle.
        if (fulfillment == null) {
            vehicleModel.load(TransportVehicle.class, "select * from transportmiddel where partner_id = ? order by navn", new Object[]{Connection.getInstance().getPartner().getPartnerID()});
        } else {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        vehicleModel.loadSynched(TransportVehicle.class, "select * from transportmiddel where partner_id = ? order by navn", new Object[]{Connection.getInstance().getPartner().getPartnerID()});
                        // The selection is posted to the event thread after loadSynched has
                        // returned, so the model already holds every vehicle when it is searched
                        // for the fulfillment's vehicle ID.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                long vehicleID = fulfillment.getVehicleID();
                                for (int i = 0; i < vehicleModel.getSize(); i++) {
                                    Object vehicle = vehicleModel.getElementAt(i);
                                    if (vehicle instanceof TransportVehicle && ((TransportVehicle) vehicle).getId() == vehicleID) {
                                        cmbVehicle.setSelectedItem(vehicle);
                                        break;
                                    }
                                }
                                // Runs whether or not a matching vehicle was found, so an existing
                                // assignment's vehicle can never be changed here.
                                cmbVehicle.setEnabled(false);
                            }
                        });
                    } catch (DatabaseException e) {
                        GuiUtil.showError(e);
                    }
                }
            }).start();
        }

        // The combo shows the filtered wrapper rather than vehicleModel itself; the wrapper asks
        // accept for each vehicle, and filter is re-run from actionPerformed when type or size
        // changes.
        filteredModel = new DXFilteredComboModel(vehicleModel);
        cmbVehicle.setModel(filteredModel);
        filteredModel.addFilter(this);

        // Shows the navn and typegodkjenning columns and paints a vehicle red when it already has
        // an assignment whose activity overlaps this one.
        DefaultDataObjectTableComboRenderer renderer = new DefaultDataObjectTableComboRenderer(new String[]{"navn", "typegodkjenning"}) {
            public Color getPaintBackground(Object value) {
                if (value != null) {
                    if (isOverlapping((TransportVehicle)value)) {
                        return Color.red;
                    }
                }
                return null;
            }
        };
        renderer.setColumnWidth(0, 180);
        renderer.setColumnWidth(1, 60);
        cmbVehicle.setRenderer(renderer);

        // Drivers are the partner's active persons who hold, on the current order, a function
        // whose standard_funksjon_id is 1; distinct keeps a person with several such functions
        // from appearing twice.
        driverModel = new DXDataObjectComboModel(Person.class, "select distinct person.* from person, funksjon, person_funksjon" +
                " where person.partner_id = ? and funksjon.standard_funksjon_id = ? and person.id = person_funksjon.person_id" +
                " and person_funksjon.funksjon_id = funksjon.id and person.status = 'aktiv' and person_funksjon.ordre_id = ?",
                                                    new Object[]{Connection.getInstance().getPartner().getPartnerID(), 1L, ProjectSelectionManager.getInstance().getOrdre().getOrdreID()});
        cmbDriver.setModel(driverModel);
        cmbDriver.setRenderer(new PersonRenderer(cmbDriver));
        // OK stays off until a vehicle is selected; see the combo branch of actionPerformed.
        btnOK.setEnabled(false);

        // Both combos share actionPerformed with the buttons, and the event source picks the
        // branch.
        cmbVehicle.addActionListener(this);
        cmbDriver.addActionListener(this);

        // Each Type and Size item pairs a shown label with a key that accept passes to
        // TransportVehicle.Type.valueOf or TransportVehicle.Size.valueOf, so a key must be a name
        // that valueOf accepts.
        cmbType.setModel(new DXDefaultComboModel(Arrays.asList(
                new Type("Personbil", "personbil"),
                new Type("Varebil", "varebil"),
                new Type("Kombi", "kombi")
        )));
        cmbSize.setModel(new DXDefaultComboModel(Arrays.asList(
                new Size("Liten", "liten"),
                new Size("Middels", "middels"),
                new Size("Stor", "stor")
        )));
        cmbType.addActionListener(this);
        cmbSize.addActionListener(this);

        // Until this thread finishes, both lists are empty or partial, so nothing is painted red
        // yet. If the second load fails, the staffing rows already added stay, and the error is
        // shown through GuiUtil.showError.
        new Thread(new Runnable() {
            public void run() {
                try {
                    activityPersonell.addAll(DataObject.load(ActivityPerson.class, FullfillDialog.this, ActivityPerson.DEFAULT_SQL + " and akt.ordre_id = ?",
                                                             new Object[]{Connection.getInstance().getPartner().getPartnerID(), ProjectSelectionManager.getInstance().getOrdre().getOrdreID()}));
                    transportActivities.addAll(DataObject.load(TransportFulfillment.class, FullfillDialog.this, "select transport_transportmiddel_sjafor.*, person.fornavn, person.etternavn, aktivitet.navn as aktivitet_navn, transportmiddel.navn as transportmiddel_navn, transportmiddel.typegodkjenning, aktivitet.tid_fra as aktivitet_start, aktivitet.tid_til as aktivitet_slutt from transport_transportmiddel_sjafor left join person on transport_transportmiddel_sjafor.person_id = person.id, aktivitet, transportmiddel where aktivitet.ordre_id = ? and aktivitet.id = transport_transportmiddel_sjafor.aktivitet_id and transport_transportmiddel_sjafor.transportmiddel_id = transportmiddel.id",
                                                               new Object[]{ProjectSelectionManager.getInstance().getOrdre().getOrdreID()}));
                } catch (DatabaseException e) {
                    GuiUtil.showError(e);
                }
            }
        }).start();
    }

    /**
     * True when any staffing row for the same person ID has a start and end that Util.overlaps
     * reports as overlapping this activity's start and end.
     */
    private boolean isOverlapping(Person person) {
        for (int i = 0; i < activityPersonell.size(); i++) {
            ActivityPerson activityPerson = activityPersonell.get(i);
            if (activityPerson.getPerson().getId() == person.getId() && Util.overlaps(activityPerson.getActivityStart(), activityPerson.getActivityEnd(), activity.getActivityStart(), activity.getActivityEnd())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks vehicle IDs against the loaded assignments, comparing each assignment's activity
     * window with this activity's getTidFra and getTidTil window through Util.overlaps.
     */
    private boolean isOverlapping(TransportVehicle vehicle) {
        for (int i = 0; i < transportActivities.size(); i++) {
            TransportFulfillment transportFulfillment = transportActivities.get(i);
            if (transportFulfillment.getVehicleID() == vehicle.getId() && Util.overlaps(transportFulfillment.getActivityStart(), transportFulfillment.getActivityEnd(), activity.getTidFra(), activity.getTidTil())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when no vehicle is selected; it is meaningful only after display returned true.
     */
    public TransportVehicle getVehicle() {
        return (TransportVehicle) cmbVehicle.getSelectedItem();
    }

    public Person getDriver() {
        return (Person) cmbDriver.getSelectedItem();
    }

    /**
     * Both OK and Cancel end here, so the models and the dialog are always released from
     * DatabaseWatcher before the window goes away.
     */
    public void dispose() {
        DatabaseWatcher.getInstance().release(driverModel);
        DatabaseWatcher.getInstance().release(vehicleModel);
        DatabaseWatcher.getInstance().release(this);
        super.dispose();
    }

    /**
     * Blocks until the modal dialog closes. It returns true only when OK was pressed, because
     * nothing else clears cancelled.
     */
    public boolean display() {
        // setVisible blocks because the dialog is modal, and it returns only after a button calls
        // dispose or the window is closed.
        pack();
        GuiUtil.center(this);
        setVisible(true);
        return !cancelled;
    }

    /**
     * Buttons set cancelled and close. The vehicle and driver combos update the OK state, the
     * capacity labels and the default driver, and any other source (the type and size combos)
     * re-filters the vehicle list.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnCancel) {
            cancelled = true;
            dispose();
        } else if (e.getSource() == btnOK) {
            cancelled = false;
            dispose();
        } else if (e.getSource() == cmbDriver || e.getSource() == cmbVehicle) {
            // A driver is optional: only a selected vehicle enables OK.
            btnOK.setEnabled(cmbVehicle.getSelectedItem() != null);
            if (e.getSource() == cmbVehicle) {
                TransportVehicle vehicle = (TransportVehicle) cmbVehicle.getSelectedItem();
                if (vehicle != null) {
                    lblCapasity.setText(String.valueOf(vehicle.getCapaityGoods()));
                    lblCapasityPassengers.setText(String.valueOf(vehicle.getCapacityPersons()));
                    // A vehicle with a default driver ID preselects that driver, and indexOf uses
                    // compare from this class as its matcher; when the ID is not in the list, the
                    // current driver choice stays.
                    if (vehicle.getDriverID() != null) {
                        int index = driverModel.indexOf(vehicle.getDriverID(), this);
                        if (index >= 0) {
                            cmbDriver.setSelectedIndex(index);
                        }
                    }
                } else {
                    lblCapasity.setText("");
                    lblCapasityPassengers.setText("");
                }
            }
        } else {
            // Re-runs accept over every vehicle with the newly chosen type or size.
            filteredModel.filter();
        }
    }

    /**
     * Acts as an equality test, not an ordering: it returns 0 only when p1 is a Long equal to the
     * ID of Person p2, else 1. For example, (42L, person 42) gives 0, while (42L, person 7) or two
     * Persons give 1.
     */
    public int compare(Object p1, Object p2) {
        if (p1 instanceof Long && p2 instanceof Person && ((Person) p2).getId() == ((Long) p1).longValue()) {
            return 0;
        }
        return 1;
    }

    /**
     * A vehicle passes when no size is chosen or its size equals the chosen key's constant, and
     * likewise for type; choosing Size "Stor" with no type leaves only vehicles whose getSize
     * equals TransportVehicle.Size.valueOf("stor").
     */
    public boolean accept(DXFilteredComboModel source, Object object) {
        TransportVehicle vehicle = (TransportVehicle) object;
        Object selectedSize = cmbSize.getModel().getSelectedItem();
        Object selectedType = cmbType.getModel().getSelectedItem();
        return (selectedSize == null || TransportVehicle.Size.valueOf(((Size) selectedSize).size).equals(vehicle.getSize())) &&
               (selectedType == null || TransportVehicle.Type.valueOf(((Type) selectedType).type).equals(vehicle.getType()));
    }

    /**
     * List changes are posted to the event thread, where the renderers read the lists; an object
     * is removed only if an equal one is held.
     */
    public void objectsRemoved(final List<DataObject> objects) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (int i = 0; i < objects.size(); i++) {
                    DataObject dataObject = objects.get(i);
                    if (dataObject instanceof ActivityPerson && activityPersonell.contains(dataObject)) {
                        activityPersonell.remove(dataObject);
                    } else if (dataObject instanceof TransportFulfillment && transportActivities.contains(dataObject)) {
                        transportActivities.remove(dataObject);
                    }
                }
            }
        });
    }

    /**
     * contains keeps an object already loaded, or already announced, from being added twice.
     */
    public void objectsAdded(final List<DataObject> objects) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (int i = 0; i < objects.size(); i++) {
                    DataObject dataObject = objects.get(i);
                    if (dataObject instanceof ActivityPerson && !activityPersonell.contains(dataObject)) {
                        activityPersonell.add((ActivityPerson) dataObject);
                    } else if (dataObject instanceof TransportFulfillment && !transportActivities.contains(dataObject)) {
                        transportActivities.add((TransportFulfillment) dataObject);
                    }
                }
            }
        });
    }

    /**
     * A held object is updated in place through update rather than replaced, and objects not held
     * in either list are ignored.
     */
    public void objectsChanged(final List<DataObject> objects) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (int i = 0; i < objects.size(); i++) {
                    DataObject dataObject = objects.get(i);
                    if (dataObject instanceof ActivityPerson) {
                        ActivityPerson activityPerson = (ActivityPerson) dataObject;
                        int index = activityPersonell.indexOf(activityPerson);
                        if (index >= 0) {
                            activityPersonell.get(index).update(activityPerson);
                        }
                    } else if (dataObject instanceof TransportFulfillment) {
                        TransportFulfillment transportFulfillment = (TransportFulfillment) dataObject;
                        int index = transportActivities.indexOf(transportFulfillment);
                        if (index >= 0) {
                            transportActivities.get(index).update(transportFulfillment);
                        }
                    }
                }
            }
        });
    }

    /**
     * Keeps the base rendering and only switches the background to red for a person already
     * staffed in an overlapping activity.
     */
    private class PersonRenderer extends DXComboRenderer {
        private PersonRenderer(DXComboBox comboBox) {
            super(comboBox);
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (value != null) {
                Person person = (Person) value;
                if (isOverlapping(person)) {
                    setBackground(Color.red);
                }
            }
            return this;
        }
    }

    /**
     * display is what the combo shows through toString; type is the key passed to
     * TransportVehicle.Type.valueOf in accept.
     */
    private class Type {
        String display;
        String type;

        private Type(String display, String type) {
            this.display = display;
            this.type = type;
        }
        public String toString() {
            return display;
        }
    }

    /**
     * display is what the combo shows through toString; size is the key passed to
     * TransportVehicle.Size.valueOf in accept.
     */
    private class Size {
        String display;
        String size;

        private Size(String display, String size) {
            this.display = display;
            this.size = size;
        }
        public String toString() {
            return display;
        }
    }

    /**
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        main = new JPanel();
        // Five columns: labels, a gap, a 245px field column, a gap and a 200px side column. Nine
        // rows alternate content with 4dlu gaps, so the content rows 1, 3, 5, 7 and 9 hold type,
        // size, vehicle, driver and the buttons.
        main.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:245px:noGrow,left:5dlu:noGrow,fill:200px:noGrow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        final JLabel lblBil = new JLabel();
        lblBil.setText("Bil");
        main.add(lblBil, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final DXComboBox vehicleCombo = new DXComboBox();
        cmbVehicle = vehicleCombo;
        main.add(vehicleCombo, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel pnlEmpty = new JPanel();
        pnlEmpty.setLayout(new FormLayout("", ""));
        main.add(pnlEmpty, new CellConstraints(1, 9, 3, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final DXComboBox driverCombo = new DXComboBox();
        cmbDriver = driverCombo;
        main.add(driverCombo, new CellConstraints(3, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblSjafor = new JLabel();
        lblSjafor.setText("Sjåfør");
        main.add(lblSjafor, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblType = new JLabel();
        lblType.setText("Type");
        main.add(lblType, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblStorrelse = new JLabel();
        lblStorrelse.setText("Størrelse");
        main.add(lblStorrelse, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final DXComboBox typeCombo = new DXComboBox();
        cmbType = typeCombo;
        main.add(typeCombo, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final DXComboBox sizeCombo = new DXComboBox();
        cmbSize = sizeCombo;
        main.add(sizeCombo, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel pnlCapacity = new JPanel();
        pnlCapacity.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):grow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        // The capacity panel sits in the side column spanning rows 1 to 7, and actionPerformed
        // fills its two value labels when a vehicle is picked.
        main.add(pnlCapacity, new CellConstraints(5, 1, 1, 7, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        pnlCapacity.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Bil", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel lblVarekapasitet = new JLabel();
        lblVarekapasitet.setText("Varekapasitet:");
        pnlCapacity.add(lblVarekapasitet, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblPassasjerer = new JLabel();
        lblPassasjerer.setText("Passasjerer:");
        pnlCapacity.add(lblPassasjerer, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel capacityLabel = new JLabel();
        lblCapasity = capacityLabel;
        capacityLabel.setText("");
        pnlCapacity.add(capacityLabel, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel capacityPassengersLabel = new JLabel();
        lblCapasityPassengers = capacityPassengersLabel;
        capacityPassengersLabel.setText("");
        pnlCapacity.add(capacityPassengersLabel, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel pnlButtons = new JPanel();
        pnlButtons.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow"));
        // The OK and Cancel buttons sit right-aligned under the capacity panel in row 9.
        main.add(pnlButtons, new CellConstraints(5, 9, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JButton okButton = new JButton();
        btnOK = okButton;
        okButton.setText("OK");
        pnlButtons.add(okButton, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JButton cancelButton = new JButton();
        btnCancel = cancelButton;
        cancelButton.setText("Avbryt");
        pnlButtons.add(cancelButton, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns the panel built in setup, which the constructor also places in the content pane.
        return main;
    }
}
