/*
 * Covers the accreditation desk end to end, plus helpers that ServerAcreditCardTest reuses.
 * categoryWithCard builds a card layout and a category that points to it. decodeQr, page and
 * darkPixels read rendered cards back, and printedCard finds the printed PDF by decoding each
 * candidate's QR code. The main test prints through PrintAccreditCard, checks the akkreditering
 * row and the printed image, prints again, then installs a layout archive and waits for the
 * preview. The second test saves a category that has no card.
 */
package com.dx.efestival.accreditation;

import static com.dx.efestival.Festival.PREFIX;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.web.TestServer;
import com.dx.efestival.Festival;
import com.dx.efestival.gui.AcreditationGroupEditor;
import com.dx.efestival.model.AccreditetPerson;
import com.dx.efestival.model.AcreditationGroup;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;

import javax.swing.JTextArea;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.Test;

/**
 * The accreditation desk: accrediting a person of a category with a card writes the
 * accreditation in the open project and counts each print; the card comes out (here on the PDF
 * printer of bin/setup-printer) with the person's name and a QR code of the accreditation, and the
 * preview shows the person through the partner's layout archive.
 */
public class AccreditationTest {
	/**
	 * Element positions are given in inches with this margin included, and darkPixels subtracts it
	 * before scaling to 300 dpi, because rendered images start at the card's edge.
	 */
	static final double MARGIN = CardEditorComponent.MARGIN;

	/** A card with the person's name left and a QR code right, for a new category of the partner. */
	public static long categoryWithCard(long partnerID) throws Exception {
		Card card = new Card();
		card.setName(PREFIX + "Frivillig");
		// The name box is at MARGIN+0.1, MARGIN+0.3 and 1.8 by 0.4 inches; the tests probe this
		// same box with darkPixels.
		CardVariableElement name = (CardVariableElement) new CardVariableElementEditor().create(MARGIN + 0.1, MARGIN + 0.3, 1.8, 0.4);
		name.setId("name");
		card.getElements().add(name);
		// The QR code starts at MARGIN+2.1, right of the name box's end at MARGIN+1.9, so the two
		// never overlap.
		card.getElements().add(new TicketQRCodeElementEditor().create(MARGIN + 2.1, MARGIN + 0.3, 1.1, 1.1));
		card.create();
		// The card model is re-initiated and polled until it knows the new card; getCard may still
		// return null right after initiate.
		CardSystem.initiate(Card.Type.ACCREDITATION);
		Festival.waitFor(() -> AccreditationCardModel.getInstance().getCard(card.getId()) != null);
		return Festival.insert("insert into akkrediterings_gruppe (partner_id, navn, akkrediterings_kort_id) values (?,?,?)", partnerID, PREFIX + "Frivillig",
				card.getId());
	}

	static String decodeQr(BufferedImage image) throws Exception {
		// The pixels are read as packed ARGB ints, one scanline per image width, which is the
		// layout RGBLuminanceSource takes.
		int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
		// QRCodeReader throws when no code is found, and printedCard relies on that to skip pages
		// that are not cards.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
	}

	/**
	 * The PDF printed since the time that carries the accreditation's QR code, from the folder PDF of
	 * the user's home (where cups-pdf writes each job, its setting Out).
	 */
	static File printedCard(long accreditationID, long since) throws Exception {
		// A one-element array lets the lambda set the result.
		File[] card = new File[1];
		Festival.waitFor(() -> {
			// listFiles returns null when the PDF folder does not exist yet; only files modified
			// at or after since are tried.
			File[] printed = new File(System.getProperty("user.home"), "PDF").listFiles(pdf -> pdf.lastModified() >= since);
			for (File pdf : printed != null ? printed : new File[0]) {
				try {
					// Only a PDF whose QR text equals the accreditation id replaces the result;
					// any other page keeps the earlier match.
					card[0] = decodeQr(page(pdf)).equals(String.valueOf(accreditationID)) ? pdf : card[0];
				} catch (Exception e) {
					// another job's page, or a PDF still being written
				}
			}
			return card[0] != null;
		});
		return card[0];
	}

	/** The first page of the PDF at 300 dpi, drawn without smoothing (as a printer would). */
	static BufferedImage page(File pdf) throws Exception {
		try (PDDocument document = Loader.loadPDF(pdf)) {
			PDFRenderer renderer = new PDFRenderer(document);
			renderer.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF));
			// Page index 0 at 300 dpi, so one inch of card is 300 pixels.
			return renderer.renderImageWithDPI(0, 300);
		}
	}

	static int darkPixels(BufferedImage image, double x, double y, double width, double height) {
		int dark = 0;
		// The box is shifted by MARGIN, then scaled: for x = MARGIN+0.1 and width 1.8 the columns
		// run from 30 up to 569, and for y = MARGIN+0.3 and height 0.4 the rows run from 90 up to
		// 209.
		for (int px = (int) ((x - MARGIN) * 300); px < (x - MARGIN + width) * 300; px++) {
			for (int py = (int) ((y - MARGIN) * 300); py < (y - MARGIN + height) * 300; py++) {
				// Only the lowest (blue) byte is tested, with below 128 counting as dark; on the
				// black-and-white render it follows the gray level.
				dark += (image.getRGB(px, py) & 0xff) < 128 ? 1 : 0;
			}
		}
		return dark;
	}

	@Test
	void accreditingWritesTheAccreditationCountsPrintsAndPrintsTheCard() throws Exception {
		long partnerID = Festival.start();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		long projectID = Festival.openProject("Akkreditering", f.parse("2033-06-01"), f.parse("2033-06-03")).getOrdreID();
		long categoryID = categoryWithCard(partnerID);
		long personID = Festival.insert("insert into person (partner_id, fornavn, etternavn, kategori_id, status) values (?,?,?,?, 'aktiv')", partnerID, "Kari",
				PREFIX + "Akk", categoryID);
		AccreditetPerson person = DataObject.loadSingle(AccreditetPerson.class,
				"select person.*, akkreditering.person_id, g.navn as gruppe_navn, g.id as group_id, g.fargekode, g.fargekode_forgrunn from person "
						+ "left join akkreditering on akkreditering.person_id = person.id join akkrediterings_gruppe g on g.id = person.kategori_id where person.id = ?",
				personID);
		// since is rounded down to a whole second, so a PDF whose modification time is kept in
		// whole seconds still passes the filter in printedCard.
		long since = System.currentTimeMillis() / 1000 * 1000;

		PrintAccreditCard.getInstance().select(person);
		// The first print writes the accreditation in the open project; later prints count on the
		// same row.
		PrintAccreditCard.getInstance().print();
		Accreditation accreditation = DataObject.loadSingle(Accreditation.class, "select * from akkreditering where person_id = ? and ordre_id = ?", personID,
				projectID);
		assertEquals(categoryID, accreditation.getCategoryID());
		assertEquals(1, accreditation.getNumberPrints());
		// The accreditation is valid from the project's start date, 2033-06-01.
		assertEquals(f.parse("2033-06-01"), accreditation.getValidFrom());
		assertTrue(accreditation.getLastPrinted() != null);

		// The card is at the corner of the printable area of the default page.
		File pdf = printedCard(accreditation.getId(), since);
		PageFormat page = PrinterJob.getPrinterJob().defaultPage();
		// The imageable origin is in points (1/72 inch) and is scaled to 300 dpi; 1011 by 638
		// pixels is about 85.6 by 54 mm at that resolution.
		BufferedImage printed = page(pdf).getSubimage((int) (page.getImageableX() / 72 * 300), (int) (page.getImageableY() / 72 * 300), 1011, 638);
		assertEquals(String.valueOf(accreditation.getId()), decodeQr(printed));
		assertTrue(darkPixels(printed, MARGIN + 0.1, MARGIN + 0.3, 1.8, 0.4) > 100, "the name is on the card");
		// This box, 0.7 inch below the name and left of the QR code, must stay fully white.
		assertEquals(0, darkPixels(printed, MARGIN + 0.1, MARGIN + 1.0, 1.8, 0.4));

		// A second print counts on the same accreditation.
		PrintAccreditCard.getInstance().print();
		assertEquals(1, Database.count("select count(*) from akkreditering where person_id = ? and ordre_id = ?", personID, projectID));
		// antall holds the print count, now 2 after two prints.
		assertEquals(2, Database.count("select antall from akkreditering where person_id = ?", personID));

		// The desk's preview of the person, from the layout archive shipped for the partner.
		Path lof = TestServer.customerFiles().resolve(partnerID + "/accreditation.lof");
		Files.createDirectories(lof.getParent());
		Files.copy(Paths.get("stubs/customerfiles/500/accreditation.lof"), lof);
		AccreditationPreview preview = new AccreditationPreview("accredit.vlc");
		// The layout is read for this partner on the preview's own thread, which renders a person
		// selected before it is ready; waiting for it keeps the rendering on this thread.
		Festival.waitFor(() -> {
			try {
				return Festival.field(preview, "template") != null;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		preview.select(person);
		// The preview is done once its text shows the person's prefixed surname.
		Festival.waitFor(() -> preview.getText().contains(PREFIX + "Akk"));
		assertTrue(Festival.ERRORS.isEmpty(), Festival.ERRORS.toString());
		// The printed PDF is removed, so a later run does not pick it up as a candidate in
		// printedCard.
		Files.delete(pdf.toPath());
	}

	@Test
	void categoryWithoutACardKeepsNoCardWhenEditedAndSaved() throws Exception {
		long partnerID = Festival.start();
		// The category is inserted without akkrediterings_kort_id, so it starts with no card.
		long categoryID = Festival.insert("insert into akkrediterings_gruppe (partner_id, navn) values (?,?)", partnerID, PREFIX + "Uten kort");
		AcreditationGroupEditor editor = new AcreditationGroupEditor();
		editor.select(DataObject.loadSingle(AcreditationGroup.class, "select * from akkrediterings_gruppe where id = ?", categoryID));
		((JTextArea) Festival.field(editor, "txtDescription")).setText("Gjester");
		editor.save();
		DefaultDataObject saved = DataObject.loadSingle(DefaultDataObject.class, "select * from akkrediterings_gruppe where id = ?", categoryID);
		assertEquals("Gjester", saved.getValue("beskrivelse"));
		// Saving the editor must not set a card on a category that had none.
		assertNull(saved.getValue("akkrediterings_kort_id"), "the category still has no card");
		assertTrue(Festival.ERRORS.isEmpty(), Festival.ERRORS.toString());
	}
}
