/*
 * Finds the people on the currently open project whose project activities collide in time with
 * their other upcoming activities or with periods when they are marked busy. A background task
 * walks the project's people, collects each person's conflicts into a shared map, and adds that
 * person to the left table on the event thread. Selecting a person in the left table refills the
 * right table from the map. The frame is also the comparator that keeps each conflict list in
 * start-time order, and loading starts only once the window is shown.
 */
package com.dx.efestival;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.PersonBusy;
import com.dx.gui.CalendarActivity;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SplitLayout;
import com.dx.gui.StripedScrollPane;

import java.awt.BorderLayout;
import java.awt.Container;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * For a given ordre this program will try to find all persons allocated to it that is not available.
 * This could be a person that has a holiday (hent fra Person_tilgjengelig) or is working on another
 * project at the same time.
 */
public class ActivityPersonConflictAnalyser extends DXInternalFrame implements Comparator<CalendarActivity> {
    /**
     * Filled by the load task and read by ActivityModel when a row is selected. Only people with
     * at least one conflict get an entry, and the stored list is the same object the task keeps
     * adding to.
     */
    private HashMap<Person, List<CalendarActivity>> map = new HashMap<Person, List<CalendarActivity>>();
    private Model model = new Model();
    private DXTable table = new DXTable(model);
    /**
     * Short date and time format used for the Fra and Til columns of the conflict table.
     */
    private DateFormat dateTimeFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
    /**
     * Registered as a selection listener on the people table in the constructor, so each selection
     * change reloads the conflict table.
     */
    private ActivityModel activityModel = new ActivityModel();
    public ActivityPersonConflictAnalyser(){
        super("Finn konflikter");
        table.getSelectionModel().addListSelectionListener(activityModel);

        DXTable activityTable = new DXTable(activityModel);
        activityTable.configureColumn(0, "Navn", 200);
        activityTable.configureColumn(1, "Fra", 80);
        activityTable.configureColumn(2, "Til", 80);
        table.configureColumn(0, "Fornavn", 200);
        table.configureColumn(1, "Etternavn", 200);

        Container content = getContentPane();
        content.setLayout(new SplitLayout(true, 200, true));

        JPanel pnlPersons = new JPanel(new BorderLayout());
        pnlPersons.add(new StripedScrollPane(table));
        pnlPersons.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(), "Personell"));
        content.add(pnlPersons, "LEFT");

        JPanel pnlActivities = new JPanel(new BorderLayout());
        pnlActivities.add(new StripedScrollPane(activityTable));
        pnlActivities.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(), "Konflikterende aktiviteter"));
        content.add(pnlActivities, "RIGHT");
    }

    public void display(int width, int height, boolean fitToDesktop) {
        super.display(width, height, fitToDesktop);

        // Load here, after the window is opened and displayed, not before since it can take a long time.
        model.load();
    }

    /**
     * Orders conflicts by start time, earliest first; it is used by the sort in load. Long.compare
     * avoids the overflow that subtracting two millisecond values and casting to int could cause.
     */
    public int compare(CalendarActivity o1, CalendarActivity o2) {
        return Long.compare(o1.getActivityStart().getTime(), o2.getActivityStart().getTime());
    }

    private class Model extends DXAbstractTableModel<Person>{
        public int getColumnCount() {
            return 2;
        }

        /**
         * Adds theActivity, and any busy periods it collides with, to overlapping when it
         * overlaps one of the other activities or busy periods.
         */
        public void fillOverlapping(Activity theActivity, List<Activity> activities, List<PersonBusy> busyList, List<CalendarActivity> overlapping){
            // Overlap is tested on whole seconds from Util.getSeconds. The activity's start counts
            // as inside another interval when it falls in [start, end), and its end counts when it
            // falls in (start, end]. So 09:00–10:00 and 10:00–11:00 do not conflict.
            Date from = theActivity.getTidFra();
            Date to = theActivity.getTidTil();

            for (int i=0;i<activities.size();i++){
                Activity act = activities.get(i);
                // allActivities can also hold the project activity being checked, so it is skipped
                // rather than reported as colliding with itself.
                if (!act.equals(theActivity)){
                    // Only theActivity is recorded for a clash with another activity; the activity
                    // it collides with is not added to overlapping.
                    if ((Util.getSeconds(from) >= Util.getSeconds(act.getActivityStart()) && Util.getSeconds(from) < Util.getSeconds(act.getActivityEnd())) ||
                            (Util.getSeconds(to) > Util.getSeconds(act.getActivityStart()) && Util.getSeconds(to) <= Util.getSeconds(act.getActivityEnd()))){
                        if (!overlapping.contains(theActivity)){
                            overlapping.add(theActivity);
                        }
                    }
                    else if (Util.getSeconds(from) < Util.getSeconds(act.getActivityEnd()) && Util.getSeconds(to) > Util.getSeconds(act.getActivityEnd())){
                        if (!overlapping.contains(theActivity)){
                            overlapping.add(theActivity);
                        }
                    }
                }
            }

            // Same two tests against the person's busy periods, but here the busy period is
            // recorded alongside the activity so the user can see what it collides with.
            for (int i=0;i<busyList.size();i++){
                PersonBusy personBusy = busyList.get(i);
                if (Util.getSeconds(from) >= Util.getSeconds(personBusy.getActivityStart()) && Util.getSeconds(from) < Util.getSeconds(personBusy.getActivityEnd()) ||
                        Util.getSeconds(to) > Util.getSeconds(personBusy.getActivityStart()) && Util.getSeconds(to) <= Util.getSeconds(personBusy.getActivityEnd())){
                    if (!overlapping.contains(theActivity)){
                        overlapping.add(theActivity);
                    }
                    // overlapping is shared across all of a person's project activities, so these
                    // contains checks keep a busy period that clashes with several activities from
                    // being listed twice.
                    if (!overlapping.contains(personBusy)){
                        overlapping.add(personBusy);
                    }
                }
                else if (Util.getSeconds(from) < Util.getSeconds(personBusy.getActivityEnd()) &&
                        Util.getSeconds(to) > Util.getSeconds(personBusy.getActivityEnd()) ){
                    if (!overlapping.contains(theActivity)){
                        overlapping.add(theActivity);
                    }
                    if (!overlapping.contains(personBusy)){
                        overlapping.add(personBusy);
                    }
                }
            }
        }

        public void load(){
            // Nothing happens when no project is open; the people table stays empty.
            if (ProjectSelectionManager.getInstance().isProjectOpen()){
                new RunnableDialog(GuiUtil.getMainFrame(), "Søker", "Søker etter konflikter", new RunnableTask(){

                    public void run() {
                        try {
                            // People belonging to the current partner and linked to the open
                            // project, in first-name then last-name order, which is also the order
                            // rows appear in.
                            List<Person> persons = DataObject.load(Person.class, "select person.* from person, person_prosjekt where person.partner_id = ? and person.id = person_prosjekt.person_id and person_prosjekt.prosjekt_id = ? order by fornavn, etternavn", new Object[]{Connection.getInstance().getPartner().getPartnerID(), ProjectSelectionManager.getInstance().getOrdre().getOrdreID()});
                            for (int i=0;i<persons.size();i++){
                                // cancelled is checked before each person and before each project
                                // activity, so cancelling stops the search within one step;
                                // conflicts already found stay in the tables.
                                if (cancelled){
                                    return; // Clicked cancel. Dont continue
                                }
                                Person person = persons.get(i);

                                // The float cast avoids integer division, which would give 0 for
                                // every person. For example, person index 3 of 12 gives 0.25 × 100
                                // = 25%.
                                int percent = ((int)(((float)i/persons.size())*100));
                                this.setMessage(String.format("Sjekker %s...(%d%%)", person.getName(), percent));

                                // The person's activities on the open project; these are the ones
                                // checked for conflicts.
                                List<Activity> projectActivities = DataObject.load(Activity.class, "select aktivitet.* from aktivitet, aktivitet_person where aktivitet_person.person_id = ? and aktivitet_person.aktivitet_id = aktivitet.id and aktivitet.ordre_id = ?", new Object[]{person.getId(), ProjectSelectionManager.getInstance().getOrdre().getOrdreID()});
                                // All of the person's activities for this partner from today
                                // onward, on any project. They are the ones the project activities
                                // are compared against.
                                List<Activity> allActivities = DataObject.load(Activity.class, "select aktivitet.* from aktivitet, aktivitet_person where partner_id = ? and date(aktivitet_person.tid_fra) >= date(now()) and aktivitet.id = aktivitet_person.aktivitet_id and aktivitet_person.person_id = ?", new Object[]{Connection.getInstance().getPartner().getPartnerID(), person.getId()});
                                // Busy periods starting today or later.
                                List<PersonBusy> busyList = DataObject.load(PersonBusy.class, "select * from person_tilgjengelig where person_id = ? and date(fra) >= date(now())", new Object[]{person.getId()});

                                // One list per person that gathers conflicts from all of that
                                // person's project activities.
                                ArrayList<CalendarActivity> allOverlapping = new ArrayList<CalendarActivity>();
                                for (int j=0;j<projectActivities.size();j++){
                                    if (cancelled){
                                        return; // Clicked cancel. Dont continue
                                    }
                                    Activity activity = projectActivities.get(j);

                                    fillOverlapping(activity, allActivities, busyList, allOverlapping);
                                    if (allOverlapping.size() > 0){
                                        // A person is put in the map only the first time a
                                        // conflict appears. Because the map holds the same list
                                        // object, conflicts found for later project activities
                                        // still show up under that person.
                                        if (!map.containsKey(person)){
                                            // Table rows are added on the event thread. The
                                            // data.contains check keeps a person from being added
                                            // twice.
                                            SwingUtilities.invokeLater(new Runnable(){
                                                public void run() {
                                                    if (!data.contains(person)){
                                                        add(person);
                                                    }
                                                }
                                            });
                                            map.put(person, allOverlapping);
                                        }
                                    }
                                    // Sorting in place after each activity keeps the list already
                                    // stored in the map in start-time order.
                                    Collections.sort(allOverlapping, ActivityPersonConflictAnalyser.this);
                                }
                            }

                        } catch (DatabaseException e) {
                            // A database error ends the search for all remaining people after the
                            // error is shown.
                            GuiUtil.showError(e);
                        }
                    }
                }, true, true);
            }
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            Person person = data.get(rowIndex);
            // Column 0 shows the first name; every other column shows the last name.
            switch (columnIndex){
                case 0:
                    return person.getFirstName();
                default:
                    return person.getLastName();
            }
        }
    }

    private class ActivityModel extends DXAbstractTableModel<CalendarActivity> implements ListSelectionListener{
        public void valueChanged(ListSelectionEvent e) {
            // Events fired while the selection is still changing are ignored. The table is cleared
            // first so the previous person's conflicts never remain.
            if (!e.getValueIsAdjusting()){
                clear();
                Person person = model.get(table.getSelectedRow());
                if (person != null){
                    List<CalendarActivity> activities = map.get(person);
                    if (activities != null){
                        super.addAll(activities);
                    }
                }
            }
        }

        public int getColumnCount() {
            return 3;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            CalendarActivity activity = data.get(rowIndex);
            switch (columnIndex){
                case 0:
                    // Project activities show their name followed by their id in parentheses, for
                    // example "Rigging (17)". Busy periods show their description instead.
                    if (activity instanceof Activity){
                        return String.format("%s (%d)", ((Activity)activity).getNavn(), ((Activity)activity).getId());
                    }
                    return activity.getActivityDescription();
                case 1:
                    return dateTimeFormat.format(activity.getActivityStart());
                default:
                    return dateTimeFormat.format(activity.getActivityEnd());
            }
        }
    }
}
