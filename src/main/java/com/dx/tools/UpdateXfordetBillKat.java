/*
 * Handler that sets the ticket category BILLETT_NR on the xfordet rows matching the record's hall,
 * date, time, sale time, count and unit price.
 */
package com.dx.tools;

import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import org.dom4j.Element;

public class UpdateXfordetBillKat implements Handler {
  public void initialize(Element element) {

  }

  public String getSqlString(DefaultDataObject obj) {
    return null;
  }

  public void handle(DefaultDataObject obj) throws DatabaseException {
    Object sal = obj.getValue("Sal");
    Object dato = obj.getValue("Dato");
    Object start = obj.getValue("Kl");
    Object tid = obj.getValue("tid");
    Object antall = obj.getValue("antall");
    // Belop is truncated to an int and compared with billett_pris, so a price of 85.50 is looked
    // up as 85.
    Object belop = ((Number)obj.getValue("Belop")).intValue();
    Object dxKat = obj.getValue("dx_kat");
    Database.execute("update xfordet set BILLETT_NR = ? " +
            "where sal = ? and dato = ? and kl = ? and salgsdato = ? and antall = ? " +
            "and billett_pris = ?",
            new Object[] {dxKat, sal, dato, start, tid, antall, belop});
  }
}
