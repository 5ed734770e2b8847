/*
 * Shows a DXActivityCalendarModel as a grid in which CellRenderer draws each cell from the
 * activity lists of that cell and the cells above and below it, so an activity spanning several
 * hours looks like one box. getActivities is the single way in: it turns the view column into a
 * model column and copies the list. Mouse presses go through getActivityAt and
 * setSelectedActivity, which stores the activity in selected, moves the cell selection to it,
 * repaints and tells the listeners. The model reads selected back when an activity is removed.
 * Inside a scroll pane, an hour column is added as the row header.
 */
package com.dx.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;

/**
 * Day planner table: rows are the hours of the model, columns its days, sals or vehicles. The
 * activities of a cell are drawn side by side, each with its description in the first row it covers.
 * A click selects the activity under the pointer (or the empty cell), a double click opens it.
 */
public class DXActivityCalendar extends JTable {
	/** The selected activity, null when none (or an empty cell) is selected. */
	protected CalendarActivity selected;
	private final DXActivityCalendarModel calendarModel;
	/**
	 * Replaced with setRenderer; it is asked for one component per activity and state while
	 * painting.
	 */
	private DefaultActivityCalendarRenderer renderer = new DefaultActivityCalendarRenderer();
	/**
	 * Added as a child in the constructor, so components stamped through it have a parent without
	 * being shown themselves.
	 */
	private final CellRendererPane rendererPane = new CellRendererPane();
	private final List<ActivityCalendarListener> listeners = new ArrayList<ActivityCalendarListener>();

	public DXActivityCalendar(DXActivityCalendarModel model) {
		super(model);
		calendarModel = model;
		// The back reference the model needs for its column methods and to clear the selection of
		// a removed activity.
		model.calendar = this;
		add(rendererPane);
		setRowHeight(40);
		setCellSelectionEnabled(true);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getTableHeader().setReorderingAllowed(false);
		// Every cell value is a list of activities, so one renderer for Object covers all columns.
		setDefaultRenderer(Object.class, new CellRenderer());
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// A press on an empty cell or outside the cells selects null, which listeners read
				// as no activity.
				setSelectedActivity(getActivityAt(e.getX(), e.getY()));
			}

			public void mouseClicked(MouseEvent e) {
				int row = rowAtPoint(e.getPoint());
				int column = columnAtPoint(e.getPoint());
				// The press handler has already selected the activity by the time the double click
				// arrives here.
				if (e.getClickCount() == 2 && row >= 0 && column >= 0) {
					CalendarActivity activity = getActivityAt(e.getX(), e.getY());
					// Iterating over a copy lets a listener add listeners while it is being told,
					// without breaking the loop.
					for (ActivityCalendarListener listener : new ArrayList<ActivityCalendarListener>(listeners)) {
						listener.activityOpened(DXActivityCalendar.this, activity, row, convertColumnIndexToModel(column));
					}
				}
			}
		});
	}

	public DXActivityCalendarModel getCalendarModel() {
		return calendarModel;
	}

	public void setRenderer(DefaultActivityCalendarRenderer renderer) {
		this.renderer = renderer;
		repaint();
	}

	public void addActivityCalendarListener(ActivityCalendarListener listener) {
		listeners.add(listener);
	}

	private List<? extends CalendarActivity> getActivities(int row, int column) {
		List<? extends CalendarActivity> list = calendarModel.getActivites(row, convertColumnIndexToModel(column));
		// A copy, so a caller keeps a stable list while the model changes; a null from the model
		// becomes an empty list.
		return list == null ? Collections.<CalendarActivity>emptyList() : new ArrayList<CalendarActivity>(list);
	}

	/** The activity drawn at the point, or null. */
	public CalendarActivity getActivityAt(int x, int y) {
		Point point = new Point(x, y);
		int row = rowAtPoint(point);
		int column = columnAtPoint(point);
		if (row < 0 || column < 0) {
			return null;
		}
		List<? extends CalendarActivity> activities = getActivities(row, column);
		if (activities.isEmpty()) {
			return null;
		}
		Rectangle cell = getCellRect(row, column, false);
		// The cell is split into equal slots, as the renderer draws them: a 120 pixel cell with
		// three activities and x 50 pixels into it gives 50 * 3 / 120 = 1, the second activity.
		// Math.max(1, ...) avoids dividing by a zero width.
		int index = (x - cell.x) * activities.size() / Math.max(1, cell.width);
		// Clamping covers a point on the right edge: x 120 pixels into that cell gives 3, which is
		// taken as the last activity, index 2.
		return activities.get(Math.max(0, Math.min(activities.size() - 1, index)));
	}

	/** Selects the activity (null for none), scrolls to it and tells the listeners. */
	public void setSelectedActivity(CalendarActivity activity) {
		selected = activity;
		if (activity != null) {
			// Searches row by row, so the first cell that holds the activity (compared with
			// equals) gets the cell selection.
			for (int row = 0; row < getRowCount(); row++) {
				for (int column = 0; column < getColumnCount(); column++) {
					if (getActivities(row, column).contains(activity)) {
						changeSelection(row, column, false, false);
						// Ends the outer loop too, once the break leaves the inner one.
						row = getRowCount();
						break;
					}
				}
			}
		}
		// Repaints even when the cell selection did not move, since the outline of the selected
		// activity changes.
		repaint();
		for (ActivityCalendarListener listener : new ArrayList<ActivityCalendarListener>(listeners)) {
			listener.activitySelected(this, activity);
		}
	}

	/** Scrolls so that the first row holding an activity is at the top. */
	public void scrollToFirstActivity() {
		for (int row = 0; row < getRowCount(); row++) {
			for (int column = 0; column < getColumnCount(); column++) {
				if (!getActivities(row, column).isEmpty()) {
					Rectangle rect = getCellRect(row, column, true);
					// Stretching the target to a full view height makes the scroll put the row at
					// the top rather than just bring it into view: a row at y 320 in a view 400
					// high asks for 320 to 720.
					rect.height = Math.max(rect.height, getVisibleRect().height);
					scrollRectToVisible(rect);
					return;
				}
			}
		}
	}

	/** The model's activities have changed; every cell is drawn again. */
	public void fireChanged() {
		calendarModel.fireRowsUpdated();
	}

	/** Puts the hours of the rows to the left of the table. */
	protected void configureEnclosingScrollPane() {
		super.configureEnclosingScrollPane();
		Container parent = getParent();
		// Only when the table is the view of a scroll pane's viewport.
		if (parent instanceof JViewport && parent.getParent() instanceof JScrollPane) {
			((JScrollPane) parent.getParent()).setRowHeaderView(new Hours());
		}
	}

	private class Hours extends JComponent {
		public Dimension getPreferredSize() {
			// As tall as the table, so the row header scrolls with the rows.
			return new Dimension(44, DXActivityCalendar.this.getPreferredSize().height);
		}

		protected void paintComponent(Graphics g) {
			SimpleDateFormat format = new SimpleDateFormat("HH:mm");
			g.setColor(getTableHeader().getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
			for (int row = 0; row < getRowCount(); row++) {
				// Column 0 gives each row's y position; the label is the row's start time from the
				// model.
				Rectangle cell = getCellRect(row, 0, true);
				g.setColor(Color.gray);
				g.drawLine(0, cell.y, getWidth(), cell.y);
				g.setColor(getForeground());
				g.drawString(format.format(calendarModel.rowTimeEntries.get(row).start), 4, cell.y + g.getFontMetrics().getAscent() + 2);
			}
		}
	}

	/** Draws all activities of a cell side by side. */
	private class CellRenderer extends JComponent implements TableCellRenderer {
		private List<? extends CalendarActivity> activities;
		private List<? extends CalendarActivity> above;
		private List<? extends CalendarActivity> below;
		private int column;
		private boolean cellSelected;

		/**
		 * Called for each cell just before it is painted; the stored lists are what paintComponent
		 * draws.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			this.column = convertColumnIndexToModel(column);
			this.cellSelected = isSelected;
			activities = getActivities(row, column);
			// The first and last rows have no neighbour on one side, so paintComponent asks the
			// model instead whether the activity goes on past the column.
			above = row > 0 ? getActivities(row - 1, column) : null;
			below = row < getRowCount() - 1 ? getActivities(row + 1, column) : null;
			return this;
		}

		protected void paintComponent(Graphics g) {
			// An empty selected cell is filled with the selection colour; a cell with activities
			// shows the selection through its outlines.
			g.setColor(cellSelected && activities.isEmpty() ? getSelectionBackground() : DXActivityCalendar.this.getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(getGridColor());
			g.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
			g.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight());
			int count = activities.size();
			for (int i = 0; i < count; i++) {
				CalendarActivity activity = activities.get(i);
				// Each activity gets an equal slice: with a width of 100 and three activities, x
				// is 1, 34 and 67 and the widths are 31, 31 and 32.
				int x = i * getWidth() / count + 1;
				int width = (i + 1) * getWidth() / count - x - 1;
				// First when the cell above lacks the activity: an activity in rows 9 and 10 is
				// first in row 9 and last in row 10, so the two cells join into one box.
				boolean first = above == null ? !calendarModel.isAnotherColumnStartRow(activity, column) : !above.contains(activity);
				boolean last = below == null ? !calendarModel.isAnotherColumnEndRow(activity, column) : !below.contains(activity);
				int y = first ? 1 : 0;
				// A continued cell starts at 0 and a first one at 1; the last cell leaves 2 pixels
				// free at the bottom.
				int height = getHeight() - y - (last ? 2 : 0);
				Component component = renderer.getRenderer(activity, activity.equals(selected));
				// Only the first cell paints the renderer component with its content; continued
				// cells just fill with its background colour.
				if (first) {
					rendererPane.paintComponent(g, component, this, x, y, width, height);
				} else {
					g.setColor(component.getBackground());
					g.fillRect(x, y, width, height);
				}
				// The selected activity's sides are drawn in the selection colour and the others
				// in grey; top and bottom lines appear only where the box starts or ends.
				g.setColor(activity.equals(selected) ? getSelectionBackground() : Color.gray);
				g.drawLine(x, y, x, y + height - 1);
				g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
				if (first) {
					g.drawLine(x, y, x + width - 1, y);
				}
				if (last) {
					g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
				}
			}
		}
	}
}
