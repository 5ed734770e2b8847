/*
 * Handler that syncs card balances into xkkort from incoming records. For a card that already
 * exists, the stored balance is lowered to the incoming Saldo only when the incoming value is
 * smaller. An unknown card with a positive balance is inserted. getSqlString returns null, so all
 * work happens in handle.
 */
package com.dx.tools;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import org.dom4j.Element;

public class UpdateKortRegisterHandler implements Handler {

  /**
   * Formats the birth date as six digits: two-digit year, month and day.
   */
  private DateFormat dateFormat = new SimpleDateFormat("yyMMdd");

  public void initialize(Element element) {

  }

  public String getSqlString(DefaultDataObject obj) {
    return null;
  }

  public void handle(DefaultDataObject obj) throws DatabaseException {
    int nummer = ((Integer)obj.getValue("KortNr")).intValue();
    // Saldo arrives as a BigDecimal, and intValue drops the fraction, so 99.90 becomes 99.
    int saldo = ((BigDecimal)obj.getValue("Saldo")).intValue();
    List<DefaultDataObject> res = DataObject.load(DefaultDataObject.class, "select belop from xkkort where kortnummer = ?", new Object[] {nummer});
    if(res != null && res.size() != 0) {
      Integer dxSaldo = (Integer)res.get(0).getValue("belop");
      // Only decreases are written; a higher incoming balance leaves the stored amount unchanged.
      if(saldo < dxSaldo.intValue()) {
        System.out.printf("UPD, %d, %d, %d\n", nummer, saldo, dxSaldo);
        Database.execute("update xkkort set belop = ? where kortnummer = ?", new Object[] {saldo, nummer});
      }
    }
    else if(saldo > 0){
      System.out.printf("INS, %d, %d \n", nummer, saldo);

      // The customer number and dates are read by position, not by name; the null check picks the
      // insert that either includes or leaves out the kundenr column.
      Object kundeNr = obj.getValue(2);

      if(kundeNr != null)
        Database.execute("insert into xkkort (kortnummer, kundenr, belop, D_solgt, D_solgt, D_utloeper, fodselsdato) values (?, ?, ?, ?, ?, ?, ?)",
          new Object[] {nummer, kundeNr, saldo, obj.getValue(4), obj.getValue(5), obj.getValue(6), dateFormat.format(obj.getValue(7))});
      else
        Database.execute("insert into xkkort (kortnummer, belop, D_solgt, D_solgt, D_utloeper, fodselsdato) values (?, ?, ?, ?, ?, ?)",
          new Object[] {nummer, saldo, obj.getValue(4), obj.getValue(5), obj.getValue(6), dateFormat.format(obj.getValue(7))});
    }
  }
}
