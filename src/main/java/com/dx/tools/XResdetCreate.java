package com.dx.tools;

import com.dx.common.Settings;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DefaultDataObject;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.List;

/**
 * Utility class for creating a database update file that copies the contents of the dx table
 * xresdet_tps to xresdet, for a particular partner
 * 
 */
public class XResdetCreate {

  public static void main(String[] args) throws Exception {
    Database.initialize("com.mysql.jdbc.Driver", Settings.getInstance().getValue("dx_db_url", "jdbc:mysql://192.168.3.170/dx"), Settings.getInstance().getValue("dx_db_user", "dx"), Settings.getInstance().getValue("dx_db_password", "DB_PASSWORD_PLACEHOLDER"));
    // The script opens with "use dx;" so its inserts run against that schema.
    PrintStream printStream = new PrintStream(new FileOutputStream("c:\\tmp\\bokul-resdet.sql"));
    printStream.println("use dx;");
    List<DefaultDataObject> resdets = DataObject.load(DefaultDataObject.class, "select * from xresdet_tps where dato >= 77395 AND hentefrist < 77387",
        new Object[] {});
    for (int i = 0; i < resdets.size(); i++) {
      DefaultDataObject resdet = resdets.get(i);
      // Each row becomes one insert with p_id fixed at 144. Values formatted with %d must be
      // integer types, or format throws IllegalFormatConversionException. Any null value is
      // written as the word null. NR, kunde_id and OPERATOR are quoted, with their quotes and
      // backslashes escaped, and kunde_id is passed through iso8859toutf8.
      printStream
          .println(String
              .format(
                  "insert into xresdet (p_id, ledig, resnr, historikk_nr, arr_nr, nr, kunde_id, dato, kl, sal, rad, sete, ant_pl, ant_hent, ant_res, dato_res, kl_res, dato_hent, kl_hent, dato_slett, kl_slettet, operator, hentefrist) values (144, %d, %d, %s, %d, '%s', '%s', %d, %d, %d, %d, %d, %d, %d, %d, %d, %d, %d, %d, %d, %d, '%s', %d);",
                  resdet.getValue("LEDIG"), resdet.getValue("resnr"), resdet.getValue("Historikk_Nr"), resdet.getValue("arr_nr"), sqlText(resdet.getValue("NR")),
                  sqlText(TextUtil.iso8859toutf8((String) resdet.getValue("kunde_id"))), resdet.getValue("DATO"), resdet.getValue("KL"), resdet.getValue("SAL"),
                  resdet.getValue("RAD"), resdet.getValue("SETE"), resdet.getValue("ANT_PL"), resdet.getValue("ANT_HENT"), resdet.getValue("ANT_RES"),
                  resdet.getValue("DATO_RES"), resdet.getValue("KL_RES"), resdet.getValue("DATO_HENT"), resdet.getValue("KL_HENT"), resdet
                      .getValue("DATO_SLETT"), resdet.getValue("KL_SLETTET"), sqlText(resdet.getValue("OPERATOR")), resdet.getValue("HENTEFRIST")));
    }
    // Closed before exit so all output reaches the file.
    printStream.close();
    System.exit(0);
  }

  private static String sqlText(Object value) {
    return value == null ? null : value.toString().replace("\\", "\\\\").replace("'", "''");
  }
}
