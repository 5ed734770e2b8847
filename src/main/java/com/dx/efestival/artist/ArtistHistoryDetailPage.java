/*
 * Shows, as a read-only history tab of an artist detail view, the projects (order rows linked
 * through artist_prosjekt) that the selected artist has taken part in. Selecting an artist clears
 * the inner table model and starts a background thread that queries the projects; the result is
 * handed back to the Swing event thread and added only if no newer selection has started since.
 * The window set through setEfestivalWindow is shared by both steps to refresh its title, so it
 * must be set before the first selection.
 */
package com.dx.efestival.artist;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.Query;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.gui.DetailPage;
import com.dx.efestival.gui.EfestivalWindow;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;
import com.dx.gui.StripedScrollPane;

import java.awt.BorderLayout;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ArtistHistoryDetailPage extends JPanel implements DetailPage<Artist> {

	/**
	 * Set through setEfestivalWindow and used by Model.load for title updates, so it must be
	 * non-null before select is called.
	 */
	private EfestivalWindow window;
	private Model model = new Model();
	
	public ArtistHistoryDetailPage() {
		super(new BorderLayout());
		
		// Columns are year, project name, start date and end date, matching the four indexes
		// handled in Model.getValueAt.
		DXTable table = new DXTable(model);
		table.configureColumn(0, "År", 40);
		table.configureColumn(1, "Prosjekt", 200);
		table.configureColumn(2, "Fra", 80);
		table.configureColumn(3, "Til", 80);
		
		add(new StripedScrollPane(table), BorderLayout.CENTER);
	}

	@Override
	public boolean validateValues() throws DatabaseException {
		return true;
	}

	@Override
	public String getName() {
		return "Historikk";
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public void select(Artist object) {
		// A null artist only empties the table and refreshes the title; no query runs.
		model.load(object);
	}

	@Override
	public void saveValues() throws DatabaseException {
		
	}

	@Override
	public String getAdditionalInformation() {
		// Row count in brackets, for example "(3)" when three projects are loaded; it is 0 while a
		// query is still running, because load clears the rows first.
		return String.format("(%d)", model.getRowCount());
	}

	@Override
	public void setEfestivalWindow(EfestivalWindow window) {
		this.window = window;
	}

	@Override
	public void changed(Artist object) {
		
	}

	@Override
	public boolean isChanged() {
		return false;
	}

	@Override
	public void clearChanges() {
		
	}

	@Override
	public void addChangeListener(ChangeListener listener) {

	}

	@Override
	public void removeChangeListener(ChangeListener listener) {

	}

	@Override
	public void cleanup() {
	}

	/**
	 * Table rows are project orders; loadCount lets a slow query from an earlier selection be told
	 * apart from the current one.
	 */
	private class Model extends DXAbstractTableModel<Ordre> {

		/**
		 * The formatter and calendar are only used from getValueAt, which Swing calls on the event
		 * thread.
		 */
		private DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT);
		private GregorianCalendar cal = new GregorianCalendar();
		private int loadCount;
		
		public void load(final Artist artist) {
			// Each call gets a new number; if artist A is selected (load 1) and then B (load 2),
			// A's late result still carries 1 and is dropped.
			final int thisLoad = ++loadCount;
			clear();
			window.updateTitle(ArtistHistoryDetailPage.this);
			if (artist != null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						Query query;
						// With a project open, that project's own order id is excluded, so the
						// list holds only the artist's other projects.
						if (ProjectSelectionManager.getInstance().isProjectOpen()) {
							query = new Query("select ordre.* from ordre, artist_prosjekt where artist_prosjekt.artist_id = ? and artist_prosjekt.prosjekt_id = ordre.id and ordre.id != ?",
									artist.getId(), ProjectSelectionManager.getInstance().getOrdre().getOrdreID());
						} else {
							query = new Query("select ordre.* from ordre, artist_prosjekt where artist_prosjekt.artist_id = ? and artist_prosjekt.prosjekt_id = ordre.id",
									artist.getId());
						}
						try {
							final List<Ordre> projects = DataObject.load(Ordre.class, query.sql, query.args);
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									// Discards results from a query that a newer load has
									// replaced.
									if (thisLoad != loadCount) {
										return;
									}
									addAll(projects);
									window.updateTitle(ArtistHistoryDetailPage.this);
								}
							});
						} catch (DatabaseException e) {
							GuiUtil.showError(e);
						}
					}
				}).start();
			}
		}
		
		@Override
		public int getColumnCount() {
			return 4;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Ordre ordre = data.get(rowIndex);
			switch (columnIndex) {
			case 0:
				// The year column is the calendar year of the project's start date, read through
				// the shared calendar.
				cal.setTime(ordre.getFrom());
				return cal.get(GregorianCalendar.YEAR);
			case 1:
				return ordre.getName();
			case 2:
				return dateFormat.format(ordre.getFrom());
			// Every column index other than 0 to 2 shows the end date.
			default:
				return dateFormat.format(ordre.getTo());
			}
		}
		
	}
}
