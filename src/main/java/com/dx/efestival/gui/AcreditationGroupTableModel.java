/*
 * Table model listing the current partner's accreditation groups, with two columns: the inactive
 * flag and the name.
 */
package com.dx.efestival.gui;

import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.gui.ColumnModelCreator;

public class AcreditationGroupTableModel extends StandardDataobjectTableModel<AcreditationGroup> implements ColumnModelCreator {
    public AcreditationGroupTableModel() throws DatabaseException {
        // The partner id is read from the Connection singleton when the model is constructed; a
        // DatabaseException propagates to the caller.
        super(AcreditationGroup.class, "select * from akkrediterings_gruppe where partner_id = ?", Connection.getInstance().getPartner().getPartnerID());
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        AcreditationGroup group = get(rowIndex);
        if(columnIndex == 0){
            // Column 0 returns the inactive flag; any other index returns the name.
            return group.isInactiv();
        }else {
            return group.getName();
        }
    }

    @Override
    public int getPrefferedWith(int column) {
        // 20 for the flag column, 200 for the name.
        return column == 0 ? 20 : 200;
    }

    @Override
    public String getHeaderValue(int column) {
        return column == 0 ? "" : "Gruppe";
    }
}
