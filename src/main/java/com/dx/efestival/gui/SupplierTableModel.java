/*
 * Lists suppliers in a three-column table of name, phone and email, restricted to the current
 * partner. The constructor flag picks which kind of supplier rows are loaded, and deleting a row
 * reloads every Supplier through DatabaseWatcher.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.model.Supplier;
import com.dx.gui.ColumnModelCreator;

public class SupplierTableModel extends StandardDataobjectTableModel<Supplier> implements ColumnModelCreator {
    public SupplierTableModel() throws DatabaseException {
        this(true);
    }

    public SupplierTableModel(boolean supplier) throws DatabaseException {
        // The second parameter is the negated flag, so true loads rows where ikke_leverandor is
        // false and false loads only rows where it is true.
        super(Supplier.class, "select * from leverandor where partner_id = ? and ikke_leverandor = ?", Connection.getInstance().getPartner().getPartnerID(), !supplier);
    }

    public int getColumnCount() {
        return 3;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        Supplier supplier = get(rowIndex);
        switch (columnIndex) {
            case 0:
                return supplier.getName();
            case 1:
                return supplier.getTlf();
            case 2:
                return supplier.getEmail();
            default:
                // Any column past 2 yields null rather than throwing.
                return null;
        }
    }

    public int getPrefferedWith(int column) {
        return 100;
    }

    public void deleted(Supplier supplier) {
        try {
            // A failed reload is shown to the user rather than passed on to the caller.
            DatabaseWatcher.getInstance().reload(Supplier.class);
        } catch (DatabaseException e) {
            GuiUtil.showError(e);
        }
    }

    public String getHeaderValue(int column) {
        switch (column) {
            case 0:
                return "Navn";
            case 1:
                return "Telefon";
            case 2:
                return "Epost";
            default:
                return null;
        }
    }
}
