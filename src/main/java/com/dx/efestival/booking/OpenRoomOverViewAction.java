/*
 * A toolbar/menu action that opens an 800×600 internal frame with a RoomOverview for the
 * RoomAlotment selected in a table. setTable must be called before the action can fire, because it
 * supplies the table and hooks the selection listener that enables the action only while a row is
 * selected.
 */
package com.dx.efestival.booking;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.gui.DXAbstractTableModel;

import java.awt.event.ActionEvent;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class OpenRoomOverViewAction extends GenericAction implements ListSelectionListener {

    private JTable table;

    public OpenRoomOverViewAction() {
        super("Vis oversikt", "Vis romoversikt", ImageLoader.loadImageIcon("icons", "application_view_columns.png"));
        // Starts disabled; valueChanged enables it once a row is selected.
        setEnabled(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Takes the selected view row index and passes it to the table model's get, whose model
        // must hold RoomAlotment rows.
        RoomAlotment alotment = ((DXAbstractTableModel<RoomAlotment>) table.getModel()).get(table.getSelectedRow());

        JScrollPane content = new JScrollPane();
        content.setViewport(new RoomOverviewViewport(new RoomOverview(alotment)));
        new DXInternalFrame("Romoversikt", content).display(800, 600, true);
    }


    public void setTable(JTable table) {
        this.table = table;
        // Registers this action on the table's selection model, so enablement follows the
        // selection from then on.
        table.getSelectionModel().addListSelectionListener(this);
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Skips events fired while the selection is still being adjusted and acts only on the
        // final state.
        if (!e.getValueIsAdjusting()) {
            setEnabled(table.getSelectedRow() >= 0);
        }
    }
}
