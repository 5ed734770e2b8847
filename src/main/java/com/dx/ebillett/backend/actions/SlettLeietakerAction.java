/*
 * After a yes/no confirmation that names it, deletes the Leietaker selected in a LeietakerTable.
 * The delete and a synch of OrdreCache run on a new thread behind the loading page, and database
 * errors are shown to the user. setTable registers the action for selection events, and
 * valueChanged enables it only while a row is selected.
 */
package com.dx.ebillett.backend.actions;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.LeietakerTable;
import com.dx.ebillett.backend.models.Leietaker;
import com.dx.ebillett.backend.models.OrdreCache;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SlettLeietakerAction extends GenericAction implements ListSelectionListener {

    private LeietakerTable table;

    public SlettLeietakerAction() {
        super("Slett", "Slett leietaker", ImageLoader.loadImageIcon("dx", "remove.png"));
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Read on the event thread before the prompt, so the leietaker that is deleted is the one
        // named in it, even if the selection changes later.
        final Leietaker leietaker = table.getSelectedLeietaker();
        if (JOptionPane.showConfirmDialog(MainFrame.getMainFrame(), "Vil du slette " + leietaker.getNavn() + "?", "Slette?",
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        LoadingPage.getInstance().showLoading("Sletter " + leietaker.getNavn());
                        leietaker.delete();
                        // synch runs only after a successful delete; a DatabaseException skips it.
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

    public void setTable(LeietakerTable table) {
        this.table = table;
        table.addSelectionListener(this);
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
            setEnabled(table.getSelectedLeietaker() != null);
        }
    }
}
