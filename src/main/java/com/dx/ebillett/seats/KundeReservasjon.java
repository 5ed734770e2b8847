/*
 * Holds one row of a customer's open reservations: the reservation number, the number of detail
 * rows and a show title, which loadData reads from the columns that SQL names. SQL binds the
 * customer id and then the partner id. It skips deleted, used, dropped or expired reservations and
 * groups rows by reservation number.
 */
package com.dx.ebillett.seats;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

public class KundeReservasjon extends DataObject {

	public static final String SQL = "select reservasjon.res_nr as res_nr, count(*) as antall, ixshow.tittel as tittel from ixshow, reservasjon, reservasjon_detaljer where reservasjon.kunde_id = ? and ixshow.frs_id = reservasjon_detaljer.show_id and reservasjon.id = reservasjon_detaljer.reservasjon_id and reservasjon.p_id = ? and deleted is null and brukt is null and not dropped and reservasjon.hentefrist >= now() group by reservasjon.res_nr";
	
	private int reservationNumber;
	private int antall;
	private String tittel;
	
	protected void loadData(ResultSet result) throws SQLException {
		reservationNumber = result.getInt("res_nr");
		antall = result.getInt("antall");
		tittel = result.getString("tittel");
	}
	
	public boolean isChanged(DataObject o) {
		return false;
	}

	@Override
	public void update(DataObject o) {
		
	}

	@Override
	public boolean equals(Object obj) {
		// Compares by identity only, so two rows with the same reservation number never count as
		// equal.
		return obj == this;
	}

	public int getReservationNumber() {
		return reservationNumber;
	}

	public int getAntall() {
		return antall;
	}

	public String getTittel() {
		return tittel;
	}

}
