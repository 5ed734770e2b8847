/*
 * Staffs an order through AddPersonDialog and checks the activity, activity-function and
 * activity-person rows it writes. The seed is a function with a price element that has both an
 * hour price and a fixed price, three persons in that function and a one-day order. staff opens
 * the dialog for given persons and waits until prices have loaded and hour pricing is chosen. It
 * optionally sets the period, then clicks OK without waiting for the save. Two persons are staffed
 * first with a 10:00 to 14:00 period, then a third with the dialog's default start. persons() is
 * polled until each save lands.
 */
package com.dx.ekultur;

import static com.dx.efestival.Festival.PREFIX;
import static com.dx.efestival.Festival.field;
import static com.dx.efestival.Festival.insert;
import static com.dx.efestival.Festival.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.efestival.model.Person;
import com.dx.gui.DateTimeField2;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Persons dropped on an order (OrdreManager's drop opens AddPersonDialog): activity, function and person rows, priced by the function's price element. */
class AddPersonDialogTest {
	/**
	 * Shared by the assertions and by parse, which the event-thread lambdas call.
	 */
	private final SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Test
	void droppedPersonsAreStaffedAtTheHourPriceForTheWholeHeadcount() throws Exception {
		long partnerID = Kultur.start();
		long functionID = insert("insert into funksjon (partner_id, navn) values (?,?)", partnerID, PREFIX + "Lysmann");
		// The element has timepris 200 and fastpris 1500; the assertions expect the hour price to
		// be used and the fixed price not to appear.
		long priceID = insert("insert into priselement (navn, timepris, fastpris) values (?, 200, 1500)", PREFIX + "Timesats");
		insert("insert into priselement_funksjon (priselement_id, funksjon_id) values (?,?)", priceID, functionID);
		long[] ids = new long[3];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = insert("insert into person (partner_id, fornavn, etternavn) values (?,?,?)", partnerID, "Tekniker" + i, PREFIX);
			// Each person is linked to the function.
			insert("insert into person_funksjon (person_id, funksjon_id, ordre_id) values (?,?,0)", ids[i], functionID);
		}
		// The order starts and ends on the same day.
		Ordre ordre = Kultur.order("Revy", new SimpleDateFormat("yyyy-MM-dd").parse("2033-06-01"), new SimpleDateFormat("yyyy-MM-dd").parse("2033-06-01"));

		staff(ordre, DataObject.load(Person.class, "select * from person where id in (?,?) order by id", ids[0], ids[1]), true);
		// The OK click is posted with invokeLater, so the rows are polled for instead of read at
		// once.
		waitFor(() -> persons(ordre) == 2);
		long activityID;
		try (ResultSet rs = Database.query("select aktivitet.id, aktivitet.navn, afu.antall, afu.pris, afu.pristype, afu.priselement_id, afu.tid_til "
				+ "from aktivitet join aktivitet_funksjon afu on afu.aktivitet_id = aktivitet.id where aktivitet.ordre_id = ? and afu.funksjon_id = ?",
				ordre.getOrdreID(), functionID)) {
			rs.next();
			activityID = rs.getLong(1);
			assertEquals(PREFIX + "Lysmann", rs.getString(2));
			assertEquals(2, rs.getInt(3));
			// 1600 = 2 persons × 4 hours (10:00 to 14:00) × 200, the element's hour price.
			assertEquals(2 * 4 * 200f, rs.getFloat(4));
			assertEquals("time", rs.getString(5));
			assertEquals(priceID, rs.getLong(6));
			// The row's end is the 14:00 set in the dialog's to-field.
			assertEquals(f.parse("2033-06-01 14:00"), rs.getTimestamp(7));
		}

		// A third person in the same function and start joins the activity; the price covers all three.
		staff(ordre, DataObject.load(Person.class, "select * from person where id = ?", ids[2]), false);
		// Polled because the third save also happens after staff returns. The check passes only
		// with one activity-function row whose count rose to 3 and price to 3 × 4 × 200 = 2400, so
		// the third person joins the existing row.
		waitFor(() -> persons(ordre) == 3);
		waitFor(() -> {
			try (ResultSet rs = Database.query("select count(*), max(afu.antall), max(afu.pris) from aktivitet join aktivitet_funksjon afu on afu.aktivitet_id = aktivitet.id where aktivitet.ordre_id = ?",
					ordre.getOrdreID())) {
				rs.next();
				return rs.getInt(1) == 1 && rs.getInt(2) == 3 && rs.getFloat(3) == 3 * 4 * 200f;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// All three person rows sit on the first activity, in the function, starting at 10:00.
		assertEquals(3, Database.count("select count(*) from aktivitet_person where aktivitet_id = ? and funksjon_id = ? and tid_fra = ?", activityID,
				functionID, f.parse("2033-06-01 10:00")));
	}

	/**
	 * Builds the dialog on the event thread. The wait for a filled price combo and a selected hour
	 * button makes OK run only after the dialog has loaded its prices and picked hour pricing.
	 */
	private void staff(Ordre ordre, List<Person> persons, boolean setPeriod) throws Exception {
		AtomicReference<AddPersonDialog> ref = new AtomicReference<AddPersonDialog>();
		SwingUtilities.invokeAndWait(() -> ref.set(new AddPersonDialog(persons, ordre)));
		AddPersonDialog dialog = ref.get();
		JComboBox prices = field(dialog, "cmbPrices");
		JRadioButton hour = field(dialog, "rdHour");
		waitFor(() -> prices.getItemCount() > 0 && hour.isSelected());
		if (setPeriod) {
			DateTimeField2 from = field(dialog, "dfFrom");
			DateTimeField2 to = field(dialog, "dfTo");
			SwingUtilities.invokeAndWait(() -> {
				from.setDate(parse("2033-06-01 10:00"));
				to.setDate(parse("2033-06-01 14:00"));
			});
		} else {
			DateTimeField2 from = field(dialog, "dfFrom");
			// Without a set period, OK waits until the dialog itself shows 10:00 as the start, the
			// start the first staffing used.
			waitFor(() -> parse("2033-06-01 10:00").equals(from.getDate()));
		}
		JButton ok = field(dialog, "btnOK");
		// OK is only posted, so the method returns before the save; callers poll the database.
		SwingUtilities.invokeLater(ok::doClick);
	}

	/**
	 * Rethrows parse errors unchecked so the event-thread lambdas can call it.
	 */
	private java.util.Date parse(String s) {
		try {
			return f.parse(s);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Counts person rows across every activity of the order, not just one.
	 */
	private static int persons(Ordre ordre) {
		try {
			return Database.count("select count(*) from aktivitet_person ape join aktivitet a on a.id = ape.aktivitet_id where a.ordre_id = ?", ordre.getOrdreID());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
