/*
 * Shows an artist's meals for the open project, the artist's free-text food requirements, and the
 * persons linked to the selected meal. Selecting an artist clears the person table, reloads the
 * meal table on a background thread and resets change tracking on the text area. Selecting a meal
 * row loads its persons and enables the transport action. Both table models pass themselves to
 * DataObject.load as containers and apply add, remove and change notifications on the Swing event
 * thread. Database writes for unlinking, deleting and dropping persons run on separate threads and
 * then refresh the tables.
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
import com.dx.efestival.model.FoodActivity;
import com.dx.efestival.model.Person;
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
import com.dx.gui.TxtChange;
import com.dx.gui.proxies.DeleteProxy;
import com.dx.gui.proxies.Proxies;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Detail page for one Artist; it also listens to selection changes in the meal table to drive the
 * person table.
 */
public class ArtistFoodDetailPage extends JPanel implements DetailPage<Artist>, ListSelectionListener
{
	/**
	 * The meal rows belong to the current artist, and the person rows belong to the meal selected
	 * in activityTable.
	 */
	private ActivityModel activityModel = new ActivityModel();
	private PersonModel personModel = new PersonModel();
	
	private DXTable activityTable = new DXTable(activityModel);
	private DXTable personTable = new DXTable(personModel);
	private EfestivalWindow window;
	/**
	 * Set by select and may be null; saveValues reads it without a check, so it needs a non-null
	 * artist selected first.
	 */
	private Artist artist;
	/**
	 * Kept as a field so select and valueChanged can toggle it; it stays disabled until a meal row
	 * is selected.
	 */
	private AddTransportAction addTransportAction;
	
	private JTextArea txtFood = new JTextArea();
	/**
	 * Tracks edits to txtFood; isChanged, clearChanges and the listener methods all delegate to
	 * it.
	 */
	private TxtChange change = new TxtChange(txtFood);
	
	public ArtistFoodDetailPage()
	{
		super(new BorderLayout());
		// The left side holds the food text; the right side holds a nested split with the meal
		// table left and the person table right.
		JPanel content=new JPanel(new SplitLayout(false, 250));
		
		JPanel pnlFood = new JPanel(new BorderLayout());
		pnlFood.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(), "Matvaner/krav"));
		pnlFood.add(new JScrollPane(txtFood));

		content.add(pnlFood, "LEFT");

		JPanel pnlMain = new JPanel(new SplitLayout(false, 250, true));
		content.add(pnlMain, "RIGHT");
		
		add(content, BorderLayout.CENTER);
		
		pnlMain.add(new StripedScrollPane(activityTable), "LEFT");
		pnlMain.add(new StripedScrollPane(personTable), "RIGHT");
		DXToolbar toobar = new DXToolbar();
		toobar.add(new AddActivityAction());
		addTransportAction = new AddTransportAction();
		toobar.add(addTransportAction);
		add(toobar, BorderLayout.NORTH);
	
		activityTable.configureColumn(0, "Dato", 60);
		activityTable.configureColumn(1, "KL", 40);
		activityTable.configureColumn(2, "Måltid", 200);
		activityTable.configureColumn(3, "Hvor", 200);
		
		GuiUtil.configureLineWrap(txtFood);
		// A left double-click on a selected meal opens the meal dialog for that activity on a new
		// thread, so the listener returns at once; a DatabaseException is shown through
		// GuiUtil.showError.
		activityTable.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() > 1 && SwingUtilities.isLeftMouseButton(e) && activityTable.getSelectedRow() >= 0)
				{
					final Activity activity = activityModel.get(activityTable.getSelectedRow());
					new Thread(new Runnable()
					{
						public void run()
						{
							try
							{
								new ArtistAddFoodDialog(activity).display();
							}
							catch (DatabaseException e1)
							{
								GuiUtil.showError(e1);
							}
						}
					}).start();
				}
			}
		});
		
		personTable.configureColumn(0, "Fornavn", 120);
		personTable.configureColumn(1, "Etternavn", 120);
		
		// Each settled selection change reaches valueChanged, which reloads the person table.
		activityTable.getSelectionModel().addListSelectionListener(this);
		
		// Persons or artist member groups dropped onto meal rows are handled by DragNDrop.
		activityTable.setTransferHandler(new DXTransferHandler(new DragNDrop()));
		
		// Delete in the person table unlinks the person from the meal; delete in the meal table
		// removes the meal itself.
		Proxies.applyCapabilities(personTable, new RemovePerson());
		Proxies.applyCapabilities(activityTable, new DeleteActivity());
	}

	public boolean validateValues() throws DatabaseException {
		return true;
	}
	
	public String getName()
	{
		return "Bespisning";
	}
	
	public JComponent getComponent()
	{
		return this;
	}

	/**
	 * The person table is cleared first because its meal belonged to the previous artist; the meal
	 * reload is asynchronous, so rows appear later. clearChanges comes after setText so the loaded
	 * text is not counted as a user edit.
	 */
	public void select(Artist object)
	{
		artist = object;
		personModel.select(null);
		activityModel.select(object);
		
		addTransportAction.setEnabled(false);
		
		txtFood.setText(artist == null ? "" : artist.getFood());
		clearChanges();
	}
	
	/**
	 * Copies the text area into the artist and saves it; artist must not be null here.
	 */
	public void saveValues() throws DatabaseException
	{
		artist.setFood(txtFood.getText());
		artist.save();
	}
	/**
	 * Shows the number of loaded meal rows, e.g. "(3)" for three meals; updateWindow asks the
	 * window to refresh it after rows change.
	 */
	public String getAdditionalInformation()
	{
		return String.format("(%d)", activityModel.getRowCount());
	}

	public void setEfestivalWindow(EfestivalWindow window) {
		this.window = window;
	}

	/**
	 * Needs setEfestivalWindow to have been called before any meal rows are loaded, added or
	 * removed.
	 */
	private void updateWindow()
	{
		window.updateTitle(this);
	}
	
	public boolean isChanged()
	{
		return change.isChanged();
	}

	public void clearChanges()
	{
		change.clearChanges();
	}

	public void addChangeListener(ChangeListener listener)
	{
		change.addChangeListener(listener);
	}
	
	public void removeChangeListener(ChangeListener listener)
	{
		change.removeChangeListener(listener);
	}
	
	/**
	 * Bumps the meal model's generation and releases it from DatabaseWatcher, so any pending load
	 * discards its result.
	 */
	public void cleanup()
	{
		activityModel.select(null);
	}

	public void changed(Artist object)
	{
	}
	
	/**
	 * Meal rows for one artist and the open order, loaded in the background and kept current
	 * through DatabaseWatcher callbacks.
	 */
	private class ActivityModel extends DXAbstractTableModel<Activity> implements DataObjectContainer
	{
		private DateFormat dateFormat=SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
		private DateFormat timeFormat=SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
		
		private final Object loadLock = new Object();
		/**
		 * Incremented by each select; background loads compare their captured value to discard
		 * stale results. Example: selecting artist A gives 1, then artist B gives 2, so A's thread
		 * sees 1 != 2 and returns without loading.
		 */
		private volatile int generation;
		
		public void select(final Artist artist)
		{
			final int current;
			// Incrementing and releasing under loadLock, with the load thread checking and loading
			// under the same lock, means an older load can never register this container after the
			// release.
			synchronized (loadLock)
			{
				current = ++generation;
				DatabaseWatcher.getInstance().release(this);
			}
			clear();
			// With no artist or no open project the table stays empty and no query runs.
			if (artist != null && ProjectSelectionManager.getInstance().isProjectOpen())
			{
				// The order is read on the calling thread before the worker starts, so the query
				// uses the project open at selection time.
				final Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
				new Thread(new Runnable()
				{
					public void run()
					{
						try
						{
							final List<Activity> transports;
							synchronized (loadLock)
							{
								if (current != generation)
									return;
								// Loads the artist's meal activities, of type 'bespisning', for
								// this order sorted by start time, registering this model as their
								// container.
								transports = DataObject.load(Activity.class, ActivityModel.this, "select * from aktivitet where ordre_id = ? and artist_id = ? and type = 'bespisning' order by tid_fra", new Object[]{ordre.getOrdreID(), artist.getId()});
							}
							// An empty result adds nothing and skips updateWindow.
							if (transports.size() > 0)
							{
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										// Checked again on the event thread because a newer select
										// may have run between the load and this runnable.
										if (current != generation)
											return;
										addAll(transports);
										updateWindow();
									}
								});
							}
						}
						catch (DatabaseException e)
						{
							GuiUtil.showError(e);
						}
					}
				}).start();
			}			
		}
		
		public int getColumnCount()
		{
			return 4;
		}
	
		/**
		 * Columns are date and time of the start in short locale formats, then name, and location
		 * for column 3 or any higher index.
		 */
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			Activity activity = data.get(rowIndex);
			switch (columnIndex)
			{
				case 0: return dateFormat.format(activity.getActivityStart());
				case 1: return timeFormat.format(activity.getActivityStart());
				case 2: return activity.getNavn();
				default: return activity.getLokasjon();
			}
		}

		/**
		 * Watcher callbacks are applied on the event thread; each removed row also refreshes the
		 * window title.
		 */
		public void objectsRemoved(List<DataObject> objects)
		{
			final List<DataObject> removed = objects;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int i = 0; i < removed.size(); i++)
					{
						Activity activity = (Activity)removed.get(i);
						remove(activity);
						updateWindow();
					}
				}
			});
		}

		public void objectsAdded(List<DataObject> objects)
		{
			final List<DataObject> added = objects;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int i = 0; i < added.size(); i++)
					{
						Activity activity = (Activity)added.get(i);
						// Skips activities already present by equals, so the same meal is never
						// listed twice.
						if (!data.contains(activity))
						{
							add(activity);
							updateWindow();
						}					
					}
				}
			});
		}

		/**
		 * Changed objects are merged into the existing row instance with update and the row
		 * repainted; objects not in the table are ignored.
		 */
		public void objectsChanged(List<DataObject> objects)
		{
			final List<DataObject> changed = objects;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int i = 0; i < changed.size(); i++)
					{
						Activity activity = (Activity)changed.get(i);
						int index = data.indexOf(activity);
						if (index >= 0)
						{
							data.get(index).update(activity);
							fireTableRowsUpdated(index, index);
						}					
					}
				}
			});
		}
	}
	
	/**
	 * Persons linked to one meal through aktivitet_person.
	 */
	private class PersonModel extends DXAbstractTableModel<Person> implements DataObjectContainer
	{
		/**
		 * The meal whose persons are shown; reload compares against it.
		 */
		private Activity activity;
		
		public int getColumnCount()
		{
			return 2;
		}

		public Object getValueAt(int rowIndex, int columnIndex)
		{
			Person person = data.get(rowIndex);
			return columnIndex == 0 ? person.getFirstName() : person.getLastName();
		}

		/**
		 * The query runs on the calling thread, which from valueChanged or select is the event
		 * thread; only addAll is deferred with invokeLater.
		 */
		public void select(Activity transportActivity)
		{
			activity = transportActivity;
			DatabaseWatcher.getInstance().release(this);
			clear();
			if (transportActivity != null)
			{
				try
				{
					final List<Person> persons = DataObject.load(Person.class, this,
							"select person.* from person, aktivitet_person where aktivitet_person.aktivitet_id = ? and aktivitet_person.person_id = person.id",
							new Object[]{transportActivity.getId()});
					if (persons.size() > 0)
					{
						SwingUtilities.invokeLater(new Runnable() {
							public void run()
							{
								addAll(persons);
							}
						});
					}
				}
				catch (DatabaseException e)
				{
					GuiUtil.showError(e);
				}
			}
		}

		public void objectsRemoved(List<DataObject> objects)
		{
			final List<DataObject> removed = objects;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int i = 0; i < removed.size(); i++)
					{
						Person person = (Person)removed.get(i);
						remove(person);
					}
				}
			});
		}

		public void objectsAdded(List<DataObject> objects)
		{
			final List<DataObject> added = objects;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int i = 0; i < added.size(); i++)
					{
						Person person = (Person)added.get(i);
						if (!data.contains(person))
							add(person);
					}
				}
			});
		}

		public void objectsChanged(List<DataObject> objects)
		{
			final List<DataObject> changed = objects;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int i = 0; i < changed.size(); i++)
					{
						Person person = (Person)changed.get(i);
						int index = data.indexOf(person);
						if (index >= 0)
						{
							data.get(index).update(person);
							fireTableRowsUpdated(index, index);
						}					
					}
				}
			});
		}

		/**
		 * Reloads only if the given meal is still the one shown, so a drop that finishes after the
		 * user picked another meal leaves the table alone.
		 */
		public void reload(Activity theActivity)
		{
			if (theActivity.equals(activity))
				select(theActivity);
		}		
	}
	
	/**
	 * Adjusting events are ignored; a selected row loads that meal's persons, and no selection
	 * clears them. The transport action is enabled only while a row is selected.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		if (!e.getValueIsAdjusting())
		{
			if (activityTable.getSelectedRow() >= 0)
			{
				Activity activity = activityModel.get(activityTable.getSelectedRow());
				personModel.select(activity);
			} else {
				personModel.select(null);
			}
			addTransportAction.setEnabled(activityTable.getSelectedRow() >= 0);
		}
	}
	
	/**
	 * Opens the meal dialog for the current artist with the artist's members loaded.
	 */
	private class AddActivityAction extends GenericAction
	{
		private AddActivityAction()
		{
			super("Måltid", "Legg til nytt måltid", ImageLoader.loadImageIcon("icons", "cup_add.png"));
		}

		public void actionPerformed(ActionEvent e)
		{
			// Captured at click time so the background task uses the artist shown when the button
			// was pressed.
			final Artist artist = ArtistFoodDetailPage.this.artist;
			// RunnableDialog shows a progress dialog while the members are loaded, then the meal
			// dialog opens from the task.
			new RunnableDialog(GuiUtil.getMainFrame(), "Finner medlemmer", "Finner medlemmer", new RunnableTask() {
				public void run() {
					try {
						List<Person> members = DataObject.load(Person.class, "select person.* from person, artist_person where artist_person.artist_id = ? and artist_person.person_id = person.id", new Object[] {artist.getId()});
						new ArtistAddFoodDialog(artist, members).display();
					} catch (DatabaseException e1) {
						GuiUtil.showError(e1);
					}
				}}, true);
		}
	}

	private class AddTransportAction extends GenericAction
	{
		private AddTransportAction()
		{
			super("Transport", "Legg til ny transport", ImageLoader.loadImageIcon("icons", "lorry.png"));
		
			setEnabled(false);
		}

		/**
		 * Uses the selected meal; the action is enabled only while a row is selected.
		 */
		public void actionPerformed(ActionEvent e)
		{
			final Activity activity = activityModel.get(activityTable.getSelectedRow());
			if (activity != null)
			{
				new RunnableDialog(GuiUtil.getMainFrame(), "Sjekker rombookinger", "Sjekker rombookinger", new RunnableTask() {
					public void run() {
						try {
							// First looks for places where the artist itself has a room booking in
							// the current order.
							List<BookingPlace> places = DataObject.load(BookingPlace.class, "select distinct overnattingssted.* from overnattingssted, romtildeling, rombooking, rombooking_artist, rom where rombooking.ordre_id = ? and rombooking.id = rom.rombooking_id and rom.romtildeling_id = romtildeling.id and romtildeling.overnattingssted_id = overnattingssted.id and rombooking_artist.artist_id = ? and rombooking_artist.rombooking_id = rombooking.id", new Object[]{ProjectSelectionManager.getInstance().getOrdre().getOrdreID(), artist.getId()});
							// No booking for the artist itself, look at bookings made for its members
							if (places.size() == 0) {
								places = DataObject.load(BookingPlace.class, "select distinct overnattingssted.* from overnattingssted, romtildeling, rombooking, rombooking_person, rom, artist_person where rombooking.ordre_id = ? and rombooking.id = rom.rombooking_id and rom.romtildeling_id = romtildeling.id and romtildeling.overnattingssted_id = overnattingssted.id and rombooking_person.rombooking_id = rombooking.id and rombooking_person.person_id = artist_person.person_id and artist_person.artist_id = ? and artist_person.prosjekt_id = rombooking.ordre_id", new Object[]{ProjectSelectionManager.getInstance().getOrdre().getOrdreID(), artist.getId()});
							}
							// Only the first place found is passed on, or null if neither query
							// found one.
							BookingPlace bookingPlace = places.size() > 0 ? places.get(0) : null; 
							List<Person> members = DataObject.load(Person.class, "select person.* from person, artist_person where artist_person.artist_id = ? and artist_person.person_id = person.id", new Object[] {artist.getId()});
							
							// The artist field is read when the task runs, not when the button is
							// pressed.
							new ArtistActivityTransportDialog(artist, activity, bookingPlace, members, artist.getMembers()).display();
						} catch (DatabaseException e1) {
							GuiUtil.showError(e1);
						}
					}}, true);
			}
		}

	}

	/**
	 * Removes the link between the selected person and the selected meal; the person record stays.
	 */
	private class RemovePerson implements DeleteProxy
	{
		public boolean canDelete()
		{
			return personTable.getSelectedRow() >= 0;
		}

		public String getDeleteActionName()
		{
			return "fjerne";
		}

		/**
		 * Both rows are read on the event thread, the link is deleted on a new thread, and the row
		 * leaves the model only after the delete succeeds.
		 */
		public void delete()
		{
			int personRow = personTable.getSelectedRow();
			int acctivityRow = activityTable.getSelectedRow();
			if (personRow >= 0 && acctivityRow >= 0)
			{
				final Person person = personModel.get(personRow);
				final Activity transport = activityModel.get(acctivityRow);
				new Thread(new Runnable() {
					public void run() {
						try {
							Database.execute("delete from aktivitet_person where aktivitet_id = ? and person_id = ?", new Object[] {transport.getId(), person.getId()});
							SwingUtilities.invokeLater(new Runnable() {
								public void run()
								{
									personModel.remove(person);
								}});
						} catch (DatabaseException e) {
							GuiUtil.showError(e);
						}
					}
				}).start();
			}
		}

		public String getDeleteDescription()
		{
			int row = personTable.getSelectedRow();
			// Returns the selected person's name, or "ingen" when no row is selected.
			return (row >= 0) ? personModel.get(row).getName() : "ingen";
		}			
	}
	
	/**
	 * Deletes the selected meal together with all of its person links.
	 */
	private class DeleteActivity implements DeleteProxy
	{
		public boolean canDelete()
		{
			return activityTable.getSelectedRow() >= 0;
		}

		public String getDeleteActionName()
		{
			return null;
		}

		/**
		 * Removes the meal's person links first, then the activity; the table changes only through
		 * the watcher notifications that follow reload, not directly here.
		 */
		public void delete()
		{
			int row = activityTable.getSelectedRow();
			if (row >= 0)
			{
				final Activity activity = activityModel.get(row);
				new Thread(new Runnable() {
					public void run() {
						try {
							Database.execute("delete from aktivitet_person where aktivitet_id = ?", new Object[] {activity.getId()});
							activity.delete();
							DatabaseWatcher.getInstance().reload(FoodActivity.class);
						} catch (DatabaseException e) {
							GuiUtil.showError(e);
						}
					}
				}).start();
			}
		}

		public String getDeleteDescription()
		{
			int row = activityTable.getSelectedRow();
			return (row >= 0) ? activityModel.get(row).getNavn() : "ingen";
		}			
	}

	/**
	 * Accepts persons and booking data as drops on meal rows; drag returns null, so nothing is
	 * dragged out of the table.
	 */
	private class DragNDrop extends AbstractDragAndDrop
	{
		private DragNDrop()
		{
			super((DataFlavor)null, new DataFlavor[]{EfestivalDataFlavors.PERSON_DATA_FLAVOR, EfestivalDataFlavors.BOOKING_DATA_FLAVOR});
		}

		/**
		 * The row is found from the drop's y position; a drop outside any row does nothing. It
		 * returns false in every case while the inserts run later on their own thread.
		 */
		public boolean drop(Point location, DataFlavor flavor, final Object object)
		{
			int row = GuiUtil.getRowForY(activityTable, location.y);
			if (row >= 0)
			{
				final Activity activity = activityModel.get(row);
				new Thread(new Runnable() {
					public void run() {
						// A single Person gets one link row with funksjon_id 0 and the meal's
						// start and end times; any other object type is ignored.
						if (object instanceof Person)
						{
							final Person person = (Person)object;
							try {
								Database.execute("insert into aktivitet_person (aktivitet_id, person_id, funksjon_id, tid_fra, tid_til) values (?, ?, 0, ?, ?)",
										new Object[]{activity.getId(), person.getId(), activity.getActivityStart(), activity.getActivityEnd()});
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										personModel.reload(activity);
									}
								});
							} catch (DatabaseException e) {
								GuiUtil.showError(e);
							}
						} else if (object instanceof ArtistMemberDetailPage.ArtistDND) {
							// One insert per member; if one fails, the earlier inserts stay and
							// the reload is skipped.
							ArtistMemberDetailPage.ArtistDND artistDND = (ArtistMemberDetailPage.ArtistDND)object;
							List<Person> persons = artistDND.getPersons();
							
							try {
								for (int i = 0; i < persons.size(); i++) {
									final Person person = persons.get(i);
									Database.execute("insert into aktivitet_person (aktivitet_id, person_id, funksjon_id, tid_fra, tid_til) values (?, ?, 0, ?, ?)",
											new Object[]{activity.getId(), person.getId(), activity.getActivityStart(), activity.getActivityEnd()});
								}
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										// Goes through reload so the table refreshes only if this
										// meal is still the one shown.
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

		public Object drag(JComponent c, DataFlavor flavor)
		{
			return null;
		}		
	}
}
