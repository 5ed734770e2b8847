/*
 * Modal dialog that checks one show's seat data for inconsistencies between reservations, sold
 * tickets and per-seat sale status. The constructor runs seven queries in sequence, and each one
 * adds messages per seat id to the errors map through appendError. It then prints the collected
 * messages and hands itself to a SectionOverview as its seat status feeder, so any seat with a
 * message appears as LOCKED. The constructor blocks on the database and drives the loading page,
 * and display is called once it returns.
 */
package com.dx.ebillett.seattool;

import com.dx.common.GuiUtil;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seats.SeatStatus;
import com.dx.ebillett.seats.SeatStatusFeeder;
import com.dx.ebillett.seats.gui.SectionSelectionListener;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class AnalyzeSeats extends JDialog implements SeatStatusFeeder, SectionSelectionListener {
    /**
     * Maps a seat id to every message found for it; one seat can collect several messages, repeats
     * included.
     */
    private HashMap<Long, List<String>> errors;
    private SectionOverview sectionOverview;

    public AnalyzeSeats(final Show show) throws DatabaseException, SQLException {
        super(GuiUtil.getMainFrame(), "Analysere seter/billetter/reservasjoner", true);
        errors = new HashMap<Long, List<String>>();

        // Tooltips are turned off on this overview by always returning null.
        sectionOverview = new SectionOverview(this, false) {
            public String getToolTipText(MouseEvent event) {
                return null;
            }
        };

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(sectionOverview, BorderLayout.CENTER);

        try {
            boolean dobbel;
            ResultSet result;
            Long showID = show.getShowID();

            LoadingPage.getInstance().showLoading("Sjekker dobble reservasjoner");
            // Counts the active reservation rows per seat for the show, largest count first.
            result = Database.query("select count(*) as antall, seat_id from reservasjon_detaljer " +
                    "where show_id = ? " +
                    "and not dropped and not cleared and deleted is null and brukt is null " +
                    "group by seat_id  order by antall desc", new Object[]{ showID });
            // Rows come sorted by count in descending order, so the loop stops at the first count
            // of 1 or less. Counts 3, 2, 1 give errors for the first two rows and stop at the
            // third; running out of rows also ends the loop and releases the result.
            dobbel = true;
            while (dobbel) {
                dobbel = dobbel && result.next();
                if (dobbel && result.getLong(1) > 1) {
                    appendError(result.getLong(2), String.format("Reservert %d ganger", result.getLong(1)));
                }
                else {
                    dobbel = false;
                    Database.release(result);
                }
            }

            LoadingPage.getInstance().setText("Sjekker dobble salg");
            result = Database.query("select count(*) as antall, sete_id, Seatgroup.name, concat('Sete ', Sete.number)  " +
                    "from ixshow_tickets, Seatgroup, Sete where show_id = ? and antall > 0 and status is null " +
                    "\nand ixshow_tickets.sete_id = Sete.id and Sete.group_id = Seatgroup.id " +
                    "group by sete_id order by antall desc ", new Object[] { showID });

            // Stops early the same way for sold tickets: the first row with a count of 1 or less
            // ends the loop, since no later row has a larger count.
            for (dobbel = result.next(); dobbel; dobbel = dobbel && result.next()) {
                if (result.getLong(1) > 1) {
                    appendError(result.getLong(2), String.format("Solgt %d ganger", result.getLong(1)));
                }
                else {
                    dobbel = false;
                    Database.release(result);
                }
            }

            LoadingPage.getInstance().setText("Sjekker solgt + reservert");
            // Joins sold tickets to active reservations on seat id. Each matching pair is one row,
            // so a seat sold once and reserved twice gets two messages.
            result = Database.query("select ixshow_tickets.sete_id from ixshow_tickets, reservasjon_detaljer " +
                    "where ixshow_tickets.show_id = ? and reservasjon_detaljer.show_id = ? " +
                    "\nand status is null and antall > 0 and not cleared and not dropped and deleted is " +
                    "null and brukt is null and ixshow_tickets.sete_id = reservasjon_detaljer.seat_id",
                    new Object[] { showID, showID });
            while (result.next()) {
                appendError(result.getLong(1), "Både solgt og reservert");
            }

            LoadingPage.getInstance().setText("Sjekker setestatus på reservasjoner");
            result = Database.query("select seat_id from reservasjon_detaljer, sete_salg " +
                    "\n where reservasjon_detaljer.show_id = ?" +
                    "\n and reservasjon_detaljer.seat_id = sete_salg.sete_id and reservasjon_detaljer.show_id = sete_salg.show_id and status != 1" +
                    "\n and not dropped and not cleared and deleted is null and brukt is null", new Object[] { showID });
            while (result.next()) {
                appendError(result.getLong(1), "Feil setestatus i forhold til reservasjon");
            }

            LoadingPage.getInstance().setText("Sjekker setestatus på salg");
            result = Database.query("select ixshow_tickets.sete_id from ixshow_tickets, sete_salg " +
                    "\n where ixshow_tickets.show_id = ?" +
                    "\n and ixshow_tickets.sete_id = sete_salg.sete_id and ixshow_tickets.show_id = sete_salg.show_id and sete_salg.status != 3"+
                    "\n and ixshow_tickets.status is null and antall > 0"+
                    "", new Object[] { showID });
            while (result.next()) {
                appendError(result.getLong(1), "Feil setestatus i forhold til salg");
            }

            LoadingPage.getInstance().setText("Sjekker sete/ikke billetter");
            // The left join keeps seat sale rows with status 3, and the null ticket_id filter
            // leaves only those that have no matching ticket.
            result = Database.query("select sete_salg.sete_id, ixshow_tickets.ticket_id from sete_salg left join ixshow_tickets on sete_salg.show_id = ixshow_tickets.show_id and sete_salg.sete_id = ixshow_tickets.sete_id\n" +
                    "where sete_salg.show_id = ?\n" +
                    "and sete_salg.status = 3\n" +
                    "and ixshow_tickets.ticket_id is null", new Object[] {showID});
            while (result.next()) {
                appendError(result.getLong(1), "Feil status for salg");
            }

            LoadingPage.getInstance().setText("Sjekker sete/ikke reservasjon");
            result = Database.query("select reservasjon_detaljer.id, sete_salg.* from sete_salg left join reservasjon_detaljer on sete_salg.show_id = reservasjon_detaljer.show_id and sete_salg.sete_id = reservasjon_detaljer.seat_id\n" +
                    "where sete_salg.show_id = ?\n" +
                    "and sete_salg.status = 1\n" +
                    "and reservasjon_detaljer.id is null", new Object[] {showID});
            while (result.next()) {
                // the first column is always null here, the seat id comes from sete_salg
                appendError(result.getLong("sete_id"), "Feil status for reservasjon");
            }

            // Output order follows the HashMap and is unspecified; each seat's messages follow a
            // separator line.
            Set<Long> ids = errors.keySet();
            Iterator<Long> longIterator = ids.iterator();
            while (longIterator.hasNext()) {
                Long id = longIterator.next();
                List<String> messages = errors.get(id);
                System.out.println("<-------------------------------------------------------------------------->");
                for (int i = 0; i < messages.size(); i++) {
                    String s = messages.get(i);
                    System.out.println(String.format("%d: %s", id, s));
                }
            }

            // The overview is wired up on the event thread after all checks finish, so the errors
            // map is complete by the time getSeatStatus is asked.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    sectionOverview.setFeeder(AnalyzeSeats.this);
                    sectionOverview.select(SectionInternalModel.getInstance().getSalVersjon(show));
                }
            });
        }
        finally {
            // Runs even when a query throws, so the loading page is closed in every case; any
            // exception then propagates to the caller.
            LoadingPage.getInstance().dispose();
        }
    }

    public void display() {
        setSize(800, 600);
        GuiUtil.center(this);
        setVisible(true);
    }

    /**
     * Creates the seat's list on first use; duplicate messages are kept.
     */
    private void appendError(Long seatID, String message) {
        List<String> messages = errors.get(seatID);
        if (messages == null) {
            messages = new ArrayList<String>();
            errors.put(seatID, messages);
        }
        messages.add(message);
    }

    /**
     * Seats with no entry or an empty list show as AVAILABLE, and any message makes them LOCKED.
     * The lookup relies on seat ids matching the ids read by the queries.
     */
    public SeatStatus getSeatStatus(Seat seat) {
        List<String> errors = this.errors.get(seat.getId());
        return errors == null || errors.size() == 0 ? SeatStatus.AVAILABLE : SeatStatus.LOCKED;
    }

    /**
     * Selection and focus changes need no reaction in this dialog.
     */
    public void sectionSelected(SalVersjon currentSal, Section section) {
    }

    public void sectionFocused(SalVersjon currentSal, Section section) {
    }
}
