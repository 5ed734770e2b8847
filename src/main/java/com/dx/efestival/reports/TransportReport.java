/*
 * Produces the "Transportplan" PDF for the open project, with optional filters for date, vehicle
 * and driver. The search fields are built once. connect loads partner-scoped vehicle and driver
 * models into the two combos, and disconnect releases and clears them. init refuses to run without
 * an open project. getParameters always sends order and partner, and sends date, vehicle and
 * driver only when set.
 */
package com.dx.efestival.reports;

import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.reports.PdfReport;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.TransportVehicle;
import com.dx.gui.DXComboBox;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.DateField;
import com.dx.gui.DefaultDataObjectTableComboRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class TransportReport extends PdfReport implements ConnectionListener {
	private DateField dateField = new DateField();
	private DXComboBox cmbCars = new DXComboBox();
	private DXComboBox cmbDrivers = new DXComboBox();
	/**
	 * Label and field pairs in display order: date, vehicle, driver.
	 */
	private ArrayList<JComponent> searchFields = new ArrayList<JComponent>(Arrays.asList( 
		new JLabel("Dato: "), dateField, 
		new JLabel("Transportmiddel: "), cmbCars,
		new JLabel("Sjåfør: "), cmbDrivers
	));
	private DXDataObjectComboModel model;
	private DXDataObjectComboModel driverModel;
	
	public TransportReport() {
		// The date may stay empty and starts empty, so by default the date filter is off.
		dateField.setAllowNull(true);
		dateField.setDate(null);
		// The vehicle dropdown shows the navn and typegodkjenning columns, 120 and 60 wide.
		DefaultDataObjectTableComboRenderer renderer = new DefaultDataObjectTableComboRenderer(new String [] { "navn", "typegodkjenning" });
		renderer.setColumnWidth(0, 120);
		renderer.setColumnWidth(1, 60);
		cmbCars.setRenderer(renderer);
		Connection.getInstance().addConnectionListener(this);
	}
	
	@Override
	public List<JComponent> getSearchComponents() {
		return searchFields;
	}
	
	@Override
	protected Map<String, String> getParameters() {
		Map<String, String> map = new HashMap<String, String>();
		Date date = dateField.getDate();
		if (date != null) {
			// dato is added only for a chosen date and is formatted by the inherited formatDate.
			map.put("dato", formatDate(date));
		}
		// Reads the open project's order, which init has already required.
		map.put("ordre_id", String.valueOf(ProjectSelectionManager.getInstance().getOrdre().getOrdreID()));
		map.put("p_id", String.valueOf(Connection.getInstance().getPartner().getPartnerID()));
		TransportVehicle vehicle = (TransportVehicle) cmbCars.getSelectedItem();
		if (vehicle != null) {
			map.put("car_id", String.valueOf(vehicle.getId()));
		}
		Person driver = (Person) cmbDrivers.getSelectedItem();
		if (driver != null) {
			map.put("person_id", String.valueOf(driver.getId()));
		}
		return map;
	}
	
	@Override
	protected String getReportPath() {
		return "/reports/efestival/transportplan.xml";
	}
	
	@Override
	public boolean init(Show show) {
		if ( !ProjectSelectionManager.getInstance().isProjectOpen()) {
			return false;
		}
		return true;
	}
	
	@Override
	public String getName() {
		return "Transportplan";
	}
	
	@Override
	public boolean needsSelectShow() {
		return false;
	}
	
	@Override
	public int getAuthorizationLevel() {
		return 2;
	}

	@Override
	public void connect() throws Exception {
		// Lists the partner's vehicles ordered by name, then typegodkjenning, the same columns the
		// renderer shows.
		model = new DXDataObjectComboModel(TransportVehicle.class, "select * from transportmiddel where partner_id = ? order by navn, typegodkjenning", new Object [] { Connection.getInstance().getPartner().getPartnerID() });
		cmbCars.setModel(model);
		// Drivers are active persons of the partner linked through person_funksjon to a function
		// whose standard_funksjon_id is 1. Distinct lists a person with several such links only
		// once.
		driverModel = new DXDataObjectComboModel(Person.class, "select distinct person.* from person, funksjon, person_funksjon where person.partner_id = ? and funksjon.standard_funksjon_id = ? and person.id = person_funksjon.person_id and person_funksjon.funksjon_id = funksjon.id and person.status = 'aktiv'", new Object [] { Connection.getInstance().getPartner().getPartnerID(), 1L });
		cmbDrivers.setModel(driverModel);
	}

	@Override
	public void disconnect() {
		DatabaseWatcher.getInstance().release(model);
		DatabaseWatcher.getInstance().release(driverModel);
		// After release, clearing empties both combos while disconnected. The fields stay set
		// until the next connect replaces them.
		model.clear();
		driverModel.clear();
	}

	@Override
	public String getDescription() {
		return "Viser transportplan";
	}
}
