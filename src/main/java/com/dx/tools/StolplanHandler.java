/*
 * Marks one seat in a stored seating plan with a configured character. initialize reads that
 * character and the counting direction from an XML param element. handle and getSqlString then
 * take a record holding SalNr, Dato, StartKL, RadNr and SeteNr. Each maps the logical row to a
 * physical row through getRad, finds the seat's byte or character position in that row, and
 * overwrites it. handle writes the changed row back at once with a parameterized update, while
 * getSqlString rebuilds the full 3600-byte plan and returns an update statement as text. Hall
 * layouts and performance plans are cached in two instance maps, so later calls reuse data loaded
 * earlier.
 */
package com.dx.tools;

import com.dx.common.ExceptionHandler;
import com.dx.common.TextUtil;
import com.dx.db.DBConnectionName;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Element;

public class StolplanHandler implements Handler
{
   /**
    * Character written into the seat position; initialize takes only the first character of the
    * param's value attribute.
    */
   private char chr;
   /**
    * Plans keyed by hall, date and start time, filled by getSal; each holds the raw plan plus
    * RAD1..RAD60 row arrays, and getSqlString replaces those arrays so changes build up across
    * calls for the same plan.
    */
   private HashMap<Key, DefaultDataObject> salForPlan = new HashMap<Key, DefaultDataObject>();
   /**
    * Per hall number, a map from physical row 1..60 to the count of non-space bytes in that row of
    * the hall layout; getRad fills it once per hall.
    */
   private HashMap<Integer, HashMap<Integer, Integer>> saler = new HashMap<Integer, HashMap<Integer, Integer>>();
   /**
    * Comma-separated column list RADH$1 through RADH$60, built once in the static block below.
    */
   private static String rowColumns;

   /**
    * When true, seats are counted from the right end of a row instead of the left.
    */
   private boolean rightToLeft = false;

   static
   {
      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < 60; i++)
      {
         buf.append("RADH$" + (i+1));
         if (i < 59)
            buf.append(",");
      }
      rowColumns = buf.toString();
   }

   /**
    * Returns the update statement for the whole plan, or null when RadNr is not a positive
    * Integer, the plan cannot be loaded, or an exception is passed to ExceptionHandler.
    */
   public String getSqlString(DefaultDataObject object)
   {
      int salNr = (Integer) object.getValue("SalNr");
      Date dato = (Date) object.getValue("Dato");
      // StartKL is a java.sql.Time; the Timestamp keeps its millisecond value and serves both as
      // part of the cache key and for formatting.
      Date kl = new Timestamp(((Time) object.getValue("StartKL")).getTime());
      try
      {
         Object oRadNr = object.getValue("RadNr");
         if (!(oRadNr instanceof  Integer))
            return null;

         Integer radNr = (Integer) oRadNr;
         if (radNr == 0)
            return null;

         int rad = getRad(salNr, radNr);

         int sete = (Integer) object.getValue("SeteNr");
         if (radNr != null && radNr > 0)
         {

            DefaultDataObject sal = getSal(salNr, dato, kl);
            if (sal != null)
            {
               byte[] raden = (byte[]) sal.getValue("RAD" + rad);

               int index = -1;
               int theSeatNumber = 0;

               if (rightToLeft == false)
               {
                  // Counts non-space bytes from the left and stops where the count equals the seat
                  // number; for "  ABC" and seat 2 the count reaches 2 at 'B', so index is 3. Seat
                  // 0 matches position 0 before anything is counted.
                  for (int i = 0; i < raden.length; i++)
                  {
                     if (raden[i] != ' ')
                     {
                        theSeatNumber++;
                     }
                     if (theSeatNumber == sete)
                     {
                        index = i;
                        break;
                     }

                  }
               }
               else
               {
                  // Same count from the right end, so seat 1 is the rightmost non-space byte.
                  for (int i = raden.length-1; i >= 0; i--)
                  {
                     if (raden[i] != ' ')
                     {
                        theSeatNumber++;
                     }
                     if (theSeatNumber == sete)
                     {
                        index = i;
                        break;
                     }

                  }

               }

               if (index < 0)
                  System.out.println("au");

               // Copies the row into a fresh 60-byte array with only the seat byte replaced; rows
               // are 60 bytes because getSal split them that way.
               byte[] newRaden = new byte[60];
               System.arraycopy(raden, 0, newRaden, 0, index);
               newRaden[index] = (byte) chr;
               System.arraycopy(raden, index+1, newRaden, index+1, 60 - index - 1);
               sal.setValue(String.format("RAD%d", rad), newRaden);

               System.out.println(new String(newRaden));

               // Joins the 60 rows back into one 3600-byte block, row i at offset (i-1)*60, the
               // reverse of the split in getSal.
               byte[] salRaden = new byte[3600];
               for (int i = 1; i <= 60; i++)
               {
                  byte[] theRad = (byte[]) sal.getValue(String.format("RAD%d", i));
                  System.arraycopy(theRad, 0, salRaden, (i-1) * 60, 60);
               }
               // The plan is matched through cladate and clatime on the stored columns, with
               // seconds fixed at ":00" after the formatted start time.
               return String.format("update xforpl set raden = '%s' where cladate(dato) = '%s' and clatime(kl) = '%s:00' and sal = %d", new String(salRaden), dato, TextUtil.formatTime(kl), salNr);
            }
         }
      }
      catch (Exception e)
      {
         ExceptionHandler.handle(e);
      }
      return null;
   }

   public void initialize(Element element)
   {
      Element param = element.element("param");
      chr = param.attributeValue("value").charAt(0);
      String attrRightToLeft = param.attributeValue("rightToLeft");
      if (attrRightToLeft != null && attrRightToLeft.length() > 0)
         rightToLeft = Boolean.valueOf(attrRightToLeft);
   }

   /**
    * Same row and seat lookup as getSqlString, but on the text columns RADEN$n; the new row is
    * stored in the cached plan and written to xforpl straight away. Exceptions go to
    * ExceptionHandler.
    */
   public void handle(DefaultDataObject object)
   {
      int salNr = (Integer) object.getValue("SalNr");
      Date dato = (Date) object.getValue("Dato");
      Date kl = new Timestamp(((Time) object.getValue("StartKL")).getTime());
      try
      {
         Object oRadNr = object.getValue("RadNr");
         if (!(oRadNr instanceof  Integer))
            return;

         Integer radNr = (Integer) oRadNr;
         if (radNr == null || radNr == 0)
            return;

         int rad = getRad(salNr, radNr);

         int sete = (Integer) object.getValue("SeteNr");
         if (radNr != null && radNr > 0)
         {

            DefaultDataObject sal = getSal(salNr, dato, kl);
            if (sal != null)
            {
               String raden = (String) sal.getValue("RADEN$" + rad);
               // getSal selects only raden, so on first use a row is read by exact date and time;
               // get(0) throws when nothing matches, ending in the catch below.
               if (raden == null)
                  raden = (String) DataObject.load(new DBConnectionName("dx"), DefaultDataObject.class, "select RADEN$" + rad + " from xforpl where dato = ? and kl = ? and sal = ?", new Object[]{dato, kl, salNr}).get(0).getValue("RADEN$" + rad);
               // An empty row cannot contain the seat, so it is reported with row, seat, hall,
               // date and time.
               if (raden.length() == 0)
                  throw new RuntimeException(String.format("Raden er tom for rad %d, sete %d i sal %d, %s kl %s", rad, sete, salNr, dato.toString(), kl.toString()));

               int index = -1;

               int theSeatNumber = 0;
               if (rightToLeft == false)
               {
                  for (int i = 0; i < raden.length(); i++)
                  {
                     if (raden.charAt(i) != ' ')
                     {
                        theSeatNumber++;
                     }
                     if (theSeatNumber == sete)
                     {
                        index = i;
                        break;
                     }
                  }
               }
               else
               {
                  for (int i = raden.length()-1; i >= 0; i--)
                  {
                     if (raden.charAt(i) != ' ')
                     {
                        theSeatNumber++;
                     }
                     if (theSeatNumber == sete)
                     {
                        index = i;
                        break;
                     }

                  }

               }
               if (index < 0)
                  System.out.println("au");

               // Splices the character in at index; for "ABCD", index 2 and 'X' this gives "ABXD".
               raden = String.format("%s%s%s", raden.substring(0, index), Character.valueOf(chr), raden.substring(index + 1));
               // Caching the new text means the next call for this plan and row starts from it,
               // not from the database.
               sal.setValue("RADEN$" + rad, raden);
               Database.execute("update xforpl set RADEN$" + rad + " = ? where dato = ? and kl = ? and sal = ?", new Object[]{raden, dato, kl, salNr});
           }
         }
      }
      catch (Exception e)
      {
         ExceptionHandler.handle(e);
      }
   }

   /**
    * Loads each hall's layout once and counts seats per row, then maps a logical row by counting
    * only rows with at least one seat: if rows 1 and 2 are empty and row 3 has seats, logical row
    * 1 returns 3. When no row matches within 60 rows, the input row is returned unchanged.
    */
   private int getRad(Integer salNr, Integer row) throws DatabaseException
   {
      HashMap<Integer, Integer> sal = saler.get(salNr);
      if (sal == null)
      {
      List<DefaultDataObject> salDefs = DataObject.load(new DBConnectionName("dx"), DefaultDataObject.class, "select saldata from xsalpl where salnr = ?", new Object[] { salNr });

      sal = new HashMap<Integer, Integer>();
      // get(0) throws when the hall has no layout row; the exception reaches the caller's catch.
      DefaultDataObject salDef = salDefs.get(0);

      // The layout holds 60 rows of 60 bytes, starting at offset 500
      byte[] raden = new byte[3600];
      byte[] saldata = (byte[]) salDef.getValue("saldata");

      System.arraycopy(saldata, 500, raden, 0, 3600);
      for (int r = 0; r < 60; r++)
      {
         byte[] rad = new byte[60];
         System.arraycopy(raden, r*60, rad, 0, 60);

         int seats = 0;

         for (int i = 0; i < 60; i++)
         {
            // Byte 32 is the space character; any other byte counts as a seat.
            if (rad[i] != 32)
               seats++;
         }
         sal.put((r + 1), seats);
      }

       saler.put(salNr, sal);
      }


      // Map the logical row number (counting only rows with seats) to the physical row
      int theRowNumber = 0;
      for (int i = 1; i <= 60; i++)
      {
         // Every key 1..60 exists because the loop above fills all rows.
         if (sal.get(i) > 0)
            theRowNumber++;
         if (row == theRowNumber)
            return i;
      }

      return row;
   }

   /**
    * Returns the cached plan or loads it, splitting the 3600-byte raden column into RAD1..RAD60
    * arrays of 60 bytes. On any failure, such as no row, the result is null and nothing is cached,
    * so the next call tries again.
    */
   private DefaultDataObject getSal(int salNr, Date dato, Date kl) throws DatabaseException
   {
      Key key = new Key(salNr, dato, kl);

      DefaultDataObject sal = salForPlan.get(key);
      if (sal == null)
      {
         List<DefaultDataObject> list = DataObject.load(new DBConnectionName("dx"), DefaultDataObject.class, String.format("select raden from xforpl where sal = ? and cladate(dato) = '%s' and clatime(kl) = '%s:00'", TextUtil.dbFormat(dato), TextUtil.formatTime(kl)), new Object[] { salNr});
         try
         {
            sal = list.get(0);

            byte[] raden = (byte[]) sal.getValue("raden");
            for (int r = 0; r < 60; r++)
            {
               byte[] rad = new byte[60];
               System.arraycopy(raden, r*60, rad, 0, 60);
               sal.setValue(String.format("RAD%d", r+1), rad);

            }

            salForPlan.put(key, sal);
         }
         catch (Exception e)
         {
            sal = null;
         }
      }
      return sal;
   }

   /**
    * Cache key on hall, date and time; equals and hashCode use the same three fields, and dato and
    * kl must be non-null.
    */
   private class Key
   {
      int sal;
      Date dato;
      Date kl;

      private Key(int sal, Date dato, Date kl)
      {
         this.sal = sal;
         this.dato = dato;
         this.kl = kl;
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

         if (sal != key.sal)
         {
            return false;
         }
         if (!dato.equals(key.dato))
         {
            return false;
         }
         if (!kl.equals(key.kl))
         {
            return false;
         }

         return true;
      }

      public int hashCode()
      {
         int result;
         result = sal;
         result = 31 * result + dato.hashCode();
         result = 31 * result + kl.hashCode();
         return result;
      }
   }
}
