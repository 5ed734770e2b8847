/*
 * Provides the Transport window's main component: a card panel that switches between a table of
 * transport activities for the open order, a table of vehicles, and a calendar overview. The side
 * category panel changes the shown card and currentCard. Every insert, delete, save description
 * and toolbar action checks currentCard to decide which table and model to act on. Database work
 * runs on background threads behind a loading page, and model and selection updates are then
 * posted back to the Swing event thread. Selection listeners on the two tables enable or disable
 * the actions and forward settled selection events to registered listeners.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.IOUtil;
import com.dx.common.ImageLoader;
import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.db.Query;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.efestival.ProjectListener;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.ActivityPerson;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.TransportActivity;
import com.dx.efestival.model.TransportFulfillment;
import com.dx.efestival.model.TransportVehicle;
import com.dx.gui.CategorySelectionPanel;
import com.dx.gui.CategorySelectionPanelModel;
import com.dx.gui.SearchAndSortTable;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.TableSearchFilter;
import com.dx.gui.proxies.DeleteProxy;
import com.dx.gui.proxies.InsertProxy;
import com.dx.gui.proxies.Proxies;
import com.dx.mail.Attachment;
import com.dx.mail.Mail;
import com.dx.mail.MailClient;
import com.dx.mail.MailClientDialog;
import com.dx.mail.MailClientListener;
import com.dx.mail.MailSender;
import com.dx.net.RemoteHttpProxy;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Acts as its own main component, insert and delete proxy, project listener and focus listener.
 * The focus events decide whether deletes and fulfilment edits target the activity table or the
 * fulfilment table inside TransportFulfillDetailPane.
 */
public class TransportManager extends EfestivalWindow 
							    implements EfestivalMainComponent, ProjectListener, InsertProxy, DeleteProxy, FocusListener
{
	
	private final FullfillAction 	fullfillAction;
	/**
	 * Holds the transport activities of the open order, as loaded by loadTransportActivities;
	 * table rows are fetched through getOrigSelectedRow before calling get.
	 */
	private TransportTableModel 	transportModel 	= new TransportTableModel(this);
	private SearchAndSortTable 		transportTable	= new SearchAndSortTable(transportModel)
														{
															// Shows the hovered activity's description as the
															// tooltip. A row below -1 or -1 itself yields null,
															// so no tooltip appears over empty table space.
															public String getToolTipText(MouseEvent event)
															{
																int row = GuiUtil.getRowForY(this, event.getY());
																if (row >= 0) {
																	TransportActivity transportActivity = transportModel.get(getOrigRow(row));
																	return transportActivity.getDescription();
																} else {
																	return null;
																}
															}
														};

	/**
	 * Returned as is by getActions. The order in which the constructor adds the actions is the
	 * order this list exposes them.
	 */
	private ArrayList<Action>				actions				= new ArrayList<Action>();
	/**
	 * Receives only settled, non-adjusting selection events, forwarded by SelectionHandler from
	 * either table.
	 */
	private ArrayList<ListSelectionListener> listeners			= new ArrayList<ListSelectionListener>();
	private StripedScrollPane 				scrollPane					= new StripedScrollPane(transportTable);
	private TransportDetailPane 			transportDetailPage;
	private CardLayout						contentLayout				= new CardLayout();
	private JPanel							pnlContent					= new JPanel(contentLayout);
	private static final String				CARS						= "CARS";
	private static final String				TRANSPORT					= "TRANSPORT";
	private static final String				CALENDAR					= "CALENDAR";
	private CategorySelectionPanel			categorySelectionPanel		= new CategorySelectionPanel(new TransportCategorySelectionPanelModel());
	private VehicleTableModel				vehicleModel				= new VehicleTableModel();
	private SearchAndSortTable				vehicleTable				= new SearchAndSortTable(vehicleModel);
	/**
	 * Name of the card currently shown in pnlContent. It starts on the transport table, and
	 * SwitchViewAction keeps it in step with contentLayout.
	 */
	private String							currentCard					= TRANSPORT;
	private VehicleDetailPage 				vehicleDetailPage;
	private TransportFulfillDetailPane 		transportFulfillDetailPane;

	/**
	 * Set by focusGained and refreshed by getDeleteDescription. It tells delete() and
	 * FullfillAction whether the fulfilment table, rather than the activity table, is the target.
	 */
	private boolean							fullfilmentTableFocused;
	private KjoreseddelAction kjoreSeddelAction;
	
	public TransportManager()
	{
		super("Transport");
		// Loads activities on a background thread only when an order is already open; otherwise
		// projectChanged does the first load once an order is chosen. Load errors are shown to the
		// user, not thrown.
		if (ProjectSelectionManager.getInstance().isProjectOpen())
		{
			new Thread(new Runnable()
				{
					public void run()
					{
						try
						{
							loadTransportActivities();
						}
						catch (DatabaseException e)
						{
							GuiUtil.showError(e);
						}
					}
				}).start();
		}
		// Each action constructor registers itself on the table selection models, so the actions
		// must be built after the tables exist. They are, because field initialisers run before
		// this body.
		actions.add(new ApproveAction());
		actions.add(new DisApproveAction());
		actions.add(new SMSAction());
		fullfillAction = new FullfillAction();
		actions.add(fullfillAction);
		kjoreSeddelAction = new KjoreseddelAction();
		actions.add(kjoreSeddelAction);
		actions.add(new SendKjoreseddelAction());
		actions.add(new ShowVehicleOverview());
		
		ToolTipManager.sharedInstance().registerComponent(transportTable);
		
		// Two listeners sit on the same selection model: one refreshes proxies and forwards to
		// registered listeners, and the other hands the newly selected activity to the run-sheet
		// action once the selection settles.
		transportTable.getSelectionModel().addListSelectionListener(new SelectionHandler());
		transportTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
				{
					if (!e.getValueIsAdjusting()) {
						kjoreSeddelAction.setActivity(transportModel.get(transportTable.getOrigSelectedRow()));	
					}
				}
			});
		
		vehicleTable.getSelectionModel().addListSelectionListener(new SelectionHandler());
		ProjectSelectionManager.getInstance().addProjectListener(this);
		transportDetailPage = new TransportDetailPane(); 
		// Two detail pages are registered for TransportActivity: the activity editor and the
		// fulfilment (vehicle and driver) pane. The vehicle page is registered for
		// TransportVehicle.
		addDetailPage(TransportActivity.class, transportDetailPage);
		vehicleDetailPage = new VehicleDetailPage(); 
		addDetailPage(TransportVehicle.class, vehicleDetailPage);
		transportFulfillDetailPane = new TransportFulfillDetailPane(); 
		addDetailPage(TransportActivity.class, transportFulfillDetailPane);
		// The card names used here must match the view strings given to SwitchViewAction, or
		// contentLayout.show finds no card.
		pnlContent.add(scrollPane, TRANSPORT);
		pnlContent.add(new VehicleOverview(), CALENDAR);
		vehicleTable.configureColumn(0, "Navn", 100);
		vehicleTable.configureColumn(1, "Registrering", 60);
		vehicleTable.configureColumn(2, "S", 20);
		vehicleTable.configureColumn(3, "Type", 100);
		vehicleTable.configureColumn(4, "Størrelse", 100);
		vehicleTable.configureColumn(5, "Beskrivelse", 300);
		transportTable.setRenderer(new TransportRenderer());
		pnlContent.add(new StripedScrollPane(vehicleTable), CARS);
		// Both the activity table and the fulfilment table report focus here, which is how
		// focusGained can tell them apart by event source.
		transportTable.addFocusListener(this);
		transportFulfillDetailPane.addTableFocusListener(this);
		setMainComponent(this);
	}
	
	public Component getWestComponent()
	{
		return categorySelectionPanel;
	}
	
	public void addSelectionListener(ListSelectionListener listener)
	{
		listeners.add(listener);
	}
	
	public void removeSelectionListener(ListSelectionListener listener)
	{
		listeners.remove(listener);
	}
	
	public Component getComponent()
	{
		return pnlContent;
	}

	/**
	 * Returns the selected row's object from whichever table is shown, or null when nothing is
	 * selected or when the calendar card is shown.
	 */
	public DataObject getSelectedObject()
	{
		if (isTransportShown())
		{
			return transportTable.getSelectedRow() >= 0
				? transportModel.get(transportTable.getOrigSelectedRow())
				: null;
		}
		else if (isCarsShown())
		{
			return vehicleTable.getSelectedRow() >= 0
				? vehicleModel.get(vehicleTable.getOrigSelectedRow())
				: null;
		}
		return null;
	}

	public void rollbackSelection()
	{
	}

	public String getDescription()
	{
		return null;
	}
	
	/**
	 * Besides building the text, this snapshots which table has focus into
	 * fullfilmentTableFocused, so a later delete() acts on the table that was described. Returns
	 * an empty string when neither the transport card nor the vehicle card is shown.
	 */
	public String getDeleteDescription()
	{
		if (isTransportShown()) {
			fullfilmentTableFocused = transportFulfillDetailPane.hasTableFocus();
			if (fullfilmentTableFocused) {
				return transportFulfillDetailPane.getDeleteDescription();					
			} else {
				return transportDetailPage.getDescription();
			}
		} else if (isCarsShown()) {
			return vehicleDetailPage.getDescription();
		}
		return "";
	}

	/**
	 * Only the activity table is counted, even while the vehicle card is shown.
	 */
	public boolean hasMultipleSelection()
	{
		return transportTable.getSelectedRowCount() > 1;
	}

	/**
	 * After a save, refreshes both activity detail panes for an activity. It then reloads
	 * vehicles, fulfilments and activities through DatabaseWatcher, so other views of those
	 * classes pick up the change.
	 */
	public void saved(DataObject object)
	{
		try
		{
			if (object instanceof TransportActivity)
			{
				objectChanged((TransportActivity)object);
			}
			DatabaseWatcher.getInstance().reload(TransportVehicle.class);
			DatabaseWatcher.getInstance().reload(TransportFulfillment.class);
			DatabaseWatcher.getInstance().reload(TransportActivity.class);
		}
		catch (DatabaseException e)
		{
			GuiUtil.showError(e);
		}
	}

	public int getPrefferedHeight()
	{
		return 370;
	}

	public List<TableSearchFilter> getFilters()
	{
		return null;
	}

	public List<Action> getActions()
	{
		return actions;
	}

	public void focusMain()
	{
		transportTable.requestFocus();
	}

	/**
	 * Releases the two table models from DatabaseWatcher and removes this window and
	 * FullfillAction as project listeners, so no reloads or project changes reach them afterwards.
	 */
	public void cleanupMain()
	{
		DatabaseWatcher.getInstance().release(transportModel);
		DatabaseWatcher.getInstance().release(vehicleModel);
		ProjectSelectionManager.getInstance().removeProjectListener(this);
		fullfillAction.cleanup();
	}
	
	/**
	 * Reloads the activity table for the newly selected order. A database error is shown in a
	 * dialog and the table keeps its previous rows.
	 */
	public void projectChanged(Ordre ordre)
	{
		try
		{
			loadTransportActivities();
		}
		catch (DatabaseException e)
		{
			GuiUtil.showError(e);
		}
	}

	/**
	 * Loads only rows of type 'transport' that belong to both the logged-in partner and the
	 * current order; the two parameters bind in that order to the two placeholders.
	 */
	private void loadTransportActivities() throws DatabaseException
	{
		transportModel.loadData(TransportActivity.class,
								"select * " +
								"from aktivitet " +
								"where partner_id = ? " +
									"and type = 'transport' " +
									"and ordre_id = ?",
								Connection.getInstance().getPartner().getPartnerID(),
								ProjectSelectionManager.getInstance().getOrdre().getOrdreID());
	}

	public boolean canInsert()
	{
		return true;
	}

	/**
	 * Insert depends on the card shown: the transport card creates an activity, the vehicle card
	 * creates a vehicle, and the calendar card does nothing.
	 */
	public void doInsert(ActionEvent e)
	{
		if (isTransportShown()) {
			new Thread(new Runnable()				
				{
					public void run()
					{
						try
						{
							LoadingPage.getInstance().showLoading("Oppretter ny transport");
							final TransportActivity transportActivity = DataObject.create(TransportActivity.class);
							// The new activity starts at 09:00 on the order's start date, and its
							// end time is derived from that start with Util.add.
							Date date = Util.merge(ProjectSelectionManager.getInstance().getOrdre().getFrom(), TextUtil.parseTime("09:00"));
							transportActivity.setTidFra(date);
							transportActivity.setTidTil(Util.add(date, 12, 30));
							transportActivity.save();
							SwingUtilities.invokeLater(new Runnable()
								{
									public void run()
									{
										transportModel.add(transportActivity);
										// The new row is appended last, so with 5 rows the
										// selection and scroll go to index 4. The row is added on
										// the event thread after the save has completed on the
										// worker thread.
										transportTable.getSelectionModel().setSelectionInterval(transportTable.getModel().getRowCount()-1, transportTable.getModel().getRowCount()-1);
										GuiUtil.scrollVerticallyTo(transportTable, transportTable.getModel().getRowCount()-1);
										// Denne bringer fokuset, hvis ikke tabben er valgt over
										showTab(TransportActivity.class, 0);
										// Denne bringer fokuset, hvis tabben er valgt over
										transportDetailPage.doRequestFocus();
									}
								});
							// Runs on the worker thread right after invokeLater is queued, so it
							// does not wait for the row to be added to the table.
							DatabaseWatcher.getInstance().reload(TransportActivity.class);
						}
						catch (DatabaseException e)
						{
							GuiUtil.showError(e);
						} 
						finally
						{
							LoadingPage.getInstance().dispose();
						}
					}
				}).start();
		} 
		else if (isCarsShown())
		{
			new Thread(new Runnable()
				{
					public void run()
					{
						try
						{
							LoadingPage.getInstance().showLoading("Oppretter nytt kjøretøy");
							// Unlike the activity branch, the vehicle is not saved here, and no
							// default values are set before it is added to the table.
							final TransportVehicle vehicle = DataObject.create(TransportVehicle.class);
							SwingUtilities.invokeLater(new Runnable()
								{
									public void run()
									{
										vehicleModel.add(vehicle);
										vehicleTable.getSelectionModel().setSelectionInterval(vehicleTable.getModel().getRowCount()-1, vehicleTable.getModel().getRowCount()-1);
										GuiUtil.scrollVerticallyTo(vehicleTable, vehicleTable.getModel().getRowCount()-1);
										showTab(TransportVehicle.class, 0);
									}
								});
							DatabaseWatcher.getInstance().reload(TransportVehicle.class);
						}
						catch (DatabaseException e)
						{
							GuiUtil.showError(e);
						} 
						finally
						{
							LoadingPage.getInstance().dispose();
						}
					}
				}).start();
		}
	}
	
	private boolean isTransportShown()
	{
		return currentCard.equals(TRANSPORT);
	}

	private boolean isCarsShown()
	{
		return currentCard.equals(CARS);
	}

	/**
	 * && binds tighter than ||, so this reads as (transport card and an activity selected) or
	 * (vehicle card and a vehicle selected).
	 */
	public boolean canDelete()
	{
		return isTransportShown() && transportTable.getSelectedRow() >= 0 || 
			   isCarsShown() && vehicleTable.getSelectedRow() >= 0;
	}

	public String getDeleteActionName()
	{
		return null;
	}
	
	public void delete()
	{
		if (isTransportShown()) {
			// Relies on the flag captured by getDeleteDescription or focusGained. When it is set,
			// the fulfilment pane deletes its own selection and the activity itself is untouched.
			if (fullfilmentTableFocused) {
				transportFulfillDetailPane.deleteSelected();  
			} else {
				// The activity is captured on the event thread before the worker starts, so a
				// selection change during the delete does not change which row is removed.
				int selectedRow = transportTable.getOrigSelectedRow();
				final TransportActivity transportActivity = transportModel.get(selectedRow);
				new Thread(new Runnable()
					{
						public void run()
						{
							try
							{
								LoadingPage.getInstance().showLoading("Sletter...");
								
								// The driver-assignment and person links for this activity id are
								// removed before the activity row, so no rows in those tables keep
								// the removed id.
								Database.execute("delete from transport_transportmiddel_sjafor where aktivitet_id = ?", transportActivity.getId());
								Database.execute("delete from aktivitet_person where aktivitet_id = ?", transportActivity.getId());
								
								transportActivity.delete();
								SwingUtilities.invokeLater(new Runnable()
									{
										public void run()
										{
											transportModel.remove(transportActivity);
										}
									});
								// All three classes touched by the delete are reloaded, so views
								// of fulfilments and activity persons drop the removed links too.
								DatabaseWatcher.getInstance().reload(TransportActivity.class);
								DatabaseWatcher.getInstance().reload(TransportFulfillment.class);
								DatabaseWatcher.getInstance().reload(ActivityPerson.class);
							}
							catch (DatabaseException e)
							{
								GuiUtil.showError(e);
							} 
							finally
							{
								LoadingPage.getInstance().dispose();
							}
						}
					}).start();
			}
		} 
		else if (isCarsShown())
		{
			int selectedRow = vehicleTable.getOrigSelectedRow();
			final TransportVehicle vehicle = vehicleModel.get(selectedRow);
			new Thread(new Runnable()
				{
					public void run()
					{
						try
						{
							LoadingPage.getInstance().showLoading("Sletter...");
							vehicle.delete();
							SwingUtilities.invokeLater(new Runnable()
								{
									public void run()
									{
										vehicleModel.remove(vehicle);
									}
								});
							DatabaseWatcher.getInstance().reload(TransportVehicle.class);
						}
						catch (DatabaseException e)
						{
							GuiUtil.showError(e);
						} 
						finally
						{
							LoadingPage.getInstance().dispose();
						}
					}
				}).start();
			
		}
	}

	/**
	 * Returns null when the calendar card is shown or the shown table has no selection.
	 */
	public String getSaveDescription()
	{
		if (isTransportShown())
		{
			if (transportTable.getSelectedRow() >= 0)
			{
				return transportDetailPage.getDescription();
			}
		}
		else if (isCarsShown())
		{
			if (vehicleTable.getSelectedRow() >= 0)
			{
				return vehicleDetailPage.getDescription();
			}
		}
		return null;
	}
	
	public void objectChanged(TransportActivity object)
	{
		transportDetailPage.objectChanged(object);
		transportFulfillDetailPane.objectChanged(object);
	}
	
	public void objectDeleted(TransportActivity object)
	{
		transportDetailPage.objectDeleted(object);
		transportFulfillDetailPane.objectDeleted(object);
	}
	
	/**
	 * Any focus source other than the activity table is taken as the fulfilment table, since only
	 * these two components register this listener.
	 */
	public void focusGained(FocusEvent e)
	{
		if (e.getSource() == transportTable)
			fullfilmentTableFocused = false;
		else
			fullfilmentTableFocused = true;
	}

	public void focusLost(FocusEvent e)
	{
		
	}

	/**
	 * Switches pnlContent to the named card and updates currentCard. It then re-fires selection
	 * handling, opens the first detail tab for the shown object's class, and refreshes the proxies
	 * so insert and delete reflect the new card.
	 */
	private class SwitchViewAction extends GenericAction
	{
		private String							view;

		private SwitchViewAction(String name, String description, Icon icon, String view)
		{
			super(name, description, icon);
			this.view = view;
		}

		public void actionPerformed(ActionEvent e)
		{
			contentLayout.show(pnlContent, view);
			currentCard = view;
			// The shown table's selected row becomes the window's object, as a selection does.
			TransportManager.this.valueChanged(new ListSelectionEvent(this, 0, 0, false));
			if (isTransportShown())
			{
				showTab(TransportActivity.class, 0);
			}
			else if (isCarsShown())
			{
				showTab(TransportVehicle.class, 0);
			}
			Proxies.getInstance().update();
		}

	}
	
	/**
	 * Supplies one category, "Vis", with two view actions. Index 0 shows the transport card and
	 * every other index shows the vehicle card, so no shown action reaches the calendar card.
	 */
	private class TransportCategorySelectionPanelModel implements CategorySelectionPanelModel
	{
		public int getCategories()
		{
			return 1;
		}
	
		public String getCategory(int categoryIndex)
		{
			return "Vis";
		}
	
		public int getActions(int categoryIndex)
		{
			return 2;
		}
	
		public Action getAction(int categoryIndex, int index)
		{
			switch (index)
			{
				case 0:
					return new TransportManager.SwitchViewAction("Transportoppdrag", "Vis transportoppdrag", ImageLoader.loadImageIcon("icons", "application_view_detail.png"), TRANSPORT);						
				default:
					return new TransportManager.SwitchViewAction("Biler", "Vis oversikt over biler", ImageLoader.loadImageIcon("icons", "lorry_go.png"), CARS);						
			}
		}
	}
	
	/**
	 * Forwards only settled selection changes. It refreshes the insert and delete proxies first,
	 * then notifies listeners in the order they were added.
	 */
	private class SelectionHandler implements ListSelectionListener
	{
		private int lastIndex;
		private boolean isRollingBack;
		
		public void valueChanged(ListSelectionEvent e)
		{
			if (!e.getValueIsAdjusting())
			{
				lastIndex = e.getFirstIndex();
				if (!isRollingBack)
				{
					Proxies.getInstance().update();
					for (int i = 0; i < listeners.size(); i++)
					{
						ListSelectionListener listSelectionListener = listeners.get(i);
						listSelectionListener.valueChanged(e);
					}
				}
			}
		}
	}
	
	/**
	 * Column 0 holds a Boolean that is shown as a check or error icon with no text; every other
	 * column is shown as plain text.
	 */
	private class TransportRenderer extends DefaultTableCellRenderer
	{
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (column == 0)
			{
				setText(null);
				setIcon(((Boolean)value).booleanValue()
						? ImageLoader.loadImageIcon("dx", "check.png")
						: ImageLoader.loadImageIcon("dx", "error.png"));
			}
			else
			{
				// The renderer component is reused for every cell, so the icon set for column 0
				// must be cleared here or it would leak into other columns.
				setIcon(null);
			}
			return this;
		}
	}
	
	/**
	 * Sends SMS to the selected vehicle's driver on the vehicle card, or to every driver linked to
	 * the selected activity on the transport card.
	 */
	private class SMSAction extends GenericAction implements ListSelectionListener
	{
		private SMSAction()
		{
			super("SMS", "Send SMS", ImageLoader.loadImageIcon("dx", "mobile.png"));
			transportTable.getSelectionModel().addListSelectionListener(this);
			vehicleTable.getSelectionModel().addListSelectionListener(this);
			setEnabled(false);
		}
		
		public void actionPerformed(ActionEvent e)
		{
			if (isCarsShown())
			{
				TransportVehicle vehicle = vehicleModel.get(vehicleTable.getOrigSelectedRow());
				Long driverID = vehicle.getDriverID();
				// The null test must come first, because comparing a Long with 0 unboxes it and
				// would fail on null. An id of 0 means no driver, and then no dialog opens.
				if (driverID != null && driverID != 0)
				{
					Query persons = new Query("select mobil, id from person where id = ?", driverID);
					new SendSMSDialog(persons).display();
				}
			}
			else
			{
				TransportActivity transportActivity = transportModel.get(transportTable.getOrigSelectedRow());
				Query persons = new Query("select person.mobil, person.id from person, transport_transportmiddel_sjafor " +
										  "where person.id = transport_transportmiddel_sjafor.person_id " +
										  	"and transport_transportmiddel_sjafor.aktivitet_id = ?", 
										  transportActivity.getId());
				new SendSMSDialog(persons).display();
			}
		}
	
		public void valueChanged(ListSelectionEvent e)
		{
			// The action is disabled first, so adjusting events and the calendar card leave it
			// off. On the vehicle card it is enabled only when the vehicle has a non-zero driver
			// id; on the transport card any selected activity enables it.
			setEnabled(false);
			if (!e.getValueIsAdjusting())
			{
				if (isCarsShown())
				{
					int selectedRow = vehicleTable.getSelectedRow();
					if (selectedRow >= 0) {
						TransportVehicle vehicle = vehicleModel.get(vehicleTable.getOrigSelectedRow());
						setEnabled(vehicle.getDriverID() != null && vehicle.getDriverID() != 0);
					} else {
						setEnabled(false);
					}
				}
				else if (isTransportShown())
				{
					setEnabled(transportTable.getSelectedRow() >= 0);
				}
			}
		}
	}
	
	private class ApproveAction extends GenericAction implements ListSelectionListener
	{
		private ApproveAction()
		{
			super("Godkjenn", "Godkjenn oppdrag", ImageLoader.loadImageIcon("dx", "check.png"));
			setEnabled(false);
			transportTable.getSelectionModel().addListSelectionListener(this);
		}
		
		/**
		 * Approval is refused while any driver slot of the activity has person_id 0. In that case
		 * an error is shown and the button is re-enabled. Otherwise the activity is marked
		 * fulfilled and saved, and the table row is refreshed.
		 */
		public void actionPerformed(ActionEvent e)
		{
			final TransportActivity transportActivity = transportModel.get(transportTable.getOrigSelectedRow());
			// Disabled while the worker runs. After a successful approval it stays off, which
			// matches valueChanged: a fulfilled activity cannot be approved again.
			setEnabled(false);
			new Thread(new Runnable()
				{
					public void run()
					{
						try
						{
							if (Database.count("select count(*) from transport_transportmiddel_sjafor " +
								"where aktivitet_id = ? " +
									"and person_id = 0",
									transportActivity.getId()) > 0)
							{
								JOptionPane.showMessageDialog(GuiUtil.getMainFrame(),
										"Dette oppdraget mangler sjåfør(er)",
            								"",
            								JOptionPane.ERROR_MESSAGE);
								SwingUtilities.invokeLater(new Runnable()
									{
										public void run()
										{
											setEnabled(true);
										}
									});
							}
							else
							{
								transportActivity.setFulfilled(true);
								transportActivity.save();
								SwingUtilities.invokeLater(new Runnable()
									{
										public void run()
										{
											transportModel.changed(transportActivity);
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
	
		/**
		 * Enabled only on the transport card, for a settled selection of an activity that is not
		 * yet fulfilled.
		 */
		public void valueChanged(ListSelectionEvent e)
		{
			setEnabled(false);
			if (!e.getValueIsAdjusting())
			{
				if (isTransportShown())
				{
					setEnabled(transportTable.getSelectedRow() >= 0 &&
							   !transportModel.get(transportTable.getOrigSelectedRow()).isFulfilled());
				}
			}
		}
	}
	
	private class DisApproveAction extends GenericAction implements ListSelectionListener
	{
		private DisApproveAction()
		{
			super("Fjern godkjenning", "Fjern godkjenning fra oppdrag", ImageLoader.loadImageIcon("dx", "error.png"));
			setEnabled(false);
			transportTable.getSelectionModel().addListSelectionListener(this);
		}
		
		/**
		 * Clears the fulfilled flag, saves, and refreshes the row. The button stays disabled until
		 * the next selection change.
		 */
		public void actionPerformed(ActionEvent e)
		{
			final TransportActivity transportActivity = transportModel.get(transportTable.getOrigSelectedRow());
			setEnabled(false);
			new Thread(new Runnable()
				{
					public void run()
					{
						try
						{
							
							transportActivity.setFulfilled(false);
							transportActivity.save();							
							SwingUtilities.invokeLater(new Runnable()
								{
									public void run()
									{
										transportModel.changed(transportActivity);
									}
								});
						}
						catch (DatabaseException e)
						{
							GuiUtil.showError(e);
						}						
					}
				}).start();
		}
	
		/**
		 * The mirror of ApproveAction's rule: enabled only when the selected activity is already
		 * fulfilled.
		 */
		public void valueChanged(ListSelectionEvent e)
		{
			setEnabled(false);
			if (!e.getValueIsAdjusting())
			{
				if (isTransportShown())
				{
					setEnabled(transportTable.getSelectedRow() >= 0 &&
							   transportModel.get(transportTable.getOrigSelectedRow()).isFulfilled());
				}
			}
		}
	}
	
	/**
	 * Adds a vehicle and driver to the selected activity, or changes the driver of the selected
	 * fulfilment. It is enabled only while an activity is selected and an order is open.
	 */
	private class FullfillAction extends GenericAction implements ListSelectionListener, ProjectListener
	{
		private FullfillAction()
		{
			super("Legg til", "Legg til bil/sjåfør", ImageLoader.loadImageIcon("icons", "lorry_link.png"));
			setEnabled(false);
			transportTable.getSelectionModel().addListSelectionListener(this);
			ProjectSelectionManager.getInstance().addProjectListener(this);
		}
		
		public void actionPerformed(ActionEvent e)
		{
			// An existing fulfilment is edited only when the fulfilment table has focus and its
			// selection is not yet fulfilled. In every other case fulfillment stays null and the
			// dialog creates a new one.
			TransportFulfillment fulfillment = null;
			if (fullfilmentTableFocused) {
				if (!transportFulfillDetailPane.isSelectedFullfilled()) {
					fulfillment = transportFulfillDetailPane.getSelectedFullfillment();
				}
			}
			final FullfillDialog dialog = new FullfillDialog(transportModel.get(transportTable.getOrigSelectedRow()), fulfillment);
			final TransportFulfillment theFulfillment = fulfillment; 
			// display() returns false when the dialog is dismissed, and then nothing is written.
			if (dialog.display())
			{
				final Person person = dialog.getDriver();
				final TransportVehicle vehicle = dialog.getVehicle();
				final TransportActivity transportActivity = transportModel.get(transportTable.getOrigSelectedRow());
				new Thread(new Runnable()
					{
						public void run()
						{
							try
							{
								// A null fulfilment creates a new link from the activity, vehicle
								// and driver. An existing one gets only its driver updated, and a
								// null driver leaves it unchanged.
								if (theFulfillment == null) {
									new TransportFulfillment(transportActivity, vehicle, person).create();
								} else {
									if (person != null) {
										theFulfillment.setPerson(person);
										theFulfillment.save();
									}
								}
								DatabaseWatcher.getInstance().reload(TransportFulfillment.class);
							}
							catch (DatabaseException e)
							{
								GuiUtil.showError(e);
							}
						}
					}).start();
			}
		}

		/**
		 * Called from cleanupMain to detach this action from the table selection and from project
		 * changes.
		 */
		public void cleanup()
		{
			transportTable.getSelectionModel().removeListSelectionListener(this);
			ProjectSelectionManager.getInstance().removeProjectListener(this);
		}

		/**
		 * Unlike the other actions, this one reacts to adjusting events too, and it ignores which
		 * card is shown.
		 */
		public void valueChanged(ListSelectionEvent e)
		{
			setEnabled(transportTable.getSelectedRow() >= 0 && ProjectSelectionManager.getInstance().isProjectOpen());
		}

		/**
		 * Tracks only whether an order is open; it can enable the action even when no activity row
		 * is selected.
		 */
		public void projectChanged(Ordre ordre)
		{
			setEnabled(ProjectSelectionManager.getInstance().isProjectOpen());
		}
	}
	
	private class ShowVehicleOverview extends GenericAction
	{
		private ShowVehicleOverview()
		{
			super("Oversikt", "Vis oversikt over transportmidler", ImageLoader.loadImageIcon("icons", "calendar.png"));
		}

		public void actionPerformed(ActionEvent e)
		{
			new VehicleOverview().display(800, 600, true);
		}
	}

	/**
	 * Builds a mail to every driver of the selected activity, with the activity's run sheet PDF
	 * attached, and sends it when the user confirms in the mail dialog.
	 */
	private class SendKjoreseddelAction extends GenericAction implements ListSelectionListener, MailClientListener
	{
		/**
		 * Holds the open dialog so sendMail and cancel can dispose it. sendMail clears it after a
		 * successful send.
		 */
		private MailClientDialog mailDialog;

		private SendKjoreseddelAction()
		{
			super("Send kjøreseddel", "Send kjøreseddel til sjåfører", ImageLoader.loadImageIcon("dx", "mail.png"));
			setEnabled(false);
			transportTable.getSelectionModel().addListSelectionListener(this);
		}
	
		public void actionPerformed(ActionEvent e)
		{
			new Thread(new Runnable()
				{
					public void run()
					{
						// Recipients and the attachment are fetched on a worker thread while the
						// loading page shows progress. Any failure, including network errors, is
						// shown to the user instead of opening the dialog.
						LoadingPage.getInstance().showLoading("Henter epostaddresser");
						try
						{
							mailDialog = new MailClientDialog(SendKjoreseddelAction.this);
							MailClient mailClient = mailDialog.getMailClient();
							// Selects the people linked as drivers to the selected activity. Each
							// one's email is added as a recipient, so an activity with no drivers
							// yields a mail with no recipients.
							List<Person> persons = DataObject.load(Person.class, "select person.* " +
																				 "from person, transport_transportmiddel_sjafor " +
																				 "where transport_transportmiddel_sjafor.aktivitet_id = ? " +
																				 	"and transport_transportmiddel_sjafor.person_id = person.id",
																				 transportModel.get(transportTable.getOrigSelectedRow()).getId());
							for (int i = 0; i < persons.size(); i++)
							{
								Person person = persons.get(i);
								mailClient.addTo(person.getEmail());
							}
							LoadingPage.getInstance().setText("Henter vedlegg");
							// The PDF is streamed from the remote report server. For partner 7 and
							// activity 42 the query string is p_id=7&aktivitet_id=42, with host
							// and port taken from RemoteHttpProxy.
							Attachment attachment = new Attachment("Kjøreseddel.pdf",
									"application/pdf",
									IOUtil.openConnection(new URL(String.format("http://%s:%d/reports/efestival/kjoreseddel.xml?p_id=%d&aktivitet_id=%d",
																				RemoteHttpProxy.getHost(), RemoteHttpProxy.getPort(), Connection.getInstance().getPartner().getPartnerID(),
																				transportModel.get(transportTable.getOrigSelectedRow()).getId()))).getInputStream());
							// The subject combines the fixed "Kjøreseddel" text with the selected
							// activity's name.
							mailClient.setSubject(String.format("Kjøreseddel %s", transportModel.get(transportTable.getOrigSelectedRow()).getNavn()));
							mailClient.addAttachment(attachment);
							mailDialog.display();
						}
						catch (Exception e)
						{
							GuiUtil.showError(e);
						}
						finally
						{
							LoadingPage.getInstance().dispose();
						}
					}
				}).start();
		}
	
		
	
		public void valueChanged(ListSelectionEvent e)
		{
			if (!e.getValueIsAdjusting())
			{
				setEnabled(transportTable.getSelectedRow() >= 0);
			}
		}

		/**
		 * Copies the dialog's contents into a new Mail and sets the sender's display name to the
		 * partner description. It then sends the mail on a worker thread through the remote
		 * MailSender.
		 */
		public void sendMail(MailClient source)
		{
			final Mail mail = new Mail();
			mail.configure(source);
			mail.getFrom().setName(Connection.getInstance().getPartner().getPartnerDescription());
			new Thread(new Runnable()
				{
					public void run()
					{
						try
						{
							RemoteHttpProxy.getInstance(MailSender.class).sendMail(mail);
							// The dialog is closed only after a successful send; on failure it
							// stays open with its contents, so the user can retry.
							mailDialog.dispose();
							mailDialog = null;
						}
						catch (Exception e)
						{
							GuiUtil.showError(e);
						}		
					}
				}).start();
		}
		
		/**
		 * Closes the dialog without sending; the mailDialog reference is not cleared here.
		 */
		public void cancel(MailClient source)
		{
			mailDialog.dispose();
		}
	}

}
