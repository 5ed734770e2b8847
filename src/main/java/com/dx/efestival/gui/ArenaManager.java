/*
 * Plans arena use over one week. Four linked calendars and from/to time fields in the west panel
 * pick the first day and the visible time span. Seven stacked Schedule views, each backed by its
 * own Model, show that day and the six after it, with one row per Sal flagged for calendar
 * viewing. A calendar change resets each model's date and headers, then queues a reload of Show
 * records (by open order or Ekultur partner) and, with a project open, Activity records that
 * occupy a Sal. Inserts, drops and deletes write on background threads and feed results back
 * through showChanged, showAdded and DatabaseWatcher callbacks applied on the event dispatch
 * thread.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.reports.PdfReportViewer;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.efestival.ProjectListener;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.artist.Artist;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.reports.ArenaReport;
import com.dx.ekultur.Ekultur;
import com.dx.ekultur.OrdreManager;
import com.dx.gui.AbstractScheduleModel;
import com.dx.gui.CalendarActivity;
import com.dx.gui.DXCalendar;
import com.dx.gui.DXCalendarGroup;
import com.dx.gui.DXCalendarListener;
import com.dx.gui.DefaultScheduleRenderer;
import com.dx.gui.DocumentChangeAdapter;
import com.dx.gui.Schedule;
import com.dx.gui.ScheduleGroup;
import com.dx.gui.ScheduleSelectionListener;
import com.dx.gui.TableSearchFilter;
import com.dx.gui.TimeField;
import com.dx.gui.VerticalFlowLayout;
import com.dx.gui.proxies.DeleteProxy;
import com.dx.gui.proxies.InsertProxy;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Acts as the main component, insert/delete proxy and detail host of its window, and listens to
 * project, calendar and schedule selection changes so all seven day models follow the chosen date.
 */
public class ArenaManager extends EfestivalWindow implements EfestivalMainComponent, InsertProxy, DeleteProxy, ProjectListener, DXCalendarListener, ScheduleSelectionListener {
	private JPanel pnlCalendars;
	/**
	 * Outside listeners told about every schedule selection change; they read the selection back
	 * through getSelectedObject.
	 */
	private ArrayList<ListSelectionListener> listSelectionListeners = new ArrayList<ListSelectionListener>();
	private DXCalendarGroup calendarGroup;
	/**
	 * Model N holds the day N-1 days after the calendar group's date, so model1 is always the
	 * first day shown.
	 */
	private Model model1 = new Model();
	private Model model2 = new Model();
	private Model model3 = new Model();
	private Model model4 = new Model();
	private Model model5 = new Model();
	private Model model6 = new Model();
	private Model model7 = new Model();
	/**
	 * Each schedule draws one model; the order here matches the vertical order they are added to
	 * main.
	 */
	private Schedule schedule1 = new Schedule(model1);
	private Schedule schedule2 = new Schedule(model2);
	private Schedule schedule3 = new Schedule(model3);
	private Schedule schedule4 = new Schedule(model4);
	private Schedule schedule5 = new Schedule(model5);
	private Schedule schedule6 = new Schedule(model6);
	private Schedule schedule7 = new Schedule(model7);
	private ScheduleGroup scheduleGroup;
	private JPanel main = new JPanel();
	private TimeField tfFrom;
	private TimeField tfTo;
	/**
	 * Shared listener on both time fields that pushes any edit into all seven schedules.
	 */
	private TimeUpdater timeUpdater = new TimeUpdater();
	private ShowDetailPanel showDetailPage;
	private JScrollPane comp;
	private DXCalendar cal1;
	private ActivityDetailPanel activityDetailPage;
	/**
	 * Actions offered by the window; holds only the report action.
	 */
	private ArrayList<Action> actions = new ArrayList<Action>();

	public ArenaManager() {
		super("Arenaplanlegger");
		this.pnlCalendars = new JPanel(new VerticalFlowLayout());
		cal1 = new DXCalendar(true);
		DXCalendar cal2 = new DXCalendar();
		DXCalendar cal3 = new DXCalendar();
		DXCalendar cal4 = new DXCalendar();
		// The group links the four calendars into one date; calendarChanged below receives its
		// events.
		calendarGroup = new DXCalendarGroup(Arrays.asList(cal1, cal2, cal3, cal4));
		calendarGroup.addCalendarListener(this);
		// With a project open the view starts at the order's start, which triggers a first load
		// through calendarChanged.
		if(ProjectSelectionManager.getInstance().isProjectOpen())
			cal1.setDate(ProjectSelectionManager.getInstance().getOrdre().getStartDateTime());
		JPanel pnlToFrom = new JPanel(new FlowLayout());
		tfFrom = new TimeField(Util.getTime("08:00"));
		tfTo = new TimeField(Util.getTime("00:00"));
		pnlToFrom.add(new JLabel("Fra"));
		pnlToFrom.add(tfFrom);
		pnlToFrom.add(new JLabel("Til"));
		pnlToFrom.add(tfTo);

		this.tfFrom.getDocument().addDocumentListener(timeUpdater);
		this.tfTo.getDocument().addDocumentListener(timeUpdater);
		// Applies the default span before any schedule is shown, since the document listeners only
		// fire on later edits.
		this.updateScheduleTimes();
		this.pnlCalendars.add(pnlToFrom);
		this.pnlCalendars.add(cal1);
		this.pnlCalendars.add(cal2);
		this.pnlCalendars.add(cal3);
		this.pnlCalendars.add(cal4);
		this.actions.add(new OpenReportAction());
		this.main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
		this.comp = new JScrollPane(main);
		// Dragging inside the stacked schedules scrolls the outer pane to the pointer, so a drag
		// can reach a day that is off screen.
		this.main.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent e) {
				comp.scrollRectToVisible(new Rectangle(e.getX(), e.getY(), 1, 1));
			}
		});
		this.main.setAutoscrolls(true);
		scheduleGroup = new ScheduleGroup();
		scheduleGroup.add(schedule1);
		scheduleGroup.add(schedule2);
		scheduleGroup.add(schedule3);
		scheduleGroup.add(schedule4);
		scheduleGroup.add(schedule5);
		scheduleGroup.add(schedule6);
		scheduleGroup.add(schedule7);
		scheduleGroup.addSelectionListener(this);
		// Each schedule gets its own renderer because the renderer sets its own background and
		// returns itself as the drawn component.
		schedule1.setRenderer(new Renderer());
		schedule2.setRenderer(new Renderer());
		schedule3.setRenderer(new Renderer());
		schedule4.setRenderer(new Renderer());
		schedule5.setRenderer(new Renderer());
		schedule6.setRenderer(new Renderer());
		schedule7.setRenderer(new Renderer());
		this.main.add(new JScrollPane(schedule1));
		this.main.add(new JScrollPane(schedule2));
		this.main.add(new JScrollPane(schedule3));
		this.main.add(new JScrollPane(schedule4));
		this.main.add(new JScrollPane(schedule5));
		this.main.add(new JScrollPane(schedule6));
		this.main.add(new JScrollPane(schedule7));
		this.showDetailPage = new ShowDetailPanel();
		// Detail pages are keyed by class, so a selected Show or Activity opens the matching
		// panel.
		this.addDetailPage(Show.class, showDetailPage);
		this.activityDetailPage = new ActivityDetailPanel();
		this.addDetailPage(Activity.class, activityDetailPage);
		this.setMainComponent(this);
		// Registered last, so projectChanged can already rely on cal1, the models and the
		// schedules.
		ProjectSelectionManager.getInstance().addProjectListener(this);
	}

	/**
	 * Both fields are read again for every schedule, so all seven always share one from/to span.
	 */
	private void updateScheduleTimes() {
		schedule1.setFromTo(tfFrom.getDate(), tfTo.getDate());
		schedule2.setFromTo(tfFrom.getDate(), tfTo.getDate());
		schedule3.setFromTo(tfFrom.getDate(), tfTo.getDate());
		schedule4.setFromTo(tfFrom.getDate(), tfTo.getDate());
		schedule5.setFromTo(tfFrom.getDate(), tfTo.getDate());
		schedule6.setFromTo(tfFrom.getDate(), tfTo.getDate());
		schedule7.setFromTo(tfFrom.getDate(), tfTo.getDate());
	}

	/**
	 * Loads through calendarChanged, so all seven days load on the event dispatch thread; setDate
	 * on cal1 reaches calendarChanged through the calendar group.
	 */
	public void projectChanged(Ordre ordre) {
		// With no order there is no start date to jump to, so the current group date is used;
		// calendarChanged still loads only if a project is open or Ekultur is active.
		if(ordre != null)
			this.cal1.setDate(ordre.getFrom());
		else
			this.calendarChanged(cal1, this.calendarGroup.getDate(), false);
	}

	/**
	 * Uses the show detail panel's description whichever kind of activity is selected.
	 */
	public String getSaveDescription() {
		return this.showDetailPage.getDescription();
	}

	public Component getWestComponent() {
		return pnlCalendars;
	}

	public void addSelectionListener(ListSelectionListener listener) {
		this.listSelectionListeners.add(listener);
	}

	public void removeSelectionListener(ListSelectionListener listener) {
		this.listSelectionListeners.remove(listener);
	}

	/**
	 * Re-applies the group date and headers each time the scroll pane is handed out, so headers
	 * are right even before any load has run.
	 */
	public Component getComponent() {
		this.setModelDates(this.calendarGroup.getDate());
		this.updateColumnHeaders();
		return comp;
	}

	/**
	 * Every activity placed in the schedules must be a DataObject for this cast to hold; Show and
	 * Activity are the kinds loaded here.
	 */
	public DataObject getSelectedObject() {
		return (DataObject)scheduleGroup.getSelectedActivity();
	}

	/**
	 * Left empty because there is no pending selection to undo.
	 */
	public void rollbackSelection() {
	}

	/**
	 * Schedules allow one selected activity at a time.
	 */
	public boolean hasMultipleSelection() {
		return false;
	}

	/**
	 * Reloads both watched classes, then offers the saved object to all seven models; each places
	 * it only when its start date matches that model's day, but every call also updates the detail
	 * page.
	 */
	public void saved(DataObject object) {
		try {
			DatabaseWatcher.getInstance().reload(Show.class);
			DatabaseWatcher.getInstance().reload(Activity.class);
			CalendarActivity show = (CalendarActivity)object;
			model1.showChanged(show);
			model2.showChanged(show);
			model3.showChanged(show);
			model4.showChanged(show);
			model5.showChanged(show);
			model6.showChanged(show);
			model7.showChanged(show);
		}
		catch(DatabaseException e) {
			GuiUtil.showError(e);
		}
	}

	/**
	 * Fixed preferred height in pixels.
	 */
	public int getPrefferedHeight() {
		return 200;
	}

	/**
	 * No search filters are offered for this view.
	 */
	public List<TableSearchFilter> getFilters() {
		return null;
	}

	public List<Action> getActions() {
		return actions;
	}

	public void focusMain() {
		
	}

	/**
	 * Detaches each model from DatabaseWatcher so no more object callbacks reach a closed window.
	 */
	public void cleanupMain() {
		this.model1.cleanup();
		this.model2.cleanup();
		this.model3.cleanup();
		this.model4.cleanup();
		this.model5.cleanup();
		this.model6.cleanup();
		this.model7.cleanup();
	}

	/**
	 * Dates and headers update at once. Loading is queued on the event dispatch thread, and only when an
	 * order or Ekultur partner is there to query.
	 */
	public void calendarChanged(DXCalendar source, Date date, boolean navigation) {
		// Model dates and headers change at once, so the new days show before their data has been
		// queried.
		this.setModelDates(date);
		this.updateColumnHeaders();
		if(ProjectSelectionManager.getInstance().isProjectOpen() || Ekultur.isEkultur()) {
			// Running the load in a posted task means a DatabaseException is shown to the user
			// rather than thrown back to the calendar that fired the event.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					try {
						loadCalendars();
					}
					catch(DatabaseException e) {
						GuiUtil.showError(e);
					}
				}
			});
		}
	}

	/**
	 * Both callers run this right after setModelDates.
	 */
	private void updateColumnHeaders() {
		schedule1.updateHeader();
		schedule2.updateHeader();
		schedule3.updateHeader();
		schedule4.updateHeader();
		schedule5.updateHeader();
		schedule6.updateHeader();
		schedule7.updateHeader();
	}

	/**
	 * Offsets the seven models by 0 to 6 days; for a Monday, model1 holds Monday and model7 holds
	 * the next Sunday.
	 */
	private void setModelDates(Date date) {
		this.model1.setDate(date);
		this.model2.setDate(Util.add(date, Calendar.DATE, 1));
		this.model3.setDate(Util.add(date, Calendar.DATE, 2));
		this.model4.setDate(Util.add(date, Calendar.DATE, 3));
		this.model5.setDate(Util.add(date, Calendar.DATE, 4));
		this.model6.setDate(Util.add(date, Calendar.DATE, 5));
		this.model7.setDate(Util.add(date, Calendar.DATE, 6));
	}

	/**
	 * Loads run one after another; each model clears itself and makes its own show query, plus an
	 * activity query when a project is open.
	 */
	private void loadCalendars() throws DatabaseException {
		this.model1.load();
		this.model2.load();
		this.model3.load();
		this.model4.load();
		this.model5.load();
		this.model6.load();
		this.model7.load();
	}

	/**
	 * Old and new values are not passed on; every listener gets the same 0..0 event with this
	 * window as source and must ask for the selection itself.
	 */
	public void activitySelected(Schedule source, CalendarActivity oldValue, CalendarActivity newValue) {
		for(int i=0;i<listSelectionListeners.size();i++) {
			ListSelectionListener listener = listSelectionListeners.get(i);
			listener.valueChanged(new ListSelectionEvent(this, 0, 0, false));
		}
	}

	/**
	 * doInsert places the new show in model1's first row, so at least one viewable Sal must exist
	 * besides an open order.
	 */
	public boolean canInsert() {
		return ProjectSelectionManager.getInstance().isProjectOpen() && model1.data.size() > 0;
	}

	/**
	 * Work runs on a new thread so saving does not block the UI; only the selection and scrolling
	 * go back to the event dispatch thread.
	 */
	public void doInsert(ActionEvent e) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// Example: with the from field at 08:00 the new show runs 08:00 to 09:00 on
					// the group's first day, in the Sal of model1's row 0.
					final Show show = new Show(calendarGroup.getDate());
					long salID = model1.getSal(0);
					Sal sal = SectionInternalModel.getInstance().getSal(salID);
					show.setSal(sal.getName());
					show.setSalID(SectionInternalModel.getInstance().getSalVersjon(sal).getId());
					show.setTidspunkt(tfFrom.getDate());
					show.setSlutt(Util.add(tfFrom.getDate(), Calendar.HOUR_OF_DAY, 1));
					show.create();
					show.setOrdreID(ProjectSelectionManager.getInstance().getOrdre().getOrdreID());
					show.setOrdreNummer(ProjectSelectionManager.getInstance().getOrdre().getOrdreNummer());
					show.save();
					// Reloading model1 through the watcher brings the saved show into the first
					// day before it is selected.
					DatabaseWatcher.getInstance().reload(model1);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							schedule1.setSelected(show, true);
							Rectangle rect = main.getVisibleRect();
							// Keeps the horizontal position but scrolls to the top, where
							// schedule1 sits.
							rect.y = 0;
							main.scrollRectToVisible(rect);
						}
					});
				}
				catch(DatabaseException e) {
					GuiUtil.showError(e);
				}
			}
		}).start();
	}

	/**
	 * Delete is allowed whenever any activity is selected; delete then treats it as a Show.
	 */
	public boolean canDelete() {
		return scheduleGroup.getSelectedActivity() != null;
	}

	/**
	 * No custom name is given for the delete action.
	 */
	public String getDeleteActionName() {
		return null;
	}

	/**
	 * Selection is read on the calling thread; the checks and deletes then run on a new thread.
	 */
	public void delete() {
		final Show show = (Show)scheduleGroup.getSelectedActivity();
		new Thread(new Runnable() {
			public void run() {
				try {
					// Deletion goes ahead only when Database.isEmpty reports both no sold tickets
					// and no live reservation rows for the show; otherwise the warning below is
					// shown.
					if(Database.isEmpty("select sum(antall) from ixshow_tickets where show_id = ?", show.getShowID()) &&
							Database.isEmpty("select count(*) from reservasjon_detaljer where show_id = ? and deleted is null and brukt is null and not dropped and not cleared", show.getShowID())) {
						// A show without activities under it is deleted at once; one with
						// activities needs the user to confirm.
						if(Database.isEmpty("select count(*) from aktivitet where frs_id = ?", show.getShowID()) || 
								JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), String.format("%s har aktiviteter under seg. Er du helt sikker på at du vil slette alle disse?", show.getTittel()), "Bekreft sletting", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
							// Child rows are deleted first: people and functions per activity,
							// then the activities, then the show itself.
							List<Activity> activties = DataObject.load(Activity.class, "select * from aktivitet where frs_id = ?", show.getShowID());
							for(int i=0;i<activties.size();i++) {
								Activity activity = activties.get(i);
								Database.execute("delete from aktivitet_person where aktivitet_id = ?", activity.getId());
								Database.execute("delete from aktivitet_funksjon where aktivitet_id = ?", activity.getId());
							}
							Database.execute("delete from aktivitet where frs_id = ?", show.getShowID());
							show.delete();
							// Refreshes watched shows and the cached activity persons so other
							// views drop what was deleted.
							DatabaseWatcher.getInstance().reload(Show.class);
							EfestivalCache.getInstance().reloadActivityPersons();
						}
					}
					else {
						JOptionPane.showMessageDialog(GuiUtil.getMainFrame(), "Det finnes salg/reservasjoner på denne forestillingen. Kan ikke slette", "Kan ikke slette", JOptionPane.WARNING_MESSAGE);
					}
				}
				catch(DatabaseException e) {
					GuiUtil.showError(e);
				}
			}
		}).start();
	}

	/**
	 * Relies on canDelete having confirmed that a selection exists.
	 */
	public String getDeleteDescription() {
		return scheduleGroup.getSelectedActivity().getActivityDescription();
	}

	/**
	 * One day's schedule: each row is a Sal, and each row's list holds the shows and activities
	 * placed there for the model's date.
	 */
	private class Model extends AbstractScheduleModel implements DataObjectContainer {
		private Date date;
		/**
		 * Header text in the default locale, e.g. "Mon 3. Jun" for an English locale.
		 */
		private DateFormat dateFormat = new SimpleDateFormat("EE d. MMM");
		/**
		 * Keys are Sal ids in the order getSals returned them; a row index is simply the key's
		 * position in this map.
		 */
		private LinkedHashMap<Long, List<CalendarActivity>> data = new LinkedHashMap<Long, List<CalendarActivity>>();
		
		/**
		 * Only Sals flagged for calendar viewing become rows, with the same filter and order as
		 * getRows, so row names and keys line up.
		 */
		private Model() {
			List<Sal> sals = SectionInternalModel.getInstance().getSals();
			for(int i=0;i<sals.size();i++) {
				Sal sal = sals.get(i);
				if(sal.isCalendarViewing())
					this.data.put(sal.getId(), new ArrayList<CalendarActivity>());
			}
		}
		
		/**
		 * Only stores the date; nothing changes on screen until load runs.
		 */
		public void setDate(Date date) {
			this.date = date;
		}

		/**
		 * Drops the watcher's hold on this model before querying again with this model passed as
		 * container.
		 */
		public void load() throws DatabaseException {
			DatabaseWatcher.getInstance().release(this);
			this.clear();
			List<Show> shows;
			if(Ekultur.isEkultur()) {
				// The left join also returns partner shows without a sale row; the non-Ekultur
				// query below keeps only shows of the open order that have one.
				shows = DataObject.load(Show.class, this, "select ixshow.*, ixshow_sale.*, ordre.status from ixshow left join ixshow_sale on frs_id = ixshow_id, ordre where ixshow.p_id = ? and dato = ? and ixshow.ordre_id = ordre.id", Connection.getInstance().getPartner().getPartnerID(), date);
			}
			else
				shows = DataObject.load(Show.class, this, "select * from ixshow, ixshow_sale where ixshow.ordre_id = ? and dato = ? and ixshow.frs_id = ixshow_sale.ixshow_id", ProjectSelectionManager.getInstance().getOrdre().getOrdreID(), date);
			for(int i=0;i<shows.size();i++) {
				Show show = shows.get(i);
				SalVersjon versjon = SectionInternalModel.getInstance().getSalVersjon(show);
				// Placement prefers the Sal of the show's version; if there is no version or that
				// Sal is not a row, the show's Sal number is matched against row keys, and a show
				// matching neither is left out.
				if(versjon == null || !this.data.containsKey(versjon.getSalId())) {
					List<Sal> saler = SectionInternalModel.getInstance().getSals();
					for(int j=0;j<saler.size();j++) {
						Sal sal = saler.get(j);
						if(sal.getId() == show.getSalNumber() && this.data.containsKey(sal.getId())) {
							List<CalendarActivity> showList = this.data.get(sal.getId());
							showList.add(show);
							int row = this.getRow(show);
							this.fireActivityAdded(row, show);
							break;
						}
					}
				}
				else {
					List<CalendarActivity> showList = this.data.get(versjon.getSalId());
					showList.add(show);
					int row = this.getRow(show);
					this.fireActivityAdded(row, show);					
				}
			}
			// Activities are added only with a project open, and only those flagged as occupying a
			// Sal on this date with a Sal set.
			if(ProjectSelectionManager.getInstance().isProjectOpen()) {
				List<Activity> activities = DataObject.load(Activity.class, "select * from aktivitet where ordre_id = ? and beslaglegger_sal and date(tid_fra) = ? and sal_id is not null", ProjectSelectionManager.getInstance().getOrdre().getOrdreID(), date);
				for(int i=0;i<activities.size();i++) {
					Activity activity = activities.get(i);
					Long salID = activity.getSalID();
					Sal sal = SectionInternalModel.getInstance().getSal(salID);
					if(sal != null && this.data.containsKey(salID)) {
						List<CalendarActivity> list = this.data.get(salID);
						list.add(activity);
						int row = this.getRow(activity);
						this.fireActivityAdded(row, activity);
					}
				}
			}
		}

		/**
		 * Empty until setDate has been called.
		 */
		public String getDescription() {
			return date == null ? "" : dateFormat.format(date);
		}

		public String[] getRows() {
			List<Sal> saler = SectionInternalModel.getInstance().getSals();
			ArrayList<String> names = new ArrayList<String>();
			for(int i=0;i<saler.size();i++) {
				Sal sal = saler.get(i);
				if(sal.isCalendarViewing())
					names.add(sal.getName());
			}
			return names.toArray(new String[names.size()]);
		}

		/**
		 * An unknown row maps to key 0, which finds no list unless some Sal has id 0.
		 */
		public List<CalendarActivity> getActivities(int row) {
			List<CalendarActivity> shows = data.get(getSal(row));
			if(shows == null)
				return null;
			return shows;
		}
		
		public void cleanup() {
			DatabaseWatcher.getInstance().release(this);
		}

		/**
		 * Lists are emptied in place, so later lookups by Sal id still find them; one removal
		 * event is fired per row index with no activity.
		 */
		public void clear() {
			Set<Long> keys = this.data.keySet();
			int i=0;
			for(Long key : keys) {
				List<CalendarActivity> shows = this.data.get(key);
				if(shows != null) {
					shows.clear();
					this.fireActivityRemoved(i, null);
				}
				i++;
			}
		}

		/**
		 * Linear scan by equals; an activity found nowhere also yields 0, the same as the first
		 * row.
		 */
		private int getRow(CalendarActivity activity) {
			Set<Long> keys = this.data.keySet();
			int i=0;
			for(Long key : keys) {
				List<CalendarActivity> shows = this.data.get(key);
				if(shows.contains(activity))
					return i;
				i++;
			}
			return 0;
		}
		
		/**
		 * Position of the Sal id among the keys, or 0 when it is not a row.
		 */
		private int getRow(Long salID) {
			Set<Long> keys = this.data.keySet();
			int i=0;
			for(Long key : keys) {
				if(salID.equals(key))
					return i;
				i++;
			}
			return 0;
		}

		/**
		 * Returns null when the activity is in no row, which showChanged treats as new to this
		 * day.
		 */
		private Long getSal(CalendarActivity activity) {
			Set<Long> keys = this.data.keySet();
			for(Long key : keys) {
				List<CalendarActivity> shows = this.data.get(key);
				if(shows.contains(activity))
					return key;
			}
			return null;
		}
		
		/**
		 * Walks the keys to the given index; an index past the end yields 0.
		 */
		private long getSal(int row) {
			Set<Long> keys = this.data.keySet();
			int i=0;
			for(Long key : keys) {
				if(i == row)
					return key;
				i++;
			}
			return 0;
		}

		public boolean isEditable() {
			return true;
		}

		/**
		 * Drops move shows and activities within this day; dropping an Artist creates a new show
		 * instead.
		 */
		public void activityDropped(CalendarActivity activity, int row, Date time) {
			if(activity instanceof Show) {
				final Show show = (Show)activity;
				// Shift in seconds between the drop time and the old start, used to keep the
				// length: a 19:00 to 21:00 show dropped at 20:30 gets diff 5400 and ends at 22:30.
				long diff = (time.getTime() - Util.ensureTime(show.getTidspunkt()).getTime()) / 1000;
				show.setDato(date);
				show.setTidspunkt(time);
				Date slutt = Util.add(show.getSlutt(), Calendar.SECOND, (int)diff);
				show.setSlutt(slutt);
				long salID = getSal(row);
				long showSalID = SectionInternalModel.getInstance().getSalVersjon(show.getSalID()).getSalId();
				// A change of row switches the show to the new Sal's default version and name.
				if(salID != showSalID) {
					Sal sal = SectionInternalModel.getInstance().getSal(salID);
					show.setSalID(SectionInternalModel.getInstance().getDefaultVersionForSal(sal).getId());
					show.setSal(sal.getName());
				}
				// Saving runs off the event dispatch thread; the model update is posted back to it
				// before the watcher reload.
				new Thread(new Runnable() {
					public void run() {
						try {
							show.save();
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									showChanged(show);
								}
							});
							DatabaseWatcher.getInstance().reload(Show.class);
						}
						catch(DatabaseException e) {
							GuiUtil.showError(e);
						}
					}
				}).start();
			}
			else if(activity instanceof Activity) {
				final Activity act = (Activity)activity;
				long diff = (time.getTime() - Util.ensureTime(act.getStartDateTime()).getTime()) / 1000;
				// Start and end are merged with this model's date, so a drop onto another day
				// moves the activity's whole time span there.
				act.setTidFra(Util.merge(date, time));
				Date slutt = Util.add(Util.ensureTime(act.getTidTil()), Calendar.SECOND, (int)diff);
				act.setTidTil(Util.merge(date, slutt));
				long salID = getSal(row);
				long showSalID = act.getSalID();
				// Activities store the Sal id directly, so only the id and the location name
				// change.
				if(salID != showSalID) {
					Sal sal = SectionInternalModel.getInstance().getSal(salID);
					act.setSalID(salID);
					act.setLokasjon(sal.getName());
				}
				new Thread(new Runnable() {
					public void run() {
						try {
							act.save();
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									showChanged(act);
								}
							});
							DatabaseWatcher.getInstance().reload(Activity.class);
						}
						catch(DatabaseException e) {
							GuiUtil.showError(e);
						}
					}
				}).start();
			}
			// Example: an artist from 21:00 to 22:15 gives 75 minutes; dropped at 18:00 it becomes
			// a show from 18:00 to 19:15 in the open order.
			if(activity instanceof Artist) {
				final Artist artist = (Artist)activity;
				int minutes = Util.diffDateField(artist.getActivityStart(), artist.getActivityEnd(), Calendar.MINUTE);
				if(minutes > 0) {
					final Show show = new Show();
					show.setTittel(artist.getName());
					show.setOrdreID(ProjectSelectionManager.getInstance().getOrdre().getOrdreID());
					show.setOrdreNummer(ProjectSelectionManager.getInstance().getOrdre().getOrdreNummer());
					show.setDato(date);
					show.setTidspunkt(Util.ensureTime(time));
					show.setSlutt(Util.ensureTime(Util.add(time, Calendar.MINUTE, minutes)));
					long salID = getSal(row);
					long showSalID = show.getSalID();
					// The new show takes the row's Sal default version whenever its own Sal id
					// differs from the row's.
					if(salID != showSalID) {
						Sal sal = SectionInternalModel.getInstance().getSal(salID);
						SalVersjon versjon = SectionInternalModel.getInstance().getDefault(sal);
						show.setSalID(versjon.getId());
						show.setSal(sal.getName());
					}
					new Thread(new Runnable() {
						public void run() {
							try {
								show.create();
								show.save();
								// Links the artist to the new show with on- and offstage times
								// equal to the show's start and end; it must follow save so the
								// show id exists.
								Database.execute("insert into artist_show (artist_id, frs_id, onstage, offstage) values (?,?,?,?)", artist.getId(), show.getShowID(), show.getStartDateTime(), show.getEndDateTime());
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										showAdded(show);
									}
								});
								DatabaseWatcher.getInstance().reload(Show.class);
							}
							catch(DatabaseException e) {
								GuiUtil.showError(e);
							}
						}
					}).start();
				}
			}
		}

		/**
		 * Row is computed before removal because getRow finds the row by scanning the lists.
		 */
		public void objectsRemoved(final List<DataObject> objects) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for(int i=0;i<objects.size();i++) {
						CalendarActivity show = (CalendarActivity)objects.get(i);
						Long sal = getSal(show);
						if(sal != null) {
							int row = getRow(show);
							data.get(sal).remove(show);
							fireActivityRemoved(row, show);
						}
					}
				}
			});
		}
		
		/**
		 * Each added object is treated as a Show and placed only by its version's Sal; ones
		 * already listed are skipped.
		 */
		public void objectsAdded(final List<DataObject> objects) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for(int i=0;i<objects.size();i++) {
						Show show = (Show)objects.get(i);
						SalVersjon versjon = SectionInternalModel.getInstance().getSalVersjon(show);
						if(versjon != null && data.containsKey(versjon.getSalId())) {
							List<CalendarActivity> showList = data.get(versjon.getSalId());
							if(!showList.contains(show)) {
								showList.add(show);
								int row = getRow(show);
								fireActivityAdded(row, show);
							}
						}
					}
				}
			});
		}
		
		/**
		 * Each changed object is treated as a Show and handled like a save.
		 */
		public void objectsChanged(final List<DataObject> objects) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for(int i=0;i<objects.size();i++) {
						Show show = (Show)objects.get(i);
						showChanged(show);
					}
				}
			});
		}

		/**
		 * A version whose Sal has no row gets a new list added at the end of the map.
		 */
		private void showAdded(Show show) {
			if(show != null) {
				SalVersjon version = SectionInternalModel.getInstance().getSalVersjon(show);
				List<CalendarActivity> showList = this.data.get(version.getSalId());
				if(showList == null) {
					showList = new ArrayList<CalendarActivity>();
					this.data.put(version.getSalId(), showList);
				}
				showList.add(show);				
				this.fireActivityAdded(this.getRow(show), show);
			}
		}

		/**
		 * Acts only for activities starting on this model's day. The target Sal comes from a
		 * Show's version or from the default version of an Activity's Sal and is compared with the
		 * row the activity now sits in.
		 */
		private void showChanged(CalendarActivity activity) {
			if(activity != null && Util.equals(Util.ensureDate(activity.getActivityStart()), date)) {
				Long sal = this.getSal(activity);
				SalVersjon versjon;
				if(activity instanceof Show) {
					versjon = SectionInternalModel.getInstance().getSalVersjon((Show)activity);
				}
				else {
					versjon = SectionInternalModel.getInstance().getDefaultVersionForSal(SectionInternalModel.getInstance().getSal(((Activity)activity).getSalID()));
				}
				if(sal != null && versjon != null && sal.longValue() != versjon.getSalId()) { // activity has moved to another sal, so remove it from the old row
					this.data.get(sal).remove(activity);
					this.fireActivityRemoved(this.getRow(sal), activity);
				}
				// Adds the activity to its target row when that Sal is a row and the activity is
				// new to this day or has just moved.
				if(versjon != null && this.data.containsKey(versjon.getSalId()) && (sal == null || sal.longValue() != versjon.getSalId())) {
					long showSalID = versjon.getSalId();
					List<CalendarActivity> showList = this.data.get(showSalID);
					if(showList != null && !showList.contains(activity)) {
						showList.add(activity);				
						this.fireActivityAdded(this.getRow(showSalID), activity);
					}
				}
				else if(sal != null) {
					List<CalendarActivity> showList = this.data.get(sal);
					// The list may hold a different but equal instance, so the new values are
					// copied into the stored object before the change event.
					int index = showList.indexOf(activity);
					if(index >= 0) {
						((DataObject)showList.get(index)).update((DataObject)activity);
						this.fireActivityChanged(this.getRow(activity), activity);
					}
				}
			}
			// The detail page is updated even when the activity belongs to another day.
			if(activity instanceof Show)
				showDetailPage.changed((Show)activity);
			else
				activityDetailPage.changed((Activity)activity);
		}
	}

	/**
	 * Any insert or removal in either time field reapplies the span at once, even before the text
	 * forms a full time.
	 */
	private class TimeUpdater extends DocumentChangeAdapter {
		public void documentChanged(DocumentEvent e) {
			updateScheduleTimes();
		}	
	}
	
	/**
	 * Colours only unselected entries; selected ones keep the default look. With Ekultur every
	 * entry is read as a Show and coloured by its order status; otherwise activities are yellow
	 * and shows green.
	 */
	private class Renderer extends DefaultScheduleRenderer {
		@Override
		public Component getScheduleRenderer(CalendarActivity activity, boolean selected) {
			super.getScheduleRenderer(activity, selected);
			if(!selected) {
				if(Ekultur.isEkultur())	
					setBackground(((Show)activity).getStatus() == Ordre.Status.ubekreftet ? OrdreManager.UBEKR_CLR : OrdreManager.BEKR_CLR);
				else if(activity instanceof Activity)
					setBackground(Color.yellow);
				else if(activity instanceof Show)
					setBackground(Color.green);
			}
			return this;
		}
	}

	/**
	 * Opens the ArenaReport for the calendar group's current date in an 800 by 600 internal frame.
	 */
	private class OpenReportAction extends GenericAction {
		private OpenReportAction() {
			super("Kjøreplan", "Vis kjøreplan", ImageLoader.loadImageIcon("icons", "database_table.png"));
		}
		public void actionPerformed(ActionEvent e) {
			Date date = calendarGroup.getDate();
			new DXInternalFrame("Kjøreplan", new PdfReportViewer(new ArenaReport(date))).display(800, 600, true);
		}
	}
}
