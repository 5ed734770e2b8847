/*
 * Runs the seat-plan tools in separate processes and checks the seats they write. Seats use this
 * run's row number, so the ixsete rows can be found and deleted by rad alone, and the hall that
 * CopySal copies is named with the same number. CopySal works through the project's own
 * HttpServer. That server is started as a background process on a free port given in the settings
 * file, and it is polled until it accepts connections before the tool runs.
 */
package com.dx.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.web.HttpServer;
import com.dx.net.EBConnect;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The tools that load seat coordinates of the old DX halls into ixsete.
 */
class SeatPlanToolsTest {

	/** A row number of this run, far above the halls' own rows. */
	private static final int ROW = 100000 + (int) (System.nanoTime() % 800000);
	private static final String HALL = "seatplantest" + ROW;

	@BeforeAll
	static void connect() {
		EBConnect.initialize();
	}

	@AfterAll
	static void cleanUp() throws Exception {
		Database.execute("delete from ixsete where rad = ?", ROW);
		// Deletes go from Sete up to Sal, because each subquery walks through the later tables to
		// reach the hall by its name.
		String versions = "(select id from salversjon where sal_id in (select id from Sal where navn = ?))";
		Database.execute("delete from Sete where seksjon_id in (select id from Seksjon where sal_versjon_id in " + versions + ")", HALL);
		Database.execute("delete from Seksjon where sal_versjon_id in " + versions, HALL);
		Database.execute("delete from salversjon where sal_id in (select id from Sal where navn = ?)", HALL);
		Database.execute("delete from Sal where navn = ?", HALL);
		Database.execute("delete from Seatgroup where name = ?", HALL);
		// Partner 1134 is removed only if this run named it, since insert ignore leaves an
		// existing partner and its name alone.
		Database.execute("delete from ixpartner where partner_id = 1134 and navn = ?", HALL);
	}

	private static DefaultDataObject seat(int partnerID, int sal, int sete) throws Exception {
		return DataObject.loadSingle(DefaultDataObject.class, "select x, y from ixsete where partner_id = ? and sal_nr = ? and rad = ? and sete = ?", partnerID, sal, ROW, sete);
	}

	@Test
	void buenSalTakesTheFilesSeatsLastSoTheyReplaceEarlierOnes() throws Exception {
		ToolRun tool = new ToolRun();
		// Lines are row;seat;x;y and seat 1 appears twice; two rows are expected, with seat 1
		// holding the last line's 11 and 21.
		tool.run(BuenSal.class, tool.write("buen.csv", ROW + ";1;10;20\n" + ROW + ";2;30;40\n" + ROW + ";1;11;21\n"));
		assertEquals(0, tool.exit, tool.output);
		assertEquals(2, Database.count("select count(*) from ixsete where partner_id = 202 and sal_nr = 18 and rad = ?", ROW));
		assertEquals(11, ((Number) seat(202, 18, 1).getValue("x")).intValue());
		assertEquals(21, ((Number) seat(202, 18, 1).getValue("y")).intValue());
	}

	@Test
	void insertSeteCoordsReadsYBeforeX() throws Exception {
		ToolRun tool = new ToolRun();
		// Here the third field is read as y and the fourth as x, so 40;50 gives x 50 and y 40.
		tool.run(InsertSeteCoords.class, tool.write("stolplan.csv", ROW + ";3;40;50\n"));
		assertEquals(0, tool.exit, tool.output);
		DefaultDataObject seat = seat(200, 1, 3);
		assertEquals(50, ((Number) seat.getValue("x")).intValue());
		assertEquals(40, ((Number) seat.getValue("y")).intValue());
	}

	@Test
	void copySalCopiesHall1039ToPartner1134ThroughTheServer() throws Exception {
		Database.execute("insert ignore into ixpartner (partner_id, navn) values (1134, ?)", HALL);
		// Hall 1039 is created or taken over and given this run's name so that cleanUp finds it.
		Database.execute("insert into Sal (id, p_id, navn) values (1039, 1, ?) on duplicate key update p_id = 1, navn = ?", HALL, HALL);
		long version = Database.execute("insert into salversjon (sal_id, description) values (1039, 'Standard')");
		long section = Database.execute("insert into Seksjon (sal_versjon_id, description) values (?, 'Parkett')", version);
		long group = Database.execute("insert into Seatgroup (name) values (?)", HALL);
		Database.execute("insert into Sete (seksjon_id, group_id, number, x, y) values (?, ?, 7, 30, 40)", section, group);
		ToolRun tool = new ToolRun();
		int port;
		// Opening and closing a socket on port 0 yields a free port number to hand to the server.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		tool.write("settings.properties", "server_host=127.0.0.1\nport=" + port + "\n");
		new File(tool.dir, "log").mkdir();
		Process server = tool.start(HttpServer.class);
		try {
			// Tries to connect every 100 ms for up to about 30 seconds and goes on either way; a
			// server that never came up shows as a failing CopySal run.
			for (int i = 0; i < 300; i++) {
				try (Socket socket = new Socket("127.0.0.1", port)) {
					break;
				} catch (IOException e) {
					Thread.sleep(100);
				}
			}
			tool.run(CopySal.class);
		} finally {
			// The server is destroyed in finally, before the assertions, so a failure doesn't
			// leave it running.
			server.destroy();
		}
		assertEquals(0, tool.exit, tool.output);
		// The copied seat must appear under a Sal of partner 1134 with this run's name, with
		// number 7 at 30, 40.
		assertEquals(1, Database.count("select count(*) from Sete join Seksjon on Sete.seksjon_id = Seksjon.id join salversjon on Seksjon.sal_versjon_id = salversjon.id"
				+ " join Sal on salversjon.sal_id = Sal.id where Sal.p_id = 1134 and Sal.navn = ? and Sete.number = 7 and Sete.x = 30 and Sete.y = 40", HALL), tool.output);
	}
}
