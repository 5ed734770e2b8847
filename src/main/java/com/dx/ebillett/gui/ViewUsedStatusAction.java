/*
 * Opens an entry-status dialog for the shows selected in a ShowContainer. The action starts
 * disabled and then follows the selection, enabled whenever at least one show is selected.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ViewUsedStatusAction extends GenericAction implements ListSelectionListener
{
    private ShowContainer showContainer;
    
    public ViewUsedStatusAction(ShowContainer showContainer)
    {
        super("Status innslipp", "Se status på innslipp");
        this.showContainer = showContainer;
        showContainer.addListSelectionListener(this);

        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e)
    {
        // Each press creates a new non-modal dialog, so several can be open at once.
        new ViewUsedStatusDialog(showContainer.getSelectedShows()).display();
    }

    public void valueChanged(ListSelectionEvent e)
    {
        setEnabled(showContainer.getSelectedShowCount().length > 0);
    }
}
