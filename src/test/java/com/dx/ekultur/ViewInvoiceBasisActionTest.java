/*
 * Opens the invoice basis for an order from the order manager and reads the PDF it shows. The
 * order gets a day-priced resource booking and a staffed activity function. A second order with
 * the same dates gets its own booking, which must stay out. After the action runs, the test waits
 * for a PdfViewer on the desktop pane and for its pdf bytes. It then pulls page 1's text with the
 * com.lowagie PdfTextExtractor and checks the order's lines.
 */
package com.dx.ekultur;

import static com.dx.efestival.Festival.PREFIX;
import static com.dx.efestival.Festival.field;
import static com.dx.efestival.Festival.insert;
import static com.dx.efestival.Festival.waitFor;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.gui.DXDesktopPane;
import com.dx.ebillett.gui.MainFrame;
import com.dx.efestival.Festival;
import com.dx.gui.PdfViewer;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** "Fakturagrunnlag": the order's invoice basis PDF from the server's /reports, with its resource and staffing lines. */
class ViewInvoiceBasisActionTest {

	@Test
	void invoiceBasisHoldsTheOrdersResourceAndFunctionLinesOnly() throws Exception {
		long partnerID = Kultur.start();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Ordre ordre = Kultur.order("Julekonsert", f.parse("2033-12-10 00:00"), f.parse("2033-12-11 00:00"));
		// Same dates as the main order, so leaving its booking out depends on the order, not on
		// the period.
		Ordre other = Kultur.order("Annen", f.parse("2033-12-10 00:00"), f.parse("2033-12-11 00:00"));
		long resourceID = insert("insert into ressurs (partner_id, navn, antall) values (?,?,4)", partnerID, PREFIX + "Scenepodium");
		long priceID = insert("insert into priselement (navn, dagpris) values (?, 750)", PREFIX + "Døgnleie");
		// The booking stores its price 1500 directly, and that text must appear in the PDF.
		insert("insert into ressurs_booking (ressurs_id, ordre_id, priselement_id, antall, pristype, fra, til, pris) values (?,?,?,2,'dag',?,?,1500)",
				resourceID, ordre.getOrdreID(), priceID, f.parse("2033-12-10 08:00"), f.parse("2033-12-11 08:00"));
		long otherResource = insert("insert into ressurs (partner_id, navn, antall) values (?,?,1)", partnerID, PREFIX + "Røykmaskin");
		insert("insert into ressurs_booking (ressurs_id, ordre_id, antall, pristype, pris) values (?,?,1,'fast',99)", otherResource, other.getOrdreID());
		long functionID = insert("insert into funksjon (partner_id, navn) values (?,?)", partnerID, PREFIX + "Garderobevakt");
		long activityID = insert("insert into aktivitet (partner_id, ordre_id, navn) values (?,?,?)", partnerID, ordre.getOrdreID(), PREFIX + "Garderobe");
		// Three staff for 18:00 to 22:00 with a stored price of 2400, which the PDF must show.
		insert("insert into aktivitet_funksjon (aktivitet_id, funksjon_id, tid_fra, tid_til, antall, pris, pristype) values (?,?,?,?,3,2400,'time')",
				activityID, functionID, f.parse("2033-12-10 18:00"), f.parse("2033-12-10 22:00"));

		// The desktop pane is set on MainFrame so the viewer opens inside it and can be found
		// there.
		DXDesktopPane desktop = new DXDesktopPane();
		MainFrame.setDesktopPane(desktop);
		OrdreManager manager = new OrdreManager();
		Kultur.select(manager, ordre);
		// The action is taken by its index in getActions.
		ViewInvoiceBasisAction action = (ViewInvoiceBasisAction) manager.getActions().get(1);
		// The PDF arrives after the action returns, so the test waits first for the viewer and
		// then for its pdf field.
		SwingUtilities.invokeAndWait(() -> action.actionPerformed(new ActionEvent(manager, ActionEvent.ACTION_PERFORMED, "Fakturagrunnlag")));
		waitFor(() -> Festival.find(desktop, PdfViewer.class) != null);
		PdfViewer viewer = Festival.find(desktop, PdfViewer.class);
		waitFor(() -> {
			try {
				return field(viewer, "pdf") != null;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		byte[] pdf = field(viewer, "pdf");
		// Only page 1 is read, so every checked line must fit on the first page.
		String text = new PdfTextExtractor(new PdfReader(pdf)).getTextFromPage(1);
		assertTrue(text.contains(PREFIX + "Julekonsert"), text);
		assertTrue(text.contains(PREFIX + "Scenepodium"), text);
		assertTrue(text.contains("Døgnleie"), text);
		assertTrue(text.contains("1500"), text);
		assertTrue(text.contains(PREFIX + "Garderobevakt"), text);
		assertTrue(text.contains("2400"), text);
		// The other order's resource must not leak into this order's invoice basis.
		assertFalse(text.contains(PREFIX + "Røykmaskin"), text);
	}
}
