/*
 * Builds a card in the designer and round-trips it through the database. A QR code is drawn by
 * dispatching mouse events to a CardEditorComponent sized on the event thread. Text, variable and
 * box elements are then added in code, and the card is created. It is loaded back, checked element
 * by element in insertion order, changed and saved again. Finally a TICKET card of the same
 * partner is inserted and must stay out of the re-initiated accreditation card model.
 */
package com.dx.efestival.accreditation;

import static com.dx.efestival.Festival.PREFIX;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.efestival.Festival;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The card designer: elements drawn with the mouse on the editor and set in code are
 * stored in the card's row and read back with their places and settings, and the card model lists
 * only the partner's cards of the program's kind.
 */
class CardDesignTest {

	@Test
	void designedCardIsSavedAndLoadedBackWithItsElements() throws Exception {
		long partnerID = Festival.start();
		// The card system is initiated for accreditation cards before any card is made.
		CardSystem.initiate(Card.Type.ACCREDITATION);
		Card card = new Card();
		card.setName(PREFIX + "VIP");
		// Width and height are in millimetres, which is why the scale below divides them by 25.4.
		card.setWidth(85.6);
		card.setHeight(54);
		card.setBackgroundImage(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB));

		// Drawn in the designer: a QR code, from 1 to 2 inches of the editor in both directions.
		CardEditorComponent editor = new CardEditorComponent(Arrays.<CardElementEditor>asList(new TicketQRCodeElementEditor()));
		SwingUtilities.invokeAndWait(() -> {
			editor.setCard(card);
			editor.setEditable(true);
			editor.setSize(1000, 800);
			// The editor's pixels per inch: the card plus a margin on each side must fit both 1000
			// pixels of width and 800 of height, and the smaller scale wins. A pixel distance of
			// ppi is one inch from the editor's origin.
			double ppi = Math.min(1000 / (85.6 / 25.4 + 2 * CardEditorComponent.MARGIN), 800 / (54 / 25.4 + 2 * CardEditorComponent.MARGIN));
			int from = (int) Math.round(ppi);
			int to = (int) Math.round(2 * ppi);
			// Press, drag and release with button 1, from about (ppi, ppi) to (2ppi, 2ppi), draw
			// an element one inch wide starting one inch in, margin included; the editor makes the
			// QR element from it.
			editor.dispatchEvent(new MouseEvent(editor, MouseEvent.MOUSE_PRESSED, 0, 0, from, from, 1, false, MouseEvent.BUTTON1));
			editor.dispatchEvent(new MouseEvent(editor, MouseEvent.MOUSE_DRAGGED, 0, 0, to, to, 1, false, MouseEvent.BUTTON1));
			editor.dispatchEvent(new MouseEvent(editor, MouseEvent.MOUSE_RELEASED, 0, 0, to, to, 1, false, MouseEvent.BUTTON1));
		});
		assertEquals(1, card.getElements().size());
		CardElement qr = card.getElements().get(0);
		assertSame(TicketIDQrCodeElement.class, qr.getClass());
		// The position is measured from the editor's origin, margin included, so it is 1 and not 1
		// minus MARGIN.
		assertEquals(1, qr.getX(), 0.01);
		assertEquals(1, qr.getWidth(), 0.01);

		TextCardElement text = (TextCardElement) new TextCardElementEditor().create(0.5, 0.4, 2, 0.3);
		text.setText("Backstage");
		text.setBold(true);
		CardVariableElement name = (CardVariableElement) new CardVariableElementEditor().create(0.5, 1.2, 2, 0.3);
		name.setId("name");
		CardBoxElement box = (CardBoxElement) new CardBoxElementEditor().create(0.2, 0.2, 0.5, 0.5);
		box.setColor(Color.red);
		// The order is kept: after the QR code, text sits at index 1, name at 2 and box at 3.
		card.getElements().addAll(Arrays.asList(text, name, box));
		card.create();

		Card loaded = DataObject.loadSingle(Card.class, "select * from akkrediterings_kort where id = ?", card.getId());
		// loadFile is called on the loaded card before its elements and background image are read.
		loaded.loadFile();
		List<CardElement> elements = loaded.getElements();
		assertEquals(4, elements.size());
		assertSame(TicketIDQrCodeElement.class, elements.get(0).getClass());
		assertEquals(qr.getY(), elements.get(0).getY(), 1e-9);
		TextCardElement loadedText = (TextCardElement) elements.get(1);
		assertEquals("Backstage", loadedText.getText());
		assertTrue(loadedText.isBold());
		assertEquals(0.4, loadedText.getY(), 1e-9);
		assertEquals("name", ((CardVariableElement) elements.get(2)).getId());
		// The variable element comes back as an AccreditationVariableElement, not as the
		// CardVariableElement that was created.
		assertSame(AccreditationVariableElement.class, elements.get(2).getClass());
		assertEquals(Color.red, ((CardBoxElement) elements.get(3)).getColor());
		// The 20-pixel-wide background image survives the round trip.
		assertEquals(20, loaded.getBackgroundImage().getWidth());
		assertEquals(1, Database.count("select count(*) from akkrediterings_kort where id = ? and partner_id = ? and type = 'ACCREDITATION'", card.getId(), partnerID));

		// Saving after a change keeps the change; a ticket card of the partner stays out of the
		// accreditation card list.
		loaded.getElements().remove(3);
		loaded.setName(PREFIX + "VIP 2");
		loaded.save();
		Card again = DataObject.loadSingle(Card.class, "select * from akkrediterings_kort where id = ?", card.getId());
		assertEquals(3, again.getElements().size());
		assertEquals(PREFIX + "VIP 2", again.getName());
		Festival.insert("insert into akkrediterings_kort (partner_id, type, navn) values (?, 'TICKET', ?)", partnerID, PREFIX + "billett");
		// The model is re-initiated after the TICKET row is inserted, and polled until it lists
		// the card again, so the loop below sees a fresh list.
		CardSystem.initiate(Card.Type.ACCREDITATION);
		Festival.waitFor(() -> AccreditationCardModel.getInstance().getCard(card.getId()) != null);
		AccreditationCardModel model = AccreditationCardModel.getInstance();
		for (int i = 0; i < model.getSize(); i++) {
			assertFalse(model.getCardAt(i).getName().equals(PREFIX + "billett"));
		}
	}
}
