/*
 * Takes a vehicle plus a day and start and end times, and prefills departure and arrival by
 * merging the day with each time. The user then adds the name, the places and the passenger count.
 * OK runs create, which saves a new TransportActivity and then a TransportFulfillment linking it
 * to the vehicle and the vehicle's driver, inside a RunnableDialog. Afterwards it asks
 * DatabaseWatcher to reload both types so other views pick them up, and closes the dialog. A
 * DatabaseException is shown and leaves the dialog open with its values, so the user can try
 * again.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.TransportActivity;
import com.dx.efestival.model.TransportFulfillment;
import com.dx.efestival.model.TransportVehicle;
import com.dx.gui.DateTimeField2;
import com.dx.gui.NumberTextField;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.awt.GridLayout;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Creates a transport task from a free slot in the vehicle overview: the task in the open project
 * at the slot's time, with the vehicle (and its usual driver, if it has one) assigned.
 */
public class QuickCreateTransportDialog extends OkCancelDialog {
	private final TransportVehicle vehicle;
	private final JTextField txtName = new JTextField(20);
	private final JTextField txtFrom = new JTextField();
	private final JTextField txtTo = new JTextField();
	private final DateTimeField2 dfStart = new DateTimeField2();
	private final DateTimeField2 dfEnd = new DateTimeField2();
	private final NumberTextField txtPassengers = new NumberTextField(NumberTextField.INTEGER);

	public QuickCreateTransportDialog(TransportVehicle vehicle, Date day, Date start, Date end) {
		super("Nytt transportoppdrag - " + vehicle.getName());
		this.vehicle = vehicle;
		// The slot's day and times arrive separately, so each field gets one Date built by
		// Util.merge from the day and the given time.
		dfStart.setDate(Util.merge(day, start));
		dfEnd.setDate(Util.merge(day, end));
		JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
		fields.setBorder(new EmptyBorder(6, 6, 6, 6));
		fields.add(new JLabel("Navn"));
		fields.add(txtName);
		fields.add(new JLabel("Fra"));
		fields.add(txtFrom);
		fields.add(new JLabel("Til"));
		fields.add(txtTo);
		fields.add(new JLabel("Avreise"));
		fields.add(dfStart);
		fields.add(new JLabel("Ankomst"));
		fields.add(dfEnd);
		fields.add(new JLabel("Passasjerer"));
		fields.add(txtPassengers);
		addContent(fields, "OK", e -> create());
	}

	private void create() {
		new RunnableDialog(this, "Nytt transportoppdrag", "Oppretter transportoppdrag", new RunnableTask() {
			@Override
			public void run() {
				try {
					TransportActivity transport = DataObject.create(TransportActivity.class);
					transport.setNavn(txtName.getText());
					transport.setFromLocation(txtFrom.getText());
					transport.setToLocation(txtTo.getText());
					transport.setTidFra(dfStart.getDate());
					transport.setTidTil(dfEnd.getDate());
					// An empty passenger field is stored as 0 rather than left unset.
					transport.setPassengers(txtPassengers.getValue() != null ? txtPassengers.getValue().intValue() : 0);
					transport.save();
					Long driverID = vehicle.getDriverID();
					// A driver id of null or 0 both count as no usual driver; the fulfillment is
					// then created with a null driver.
					Person driver = driverID != null && driverID != 0 ? DataObject.loadSingle(Person.class, "select * from person where id = ?", driverID) : null;
					// The fulfillment is created only after transport.save() has returned, so it
					// links to the saved task.
					new TransportFulfillment(transport, vehicle, driver).create();
					DatabaseWatcher.getInstance().reload(TransportActivity.class);
					DatabaseWatcher.getInstance().reload(TransportFulfillment.class);
					// Reached only when every save succeeded, so the dialog closes only on
					// success.
					dispose();
				} catch (DatabaseException e) {
					GuiUtil.showError(e);
				}
			}
		}, true);
	}
}
