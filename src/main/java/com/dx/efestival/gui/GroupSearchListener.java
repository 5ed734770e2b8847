package com.dx.efestival.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Tar buttonEvent når brukeren velger å finne ressursgruppe i ressurs-editoren.
 */
class GroupSearchListener implements ActionListener {

    /** ressurs-editoren */
    final ResourceEditor editor;

    /**
     * Standardkonstruktør, klassen er pakkesynlig.
     *
     * @param editor  ressurs-editoren
     */
    GroupSearchListener(ResourceEditor editor) {
        this.editor = editor;
    }

    /**
     * Kalles av tilknyttet button.
     *
     * @param aevt  beskrivelse av event
     */
    public void actionPerformed(ActionEvent aevt) {
        // The search runs on its own thread, so the button handler returns at once and the GUI is
        // not blocked while the dialog loads.
        new Thread(new GroupSearchTask(this)).start();
    }
}
