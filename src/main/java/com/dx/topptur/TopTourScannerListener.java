/*
 * Handles ticket codes read by a keyboard-wedge scanner. Each scan runs in a wait dialog and first
 * looks for a ticket of the current partner by its ticket_id. If that fails, the last character is
 * dropped and the rest is matched against the ticket row id within the show currently selected in
 * TopTourShowManager. Tickets that are found are printed as one batch and then flagged as used.
 * Any failure is shown to the user as an error dialog, and the mutex lets only one scan look up
 * and print at a time.
 */
package com.dx.topptur;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.ebillett.scanner.WedgeScannerListener;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.util.List;

public class TopTourScannerListener implements WedgeScannerListener
{
    /**
     * Shared by every scan task; if two scans overlap, the second waits until the first has
     * finished its lookup and printing.
     */
    private final Object mutex = new Object();


    @Override
    public void scan(final String id)
    {
        new RunnableDialog(GuiUtil.getMainFrame(), "Scanner...", "Sjekker billett", new RunnableTask()
        {

            @Override
            public void run()
            {
                synchronized (mutex)
                {
                    try
                    {
                        // Input that is not a plain number, including an empty string, throws
                        // NumberFormatException here and is reported as an invalid id.
                        Long ticketID = Long.valueOf(id);

                        // Joins show, price, partner and ticket rows, with left joins for seat,
                        // seat group, section, receipt and sale info, so tickets without a seat or
                        // receipt still match. The filter is on the partner and the ticket_id
                        // column.
                        List<TicketVar> theTicketList = DataObject.load(
                                TicketVar.class,
                                "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  "
                                        + "ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, "
                                        + "ixshow.dato,  ixpartner.billettreklame, ixshow_prices.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, "
                                        + "ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, "
                                        + "ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, "
                                        + "ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, "
                                        + "ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, "
                                        + "ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, "
                                        + "used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, "
                                        + "ixshow_tickets.row, ixshow_tickets.seat, "
                                        + "Sete.description as seat_description, "
                                        + "Seatgroup.name as group_name, "
                                        + "Sete.number as seat_number, "
                                        + "ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, "
                                        + "ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, "
                                        + "ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, ixshow_tickets.kasse_nr, ixshow_tickets.used_by, ixshow_tickets.leverandor_id "
                                        + "from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, "
                                        + "ixshow_prices, ixpartner, (((ixshow_tickets "
                                        + "left join Sete on ixshow_tickets.sete_id = Sete.id) "
                                        + "left join Seatgroup on Sete.group_id = Seatgroup.id) "
                                        + "left join Seksjon on Sete.seksjon_id = Seksjon.id) "
                                        + "left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id "
                                        + "where ixshow_tickets.p_id = ixpartner.partner_id "
                                        + "and ixshow_tickets.show_id = ixshow.frs_id "
                                        + "and ixshow_tickets.price_id = ixshow_prices.price_id  "
                                        + "and ixshow_tickets.p_id = ? "
                                        + "and ixshow_tickets.ticket_id = ?",
                                new Object[] {Long.valueOf(Connection.getInstance().getPartner().getPartnerID()), ticketID });

                        // A null result and an empty list both count as not found.
                        boolean found = theTicketList != null && theTicketList.size() > 0;
                        
                        if (!found) {
                            // Retry with the last character dropped, matched on the row id within the selected show
                            ticketID = Long.valueOf(id.substring(0, id.length() - 1));
                            // Same column list as the first query, but the match is on the row id
                            // and on the selected show, so the same number in another show is not
                            // picked up.
                            theTicketList = DataObject.load(
                                    TicketVar.class,
                                    "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  "
                                            + "ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, "
                                            + "ixshow.dato,  ixpartner.billettreklame, ixshow_prices.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, "
                                            + "ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, "
                                            + "ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, "
                                            + "ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, "
                                            + "ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, "
                                            + "ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, "
                                            + "used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, "
                                            + "ixshow_tickets.row, ixshow_tickets.seat, "
                                            + "Sete.description as seat_description, "
                                            + "Seatgroup.name as group_name, "
                                            + "Sete.number as seat_number, "
                                            + "ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, "
                                            + "ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, "
                                            + "ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, ixshow_tickets.kasse_nr, ixshow_tickets.used_by, ixshow_tickets.leverandor_id "
                                            + "from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, "
                                            + "ixshow_prices, ixpartner, (((ixshow_tickets "
                                            + "left join Sete on ixshow_tickets.sete_id = Sete.id) "
                                            + "left join Seatgroup on Sete.group_id = Seatgroup.id) "
                                            + "left join Seksjon on Sete.seksjon_id = Seksjon.id) "
                                            + "left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id "
                                            + "where ixshow_tickets.p_id = ixpartner.partner_id "
                                            + "and ixshow_tickets.show_id = ixshow.frs_id "
                                            + "and ixshow_tickets.price_id = ixshow_prices.price_id  "
                                            + "and ixshow_tickets.p_id = ? "
                                            + "and ixshow_tickets.id = ? "
                                            + "and ixshow_tickets.show_id = ?",
                                    new Object[] {Long.valueOf(Connection.getInstance().getPartner().getPartnerID()), ticketID,
                                            TopTourShowManager.getInstance().getSelectedShow().getShowID() });
                            
                            found = theTicketList != null && theTicketList.size() > 0; 
                        }
                        
                        if (!found) {
                            // Only reached when both lookups found nothing.
                            GuiUtil.showError(String.format("Ukjent billett-id '%s'", id), "Ukjent billett-id");
                        }
                        else {
                            // Prints every matching row in one call. If printing throws, the loop
                            // below never runs, so no ticket is flagged as used.
                            final List<TicketVar> toUse = theTicketList;
                                PrinterManager.getInstance().getPrinter().print(toUse);

                                for (int i = 0; i < toUse.size(); i++)
                                {
                                    TicketVar ticketVar = toUse.get(i);
                                    // Flags each printed ticket as used.
                                    ticketVar.setUsed(true);
                                }
                           
                        }
                    }
                    catch (NumberFormatException e)
                    {
                        // Must come before the general Exception catch, since Java rejects a catch
                        // for a subclass placed after its superclass.
                        GuiUtil.showError(String.format("Ugyldig billett-id '%s'", id), "Ugyldig billett-id");
                    }
                    catch (DatabaseException e)
                    {

                        GuiUtil.showError(e);
                    }
                    catch (Exception e)
                    {
                        // Catches everything else from the task, including runtime errors from the
                        // lookups or the printer, and shows it rather than letting it escape the
                        // dialog task.
                        GuiUtil.showError(e);
                    }
                }
            }
        }, true);
    }

}
