/*
 * Draws a grid of an allotment's nights and keeps it current. load registers the component for the
 * allotment's Room objects, reads the nights and the guest names per booking, and works out the
 * first date and the grid size. It then hands the result to the event thread through show, which
 * replaces all drawn state at once. Any added, changed or removed room starts a new load on a
 * fresh thread; release in clear or removeNotify stops the updates. Painting and tooltips read
 * only what show last set.
 */
package com.dx.efestival.booking;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

/**
 * The rooms of an allotment night by night: a row per room, a column per date, each night free
 * (green), booked with beds left (yellow) or full (red), with the guests' names. Its rooms are
 * watched as Room, so the reload of Room that follows every booking draws it again.
 */
public class RoomOverview extends JComponent implements DataObjectContainer {
	private static final int LABEL_WIDTH = 60;
	private static final int CELL_WIDTH = 90;
	private static final int CELL_HEIGHT = 20;
	/**
	 * SimpleDateFormat is not thread-safe; this instance is only used in paintComponent.
	 */
	private final SimpleDateFormat dayFormat = new SimpleDateFormat("EEE dd.MM");

	private Date from;
	private int days;
	private int rooms;
	/**
	 * Empty at first, so painting before the first load draws only the background.
	 */
	private List<Night> nights = Collections.emptyList();
	private Map<Long, String> guests = Collections.emptyMap();
	private RoomAlotment alotment;

	public RoomOverview() {
		setOpaque(true);
		ToolTipManager.sharedInstance().registerComponent(this);
	}

	/** Starts loading the allotment's rooms right away. */
	public RoomOverview(final RoomAlotment alotment) {
		this();
		new Thread(() -> load(alotment)).start();
	}

	/** Reads the allotment's rooms and guests (off the event thread) and shows them. */
	public void load(RoomAlotment alotment) {
		try {
			// Releases any earlier registration before the rooms below register this component
			// again, possibly for a different allotment.
			DatabaseWatcher.getInstance().release(this);
			this.alotment = alotment;
			// Loaded with this component as container so changes to these rooms reach it; drawing
			// uses the nights loaded separately below.
			DataObject.load(Room.class, this, "select * from rom where romtildeling_id = ?", alotment.getId());
			final List<Night> nights = DataObject.load(Night.class, "select * from rom where romtildeling_id = ? order by sekvens, dato", alotment.getId());
			final Map<Long, String> guests = new HashMap<Long, String>();
			// The union adds artist names to the person names, both keyed by booking id. distinct
			// keeps a guest booked over several nights from appearing once per night.
			for (Guest guest : DataObject.load(Guest.class, "select distinct rombooking_person.rombooking_id as id, concat_ws(' ', person.fornavn, person.etternavn) as navn"
					+ " from rom, rombooking_person, person where rom.romtildeling_id = ? and rom.booked is true and rom.rombooking_id = rombooking_person.rombooking_id"
					+ " and rombooking_person.person_id = person.id union select distinct rombooking_artist.rombooking_id, artist.navn from rom, rombooking_artist, artist"
					+ " where rom.romtildeling_id = ? and rom.booked is true and rom.rombooking_id = rombooking_artist.rombooking_id and rombooking_artist.artist_id = artist.id",
					alotment.getId(), alotment.getId())) {
				String names = guests.get(guest.bookingID);
				// Several guests on one booking are joined into one text with their names
				// separated by a comma.
				guests.put(guest.bookingID, names == null ? guest.name : names + ", " + guest.name);
			}
			Date first = null;
			int lastDay = 0, lastRoom = -1;
			for (Night night : nights) {
				// The earliest night becomes column 0; with no nights first stays null.
				first = first == null || night.date.before(first) ? night.date : first;
			}
			for (Night night : nights) {
				// Columns count days from the earliest night, so nights on the 3rd and the 5th
				// make three columns, with the 4th blank if it has no rows.
				night.day = Util.getDays(first, night.date);
				lastDay = Math.max(lastDay, night.day);
				// Rows are sized by the highest sequence, so gaps in the sequence numbers leave
				// empty rows.
				lastRoom = Math.max(lastRoom, night.sequence);
			}
			final Date start = first;
			// No nights give 0 days and, with lastRoom at -1, 0 rooms.
			final int dayCount = first == null ? 0 : lastDay + 1, roomCount = lastRoom + 1;
			SwingUtilities.invokeLater(() -> show(start, dayCount, roomCount, nights, guests));
		} catch (DatabaseException e) {
			// A failed load leaves the previous drawing unchanged, since show is not called.
			GuiUtil.showError(e);
		}
	}

	public void clear() {
		DatabaseWatcher.getInstance().release(this);
		alotment = null;
		// Resets through the event thread like load, so the drawing fields are only set there.
		GuiUtil.runSwingSafeLater(() -> show(null, 0, 0, Collections.<Night>emptyList(), Collections.<Long, String>emptyMap()));
	}

	private void show(Date from, int days, int rooms, List<Night> nights, Map<Long, String> guests) {
		this.from = from;
		this.days = days;
		this.rooms = rooms;
		this.nights = nights;
		this.guests = guests;
		// revalidate lets an enclosing scroll pane pick up the new preferred size.
		revalidate();
		repaint();
	}

	public void objectsAdded(List<DataObject> objects) {
		reload();
	}

	public void objectsChanged(List<DataObject> objects) {
		reload();
	}

	public void objectsRemoved(List<DataObject> objects) {
		reload();
	}

	/** A closed overview no longer follows the rooms. */
	@Override
	public void removeNotify() {
		super.removeNotify();
		DatabaseWatcher.getInstance().release(this);
	}

	private void reload() {
		final RoomAlotment current = alotment;
		if (current != null) {
			// Loads on a new thread because load queries the database; capturing the allotment
			// keeps a later clear from nulling it mid-load.
			new Thread(() -> load(current)).start();
		}
	}

	@Override
	public Dimension getPreferredSize() {
		// Example: 3 days and 2 rooms give 60 + 270 + 1 = 331 by 3 * 20 + 1 = 61 pixels, the extra
		// row being the date header.
		return new Dimension(LABEL_WIDTH + days * CELL_WIDTH + 1, (rooms + 1) * CELL_HEIGHT + 1);
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(Color.white);
		g.fillRect(0, 0, getWidth(), getHeight());
		FontMetrics metrics = g.getFontMetrics();
		// Centers the text vertically in a 20-pixel cell.
		int baseline = (CELL_HEIGHT + metrics.getAscent() - metrics.getDescent()) / 2;
		g.setColor(Color.black);
		for (int day = 0; day < days; day++) {
			g.drawString(dayFormat.format(Util.add(from, java.util.Calendar.DATE, day)), LABEL_WIDTH + day * CELL_WIDTH + 3, baseline);
		}
		for (int room = 0; room < rooms; room++) {
			g.drawString("Rom " + (room + 1), 3, (room + 1) * CELL_HEIGHT + baseline);
		}
		for (Night night : nights) {
			int x = LABEL_WIDTH + night.day * CELL_WIDTH, y = (night.sequence + 1) * CELL_HEIGHT;
			// The full flag only matters for a booked night; an unbooked one is always drawn as
			// free.
			g.setColor(!night.booked ? new Color(0xb8e6b8) : night.full ? new Color(0xf08080) : new Color(0xf5e58c));
			g.fillRect(x, y, CELL_WIDTH, CELL_HEIGHT);
			g.setColor(Color.gray);
			g.drawRect(x, y, CELL_WIDTH, CELL_HEIGHT);
			String names = night.booked ? guests.get(night.bookingID) : null;
			if (names != null) {
				g.setColor(Color.black);
				java.awt.Shape clip = g.getClip();
				// Clips to the cell so a long list of names does not spill into the next night.
				g.clipRect(x, y, CELL_WIDTH - 2, CELL_HEIGHT);
				g.drawString(names, x + 3, y + baseline);
				g.setClip(clip);
			}
		}
	}

	@Override
	public String getToolTipText(MouseEvent event) {
		// Reverses the painting layout: x 245 gives day (245 - 60) / 90 = 2, and y 45 gives row 45
		// / 20 - 1 = 1. The header row gives -1, which no night has.
		int day = (event.getX() - LABEL_WIDTH) / CELL_WIDTH, room = event.getY() / CELL_HEIGHT - 1;
		for (Night night : new ArrayList<Night>(nights)) {
			if (night.day == day && night.sequence == room && night.booked) {
				return guests.get(night.bookingID);
			}
		}
		return null;
	}

	/** A rom row: one room on one night. */
	static class Night extends Guest {
		int sequence;
		/**
		 * The column index, set by load from the earliest date rather than read from the row.
		 */
		int day;
		Date date;
		boolean booked;
		boolean full;

		/**
		 * Reads named rom columns in place of Guest's positional ones, so name stays null for a
		 * night.
		 */
		@Override
		protected void loadData(ResultSet result) throws SQLException {
			sequence = result.getInt("sekvens");
			date = result.getDate("dato");
			booked = result.getBoolean("booked");
			full = result.getBoolean("fullt");
			bookingID = result.getLong("rombooking_id");
		}
	}

	/** A guest's (or artist's) name on a booking. */
	static class Guest extends DataObject {
		long bookingID;
		String name;

		@Override
		protected void loadData(ResultSet result) throws SQLException {
			// Read by position, since the union's second select leaves its columns unnamed and
			// only the first select's aliases apply.
			bookingID = result.getLong(1);
			name = result.getString(2);
		}

		@Override
		public boolean isChanged(DataObject other) {
			return false;
		}

		@Override
		public void update(DataObject other) {
		}
	}
}
