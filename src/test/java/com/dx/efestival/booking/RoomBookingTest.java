/*
 * Books rooms end to end. Each test starts Festival and opens a project, then alotment() inserts a
 * place and creates two double rooms from 1 to 3 July, and the server writes one rom row per room
 * per day. Persons are then booked through a RoomBookingModel that model() builds from those rows,
 * and the results are read back from rom, rombooking and rombooking_person. alotment() also sets
 * placeID, which the first test's guest query needs, so alotment() must run before that query.
 */
package com.dx.efestival.booking;

import static com.dx.efestival.Festival.PREFIX;
import static com.dx.efestival.Festival.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.efestival.Festival;
import com.dx.efestival.model.Person;

import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Overnatting: a new allotment gets its rooms for each day from the server; persons dropped on it
 * share rooms up to the beds until the rooms run out, and the rest are reported back; with "fill"
 * a guest joins a room booked for the same nights that has a bed left.
 */
class RoomBookingTest {
	private final SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Set by alotment(). JUnit Jupiter makes a new instance for each test method by default, so
	 * this field holds the place of the current test.
	 */
	private long placeID;

	@Test
	void allotmentHasRoomsEachDayAndGuestsFillThemUntilTheyRunOut() throws Exception {
		long partnerID = Festival.start();
		Ordre project = Festival.openProject("Hotell", f.parse("2036-07-01"), f.parse("2036-07-05"));
		RoomAlotment alotment = alotment(partnerID);
		for (String day : new String[] { "2036-07-01", "2036-07-02", "2036-07-03" }) {
			// Two rooms on each of the three days, which gives the six rows counted next.
			assertEquals(2, Database.count("select count(*) from rom where romtildeling_id = ? and dato = ?", alotment.getId(), f.parse(day)), day);
		}
		assertEquals(6, Database.count("select count(*) from rom where romtildeling_id = ?", alotment.getId()));

		List<Person> persons = persons(partnerID, 5);
		// Five persons go to two rooms of two beds for the nights of 1 and 2 July. Four fit, so
		// the fifth person, at index 4, is the only one returned.
		List<Person> left = model(alotment).book(f.parse("2036-07-01"), f.parse("2036-07-03"), 800f, true, true, true, false, "", persons);

		assertEquals(Arrays.asList(persons.get(4)), left);
		// Two rooms times two nights (1 and 2 July) gives four booked rows, all full with two
		// guests each.
		assertEquals(4, Database.count("select count(*) from rom where romtildeling_id = ? and booked is true and fullt is true and dato < ?", alotment.getId(),
				f.parse("2036-07-03")));
		// The stay ends on 3 July, so the rows of that day stay unbooked.
		assertEquals(0, Database.count("select count(*) from rom where romtildeling_id = ? and booked is true and dato = ?", alotment.getId(), f.parse("2036-07-03")));
		// Each booking covers two rom rows, one per night, so the join would list each guest twice
		// without distinct.
		List<BookingDetail> guests = DataObject.load(BookingDetail.class, "select distinct rombooking.id, overnattingssted.navn as overnattingssted, person.id as person_id, royk, "
				+ "rombooking.faktureres, rombooking.pris, rombooking.kommentar, rom.type, rom.plasser, person.fornavn, person.etternavn, rombooking.fra, rombooking.til "
				+ "from person, overnattingssted, romtildeling, rombooking, rom, rombooking_person where romtildeling.overnattingssted_id = ? and romtildeling.ordre_id = ? "
				+ "and rom.romtildeling_id = romtildeling.id and romtildeling.overnattingssted_id = overnattingssted.id and rombooking.id = rom.rombooking_id "
				+ "and rombooking.id = rombooking_person.rombooking_id and person.id = rombooking_person.person_id order by fra, rombooking.id",
				placeID, project.getOrdreID());
		// Four placed guests give four rows, spread over two bookings of two persons each.
		assertEquals(4, guests.size());
		HashSet<Long> bookings = new HashSet<Long>();
		for (BookingDetail guest : guests) {
			bookings.add(guest.getId());
			assertEquals(2, Database.count("select count(*) from rombooking_person where rombooking_id = ?", guest.getId()));
		}
		assertEquals(2, bookings.size());
		assertTrue(Festival.ERRORS.isEmpty(), Festival.ERRORS.toString());
	}

	@Test
	void singleRoomsUnlessFillJoinsARoomWithABedLeft() throws Exception {
		long partnerID = Festival.start();
		Festival.openProject("Hotell2", f.parse("2036-08-01"), f.parse("2036-08-05"));
		RoomAlotment alotment = alotment(partnerID);
		List<Person> persons = persons(partnerID, 3);

		// The first person books alone with fill off and gets room sekvens 0. The next two book
		// with fill on (the fifth argument): one joins that room's free bed and the other takes
		// room 1.
		assertTrue(model(alotment).book(f.parse("2036-07-03"), f.parse("2036-07-04"), 0f, false, false, false, false, "", persons.subList(0, 1)).isEmpty());
		assertTrue(model(alotment).book(f.parse("2036-07-03"), f.parse("2036-07-04"), 0f, false, true, false, false, "", persons.subList(1, 3)).isEmpty());

		// Ordered by sekvens, so index 0 is the room the first person booked.
		List<Room> rooms = DataObject.load(Room.class, "select * from rom where romtildeling_id = ? and dato = ? order by sekvens", alotment.getId(), f.parse("2036-07-03"));
		assertTrue(rooms.get(0).isBooked() && rooms.get(1).isBooked());
		assertEquals(2, Database.count("select count(*) from rombooking_person where rombooking_id = ?", rooms.get(0).getBookingID()));
		assertEquals(1, Database.count("select count(*) from rombooking_person where rombooking_id = ?", rooms.get(1).getBookingID()));
		// Room 0 now holds two of its two beds and is full. Room 1 holds one guest, so it is not
		// full.
		assertEquals(1, Database.count("select count(*) from rom where id = ? and fullt is true", rooms.get(0).getId()));
		assertEquals(0, Database.count("select count(*) from rom where id = ? and fullt is true", rooms.get(1).getId()));
	}

	@Test
	void roomOverviewShowsABookingOnceRoomsAreReloaded() throws Exception {
		long partnerID = Festival.start();
		Festival.openProject("Hotell3", f.parse("2036-09-01"), f.parse("2036-09-05"));
		RoomAlotment alotment = alotment(partnerID);
		RoomOverview overview = new RoomOverview();
		overview.load(alotment);
		Festival.flush();
		// The point (70, 25) is where the test expects the first night of the first room; before
		// any booking it has no tooltip.
		MouseEvent firstNight = new MouseEvent(overview, MouseEvent.MOUSE_MOVED, 0, 0, 70, 25, 0, false);
		assertEquals(null, overview.getToolTipText(firstNight));

		model(alotment).book(f.parse("2036-07-01"), f.parse("2036-07-02"), 0f, false, false, false, false, "", persons(partnerID, 1));
		// as BookingManager does after a booking
		DatabaseWatcher.getInstance().reload(Room.class);
		// String.valueOf turns a null tooltip into "null", so the wait keeps polling until the
		// tooltip names Gjest0, the first person made by persons().
		Festival.waitFor(() -> String.valueOf(overview.getToolTipText(firstNight)).startsWith("Gjest0"));
		// Clears the overview once the check has passed.
		overview.clear();
	}

	/** Two double rooms from 1 to 3 July, made by the server. */
	private RoomAlotment alotment(long partnerID) throws Exception {
		// placeID is kept for the guest query of the first test.
		placeID = insert("insert into overnattingssted (partner_id, navn) values (?,?)", partnerID, PREFIX + "Hotell");
		BookingPlace place = DataObject.loadSingle(BookingPlace.class, "select * from overnattingssted where id = ?", placeID);
		// Two rooms of type dobbel with two beds each, priced 800, from 1 to 3 July; create()
		// makes the server write the rom rows per day.
		RoomAlotment alotment = new RoomAlotment(place, 2, f.parse("2036-07-01"), f.parse("2036-07-03"), RoomType.dobbel, 2, 800f, "", "", null);
		alotment.create();
		return alotment;
	}

	private RoomBookingModel model(RoomAlotment alotment) throws Exception {
		// Ordering by sekvens, then dato, keeps each room's days together in date order. The
		// allotment's start date is passed along.
		return new RoomBookingModel(DataObject.load(Room.class, "select * from rom where romtildeling_id = ? order by sekvens, dato", alotment.getId()), alotment.getFrom());
	}

	private static List<Person> persons(long partnerID, int count) throws Exception {
		List<Person> persons = new ArrayList<Person>();
		for (int i = 0; i < count; i++) {
			// Names run Gjest0, Gjest1 and so on, and the last name is PREFIX so that the test
			// rows share one mark.
			long id = insert("insert into person (partner_id, fornavn, etternavn) values (?,?,?)", partnerID, "Gjest" + i, PREFIX);
			persons.add(DataObject.loadSingle(Person.class, "select * from person where id = ?", id));
		}
		return persons;
	}
}
