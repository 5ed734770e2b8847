/*
 * Shows booking places in a searchable, sortable table, with detail pages for each place, its room
 * allotments and its bookings, plus two report actions and static entry points that book persons
 * or an artist into an allotment's rooms. The table's selection listener forwards each change to
 * the registered listeners, then refreshes the report actions and remembers the settled row so
 * rollbackSelection can restore it. Creating, deleting and booking run as RunnableTask work inside
 * a RunnableDialog. Afterwards DatabaseWatcher is asked to reload the affected data types. Insert
 * either creates a place at once or opens a popup that offers a new place or a new allotment for
 * the selected row.
 */
package com.dx.efestival.booking;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.IOUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.efestival.ProjectListener;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.artist.Artist;
import com.dx.efestival.gui.EfestivalMainComponent;
import com.dx.efestival.gui.EfestivalWindow;
import com.dx.efestival.model.Person;
import com.dx.gui.PdfViewer;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SearchAndSortTable;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.TableSearchFilter;
import com.dx.gui.proxies.DeleteProxy;
import com.dx.gui.proxies.InsertProxy;
import com.dx.gui.proxies.Proxies;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class BookingManager extends EfestivalWindow implements EfestivalMainComponent<BookingPlace>, ProjectListener, InsertProxy
{
	/**
	 * Backs the table. Object lookups go through table.getOrigSelectedRow(), while the enable
	 * checks only test table.getSelectedRow() for a selection.
	 */
	private BookingPlaceModel model = new BookingPlaceModel();
	private SearchAndSortTable table = new SearchAndSortTable(model);
	private ArrayList<Action> actions = new ArrayList<Action>();
	private ArrayList<TableSearchFilter> filters = new ArrayList<TableSearchFilter>();
	private ArrayList<ListSelectionListener> listeners = new ArrayList<ListSelectionListener>();
	private BookingPlaceDetailPage detailPage;
	/**
	 * True only while rollbackSelection reselects a row, so the selection listener returns early
	 * and neither notifies listeners nor overwrites lastIndex.
	 */
	private boolean isRollingBack = false;
	/**
	 * Last settled selected row of the table, or -1 before any selection has settled;
	 * rollbackSelection reselects this row.
	 */
	private int lastIndex = -1;
	private JPopupMenu popupMenu = new JPopupMenu();
	/**
	 * Runs inside the dialog opened by createBookingPlace. It inserts a new row through
	 * DataObject.create, then adds the object to the table and opens it for editing. On
	 * DatabaseException only the error is shown, and the model is left unchanged.
	 */
	private RunnableTask newPlaceTask = new RunnableTask()
	{
		@Override
		public void run()
		{
			try
			{
				final BookingPlace object = DataObject.create(BookingPlace.class);
				
				// The model and the table are Swing state, so adding the row, selecting it and
				// focusing the page are handed to the event dispatch thread.
				SwingUtilities.invokeLater(new Runnable()
				{
					
					@Override
					public void run()
					{
						model.add(object);
						// Selecting the last row fires the selection listener, so detail listeners
						// receive the new object before tab 0 is shown.
						table.getSelectionModel().setSelectionInterval(table.getModel().getRowCount() - 1, table.getModel().getRowCount() - 1);
						GuiUtil.scrollVerticallyTo(table, model.getRowCount() - 1);
						// Tab 0 is the first page registered in the constructor, which is
						// detailPage, so the focus request lands on the page that is now visible.
						showTab(BookingPlace.class, 0);
						detailPage.doRequestFocus();
					}
				});
			}
			catch (DatabaseException e)
			{
				GuiUtil.showError(e);
			}
		}
	};

	private AlotmentDetailPage alotmentPage;

	private OpenBookingReportAction openBookingReportAction;

	private OpenBillingReport openBillingReport;
	
	public BookingManager()
	{
		super("Overnatting");
		
		// Sets up nine columns by index. The indexes must match the column order of
		// BookingPlaceModel.
		table.configureColumn(0, "Navn", 120);
		table.configureColumn(1, "Adresse 1", 120);
		table.configureColumn(2, "Adresse 2", 120);
		table.configureColumn(3, "Postnr", 60);
		table.configureColumn(4, "Sted", 100);
		table.configureColumn(5, "Kontaktperson", 120);
		table.configureColumn(6, "Telefon", 80);
		table.configureColumn(7, "Fax", 80);
		table.configureColumn(8, "Epost", 200);
		
		// The window is passed as its own insert proxy, the table gets DeleteHotelProxy, and the
		// allotment page gets DeleteAlotmentProxy.
		Proxies.applyCapabilities(this, this);
		Proxies.applyCapabilities(table, new DeleteHotelProxy());
		detailPage = new BookingPlaceDetailPage();
		// Pages are registered in tab order. newPlaceTask opens index 0 and expects detailPage
		// there.
		addDetailPage(BookingPlace.class, detailPage);
		
		alotmentPage = new AlotmentDetailPage();
		addDetailPage(BookingPlace.class, alotmentPage);
		Proxies.applyCapabilities(alotmentPage, new DeleteAlotmentProxy());
		
		addDetailPage(BookingPlace.class, new BookingDetailPage());
		
		// Uses alotmentPage's table, so it must be built after alotmentPage.
		OpenRoomOverViewAction roomOverviewAction = new OpenRoomOverViewAction();
		roomOverviewAction.setTable(alotmentPage.getTable());
		actions.add(roomOverviewAction );
		
		// The report actions are kept in fields because updateActions toggles them. Both start
		// disabled until a project is open and a row is selected.
		openBookingReportAction = new OpenBookingReportAction();
		actions.add(openBookingReportAction);
		
		openBillingReport = new OpenBillingReport();
		actions.add(openBillingReport);
		
		setMainComponent(this);
		
		// Shown by doInsert only when a project is open and a row is selected, so AlotmentAction
		// always has a selected place.
		popupMenu.add(new PlaceAction());
		popupMenu.add(new AlotmentAction());
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				// Skips the events caused by rollbackSelection's own reselection.
				if (isRollingBack)
					return;
				for (int i = 0; i < listeners.size(); i++)
					listeners.get(i).valueChanged(e);
				updateActions();
				// Stored after the listeners ran and only once the selection settled, so a rollback
				// requested by them still sees the previous selection in lastIndex.
				if (!e.getValueIsAdjusting())
					lastIndex = table.getSelectedRow();
			}
		});
	}
	
	/**
	 * Called on every selection change and on project change, because either one can change
	 * whether a project is open and a row is selected.
	 */
	private void updateActions(){
		openBookingReportAction.updateEnabled();
		openBillingReport.updateEnabled();
	}
	
	/**
	 * Do booking of the alotment without pre-initialized booking-dialog.
	 * 
	 * @param alotment the alotment to book
	 * @param persons the persons to book.
	 */
	public static void doBooking(RoomAlotment alotment, List<Person> persons){
		// Passes null dates, which the four-argument overload hands to TestDropDialog unchanged.
		doBooking(alotment, persons, null, null);
	}
	
	/**
	 * Do booking of the given alotment.
	 * 
	 * @param alotment the alotment to book
	 * @param persons the persons to book.
	 * @param from the start date (optional).
	 * @param to the end date (optional)
	 */
	public static void doBooking(RoomAlotment alotment, List<Person> persons, Date from, Date to){
			TestDropDialog dialog = new TestDropDialog(alotment, from, to);
			// Does nothing unless the dialog returns true. The dialog's values are copied into
			// final locals so the task can capture them.
			if(dialog.display()){
				final Date start = dialog.getStart();
				final int nights = dialog.getNights();
				final boolean fill = dialog.shouldFill();
				final boolean bill = dialog.shouldBill();
				final float price = dialog.getPrice();
				final boolean smoke = dialog.isSmoke();
				final String note = dialog.getNote();
				new RunnableDialog(GuiUtil.getMainFrame(), "Legger til overnatting", "Legger til overnatting", new RunnableTask(){
					@Override
					public void run()
					{
						try{
							// The end date is the start date plus nights, added with
							// Calendar.DAY_OF_YEAR. For example, 3 nights from a start on day 10
							// ends on day 13.
							Date to = Util.add(start, Calendar.DAY_OF_YEAR, nights);
							// Loads the allotment's rooms ordered by sekvens, then dato, and
							// builds the booking model from them and the allotment's start date.
							RoomBookingModel roomBookingModel = new RoomBookingModel(DataObject.load(Room.class, "select * from rom where romtildeling_id = ? order by sekvens, dato", alotment.getId()), alotment.getFrom());
							// The dialog's fill flag fills both of these parameters, whereas the
							// overload that takes a RoomBooking passes false and true. The call
							// returns the persons who got no room.
							List<Person> notBooked = roomBookingModel.book(start, to, price, bill, fill, fill, smoke, note, persons);
							
							// Persons who got no room are listed by name in one HTML error
							// message. Bookings already made for the others are not undone here.
							if(notBooked.size() > 0){
								StringBuffer buf = new StringBuffer("<html><body><b>Fant ikke rom for følgende personer:</b><ul>");
								for(int i=0;i<notBooked.size();i++){
									Person person = notBooked.get(i);
									buf.append(String.format("<li>%s</li>", person.getName()));
								}
								buf.append("</ul></body></html>");
								GuiUtil.showError(buf.toString(), "");
							}
							
							// Reloads four types so that open views refresh. The other two
							// overloads do not reload BookingDetail.
							DatabaseWatcher.getInstance().reload(Room.class);
							DatabaseWatcher.getInstance().reload(RoomAlotment.class);
							DatabaseWatcher.getInstance().reload(BookingDetail.class);
							DatabaseWatcher.getInstance().reload(PersonBookingRoom.class);
						}catch(DatabaseException e){
							GuiUtil.showError(e);
						}
					}
				}, true);
			}
		}
	
	/**
	 * Do booking of the given alotment.
	 * 
	 * @param alotment the alotment to do booking on
	 * @param booking the booking
	 * @param persons the list of persons to book
	 */
	public static void doBooking(RoomAlotment alotment, RoomBooking booking, List<Person> persons){
		// Needs no dialog: the dates, price, billing flag, smoke flag and note come from the given
		// booking, and the two fill flags are fixed as false and true.
		new RunnableDialog(GuiUtil.getMainFrame(), "Legger til overnatting", "Legger til overnatting", new RunnableTask(){
			@Override
			public void run()
			{
				try{
					RoomBookingModel roomBookingModel = new RoomBookingModel(DataObject.load(Room.class, "select * from rom where romtildeling_id = ? order by sekvens, dato", alotment.getId()), alotment.getFrom());
					List<Person> notBooked = roomBookingModel.book(booking.getFrom(), booking.getTo(), booking.getPrice(), booking.isBill(), false, true, booking.isSmoke(), booking.getNote(), persons);
					
					if(notBooked.size() > 0){
						StringBuffer buf = new StringBuffer("<html><body><b>Fant ikke rom for følgende personer:</b><ul>");
						for(int i=0;i<notBooked.size();i++){
							Person person = notBooked.get(i);
							buf.append(String.format("<li>%s</li>", person.getName()));
						}
						buf.append("</ul></body></html>");
						GuiUtil.showError(buf.toString(), "");
					}
					
					DatabaseWatcher.getInstance().reload(Room.class);
					DatabaseWatcher.getInstance().reload(RoomAlotment.class);
					DatabaseWatcher.getInstance().reload(PersonBookingRoom.class);
				}catch(DatabaseException e){
					GuiUtil.showError(e);
				}
			}
		}, true);
	}
	
	

	/**
	 * Follows the same dialog flow as the person overload, but books an artist, and book returns
	 * how many persons could not be placed instead of a list.
	 */
	public static void doBooking(RoomAlotment alotment, Artist artist, Date from, Date to)
	{
		TestDropDialog dialog = new TestDropDialog(alotment, from, to);
		if(dialog.display()){
			final Date start = dialog.getStart();
			final int nights = dialog.getNights();
			final boolean fill = dialog.shouldFill();
			final boolean bill = dialog.shouldBill();
			final float price = dialog.getPrice();
			final boolean smoke = dialog.isSmoke();
			final String note = dialog.getNote();
			new RunnableDialog(GuiUtil.getMainFrame(), "Legger til overnatting", "Legger til overnatting", new RunnableTask(){
				@Override
				public void run()
				{
					try{
						Date to = Util.add(start, Calendar.DAY_OF_YEAR, nights);
						RoomBookingModel roomBookingModel = new RoomBookingModel(DataObject.load(Room.class, "select * from rom where romtildeling_id = ? order by sekvens, dato", alotment.getId()), alotment.getFrom());
						int notBooked = roomBookingModel.book(start, to, price, bill, fill, fill, smoke, note, artist);
						
						// Reports only the count, so 2 unplaced persons give "Fant ikke rom for 2
						// personer".
						if(notBooked > 0){
							StringBuffer buf2= new StringBuffer();
							GuiUtil.showError(String.format("<html><body><b>Fant ikke rom for %d personer</b></body></html>", notBooked), "");
						}
						
						DatabaseWatcher.getInstance().reload(Room.class);
						DatabaseWatcher.getInstance().reload(RoomAlotment.class);
						DatabaseWatcher.getInstance().reload(PersonBookingRoom.class);
					}catch(DatabaseException e){
						GuiUtil.showError(e);
					}
				}
			}, true);
		}
	}

	@Override
	public Component getWestComponent()
	{
		// No west panel is supplied for this window.
		return null;
	}

	@Override
	public void addSelectionListener(ListSelectionListener listener)
	{
		// Listeners are called in the order they were registered. A listener added twice is called
		// twice, and remove drops only its first occurrence.
		listeners.add(listener);
	}

	@Override
	public void removeSelectionListener(ListSelectionListener listener)
	{
		listeners.remove(listener);
	}

	@Override
	public Component getComponent()
	{
		// Each call wraps the same table in a new StripedScrollPane.
		return new StripedScrollPane(table);
	}

	@Override
	public BookingPlace getSelectedObject()
	{
		return model.get(table.getOrigSelectedRow());
	}

	@Override
	public void rollbackSelection()
	{
		isRollingBack = true;
		// Restores the row remembered by the selection listener, which is the selection that held
		// before the change being rolled back.
		table.getSelectionModel().setSelectionInterval(lastIndex, lastIndex);
		isRollingBack = false;
	}

	@Override
	public boolean hasMultipleSelection()
	{
		return table.getSelectedRowCount() > 1;
	}

	@Override
	public void saved(BookingPlace object)
	{
		try
		{
			// Reloads every BookingPlace, not only the saved one, so the table picks up the new
			// values.
			DatabaseWatcher.getInstance().reload(BookingPlace.class);
		}
		catch (DatabaseException e)
		{
			GuiUtil.showError(e);
		}
	}

	@Override
	public int getPrefferedHeight()
	{
		return 500;
	}

	@Override
	public List<TableSearchFilter> getFilters()
	{
		return filters;
	}

	@Override
	public List<Action> getActions()
	{
		return actions;
	}

	@Override
	public void focusMain()
	{
		table.requestFocusInWindow();
	}

	@Override
	public void cleanupMain()
	{
		model.cleanup();
		alotmentPage.cleanup();
	}

	@Override
	public void projectChanged(Ordre ordre)
	{
		// A new project changes the rows the model loads, and it can change whether the report
		// actions are allowed.
		model.load();
		
		updateActions();
	}

	@Override
	public String getSaveDescription()
	{
		BookingPlace object = getSelectedObject();
		// Shows "<>" when no place is selected.
		return object == null ? "<>" : object.getName();
	}

	@Override
	public boolean canInsert()
	{
		// Always allows insert. doInsert decides between creating a place directly and showing the
		// popup.
		return true;
	}

	@Override
	public void doInsert(ActionEvent e)
	{
		// With no project open, or with no row selected, a place is created directly. Otherwise
		// the popup lets the user choose between a place and an allotment.
		if(!ProjectSelectionManager.getInstance().isProjectOpen()){
			createBookingPlace();
		}else if(table.getSelectedRow() < 0){
			createBookingPlace();
		}else if(e.getSource() instanceof JButton){
			JButton src = (JButton)e.getSource();
			Point location = GuiUtil.getLocationInWindow(src);
			int height = src.getBounds().height;
			// Places the popup at the button's location in the main frame, pushed down by the
			// button's height, so it opens just below the button.
			popupMenu.show(GuiUtil.getMainFrame(), location.x, location.y + height);
		}else{
			int selectedRow = table.getSelectedRow();
			int rowHeight = table.getRowHeight();
			// Anchors the popup below the selected row. For example, row 2 with a row height of 16
			// gives y = 48, the bottom edge of that row in table coordinates.
			int y = (selectedRow + 1) * rowHeight;
			popupMenu.show(table, 0, y);
		}
	}
	
	private void createBookingPlace(){
		new RunnableDialog(GuiUtil.getMainFrame(), "Nytt overnattingssted", "Oppretter nytt overnattingssted", newPlaceTask, true);
	}
	
	private class PlaceAction extends GenericAction{
		private PlaceAction()
		{
			super("Nytt overnattingssted", "Legg til nytt overnattingssted");
		}
		@Override
		public void actionPerformed(ActionEvent e)
		{
			createBookingPlace();
		}
		
	}
	private class AlotmentAction extends GenericAction{
		private AlotmentAction()
		{
			super("Ny alotment", "Legg til ny alotment");
		}
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Opens the allotment dialog for the selected place.
			new AlotmentDialog(model.get(table.getOrigSelectedRow()), null).display();
		}
		
	}
	
	private class DeleteHotelProxy implements DeleteProxy
	{

		@Override
		public boolean canDelete()
		{
			// Deletion is offered only while a row is selected.
			return table.getSelectedRow() >= 0;
		}

		@Override
		public String getDeleteActionName()
		{
			return "slette";
		}

		@Override
		public void delete()
		{
			// The place is read before the dialog starts, so selection changes during the delete
			// do not change which row is removed.
			final BookingPlace place = model.get(table.getOrigSelectedRow());
			new RunnableDialog(GuiUtil.getMainFrame(), "Sletter", String.format("Sletter %s", place.getName()), new RunnableTask(){
				@Override
				public void run()
				{
					try
					{
						place.delete();
						// Reloading BookingPlace refreshes the table after the row is removed.
						DatabaseWatcher.getInstance().reload(BookingPlace.class);
					}
					catch (DatabaseException e)
					{
						GuiUtil.showError(e);
					}
				}
				
			}, true);
		}

		@Override
		public String getDeleteDescription()
		{
			BookingPlace place = model.get(table.getOrigSelectedRow());
			return place.getName();
		}
		
	}
	
	private class DeleteAlotmentProxy implements DeleteProxy
	{

		@Override
		public boolean canDelete()
		{
			// Enabled only while the allotment page has an allotment selected.
			return alotmentPage.getSelected() != null;
		}

		@Override
		public String getDeleteActionName()
		{
			return "fjerne";
		}

		@Override
		public void delete()
		{
			// Captured before the task runs, for the same reason as in DeleteHotelProxy.
			final RoomAlotment alotment = alotmentPage.getSelected();
			new RunnableDialog(GuiUtil.getMainFrame(), "Sletter", String.format("Sletter %s", alotmentPage.getDeleteDescription()), new RunnableTask(){

				@Override
				public void run()
				{
					try
					{
						alotment.delete();
						DatabaseWatcher.getInstance().reload(RoomAlotment.class);
					}
					catch (DatabaseException e)
					{
						GuiUtil.showError(e);
					}
				}
				
			}, true);
		}

		@Override
		public String getDeleteDescription()
		{
			return alotmentPage.getDeleteDescription();
		}
		
	}
	
	private class OpenBookingReportAction extends GenericAction
	{
		
		private OpenBookingReportAction()
		{
			super("Oversikt rombooking", "Oversikt rombooking", ImageLoader.loadImageIcon("icons", "book_open.png"));
			
			setEnabled(false);
		}
		
		public void updateEnabled(){
			// Needs an open project, because the report URL uses its order ID, and a selected row
			// for the place ID.
			setEnabled(ProjectSelectionManager.getInstance().isProjectOpen() && table.getSelectedRow() >= 0);
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			final BookingPlace place = model.get(table.getOrigSelectedRow());
			// The viewer is built with the partner's description and email, and its frame is
			// displayed before any content is requested.
			final PdfViewer viewer = new PdfViewer(Connection.getInstance().getPartner().getPartnerDescription(),
			                                       Connection.getInstance().getPartner().getEpost());
			new DXInternalFrame("Rombooking", viewer).display(800, 600, true);
			
			// Queues the load on the event thread so it runs after the current action event, once
			// the frame's display call has returned.
			SwingUtilities.invokeLater(new Runnable(){
				
				@Override
				public void run()
				{
					// Builds the report URL from the host, the partner ID, the place ID and the
					// open order ID. With IDs 7, 42 and 1001 the query string is
					// "?p_id=7&hotell_id=42&ordre_id=1001".
					viewer.load("Rombooking",
					            String.format("%s/reports/efestival/hotellbooking.xml?p_id=%d&hotell_id=%d&ordre_id=%d",
					                          IOUtil.getDXJavaHost(),
					                          Connection.getInstance().getPartner().getPartnerID(),
					                          place.getId(),
					                          ProjectSelectionManager.getInstance().getOrdre().getOrdreID()));
				}
			});
		}
	}
	
	private class OpenBillingReport extends GenericAction
	{
		
		public OpenBillingReport()
		{
			super("Fakturagrunnlag", "Fakturagrunnlag", ImageLoader.loadImageIcon("icons", "calculator_edit.png"));
			setEnabled(false);
		}
		
		public void updateEnabled(){
			// Uses the same rule as the booking report: an open project and a selected row.
			setEnabled(ProjectSelectionManager.getInstance().isProjectOpen() && table.getSelectedRow() >= 0);
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			final BookingPlace place = model.get(table.getOrigSelectedRow());
			final PdfViewer viewer = new PdfViewer(Connection.getInstance().getPartner().getPartnerDescription(),
			                                       Connection.getInstance().getPartner().getEpost());
			new DXInternalFrame("Fakturagrunnalg", viewer).display(800, 600, true);
			
			SwingUtilities.invokeLater(new Runnable(){
				
				@Override
				public void run()
				{
					// Works like the booking report, but requests hotellfaktura.xml with the same
					// three query parameters.
					viewer.load("Fakturagrunnalg",
					            String.format("%s/reports/efestival/hotellfaktura.xml?p_id=%d&hotell_id=%d&ordre_id=%d",
					                          IOUtil.getDXJavaHost(),
					                          Connection.getInstance().getPartner().getPartnerID(),
					                          place.getId(),
					                          ProjectSelectionManager.getInstance().getOrdre().getOrdreID()));
				}
			});
		}
	}
}
