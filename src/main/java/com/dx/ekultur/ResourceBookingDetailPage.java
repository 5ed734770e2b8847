/*
 * Swing tab that lists one order's resource bookings and lets the user delete the selected one.
 * select loads them on a background thread with a query joining ressurs for the name, then adds
 * the rows on the event thread. The inner Model acts as a DataObjectContainer, so added, removed
 * and changed bookings reported to it are applied on the event thread. Delete never touches the
 * rows directly; it deletes in the database and asks DatabaseWatcher to reload ResourceBooking.
 * window must be set before select or cleanup, since load calls window.updateTitle at once.
 */
package com.dx.ekultur;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.efestival.gui.DetailPage;
import com.dx.efestival.gui.EfestivalWindow;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.proxies.DeleteProxy;
import com.dx.gui.proxies.Proxies;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class ResourceBookingDetailPage extends JPanel implements DetailPage<Ordre>, DeleteProxy {
	private Model model;
	private DXTable table;
	private EfestivalWindow window;

	public ResourceBookingDetailPage() {
		super(new BorderLayout());

		model = new Model();
		table = new DXTable(model);

		add(new StripedScrollPane(table), BorderLayout.CENTER);

		// Column indices must match the switch in Model.getValueAt.
		table.configureColumn(0, "Fra", 80);
		table.configureColumn(1, "Til", 80);
		table.configureColumn(2, "Ant", 60, SwingConstants.RIGHT);
		table.configureColumn(3, "Ressurs", 200);
		table.configureColumn(4, "Pris", 80, SwingConstants.RIGHT);

		Proxies.applyCapabilities(table, this);
	}

	public boolean validateValues() throws DatabaseException {
		return true;
	}

	public String getName() {
		return "Ressurser";
	}

	public JComponent getComponent() {
		return this;
	}

	public void select(Ordre object) {
		model.load(object);
	}

	public void saveValues() throws DatabaseException {}

	public String getAdditionalInformation() {
		// Shows the row count, e.g. "(3)"; it reads "(0)" while a load is still running.
		return String.format("(%d)", model.getRowCount());
	}

	public void setEfestivalWindow(EfestivalWindow window) {
		this.window = window;
	}

	public void cleanup() {
		// Loading null releases the watcher registration, empties the table and bumps the
		// generation, so a pending load's rows are dropped.
		model.load(null);
	}

	public void changed(Ordre object) {}

	public boolean isChanged() {
		return false;
	}

	public void clearChanges() {}

	public void addChangeListener(ChangeListener listener) {}

	public void removeChangeListener(ChangeListener listener) {}

	public boolean canDelete() {
		// getSelectedRow returns -1 when nothing is selected.
		return table.getSelectedRow() >= 0;
	}

	public void delete() {
		// The selected row is read here on the event thread; only the database work runs on the
		// new thread, and updateTitle and showError are called from that thread.
		final ResourceBooking resourceBooking = model.get(table.getSelectedRow());

		new Thread(new Runnable() {
			public void run() {
				try {
					resourceBooking.delete();
					DatabaseWatcher.getInstance().reload(ResourceBooking.class);
					window.updateTitle(ResourceBookingDetailPage.this);
				}
				catch (DatabaseException e) {
					GuiUtil.showError(e);
				}
			}
		}).start();
	}

	public String getDeleteActionName() {
		return "fjerne";
	}

	public String getDeleteDescription() {
		ResourceBooking resourceBooking = model.get(table.getSelectedRow());
		// Falls back to "ressurs" when no booking is returned for the selected row.
		return resourceBooking != null ? resourceBooking.getResourceName() : "ressurs";
	}

	private class Model extends DXAbstractTableModel<ResourceBooking> implements DataObjectContainer {
		/**
		 * Raised by each load; a background result is applied only if the value it captured still
		 * matches. Example: select A sets 1, select B sets 2, and A's late rows see 1 != 2 and are
		 * discarded.
		 */
		private int generation;

		public void load(Ordre ordre) {
			// Drops the registration from the previous load before the rows are cleared.
			DatabaseWatcher.getInstance().release(this);
			clear();
			final int current = ++generation;

			window.updateTitle(ResourceBookingDetailPage.this);

			if (ordre != null) {
				new Thread(new Runnable() {
					public void run() {
						try {
							final List<ResourceBooking> bookings = DataObject.load(
									ResourceBooking.class,
									Model.this,
									"select ressurs_booking.*, ressurs.navn from ressurs_booking, ressurs where ressurs_booking.ordre_id = ? and ressurs_booking.ressurs_id = ressurs.id",
									ordre.getOrdreID());

							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									// Rows of a load that a later load or cleanup replaced are dropped.
									if (current != generation)
										return;
									addAll(bookings);
									window.updateTitle(ResourceBookingDetailPage.this);
								}
							});
						}
						catch (DatabaseException e) {
							// Shown from the worker thread; the table stays empty.
							GuiUtil.showError(e);
						}
					}
				}).start();
			}
		}

		public int getColumnCount() {
			return 5;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			// data is the row list inherited from DXAbstractTableModel.
			ResourceBooking booking = data.get(rowIndex);

			switch (columnIndex) {
			case 0:
				return TextUtil.formatDate(booking.getFrom());
			case 1:
				return TextUtil.formatDate(booking.getTo());
			case 2:
				return booking.getNumber();
			case 3:
				return booking.getResourceName();
			default:
				Float price = booking.getPrice();
				// intValue truncates toward zero, so 149.9 shows as 149.
				return price != null ? price.intValue() : null;
			}
		}

		@Override
		public void objectsRemoved(final List<DataObject> objects) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int i = 0; i < objects.size(); i++) {
						final ResourceBooking booking = (ResourceBooking) objects.get(i);
						// contains matches by id, so a notified copy finds the table's own
						// instance.
						if (data.contains(booking))
							remove(booking);
					}
				}
			});
		}

		@Override
		public void objectsAdded(final List<DataObject> objects) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int i = 0; i < objects.size(); i++) {
						final ResourceBooking booking = (ResourceBooking) objects.get(i);
						// Skips bookings already listed, so a reload does not duplicate rows.
						if (!data.contains(booking)) {
							add(booking);
						}
					}
				}
			});
		}

		@Override
		public void objectsChanged(final List<DataObject> objects) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int i = 0; i < objects.size(); i++) {
						final ResourceBooking booking = (ResourceBooking) objects.get(i);
						// indexOf finds the stored instance by id; its fields are overwritten from
						// the notified copy, then the row is refreshed.
						int index = data.indexOf(booking);

						if (index >= 0) {
							data.get(index).update(booking);
							update(booking);
						}
					}
				}
			});
		}
	}
}
