/*
 * Builds hotel rooms and bookings under the test partner and checks them through the booking
 * manager. Each test inserts a place, creates a room allotment and books guests through a
 * RoomBookingModel over its rooms. It then builds BookingManager on the event thread and finds
 * rows through the row helper. The billing test reads the generated PDF out of the PdfViewer's
 * private field. The move test drags guests from one booking's person table onto another booking,
 * and polls the database for the result. cleanUp deletes the partner's rows from child to parent
 * tables.
 */
package com.dx.efestival.booking;

import static com.dx.efestival.Festival.PREFIX;
import static com.dx.efestival.Festival.field;
import static com.dx.efestival.Festival.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.gui.DXDesktopPane;
import com.dx.ebillett.gui.MainFrame;
import com.dx.efestival.Festival;
import com.dx.efestival.model.Person;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;
import com.dx.gui.PdfViewer;
import com.dx.gui.SearchAndSortTable;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Overnatting > Fakturagrunnlag: the hotel's billing PDF from the suite's own server lists the
 * project's bookings to be billed, with their guests, nights and sum, and leaves out the others.
 * On Rombookinger, guests dragged from one booking's person table onto another booking move there.
 */
class BookingManagerTest {

	/** The rows of the test's own partner. */
	@AfterAll
	static void cleanUp() throws Exception {
		// Festival.start supplies the test partner's id for the deletes.
		long partnerID = Festival.start();
		// Children go first: guest links, bookings of the partner's orders, rooms of the partner's
		// allotments, allotments, places, then persons.
		Database.execute("delete from rombooking_person where person_id in (select id from person where partner_id = ?)", partnerID);
		Database.execute("delete from rombooking where ordre_id in (select id from ordre where p_id = ?)", partnerID);
		Database.execute("delete from rom where romtildeling_id in (select romtildeling.id from romtildeling, overnattingssted where overnattingssted_id = overnattingssted.id "
				+ "and partner_id = ?)", partnerID);
		Database.execute("delete from romtildeling where overnattingssted_id in (select id from overnattingssted where partner_id = ?)", partnerID);
		Database.execute("delete from overnattingssted where partner_id = ?", partnerID);
		Database.execute("delete from person where partner_id = ?", partnerID);
	}

	@Test
	void billingReportSumsTheBilledBookingsOfTheHotel() throws Exception {
		long partnerID = Festival.start();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Festival.openProject("Faktura", f.parse("2036-09-01"), f.parse("2036-09-05"));
		long placeID = insert("insert into overnattingssted (partner_id, navn) values (?,?)", partnerID, PREFIX + "Fjordhotellet");
		BookingPlace place = DataObject.loadSingle(BookingPlace.class, "select * from overnattingssted where id = ?", placeID);
		// The allotment covers 1 to 4 September 2036 at 700 per night.
		RoomAlotment alotment = new RoomAlotment(place, 2, f.parse("2036-09-01"), f.parse("2036-09-04"), RoomType.enkel, 1, 700f, "", "", null);
		alotment.create();
		Person[] guests = new Person[2];
		for (int i = 0; i < guests.length; i++) {
			guests[i] = DataObject.loadSingle(Person.class, "select * from person where id = ?",
					insert("insert into person (partner_id, fornavn, etternavn) values (?,?,?)", partnerID, "Gjest" + i, PREFIX));
		}
		RoomBookingModel rooms = new RoomBookingModel(DataObject.load(Room.class, "select * from rom where romtildeling_id = ? order by sekvens, dato", alotment.getId()),
				alotment.getFrom());
		// Guest 0 books 2 nights, 1 to 3 September at 700, with the first flag set; the report
		// expects 2 × 700 = 1400.00 and these dates.
		rooms.book(f.parse("2036-09-01"), f.parse("2036-09-03"), 700f, true, false, false, false, "", Arrays.asList(guests[0]));
		// This booking differs in its dates and in the first flag, which is false; its guest must
		// not appear in the billing report.
		rooms.book(f.parse("2036-09-03"), f.parse("2036-09-04"), 700f, false, false, false, false, "", Arrays.asList(guests[1]));

		DXDesktopPane desktop = new DXDesktopPane();
		// The desktop pane is registered with MainFrame, so the PdfViewer opened by the action can
		// be found in it.
		MainFrame.setDesktopPane(desktop);
		AtomicReference<BookingManager> created = new AtomicReference<BookingManager>();
		SwingUtilities.invokeAndWait(() -> created.set(new BookingManager()));
		BookingManager manager = created.get();
		SearchAndSortTable table = field(manager, "table");
		BookingPlaceModel model = field(manager, "model");
		// The place list loads later; selection waits until it has rows.
		Festival.waitFor(() -> table.getRowCount() > 0);
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < table.getRowCount(); i++) {
				if (model.get(table.getOrigRow(i)).getId() == placeID) {
					table.getSelectionModel().setSelectionInterval(i, i);
				}
			}
			// Action index 2 runs on the event thread right after the hotel's row is selected, so
			// it acts on that place.
			manager.getActions().get(2).actionPerformed(null);
		});
		Festival.waitFor(() -> Festival.find(desktop, PdfViewer.class) != null);
		PdfViewer viewer = Festival.find(desktop, PdfViewer.class);
		// The viewer may appear before its PDF bytes are set, so the field is polled too.
		Festival.waitFor(() -> {
			try {
				return field(viewer, "pdf") != null;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		String text = new PdfTextExtractor(new PdfReader((byte[]) field(viewer, "pdf"))).getTextFromPage(1);
		// Dates come out as day.month.year, and the sum with two decimals.
		for (String expected : new String[] { PREFIX + "Fjordhotellet", "Gjest0", "01.09.2036", "03.09.2036", "1400.00" }) {
			assertTrue(text.contains(expected), expected + " in " + text);
		}
		assertFalse(text.contains("Gjest1"), text);
		assertTrue(Festival.ERRORS.isEmpty(), Festival.ERRORS.toString());
	}

	@Test
	void guestsDraggedOntoAnotherBookingMoveThere() throws Exception {
		long partnerID = Festival.start();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Festival.openProject("Flytting", f.parse("2036-10-01"), f.parse("2036-10-05"));
		long placeID = insert("insert into overnattingssted (partner_id, navn) values (?,?)", partnerID, PREFIX + "Flyttehotellet");
		BookingPlace place = DataObject.loadSingle(BookingPlace.class, "select * from overnattingssted where id = ?", placeID);
		RoomAlotment alotment = new RoomAlotment(place, 2, f.parse("2036-10-01"), f.parse("2036-10-03"), RoomType.familie, 3, 900f, "", "", null);
		alotment.create();
		Person[] guests = new Person[3];
		for (int i = 0; i < guests.length; i++) {
			guests[i] = DataObject.loadSingle(Person.class, "select * from person where id = ?",
					insert("insert into person (partner_id, fornavn, etternavn) values (?,?,?)", partnerID, "Flytter" + i, PREFIX));
		}
		RoomBookingModel rooms = new RoomBookingModel(DataObject.load(Room.class, "select * from rom where romtildeling_id = ? order by sekvens, dato", alotment.getId()),
				alotment.getFrom());
		// Guests 0 and 1 share one family booking, and guest 2 gets another booking over the same
		// nights.
		rooms.book(f.parse("2036-10-01"), f.parse("2036-10-03"), 900f, true, false, true, false, "", Arrays.asList(guests[0], guests[1]));
		rooms.book(f.parse("2036-10-01"), f.parse("2036-10-03"), 900f, true, false, false, false, "", Arrays.asList(guests[2]));
		// The rooms of the first night, ordered by sekvens, give the two booking ids: the first is
		// the source and the second the target.
		List<Room> booked = DataObject.load(Room.class, "select * from rom where romtildeling_id = ? and dato = ? order by sekvens", alotment.getId(), f.parse("2036-10-01"));
		long from = booked.get(0).getBookingID();
		long to = booked.get(1).getBookingID();

		AtomicReference<BookingManager> created = new AtomicReference<BookingManager>();
		SwingUtilities.invokeAndWait(() -> created.set(new BookingManager()));
		SearchAndSortTable places = field(created.get(), "table");
		BookingPlaceModel placeModel = field(created.get(), "model");
		Festival.waitFor(() -> row(places, placeModel, placeID) >= 0);
		// The place's row is looked up again inside the event-thread task, because the earlier
		// wait ran outside it.
		SwingUtilities.invokeAndWait(() -> places.getSelectionModel().setSelectionInterval(row(places, placeModel, placeID), row(places, placeModel, placeID)));
		BookingDetailPage page = Festival.find(created.get(), BookingDetailPage.class);
		SearchAndSortTable bookings = field(page, "table");
		DXAbstractTableModel<?> bookingModel = field(page, "model");
		Festival.waitFor(() -> row(bookings, bookingModel, from) >= 0 && row(bookings, bookingModel, to) >= 0);
		// Selecting the source booking fills the person table, which is awaited until it shows its
		// 2 guests.
		SwingUtilities.invokeAndWait(() -> bookings.getSelectionModel().setSelectionInterval(row(bookings, bookingModel, from), row(bookings, bookingModel, from)));
		DXTable persons = field(page, "bookingPersonTable");
		Festival.waitFor(() -> persons.getRowCount() == 2);

		// the drag out of the person table, with exportDone as a move, and the drop on the other booking
		Clipboard drag = new Clipboard("drag");
		SwingUtilities.invokeAndWait(() -> {
			// Both guests are selected and exported as a MOVE, so the drop below hands the same
			// Transferable on to the other booking.
			persons.getSelectionModel().setSelectionInterval(0, 1);
			persons.getTransferHandler().exportToClipboard(persons, drag, TransferHandler.MOVE);
		});
		Transferable dragged = drag.getContents(null);
		// The drop point is 5 pixels in and 2 below the top of the target booking's row.
		Festival.drop(bookings, new Point(5, bookings.getCellRect(row(bookings, bookingModel, to), 0, true).y + 2), DnDConstants.ACTION_MOVE, dragged);

		// The move must empty the source booking and add both guests to the target.
		Festival.waitFor(() -> Festival.count("select count(*) from rombooking_person where rombooking_id = ?", from) == 0);
		Festival.waitFor(() -> Festival.count("select count(*) from rombooking_person where rombooking_id = ? and person_id in (?,?)", to, guests[0].getId(),
				guests[1].getId()) == 2);
		// The target now holds 3 guests: guest 2 plus the two that were moved.
		assertEquals(3, Database.count("select count(*) from rombooking_person where rombooking_id = ?", to));
		assertTrue(Festival.ERRORS.isEmpty(), Festival.ERRORS.toString());
	}

	/** The view row of the table whose model object (place or booking entry) has the ID, or -1. */
	private static int row(SearchAndSortTable table, DXAbstractTableModel<?> model, long id) {
		try {
			for (int i = 0; i < table.getRowCount(); i++) {
				Object object = model.get(table.getOrigRow(i));
				// A BookingPlace gives its id directly; any other row object is read through its
				// private bookingID field, taken as a Long.
				long rowID = object instanceof BookingPlace ? ((BookingPlace) object).getId() : (Long) field(object, "bookingID");
				if (rowID == id) {
					return i;
				}
			}
			return -1;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
