/*
 * Action on F3 that asks for a reservation number, loads the newest still-valid reservation for
 * the current partner on a worker thread, and hands it to the shopping basket. It listens to
 * basket and transaction events and stays enabled only while the basket holds no reservation, so a
 * second reservation cannot be loaded on top of one.
 */
package com.dx.ebillett.seats;

import com.dx.common.GenericAction;
import com.dx.common.SimpleInputDialog;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Reservation;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Show;

import java.awt.event.ActionEvent;
import java.util.List;

public class LoadReservationAction extends GenericAction implements ShoppingBasketListener, TransactionListener
{

    public LoadReservationAction()
    {
        super("Reservasjoner", "Hent reservasjoner", null, "F3");
        ShoppingBasket.getInstance().addShoppingBasketListener(this);
        ShoppingBasket.getInstance().addTransactionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        SimpleInputDialog dlg = new SimpleInputDialog(MainFrame.getMainFrame(), "Hent reservasjon",
            "Oppgi reservasjonsnummer");
        // Null when the dialog is cancelled, in which case nothing happens.
        final String input = dlg.getInput();
        if (input != null)
        {
            // The query runs off the event thread; the loading page stays up until the finally
            // block disposes of it, whatever the outcome.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    LoadingPage.getInstance().showLoading("Laster reservasjon");
                    try
                    {
                        // Parsed inside the try so input such as "12a" reaches the
                        // NumberFormatException handler and shows an invalid-number message.
                        long reservationNumber = Long.parseLong(input);
                        // Matches on number and partner, and only where the pickup deadline date
                        // is today or later; descending id order makes get(0) the newest match.
                        List<Reservation> reservations = DataObject
                            .load(Reservation.class,
                                "select * from reservasjon where res_nr = ? and p_id = ? and date(hentefrist) >= date(now()) order by id desc",
                                new Object[]
                                { reservationNumber, Connection.getInstance().getPartner().getPartnerID() });
                        // Both a null and an empty result count as no reservation found.
                        if (reservations == null || reservations.size() == 0)
                        {
                            MainFrame.showInfo("Fant ingen reservasjoner p\u00e5 " + reservationNumber, "Ingen reservasjoner");
                        }
                        else
                        {
                            ShoppingBasket.getInstance().loadReservation(reservations.get(0));
                        }
                    }
                    catch (NumberFormatException ex)
                    {
                        MainFrame.showError("Ugyldig reservasjonsnummer: " + input, "Ugyldig reservasjonsnummer");
                    }
                    catch (DatabaseException ex)
                    {
                        MainFrame.showError(ex);
                    }
                    finally
                    {
                        LoadingPage.getInstance().dispose();
                    }
                }
            }).start();
        }
    }

    @Override
    public void shoppingBasketChanged(Show show, List<Seat> seats)
    {
        // The same enable rule is applied after every basket and transaction event.
        setEnabled(ShoppingBasket.getInstance().getReservation() == null);
    }

    @Override
    public void transactionCompleted(int total)
    {
        setEnabled(ShoppingBasket.getInstance().getReservation() == null);
    }

    @Override
    public void transactionRolledBack()
    {
        setEnabled(ShoppingBasket.getInstance().getReservation() == null);
    }
}
