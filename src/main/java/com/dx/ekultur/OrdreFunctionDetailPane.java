/*
 * Shows the activity functions of an order in a left table and the persons assigned to them in a
 * right table, with a delete action on each table. select loads the order's functions and, with no
 * function selected, every person of the order. Picking a row on the left reloads the right table
 * for that function alone. Both table models run their query on a background thread, hand the rows
 * to the Swing thread and drop results from a load that a newer one has overtaken. They also serve
 * as DatabaseWatcher containers whose callbacks add, remove or update rows. Each delete runs as a
 * dialog task and then asks DatabaseWatcher to reload both classes.
 */
package com.dx.ekultur;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.db.Query;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.gui.DetailPage;
import com.dx.efestival.gui.EfestivalWindow;
import com.dx.efestival.model.ActivityFunction;
import com.dx.efestival.model.ActivityPerson;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SplitLayout;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.proxies.DeleteProxy;
import com.dx.gui.proxies.Proxies;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class OrdreFunctionDetailPane extends JPanel implements
		DetailPage<Ordre>, ListSelectionListener {

	private Model model = new Model();
	private DXTable table = new DXTable(model);

	private PersonModel personModel = new PersonModel();
	private DXTable personTable = new DXTable(personModel);

	private Ordre ordre;
	private EfestivalWindow window;

	private DateFormat dateFormat = SimpleDateFormat
			.getDateInstance(DateFormat.SHORT);
	private DateFormat timeFormat = SimpleDateFormat
			.getTimeInstance(DateFormat.SHORT);
	
	public OrdreFunctionDetailPane() {
		setLayout(new SplitLayout(false, 400));

		add(new StripedScrollPane(table), "LEFT");
		add(new StripedScrollPane(personTable), "RIGHT");

		// Column 2 in each table has an empty header because it holds the time that goes with the
		// "Fra" date in the column before it.
		table.configureColumn(0, "Funksjon", 180);
		table.configureColumn(1, "Fra", 60);
		table.configureColumn(2, "", 50);
		table.configureColumn(3, "Til", 50);
		table.configureColumn(4, "Pris", 50);

		personTable.configureColumn(0, "Fornavn", 100);
		personTable.configureColumn(1, "Etternavn", 100);
		personTable.configureColumn(2, "Fra", 60);
		personTable.configureColumn(3, "", 50);
		personTable.configureColumn(4, "Til", 50);

		// Attaches the delete actions: removing a function in the left table, removing a person in
		// the right one.
		Proxies.applyCapabilities(table, new ActivityFunctionDeleteProxy());
		Proxies.applyCapabilities(personTable, new PersonRemoveProxy());

		// The selection in the function table decides what the person table shows; see
		// valueChanged.
		table.getSelectionModel().addListSelectionListener(this);
	}

	public boolean validateValues() throws DatabaseException {
		return true;
	}

	@Override
	public String getName() {
		return "Personell";
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public void select(Ordre object) {
		this.ordre = object;
		model.load(object);
		// A null function makes PersonModel list every person of the new order, which works
		// because ordre is set above first.
		personModel.load(null);
	}

	@Override
	public void saveValues() throws DatabaseException {
	}

	@Override
	public String getAdditionalInformation() {
		// The row count of the function table, for example "(3)" for three loaded functions.
		// Model.load calls window.updateTitle with this pane after each load.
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

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Intermediate events fired while a selection is still being dragged are skipped, so only
		// the final selection starts a query.
		if (!e.getValueIsAdjusting()) {
			if (table.getSelectedRow() >= 0) {
				ActivityFunction activityFunction = model.get(table
						.getSelectedRow());
				personModel.load(activityFunction);
			} else {
				personModel.load(null);
			}
		}
	}

	private class Model extends DXAbstractTableModel<ActivityFunction>
			implements DataObjectContainer {

		/**
		 * Raised by each load; a background result is applied only if no newer load has started
		 * since.
		 */
		private int loadGeneration;

		public void load(final Ordre ordre) {
			// The watcher release and the clearing happen before the new query, so the table is
			// empty while the new order loads.
			DatabaseWatcher.getInstance().release(this);
			clear();
			final int generation = ++loadGeneration;

			if (ordre != null) {
				// The query runs off the Swing thread; only addAll and updateTitle are posted back
				// with invokeLater.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							final List<ActivityFunction> activityFunctions = DataObject
									.load(ActivityFunction.class,
											Model.this,
											ActivityFunction.DEFAULT_SQL
													+ " and akt.ordre_id = ? order by afu.tid_fra",
											Connection.getInstance()
													.getPartner()
													.getPartnerID(),
											ordre.getOrdreID());
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									// Example: selecting order A and then order B raises the
									// counter to 1 and then 2; if A's query finishes last, its
									// callback sees 1 != 2 and drops its rows.
									if (generation != loadGeneration) {
										return;
									}
									addAll(activityFunctions);
									window.updateTitle(OrdreFunctionDetailPane.this);
								}
							});
						} catch (DatabaseException e) {
							GuiUtil.showError(e);
						}
					}
				}).start();
			} else {
				// With no order there is nothing to load, but the title is still refreshed to show
				// the emptied table. Both branches rely on setEfestivalWindow having been called.
				window.updateTitle(OrdreFunctionDetailPane.this);
			}
		}

		@Override
		public int getColumnCount() {
			return 5;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			ActivityFunction activityFunction = data.get(rowIndex);

			switch (columnIndex) {
			case 0:
				return activityFunction.getFunksjon().getName();

			case 1:
				return dateFormat.format(activityFunction.getFraTid());

			case 2:
				return timeFormat.format(activityFunction.getFraTid());

			case 3:
				return timeFormat.format(activityFunction.getTilTid());

			default:
				Float price = activityFunction.getPrice();
				// The price is cut to a whole number, so 149.9 shows as 149; a missing price shows
				// as an empty cell.
				return price != null ? price.intValue() : "";
			}
		}

		@Override
		public void objectsRemoved(List<DataObject> objects) {
			final List<DataObject> _objects = objects;
			// Each watcher callback defers its work with invokeLater, so rows change and table
			// events fire on the Swing thread.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < _objects.size(); ++i) {
						ActivityFunction activityFunction = (ActivityFunction) _objects
								.get(i);
						Model.this.remove(activityFunction);
					}
				}
			});
		}

		@Override
		public void objectsAdded(List<DataObject> objects) {
			final List<DataObject> _objects = objects;
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < _objects.size(); ++i) {
						ActivityFunction activityFunction = (ActivityFunction) _objects
								.get(i);

						// Objects already in the table (by equals) are skipped, so a repeated
						// notice adds no duplicate row; new rows go at the end, not in start-time
						// order.
						if (!data.contains(activityFunction)) {
							data.add(activityFunction);
							fireTableRowsInserted(data.size() - 1,
									data.size() - 1);
						}
					}
				}
			});
		}

		@Override
		public void objectsChanged(List<DataObject> objects) {
			final List<DataObject> _objects = objects;
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < _objects.size(); ++i) {
						ActivityFunction activityFunction = (ActivityFunction) _objects
								.get(i);
						int index = data.indexOf(activityFunction);

						if (index >= 0) {
							// The existing row object is updated in place from the new data and
							// keeps its position; objects not in the table are ignored.
							data.get(index).update(activityFunction);
							fireTableRowsUpdated(index, index);
						}
					}
				}
			});
		}

	}

	private class PersonModel extends DXAbstractTableModel<ActivityPerson>
			implements DataObjectContainer {

		private int loadGeneration;

		public void load(final ActivityFunction activityFunction) {
			DatabaseWatcher.getInstance().release(this);
			clear();
			final int generation = ++loadGeneration;

			// When both the function and the order are null, nothing is queried and the table
			// stays empty.
			if (activityFunction != null || ordre != null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						Query query;

						// A selected function narrows the list to persons with the same function,
						// activity and start time; otherwise every person of the order is listed.
						if (activityFunction != null) {
							query = new Query(
									ActivityPerson.DEFAULT_SQL
											+ " and ape.funksjon_id = ? and ape.aktivitet_id = ? and ape.tid_fra = ?",
									Connection.getInstance().getPartner()
											.getPartnerID(), activityFunction
											.getFunksjon().getId(),
									activityFunction.getAktivitet().getId(),
									activityFunction.getFraTid());
						} else {
							query = new Query(ActivityPerson.DEFAULT_SQL
									+ " and akt.ordre_id = ?", Connection
									.getInstance().getPartner().getPartnerID(),
									ordre.getOrdreID());
						}

						try {
							final List<ActivityPerson> activityPersonList = DataObject
									.load(ActivityPerson.class, PersonModel.this,
											query.sql, query.args);
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									// The same stale-result guard as in Model: an older query that
									// finishes after a newer selection is discarded.
									if (generation != loadGeneration) {
										return;
									}
									addAll(activityPersonList);
								}
							});
						} catch (DatabaseException e) {
							GuiUtil.showError(e);
						}
					}
				}).start();
			}
		}

		@Override
		public int getColumnCount() {
			return 5;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			ActivityPerson activityPerson = data.get(rowIndex);

			switch (columnIndex) {
			case 0:
				return activityPerson.getPerson().getFirstName();

			case 1:
				return activityPerson.getPerson().getLastName();

			case 2:
				return dateFormat.format(activityPerson.getAktivitet().getTidFra());

			case 3:
				return timeFormat.format(activityPerson.getAktivitet().getTidFra());

			default:
				return timeFormat.format(activityPerson.getAktivitet().getTidTil());
			}
		}

		@Override
		public void objectsRemoved(List<DataObject> objects) {
			final List<DataObject> _objects = objects;
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < _objects.size(); ++i) {
						ActivityPerson activityPerson = (ActivityPerson) _objects
								.get(i);
						PersonModel.this.remove(activityPerson);
					}
				}
			});
		}

		@Override
		public void objectsAdded(List<DataObject> objects) {
			final List<DataObject> _objects = objects;
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < _objects.size(); ++i) {
						ActivityPerson activityPerson = (ActivityPerson) _objects
								.get(i);

						if (!data.contains(activityPerson)) {
							add(activityPerson);
						}
					}
				}
			});
		}

		@Override
		public void objectsChanged(List<DataObject> objects) {
			final List<DataObject> _objects = objects;
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < _objects.size(); ++i) {
						ActivityPerson activityPerson = (ActivityPerson) _objects
								.get(i);
						int index = data.indexOf(activityPerson);

						if (index >= 0) {
							data.get(index).update(activityPerson);
							fireTableRowsUpdated(index, index);
						}
					}
				}
			});
		}
	}

	private class PersonRemoveProxy implements DeleteProxy {

		@Override
		public boolean canDelete() {
			// Deleting is offered only while a person row is selected.
			return personTable.getSelectedRow() >= 0;
		}

		@Override
		public String getDeleteActionName() {
			return "fjerne";
		}

		@Override
		public void delete() {
			// The row is read now, before the dialog runs, so the task removes this person even if
			// the selection changes in the meantime.
			final ActivityPerson activityPerson = personModel.get(personTable
					.getSelectedRow());

			new RunnableDialog(GuiUtil.getMainFrame(), "Fjerner", String
					.format("Fjerner %s", getDeleteDescription()),
					new RunnableTask() {
						@Override
						public void run() {
							try {
								// Finds the function entry matching this person's activity,
								// function and start time.
								List<ActivityFunction> activityFunctions = DataObject
										.load(ActivityFunction.class,
												ActivityFunction.DEFAULT_SQL
														+ " and akt.id = ? and fun.id = ? and afu.tid_fra = ?",
												Connection.getInstance()
														.getPartner()
														.getPartnerID(),
												activityPerson.getAktivitet()
														.getId(), activityPerson
														.getFunksjon().getId(),
												activityPerson.getFraTid());

								// Only the first match has its count lowered by one; if none
								// matches, the person is still deleted.
								if (activityFunctions.size() > 0) {
									activityFunctions.get(0).updateAntall(-1);
								}

								activityPerson.delete();
								// Both classes are reloaded, because the function entry was
								// changed along with the person row.
								DatabaseWatcher.getInstance().reload(
										ActivityPerson.class);
								DatabaseWatcher.getInstance().reload(
										ActivityFunction.class);
							} catch (DatabaseException e) {
								GuiUtil.showError(e);
							}
						}
					}, true);
		}

		@Override
		public String getDeleteDescription() {
			ActivityPerson activityPerson = personModel.get(personTable
					.getSelectedRow());
			// Gives text such as "name (function) date from - to"; "ingenting" is returned when no
			// person is found for the selected row.
			return activityPerson != null ? String.format(
					"%s (%s) %s %s - %s",
					activityPerson.getPerson().getName(),
					activityPerson.getFunksjon().getName(), TextUtil
							.formatDate(activityPerson.getFraTid()), TextUtil
							.formatTime(activityPerson.getFraTid()), TextUtil
							.formatTime(activityPerson.getTilTid())) : "ingenting";
		}
	}

	private class ActivityFunctionDeleteProxy implements DeleteProxy {

		@Override
		public boolean canDelete() {
			return table.getSelectedRow() >= 0;
		}

		@Override
		public String getDeleteActionName() {
			return "fjerne";
		}

		@Override
		public void delete() {
			// Read before the dialog opens, so the task acts on the function that was selected
			// when delete was chosen.
			final ActivityFunction activityFunction = model.get(table
					.getSelectedRow());

			new RunnableDialog(GuiUtil.getMainFrame(), "Fjerner", String
					.format("Fjerner %s", getDeleteDescription()),
					new RunnableTask() {
						@Override
						public void run() {
							try {
								// Person assignments with this activity, function and start time
								// are deleted first, then the function itself, so the function
								// goes together with everyone assigned to it.
								Database.execute(
										"delete from aktivitet_person where aktivitet_id = ? and funksjon_id = ? and tid_fra = ?",
										activityFunction.getAktivitet().getId(),
										activityFunction.getFunksjon()
												.getId(), activityFunction
												.getFraTid());
								activityFunction.delete();
								DatabaseWatcher.getInstance().reload(
										ActivityFunction.class);
								DatabaseWatcher.getInstance().reload(
										ActivityPerson.class);
							} catch (DatabaseException e) {
								GuiUtil.showError(e);
							}
						}
					}, true);
		}

		@Override
		public String getDeleteDescription() {
			ActivityFunction activityFunction = model.get(table
					.getSelectedRow());
			// Describes the function by activity name, date and time range; "ingenting" is
			// returned when no function is found for the selected row.
			return activityFunction != null ? String.format("%s %s %s - %s",
					activityFunction.getAktivitet().getNavn(), TextUtil
							.formatDate(activityFunction.getFraTid()), TextUtil
							.formatTime(activityFunction.getFraTid()),
					TextUtil.formatTime(activityFunction.getTilTid()))
					: "ingenting";
		}
	}
}
