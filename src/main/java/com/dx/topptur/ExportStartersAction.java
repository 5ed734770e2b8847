/*
 * Exports the participants of one chosen show to a semicolon-separated CSV file with contact data,
 * participation count and points. actionPerformed asks for a show and, inside a RunnableDialog
 * task, for a target file. It then picks a report builder by the show's date: oldReport reads
 * participants through activities, while newReport reads them from the show's tickets and joins in
 * activity times, supplier or alias, and the user who used the ticket. Both write a header, then
 * one row per participant while reporting progress on the dialog, and render cells through
 * getValue.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class ExportStartersAction extends GenericAction
{
	/**
	 * Created on first use and reused, so the chooser keeps its last directory across exports.
	 */
	private JFileChooser fileChooser;
	private DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
	/**
	 * Short time-of-day format; getValue applies it to every Date cell, so used_date_time and
	 * tid_til show only the time.
	 */
	private DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
	private DateFormat yearFormat = new SimpleDateFormat("yyyy");
	
	public ExportStartersAction()
	{
		super("Deltakerliste - csv", "Eksporter deltakerliste til csv");
	}

	public void actionPerformed(ActionEvent e)
	{
		// A null result means no show was picked, and nothing happens.
		Show show = new SelectYearDialog().display();
		if (show != null) {
			new RunnableDialog(GuiUtil.getMainFrame(), "Eksporterer", "Eksporterer deltakere", new RunnableTask() {
				public void run() {
					if (fileChooser == null) {
						fileChooser = new JFileChooser();
						fileChooser.setFileFilter(new Filter());
					}
					if (fileChooser.showSaveDialog(getDialog()) == JFileChooser.APPROVE_OPTION) {
						File file = fileChooser.getSelectedFile();
						// Adds ".csv" when the chosen name lacks it in any letter case, so
						// "deltakere" becomes "deltakere.csv".
						if (!file.getName().toLowerCase().endsWith(".csv"))
							file = new File(file.getPath() + ".csv");
						try {
							// after is strict: a show dated 15.03.2012 goes to newReport, while
							// one dated exactly at the parsed cutoff goes to oldReport.
							if (show.getDato().after(TextUtil.parseDate("01.01.2010")))
								newReport(file, show, getDialog());
							else
								oldReport(file, show, getDialog());
						}
						catch (Exception e) {
							// Errors from either report, such as a file that cannot be opened or a
							// failed query, are shown in an error dialog.
							GuiUtil.showError(e);
						}
					}
				}
			}, true);
		}
	}

	//Brukes for show fram til 01.01.2010
	private void oldReport(File file, Show show, RunnableDialog dialog) throws FileNotFoundException, DatabaseException
	{
		// Opening the stream overwrites any existing file of that name.
		PrintStream output = new PrintStream(new FileOutputStream(file));
		output.println("Fornavn;Etternavn;Adresse 1;Adresse 2;Postnummer;Poststed;Fødselsdato;Telefon;Epost;Deltakelser;Poeng");
		// Binds the show id and then the partner id; grouping by person yields one row per person
		// who took part in an activity of this show.
		List<DefaultDataObject> deltakere = DataObject.load(DefaultDataObject.class, 
				"select ixshow.dato, count(*) as antall, person.* from person, aktivitet_person, aktivitet, ixshow\n" + 
				"where ixshow.frs_id = ? and ixshow.registrering is true\n" + 
				"and ixshow.p_id = ?\n" + 
				"and ixshow.frs_id = aktivitet.frs_id\n" + 
				"and aktivitet.id = aktivitet_person.aktivitet_id\n" + 
				"and aktivitet_person.person_id = person.id\n" +
				"group by person.id\n" + 
				"order by person.fornavn, person.etternavn, ixshow.dato desc", 
				show.getShowID(), 
				Connection.getInstance().getPartner().getPartnerID());
		for (int i = 0; i < deltakere.size(); i++) {
			DefaultDataObject dataObject = deltakere.get(i);
			// Mobile number first, landline when the mobile number is null or empty.
			Object tlf = dataObject.getValue("mobil");
			if (tlf == null || tlf.toString().length() == 0)
				tlf = dataObject.getValue("telefon");
			Object epost = dataObject.getValue("epost");
			Object birth = dataObject.getValue("fodselsdato");
			dialog.setMessage(String.format("Eksporter person nr %d", i));
			// The points and the "Deltakelser" value come from TopTourUtil, not from the query's
			// antall count.
			ContestantResult result = TopTourUtil.getPoints(((Number)dataObject.getValue("id")).longValue());
			// Eleven fields matching the header; the birth date is written as dd.MM.yyyy, or left
			// empty when the column is not a Date.
			output.println(String.format("%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s", 
					getValue(dataObject.getValue("fornavn")),
					getValue(dataObject.getValue("etternavn")),
					getValue(dataObject.getValue("adresse1")),
					getValue(dataObject.getValue("adresse2")),
					getValue(dataObject.getValue("postnr")),
					getValue(dataObject.getValue("poststed")),
					!(birth instanceof Date) ? "" : this.dateFormat.format(birth),
					getValue(tlf),
					getValue(epost),
					result.getYears(),
					TextUtil.format(result.getPoints(), 1)));
		}
		output.close();
	}

	private void newReport(File file, Show show, RunnableDialog dialog) throws DatabaseException, FileNotFoundException
	{
		// Maps each person id to that person's activity row for the show; when a person has
		// several activity rows, the one loaded last overwrites the others.
		HashMap<Integer, DefaultDataObject> deltakelseMap = new HashMap<Integer, DefaultDataObject>();
		Long showID = show.getShowID();
		List<DefaultDataObject> list = DataObject.load(DefaultDataObject.class,
				"select aktivitet.navn, aktivitet_person.tid_fra, aktivitet_person.tid_til, aktivitet_person.person_id from aktivitet, aktivitet_person where aktivitet.frs_id = ? and aktivitet.id = aktivitet_person.aktivitet_id",
				showID);
		// Filled before the main query so that each ticket row can look up its activity without
		// another query.
		for (int i = 0; i < list.size(); i++) {
			DefaultDataObject object = list.get(i);
			deltakelseMap.put((Integer)object.getValue("person_id"), object);
		}
		PrintStream output = new PrintStream(new FileOutputStream(file));
		output.println("Fornavn;Etternavn;Adresse 1;Adresse 2;Postnummer;Poststed;Fødselsdato;Telefon;Epost;Skole;Tur;Startet;Mål;Fra;Deltakelser;Poeng");
		// One row per ticket of this show whose person belongs to the partner, sorted by last
		// name; the left joins keep tickets without a supplier, alias or user and leave those
		// columns null.
		List<DefaultDataObject> deltakere = DataObject.load(DefaultDataObject.class, 
				"select ixshow_tickets.id, person.id as person_id, ixshow_tickets.used_date_time, ixusers.username, leverandor.navn as lev_navn, leverandor_alias.alias, person.* from person, ixshow_tickets " +
				"left join leverandor on ixshow_tickets.leverandor_id = leverandor.id " +
				"left join leverandor_alias on ixshow_tickets.alias_id = leverandor_alias.id " +
				"left join ixusers on used_by = ixusers.user_id " +
				"where person.partner_id = ? and ixshow_tickets.show_id = ? " +
				" and person.id = ixshow_tickets.person_id " +
				"order by etternavn",
				Connection.getInstance().getPartner().getPartnerID(),
				showID);
		for (int i = 0; i < deltakere.size(); i++) {
			DefaultDataObject dataObject = deltakere.get(i);
			Object tlf = dataObject.getValue("mobil");
			// The phone falls back in three steps (mobil, then telefon, then deltaker_telefon),
			// each taken when the previous one is null or empty.
			if (tlf == null || tlf.toString().length() == 0)
				tlf = dataObject.getValue("telefon");
			if (tlf == null || tlf.toString().length() == 0)
				tlf = dataObject.getValue("deltaker_telefon");
			Object skole = dataObject.getValue("lev_navn");
			// The school is the supplier name, or the alias when no supplier is joined.
			if (skole == null)
				skole = dataObject.getValue("alias");
			Object epost = dataObject.getValue("epost");
			// Unlike the phone, the email falls back to deltaker_epost only when epost is null,
			// not when it is empty.
			if (epost == null)
				epost = dataObject.getValue("deltaker_epost");
			Object birth = dataObject.getValue("fodselsdato");
			// Null when the person has no activity row for the show, which leaves the Tur and Mål
			// cells empty.
			DefaultDataObject deltakelse = deltakelseMap.get(dataObject.getValue("person_id"));
			dialog.setMessage(String.format("Eksporter person nr %d", i));
			ContestantResult result = TopTourUtil.getPoints(((Number)dataObject.getValue("person_id")).longValue());
			// Sixteen fields in header order: Startet is the ticket's used time, Mål is the
			// activity's tid_til, and Fra is the username that used the ticket.
			output.println(String.format("%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s", 
					getValue(dataObject.getValue("fornavn")),
					getValue(dataObject.getValue("etternavn")),
					getValue(dataObject.getValue("adresse1")),
					getValue(dataObject.getValue("adresse2")),
					getValue(dataObject.getValue("postnr")),
					getValue(dataObject.getValue("poststed")),
					!(birth instanceof Date) ? "" : this.dateFormat.format(birth),
					getValue(tlf),
					getValue(epost),
					getValue(skole),
					deltakelse == null ? "" : getValue(deltakelse.getValue("navn")),
					getValue(dataObject.getValue("used_date_time")),
					deltakelse == null ? "" : getValue(deltakelse.getValue("tid_til")),
					getValue(dataObject.getValue("username")),
					result.getYears(),
					TextUtil.format(result.getPoints(), 1)));
		}
		output.close();
	}

	/**
	 * Dates become short time strings, null becomes an empty cell, and anything else uses
	 * toString.
	 */
	private String getValue(Object value)
	{
		if (value instanceof Date) {
			return timeFormat.format((Date)value);
		} else {
			return value != null ? value.toString() : "";
		}
	}

	/**
	 * Lists directories and names ending in ".csv" in the save dialog; unlike the save-path check,
	 * this match is case-sensitive.
	 */
	private class Filter extends FileFilter
	{
		public boolean accept(File f)
		{
			return f.isDirectory() || f.getName().endsWith(".csv");
		}

		public String getDescription()
		{
			return "CSV-filer (.csv)";
		}
	}
}
