/*
 * Draws a month as a Monday-first grid and keeps one selected date. The constructor builds a
 * header label, with optional arrow buttons, over the Days grid and shows today. show() is the one
 * place that changes the date and repaints. setDate and the arrows call it and then notify the
 * listeners, while DXCalendarGroup calls it directly to move a calendar silently. Painting and
 * mouse hits both derive cell dates from firstCell(). Event producers are asked for a colour for
 * each painted day and repaint the grid when their data changes.
 */
package com.dx.gui;

import com.dx.common.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Month view with the weeks starting on Monday. The shown month is the month of the date; a click on
 * a day selects it. With navigation the header has arrows that move the date a month back or on.
 * Days that a CalendarEventProducer reports events for are drawn bold in its colour.
 */
public class DXCalendar extends JPanel {
	/**
	 * Cell size in pixels; the grid layout, hit tests and preferred size all derive from these two
	 * values.
	 */
	private static final int CELL_WIDTH = 26;
	private static final int CELL_HEIGHT = 18;

	private Date date;
	/**
	 * False when the calendar only shows a month for a group and does not own the selection; the
	 * highlight is then not painted.
	 */
	private boolean showSelection = true;
	private final JLabel lblMonth = new JLabel("", SwingConstants.CENTER);
	private final Days days = new Days();
	private final List<DXCalendarListener> listeners = new ArrayList<DXCalendarListener>();
	private final List<CalendarEventProducer> producers = new ArrayList<CalendarEventProducer>();
	/**
	 * One listener is shared by every producer added; any reported change repaints the whole grid
	 * rather than the one day.
	 */
	private final CalendarEventListener eventListener = new CalendarEventListener() {
		public void eventChanged(Object source, Date date) {
			days.repaint();
		}
	};

	public DXCalendar() {
		this(false);
	}

	public DXCalendar(boolean navigation) {
		super(new BorderLayout());
		JPanel header = new JPanel(new BorderLayout());
		header.setOpaque(false);
		header.add(lblMonth, BorderLayout.CENTER);
		if (navigation) {
			header.add(createArrow("<", -1), BorderLayout.WEST);
			header.add(createArrow(">", 1), BorderLayout.EAST);
		}
		add(header, BorderLayout.NORTH);
		add(days, BorderLayout.CENTER);
		// Starts on today with the highlight shown; no listener can be registered yet, so none is
		// told.
		show(new Date(), true);
	}

	private JButton createArrow(String text, final int months) {
		JButton button = new JButton(text);
		button.setMargin(new Insets(0, 4, 0, 4));
		button.setFocusable(false);
		// Moves by whole months from the current date and reports it as navigation, so a group can
		// tell an arrow from a day click.
		button.addActionListener(e -> {
			show(Util.add(date, Calendar.MONTH, months), true);
			fireCalendarChanged(true);
		});
		return button;
	}

	public Date getDate() {
		return date;
	}

	/** Selects the day and shows its month; the listeners are told even when the day is the same. */
	public void setDate(Date date) {
		show(date, true);
		fireCalendarChanged(false);
	}

	/** Shows the month of the date without telling the listeners; DXCalendarGroup uses it. */
	void show(Date date, boolean selected) {
		this.date = Util.ensureDate(date);
		this.showSelection = selected;
		lblMonth.setText(new SimpleDateFormat("MMMM yyyy").format(this.date));
		days.repaint();
	}

	public void addCalendarListener(DXCalendarListener listener) {
		listeners.add(listener);
	}

	public void addCalendarEventProducer(CalendarEventProducer producer) {
		producers.add(producer);
		producer.addCalendarCacheListener(eventListener);
		days.repaint();
	}

	private void fireCalendarChanged(boolean navigation) {
		// Iterates a copy so a listener may add or remove listeners while being notified.
		for (DXCalendarListener listener : new ArrayList<DXCalendarListener>(listeners)) {
			listener.calendarChanged(this, date, navigation);
		}
	}

	/** The Monday on or before the first of the shown month. */
	private Calendar firstCell() {
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so (d + 5) % 7 is the number of days since
		// Monday. A month starting on Wednesday (4) steps back 2, one starting on Sunday (1) steps
		// back 6, and one starting on Monday stays. The time of day of date is kept.
		cal.add(Calendar.DATE, -((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		return cal;
	}

	private Color getEventColor(Date day) {
		// The first producer reporting an event decides the colour; a producer that gives no
		// colour gets red.
		for (CalendarEventProducer producer : producers) {
			if (producer.hasEvent(day)) {
				Color color = producer.getColor(day);
				return color != null ? color : Color.red;
			}
		}
		return null;
	}

	/** The grid: a row of weekday names over six weeks. Days of other months are left blank. */
	private class Days extends JComponent {
		Days() {
			addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					// Row 0 holds the weekday names, so a press there gives row -1 and is ignored,
					// as are presses right of or below the grid. Example: x 60, y 40 gives column
					// 2 and row 1, the Wednesday of the first week.
					int column = e.getX() / CELL_WIDTH;
					int row = e.getY() / CELL_HEIGHT - 1;
					if (column < 7 && row >= 0 && row < 6) {
						Calendar cal = firstCell();
						cal.add(Calendar.DATE, row * 7 + column);
						if (isShownMonth(cal)) {
							setDate(cal.getTime());
						}
					}
				}
			});
		}

		private boolean isShownMonth(Calendar cal) {
			Calendar shown = new GregorianCalendar();
			shown.setTime(date);
			// Only the month is compared; the 42 cells never reach the same month of another year.
			return cal.get(Calendar.MONTH) == shown.get(Calendar.MONTH);
		}

		public Dimension getPreferredSize() {
			// Seven columns and seven rows, the weekday row plus six weeks: 182 by 126 pixels.
			return new Dimension(7 * CELL_WIDTH, 7 * CELL_HEIGHT);
		}

		protected void paintComponent(Graphics g) {
			FontMetrics metrics = g.getFontMetrics();
			String[] names = new DateFormatSymbols().getShortWeekdays();
			g.setColor(Color.gray);
			for (int i = 0; i < 7; i++) {
				// getShortWeekdays is indexed by the Calendar constants (Sunday 1 to Saturday 7),
				// so columns 0 to 5 take MONDAY + i and column 6 takes SUNDAY. Names are cut to
				// two characters.
				String name = names[i == 6 ? Calendar.SUNDAY : Calendar.MONDAY + i];
				drawCentered(g, metrics, name.substring(0, Math.min(2, name.length())), i, 0);
			}
			Date today = Util.today();
			Font plain = getFont();
			Font bold = plain.deriveFont(Font.BOLD);
			Calendar cal = firstCell();
			// The date advances in the loop header, so skipped cells of other months still move it
			// on.
			for (int cell = 0; cell < 42; cell++, cal.add(Calendar.DATE, 1)) {
				if (!isShownMonth(cal)) {
					continue;
				}
				Date day = cal.getTime();
				int column = cell % 7;
				int row = cell / 7 + 1;
				Color eventColor = getEventColor(day);
				Color foreground = eventColor != null ? eventColor : getForeground();
				// Cell dates carry the time of day of date, so this matches exactly on the
				// selected day.
				if (showSelection && day.equals(date)) {
					g.setColor(UIManager.getColor("Table.selectionBackground"));
					g.fillRect(column * CELL_WIDTH + 1, row * CELL_HEIGHT, CELL_WIDTH - 2, CELL_HEIGHT);
					// An event colour wins over the selection foreground.
					if (eventColor == null) {
						foreground = UIManager.getColor("Table.selectionForeground");
					}
				}
				// Today gets a grey frame inside the cell, drawn over any selection fill.
				if (day.equals(today)) {
					g.setColor(Color.gray);
					g.drawRect(column * CELL_WIDTH + 1, row * CELL_HEIGHT, CELL_WIDTH - 3, CELL_HEIGHT - 1);
				}
				g.setFont(eventColor != null ? bold : plain);
				g.setColor(foreground);
				// Metrics are read again because the font may just have changed to bold.
				drawCentered(g, g.getFontMetrics(), String.valueOf(cal.get(Calendar.DAY_OF_MONTH)), column, row);
			}
			g.setFont(plain);
		}

		private void drawCentered(Graphics g, FontMetrics metrics, String text, int column, int row) {
			// Centres the text horizontally and centres ascent minus descent vertically. With
			// ascent 12 and descent 3, a row-1 cell gets baseline 18 + (18 + 12 - 3) / 2 = 31. A
			// text 14 pixels wide in column 2 starts at 52 + 6 = 58.
			int x = column * CELL_WIDTH + (CELL_WIDTH - metrics.stringWidth(text)) / 2;
			int y = row * CELL_HEIGHT + (CELL_HEIGHT + metrics.getAscent() - metrics.getDescent()) / 2;
			g.drawString(text, x, y);
		}
	}
}
