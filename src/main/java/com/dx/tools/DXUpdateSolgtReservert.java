/*
 * Recomputes seat counts in xforest on the "festiviteten" ODBC source. The three steps must run in
 * this order, because the sales step reads the reservert values set by the reservation step.
 */
package com.dx.tools;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import java.util.List;

public class DXUpdateSolgtReservert {
	public static void main(String[] args) throws DatabaseException {
		Database.initialize("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:festiviteten");
		Database.setCloseResultSet(false);
		// Resets every show: ant_plasser takes the current ledig, and reservert is set to 0.
		Database.execute("update xforest set ant_plasser = ledig, reservert = 0");
		
		List<DefaultDataObject> reservationCount = DataObject.load(DefaultDataObject.class, "select dato, kl, sal, sum(ant_pl) as antall from xresdet group by dato, kl, sal");
		for (int i=0; i<reservationCount.size(); i++) {
			DefaultDataObject reservation = reservationCount.get(i);
			// Stores the summed ant_pl of xresdet for each date, time and hall as reservert.
			Database.execute("update xforest set ant_plasser = ledig, reservert = ? where dato = ? and kl = ? and sal = ?",
			  reservation.getValue("antall"),
			  reservation.getValue("dato"),
			  reservation.getValue("kl"),
			  reservation.getValue("sal"));
		}

		List<DefaultDataObject> saleCount = DataObject.load(DefaultDataObject.class, "select dato, kl, sal, sum(antall) as antall from xblogg group by dato, kl, sal");
		for (int i=0; i<saleCount.size(); i++) {
			DefaultDataObject sale = saleCount.get(i);
			// Sets ledig to ant_plasser - reservert - sold and besok to the number sold. Example:
			// 100 places, 10 reserved and 25 sold give ledig 65. Shows with no sales keep the
			// ledig value from the reset.
			Database.execute("update xforest set ledig = ant_plasser - reservert - ?, besok = ? where dato = ? and kl = ? and sal = ?",
			  sale.getValue("antall"),
			  sale.getValue("antall"),
			  sale.getValue("dato"),
			  sale.getValue("kl"),
			  sale.getValue("sal"));
		}
		System.exit(0);
	}
}
