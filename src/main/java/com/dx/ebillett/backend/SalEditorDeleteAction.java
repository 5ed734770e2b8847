/*
 * Toolbar action that asks the dialog to remove the current selection. It starts disabled, so
 * something else has to enable it.
 */
package com.dx.ebillett.backend;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;

import java.awt.event.ActionEvent;

public class SalEditorDeleteAction extends GenericAction {

    private SalEditorDialog dialog;

    public SalEditorDeleteAction(SalEditorDialog dialog) {
        super("Fjern", "Fjern seksjon/sete", ImageLoader.loadImageIcon("dx", "remove.png"));
        this.dialog = dialog;
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        dialog.removeSelected();
    }
}
