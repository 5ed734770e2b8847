/*
 * Measures query time: after one "select now()", runs the ixshow query for one date in an endless
 * loop, with MySQL's SQL_NO_CACHE hint so results are not served from the query cache. Once a
 * second it prints the total elapsed ms and the average per query.
 */
package com.dx.tools;

import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DefaultApplicationValues;
import com.dx.net.EBConnect;

public class TestSSH
{
   public static void main(String[] args)
   {
      Connection.getInstance().setApplicationValues(new DefaultApplicationValues("TestSSH"));
      EBConnect.initialize();

      try
      {
         DataObject.load(DefaultDataObject.class, "select now()");
         long start = System.currentTimeMillis();
         int i = 0;
         long lastCheck = start;
         while (true)
         {
            DataObject.load(DefaultDataObject.class, "select SQL_NO_CACHE * from ixshow where dato = 20140301");

            long end = System.currentTimeMillis();
            long spent = end - start;
            if ((end - lastCheck) >= 1000)
            {
               // Float division, so when i is still 0 the average prints as Infinity, not an
               // exception.
               System.out.println(String.format("Spent %dms, average is %f", spent, (float) spent / i));
               lastCheck = end;
            }
            i++;
         }
      }
      catch (DatabaseException e)
      {
         e.printStackTrace();
      }
      // Reached only after a DatabaseException ends the loop.
      System.exit(0);
   }
}
