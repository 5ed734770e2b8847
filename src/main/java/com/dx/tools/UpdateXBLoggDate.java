/*
 * Copies the date and time of each xforest performance after a cutoff onto all xblogg rows with
 * the same ARR_NR. The loaded rows are first keyed by ARR_NR in a map, so when several
 * performances share a number, only the last one loaded is used. Each update is printed before it
 * is executed.
 */
package com.dx.tools;

import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DefaultDataObject;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class UpdateXBLoggDate {
  public static void main(String[] args) throws Exception {
    Database.initialize("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:dx_billett");
    Database.setCloseResultSet(false);
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    List<DefaultDataObject> performances = DataObject.load(DefaultDataObject.class,
            "select * from xforest where dato > ?", new Object[]{Util.getDate("01.09.2010")});
    HashMap<Integer, DefaultDataObject> xforest = new HashMap<Integer, DefaultDataObject>();
    for (int i = 0; i < performances.size(); i++) {
      DefaultDataObject dobj = performances.get(i);
      xforest.put((Integer) dobj.getValue("ARR_NR"), dobj);
    }
    Iterator<Integer> it = xforest.keySet().iterator();
    for (; it.hasNext();) {
      int arrnr = it.next();
      DefaultDataObject object = xforest.get(arrnr);
      // The JDBC escapes {d'...'} and {t'...'} let the driver convert the yyyy-MM-dd and HH:mm:ss
      // literals; only the time-of-day part of KL is written.
      String sql = String.format("update xblogg set DATO = {d'%s'}, KL = {t'%s'} where ARR_NR = %d",
              dateFormat.format(object.getValue("DATO")), timeFormat.format(object.getValue("KL")), arrnr);
      System.out.println(sql);
      Database.execute(sql, new Object[]{});
    }
    System.exit(0);
  }
}
