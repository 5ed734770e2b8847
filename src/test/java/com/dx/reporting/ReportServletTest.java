/*
 * Serves ReportServlet from an embedded Jetty server on a free local port under /reports, fetches
 * reports over HTTP and reads page one of the returned PDF as text. The tests check the content
 * type and the row and sum lines of one report, that another report counts only tickets linked to
 * a receipt, and that an unknown report name answers 404.
 */
package com.dx.reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.db.Database;
import com.dx.net.EBConnect;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.bio.SocketConnector;
import org.mortbay.jetty.servlet.Context;
import org.mortbay.jetty.servlet.ServletHolder;

class ReportServletTest {
	private static Server server;
	private static int port;

	@BeforeAll
	static void startServer() throws Exception {
		EBConnect.initialize();
		server = new Server();
		SocketConnector connector = new SocketConnector();
		connector.setHost("127.0.0.1");
		connector.setPort(0);
		server.addConnector(connector);
		// Every path under /reports goes to the servlet; the rest of the path and its query are
		// what the tests vary.
		new Context(server, "/reports", Context.SESSIONS).addServlet(new ServletHolder(new ReportServlet()), "/*");
		server.start();
		port = connector.getLocalPort();
	}

	@AfterAll
	static void stopServer() throws Exception {
		server.stop();
	}

	private static HttpURLConnection get(String path) throws Exception {
		// openConnection sends nothing yet; the request is made when the content type, response
		// code or body is first read.
		return (HttpURLConnection) new URL(String.format("http://127.0.0.1:%d/reports/%s", port, path)).openConnection();
	}

	@Test
	void answersAPdfWithTheQuerysRowsAndSums() throws Exception {
		// The query parameter is expected in the heading. The last check asserts that a text is
		// absent while details=false.
		HttpURLConnection connection = get("test/rows.xml?navn=Kari+Nordmann&details=false");
		assertEquals("application/pdf", connection.getContentType());
		String text;
		try (InputStream in = connection.getInputStream()) {
			text = new PdfTextExtractor(new PdfReader(in)).getTextFromPage(1);
		}
		assertTrue(text.contains("Rader for Kari Nordmann"), text);
		// The expected amounts are formatted with %.2f in the default locale, so the check assumes
		// the report formats them the same way. The sum line adds 3+4=7 and 1.5+2.25=3.75.
		assertTrue(text.contains(String.format("Ola 3 %.2f", 1.5)), text);
		assertTrue(text.contains(String.format("Kari Nordmann 4 %.2f", 2.25)), text);
		assertTrue(text.contains(String.format("Sum 7 %.2f", 3.75)), text);
		assertFalse(text.contains("skjult"), text);
	}

	@Test
	void theEbillettShareCountsOnlyTicketsWithAReceipt() throws Exception {
		// A fresh partner named with nanoTime keeps this show and its tickets apart, and the
		// finally block deletes them even when the check fails.
		long partner = Database.execute("insert into ixpartner (navn) values (?)", "report" + System.nanoTime());
		long show = Database.execute("insert into ixshow (p_id, tittel, dato) values (?, 'Andelkonsert', '2091-05-01')", partner);
		try {
			// A box-office ticket has no receipt (0), an e-ticket has one.
			Database.execute("insert into ixshow_tickets (p_id, show_id, antall, ebreceipt_id) values (?, ?, 1, 0), (?, ?, 1, 7)", partner, show, partner, show);
			String text;
			// periode is given as the month and year of the show's date, so the show falls inside
			// the report.
			try (InputStream in = get("testreport.xml?periode=5.2091&p_id=" + partner).getInputStream()) {
				text = new PdfTextExtractor(new PdfReader(in)).getTextFromPage(1);
			}
			// Of the two tickets, only the one with a receipt counts toward the expected line.
			assertTrue(text.contains(String.format("2 1 %.2f", 50.0)), text);
		} finally {
			Database.execute("delete from ixshow_tickets where p_id = ?", partner);
			Database.execute("delete from ixshow where p_id = ?", partner);
			Database.execute("delete from ixpartner where partner_id = ?", partner);
		}
	}

	@Test
	void anUnknownReportIsNotFound() throws Exception {
		assertEquals(404, get("finnes-ikke.xml").getResponseCode());
	}
}
