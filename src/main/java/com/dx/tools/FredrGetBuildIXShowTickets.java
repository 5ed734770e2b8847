/*
 * Brings partner 178's ixshow_tickets in line with the snapshot written by
 * FredrInsertIXShowTickets. Live tickets for the listed location_pos values are grouped by the
 * first six characters of ticket_id. The snapshot is then read back and compared with them teller
 * by teller. A snapshot ticket that is not live and not annulled is inserted, and an annulled
 * snapshot ticket that is still live is deleted. Deletions per arr_nr and the totals are printed.
 */
package com.dx.tools;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;
import com.dx.net.EBConnect;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FredrGetBuildIXShowTickets implements Serializable {
	/**
	 * The outer key is a six-character ticket prefix; the inner key is the full ticket_id, mapped
	 * to its row.
	 */
	HashMap<String, HashMap<String, DefaultDataObject>> map = new HashMap<String, HashMap<String, DefaultDataObject>>();

	public static void main(String[] args) {
		try {
			String arrNR = "10372,7447,7447,7448,7453,7453,7448,9509,10373,10374,10375";
			FredrGetBuildIXShowTickets ixshowTickets = new FredrGetBuildIXShowTickets();
			EBConnect.initialize();
			// substring is one-based, so number is the first six characters. For ticket 123456307
			// that is 123456, which matches a snapshot teller key only when the teller has six
			// digits.
			List<DefaultDataObject> sales = DataObject.load(DefaultDataObject.class, String.format("select ticket_id, substring(ticket_id, 1, 6) as number, stdprice_id, deltaker_navn, deltaker_telefon, dato_kl_solgt from ixshow_tickets where p_id = 178 and location_pos in (%s) and antall > 0 and status = '' and pay_way is null order by dato_kl_solgt desc", arrNR), new Object[]{});

			for (int i = 0; i < sales.size(); i++) {
				DefaultDataObject object = sales.get(i);
				String number = (String) object.getValue("number");
				HashMap<String, DefaultDataObject> entryList = ixshowTickets.map.get(number);
				// An inner map is created only when a row is about to be added to it, so every
				// stored group holds at least one ticket.
				if (entryList == null) {
					entryList = new HashMap<String, DefaultDataObject>();
					ixshowTickets.map.put(number, entryList);
				}
				String ticketID = object.getValue("ticket_id").toString();
				entryList.put(ticketID, object);
			}

			int inserted = 0;
			int deleted = 0;

			ObjectInputStream is = new ObjectInputStream(new FileInputStream(args.length > 0 ? args[0] : "c:\\tmp\\fredrikstad\\output.dat"));
			// The file must hold a serialized FredrInsertIXShowTickets; any other object fails the
			// cast and ends the run through the catch.
			FredrInsertIXShowTickets snapshot = (FredrInsertIXShowTickets) is.readObject();
			is.close();

			Set<String> tellers = snapshot.map.keySet();
			Iterator<String> iterator = tellers.iterator();
			while (iterator.hasNext()) {
				String teller = iterator.next();
				HashMap<String, DefaultDataObject> entryList = ixshowTickets.map.get(teller);
				// Tellers with no live group are skipped, so nothing is inserted for them.
				if (entryList != null) {
					HashMap<String, DefaultDataObject> inputMap = snapshot.map.get(teller);
					Set<String> ticketIDS = inputMap.keySet();
					Iterator<String> stringIterator = ticketIDS.iterator();
					while (stringIterator.hasNext()) {
						String ticketID = stringIterator.next();
						DefaultDataObject dataObject = entryList.get(ticketID);
						if (dataObject == null) {
							// next() cannot fail because the group is never empty. Which live
							// ticket supplies the name and phone depends on HashMap order.
							DefaultDataObject mal = entryList.values().iterator().next();
							DefaultDataObject ticket = inputMap.get(ticketID);
							if (ticket.getValue("annul_av").equals("")) {
								// Name and phone are bound as parameters, and the sale time comes
								// from now() rather than from the snapshot.
								String sql = String.format("insert into ixshow_tickets(ticket_id, p_id, dato_kl_solgt, antall, stdprice_id, deltaker_navn, deltaker_telefon, location_pos, price) values (%s, 178, now(), 1, %d, ?, ?, %d, %d)", ticketID, ((Number)ticket.getValue("billkat")).intValue(), ((Number)ticket.getValue("arr_nr")).intValue(), ((Number)ticket.getValue("pris")).intValue());

								execute(sql, (String) mal.getValue("deltaker_navn"), (String) mal.getValue("deltaker_telefon"));

								inserted += 1;
							}
						}
					}
				}
			}

			HashMap<Number, Integer> countMap = new HashMap<Number, Integer>();
			Collection<HashMap<String, DefaultDataObject>> values = snapshot.map.values();
			Iterator<HashMap<String, DefaultDataObject>> hashMapIterator = values.iterator();
			while (hashMapIterator.hasNext()) {
				HashMap<String, DefaultDataObject> map = hashMapIterator.next();
				Set<String> ticketIDs = map.keySet();
				Iterator<String> stringIterator = ticketIDs.iterator();
				while (stringIterator.hasNext()) {
					String ticketID = stringIterator.next();
					DefaultDataObject ticket = map.get(ticketID);
					// Finds the live group by the ticket's own teller value and deletes only
					// tickets that exist live.
					if (ticket.getValue("annul_av").toString().length() > 0) {
						HashMap<String, DefaultDataObject> ixshowTicketMap = ixshowTickets.map.get(ticket.getValue("teller").toString());
						if (ixshowTicketMap != null && ixshowTicketMap.containsKey(ticketID)) {
							// remove and then put adds one to the count, and a missing entry
							// starts at 1. Keys are the arr_nr objects themselves, so equal
							// numbers of different Number types are counted separately.
							Integer count = countMap.remove(ticket.getValue("arr_nr"));
							if (count == null) {
								countMap.put((Number) ticket.getValue("arr_nr"), 1);
							} else {
								countMap.put((Number) ticket.getValue("arr_nr"), count + 1);
							}
							String sql = String.format("delete from ixshow_tickets where p_id = 178 and ticket_id = %s", ticketID);
							deleted++;
							execute(sql);
						}
					}
				}
			}

			Set<Number> arrNrs = countMap.keySet();
			Iterator<Number> arrNrIterator = arrNrs.iterator();
			while (arrNrIterator.hasNext()) {
				Number number = arrNrIterator.next();
				System.out.println(String.format("%d: %d", number.intValue(), countMap.get(number)));
			}

			System.out.println(String.format("inserted %d rows, deleted %d rows", inserted, deleted));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Exits with 0 on success and on failure alike, after the catch has printed any trace.
			System.exit(0);
		}
	}

	/**
	 * Prints each statement before running it, which logs every insert and delete.
	 */
	private static void execute(String sql, Object... parameters) throws DatabaseException {
		System.out.println(sql);
		Database.execute(sql, parameters);
	}
}
