/*
 * Toggles whether an OrdreTable shows only valid orders, as its tooltip says. setTable must be
 * called before the first trigger, since actionPerformed passes the new state straight to the
 * table.
 */
package com.dx.ebillett.backend.actions;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.ebillett.backend.OrdreTable;

import java.awt.event.ActionEvent;

public class FilterOrdreAction extends GenericAction {

    private OrdreTable table;

    public FilterOrdreAction() {
        super("Filter", "Filtrer på gyldige ordrer",
                GuiUtil.resize(ImageLoader.loadImageIcon(
                        "dx", "filter.png"), 14, 14));
        // Filtering starts switched on.
        setSelected(true);
    }

    public void actionPerformed(ActionEvent e) {
        // Each trigger flips the state and sends the new value: starting from true, the first
        // click calls table.filter(false), the second table.filter(true).
        setSelected(!isSelected());
        table.filter(isSelected());
    }

    public void setTable(OrdreTable table) {
        this.table = table;
    }
}
