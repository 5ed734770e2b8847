/*
 * Shows a week calendar for one selected person. It holds that person's assignments and busy
 * periods, and can also show every activity of the project that is currently selected. The
 * constructor loads the project's activities on a background thread and adds them to the
 * activities list on the Swing thread. select then loads the person's functions and busy periods,
 * and on the Swing thread merges the cached assignments with the project list into the week model.
 * The two grouped month calendars set the week shown and ask hasEvent and getColor which days to
 * mark. Data-container callbacks change the project list on the Swing thread, while cache
 * callbacks add or remove entries in the week model directly.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.efestival.EfestivalDataFlavors;
import com.dx.efestival.ProjectListener;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.ActivityPerson;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.model.EfestivalCacheListener;
import com.dx.efestival.model.Function;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.PersonBusy;
import com.dx.efestival.model.TransportActivity;
import com.dx.gui.AbstractDragAndDrop;
import com.dx.gui.ActivityCalendarListener;
import com.dx.gui.CalendarActivity;
import com.dx.gui.CalendarEventListener;
import com.dx.gui.CalendarEventProducer;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXActivityCalendar;
import com.dx.gui.DXCalendar;
import com.dx.gui.DXCalendarGroup;
import com.dx.gui.DXCalendarListener;
import com.dx.gui.DefaultActivityCalendarRenderer;
import com.dx.gui.WeekCalendarModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class UserActivities implements DetailPage<Person>, CalendarEventProducer, DXCalendarListener, DataObjectContainer,
		ConnectionListener, ActivityCalendarListener, EfestivalCacheListener, ProjectListener, ActionListener{
	private EfestivalWindow		window;
	private ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();
	private Person person;
	/**
	 * Functions linked to the selected person whose inaktiv flag is null or false; cleared and
	 * refilled by select.
	 */
	private ArrayList<Function> personFunctions = new ArrayList<Function>();
	private DateFormat      	timeFormat = new SimpleDateFormat("HH:mm");
	private WeekCalendarModel	model = new WeekCalendarModel();
	/**
	 * Project activities, ordered by tid_fra when first loaded; objectsAdded appends to the end,
	 * so later entries need not keep that order.
	 */
	private ArrayList<Activity> activities = new ArrayList<Activity>();
	/**
	 * Starts checked; toggling it calls actionPerformed, which reruns select so the model is
	 * rebuilt with or without the project's activities.
	 */
	private JCheckBox			chkShowOnlyPersonActivities = new JCheckBox("Bare vis personens aktiviteter", true);
	private DXActivityCalendar 	activityCalendar = new DXActivityCalendar(model){
		// Returns the same HTML that the renderer draws in the cell for the activity under the
		// mouse, or the default tooltip over empty space.
		public String getToolTipText(MouseEvent event){
			CalendarActivity activity = getActivityAt(event.getX(), event.getY());
			if (activity==null){
				return super.getToolTipText(event);
			}
			return getDetailHtml(activity);
		}
	};
	private JPanel				main = new JPanel(new BorderLayout());
	private DXCalendar			cal1 = new DXCalendar(true);
	private DXCalendar			cal2 = new DXCalendar(false);
	private GregorianCalendar	cal = new GregorianCalendar();
	/**
	 * The selected person's assignments as returned by EfestivalCache, in the cache's order; its
	 * size is the count shown in the title.
	 */
	private List<ActivityPerson>personActivities = new ArrayList<ActivityPerson>();
	/**
	 * Periods from person_tilgjengelig with status 'opptatt' for the selected person; drawn red in
	 * the week view.
	 */
	private List<PersonBusy>	personBusy = new ArrayList<PersonBusy>();
	private ArrayList<CalendarEventListener> calendarEventListeners = new ArrayList<CalendarEventListener>();

	public UserActivities() {
		main.add(new JScrollPane(activityCalendar), BorderLayout.CENTER);
		// Registers this page as the source of hasEvent and getColor answers for both month
		// calendars.
		cal1.addCalendarEventProducer(this);
		cal2.addCalendarEventProducer(this);
		cal1.setDate(new Date());
		main.add(chkShowOnlyPersonActivities, BorderLayout.NORTH);
		// Lets added and removed push new assignments and busy periods straight into the week
		// model without a reload.
		EfestivalCache.getInstance().addCacheListener(this);

		// Grouping the two month calendars routes their date changes to calendarChanged, which
		// moves the week view.
		DXCalendarGroup calendarGroup = new DXCalendarGroup(Arrays.asList(cal1, cal2));
		calendarGroup.addCalendarListener(this);

		JPanel pnlCalendars = new JPanel();
		pnlCalendars.add(cal1);
		pnlCalendars.add(cal2);

		activityCalendar.setRenderer(new Renderer());
		activityCalendar.addActivityCalendarListener(this);
		pnlCalendars.setLayout(new BoxLayout(pnlCalendars, BoxLayout.Y_AXIS));
		main.add(pnlCalendars, BorderLayout.WEST);
		chkShowOnlyPersonActivities.addActionListener(this);
		chkShowOnlyPersonActivities.setBorder(new EmptyBorder(3, 2, 3, 2));
		// With no project selected at construction, nothing is loaded and the activities list
		// stays empty.
		if (ProjectSelectionManager.getInstance().getOrdre()!=null){
			new Thread(new Runnable(){
				public void run(){
					try{
						final List<Activity> list = DataObject.load(Activity.class,
								UserActivities.this,
								"select * from aktivitet where ordre_id = ? order by tid_fra",
								ProjectSelectionManager.getInstance().getOrdre().getOrdreID());
						// The list is filled on the Swing thread, where every other change to
						// activities is also made, and fireChanged then repaints the calendar.
						SwingUtilities.invokeLater(new Runnable(){
							public void run(){
								activities.addAll(list);
								activityCalendar.fireChanged();
							}
						});
					}catch(DatabaseException e){
						// If the load fails, the error is shown and the activities list stays
						// empty.
						GuiUtil.showError(e);
					}
				}
			}).start();
		}
	}

	public boolean validateValues() throws DatabaseException{
		return true;
	}

	public String getName(){
		return "Aktiviteter";
	}

	public JComponent getComponent(){
		return main;
	}

	public void addCalendarCacheListener(CalendarEventListener listener) {
		calendarEventListeners.add(listener);
	}

	public void removeCalendarCacheListener(CalendarEventListener listener) {
		calendarEventListeners.remove(listener);
	}

	/**
	 * Requires setEfestivalWindow to have been called, because fireChange dereferences window.
	 * With a null person or no selected project, it stops after clearing the lists and the title
	 * count, and the week model is not rebuilt.
	 */
	public void select(Person person){
		this.person = person;
		personActivities.clear();
		personFunctions.clear();
		personBusy.clear();
		// Refreshes the title at once, so it shows "(0)" while the new data is loading.
		fireChange();
		if (person!=null){
			Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
			if (ordre!=null){
				// These loads run on the calling thread. If one fails, the error is shown and the
				// merge below still runs with whatever was loaded.
				try {
					personFunctions.addAll(DataObject.load(Function.class,
							"select funksjon.* from funksjon, person_funksjon " +
							"where person_funksjon.person_id = ? and person_funksjon.funksjon_id = funksjon.id and (funksjon.inaktiv is null or funksjon.inaktiv is false)",
							person.getId()));
					personBusy.addAll(
							DataObject.load(PersonBusy.class,
									"select * from person_tilgjengelig where person_id = ? and status = 'opptatt'",
									person.getId()));
				} catch (DatabaseException e) {
					GuiUtil.showError(e);
				}
				// Runs the merge on the Swing thread, after the calls that are queued before it,
				// such as the initial project load.
				SwingUtilities.invokeLater(new Runnable(){
					public void run() {
						List<ActivityPerson> list = EfestivalCache.getInstance().getActivities(UserActivities.this.person);
						if (list!=null){
							personActivities.addAll(list);
						}
						/*
						 * Legg deretter til globale aktiviteter hvis ikke bare personens aktiviteter skal vises
						 */
						ArrayList<CalendarActivity> activities = new ArrayList<CalendarActivity>();
						// When showing everything, a project activity the person is assigned to is
						// dropped, so it appears only once, as the assignment. Example: for
						// project activities A, B, C with the person on B, the model gets A, C,
						// then B's assignment, then the busy periods.
						if (!chkShowOnlyPersonActivities.isSelected()){
							activities.addAll(UserActivities.this.activities);
							for (int i=0;i<personActivities.size();i++){
								ActivityPerson activityPerson = personActivities.get(i);
								// contains and remove rely on Activity.equals, matching the
								// assignment's activity to the project list entry.
								if (activities.contains(activityPerson.getAktivitet())){
									activities.remove(activityPerson.getAktivitet());
								}
							}
						}
						activities.addAll(personActivities);
						activities.addAll(personBusy);
						model.setActivities(activities);
						// Refreshes the title again, now with the real assignment count.
						fireChange();
						/*
						 * Hvis vi har aktiviteter
						 * gå til den første
						 */
						if (personActivities.size()>0){
							ActivityPerson activityPerson = personActivities.get(0);
							cal1.setDate(activityPerson.getStartDateTime());
						}else if (UserActivities.this.activities.size()>0 && !chkShowOnlyPersonActivities.isSelected()){
							Activity activity = UserActivities.this.activities.get(0);
							cal1.setDate(activity.getActivityStart());
						}
					}
				});
			}
		}
	}

	public void saveValues() throws DatabaseException{
	}

	public String getAdditionalInformation(){
		// Counts only assignments, so two assignments plus any number of busy periods gives "(2)".
		return String.format("(%d)", personActivities.size());
	}

	public void setEfestivalWindow(EfestivalWindow window) {
		this.window = window;
	}

	public void cleanup(){
	}

	public void changed(Person object){
	}

	/**
	 * Text shared by the tooltip and the cell renderer. For an assignment it shows the bold
	 * activity name, location, function in parentheses and the HH:mm times. For an Activity or
	 * busy period it shows the description and times. Any other type yields null. Only clock times
	 * are shown, so 22:00 to 02:00 next day reads "22:00 - 02:00".
	 */
	private String getDetailHtml(CalendarActivity calendarActivity){
		if (calendarActivity instanceof ActivityPerson){
			ActivityPerson activityPerson = (ActivityPerson)calendarActivity;
			String description = activityPerson.getAktivitet().getNavn();
			return String.format("<html><body><b>%s</b><br>%s<br>(%s)<br>%s - %s</body></html>",
					description,
					activityPerson.getAktivitet().getLokasjon(),
					activityPerson.getFunksjon().getName(),
					timeFormat.format(calendarActivity.getActivityStart()),
					timeFormat.format(calendarActivity.getActivityEnd()));
		}
		if (calendarActivity instanceof Activity || calendarActivity instanceof PersonBusy){
			CalendarActivity activity = calendarActivity;
			return String.format("<html><body><b>%s</b><br>%s - %s</body></html>",
					activity.getActivityDescription(),
					timeFormat.format(calendarActivity.getActivityStart()),
					timeFormat.format(calendarActivity.getActivityEnd()));
		}
		return null;
	}

	public boolean isChanged() {
		return false;
	}

	public void clearChanges() {
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Only refreshes the window title, which reads getAdditionalInformation.
	 */
	private void fireChange(){
		window.updateTitle(this);
	}

	/**
	 * Checks assignments, then busy periods, then, if the checkbox is off, project activities with
	 * a non-null start. A day counts as having an event when Util.ensureDate of a start has
	 * exactly the same millisecond value as d.
	 */
	public boolean hasEvent(Date d){
		for (int i=0;i<personActivities.size();i++){
			ActivityPerson activityPerson = personActivities.get(i);
			if (Util.ensureDate(activityPerson.getFraTid()).getTime()==d.getTime()){
				return true;
			}
		}
		for (int i=0;i<personBusy.size();i++){
			PersonBusy activityPerson = personBusy.get(i);
			if (Util.ensureDate(activityPerson.getActivityStart()).getTime()==d.getTime()){
				return true;
			}
		}
		if (!chkShowOnlyPersonActivities.isSelected()){
			for (int i=0;i<activities.size();i++){
				Activity activity = activities.get(i);
				Date fra = activity.getTidFra();
				if (fra!=null && Util.ensureDate(fra).getTime()==d.getTime()){
					return true;
				}
			}
		}
		return false;

	}

	/**
	 * Uses the same matching as hasEvent. The person's own entries are checked first, so a day
	 * that holds both an assignment and a plain project activity comes out red rather than gray,
	 * and null means no mark.
	 */
	public Color getColor(Date d){
		for (int i=0;i<personActivities.size();i++){
			ActivityPerson activityPerson = personActivities.get(i);
			if (Util.ensureDate(activityPerson.getFraTid()).getTime()==d.getTime()){
				return Color.red;
			}
		}
		for (int i=0;i<personBusy.size();i++){
			PersonBusy activityPerson = personBusy.get(i);
			if (Util.ensureDate(activityPerson.getActivityStart()).getTime()==d.getTime()){
				return Color.red;
			}
		}
		if (!chkShowOnlyPersonActivities.isSelected()){
			for (int i=0;i<activities.size();i++){
				Activity activity = activities.get(i);
				Date fra = activity.getTidFra();
				if (fra!=null && Util.ensureDate(fra).getTime()==d.getTime()){
					return Color.gray;
				}
			}
		}
		return null;
	}

	public void calendarChanged(DXCalendar source, Date date, boolean navigation) {
		cal.setTime(date);
		cal.add(Calendar.MONTH, 1);
		// Moves the week model to the picked date, then scrolls so the first activity of that week
		// is visible.
		model.setDate(date);
		activityCalendar.scrollToFirstActivity();
	}

	/**
	 * Casts each object to Activity, so the container must only report Activity objects. Only the
	 * project list changes here; the model built by select keeps its entries until select runs
	 * again.
	 */
	public void objectsRemoved(List<DataObject> objects) {
		final List<DataObject> l = objects;
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				for (int i=0;i<l.size();i++){
					Activity activity = (Activity)l.get(i);
					if (activities.contains(activity)){
						activities.remove(activity);
					}
				}
				activityCalendar.fireChanged();
			}
		});
	}

	public void objectsAdded(List<DataObject> objects) {
		final List<DataObject> l = objects;
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				for (int i=0;i<l.size();i++){
					Activity activity = (Activity)l.get(i);
					// Appended with no duplicate check, so an object reported twice appears twice.
					activities.add(activity);
				}
				activityCalendar.fireChanged();
			}
		});
	}

	public void objectsChanged(List<DataObject> objects) {
		final List<DataObject> l = objects;
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				for (int i=0;i<l.size();i++){
					Activity activity = (Activity)l.get(i);
					// Copies the new values into the instance already in the list, which is the
					// same object select handed to the model, so the model sees the change without
					// a rebuild.
					int index = activities.indexOf(activity);
					if (index>=0){
						activities.get(index).update(activity);
					}
				}
				activityCalendar.fireChanged();
			}
		});
	}

	public void connect() throws Exception{
	}

	public void disconnect(){
		// Clears the project list on the Swing thread, like the other changes; the week model
		// keeps its entries.
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				activities.clear();
			}
		});
	}

	public String getDescription(){
		return null;
	}

	public void activitySelected(DXActivityCalendar source, CalendarActivity activity) {
	}

	public void activityOpened(DXActivityCalendar source, CalendarActivity activity, int row, int column) {
		// Only plain project activities open the period dialog for the current person; assignments
		// and busy periods do nothing when opened.
		if (activity instanceof Activity){
			new ActivityAddChangePeriodDialog(person, (Activity)activity).display();
		}
	}

	public void added(Object parent, Object child) {
		// An assignment reaches the model only when its person equals the selected one; getPerson
		// must not return null. Busy periods are added whatever the parent or person.
		if (parent instanceof Activity && child instanceof ActivityPerson){
			Person person = ((ActivityPerson)child).getPerson();
			if (person.equals(this.person)){
				model.addActivity((ActivityPerson)child);
			}
		} else if (child instanceof PersonBusy){
			model.addActivity((PersonBusy)child);
		}
	}

	public void removed(Object parent, Object child) {
		// Busy periods are removed unless the parent is a Person; assignments are never removed
		// here.
		if (!(parent instanceof Person) && child instanceof PersonBusy){
			model.removeActivity((PersonBusy)child);
		}
	}

	public void changed(Object parent, Object child){
	}

	/**
	 * Reruns select for the same person so functions, busy periods and the merge use the new
	 * project.
	 */
	public void projectChanged(Ordre ordre) {
		select(person);
	}

	public void actionPerformed(ActionEvent e) {
		select(person);
	}

	/**
	 * Calls super for the base setup, then drops the icon and uses the detail HTML as text.
	 * Project activities are gray on light gray and busy periods white on red; assignments keep
	 * the default colors.
	 */
	private class Renderer extends DefaultActivityCalendarRenderer{
		public JComponent getRenderer(CalendarActivity calendarActivity, boolean selected){
			super.getRenderer(calendarActivity, selected);
			setIcon(null);
			String text = getDetailHtml(calendarActivity);
			setText(text);
			if (calendarActivity instanceof Activity){
				setBackground(Color.lightGray);
				setForeground(Color.gray);
			} else if (calendarActivity instanceof PersonBusy){
				setBackground(Color.red);
				setForeground(Color.white);
			}
			return this;
		}
	}

	private class ActivitiesDragAndDrop extends AbstractDragAndDrop{

		public ActivitiesDragAndDrop(){
			// The empty flavor array and a drag that returns null mean this handler only accepts
			// drops of activity data and exports nothing.
			super(new DataFlavor[]{}, EfestivalDataFlavors.ACTIVITY_DATA_FLAVOR);
		}

		public boolean drop(Point location, DataFlavor flavor, Object object){
			// A drop is accepted only with a person selected and an Activity that is not a
			// TransportActivity; it opens the period dialog and returns true, otherwise false.
			if (person!=null && flavor.equals(EfestivalDataFlavors.ACTIVITY_DATA_FLAVOR)){
				if (object instanceof Activity){
					if (!(object instanceof TransportActivity)){
						Activity activity = (Activity)object;
						new ActivityAddChangePeriodDialog(person, activity).display();
						return true;
					}
				}
			}
			return false;
		}

		public Object drag(JComponent c, DataFlavor flavor){
			return null;
		}
	}
}
