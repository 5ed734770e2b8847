/*
 * Supplies ShowCalendar with its columns, which are the Sal list, and with the selected date's
 * shows for each cell. Changing the date loads that day's shows from ShowCache on a background
 * thread and applies them on the event thread. ShowCache add, remove and change events are also
 * applied through invokeLater. The Sal list and the version map are filled on connect. The shows
 * list is changed only inside invokeLater, so it stays in step with painting.
 */
package com.dx.ebillett.backend;

import com.dx.common.Util;
import com.dx.ebillett.backend.models.ShowCache;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.ShowListener;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.gui.CalendarActivity;
import com.dx.gui.DXActivityCalendarModel;
import com.dx.gui.DXCalendar;
import com.dx.gui.DXCalendarListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.SwingUtilities;

public class ShowCalendarModel extends DXActivityCalendarModel implements DXCalendarListener, ConnectionListener, ShowListener {

    /**
     * One entry per column, in column order.
     */
    private List<Sal> saler = new ArrayList<Sal>();

    private List<Show> shows = new ArrayList<Show>();
    /**
     * Reused by every getActivites call, so a returned list is valid only until the next call.
     */
    private ArrayList<Show> matching = new ArrayList<Show>();
    /**
     * Keyed by SalVersjon id, as stored in Show.getSalID, so a show on any version of a Sal lands
     * in that Sal's column.
     */
    private HashMap<Long, Sal> salMap = new HashMap<Long, Sal>();

    private Date date;

    public ShowCalendarModel() {
        Connection.getInstance().addConnectionListener(this);
        ShowCache.getInstance().addShowListener(this);
    }

    private Sal getSal(Show show) {
        return salMap.get(show.getSalID());
    }

    public SalVersjon getSal(int column) {
        Sal sal = saler.get(column);
        return SectionInternalModel.getInstance().getSalVersjon(sal);
    }

    public int getColumnCount() {
        return saler != null ? saler.size() : 0;
    }

    public String getColumnDescription(int column) {
        return saler.get(column).getName();
    }

    private void load(final Date date) {
        final List<Show> list = ShowCache.getInstance().getShows(date);

        calendar.repaint();

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Identity check: if calendarChanged ran again while this load was in flight, this
                // result is stale and is dropped, even when the newer Date is equal.
                if (date != ShowCalendarModel.this.date) {
                    return;
                }
                shows.clear();

                // A null from the cache just leaves the day empty.
                if (list != null) {
                    shows.addAll(list);
                }

                fireTableDataChanged();
                calendar.scrollToFirstActivity();
            }
        });

    }

    public List<? extends CalendarActivity> getActivites(int row, int column) {
        matching.clear();

        // Beregn fra og til dato
        Date rowStart = Util.merge(date, rowTimeEntries.get(row).start);
        Date rowEnd = Util.merge(date, rowTimeEntries.get(row).end);

        Sal sal = saler.get(column);

        for (int i = 0; i < shows.size(); i++) {
            Show show = shows.get(i);
            // Shows whose sal id has no entry in salMap get null and are never placed in any
            // column.
            Sal showSal = getSal(show);

            // Vis alle forestillingene som finnes innen den tiden
            if (showSal != null && showSal.equals(sal)) {
                // A show is listed in every slot it overlaps. One running from 14:30 to 15:30 is
                // listed in both the 14:00 and the 15:00 row. One without length is listed in the
                // row it starts in.
                if (show.getActivityStart().getTime() < rowEnd.getTime() && (show.getActivityEnd().getTime() > rowStart.getTime() || show.getActivityStart().getTime() >= rowStart.getTime())) {
                    matching.add(show);
                }
            }
        }

        return matching;
    }

    public boolean isAnotherColumnStartRow(CalendarActivity activity, int column) {
        return false;
    }

    public boolean isAnotherColumnEndRow(CalendarActivity activity, int column) {
        return false;
    }

    public void calendarChanged(DXCalendar source, final Date date, boolean navigation) {
        // Set before the thread starts, so load can tell whether it is still the latest request.
        this.date = date;

        new Thread(new Runnable() {
            public void run() {
                load(date);
            }
        }).start();

    }

    public Date getDate() {
        return date;
    }

    public void connect() throws Exception {
        // Appends without clearing; the list is emptied in disconnect.
        saler.addAll(SectionInternalModel.getInstance().getSals());

        salMap.clear();

        // Create mapping between SalVersjon id and Sal
        for (int i = 0; i < saler.size(); i++) {
            Sal sal = saler.get(i);
            List<SalVersjon> versions = SectionInternalModel.getInstance().getSalVersjoner(sal);
            // A Sal without versions keeps its column, but no show can map to it.
            if (versions == null) {
                System.out.println(String.format("%s (%d) has no versions??", sal.getName(), sal.getId()));
                continue;
            }
            for (int j = 0; j < versions.size(); j++) {
                SalVersjon version = versions.get(j);
                salMap.put(version.getId(), sal);
            }
        }

        // Columns are rebuilt only after saler is filled, since getColumnCount reads its size.
        calendar.createDefaultColumnsFromModel();
    }

    public void disconnect() {
        // Cleared on the event thread, like every other change to these lists.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                shows.clear();
                saler.clear();
            }
        });
    }

    public String getDescription() {
        return null;
    }

    public void showAdded(final Partner partner, final Show show) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Legg bare til i modellen om forestillingen ligger på valgt dato
                if (isSameDate(show.getDato(), date)) {
                    shows.add(show);
                    fireActivityAdded(show);
                }
            }
        });
    }

    public void showRemoved(Partner partner, final Show show) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (shows.contains(show)) {
                    shows.remove(show);
                    fireActivityRemoved(show);
                }
            }
        });
    }

    public void showChanged(Partner partner, final Show show) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The lookup uses Show.equals, so the changed object finds its stored copy. Shows
                // not already in the list are ignored.
                int index = shows.indexOf(show);
                if (index >= 0) {
                    Show origShow = shows.get(index);

                    // Er dato endret? Hvis ikke er det bare innslaget som endres
                    if (!isSameDate(origShow.getDato(), show.getDato())) {
                        // The show moved to another day, so it leaves this day's grid.
                        shows.remove(index);
                        fireActivityRemoved(show);
                    } else {
                        // Same day: the new object replaces the old one, so later lookups see the
                        // edited values.
                        shows.set(index, show);
                        fireActivityChanged(show);
                    }

                }
            }
        });

    }

    private boolean isSameDate(Date a, Date b) {
        // The dates are compared after both pass through Util.ensureDate, not as raw timestamps.
        return Util.ensureDate(a).equals(Util.ensureDate(b));
    }

}
