/*
 * Hands out random reservation numbers not already held by an active reservation of the current
 * partner, and passes the latest reservation on to registered listeners. The last reservation and
 * the listener list are static, so every caller in the process shares them. main logs in and
 * prints one number as a standalone check.
 */
package com.dx.ebillett.seats;

import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DefaultApplicationValues;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.models.Reservation;
import com.dx.net.EBConnect;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Random;

public class ReservationUtil {
    private static Random random = new Random();
    private static Reservation reservation;

    private static ArrayList<ReservationListener> listeners = new ArrayList<ReservationListener>();

    /**
     * Draws until a free number turns up: nextInt(9999) yields 0 to 9998 and values up to 99 are
     * skipped, so results fall between 100 and 9998. A number counts as taken only when a row for
     * this partner has brukt and deleted null, cleared and dropped not true, and a show dated
     * after today. synchronized makes callers in this process take turns.
     */
    public synchronized static int getReservationNumber() throws DatabaseException, SQLException {
        while (true) {
            int number = random.nextInt(9999);
            if (number > 99)  {
                int i = Database.count("select count(*) from reservasjon join reservasjon_detaljer on reservasjon.id = reservasjon_detaljer.reservasjon_id join ixshow on reservasjon_detaljer.show_id = ixshow.frs_id where reservasjon.p_id = ? and res_nr = ? \n" +
                        "and brukt is null and deleted is null and (cleared is null or cleared = false) and (dropped is null or dropped = false) and ixshow.dato > curdate()", new Object[] { Connection.getInstance().getPartner().getPartnerID(), number });

                if (i == 0) {
                    return number;
                }
            }
        }
    }

    /**
     * Stores the reservation before notifying, so listeners reading it see the new one; they are
     * called in the order they were added.
     */
    public static void setLastReservation(Reservation reservation) {
        ReservationUtil.reservation = reservation;
        for (int i = 0; i < listeners.size(); i++) {
            ReservationListener reservationListener = listeners.get(i);
            reservationListener.newReservation(ReservationUtil.reservation);
        }
    }

    public static void addListener(ReservationListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(ReservationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Runs silently without a loading page and exits the process when done, whether or not the
     * lookup succeeded.
     */
    public static void main(String[] args) {
        try {
            LoadingPage.setSilent(true);
            Connection.getInstance().setApplicationValues(new DefaultApplicationValues("ReservationUtil"));
            EBConnect.initialize();
            Connection.getInstance().login("USERNAME_PLACEHOLDER","PASSWORD_PLACEHOLDER");
            System.out.println("Trying to get reservation number");
            System.out.println(getReservationNumber());
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.exit(0);
    }
}
