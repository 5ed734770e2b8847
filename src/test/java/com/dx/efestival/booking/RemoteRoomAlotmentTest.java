/*
 * Checks that createRooms, called through a RemoteHttpProxy for RemoteRoomAlotment, writes one rom
 * row per room for every day of an allotment that crosses the new year. The allotment row is
 * inserted straight into the database and loaded as a RoomAlotment before the call, and rom rows
 * are counted afterwards. The static alotmentID carries the row to the AfterAll step, which
 * deletes it.
 */
package com.dx.efestival.booking;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.web.TestServer;
import com.dx.net.RemoteHttpProxy;

import java.util.Calendar;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** RemoteRoomAlotment through the server: the rooms of an allotment, a set per day. */
class RemoteRoomAlotmentTest {
	private static long alotmentID;

	@BeforeAll
	static void start() throws Exception {
		TestServer.start();
	}

	@AfterAll
	static void cleanUp() throws Exception {
		// The rooms are deleted before the allotment they point to through romtildeling_id.
		Database.execute("delete from rom where romtildeling_id = ?", alotmentID);
		Database.execute("delete from romtildeling where id = ?", alotmentID);
	}

	@Test
	void eachDayOfAPeriodOverNewYearGetsTheAllottedRooms() throws Exception {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// 30 December to 1 January counts three days, and antall is 2, so six rows are expected:
		// two per day, with sekvens 0 and 1.
		alotmentID = Database.execute("insert into romtildeling (overnattingssted_id, ordre_id, antall, fra, til, type, plasser) values (0, 0, 2, ?, ?, 'enkel', 1)",
				year + "-12-30", (year + 1) + "-01-01");
		// The select supplies brukt as 0 and a null dummy column next to the romtildeling columns.
		RoomAlotment alotment = DataObject.loadSingle(RoomAlotment.class, "select romtildeling.*, 0 as brukt, null as dummy from romtildeling where id = ?", alotmentID);

		RemoteHttpProxy.getInstance(RemoteRoomAlotment.class).createRooms(alotment);

		assertEquals(6, Database.count("select count(*) from rom where romtildeling_id = ? and type = 'enkel' and plasser = 1 and sekvens in (0, 1)", alotmentID));
		// Checks that the rows cover three distinct dates, so the days on both sides of the new
		// year get rooms.
		assertEquals(3, Database.count("select count(distinct dato) from rom where romtildeling_id = ? and dato between ? and ?", alotmentID, year + "-12-30", (year + 1) + "-01-01"));
	}
}
