/*
 * Creates a new show and opens it in the editor. configure must be called before use: it links the
 * action to a ShowPickGui, reads its calendar group and listens to date changes so the action is
 * enabled only for today or later. When the current view is a ShowCalendar, its selected hall and
 * start and end times seed the new show; the show is saved, the cache is synced, and the editor
 * opens on a background thread behind a loading page.
 */
package com.dx.ebillett.backend.actions;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.EditShowPanel;
import com.dx.ebillett.backend.ShowCalendar;
import com.dx.ebillett.backend.ShowPickGui;
import com.dx.ebillett.backend.models.ShowCache;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Show;
import com.dx.gui.DXCalendar;
import com.dx.gui.DXCalendarGroup;
import com.dx.gui.DXCalendarListener;

import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class NewAction extends GenericAction implements DXCalendarListener {

    private ShowPickGui gui;
    private DXCalendarGroup calendarGroup;

    public NewAction() {
        super("Ny forestilling", "Legg til ny forestilling",
                ImageLoader.loadImageIcon("dx", "add.png"));
    }

    public void actionPerformed(ActionEvent e) {
        ShowContainer container = gui.getShowContainer();
        // Stay null unless the view is a ShowCalendar, so in other views the show is created
        // without a hall and with null start and end times.
        SalVersjon sal = null;
        Date startTime = null;
        Date endTime = null;
        if (container instanceof ShowCalendar) {
            ShowCalendar calendar = (ShowCalendar) container;
            sal = calendar.getSelectedSal();
            startTime = calendar.getSelectedStartTime();
            endTime = calendar.getSelectedEndTime();
        }

        // Final copies so the anonymous Runnable below can read them.
        final SalVersjon finalSal = sal;
        final Date finalStart = startTime;
        final Date finalEnd = endTime;
        new Thread(new Runnable() {
            public void run() {
                LoadingPage.getInstance().showLoading("Oppretter forestilling");
                try {
                    // The date is read on the worker thread when it runs, not at click time.
                    Date startDate = calendarGroup.getDate();
                    Show show = new Show(startDate);
                    if (finalSal != null) {
                        show.setSalID(finalSal.getId());
                    }
                    show.setTidspunkt(finalStart);
                    show.setSlutt(finalEnd);
                    // The finished date is set to the same calendar date the show is created for.
                    show.setFinishedDate(startDate);
                    show.create();
                    // Synced after create so the cache already holds the new show when the editor
                    // opens.
                    ShowCache.getInstance().sync();
                    new EditShowPanel(show, true);
                } catch (DatabaseException e1) {
                    MainFrame.showError(e1.getMessage(), "Feil har oppstått", e1);
                } finally {
                    LoadingPage.getInstance().dispose();
                }
            }
        }).start();


    }

    public void configure(ShowPickGui gui) {
        this.gui = gui;
        calendarGroup = gui.getCalendarGroup();
        calendarGroup.addCalendarListener(this);
        // Sets the initial enabled state from the calendar's current date, before any change event
        // arrives.
        updateEnabled(calendarGroup.getDate());
    }

    public void calendarChanged(DXCalendar source, Date date, boolean navigation) {
        updateEnabled(date);
    }

    /**
     * Enables the action when the date is at or after midnight today. For example, at 14:30 the
     * reference is today 00:00; a date of today 00:00 compares equal and enables it, while any
     * date yesterday is earlier and disables it.
     */
    private void updateEnabled(Date date) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        setEnabled(date.compareTo(cal.getTime()) >= 0);
    }
}
