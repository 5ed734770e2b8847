/*
 * Handler that stores a performance's price per ticket category, either in columns of xforest or
 * as a row in XFOREXP.
 */
package com.dx.tools;

import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import org.dom4j.Element;

public class XBillkatHandler implements Handler {
  public void initialize(Element element) {

  }

  public String getSqlString(DefaultDataObject obj) {
    return null;
  }

  public void handle(DefaultDataObject obj) throws DatabaseException {
    Number arrNR = (Number) obj.getValue("ForestillingsNr");
    Number kategori = (Number) obj.getValue("dx_kat");
    Object pris = obj.getValue("pris");
    // Categories below 11 map to numbered columns: for example, dx_kat 3 sets BP3 to the price and
    // BA3 to 1. Categories 11 and above are inserted into XFOREXP instead.
    if(kategori.intValue() < 11) {
      Database.execute("update xforest set BP" + kategori.intValue() + " = ?, BA" + kategori.intValue() + " = 1 where arr_nr = ?", new Object[] {pris, arrNR});
    }
    else {
      Database.execute("insert into XFOREXP (ID_FOREST, ID_EXPRIS, PRIS) values (?,?,?)", new Object[] {arrNR, kategori, pris});
    }

  }

}
