/*
 * Holds one selected person in a single shared instance and prints that person's card. print()
 * checks that a project is open, loads the person's group and the group's card layout, and finds
 * or creates the accreditation row. It then renders the card in a CardEditorComponent, hands it to
 * the static print for printer and paper setup, and marks the accreditation printed. select must
 * be called before print; until then getName and getGroup return empty text.
 */
package com.dx.efestival.accreditation;

import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.AccreditetPerson;
import com.dx.efestival.model.AcreditationGroup;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.PrintService;

/**
 * Prints the accreditation card of the person selected at the accreditation desk on the chosen
 * card printer, making the person's accreditation in the open project when there is none, and
 * counting the print. The front/back previews' templates read the person through it ("ctx").
 */
public class PrintAccreditCard {
	/**
	 * Created lazily under the class lock in getInstance, so every caller shares the same selected
	 * person.
	 */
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
		// Both are checked before anything is loaded or created, so a missing person or project
		// leaves the database untouched.
		if (person == null || project == null) {
			throw new DatabaseException("Velg et prosjekt og en person");
		}
		// A group id with no row leaves category null, which ends in the same no-card error as a
		// group that has no card.
		AcreditationGroup category = DataObject.loadSingle(AcreditationGroup.class, "select * from akkrediterings_gruppe where id = ?", person.getGroupID());
		Card card = category != null ? AccreditationCardModel.getInstance().getCard(category) : null;
		if (card == null) {
			throw new DatabaseException(String.format("Kategorien %s har ikke noe akkrediteringskort", person.getGroup()));
		}
		// Ordered by id descending, so when several rows match, the newest is reused. A new row is
		// created only when none exists, with the logged-in user's name.
		Accreditation accreditation = DataObject.loadSingle(Accreditation.class,
				"select * from akkreditering where person_id = ? and ordre_id = ? and akkreditering_gruppe_id = ? order by id desc", person.getId(),
				project.getOrdreID(), category.getId());
		if (accreditation == null) {
			accreditation = new Accreditation(person, project, category, Connection.getInstance().getAccessToken().getUsername());
			accreditation.create();
		}
		CardEditorComponent component = new CardEditorComponent(card);
		component.setPerson(person, accreditation);
		// printed() runs only if the job returned without a PrinterException, so a failed print is
		// not counted, though an accreditation created above stays.
		print(component, card);
		accreditation.printed();
	}

	/**
	 * Prints the card as the component shows it on the card printer (eBillett's registrations print
	 * their ticket cards through it too).
	 */
	public static void print(CardEditorComponent component, Card card) throws PrinterException {
		PrintService printer = SelectPrinterCombo.getPrinter();
		PrinterJob job = PrinterJob.getPrinterJob();
		// With no chosen or default printer, the job keeps the service it picked itself.
		if (printer != null) {
			job.setPrintService(printer);
		}
		PageFormat format = job.defaultPage();
		Paper paper = format.getPaper();
		// tryPageSize makes the paper exactly the card's imageable size. Edge-less cards keep the
		// printer's paper size but get an imageable area starting at 0,0 with no margins.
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
}
