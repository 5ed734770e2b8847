/*
 * Loads totam for receipts with t_status 23 whose numeric dato lies between 20130101 and 20131231,
 * then compares 1.25 percent of the grand total with the sum of 1.25 percent taken per receipt.
 * The two are equal in exact arithmetic, so the printed difference comes only from double rounding
 * as values accumulate.
 */
package com.dx.tools;

import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DefaultApplicationValues;
import com.dx.net.EBConnect;

import java.util.List;

public class TellerAvrunding
{
   public static void main(String[] args)
   {
      Connection.getInstance().setApplicationValues(new DefaultApplicationValues("TellerAvrunding"));
      EBConnect.initialize();

      try
      {
         System.out.println("Loading...");
         List<DefaultDataObject> receipts = DataObject.load(DefaultDataObject.class, "select totam from ebreceipt where dato >= 20130101 and dato <= 20131231 and t_status = 23");
         System.out.println(String.format("Loaded %d records", receipts.size()));

         double totam = 0;
         double trukket = 0;

         long lastUpdate = System.currentTimeMillis();
         for (int i = 0; i < receipts.size(); i++)
         {
            DefaultDataObject dataObject = receipts.get(i);
            // Going through toString parses whatever numeric type the driver returns as a double.
            Double dbTotam = Double.valueOf(dataObject.getValue("totam").toString());
            totam += dbTotam;
            trukket += dbTotam * 0.0125d;

            long now = System.currentTimeMillis();
            // Prints progress at most once per second.
            if (now - lastUpdate >= 1000)
            {
               System.out.println(String.format("Processed %d records", i+1));
               lastUpdate = now;
            }
         }

         double totTrukket = totam * 0.0125d;
         System.out.println(String.format("Totam: %f, 1.25%% av totam = %f. Akumullert 1.25%% = %f. Differanse = %f", totam, totTrukket, trukket, (totTrukket - trukket)));
      }
      catch (DatabaseException e)
      {
         e.printStackTrace();
      }
      // Exits with status 0 both after success and after a DatabaseException.
      System.exit(0);
   }
}
