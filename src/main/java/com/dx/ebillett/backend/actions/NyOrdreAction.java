/*
 * Creates a new Ordre on a worker thread and opens it in the Ordrer editor. When setDate was
 * called with a non-null date, the order's from and to are both set to that date before OrdreCache
 * is synched, so the order starts as a single day. The editor's owner is the dialog from setOwner,
 * or the main frame when setOwner was never called.
 */
package com.dx.ebillett.backend.actions;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.Ordrer;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.backend.models.OrdreCache;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;

import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.JDialog;

public class NyOrdreAction extends GenericAction {

    private JDialog owner;
    /**
     * Optional preset for the new order; null leaves the created order's dates untouched.
     */
    private Date date;

    public NyOrdreAction() {
        super("Ny", "Ny ordre", ImageLoader.loadImageIcon("dx", "add.png"));
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LoadingPage.getInstance().showLoading("Oppretter");
                    final Ordre ordre = DataObject.create(Ordre.class);
                    // Example: after setDate(d) the order has from = d and to = d; without it
                    // neither setter is called.
                    if (date != null) {
                        ordre.setFrom(date);
                        ordre.setTo(date);
                    }
                    OrdreCache.getInstance().synch();
                    if (owner != null) {
                        new Ordrer(owner, ordre, true).display();
                    } else {
                        new Ordrer(GuiUtil.getMainFrame(), ordre, true).display();
                    }
                } catch (DatabaseException e1) {
                    MainFrame.showError(e1.getMessage(), "Feil har oppstått", e1);
                } finally {
                    // Closes the loading page whether creation succeeded or threw.
                    LoadingPage.getInstance().dispose();
                }
            }
        }).start();
    }

    public void setOwner(JDialog owner) {
        this.owner = owner;
    }
}
