/*
 * Opens an Ordrer window for the order selected in an OrdreTable. setTable must be called before
 * use; it stores the table and subscribes to its selection, which enables the action whenever an
 * order is selected. A parent dialog, when set, owns the opened window; otherwise the main frame
 * does.
 */
package com.dx.ebillett.backend.actions;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.ebillett.backend.OrdreTable;
import com.dx.ebillett.backend.Ordrer;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class EditOrdreAction extends GenericAction implements ListSelectionListener {


    private OrdreTable table;
    /**
     * Null unless setParent is called, which sends actionPerformed to the main-frame branch.
     */
    private Dialog parent;

    public EditOrdreAction() {
        super("Endre", "Endre ordre",
                ImageLoader.loadImageIcon("dx", "edit.png"));
        setEnabled(false);
    }
    public void setParent(Dialog parent) {
        this.parent = parent;
    }

    public void actionPerformed(ActionEvent e) {
        // Chooses the owner so the window opens over the dialog the table sits in, when there is
        // one.
        if (parent != null) {
            new Ordrer(parent, table.getSelectedOrdre(), false).display();
        } else {
            new Ordrer(GuiUtil.getMainFrame(), table.getSelectedOrdre(), false).display();
        }
    }

    public void setTable(OrdreTable table) {
        this.table = table;
        table.addSelectionListener(this);
    }

    public void valueChanged(ListSelectionEvent e) {
        setEnabled(table.getSelectedOrdre() != null);
    }
}
