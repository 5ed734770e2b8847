/*
 * Shows transport vehicles as the columns of an hourly activity calendar, with three linked month
 * calendars on the left that choose the day shown. VehicleOverviewCalendarModel feeds the activity
 * calendar and also listens to the three small calendars, so picking a date there changes which
 * activities appear. Opening an empty cell while a project is open starts a quick-create dialog
 * for that vehicle, day and hour. Closing the frame releases the model through DatabaseWatcher.
 */
package com.dx.efestival.gui;

import com.dx.common.Util;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.TransportVehicle;
import com.dx.gui.ActivityCalendarListener;
import com.dx.gui.CalendarActivity;
import com.dx.gui.DXActivityCalendar;
import com.dx.gui.DXCalendar;
import com.dx.gui.DXCalendarGroup;
import com.dx.gui.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class VehicleOverview extends DXInternalFrame implements ActivityCalendarListener
{
    private VehicleOverviewCalendarModel calendarModel;
    private DXActivityCalendar calendar;
    private DXCalendarGroup group;

    public VehicleOverview()
    {
        super("Oversikt transportmiddel");
        Container content = getContentPane();
        content.setLayout(new BorderLayout());

        calendarModel = new VehicleOverviewCalendarModel();
        calendar = new DXActivityCalendar(calendarModel);
        calendar.addActivityCalendarListener(this);
        content.add(new JScrollPane(calendar), BorderLayout.CENTER);

        calendar.setRowHeight(48);

        DXCalendar cal1 = new DXCalendar(true);
        DXCalendar cal2 = new DXCalendar(false);
        DXCalendar cal3 = new DXCalendar(false);
        cal1.setDate(new Date());
        // The group keeps the three calendars together, and its date is the day activityOpened
        // uses for a new transport.
        group = new DXCalendarGroup(Arrays.asList(new DXCalendar[] {cal1, cal2, cal3 }));

        // The model is both listener and event producer for every small calendar. It receives
        // their date changes and supplies the red marking of days that have assigned transports.
        cal1.addCalendarListener(calendarModel);
        cal2.addCalendarListener(calendarModel);
        cal3.addCalendarListener(calendarModel);

        cal1.addCalendarEventProducer(calendarModel);
        cal2.addCalendarEventProducer(calendarModel);
        cal3.addCalendarEventProducer(calendarModel);

        // With a project open, the group moves to the project's start date instead of today.
        if (ProjectSelectionManager.getInstance().isProjectOpen())
        {
            group.setDate(ProjectSelectionManager.getInstance().getOrdre().getFrom());
        }

        JPanel panel = new JPanel(new VerticalFlowLayout());
        panel.add(cal1);
        panel.add(cal2);
        panel.add(cal3);

        content.add(panel, BorderLayout.WEST);
    }

    @Override
    public void frameClosing()
    {
        // calendarModel is the DataObjectContainer passed to its own data loads, so it is released
        // here when the frame closes.
        DatabaseWatcher.getInstance().release(calendarModel);
    }

    public void activitySelected(DXActivityCalendar source, CalendarActivity activity)
    {
    }

    public void activityOpened(
        DXActivityCalendar source,
        CalendarActivity activity,
        int row,
        int column)
    {
        // Only an empty cell (activity null) inside an open project creates a transport; opening
        // an existing activity does nothing.
        if ((ProjectSelectionManager.getInstance().isProjectOpen()) && (activity == null))
        {
            TransportVehicle vehicle = calendarModel.getVehicleAt(column);
            // The row is read as an hour, so row 9 gives 09:00 to 10:00 on the date held by the
            // group.
            Date start = Util.getTime(String.format("%02d:00", row));
            Date end = Util.getTime(String.format("%02d:00", row + 1));
            QuickCreateTransportDialog dialog =
                new QuickCreateTransportDialog(vehicle, group.getDate(), start, end);
            dialog.display();
        }
    }
}
