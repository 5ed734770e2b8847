/*
 * Opens a Leietaker window for the tenant selected in a LeietakerTable. setTable must be called
 * before use; it stores the table and subscribes to its selection, which enables the action
 * whenever a tenant is selected. An optional parent dialog decides which window owns the one that
 * opens.
 */
package com.dx.ebillett.backend.actions;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.ebillett.backend.Leietaker;
import com.dx.ebillett.backend.LeietakerTable;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class EditLeietakerAction extends GenericAction implements ListSelectionListener {

    private LeietakerTable table;
    /**
     * Optional owner for the opened window; when null the main frame is used instead.
     */
    private Dialog parent;

    public EditLeietakerAction() {
        super("Endre", "Endre leietaker",
                ImageLoader.loadImageIcon("dx", "edit.png"));
        setEnabled(false);
    }

    public void setParent(Dialog parent) {
        this.parent = parent;
    }

    public void actionPerformed(ActionEvent e) {
        // When the table sits inside a dialog, that dialog becomes the owner; otherwise the main
        // frame does.
        if (parent != null) {
            new Leietaker(parent, table.getSelectedLeietaker(), false).display();
        } else {
            new Leietaker(GuiUtil.getMainFrame(), table.getSelectedLeietaker(), false).display();
        }
    }

    public void setTable(LeietakerTable table) {
        this.table = table;
        table.addSelectionListener(this);
    }

    public void valueChanged(ListSelectionEvent e) {
        setEnabled(table.getSelectedLeietaker() != null);
    }
}
