/*
 * Table model that loads the current partner's resources with Resource.sql and shows six columns:
 * name, stock, group, supplier, description and note. The stock column joins the amount and the
 * unit into one text. Group and supplier show the names the Resource object carries, not ids.
 * Column count, values, widths and headers all switch on the same index and must change together.
 */
package com.dx.efestival.gui;

import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.model.Resource;
import com.dx.gui.ColumnModelCreator;

/**
 * Tabellmodell med standard databeskrivelse for ressursvisning.
 */
public class ResourceTableModel extends StandardDataobjectTableModel<Resource> implements ColumnModelCreator {

    /**
     * Konstruktør som oppretter tabellmodellen med riktig sql.
     * @throws com.dx.db.DatabaseException ved feil i henting
     */
    public ResourceTableModel() throws DatabaseException {
        // The partner id from the connection is passed as the query parameter.
        super(Resource.class, Resource.sql, Connection.getInstance().getPartner().getPartnerID());
    }

    /** {@inheritDoc} */
    public int getColumnCount() {
        return 6;
    }

    /** {@inheritDoc} */
    public Object getValueAt(int rowIndex, int columnIndex) {
        Resource resource = get(rowIndex);
        switch(columnIndex) {
            case 0: return resource.getName();
            case 1:
                String unit = resource.getUnit();
                Float number = resource.getNumber();
                // The amount gets two decimals and the unit follows after a space, so 12.5 with
                // unit kg gives 12.50 kg; the decimal mark follows the default locale. A null
                // amount shows -- and a null unit leaves only the trailing space.
                return (number == null ? "--" : String.format("%.2f", number)) + " " + (unit == null ? "" : unit);
            case 2: return resource.getResourceGroupName();
            case 3: return resource.getSupplierName();
            case 4: return resource.getDescription();
            case 5: return resource.getNote();
            default: return null;
        }
    }

    /** {@inheritDoc} */
    public int getPrefferedWith(int column) {
        switch(column){
            case 0: return 100;
            case 1: return 80;
            case 2: case 3: return 100;
            case 4: case 5: return 150;
            default:
                // Indexes past the last column get width 0.
                return 0;
        }
    }

    /** {@inheritDoc} */
    public String getHeaderValue(int column) {
        switch(column) {
            case 0: return "Navn";
            case 1: return "Beholdning";
            case 2: return "Gruppe";
            case 3: return "Leverandør";
            case 4: return "Beskrivelse";
            case 5: return "Merknad";
            default: return null;
    }
}
}
