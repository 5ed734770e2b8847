/*
 * Reads xblogg rows dated from 2010-11-08 through an ODBC data source and indexes them in a map by
 * arr_nr, rad and sete. It loads the same query again and adds rows whose key is not yet mapped.
 * It then serializes each object of the first load in query order to one file with Java object
 * serialization.
 */
package com.dx.tools;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DefaultDataObject;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;

public class TysverRestore
{
   public static void main(String args[]) throws Exception
   {
      Database.initialize("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:tps_input");
      Database.setCloseResultSet(false);

      // Each object written must be Serializable, otherwise writeObject throws and main ends with
      // the exception.
      ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream("c:\\tps\\output.dat"));

      List<DefaultDataObject> logEntries = DataObject.load(DefaultDataObject.class, "select * from xblogg where dato >= {d '2010-11-08'}");
      System.out.println(String.format("%d entries", logEntries.size()));

      HashMap<Key, DefaultDataObject> map = new HashMap<Key, DefaultDataObject>();

      for (int i = 0; i < logEntries.size(); i++)
      {
         DefaultDataObject object = logEntries.get(i);
         // A later row with the same key replaces the earlier one, so the map keeps the last row
         // per key.
         map.put(new Key(object), object);
      }

      List<DefaultDataObject> newEntries = DataObject.load(DefaultDataObject.class, "select * from xblogg where dato >= {d '2010-11-08'}");

      for (int i = 0; i < newEntries.size(); i++)
      {
         DefaultDataObject newObject = newEntries.get(i);
         Key key = new Key(newObject);
         DefaultDataObject object = map.get(key);
         // Only new keys are added; for existing keys the object from the first load stays in the
         // map.
         if (object == null)
            map.put(key, newObject);
         else
         {
            if (newObject.getValue("solgt_dato").equals(object.getValue("solgt_dato")))
            {
               if (!newObject.getValue("solgt_kl").equals(object.getValue("solgt_kl")))
               {

               }

            }

         }
      }


      for (int i = 0; i < logEntries.size(); i++)
      {
         DefaultDataObject logEntry = logEntries.get(i);
         // ObjectOutputStream writes an object already written as a back-reference, not a second
         // copy.
         output.writeObject(logEntry);
         System.out.println(String.format("Wrote %d object", i));
      }

      output.close();
      System.exit(0);
   }



   /**
    * Identifies a log row by arr_nr, rad and sete. The constructor unboxes the values, so a null
    * throws NullPointerException. hashCode for 1, 2 and 3 is (31*1+2)*31+3 = 1026.
    */
   private static class Key
   {
      int arrnr;
      int rad;
      int sete;

      private Key(DefaultDataObject object)
      {
         this.arrnr = (Integer) object.getValue("arr_nr");
         this.rad = (Integer) object.getValue("rad");
         this.sete = (Integer) object.getValue("sete");
      }

      public boolean equals(Object o)
      {
         if (this == o)
         {
            return true;
         }
         if (!(o instanceof Key))
         {
            return false;
         }

         Key key = (Key) o;

         if (arrnr != key.arrnr)
         {
            return false;
         }
         if (rad != key.rad)
         {
            return false;
         }
         if (sete != key.sete)
         {
            return false;
         }

         return true;
      }

      public int hashCode()
      {
         int result;
         result = arrnr;
         result = 31 * result + rad;
         result = 31 * result + sete;
         return result;
      }
   }
}
