/*
 * Action that analyses the show selected in a ShowContainer and is enabled only while a show is
 * selected.
 */
package com.dx.ebillett.seattool;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.ebillett.gui.ShowContainer;

import java.awt.event.ActionEvent;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AnalyzeSeatsAction extends GenericAction implements ListSelectionListener {
    private ShowContainer container;

    public AnalyzeSeatsAction() {
        super("Analyser stolplan", "Analyser stolplan");

        setEnabled(false);
    }

    /**
     * Runs on a new thread because the AnalyzeSeats constructor queries the database; any failure,
     * SQL errors included, is shown in an error dialog.
     */
    public void actionPerformed(ActionEvent e) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    new AnalyzeSeats(container.getSelectedShow()).display();
                }
                catch (Exception e) {
                    GuiUtil.showError(e);
                }
            }
        }).start();
    }

    /**
     * Must be called before the action fires; it also subscribes this action to selection changes.
     */
    public void setShowContainer(ShowContainer container) {
        this.container = container;
        container.addListSelectionListener(this);
    }

    public void valueChanged(ListSelectionEvent e) {
        // Intermediate adjusting events are ignored, and the enabled state is set once the
        // selection settles.
        if (!e.getValueIsAdjusting()) {
            setEnabled(container.getSelectedShow() != null);
        }
    }
}
