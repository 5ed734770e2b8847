/*
 * After a yes/no confirmation, deletes the show selected in a ShowContainer together with its
 * categories and its seat rows. The work runs on a new thread behind the loading page. It first
 * queries ixshow_tickets and stops with a warning when tickets exist; otherwise it deletes the
 * show, then each category, then the sete_salg rows, and finally syncs ShowCache. Selection
 * changes enable the action only for shows dated today or later.
 */
package com.dx.ebillett.backend.actions;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.ShowCache;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Show;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RemoveAction extends GenericAction implements ListSelectionListener {

    private ShowContainer container;

    public RemoveAction() {
        super("Fjern forestilling", "Fjern forestilling", ImageLoader.loadImageIcon("dx", "remove.png"));
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        final Show show = container.getSelectedShow();
        if (JOptionPane.showConfirmDialog(MainFrame.getMainFrame(), "Vil du slette " + show.getTittel() + "?", "Slette?", JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
            new Thread(new Runnable() {

                public void run() {
                    LoadingPage.getInstance().showLoading("Sletter");
                    try {
                        // When Database.isEmpty reports false for this ticket count, only a
                        // warning is shown and nothing is deleted.
                        if (!Database.isEmpty("select count(*) from ixshow_tickets where show_id = ?", new Object[] { show.getShowID() })) {
                            MainFrame.showWarning("Det finnes solgte billetter i valgte sal for denne forestillingen.", "Solgte billetter");
                        } else {
                            // The categories are copied into a new list and the show id is saved
                            // before show.delete, so both are still at hand for the steps that
                            // follow.
                            final ArrayList<Category> categories = new ArrayList<Category>(
                                    InternalModel.getInstance().getCategories(show, true));
                            final long showID = show.getShowID();
                            show.delete();

                            LoadingPage.getInstance().setText("Sletter kategorier");
                            for (int i = 0; i < categories.size(); i++) {
                                Category category = categories.get(i);
                                category.delete();
                            }

                            LoadingPage.getInstance().setText("Fjerner stolplan");
                            // Seat rows are removed by the saved id, not through the show object.
                            Database.execute("delete from sete_salg where show_id = ?", new Object[] { showID });
                            // Reached only after every delete succeeded; a DatabaseException
                            // midway skips the sync and leaves the earlier deletes in place.
                            ShowCache.getInstance().sync();
                        }
                    } catch (DatabaseException e1) {
                        MainFrame.showError(e1);
                    } finally {
                        LoadingPage.getInstance().dispose();
                    }
                }
            }).start();
        }
    }

    public void setContainer(ShowContainer container) {
        this.container = container;
        container.addListSelectionListener(this);
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
            // Disabling first means that no selection, or a past show, leaves the action off.
            setEnabled(false);
            // Only shows from today onwards can be removed
            Show show = container.getSelectedShow();
            if (show != null) {
                // Midnight today in the default time zone. Example: a show dated yesterday
                // compares below it and stays disabled, while one dated today compares equal or
                // above and is enabled.
                GregorianCalendar cal = new GregorianCalendar();
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                setEnabled(show.getDato().compareTo(cal.getTime()) >= 0);
            }
        }
    }
}
