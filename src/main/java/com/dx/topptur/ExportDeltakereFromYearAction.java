/*
 * Exports to a semicolon-separated CSV every person who took part in the partner's registration
 * shows dated on or after the chosen show's date. Each row holds the person's address, contact
 * data, last participation year, participation count and points. actionPerformed asks for a show,
 * then a RunnableDialog task asks for a target file, runs one grouped query and writes a row per
 * person while updating the dialog's progress message. The lazily created file chooser and the
 * three formatters are fields, so they persist between invocations of the action.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class ExportDeltakereFromYearAction extends GenericAction
{
	/**
	 * Created on first use and kept, so later exports reopen in the directory last used.
	 */
	private JFileChooser fileChooser;
	private DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
	/**
	 * Used by getValue for any Date cell, which therefore shows only the short time of day.
	 */
	private DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
	/**
	 * Reduces each person's newest show date to its year for the "Siste deltakelse" column.
	 */
	private DateFormat yearFormat = new SimpleDateFormat("yyyy");
	
	public ExportDeltakereFromYearAction()
	{
		super("Deltakerliste fra år - csv", "Eksporter deltakerliste fra år X til csv");
	}

	public void actionPerformed(ActionEvent e)
	{
		// A null show means no show was picked, and nothing is exported.
		Show show = new SelectYearDialog().display();
		if (show != null) {
			new RunnableDialog(GuiUtil.getMainFrame(), "Eksporterer", "Eksporterer data", new RunnableTask() {
				public void run() {
					try {
						if (fileChooser == null) {
							fileChooser = new JFileChooser();
							fileChooser.setFileFilter(new FileFilter() {
								public boolean accept(File f) {
									return f.isDirectory() || f.getName().endsWith(".csv");
								}
								public String getDescription() {
									return "CSV-filer (.csv)";
								}
							});
						}
						if (fileChooser.showSaveDialog(getDialog()) == JFileChooser.APPROVE_OPTION) {
							File file = fileChooser.getSelectedFile();
							// Appends the extension when it is missing, so "liste" is saved as
							// "liste.csv"; the check ignores case, so "Liste.CSV" is kept as it
							// is.
							if (!file.getName().toLowerCase().endsWith(".csv"))
								file = new File(file.getPath() + ".csv");
							PrintStream output = new PrintStream(new FileOutputStream(file));
							output.println("Fornavn;Etternavn;Adresse 1;Adresse 2;Postnummer;Poststed;Fødselsdato;Telefon;Epost;Siste deltakelse;Deltakelser;Poeng");
							// Grouping by person makes dato the newest qualifying show the person
							// joined and antall the number of matching joined rows; the two
							// parameters bind in order to the show date and the partner id.
							List<DefaultDataObject> deltakere = DataObject.load(DefaultDataObject.class, 
									"select max(ixshow.dato) as dato, count(*) as antall, person.* from person, aktivitet_person, aktivitet, ixshow\n" + 
									"where ixshow.dato >= ? and ixshow.registrering is true\n" + 
									"and ixshow.p_id = ?\n" + 
									"and ixshow.frs_id = aktivitet.frs_id\n" + 
									"and aktivitet.id = aktivitet_person.aktivitet_id\n" + 
									"and aktivitet_person.person_id = person.id\n" +
									"group by person.id\n" + 
									"order by person.fornavn, person.etternavn", 
									show.getDato(), 
									Connection.getInstance().getPartner().getPartnerID());
							for (int i = 0; i < deltakere.size(); i++) {
								DefaultDataObject dataObject = deltakere.get(i);
								Object tlf = dataObject.getValue("mobil");
								// Falls back to the landline when the mobile number is null or
								// empty.
								if (tlf == null || tlf.toString().length() == 0)
									tlf = dataObject.getValue("telefon");
								Object epost = dataObject.getValue("epost");
								Object birth = dataObject.getValue("fodselsdato");
								setMessage(String.format("Eksporter person nr %d", i));
								// The row count from the query, written in the "Deltakelser"
								// column.
								int years = ((Number)dataObject.getValue("antall")).intValue();
								ContestantResult result = TopTourUtil.getPoints(((Number)dataObject.getValue("id")).longValue());
								// Twelve fields in header order; the birth date is written as
								// dd.MM.yyyy, or left empty when the column is not a Date.
								output.println(String.format("%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s", 
										getValue(dataObject.getValue("fornavn")),
										getValue(dataObject.getValue("etternavn")),
										getValue(dataObject.getValue("adresse1")),
										getValue(dataObject.getValue("adresse2")),
										getValue(dataObject.getValue("postnr")),
										getValue(dataObject.getValue("poststed")),
										!(birth instanceof Date) ? "" : dateFormat.format(birth),
										getValue(tlf),
										getValue(epost),
										yearFormat.format(dataObject.getValue("dato")),
										years,
										TextUtil.format(result.getPoints(), 1)));
							}
							// Closes the file once every row is written.
							output.close();
						}
					}
					catch (Exception e) {
						// Any failure, from opening the file to running the query or formatting a
						// row, ends the export and is shown in an error dialog.
						GuiUtil.showError(e);
					}
				}
			}, true);
		}
	}

	private String getValue(Object value)
	{
		// Dates are rendered with the short time format, anything else with toString, and null
		// becomes an empty cell.
		if (value instanceof Date) {
			return timeFormat.format((Date)value);
		} else {
			return value != null ? value.toString() : "";
		}
	}

	public static void main(String[] args)
	{
		// Standalone check that parses a fixed date with TextUtil.parseDate and prints it in the
		// default locale's short date style.
		Date date = TextUtil.parseDate("01.01.1924");
		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
		System.out.println(df.format(date));
	}
}
