/*
 * Holds the name formats for the tour and two per-partner ids that connect looks up from the
 * database and disconnect resets to 0. Zero means either not connected or no matching row, and
 * other code reads the ids from the static fields.
 */
package com.dx.topptur;

import com.dx.db.DataObject;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;

import java.util.List;

public class TopTourConstants implements ConnectionListener {

  public static final String TOP_TOUR_NAME = "Topptur %d";
  public static final String TREE_TOP_NAME = "3 topper";
  public static final String SEVEN_TOP_NAME = "7 topper";

  /**
   * Mutable static, read by participant queries; it keeps its old value if connect finds no row.
   */
  public static int DELTAKER_KATEGORI_ID = 0;
  public static int DELTAKER_FUNKSJON_ID = 0;


  public TopTourConstants() {
  }

  public void connect() throws Exception
  {

    // finn deltaker funksjon id
    List<DefaultDataObject> result = DataObject.load(DefaultDataObject.class,
        "select id from funksjon where partner_id = ? and standard_funksjon_id = 2",
        new Object[]{Connection.getInstance().getPartner().getPartnerID()});

    // Only the first row is used; reading id as a Number accepts any numeric column type before it
    // is narrowed to int.
    if (result.size() > 0)
      DELTAKER_FUNKSJON_ID = ((Number)result.get(0).getValue("id")).intValue();

    // finn deltaker kategori id
    result = DataObject.load(DefaultDataObject.class,
        "select id from akkrediterings_gruppe where partner_id = ? and standard_kategori = 2",
        new Object[]{Connection.getInstance().getPartner().getPartnerID()});

    if (result.size() > 0)
      DELTAKER_KATEGORI_ID = ((Number)result.get(0).getValue("id")).intValue();
  }

  public void disconnect()
  {
    DELTAKER_FUNKSJON_ID = 0;
    DELTAKER_KATEGORI_ID = 0;
  }

  public String getDescription()
  {
    return null;
  }
}
