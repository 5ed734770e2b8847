/*
 * Moves every person who holds a ticket for show 4890795 and has kategori_id 0 into kategori 643.
 * It sets the application values, initializes the connection, loads the matching ids, then runs
 * one update per id, printing each statement first.
 */
package com.dx.test;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DefaultApplicationValues;
import com.dx.net.EBConnect;

import java.util.List;

public class UpdatePersonKategori {

    public static void main(String[] args) {
        Connection.getInstance().setApplicationValues(new DefaultApplicationValues("CopyLeietakere"));
        EBConnect.initialize();
        try {
            List<DefaultDataObject> idObjects = DataObject.load(DefaultDataObject.class, "select person.id as person_id from person where id in (select ixshow_tickets.person_id from ixshow_tickets where show_id = 4890795) and person.kategori_id = 0");
            for (int i = 0; i < idObjects.size(); i++) {
                DefaultDataObject defaultDataObject = idObjects.get(i);
                // The id comes from the person_id alias in the select.
                String sql = String.format("update person set kategori_id = %d where id = %s", 643, defaultDataObject.getValue("person_id").toString());
                // The counter starts at 0, so the last line reads size-1 of size.
                System.out.println(String.format("%d / %d: %s", i, idObjects.size(), sql));
                Database.execute(sql);
            }
        } catch (Exception e) {
            // Any failure stops the remaining updates.
            e.printStackTrace();
        }
        // The program exits with status 0 even after a failure.
        System.exit(0);
    }
}
