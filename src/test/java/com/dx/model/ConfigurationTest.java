/*
 * Checks configuration lookups before and after login, using rows written to the konfigurasjon
 * table. setUp creates a partner, a user with a BCrypt password and rows under a run-unique
 * prefix: a shared default, and a flag that is 0 for partner 0 and 1 for the new partner. The test
 * reads values, logs in, reads them again, then disconnects and waits for the disconnect listener
 * before cleanUp removes everything by prefix and partner id.
 */
package com.dx.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.common.BCrypt;
import com.dx.db.Database;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.EbillettApplicationValues;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.net.EBConnect;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Configuration values: partner 0's defaults, overridden by the logged-in partner's own rows.
 */
class ConfigurationTest {

	/**
	 * nanoTime modulo 100000000 gives at most eight digits. The prefix keeps these rows apart from
	 * others and lets cleanUp match them with a like pattern.
	 */
	private static final String PREFIX = "conftest" + System.nanoTime() % 100000000 + "-";
	private static long partnerID;

	@BeforeAll
	static void setUp() throws Exception {
		LoadingPage.setSilent(true);
		EBConnect.initialize();
		// Login needs application values, so they are set only when none have been set yet.
		if (Connection.getInstance().getApplicationValues() == null)
			Connection.getInstance().setApplicationValues(new EbillettApplicationValues("eBillett", "ebillett.exe"));
		partnerID = Database.execute("insert into ixpartner (navn) values (?)", PREFIX + "partner");
		Database.execute("insert into ixusers (p_id, username, auth_level, password) values (?, ?, 1, ?)",
				partnerID, PREFIX + "user", BCrypt.hashpw("secret", BCrypt.gensalt()));
		String sql = "insert into konfigurasjon (parameter_id, partner_id, verdi) values (?, ?, ?)";
		Database.execute(sql, PREFIX + "shared", 0, "default");
		Database.execute(sql, PREFIX + "flag", 0, "0");
		Database.execute(sql, PREFIX + "flag", partnerID, "1");
	}

	@AfterAll
	static void cleanUp() throws Exception {
		Database.execute("delete from konfigurasjon where parameter_id like ?", PREFIX + "%");
		// Login writes rows under the username, so they are removed by the same prefix.
		Database.execute("delete from user_login_log where username like ?", PREFIX + "%");
		Database.execute("delete from ixusers where p_id = ?", partnerID);
		Database.execute("delete from ixpartner where partner_id = ?", partnerID);
	}

	@Test
	void partnerRowsOverrideTheDefaults() throws Exception {
		Configuration configuration = Configuration.getInstance();
		assertEquals("default", configuration.getValue(PREFIX + "shared"));
		assertFalse(configuration.getValueAsBoolean(PREFIX + "flag"), "before login only partner 0 counts");
		// A parameter with no row gives null.
		assertNull(configuration.getValue(PREFIX + "unknown"));

		assertNotNull(Connection.getInstance().login(PREFIX + "user", "secret"));
		CountDownLatch loggedOut = new CountDownLatch(1);
		Connection.getInstance().addDisconnectListener(loggedOut::countDown);
		// The finally block logs out even when a check fails, so later tests don't run as this
		// partner. The latch waits up to ten seconds for the disconnect listener.
		try {
			assertTrue(configuration.getValueAsBoolean(PREFIX + "flag"));
			// The shared parameter has no row for the partner, so the partner 0 default still
			// applies after login.
			assertEquals("default", configuration.getValue(PREFIX + "shared"));
		} finally {
			Connection.getInstance().disconnect(false);
			assertTrue(loggedOut.await(10, TimeUnit.SECONDS));
		}
	}
}
