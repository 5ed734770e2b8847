/*
 * Builds an xforpl insert for one row, embedding a block of the saldata bytes stored in xsalpl for
 * the row's sal, which is read over the "dx" connection. handle does nothing, so rows are written
 * only through getSqlString.
 */
package com.dx.tools;

import com.dx.db.DBConnectionName;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import java.util.List;

import org.dom4j.Element;

public class XForplHandler implements Handler {

  @Override
  public void initialize(Element element) {
  }

  @Override
  public void handle(DefaultDataObject object) throws DatabaseException {
  }

  @Override
  public String getSqlString(DefaultDataObject object) {
    try {
      List<DefaultDataObject> saler = DataObject.load(new DBConnectionName("dx"), DefaultDataObject.class, "select saldata from xsalpl where salnr = ?",
          new Object[] { object.getValue("sal") });
      // Only the first matching xsalpl row is used. If no row matches, or a DatabaseException is
      // caught, the method returns null.
      if (saler != null && saler.size() > 0) {
        byte[] saldata = (byte[]) saler.get(0).getValue("saldata");
        byte[] raden = new byte[3600];
        // Copies bytes 500 to 4099, so saldata must hold at least 4100 bytes. The block becomes a
        // String in the platform default charset, and its single quotes are backslash-escaped.
        System.arraycopy(saldata, 500, raden, 0, 3600);
        return String.format("insert into xforpl (p_id, dato, kl, sal, arr_nr, raden) values ('%s', date2cla('%s'), time2cla('%s'), '%s', '%s', '%s')", object.getValue("p_id"),
            object.getValue("dato"), object.getValue("kl"), object.getValue("sal"), object.getValue("arr_nr"), new String(raden).replace("'", "\\'"));
      }
    }
    catch (DatabaseException e) {
      e.printStackTrace();
    }
    return null;
  }
}
