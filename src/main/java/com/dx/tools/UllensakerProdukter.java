/*
 * Reads a semicolon-separated product file and inserts each product into xprodukt, creating any
 * missing product group in xprodgr first. Existing groups are loaded up front into a name-to-id
 * map, and the highest group id is tracked so new groups get ids above it. Product ids continue
 * from the current maximum in xprodukt. Within one run, product names are deduplicated
 * case-insensitively.
 */
package com.dx.tools;

import com.dx.common.CSVStringTokenizer;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DefaultDataObject;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;

/**
 * Imports products from a CSV file
 */
public class UllensakerProdukter {
  public static void main(String[] args) throws Exception {
    Database.initialize("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:dx");
    Database.setCloseResultSet(false);

    HashMap groups = new HashMap();
    HashMap inserted = new HashMap();
    // The query yields the highest product number plus one; this is the first new id, and it is
    // incremented after each insert.
    int prodId = Database.count("select max(produktnr) + 1 from xprodukt", new Object[0]); // Next product id
    int gid = 0;

    // Get all existing groups
    List<DefaultDataObject> result = DataObject.load(DefaultDataObject.class, "select produktgr, navn from xprodgr", new Object[0]);
    for(int i = 0; i < result.size(); i++) {
      DefaultDataObject dobj = result.get(i);
      Number prodGid = (Number)dobj.getValue("produktgr");
      // Keeps gid at the largest existing group id, so ++gid below yields an unused id; for
      // example, groups 1, 4 and 7 leave gid at 7, and the first new group gets 8.
      if(prodGid.intValue() > gid)
        gid = prodGid.intValue();
      groups.put(dobj.getValue("navn"), prodGid);
    }

    // Go through file
    BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(args.length > 0 ? args[0] : "c:\\tmp\\ullensaker-produkter.csv"), "UTF-8"));
    for(String line = br.readLine(); line != null; line = br.readLine()) {
      CSVStringTokenizer st = new CSVStringTokenizer(line, ";");

      // Read tokens
      String navn = st.nextToken().trim();

      // Is this a new entry
      if(!inserted.containsKey(navn.toLowerCase())) {

        // The remaining fields are read only for names not yet inserted, so any later line with
        // the same name in any letter case is skipped entirely.
        String gruppe = st.nextToken().trim();
        String strekkode = st.nextToken().trim();
        String pris = st.nextToken().trim();

        // See if group exists
        Object gr = groups.get(gruppe);
        // Groups are looked up by exact, case-sensitive name, unlike the product check, so
        // "Drikke" and "drikke" become two groups.
        if(gr == null) {
          Database.execute("insert into xprodgr (produktgr, navn) values (?, ?)", new Object[] {++gid, gruppe});
          gr = gid;
          groups.put(gruppe, gr);
        }

        // See if price is ok
        try {
          // The price must parse as a whole integer; text such as "12.50" or an empty field
          // becomes "0", and the price is still passed on as a string.
          Integer.parseInt(pris);
        }
        catch(NumberFormatException nfe) {
          pris = "0";
        }

        System.out.println(String.format("%s %s %s %s", navn, gruppe, strekkode, pris));
        Database.execute("insert into xprodukt (produktnr, produktgr, navn, strekkode, pris) values (?,?,?,?,?)",
                new Object[] {prodId++, gr, navn, strekkode, pris});
        // The key is lowercased, so "Cola" and "COLA" count as the same product.
        inserted.put(navn.toLowerCase(), navn);
      }

    }
    System.exit(0);
  }
}
