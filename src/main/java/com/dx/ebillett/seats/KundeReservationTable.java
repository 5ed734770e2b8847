/*
 * Lists a customer's open reservations in three columns: reference, count and title. update loads
 * the rows on a new background thread and then swaps them into the model on the Swing event
 * thread, so only that thread changes the table data.
 */
package com.dx.ebillett.seats;

import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Kunde;
import com.dx.gui.DXTable;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

public class KundeReservationTable extends DXTable {

	private Model model;
	
	public KundeReservationTable() {
		model = new Model();
		setModel(model);
		// Columns are created once from the model just above. Turning auto-creation off afterwards
		// keeps the headers and widths set below if the model later reports a structure change.
		setAutoCreateColumnsFromModel(false);
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		TableColumnModel columnModel = getColumnModel();
		columnModel.getColumn(0).setHeaderValue("Ref");
		columnModel.getColumn(0).setPreferredWidth(80);
		columnModel.getColumn(1).setHeaderValue("Antall");
		columnModel.getColumn(1).setPreferredWidth(40);
		columnModel.getColumn(2).setHeaderValue("Tittel");
		columnModel.getColumn(2).setPreferredWidth(220);
		setShowGrid(false);
	}
	
	public void update(Kunde kunde) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					model.update(kunde);
				} catch (DatabaseException e) {
					MainFrame.showError(e);
				}
			}
			
		}).start();
	}

	/**
	 * Expects a selected row, because getSelectedRow returns -1 when nothing is selected and the
	 * list lookup would then fail. The int reservation number is widened to long.
	 */
	public long getSelectedReservationNumber() {
		return model.data.get(getSelectedRow()).getReservationNumber();
	}
	
	private class Model extends AbstractTableModel {

		private ArrayList<KundeReservasjon> data = new ArrayList<>();
		
		@Override
		public int getRowCount() {
			return data.size();
		}

		@Override
		public int getColumnCount() {
			return 3;
		}

		/**
		 * Runs on the caller's thread and may wait on the database. A null customer gives an empty
		 * list, which clears the table.
		 */
		public void update(Kunde kunde) throws DatabaseException {
			final List<KundeReservasjon> newReservations = new ArrayList<>();
			if (kunde != null) {
				newReservations.addAll(DataObject.load(KundeReservasjon.class, KundeReservasjon.SQL, new Object[] {kunde.getId(), Connection.getInstance().getPartner().getPartnerID()}));
			}
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					data.clear();
					data.addAll(newReservations);
					fireTableDataChanged();
				}
				
			});
		}
		
		@Override
		public Object getValueAt(int i, int j) {
			KundeReservasjon kundeReservasjon = data.get(i);
			// Column 0 maps to the reservation number, 1 to the count and 2 to the title; any
			// other index returns null.
			switch (j) {
			case 0: return kundeReservasjon.getReservationNumber();
			case 1: return kundeReservasjon.getAntall();
			case 2: return kundeReservasjon.getTittel();
			}
			return null;
		}
		
	}
	
}
