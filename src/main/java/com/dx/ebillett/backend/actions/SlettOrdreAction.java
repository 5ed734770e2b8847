/*
 * After a yes/no confirmation, deletes the Ordre selected in an OrdreTable and then synchs
 * OrdreCache, on a new thread behind the loading page. setTable wires the selection listener, and
 * the enabled state tracks whether an order is selected.
 */
package com.dx.ebillett.backend.actions;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.OrdreTable;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.backend.models.OrdreCache;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SlettOrdreAction extends GenericAction implements ListSelectionListener {

    private OrdreTable table;

    public SlettOrdreAction() {
        super("Slett", "Slett ordre", ImageLoader.loadImageIcon("dx", "remove.png"));
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Captured before the prompt, so the order that is deleted is the one named in it.
        final Ordre ordre = table.getSelectedOrdre();
        if (JOptionPane.showConfirmDialog(MainFrame.getMainFrame(), "Vil du slette " + ordre.getName(), "Slette?",
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        LoadingPage.getInstance().showLoading("Sletter...");
                        ordre.delete();
                        // Reached only when delete did not throw.
                        OrdreCache.getInstance().synch();
                    } catch (DatabaseException e1) {
                        MainFrame.showError(e1.getMessage(), "Feil har oppstått", e1);
                    } finally {
                        LoadingPage.getInstance().dispose();
                    }
                }
            }).start();
        }
    }

    public void setTable(OrdreTable table) {
        this.table = table;
        table.addSelectionListener(this);
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Reacts to every selection event, including those fired while the selection is still
        // adjusting, so the state follows intermediate selections too.
        setEnabled(table.getSelectedOrdre() != null);
    }
}
