/*
 * Keeps a Swing table of people queued for sale, each row holding a person, a price category, a
 * check status and an optional school (supplier). Rows added by add or load start as CHECKING. A
 * Checker run through the ThreadPump marks each row OK or FAILED from the person's existing
 * tickets, and isValidForSale needs every row OK. doTransaction works on a snapshot of the rows in
 * a new thread: it creates the sale, one purchase item per price ID and one ticket per row, then
 * prints, updates the sale count and notifies listeners. Worker threads remove, restore and
 * refresh rows only through invokeLater.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.ThreadPump;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.PurchaseItem;
import com.dx.ebillett.models.SaleTransaction;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.printer.LPPrinter;
import com.dx.ebillett.printer.PrintException;
import com.dx.ebillett.printer.Printable;
import com.dx.ebillett.printer.Printer;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.ebillett.seats.PaymentManager;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.Supplier;
import com.dx.efestival.model.SupplierAlias;
import com.dx.gui.AbstractTableCellEditor;
import com.dx.gui.ComboRenderer;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXComboBox;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.DXTable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

public class TopTourShoppingBasket extends DXTable implements ChangePrintListener {

	/**
	 * Created on the first call to getInstance; the constructor is private.
	 */
	private static TopTourShoppingBasket instance;
	private Model model;
	/**
	 * When false, doTransaction marks each ticket used instead of printing it.
	 */
	private boolean printTickets = true;
	/**
	 * Each add hands a new Checker to this pump.
	 */
	private ThreadPump pump = new ThreadPump();
	private ArrayList<TopTourShoppingBasketListener> listeners = new ArrayList<TopTourShoppingBasketListener>();
	/**
	 * Stays null until getPrinter first runs with punch card printing selected.
	 */
	private Printer printer = null;

	@Override
	public void printingChanged(boolean printKlippekort) {
		// Closes whichever printer the new mode no longer uses: the LP printer when punch cards
		// are turned off, the manager's printer when they are turned on.
		if (!printKlippekort) {
			if (this.printer != null)
				this.printer.close();
		} else 
			PrinterManager.getInstance().getPrinter().close();
	}

	/**
	 * The renderer shows no icon for CHECKING, an error icon for FAILED and a check icon for OK.
	 */
	private enum EntryStatus { OK, FAILED, CHECKING };

	private TopTourShoppingBasket() {
		model = new Model();
		super.setModel(model);
		// The five columns are status icon, name, category, price and school, matching
		// Model.getValueAt; the header is hidden by showHeader.
		configureColumn(0, "", 20);
		configureColumn(1, "Navn", 200);
		configureColumn(2, "Kategori", 150);
		configureColumn(3, "", 80);
		configureColumn(4, "Skole", 150);
		
		super.setRenderer(new Renderer());
		super.setEditor(new Editor());
		super.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		ChangePrintAction cpa = GenericAction.loadAction(ChangePrintAction.class);
		cpa.addChangePrintListener(this);
		// Applies the current selection at once, so the unused printer is closed from the start
		// and not only after the first change.
		printingChanged(cpa.isSelected());
	}

	public static TopTourShoppingBasket getInstance() {
		if (instance == null)
			instance = new TopTourShoppingBasket();
		
		return instance;
	}

	public void addShoppingBasketListener(TopTourShoppingBasketListener listener) {
		listeners.add(listener);
	}
	
	public void removeShoppingBasketListener(TopTourShoppingBasketListener listener) {
		listeners.remove(listener);
	}
	
	private void fireTransactionCompleted(final int amount) {
		// Listeners are called on the event thread because doTransaction fires this from its
		// worker thread; iterating a copy lets a listener add or remove listeners during the
		// callback.
		SwingUtilities.invokeLater(() -> {
			for (TopTourShoppingBasketListener listener : new ArrayList<TopTourShoppingBasketListener>(listeners)) {
				listener.transactionCompleted(amount);
				listener.focusPersonTable();
			}
		});
	}
	
	/**
	 * The LP printer is built once, on first use, and reused; its layout file is resolved against
	 * the working directory. The other punch card prints of the counter (transfer, mass
	 * registration) go through it too, since only one printer object can hold the serial port.
	 */
	Printer getPrinter() {
		// In punch card mode every call closes the manager's printer before returning the LP
		// printer.
		if (GenericAction.loadAction(ChangePrintAction.class).isSelected()) {
			// The manager's printer is opened at login, which comes after this basket is made.
			PrinterManager.getInstance().getPrinter().close();
			if (printer == null) {
				printer = new LPPrinter();
				((LPPrinter)printer).setLayoutFile(new File("topptur.lay"));
			}
			return printer;
		}
		
		// In ticket mode the LP printer, if one exists, is left as it is.
		return PrinterManager.getInstance().getPrinter();
	}
	
	/**
	 * One basket row. The supplier fields are filled by load and by the school column editor;
	 * doTransaction writes only supplier and aliasID to the ticket.
	 */
	private class Entry {

		Person person;
		Category category;
		EntryStatus status = EntryStatus.CHECKING;
		Supplier supplier;
		Long supplierID;
		Long aliasID;
		public SupplierAlias alias;
		
		private Entry(Person person, Category category) {
			this.person = person;
			this.category = category;
		}
	}

	public Entry add(Person person, Category category) {
		// The entry is returned so load can fill its supplier and alias. Checker scans a copy of
		// the whole model for CHECKING rows, so one run can also cover rows added before it.
		Entry entry = new Entry(person, category);
		model.add(entry);
		this.pump.run(new Checker());
		return entry;
	}

	public void removeSelectedEntry() {
		if (super.getSelectedRow() >= 0)
			remove(super.getSelectedRow());
	}

	public void setSupplier(Long supplierID) {
		if (model.getRowCount() > 0) {
		}
	}

	/**
	 * Changes only the last row; does nothing on an empty basket.
	 */
	public void setAliasID(Long aliasID) {
		if (model.getRowCount() > 0)
			model.get(model.getRowCount() - 1).aliasID = aliasID;
	}

	/**
	 * Adds the category price of every row; an empty basket gives 0.
	 */
	public int getSum() {
		int sum = 0;
		for (int i = 0; i < model.getRowCount(); i++) {
			Entry entry = model.get(i);
			sum += entry.category.getPrice();
		}
		return sum;
	}

	public void removeEntry(int index) {
		model.remove(index);
	}

	public boolean isPrintTickets() {
		return printTickets;
	}

	public void setPrintTickets(boolean printTickets) {
		this.printTickets = printTickets;
	}

	@Override
	protected boolean showHeader() {
		return false;
	}

	@SuppressWarnings("unchecked")
	public void doTransaction() {
		
		// The worker reads this fixed copy while it removes rows from the live model on the event
		// thread.
		final ArrayList<Entry> entries = new ArrayList<Entry>(model.getData());
		
		Runnable runnable = new Runnable() {
			
			public void run() {
			
				// The loading page is disposed in the finally block, whatever the outcome.
				LoadingPage.getInstance().showLoading("Gjennomf\u00f8rer salg");

				// Both maps are keyed by standard price ID; when several rows share an ID, the
				// last category seen is the one kept.
				final HashMap<Long, Integer> categoryCountMap = new HashMap<Long, Integer>();
				HashMap<Long, Category> categoryMap = new HashMap<Long, Category>();
				ArrayList<TicketVar> tickets = new ArrayList<TicketVar>();
				SaleTransaction transaction = null;
				Show show = null;
				
				try {

					// The total is read from the live model, and no rows have been removed yet at
					// this point.
					transaction = PaymentManager.getInstance().createTransaction(getTotalAmount(), entries.size());
					show = TopTourShowManager.getInstance().getShow();

					// Create purchase items first
					for (int i = 0; i < entries.size(); i++) {
						Entry entry = entries.get(i);

						// Example: rows with price IDs 7, 7 and 9 give the count map {7: 2, 9: 1}.
						Integer categoryCount = categoryCountMap.get(entry.category.getStandardPriceID());
						if (categoryCount == null)
							categoryCountMap.put(entry.category.getStandardPriceID(), 1);
						else
							categoryCountMap.put(entry.category.getStandardPriceID(), categoryCount + 1);

						categoryMap.put(entry.category.getStandardPriceID(), entry.category);
					}

					Set<Long> standardPriceIds = categoryMap.keySet();
					HashMap<Long, PurchaseItem> purchaseItemMap = new HashMap<Long, PurchaseItem>();
					// One purchase item is saved per distinct price ID and holds the count of rows
					// at that price.
					for (Long standardPriceId : standardPriceIds) {
						
						Integer count = categoryCountMap.get(standardPriceId);
						Category category = categoryMap.get(standardPriceId);
						PurchaseItem purchaseItem = DataObject.create(PurchaseItem.class);
						// getSelectedShow and getShow return the same show in TopTourShowManager.
						purchaseItem.setShowID(TopTourShowManager.getInstance().getSelectedShow().getShowID());
						purchaseItem.setCount(count);
						purchaseItem.setText(category.getTekst());
						// The cast applies to the price before the multiplication, so a price of
						// 150.5 is stored as 15000.
						purchaseItem.setItemPriceInt((int)category.getPrice() * 100);
						purchaseItem.setPurchaseID(transaction.getPurchase().getId());
						purchaseItem.setPriceCategoryID(category.getStandardPriceID());
						purchaseItem.save();
						
						// Lets each ticket below find its purchase item by the price ID of its
						// category.
						purchaseItemMap.put(standardPriceId, purchaseItem);
					}
					
					// Then create all tickets, setting purchase item
					for (int i = 0; i < entries.size(); i++) {
	
						Entry entry = entries.get(i);
						// Each ticket is created with the partner ID, then saved again once the
						// purchase item ID is set.
						TicketVar ticket = new TicketVar(show, entry.category, Connection.getInstance().getAccessToken().getUserID());
						ticket.setName(entry.person.getName());
						ticket.setPersonID(entry.person.getId());
						ticket.setTransactionID(transaction.getID());
						ticket.create(Connection.getInstance().getPartner().getPartnerID(), 0);
						
						if (printTickets == false)
							ticket.setUsed(true);
						
						PurchaseItem purchaseItem = purchaseItemMap.get(entry.category.getStandardPriceID());
						ticket.setPurchaseItemID(purchaseItem.getID());
						ticket.save();
	
						// Only rows with a school chosen get the supplier and alias columns
						// written; aliasID may be null.
						if (entry.supplier != null)
							Database.execute("update ixshow_tickets set leverandor_id = ?, alias_id = ? where id = ?",
									new Object[] { entry.supplier.getId(), entry.aliasID, ticket.getID() });
	
						// The list stays in row order, and its size tells the error handlers how
						// many rows were ticketed.
						tickets.add(ticket);
	
						// Rows are processed in snapshot order, so row 0 is the entry just
						// ticketed. On a print failure, only the rows not yet ticketed stay in the
						// basket; a rollback puts the ticketed rows back.
						SwingUtilities.invokeLater(new Runnable() {
	
							@Override
							public void run() {
								model.remove(0);
							}
						});
					}
	
					// The sale count is updated after printing succeeds; a print failure counts
					// only the printed tickets.
					if (printTickets == true)
						print(tickets);
	
					// Update the sale count table
					Database.execute("update ixshow_sale set solgt_antall = solgt_antall + ? where ixshow_id = ?", new Object[] { tickets.size(), show.getShowID() });
					
					clear();
					// The transaction amount is truncated to an int for the listeners.
					fireTransactionCompleted((int) transaction.getAmount());
					
				} catch (DatabaseException e) {
					// rollback refunds the sale and deletes the listed tickets; restoreEntries
					// puts back the rows already removed. Example: with five rows and a failure
					// while saving the fourth ticket, three tickets are listed, so snapshot rows 0
					// to 2 are re-added.
					rollback(tickets, transaction);
					restoreEntries(entries, tickets.size());
					GuiUtil.showError(e);
					
				} catch (Exception e) {
					
					// Example: with 5 tickets and 2 not printed, indexes 4 and 3 are deleted and 3
					// is added to the sale count; this branch neither refunds nor restores rows.
					if (e instanceof PrintException) {
						PrintException pe = (PrintException) e;
						int notPrinted = pe.getNotPrinted();
						
						for (int i = tickets.size() - 1; i >= tickets.size() - notPrinted; i--) {
							try {
								tickets.get(i).delete();
							} catch (DatabaseException e1) {
								GuiUtil.showError(e1);
							}
						}
						
						int printed = tickets.size() - notPrinted;
						// The show is null if the failure came before getShow returned.
						if (printed > 0 && show != null) {
							try {
								Database.execute("update ixshow_sale set solgt_antall = solgt_antall + ? where ixshow_id = ?", new Object[] { printed, show.getShowID() });
							} catch (DatabaseException e1) {
								GuiUtil.showError(e1);
							}
						}
					} else {
						// Any other failure is undone the same way as a database error.
						rollback(tickets, transaction);
						restoreEntries(entries, tickets.size());
					}
					
					// The error is reported after cleanup on both paths.
					GuiUtil.showError(e);
				
				} finally {
					LoadingPage.getInstance().dispose();
				}
			}
		}; 

		// The sale runs off the event thread so the loading page stays responsive.
		new Thread(runnable).start();
	}

	/**
	 * Expects at least one ticket: the transaction and show are read from the first. In punch card
	 * mode the ticket rows of that transaction are reloaded with the person's data, marked used
	 * and wrapped as Klippekort; otherwise the tickets are printed as they are.
	 */
	private void print(ArrayList<TicketVar> tickets) throws Exception {
		ArrayList<Printable> toPrint = new ArrayList<Printable>();
		
		if (GenericAction.loadAction(ChangePrintAction.class).isSelected()) {
			
			long transID = tickets.get(0).getTransactionID();
			
			List<RegistrationTicket> registrationTickets = DataObject.load(RegistrationTicket.class, 
					"select person.id, person.fornavn, person.etternavn, person.adresse1, person.adresse2, " +
					"person.postnr, person.fodselsdato, ixshow.dato, ixshow_tickets.id as ixshow_ticket_id, " +
					"ixshow_tickets.ticket_id, ixshow_tickets.used " +
					"from ixshow_tickets, ixshow, person " +
					"where ixshow_tickets.person_id = person.id " +
					"and ixshow_tickets.show_id = ixshow.frs_id " +
					"and ixshow.frs_id = ? " +
					"and transaksjons_id = ?", new Object[] { tickets.get(0).getShowID(), transID });
			
			for (int i = 0; i < registrationTickets.size(); i++) {
				
				RegistrationTicket ticket = registrationTickets.get(i);
				ticket.use();
				toPrint.add(new Klippekort(ticket));
			}
			
		} else
			toPrint.addAll(tickets);
		
		getPrinter().print(toPrint);
	}
	
	/**
	 * Same sum as getSum, kept as a float.
	 */
	private float getTotalAmount() {
		float amount = 0;
		
		for (int i = 0; i < model.getRowCount(); i++) {
			
			Entry entry = model.get(i);
			amount += entry.category.getPrice();
		}
		
		return amount;
	}

	/**
	 * The refund and purchase item delete run only if the transaction was created. Each ticket
	 * delete is tried on its own, so one failure is shown and the rest still run.
	 */
	private void rollback(ArrayList<TicketVar> tickets, SaleTransaction transaction) {
		if (transaction != null) {
			try {
				PaymentManager.getInstance().refundTransaction(transaction, tickets.size());
				Database.execute("DELETE FROM purchase_item WHERE purchase_id = ?", new Object[]{transaction.getPurchase().getId()});
			} catch (Exception e) {
				GuiUtil.showError(e);
			}
		}
			
		for (int i = 0; i < tickets.size(); i++) {
			TicketVar ticketVar = tickets.get(i);
			try {
				ticketVar.delete();
			} catch (DatabaseException e) {
				GuiUtil.showError(e);
			}
		}
	}

	private void restoreEntries(List<Entry> entries, int count) {
		// The sublist is copied before being queued, so the event thread gets a fixed list of the
		// first count snapshot rows.
		final List<Entry> restored = new ArrayList<Entry>(entries.subList(0, count));
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				for (Entry restoredEntry : restored)
					model.add(restoredEntry);
			}
		});
	}

	private void clear(){
		
	}

	/**
	 * Compares with Person.equals across every row.
	 */
	public boolean contains(Person person) {
		for (int i = 0; i < model.getRowCount(); i++)
			if (model.get(i).person.equals(person))
				return true;
		return false;
	}

	public void removeLast() {
		if (model.getRowCount() > 0)
			model.remove(model.getRowCount() - 1);
	}

	public void load(Registration registration) throws DatabaseException {
		
		// All five queries are ordered by paamelding_detaljer.person_id, so index i in each list
		// refers to the same registration line; the loop below depends on the lists being the same
		// length.
		final List<Person> persons = DataObject.load(Person.class, "select person.* from person, paamelding_detaljer "
				+ "where paamelding_detaljer.paamelding_id = ? " + "and paamelding_detaljer.person_id = person.id "
				+ "order by paamelding_detaljer.person_id", new Object[] { registration.getId() });

		final List<Category> categories = DataObject.load(Category.class,
				"select ixshow_prices.* from ixshow_prices, paamelding_detaljer " + "where paamelding_detaljer.paamelding_id = ? "
						+ "and paamelding_detaljer.price_id = ixshow_prices.price_id "
						+ "order by paamelding_detaljer.person_id", new Object[] { registration.getId() });

		final List<RegistrationEntry> entries = DataObject.load(RegistrationEntry.class,
				"select * from paamelding_detaljer where paamelding_id = ? order by paamelding_detaljer.person_id", new Object[] { registration.getId() });

		// The left joins give one row per registration line even without a school; a missing match
		// comes back with a null name or alias.
		final List<Supplier> suppliers = DataObject
				.load(
						Supplier.class,
						"select paamelding_detaljer.paamelding_id, leverandor.* from paamelding_detaljer "
								+ "left join leverandor on paamelding_detaljer.leverandor_id = leverandor.id "
								+ "where paamelding_detaljer.paamelding_id = ? "
								+ "order by paamelding_detaljer.person_id",
						new Object[] { registration.getId() });

		final List<SupplierAlias> aliases = DataObject
				.load(
						SupplierAlias.class,
						"select paamelding_detaljer.paamelding_id, leverandor_alias.* from paamelding_detaljer "
								+ "left join leverandor_alias on paamelding_detaljer.alias_id = leverandor_alias.id "
								+ "where paamelding_detaljer.paamelding_id = ? "
								+ "order by paamelding_detaljer.person_id",
						new Object[] { registration.getId() });

		
		
		// The rows are added on the event thread, and each add queues a check.
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				for (int i = 0; i < persons.size(); i++) {
					Person person = persons.get(i);

					Entry entry = add(person, categories.get(i));
					entry.supplierID = entries.get(i).getSupplierID();
					entry.aliasID = entries.get(i).getAliasID();

					Supplier supplier = suppliers.get(i);
					// A null name means the left join found no supplier for this line.
					if (supplier.getName() != null)
						entry.supplier = supplier;
					SupplierAlias alias = aliases.get(i);

					if (alias.getAlias() != null)
						entry.alias = alias;
				}
			}
		});
	}

	/**
	 * Edits the school column with a combo of the partner's suppliers in the participant category.
	 * The list is loaded on connect and cleared on disconnect, and choosing an item ends editing
	 * at once, which commits the choice through Model.setValueAt.
	 */
	private class Editor extends AbstractTableCellEditor implements ConnectionListener, ActionListener {

		private DXComboBox cmb = new DXComboBox();

		private Editor() {
			Connection.getInstance().addConnectionListener(this);
			cmb.addActionListener(this);
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			return cmb;
		}

		@Override
		public Object getCellEditorValue() {
			return cmb.getSelectedItem();
		}

		@Override
		public boolean isCellEditable(EventObject anEvent) {
			return true;
		}

		@Override
		public boolean shouldSelectCell(EventObject anEvent) {
			// Returning false keeps a click that starts editing from changing the row selection.
			return false;
		}

		public void connect() throws Exception {
			cmb.setModel(new DXDataObjectComboModel(
					Supplier.class,
					"select leverandor.* from leverandor where partner_id = ? " + "and kategori_id = ? order by navn",
					new Object[] { Connection.getInstance().getPartner().getPartnerID(),
							TopTourConstants.DELTAKER_KATEGORI_ID }));
		}

		public void disconnect() {
			((DXDataObjectComboModel) cmb.getModel()).clear();
			((DXDataObjectComboModel) cmb.getModel()).release();
		}

		public String getDescription() {
			return "Skoler";
		}

		public void actionPerformed(ActionEvent e) {
			this.stopCellEditing();
		}
	}

	private class Renderer extends DefaultTableCellRenderer {

		private ComboRenderer cmb = new ComboRenderer();

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// The icon is reset first because this renderer is reused across cells.
			super.setIcon(null);
			if (column == 0) {
				super.setText("");
				EntryStatus status = (EntryStatus) value;
				switch (status) {
				case CHECKING:
					super.setIcon(null);
					break;
				case FAILED:
					super.setIcon(ImageLoader.loadImageIcon("dx", "error.png"));
					break;
				default:
					super.setIcon(ImageLoader.loadImageIcon("dx", "check.png"));
					break;
				}
			}

			// An empty school shows the prompt on the warning colour. Otherwise the combo takes
			// the background the superclass call just set, which reflects the selection.
			if (column == 4) {
				if (value == null) {
					cmb.setBackground(EditPersonPanel.WARNING_COLOR);
					cmb.setValue("Velg skole...");
				} else {
					cmb.setBackground(super.getBackground());
					cmb.setValue(value);
				}

				return cmb;
			}

			return this;
		}
	}

	public boolean isValidForSale() {
		// Any row still CHECKING blocks the sale, as does a FAILED one.
		return model.getRowCount() > 0 && model.isValid();
	}

	private class Model extends DXAbstractTableModel<Entry> {

		@Override
		public int getColumnCount() {
			return 5;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// Only column 4 is editable, so this always sets the school. Null clears the supplier
			// and sets supplierID to 0.
			Entry entry = data.get(rowIndex);
			if (aValue == null) {
				entry.supplier = null;
				entry.supplierID = 0L;
			} else {

				entry.supplier = (Supplier) aValue;
				entry.supplierID = ((Supplier) aValue).getId();
			}
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return columnIndex == 4;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Entry entry = data.get(rowIndex);

			switch (columnIndex) {
			case 0:
				return entry.status;
			case 1:
				return entry.person.getName();
			case 2:
				return entry.category.getTekst();
			case 3:
				return entry.category.getPrice();
			}

			// Column 4 shows the supplier if one is set, else the alias, which may be null and
			// then shows the prompt.
			if (entry.supplier == null)
				return entry.alias;
			else
				return entry.supplier;
		}

		public List<Entry> getData() {
			return data;
		}

		public boolean isValid() {

			// An empty model counts as valid here; isValidForSale rejects it separately.
			for (int i = 0; i < data.size(); i++) {
				Entry entry = data.get(i);
				if (entry.status != EntryStatus.OK)
					return false;
			}

			return true;
		}
	}

	private class Checker implements Runnable {

		/**
		 * Every CHECKING row becomes FAILED if the person already has a ticket for the show with a
		 * null status and a positive count. The status is written on the pump thread and the row
		 * is refreshed on the event thread. If the database fails, the remaining rows stay
		 * CHECKING and the sale stays blocked.
		 */
		public void run() {

			try {
				List<Entry> entries = model.copy();
				for (int i = 0; i < entries.size(); i++) {
					Entry entry = entries.get(i);
					if (entry.status == EntryStatus.CHECKING) {
						int count = Database.count("select count(*) from ixshow_tickets "
								+ "where show_id = ? and person_id = ? and status is null and antall > 0", 
								new Object[] { TopTourShowManager.getInstance().getShow().getShowID(), entry.person.getId() });

						entry.status = count > 0 ? EntryStatus.FAILED : EntryStatus.OK;

						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								model.update(entry);
							}
						});
					}
				}

			} catch (DatabaseException ex) {
				GuiUtil.showError(ex);
			}

		}
	}
}
