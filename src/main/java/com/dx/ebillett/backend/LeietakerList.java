/*
 * Builds the tenant maintenance window: a LeietakerTable inside a ToolbarPanel with new, edit and
 * delete actions, and shows it at 640 by 480 from the constructor. The edit and delete actions get
 * the table so they act on its selected tenant, while the new action works without it. Disposing
 * the window detaches the table from OrdreCache first.
 */
package com.dx.ebillett.backend;

import com.dx.ebillett.backend.actions.EditLeietakerAction;
import com.dx.ebillett.backend.actions.NyLeietakerAction;
import com.dx.ebillett.backend.actions.SlettLeietakerAction;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.gui.ToolbarPanel;

/**
 * Window listing the tenants (Vedlikehold - Leietakere) with Ny, Endre and Slett. It opens itself.
 */
public class LeietakerList extends DXInternalFrame {

    private final LeietakerTable table = new LeietakerTable();

    public LeietakerList() {
        super("Leietakere");
        ToolbarPanel toolbar = new ToolbarPanel(table);
        toolbar.add(new NyLeietakerAction());
        EditLeietakerAction editAction = new EditLeietakerAction();
        editAction.setTable(table);
        toolbar.add(editAction);
        SlettLeietakerAction slettAction = new SlettLeietakerAction();
        slettAction.setTable(table);
        toolbar.add(slettAction);
        getContentPane().add(toolbar);
        display(640, 480);
    }

    @Override
    public void dispose() {
        // Runs before the frame is torn down, so the cache stops sending tenant updates to a
        // closed window.
        table.cleanup();
        super.dispose();
    }
}
