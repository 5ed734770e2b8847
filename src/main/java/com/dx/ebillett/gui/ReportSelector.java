/*
 * Combo box listing the reports the user may run for the connected partner. On connect it
 * instantiates each given report class, keeps those Connection.isAuthorized accepts and selects
 * the first. On disconnect it falls back to a shared empty model. Partner selection enables it
 * only for the connection's own partner.
 */
package com.dx.ebillett.gui;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.reports.Report;

import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class ReportSelector extends JComboBox implements ConnectionListener, PartnerSelectionListener {

	private static class Model extends AbstractListModel implements ComboBoxModel {
		private ArrayList data = new ArrayList();
		private Object selectedItem;
		
		public int getSize() {
			return data.size();
		}
		public Object getElementAt(int index) {
			return data.get(index);
		}
		public void setSelectedItem(Object anItem) {
			selectedItem = anItem;
		}
		public Object getSelectedItem() {
			return selectedItem;
		}
		
		public Model(ArrayList data) {
			this.data = data;
		}
	}

	/**
	 * Shared by all instances and never filled in this class.
	 */
	private static final Model EMPTY_MODEL = new Model(new ArrayList());
	
	private Model model;
	private Class[] reports;
	
	public ReportSelector(Class[] reports) {
		this.reports = reports;
		model = EMPTY_MODEL;
		setPreferredSize(new Dimension(200, 20));
		Connection.getInstance().addConnectionListener(this);
	}
	
	public void connect() throws Exception {
		ArrayList reportList = new ArrayList();
		for (int i=0; i<reports.length; i++) {
			Class reportClass = reports[i];
			// Each class needs a no-argument constructor. An instantiation error leaves connect
			// through its throws clause, and the previous model stays in place because it is
			// replaced only after the loop.
			Report report = (Report) reportClass.newInstance();
			if (Connection.isAuthorized(report)) {
				reportList.add(report);
			}
		}
		model = new Model(reportList);
		setModel(model);
		if (reportList.size() > 0) setSelectedIndex(0);
	}

	public void disconnect() {
		model = EMPTY_MODEL;
		setModel(model);
	}

	public String getDescription() {
		return "Rapporter";
	}

	public int getNumberOfReports() {
		return model.getSize();
	}

	public void partnerSelected(PartnerSelectionEvent event) {
		// A null partner, or any partner other than the connected one, disables the selector.
		setEnabled(event.getPartner() != null && event.getPartner().equals(Connection.getInstance().getPartner()));
	}
	
	public boolean needsSelectShow() {
		return 
			Connection.getInstance().isConnected() && getSelectedIndex() >= 0 &&
			((Report) model.getElementAt(getSelectedIndex())).needsSelectShow();
	}
	
	public Report getReport() {
		// Null when no reports are loaded, as after disconnect or when none is authorized.
		return (model.getSize() != 0) ? (Report) model.getElementAt(getSelectedIndex()) : null;
	}
}
