/*
 * Table of expired reservations for shows still to come, loaded once from the database when the
 * table is built. The query returns one row per reservation detail. The model groups these by
 * reservation id and then show id, so each table row is one reservation for one show, with its
 * ticket count and its seat and detail ids. Selected rows are read through getOrigRow to reach the
 * model index. Moving a row's deadline later writes it to the database on a background thread and
 * removes the row from the table.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.gui.SearchAndSortTable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class ExpiredReservationsTable extends SearchAndSortTable {
	/**
	 * Short locale formats for the date and time columns; the reservation column uses both on the
	 * same timestamp.
	 */
	private DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
	private DateFormat timeFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
	private Model model = new Model();
	
	public ExpiredReservationsTable() {
		setModel(model);
		configureColumn(0, "Tittel", 120);
		configureColumn(1, "Dato", 50);
		configureColumn(2, "Kl", 40);
		configureColumn(3, "ResNr", 50);
		configureColumn(4, "Tlf", 60);
		configureColumn(5, "Navn", 120);
		configureColumn(6, "Reservert", 80);
		configureColumn(7, "Hentefrist", 50);
		configureColumn(8, "Antall", 30);
		configureColumn(9, "Plassering", 100);
	}

	/**
	 * Reads the deadline of the entry behind the selected view row, mapped to its model index
	 * through getOrigRow.
	 */
	public Date getSelectedEntryDate() {
		return model.data.get(getOrigRow(getSelectedRow())).expired;
	}

	/**
	 * Only a later date is applied: both dates pass through Util.ensureDate before their times are
	 * compared. Example: with a deadline of 1 March, picking 5 March updates the row and drops it,
	 * while picking 1 March or earlier does nothing.
	 */
	public void setSelectedEntryDate(final Date date) {
		final int row = getOrigRow(getSelectedRow());
		final Entry entry = model.data.get(row);
		if (Util.ensureDate(date).getTime() > Util.ensureDate(entry.expired).getTime()) { 
			// The update runs off the event thread and shows any database error; nothing waits for
			// it.
			new Thread(new Runnable() {
				public void run() {
					try {					
						String query = "update reservasjon set hentefrist = ? where id = ?";		
						Database.execute(query, new Object[] {date, entry.reservasjonID});
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					}
				}
			}).start();
			// Removal is queued on the event thread using the model index captured above,
			// independent of when the database update finishes.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					model.remove(row);
				}
			});
		}
	}

	/**
	 * Holds the entries in the order their first detail row appeared in the query.
	 */
	private class Model extends AbstractTableModel {
		private ArrayList<Entry> data = new ArrayList<Entry>();
		
		public Model() {
			ResultSet result = null;
			try {
				// Keyed by reservation id, then by show id, to find the entry that a detail row
				// belongs to.
				HashMap<Long, HashMap<Long, Entry>> map = new HashMap<Long, HashMap<Long, Entry>>(); 
				// Selects this partner's reservation details whose deadline is before today, for
				// shows dated today or later. Details must have null brukt and deleted and must
				// not be dropped or cleared. The left join keeps reservations without a customer,
				// leaving phone and name null.
				result = Database.query("select s.tittel, s.dato, s.kl, s.frs_id, r.res_nr, r.id as reservasjon_id, " +
						"k.telefon, k.navn, k.id as kunde_id, r.dato_tid, r.hentefrist, rd.seat_id, rd.id as reservation_detail_id from ixshow as s, " +
						"reservasjon as r left join kunde as k on r.kunde_id = k.id, reservasjon_detaljer as rd where r.p_id = ? and " +
						"r.hentefrist < date(now()) and s.dato >= date(now()) and r.id = rd.reservasjon_id and rd.brukt is null and " +
						"rd.deleted is null and not rd.dropped and not rd.cleared and " +
						"rd.show_id = s.frs_id order by k.id", 
				new Object[] {Connection.getInstance().getPartner().getPartnerID()});
				while (result.next()) {
					long reservasjonID = result.getLong("reservasjon_id");
					long showID = result.getLong("frs_id");
					
					HashMap<Long, Entry> reservationMap = map.get(reservasjonID);
					
					if (reservationMap == null) {
						reservationMap = new HashMap<Long, Entry>();
						map.put(reservasjonID, reservationMap);
					}
					
					Entry entry = reservationMap.get(showID);
					
					// The first detail row of a reservation and show creates the entry and appends
					// it to the table; later rows only add to it. Example: reservation 7 with
					// three details for show 2 gives one row with count 3.
					if (entry == null) {
						entry = new Entry(result);
						reservationMap.put(showID, entry);
						data.add(entry);
					} else {
						entry.update(result);
					}
				}
			} catch (Exception e) {
				GuiUtil.showError(e);
			} finally {
				Database.release(result);
			}
		}
		
		public int getRowCount() {
			return data.size();
		}

		public int getColumnCount() {
			// Matches the ten columns configured in the table constructor.
			return 10;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			Entry entry = data.get(rowIndex);
			
			switch (columnIndex) {
			case 0:
				return entry.tittel;
			case 1:
				return dateFormat.format(entry.dato);
			case 2:
				return timeFormat.format(entry.kl);
			case 3:
				return entry.ref;
			case 4:
				return entry.tlf;
			case 5:
				return entry.navn;
			case 6:
				return String.format("%s %s", dateFormat.format(entry.reservert), timeFormat.format(entry.reservert));
			case 7:
				return dateFormat.format(entry.expired);
			case 8:
				return entry.antall;
			// Column 9 and any higher index show the seat locations.
			default:
				return entry.getLocation();
			}
		}
		
		/**
		 * Removes by model index and notifies listeners so the view drops the row.
		 */
		public void remove(int row) {
			data.remove(row);
			fireTableRowsDeleted(row, row);
		}
	}
	
	/**
	 * One reservation for one show, aggregated from its detail rows.
	 */
	public class Entry {
		private String tittel;
		private Date dato;
		private Date kl;
		private long ref;
		private String tlf;
		private String navn;
		private Date reservert;
		private Date expired;
		private long reservasjonID;
		/**
		 * Starts at 1 for the row that creates the entry; each update adds one.
		 */
		private int antall = 1;
		ArrayList<Long> seatIDs = new ArrayList<Long>();
		ArrayList<Long> ids = new ArrayList<Long>();
		private String location;
		
		public Entry(ResultSet result) throws SQLException {
			tittel = result.getString("tittel");
			dato = result.getDate("dato");
			kl = result.getTimestamp("kl");
			ref = result.getLong("res_nr");
			tlf = result.getString("telefon");
			navn = result.getString("navn");
			reservert = result.getTimestamp("dato_tid");
			expired = result.getTimestamp("hentefrist");
			reservasjonID = result.getLong("reservasjon_id");
			// A detail without a seat adds no seat id but still adds its detail id and, in update,
			// still counts in antall.
			if (result.getObject("seat_id") != null) {
				seatIDs.add(result.getLong("seat_id"));
			}
			ids.add(result.getLong("reservation_detail_id"));
		}

		public void update(ResultSet result) throws SQLException {
			antall ++;
			if (result.getObject("seat_id") != null) {
				seatIDs.add(result.getLong("seat_id"));
			}
			ids.add(result.getLong("reservation_detail_id"));
		}
		
		/**
		 * Built on first display and cached. It is empty when there are no seat ids; otherwise the
		 * seat descriptions are joined with commas, so three seats give "a, b, c".
		 */
		public String getLocation() {
			if (location == null) {
				if (seatIDs.size() == 0) {
					location = "";
				} else {
					List<Seat> seats = SectionInternalModel.getInstance().getSeats(seatIDs);
					List<String> descriptions = SectionInternalModel.getInstance().buildDescriptions(seats);
					StringBuffer buf = new StringBuffer();
					for (int i = 0; i < descriptions.size(); i++) {
						buf.append(descriptions.get(i));
						if (i < descriptions.size() - 1) {
							buf.append(", ");
						}
					}
					location = buf.toString();
				}
			}
			return location;
		}
	}
}
