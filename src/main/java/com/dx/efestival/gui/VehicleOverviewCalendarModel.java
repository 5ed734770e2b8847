/*
 * Supplies the vehicle-by-hour grid of the transport overview: one column per vehicle of the
 * current partner, with each activity of the open project shown in the cells whose vehicle is
 * assigned to it and whose hour it overlaps. A background thread loads vehicles, transport
 * activities and their vehicle assignments, then hands the results to the Swing thread. The shared
 * state is vehicles, activities, the transports map from activity id to vehicle ids, and the
 * selected date. DataObjectContainer callbacks keep this state in step with later database
 * changes, and the same state answers the small calendars' day markings.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.TransportActivity;
import com.dx.efestival.model.TransportFulfillment;
import com.dx.efestival.model.TransportVehicle;
import com.dx.gui.CalendarActivity;
import com.dx.gui.CalendarEventListener;
import com.dx.gui.CalendarEventProducer;
import com.dx.gui.DXActivityCalendarModel;
import com.dx.gui.DXCalendar;
import com.dx.gui.DXCalendarListener;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class VehicleOverviewCalendarModel extends DXActivityCalendarModel
    implements
        DXCalendarListener,
        DataObjectContainer,
        CalendarEventProducer
{
    /**
     * Index i in this list is column i, so adds append and removes read the index before deleting.
     */
    private List<TransportVehicle> vehicles = new ArrayList<TransportVehicle>();
    private List<TransportActivity> activities = new ArrayList<TransportActivity>();
    /**
     * Maps an activity id to the ids of the vehicles assigned to it, one entry per assignment, so
     * a duplicate assignment adds the same id twice.
     */
    private HashMap<Long, List<Long>> transports = new HashMap<Long, List<Long>>();
    /**
     * The day whose activities are shown; matchesDay compares against it by exact milliseconds.
     */
    private Date date = Util.ensureDate(new Date());
    private ArrayList<CalendarEventListener> calendarEventListeners =
        new ArrayList<CalendarEventListener>();

    public VehicleOverviewCalendarModel()
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    final List<TransportVehicle> transportVehicleList =
                        DataObject
                            .load(
                                TransportVehicle.class,
                                VehicleOverviewCalendarModel.this,
                                "select * from transportmiddel where partner_id = ?",
                                new Object[] { Long.valueOf(Connection.getInstance().getPartner().getPartnerID()) });
                    // Stays null when no project is open; nothing is then posted to the Swing
                    // thread, so the vehicles loaded above are not added either.
                    List<TransportActivity> activityList = null;

                    if (ProjectSelectionManager.getInstance().isProjectOpen())
                    {
                        long projectID = ProjectSelectionManager.getInstance().getOrdre().getOrdreID();
                        activityList =
                            DataObject
                                .load(
                                    TransportActivity.class,
                                    VehicleOverviewCalendarModel.this,
                                    "select * from aktivitet where partner_id = ? and ordre_id = ? and type = 'transport'",
                                    new Object[] { Long.valueOf(Connection.getInstance().getPartner().getPartnerID()),
                                            projectID });

                        // Each fulfillment links one project activity to one vehicle. Only its
                        // activity id and vehicle id are used here, to build transports.
                        List<TransportFulfillment> fulfillments =
                            DataObject
                                .load(
                                    TransportFulfillment.class,
                                    VehicleOverviewCalendarModel.this,
                                    "select transport_transportmiddel_sjafor.*, person.fornavn, person.etternavn, aktivitet.navn as aktivitet_navn, transportmiddel.navn as transportmiddel_navn, transportmiddel.typegodkjenning, aktivitet.tid_fra as aktivitet_start, aktivitet.tid_til as aktivitet_slutt from transport_transportmiddel_sjafor left join person on transport_transportmiddel_sjafor.person_id = person.id, aktivitet, transportmiddel where aktivitet.ordre_id = ? and aktivitet.id = transport_transportmiddel_sjafor.aktivitet_id and transport_transportmiddel_sjafor.transportmiddel_id = transportmiddel.id",
                                    new Object[] { projectID });
                        for (int i = 0; i < fulfillments.size(); i++)
                        {
                            TransportFulfillment fulfillment = fulfillments.get(i);
                            List<Long> vehicleIDs = transports.get(fulfillment.getActivityID());
                            if (vehicleIDs == null)
                            {
                                vehicleIDs = new ArrayList<Long>();
                                transports.put(fulfillment.getActivityID(), vehicleIDs);
                            }
                            vehicleIDs.add(Long.valueOf(fulfillment.getVehicleID()));
                        }
                    }

                    if (activityList != null)
                    {
                        final List<TransportActivity> theActivityList = activityList;
                        // The lists and calendar columns are changed only on the Swing thread.
                        // Vehicles go in before createDefaultColumnsFromModel so that
                        // getColumnCount already counts them when the columns are built.
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                vehicles.addAll(transportVehicleList);
                                calendar.createDefaultColumnsFromModel();

                                activities.addAll(theActivityList);

                                // Only activities starting on the selected day are announced to
                                // the calendar; the rest stay in the list for other dates.
                                for (int i = 0; i < activities.size(); i++)
                                {
                                    TransportActivity activity = activities.get(i);
                                    if (matchesDay(activity, date))
                                    {
                                        fireActivityAdded(activity);
                                    }
                                }

                                // Walks three containers up from the calendar (viewport, scroll
                                // pane, then its holder in VehicleOverview) and revalidates there
                                // so the new columns are laid out and painted.
                                JComponent parent =
                                    (JComponent) calendar.getParent().getParent().getParent();
                                parent.revalidate();
                                parent.repaint();
                            }
                        });
                    }

                }
                catch (Exception e)
                {
                    // Any failure during loading is shown as an error. The lists stay empty,
                    // because they are filled only in the posted runnable.
                    GuiUtil.showError(e);
                }
            }
        }).start();
    }

    public int getColumnCount()
    {
        // One column per loaded vehicle, which is zero until the background load finishes.
        return vehicles != null ? vehicles.size() : 0;
    }

    public String getColumnDescription(int column)
    {
        TransportVehicle vehicle = vehicles.get(column);
        return String.format("%s (%s)", vehicle.getName(), vehicle.getRegistration());
    }

    public void addCalendarCacheListener(CalendarEventListener listener)
    {
        calendarEventListeners.add(listener);
    }

    public void removeCalendarCacheListener(CalendarEventListener listener)
    {
        calendarEventListeners.remove(listener);
    }

    @Override
    public List<? extends CalendarActivity> getActivites(int row, int column)
    {
        ArrayList<CalendarActivity> matching = new ArrayList<CalendarActivity>();
        // The inherited rowTimeEntries give the row's clock times; these are merged with the
        // selected date to get absolute bounds.
        Date rowStart = Util.merge(date, rowTimeEntries.get(row).start);
        Date rowEnd = Util.merge(date, rowTimeEntries.get(row).end);
        for (int i = 0; i < activities.size(); i++)
        {
            TransportActivity activity = activities.get(i);
            if ((matchesDay(activity, date)) && (matchesCar(activity, column)))
            {
                // An activity matches if it starts in the row, ends in the row, or spans it, with
                // inclusive bounds. For a 10:00 to 11:00 row, 09:30 to 10:15 matches by its end,
                // 09:00 to 12:00 by spanning it, and 11:00 to 12:00 by a start equal to the row
                // end.
                if (((activity.getActivityStart().getTime() >= rowStart.getTime()) && (activity
                    .getActivityStart().getTime() <= rowEnd.getTime()))
                    || ((activity.getActivityEnd().getTime() >= rowStart.getTime()) && (activity
                        .getActivityEnd().getTime() <= rowEnd.getTime()))
                    || ((activity.getActivityStart().getTime() < rowStart.getTime()) && (activity
                        .getActivityEnd().getTime() > rowEnd.getTime())))
                {
                    matching.add(activity);
                }
            }
        }
        return matching;
    }

    @Override
    public boolean isAnotherColumnStartRow(CalendarActivity activity, int column)
    {
        return false;
    }

    @Override
    public boolean isAnotherColumnEndRow(CalendarActivity activity, int column)
    {
        return false;
    }

    private boolean matchesCar(TransportActivity activity, int column)
    {
        // True only if the column's vehicle id is among the ids assigned to the activity in
        // transports; an activity with no assignment matches no column.
        TransportVehicle vehicle = vehicles.get(column);
        List<Long> vehicleIDs = transports.get(activity.getId());
        if (vehicleIDs != null)
        {
            return vehicleIDs.contains(vehicle.getId());
        }
        else
        {
            return false;
        }
    }

    private boolean matchesDay(TransportActivity activity, Date date)
    {
        // Normalizes the activity start with Util.ensureDate and requires exact millisecond
        // equality with the given date, so a null start never matches.
        Date from = Util.ensureDate(activity.getTidFra());
        if ((from != null) && (from.getTime() == date.getTime()))
        {
            return true;
        }
        return false;
    }

    public void calendarChanged(DXCalendar source, Date date, boolean navigation)
    {
        // Stores the picked date and refreshes the whole grid, so getActivites then filters by the
        // new day.
        this.date = date;
        fireTableDataChanged();
    }

    private TransportActivity getActivity(long activityId)
    {
        // A linear search of activities by id, which returns null when no loaded activity has that
        // id.
        for (int i = 0; i < activities.size(); i++)
        {
            TransportActivity activity = activities.get(i);
            if (activity.getId().longValue() == activityId)
            {
                return activity;
            }
        }
        return null;
    }

    @Override
    public void objectsRemoved(final List<DataObject> objects)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                for (int i = 0; i < objects.size(); i++)
                {
                    DataObject dataObject = objects.get(i);
                    if (dataObject instanceof TransportVehicle)
                    {
                        TransportVehicle vehicle = (TransportVehicle) dataObject;

                        // The column index is read while the vehicle is still in the list, because
                        // indexOf could not find it afterwards.
                        removeColumn(vehicles.indexOf(vehicle));

                        vehicles.remove(vehicle);
                    }
                    else if (dataObject instanceof TransportActivity)
                    {
                        TransportActivity activity = (TransportActivity) dataObject;
                        activities.remove(activity);
                        // Only activities on the shown day were announced, so only those are
                        // withdrawn.
                        if (matchesDay(activity, date))
                        {
                            fireActivityRemoved(activity);
                        }
                    }
                    else
                    {
                        // Any object that is neither a vehicle nor an activity is treated as a
                        // fulfillment. One occurrence of its vehicle id is removed from the
                        // activity's list, and the activity, if loaded, is reported as removed.
                        TransportFulfillment fulfillment = (TransportFulfillment) dataObject;
                        List<Long> vehicleIDs = transports.get(fulfillment.getActivityID());
                        if (vehicleIDs != null)
                        {
                            vehicleIDs.remove(Long.valueOf(fulfillment.getVehicleID()));
                            TransportActivity activity = getActivity(fulfillment.getActivityID());
                            if (activity != null)
                            {
                                fireActivityRemoved(activity);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void objectsAdded(final List<DataObject> objects)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                for (int i = 0; i < objects.size(); i++)
                {
                    DataObject dataObject = objects.get(i);
                    if (dataObject instanceof TransportVehicle)
                    {
                        TransportVehicle vehicle = (TransportVehicle) dataObject;

                        // The vehicle is appended first, so addColumn receives the new last index,
                        // size minus one.
                        vehicles.add(vehicle);

                        addColumn(vehicles.size() - 1);
                    }
                    else if (dataObject instanceof TransportActivity)
                    {
                        TransportActivity activity = (TransportActivity) dataObject;
                        activities.add(activity);
                        if (matchesDay(activity, date))
                        {
                            fireActivityAdded(activity);
                        }
                    }
                    else
                    {
                        // A new assignment extends transports and re-announces its activity, so
                        // getActivites now places it in the newly assigned vehicle's column as
                        // well.
                        TransportFulfillment fulfillment = (TransportFulfillment) dataObject;
                        List<Long> vehicleIDs = transports.get(fulfillment.getActivityID());
                        if (vehicleIDs == null)
                        {
                            vehicleIDs = new ArrayList<Long>();
                            transports.put(fulfillment.getActivityID(), vehicleIDs);
                        }
                        vehicleIDs.add(Long.valueOf(fulfillment.getVehicleID()));
                        TransportActivity activity = getActivity(fulfillment.getActivityID());
                        if (activity != null)
                        {
                            fireActivityAdded(activity);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void objectsChanged(List<DataObject> objects)
    {
        // Unlike the add and remove callbacks, this runs on the calling thread. Each changed value
        // is passed to update on the instance already held, found by equals through indexOf.
        // Objects not in the lists, and fulfillments, are ignored.
        for (int i = 0; i < objects.size(); i++)
        {
            DataObject dataObject = objects.get(i);
            if (dataObject instanceof TransportVehicle)
            {
                TransportVehicle vehicle = (TransportVehicle) dataObject;
                int index = vehicles.indexOf(vehicle);
                if (index >= 0)
                {
                    vehicles.get(index).update(vehicle);
                    changeColumn(index);
                }
            }
            else if (dataObject instanceof TransportActivity)
            {
                TransportActivity activity = (TransportActivity) dataObject;
                int index = activities.indexOf(activity);
                if (index >= 0)
                {
                    activities.get(index).update(activity);
                    // matchesDay checks the incoming copy, so an activity whose new start falls on
                    // another day is not reported.
                    if (matchesDay(activity, date))
                    {
                        fireActivityChanged(activity);
                    }
                }
            }
        }
    }

    @Override
    public boolean hasEvent(Date d)
    {
        // A day is marked when some activity starts on it and has at least one vehicle assigned;
        // activities without assignments do not count.
        for (int i = 0; i < activities.size(); i++)
        {
            TransportActivity activity = activities.get(i);
            List<Long> vehicleIDs = transports.get(activity.getId());
            if (matchesDay(activity, d) && (vehicleIDs != null) && (vehicleIDs.size() > 0))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public Color getColor(Date d)
    {
        // Red for marked days, and null for every other day.
        if (hasEvent(d))
        {
            return Color.red;
        }
        else
        {
            return null;
        }
    }

    public TransportVehicle getVehicleAt(int column)
    {
        // Throws IndexOutOfBoundsException for a column beyond the loaded vehicles.
        return vehicles.get(column);
    }
}
