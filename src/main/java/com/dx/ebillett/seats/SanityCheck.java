/*
 * Command-line consistency check of the seat bookings for one show. It runs seven read-only
 * queries one after another. Each query collects offending seat ids into its own map or list.
 * Duplicate reservations and duplicate sales keep a count per seat, and the other checks keep
 * plain id lists. Nothing is printed until every query has finished, and then each group of
 * findings is printed in a fixed order.
 */
package com.dx.ebillett.seats;

import com.dx.db.Database;
import com.dx.net.EBConnect;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class SanityCheck {
	
	public SanityCheck() {
		
	}

	public static void main(String[] args) throws Exception {		
		// The show to check is fixed here, so checking another show means editing this value and
		// running again.
		long show_id = 3434237;
		
		// Runs before the first query.
		EBConnect.initialize();
		ResultSet result;
		
		System.out.println("Sjekker dobbeltreservasjoner...");
		result = Database.query("select count(*) as antall, seat_id from reservasjon_detaljer " +
				"where show_id = ? " +
						"and not dropped " +
						"and not cleared " +
						"and deleted is null " +
						"and brukt is null " +
				"group by seat_id  " +
				"order by antall desc", new Object[] {show_id});
		// The loop stops at the first seat with a count of 1 or less. This is correct only because
		// the query sorts by count descending. For example, counts 3, 2, 1, 1 store the first two
		// seats and then stop.
		boolean dobbel = true;
		HashMap<Long, Long> dobbelReservations = new HashMap<Long, Long>();
		while (dobbel) {
			// Guarding with && keeps getLong from being called once next() has returned false,
			// which also releases the result set.
			dobbel = dobbel && result.next();
			if (dobbel && result.getLong(1) > 1) 
				dobbelReservations.put(result.getLong(2), result.getLong(1));
			else {
				dobbel = false;
				Database.release(result);
			}
		}

		System.out.println("Sjekker dobbeltsalg...");
		
		// Counts active ticket rows (positive antall, null status) per seat. The join to Sete and
		// Seatgroup adds name columns, but only columns 1 and 2 are read.
		result = Database.query("select count(*) as antall, sete_id, Seatgroup.name, concat('Sete ', Sete.number) " + 
				" from ixshow_tickets, Seatgroup, Sete where show_id = ? and antall > 0 and status is null \n" + 
				"and ixshow_tickets.sete_id = Sete.id and Sete.group_id = Seatgroup.id " + 
				"group by sete_id order by antall desc ", new Object[] { show_id });
		
		dobbel = true;
		
		HashMap<Long, Long> dobbelSalg = new HashMap<Long, Long>();
		while (dobbel) {
			dobbel = dobbel && result.next();
			if (dobbel && result.getLong(1) > 1) dobbelSalg.put(result.getLong(2), result.getLong(1));
			else {
				dobbel = false;
				Database.release(result);
			}
		}
		
		System.out.println("Sjekker om sete er b\u00e5de solgt og reservert...");

		// The join yields one row per matching ticket and reservation pair, so a seat can be
		// listed more than once.
		result = Database.query("select ixshow_tickets.sete_id from ixshow_tickets, reservasjon_detaljer where ixshow_tickets.show_id = ? and reservasjon_detaljer.show_id = ? \n" + 
				"and status is null and antall > 0 and not cleared and not dropped and deleted is null and brukt is null and ixshow_tickets.sete_id = reservasjon_detaljer.seat_id",
				new Object[] { show_id, show_id });
		
		ArrayList<Long> solgtOgReservert = new ArrayList<Long>();
		
		while (result.next()) {
			solgtOgReservert.add(result.getLong(1));
		}
		
		System.out.println("Sjekker setestatus p\u00e5 reservasjoner...");
		
		// Flags reserved seats whose sete_salg status is anything other than 1, the value this
		// check expects for reserved seats.
		result = Database.query("select seat_id from reservasjon_detaljer, sete_salg \n" + 
				" where reservasjon_detaljer.show_id = ?\n" + 
				" and reservasjon_detaljer.seat_id = sete_salg.sete_id and reservasjon_detaljer.show_id = sete_salg.show_id and status != 1\n" + 
				" and not dropped and not cleared and deleted is null and brukt is null\n" + 
				" and sete_salg.id is not null", new Object[] { show_id });
		
		ArrayList<Long> feilStatusReservert = new ArrayList<Long>();
		while (result.next()) {
			feilStatusReservert.add(result.getLong(1));			
		}
		
		System.out.println("Sjekker setestatus p\u00e5 salg...");
		
		// Flags sold seats whose sete_salg status is anything other than 3, the value this check
		// expects for sold seats.
		result = Database.query("select ixshow_tickets.sete_id from ixshow_tickets, sete_salg \n" + 
				" where ixshow_tickets.show_id = ?\n" + 
				" and ixshow_tickets.sete_id = sete_salg.sete_id and ixshow_tickets.show_id = sete_salg.show_id and sete_salg.status != 3\n" + 
				" and ixshow_tickets.status is null and antall > 0\n" + 
				" and sete_salg.id is not null", new Object[] { show_id });
		
		ArrayList<Long> feilStatusSalg = new ArrayList<Long>();
		
		while (result.next()) {
			feilStatusSalg.add(result.getLong(1));
		}
		
		System.out.println("Sjekker sete/ikke billetter") ;

		// The left join with ticket_id null keeps only status-3 seats that have no ticket row for
		// the same show.
		result = Database.query("select sete_salg.sete_id, ixshow_tickets.ticket_id from sete_salg left join ixshow_tickets on sete_salg.show_id = ixshow_tickets.show_id and sete_salg.sete_id = ixshow_tickets.sete_id\n" + 
				"where sete_salg.show_id = ?\n" + 
				"and sete_salg.status = 3\n" + 
				"and ixshow_tickets.ticket_id is null", new Object[] { show_id });
		
		ArrayList<Long> feilSeteBillettStatus = new ArrayList<Long>();
		while (result.next()) {
			feilSeteBillettStatus.add(result.getLong(1));
		}
		
		System.out.println("Sjekker sete/ikke reservasjon");

		// Status-1 seats with no reservation row at all. Column 1 is always null here, because the
		// query keeps only rows where reservasjon_detaljer.id is null.
		result = Database.query("select reservasjon_detaljer.id, sete_salg.* from sete_salg left join reservasjon_detaljer on sete_salg.show_id = reservasjon_detaljer.show_id and sete_salg.sete_id = reservasjon_detaljer.seat_id\n" + 
				"where sete_salg.show_id = ?\n" + 
				"and sete_salg.status = 1\n" + 
				"and reservasjon_detaljer.id is null", new Object[] { show_id });
		
		ArrayList<Long> feilSeteReservasjonStatus = new ArrayList<Long>();
		
		while (result.next()) {
			// Read by name because sete_salg.* places sete_id at a column position that depends on
			// that table's layout.
			feilSeteReservasjonStatus.add(result.getLong("sete_id"));
		}
		
		
		System.out.printf("\n\n\n<-------------------------------------------------------->\n");

		// HashMap iteration has no set order, so seats are printed in no particular order and not
		// sorted by count.
		if (dobbelReservations.size() > 0) {
			Set<Long> keys = dobbelReservations.keySet();
			Iterator<Long> iterator = keys.iterator();
			while (iterator.hasNext()) {
				Long seatID = iterator.next();
				System.out.printf("%d er dobbeltreservert: %d\n", seatID, dobbelReservations.get(seatID));
			}
		}
		
		if (dobbelSalg.size() > 0) {
			Set<Long> keys = dobbelSalg.keySet();
			Iterator<Long> iterator = keys.iterator();
			while (iterator.hasNext()) {
				Long seatID = iterator.next();
				System.out.printf("%d er dobbeltsolgt: %d\n", seatID, dobbelSalg.get(seatID));
			}
		}
		
		if (solgtOgReservert.size() > 0) {			
			for (int i = 0; i < solgtOgReservert.size(); i++) {
				Long seatID = solgtOgReservert.get(i);
				System.out.printf("%d er b\u00e5de solgt og reservert\n", seatID);
			}
		}
		
		if (feilStatusReservert.size() > 0) {
			for (int i = 0; i < feilStatusReservert.size(); i++) {
				Long seteID = feilStatusReservert.get(i);				
				System.out.printf("%d har feil status for reservasjon\n", seteID);
			}
		}
		
		if (feilStatusSalg.size() > 0) {
			for (int i = 0; i < feilStatusSalg.size(); i++) {
				Long seteID = feilStatusSalg.get(i);				
				System.out.printf("%d har feil status for salg\n", seteID);
			}
		}
		
		if (feilSeteBillettStatus.size() > 0) {			
			for (int i = 0; i < feilSeteBillettStatus.size(); i++) {
				Long seteID = feilSeteBillettStatus.get(i);				
				System.out.printf("%d har feil status for salg\n", seteID);
			}
		}
		
		if (feilSeteReservasjonStatus.size() > 0) {
			for (int i = 0; i < feilSeteReservasjonStatus.size(); i++) {
				Long seteID = feilSeteReservasjonStatus.get(i);				
				System.out.printf("%d har feil status for reservasjon\n", seteID);
			}
		}
				
		// Exits with status 0 whether or not problems were found, so callers cannot use the exit
		// code to detect them.
		System.exit(0);
	}
	
}
