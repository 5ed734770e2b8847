/*
 * Shows the activities an artist has in the open project as a table, with the persons linked to
 * the selected activity in a second table beside it. Calling select with an artist reloads the
 * activity table on a worker thread, and selecting an activity row reloads the person table and
 * enables the transport action. Both table models are DataObjectContainers, so their removed,
 * added and changed callbacks are applied on the Swing event thread. The toolbar actions, delete
 * proxies and drop handler write to the database off the event thread and then refresh the person
 * table or open dialogs.
 */
package com.dx.efestival.artist;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.efestival.EfestivalDataFlavors;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.booking.BookingPlace;
import com.dx.efestival.gui.DetailPage;
import com.dx.efestival.gui.EfestivalWindow;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.TransportActivity;
import com.dx.gui.AbstractDragAndDrop;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;
import com.dx.gui.DXToolbar;
import com.dx.gui.DXTransferHandler;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SplitLayout;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.proxies.DeleteProxy;
import com.dx.gui.proxies.Proxies;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Detail page for an Artist that also listens to selection changes in its own activity table.
 */
public class ArtistActivityDetailPage extends JPanel implements DetailPage<Artist>, ListSelectionListener {
	private ActivityModel activityModel = new ActivityModel();
	private PersonModel personModel = new PersonModel();
	private DXTable activityTable = new DXTable(activityModel);
	private DXTable personTable = new DXTable(personModel);
	private EfestivalWindow window;
	/**
	 * Set by select and read by both add actions; it stays null until an artist is selected, and
	 * select(null) stores null as well.
	 */
	private Artist artist;
	/**
	 * Kept as a field so that select and valueChanged can switch it on and off; it is enabled only
	 * while an activity row is selected.
	 */
	private AddTransportAction addTransportAction;

	public ArtistActivityDetailPage() {
		super(new BorderLayout());
		// The activity table goes on the left and the persons of the selected activity go on the
		// right.
		JPanel pnlMain = new JPanel(new SplitLayout(false, 250, true));
		add(pnlMain, BorderLayout.CENTER);
		pnlMain.add(new StripedScrollPane(activityTable), "LEFT");
		pnlMain.add(new StripedScrollPane(personTable), "RIGHT");

		DXToolbar toobar = new DXToolbar();
		toobar.add(new AddActivityAction());
		addTransportAction = new AddTransportAction();
		toobar.add(addTransportAction);

		add(toobar, BorderLayout.NORTH);

		// These column indexes must match the switch in ActivityModel.getValueAt, where index 5 is
		// the price.
		activityTable.configureColumn(0, "Dato", 60);
		activityTable.configureColumn(1, "KL", 40);
		activityTable.configureColumn(2, "Hvor", 200);
		activityTable.configureColumn(3, "Aktivitet", 190);
		activityTable.configureColumn(4, "Arrangement", 190);
		activityTable.configureColumn(5, "Honorar", 70);
		// One renderer serves every cell, so alignment is set again on each call: only column 5 is
		// right-aligned, because a value left over from that column would otherwise carry into the
		// next cell drawn.
		activityTable.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				setHorizontalAlignment(column == 5 ? SwingConstants.RIGHT : SwingConstants.LEFT);
				return this;
			}
		});

		activityTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A double left click opens the selected activity in ArtistAddActivityDialog. The
				// dialog is built on a new thread, and a DatabaseException there is shown with
				// GuiUtil.showError.
				if (e.getClickCount() > 1 && SwingUtilities.isLeftMouseButton(e)) {
					int row = activityTable.getSelectedRow();
					if (row >= 0) {
						final Activity activity = (Activity) activityModel.get(row);
						new Thread(new Runnable() {
							public void run() {
								try {
									new ArtistAddActivityDialog(activity).display();
								} catch (DatabaseException e) {
									GuiUtil.showError(e);
								}
							}
						}).start();
					}
				}
			}
		});

		personTable.configureColumn(0, "Fornavn", 120);
		personTable.configureColumn(1, "Etternavn", 120);

		// The page reacts to activity selection in valueChanged, drops are received on the
		// activity table, and each table gets its own delete proxy.
		activityTable.getSelectionModel().addListSelectionListener(this);
		activityTable.setTransferHandler(new DXTransferHandler(new DragNDrop()));
		Proxies.applyCapabilities(personTable, new RemovePerson());
		Proxies.applyCapabilities(activityTable, new DeleteActivity());
	}

	public boolean validateValues() throws DatabaseException {
		return true;
	}

	public String getName() {
		return "Aktiviteter";
	}

	public JComponent getComponent() {
		return this;
	}

	public void select(Artist object) {
		artist = object;
		// The person table is cleared and transport is disabled before the reload, because no
		// activity row is selected yet for the new artist.
		personModel.select(null);
		activityModel.select(object);
		addTransportAction.setEnabled(false);
	}

	public void saveValues() throws DatabaseException {
	}

	public String getAdditionalInformation() {
		// Shown next to the page name; for example, three loaded rows give "(3)".
		return String.format("(%d)", activityModel.getRowCount());
	}

	public void setEfestivalWindow(EfestivalWindow window) {
		this.window = window;
	}

	private void updateWindow() {
		// window is set only by setEfestivalWindow, so that must be called before any row change
		// reaches this method.
		window.updateTitle(this);
	}

	public boolean isChanged() {
		return false;
	}

	public void clearChanges() {
	}

	public void addChangeListener(ChangeListener listener) {
	}

	public void removeChangeListener(ChangeListener listener) {
	}

	public void cleanup() {
		// Selecting null releases the model from the watcher and clears it without starting a
		// load.
		activityModel.select(null);
	}

	public void changed(Artist object) {
	}

	public void valueChanged(ListSelectionEvent e) {
		// Events that arrive while the selection is still adjusting are ignored.
		// PersonModel.select runs its query on the calling thread, which here is the event thread.
		if (!e.getValueIsAdjusting()) {
			if (activityTable.getSelectedRow() >= 0) {
				personModel.select((Activity) activityModel.get(activityTable.getSelectedRow()));
			} else {
				personModel.select(null);
			}
			addTransportAction.setEnabled(activityTable.getSelectedRow() >= 0);
		}
	}

	/**
	 * Holds ShowActivity rows for one artist. generation counts select calls so that a load
	 * started for an earlier artist can detect that it has been replaced.
	 */
	private class ActivityModel extends DXAbstractTableModel<ShowActivity> implements DataObjectContainer {
		private DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
		private DateFormat timeFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
		/**
		 * Incremented by select and read by loader threads; it is volatile so that those threads
		 * see the latest value.
		 */
		private volatile int generation;
		/**
		 * Makes loader threads run one at a time, so the two generation checks surround each
		 * query.
		 */
		private final Object loadLock = new Object();

		public void select(final Artist artist) {
			// Example: selecting artist A and then B quickly gives generations 1 and 2. The thread
			// for A sees 1 != 2 before or after its query and returns, so A's rows never reach the
			// table.
			final int current = ++generation;
			DatabaseWatcher.getInstance().release(this);
			clear();
			// Without an artist or an open project nothing is loaded and the model stays empty.
			if (artist != null && ProjectSelectionManager.getInstance().isProjectOpen()) {
				// The ordre is read on the calling thread, so the loader uses the project that was
				// open when the artist was selected.
				final Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
				new Thread(new Runnable() {
					public void run() {
						try {
							final List<ShowActivity> activities;
							synchronized (loadLock) {
								if (current != generation) {
									return;
								}
								// Keeps only rows of type 'vanlig' for this ordre and artist,
								// ordered by tid_fra. The left join to ixshow still returns
								// activities that have no matching ixshow row.
								activities = DataObject.load(ShowActivity.class,
									ActivityModel.this,
									"select aktivitet.*, ixshow.tittel from aktivitet left join ixshow on aktivitet.frs_id = ixshow.frs_id where aktivitet.ordre_id = ? and artist_id = ? and type = 'vanlig' order by tid_fra",
									ordre.getOrdreID(),
									artist.getId());
								// If select ran again during the query, the results are dropped.
								// The model is released from the watcher again, because this load
								// was given the model as its container.
								if (current != generation) {
									DatabaseWatcher.getInstance().release(ActivityModel.this);
									return;
								}
							}
							// An empty result adds no rows and does not call updateWindow.
							if (activities.size() > 0) {
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										// Checked a third time on the event thread, because select
										// may run between posting this task and running it.
										if (current == generation) {
											addAll(activities);
											updateWindow();
										}
									}
								});
							}
						} catch (DatabaseException e) {
							GuiUtil.showError(e);
						}
					}
				}).start();
			}
		}

		public int getColumnCount() {
			return 6;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			// Columns 0 and 1 format the same start time, as a date and as a time, using the
			// default locale's SHORT styles. Any index above 4 returns the price.
			ShowActivity activity = data.get(rowIndex);
			switch (columnIndex) {
				case 0:
					return dateFormat.format(activity.getActivityStart());
				case 1:
					return timeFormat.format(activity.getActivityStart());
				case 2:
					return activity.getLokasjon();
				case 3:
					return activity.getNavn();
				case 4:
					return activity.getShow();
				default:
					return activity.getPrice();
			}
		}

		public void objectsRemoved(final List<DataObject> objects) {
			// Each callback posts its work to the event thread and changes the rows there. The
			// window title is refreshed after each removed row.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int i = 0; i < objects.size(); i++) {
						ShowActivity activity = (ShowActivity) objects.get(i);
						remove(activity);
						updateWindow();
					}
				}
			});
		}

		public void objectsAdded(final List<DataObject> objects) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int i = 0; i < objects.size(); i++) {
						ShowActivity activity = (ShowActivity) objects.get(i);
						// Objects that are already present, judged by equals, are skipped, so a
						// repeated add notification does not create a duplicate row.
						if (!data.contains(activity)) {
							add(activity);
							updateWindow();
						}
					}
				}
			});
		}

		public void objectsChanged(final List<DataObject> objects) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int i = 0; i < objects.size(); i++) {
						Activity activity = (Activity) objects.get(i);
						// Changed objects are matched to rows by equals. A match is updated in
						// place and only its row is repainted; objects that are not shown are
						// ignored.
						int index = data.indexOf(activity);
						if (index >= 0) {
							data.get(index).update(activity);
							fireTableRowsUpdated(index, index);
						}
					}
				}
			});
		}
	}

	/**
	 * Holds the persons linked to one activity through aktivitet_person. The activity field
	 * records which activity is shown, so reload can ignore the others.
	 */
	private class PersonModel extends DXAbstractTableModel<Person> implements DataObjectContainer {
		private Activity activity;

		public int getColumnCount() {
			return 2;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			Person person = data.get(rowIndex);
			return columnIndex == 0 ? person.getFirstName() : person.getLastName();
		}

		/**
		 * Unlike ActivityModel.select, this runs the query on the caller's thread; only adding the
		 * rows is posted to the event thread.
		 */
		public void select(Activity transportActivity) {
			this.activity = transportActivity;
			DatabaseWatcher.getInstance().release(this);
			clear();
			if (transportActivity != null) {
				try {
					final List<Person> persons = DataObject.load(Person.class,
							this,
							"select person.* from person, aktivitet_person where aktivitet_person.aktivitet_id = ? and aktivitet_person.person_id = person.id",
							transportActivity.getId());
					if (persons.size() > 0) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								addAll(persons);
							}
						});
					}
				} catch (DatabaseException e) {
					GuiUtil.showError(e);
				}
			}
		}

		public void objectsRemoved(final List<DataObject> objects) {
			// The callbacks below mirror those of ActivityModel but do not refresh the window
			// title.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int i = 0; i < objects.size(); i++) {
						Person person = (Person) objects.get(i);
						remove(person);
					}
				}
			});
		}

		public void objectsAdded(final List<DataObject> objects) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int i = 0; i < objects.size(); i++) {
						Person person = (Person) objects.get(i);
						if (!data.contains(person)) {
							add(person);
						}
					}
				}
			});
		}

		public void objectsChanged(final List<DataObject> objects) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int i = 0; i < objects.size(); i++) {
						Person person = (Person) objects.get(i);
						int index = data.indexOf(person);
						if (index >= 0) {
							data.get(index).update(person);
							fireTableRowsUpdated(index, index);
						}
					}
				}
			});
		}

		public void reload(Activity activity) {
			// Called after a drop has inserted links. It reloads only if the drop target is still
			// the activity on display; for example, a drop on row 2 while row 5 is selected leaves
			// the list unchanged.
			if (activity.equals(this.activity)) {
				select(activity);
			}
		}
	}

	/**
	 * Loads the artist's members through artist_person inside a RunnableDialog, then opens
	 * ArtistAddActivityDialog for a new activity with those members.
	 */
	private class AddActivityAction extends GenericAction {
		private AddActivityAction() {
			super("Aktivitet", "Legg til ny aktivitet", ImageLoader.loadImageIcon("icons", "16x16/1/41.png"));
		}

		public void actionPerformed(ActionEvent e) {
			// The artist is captured now, so a select that runs while the task is working does not
			// change which artist the task uses.
			final Artist artist = ArtistActivityDetailPage.this.artist;
			new RunnableDialog(GuiUtil.getMainFrame(), "Finner medlemmer", "Finner medlemmer", new RunnableTask() {
				public void run() {
					try {
						List<Person> members = DataObject.load(Person.class,
								"select person.* from person, artist_person where artist_person.artist_id = ? and artist_person.person_id = person.id",
								artist.getId());
						new ArtistAddActivityDialog(artist, members).display();
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					}
				}
			}, true);
		}
	}

	/**
	 * Disabled when built; valueChanged enables it only while an activity row is selected.
	 */
	private class AddTransportAction extends GenericAction {
		private AddTransportAction() {
			super("Transport", "Legg til ny transport", ImageLoader.loadImageIcon("icons", "lorry.png"));
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			final Activity activity = (Activity) activityModel.get(activityTable.getSelectedRow());
			if (activity != null) {

				new RunnableDialog(GuiUtil.getMainFrame(), "Sjekker rombookinger", "Sjekker rombookinger", new RunnableTask() {
					public void run() {
						try {
							// First looks for accommodation booked for the artist itself through
							// rombooking_artist within the open ordre.
							List<BookingPlace> places = DataObject.load(BookingPlace.class,
									"select distinct overnattingssted.* from overnattingssted, romtildeling, rombooking, rombooking_artist, rom " +
											"where rombooking.ordre_id = ? and rombooking.id = rom.rombooking_id and rom.romtildeling_id = romtildeling.id " +
											"and romtildeling.overnattingssted_id = overnattingssted.id " +
											"and rombooking_artist.artist_id = ? and rombooking_artist.rombooking_id = rombooking.id",
									ProjectSelectionManager.getInstance().getOrdre().getOrdreID(),
									artist.getId());
							// If none is found, falls back to rooms booked for individual members,
							// linked through artist_person within the same project.
							if (places.size() == 0) {
								places = DataObject.load(BookingPlace.class,
										"select distinct overnattingssted.* from overnattingssted, romtildeling, rombooking, rombooking_person, rom, artist_person " +
												"where rombooking.ordre_id = ? and rombooking.id = rom.rombooking_id and rom.romtildeling_id = romtildeling.id " +
												"and romtildeling.overnattingssted_id = overnattingssted.id " +
												"and rombooking_person.rombooking_id = rombooking.id and rombooking_person.person_id = artist_person.person_id " +
												"and artist_person.artist_id = ? and artist_person.prosjekt_id = rombooking.ordre_id",
										ProjectSelectionManager.getInstance().getOrdre().getOrdreID(),
										artist.getId());
							}
							// Only the first place found is passed on; when there is no booking
							// the dialog receives null.
							BookingPlace bookingPlace = places.size() > 0 ? places.get(0) : null;

							List<Person> members = DataObject.load(
									Person.class,
									"select person.* from person, artist_person where artist_person.artist_id = ? and artist_person.person_id = person.id",
									artist.getId()
							);

							// The dialog gets the members loaded from artist_person and,
							// separately, artist.getMembers().
							new ArtistActivityTransportDialog(artist, activity, bookingPlace, members, artist.getMembers()).display();
						} catch (DatabaseException e) {
							GuiUtil.showError(e);
						}
					}
				}, true);

			}
		}
	}

	/**
	 * Delete proxy for the activity table; it is active only while an activity row is selected.
	 */
	private class DeleteActivity implements DeleteProxy {
		public boolean canDelete() {
			return activityTable.getSelectedRow() >= 0;
		}

		public String getDeleteActionName() {
			return null;
		}

		public void delete() {
			// The row is read on the event thread; the deletes then run on a new thread.
			int row = activityTable.getSelectedRow();
			if (row >= 0) {
				final Activity activity = (Activity) activityModel.get(row);
				new Thread(new Runnable() {
					public void run() {
						try {
							// The activity's aktivitet_person links are removed before the
							// activity itself. The watcher is then asked to reload
							// TransportActivity, and this method does not change the table model
							// directly.
							Database.execute("delete from aktivitet_person where aktivitet_id = ?", activity.getId());
							activity.delete();
							DatabaseWatcher.getInstance().reload(TransportActivity.class);
						} catch (DatabaseException e) {
							GuiUtil.showError(e);
						}
					}
				}).start();
			}
		}

		public String getDeleteDescription() {
			// Names the selected activity, or "ingen" when no row is selected.
			int row = activityTable.getSelectedRow();
			return row >= 0 ? activityModel.get(row).getNavn() : "ingen";
		}
	}

	/**
	 * Delete proxy for the person table; it removes one person from the selected activity.
	 */
	private class RemovePerson implements DeleteProxy {
		public boolean canDelete() {
			return personTable.getSelectedRow() >= 0;
		}

		public String getDeleteActionName() {
			return "fjerne";
		}

		public void delete() {
			// Both rows are read on the event thread before the worker starts, so later selection
			// changes do not affect which link is removed.
			final int personRow = personTable.getSelectedRow();
			final int acctivityRow = activityTable.getSelectedRow();
			// A person and an activity must both be selected. Only that one link row is deleted,
			// and the person is then removed from the table on the event thread without going
			// through the watcher.
			if (personRow >= 0 && acctivityRow >= 0) {
				final Person person = personModel.get(personRow);
				final Activity transport = (Activity) activityModel.get(acctivityRow);
				new Thread(new Runnable() {
					public void run() {
						try {
							Database.execute("delete from aktivitet_person where aktivitet_id = ? and person_id = ?",
									transport.getId(),
									person.getId());
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									personModel.remove(person);
								}
							});
						} catch (DatabaseException e) {
							GuiUtil.showError(e);
						}
					}
				}).start();
			}
		}

		public String getDeleteDescription() {
			int row = personTable.getSelectedRow();
			return row >= 0 ? personModel.get(row).getName() : "ingen";
		}
	}

	/**
	 * Accepts a single person or an artist member group dropped onto an activity row. drag returns
	 * null.
	 */
	private class DragNDrop extends AbstractDragAndDrop {
		private DragNDrop() {
			super((DataFlavor) null,
					EfestivalDataFlavors.PERSON_DATA_FLAVOR,
					EfestivalDataFlavors.BOOKING_DATA_FLAVOR);
		}

		public boolean supportsDrop(DataFlavor flavor) {
			return flavor.equals(EfestivalDataFlavors.PERSON_DATA_FLAVOR) ||
					flavor.equals(EfestivalDataFlavors.BOOKING_DATA_FLAVOR);
		}

		public boolean drop(Point location, DataFlavor flavor, Object object) {
			// The target row comes from the drop's y position, not from the selection. The inserts
			// run on a new thread, and the method returns false at once.
			int row = GuiUtil.getRowForY(activityTable, location.y);
			if (row >= 0) {
				final Activity activity = (Activity) activityModel.get(row);
				new Thread(new Runnable() {
					public void run() {
						if (object instanceof Person) {
							final Person person = (Person) object;
							try {
								// Each link gets funksjon_id 0 and copies the activity's start and
								// end as its own time span.
								Database.execute(
										"insert into aktivitet_person (aktivitet_id, person_id, funksjon_id, tid_fra, tid_til) values (?, ?, 0, ?, ?)",
										activity.getId(),
										person.getId(),
										activity.getActivityStart(),
										activity.getActivityEnd()
								);
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										// Reloads the person table only if the target activity is
										// still the one shown.
										personModel.reload(activity);
									}
								});
							} catch (DatabaseException e) {
								GuiUtil.showError(e);
							}
						} else if (object instanceof ArtistMemberDetailPage.ArtistDND) {
							// A group drop inserts one link per person. If an insert throws, the
							// links already inserted remain, the rest are skipped, and no reload
							// is posted.
							ArtistMemberDetailPage.ArtistDND artistDND = (ArtistMemberDetailPage.ArtistDND) object;
							final List<Person> persons = artistDND.getPersons();
							try {
								for (int i = 0; i < persons.size(); i++) {
									Person person = persons.get(i);
									Database.execute(
											"insert into aktivitet_person (aktivitet_id, person_id, funksjon_id, tid_fra, tid_til) values (?, ?, 0, ?, ?)",
											activity.getId(),
											person.getId(),
											activity.getActivityStart(),
											activity.getActivityEnd()
									);
								}
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										personModel.reload(activity);
									}
								});
							} catch (DatabaseException e) {
								GuiUtil.showError(e);
							}
						}
					}
				}).start();
			}
			return false;
		}

		public Object drag(JComponent c, DataFlavor flavor) {
			return null;
		}
	}
}
