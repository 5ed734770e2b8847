/*
 * Lists the current partner's orders in a sortable, filterable table and acts as the main
 * component of an efestival window whose four detail pages show the selected order. An OrdreModel
 * fills the table in the background, and every model change re-runs the filters. The table's
 * selection listener passes settled selection events on to registered listeners, except while
 * rollbackSelection is restoring the previous row. Two filters, a past-orders checkbox and a
 * status combo, decide which model rows are visible. Delete runs off the event thread and then
 * asks the database watcher to reload orders, and persons dropped on a row open a dialog that adds
 * them to that order.
 */
package com.dx.ekultur;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.efestival.EfestivalDataFlavors;
import com.dx.efestival.gui.EfestivalMainComponent;
import com.dx.efestival.gui.EfestivalWindow;
import com.dx.efestival.model.Person;
import com.dx.gui.AbstractDragAndDrop;
import com.dx.gui.CheckboxSearchFilter;
import com.dx.gui.ComboSearchFilter;
import com.dx.gui.DXTransferHandler;
import com.dx.gui.SearchAndSortTable;
import com.dx.gui.SearchAndSortTableModel;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.TableSearchFilter;
import com.dx.gui.proxies.DeleteProxy;
import com.dx.gui.proxies.Proxies;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;

public class OrdreManager  extends EfestivalWindow implements EfestivalMainComponent<Ordre>, TableModelListener {

	private OrdreModel model = new OrdreModel();
	private SearchAndSortTable table = new SearchAndSortTable(model);
	/**
	 * True only inside rollbackSelection, so that the selection it sets there is recorded in
	 * lastIndex but not forwarded to listeners.
	 */
	private boolean isRollingBack = false;
	/**
	 * Selected row after the last settled selection event, kept even during a rollback; -1 until any
	 * selection happens.
	 */
	private int lastIndex = -1;
	private ArrayList<ListSelectionListener> listeners = new ArrayList<ListSelectionListener>();
	private ArrayList<Action> actions = new ArrayList<Action>();
	private ArrayList<TableSearchFilter> filters = new ArrayList<TableSearchFilter>();

	/**
	 * Backgrounds for the status column: the first for unconfirmed orders, the second for
	 * confirmed ones.
	 */
	public final static Color UBEKR_CLR = Util.parseColor("EEF667");
	public final static Color BEKR_CLR = Util.parseColor("A2FFAB");
	
	public OrdreManager() {
		super("Ordrer");
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
	            // Events with getValueIsAdjusting set, such as those fired while the mouse drags
	            // across rows, are skipped, so listeners get one event per finished selection.
	            if (!e.getValueIsAdjusting()) {
	            	if (!isRollingBack) {
	            		
	            		for (int i = 0; i < listeners.size(); i++)
	            			listeners.get(i).valueChanged(e);
	            	}
	            	// getMinSelectionIndex gives -1 when the selection is empty, so a cleared
	            	// selection also becomes the row that a later rollback restores.
	            	lastIndex = table.getSelectionModel().getMinSelectionIndex();
	            }

			}
		});
		// These indices must match OrdreModel.getValueAt, which returns name, number, from date,
		// to date and then the status for column 4.
		table.configureColumn(0, "Navn", 200);
		table.configureColumn(1, "Nummer", 80);
		table.configureColumn(2, "Fra", 60);
		table.configureColumn(3, "Til", 60);
		table.configureColumn(4, "Status", 100);
		table.setRenderer(new Renderer());

		actions.add(new AddResourceAction(this));
		actions.add(new ViewInvoiceBasisAction(this));
		actions.add(new ConfirmAction(this));
		// Filters go through addFilter so that the table applies them and getFilters can also hand
		// them to the window.
		addFilter(new GjennomfortAction());
		addFilter(new StatusFilter());
		addDetailPage(Ordre.class, new OrdreDetailPage());
		addDetailPage(Ordre.class, new ShowsDetailPage());
		addDetailPage(Ordre.class, new ResourceBookingDetailPage());
		addDetailPage(Ordre.class, new OrdreFunctionDetailPane());
		setMainComponent(this);
		Proxies.applyCapabilities(table, new OrdreDeleteProxy());
		// Rows arrive asynchronously from OrdreModel's loader and watcher callbacks, so each model
		// change triggers tableChanged, which re-filters them.
		model.addTableModelListener(this);
		table.setTransferHandler(new DXTransferHandler(new DragNDrop()));

	}
	/**
	 * Column 4 is coloured by status even when selected; a status with no case here, such as
	 * fakturert, keeps the background set by the superclass call. Other columns are forced to
	 * white only when not selected.
	 */
	private class Renderer extends DefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (column == 4) {
				Ordre.Status status = (Ordre.Status) value;
				switch (status) {
				case ubekreftet:
					setBackground(UBEKR_CLR);
					break;
				case bekreftet:
					setBackground(BEKR_CLR);
					break;
				}
			} else {
				if (!isSelected)
					setBackground(Color.white);
			}
			return this;
		}
		
	}
	/**
	 * Registers the filter with the table and also keeps it in the list returned by getFilters.
	 */
	private void addFilter(TableSearchFilter filter) {
		table.addFilter(filter);
		filters.add(filter);
	}
	
	public Component getWestComponent() {
		return null;
	}
	
	public void addSelectionListener(ListSelectionListener listener) {
		listeners.add(listener);
	}

	public void removeSelectionListener(ListSelectionListener listener) {
		listeners.remove(listener);
	}
	
	public Component getComponent() {
		return new StripedScrollPane(table);
	}
	
	/**
	 * The model is indexed by getOrigSelectedRow rather than the view row, because sorting and
	 * filtering reorder and hide the view's rows.
	 */
	public Ordre getSelectedObject() {
		return model.get(table.getOrigSelectedRow());
	}

	/**
	 * Relies on setSelectionInterval firing its events synchronously: the listener still updates
	 * lastIndex, but the flag keeps listeners from seeing the restore before it is cleared again.
	 */
	public void rollbackSelection() {
		isRollingBack = true;
		table.getSelectionModel().setSelectionInterval(lastIndex, lastIndex);
		isRollingBack = false;
	}

	public boolean hasMultipleSelection() {
		return table.getSelectedRowCount() > 1;
	}

	public void saved(Ordre object) {
	}

	public int getPrefferedHeight() {
		return 280;
	}
	public List<TableSearchFilter> getFilters() {
		return filters;
	}

	public List<Action> getActions() {
		return actions;
	}
	
	public void focusMain() {
	}

	public void cleanupMain() {
		model.cleanup();
	}

	/**
	 * Falls back to the generic word when no order resolves for the selected row.
	 */
	public String getSaveDescription() {
		Ordre ordre = model.get(table.getOrigSelectedRow());
		return ordre != null ? ordre.getName() : "ordre";
	}
	public void tableChanged(TableModelEvent e) {
		table.updateFiltering();
	}
	
	/**
	 * Combo filter offering the three statuses; when nothing is chosen (status null), every row
	 * matches.
	 */
	public class StatusFilter extends AbstractListModel implements ComboSearchFilter {

		private ArrayList data = new ArrayList();
		private Ordre.Status status;
		
		public StatusFilter() {
			data.add(Ordre.Status.ubekreftet);
			data.add(Ordre.Status.bekreftet);
			data.add(Ordre.Status.fakturert);
		}
		public void filter(Object selectedValue) {
			table.updateFiltering();
		}

		public String getDescription() {
			return "Status";
		}

		/**
		 * Only stores the choice; the filter callback is what re-runs table filtering.
		 */
		public void setSelectedItem(Object anItem) {
			status = (Ordre.Status)anItem;
		}

		public Object getSelectedItem() {
			return status;
		}

		public int getSize() {
			return data.size();
		}

		public Object getElementAt(int index) {
			return data.get(index);
		}

		public boolean matches(int row, SearchAndSortTableModel model) {
			if (status == null)
				return true;

			// row is used as an index into this manager's OrdreModel and the model argument is
			// ignored; enum constants can be compared with ==.
			return OrdreManager.this.model.get(row).getStatus() == status;
		}

	}
	/**
	 * Checkbox filter that hides finished orders unless it is ticked, which starts unticked.
	 */
	private class GjennomfortAction implements CheckboxSearchFilter, TableSearchFilter {

		private boolean selected;
		/**
		 * The cut-off time is fixed when the filter is created and refreshed only on each toggle,
		 * so an order that ends while the window is open stays visible until the checkbox is used.
		 */
		private long now = System.currentTimeMillis();
		
		public String getName() {
			return "Gjennomførte";
		}

		public boolean defaultSelected() {
			return false;
		}

		public void filter(boolean selected) {
			this.selected = selected;
			now = System.currentTimeMillis();
			table.updateFiltering();
		}

		public boolean matches(int row, SearchAndSortTableModel model) {
			if (selected)
				return true;
			Ordre ordre = OrdreManager.this.model.get(row);
			// Strictly later: an order ending exactly at now is hidden, and one ending a
			// millisecond later is shown. An order with no end yet (the Backend's new order) is
			// shown.
			return ordre.getTo() == null || now < ordre.getTo().getTime();
		}
		
	}

	/**
	 * Delete support for the table: enabled whenever a row is selected, and its description reuses
	 * the selected order's name.
	 */
	private class OrdreDeleteProxy implements DeleteProxy {
		public boolean canDelete() {
			return table.getSelectedRow() >= 0;
		}

		public String getDeleteActionName() {
			return null;
		}

		public void delete() {
			// The order is read on the event thread before the worker starts, so a selection
			// change during the delete cannot change which order is deleted.
			final Ordre ordre = getSelectedObject();
			new Thread(new Runnable() {
				public void run() {
					try {
						ordre.delete();
						// Reloading orders lets the watcher report the removal back to OrdreModel,
						// which drops the row; a database error is shown instead.
						DatabaseWatcher.getInstance().reload(Ordre.class);
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					}
				}
			}).start();
		}

		public String getDeleteDescription() {
			return getSaveDescription();
		}
	}
	
	/**
	 * Drop target for person data only: there is no export flavor, and drag offers nothing.
	 */
	private class DragNDrop extends AbstractDragAndDrop {
	
		private DragNDrop() {
			super((DataFlavor) null, EfestivalDataFlavors.PERSON_DATA_FLAVOR);
		}
		@Override
		public boolean drop(Point location, DataFlavor flavor, Object object) {
			Person person = (Person)object;
			// Converts the drop point's y coordinate to a view row, then to a model row with
			// getOrigRow, before looking up the order.
			int row = GuiUtil.getRowForY(table, location.y);
			Ordre ordre = model.get(table.getOrigRow(row));
			new AddPersonDialog(Arrays.asList(person), ordre).display();
			return true;
		}

		@Override
		public boolean drop(Point location, DataFlavor flavor, List list) {
			ArrayList<Person> persons = new ArrayList<Person>();
			persons.addAll(list);
			int row = GuiUtil.getRowForY(table, location.y);
			Ordre ordre = model.get(table.getOrigRow(row));
			new AddPersonDialog(persons, ordre).display();
			return true;
		}
		
		@Override
		public Object drag(JComponent component, DataFlavor flavor) {
			return null;
		}
		
	}
}
