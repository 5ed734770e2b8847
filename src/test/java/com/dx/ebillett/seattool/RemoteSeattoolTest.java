/*
 * Checks that copying a hall version through the remote interface of the running test server makes
 * a new version with the given description. The copy must hold its own copies of the sections,
 * seat groups and seats, and the original keeps its seats. The hall is made once before the tests,
 * and the rows under it are deleted afterwards, children before parents.
 */
package com.dx.ebillett.seattool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.web.TestServer;
import com.dx.net.RemoteHttpProxy;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** RemoteSeattool through the server: a hall version copied with its sections, groups and seats. */
class RemoteSeattoolTest {
	/**
	 * Id of the hall made in start, the anchor through which cleanUp finds every version, section,
	 * group and seat the test adds, the copy's included.
	 */
	private static long salID;

	@BeforeAll
	static void start() throws Exception {
		TestServer.start();
		salID = Database.execute("insert into Sal (p_id, navn) values (0, 'Seattool-test')");
	}

	@AfterAll
	static void cleanUp() throws Exception {
		// Subquery for every section of every version of the test hall. Seatgroup rows are deleted
		// first because their ids are read from Sete, so those seat rows must still exist at that
		// point.
		String sections = "(select Seksjon.id from Seksjon, salversjon where sal_versjon_id = salversjon.id and sal_id = " + salID + ")";
		Database.execute("delete from Seatgroup where id in (select group_id from Sete where seksjon_id in " + sections + ")");
		Database.execute("delete from Sete where seksjon_id in " + sections);
		Database.execute("delete from Seksjon where id in " + sections);
		Database.execute("delete from salversjon where sal_id = ?", salID);
		Database.execute("delete from Sal where id = ?", salID);
	}

	@Test
	void aVersionIsCopiedUnderANewNameWithSectionsGroupsAndSeats() throws Exception {
		long versionID = Database.execute("insert into salversjon (sal_id, description) values (?, 'Standard')", salID);
		long sectionID = Database.execute("insert into Seksjon (sal_versjon_id, description) values (?, 'Balkong')", versionID);
		long groupID = Database.execute("insert into Seatgroup (name, priority) values ('Rad 1', 4)");
		Database.execute("insert into Sete (seksjon_id, group_id, number, x) values (?, ?, 1, 10), (?, ?, 2, 30)", sectionID, groupID, sectionID, groupID);
		SalVersjon version = DataObject.loadSingle(SalVersjon.class, "select salversjon.*, 1 as seats from salversjon where id = ?", versionID);

		RemoteHttpProxy.getInstance(RemoteSeattool.class).copySal(version, "Kopi");

		// Database.count is used here to read the id of the one version described as Kopi, which
		// the next queries use as copyID.
		long copyID = Database.count("select id from salversjon where sal_id = ? and description = 'Kopi'", salID);
		assertEquals(1, Database.count("select count(*) from Seksjon where sal_versjon_id = ? and description = 'Balkong'", copyID));
		// The copied seats must point to a group other than groupID that still has the name 'Rad
		// 1', and must keep their x of 10 and 30.
		assertEquals(2, Database.count("select count(*) from Sete, Seksjon, Seatgroup where seksjon_id = Seksjon.id and sal_versjon_id = ? "
				+ "and group_id = Seatgroup.id and group_id != ? and name = 'Rad 1' and Sete.x in (10, 30)", copyID, groupID));
		// The original section still has both of its seats, so the copy added rows rather than
		// moving the existing ones.
		assertEquals(2, Database.count("select count(*) from Sete where seksjon_id = ?", sectionID));
	}
}
