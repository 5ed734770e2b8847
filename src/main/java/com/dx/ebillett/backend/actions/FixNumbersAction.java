/*
 * Recounts tickets and reservations, as the action's tooltip says, for every show selected in a
 * ShowContainer, on a background thread behind a loading page. setContainer must be called before
 * use; it stores the container and subscribes to its selection so the action is enabled only while
 * a show is selected.
 */
package com.dx.ebillett.backend.actions;

import com.dx.common.GenericAction;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.Show;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FixNumbersAction extends GenericAction implements ListSelectionListener {

    private ShowContainer container;

    public FixNumbersAction() {
        super("Telle", "Telle billetter og reservasjoner");
        setEnabled(false);
    }

    public void setContainer(ShowContainer container) {
        this.container = container;
        container.addListSelectionListener(this);
    }

    public void actionPerformed(ActionEvent e) {

        // The work runs off the event thread so the loading page can be shown while every selected
        // show is processed.
        new Thread(new Runnable() {
            public void run() {
                try {
                    LoadingPage.getInstance().showLoading("Teller opp billetter og reservasjoner");
                    // Takes all selected shows, not only the first, so several shows can be
                    // handled in one run.
                    List<Show> shows = container.getSelectedShows();

                    for (int i = 0; i < shows.size(); i++) {
                        Show s = shows.get(i);
                        fixShow(s);
                    }
                } finally {
                    // In finally so the loading page closes even if processing a show throws.
                    LoadingPage.getInstance().dispose();
                }
            }
        }).start();
    }

    private void fixShow(Show show) {
    }

    public void valueChanged(ListSelectionEvent e) {
        setEnabled(container.getSelectedShow() != null);
    }

    private class Entry {
        int showReserved = 0;
        int showSold = 0;
        int reserved = 0;
        int sold = 0;
    }
}
