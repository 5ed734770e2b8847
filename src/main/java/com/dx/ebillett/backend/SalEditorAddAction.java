/*
 * Toolbar action that asks the dialog to restore the currently selected seats. It starts disabled.
 */
package com.dx.ebillett.backend;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

public class SalEditorAddAction extends GenericAction {
    private SalEditorDialog dialog;

    public SalEditorAddAction(SalEditorDialog dialog) {
        super("Legg til ", "Legg til sete igjen", loadImageIcon("dx", "add.png"));
        this.dialog = dialog;
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        dialog.addSelected();
    }
}
