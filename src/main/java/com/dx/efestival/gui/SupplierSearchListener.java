package com.dx.efestival.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Tar buttonEvent når brukeren velger å finne leverandør i ressurs-editoren.
 */
class SupplierSearchListener implements ActionListener {

    final ResourceEditor editor;


    /**
     * Standardkonstruktør, klassen er pakkesynlig.
     *
     * @param editor  ressurs-editoren
     */
    SupplierSearchListener(ResourceEditor editor) {
        this.editor = editor;
    }

    /**
     * Kalles av tilknyttet button.
     *
     * @param aevt  beskrivelse av event
     */
    public void actionPerformed(ActionEvent aevt) {
        // The search runs on its own thread, so the button handler returns at once and the GUI is
        // not blocked.
        new Thread(new SupplierSearchTask(this)).start();
    }
}
