/*
 * An Activity variant that is created as an aktivitet row typed 'bespisning' and shows its own
 * tree icon.
 */
package com.dx.efestival.model;

import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.ProjectSelectionManager;

public class FoodActivity extends Activity
{
    @Override
    public void create(Object... args) throws DatabaseException
    {
        // Without an order already set, the order selected in ProjectSelectionManager is used and
        // kept in ordreId.
        if(ordreId == null)
            ordreId = ProjectSelectionManager.getInstance().getOrdre().getOrdreID();

        id = Database.execute("INSERT INTO aktivitet (partner_id, ordre_id, type) VALUES (?, ?, 'bespisning')",
                new Object[] { Connection.getInstance().getPartner().getPartnerID(), ordreId });
    }

    @Override
    public String getTreeIconName()
    {
        return "bug.png";
    }
}
