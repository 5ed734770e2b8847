/*
 * Shows ticket and receipt search results as HTML and handles the links inside them. The
 * constructor registers five named link actions, and each receives the string arguments carried by
 * the clicked link. Two actions reload data from the database and replace the view through
 * showTickets or showReceipts. These store the list and then render a template file that lives
 * beside this class. The other actions send a refund request by mail, copy a ticket link to the
 * clipboard, or print a receipt's tickets on a background thread. Templates reach the stored lists
 * and the null-safe formatting helpers through the context entry added at the end of the
 * constructor.
 */
package com.dx.ebillett.backend;

import com.dx.common.GuiUtil;
import com.dx.common.SimpleInputDialog;
import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Ebreceipt;
import com.dx.ebillett.models.Ticket;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.gui.HtmlPanel;
import com.dx.gui.LinkListener;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Implements ClipboardOwner only so the link action can pass this panel as the owner of the copied
 * text.
 */
public class SearchEbillettResult extends HtmlPanel implements ClipboardOwner
  {
    /**
     * Set by showReceipts and null until then.
     */
    private List<Ebreceipt> receipts;
    /**
     * Short date and time styles for the default locale; they are used by formatDate and
     * formatTime.
     */
    private DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
    private DateFormat timeFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
    /**
     * Set by showTickets and null until then.
     */
    private List<Ticket> tickets;

    public SearchEbillettResult()
      {
        // Refund action: asks for a reason, then builds a mail text that ends with args[0].
        registerAction("refund", new LinkListener()
          {
            public void activated(String name, String... args)
              {
                SimpleInputDialog dialog = new SimpleInputDialog(GuiUtil.getMainFrame(), "Årsak for refusjon", "Vennligst oppgi årsak til ønsket refusjon");
                String input = dialog.getInput();
                // A cancelled dialog (null) or an empty reason stops here without opening the mail
                // client.
                if(input != null && input.length() > 0)
                {
                  String text = "Følgende billetter ønskes annulert på grunn av " + input + ": " + args[0];
                  // The notice is shown before the mail client opens, and the mail opens after the
                  // user closes the notice.
                  MainFrame.showInfo("<html><body>NB!! Disse " +
                          "billettene vil bli annulert og ugyldiggjort.<" +
                          "/b></body></html>",
                          "Klar for refusjon");
                  try
                  {
                    // A failure to start the mail client arrives as IOException and is shown to
                    // the user; nothing is retried.
                    Util.openMailClient("refund@vendor.example", "Refusjon av billetter", text);
                  }
                  catch (IOException e1)
                  {
                    MainFrame.showError(e1);
                  }
                }
              }

            @Override
            public String getDescription(String[] args)
              {
                return "Send melding om refusjon";
              }
          });

        // Link action: expects three arguments, placed in that order into the three query
        // parameters; fewer than three throws ArrayIndexOutOfBoundsException.
        registerAction("link", new LinkListener()
          {
            public void activated(String name, String... args)
              {
                StringBuffer buffer = new StringBuffer("https://pay.vendor.example/eb_ticket.php?ccbn=");
                buffer.append(args[0]).append("&ssid=").append(args[1]).append("&utref=").append(args[2]);
                String link = buffer.toString();
                // The link replaces the system clipboard contents, with this panel as owner (see
                // lostOwnership).
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(link), SearchEbillettResult.this);
                MainFrame.showInfo("Link til ebillett er lagt på clipboard og kan limes inn i epost", "Link kopiert");
              }

            @Override
            public String getDescription(String[] args)
              {
                return "Kopier link til billett";
              }
          });
        // Show-ticket action: args[0] is a receipt id, and all tickets with a positive antall on
        // that receipt replace the current view.
        registerAction("showticket", new LinkListener()
          {
            public void activated(String name, String... args)
              {
                try
                {
                  // The query runs on the event thread that delivered the click. A non-numeric
                  // args[0] throws NumberFormatException from Long.valueOf, which this catch does
                  // not cover.
                  showTickets(DataObject.load(Ticket.class, "select ixshow.sal as sal, ixshow.tittel as " +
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
                          "where i1.show_id = ixshow.frs_id and i1.price_id = ixshow_prices.price_id and i1.antall > 0 and ebreceipt.id = ?",
                          new Object[] {Long.valueOf(args[0])}));
                }
                catch (DatabaseException e)
                {
                  MainFrame.showError(e);
                }
              }

            @Override
            public String getDescription(String[] args)
              {
                return "Vis billettene i denne transaksjonen";
              }
          });
        // Print action: args[0] is a receipt id; loading, saving and printing run on a new thread
        // so the panel stays responsive.
        registerAction("printtickets", new LinkListener()
          {
            public void activated(String name, String... args)
              {
                new Thread(new Runnable()
                {
                  public void run()
                  {
                    // Shown before the query and disposed in the finally block, so the loading
                    // page closes on success, on an empty result and on any exception.
                    LoadingPage.getInstance().showLoading("Henter billetter");
                    try
                    {
                      List<TicketVar> tickets = DataObject.load(TicketVar.class, "select " +
                              "ixpartner.navn, " +
                              "ixshow_prices.text, " +
                              "ixshow.sal, " +
                              " ixshow.tittel, " +
                              "ixshow.kl, " +
                              "ixshow_tickets.id, " +
                              "ixshow.ferdig_kl, " +
                              "ixshow.dato, " +
                              " ixpartner.billettreklame, " +
                              "ixshow_prices.price, " +
                              "ixshow_tickets.date_time_sold, " +
                              "ixshow_sale.info_bsalg, " +
                              "ixshow_tickets.antall, " +
                              "ixshow_tickets.pay_way, " +
                              "ixshow_tickets.c_no, " +
                              "ixshow_tickets.used, " +
                              "ixshow_tickets.times_printed, " +
                              "ixshow_tickets.p_id, " +
                              "ixshow_tickets.show_id, " +
                              "ixshow_tickets.price_id, " +
                              "ixshow_tickets.status, " +
                              "ixshow.heading, " +
                              "ebreceipt.dato as edato, " +
                              "ixshow_tickets.sete_id, " +
                              "ixshow_tickets.user_id, " +
                              "ixshow_tickets.ticket_id, " +
                              "ixshow_tickets.ref_id, " +
                              "ixshow_tickets.deltaker_navn, " +
                              "ixshow_tickets.deltaker_telefon, " +
                              "ixshow_tickets.deltaker_epost, " +
                              "used_date_time, " +
                              "ixshow_tickets.reservasjon_detail_id, " +
                              "ixshow_tickets.transaksjons_id, " +
                              "ixshow_tickets.row, " +
                              "ixshow_tickets.seat, " +
                              "Sete.description as seat_description, " +
                              "Seatgroup.name as group_name, " +
                              "Sete.number as seat_number, " +
                              "ixshow_prices.mva_tekst, " +
                              "ixshow_prices.mva_belop, " +
                              "ixshow_prices.mva_sats, " +
                              "ixshow_tickets.dato_utgaar, " +
                              "Seksjon.description as saldel, " +
                              "ixshow_tickets.ebreceipt_id, " +
                              "ixshow_tickets.person_id, " +
                              "ixshow.ferdig_dato, " +
                              "ixshow_tickets.purchase_item_id, ixshow_tickets.kasse_nr, ixshow_tickets.used_by, ixshow_tickets.leverandor_id from " +
                              "ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, " +
                              "ixshow_prices, " +
                              "ixpartner, " +
                              "(((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) " +
                              "left join Seatgroup on Sete.group_id = Seatgroup.id) " +
                              "left join Seksjon on Sete.seksjon_id = Seksjon.id) " +
                              "left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id " +
                              "where ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.show_id = " +
                              "ixshow.frs_id and ixshow_tickets.price_id = ixshow_prices.price_id  " +
                              "and ebreceipt_id = ?", new Object[] {Long.valueOf(args[0])});
                      if (tickets.size() > 0)
                      {
                        // Each ticket's print count is updated and saved before printing starts,
                        // so the counts are stored even if printing fails afterwards.
                        for(int i = 0; i < tickets.size(); i++)
                        {
                          TicketVar ticketVar = tickets.get(i);
                          ticketVar.updateTimesPrinted();
                          ticketVar.save();
                        }
                        
                        PrinterManager.getInstance().getPrinter().print(tickets);
                      }
                      else
                        MainFrame.showWarning("Kunne ikke finne noen billetter", "Ingen billetter");
                    }
                    catch (Exception e)
                    {
                      MainFrame.showError(e);
                    }
                    finally
                    {
                      LoadingPage.getInstance().dispose();
                    }
                  }
                }).start();
              }

            @Override
            public String getDescription(String[] args)
              {
                return "Skriv ut disse billettene";
              }
          });
        // Transaction action: args[0] is a receipt id, and the result replaces the view with the
        // receipt list, which normally holds at most one row.
        registerAction("showtransaction", new LinkListener()
          {
            public void activated(String name, String... args)
              {
                try
                {
                  showReceipts(DataObject.load(Ebreceipt.class, "select  * from ebreceipt where id = ?", new Object[] {Long.valueOf(args[0])}));
                }
                catch (DatabaseException e)
                {
                  MainFrame.showError(e);
                }
              }

            @Override
            public String getDescription(String[] args)
              {
                return "Vis transaksjon for denne billetten";
              }
          });
        // Registers this panel in the template context under the name this, which gives templates
        // access to its public methods.
        addContext("this", this);
      }


    public void showReceipts(List<Ebreceipt> receipts)
      {
        // The list is stored before parsing, so it is already in place when the template is
        // rendered.
        this.receipts = receipts;
        showFile("viewreceipts.vlc");
      }

    public Object get(Object value)
      {
        // Turns null into an empty string, so a missing value renders blank instead of as the text
        // null.
        return value == null ? "" : value;
      }

    private void showFile(String file)
      {
        try
        {
          // The template path is the directory from TextUtil.getPath(this) joined to the file name
          // with "/". A read failure is reported to the user and not rethrown.
          parse(TextUtil.getPath(this) + "/" + file);
        }
        catch (IOException e)
        {
          MainFrame.showError(e);
        }
      }

    public void showTickets(List<Ticket> tickets)
      {
        // As in showReceipts, the list is stored before the template is parsed.
        this.tickets = tickets;
        showFile("viewtickets.vlc");
      }

    public List<Ticket> getTickets()
      {
        return tickets;
      }

    public List<Ebreceipt> getReceipts()
      {
        return receipts;
      }

    public String formatDate(Date d)
      {
        // Null dates render as empty text, e.g. an unused ticket with no use time.
        return d == null ? "" : dateFormat.format(d);
      }

    public String formatTime(Date d)
      {
        return d == null ? "" : timeFormat.format(d);
      }


    public String format(Double price)
      {
        // Number formatting is left entirely to TextUtil.format.
        return TextUtil.format(price);
      }

    /**
     * Nothing needs to happen when another program takes over the clipboard.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents)
      {
      }
  }
