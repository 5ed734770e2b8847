/*
 * Handler that backs cancelled sales out of xfordet by subtracting the record's ticket count and
 * amount from the matching row.
 */
package com.dx.tools;

import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import org.dom4j.Element;

public class UpdateXfordetAnnull implements Handler {
  public void initialize(Element element) {

  }

  public String getSqlString(DefaultDataObject obj) {
    return null;
  }

  public void handle(DefaultDataObject obj) throws DatabaseException {
    Object sal = obj.getValue("SalNr");
    Object dato = obj.getValue("Dato");
    Object start = obj.getValue("StartKL");
    Object tid = obj.getValue("tid");
    Object antall = obj.getValue("antall");
    // Belop is truncated to an int before it is subtracted from BELOP_BRUTTO.
    Object belop = ((Number)obj.getValue("Belop")).intValue();
    Object dxKat = obj.getValue("dx_kat");
    // The row is matched on hall, date, start time, sale time and ticket category; if nothing
    // matches, nothing changes.
    Database.execute("update xfordet set antall = antall - ?, BELOP_BRUTTO = BELOP_BRUTTO - ? " +
            "where sal = ? and dato = ? and kl = ? and salgsdato = ? and billett_nr = ?",
            new Object[] {antall, belop, sal, dato, start, tid, dxKat});
  }
}
