/*
 * Draws a day plan as a grid: row labels in a left column, an hour header, and each activity as a
 * bar at x = LABEL_WIDTH + minutes after from. The model supplies rows, activities and
 * editability. A press selects the bar under the pointer, dragging draws an outline, and on
 * release dropAt finds the Schedule under the pointer. drop and the TransferHandler both turn the
 * point into a row and a start time snapped to 5 minutes, then call activityDropped.
 */
package com.dx.gui;

import com.dx.common.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

/**
 * One day of rows (such as sals) with their activities drawn as bars along the time from setFromTo,
 * one pixel a minute. A bar is selected by a click and moved by dragging it, within this schedule
 * or onto another; activities of CALENDAR_FLAVOUR may also be dropped from other components. A drop
 * is handed to the model's activityDropped with the row and the new start time.
 */
public class Schedule extends JComponent {
	/** Flavour of a CalendarActivity dragged within this Java VM. */
	public static final DataFlavor CALENDAR_FLAVOUR = createFlavour();

	/**
	 * In pixels; at one pixel per minute, minute from is drawn at x = 120.
	 */
	private static final int LABEL_WIDTH = 120;
	private static final int HEADER_HEIGHT = 20;
	private static final int ROW_HEIGHT = 24;
	/**
	 * Drop times are rounded to the nearest multiple of this many minutes.
	 */
	private static final int SNAP_MINUTES = 5;
	private static final int DAY = 24 * 60;

	private final AbstractScheduleModel model;
	private final CellRendererPane rendererPane = new CellRendererPane();
	private final List<ScheduleSelectionListener> listeners = new ArrayList<ScheduleSelectionListener>();
	private DefaultScheduleRenderer renderer = new DefaultScheduleRenderer();
	/** Shown span in minutes after midnight; to passes 1440 when the span runs past midnight. */
	private int from = 0;
	/**
	 * The default span is the whole day, 0 to 1440.
	 */
	private int to = DAY;
	private CalendarActivity selected;
	private CalendarActivity dragged;
	/**
	 * Pixels between the bar's left edge and the press point, kept so a dropped bar keeps its
	 * position relative to the pointer.
	 */
	private int grabOffset;
	/**
	 * dragPoint stays null until the mouse moves, so a plain click draws no outline.
	 */
	private Point pressPoint;
	private Point dragPoint;

	private static DataFlavor createFlavour() {
		try {
			// javaJVMLocalObjectMimeType passes the object reference within this VM, so the drop
			// gets the same CalendarActivity instance.
			return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + CalendarActivity.class.getName());
		} catch (ClassNotFoundException e) {
			// Rethrown unchecked because a static initialiser cannot throw ClassNotFoundException.
			throw new IllegalStateException(e);
		}
	}

	public Schedule(AbstractScheduleModel model) {
		this.model = model;
		model.addSchedule(this);
		// CellRendererPane has to be a child of the component it paints into.
		add(rendererPane);
		setOpaque(true);
		setBackground(Color.white);
		MouseAdapter mouse = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				CalendarActivity activity = getActivityAt(e.getPoint());
				// A press on empty space selects null, which clears the selection.
				setSelected(activity, true);
				// Dragging starts only in an editable model; otherwise a press just selects.
				if (activity != null && Schedule.this.model.isEditable()) {
					dragged = activity;
					pressPoint = e.getPoint();
					// Measured against the bar in the pressed row; e.g. a press at x 250 on a bar
					// at x 220 gives an offset of 30.
					grabOffset = e.getX() - getBarBounds(activity, rowAt(e.getY())).x;
				}
			}

			public void mouseDragged(MouseEvent e) {
				if (dragged != null) {
					dragPoint = e.getPoint();
					repaint();
				}
			}

			public void mouseReleased(MouseEvent e) {
				CalendarActivity activity = dragged;
				Point start = pressPoint;
				// Drag state is cleared before dropping, so the outline disappears even if the
				// drop is refused.
				dragged = null;
				dragPoint = null;
				repaint();
				// A move of 3 pixels or less counts as a click and drops nothing.
				if (activity != null && start.distance(e.getPoint()) > 3) {
					dropAt(activity, e.getPoint());
				}
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		setTransferHandler(new ImportHandler());
	}

	public void setRenderer(DefaultScheduleRenderer renderer) {
		this.renderer = renderer;
		repaint();
	}

	/** The span of the day shown; a null end, or one not after the start, means up to midnight or past it. */
	public void setFromTo(Date from, Date to) {
		// Only hour and minute are used; the date part of from and to is ignored.
		this.from = from == null ? 0 : minuteOfDay(from);
		this.to = to == null ? DAY : minuteOfDay(to);
		// 18:00 to 02:00 gives from 1080 and to 120 + 1440 = 1560, a 480-pixel span. Equal times
		// give a full 24 hours.
		if (this.to <= this.from) {
			this.to += DAY;
		}
		revalidate();
		repaint();
	}

	/** The model's description or rows have changed. */
	public void updateHeader() {
		revalidate();
		repaint();
	}

	public void addSelectionListener(ScheduleSelectionListener listener) {
		listeners.add(listener);
	}

	/** Selects the activity, or with false unselects it if it is the selected one. */
	public void setSelected(CalendarActivity activity, boolean select) {
		// Calling with false and an activity other than the selected one leaves the selection
		// unchanged.
		CalendarActivity newValue = select ? activity : (activity != null && activity.equals(selected) ? null : selected);
		// Compared by reference; no event fires when nothing changes, including null to null.
		if (newValue == selected) {
			return;
		}
		CalendarActivity oldValue = selected;
		selected = newValue;
		repaint();
		// Copied so a listener may add listeners while being notified.
		for (ScheduleSelectionListener listener : new ArrayList<ScheduleSelectionListener>(listeners)) {
			listener.activitySelected(this, oldValue, newValue);
		}
	}

	void modelChanged(CalendarActivity removed) {
		// The selection is cleared through setSelected when the removed activity equals it, so
		// listeners hear the deselection.
		if (removed != null && removed.equals(selected)) {
			setSelected(null, true);
		}
		revalidate();
		repaint();
	}

	private static int minuteOfDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar.getInstance uses the default time zone, so activity times and the span are read
		// in local time.
		return cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
	}

	private int getRowCount() {
		String[] rows = model.getRows();
		return rows == null ? 0 : rows.length;
	}

	private int rowAt(int y) {
		// floorDiv keeps points above the first row negative so they map to -1 and not to row 0: y
		// 10 gives floorDiv(-10, 24) = -1, and y 50 gives row 1.
		int row = Math.floorDiv(y - HEADER_HEIGHT, ROW_HEIGHT);
		return row >= 0 && row < getRowCount() ? row : -1;
	}

	private List<CalendarActivity> getActivities(int row) {
		List<CalendarActivity> activities = row < 0 ? null : model.getActivities(row);
		// Always a fresh copy, empty for row -1 or a null model list, so callers never get null or
		// the model's own list.
		return activities == null ? new ArrayList<CalendarActivity>() : new ArrayList<CalendarActivity>(activities);
	}

	/** The bar of an activity in a row; one starting before the span but within its part after midnight moves there. */
	private Rectangle getBarBounds(CalendarActivity activity, int row) {
		Date start = activity.getActivityStart();
		Date end = activity.getActivityEnd();
		int startMinute = minuteOfDay(start);
		// With span 1080 to 1560, an activity at 01:00 (minute 60) moves to 1500, after midnight.
		// One at 10:00 stays at 600, because 2040 is past the span, and is drawn left of the bar
		// area.
		if (startMinute < from && startMinute + DAY < to) {
			startMinute += DAY;
		}
		// Length in whole minutes taken from the real dates, one pixel per minute. A missing end
		// gives length 0.
		int length = end == null ? 0 : (int) ((end.getTime() - start.getTime()) / 60000);
		// Bars are at least 3 pixels wide and inset 2 pixels from the top and bottom of their row.
		return new Rectangle(LABEL_WIDTH + startMinute - from, HEADER_HEIGHT + row * ROW_HEIGHT + 2, Math.max(3, length), ROW_HEIGHT - 4);
	}

	private CalendarActivity getActivityAt(Point point) {
		int row = rowAt(point.y);
		List<CalendarActivity> activities = getActivities(row);
		// Searched from last to first, because the bar painted last lies on top, so the topmost
		// bar under the point wins.
		for (int i = activities.size() - 1; i >= 0; i--) {
			// Activities without a start have no bar and are skipped, as in paintComponent.
			if (activities.get(i).getActivityStart() != null && getBarBounds(activities.get(i), row).contains(point)) {
				return activities.get(i);
			}
		}
		return null;
	}

	/** Drops a dragged bar on the schedule under the pointer, this one or another. */
	private void dropAt(CalendarActivity activity, Point point) {
		Schedule target = this;
		// When the point is outside its own bounds, the target is searched from the top-level
		// container down to the deepest component under the point.
		if (!contains(point)) {
			Component root = this;
			while (root.getParent() != null) {
				root = root.getParent();
			}
			Point p = SwingUtilities.convertPoint(this, point, root);
			Component component = SwingUtilities.getDeepestComponentAt(root, p.x, p.y);
			// The deepest component may be a child such as the renderer pane, so the nearest
			// Schedule ancestor is taken. It is null when no schedule is under the point, and then
			// nothing happens.
			target = component instanceof Schedule ? (Schedule) component : (Schedule) SwingUtilities.getAncestorOfClass(Schedule.class, component);
		}
		if (target != null) {
			// The point is converted into the target's coordinates, and the same grab offset
			// applies there.
			target.drop(activity, SwingUtilities.convertPoint(this, point, target), grabOffset);
		}
	}

	/** Hands a drop to the model: the bar's start goes offset pixels left of the point, to 5 minutes. */
	private boolean drop(CalendarActivity activity, Point point, int offset) {
		int row = rowAt(point.y);
		if (row < 0 || !model.isEditable()) {
			return false;
		}
		// The pointer minus the grab offset is the bar's left edge; e.g. from 480, x 370 and
		// offset 30 give minute 480 + 370 - 30 - 120 = 700.
		int minute = from + point.x - offset - LABEL_WIDTH;
		// Rounded to 5 minutes and wrapped into one day: 700 stays 700 (11:40), and 1562 rounds to
		// 1560 and wraps to 120 (02:00). A negative minute wraps to the evening.
		minute = Math.floorMod(Math.round(minute / (float) SNAP_MINUTES) * SNAP_MINUTES, DAY);
		// Formatted as two-digit hours and minutes, e.g. "11:40", for Util.getTime.
		model.activityDropped(activity, row, Util.getTime(String.format("%02d:%02d", minute / 60, minute % 60)));
		return true;
	}

	public Dimension getPreferredSize() {
		// The label column plus one pixel per minute of the span; the extra 1 leaves room for the
		// last grid line at x = LABEL_WIDTH + to - from.
		return new Dimension(LABEL_WIDTH + to - from + 1, HEADER_HEIGHT + getRowCount() * ROW_HEIGHT + 1);
	}

	protected void paintComponent(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		String[] rows = model.getRows();
		int count = getRowCount();
		int bottom = HEADER_HEIGHT + count * ROW_HEIGHT;
		int ascent = g.getFontMetrics().getAscent();
		Font font = g.getFont();
		g.setFont(font.deriveFont(Font.BOLD));
		g.setColor(Color.black);
		String description = model.getDescription();
		g.drawString(description == null ? "" : description, 4, ascent + 2);
		g.setFont(font);
		// The first grid line is at the first whole hour at or after from; e.g. from 1085 starts
		// at 1140. Hours past midnight are labelled modulo 24, so 1500 prints "01".
		for (int minute = (from + 59) / 60 * 60; minute <= to; minute += 60) {
			int x = LABEL_WIDTH + minute - from;
			g.setColor(Color.lightGray);
			g.drawLine(x, HEADER_HEIGHT - 4, x, bottom);
			g.setColor(Color.darkGray);
			g.drawString(String.format("%02d", minute / 60 % 24), x + 2, ascent + 2);
		}
		// count + 1 horizontal lines, so the bottom of the last row is closed too.
		for (int row = 0; row <= count; row++) {
			g.setColor(Color.lightGray);
			g.drawLine(0, HEADER_HEIGHT + row * ROW_HEIGHT, getWidth(), HEADER_HEIGHT + row * ROW_HEIGHT);
			if (row < count) {
				g.setColor(Color.black);
				g.drawString(rows[row], 4, HEADER_HEIGHT + row * ROW_HEIGHT + (ROW_HEIGHT + ascent) / 2 - 1);
				for (CalendarActivity activity : getActivities(row)) {
					if (activity.getActivityStart() != null) {
						Rectangle bar = getBarBounds(activity, row);
						// The renderer's component is stamped into the bar's rectangle by the
						// renderer pane and is never added to the schedule.
						Component component = renderer.getScheduleRenderer(activity, activity.equals(selected));
						rendererPane.paintComponent(g, component, this, bar.x, bar.y, bar.width, bar.height);
						g.setColor(Color.gray);
						g.drawRect(bar.x, bar.y, bar.width - 1, bar.height - 1);
					}
				}
			}
		}
		if (dragged != null && dragPoint != null) {
			g.setColor(Color.darkGray);
			// Only the bar's width and height are used; the outline's position follows the
			// pointer.
			Rectangle bar = getBarBounds(dragged, 0);
			// The row is clamped to the grid, so the outline stays on a row even when the pointer
			// is above or below it.
			int row = Math.max(0, Math.min(count - 1, Math.floorDiv(dragPoint.y - HEADER_HEIGHT, ROW_HEIGHT)));
			g.drawRect(dragPoint.x - grabOffset, HEADER_HEIGHT + row * ROW_HEIGHT + 2, bar.width - 1, bar.height - 1);
		}
	}

	/** Takes activities of CALENDAR_FLAVOUR dropped from other components, such as artists from a table. */
	private class ImportHandler extends TransferHandler {
		public boolean canImport(TransferSupport support) {
			// Refuses every import while the model is not editable.
			return model.isEditable() && support.isDataFlavorSupported(CALENDAR_FLAVOUR);
		}

		public boolean importData(TransferSupport support) {
			// Pastes are refused, because only a drop carries a point to give the row and the
			// time.
			if (!support.isDrop() || !canImport(support)) {
				return false;
			}
			try {
				Object data = support.getTransferable().getTransferData(CALENDAR_FLAVOUR);
				// Offset 0: no bar was grabbed, so the bar starts at the pointer.
				return data instanceof CalendarActivity && drop((CalendarActivity) data, support.getDropLocation().getDropPoint(), 0);
			} catch (UnsupportedFlavorException | IOException e) {
				return false;
			}
		}
	}
}
