/*
 * Shows an artist's transport activities for the open order in a split view, with transports on
 * the left and the persons linked to the selected transport on the right. Selecting an artist
 * reloads the transport table on a background thread, and selecting a transport row reloads the
 * person table through valueChanged. Both table models pass themselves to DataObject.load and
 * apply DatabaseWatcher notifications (added, removed, changed) on the Swing event thread.
 * Toolbar, double-click, delete and drop handlers do their database work off the event thread and
 * post table updates back with invokeLater. setEfestivalWindow must be called before transports
 * load, because updateWindow uses the window to refresh the title.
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
import com.dx.efestival.gui.DetailPage;
import com.dx.efestival.gui.EfestivalWindow;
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
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ArtistTransportDetailPage extends JPanel implements DetailPage <Artist>, ListSelectionListener {
	private TransportModel transportModel = new TransportModel ();
	private PersonModel personModel = new PersonModel ();
	private DXTable transportTable = new DXTable (transportModel);
	private DXTable personTable = new DXTable (personModel);
	/**
	 * Set through setEfestivalWindow and read only by updateWindow.
	 */
	private EfestivalWindow window;
	
	/**
	 * Last artist passed to select; AddTransportAction reads it when the toolbar button is
	 * clicked.
	 */
	private Artist artist; 
	
	public ArtistTransportDetailPage () {
		super (new BorderLayout ());
		final JPanel pnlMain = new JPanel (new SplitLayout (false, 250, true));
		add (pnlMain, BorderLayout.CENTER);
		pnlMain.add (new StripedScrollPane (transportTable), "LEFT");
		pnlMain.add (new StripedScrollPane (personTable), "RIGHT");
		
		final DXToolbar toobar = new DXToolbar ();
		toobar.add (new AddTransportAction ());
	    add (toobar, BorderLayout.NORTH);
		
	    // Column indexes 0 to 4 must match the switch order in TransportModel.getValueAt.
	    transportTable.configureColumn (0, "Dato", 60);
	    transportTable.configureColumn (1, "KL", 40);
	    transportTable.configureColumn (2, "Oppdrag", 200);
	    transportTable.configureColumn (3, "Fra", 200);
	    transportTable.configureColumn (4, "Til", 200);
	    
	    // A left double-click opens the edit dialog for the selected row; the activity is captured
	    // before the thread starts, so a later selection change cannot alter which activity is
	    // edited.
	    transportTable.addMouseListener (new MouseAdapter () {

			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount () > 1 && SwingUtilities.isLeftMouseButton (e)) {
					if (transportTable.getSelectedRow () >= 0) {
						final TransportActivity activity = transportModel.get (transportTable.getSelectedRow ()); 
						new Thread (new Runnable () {
							public void run () {
								new AddTransportActivityDialog (activity).display ();
							}
						}).start ();
					}
				}
			}
	    	
	    });
	    
	    // Column order matches PersonModel.getValueAt: 0 is first name, anything else is last
	    // name.
	    personTable.configureColumn (0, "Fornavn", 120);
	    personTable.configureColumn (1, "Etternavn", 120);
	    
	    transportTable.getSelectionModel ().addListSelectionListener (this);
	    
	    // Lets persons or artist bookings be dropped onto a transport row; see DragNDrop.
	    transportTable.setTransferHandler (new DXTransferHandler (new DragNDrop ()));
	    
	    // RemovePerson only unlinks the person from the transport, while DeleteTransport deletes
	    // the activity and all its person links.
	    Proxies.applyCapabilities (personTable, new RemovePerson ());
	    Proxies.applyCapabilities (transportTable, new DeleteTransport ());
	}

	public boolean validateValues () throws DatabaseException {
		return true;
	}

	public String getName () {
		return "Transport";
	}

	public JComponent getComponent () {
		return this;
	}

	/**
	 * Persons are cleared first because they belong to the old artist's transport; the new
	 * transports arrive asynchronously, so the left table stays empty until the background load
	 * finishes.
	 */
	public void select (Artist object) {
		this.artist = object;
		personModel.select (null);
		transportModel.select (object);
	}

	public void saveValues () throws DatabaseException {
	}

	public String getAdditionalInformation () {
		// Counts the rows currently loaded, so three transports give "(3)", and "(0)" is shown
		// while a load is still running.
		return String.format ("(%d)", transportModel.getRowCount ());
	}
	
	public void setEfestivalWindow (EfestivalWindow window) {
		this.window = window;
	}
	
	private void updateWindow () {
		window.updateTitle (this);
	}
	
	private class TransportModel extends DXAbstractTableModel <TransportActivity> implements DataObjectContainer {
		private DateFormat dateFormat = SimpleDateFormat.getDateInstance (SimpleDateFormat.SHORT);
		private DateFormat timeFormat = SimpleDateFormat.getTimeInstance (SimpleDateFormat.SHORT);
		/**
		 * Generation counter: each select increments it, and a load whose captured id no longer
		 * matches is dropped. Example: selecting A takes id 1, selecting B takes id 2 before A's
		 * query ends; thread 1 then sees 1 != 2, releases the model and returns, so A's rows never
		 * appear.
		 */
		private volatile int loadId;
		/**
		 * Serializes the background loads, so one generation's check, query and recheck finish
		 * before the next generation starts.
		 */
		private final Object loadLock = new Object ();
		
		public void select (final Artist artist) {
			final int id = ++loadId;
			// Releases the model from DatabaseWatcher before the previous rows are cleared; the
			// load below hands the model to DataObject.load again.
			DatabaseWatcher.getInstance ().release (this);
			clear ();
			// With no artist or no open project the table is simply left empty.
			if (artist != null && ProjectSelectionManager.getInstance ().isProjectOpen ()) {
				// The order is read on the calling thread, so the query uses the project that was
				// open when the artist was selected.
				final Ordre ordre = ProjectSelectionManager.getInstance ().getOrdre (); 
				new Thread (new Runnable () {

					public void run () {
						try {
							final List <TransportActivity> transports;
							synchronized (loadLock) {
								// Skips the query entirely if a newer select ran while this thread
								// waited for the lock.
								if (id != loadId) {
									return;
								}
								transports = DataObject.load (TransportActivity.class, TransportModel.this, "select * from aktivitet where ordre_id = ? and artist_id = ? and type = 'transport' order by tid_fra", new Object [] {ordre.getOrdreID (), artist.getId ()});
								// A newer select ran during the query; the model was just passed
								// to DataObject.load, so it is released again before giving up.
								if (id != loadId) {
									DatabaseWatcher.getInstance ().release (TransportModel.this);
									return;
								}
							}
							// An empty result posts nothing, since the table was already cleared.
							if (transports.size () > 0) {
								SwingUtilities.invokeLater (new Runnable () {
	
									public void run () {
										// Last check on the event thread: a select between posting
										// and running would otherwise see stale rows appended
										// after its clear.
										if (id != loadId) {
											return;
										}
										addAll (transports);
										// The window title includes the row count from
										// getAdditionalInformation.
										updateWindow (); 
									}
								});
							}
						} catch (DatabaseException e) {
							GuiUtil.showError (e);
						}
					}
				}).start ();
			}
		}

		public int getColumnCount () {
			return 5;
		}

		/**
		 * Columns 0 and 1 both format the activity start, as date and as time.
		 */
		public Object getValueAt (int rowIndex, int columnIndex) {
			TransportActivity activity = data.get (rowIndex);
			switch (columnIndex) {
			case 0:
				return dateFormat.format (activity.getActivityStart ());
			case 1:
				return timeFormat.format (activity.getActivityStart ());
			case 2:
				return activity.getNavn ();
			case 3:
				return activity.getFromLocation ();
			default:
				return activity.getToLocation ();
			}
		}

		/**
		 * Watcher callbacks may arrive on any thread, so every change is applied on the event
		 * thread; the casts assume only TransportActivity objects reach this container.
		 */
		public void objectsRemoved (final List <DataObject> objects) {
			SwingUtilities.invokeLater (new Runnable () {

				public void run () {
					for (int i = 0; i < objects.size (); i++) {
						TransportActivity activity = (TransportActivity) objects.get (i);
						remove (activity);
						updateWindow ();
					}
				}
				
			});
		}

		public void objectsAdded (final List <DataObject> objects) {
			SwingUtilities.invokeLater (new Runnable () {

				public void run () {
					for (int i = 0; i < objects.size (); i++) {
						TransportActivity activity = (TransportActivity) objects.get (i);
						// The contains check keeps a notified object that is already loaded from
						// appearing twice.
						if (!data.contains (activity)) {
							add (activity);
							updateWindow ();
						}
					}
				} 
				
			});
		}

		public void objectsChanged (final List <DataObject> objects) {
			SwingUtilities.invokeLater (new Runnable () {

				public void run () {
					for (int i = 0; i < objects.size (); i++) {
						TransportActivity activity = (TransportActivity) objects.get (i);
						// indexOf finds the row by equals; the stored instance is updated in
						// place, so other holders of it, such as PersonModel.transportActivity,
						// see the new values.
						int index = data.indexOf (activity);
						if (index >= 0) {
							TransportActivity existing = data.get (index);
							existing.update (activity);
							fireTableRowsUpdated (index, index);
						}
					}
				} 
				
			});
		}
	}
	
	private class PersonModel extends DXAbstractTableModel <Person> implements DataObjectContainer {
		/**
		 * The transport whose persons are shown; reload compares against it.
		 */
		private TransportActivity transportActivity; 
		public int getColumnCount () {
			return 2;
		}

		public Object getValueAt (int rowIndex, int columnIndex) {
			Person person = data.get (rowIndex);
			return columnIndex == 0 ? person.getFirstName () : person.getLastName ();
		}

		/**
		 * Unlike TransportModel.select, the query runs on the caller's thread, which is the event
		 * thread when called from valueChanged; rows are still added through invokeLater after
		 * clear.
		 */
		public void select (final TransportActivity transportActivity) {
			this.transportActivity = transportActivity;
			DatabaseWatcher.getInstance ().release (this);
			clear ();
			if (transportActivity != null) {
				try {
					// Joins through aktivitet_person to get the persons linked to the activity.
					final List <Person> persons = DataObject.load (Person.class, this, "select person.* from person, aktivitet_person where aktivitet_person.aktivitet_id = ? and aktivitet_person.person_id = person.id", new Object [] {transportActivity.getId ()});
					if (persons.size () > 0) {
						SwingUtilities.invokeLater (new Runnable () {

							public void run () {
								addAll (persons);
							}
							
						});
					}
				} catch (DatabaseException e) {
					GuiUtil.showError (e);
				}
			}
		}

		public void objectsRemoved (final List<DataObject> objects) {
			SwingUtilities.invokeLater (new Runnable () {

				public void run () {
					for (int i = 0; i < objects.size (); i++) {
						Person person = (Person) objects.get (i);
						remove (person); 
					}
				} 
				
			});
		}

		public void objectsAdded (final List<DataObject> objects) {
			SwingUtilities.invokeLater (new Runnable () {

				public void run () {
					for (int i = 0; i < objects.size (); i++) {
						Person person = (Person) objects.get (i);
						if (!data.contains (person)) {
							add (person); 
						}
					}
				} 
				
			});
		}

		public void objectsChanged (final List<DataObject> objects) {
			SwingUtilities.invokeLater (new Runnable () {

				public void run () {
					for (int i = 0; i < objects.size (); i++) {
						Person person = (Person) objects.get (i);
						int index = data.indexOf (person);
						if (index >= 0) {
							(data.get (index)).update (person);
							fireTableRowsUpdated (index, index);
						}
					}
				} 
				
			});			
		} 
		
		/**
		 * Refreshes only if the given transport is the one displayed, so dropping on row 2 while
		 * row 0's persons are shown leaves the list unchanged.
		 */
		public void reload (TransportActivity transport) {
			if (transport.equals (transportActivity)) {
				select (transport);
			}
		}
	}

	private class AddTransportAction extends GenericAction {

		private AddTransportAction () {
			super ("Transport", "Legg til ny transport", ImageLoader.loadImageIcon ("icons", "lorry.png"));
		}

		public void actionPerformed (ActionEvent e) {
			// Captured when clicked, so selecting another artist during the lookup does not change
			// the dialog's artist.
			final Artist artist = ArtistTransportDetailPage.this.artist;
			new RunnableDialog (GuiUtil.getMainFrame (), "Finner medlemmer", "Finner medlemmer", new RunnableTask () {

				public void run () {
					try {
						// Persons linked to the artist through artist_person, given to the dialog
						// together with artist.getMembers().
						final List <Person> members = DataObject.load (Person.class, "select person.* from person, artist_person where artist_person.artist_id = ? and artist_person.person_id = person.id", new Object [] {artist.getId ()});
						new AddTransportActivityDialog (artist, members, artist.getMembers ()).display ();
					} catch (DatabaseException e1) {
						GuiUtil.showError (e1);
					}
				}
				
			}, true);
		}
	}
	
	private class DeleteTransport implements DeleteProxy {

		public boolean canDelete () {
			return transportTable.getSelectedRow () >= 0;
		}

		public void delete () {
			int row = transportTable.getSelectedRow ();
			if (row >= 0) {
				final TransportActivity transport = transportModel.get (row);
				new Thread (new Runnable () {

					public void run () {
						try {
							// Removes the person links before the activity row, so none are left
							// pointing at a deleted activity.
							Database.execute ("delete from aktivitet_person where aktivitet_id = ?", new Object [] {transport.getId ()});
							transport.delete ();
							// The table is not edited here; the row goes away only through the
							// watcher's notifications to TransportModel.
							DatabaseWatcher.getInstance ().reload (TransportActivity.class);
						} catch (DatabaseException e) {
							GuiUtil.showError (e);
						}
					}
					
				}).start ();
			}
		}

		public String getDeleteDescription () {
			int row = transportTable.getSelectedRow ();
			// Names the selected transport, or "ingen" when no row is selected.
			return row >= 0 ? (transportModel.get (row)).getNavn () : "ingen";
		}

		public String getDeleteActionName () {
			return null;
		}
		
	}

	private class RemovePerson implements DeleteProxy {

		public boolean canDelete () {
			return personTable.getSelectedRow () >= 0;
		}

		public void delete () {
			int personRow = personTable.getSelectedRow ();
			int transportRow = transportTable.getSelectedRow ();
			// Both selections are required because the link row is keyed by activity and person.
			if (personRow >= 0 && transportRow >= 0) {
				final Person person = personModel.get (personRow);
				final TransportActivity transport = transportModel.get (transportRow);
				new Thread (new Runnable () {

					public void run () {
						try {
							Database.execute ("delete from aktivitet_person where aktivitet_id = ? and person_id = ?", new Object [] {transport.getId (), person.getId ()});
							SwingUtilities.invokeLater (new Runnable () {

								public void run () {
									// The row is removed directly rather than waiting for a
									// watcher notification.
									personModel.remove (person);
								}
							});
						} catch (DatabaseException e) {
							GuiUtil.showError (e);
						}
					}
					
					
				}).start (); 
			}
		}

		public String getDeleteDescription () {
			int row = personTable.getSelectedRow ();
			return row >= 0 ? (personModel.get (row)).getName () : "ingen";
		}

		public String getDeleteActionName () {
			return "fjerne";
		}
		
	}
	
	public boolean isChanged() {
		return false;
	}
	public void clearChanges() {
	}
	
	public void addChangeListener (ChangeListener listener) {
	}

	public void removeChangeListener (ChangeListener listener) {
	}
	
	public void valueChanged (ListSelectionEvent e) {
		// Intermediate adjusting events are ignored, so persons load once per settled selection;
		// an empty selection clears the person table.
		if (!e.getValueIsAdjusting ()) {
			if (transportTable.getSelectedRow () >= 0) {
				personModel.select (transportModel.get (transportTable.getSelectedRow ()));
			} else {
				personModel.select (null); 
			}
		}
	}

	public void cleanup () {
	}

	public void changed(Artist object) {
	}
	
	private class DragNDrop extends AbstractDragAndDrop {

		private DragNDrop () {
			// No export flavor; person and booking flavors are accepted.
			super ((DataFlavor) null, new DataFlavor [] {EfestivalDataFlavors.PERSON_DATA_FLAVOR, EfestivalDataFlavors.BOOKING_DATA_FLAVOR});
		}

		public boolean drop (Point location, DataFlavor flavor, final Object object) {
			// A drop below the last row gives a negative row and is ignored.
			int row = GuiUtil.getRowForY (transportTable, location.y);
			if (row >= 0) {
				final TransportActivity transport = transportModel.get (row);
				new Thread (new Runnable () {

					public void run () {
						if (object instanceof Person) {
							final Person person = (Person) object;
							try {
								// The link copies the transport's start and end as its own times;
								// the person list is refreshed only if this transport is still
								// displayed.
								Database.execute ("insert into aktivitet_person (aktivitet_id, person_id, funksjon_id, tid_fra, tid_til) values (?, ?, 0, ?, ?)", new Object [] {transport.getId (), person.getId (), transport.getActivityStart (), transport.getActivityEnd ()});
								SwingUtilities.invokeLater (new Runnable () {

									public void run () {
										personModel.reload (transport);
									}
									
								});
							} catch (DatabaseException e) {
								GuiUtil.showError (e);
							}
						} else if (object instanceof ArtistMemberDetailPage.ArtistDND) {
							ArtistMemberDetailPage.ArtistDND artistDND = (ArtistMemberDetailPage.ArtistDND) object;
							List <Person> persons = artistDND.getPersons ();
							for (int i = 0; i < persons.size (); i++) {
								final Person person = persons.get (i);
								try {
									Database.execute ("insert into aktivitet_person (aktivitet_id, person_id, funksjon_id, tid_fra, tid_til) values (?, ?, 0, ?, ?)", new Object [] {transport.getId (), person.getId (), transport.getActivityStart (), transport.getActivityEnd ()});
									SwingUtilities.invokeLater (new Runnable () {

										public void run () {
											personModel.reload (transport);
										}
										
									});
								} catch (DatabaseException e) {
									GuiUtil.showError (e);
								}
							}
						}
					}
					
				}).start ();
			}
			// Returns false even when inserts were started, because they run on the background
			// thread.
			return false;
		}

		/**
		 * The table never acts as a drag source.
		 */
		public Object drag (JComponent c, DataFlavor flavor) {
			return null;
		}
		
	}

}
