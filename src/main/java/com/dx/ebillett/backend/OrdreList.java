/*
 * Builds the order maintenance window: an OrdreTable inside a ToolbarPanel with new, edit, delete,
 * copy-link and filter actions, and shows it at 640 by 480 from the constructor. Every action
 * except new gets the table, so it works on the table's selected order or, for the filter, on the
 * table itself. Disposing the window calls the table's cleanup before the frame goes.
 */
package com.dx.ebillett.backend;

import com.dx.ebillett.backend.actions.CopyOrdreLinkAction;
import com.dx.ebillett.backend.actions.EditOrdreAction;
import com.dx.ebillett.backend.actions.FilterOrdreAction;
import com.dx.ebillett.backend.actions.NyOrdreAction;
import com.dx.ebillett.backend.actions.SlettOrdreAction;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.gui.ToolbarPanel;

/**
 * Window listing the orders (Vedlikehold - Ordrer) with Ny, Endre, Slett, Kopier link and Filter.
 * It opens itself.
 */
public class OrdreList extends DXInternalFrame {

    private final OrdreTable table = new OrdreTable(false);

    public OrdreList() {
        super("Ordrer");
        ToolbarPanel toolbar = new ToolbarPanel(table);
        toolbar.add(new NyOrdreAction());
        EditOrdreAction editAction = new EditOrdreAction();
        editAction.setTable(table);
        toolbar.add(editAction);
        SlettOrdreAction slettAction = new SlettOrdreAction();
        slettAction.setTable(table);
        toolbar.add(slettAction);
        CopyOrdreLinkAction linkAction = new CopyOrdreLinkAction();
        linkAction.setOrdreTable(table);
        toolbar.add(linkAction);
        FilterOrdreAction filterAction = new FilterOrdreAction();
        filterAction.setTable(table);
        toolbar.add(filterAction);
        getContentPane().add(toolbar);
        display(640, 480);
    }

    @Override
    public void dispose() {
        // Lets the table release what it holds before the frame itself is disposed.
        table.cleanup();
        super.dispose();
    }
}
