/*
 * Shows, as a read-only table, the shows belonging to the order chosen in the surrounding window,
 * with date, time, hall and title. select stores the order and reloads the model on a worker
 * thread. The rows are then added on the event thread, and the window title is refreshed with the
 * row count. DatabaseWatcher callbacks keep the rows in step with later changes to the loaded
 * shows. setEfestivalWindow must be called before any load or callback finishes, since each
 * refreshes the window title.
 */
package com.dx.ekultur;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.models.Show;
import com.dx.efestival.gui.DetailPage;
import com.dx.efestival.gui.EfestivalWindow;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;
import com.dx.gui.StripedScrollPane;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ShowsDetailPage extends JPanel implements DetailPage<Ordre> {

	private Model model = new Model();
	private DXTable table = new DXTable(model);
	private EfestivalWindow window;
	private Ordre ordre;
	
	public ShowsDetailPage() {
		super(new BorderLayout());
		
		table.configureColumn(0, "Dato", 60);
		table.configureColumn(1, "KL", 60);
		table.configureColumn(2, "Sal", 150);
		table.configureColumn(3, "Tittel", 200);
		
		add(new StripedScrollPane(table), BorderLayout.CENTER);
	}
	
	@Override
	public JComponent getComponent() {	
		return this;
	}

	@Override
	public void select(Ordre ordre) {
		
		this.ordre = ordre;
		// Each call discards the previous order's rows before the new ones arrive.
		model.load();			
	}

	/**
	 * The page edits nothing, so validation always passes and the save, change and listener
	 * methods do nothing.
	 */
	@Override
	public boolean validateValues() throws DatabaseException {
		
		return true;
	}

	@Override
	public String getName() {
		
		return "Forestillinger";
	}

	@Override
	public void saveValues() throws DatabaseException {
		
	}
	
	@Override
	public String getAdditionalInformation() {
		// Gives the row count in parentheses, for example "(3)" for three shows.
		return String.format("(%d)", model.getRowCount());
	}
	
	@Override
	public void setEfestivalWindow(EfestivalWindow window) {
		this.window = window;
	}
	
	@Override
	public void cleanup() {
		
	}
	
	@Override
	public void changed(Ordre object) {
		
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
	
	/**
	 * Holds the shows of the current order and acts as the container passed to DataObject.load, so
	 * the DatabaseWatcher callbacks below reach it.
	 */
	private class Model extends DXAbstractTableModel<Show> implements DataObjectContainer {

		@Override
		public int getColumnCount() {
			
			return 4;
		}
		
		private int loadGeneration;

		public void load() {
			
			// Drops the previous load's registration before the table is cleared and reloaded.
			DatabaseWatcher.getInstance().release(this);
			clear();
			// Each load gets a new number; a result arriving after a later load has started is
			// dropped, so quick successive selections cannot mix rows from two orders.
			final int generation = ++loadGeneration;
			
			final Ordre ordre = ShowsDetailPage.this.ordre;
			// With no order the table simply stays empty.
			if (ordre == null) return;
			
			new Thread(new Runnable() {
				public void run() {					
					try {						
						// The left join keeps shows that have no sale row; rows come sorted by
						// date and then time.
						final List<Show> shows = DataObject.load(Show.class, Model.this, 
								"select * from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id " +
								"where ixshow.ordre_id = ? order by dato, kl", 
								new Object[]{ordre.getOrdreID()});
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {								
								// A stale result from an older load is ignored here.
								if (generation != loadGeneration) return;
								addAll(shows);		
								ShowsDetailPage.this.window.updateTitle(ShowsDetailPage.this);
							}
						});						
					} catch (DatabaseException ex) {
						GuiUtil.showError(ex);
						return;
					}
				}
			}).start();			
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			
			Show show = data.get(rowIndex);
			switch (columnIndex) {
			case 0:
				return TextUtil.formatDate(show.getDato());
			case 1: 
				return TextUtil.formatTime(show.getTidspunkt()); 
			case 2: 
				return show.getSal();
			default:
				return show.getTittel();
			}
		}
		
		@Override
		public void objectsRemoved(List<DataObject> objects) {
			
			// Watcher callbacks are moved to the event thread before they touch the rows.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
							
					for (int i=0;i<objects.size();i++) {
						Show show = (Show) objects.get(i);
						if (data.contains(show)) {
							remove(show);
							ShowsDetailPage.this.window.updateTitle(ShowsDetailPage.this);	
						}
					}
				}
			});
		}
		
		@Override
		public void objectsAdded(List<DataObject> objects) {
			
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
								
					for (int i=0;i<objects.size();i++) {
						Show show = (Show) objects.get(i);
						// Shows already present are skipped, so a repeated notification does not
						// add duplicates.
						if (!data.contains(show)) {
							add(show);
							ShowsDetailPage.this.window.updateTitle(ShowsDetailPage.this);	
						}
					}
				}
			});
		}
		
		@Override
		public void objectsChanged(List<DataObject> objects) {
			
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
							
					for (int i=0;i<objects.size();i++) {
						Show show = (Show) objects.get(i);
						update(show);
					}
				}
			});	
		}
	}
}
