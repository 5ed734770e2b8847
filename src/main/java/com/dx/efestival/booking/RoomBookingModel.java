/*
 * Indexes an allotment's rom rows by room sequence and by day offset from the allotment start. It
 * books guests or an artist by walking rooms in sequence order and taking, in each room, the
 * consecutive nights of the stay. Person bookings may first top up existing bookings with the same
 * dates, then open new bookings in rooms free on every night; artist bookings only open new ones.
 * Each new booking is created before guests are added and its nights saved as booked. The full
 * flag is then set over all of the booking's booked nights.
 */
package com.dx.efestival.booking;

import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.artist.Artist;
import com.dx.efestival.model.Person;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Places guests in the rooms of one allotment. The allotment has a rom row per room (sekvens) and
 * night; a stay from one date to another takes the nights from the first date up to the day
 * before the second, in one room. Each room taken gets a rombooking (with the guests in
 * rombooking_person, or the artist in rombooking_artist) and its nights are marked booked, and
 * full when the guests fill its beds. Rooms are taken in sequence order.
 */
public class RoomBookingModel {
	private final Date alotmentFrom;
	/** The nights of each room, by day counted from the allotment's start. */
	private final TreeMap<Integer, Map<Integer, Room>> rooms = new TreeMap<Integer, Map<Integer, Room>>();

	public RoomBookingModel(List<Room> rooms, Date alotmentFrom) {
		this.alotmentFrom = alotmentFrom;
		for (Room room : rooms) {
			Map<Integer, Room> nights = this.rooms.get(room.getSequence());
			if (nights == null) {
				nights = new HashMap<Integer, Room>();
				this.rooms.put(room.getSequence(), nights);
			}
			// Example: with the allotment starting on the 1st, a night dated the 3rd is stored as
			// day 2 of its room. A second row with the same room and date replaces the first.
			nights.put(Util.getDays(alotmentFrom, room.getDate()), room);
		}
	}

	/**
	 * Books the persons from one date to another. With fill, rooms already booked for the same
	 * dates with free beds are topped up first; with share, persons share a new room up to its
	 * beds, without it each gets a room of their own.
	 *
	 * @return the persons no room was found for
	 */
	public List<Person> book(Date from, Date to, float price, boolean bill, boolean fill, boolean share, boolean smoke, String note,
			List<Person> persons) throws DatabaseException {
		// Work queue: guests are taken from its front, so they are placed in the given order and
		// whoever remains is returned.
		LinkedList<Person> left = new LinkedList<Person>(persons);
		if (fill) {
			for (Map<Integer, Room> nights : rooms.values()) {
				List<Room> stay = stay(nights, from, to);
				// Only rooms whose whole stay exists and whose first night is already booked can
				// be topped up; free rooms are left to the second pass.
				if (left.isEmpty() || stay == null || !stay.get(0).isBooked()) {
					continue;
				}
				RoomBooking booking = joinable(stay, from, to);
				if (booking != null) {
					// Beds in use are counted from the booking's existing guests, so a two-bed
					// room with one guest takes one more person.
					int guests = Database.count("select count(*) from rombooking_person where rombooking_id = ?", booking.getId());
					int beds = stay.get(0).getBeds();
					for (; guests < beds && !left.isEmpty(); guests++) {
						booking.add(left.removeFirst());
					}
					// Re-marks every booked night of this booking, full once guests reach beds;
					// e.g. 2 guests in 2 beds sets fullt true.
					Database.execute("update rom set fullt = ? where rombooking_id = ? and booked is true", guests >= beds, booking.getId());
				}
			}
		}
		// Second pass: only rooms free on every night of the stay are used, and the loop stops as
		// soon as everyone is placed.
		for (Map<Integer, Room> nights : rooms.values()) {
			List<Room> stay = stay(nights, from, to);
			if (left.isEmpty()) {
				break;
			}
			if (stay != null && isFree(stay)) {
				int beds = stay.get(0).getBeds();
				// With share a room takes up to its beds; e.g. 3 beds and 5 left takes 3, and the
				// next room takes 2. Math.max keeps at least one guest per booking even when beds
				// is 0.
				int take = share ? Math.max(1, Math.min(beds, left.size())) : 1;
				// Created before guests are added and nights saved, so both can refer to the new
				// booking.
				RoomBooking booking = new RoomBooking(from, to, price, bill, smoke, note, ProjectSelectionManager.getInstance().getOrdre());
				booking.create();
				for (int i = 0; i < take; i++) {
					booking.add(left.removeFirst());
				}
				// Full when the guests taken fill the beds; the first night's bed count is used
				// for the whole stay.
				occupy(stay, booking, take >= beds);
			}
		}
		return left;
	}

	/**
	 * Books rooms for the artist's members as a whole (the artist itself counts as one when it
	 * has no members), as many to a room as share allows.
	 *
	 * @return the number of members no room was found for
	 */
	public int book(Date from, Date to, float price, boolean bill, boolean fill, boolean share, boolean smoke, String note, Artist artist)
			throws DatabaseException {
		// An artist without members still needs one place; e.g. 5 members with share and two-bed
		// rooms take 2, 2 and 1 across three rooms.
		int left = Math.max(1, artist.getMembers());
		for (Map<Integer, Room> nights : rooms.values()) {
			List<Room> stay = stay(nights, from, to);
			if (left == 0) {
				break;
			}
			if (stay != null && isFree(stay)) {
				int beds = stay.get(0).getBeds();
				int take = share ? Math.max(1, Math.min(beds, left)) : 1;
				RoomBooking booking = new RoomBooking(from, to, price, bill, smoke, note, ProjectSelectionManager.getInstance().getOrdre());
				// Each booking records how many of the artist's members it holds.
				booking.setAntall(take);
				booking.create();
				booking.add(artist);
				occupy(stay, booking, take >= beds);
				// left never drops below 0, because take is at most left while left is at least 1
				// here.
				left -= take;
			}
		}
		return left;
	}

	/** The room's nights of the stay, or null when the allotment lacks one of them. */
	private List<Room> stay(Map<Integer, Room> nights, Date from, Date to) {
		// The stay runs from the day of from up to the day before to; e.g. the 2nd to the 5th
		// gives count 3, days first to first + 2.
		int first = Util.getDays(alotmentFrom, from);
		int count = Util.getDays(from, to);
		// Equal or reversed dates give no stay, so every room is skipped and all persons, or all
		// members, come back unplaced.
		if (count <= 0) {
			return null;
		}
		List<Room> stay = new ArrayList<Room>();
		for (int day = first; day < first + count; day++) {
			Room room = nights.get(day);
			// A night missing from this room's rows rules out the whole room.
			if (room == null) {
				return null;
			}
			stay.add(room);
		}
		return stay;
	}

	private static boolean isFree(List<Room> stay) {
		for (Room room : stay) {
			if (room.isBooked()) {
				return false;
			}
		}
		return true;
	}

	/** The persons' booking holding all the nights, when it is for the same dates and not full. */
	private static RoomBooking joinable(List<Room> stay, Date from, Date to) throws DatabaseException {
		// Every night must belong to the same booking; a stay spread over different bookings
		// cannot be joined.
		long bookingID = stay.get(0).getBookingID();
		for (Room room : stay) {
			if (!room.isBooked() || room.getBookingID() != bookingID) {
				return null;
			}
		}
		// Bookings held by an artist are never topped up with persons.
		if (Database.count("select count(*) from rombooking_artist where rombooking_id = ?", bookingID) > 0) {
			return null;
		}
		RoomBooking booking = DataObject.loadSingle(RoomBooking.class, "select * from rombooking where id = ?", bookingID);
		// Only a booking with exactly the same dates is joined, so an added guest's stay always
		// matches the booking's own.
		return booking != null && Util.getDays(from, booking.getFrom()) == 0 && Util.getDays(to, booking.getTo()) == 0 ? booking : null;
	}

	private static void occupy(List<Room> stay, RoomBooking booking, boolean full) throws DatabaseException {
		for (Room room : stay) {
			// Nights are saved one by one before the full flag is set for the booking in a single
			// update.
			room.setBooked(true);
			room.setBooking(booking);
			room.save();
		}
		Database.execute("update rom set fullt = ? where rombooking_id = ? and booked is true", full, booking.getId());
	}
}
