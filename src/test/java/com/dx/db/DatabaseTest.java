/*
 * Exercises the Database and DataObject layer against the live database that EBConnect.initialize
 * connects to. Rows are created, loaded, saved and deleted through DataObject, and plain SQL goes
 * through Database.execute, count and isEmpty. Every row the tests write carries PREFIX, and the
 * AfterAll hook deletes by that prefix, so rows left by a failed assertion are removed as well.
 * The enum table is created once in BeforeAll and is not dropped. The last test registers an extra
 * named connection next to the default one.
 */
package com.dx.db;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.common.Settings;
import com.dx.ebillett.models.SeatGroup;
import com.dx.net.EBConnect;

import java.sql.Connection;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Database and DataObject against the suite's MariaDB database (settings.properties).
 */
class DatabaseTest {

	/**
	 * System.nanoTime makes the prefix differ between runs, so the like-based cleanup removes only
	 * this run's rows and new inserts never clash with rows an aborted run left behind.
	 */
	private static final String PREFIX = "dbtest-" + System.nanoTime() + "-";

	@BeforeAll
	static void connect() throws DatabaseException {
		EBConnect.initialize();
		// "if not exists" lets repeated runs reuse the table; getEnumTypes later reads the allowed
		// values of its enum column.
		Database.execute("create table if not exists dbtest_enum (id int primary key, unit enum('stk','time','dag') not null)");
	}

	@AfterAll
	static void cleanUp() throws DatabaseException {
		Database.execute("delete from Seatgroup where name like ?", PREFIX + "%");
		Database.execute("delete from konfigurasjon where parameter_id like ?", PREFIX + "%");
	}

	@Test
	void createLoadSaveAndDeleteRoundTrip() throws DatabaseException {
		SeatGroup first = DataObject.create(SeatGroup.class, PREFIX + "a", 3);
		SeatGroup second = DataObject.create(SeatGroup.class, PREFIX + "b", 4);
		assertTrue(first.getId() > 0);
		// create takes its id from the insert's generated key, so the auto-increment gives the
		// second object a larger id than the first.
		assertTrue(second.getId() > first.getId(), "execute returns each insert's generated id");

		SeatGroup loaded = DataObject.loadSingle(SeatGroup.class, "select * from Seatgroup where id = ?", first.getId());
		assertEquals(PREFIX + "a", loaded.getName());
		assertEquals(3, loaded.getPriority());

		// A non-ASCII name checks that character encoding survives the save and the reload.
		loaded.setName(PREFIX + "æøå");
		loaded.setMovePriority(7);
		loaded.save();
		List<SeatGroup> again = DataObject.load(SeatGroup.class, "select * from Seatgroup where id = ?", first.getId());
		assertEquals(1, again.size());
		assertEquals(PREFIX + "æøå", again.get(0).getName());
		assertEquals(7, again.get(0).getMovePriority());

		again.get(0).delete();
		// loadSingle returns null when the query matches no row, which is how the delete is
		// proven.
		assertNull(DataObject.loadSingle(SeatGroup.class, "select * from Seatgroup where id = ?", first.getId()));
	}

	@Test
	void duplicateKeyRaisesConstraintException() throws DatabaseException {
		String sql = "insert into konfigurasjon (parameter_id, partner_id, verdi) values (?, ?, ?)";
		Database.execute(sql, PREFIX + "dup", -1, "a");
		// The second insert repeats the key values of the first and must raise
		// ConstraintException; a missing table raises a plain DatabaseException, so the subtype is
		// kept for constraint violations only.
		assertThrows(ConstraintException.class, () -> Database.execute(sql, PREFIX + "dup", -1, "b"));
		DatabaseException other = assertThrows(DatabaseException.class, () -> Database.execute("insert into no_such_table values (1)"));
		assertFalse(other instanceof ConstraintException);
	}

	@Test
	void countAndIsEmptyReadTheFirstValue() throws DatabaseException {
		String like = PREFIX + "count%";
		assertTrue(Database.isEmpty("select count(*) from Seatgroup where name like ?", like));
		// A sum over no rows is SQL NULL, and isEmpty treats that first value as empty just like a
		// count of zero.
		assertTrue(Database.isEmpty("select sum(priority) from Seatgroup where name like ?", like));
		Database.execute("insert into Seatgroup (name, priority) values (?, ?)", PREFIX + "count1", 0);
		Database.execute("insert into Seatgroup (name, priority) values (?, ?)", PREFIX + "count2", 0);
		assertEquals(2, Database.count("select count(*) from Seatgroup where name like ?", like));
		assertFalse(Database.isEmpty("select count(*) from Seatgroup where name like ?", like));
	}

	@Test
	void defaultDataObjectReadsColumnsByLabelAndPosition() throws DatabaseException {
		// The label is written "Navn" and read as "navn", so lookup by label ignores case;
		// positions start at 1 as in JDBC. The second column is SQL null, so isSet reports it as
		// not set.
		DefaultDataObject row = DataObject.loadSingle(DefaultDataObject.class, "select ? as Navn, null as tom, 42 as svar", "x");
		assertEquals("x", row.getValue("navn"));
		assertEquals("x", row.getValue(1));
		// The driver may return the literal as Integer or Long, so it is read through Number.
		assertEquals(42, ((Number) row.getValue(3)).intValue());
		assertFalse(row.isSet("tom"));
		assertTrue(row.isSet("svar"));
	}

	@Test
	void statementsOfAThreadShareTheObtainedConnection() throws Exception {
		// obtainConnection ties this connection to the current thread. With autocommit off, the
		// execute and count that follow run in the same transaction, so the count sees the
		// uncommitted insert.
		Connection con = Database.obtainConnection();
		con.setAutoCommit(false);
		Database.execute("insert into Seatgroup (name) values (?)", PREFIX + "tx");
		assertEquals(1, Database.count("select count(*) from Seatgroup where name = ?", PREFIX + "tx"));
		// releaseConnection rolls back what was not committed
		Database.releaseConnection(con);
		// After release, autocommit is back on, and the count finds 0 because the insert was
		// rolled back.
		assertTrue(con.getAutoCommit());
		assertEquals(0, Database.count("select count(*) from Seatgroup where name = ?", PREFIX + "tx"));
	}

	@Test
	void namedConnectionAndEnumValues() throws DatabaseException {
		assertArrayEquals(new String[] { "stk", "time", "dag" }, Database.getEnumTypes("dbtest_enum", "unit"));
		Settings settings = Settings.getInstance();
		// Registers a connection named "dbtest" to the "mysql" schema. Loading with that
		// DBConnectionName returns database() = "mysql", which proves which connection ran the
		// query; an unregistered name throws DatabaseException.
		Database.initialize(EBConnect.DRIVER, "jdbc:mysql://" + settings.getValue("db_host") + ":" + settings.getValue("db_port") + "/mysql",
				settings.getValue("db_user"), settings.getValue("db_password"), "dbtest");
		DefaultDataObject row = DataObject.load(new DBConnectionName("dbtest"), DefaultDataObject.class, "select database() as db").get(0);
		assertEquals("mysql", row.getValue("db"));
		assertThrows(DatabaseException.class, () -> DataObject.load(new DBConnectionName("dbtest-none"), DefaultDataObject.class, "select 1"));
	}
}
