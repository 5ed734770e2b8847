/*
 * Handler that renumbers xblogg rows: rows whose bid equals the record's ReferanseNr get both bid
 * and bid_hele set to its ReservasjonsNr.
 */
package com.dx.tools;

import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import org.dom4j.Element;

public class UpdateXBLoggHandler implements Handler {
  public void initialize(Element element) {

  }

  public String getSqlString(DefaultDataObject obj) {
    Object resNr = obj.getValue("ReservasjonsNr");
    // %d accepts only integer-type values, so both fields must arrive as Integer, Long or similar,
    // or String.format throws.
    return String.format("update xblogg set bid = %d, bid_hele = %d where bid = %d", resNr, resNr, obj.getValue("ReferanseNr"));
  }

  public void handle(DefaultDataObject obj) throws DatabaseException {
    Object resNr = obj.getValue("ReservasjonsNr");
    Database.execute("update xblogg set bid = ?, bid_hele = ? where bid = ?", new Object[] {resNr, resNr, obj.getValue("ReferanseNr")});
  }
}
