package com.dx.efestival.booking;

import static com.dx.efestival.Festival.PREFIX;
import static com.dx.efestival.Festival.field;
import static com.dx.efestival.Festival.insert;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.gui.DXDesktopPane;
import com.dx.ebillett.gui.MainFrame;
import com.dx.efestival.Festival;
import com.dx.efestival.model.Person;
import com.dx.gui.PdfViewer;
import com.dx.gui.SearchAndSortTable;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Overnatting > Fakturagrunnlag: the hotel's billing PDF from the suite's own server lists the
 * project's bookings to be billed, with their guests, nights and sum, and leaves out the others.
 */
class BookingManagerTest {

	/** The rows of the test's own partner. */
	@AfterAll
	static void cleanUp() throws Exception {
		long partnerID = Festival.start();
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
		RoomAlotment alotment = new RoomAlotment(place, 2, f.parse("2036-09-01"), f.parse("2036-09-04"), RoomType.enkel, 1, 700f, "", "", null);
		alotment.create();
		Person[] guests = new Person[2];
		for (int i = 0; i < guests.length; i++) {
			guests[i] = DataObject.loadSingle(Person.class, "select * from person where id = ?",
					insert("insert into person (partner_id, fornavn, etternavn) values (?,?,?)", partnerID, "Gjest" + i, PREFIX));
		}
		RoomBookingModel rooms = new RoomBookingModel(DataObject.load(Room.class, "select * from rom where romtildeling_id = ? order by sekvens, dato", alotment.getId()),
				alotment.getFrom());
		rooms.book(f.parse("2036-09-01"), f.parse("2036-09-03"), 700f, true, false, false, false, "", Arrays.asList(guests[0]));
		rooms.book(f.parse("2036-09-03"), f.parse("2036-09-04"), 700f, false, false, false, false, "", Arrays.asList(guests[1]));

		DXDesktopPane desktop = new DXDesktopPane();
		MainFrame.setDesktopPane(desktop);
		AtomicReference<BookingManager> created = new AtomicReference<BookingManager>();
		SwingUtilities.invokeAndWait(() -> created.set(new BookingManager()));
		BookingManager manager = created.get();
		SearchAndSortTable table = field(manager, "table");
		BookingPlaceModel model = field(manager, "model");
		Festival.waitFor(() -> table.getRowCount() > 0);
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < table.getRowCount(); i++) {
				if (model.get(table.getOrigRow(i)).getId() == placeID) {
					table.getSelectionModel().setSelectionInterval(i, i);
				}
			}
			manager.getActions().get(2).actionPerformed(null);
		});
		Festival.waitFor(() -> Festival.find(desktop, PdfViewer.class) != null);
		PdfViewer viewer = Festival.find(desktop, PdfViewer.class);
		Festival.waitFor(() -> {
			try {
				return field(viewer, "pdf") != null;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		String text = new PdfTextExtractor(new PdfReader((byte[]) field(viewer, "pdf"))).getTextFromPage(1);
		for (String expected : new String[] { PREFIX + "Fjordhotellet", "Gjest0", "01.09.2036", "03.09.2036", "1400.00" }) {
			assertTrue(text.contains(expected), expected + " in " + text);
		}
		assertFalse(text.contains("Gjest1"), text);
		assertTrue(Festival.ERRORS.isEmpty(), Festival.ERRORS.toString());
	}
}
