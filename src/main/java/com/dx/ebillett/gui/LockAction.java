/*
 * Toggle action for the table of shows, bound to Control L, that becomes enabled only while at
 * least one table row is selected. It listens to the table's selection model and to the
 * connection, and connecting disables it again.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;

import java.awt.event.ActionEvent;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class LockAction extends GenericAction implements ConnectionListener, ListSelectionListener {

    private ShowTable table;

    public LockAction(final ShowTable table) {
        super("Lås", "Lås til valgte forestilling", ImageLoader.loadImageIcon("dx", "lock.gif"), "Control L", false, true);
        this.table = table;
        setIsToggleAction(true);
        Connection.getInstance().addConnectionListener(this);
        table.getSelectionModel().addListSelectionListener(this);
        // Queued on the Swing thread so the action still starts disabled after the constructor and
        // GenericAction have finished setting it up.
        GuiUtil.runSwingSafeLater(new Runnable() {
            public void run() {
                setEnabled(false);
            }
        });
    }

    public void actionPerformed(ActionEvent e) {
    }

    public void connect() throws Exception {
        setEnabled(false);
    }

    public void disconnect() {
    }

    public String getDescription() {
        return null;
    }

    public void valueChanged(ListSelectionEvent e) {
        // Zero selected rows, e.g. after clearSelection, gives length 0 and disables the action.
        int[] selectedRows = table.getSelectedRows();
        setEnabled(selectedRows != null && selectedRows.length > 0);
    }
}
