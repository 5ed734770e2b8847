/*
 * Looks up web-shop receipts from user input and prints their tickets. actionPerformed asks for
 * the input on the calling thread, then queries the database on a background thread while the
 * loading page is shown, and hands any receipts found to a SoldTicketsDialog with HentAction as
 * its action. HentAction prints the chosen tickets and then, through updatePrinted, increments and
 * saves each ticket's print count on another background thread.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.common.SimpleInputDialog;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.SoldTicketAction;
import com.dx.ebillett.SoldTicketsDialog;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Ebreceipt;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.printer.PrinterManager;

import java.awt.event.ActionEvent;
import java.util.List;

/**
 * Retrieves tickets sold through the web shop.
 *
 */
public class HentBillettAction extends GenericAction {

    public HentBillettAction() {
        super("Hent eBillett", "Billett fra web-salg", ImageLoader.loadImageIcon("dx", "kjop.png"),
                "control E");
    }

    public void actionPerformed(ActionEvent e) {
        SimpleInputDialog inputDialog = new SimpleInputDialog(MainFrame
                .getMainFrame(), "Kredittkortnummer", "Oppgi 4 siste siffer i kredittkortnummer eller referansenummer");
        // A null or empty input ends the action without any query.
        final String input = inputDialog.getInput();
        if (input != null && input.length() > 0) {
            // The lookup runs off the calling thread, and the finally block disposes the loading
            // page whatever the outcome.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        LoadingPage.getInstance().showLoading("Henter opp billetter");
                        List<Ebreceipt> receipts = null;
                        // Inputs longer than four characters are first tried as a hexadecimal
                        // receipt id, e.g. "1A2B3" parses to 107187; a non-hex input throws
                        // NumberFormatException, which ends the lookup with an error before the
                        // second query runs.
                        if (input.length() > 4) {
                            receipts = DataObject.load(Ebreceipt.class, "select * from ebreceipt where id = " + Long.valueOf(input, 16));
                        }
                        // Falls back to receipts of this partner with status 23 whose show date is
                        // today or later and whose c_no ends with the input, via a LIKE pattern
                        // with a leading wildcard.
                        if (receipts == null || receipts.size() == 0) {
                            receipts = DataObject.load(Ebreceipt.class,
                                    "select ebreceipt.* from ebreceipt, ixshow where " +
                                            "ebreceipt.t_status = 23 and " + 
                                            "ebreceipt.partner_id = ? and " +
                                            "ebreceipt.frs_id = ixshow.frs_id and " +
                                            "ixshow.dato >= date(now()) and " +
                                            "c_no like ?", Connection.getInstance().getPartner().getPartnerID(), "%" + input);
                        }
                        // A null or empty result, from either query, only shows an info message.
                        if (receipts != null && receipts.size() > 0) {
                            new SoldTicketsDialog(new HentAction(), receipts);
                        } else {
                            MainFrame.showInfo("Ingen billetter", "Ingen billetter funnet");
                        }
                    } catch (DatabaseException e1) {
                        MainFrame.showError(e1.getMessage(), "Feil under henting av billetter", e1);
                    } catch (NumberFormatException e1) {
                        MainFrame.showError(input + " er ikke et gyldig referansenummer", "Ugyldig referansenummer", e1);
                    } finally {
                        LoadingPage.getInstance().dispose();
                    }
                }
            }).start();
        }
    }

    private  class HentAction extends SoldTicketAction {

        public HentAction() {
            super("Skriv ut");
        }

        /**
         * Shows one warning for each ticket printed before, then prints, and updates print counts
         * only if print returns without throwing, since an exception leaves doIt before
         * updatePrinted.
         */
        public void doIt(List<TicketVar> tickets) throws Exception {
            //Show any warnings
            for (int i = 0; i < tickets.size(); i++) {
                TicketVar ticketVar = tickets.get(i);
                if (ticketVar.getTimesPrinted() > 0){
                    MainFrame.showWarning("Billetter er skrevet ut " + ticketVar.getTimesPrinted() + " tidligere", "Skrevet ut tidligere");
                }
            }

            PrinterManager.getInstance().getPrinter().print(tickets);

            //Update "printed status"
            updatePrinted(tickets);
        }
    }


    /**
     * Runs on its own thread so doIt returns right after printing; a DatabaseException ends the
     * loop, leaving the remaining tickets in the list unsaved.
     */
    private void updatePrinted(final List<TicketVar> tickets){
        new Thread(new Runnable(){
            public void run() {
                LoadingPage.getInstance().showLoading("Oppdaterer database");
                try {
                    for (int i = 0; i < tickets.size(); i++) {
                        TicketVar ticket = tickets.get(i);
                        ticket.updateTimesPrinted();
                        ticket.save();
                    }
                } catch (DatabaseException e) {
                    MainFrame.showError(e.getMessage(), "Feil under oppdatering", e);
                } finally {
                    LoadingPage.getInstance().dispose();
                }
            }
        }).start();
    }
}
