/*
 * Action that opens a PostSaleDialog for the show selected in a ShowContainer, and is enabled only
 * when that show started more than 12 hours ago. setShowTable registers the action as a selection
 * listener, and valueChanged stores the selected show in a field that actionPerformed later reads.
 */
package com.dx.ebillett.backend.actions;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.common.Util;
import com.dx.ebillett.backend.PostSaleDialog;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.Show;

import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PostSaleAction extends GenericAction implements ListSelectionListener {

    private Show show;
    private ShowContainer showContainer;

    public PostSaleAction() {
        super("Etterregister", "Etterregistrering av salg", 
        	ImageLoader.loadImageIcon("dx", "dollar.png"));
        setEnabled(false);
    }

    public void setShowTable(ShowContainer showContainer) {
        this.showContainer = showContainer;
        showContainer.addListSelectionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        new PostSaleDialog(show).display();
    }

    public void valueChanged(ListSelectionEvent e) {
        // Events fired while the selection is still changing are ignored; only the final selection
        // updates the show and the enabled state.
        if (!e.getValueIsAdjusting()) {
            show = showContainer.getSelectedShow();
            setEnabled(show != null && canPostSale(show));
        }
    }

    private boolean canPostSale(Show show) {
        // The cutoff is now minus 12 hours, and the show's date and time, merged into one instant,
        // must lie strictly before it. Example: at 20:00 the cutoff is 08:00, so a show at 07:00
        // the same day qualifies and one at 08:00 does not.
        Date date = Util.getDateOffset(new Date(), Calendar.HOUR_OF_DAY, -12);
        return Util.merge(show.getDato(), show.getTidspunkt()).getTime() < date.getTime();
    }
}
