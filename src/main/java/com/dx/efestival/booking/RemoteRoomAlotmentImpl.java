/*
 * Creates one Room per unit for every day from the allotment's start date through its end date,
 * both included. Each day gets rooms 0 to getNumber()-1.
 */
package com.dx.efestival.booking;

import com.dx.db.DatabaseException;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class RemoteRoomAlotmentImpl implements RemoteRoomAlotment {
    @Override
    public void createRooms(RoomAlotment alotment) throws DatabaseException {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(alotment.getTo());
        int to = cal.get(Calendar.DAY_OF_YEAR);
        cal.setTime(alotment.getFrom());
        int from = cal.get(Calendar.DAY_OF_YEAR);
        // Read after the calendar is set to the start date, so it is the length of the start
        // date's year (365 or 366).
        int maxDayOfYear = cal.getActualMaximum(Calendar.DAY_OF_YEAR);

        // Handles a range across New Year: with a start on day 364 of a 365-day year and an end on
        // day 2, to becomes 367, and the loop runs 4 days.
        if (to < from) {
            to = to + maxDayOfYear;
        }
        for (int i = 0; i <= (to - from); i++) {
            for (int j = 0; j < alotment.getNumber(); j++) {
                // Each room gets the allotment, its index within the day and the calendar's
                // current date.
                new Room(alotment, j, cal.getTime()).create();
            }
            // Moves to the next day only after all of the day's rooms have been created.
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }
    }
}
