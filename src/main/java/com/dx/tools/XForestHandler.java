/*
 * Turns one source row, read by column index, into an insert into the xforest table, either as SQL
 * text from getSqlString or as a parameterized statement run by handle. Both paths read the same
 * indexes for date, start and end time, hall, title, order and film number, type and seat counts,
 * and both replace missing seat counts with 0. The type value picks the branch: type 1 writes a
 * row carrying the film number, any other type writes one carrying the order number. ANT_PLASSER
 * is always the sum of free, reserved and sold seats.
 */
package com.dx.tools;

import com.dx.common.TextUtil;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

import org.dom4j.Element;

public class XForestHandler implements Handler {

  @Override
  public void initialize(Element element) {
  }

  @Override
  public String getSqlString(DefaultDataObject object) {
    Date dato = (Date) object.getValue(1);
    // The Time values at indexes 2 and 13 are widened to Timestamp for TextUtil.formatTime. A null
    // there, or at 3, 4 or 7, which are unboxed or trimmed, throws NullPointerException.
    Timestamp kl = new Timestamp(((Time) object.getValue(2)).getTime());
    Timestamp ferdig = new Timestamp(((Time) object.getValue(13)).getTime());
    int sal = (Integer) object.getValue(3);
    // Double quotes are backslash-escaped because the title is written inside double quotes in the
    // SQL text.
    String tittel = ((String) object.getValue(4)).replace("\"", "\\\"");
    Integer ordreNr = (Integer) object.getValue(5);
    Integer filmNr = (Integer) object.getValue(6);
    int typenr = (Integer) object.getValue(7);
    Number arrNr = (Number) object.getValue(8);
    // Index 9 is not read here, so BILLETTSALG is always 1 in the generated SQL.
    Number billettsalg = 1;
    Number antSolgt = (Number) object.getValue(10);
    Number antReservert = (Number) object.getValue(11);
    Number antLedig = (Number) object.getValue(12);
    Number leietakernr = (Number) object.getValue(16);
    Number nummerert = (Number) object.getValue(17);
    // These defaults keep the sum below from unboxing null. Example: free 10, reserved null and
    // sold 5 give ANT_PLASSER 15.
    if (leietakernr == null) {
      leietakernr = 1;
    }
    if (antLedig == null) {
      antLedig = 0;
    }
    if (antReservert == null) {
      antReservert = 0;
    }
    if (antSolgt == null) {
      antSolgt = 0;
    }
    // Type 1 sets KINO true and ORDRE_NR 0. KL_INN takes the start time, while KL_UT and TIL_KL
    // both take the end time.
    if (typenr == 1) {
      return String
          .format(
              "insert into xforest (DATO, KL, SAL, TITTEL, FILMNR, ORDRE_NR, ARR_NR, KL_INN, KL_UT, TIL_KL, BILLETTSALG, LEDIG, RESERVERT, BESOK, ANT_PLASSER, KINO, LEIETAKERNR, OPPGJ_STATUS, NUMMERERT)" +
                  " values (date2cla('%s'),time2cla('%s'),'%s',\"%s\",'%s', 0,%d, time2cla('%s'),time2cla('%s'),time2cla('%s'),%d,%d,%d,%d,%d,true,%d,0, %d)",
              dato, TextUtil.formatTime(kl), sal, tittel.trim(), filmNr, arrNr, TextUtil.formatTime(kl), TextUtil.formatTime(ferdig), TextUtil.formatTime(ferdig),
              billettsalg, antLedig, antReservert, antSolgt, antLedig.intValue() + antReservert.intValue() + antSolgt.intValue(), leietakernr, nummerert);
    }
    // Other types set KINO false and write the order number as ORDRE_NR and '0' as FILMNR.
    return String
        .format(
            "insert into xforest (DATO, KL, SAL, TITTEL, ORDRE_NR, FILMNR, ARR_NR, KL_INN, KL_UT, TIL_KL, BILLETTSALG, LEDIG, RESERVERT, BESOK, ANT_PLASSER, KINO, LEIETAKERNR, OPPGJ_STATUS, NUMMERERT)" +
                " values (date2cla('%s'),time2cla('%s'),'%s',\"%s\", '%s','0',%d, time2cla('%s'),time2cla('%s'),time2cla('%s'),%d,%d,%d,%d,%d,false,%d,0, %d)",
            dato, TextUtil.formatTime(kl), sal, tittel.trim(), ordreNr, arrNr, TextUtil.formatTime(kl), TextUtil.formatTime(ferdig), TextUtil.formatTime(ferdig),
            billettsalg, antLedig, antReservert, antSolgt, antLedig.intValue() + antReservert.intValue() + antSolgt.intValue(), leietakernr, nummerert);
  }

  @Override
  public void handle(DefaultDataObject object) throws DatabaseException {
    Date dato = (Date) object.getValue(1);
    Timestamp kl = new Timestamp(((Time) object.getValue(2)).getTime());
    Timestamp ferdig = new Timestamp(((Time) object.getValue(13)).getTime());
    // Indexes 14 and 15 are read even for type 1, which does not write them, so they must be
    // non-null for every row.
    Timestamp inn = new Timestamp(((Time) object.getValue(14)).getTime());
    Timestamp ut = new Timestamp(((Time) object.getValue(15)).getTime());
    int sal = (Integer) object.getValue(3);
    String tittel = (String) object.getValue(4);
    Integer ordreNr = (Integer) object.getValue(5);
    Integer filmNr = (Integer) object.getValue(6);
    int typenr = (Integer) object.getValue(7);
    Number arrNr = (Number) object.getValue(8);
    // Index 9 is used only by the non-film insert. Indexes 16 and 17 are not read, so handle never
    // sets LEIETAKERNR, KINO or NUMMERERT.
    Number billettsalg = (Number) object.getValue(9);
    Number antSolgt = (Number) object.getValue(10);
    Number antReservert = (Number) object.getValue(11);
    Number antLedig = (Number) object.getValue(12);
    if (antLedig == null) {
      antLedig = 0;
    }
    if (antReservert == null) {
      antReservert = 0;
    }
    if (antSolgt == null) {
      antSolgt = 0;
    }
    if (typenr == 1) {
      Database
          .execute(
              "insert into xforest (DATO, KL, SAL, TITTEL, FILMNR, ORDRE_NR, ARR_NR, KL_INN, KL_UT, TIL_KL, BILLETTSALG, LEDIG, RESERVERT, BESOK, ANT_PLASSER)" +
                  " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
              new Object[] { dato, kl, sal, tittel.trim(), filmNr, 0, arrNr, kl, ferdig, ferdig, 1, antLedig, antReservert, antSolgt,
                  antLedig.intValue() + antReservert.intValue() + antSolgt.intValue() });
    }
    else {
      // Other types get the fixed ARR_TYPE 'Kul', their own in and out times, the sale value from
      // index 9, and today's date as START_BILLETTSALG.
      Database
          .execute(
              "insert into xforest (DATO, KL, SAL, TITTEL, ORDRE_NR, ARR_NR, KL_INN, KL_UT, TIL_KL, BILLETTSALG, LEDIG, RESERVERT, BESOK, ANT_PLASSER, ARR_TYPE, START_BILLETTSALG)" +
                  " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?, 'Kul', ?)",
              new Object[] { dato, kl, sal, tittel.trim(), ordreNr, arrNr, inn, ut, ferdig, billettsalg, antLedig, antReservert, antSolgt,
                  antLedig.intValue() + antReservert.intValue() + antSolgt.intValue(), new java.sql.Date(new Date().getTime()) });
    }
  }
}
