/*
 * Sends SMS through the remote SMSHandler to the gateway that TestServer runs in this JVM, then
 * checks both what the gateway received and what was logged. Setup inserts a partner with a sender
 * name in konfigurasjon and two persons: one with an ordinary number and one with the number the
 * gateway rejects. Cleanup removes the melding rows before their melding_beskrivelse rows, and the
 * persons before the partner.
 */
package com.dx.ebillett.sms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.web.TestServer;
import com.dx.net.RemoteHttpProxy;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** SMSHandler through the server to the SMS gateway, with the log in melding_beskrivelse and melding. */
class SMSHandlerTest {
	/**
	 * Mobile number and person id in id order; the last argument of sendSMS fills the partner
	 * placeholder.
	 */
	private static final String RECIPIENTS = "select mobil, id from person where partner_id = ? order by id";
	private static long partnerID;
	private static long personID;

	@BeforeAll
	static void start() throws Exception {
		TestServer.start();
		partnerID = Database.execute("insert into ixpartner (navn) values ('SMS-test')");
		Database.execute("insert into konfigurasjon (parameter_id, partner_id, verdi) values ('efestival_originator', ?, 'Festivalen')", partnerID);
		personID = Database.execute("insert into person (partner_id, fornavn, mobil) values (?, 'Ola', '41234567')", partnerID);
		Database.execute("insert into person (partner_id, fornavn, mobil) values (?, 'Per', ?)", partnerID, TestServer.SMS_FAILING_NUMBER);
	}

	@AfterAll
	static void cleanUp() throws Exception {
		Database.execute("delete from melding where melding_beskrivelse_id in (select id from melding_beskrivelse where partner_id = ?)", partnerID);
		Database.execute("delete from melding_beskrivelse where partner_id = ?", partnerID);
		Database.execute("delete from person where partner_id = ?", partnerID);
		Database.execute("delete from konfigurasjon where partner_id = ?", partnerID);
		Database.execute("delete from ixpartner where partner_id = ?", partnerID);
	}

	@Test
	void aMessageToTheQuerysRecipientsIsSentAndLogged() throws Exception {
		SMSHandler sms = RemoteHttpProxy.getInstance(SMSHandler.class);
		// Only the rejected number is expected back, so every other recipient reached the gateway.
		List<String> notReceived = sms.sendSMS(partnerID, "Hei på deg", "Velkommen", false, false, SMSHandler.SMS_CATEGORY.sms, SMSHandler.SMS_TYPE.info, RECIPIENTS, partnerID);

		assertEquals(Arrays.asList(TestServer.SMS_FAILING_NUMBER), notReceived);
		// The gateway records accepted messages only, so the last entry is the message to the
		// working number.
		Map<String, String> sent = TestServer.SMS.get(TestServer.SMS.size() - 1);
		assertEquals("41234567", sent.get("tlf"));
		assertEquals("Hei på deg", sent.get("melding"));
		assertEquals("Festivalen", sent.get("sender"));
		// The group is a fixed prefix plus the partner id; partner 42, for example, gives
		// efestival_42.
		assertEquals("efestival_" + partnerID, sent.get("gruppe"));

		DefaultDataObject description = DataObject.loadSingle(DefaultDataObject.class, "select * from melding_beskrivelse where partner_id = ?", partnerID);
		assertEquals("Hei på deg", description.getValue("melding"));
		assertEquals("info", description.getValue("type"));
		assertEquals("sms", description.getValue("pris_kategori"));
		// The single row expected here shows that the rejected number got no log row.
		List<DefaultDataObject> rows = DataObject.load(DefaultDataObject.class, "select * from melding where melding_beskrivelse_id = ?", description.getValue("id"));
		assertEquals(1, rows.size());
		assertEquals(personID, ((Number) rows.get(0).getValue("person_id")).longValue());
		assertEquals("sendt", rows.get(0).getValue("status"));
		// The gateway answers 1000 plus its count of recorded messages, and that answer is stored
		// as mid; with three messages recorded it is 1003.
		assertEquals(1000L + TestServer.SMS.size(), ((Number) rows.get(0).getValue("mid")).longValue());
	}

	@Test
	void noRecipientsAndAGatewayErrorReachTheCaller() {
		SMSHandler sms = RemoteHttpProxy.getInstance(SMSHandler.class);
		// A parameter of -1 matches no person, so the query finds no recipients and the call fails
		// with the handler's text for that case.
		IOException none = assertThrows(IOException.class, () -> sms.sendSMS(partnerID, "Hei", "", false, false, SMSHandler.SMS_CATEGORY.sms, SMSHandler.SMS_TYPE.info, RECIPIENTS, -1L));
		assertEquals("Feil ved henting av mottakere: Ingen mottakere funnet", none.getMessage());
		// This overload takes the numbers directly, and the gateway's error text comes back as the
		// exception message, whereas the query overload above returned the number in its list.
		IOException refused = assertThrows(IOException.class, () -> sms.sendSMS(partnerID, Arrays.asList(TestServer.SMS_FAILING_NUMBER), "Hei", "", false));
		assertEquals("Ugyldig nummer", refused.getMessage());
	}
}
