/*
 * Shows a table of shows, either those on the date picked in a shared calendar group or, when the
 * split dock panel is closed, every show of the connected partner. The inner Model owns the row
 * list and listens to the calendar, the connection, the show cache and the dock panel, so each
 * event ends in one of the paths below that rebuilds or edits the list. Fetches run on worker
 * threads, but every change to the list and every table event is posted to the Swing thread. Rows
 * stay sorted by date, then start time, and the renderer and selection helpers read rows by the
 * same index.
 */
package com.dx.ebillett.backend;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Settings;
import com.dx.common.TextUtil;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.backend.models.OrdreCache;
import com.dx.ebillett.backend.models.SalCache;
import com.dx.ebillett.backend.models.ShowCache;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.ShowListener;
import com.dx.gui.DXCalendar;
import com.dx.gui.DXCalendarGroup;
import com.dx.gui.DXCalendarListener;
import com.dx.gui.DXTable;
import com.dx.gui.SplitDockListener;
import com.dx.gui.SplitDockPanel;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

public class ShowTable extends DXTable implements ShowContainer {

	private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
	private Model model;

	/**
	 * Orders by date first and falls back to start time only on a tie, so two shows on one day at
	 * 18:00 and 20:00 list the 18:00 one first.
	 */
	private static final Comparator<Show> COMPARATOR = new Comparator<Show>() {
		public int compare(Show o1, Show o2) {
			int result = o1.getDato().compareTo(o2.getDato());
			if (result == 0) {
				return o1.getTidspunkt().compareTo(o2.getTidspunkt());
			}
			return result;
		}
	};

	public ShowTable(DXCalendarGroup calendarGroup, SplitDockPanel panel) {
		// A closed dock panel starts the model in show-all mode, which matches the rule
		// dockingChanged applies later.
		model = new Model(calendarGroup, !panel.isOpen());
		panel.addSplitDockListener(model);
		setModel(model);
		// Turned off after setModel, so the headers and widths set below are not rebuilt from the
		// model if it reports a structure change.
		setAutoCreateColumnsFromModel(false);
		TableColumnModel columnModel = getColumnModel();
		// Columns 0 and 1 have no header and a square width of one row height; column 0 carries
		// the draft icon drawn by Renderer.
		columnModel.getColumn(0).setHeaderValue("");
		columnModel.getColumn(0).setPreferredWidth(getRowHeight());
		columnModel.getColumn(1).setHeaderValue("");
		columnModel.getColumn(1).setPreferredWidth(getRowHeight());
		columnModel.getColumn(2).setHeaderValue("Dato");
		columnModel.getColumn(2).setPreferredWidth(60);
		columnModel.getColumn(3).setHeaderValue("Start");
		columnModel.getColumn(3).setPreferredWidth(50);
		columnModel.getColumn(4).setHeaderValue("Ferdig");
		columnModel.getColumn(4).setPreferredWidth(50);
		columnModel.getColumn(5).setHeaderValue("Tittel");
		columnModel.getColumn(5).setPreferredWidth(200);
		columnModel.getColumn(6).setHeaderValue("Sal");
		columnModel.getColumn(6).setPreferredWidth(120);
		columnModel.getColumn(7).setHeaderValue("Ordrenummer");
		columnModel.getColumn(7).setPreferredWidth(80);
		columnModel.getColumn(8).setHeaderValue("Solgt");
		columnModel.getColumn(8).setPreferredWidth(50);
		columnModel.getColumn(9).setHeaderValue("Reservert");
		columnModel.getColumn(9).setPreferredWidth(50);
		columnModel.getColumn(10).setHeaderValue("Ledig");
		columnModel.getColumn(10).setPreferredWidth(50);
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		setDefaultRenderer(Object.class, new Renderer());
		setShowGrid(false);
		addMouseListener(new MouseAdapter(){
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only a left double-click opens the editor; the selected show is read on the
				// Swing thread before the worker thread starts.
				if (e.getClickCount() > 1 && SwingUtilities.isLeftMouseButton(e)) {
					final Show show = getSelectedShow();
					new Thread(new Runnable() {
						public void run() {
							try {
								LoadingPage.getInstance().showLoading("Laster kategorier");
								new EditShowPanel(show, false);
							} catch (DatabaseException e1) {
								MainFrame.showError(e1.getMessage(), "Feil har oppst\u00e5tt", e1);
							} finally {
								// Runs in finally, so the loading page is closed whether the
								// editor opens or a DatabaseException is shown.
								LoadingPage.getInstance().dispose();
							}
						}
					}).start();
				}
			}
		});
	}
	
	public Show getSelectedShow() {
		int row = getSelectedRow();
		// Returns null when no row is selected (getSelectedRow gives -1).
		return row >= 0 ? model.shows.get(row) : null;
	}
	
	public List<Show> getSelectedShows() {
		ArrayList<Show> shows = new ArrayList<Show>();
		int[] rows = getSelectedRows();
		for (int i = 0; i < rows.length; i++) {
			shows.add(getShowAt(rows[i]));
		}
		return shows;
	}

	/**
	 * Returns the selected view row indices, not a number.
	 */
	public int[] getSelectedShowCount() {
		return getSelectedRows();
	}

	public Show getShowAt(int index) {
		return model.shows.get(index);
	}

	public void addListSelectionListener(ListSelectionListener listener) {
		getSelectionModel().addListSelectionListener(listener);
	}
	
	public void setSelectedShow(Show show) {
		// indexOf matches by equals, and a show not in the current list clears the selection
		// instead of keeping a stale one.
		int index = model.shows.indexOf(show);
		if (index >= 0) {
			getSelectionModel().setSelectionInterval(index, index);
		} else {
			getSelectionModel().clearSelection();
		}
	}
		
	private class Model extends AbstractTableModel implements DXCalendarListener, ConnectionListener, ShowListener, SplitDockListener {

		private ArrayList<Show> shows = new ArrayList<Show>();
		private DXCalendarGroup calendar;
		private GregorianCalendar cal = new GregorianCalendar();
		private boolean showAll = false;

		public Model(DXCalendarGroup calendar, boolean showAll) {
			this.calendar = calendar;
			calendar.addCalendarListener(this);
			Connection.getInstance().addConnectionListener(this);
			ShowCache.getInstance().addShowListener(this);
			this.showAll = showAll;
		}
		
		public int getRowCount() {
			return shows.size();
		}

		public int getColumnCount() {
			// Must equal the eleven columns configured in the ShowTable constructor.
			return 11;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			Show show = shows.get(rowIndex);
			switch (columnIndex) {
			case 2:
				return dateFormat.format(show.getDato());
			case 3:
				return TextUtil.formatTime(show.getTidspunkt());
			case 4:
				return TextUtil.formatTime(show.getSlutt());
			case 5:
				return show.getTittel();
			// Hall name, with the version description in brackets when it is not the hall's
			// default version, for example "Sal 1 (Konsert)"; an unknown hall gives an empty cell.
			case 6: {
				Sal sal = SalCache.getInstance().getSal(show);
				SalVersjon versjon = SalCache.getInstance().getVersjon(show);
				String append = "";
				if (versjon != null && !SalCache.getInstance().isDefaultVersjon(sal, versjon)) {
					append = " (" + versjon.getDescription() + ")";
				}
				return sal == null ? "" : sal.getName() + append;
			}
			case 7: {
				Ordre ordre = OrdreCache.getInstance().getOrdre(show);
				return ordre != null ? ordre.getOrdreNummer() : "";
			}
			case 8:
				return show.getSolgt();
			case 9:
				return show.getReservert();
			case 10:
				return show.getLedig();
			}
			// Columns 0 and 1 get null here; the renderer supplies column 0's icon.
			return null;
		}

		public void calendarChanged(DXCalendar source, final Date date, boolean navigation) {
			// In show-all mode the list does not depend on the date, so calendar moves are
			// ignored.
			if (!showAll) {
				new Thread(new Runnable() {
					public void run() {
						load(date);
					}
				}).start();
			}
		}

		/**
		 * Fetches off the Swing thread, then replaces the whole list on it. A null result leaves
		 * the table empty. A result for a date the calendar no longer shows is dropped.
		 */
		private void load(final Date date) {
			final List<Show> list = ShowCache.getInstance().getShows(date);
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (date != calendar.getDate()) {
						return;
					}
					shows.clear();
					if (list != null) {
						shows.addAll(list);
						Collections.sort(shows, COMPARATOR);
					}
					fireTableChanged(new TableModelEvent(Model.this));
				}
			});
		}

		public void connect() throws Exception {
			// Date mode fetches the calendar's current day through load; show-all mode adds every
			// show of the connected partner on the Swing thread.
			if (!showAll) {
				load(calendar.getDate());
			} else {
				GuiUtil.runSwingSafeLater(new Runnable() {
					public void run() {
						shows.addAll(InternalModel.getInstance().getShows(Connection.getInstance().getPartner()));
						fireTableDataChanged();
					}
				});
			}
		}
		
		/**
		 * Compares day, month and year in the default time zone, ignoring time of day; it reuses
		 * the cal field for both dates.
		 */
		private boolean isSameDate(Date d1, Date d2) {
			cal.setTime(d1);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int year = cal.get(Calendar.YEAR);
			cal.setTime(d2);
			return month == cal.get(Calendar.MONTH) && day == cal.get(Calendar.DAY_OF_MONTH) && year == cal.get(Calendar.YEAR);
		}

		public void disconnect() {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					shows.clear();
					fireTableDataChanged();
				}
			});
		}

		/**
		 * Returns null, as no description is provided for this listener.
		 */
		public String getDescription() {
			return null;
		}

		public void showAdded(Partner partner, final Show show) {
			// A new show is kept only if it falls on the calendar's day, unless all shows are
			// listed.
			if (showAll || isSameDate(show.getDato(), calendar.getDate())) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						shows.add(show);
						// The whole list is resorted and a full data change is fired because the
						// new show's position is not known in advance.
						Collections.sort(shows, COMPARATOR);
						fireTableDataChanged();
					}
				});
			}
		}

		public void showRemoved(Partner partner, final Show show) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (shows.contains(show)) {
						int index = shows.indexOf(show);
						shows.remove(index);
						// A single-row delete event is enough because removing one show does not
						// change the order of the rest.
						fireTableRowsDeleted(index, index);						
					}
				}
			});
		}

		public void showChanged(Partner partner, final Show show) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (shows.contains(show)) {
						int index = shows.indexOf(show);
						// Resorts because an edit may have moved the show's date or start time.
						Collections.sort(shows, COMPARATOR);
						fireTableDataChanged();
					}
				}
			});
		}

		public void dockingChanged(Object source, boolean open) {
			// An open panel means date mode and a closed one means show-all; the closed state is
			// stored under "calendar-docked".
			showAll = !open;
			Settings.getInstance().setValue("calendar-docked", !open);
			if (showAll) {
				GuiUtil.runSwingSafeLater(new Runnable() {
					public void run() {
						// Cleared first so the rebuilt list holds each of the partner's shows
						// once.
						shows.clear();
						shows.addAll(InternalModel.getInstance().getShows(Connection.getInstance().getPartner()));
						fireTableDataChanged();
					}
				});				
			} else {
				GuiUtil.runSwingSafeLater(new Runnable() {
					public void run() {
						// When returning to date mode, a selected show moves the calendar to its
						// date; with no selection the current date is reloaded.
						Show show = getSelectedShow();
						if (show != null) {
							calendar.setDate(show.getDato());
						} else {
							load(calendar.getDate());
						}
					}
				});
			}
		}

	}
	
	private class Renderer extends DefaultTableCellRenderer {

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			Show show = getShowAt(row);
			// The renderer is one component reused for every cell, so the icon is cleared first or
			// column 0's icon would show in other cells.
			setIcon(null);
			switch (column) {
			case 0:
				// Draft shows get an icon two pixels smaller than the row height, so it fits
				// inside the row.
				setIcon(show.isKladd() ? GuiUtil.resize(ImageLoader.loadImageIcon("dx", "editSource.png"), getRowHeight() - 2, getRowHeight() - 2) : null);
				setText("");
				break;
			}
			return this;
		}
		
	}

}
