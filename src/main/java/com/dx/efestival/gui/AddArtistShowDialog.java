/*
 * Builds a small modal-style form with on-stage and off-stage date fields, pre-filled from the
 * show's start and end. After the user confirms, it writes one artist_show row linking the artist
 * id to the show's id. It then asks DatabaseWatcher to reload shows so views of Show pick up the
 * new artist.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.models.Show;
import com.dx.efestival.artist.Artist;
import com.dx.gui.DateTimeField2;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Puts an artist (dropped onto a show in the activity tree) on the show: asks when the artist is
 * on and off stage, by default the show's own times, and stores the artist_show row.
 */
public class AddArtistShowDialog extends OkCancelDialog {
	private final Artist artist;
	private final Show show;
	private final DateTimeField2 dfOnstage = new DateTimeField2();
	private final DateTimeField2 dfOffstage = new DateTimeField2();
	private boolean ok;

	public AddArtistShowDialog(Artist artist, Show show) {
		super(String.format("Legg %s til %s", artist.getName(), show.getTittel()));
		this.artist = artist;
		this.show = show;
		// Both times default to the show's own span, so pressing OK at once puts the artist on for
		// the whole show.
		dfOnstage.setDate(show.getStartDateTime());
		dfOffstage.setDate(show.getEndDateTime());
		JPanel fields = new JPanel(new GridLayout(2, 2, 4, 4));
		fields.setBorder(new EmptyBorder(5, 5, 5, 5));
		fields.add(new JLabel("På scenen"));
		fields.add(dfOnstage);
		fields.add(new JLabel("Av scenen"));
		fields.add(dfOffstage);
		// The OK handler only records the choice and closes; the database write happens in display
		// once the base display call has returned.
		addContent(fields, "OK", e -> {
			ok = true;
			dispose();
		});
	}

	/** Shows the dialog and, on OK, links the artist to the show. */
	public void display() {
		super.display();
		// ok stays false when the dialog is closed any other way, so cancelling writes nothing.
		if (ok) {
			try {
				Database.execute("insert into artist_show (artist_id, frs_id, onstage, offstage) values (?,?,?,?)", artist.getId(),
						show.getShowID(), dfOnstage.getDate(), dfOffstage.getDate());
				// Reloading runs only after a successful insert; a DatabaseException is shown to
				// the user and skips the reload.
				DatabaseWatcher.getInstance().reload(Show.class);
			} catch (DatabaseException e) {
				GuiUtil.showError(e);
			}
		}
	}
}
