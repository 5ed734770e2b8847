/*
 * Handler that sets xresdet.kunde_id for reservation KundensReservasjonsNr. getSqlString returns
 * the statement as literal SQL, while handle runs it with bound values.
 */
package com.dx.tools;

import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import org.dom4j.Element;

public class UpdateXresdetKunder implements Handler {
  public void initialize(Element element) {

  }

  public String getSqlString(DefaultDataObject obj) {
    String telefon = (String) obj.getValue("telefon");
    Integer kundeNr = (Integer) obj.getValue("kundenr");
    Integer resNr = (Integer) obj.getValue("KundensReservasjonsNr");
    // The phone number takes priority; the customer number is used only when telefon is null, so a
    // reservation with both stores the phone number.
    return String.format("update xresdet set kunde_id = '%s' where nr = %s", telefon == null ? kundeNr.toString() : telefon, String.valueOf(resNr));
  }

  public void handle(DefaultDataObject obj) throws DatabaseException {
    String telefon = (String) obj.getValue("telefon");
    Integer kundeNr = (Integer) obj.getValue("kundenr");
    Integer resNr = (Integer) obj.getValue("KundensReservasjonsNr");
    Database.execute("update xresdet set kunde_id = ? where nr = ?",
            new Object[] {telefon == null ? kundeNr.toString() : telefon, String.valueOf(resNr)});
  }
}
