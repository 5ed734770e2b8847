/*
 * For the show selected in a ShowContainer, looks up its SalVersjon from SectionInternalModel and
 * asks the backend, through RemoteHttpProxy, to refresh with that show and version, inside a
 * RunnableDialog. Enablement follows the selection: setContainer registers the listener and sets
 * the initial state, and valueChanged updates it once the selection settles. setContainer must run
 * before the action fires.
 */
package com.dx.ebillett.backend.actions;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.BackendRemoteInterface;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.net.RemoteHttpProxy;

import java.awt.event.ActionEvent;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RefreshStolplanAction extends GenericAction implements ListSelectionListener {

    private ShowContainer container;

    public RefreshStolplanAction() {
        super("Oppfrisk stolplan", "Oppfrisk stolplan");
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        // The show is read on the event thread at click time, so selection changes made while the
        // task runs do not affect it.
        final Show show = container.getSelectedShow();
        new RunnableDialog(GuiUtil.getMainFrame(), "Oppfrisker", "Oppfrisker sal", new RunnableTask() {

            public void run() {
                final SalVersjon salVersjon = SectionInternalModel.getInstance().getSalVersjon(show);
                try {
                    RemoteHttpProxy.getInstance(BackendRemoteInterface.class)
                        .refresh(show, salVersjon);
                } catch (DatabaseException ex) {
                    GuiUtil.showError(ex);
                }
            }
        }, true);

    }

    public void setContainer(ShowContainer container) {
        this.container = container;
        container.addListSelectionListener(this);
        setEnabled(container.getSelectedShow() != null);
    }

    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
            setEnabled(container.getSelectedShow() != null);
        }
    }
}
