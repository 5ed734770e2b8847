/*
 * Handles barcode input from a keyboard-wedge scanner at the door: each scanned number is looked
 * up as a ticket for the partner of the current access token, limited to the shows selected in the
 * ShowContainer, and an unused, valid ticket is marked used and saved. The lookup and all
 * follow-up dialogs run on a new thread for each scan, with the loading page shown while it runs
 * and disposed when the thread ends. A first query matches the ticket_id column; if it finds
 * nothing, a second query drops the last digit and matches the id column. Used or annulled tickets
 * open an error dialog whose link opens a detail search for that ticket.
 */
package com.dx.ebillett.scanner;

import com.dx.common.GuiUtil;
import com.dx.common.Settings;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.SearchEbillettResultDialog;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.TicketVar;
import com.dx.gui.HtmlPanel;
import com.dx.gui.LinkListener;

import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class KeyboardWedgeScannerListener implements WedgeScannerListener {
    /**
     * Source of the selected show and the show list; both are read again inside the worker thread,
     * so the query reflects the selection at the time the lookup runs.
     */
    private ShowContainer showContainer;

    public KeyboardWedgeScannerListener(ShowContainer showContainer) {
        this.showContainer = showContainer;
    }

    /**
     * Entry point for one scanned code. Does nothing when no show is selected; otherwise all
     * database work and dialogs happen on a new thread, so the caller returns at once and several
     * scans can be in progress together.
     */
    public void scan(final String id) {
        // Parsed before the selection check, so a non-numeric scan throws NumberFormatException in
        // the caller and never starts a thread; leading zeros are lost, e.g. "00012345" becomes
        // 12345.
        final long ticketID = Long.valueOf(id);

        if (showContainer.getSelectedShow() != null) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Shown before any query; the finally block at the end disposes it on
                        // every path out of run(), including a DatabaseException.
                        LoadingPage.getInstance().showLoading("Henter billett");
                        StringBuffer showConstraint;
                        String sql = null;

                        // The two branches differ in how the selection limits the query: here the
                        // shows are matched through ixshow.arr_nr using each show's getArrnr(), in
                        // the other branch through ixshow_tickets.show_id.
                        if (showContainer.getSelectedShow().isDxCustomer()) {
                            //dx sal...
                            showConstraint = new StringBuffer("and ixshow.arr_nr in (");

                            List<Show> shows = showContainer.getSelectedShows();

                            // Builds a comma-separated IN list; the comma is skipped after the
                            // last element, so two shows with values 10 and 11 give "and
                            // ixshow.arr_nr in (10,11)".
                            for (int i = 0; i < shows.size(); i++) {
                                Show show = shows.get(i);
                                showConstraint.append(show.getArrnr());
                                if (i < shows.size() - 1) {
                                    showConstraint.append(",");
                                }
                            }

                            showConstraint.append(")");

                            // In this form the ticket must have a receipt row (plain join with
                            // ebreceipt), prices are matched by stdprice_id and the receipt's
                            // arr_nr, and info_bsalg comes back as an empty string since
                            // ixshow_sale is not joined. The IN list is appended as text, while
                            // the partner ID and ticket number fill the two placeholders.
                            sql = "select ixpartner.navn, ixshow_prices.text, ixshow.sal," +
                                    "  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato," +
                                    "  ixpartner.billettreklame, ixshow_prices.price, ixshow_tickets.date_time_sold, " +
                                    "'' as info_bsalg," +
                                    " ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, " +
                                    "ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, " +
                                    "ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, " +
                                    "ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, " +
                                    "ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, " +
                                    "ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, " +
                                    "ixshow_tickets.purchase_item_id, ixshow_tickets.transaksjons_id, ixshow_tickets.row," +
                                    " ixshow_tickets.seat, " +
                                    "Sete.description as seat_description, Seatgroup.name as group_name, " +
                                    "Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, " +
                                    "ixshow_prices.mva_sats, " +
                                    "ixshow_tickets.dato_utgaar, Seksjon.description as saldel, " +
                                    "ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, " +
                                    "ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, ixshow_tickets.kasse_nr, ixshow_tickets.used_by, ixshow_tickets.leverandor_id from ixshow, ixshow_prices, ixpartner, " +
                                    "(((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) " +
                                    "left join Seatgroup on Sete.group_id = Seatgroup.id) " +
                                    "left join Seksjon on Sete.seksjon_id = Seksjon.id) " +
                                    ",ebreceipt where " +
                                    "ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.stdprice_id = ixshow_prices.stdprice_id " +
                                    "and ixshow_prices.arr_nr_dx = ebreceipt.arr_nr " +
                                    "and ixshow_prices.partner_id = ixshow_tickets.p_id " +
                                    "and ebreceipt.arr_nr = ixshow.arr_nr " +
                                    "and ebreceipt.id = ixshow_tickets.ebreceipt_id " +
                                    "and ixshow_tickets.p_id = ixshow.p_id  and ixshow_tickets.p_id = ? and ixshow_tickets.ticket_id = ? " + showConstraint.toString();
                        } else {
                            // Same IN-list construction as above, but over each show's getShowID()
                            // against ixshow_tickets.show_id.
                            showConstraint = new StringBuffer("and ixshow_tickets.show_id in (");

                            List<Show> shows = showContainer.getSelectedShows();

                            for (int i = 0; i < shows.size(); i++) {
                                Show show = shows.get(i);
                                showConstraint.append(show.getShowID());
                                if (i < shows.size() - 1) {
                                    showConstraint.append(",");
                                }
                            }

                            showConstraint.append(")");
                        }

                        // Only set when the branch above left sql null, which is the non-DX
                        // branch. Here receipt and sale rows are left-joined, so a ticket without
                        // a receipt still matches, and prices are joined by price_id.
                        if (sql == null) sql = "select ixpartner.navn, ixshow_prices.text, ixshow.sal," +
                                "  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato," +
                                "  ixpartner.billettreklame, ixshow_prices.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg," +
                                " ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, " +
                                "ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, " +
                                "ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, " +
                                "ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, " +
                                "ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, " +
                                "ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, " +
                                "ixshow_tickets.transaksjons_id, ixshow_tickets.row," +
                                " ixshow_tickets.seat, " +
                                "Sete.description as seat_description, Seatgroup.name as group_name, " +
                                "Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, " +
                                "ixshow_prices.mva_sats, " +
                                "ixshow_tickets.dato_utgaar, Seksjon.description as saldel, " +
                                "ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, " +
                                "ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, ixshow_tickets.kasse_nr, ixshow_tickets.used_by, ixshow_tickets.leverandor_id from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, " +
                                "(((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) " +
                                "left join Seatgroup on Sete.group_id = Seatgroup.id) " +
                                "left join Seksjon on Sete.seksjon_id = Seksjon.id) " +
                                "left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id where " +
                                "ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.show_id = ixshow.frs_id " +
                                "and ixshow_tickets.price_id = ixshow_prices.price_id  and ixshow_tickets.p_id = ? and ixshow_tickets.ticket_id = ? " + showConstraint.toString();

                        // First lookup: the scanned number against ixshow_tickets.ticket_id,
                        // scoped to the partner ID of the current access token; each row becomes a
                        // TicketVar.
                        List<TicketVar> tickets = DataObject.load(TicketVar.class, sql,
                                new Object[]{Long.valueOf(Connection.getInstance().getAccessToken().getPartnerID()), Long.valueOf(ticketID)});

                        // Runs only when the full number matched nothing; the number without its
                        // last digit is then matched against ixshow_tickets.id instead of
                        // ticket_id.
                        if (tickets.size() == 0) {
                            //Prøv uten siste siffer
                            String strTicketId = String.valueOf(ticketID);
                            // Example: a scan of 1234567 gives "123456", which is bound below as
                            // 123456.
                            strTicketId = strTicketId.substring(0, strTicketId.length() - 1);
                            // This retry always uses the left-join query form with the price_id
                            // join, even when the DX branch built the first query; the IN list
                            // built by that branch is still appended.
                            sql = "select ixpartner.navn, ixshow_prices.text, ixshow.sal," +
                                    "  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato," +
                                    "  ixpartner.billettreklame, ixshow_prices.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg," +
                                    " ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, " +
                                    "ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, " +
                                    "ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, " +
                                    "ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, " +
                                    "ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, " +
                                    "ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, " +
                                    "ixshow_tickets.transaksjons_id, ixshow_tickets.row," +
                                    " ixshow_tickets.seat, " +
                                    "Sete.description as seat_description, Seatgroup.name as group_name, " +
                                    "Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, " +
                                    "ixshow_prices.mva_sats, " +
                                    "ixshow_tickets.dato_utgaar, Seksjon.description as saldel, " +
                                    "ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, " +
                                    "ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, ixshow_tickets.kasse_nr, ixshow_tickets.used_by, ixshow_tickets.leverandor_id from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, " +
                                    "(((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) " +
                                    "left join Seatgroup on Sete.group_id = Seatgroup.id) " +
                                    "left join Seksjon on Sete.seksjon_id = Seksjon.id) " +
                                    "left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id where " +
                                    "ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.show_id = ixshow.frs_id " +
                                    "and ixshow_tickets.price_id = ixshow_prices.price_id  and ixshow_tickets.p_id = ? and ixshow_tickets.id = ? " + showConstraint.toString();
                            tickets = DataObject.load(TicketVar.class, sql,
                                    new Object[]{Long.valueOf(Connection.getInstance().getAccessToken().getPartnerID()), Long.valueOf(strTicketId)});
                        }
                        // Empty only if both lookups found nothing; otherwise only the first row
                        // is checked and updated, even when several rows match.
                        if (tickets.size() == 0) {
                            GuiUtil.showError("Kunne ikke finne billett " + ticketID, "Ingen billett");
                        } else {
                            TicketVar ticket = tickets.get(0);
                            // Checks run in order, so a ticket that is both used and annulled is
                            // reported as used. Only this case and the accepted case beep; an
                            // annulled ticket gets the dialog without a beep.
                            if (ticket.isUsed()) {
                                Toolkit.getDefaultToolkit().beep();
                                // ErrorDialog shows a modal dialog from its constructor, so the
                                // worker thread waits here until it is closed, and the loading
                                // page stays up until then.
                                new ErrorDialog("Billett registrert", "Billett " + TextUtil.format(ticketID, '0', 8)
                                        + (ticket.getUsedDateTime() == null ? " er allerede registrert" : " <b>ble registrert brukt " + TextUtil.format(ticket.getUsedDateTime()) + "</b>"), ticket);
                            } else if (ticket.getStatus().equals("A") || ticket.getAntall() < 0) {
                                // Annulled means status "A" or a negative antall; this branch does
                                // not mark the ticket used.
                                new ErrorDialog("Billett annullert", "Billett " + TextUtil.format(ticketID, '0', 8)
                                        + " <b>er annullert</b>", ticket);
                            } else {
                                // Entry is allowed by default and only withdrawn by the
                                // confirmation dialog when fast scanning is off.
                                boolean slippInn = true;

                                // The setting defaults to true, so unless fast-scan is stored as
                                // false a valid ticket is accepted with no prompt.
                                if (!Settings.getInstance().getValueAsBoolean("fast-scan", true)) {
                                    // Any answer other than YES, including closing the dialog,
                                    // leaves the ticket unused.
                                    if (JOptionPane.showConfirmDialog(MainFrame.getMainFrame(), generateText(ticket), "Slipp inn?", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                                        slippInn = false;
                                    }
                                }

                                if (slippInn) {
                                    Toolkit.getDefaultToolkit().beep();
                                    // Marking the ticket used is what sends a later scan of the
                                    // same ticket into the isUsed() branch above.
                                    ticket.setUsed(true);
                                    ticket.save();
                                }
                            }
                        }
                    } catch (DatabaseException e) {
                        // Database failures end the scan with an error dialog; other runtime
                        // exceptions are not caught here, but the finally block still runs.
                        MainFrame.showError(e.getMessage(), "Kunne ikke finne billett", e);
                    } finally {
                        LoadingPage.getInstance().dispose();
                    }
                }
            }).start();
        }
    }

    /**
     * Builds the HTML text of the confirmation prompt; </html> closes both variants, and the
     * printed-count note is added only when timesPrinted is above zero. E.g. antall 2 and
     * timesPrinted 1 give "<html>Fant 2 … til <show><br>MERK: Billetten er skrevet ut 1 …
     * tidligere</html>", with the words in between from TextUtil.multi.
     */
    private String generateText(TicketVar ticket) {
        int timesPrinted = ticket.getTimesPrinted();
        String s = timesPrinted > 0 ? "<br>MERK: " +
                "Billetten er skrevet ut " + timesPrinted + " " + TextUtil.multi("gang",timesPrinted) + " tidligere</html>"
                : "</html>";
        return "<html>Fant " + ticket.getAntall() + " " + TextUtil.multi("billett",ticket.getAntall()) + " til " + ticket.getShow() + s;
    }

    /**
     * Error message with a single OK button whose text sits in an HtmlPanel, so the "details" link
     * can open a search dialog for the ticket on top of this dialog.
     */
    private class ErrorDialog extends JOptionPane {

        public ErrorDialog(String title, String message, final TicketVar ticket) throws HeadlessException {
            setOptions(new Object[]{"OK"});
            setMessageType(ERROR_MESSAGE);

            // The dialog is created before the message is set, so the pack() below is what sizes
            // it to the HTML panel.
            final JDialog dialog = createDialog(GuiUtil.getMainFrame(), title);
            HtmlPanel messagePanel = new HtmlPanel();
            messagePanel.setOpaque(false);
            // The action name registered here must match the href in the text below; clicking it
            // opens SearchEbillettResultDialog for the ticket's getBillettID(), owned by this
            // dialog.
            messagePanel.registerAction("details", new LinkListener() {
                public void activated(String name, String... args) {
                    new SearchEbillettResultDialog(dialog, ticket.getBillettID()).display();
                }

                public String getDescription(String[] args) {
                    return "Se detaljer";
                }
            });
            // The message may already hold HTML such as <b>; it is placed in the body ahead of the
            // fixed link sentence.
            messagePanel.setText(String.format("<html><body>%s. Trykk <a href=\"details\">Her</a> for flere detaljer.", message));
            setMessage(messagePanel);
            dialog.pack();
            GuiUtil.center(dialog);
            // createDialog returns a modal dialog, so this call blocks the constructor until OK is
            // pressed or the dialog is closed.
            dialog.setVisible(true);
        }
    }

}
