package com.dx.ebillett.registration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.models.Show;
import com.dx.net.EBConnect;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Billetter > Påmeldinger: the participants named on a show's sold tickets, with the printed card
 * marked, narrowed to those without a card when asked.
 */
class ShowRegistrationOverviewTest {

	private static final String PREFIX = "paamelding" + System.nanoTime() % 100000000 + "-";
	private static long partnerID;
	private static long showID;

	@BeforeAll
	static void setUp() throws Exception {
		if (System.getProperty("dx.settings") == null)
			System.setProperty("dx.settings", java.io.File.createTempFile("paamelding", ".properties").getPath());
		EBConnect.initialize();
		partnerID = Database.execute("insert into ixpartner (navn) values (?)", PREFIX + "partner");
		showID = Database.execute("insert into ixshow (p_id, tittel, dato, kl) values (?, 'Kurs', curdate(), '18:00')", partnerID);
	}

	@AfterAll
	static void cleanUp() throws Exception {
		Database.execute("delete from ticket_card_print where ticket_id in (select id from ixshow_tickets where p_id = ?)", partnerID);
		Database.execute("delete from ixshow_tickets where p_id = ?", partnerID);
		Database.execute("delete from ixshow_prices where show_id = ?", showID);
		Database.execute("delete from ixshow where frs_id = ?", showID);
		Database.execute("delete from ixpartner where partner_id = ?", partnerID);
	}

	@Test
	void listsTheNamedParticipantsAndFiltersThoseWithACard() throws Exception {
		long priceID = Database.execute("insert into ixshow_prices (show_id, text, price) values (?, 'Voksen', 100)", showID);
		String insert = "insert into ixshow_tickets (p_id, show_id, price_id, antall, price, date_time_sold, status, deltaker_navn) values (?, ?, ?, 1, 100, now(), ?, ?)";
		long kari = Database.execute(insert, partnerID, showID, priceID, null, "Kari Nordmann");
		Database.execute(insert, partnerID, showID, priceID, null, "Ola Hansen");
		Database.execute(insert, partnerID, showID, priceID, "A", "Annullert Person");
		Database.execute(insert, partnerID, showID, priceID, null, "");
		Database.execute("insert into ticket_card_print (ticket_id, skrevet_ut) values (?, now())", kari);
		Show show = DataObject.load(Show.class, "select * from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id where frs_id = ?", showID).get(0);

		ShowRegistrationOverview overview = new ShowRegistrationOverview(show);
		for (int i = 0; i < 200 && overview.model.getRowCount() < 2; i++)
			Thread.sleep(50);
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(2, overview.table.getRowCount());
		assertEquals("Kari", overview.model.getValueAt(0, 1));
		assertEquals(true, overview.model.getValueAt(0, 0));
		assertEquals(false, overview.model.getValueAt(1, 0));

		SwingUtilities.invokeAndWait(() -> overview.chkFilter.doClick());
		assertEquals(1, overview.table.getRowCount());
		assertEquals("Hansen", overview.table.getValueAt(0, 2));
	}
}
