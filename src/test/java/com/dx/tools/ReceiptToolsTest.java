/*
 * Runs the receipt and ticket tools in separate processes and checks the rows and lines they
 * produce. Rows carry this run's RUN number as arr_nr, as the start of ticket ids or as the start
 * of a mail address, and cleanUp removes them through those. Some tools read serialized Java
 * objects from the working directory, so the tests write those files first. ResendTickets calls a
 * pay server over HTTP, so a local JDK HttpServer is started and named in the settings file, and
 * it records the request paths.
 */
package com.dx.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DefaultDataObject;
import com.dx.net.EBConnect;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The tools that fix and check web receipts (ebreceipt) and their tickets.
 */
class ReceiptToolsTest {

	/** An arr_nr and a six-digit ticket counter of this run. */
	private static final int RUN = 100000 + (int) (System.nanoTime() % 800000);

	@BeforeAll
	static void connect() {
		EBConnect.initialize();
	}

	@AfterAll
	static void cleanUp() throws Exception {
		Database.execute("delete from ebreceipt where arr_nr = ?", RUN);
		Database.execute("delete from ixshow where arr_nr = ?", RUN);
		Database.execute("delete from ixshow_tickets where p_id = 178 and ticket_id like ?", RUN + "%");
		// This delete must come before the ebreceipt delete below, because its subquery finds the
		// receipts by their mail address.
		Database.execute("delete from ixshow_tickets where ebreceipt_id in (select id from ebreceipt where mailadr like ?)", RUN + "%");
		Database.execute("delete from ebreceipt where mailadr like ?", RUN + "%");
	}

	@Test
	void fixFilmnummerCopiesTheShowsFilmNumberToAugust2012Receipts() throws Exception {
		Database.execute("insert into ixshow (p_id, arr_nr, tittel, std_filmnr) values (126, ?, 'Film', '4711')", RUN);
		// Both receipts match the show's partner and arr_nr and differ only in date: 15 August is
		// inside the month and 1 September is outside it.
		long august = Database.execute("insert into ebreceipt (partner_id, arr_nr, dato, t_status) values (126, ?, '2012-08-15', 23)", RUN);
		long september = Database.execute("insert into ebreceipt (partner_id, arr_nr, dato, t_status) values (126, ?, '2012-09-01', 23)", RUN);
		ToolRun tool = new ToolRun();
		tool.run(FixFilmnummer.class);
		assertEquals(0, tool.exit, tool.output);
		assertEquals(1, Database.count("select count(*) from ebreceipt where id = ? and filmnummer = '4711'", august));
		assertEquals(1, Database.count("select count(*) from ebreceipt where id = ? and filmnummer is null", september));
	}

	@Test
	void tellerAvrundingSums2013Receipts() throws Exception {
		// Other 2013 receipts in the database feed the same sums, so the test checks only the line
		// format, plus the absence of "Loaded 0 records" to show that this receipt was counted.
		Database.execute("insert into ebreceipt (partner_id, arr_nr, dato, t_status, totam) values (1, ?, '2013-05-05', 23, '80')", RUN);
		ToolRun tool = new ToolRun();
		tool.run(TellerAvrunding.class);
		assertEquals(0, tool.exit, tool.output);
		assertTrue(tool.output.matches("(?s).*Totam: [0-9.]+, 1\\.25% av totam = [0-9.]+\\. Akumullert 1\\.25% = [0-9.]+\\. Differanse = -?[0-9.]+.*"), tool.output);
		assertTrue(!tool.output.contains("Loaded 0 records"), tool.output);
	}

	/**
	 * Builds one ticket record in the shape the tool reads; teller is RUN, the key of the snapshot
	 * map, and arr_nr 7447 matches the location_pos of the tickets inserted in the test.
	 */
	private static DefaultDataObject xblogg(String annulledBy, int billkat, int pris) {
		DefaultDataObject ticket = new DefaultDataObject();
		ticket.setValue("teller", RUN);
		ticket.setValue("annul_av", annulledBy);
		ticket.setValue("billkat", billkat);
		ticket.setValue("arr_nr", 7447);
		ticket.setValue("pris", pris);
		return ticket;
	}

	@Test
	void fredrGetBuildIXShowTicketsAddsMissingAndDeletesAnnulledTickets() throws Exception {
		// Ids start with RUN so cleanUp's like pattern catches them; for example RUN 123456 gives
		// 123456 % 9 = 3, the prefix "1234563" and the ticket ids "123456307" to "123456309".
		String prefix = String.valueOf(RUN) + RUN % 9;
		String kept = prefix + "07", missing = prefix + "08", annulled = prefix + "09";
		// kept and annulled already exist in ixshow_tickets, while missing exists only in the
		// snapshot.
		for (String ticketID : new String[] {kept, annulled}) {
			Database.execute("insert into ixshow_tickets (ticket_id, p_id, location_pos, status, deltaker_navn, deltaker_telefon) values (?, 178, 7447, '', 'Ola', '99')", ticketID);
		}
		FredrInsertIXShowTickets snapshot = new FredrInsertIXShowTickets();
		HashMap<String, DefaultDataObject> tickets = new HashMap<String, DefaultDataObject>();
		tickets.put(kept, xblogg("", 1, 100));
		tickets.put(missing, xblogg("", 2, 150));
		// A non-empty annul_av marks this ticket as annulled, and the tool is expected to delete
		// its row.
		tickets.put(annulled, xblogg("KASSE", 1, 100));
		// The snapshot maps the teller, as a string, to ticket ids and their records.
		snapshot.map.put(String.valueOf(RUN), tickets);
		ToolRun tool = new ToolRun();
		// The object goes to output.dat in the working directory, and its path is passed to the
		// tool as the argument.
		File file = new File(tool.dir, "output.dat");
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(snapshot);
		}
		tool.run(FredrGetBuildIXShowTickets.class, file.getPath());
		assertEquals(0, tool.exit, tool.output);
		DefaultDataObject added = DataObject.loadSingle(DefaultDataObject.class, "select * from ixshow_tickets where p_id = 178 and ticket_id = ?", missing);
		assertNotNull(added, tool.output);
		// The snapshot record has no name, so "Ola" can only come from the existing tickets at the
		// same location.
		assertEquals("Ola", added.getValue("deltaker_navn"));
		// billkat 2 becomes stdprice_id and pris 150 becomes price.
		assertEquals(2, ((Number) added.getValue("stdprice_id")).intValue());
		assertEquals(150, ((Number) added.getValue("price")).intValue());
		assertEquals(0, Database.count("select count(*) from ixshow_tickets where p_id = 178 and ticket_id = ?", annulled));
		assertEquals(1, Database.count("select count(*) from ixshow_tickets where p_id = 178 and ticket_id = ?", kept));
	}

	/**
	 * Takes pairs of ticket id and seat; an odd count throws at the missing seat. The mail address
	 * starts with RUN so cleanUp finds the receipt and its tickets.
	 */
	private static long receipt(long... ticketsAndSeats) throws Exception {
		long id = Database.execute("insert into ebreceipt (partner_id, arr_nr, t_status, mailadr, dato) values (144, 526, 23, ?, '2012-03-01')", RUN + "@post.example");
		for (int i = 0; i < ticketsAndSeats.length; i += 2) {
			Database.execute("insert into ixshow_tickets (ebreceipt_id, ticket_id, `row`, seat) values (?, ?, '3', ?)", id, ticketsAndSeats[i], ticketsAndSeats[i + 1]);
		}
		return id;
	}

	@Test
	void checkGitarKamerateneMysqlPrintsReceiptsWhoseSeatsDifferFromTheDxFile() throws Exception {
		// Long arithmetic gives ids that start with RUN's digits; for example RUN 123456 gives
		// 1234561 to 1234563.
		long t1 = RUN * 10L + 1, t2 = t1 + 1, t3 = t1 + 2;
		long same = receipt(t1, 5, t2, 6);
		long moved = receipt(t3, 7);
		HashMap<Long, EbreceiptCheckResult> dx = new HashMap<Long, EbreceiptCheckResult>();
		// On the file side, "same" has seats 5 and 6, as in the database, while "moved" has seat 8
		// in the file but 7 in the database.
		dx.put(same, new EbreceiptCheckResult(null, "3", same, t2, 6, null));
		dx.get(same).add(t1, 5);
		dx.put(moved, new EbreceiptCheckResult(null, "3", moved, t3, 8, null));
		ToolRun tool = new ToolRun();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(tool.dir, "gitarkameratene.dat")))) {
			out.writeObject(dx);
		}
		// The tool takes no argument and reads gitarkameratene.dat from its working directory.
		tool.run(CheckGitarKamerateneMysql.class);
		assertEquals(0, tool.exit, tool.output);
		// Format traced: receipt id, then row and ticket=seat from the file, then the same from
		// the database, then the mail address, as in "id:3: t3=8:3: t3=7:mail".
		assertTrue(tool.output.contains(moved + ":3: " + t3 + "=8:3: " + t3 + "=7:" + RUN + "@post.example\n"), tool.output);
		assertTrue(!tool.output.contains("\n" + same + ":"), tool.output);
	}

	@Test
	void resendTicketsAsksThePayServerToMailEachUnsentReceipt() throws Exception {
		// This receipt counts as unsent because it has no mail_send_status; the next one has
		// status 1 and must be skipped.
		long unsent = Database.execute("insert into ebreceipt (partner_id, arr_nr, t_status, fdato, dato, sess_id, mailadr) values (1003, ?, 23, '2013-08-16', '2013-08-05', ?, ?)", RUN, "s" + RUN, RUN + "@post.example");
		Database.execute("insert into ebreceipt (partner_id, arr_nr, t_status, fdato, dato, sess_id, mailadr, mail_send_status) values (1003, ?, 23, '2013-08-16', '2013-08-05', 'x', ?, 1)", RUN, RUN + "@sent.example");
		List<String> paths = new ArrayList<String>();
		// Port 0 lets the system pick a free port, which is read back below to build pay_url.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Paths are collected on the server's thread; run returns only after the tool has
			// exited, so the list is complete when it is checked.
			paths.add(exchange.getRequestURI().getPath());
			byte[] body = "sendt".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			ToolRun tool = new ToolRun();
			tool.write("settings.properties", "pay_url=http://127.0.0.1:" + server.getAddress().getPort() + "\n");
			tool.run(ResendTickets.class);
			assertEquals(0, tool.exit, tool.output);
			// After sendmail the expected path holds the partner, the receipt id and the session
			// id.
			assertTrue(paths.contains("/index.php/communications/sendmail/1003/" + unsent + "/s" + RUN), paths.toString());
			// Each output line pairs the mail address with the server's reply body.
			assertTrue(tool.output.contains(RUN + "@post.example: sendt"), tool.output);
			assertTrue(!tool.output.contains("@sent.example"), tool.output);
		} finally {
			server.stop(0);
		}
	}
}
