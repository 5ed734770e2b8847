/*
 * Sets the selected order's status to confirmed. It saves on a background thread, then reloads
 * Ordre through the DatabaseWatcher. The action is enabled only while a selected order is not
 * already confirmed.
 */
package com.dx.ekultur;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.models.Ordre;

import java.awt.event.ActionEvent;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ConfirmAction extends GenericAction implements ListSelectionListener {

    private OrdreManager manager;

    public ConfirmAction(OrdreManager manager) {

        super("Bekreft", "Bekreft ordre", ImageLoader.loadImageIcon("icons", "page_edit.png"));
        this.manager = manager;
        setEnabled(false);
        manager.addSelectionListener(this);
    }

    public void actionPerformed(ActionEvent e) {

        final Ordre ordre = manager.getSelectedObject();
        new Thread(new Runnable() {

            public void run() {

                // The status is set before saving. If save fails, the in-memory order still holds
                // the confirmed status.
                ordre.setStatus(Ordre.Status.bekreftet);
                try {

                    ordre.save();
                    DatabaseWatcher.getInstance().reload(Ordre.class);
                } catch (DatabaseException e) {

                    GuiUtil.showError(e);
                }
            }
        }).start();
    }

    public void valueChanged(ListSelectionEvent e) {

        if (!e.getValueIsAdjusting()) {

            Ordre ordre = manager.getSelectedObject();
            setEnabled((ordre != null) && (ordre.getStatus() != Ordre.Status.bekreftet));
        }
    }
}
