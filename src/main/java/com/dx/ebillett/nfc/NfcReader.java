/*
 * Runs a background thread that waits for NFC cards, fetches the ticket ids the reader reports,
 * loads those tickets with a single query, prints them and records the print on each ticket.
 * connect and disconnect flip the shared connected flag that the loop checks before each wait, so
 * a disconnect takes effect only once the current wait returns. connect creates the Reader and
 * starts this thread the first time; later, if the loop has ended, it starts a fresh Thread
 * running the same run method. Any error while reading or printing is shown in a dialog and the
 * loop carries on.
 */
package com.dx.ebillett.nfc;

import com.dx.db.DataObject;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.ebillett.scanner.KeyboardHidScanner;
import com.dx.nfc.Card;
import com.dx.nfc.Reader;

import java.util.List;

public class NfcReader extends Thread implements ConnectionListener {

    private Reader     reader;
    private boolean    connected = false;
    private KeyboardHidScanner scanner;
    /**
     * Starts as this thread and is replaced by a new Thread whenever connect restarts a finished
     * loop.
     */
    private Thread     loop = this;

    public NfcReader(KeyboardHidScanner scanner) {
        super("NfcReader");
        this.scanner = scanner;
    }

    public void run() {

        while (connected) {

            try {
                // Blocks until a card is presented; a null card skips to the next check of
                // connected.
                Card card = reader.waitForCard();

                if (card != null) {
                    long[] tickets = reader.getTicketIDs();
                    if (tickets.length > 0) {
                        try {
                            LoadingPage.getInstance().showLoading("Skriver ut billetter");

                            printTickets(tickets);
                        } finally {
                            LoadingPage.getInstance().dispose();
                        }
                    } else {
                        MainFrame.showError("Kunne ikke finne  billetter", "Ingen billetter");
                    }
                }

            } catch (Throwable t) {
                MainFrame.showError(t.getMessage(), "Feil under lesing", t);
            }

        }
    }

    private void printTickets(long[] ticketIDs) throws Exception {
        // Builds an SQL list, e.g. ids {1, 2, 3} give "(1, 2, 3)"; the caller passes only
        // non-empty arrays.
        StringBuffer constraints = new StringBuffer("(");

        for (int i = 0; i < ticketIDs.length; i++) {
            long ticketID = ticketIDs[i];
            constraints.append(ticketID);

            if (i < ticketIDs.length - 1) constraints.append(", ");
        }
        constraints.append(")");
        List<TicketVar> billetter = DataObject.load(TicketVar.class,
                "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  ixpartner.billettreklame, ixshow_prices.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no,"
                + " ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato,"
                + " ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time,"
                + " ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, ixshow_prices.mva_tekst,"
                + " ixshow_prices.mva_belop, ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, ixshow_tickets.kasse_nr, ixshow_tickets.used_by, ixshow_tickets.leverandor_id"
                + " from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id)"
                + " left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id where ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.show_id = ixshow.frs_id and ixshow_tickets.price_id = ixshow_prices.price_id"
                + "  and ixshow_tickets.id in " + constraints.toString());

        if (billetter.size() > 0) {
            // Every ticket goes to the printer in one call, and only then is each print recorded;
            // if printing throws, no ticket is updated.
            PrinterManager.getInstance().getPrinter().print(billetter);

            for (int i = 0; i < billetter.size(); i++) {
                TicketVar billett = billetter.get(i);
                billett.updateTimesPrinted();
                billett.save();
            }
        } else {
            MainFrame.showError("Kunne ikke finne billetter " + constraints.toString(), "Ingen billetter");
        }
    }

    public void connect() throws Exception {
        // Set before starting so that run's loop condition holds; if the loop is still alive,
        // setting the flag is all this call does.
        connected = true;
        if (reader == null) {
            reader = new Reader(1);
            start();
        } else if (!loop.isAlive()) {
            loop = new Thread(this, "NfcReader");
            loop.start();
        }
    }

    public void disconnect() {
        connected = false;
    }

    public String getDescription() {
        return null;
    }

    public static void main(String[] args) {
        new NfcReader(null);
    }
}
