/*
 * Action that, on a worker thread, gets a new Leietaker model from DataObject.create, calls synch
 * on the shared OrdreCache and opens the backend Leietaker editor for it. The editor is owned by
 * the dialog given to setParent, or by the main frame when none was set, so setParent must be
 * called before the action fires if a dialog is to own the editor.
 */
package com.dx.ebillett.backend.actions;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Leietaker;
import com.dx.ebillett.backend.models.OrdreCache;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

public class NyLeietakerAction extends GenericAction {

    /**
     * Optional owner for the editor window; it stays null until setParent is called.
     */
    private Dialog parent;

    public NyLeietakerAction() {
        super("Ny", "Legg til ny leietaker", ImageLoader.loadImageIcon("dx", "add.png"));
    }

    public void setParent(Dialog parent) {
        this.parent = parent;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A new thread per click keeps the loading page and the database work off the event
        // dispatch thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LoadingPage.getInstance().showLoading("Oppretter");
                    final Leietaker leietaker = DataObject.create(Leietaker.class);
                    OrdreCache.getInstance().synch();

                    if (parent != null) {
                        new com.dx.ebillett.backend.Leietaker(parent, leietaker, true).display();
                    } else {
                        new com.dx.ebillett.backend.Leietaker(GuiUtil.getMainFrame(), leietaker, true).display();
                    }
                } catch (DatabaseException e1) {
                    MainFrame.showError(e1.getMessage(), "Feil har oppstått", e1);
                } finally {
                    // Runs on success and after a DatabaseException, so the loading page is closed
                    // once the try block ends either way.
                    LoadingPage.getInstance().dispose();
                }
            }
        }).start();
    }
}
