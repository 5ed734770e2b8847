/*
 * Table model that loads the current partner's resource groups and shows them in four columns:
 * name, standard unit, description and note. The superclass gets the row class, the query and the
 * partner id as its parameter, and supplies rows through get. getValueAt, getPrefferedWith and
 * getHeaderValue switch on the same column index, so a new column must be added to each of them
 * and to getColumnCount.
 */
package com.dx.efestival.gui;

import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.model.ResourceGroup;
import com.dx.gui.ColumnModelCreator;

/**
 * Tabellmodell med standard databeskrivelse for tabellvisning av ressursgrupper.
 */
public class ResourceGroupTableModel extends StandardDataobjectTableModel<ResourceGroup> implements ColumnModelCreator
{

    /**
     * Konstruktør som oppretter tabellmodellen med riktig sql.
     *
     * @throws com.dx.db.DatabaseException ved feil i henting
     */
    public ResourceGroupTableModel() throws DatabaseException
    {
        // The partner id is read from the connection once, here, so the model only holds groups
        // for the partner set at construction time.
        super(
                ResourceGroup.class,
                "select * from ressurs_gruppe where partner_id = ?",
                Connection.getInstance().getPartner().getPartnerID()
        );
    }

    /** {@inheritDoc} */
    public int getColumnCount()
    {
        return 4;
    }

    /** {@inheritDoc} */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        ResourceGroup resourceGroup = get(rowIndex);
        switch(columnIndex) {
            case 0:
                return resourceGroup.getName();
            case 1:
                return resourceGroup.getUnit();
            case 2:
                return resourceGroup.getDescription();
            case 3:
                return resourceGroup.getNote();
            default:
                // Indexes outside 0 to 3 give null rather than an exception.
                return null;
        }
    }

    /** {@inheritDoc} */
    public int getPrefferedWith(int column)
    {
        // Name gets 100, unit 60, and every other index, including description and note, 200.
        switch(column) {
            case 0:
                return 100;
            case 1:
                return 60;
            default:
                return 200;
        }
    }

    /** {@inheritDoc} */
    public String getHeaderValue(int column)
    {
        switch(column) {
            case 0:
                return "Navn";
            case 1:
                return "Std enhet";
            case 2:
                return "Beskrivelse";
            case 3:
                return "Merknad";
            default:
                return null;
        }
    }
}
