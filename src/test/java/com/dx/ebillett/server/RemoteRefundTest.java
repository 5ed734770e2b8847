/*
 * Refunds a paid purchase through the running test server, whose payment host is pointed at a
 * small HTTP server in the test. The fake host answers with whatever XML the test has put in
 * answer and records the query it was sent. The test builds a show, a sold seat, a receipt with
 * two tickets, a transaction and a purchase item, then checks that a refusal changes nothing and
 * that an acceptance writes the negative counterparts and frees the seat. All rows hang off one
 * new partner and are deleted child before parent afterwards.
 */
package com.dx.ebillett.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dx.common.Settings;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.models.Ebreceipt;
import com.dx.ebillett.web.TestServer;
import com.dx.net.RemoteHttpProxy;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** RemoteRefund through the server, with a payment host in the test that accepts only when told to. */
class RemoteRefundTest {
	private static HttpServer paymentHost;
	/**
	 * Written by the test thread and read by the HTTP server's handler thread, hence volatile; the
	 * handler fails if it is called while answer is still null.
	 */
	private static volatile String answer;
	private static volatile String lastQuery;
	private static long partnerID;

	@BeforeAll
	static void start() throws Exception {
		TestServer.start();
		// Port 0 lets the system pick a free port on the loopback address; the port actually bound
		// is read back when the setting is written.
		paymentHost = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		paymentHost.createContext("/eb_refund.php", exchange -> {
			lastQuery = exchange.getRequestURI().getQuery();
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		paymentHost.start();
		// Points the server's payment host at the fake one, so refunds reach the handler above.
		Settings.getInstance().setValue("payment_host", "127.0.0.1:" + paymentHost.getAddress().getPort());
		partnerID = Database.execute("insert into ixpartner (navn) values ('Refusjon-test')");
	}

	@AfterAll
	static void stop() throws Exception {
		paymentHost.stop(0);
		// Subquery for the partner's shows. Seat logs and seats are deleted while sete_salg still
		// links the seats to those shows, and payments before the transactions that find them.
		String shows = "(select frs_id from ixshow where p_id = " + partnerID + ")";
		Database.execute("delete from sete_log where show_id in " + shows);
		Database.execute("delete from Sete where id in (select sete_id from sete_salg where show_id in " + shows + ")");
		Database.execute("delete from sete_salg where show_id in " + shows);
		Database.execute("delete from ixshow_tickets where p_id = ?", partnerID);
		Database.execute("delete from ixshow_prices where partner_id = ?", partnerID);
		Database.execute("delete from ixshow_sale where ixshow_id in " + shows);
		Database.execute("delete from ixshow where p_id = ?", partnerID);
		Database.execute("delete from eb_betaling where trans_id in (select id from eb_transaksjoner where p_id = ?)", partnerID);
		Database.execute("delete from eb_transaksjoner where p_id = ?", partnerID);
		Database.execute("delete from purchase_item where partner_id = ?", partnerID);
		Database.execute("delete from ebreceipt where partner_id = ?", partnerID);
		Database.execute("delete from ixpartner where partner_id = ?", partnerID);
	}

	@Test
	void aPaidPurchaseIsRefundedOnlyWhenThePaymentHostAccepts() throws Exception {
		long showID = Database.execute("insert into ixshow (p_id, tittel, dato, kl, ferdig_kl) values (?, 'Opera', date_add(curdate(), interval 10 day), '19:00', '22:00')", partnerID);
		Database.execute("insert into ixshow_sale (ixshow_id, totalt_antall_for_salg, solgt_antall) values (?, 100, 2)", showID);
		long priceID = Database.execute("insert into ixshow_prices (show_id, text, price, partner_id) values (?, 'Voksen', 250, ?)", showID, partnerID);
		// A seat in no section, sold for the show with status 3; the refund must set it back to 0.
		long seatID = Database.execute("insert into Sete (seksjon_id, number) values (0, 5)");
		Database.execute("insert into sete_salg (sete_id, show_id, status) values (?, ?, 3)", seatID, showID);
		long transID = Database.execute("insert into eb_transaksjoner (tidspunkt, p_id, totalt) values (now(), ?, 500)", partnerID);
		long itemID = Database.execute("insert into purchase_item (partner_id, show_id, count, date_time) values (?, ?, 2, now())", partnerID, showID);
		long receiptID = Database.execute("insert into ebreceipt (partner_id, t_status, frs_id, tittel, antall, totam, pris, dato, time, fdato, fkl) "
				+ "values (?, 23, ?, 'Opera', 2, '500', 250, curdate(), curtime(), date_add(curdate(), interval 10 day), '19:00')", partnerID, showID);
		// Two tickets on the same receipt, transaction and item: one on the seat and one with seat
		// 0, that is, with no seat.
		for (long seat : new long[] { seatID, 0 }) {
			Database.execute("insert into ixshow_tickets (p_id, show_id, price_id, price, antall, sete_id, ebreceipt_id, transaksjons_id, purchase_item_id, ticket_id) values (?, ?, ?, 250, 1, ?, ?, ?, ?, 1)",
					partnerID, showID, priceID, seat, receiptID, transID, itemID);
		}
		Ebreceipt receipt = DataObject.loadSingle(Ebreceipt.class, "select * from ebreceipt where id = ?", receiptID);
		RemoteRefund refund = RemoteHttpProxy.getInstance(RemoteRefund.class);

		answer = "<result status=\"NOK\" message=\"Betalingen kan ikke refunderes\"/>";
		// The host's message comes back as the exception message, and no credit receipt and no
		// refunded ticket may be written.
		assertEquals("Betalingen kan ikke refunderes", assertThrows(Exception.class, () -> refund.refund(receipt, 7, 3)).getMessage());
		assertEquals(0, Database.count("select count(*) from ebreceipt where ref_id = ?", receiptID));
		assertEquals(0, Database.count("select count(*) from ixshow_tickets where ebreceipt_id = ? and status = 'A'", receiptID));

		answer = "<result status=\"OK\" message=\"\"/>";
		// Arguments 7 and 3 turn up on the credit tickets as user_id and kasse_nr.
		refund.refund(receipt, 7, 3);
		// The query up to ticket_ids carries the receipt id as utref, its total 500 as amount, and
		// 2 as antall; the ticket ids that follow are left out of the check.
		assertEquals("p_id=" + partnerID + "&utref=" + receiptID + "&amount=500.0&antall=2", lastQuery.substring(0, lastQuery.indexOf("&ticket_ids")));
		// The credit receipt points to the original through ref_id and mirrors it: antall -2 and a
		// total of -500, checked as totam + 500 = 0.
		assertEquals(1, Database.count("select count(*) from ebreceipt where ref_id = ? and antall = -2 and totam + 500 = 0", receiptID));
		assertEquals(1, Database.count("select count(*) from eb_transaksjoner where ref_id = ? and totalt = -500", transID));
		assertEquals(1, Database.count("select count(*) from eb_betaling, eb_transaksjoner where trans_id = eb_transaksjoner.id and ref_id = ? and belop = -500", transID));
		// Both original tickets are marked A with a ref_id, and two credit tickets of antall -1
		// are added under the same receipt id.
		assertEquals(2, Database.count("select count(*) from ixshow_tickets where ebreceipt_id = ? and status = 'A' and ref_id > 0", receiptID));
		assertEquals(2, Database.count("select count(*) from ixshow_tickets where ebreceipt_id = ? and antall = -1 and kasse_nr = 3 and user_id = 7", receiptID));
		assertEquals(1, Database.count("select count(*) from purchase_item where credit_purchase_item_id = ? and count = -2", itemID));
		// Database.count reads the sold count itself here, which goes from 2 back to 0.
		assertEquals(0, Database.count("select solgt_antall from ixshow_sale where ixshow_id = ?", showID));
		assertEquals(1, Database.count("select count(*) from sete_salg where sete_id = ? and status = 0", seatID));

		// Once all tickets are refunded, a second refund finds none and fails with this message.
		assertEquals("Ingen billetter", assertThrows(Exception.class, () -> refund.refund(receipt, 7, 3)).getMessage());
	}
}
