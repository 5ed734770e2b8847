/*
 * After a warning confirmation that names the selected show's title and date-time, clears the used
 * flag, the used time and the user of every ixshow_tickets row for that show, inside a
 * RunnableDialog. The constructor registers the action with the ShowContainer. valueChanged keeps
 * the selected show in a field that both the message and the update read, and enables the action
 * only while a show is selected.
 */
package com.dx.ebillett.backend.actions;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.Show;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ResetUsedTicketsAction extends GenericAction implements ListSelectionListener {
    
    private ShowContainer showContainer;
    
    private Show show;
    
    public ResetUsedTicketsAction(ShowContainer showContainer) {
        super("Nullstill brukte billetter", "Nullstill brukte billetter på valgte arrangement");
        this.showContainer = showContainer;
        setEnabled(false);
        showContainer.addListSelectionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The show date and the show time are merged into one value before formatting, so the
        // dialog shows a single date-time line under the title.
        String message = String.format("<html><body>OBS!<br>Du er i ferd med å nullstille brukte billetter på <br><b>%s<br>%s</b><br>Denne operasjonen kan ikke tilbakestilles.<br><br>Er du sikker på at du vil fortsette?", show.getTittel(), TextUtil.format(Util.merge(show.getDato(), show.getTidspunkt())));
        if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), message, "Vil du fortsette?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
            new RunnableDialog("Nullstiller", "Nullstiller brukte billetter", new RunnableTask() {
                
                @Override
                public void run() {
                    try {
                        // One statement resets all rows of the show at once; used_by is set to 0,
                        // not to null.
                        Database.execute("update ixshow_tickets set used = false, used_date_time = null, used_by = 0 where show_id = ?", new Object[]{show.getShowID()});
                    } catch (DatabaseException e) {
                        GuiUtil.showError(e);
                    }
                }
            }, true);
        }
        
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
            show = showContainer.getSelectedShow();
            setEnabled(show != null);
        }
    }

}
