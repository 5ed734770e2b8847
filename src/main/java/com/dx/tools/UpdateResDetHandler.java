/*
 * Handler that sets the pickup deadline HENTEFRIST on an xresdet reservation. getSqlString builds
 * the statement as literal text, while handle runs the same update with bound parameters.
 */
package com.dx.tools;

import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import java.util.Date;

import org.dom4j.Element;

public class UpdateResDetHandler implements Handler {
  public void initialize(Element element) {

  }

  public String getSqlString(DefaultDataObject obj) {
    Date date = null;
    Object o = obj.getValue("ReservasjonAvhentingstid");
    // When ReservasjonAvhentingstid is missing or given as text, the record's Dato is used
    // instead; either value is reduced to a java.sql.Date.
    if(o == null || o instanceof String)
      date = new java.sql.Date(((Date)obj.getValue("Dato")).getTime());
    else
      date = new java.sql.Date(((Date)obj.getValue("ReservasjonAvhentingstid")).getTime());
    String resNr = obj.getValue("KundensReservasjonsNr").toString();
    // java.sql.Date prints as yyyy-mm-dd, and that text is what goes inside cladate(...).
    return String.format("update xresdet set HENTEFRIST = cladate('%s') where nr = %s", date, resNr);
  }

  public void handle(DefaultDataObject obj) throws DatabaseException {
    Date date = null;
    Object o = obj.getValue("ReservasjonAvhentingstid");
    if(o == null || o instanceof String)
      date = new java.sql.Date(((Date)obj.getValue("Dato")).getTime());
    else
      date = new java.sql.Date(((Date)obj.getValue("ReservasjonAvhentingstid")).getTime());
    String resNr = obj.getValue("KundensReservasjonsNr").toString();
    Database.execute("update xresdet set HENTEFRIST = ? where nr = ?", new Object[] {date, resNr});
  }
}
