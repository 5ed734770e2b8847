/*
 * Builds one CSV that totals the fees for every artist of the logged-in partner in the open
 * project, then opens it. Artists are loaded in name order into an insertion-ordered map keyed by
 * id. Three passes then add to that map: agreed fees, each act's priced activities, and the
 * per-person fees of artist persons on other acts' activities. Each pass only touches artists
 * already in the map. One line is written per artist with a positive total, followed by a sum
 * line. As in ArtistFeeReport, the action is enabled only while a project is open.
 */
package com.dx.efestival.artist;

import com.dx.common.ExceptionHandler;
import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.ProjectListener;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.Activity;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class ArtistFeeSummaryReport extends GenericAction implements ProjectListener {
	/**
	 * Per-artist accumulator; fee starts at 0 and collects amounts from the three sources.
	 */
	private class Entry {
		Artist artist;
		float fee = 0;
		
		private Entry(Artist artist) {
			this.artist = artist;
		}
	}
	
	public ArtistFeeSummaryReport() {
		super("Honoraroversikt", "Oversiktsrapport artisthonorar", 
				ImageLoader.loadImageIcon("icons/16x16/1", "24.png"));

		ProjectSelectionManager.getInstance().addProjectListener(this);
		setEnabled(ProjectSelectionManager.getInstance().isProjectOpen());
	}
	
	public void actionPerformed(ActionEvent e) {
		new RunnableDialog("Genererer rapport", "Genererer rapport", new RunnableTask() {
			
			public void run() {
				try {
					// The LinkedHashMap keeps the name order from the artist query, so the report
					// lines come out alphabetical.
					LinkedHashMap<Long, Entry> artistMap = new LinkedHashMap<Long, Entry>();
					List<Artist> artists= DataObject.load(Artist.class, 
							"select * from artist where partner_id = ? order by navn", 
							Connection.getInstance().getPartner().getPartnerID());
					for (int i = 0; i < artists.size(); i++) {
						Artist artist = artists.get(i);
						artistMap.put(artist.getId(), new Entry(artist));
					}
					
					// avtalt honorar for artist (artist_prosjekt)
					List<DefaultDataObject> artistHonorarer = DataObject.load(DefaultDataObject.class, 
							"select * from artist_prosjekt where prosjekt_id = ? and honorar > 0", 
							ProjectSelectionManager.getInstance().getOrdre().getOrdreID());
					for (int i = 0; i < artistHonorarer.size(); i++) {
						DefaultDataObject artistHonorar = artistHonorarer.get(i);
						// The Integer column is widened to Long so lookups match the Long keys; an
						// Integer key would never equal a Long key.
						Long artistID = new Long(((Integer) artistHonorar.getValue("artist_id")).intValue());
						if (artistMap.containsKey(artistID)) {
							// This pass assigns rather than adds, so it must run before the
							// activity passes, or it would overwrite their amounts.
							artistMap.get(artistID).fee = (Float) artistHonorar.getValue("honorar");
						}
					}
					
					// honorar for aktiviteter utført av akt 
					List<Activity> load = DataObject.load(Activity.class, 
							"select * from aktivitet where ordre_id = ? and artist_id != 0 and pris > 0", 
							ProjectSelectionManager.getInstance().getOrdre().getOrdreID());
					for (int i = 0; i < load.size(); i++) {
						Activity activity = load.get(i);
						// Activities whose artist is not among the partner's artists are skipped.
						if (artistMap.containsKey(activity.getArtistID())) {
							artistMap.get(activity.getArtistID()).fee += activity.getPrice().floatValue();
						}
					}
					
					// akt-honorar for personer under kontraktørorganisasjonen
					List<DefaultDataObject> artistPersonFees = DataObject.load(DefaultDataObject.class, 
							"select aktivitet.*, aktivitet_person.honorar as aktivitet_honorar, artist_person.artist_id as person_artist_id from " +
							"aktivitet join aktivitet_person on aktivitet.id = aktivitet_person.aktivitet_id " +
							"join artist_person on aktivitet_person.person_id = artist_person.person_id " +
							"where ordre_id = ? and aktivitet_person.honorar is not null and aktivitet_person.honorar > 0 " +
							"and aktivitet.artist_id != artist_person.artist_id", 
							ProjectSelectionManager.getInstance().getOrdre().getOrdreID());
					for (int i = 0; i < artistPersonFees.size(); i++) {
						DefaultDataObject activity = artistPersonFees.get(i);
						System.out.println(activity.getValue("person_artist_id"));
						// The fee is credited to the person's own artist, not to the act running
						// the activity; rows where both are the same artist are excluded by the
						// query.
						long artistID = ((Number) activity.getValue("person_artist_id")).longValue();
						if (artistMap.containsKey(artistID)) {
							// longValue drops any fraction before the conversion to float, so
							// 1500.75 adds 1500.
							artistMap.get(artistID).fee += (float) ((Number) activity.getValue("aktivitet_honorar")).longValue();
						}
					}
					
					File tmpFile = File.createTempFile("artist-fee", ".csv");
					PrintStream output = new PrintStream(new FileOutputStream(tmpFile));
					float total = 0.0f;
					Collection<Entry> entries = artistMap.values();
					for (Iterator<Entry> iterator = entries.iterator(); iterator.hasNext();) {
						Entry entry = iterator.next();
						// Artists whose total is zero get no line and add nothing to the sum.
						if (entry.fee > 0.0f) {
							// Columns are name;fee;note.
							output.println(String.format("%s;%s;%s", entry.artist.getName(), TextUtil.format(entry.fee, 0, false), entry.artist.getNote()));
							total += entry.fee;
						}
					}
					output.println(String.format("Sum honorarer;%s", TextUtil.format(total, 0, false)));
					
					output.close();
					// The file is kept until the JVM exits, so the viewer opened next can still
					// read it.
					tmpFile.deleteOnExit();
					
					Util.openFile(tmpFile.getPath());					
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
			}
		}, true);
	}
	
	/**
	 * Detaches from the project manager; call this when discarding the action.
	 */
	public void cleanup() {
		ProjectSelectionManager.getInstance().removeProjectListener(this);		
	}

	/**
	 * A null order means the project was closed, which disables the action.
	 */
	public void projectChanged(Ordre ordre) {
		setEnabled(ordre != null);
	}
}
