/*
 * Toggle action that switches the section editor into seat-drawing mode by installing a shared
 * DrawSeatHandeler, and back out by removing it.
 */
package com.dx.ebillett.seattool;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;

import java.awt.event.ActionEvent;

public class AddRowAction extends GenericAction {
    private DrawSeatHandeler handeler = new DrawSeatHandeler();
    private SectionEditor editor;

    public AddRowAction() {
        super("Tegn seter", "Tegn seter", ImageLoader.loadImageIcon("dx", "add.png"), "control R", false, false);
    }

    public void setSectionEditor(SectionEditor editor) {
        this.editor = editor;
    }

    /**
     * setSectionEditor must have been called first. Turning the mode off also clears the status
     * panel, and the same handler instance is reused each time the mode is turned on.
     */
    public void actionPerformed(ActionEvent e) {
        flipSelected();
        if (!isSelected()) {
            StatusPanel.getInstance().show(null);
        }

        editor.setSeatGuiHandeler(isSelected() ? handeler : null);
    }
}
