package com.dx.ebillett.seats;

import com.dx.common.GuiUtil;
import com.dx.common.Settings;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.CashRegisterManager;
import com.dx.ebillett.RegistrationDialog;
import com.dx.ebillett.connection.AccessToken;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Kunde;
import com.dx.ebillett.models.PurchaseItem;
import com.dx.ebillett.models.Reservation;
import com.dx.ebillett.models.ReservationDetail;
import com.dx.ebillett.models.SaleTransaction;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.ebillett.seats.db.SeatTransaction;
import com.dx.ebillett.seats.gui.SalModel;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.efestival.model.Supplier;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * The basket of the box office: rows of tickets for a show in one price category, with their
 * seats for seated shows (locked in sete_salg while they are in the basket) or a count for
 * unseated ones. doTransaction sells the included rows with the current payment method of
 * PaymentManager; rollbackLastTransaction undoes the last sale.
 * Columns: 0 included, 1 title, 2 date, 3 time, 4 seats, 5 category, 6 count, 7 price.
 */
public class ShoppingBasket extends AbstractTableModel
{
	private static ShoppingBasket instance;

	/** One basket row. */
	public static class Entry
	{
		public Show show;
		public Category category;
		private final ArrayList<Seat> seats = new ArrayList<Seat>();
		private int antall;
		private boolean included = true;
		private Reservation reservation;
		private final ArrayList<ReservationDetail> details = new ArrayList<ReservationDetail>();
		private String name;
		private String phone;
		private String email;
		private Supplier supplier;

		private Entry(Show show, Category category)
		{
			this.show = show;
			this.category = category;
		}

		private int getAntall()
		{
			return show.hasSeats() ? seats.size() : antall;
		}

		private Entry split()
		{
			Entry entry = new Entry(show, category);
			entry.included = included;
			entry.reservation = reservation;
			return entry;
		}

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public String getPhone()
		{
			return phone;
		}

		public void setPhone(String phone)
		{
			this.phone = phone;
		}

		public String getEmail()
		{
			return email;
		}

		public void setEmail(String email)
		{
			this.email = email;
		}

		public Supplier getSupplier()
		{
			return supplier;
		}

		public void setSupplier(Supplier supplier)
		{
			this.supplier = supplier;
		}

		/** The reservation the row was loaded from, or null. */
		public Reservation getReservation()
		{
			return reservation;
		}
	}

	/** Guards the rows; held only briefly, so painting never waits for a sale. */
	private final ArrayList<Entry> rows = new ArrayList<Entry>();
	/** Serialises the operations that lock, sell or release seats. */
	private final Object mutex = new Object();
	private final ArrayList<ShoppingBasketListener> basketListeners = new ArrayList<ShoppingBasketListener>();
	private final ArrayList<TransactionListener> transactionListeners = new ArrayList<TransactionListener>();
	private int[] selectedRows = new int[0];
	private volatile boolean locking;
	private Kunde customer;
	private boolean sendEmail;
	private Reservation reservation;
	private SaleTransaction lastTransaction;
	private List<TicketVar> lastTickets = new ArrayList<TicketVar>();
	private List<Show> lastShows = new ArrayList<Show>();
	private final NumberFormat numberFormat = NumberFormat.getNumberInstance();

	private ShoppingBasket()
	{
		numberFormat.setMaximumFractionDigits(2);
	}

	public static synchronized ShoppingBasket getInstance()
	{
		if (instance == null)
		{
			instance = new ShoppingBasket();
		}
		return instance;
	}

	public static boolean isInitialized()
	{
		return instance != null;
	}

	// ------------------------------------------------------------------ listeners

	public void addShoppingBasketListener(ShoppingBasketListener listener)
	{
		synchronized (basketListeners)
		{
			basketListeners.add(listener);
		}
	}

	public void removeShoppingBasketListener(ShoppingBasketListener listener)
	{
		synchronized (basketListeners)
		{
			basketListeners.remove(listener);
		}
	}

	public void addTransactionListener(TransactionListener listener)
	{
		synchronized (transactionListeners)
		{
			transactionListeners.add(listener);
		}
	}

	/** Tells the basket listeners and the seat map, and (on the event thread) the tables. */
	private void fireChanged(Show show, List<Seat> seats)
	{
		ArrayList<ShoppingBasketListener> copy;
		synchronized (basketListeners)
		{
			copy = new ArrayList<ShoppingBasketListener>(basketListeners);
		}
		for (ShoppingBasketListener listener : copy)
		{
			listener.shoppingBasketChanged(show, seats);
		}
		if (show != null && seats.size() > 0 && SalModel.isInitialized())
		{
			SalModel.getInstance().fireSeatsChanged(show, seats);
		}
		if (SwingUtilities.isEventDispatchThread())
		{
			fireTableDataChanged();
		}
		else
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					fireTableDataChanged();
				}
			});
		}
	}

	private List<TransactionListener> getTransactionListeners()
	{
		synchronized (transactionListeners)
		{
			return new ArrayList<TransactionListener>(transactionListeners);
		}
	}

	// ------------------------------------------------------------------ table model

	public int getRowCount()
	{
		synchronized (rows)
		{
			return rows.size();
		}
	}

	public int getColumnCount()
	{
		return 8;
	}

	public Class<?> getColumnClass(int columnIndex)
	{
		return columnIndex == 0 ? Boolean.class : Object.class;
	}

	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		return columnIndex == 0;
	}

	public void setValueAt(Object value, int rowIndex, int columnIndex)
	{
		Entry entry = getEntry(rowIndex);
		if (columnIndex == 0 && entry != null)
		{
			entry.included = Boolean.TRUE.equals(value);
			fireChanged(entry.show, new ArrayList<Seat>());
		}
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		Entry entry = getEntry(rowIndex);
		if (entry == null)
		{
			return null;
		}
		switch (columnIndex)
		{
			case 0:
				return entry.included;
			case 1:
				return entry.show.getTittel();
			case 2:
				return entry.show.getDato();
			case 3:
				return entry.show.getStartDateTime();
			case 4:
				return getSeatLocation(entry.show, getSeats(entry));
			case 5:
				return entry.category.getTekst();
			case 6:
				return getAntall(rowIndex);
			default:
				return numberFormat.format(getPrice(rowIndex)) + ",-";
		}
	}

	public Entry getEntry(int row)
	{
		synchronized (rows)
		{
			return row >= 0 && row < rows.size() ? rows.get(row) : null;
		}
	}

	private List<Seat> getSeats(Entry entry)
	{
		synchronized (rows)
		{
			return new ArrayList<Seat>(entry.seats);
		}
	}

	public int getAntall(int row)
	{
		Entry entry = getEntry(row);
		synchronized (rows)
		{
			return entry == null ? 0 : entry.getAntall();
		}
	}

	/** The number of tickets of the category in the basket. */
	public int getAntall(Category category)
	{
		int antall = 0;
		synchronized (rows)
		{
			for (Entry entry : rows)
			{
				if (entry.category.equals(category))
				{
					antall += entry.getAntall();
				}
			}
		}
		return antall;
	}

	public Category getCategory(int row)
	{
		Entry entry = getEntry(row);
		return entry == null ? null : entry.category;
	}

	public Show getShow(int row)
	{
		Entry entry = getEntry(row);
		return entry == null ? null : entry.show;
	}

	public double getPrice(int row)
	{
		Entry entry = getEntry(row);
		return entry == null ? 0 : entry.category.getPrice() * getAntall(row);
	}

	public boolean isIncluded(int row)
	{
		Entry entry = getEntry(row);
		return entry != null && entry.included;
	}

	public boolean isReserved(int row)
	{
		Entry entry = getEntry(row);
		return entry != null && entry.reservation != null;
	}

	/** Includes every row again (after the included ones were reserved). */
	public void resetIncluded()
	{
		synchronized (rows)
		{
			for (Entry entry : rows)
			{
				entry.included = true;
			}
		}
		fireChanged(null, new ArrayList<Seat>());
	}

	public boolean hasIncludedEntries()
	{
		synchronized (rows)
		{
			for (Entry entry : rows)
			{
				if (entry.included)
				{
					return true;
				}
			}
		}
		return false;
	}

	/** Every row has tickets, and every category has at least its minimum. */
	public boolean isValid()
	{
		synchronized (rows)
		{
			for (Entry entry : rows)
			{
				if (entry.getAntall() <= 0 || getAntall(entry.category) < entry.category.getMinimum())
				{
					return false;
				}
			}
		}
		return true;
	}

	/** Every included row not reserved already belongs to a show that takes reservations. */
	public boolean canReservate()
	{
		synchronized (rows)
		{
			for (Entry entry : rows)
			{
				if (entry.included && entry.reservation == null && !entry.show.isReservations())
				{
					return false;
				}
			}
		}
		return true;
	}

	/** False while seats are being locked, when the basket is about to change. */
	public boolean isSeatsLocked()
	{
		return !locking;
	}

	public List<Show> getShows()
	{
		LinkedHashSet<Show> shows = new LinkedHashSet<Show>();
		synchronized (rows)
		{
			for (Entry entry : rows)
			{
				shows.add(entry.show);
			}
		}
		return new ArrayList<Show>(shows);
	}

	// ------------------------------------------------------------------ selection (ShoppingBasketGUI)

	/** The rows selected in the basket table; their seats are drawn as selected. */
	public void setSelectedRows(int[] selected)
	{
		ArrayList<Seat> changed = new ArrayList<Seat>();
		Show show = null;
		synchronized (rows)
		{
			for (int row : selectedRows)
			{
				if (row < rows.size())
				{
					changed.addAll(rows.get(row).seats);
				}
			}
			selectedRows = selected.clone();
			for (int row : selectedRows)
			{
				if (row < rows.size())
				{
					changed.addAll(rows.get(row).seats);
					show = rows.get(row).show;
				}
			}
		}
		if (show != null && SalModel.isInitialized())
		{
			SalModel.getInstance().fireSeatsChanged(show, changed);
		}
	}

	/** The show of the selected row, else of the last row, else null. */
	public Show getSelectedShow()
	{
		synchronized (rows)
		{
			if (selectedRows.length > 0 && selectedRows[0] < rows.size())
			{
				return rows.get(selectedRows[0]).show;
			}
			return rows.isEmpty() ? null : rows.get(rows.size() - 1).show;
		}
	}

	public boolean contains(Show show, Seat seat)
	{
		synchronized (rows)
		{
			for (Entry entry : rows)
			{
				if (entry.show.equals(show) && entry.seats.contains(seat))
				{
					return true;
				}
			}
		}
		return false;
	}

	public boolean isSelected(Show show, Seat seat)
	{
		synchronized (rows)
		{
			for (int row : selectedRows)
			{
				if (row < rows.size() && rows.get(row).show.equals(show) && rows.get(row).seats.contains(seat))
				{
					return true;
				}
			}
		}
		return false;
	}

	/** The seats of the list that are in the basket for the show. */
	public List<Seat> getActiveSeats(Show show, List<Seat> seats)
	{
		ArrayList<Seat> active = new ArrayList<Seat>();
		if (show != null && seats != null)
		{
			for (Seat seat : seats)
			{
				if (contains(show, seat))
				{
					active.add(seat);
				}
			}
		}
		return active;
	}

	/** The seats described by row, e.g. "Rad 3, Sete 5-8"; empty without seats. */
	public String getSeatLocation(Show show, List<Seat> seats)
	{
		if (show == null || seats == null || seats.isEmpty())
		{
			return "";
		}
		StringBuilder text = new StringBuilder();
		for (String line : SectionInternalModel.getInstance().buildDescriptions(seats))
		{
			text.append(text.length() > 0 ? "; " : "").append(line.startsWith(", ") ? line.substring(2) : line);
		}
		return text.toString();
	}

	// ------------------------------------------------------------------ filling the basket

	/** The first price category of the show. */
	private Category getDefaultCategory(Show show) throws Exception
	{
		List<Category> categories = InternalModel.getInstance().getCategories(show, false);
		if (categories == null || categories.isEmpty())
		{
			throw new Exception(String.format("%s har ingen priskategorier", show.getTittel()));
		}
		Collections.sort(categories);
		return categories.get(0);
	}

	private List<Entry> getOpenEntries(Show show)
	{
		ArrayList<Entry> list = new ArrayList<Entry>();
		synchronized (rows)
		{
			for (Entry entry : rows)
			{
				if (entry.show.equals(show) && entry.reservation == null)
				{
					list.add(entry);
				}
			}
		}
		return list;
	}

	private List<Seat> getOpenSeats(Show show)
	{
		ArrayList<Seat> seats = new ArrayList<Seat>();
		synchronized (rows)
		{
			for (Entry entry : getOpenEntries(show))
			{
				seats.addAll(entry.seats);
			}
		}
		return seats;
	}

	/**
	 * Makes the show's (not reserved) tickets antall: for a seated show the best free seats side
	 * by side, found again from the seats it already holds, and locked. 0 empties the show.
	 */
	public void update(Show show, int antall) throws Exception
	{
		if (show == null)
		{
			return;
		}
		synchronized (mutex)
		{
			locking = true;
			try
			{
				List<Entry> open = getOpenEntries(show);
				Category category = open.isEmpty() ? getDefaultCategory(show) : open.get(0).category;
				List<Seat> current = getOpenSeats(show);
				List<Seat> seats = new ArrayList<Seat>();
				if (show.hasSeats() && antall > 0)
				{
					seats = lockBest(show, antall, current, null);
				}
				ArrayList<Seat> released = new ArrayList<Seat>(current);
				released.removeAll(seats);
				release(show, released);
				synchronized (rows)
				{
					rows.removeAll(open);
					if (antall > 0)
					{
						Entry entry = new Entry(show, category);
						entry.seats.addAll(seats);
						entry.antall = antall;
						rows.add(entry);
					}
				}
				released.addAll(seats);
				fireChanged(show, released);
			}
			finally
			{
				locking = false;
			}
		}
	}

	public void update(Category category, int antall) throws Exception
	{
		update(category, antall, false);
	}

	/**
	 * Adds antall tickets of the category, or with absolute makes the category's (not reserved)
	 * tickets antall. Seats are the best free ones beside those of the show already held.
	 */
	public void update(Category category, int antall, boolean absolute) throws Exception
	{
		Show show = InternalModel.getInstance().getShow(category);
		if (show == null)
		{
			return;
		}
		synchronized (mutex)
		{
			locking = true;
			try
			{
				ArrayList<Entry> categoryEntries = new ArrayList<Entry>();
				int current = 0;
				for (Entry entry : getOpenEntries(show))
				{
					if (entry.category.equals(category))
					{
						categoryEntries.add(entry);
						current += entry.getAntall();
					}
				}
				int change = absolute ? antall - current : antall;
				ArrayList<Seat> changed = new ArrayList<Seat>();
				if (change > 0)
				{
					Entry entry = categoryEntries.isEmpty() ? new Entry(show, category) : categoryEntries.get(categoryEntries.size() - 1);
					List<Seat> seats = show.hasSeats() ? lockBest(show, change, null, getOpenSeats(show)) : new ArrayList<Seat>();
					synchronized (rows)
					{
						entry.seats.addAll(seats);
						entry.antall += change;
						if (!rows.contains(entry))
						{
							rows.add(entry);
						}
					}
					changed.addAll(seats);
				}
				else if (change < 0)
				{
					int remove = -change;
					for (int i = categoryEntries.size() - 1; i >= 0 && remove > 0; i--)
					{
						Entry entry = categoryEntries.get(i);
						int n = Math.min(remove, entry.getAntall());
						synchronized (rows)
						{
							if (show.hasSeats())
							{
								List<Seat> last = new ArrayList<Seat>(entry.seats.subList(entry.seats.size() - n, entry.seats.size()));
								entry.seats.removeAll(last);
								changed.addAll(last);
							}
							entry.antall -= n;
							if (entry.getAntall() == 0)
							{
								rows.remove(entry);
							}
						}
						remove -= n;
					}
					release(show, changed);
				}
				fireChanged(show, changed);
			}
			finally
			{
				locking = false;
			}
		}
	}

	/**
	 * Puts free seats of the show's seat map into the basket, or takes them out when they are all
	 * in it already (picking on the seat map). New seats join the show's last row.
	 */
	public void toggleSeats(Show show, List<Seat> seats) throws Exception
	{
		if (show == null || seats == null || seats.isEmpty())
		{
			return;
		}
		synchronized (mutex)
		{
			List<Seat> active = getActiveSeats(show, seats);
			if (active.size() == seats.size())
			{
				removeSeats(show, active);
				return;
			}
			ArrayList<Seat> free = new ArrayList<Seat>(seats);
			free.removeAll(active);
			if (!SeatTransaction.lockSeats(free, show.getShowID(), SeatStatus.LOCKED, null))
			{
				SalModel.getInstance().reload(show);
				throw new Exception("Setet er ikke ledig");
			}
			SalModel.getInstance().setStatus(show, free, SeatStatus.LOCKED);
			List<Entry> open = getOpenEntries(show);
			synchronized (rows)
			{
				Entry entry = open.isEmpty() ? new Entry(show, getDefaultCategory(show)) : open.get(open.size() - 1);
				entry.seats.addAll(free);
				if (!rows.contains(entry))
				{
					rows.add(entry);
				}
			}
			fireChanged(show, free);
		}
	}

	private void removeSeats(Show show, List<Seat> seats) throws Exception
	{
		synchronized (rows)
		{
			for (Entry entry : getOpenEntries(show))
			{
				entry.seats.removeAll(seats);
				if (entry.seats.isEmpty())
				{
					rows.remove(entry);
				}
			}
		}
		release(show, seats);
		fireChanged(show, seats);
	}

	/**
	 * Moves the show's seats (all, or those of the selected rows) to the best free place of the
	 * given section.
	 */
	public void moveToSection(Section section, Show show, boolean moveAll)
	{
		if (section == null || show == null)
		{
			return;
		}
		synchronized (mutex)
		{
			try
			{
				List<Entry> entries = getOpenEntries(show);
				if (!moveAll)
				{
					ArrayList<Entry> selected = new ArrayList<Entry>();
					for (int row : selectedRows.clone())
					{
						Entry entry = getEntry(row);
						if (entries.contains(entry))
						{
							selected.add(entry);
						}
					}
					entries = selected;
				}
				for (Entry entry : entries)
				{
					List<Seat> old = getSeats(entry);
					if (old.isEmpty() || section.equals(SectionInternalModel.getInstance().getSection(old)))
					{
						continue;
					}
					List<Seat> seats = lockIn(show, section, old.size(), null, old);
					if (seats == null)
					{
						throw new Exception(String.format("Det er ikke %d ledige seter ved siden av hverandre i %s", old.size(), section.getDescription()));
					}
					replaceSeats(show, entry, old, seats);
				}
			}
			catch (Exception e)
			{
				GuiUtil.showError(e);
			}
		}
	}

	/**
	 * Moves the seats of the show's rows one seat sideways (dx) or one row back or forth (dy), to
	 * the nearest free place in that direction. Returns false when there is none.
	 */
	public boolean move(Show show, int dx, int dy) throws Exception
	{
		synchronized (mutex)
		{
			boolean moved = false;
			for (Entry entry : getOpenEntries(show))
			{
				List<Seat> old = getSeats(entry);
				if (old.isEmpty())
				{
					continue;
				}
				SeatGroup group = SectionInternalModel.getInstance().getGroup(old.get(0));
				Section section = SectionInternalModel.getInstance().getSection(old.get(0));
				List<SeatGroup> groups = getGroups(section);
				int g = groups.indexOf(group) + dy;
				if (group == null || g < 0 || g >= groups.size())
				{
					continue;
				}
				List<Seat> row = SectionInternalModel.getInstance().getSeats(groups.get(g));
				int start = dy == 0 ? row.indexOf(old.get(0)) + dx : Math.min(SectionInternalModel.getInstance().getSeats(group).indexOf(old.get(0)), row.size() - old.size());
				List<Seat> seats = null;
				for (int i = Math.max(start, 0); seats == null && i >= 0 && i + old.size() <= row.size(); i += dx < 0 ? -1 : 1)
				{
					List<Seat> candidate = row.subList(i, i + old.size());
					if (isFree(show, candidate, old))
					{
						seats = new ArrayList<Seat>(candidate);
					}
				}
				if (seats != null && lock(show, seats, old))
				{
					replaceSeats(show, entry, old, seats);
					moved = true;
				}
			}
			return moved;
		}
	}

	private boolean isFree(Show show, List<Seat> seats, List<Seat> own)
	{
		for (Seat seat : seats)
		{
			if (!own.contains(seat) && SalModel.getInstance().getStatus(show, seat) != SeatStatus.AVAILABLE)
			{
				return false;
			}
		}
		return true;
	}

	private void replaceSeats(Show show, Entry entry, List<Seat> old, List<Seat> seats) throws Exception
	{
		ArrayList<Seat> released = new ArrayList<Seat>(old);
		released.removeAll(seats);
		synchronized (rows)
		{
			entry.seats.clear();
			entry.seats.addAll(seats);
		}
		release(show, released);
		released.addAll(seats);
		fireChanged(show, released);
	}

	/** Locks the seats not already held (own); false when one of them is not free any more. */
	private boolean lock(Show show, List<Seat> seats, List<Seat> own) throws Exception
	{
		ArrayList<Seat> toLock = new ArrayList<Seat>(seats);
		if (own != null)
		{
			toLock.removeAll(own);
		}
		if (!SeatTransaction.lockSeats(toLock, show.getShowID(), SeatStatus.LOCKED, null))
		{
			return false;
		}
		SalModel.getInstance().setStatus(show, toLock, SeatStatus.LOCKED);
		return true;
	}

	private void release(Show show, List<Seat> seats) throws Exception
	{
		if (!seats.isEmpty())
		{
			SeatTransaction.unlockSeats(seats, show.getShowID(), null, true);
			SalModel.getInstance().setStatus(show, seats, SeatStatus.AVAILABLE);
		}
	}

	/**
	 * Finds and locks the best antall seats of the show, section by section in priority order. A
	 * seat taken by another sale meanwhile makes it look again, at most three times.
	 */
	private List<Seat> lockBest(Show show, int antall, List<Seat> own, List<Seat> skip) throws Exception
	{
		for (int attempt = 0; attempt < 3; attempt++)
		{
			SalModel.getInstance().reload(show);
			SalVersjon salVersjon = SectionInternalModel.getInstance().getSalVersjon(show);
			List<Seat> seats = null;
			for (Section section : SectionInternalModel.getInstance().getSections(salVersjon))
			{
				seats = find(show, section, antall, own, skip);
				if (seats != null)
				{
					break;
				}
			}
			if (seats == null)
			{
				seats = findSpread(show, salVersjon, antall, own, skip);
			}
			if (seats == null)
			{
				throw new Exception(String.format("Det er ikke %d ledige seter p\u00e5 %s", antall, show.getTittel()));
			}
			if (lock(show, seats, own))
			{
				return seats;
			}
		}
		throw new Exception("Setene ble tatt av et annet salg, pr\u00f8v igjen");
	}

	/** Finds and locks antall seats side by side in the section, or returns null. */
	private List<Seat> lockIn(Show show, Section section, int antall, List<Seat> own, List<Seat> skip) throws Exception
	{
		SalModel.getInstance().reload(show);
		List<Seat> seats = find(show, section, antall, own, skip);
		return seats != null && lock(show, seats, own) ? seats : null;
	}

	private List<Seat> find(Show show, Section section, int antall, List<Seat> own, List<Seat> skip)
	{
		SelectionPolicy policy = getPolicy(section);
		for (SeatGroup group : getGroups(section))
		{
			List<Seat> seats = policy.tryToSelect(show, antall, group, 0, own, skip, false);
			if (seats != null)
			{
				return seats;
			}
		}
		return null;
	}

	/** With no row holding them all, the seats are taken from the best rows, block by block. */
	private List<Seat> findSpread(Show show, SalVersjon salVersjon, int antall, List<Seat> own, List<Seat> skip)
	{
		ArrayList<Seat> taken = new ArrayList<Seat>();
		ArrayList<Seat> skipped = new ArrayList<Seat>();
		if (skip != null)
		{
			skipped.addAll(skip);
		}
		for (Section section : SectionInternalModel.getInstance().getSections(salVersjon))
		{
			for (SeatGroup group : getGroups(section))
			{
				SeatSelectionUtil util = new SeatSelectionUtil(show, group, own, skipped);
				for (Map.Entry<Integer, Integer> run : util.getAvailableIndexes(1).entrySet())
				{
					List<Seat> seats = util.getSeats(run.getKey(), Math.min(run.getValue(), antall - taken.size()));
					taken.addAll(seats);
					skipped.addAll(seats);
					if (taken.size() == antall)
					{
						return taken;
					}
				}
			}
		}
		return null;
	}

	private List<SeatGroup> getGroups(Section section)
	{
		List<SeatGroup> groups = section == null ? null : SectionInternalModel.getInstance().getGroups(section);
		ArrayList<SeatGroup> sorted = groups == null ? new ArrayList<SeatGroup>() : new ArrayList<SeatGroup>(groups);
		Collections.sort(sorted, new Comparator<SeatGroup>()
		{
			public int compare(SeatGroup g1, SeatGroup g2)
			{
				return g1.getPriority() != g2.getPriority() ? g1.getPriority() - g2.getPriority() : g1.compareTo(g2);
			}
		});
		return sorted;
	}

	/** The section's policy (a class name in Seksjon.selection_policy), centre first by default. */
	private SelectionPolicy getPolicy(Section section)
	{
		String name = section.getSelectionPolicy();
		if (name != null && name.trim().length() > 0)
		{
			try
			{
				return (SelectionPolicy) Class.forName(name.trim()).getDeclaredConstructor().newInstance();
			}
			catch (Exception e)
			{
				// An unknown policy falls back to the default.
			}
		}
		return new CenterSelectionPolicy();
	}

	// ------------------------------------------------------------------ editing rows

	/** Gives all the show's (not reserved) rows the category. */
	public void changeCategory(Show show, Category category)
	{
		for (Entry entry : getOpenEntries(show))
		{
			entry.category = category;
		}
		fireChanged(show, new ArrayList<Seat>());
	}

	/** Gives the row the category, if the category belongs to the row's show. */
	public void changeCategory(int row, Category category)
	{
		Entry entry = getEntry(row);
		if (entry != null && category != null && category.getShowID() == entry.show.getShowID())
		{
			entry.category = category;
			fireChanged(entry.show, new ArrayList<Seat>());
		}
	}

	/** Splits the selected row into rows of one ticket. */
	public void breakSelectedRow()
	{
		breakSelectedRow(1);
	}

	/** Splits the selected row into rows of size tickets (the last may hold fewer). */
	public void breakSelectedRow(int size)
	{
		Entry entry;
		synchronized (rows)
		{
			entry = selectedRows.length > 0 ? getEntry(selectedRows[0]) : null;
			if (entry == null || size < 1 || entry.getAntall() <= size)
			{
				return;
			}
			int index = rows.indexOf(entry);
			ArrayList<Entry> parts = new ArrayList<Entry>();
			for (int start = 0; start < entry.getAntall(); start += size)
			{
				Entry part = entry.split();
				int end = Math.min(start + size, entry.getAntall());
				if (entry.show.hasSeats())
				{
					part.seats.addAll(entry.seats.subList(start, end));
					for (ReservationDetail detail : entry.details)
					{
						if (part.seats.contains(new Seat(detail.getSeatID(), 0, 0, 0)))
						{
							part.details.add(detail);
						}
					}
				}
				else
				{
					part.details.addAll(entry.details.subList(Math.min(start, entry.details.size()), Math.min(end, entry.details.size())));
				}
				part.antall = end - start;
				parts.add(part);
			}
			rows.remove(index);
			rows.addAll(index, parts);
		}
		fireChanged(entry.show, new ArrayList<Seat>());
	}

	/** All the rows are of one show and category, and all or none of them reserved. */
	public boolean isSameCategory(int[] selected)
	{
		Entry first = selected.length > 0 ? getEntry(selected[0]) : null;
		for (int row : selected)
		{
			Entry entry = getEntry(row);
			if (first == null || entry == null || !entry.category.equals(first.category) || entry.reservation != first.reservation)
			{
				return false;
			}
		}
		return first != null;
	}

	/** Joins the rows into the first of them. */
	public void join(int[] selected)
	{
		if (!isSameCategory(selected))
		{
			return;
		}
		Entry first = getEntry(selected[0]);
		synchronized (rows)
		{
			ArrayList<Entry> others = new ArrayList<Entry>();
			for (int i = 1; i < selected.length; i++)
			{
				Entry entry = rows.get(selected[i]);
				first.seats.addAll(entry.seats);
				first.antall += entry.antall;
				first.details.addAll(entry.details);
				others.add(entry);
			}
			rows.removeAll(others);
			selectedRows = new int[0];
		}
		fireChanged(first.show, new ArrayList<Seat>());
	}

	/** Takes the rows out of the basket, releasing their seats (reserved seats stay reserved). */
	public void deleteRows(int[] selected)
	{
		ArrayList<Entry> entries = new ArrayList<Entry>();
		for (int row : selected)
		{
			Entry entry = getEntry(row);
			if (entry != null)
			{
				entries.add(entry);
			}
		}
		remove(entries, false);
	}

	/** Empties the basket and releases its seats. */
	public void deleteAllRows()
	{
		deleteAllRows(false);
	}

	/**
	 * Empties the basket. sold: the seats were sold or reserved and are left as they are; otherwise
	 * locked seats are released.
	 */
	public void deleteAllRows(boolean sold)
	{
		ArrayList<Entry> entries;
		synchronized (rows)
		{
			entries = new ArrayList<Entry>(rows);
		}
		remove(entries, sold);
		synchronized (rows)
		{
			reservation = null;
		}
	}

	private void remove(List<Entry> entries, boolean sold)
	{
		synchronized (mutex)
		{
			synchronized (rows)
			{
				rows.removeAll(entries);
				selectedRows = new int[0];
			}
			for (Show show : showsOf(entries))
			{
				ArrayList<Seat> seats = new ArrayList<Seat>();
				for (Entry entry : entries)
				{
					if (entry.show.equals(show))
					{
						seats.addAll(entry.seats);
						if (!sold && entry.reservation == null)
						{
							try
							{
								release(show, entry.seats);
							}
							catch (Exception e)
							{
								com.dx.common.ExceptionHandler.handle(e);
							}
						}
					}
				}
				fireChanged(show, seats);
			}
			if (entries.isEmpty())
			{
				fireChanged(null, new ArrayList<Seat>());
			}
		}
	}

	private static List<Show> showsOf(List<Entry> entries)
	{
		LinkedHashSet<Show> shows = new LinkedHashSet<Show>();
		for (Entry entry : entries)
		{
			shows.add(entry.show);
		}
		return new ArrayList<Show>(shows);
	}

	// ------------------------------------------------------------------ selling

	public void setCustomer(Kunde customer)
	{
		this.customer = customer;
	}

	public void setSendEmail(boolean sendEmail)
	{
		this.sendEmail = sendEmail;
	}

	public SaleTransaction getLastTransaction()
	{
		return lastTransaction;
	}

	public List<Show> getLastTransactionShows()
	{
		return new ArrayList<Show>(lastShows);
	}

	/** There are enough free tickets of the show for antall more (unseated counting). */
	public static boolean verifyAntall(Show show, int antall) throws DatabaseException
	{
		if (Database.isEmpty("select fsa_id from ixshow_sale where ixshow_id = ?", show.getShowID()))
		{
			return true;
		}
		int free = Database.count("select totalt_antall_for_salg - solgt_antall - reservert_antall from ixshow_sale where ixshow_id = ?", show.getShowID());
		return free >= antall;
	}

	/**
	 * Sells the included rows: one eb_transaksjoner row paid with the current payment method,
	 * then a ticket per seat or count, the seats SOLD, the counters moved and the tickets printed
	 * (marked used instead when door sale, setting "dorsalg", is on). A payment that is called
	 * off (the card terminal cancels) sells nothing and leaves the basket as it was.
	 */
	public void doTransaction() throws Exception
	{
		doTransaction(PaymentManager.getInstance().getCurrentPaymentMethod());
	}

	/** Sells the included rows, paid with the given method. */
	public void doTransaction(PaymentMethod method) throws Exception
	{
		synchronized (mutex)
		{
			ArrayList<Entry> entries = new ArrayList<Entry>();
			synchronized (rows)
			{
				for (Entry entry : rows)
				{
					if (entry.included)
					{
						entries.add(entry);
					}
				}
			}
			if (entries.isEmpty())
			{
				return;
			}
			if (!register(entries))
			{
				return;
			}
			double total = 0;
			int count = 0;
			LinkedHashMap<Show, Integer> perShow = new LinkedHashMap<Show, Integer>();
			for (Entry entry : entries)
			{
				total += entry.category.getPrice() * entry.getAntall();
				count += entry.getAntall();
				Integer n = perShow.get(entry.show);
				perShow.put(entry.show, (n == null ? 0 : n) + entry.getAntall());
			}
			for (Map.Entry<Show, Integer> e : perShow.entrySet())
			{
				if (!e.getKey().hasSeats() && !verifyAntall(e.getKey(), e.getValue() - reservedCount(entries, e.getKey())))
				{
					throw new Exception(String.format("Det er ikke nok ledige billetter igjen p\u00e5 %s", e.getKey().getTittel()));
				}
			}
			if (method instanceof CreditPayment && customer == null)
			{
				throw new Exception("Velg kunde for kredittsalg");
			}
			SaleTransaction transaction = PaymentManager.getInstance().createTransaction(method, total, count);
			if (transaction == null)
			{
				return;
			}
			ArrayList<TicketVar> tickets = new ArrayList<TicketVar>();
			ArrayList<PurchaseItem> items = new ArrayList<PurchaseItem>();
			ArrayList<Entry> sold = new ArrayList<Entry>();
			try
			{
				createTickets(entries, transaction, tickets, items);
				for (Entry entry : entries)
				{
					if (!entry.seats.isEmpty() && !SeatTransaction.lockSeats(entry.seats, entry.show.getShowID(), SeatStatus.SOLD, null,
							entry.reservation == null ? SeatStatus.LOCKED : SeatStatus.RESERVED))
					{
						throw new Exception(String.format("Setene p\u00e5 %s er ikke lenger holdt av for dette salget", entry.show.getTittel()));
					}
					sold.add(entry);
				}
			}
			catch (Exception e)
			{
				undo(transaction, tickets, items, sold);
				throw e;
			}
			for (Entry entry : entries)
			{
				for (ReservationDetail detail : entry.details)
				{
					detail.setUsed(new Date());
					detail.save();
				}
				if (entry.reservation != null)
				{
					entry.show.updateReservertAntall(-entry.getAntall());
				}
			}
			for (Map.Entry<Show, Integer> e : perShow.entrySet())
			{
				e.getKey().updateSolgtAntall(e.getValue());
			}
			InternalModel.getInstance().reloadShows(new ArrayList<Show>(perShow.keySet()));
			lastTransaction = transaction;
			lastTickets = tickets;
			lastShows = new ArrayList<Show>(perShow.keySet());
			customer = null;
			sendEmail = false;
			remove(entries, true);
			synchronized (rows)
			{
				// The reservation leaves the basket with the last of its rows.
				boolean left = false;
				for (Entry entry : rows)
				{
					left |= entry.reservation != null;
				}
				if (!left)
				{
					reservation = null;
				}
			}
			for (Entry entry : entries)
			{
				SalModel.getInstance().setStatus(entry.show, entry.seats, SeatStatus.SOLD);
			}
			// Door sale lets the tickets in before the listeners hear that the sale is done.
			boolean doorSale = Settings.getInstance().getValueAsBoolean("dorsalg", false);
			if (doorSale)
			{
				for (TicketVar ticket : tickets)
				{
					ticket.setUsed(true);
					ticket.save();
				}
			}
			for (TransactionListener listener : getTransactionListeners())
			{
				listener.transactionCompleted((int) total);
			}
			if (!doorSale)
			{
				try
				{
					PrinterManager.getInstance().getPrinter().print(tickets);
				}
				catch (Exception e)
				{
					throw new Exception("Salget er registrert, men billettene ble ikke skrevet ut. " + PrinterManager.getInstance().createErrorMessage(e), e);
				}
			}
		}
	}

	private static int reservedCount(List<Entry> entries, Show show)
	{
		int n = 0;
		for (Entry entry : entries)
		{
			if (entry.show.equals(show) && entry.reservation != null)
			{
				n += entry.getAntall();
			}
		}
		return n;
	}

	/** Replaces the row by rows of one ticket each (in the basket too) and returns them. */
	private List<Entry> splitToSingles(Entry entry)
	{
		ArrayList<Entry> parts = new ArrayList<Entry>();
		synchronized (rows)
		{
			for (int i = 0; i < entry.getAntall(); i++)
			{
				Entry part = entry.split();
				if (entry.show.hasSeats())
				{
					part.seats.add(entry.seats.get(i));
				}
				ReservationDetail detail = findDetail(entry, part.seats.isEmpty() ? null : part.seats.get(0), i);
				if (detail != null)
				{
					part.details.add(detail);
				}
				part.antall = 1;
				parts.add(part);
			}
			int index = rows.indexOf(entry);
			if (index >= 0)
			{
				rows.remove(index);
				rows.addAll(index, parts);
			}
		}
		return parts;
	}

	/** Splits every row into rows of one ticket, keeping their order. */
	public void splitRows()
	{
		ArrayList<Entry> entries;
		synchronized (rows)
		{
			entries = new ArrayList<Entry>(rows);
			selectedRows = new int[0];
		}
		for (Entry entry : entries)
		{
			splitToSingles(entry);
		}
		fireChanged(null, new ArrayList<Seat>());
	}

	/** Participant registration for shows that ask for it; false when the seller cancels. */
	private boolean register(List<Entry> entries)
	{
		ArrayList<Entry> toRegister = new ArrayList<Entry>();
		for (Entry entry : entries)
		{
			if (entry.show.hasRegistration())
			{
				toRegister.add(entry);
			}
		}
		if (toRegister.isEmpty())
		{
			return true;
		}
		// Every ticket gets a row of its own, so each participant is named.
		synchronized (rows)
		{
			for (Entry entry : toRegister)
			{
				List<Entry> parts = splitToSingles(entry);
				int index = entries.indexOf(entry);
				entries.remove(index);
				entries.addAll(index, parts);
			}
			toRegister.clear();
			for (Entry entry : entries)
			{
				if (entry.show.hasRegistration())
				{
					toRegister.add(entry);
				}
			}
		}
		fireChanged(null, new ArrayList<Seat>());
		return new RegistrationDialog(toRegister).display();
	}

	private void createTickets(List<Entry> entries, SaleTransaction transaction, List<TicketVar> tickets, List<PurchaseItem> items) throws Exception
	{
		AccessToken token = Connection.getInstance().getAccessToken();
		long partnerID = Connection.getInstance().getPartner().getPartnerID();
		LinkedHashMap<Category, PurchaseItem> itemMap = new LinkedHashMap<Category, PurchaseItem>();
		for (Entry entry : entries)
		{
			PurchaseItem item = itemMap.get(entry.category);
			if (item == null)
			{
				item = DataObject.create(PurchaseItem.class);
				item.setShowID(entry.show.getShowID());
				item.setText(entry.category.getTekst());
				item.setItemPriceInt(Math.round(entry.category.getPrice() * 100));
				item.setPriceCategoryID(entry.category.getStandardPriceID());
				if (transaction.getPurchase() != null)
				{
					item.setPurchaseID(transaction.getPurchase().getId());
				}
				itemMap.put(entry.category, item);
				items.add(item);
			}
			item.setCount(item.getCount() + entry.getAntall());
			item.save();
			for (int i = 0; i < entry.getAntall(); i++)
			{
				Seat seat = entry.show.hasSeats() ? entry.seats.get(i) : null;
				ReservationDetail detail = findDetail(entry, seat, i);
				TicketVar ticket = new TicketVar(entry.show, entry.category, token.getUserID(), seat, entry.name, entry.phone, entry.email,
						detail, transaction, customer);
				ticket.create(partnerID, token.getLocationPos());
				ticket.setCashRegisterNumber(CashRegisterManager.getInstance().getCashRegisterNumber());
				ticket.setPurchaseItemID(item.getID());
				if (entry.supplier != null)
				{
					ticket.setSupplierID(entry.supplier.getId());
				}
				ticket.save();
				tickets.add(ticket);
			}
		}
	}

	private static ReservationDetail findDetail(Entry entry, Seat seat, int index)
	{
		for (ReservationDetail detail : entry.details)
		{
			if (seat != null && detail.getSeatID() == seat.getId())
			{
				return detail;
			}
		}
		return seat == null && index < entry.details.size() ? entry.details.get(index) : null;
	}

	/** Takes back a sale that failed before it was complete. */
	private void undo(SaleTransaction transaction, List<TicketVar> tickets, List<PurchaseItem> items, List<Entry> sold)
	{
		try
		{
			for (Entry entry : sold)
			{
				SeatTransaction.lockSeats(entry.seats, entry.show.getShowID(), entry.reservation == null ? SeatStatus.LOCKED : SeatStatus.RESERVED, null, SeatStatus.SOLD);
			}
			for (TicketVar ticket : tickets)
			{
				ticket.delete();
			}
			for (PurchaseItem item : items)
			{
				item.createCreditItem();
			}
			PaymentManager.getInstance().refundTransaction(transaction, tickets.size());
		}
		catch (Exception e)
		{
			com.dx.common.ExceptionHandler.handle(e);
		}
	}

	/**
	 * Undoes the last sale of this machine: its tickets are annulled (a reversing row each), the
	 * payment refunded with the same method, the seats made free and the counters moved back.
	 */
	public void rollbackLastTransaction() throws Exception
	{
		synchronized (mutex)
		{
			if (lastTransaction == null)
			{
				throw new Exception("Det er ingen siste transaksjon \u00e5 angre");
			}
			AccessToken token = Connection.getInstance().getAccessToken();
			SaleTransaction refund = PaymentManager.getInstance().refundTransaction(lastTransaction, lastTickets.size());
			LinkedHashMap<Long, List<Seat>> seats = new LinkedHashMap<Long, List<Seat>>();
			LinkedHashMap<Long, Integer> counts = new LinkedHashMap<Long, Integer>();
			for (TicketVar ticket : lastTickets)
			{
				ticket.setStatus("A");
				ticket.save();
				TicketVar reversal = new TicketVar(ticket, token.getUserID(), refund);
				reversal.create(Connection.getInstance().getPartner().getPartnerID(), token.getLocationPos());
				if (ticket.getPurchaseItemID() > 0)
				{
					Database.execute("update purchase_item set count = count - 1 where id = ?", ticket.getPurchaseItemID());
				}
				Integer n = counts.get(ticket.getShowID());
				counts.put(ticket.getShowID(), (n == null ? 0 : n) + 1);
				if (ticket.getSeatID() > 0)
				{
					List<Seat> list = seats.get(ticket.getShowID());
					if (list == null)
					{
						list = new ArrayList<Seat>();
						seats.put(ticket.getShowID(), list);
					}
					Seat seat = SectionInternalModel.getInstance().getSeat(ticket.getSeatID());
					list.add(seat != null ? seat : new Seat(ticket.getSeatID(), 0, 0, 0));
				}
			}
			for (Show show : lastShows)
			{
				List<Seat> list = seats.get(show.getShowID());
				if (list != null)
				{
					SeatTransaction.lockSeats(list, show.getShowID(), SeatStatus.AVAILABLE, null, SeatStatus.SOLD);
					SalModel.getInstance().setStatus(show, list, SeatStatus.AVAILABLE);
				}
				Integer n = counts.get(show.getShowID());
				if (n != null)
				{
					show.updateSolgtAntall(-n);
				}
			}
			lastTransaction = null;
			lastTickets = new ArrayList<TicketVar>();
			for (TransactionListener listener : getTransactionListeners())
			{
				listener.transactionRolledBack();
			}
		}
	}

	// ------------------------------------------------------------------ reservations

	public Reservation getReservation()
	{
		return reservation;
	}

	/**
	 * Reserves the included rows not reserved already for the reservation: their seats become
	 * RESERVED, a reservasjon_detaljer row is written per ticket, and the rows leave the basket.
	 * When a row's seats are no longer held, the rows reserved before it still leave the basket,
	 * and the rest stay.
	 */
	public void reserve(Reservation reservation) throws Exception
	{
		synchronized (mutex)
		{
			ArrayList<Entry> entries = new ArrayList<Entry>();
			synchronized (rows)
			{
				for (Entry entry : rows)
				{
					if (entry.included && entry.reservation == null)
					{
						entries.add(entry);
					}
				}
			}
			Exception lapsed = null;
			for (Entry entry : entries)
			{
				if (!entry.seats.isEmpty() && !SeatTransaction.lockSeats(entry.seats, entry.show.getShowID(), SeatStatus.RESERVED, null, SeatStatus.LOCKED))
				{
					lapsed = new Exception(String.format("Setene p\u00e5 %s er ikke lenger holdt av", entry.show.getTittel()));
					entries.subList(entries.indexOf(entry), entries.size()).clear();
					break;
				}
				for (int i = 0; i < entry.getAntall(); i++)
				{
					long seatID = entry.show.hasSeats() ? entry.seats.get(i).getId() : -1;
					DataObject.create(ReservationDetail.class, entry.show.getShowID(), entry.category.getPriceID(), seatID, reservation.getId());
				}
				entry.show.updateReservertAntall(entry.getAntall());
			}
			remove(entries, true);
			for (Entry entry : entries)
			{
				SalModel.getInstance().setStatus(entry.show, entry.seats, SeatStatus.RESERVED);
			}
			if (lapsed != null)
			{
				throw lapsed;
			}
		}
	}

	/** Puts the open tickets of a reservation in the basket, to be sold. */
	public void loadReservation(Reservation reservation) throws DatabaseException
	{
		List<ReservationDetail> details = DataObject.load(ReservationDetail.class,
				"select * from reservasjon_detaljer where reservasjon_id = ? and brukt is null and deleted is null " +
				"and (dropped is null or dropped = false) and (cleared is null or cleared = false) order by show_id, price_id, seat_id",
				reservation.getId());
		if (details.isEmpty())
		{
			throw new DatabaseException(String.format("Reservasjon %d har ingen billetter igjen", reservation.getReservationNumber()));
		}
		ArrayList<Show> shows = new ArrayList<Show>();
		synchronized (rows)
		{
			Entry entry = null;
			for (ReservationDetail detail : details)
			{
				Show show = InternalModel.getInstance().getShow(detail.getShowID());
				Category category = InternalModel.getInstance().getCategory(detail.getCategoryID());
				if (show == null || category == null)
				{
					continue;
				}
				if (entry == null || !entry.show.equals(show) || !entry.category.equals(category))
				{
					entry = new Entry(show, category);
					entry.reservation = reservation;
					rows.add(entry);
					shows.add(show);
				}
				Seat seat = detail.getSeatID() > 0 ? SectionInternalModel.getInstance().getSeat(detail.getSeatID()) : null;
				if (seat != null)
				{
					entry.seats.add(seat);
				}
				entry.antall++;
				entry.details.add(detail);
			}
			this.reservation = reservation;
		}
		for (Show show : shows)
		{
			fireChanged(show, new ArrayList<Seat>());
		}
	}

	// ------------------------------------------------------------------ printing

	/** Prints the basket's seats as blank tickets (tickets to sell at the door later). */
	public void printEmpty() throws Exception
	{
		for (Show show : getShows())
		{
			List<Seat> seats = getOpenSeats(show);
			if (seats.isEmpty())
			{
				continue;
			}
			StringBuilder in = new StringBuilder();
			Object[] args = new Object[seats.size() + 1];
			args[0] = show.getShowID();
			for (int i = 0; i < seats.size(); i++)
			{
				in.append(i > 0 ? ", ?" : "?");
				args[i + 1] = seats.get(i).getId();
			}
			List<NotSoldSeatPrintable> printables = DataObject.load(NotSoldSeatPrintable.class,
					"select ixshow.frs_id, ixshow.tittel, ixshow.salversjon_id, ixshow.heading, ixshow.kl, ixshow.dato, ixshow.ferdig_dato, ixshow.ferdig_kl, " +
					"Sal.navn as salnavn, Seksjon.description as seksjonnavn, ixshow_sale.info_bsalg, Sete.id, Sete.number, Seatgroup.name as gruppenavn " +
					"from ixshow, salversjon, Seksjon, Sete, Seatgroup, ixshow_sale, Sal " +
					"where ixshow.frs_id = ? and ixshow.frs_id = ixshow_sale.ixshow_id and Sal.id = salversjon.sal_id " +
					"and ixshow.salversjon_id = salversjon.id and Seksjon.sal_versjon_id = salversjon.id and Seksjon.id = Sete.seksjon_id " +
					"and Sete.group_id = Seatgroup.id and Sete.id in (" + in + ") order by Seksjon.description, Seatgroup.name, Sete.number",
					args);
			PrinterManager.getInstance().getPrinter().print(printables);
		}
	}

}
