/*
 * Loads a serialized list of rows and inserts each one as a performance in xforest. A row is
 * skipped when a performance already exists at the same date, time and hall, or with the same
 * arr_nr. Film numbers are resolved from std_filmnr through xfilm and cached by std_filmnr. The
 * number of rows inserted is printed at the end.
 */
package com.dx.tools;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class VadsoInsert {

  public static void main(String[] args) throws IOException, ClassNotFoundException, DatabaseException {
    Database.initialize("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:dx_billett");
    Database.setCloseResultSet(false);
    ObjectInputStream ois = 
      new ObjectInputStream(new FileInputStream(args.length > 0 ? args[0] : "c:\\tmp\\vadso_out.dat"));
    // The file must hold a single serialized List whose elements are DefaultDataObject.
    List rows = (List)ois.readObject();
    
    HashMap<String, Integer> filmnrmap = new HashMap<String, Integer>();
    
    int inserted = 0;
    for (int i = 0; i < rows.size(); i++) {
      DefaultDataObject dobj = (DefaultDataObject)rows.get(i);
      
      Object arrNr = dobj.getValue("arr_nr");
      // The hall defaults to 1; a missing, empty or zero sal_nr keeps that default, while
      // non-numeric text throws NumberFormatException.
      int salNr = 1;
      Object oSalNr = dobj.getValue("sal_nr");
      if(oSalNr != null && oSalNr.toString().length() > 0) {
        Integer dbSalNr = new Integer(oSalNr.toString());
        if(dbSalNr.intValue() != 0)
          salNr = dbSalNr.intValue();
      }
   
      // The date is passed as a date, the time as a Timestamp and the hall as a string; the same
      // hall string is used in the insert.
      int dskCount = Database.count("select count(*) from xforest where dato = ? and kl = ? and sal = ?", new Object[] {new Date(((java.util.Date)dobj.getValue("dato")).getTime()),
                        new Timestamp(((java.util.Date)dobj.getValue("kl")).getTime()), String.valueOf(salNr)});
      
      
      int arrNrCount = Database.count("select count(*) from xforest where arr_nr = ?", new Object[] {arrNr});
      if(dskCount == 0 && arrNrCount == 0) {
        // Sjekk om film finnes
        Object filmnr = dobj.getValue("std_filmnr");
        // Only films that were found are cached, so an unknown std_filmnr is queried again every
        // time and the performance is inserted with a null filmnr.
        Integer filmnrID = filmnrmap.get(filmnr);
        if(filmnrID == null) {
          List<DefaultDataObject> filmer = DataObject.load(DefaultDataObject.class, "select filmnr from xfilm where std_filmnr = ?", new Object[] {filmnr});
          if(filmer.size() > 0) {
            filmnrID = ((Number)filmer.get(0).getValue("filmnr")).intValue();
            filmnrmap.put((String) filmnr, filmnrID);
          }            
        }
        try {
          // billettsalg is fixed at 1 and mva_pros at 8; a failed insert is silently skipped and
          // is not counted.
          Database.execute("insert into xforest (dato, kl, sal, tittel, arr_nr, billettsalg, filmnr, mva_pros) values (?, ?, ?, ?, ?, 1, ?, 8)",
                  new Object[] {dobj.getValue("dato"), dobj.getValue("kl"), String.valueOf(salNr),
                                dobj.getValue("tittel"), arrNr, filmnrID});
          inserted++;
        }
        catch (DatabaseException e) {
        }
      }
    }
    
    System.out.println(String.format("Satt inn %d rader", new Integer(inserted)));
    System.exit(0);
  }
}
