/*
 * Offers a toolbar action that copies the selected show by opening a CopyShowPanel for it.
 * setContainer must be called first: it stores the ShowContainer and subscribes to its selection,
 * so the action is enabled only while a show is selected. A show marked as a draft ("kladd") first
 * triggers a three-way prompt that can clear the mark before copying.
 */
package com.dx.ebillett.backend.actions;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.CopyShowPanel;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.Show;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CopyAction extends GenericAction implements ListSelectionListener {

    private ShowContainer container;

    public CopyAction() {
        super("Kopier", "Kopier forestilling",
                ImageLoader.loadImageIcon("dx", "copy.png"));
        // Starts disabled; valueChanged enables it once the container reports a selected show.
        setEnabled(false);
    }

    public void setContainer(ShowContainer container) {
        this.container = container;
        container.addListSelectionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        final Show show = container.getSelectedShow();

        if (show.isKladd()) {
            int answer = JOptionPane.showConfirmDialog(
                    GuiUtil.getMainFrame(),
                    String.format("\"%s\" har kladdemerke på. Vil du slå det av før du kopierer?",
                            show.getTittel()), "Kladdemerke på", JOptionPane.YES_NO_CANCEL_OPTION);

            // "Yes" clears the draft flag and "No" copies the show unchanged. Cancel or closing the
            // dialog copies nothing.
            if (answer == JOptionPane.YES_OPTION || answer == JOptionPane.NO_OPTION) {

                if (answer == JOptionPane.YES_OPTION) {
                    // The flag is cleared on the same Show object that is handed to CopyShowPanel
                    // below, so the panel sees it off even if the background save has not
                    // finished. The save runs on its own thread, so the copy panel opens without
                    // waiting for the database.
                    show.setKladd(false);
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                show.save();
                            } catch (DatabaseException e1) {
                                // A failed save is only reported; the copy panel still opens.
                                GuiUtil.showError(e1);
                            }
                        }
                    }).start();
                }

                new CopyShowPanel(show).display();
            }
        } else {
            new CopyShowPanel(show).display();
        }
    }

    public void valueChanged(ListSelectionEvent e) {
        // Events fired while the selection is still being dragged are skipped, so the enabled
        // state is updated once per settled selection.
        if (!e.getValueIsAdjusting()) {
            setEnabled(container.getSelectedShow() != null);
        }
    }
}
