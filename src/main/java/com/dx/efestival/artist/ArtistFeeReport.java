/*
 * Builds a semicolon-separated fee statement for the artist selected in the table, covering the
 * open project, and opens it as a temporary CSV file. The selection listener keeps the artist
 * field current, and the project listener enables the action only while a project is open. When
 * the action fires, a task runs inside a RunnableDialog. It writes the artist's address header,
 * the agreed fee, the artist's own priced activities, the fees of the artist's persons on other
 * acts' activities, and a sum line. cleanup detaches both listeners.
 */
package com.dx.efestival.artist;

import com.dx.common.ExceptionHandler;
import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.efestival.ProjectListener;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.Activity;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SearchAndSortTable;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.List;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ArtistFeeReport extends GenericAction implements ListSelectionListener, ProjectListener {
	/**
	 * Set by valueChanged from the table's current selection, and null when no row is selected.
	 */
	private Artist artist;
	private SearchAndSortTable artistTable;
	private ArtistModel model;

	public ArtistFeeReport(final SearchAndSortTable artistTable, final ArtistModel model) {
		super("Rapport, artisthonorar", "Rapport for artisthonorar", 
				ImageLoader.loadImageIcon("icons", "report_user.png"));
		this.artistTable = artistTable;
		this.model = model;
		
		// This registration is what keeps artist in step with the table; cleanup must remove it.
		artistTable.getSelectionModel().addListSelectionListener(this);
		ProjectSelectionManager.getInstance().addProjectListener(this);
		// Starts enabled only if a project is already open; later changes arrive through
		// projectChanged.
		setEnabled(ProjectSelectionManager.getInstance().isProjectOpen());
	}
	
	public void actionPerformed(ActionEvent e) {
		new RunnableDialog(GuiUtil.getMainFrame(), "Genererer rapport", "Genererer rapport", new RunnableTask() {
			
			public void run() {
				try {
					// The temp file name carries the artist id, so id 42 gives a name starting
					// with artist-fee-42.
					File tmpFile = File.createTempFile(String.format("artist-fee-%d", artist.getId()), ".csv");
					PrintStream output = new PrintStream(new FileOutputStream(tmpFile));
					
					output.println(String.format("Artisthonorar for %s", artist.getName()));
					output.println(artist.getAdr1());
					String adr2 = artist.getAdr2();
					// The second address line is printed only when it is non-null and not blank,
					// so no empty line appears in the header.
					if (adr2 != null) {
						if (adr2.trim().length() > 0) {
							output.println(adr2);
						}
					}
					output.println(String.format("%s %s", artist.getPostalCode(), artist.getPost()));
					output.println(artist.getNationality());
					output.println();
					// Running sum of all three fee sources below, printed in the closing Sum line.
					float total = 0.0f;
					
					// avtalt honorar for artist (artist_prosjekt)
					Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
					// The order id is used as prosjekt_id; only the first matching row is read,
					// and its honorar counts only if it is set.
					List<DefaultDataObject> data = DataObject.load(DefaultDataObject.class, 
							"select * from artist_prosjekt where artist_id = ? and prosjekt_id = ?", 
							artist.getId(), ordre.getOrdreID());
					if ((data != null) && (data.size() > 0)) {
						DefaultDataObject artistProject = data.get(0);
						if (artistProject.isSet("honorar")) {
							Float honorar = (Float) artistProject.getValue("honorar");
							// The two empty columns put the amount in the fourth column, lining it
							// up with the activity rows (date;location;name;amount).
							output.println(String.format("Avtalt honorar;;;%s", TextUtil.format(honorar.floatValue(), 0, false)));
							total += honorar.floatValue();
						}
					}
					
					// aktiviteter for akt 
					List<Activity> activities = DataObject.load(Activity.class, 
							"select * from aktivitet where ordre_id = ? and artist_id = ? and pris > 0", 
							ordre.getOrdreID(), artist.getId());
					for (int i = 0; i < activities.size(); i++) {
						Activity activity = activities.get(i);
						output.println(String.format("%s;%s;%s;%s", 
								TextUtil.formatDateTime(activity.getStartDateTime()), 
								activity.getLokasjon(),
								activity.getNavn(),
								TextUtil.format(activity.getPrice().floatValue(), 0, false)));
						total += activity.getPrice().floatValue();
					}
					
					// akt-honorar for personer under kontraktørorganisasjonen
					List<DefaultDataObject> artistPersonFees = DataObject.load(DefaultDataObject.class, 
							"select aktivitet.*, aktivitet_person.honorar as aktivitet_honorar from " +
							"aktivitet join aktivitet_person on aktivitet.id = aktivitet_person.aktivitet_id " +
							"join artist_person on aktivitet_person.person_id = artist_person.person_id " +
							"and aktivitet.artist_id != artist_person.artist_id " +
							"where ordre_id = ? and artist_person.artist_id = ? and pris > 0", 
							ProjectSelectionManager.getInstance().getOrdre().getOrdreID(), 
							artist.getId());
					for (int i = 0; i < artistPersonFees.size(); i++) {
						DefaultDataObject activity = artistPersonFees.get(i);
						// Reading the value through Number accepts whatever numeric type the
						// column returns.
						float fee = ((Number) activity.getValue("aktivitet_honorar")).floatValue();
						output.println(String.format("%s;%s;%s;%s",
								TextUtil.formatDateTime((Date) activity.getValue("tid_fra")),
								activity.getValue("lokasjon"),
								activity.getValue("navn"),
								TextUtil.format(fee, 0, false)));
						total += fee;
					}
					
					
					// For example, an agreed fee of 10000, one activity at 2500 and one person fee
					// of 1500 give Sum 14000.
					output.println(String.format("%s;;;%s", "Sum", TextUtil.format(total, 0, false)));
					output.close();
					// The file stays on disk until the JVM exits, so the external viewer opened
					// next can still read it.
					tmpFile.deleteOnExit();
					
					Util.openFile(tmpFile.getPath());
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
			}
		}, true);

	}

	public void valueChanged(ListSelectionEvent e) {
		// Intermediate events during a drag are ignored; the first selected view row is converted
		// with getOrigRow before the model lookup, so sorting the table does not pick the wrong
		// artist.
		if (!e.getValueIsAdjusting()) {
			artist = null;
			int selectedRow = artistTable.getSelectionModel().getMinSelectionIndex();
			if (selectedRow >= 0) {
				artist = model.get(artistTable.getOrigRow(selectedRow));
			}
		}		
	}

	public void projectChanged(Ordre ordre) {
		setEnabled(ordre != null);
	}
	
	/**
	 * Call this when discarding the action, so neither the table nor the project manager keeps
	 * notifying it.
	 */
	public void cleanup() {
		artistTable.getSelectionModel().removeListSelectionListener(this);
		ProjectSelectionManager.getInstance().removeProjectListener(this);		
	}
}
