/*
 * Loads every sete_salg row for one fixed show id, keeps the first of each group of equal seats
 * and collects the later equal ones for removal. It then prints both counts and builds a
 * parenthesised, comma-separated list of the ids to remove.
 */
package com.dx.ebillett.seats;

import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.SoldSeat;
import com.dx.net.EBConnect;

import java.util.ArrayList;
import java.util.List;

public class FixDuplicates {

    public static void main(String[] args) throws DatabaseException {
        int showID = 3096097;

        String url = "jdbc:mysql://db.example/ebillett?dontTrackOpenResources=false";
        EBConnect.initialize();

        ArrayList<SoldSeat> keepers = new ArrayList<SoldSeat>();
        ArrayList<SoldSeat> remove = new ArrayList<SoldSeat>();

        List<SoldSeat> seats = DataObject.load(SoldSeat.class, "select * from sete_salg where show_id = ?", showID);

        for (int i = 0; i < seats.size(); i++) {
            SoldSeat soldSeat = seats.get(i);

            // Equality comes from SoldSeat's equals. For rows A, B and A2 where A2 equals A, the
            // keepers are A and B and the list to remove holds A2.
            if (!keepers.contains(soldSeat)) {
                keepers.add(soldSeat);
            } else {
                remove.add(soldSeat);
            }
        }

        System.out.printf("Keeping %d seats, removing %d seats for %d\n", keepers.size(), remove.size(), showID);

        StringBuffer buf = new StringBuffer("(");
        for (int i = 0; i < remove.size(); i++) {
            SoldSeat soldSeat = remove.get(i);

            buf.append(soldSeat.getId());
            
            // No comma follows the last id: ids 5 and 7 give "(5,7)", and no duplicates give "()".
            if (i < remove.size() - 1) {
                buf.append(",");
            }
        }
        buf.append(")");

        
        System.out.printf("Done..\n");
    }
}
