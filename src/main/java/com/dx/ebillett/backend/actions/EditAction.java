/*
 * Opens the show editor for the show selected in a ShowContainer. setContainer must be called
 * before use; it stores the container and subscribes to its selection so the action is enabled
 * only while a show is selected. Building the editor runs on a background thread behind a loading
 * page, because it loads categories from the database.
 */
package com.dx.ebillett.backend.actions;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.EditShowPanel;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.Show;

import java.awt.event.ActionEvent;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class EditAction extends GenericAction implements ListSelectionListener {


    private ShowContainer container;

    public EditAction() {
        super("Endre", "Endre forestilling",
                ImageLoader.loadImageIcon("dx", "edit.png"));
        setEnabled(false);
    }

    public void setContainer(ShowContainer container) {
        this.container = container;
        container.addListSelectionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        // The show is read at click time on the calling thread, before the worker thread starts.
        final Show show = container.getSelectedShow();
        new Thread(new Runnable() {
            public void run() {
                try {
                    LoadingPage.getInstance().showLoading("Laster kategorier");
                    // The constructor does the database loading, so a DatabaseException here means
                    // the editor never appears and the error is shown instead.
                    new EditShowPanel(show, false);
                } catch (DatabaseException e1) {
                    MainFrame.showError(e1.getMessage(), "Feil har oppstått", e1);
                } finally {
                    // In finally so the loading page goes away on success and on failure alike.
                    LoadingPage.getInstance().dispose();
                }
            }
        }).start();

    }

    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
            setEnabled(container.getSelectedShow() != null);
        }
    }
}
