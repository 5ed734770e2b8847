package com.dx.efestival.accreditation;

import com.dx.common.Settings;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.AccreditetPerson;
import com.dx.efestival.model.AcreditationGroup;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.print.PrintService;

/**
 * Prints the accreditation card of the person selected at the accreditation desk on the chosen
 * card printer, making the person's accreditation in the open project when there is none, and
 * counting the print. The front/back previews' templates read the person through it ("ctx").
 */
public class PrintAccreditCard {
	static final String FILE_FOLDER = "kortfil_mappe";
	private static PrintAccreditCard instance;
	private AccreditetPerson person;

	private PrintAccreditCard() {
	}

	public static synchronized PrintAccreditCard getInstance() {
		if (instance == null) {
			instance = new PrintAccreditCard();
		}
		return instance;
	}

	public void select(AccreditetPerson person) {
		this.person = person;
	}

	public AccreditetPerson getPerson() {
		return person;
	}

	public String getName() {
		return person != null ? person.getName() : "";
	}

	public String getGroup() {
		return person != null && person.getGroup() != null ? person.getGroup() : "";
	}

	public void print() throws DatabaseException, PrinterException {
		Ordre project = ProjectSelectionManager.getInstance().getOrdre();
		if (person == null || project == null) {
			throw new DatabaseException("Velg et prosjekt og en person");
		}
		AcreditationGroup category = DataObject.loadSingle(AcreditationGroup.class, "select * from akkrediterings_gruppe where id = ?", person.getGroupID());
		Card card = category != null ? AccreditationCardModel.getInstance().getCard(category) : null;
		if (card == null) {
			throw new DatabaseException(String.format("Kategorien %s har ikke noe akkrediteringskort", person.getGroup()));
		}
		Accreditation accreditation = DataObject.loadSingle(Accreditation.class,
				"select * from akkreditering where person_id = ? and ordre_id = ? and akkreditering_gruppe_id = ? order by id desc", person.getId(),
				project.getOrdreID(), category.getId());
		if (accreditation == null) {
			accreditation = new Accreditation(person, project, category, Connection.getInstance().getAccessToken().getUsername());
			accreditation.create();
		}
		CardEditorComponent component = new CardEditorComponent(card);
		component.setPerson(person, accreditation);
		PrintService printer = SelectPrinterCombo.getPrinter();
		if (printer == null) {
			toFile(component, card, accreditation);
		} else {
			PrinterJob job = PrinterJob.getPrinterJob();
			job.setPrintService(printer);
			PageFormat format = job.defaultPage();
			Paper paper = format.getPaper();
			if (card.tryPageSize()) {
				paper.setSize(card.getImageableWidth(), card.getImageableHeight());
			}
			if (card.isEdgeLess() || card.tryPageSize()) {
				paper.setImageableArea(0, 0, card.getImageableWidth(), card.getImageableHeight());
			}
			format.setPaper(paper);
			job.setPrintable(component, format);
			job.print();
		}
		accreditation.printed();
	}

	/**
	 * Stand-in for the card printer on a machine without any: the card as a PNG at the card's
	 * resolution, akkreditering-ID.png in the folder of the setting kortfil_mappe (else the temp
	 * folder).
	 */
	private static void toFile(CardEditorComponent component, Card card, Accreditation accreditation) throws PrinterException {
		BufferedImage image = new BufferedImage((int) (card.getWidth() * card.getResolution() / 25.4), (int) (card.getHeight() * card.getResolution() / 25.4),
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		component.setPrinting(true);
		component.paint(g);
		g.dispose();
		File folder = new File(Settings.getInstance().getValue(FILE_FOLDER, System.getProperty("java.io.tmpdir")));
		try {
			folder.mkdirs();
			ImageIO.write(image, "png", new File(folder, "akkreditering-" + accreditation.getId() + ".png"));
		} catch (IOException e) {
			throw new PrinterException("Kan ikke skrive kortet til " + folder + ": " + e.getMessage());
		}
	}
}
