/*
 * Builds the artist window: a sortable, searchable table over ArtistModel, a row of detail pages
 * for the selected artist, two fee reports in the toolbar, and actions that create artists and
 * members, link an artist and its members to the open project, or unlink them. Each completed
 * table selection is passed to the registered listeners and then updates which actions are
 * enabled, while rollbackSelection restores the previous row without passing it on. A row is shown
 * only if the security, project and fast-search filters let it through, and the two project
 * checkbox filters each read the other's flag. Database writes run inside RunnableDialog tasks and
 * are followed by a DatabaseWatcher reload, with table re-filtering posted to the Swing event
 * thread where the visible rows must change.
 */
package com.dx.efestival.artist;

import com.dx.common.ExceptionHandler;
import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.IOUtil;
import com.dx.common.ImageLoader;
import com.dx.common.SimpleInputDialog;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.efestival.EfestivalDataFlavors;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.booking.ArtistBookingDetailPage;
import com.dx.efestival.gui.EfestivalMainComponent;
import com.dx.efestival.gui.EfestivalWindow;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.efestival.model.ArtistPerson;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.model.Person;
import com.dx.gui.AbstractDragAndDrop;
import com.dx.gui.CheckboxSearchFilter;
import com.dx.gui.DXDropTarget;
import com.dx.gui.DXEventTextField;
import com.dx.gui.DXTransferHandler;
import com.dx.gui.FilteredCheckboxCombo;
import com.dx.gui.PdfViewer;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.Schedule;
import com.dx.gui.SearchAndSortTable;
import com.dx.gui.SearchAndSortTableModel;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.TableSearchFilter;
import com.dx.gui.proxies.DeleteProxy;
import com.dx.gui.proxies.InsertProxy;
import com.dx.gui.proxies.Proxies;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Serves as the window's main component through setMainComponent(this) and as its insert proxy,
 * where doInsert either creates an artist at once or shows the popup menu with the new-artist and
 * new-member actions.
 */
public class ArtistManager extends EfestivalWindow implements EfestivalMainComponent, InsertProxy {
	private final ArtistFeeSummaryReport artistFeeSummaryReport;
	private ArtistModel model = new ArtistModel();
	/**
	 * Built in a field initializer from model, so the model field has to stay declared above it.
	 */
	private SearchAndSortTable table = new SearchAndSortTable(model);
	private ArtistDetailPage artistDetailPage;
	/**
	 * True only while rollbackSelection runs. During that time the selection listener still
	 * updates lastIndex but does not notify listeners or call updateActions.
	 */
	private boolean isRollingBack = false;
	/**
	 * Stays -1 until the first completed selection event. After that it holds the row that was
	 * selected before the latest change.
	 */
	private int lastIndex = -1;
	/**
	 * Notified in the order they were registered. Because this is an ArrayList, a listener added
	 * twice is called twice, and removeSelectionListener removes only one of those entries.
	 */
	private ArrayList<ListSelectionListener> listeners = new ArrayList<ListSelectionListener>();
	private JPopupMenu popupMenu = new JPopupMenu();
	/**
	 * Holds only the project checkbox combo. The security and fast-search filters go straight onto
	 * the table and never appear in getFilters.
	 */
	private ArrayList<TableSearchFilter> filters = new ArrayList<TableSearchFilter>();
	private ArrayList<Action> actions = new ArrayList<Action>();
	private OpenArtistplanAction openArtistPlanAction;
	private AddArtistToProjectAction addArtistToProjectAction;
	private final RemoveArtistFromProjectAction removeArtistFromProjectAction;
	private ProjectFilter projectFilter = new ProjectFilter();
	private NotProjectFilter notProjectFilter = new NotProjectFilter();
	/**
	 * Each edit to the search text re-runs every table filter, and FastSearchFilter reads this
	 * field's text on each run.
	 */
	private DXEventTextField txtSearch = new DXEventTextField(20) {
		@Override
		public void handleUpdate() {
			table.updateFiltering();
		}
	};
	private final ArtistFeeReport artistFeeReport;

	/**
	 * Oppretter manageren for artister
	 */
	public ArtistManager() {
		super("Artistmanager");
		
		// Konfigurer tabellen. Innebærer å fortelle hvilke kolonner som skal vises etc
		table.configureColumn(0, "Navn", 200);
		table.configureColumn(1, "Status", 80);
		table.configureColumn(2, "Management", 100);
		table.configureColumn(3, "Byrå", 100);
		table.configureColumn(4, "Adresse 1", 140);
		table.configureColumn(5, "Adresse 2", 140);
		table.configureColumn(6, "Postnr", 60);
		table.configureColumn(7, "Poststed", 100);
		table.configureColumn(8, "Epost", 150);
		table.configureColumn(9, "Nasjonalitet", 50);
		table.configureColumn(10, "Mat", 200);

		// getActions hands these actions out in the order they are added here.
		openArtistPlanAction = new OpenArtistplanAction();
		actions.add(openArtistPlanAction);
		actions.add(new FixCategoryAction());
		addArtistToProjectAction = new AddArtistToProjectAction();
		actions.add(addArtistToProjectAction);
		removeArtistFromProjectAction = new RemoveArtistFromProjectAction();
		actions.add(removeArtistFromProjectAction);
		
		// Legg til panel for redigering av enkeltelementene
		artistDetailPage = new ArtistDetailPage();
		addDetailPage(Artist.class, artistDetailPage);
		addDetailPage(Artist.class, new AttachmentDetailPage());
		addDetailPage(Artist.class, new ManagementDetailPage());
		addDetailPage(Artist.class, new AgencyDetailPage());
		// The member page receives the travel route pane below, so the pane must be created before
		// that call.
		ArtistMemberDetailPage artistMemberDetailPage = new ArtistMemberDetailPage();
		addDetailPage(Artist.class, artistMemberDetailPage);
		TravelRouteDetailPane travelRouteDetailPane = new TravelRouteDetailPane();
		addDetailPage(Artist.class, travelRouteDetailPane);
		// Links the two detail pages so the member page can work with the travel route pane it is
		// given here.
		artistMemberDetailPage.setTravelRouteDetailPane(travelRouteDetailPane);
		addDetailPage(Artist.class, new ArtistBookingDetailPage());
		addDetailPage(Artist.class, new ArtistActivityDetailPage());
		addDetailPage(Artist.class, new ArtistTransportDetailPage());
		addDetailPage(Artist.class, new ArtistFoodDetailPage());
		addDetailPage(Artist.class, new ArtistHistoryDetailPage());

		// The same combo object is placed in filters for the window and added to the table as a
		// filter further down.
		FilteredCheckboxCombo projectSearchCombo = new FilteredCheckboxCombo("Prosjekt");
		projectSearchCombo.add(projectFilter);
		projectSearchCombo.add(notProjectFilter);
		filters.add(projectSearchCombo);
		
		// Loads the rows before the table is wired up and shown.
		model.load();
		
		// Referer til forelderkomponenten i rammevinduet
		setMainComponent(this);
		

		//----------------------------------------------
		// Action som brukes i popup-menyen i tabellen
		//----------------------------------------------
		popupMenu.add(new BandAction());
		popupMenu.add(new MemberAction());

		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			/**
			 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
			 */
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Intermediate events during a drag-selection are ignored, so the listeners and
				// the actions see only the final selection.
				if (!e.getValueIsAdjusting()) {
					// A selection event's first and last index span both the old and the new row.
					// Whichever one is not the current selection is kept. Moving from row 2 to row
					// 5 gives first 2, last 5, selected 5, so lastIndex is 2. Moving from 5 to 2
					// gives first 2, which equals the selection, so lastIndex is 5.
					lastIndex = e.getFirstIndex() == table.getSelectedRow() ? e.getLastIndex() : e.getFirstIndex();
					if (!isRollingBack) {
						for (int i = 0; i < listeners.size(); i++) {
							listeners.get(i).valueChanged(e);
						}
						// Runs after the listeners have been notified, so the action state matches
						// the selection they have just seen.
						updateActions();
					}
				}
			}
		});
		// The security filter hides artists with restricted status. The combo applies the
		// in-project and not-in-project checkboxes.
		table.addFilter(new SecurityFilter());
		table.addFilter(projectSearchCombo);
		
		// The fee report gets the table and model. It also becomes a direct selection listener
		// below, so it receives every selection event, including rollbacks.
		artistFeeReport = new ArtistFeeReport(table, model);
		artistFeeSummaryReport = new ArtistFeeSummaryReport();

		toolbar.add(artistFeeReport);
		toolbar.add(artistFeeSummaryReport);
		
		table.getSelectionModel().addListSelectionListener(artistFeeReport);

		//--------------------------------------------
		// Drag og drop-støtte
		//--------------------------------------------
		table.setDragEnabled(true);
		table.setDropTarget(new DXDropTarget(table));
		
		// The drop side treats the dropped object as a Person and links it to the artist on the
		// target row. The drag side exports the selected Artist rows.
		table.setTransferHandler(new DXTransferHandler(new AbstractDragAndDrop(new DataFlavor[]{EfestivalDataFlavors.ARTIST_DATA_FLAVOR, Schedule.CALENDAR_FLAVOUR}, EfestivalDataFlavors.PERSON_DATA_FLAVOR) {
			/**
			 * @see com.dx.gui.AbstractDragAndDrop#drop(java.awt.Point, java.awt.datatransfer.DataFlavor, java.lang.Object)
			 */
			@Override
			public boolean drop(Point location, DataFlavor flavor, final Object object) {
				// Turns the drop point's y coordinate into a view row and then into a model row,
				// so the link goes to the artist under the cursor even when the table is sorted or
				// filtered.
				int row = table.getOrigRow(GuiUtil.getRowForY(table, location.y));
				final Artist artist = model.get(row);
				// The drop is refused, returning false, only when no artist is found for that row.
				if (artist != null) {
					new RunnableDialog(GuiUtil.getMainFrame(), "Legger til", "Legger til", new RunnableTask() {
						/**
						 * @see com.dx.gui.RunnableTask#run()
						 */
						@Override
						public void run() {
							try {
								Person person = (Person)object;
								
								// Sett standardkategori
								List<AcreditationGroup> list = DataObject.load(AcreditationGroup.class, 
									"select * from akkrediterings_gruppe where standard_kategori = 1 and partner_id = ?",
									Connection.getInstance().getPartner().getPartnerID());
								if (list.size() > 0) {
									person.setCategoryID(list.get(0).getId());
									person.save();
								}
								// Unlike AddArtistToProjectAction, this insert has no count query
								// before it, so the link row is written each time a person is
								// dropped.
								Database.execute("insert into artist_person (artist_id, person_id) values (?,?)", artist.getId(), person.getId());
								// Reloads members so that views of artist members pick up the new
								// link.
								DatabaseWatcher.getInstance().reload(ArtistMember.class);
							} catch (DatabaseException ex) {
								GuiUtil.showError(ex);
							}
						}
					}, true);
					// Returns true as soon as the task has been handed to the dialog. A database
					// error inside the task is shown to the user and does not change this return
					// value.
					return true;
				}
				return false;
			}
			
			/**
			 * @see com.dx.gui.AbstractDragAndDrop#drag(javax.swing.JComponent, java.awt.datatransfer.DataFlavor)
			 */
			@Override
			public Object drag(JComponent c, DataFlavor flavor) {
				// One selected row exports a single Artist. Several rows export an ArrayList of
				// Artists in selected-row order, each mapped to its model row. No selection, or a
				// component other than the table, exports null.
				if (c == table) {
					if (table.getSelectedRowCount() == 1)
						return model.get(table.getOrigSelectedRow());
					else if (table.getSelectedRowCount() > 1) {
						ArrayList<Object> messages = new ArrayList<Object>();
						int[] rows = table.getSelectedRows();
						for (int i = 0; i < rows.length; i++) {
							int row = rows[i];
							messages.add(model.get(table.getOrigRow(row)));
						}
						return messages;
					}
				}
				return null;
			}
		}));
		
		////////////////////////////////////////////////////////////////////////////
		// Proxy for sletting
		////////////////////////////////////////////////////////////////////////////
		Proxies.applyCapabilities(table, new DeleteProxy() {
			@Override
			public boolean canDelete() {
				// Depends only on there being a selected row. The delete action name is null and
				// the description is the selected artist's name.
				return table.getSelectedRow() >= 0;
			}

			@Override
			public String getDeleteActionName() {
				return null;
			}

			@Override
			public void delete() {
				// The artist is taken on the calling thread before the task starts, so a selection
				// change while the dialog is open does not change which artist is deleted.
				final Artist artist = model.get(table.getOrigSelectedRow());
				new RunnableDialog(GuiUtil.getMainFrame(), "Sletter", "Sletter", new RunnableTask() {
					/**
					 * @see com.dx.gui.RunnableTask#run()
					 */
					@Override
					public void run() {
						try {
							artist.delete();
							// Reloading Artist after the delete lets the model drop the deleted
							// row.
							DatabaseWatcher.getInstance().reload(Artist.class);
						} catch (DatabaseException ex) {
							GuiUtil.showError(ex);
						}
					}
				}, true);
			}

			@Override
			public String getDeleteDescription() {
				Artist artist = model.get(table.getOrigSelectedRow());
				return artist.getName();
			}
		});
		
		// Added last, after the security and project filters, and it reads txtSearch each time
		// filtering runs.
		table.addFilter(new FastSearchFilter());
		toolbar.add(txtSearch);
	}
	
	/**
	 * Called from the selection listener after the listeners have been notified. Each of the three
	 * actions is disabled in its constructor, so they stay off until the first completed
	 * selection.
	 */
	private void updateActions() {
		// Opening the plan, adding to or removing from a project all need a selected row and an
		// open project.
		openArtistPlanAction.updateEnabled();
		addArtistToProjectAction.setEnabled(table.getSelectedRow() >= 0 && ProjectSelectionManager.getInstance().isProjectOpen());
		removeArtistFromProjectAction.setEnabled(table.getSelectedRow() >= 0 && ProjectSelectionManager.getInstance().isProjectOpen());
	}
	
	/**
	 * @see com.dx.efestival.gui.EfestivalMainComponent#getWestComponent()
	 */
	@Override
	public Component getWestComponent() {
		// This window has no west component.
		return null;
	}

	/**
	 * @see com.dx.efestival.gui.EfestivalMainComponent#addSelectionListener(javax.swing.event.ListSelectionListener)
	 */
	@Override
	public void addSelectionListener(ListSelectionListener listener) {
		listeners.add(listener);
	}

	/**
	 * @see com.dx.efestival.gui.EfestivalMainComponent#removeSelectionListener(javax.swing.event.ListSelectionListener)
	 */
	@Override
	public void removeSelectionListener(ListSelectionListener listener) {
		listeners.remove(listener);
	}

	/**
	 * @see com.dx.efestival.gui.EfestivalMainComponent#getComponent()
	 */
	@Override
	public Component getComponent() {
		// Each call wraps the same table in a new striped scroll pane.
		return new StripedScrollPane(table);
	}

	/**
	 * @see com.dx.efestival.gui.EfestivalMainComponent#getSelectedObject()
	 */
	@Override
	public DataObject getSelectedObject() {
		// Maps the selected view row to its model row before the lookup.
		return (DataObject) model.get(table.getOrigSelectedRow());
	}

	/**
	 * @see com.dx.efestival.gui.EfestivalMainComponent#rollbackSelection()
	 */
	@Override
	public void rollbackSelection() {
		isRollingBack = true;
		// The flag stops the listener above from forwarding this programmatic change. lastIndex
		// holds the row that was selected before the last change, so that row is restored.
		table.getSelectionModel().setSelectionInterval(lastIndex, lastIndex);
		isRollingBack = false;
	}

	/**
	 * @see com.dx.efestival.gui.EfestivalMainComponent#hasMultipleSelection()
	 */
	@Override
	public boolean hasMultipleSelection() {
		return table.getSelectedRowCount() > 1;
	}

	/**
	 * @see com.dx.efestival.gui.EfestivalMainComponent#saved(com.dx.db.DataObject)
	 */
	@Override
	public void saved(final DataObject object) {
		try {
			// The reload runs on the calling thread. If it fails, the error is shown and the model
			// update below is still scheduled.
			DatabaseWatcher.getInstance().reload(Artist.class);
		} catch (DatabaseException ex) {
			GuiUtil.showError(ex);
		}
		SwingUtilities.invokeLater(new Runnable() {
			/**
			 * @see java.lang.Runnable#run()
			 */
			public void run() {
				// Runs on the event thread and assumes the saved object is an Artist, since it is
				// cast before the model updates its row.
				model.update((Artist) object);
			}
		});
	}

	/**
	 * @see com.dx.efestival.gui.EfestivalMainComponent#getPrefferedHeight()
	 */
	@Override
	public int getPrefferedHeight() {
		return 400;
	}

	/**
	 * @see com.dx.efestival.gui.EfestivalMainComponent#getFilters()
	 */
	@Override
	public List<TableSearchFilter> getFilters() {
		// Returns the live list itself, not a copy.
		return filters;
	}

	/**
	 * @see com.dx.efestival.gui.EfestivalMainComponent#getActions()
	 */
	@Override
	public List<Action> getActions() {
		return actions;
	}
	
	/**
	 * @see com.dx.efestival.gui.EfestivalMainComponent#focusMain()
	 */
	@Override
	public void focusMain() {
		table.requestFocusInWindow();
	}

	/**
	 * @see com.dx.efestival.gui.EfestivalMainComponent#cleanupMain()
	 */
	@Override
	public void cleanupMain() {
		// Releases the model and both fee reports.
		model.cleanup();
		artistFeeReport.cleanup();
		artistFeeSummaryReport.cleanup();
	}

	/**
	 * @see com.dx.efestival.gui.EfestivalMainComponent#getSaveDescription()
	 */
	@Override
	public String getSaveDescription() {
		// Only the main ArtistDetailPage supplies the save description. The other detail pages are
		// not asked.
		return artistDetailPage.getSaveDescription();
	}

	/**
	 * @see com.dx.gui.proxies.InsertProxy#canInsert()
	 */
	@Override
	public boolean canInsert() {
		// Inserting is allowed only when the user's access token authorizes the value 32.
		return Connection.getInstance().getAccessToken().isAuthorized(32L);
	}

	/**
	 * @see com.dx.gui.proxies.InsertProxy#doInsert(java.awt.event.ActionEvent)
	 */
	@Override
	public void doInsert(ActionEvent e) {
		// Uten valgt artist opprettes en ny artist direkte, ellers vises popup-menyen
		if (table.getSelectedRow() < 0) {
			addArtist();
		} else if (e.getSource() instanceof JButton) {
			// With a selection and a toolbar button as the source, the popup opens just under the
			// button, positioned relative to the main frame.
			JButton src = (JButton) e.getSource();
			Point location = GuiUtil.getLocationInWindow(src);
			int height = src.getBounds().height;
			popupMenu.show(GuiUtil.getMainFrame(), location.x, location.y + height);
		} else {
			int selectedRow = table.getSelectedRow();
			int rowHeight = table.getRowHeight();
			// Places the popup at the table's left edge, just below the selected view row. For
			// example, row 3 with a row height of 16 gives y = (3 + 1) * 16 = 64.
			int y = (selectedRow + 1) * rowHeight;
			popupMenu.show(table, 0, y);
		}
	}

	/**
	 * Oppretter en ny artist og velger den øverst i tabellen
	 */
	private void addArtist() {
		// The artist is created inside the dialog task. Inserting it into the table and selecting
		// it is posted to the event thread.
		new RunnableDialog(GuiUtil.getMainFrame(), "Ny artist", "Legger til ny artist", new RunnableTask() {
			/**
			 * @see com.dx.gui.RunnableTask#run()
			 */
			@Override
			public void run() {
				try {
					final Artist artist = new Artist();
					artist.create();
					SwingUtilities.invokeLater(new Runnable() {
						/**
						 * @see java.lang.Runnable#run()
						 */
						public void run() {
							// Setting the selection to row 0 while row 0 is already selected would
							// fire no change. Clearing the selection first makes sure the
							// listeners and detail pages switch to the new artist.
							if (table.getSelectedRow() == 0)
								table.getSelectionModel().clearSelection();
							// Puts the new artist at model index 0, scrolls to the top, and
							// selects view row 0.
							model.insert(0, artist);
							GuiUtil.scrollVerticallyTo(table, 0);
							ListSelectionModel selectionModel = table.getSelectionModel();
							selectionModel.setSelectionInterval(0, 0);
						}
					});
				} catch (DatabaseException ex) {
					GuiUtil.showError(ex);
				}
			}
		}, true);
	}

	
	//-------------------------------------------------
	// Actions
	//-------------------------------------------------
	private class AddArtistToProjectAction extends GenericAction {
		/**
		 * Oppretter en standardaction
		 */
		private AddArtistToProjectAction() {
			super("Legg til i prosjekt", "Legg artist (og medlemmer) i prosjekt", ImageLoader.loadImageIcon("icons", "layout_add.png"));
			// Starts disabled. Only updateActions enables it, and only when a row is selected and
			// a project is open.
			setEnabled(false);
		}
		
		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// The artist is read before the status dialog opens, so it is the row that was
			// selected when the action was triggered.
			final Artist artist = model.get(table.getOrigSelectedRow());
			
			JRadioButton rdProspective = new JRadioButton("Prospektiv");
			JRadioButton rdBooked = new JRadioButton("Booket");
			JRadioButton rdPublished = new JRadioButton("Publisert");
			
			// Grouping makes the three status buttons mutually exclusive.
			GuiUtil.groupButtons(new AbstractButton[]{rdBooked, rdProspective, rdPublished});
			rdProspective.setSelected(true);
			
			// The choice is read from the radio buttons after the dialog call, and Avbryt adds
			// nothing. Prospective is preselected and is also the fallback when neither of the
			// other two is selected.
			if (new SimpleInputDialog(GuiUtil.getMainFrame(), new JRadioButton[]{rdProspective, rdBooked, rdPublished}, "Velg status", "Velg status for artist i prosjekt", "OK", "Avbryt", true).getInput() == null) {
				return;
			}
			
			final Artist.Status status;
			if (rdBooked.isSelected()) {
				status = Artist.Status.booked;
			} else if (rdPublished.isSelected()) {
				status = Artist.Status.published;
			} else {
				status = Artist.Status.prospective;
			}
			
			new RunnableDialog(GuiUtil.getMainFrame(), "Legger til i prosjekt", "Legger til i prosjekt", new RunnableTask() {
				/**
				 * @see java.lang.Runnable#run()
				 */
				public void run() {
					try {
						// The link is inserted only when no artist_prosjekt row exists for this
						// artist and project. If the artist is already linked, its existing status
						// stays and the chosen status is ignored.
						if (Database.count("select count(*) from artist_prosjekt where artist_id = ? and prosjekt_id = ?",
								artist.getId(), ProjectSelectionManager.getInstance().getOrdre().getOrdreID()) == 0)
							Database.execute("insert into artist_prosjekt (artist_id, prosjekt_id, status) values (?, ?, ?)", artist.getId(), ProjectSelectionManager.getInstance().getOrdre().getOrdreID(), status.toString());
						
						// Legg medlemmene til i prosjektet
						List<Person> members = DataObject.load(Person.class, "select person.* from artist_person, person where artist_person.artist_id = ? and artist_person.person_id = person.id",
								artist.getId());
						// Each member has its own existence check, so running the action again
						// links only the members that were added to the artist since the last run.
						for (int i = 0; i < members.size(); i++) {
							Person member = members.get(i);
							if (Database.count("select count(*) from person_prosjekt where person_id = ? and prosjekt_id = ?", 
									member.getId(), ProjectSelectionManager.getInstance().getOrdre().getOrdreID()) == 0)
								Database.execute("insert into person_prosjekt (person_id, prosjekt_id) values (?, ?)",
									member.getId(), ProjectSelectionManager.getInstance().getOrdre().getOrdreID());
						}
						
						// The reload runs on its own thread and the re-filter is then posted to
						// the event thread, so the dialog task can finish before the table
						// changes. Errors here go to ExceptionHandler instead of an error dialog.
						new Thread(new Runnable() {
							/**
							 * @see java.lang.Runnable#run()
							 */
							public void run() {
								try {
									DatabaseWatcher.getInstance().reload(Artist.class);
									SwingUtilities.invokeLater(new Runnable() {
										/**
										 * @see java.lang.Runnable#run()
										 */
										public void run() {
											table.updateFiltering();
										}
									});
								} catch (DatabaseException ex) {
									ExceptionHandler.handle(ex);
								}
							}
						}).start();
					} catch (DatabaseException ex) {
						GuiUtil.showError(ex);
					}
				}
			}, true);
		}
	}
	
	private class FixCategoryAction extends GenericAction {
		/**
		 * Oppretter en standardaction
		 */
		private FixCategoryAction() {
			super("Fix kategori", "Sett kategori på medlemmer til standard kategori for artist", ImageLoader.loadImageIcon("icons", "wrench.png"));
		}
		
		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// Applies to every person linked to any of the partner's artists, not only the
			// selected artist. A person linked to two artists is loaded and saved twice.
			new RunnableDialog(GuiUtil.getMainFrame(), "Fixer kategori", "Fixer kategori", new RunnableTask() {
				/**
				 * @see java.lang.Runnable#run()
				 */
				public void run() {
					try {
						List<AcreditationGroup> list = DataObject.load(AcreditationGroup.class, 
								"select * from akkrediterings_gruppe where standard_kategori = 1 and partner_id = ?", Connection.getInstance().getPartner().getPartnerID());
						// If no standard category exists, no person is changed, but Person is
						// still reloaded.
						if (list.size() > 0) {
							long categoryID = list.get(0).getId();
							
							List<Person> members = DataObject.load(Person.class, 
									"select person.* from person, artist_person, artist where artist.partner_id = ? and artist.id = artist_person.artist_id and artist_person.person_id = person.id",
									Connection.getInstance().getPartner().getPartnerID());
							for (int i = 0; i < members.size(); i++) {
								Person person = members.get(i);
								// Updates the dialog's progress message with each person's name
								// while they are saved.
								setMessage(String.format("Fixer kategori for %s", person.getName()));
								person.setCategoryID(categoryID);
								person.save();
							}
						}
						
						setMessage("Oppfrisker");
						DatabaseWatcher.getInstance().reload(Person.class);
					} catch (DatabaseException ex) {
						GuiUtil.showError(ex);
					}
				}
			}, true);
		}
	}
	
	private class BandAction extends GenericAction {
		/**
		 * Oppretter en standardaction
		 */
		private BandAction() {
			super("Ny artist", "Ny artist");
		}
		
		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// Uses the same path as inserting with no row selected: create the artist, put it at
			// the top, and select it.
			addArtist();
		}
	}
	
	private class MemberAction extends GenericAction {
		/**
		 * Oppretter en standardaction
		 */
		private MemberAction() {
			super("Nytt medlem", "Nytt medlem");
		}
		
		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			new RunnableDialog(GuiUtil.getMainFrame(), "Nytt medlem", "Legger til nytt medlem", new RunnableTask() {
				@Override
				public void run() {
					// The artist is read when the task runs. This action is reached from the
					// popup, which doInsert shows only when a row is selected.
					Artist artist = model.get(table.getOrigSelectedRow());
					try {
						// The member is created for the selected artist's id. It then gets the
						// partner's standard category when one exists, in the same way as a
						// dropped person.
						ArtistMember member = new ArtistMember(artist.getId());
						member.create();
						
						// Sett standardkategori
						List<AcreditationGroup> list = DataObject.load(AcreditationGroup.class, 
							"select * from akkrediterings_gruppe where partner_id = ? and standard_kategori = 1",
							Connection.getInstance().getPartner().getPartnerID());
						if (list.size() > 0) {
							member.setCategoryID(list.get(0).getId());
							member.save();
						}
						
						// Reloads both member types so that member lists and person links refresh.
						DatabaseWatcher.getInstance().reload(ArtistMember.class);
						DatabaseWatcher.getInstance().reload(ArtistPerson.class);
					} catch (DatabaseException ex) {
						GuiUtil.showError(ex);
					}
				}
			}, true);
		}
	}
	
	/**
	 * Åpner artistplanen
	 *
	 */
	private class OpenArtistplanAction extends GenericAction {
		/**
		 * Oppretter en standardaction
		 */
		private OpenArtistplanAction() {
			super("Artistplan", "Vis artistplan", ImageLoader.loadImageIcon("icons", "calendar_view_day.png"));
			setEnabled(false);
		}
		
		/**
		 * Called by updateActions on each completed selection. It needs an open project and a
		 * selected row.
		 */
		public void updateEnabled() {
			setEnabled(ProjectSelectionManager.getInstance().isProjectOpen() && table.getSelectedRow() >= 0);
		}
		
		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			final Artist artist = model.get(table.getOrigSelectedRow());

			// Opprett viewer
			final PdfViewer viewer = new PdfViewer(Connection.getInstance().getPartner().getPartnerDescription(), Connection.getInstance().getPartner().getEpost());
			new DXInternalFrame("Artistplan", viewer).display(800, 600, true);
			
			// The report load is posted to the event thread so it runs after the frame has been
			// displayed.
			SwingUtilities.invokeLater(new Runnable() {
				/**
				 * @see java.lang.Runnable#run()
				 */
				public void run() {
					// The report request carries the partner id, the artist id and the open
					// project's order id, all read when this runnable runs.
					viewer.load("Artistplan", String.format("%s/reports/efestival/artistplan.xml?p_id=%d&artist_id=%d&ordre_id=%d", IOUtil.getDXJavaHost(), Connection.getInstance().getPartner().getPartnerID(),
							artist.getId(), ProjectSelectionManager.getInstance().getOrdre().getOrdreID()));
				}
			});
		}
	}
	
	private class FastSearchFilter implements TableSearchFilter {
		/**
		 * @see com.dx.gui.TableSearchFilter#matches(int, com.dx.gui.SearchAndSortTableModel)
		 */
		public boolean matches(int row, SearchAndSortTableModel model) {
			// An empty or whitespace-only search lets every row through. Otherwise the match is a
			// case-insensitive substring test on the untrimmed text, so "  rock" still needs its
			// leading spaces to be in the name.
			if (txtSearch.getText().trim().length() == 0)
				return true;
			// The row is used as an index into this window's ArtistModel, not into the model
			// passed as a parameter.
			Artist artist = ArtistManager.this.model.get(row);
			String name = artist.getName();
			// An artist without a name never matches a non-empty search.
			if (name == null)
				return false;
			if (name.toLowerCase().contains(txtSearch.getText().toLowerCase()))
				return true;
			return false;
		}
	}

	/**
	 * Fjerner artisten fra prosjektet
	 *
	 */
	private class RemoveArtistFromProjectAction extends GenericAction {
		/**
		 * Oppretter en standardaction
		 */
		private RemoveArtistFromProjectAction() {
			super("Fjern fra prosjekt", "Fjern artist (og medlemmer) fra prosjekt", ImageLoader.loadImageIcon("icons", "layout_delete.png"));
			setEnabled(false);
		}
		
		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// The artist is taken before the dialog starts. The project id is read inside the task
			// when it runs.
			final Artist artist = model.get(table.getOrigSelectedRow());
			
			new RunnableDialog(GuiUtil.getMainFrame(), "Fjerner fra prosjekt", "Fjerner fra prosjekt", new RunnableTask() {
				/**
				 * @see java.lang.Runnable#run()
				 */
				public void run() {
					long projectID = ProjectSelectionManager.getInstance().getOrdre().getOrdreID();
					try {
						// Deleting a link that does not exist just affects no rows, so no count
						// check is needed here, unlike the add action.
						Database.execute("delete from artist_prosjekt where artist_id = ? and prosjekt_id = ?",
								artist.getId(), projectID);
						
						List<Person> members = DataObject.load(Person.class, "select person.* from artist_person, person where artist_person.artist_id = ? and artist_person.person_id = person.id",
								artist.getId());
						// Removes the project link for every member of this artist, even a member
						// who is also linked to the project through another artist.
						for (int i = 0; i < members.size(); i++) {
							Person person = members.get(i);
							Database.execute("delete from person_prosjekt where person_id = ? and prosjekt_id = ?",
									person.getId(), projectID);
						}
						
						// Here the reload runs inside the dialog task, not on a separate thread,
						// and only then is the re-filter posted to the event thread.
						DatabaseWatcher.getInstance().reload(Artist.class);

						SwingUtilities.invokeLater(new Runnable() {
							/**
							 * @see java.lang.Runnable#run()
							 */
							public void run() {
								table.updateFiltering();
							}
						});
					} catch (DatabaseException ex) {
						GuiUtil.showError(ex);
					}
				}
			}, true);
		}
	}

	//---------------------------------------------------------------------------
	// Filter
	//---------------------------------------------------------------------------
	/**
	 * Filter som filtrerer bort artister man ikke har sikkerhetstilgang til å se
	 *
	 */
	private class SecurityFilter implements TableSearchFilter {
		/**
		 * @see com.dx.gui.TableSearchFilter#matches(int, com.dx.gui.SearchAndSortTableModel)
		 */
		public boolean matches(int row, SearchAndSortTableModel model) {
			Artist artist = ArtistManager.this.model.get(row);
			// Published and booked artists are always shown. Any other status is shown only when
			// the access token authorizes the value 2.
			switch (artist.getStatus()) {
			case published:
			case booked:
				return true;
			default:
				return Connection.getInstance().getAccessToken().isAuthorized(2L);
			}
		}
	}
	
	/**
	 * Filter som filtrerer vekk artister ikke knyttet til aktivt prosjekt
	 *
	 */
	private class ProjectFilter implements CheckboxSearchFilter, TableSearchFilter {
		/**
		 * Starts as true, matching defaultSelected.
		 */
		private boolean selected = true;
		/**
		 * @see com.dx.gui.CheckboxSearchFilter#defaultSelected()
		 */
		@Override
		public boolean defaultSelected() {
			return true;
		}

		/**
		 * @see com.dx.gui.CheckboxSearchFilter#filter(boolean)
		 */
		@Override
		public void filter(boolean selected) {
			this.selected = selected;
			table.updateFiltering();
		}

		/**
		 * @see com.dx.gui.CheckboxSearchFilter#getName()
		 */
		@Override
		public String getName() {
			return "I prosjekt";
		}

		/**
		 * @see com.dx.gui.TableSearchFilter#matches(int, com.dx.gui.SearchAndSortTableModel)
		 */
		@Override
		public boolean matches(int row, SearchAndSortTableModel model) {
			// With no open project, both project filters let every row through.
			if (!ProjectSelectionManager.getInstance().isProjectOpen())
				return true;
			Artist artist = ArtistManager.this.model.get(row);
			if (!selected)
				return notProjectFilter.selected;
			else 
				if (notProjectFilter.selected)
					return true;
			return EfestivalCache.getInstance().isInProject(artist);
		}
	}

	/**
	 * Filter som filtrerer vekk artister knyttet til aktivt prosjekt
	 *
	 */
	private class NotProjectFilter implements CheckboxSearchFilter, TableSearchFilter {
		/**
		 * Set from the project state once, when the window is built. defaultSelected reads the
		 * project state again on each call.
		 */
		private boolean selected = !ProjectSelectionManager.getInstance().isProjectOpen();
		/**
		 * @see com.dx.gui.CheckboxSearchFilter#defaultSelected()
		 */
		@Override
		public boolean defaultSelected() {
			return !ProjectSelectionManager.getInstance().isProjectOpen();
		}

		/**
		 * @see com.dx.gui.CheckboxSearchFilter#filter(boolean)
		 */
		@Override
		public void filter(boolean selected) {
			this.selected = selected;
			table.updateFiltering();
		}

		/**
		 * @see com.dx.gui.CheckboxSearchFilter#getName()
		 */
		@Override
		public String getName() {
			return "Ikke i prosjekt";
		}
		
		/**
		 * @see com.dx.gui.TableSearchFilter#matches(int, com.dx.gui.SearchAndSortTableModel)
		 */
		@Override
		public boolean matches(int row, SearchAndSortTableModel model) {
			if (!ProjectSelectionManager.getInstance().isProjectOpen())
				return true;
			Artist artist = ArtistManager.this.model.get(row);
			if (!selected)
				return projectFilter.selected;
			else
				if (projectFilter.selected)
					return true;
			return !EfestivalCache.getInstance().isInProject(artist);
		}
	}

}
