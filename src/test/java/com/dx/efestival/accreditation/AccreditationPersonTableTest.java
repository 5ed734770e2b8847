/*
 * Builds a chain of rows under the test partner, all named with the prefix: an open project, a
 * show of that project, an activity on the show, an accreditation category with a function, and a
 * person staffed on the activity through that function. It then builds the person table, filters
 * it to everything, waits out two flushes and expects exactly one visible person. cleanUp removes
 * the rows by their prefixed names once all tests have run.
 */
package com.dx.efestival.accreditation;

import static com.dx.efestival.Festival.PREFIX;
import static com.dx.efestival.Festival.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dx.db.Database;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.efestival.Festival;

import java.text.SimpleDateFormat;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * The desk's person list: a person staffed on an activity of one of the project's shows,
 * which also carries the project's id, is found by both of the list's queries and listed once.
 */
class AccreditationPersonTableTest {

	@Test
	void personOnAShowActivityOfTheProjectIsListedOnce() throws Exception {
		long partnerID = Festival.start();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Ordre project = Festival.openProject("Desk", f.parse("2034-06-01"), f.parse("2034-06-03"));
		long categoryID = insert("insert into akkrediterings_gruppe (partner_id, navn) values (?,?)", partnerID, PREFIX + "Desk");
		long functionID = insert("insert into funksjon (partner_id, navn, akkrediterings_gruppe_id) values (?,?,?)", partnerID, PREFIX + "Desk", categoryID);
		// The show carries the project's ordre id, and the activity refers both to the project
		// (ordre_id) and to the show (frs_id), so the person can be reached either way.
		long showID = insert("insert into ixshow (p_id, tittel, ordre_id) values (?,?,?)", partnerID, PREFIX + "Desk", project.getOrdreID());
		long activityID = insert("insert into aktivitet (partner_id, ordre_id, frs_id, navn) values (?,?,?,?)", partnerID, project.getOrdreID(), showID,
				PREFIX + "Desk");
		long personID = insert("insert into person (partner_id, fornavn, etternavn) values (?,?,?)", partnerID, "Kari", PREFIX + "Desk");
		// The staffing runs from 2034-06-01 to 2034-06-02, inside the project's 2034-06-01 to
		// 2034-06-03.
		insert("insert into aktivitet_person (aktivitet_id, person_id, funksjon_id, tid_fra, tid_til) values (?,?,?,?,?)", activityID, personID, functionID,
				f.parse("2034-06-01"), f.parse("2034-06-02"));

		AccreditationPersonTable table = new AccreditationPersonTable();
		table.filter(AccreditationPersonTable.SHOW_ALL);
		Festival.flush();
		Festival.flush();
		// Exactly one: the person is reachable through both the project and the show, and must
		// still be listed a single time.
		assertEquals(1, table.getVisiblePersons().size());
	}

	@AfterAll
	static void cleanUp() throws Exception {
		// Rows go in dependency order: staffing before person and activity, activity before show,
		// function before category, and the project's ordre row last.
		Database.execute("delete from aktivitet_person where person_id in (select id from person where etternavn = ?)", PREFIX + "Desk");
		Database.execute("delete from person where etternavn = ?", PREFIX + "Desk");
		Database.execute("delete from aktivitet where navn = ?", PREFIX + "Desk");
		Database.execute("delete from ixshow where tittel = ?", PREFIX + "Desk");
		Database.execute("delete from funksjon where navn = ?", PREFIX + "Desk");
		Database.execute("delete from akkrediterings_gruppe where navn = ?", PREFIX + "Desk");
		Database.execute("delete from ordre where navn = ?", PREFIX + "Desk");
	}
}
