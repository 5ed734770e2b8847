/*
 * Fills xfordet.arr_nr from xforest by matching dato, kl and sal. A ConversionInsertUI window
 * reads progress through the Updateable getters during the run. The constructor opens the window
 * before doIt starts, and processed then counts up toward size as rows are handled.
 */
package com.dx.tools;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import java.util.List;

public class UpdateXForDet implements Updateable {

  /**
   * The UI reads these counters while the loop runs; size is set once all performances are loaded.
   */
  int processed = 0;
  int size = 0;

  public UpdateXForDet() {
    ConversionInsertUI ui = new ConversionInsertUI();
    ui.setEntry(this);
    GuiUtil.createFrame(ui, 400, 300);
  }

  public static void main(String[] args) throws DatabaseException {
    Database.initialize("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:haugesund");
    Database.setCloseResultSet(false);
    new UpdateXForDet().doIt();
  }

  private void doIt() throws DatabaseException {
    long now = System.currentTimeMillis();
    List<DefaultDataObject> res = DataObject.load(DefaultDataObject.class,
            "select arr_nr, dato, kl, sal from xforest",
            new Object[] {}
            );
    size = res.size();
    for (int i = 0; i < res.size(); i++) {
      DefaultDataObject obj = res.get(i);
      try {
        Database.execute("update xfordet set arr_nr = ? where dato = ? and kl = ? and sal = ?",
                new Object[] {obj.getValue("arr_nr"), obj.getValue("dato"), obj.getValue("kl"), obj.getValue("sal")});
      }
      catch (DatabaseException e) {
        // A failing update is only printed; the row still counts as processed, so progress reaches
        // size.
        e.printStackTrace();
      }
      processed++;
    }
    System.out.println(String.format("Used %dms", new Long(System.currentTimeMillis() - now)));
    // Exits explicitly, which also closes the progress window.
    System.exit(0);
  }

  public int getProcessed() {
    return processed;
  }

  public int getSize() {
    return size;
  }

  public String getTable() {
    return "xfordet";
  }
}
