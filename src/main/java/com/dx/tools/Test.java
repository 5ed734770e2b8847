/*
 * Connects to MySQL using settings with defaults, reads the layout of hall 2 from xsalpl, and
 * prints each of its 60 rows that has seats. The layout starts at byte 500 and is cut into 60 rows
 * of 60 bytes, the same split getRad uses.
 */
package com.dx.tools;

import com.dx.common.Settings;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DefaultDataObject;

import java.util.List;

public class Test
{
   public static void main(String args[]) throws Exception
   {
      Database.initialize("com.mysql.jdbc.Driver", Settings.getInstance().getValue("dx_db_url", "jdbc:mysql://192.168.3.170:3306/dx"), Settings.getInstance().getValue("dx_db_user", "dx"), Settings.getInstance().getValue("dx_db_password", "DB_PASSWORD"));

         List<DefaultDataObject> salDefs = DataObject.load(DefaultDataObject.class, "select saldata from xsalpl where salnr = 2");

         DefaultDataObject salDef = salDefs.get(0);

         byte[] raden = new byte[3600];
         byte[] saldata = (byte[]) salDef.getValue("saldata");

         System.arraycopy(saldata, 500, raden, 0, 3600);
         for (int r = 0; r < 60; r++)
         {
            byte[] rad = new byte[60];
            System.arraycopy(raden, r*60, rad, 0, 60);

            String strRad = new String(rad);
            // trim removes only leading and trailing spaces, so gaps inside a row count as seats
            // here, unlike the per-byte non-space count in getRad.
            int seats = strRad.trim().length();
            if (seats > 0)
            {
               System.out.println(String.format("Rad %d har %d seter", r+1, seats));
            }
         }
         System.exit(0);

   }
}
