/*
 * Shows one day's shows as a grid, with one column per Sal from ShowCalendarModel and one row per
 * hour, built on DXActivityCalendar. It exposes the single selected activity through the
 * list-style ShowContainer methods. It forwards activity selection to registered
 * ListSelectionListeners. Opening a cell either opens an existing show for editing or, on an empty
 * cell, creates a one-hour show for that Sal and hour. Both cases run on a background thread
 * behind the loading page.
 */
package com.dx.ebillett.backend;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Util;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.ShowCache;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Show;
import com.dx.gui.ActivityCalendarListener;
import com.dx.gui.CalendarActivity;
import com.dx.gui.DXActivityCalendar;
import com.dx.gui.DefaultActivityCalendarRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ShowCalendar extends DXActivityCalendar implements ShowContainer, ActivityCalendarListener {

    private ArrayList<ListSelectionListener> listSelectionListeners = new ArrayList<ListSelectionListener>();

    private ShowCalendarModel showModel;

    public ShowCalendar() {
        super(new ShowCalendarModel());
        // Kept with its concrete type so the open handlers can read the model date and map a
        // column to its SalVersjon.
        showModel = (ShowCalendarModel) getCalendarModel();
        addActivityCalendarListener(this);
        setRenderer(new Renderer());
    }

    public Show getSelectedShow() {
        return (Show) selected;
    }

    public List<Show> getSelectedShows() {
        return Arrays.asList(new Show[] { (Show) selected });
    }

    private static final int[] EMPTY_SHOW_LIST = new int[0];
    private int[] SHOW_LIST_COUNT;

    /**
     * With a selection, this returns a one-element array holding index 0, and getShowAt ignores
     * its index and returns the selection, so callers that walk the indices see exactly one show.
     * With no selection, the array is empty.
     */
    public int[] getSelectedShowCount() {
        SHOW_LIST_COUNT = new int[] { 0 };
        return selected == null ? EMPTY_SHOW_LIST : SHOW_LIST_COUNT;
    }

    public Show getShowAt(int index) {
        return selected == null ? null : (Show) selected;
    }

    public void addListSelectionListener(ListSelectionListener listener) {
        listSelectionListeners.add(listener);
    }

    public void activitySelected(DXActivityCalendar source, CalendarActivity activity) {
        for (int i = 0; i < listSelectionListeners.size(); i++) {
            // The event carries index 0 whatever was selected; the selected show itself is read
            // from selected.
            listSelectionListeners.get(i).valueChanged(new ListSelectionEvent(this, 0, 0, false));
        }
    }

    public void activityOpened(DXActivityCalendar source, final CalendarActivity activity, final int row, final int column) {
        final Show show = (Show) activity;

        if (show != null) {
            // Midnight today. A show dated today or later opens for editing, and opening a past
            // show does nothing.
            GregorianCalendar cal = new GregorianCalendar();
            cal.set(GregorianCalendar.HOUR_OF_DAY, 0);
            cal.set(GregorianCalendar.MINUTE, 0);
            cal.set(GregorianCalendar.SECOND, 0);
            cal.set(GregorianCalendar.MILLISECOND, 0);

            // TODO: Burde vi disable? Noe annet? En alert?

            if (show.getDato().compareTo(cal.getTime()) >= 0) {
                // Loading the editor reads the database, so it runs off the event thread. The
                // finally block hides the loading page even when loading fails.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            LoadingPage.getInstance().showLoading("Laster kategorier");
                            new EditShowPanel(show, false);
                        } catch (DatabaseException ex) {
                            MainFrame.showError(ex.getMessage(), "Feil har oppstått", ex);
                        } finally {
                            LoadingPage.getInstance().dispose();
                        }
                    }
                }).start();
            }
        } else {
            // A null activity means an empty cell was opened, so a new show is created in that
            // cell's Sal and hour.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        LoadingPage.getInstance().showLoading("Oppretter forestilling");

                        Show show = new Show(showModel.getDate());
                        // getSal returns a SalVersjon, so the stored sal id is a version id, which
                        // ShowCalendarModel maps back to its Sal.
                        show.setSalID(showModel.getSal(column).getId());
                        // The row index is used as the hour: row 9 gives a show from 09:00 to
                        // 10:00.
                        show.setTidspunkt(Util.getTime(String.format("%02d:00", row)));
                        show.setSlutt(Util.getTime(String.format("%02d:00", row + 1)));
                        show.create();

                        // Oppdater ShowCache med en gang
                        ShowCache.getInstance().sync();

                        new EditShowPanel(show, true);
                    } catch (DatabaseException ex) {
                        GuiUtil.showError(ex);
                    } finally {
                        LoadingPage.getInstance().dispose();
                    }
                }
            }).start();
        }
    }

    public void setSelectedShow(Show show) {
        setSelectedActivity(show);
    }

    /**
     * Sal and times are reported only for an empty cell; when a show is selected, all three
     * methods return null. The view column is converted because table columns can be reordered.
     */
    public SalVersjon getSelectedSal() {
        if (selected == null) {
            int column = convertColumnIndexToModel(getSelectedColumn());
            if (column >= 0) {
                return showModel.getSal(column);
            }
        }

        return null;
    }

    public Date getSelectedStartTime() {
        if (selected == null) {
            int row = getSelectedRow();
            if (row >= 0) {
                // Same hour-per-row rule as for new shows: row 14 gives 14:00 here and 15:00 in
                // getSelectedEndTime.
                return Util.getTime(String.format("%02d:00", row));
            }
        }

        return null;
    }

    public Date getSelectedEndTime() {
        if (selected == null) {
            int row = getSelectedRow();
            if (row >= 0) {
                return Util.getTime(String.format("%02d:00", row + 1));
            }
        }

        return null;
    }

    private class Renderer extends DefaultActivityCalendarRenderer {

        @Override
        public JComponent getRenderer(CalendarActivity activity, boolean selected) {
            // The base renderer configures the cell first; this only overrides the icon.
            super.getRenderer(activity, selected);

            Show show = (Show) activity;
            // The same component is returned for every cell, so non-draft shows need a null icon
            // or a draft icon would carry over.
            setIcon(show.isKladd() ? ImageLoader.loadImageIcon("dx", "editSource.png") : null);

            return this;
        }
    }

}
