/*
 * Shows a modal dialog with the details of one ticket, looked up by its ticket id. The constructor
 * builds the layout around a SearchEbillettResult panel and starts a background thread that runs
 * the query and hands the rows to showTickets. The caller then calls display, which sizes, centres
 * and shows the dialog. Because the dialog is modal, display blocks until the close button
 * disposes it. The query can finish before or after the dialog appears, and a database error is
 * shown instead of results.
 */
package com.dx.ebillett.backend;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Ticket;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SearchEbillettResultDialog extends JDialog
  {
    /**
     * Renders the ticket rows; it is created empty and filled once the query finishes.
     */
    private SearchEbillettResult result;

    /**
     * billettID is matched against the ticket_id column, not the row id. Only rows with a positive
     * antall are returned.
     */
    public SearchEbillettResultDialog(Dialog parent, final long billettID) throws HeadlessException
      {
        super(parent, "Ebillett detaljer", true);
        Container content = getContentPane();
        content.setLayout(new BorderLayout());
        result = new SearchEbillettResult();
        content.add(new JScrollPane(result), BorderLayout.CENTER);
        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton btnOK = new JButton("Lukk");
        pnlButtons.add(btnOK);
        btnOK.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
              {
                dispose();
              }
          });
        content.add(pnlButtons, BorderLayout.SOUTH);
        // The query runs on its own thread so that constructing the dialog does not wait on the
        // database.
        new Thread(new Runnable()
          {
            public void run()
              {
                try
                {
                  List<Ticket> tickets;
                  tickets = DataObject.load(Ticket.class, "select ixshow.sal as sal, ixshow.tittel as " +
                          "tittel, ixshow.heading as partner, Sete.number as sete, Sete.id as " +
                          "seat_id, Sete.description as sdesc, i1.status, ixshow.salversjon_id, " +
                          "Seatgroup.name as gruppe, if(dxweb_user_1.id is null, ixusers.username, " +
                          "concat(dxweb_user_1.firstname, ' ', dxweb_user_1.lastname)) as user, if(dxweb_user_2.id is null, " +
                          "ixusers2.username, concat(dxweb_user_2.firstname, ' ', dxweb_user_2.lastname)) as annulled_by, " +
                          "i1.date_time_sold as solgt, ixshow.dato as dato, reservasjon.res_nr, " +
                          "ixshow.kl as kl, ebreceipt.id as ebreceiptid, i1.antall as antall, " +
                          "ixshow_prices.text as kategori, i1.times_printed as times_printed, " +
                          "i1.price, i1.id, i1.ticket_id as bid, i1.c_no as cc, ebreceipt.mailadr as " +
                          "epost, i1.used as used, i1.used_date_time as used_date_time, i2.date_time_sold " +
                          "as annulled_date_time, i1.used_by as used_by, i1.person_id " +
                          "from (((((((ixshow_tickets i1 left join ebreceipt on i1.ebreceipt_id = ebreceipt.id) " +
                          "left join ixusers on i1.user_id = ixusers.user_id) " +
                          "left join Sete on i1.sete_id = Sete.id) " +
                          "left join Seatgroup on Sete.group_id = Seatgroup.id) " +
                          "left join ixshow_tickets i2 on i1.ref_id = i2.id) " +
                          "left join ixusers as ixusers2 on i2.user_id = ixusers2.user_id) " +
                          "left join reservasjon_detaljer on i1.reservasjon_detail_id = reservasjon_detaljer.id) " +
                          "left join reservasjon on reservasjon_detaljer.reservasjon_id = reservasjon.id " +
                          "left join dxweb.user dxweb_user_1 on i1.user_id = dxweb_user_1.id " +
                          "left join dxweb.user dxweb_user_2 on i2.user_id = dxweb_user_2.id, " +
                          "ixshow, ixshow_prices " +
                          "where i1.show_id = ixshow.frs_id and i1.price_id = ixshow_prices.price_id and i1.antall > 0 and i1.ticket_id = ?",
                          new Object[] {Long.valueOf(billettID)});
                  // Called from the background thread once the rows are loaded; an id with no
                  // matching rows hands over an empty list.
                  result.showTickets(tickets);
                }
                catch (DatabaseException e)
                {
                  GuiUtil.showError(e);
                }
              }
          }).start();
      }

    /**
     * The size is fixed at 600 by 400 before centring. Because the dialog is modal,
     * setVisible(true) returns only after the dialog is disposed.
     */
    public void display()
      {
        setSize(600, 400);
        GuiUtil.center(this);
        setVisible(true);
      }
  }
