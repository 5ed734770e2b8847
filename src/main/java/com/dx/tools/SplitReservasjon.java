/*
 * Splits seat reservations in hall 6 wherever a reserved run of seats covers a position that is
 * blank in the hall's row layout. handle ignores its argument and works in passes. Each pass
 * reloads every xresdet row for hall 6, asks getSplit for the first blank seat inside each
 * reservation, inserts a new reservation at the next non-blank seat found by getNextSeat, and
 * shrinks the original to the seats before the blank. Row layouts come from xforpl through getSal,
 * which caches them in a static map keyed by hall, date and time. Passes repeat until one finds
 * nothing to split.
 */
package com.dx.tools;

import com.dx.common.Key;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Element;

public class SplitReservasjon implements Handler {

    /**
     * Shared by all instances and never cleared, so a layout loaded once is reused for the life of
     * the JVM; only successful lookups are stored.
     */
    private static HashMap<Key, DefaultDataObject> salForPlan = new HashMap();

    private long maxID = 240713;

    public static void main(String[] args) throws Exception {
    }

    @Override public String getSqlString(DefaultDataObject object) {
        return null;
    }

    /**
     * Returns the seat number of the first blank layout position among seats sete to sete +
     * ANT_RES - 1. It returns -1 when there is none, or when rad or sete is 0. Layout characters
     * are indexed from 0, so seat n is charAt(n - 1).
     */
    public int getSplit(DefaultDataObject object) throws DatabaseException {
        Date dato = (Date)object.getValue("DATO");
        Date kl = new java.sql.Timestamp(((Time)object.getValue("KL")).getTime());

        // The layout is looked up before the rad/sete check, so a reservation without a matching
        // plan throws even where it would otherwise be skipped.
        DefaultDataObject sal = getSal(6, dato, kl);

        if (sal == null) {
            throw new DatabaseException(String.format("Finner ikke sal for %s %s", dato.toString(), kl.toString()));
        }

        int rad = (Integer)object.getValue("RAD");
        int sete = (Integer)object.getValue("SETE");

        if (sete == 0 || rad == 0) {
            return -1;
        }

        // The layout column is named RADEN$ followed by the row number; a reservation reaching
        // past the end of that string makes charAt throw StringIndexOutOfBoundsException in the
        // loop below.
        String raden = (String)sal.getValue("RADEN$" + rad);

        if (raden.length() == 0) {
            throw new RuntimeException(String.format("Raden er tom for rad %d, sete %d i sal %d, %s kl %s", rad, sete, 6, dato.toString(), kl.toString()));
        }
        int theSeatNumber = 0;

        // First seat in the reservation that is blank in the row layout
        int antall = ((Number)object.getValue("ANT_RES")).intValue();
        // Example: sete 3, ANT_RES 4 and layout 'XXXX XXX' check positions 2, 3, 4 and 5; position
        // 4 is blank, so seat 5 is returned.
        for (int i = sete; i < sete + antall; i++) {
            if (raden.charAt(i - 1) == ' ') {
                System.out.println(String.format("Split for %d %d %d (%s)", rad, sete, antall, dato.toString()));
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the first non-blank seat after the given seat, searching up to that seat + ANT_RES -
     * 1, or -1 if there is none. In the example, getNextSeat(object, 5) checks seats 6 to 8, finds
     * 'X' at seat 6 and returns 6.
     */
    private int getNextSeat(DefaultDataObject object, int sete) throws DatabaseException {
        Date dato = (Date)object.getValue("DATO");
        Date kl = new java.sql.Timestamp(((Time)object.getValue("KL")).getTime());

        DefaultDataObject sal = getSal(6, dato, kl);

        // Unlike getSplit, which throws, a missing plan here ends the process with status 1.
        if (sal == null) {
            System.out.println(String.format("Finner ikke sal for %s %s", dato.toString(), kl.toString()));
            System.exit(1);
        }

        Object rad = object.getValue("RAD");

        String raden = (String)sal.getValue("RADEN$" + rad);

        if (raden.length() == 0) {
            throw new RuntimeException(String.format("Raden er tom for rad %d, sete %d i sal %d, %s kl %s", rad, sete, 6, dato.toString(), kl.toString()));
        }

        int theSeatNumber = 0;

        int antall = ((Number)object.getValue("ANT_RES")).intValue();
        for (int i = sete + 1; i < sete + antall; i++) {
            if (raden.charAt(i - 1) != ' ') {
                return i;
            }
        }

        return -1;
    }

    /**
     * An empty query result makes list.get(0) throw, and that becomes a null return; nothing is
     * cached then, so the same plan is queried again next time.
     */
    private static DefaultDataObject getSal(int salNr, Date dato, Date kl) throws DatabaseException {
        Key key = new Key(new Object[]{salNr, dato, kl});
        DefaultDataObject sal = salForPlan.get(key);
        if (sal == null) {
            List<DefaultDataObject> list = DataObject.load(
                DefaultDataObject.class,
                "select * from xforpl where sal = ? and dato = ? and kl = ?",
                new Object[]{salNr, dato, kl}
            );
            try {
                sal = list.get(0);
                salForPlan.put(key, sal);
            } catch (Exception e) {
                return null;
            }

        }

        return sal;
    }

    @Override public void initialize(Element element) {

    }

    @Override public void handle(DefaultDataObject obj) throws DatabaseException {
        // Reload and split until no reservation covers a blank seat
        boolean stillSplitt = true;
        while (stillSplitt) {
            System.out.println("Doing it");
            stillSplitt = false;
            // Reloaded each pass so that rows inserted or shrunk in the previous pass get checked;
            // changes made during a pass are not seen until the next one.
            List<DefaultDataObject> resDets = DataObject.load(
                DefaultDataObject.class,
                "select * from xresdet where sal = 6 order by dato",
                new Object[]{}
            );

            for (int i = 0; i < resDets.size(); i++) {
                DefaultDataObject object = resDets.get(i);
                int split = getSplit(object);
                if (split >= 0) {
                    stillSplitt = true;
                    int sete = (Integer)object.getValue("SETE");
                    int antall = ((Number)object.getValue("ANT_RES")).intValue();
                    // left counts the seats before the blank and right the rest, the blank
                    // included. In the example left = 5 - 3 = 2 and right = 4 - 2 = 2, so a row
                    // with sete 6 and 2 seats is inserted and the original keeps 2. If the first
                    // seat is blank, left is 0 and the original is set to 0 seats.
                    int left = split - sete;
                    int right = antall - left;
                    int nextSete = getNextSeat(object, split);

                    // The new row is inserted before the original row is shrunk.
                    // The new nr appends the digit 1 to the old one, so 1234 becomes 12341.
                    // Repeated splits keep appending, and Integer.valueOf throws once the value
                    // exceeds int range.
                    if (nextSete >= 0) {
                        Database.execute(
                                "insert into xresdet (nr, kunde_id, dato, kl, sal, rad, sete, ant_pl, ant_hent, ant_res, dato_res, kl_res, hentefrist) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                                new Object[]{Integer.valueOf(object.getValue("NR").toString() + "1"), object.getValue("KUNDE_ID"), object.getValue("DATO"), object.getValue("KL"), object.getValue("SAL"), object.getValue("RAD"), nextSete, right, 0, right, object.getValue("DATO_RES"), object.getValue("KL_RES"), object.getValue("HENTEFRIST")}
                        );
                    }

                    // ANT_RES and ANT_PL are both set to left, and the original row is matched by
                    // its nr.
                    Database.execute(
                            "update xresdet set ANT_RES = ?, ANT_PL = ? where nr = ?",
                            new Object[]{left, left, object.getValue("NR")}
                    );

                    System.out.println(String.format("--- Splitter, opprinnelig %d plasser. Splittes i %d + %d. Neste reservasjon starter på %d", antall, left, right, nextSete));
                }
            }

        }
    }

}
