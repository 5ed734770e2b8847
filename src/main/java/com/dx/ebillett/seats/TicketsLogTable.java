/*
 * Shows the tickets of one show in an 18-column Swing table and turns the current selection into
 * Ticket or TicketVar objects. The inner Model starts a background query as soon as it is built.
 * It picks one of two SQL shapes by show.isDxCustomer(), then appends the rows and fires an insert
 * event on the Swing event thread. Changed tickets come back through the DataObjectContainer
 * callbacks, where objectsChanged updates rows in place. getSelectedTicketVars runs a further
 * query on the caller's thread for the full detail of the selected tickets.
 */
package com.dx.ebillett.seats;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.Ticket;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.gui.SearchAndSortTable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Description: Table that lists the tickets of a show
 */
public class TicketsLogTable extends SearchAndSortTable {

    /**
     * Sale and annulment timestamps are split into a short date column and a short time column;
     * the same formats are reused for every row.
     */
    private DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
    private DateFormat timeFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
    /**
     * Used only for the last column, where the time a ticket was used is shown as one combined
     * short date-time.
     */
    private DateFormat dateTimeFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);

    /**
     * Holds the loaded tickets. It is also the object that refresh and release pass to
     * DatabaseWatcher.
     */
    private Model model;
    private Show show;

    public TicketsLogTable(Show show) {
        super();
        // Must be set before the Model is created, because the Model's loader thread reads show
        // for isDxCustomer and the show ID.
        this.show = show;
        model = new Model();
        setModel(model);

        // Column indexes here must line up with the switch in Model.getValueAt. Columns 5 to 7 are
        // seller, sale date and sale time, and columns 8 to 10 are the same three fields for the
        // annulment.
        configureColumn(0, "Rad", 40);
        configureColumn(1, "Sete", 40);
        configureColumn(2, "Seksjon", 60);
        configureColumn(3, "Kat", 70);
        configureColumn(4, "Pris", 40);
        configureColumn(5, "Av", 50);
        configureColumn(6, "Dato", 50);
        configureColumn(7, "Kl", 35);
        configureColumn(8, "Av", 50);
        configureColumn(9, "Dato", 50);
        configureColumn(10, "Kl", 35);
        configureColumn(11, "Billett ID", 65);
        // Narrow untitled column that holds only the "E" marker set when a card number is present.
        configureColumn(12, "", 10);
        configureColumn(13, "Kort", 100);
        configureColumn(14, "Res", 40);
        // Narrow untitled column showing the print count, or blank when the ticket has not been
        // printed.
        configureColumn(15, "", 10);
        configureColumn(16, "epost", 100);
        configureColumn(17, "Brukt", 85);
    }

    /**
     * Each selected view row goes through getOrigRow before indexing the model's data list, so the
     * result follows the model rows and not the on-screen order. The list is empty when nothing is
     * selected.
     */
    public List<Ticket> getSelectedTickets() {
        ArrayList<Ticket> selected = new ArrayList<Ticket>();
        int[] rows = getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            selected.add(model.data.get(getOrigRow(row)));
        }
        return selected;
    }

    /**
     * The reload runs on a new thread so the database call does not block the event thread; a
     * DatabaseException is reported through GuiUtil.showError instead of being thrown to the
     * caller.
     */
    public void refresh() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    DatabaseWatcher.getInstance().reload(model);
                }
                catch (DatabaseException e) {
                    GuiUtil.showError(e);
                }
            }
        }).start();
    }

    /**
     * Hands the same model object used by refresh back to DatabaseWatcher.
     */
    public void release() {
        DatabaseWatcher.getInstance().release(model);
    }

    /**
     * Runs synchronously on the calling thread and can throw DatabaseException. With no selected
     * rows it returns an empty list without querying, which also avoids the invalid SQL "in ()".
     */
    public List<TicketVar> getSelectedTicketVars() throws DatabaseException {
        ArrayList<TicketVar> ticketVars = new ArrayList<TicketVar>();
        List<Ticket> tickets = getSelectedTickets();
        if (tickets.size() > 0) {
            // Builds the id list for the IN clause; for selected ticket IDs 5, 9 and 12 this
            // yields "(5,9,12)", with commas only between entries.
            StringBuffer buf = new StringBuffer("(");
            for (int i = 0; i < tickets.size(); i++) {
                Ticket ticket = tickets.get(i);
                buf.append(ticket.getID());
                if (i < tickets.size() - 1) buf.append(",");
            }
            buf.append(")");

            // Partner, show and price are inner-joined through the where clause. Seat, seat group,
            // section and receipt are left-joined, so tickets without a seat or receipt still come
            // back with nulls in those columns.
            ticketVars.addAll(DataObject.load(TicketVar.class,
                    "select ixpartner.navn, ixshow_prices.text, ixshow.sal, " +
                            " ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato, " +
                            " ixpartner.billettreklame, ixshow_prices.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way," +
                            " ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id," +
                            " ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id," +
                            " ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn," +
                            " ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id," +
                            " ixshow_tickets.transaksjons_id, ixshow_tickets.row, ixshow_tickets.seat," +
                            " Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number," +
                            " ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar," +
                            " Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id," +
                            " ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, ixshow_tickets.kasse_nr, ixshow_tickets.used_by, ixshow_tickets.leverandor_id" +
                            " from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id," +
                            " ixshow_prices, ixpartner, (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id)" +
                            " left join Seatgroup on Sete.group_id = Seatgroup.id)" +
                            " left join Seksjon on Sete.seksjon_id = Seksjon.id)" +
                            " left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id" +
                            " where ixshow_tickets.p_id = ixpartner.partner_id" +
                            " and ixshow_tickets.show_id = ixshow.frs_id" +
                            " and ixshow_tickets.price_id = ixshow_prices.price_id " +
                            " and ixshow_tickets.id in " + buf.toString()));
        }
        return ticketVars;
    }

    /**
     * data is filled once by the loader thread's event-thread callback. After that it is only
     * changed in place by objectsChanged, always on indexes taken from data itself.
     */
    private class Model extends AbstractTableModel implements DataObjectContainer {

        private ArrayList<Ticket> data = new ArrayList<Ticket>();

        public Model() {

            // Loading happens off the event thread. Until the invokeLater below runs, the table
            // reports zero rows.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        List<Ticket> tickets = new ArrayList<Ticket>();
                        // This branch reaches tickets through their ebreceipt row and fills fields
                        // the other branch takes from joins with constants. seat_id is -1, so
                        // getSection returns "", and the row label is built as "Rad " plus the
                        // receipt's row.
                        if (show.isDxCustomer()) {
                            tickets.addAll(DataObject.load(Ticket.class, Model.this,
                                    "select ixshow.sal, ixshow.tittel, ixshow.heading as partner, ixshow_tickets.seat as sete , -1 as seat_id," +
                                            "'Sete' as sdesc, null as status, 0 as salversjon_id, concat('Rad ', ebreceipt.rad) as gruppe, null as user, null as annulled_by," +
                                            " ixshow_tickets.date_time_sold as solgt, ixshow.dato as dato, null as res_nr, ixshow.kl as kl, " +
                                            " ebreceipt.id as ebreceiptid, ixshow_tickets.antall as antall," +
                                            "ixshow_prices.text as kategori,\n" +
                                            "ixshow_tickets.times_printed as times_printed, ixshow_tickets.price, ixshow_tickets.id, ixshow_tickets.ticket_id as bid," +
                                            " ixshow_tickets.c_no as cc, ebreceipt.mailadr as epost, ixshow_tickets.used as used, ixshow_tickets.used_by as used_by," +
                                            " ixshow_tickets.used_date_time as used_date_time, null as annulled_date_time, ixshow_tickets.person_id \n" +
                                            "from ixshow, ixshow_tickets, ixshow_prices, ebreceipt\n" +
                                            "where ixshow.arr_nr = ebreceipt.arr_nr" +
                                            " and ixshow.p_id = ebreceipt.partner_id" +
                                            " and ebreceipt.id = ixshow_tickets.ebreceipt_id" +
                                            " and ixshow_tickets.p_id = ixshow_prices.partner_id" +
                                            " and ixshow_prices.arr_nr_dx = ixshow.arr_nr" +
                                            " and ixshow_tickets.stdprice_id = ixshow_prices.stdprice_id" +
                                            " and ixshow.frs_id = ?" +
                                            " order by ixshow_tickets.date_time_sold desc",
                                    show.getShowID()));
                        }
                        else {
                            // For ordinary shows, the self-join i2 on ref_id supplies the
                            // annulling ticket's time and user. The user name comes from the dxweb
                            // user record when one matches, else from the ixusers username. Only
                            // rows with antall > 0 are listed, ordered by seat ID and then newest
                            // sale first.
                            tickets.addAll(DataObject.load(Ticket.class, Model.this,
                                    "select ixshow.sal as sal, ixshow.tittel as tittel, ixshow.heading as partner, Sete.number as sete," +
                                            " Sete.id as seat_id, Sete.description as sdesc, i1.status, ixshow.salversjon_id, Seatgroup.name as gruppe," +
                                            " if(dxweb_user_1.id is null, ixusers.username, concat(dxweb_user_1.firstname, ' ', dxweb_user_1.lastname)) as user," +
                                            " if(dxweb_user_2.id is null, ixusers2.username, concat(dxweb_user_2.firstname, ' ', dxweb_user_2.lastname)) as annulled_by," +
                                            " i1.date_time_sold as solgt," +
                                            " ixshow.dato as dato, reservasjon.res_nr, ixshow.kl as kl, ebreceipt.id as ebreceiptid, i1.antall as antall," +
                                            " ixshow_prices.text as kategori, i1.times_printed as times_printed, i1.price, i1.id, i1.ticket_id as bid," +
                                            " i1.c_no as cc, ebreceipt.mailadr as epost, i1.used as used, i1.used_date_time as used_date_time," +
                                            " i2.date_time_sold as annulled_date_time, i1.used_by as used_by, i1.person_id " +
                                            "from (((((((ixshow_tickets i1" +
                                            " left join ebreceipt on i1.ebreceipt_id = ebreceipt.id)" +
                                            " left join ixusers on i1.user_id = ixusers.user_id)" +
                                            " left join Sete on i1.sete_id = Sete.id)" +
                                            " left join Seatgroup on Sete.group_id = Seatgroup.id)" +
                                            " left join ixshow_tickets i2 on i1.ref_id = i2.id)" +
                                            " left join ixusers as ixusers2 on i2.user_id = ixusers2.user_id)" +
                                            " left join reservasjon_detaljer on i1.reservasjon_detail_id = reservasjon_detaljer.id)" +
                                            " left join reservasjon on reservasjon_detaljer.reservasjon_id = reservasjon.id" +
                                            " left join dxweb.user dxweb_user_1 on i1.user_id = dxweb_user_1.id" +
                                            " left join dxweb.user dxweb_user_2 on i2.user_id = dxweb_user_2.id, ixshow, ixshow_prices" +
                                            " where i1.show_id = ixshow.frs_id" +
                                            " and i1.price_id = ixshow_prices.price_id" +
                                            " and i1.antall > 0" +
                                            " and ixshow.frs_id = ?" +
                                            " order by Sete.id, i1.date_time_sold desc",
                                    show.getShowID()));
                        }

                        // Rows are added and the insert event fired on the event thread, so Swing
                        // never sees data change while it is painting or counting rows.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                data.addAll(tickets);
                                fireTableRowsInserted(0, data.size() - 1);
                            }
                        });
                    }
                    catch (DatabaseException e) {
                        GuiUtil.showError(e);
                    }
                }
            }).start();
        }

        public int getRowCount() {
            return data.size();
        }

        public int getColumnCount() {
            // Fixed at 18 to match the columns configured in the outer constructor and the cases
            // in getValueAt, including the default case for column 17.
            return 18;
        }

        // The section is only shown when the hall version has more than one section
        public String getSection(Ticket ticket) {
            // Negative seat IDs skip the lookup; rows loaded through the DX-customer query carry
            // -1 and always show an empty section.
            long seatID = ticket.getSeatID();
            if (seatID >= 0) {
                // Walks seat to section to hall version through the shared SectionInternalModel,
                // then counts that version's sections to decide whether the description is worth
                // showing.
                SectionInternalModel internalModel = SectionInternalModel.getInstance();
                Seat seat = internalModel.getSeat(seatID);
                Section section = internalModel.getSection(seat.getSectionID());
                SalVersjon versjon = internalModel.getSalVersjon(section.getSalVersionID());
                if (internalModel.getSections(versjon).size() > 1) {
                    return section.getDescription();
                }
            }
            return "";
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            Ticket ticket = data.get(rowIndex);
            // Read once because both the "E" marker column and the card number column depend on
            // whether it is null or empty.
            String cc = ticket.getCc();

            switch (columnIndex) {
                case 0:
                    return ticket.getRad();
                case 1:
                    return ticket.getSete();
                case 2:
                    return getSection(ticket);
                case 3:
                    return ticket.getKategori();
                case 4:
                    return ticket.getPrice();
                case 5:
                    return ticket.getUser();
                case 6:
                    // Columns 6 and 7 format the same sale timestamp, once as a short date and
                    // once as a short time.
                    return dateFormat.format(ticket.getSolgt());
                case 7:
                    return timeFormat.format(ticket.getSolgt());
                case 8: {
                    String by = ticket.getAnnulledBy();
                    // Tickets that were never annulled have no annulling user, so null and empty
                    // both show as a blank cell.
                    return by == null || by.length() == 0 ? "" : by;
                }
                case 9: {
                    Date dateTime = ticket.getAnnuledDateTime();
                    return dateTime == null ? "" : dateFormat.format(dateTime);
                }
                case 10: {
                    Date annulledTime = ticket.getAnnuledDateTime();
                    return annulledTime == null ? "" : timeFormat.format(annulledTime);
                }
                case 11:
                    return String.valueOf(ticket.getBID());
                case 12:
                    // Flags rows that have a card number; for example cc "1234" gives "E" here and
                    // "1234" in column 13, while null gives two blank cells.
                    return cc == null || cc.length() == 0 ? "" : "E";
                case 13:
                    return cc == null || cc.length() == 0 ? "" : cc;
                case 14:
                    return ticket.getResNr();
                case 15:
                    int timesPrinted = ticket.getTimesPrinted();
                    // Returns the count itself when positive, so a ticket printed twice shows 2,
                    // and a blank string when the count is 0.
                    return timesPrinted > 0 ? timesPrinted : "";
                case 16:
                    return ticket.getEpost();
                // Everything from index 17 up lands here; a ticket that has not been used shows
                // blank instead of a formatted date-time.
                default:
                    Date used = ticket.getUsedDateTime();
                    return used == null ? "" : dateTimeFormat.format(used);
            }
        }

        public void objectsRemoved(List<DataObject> objects) {
        }

        public void objectsAdded(List<DataObject> objects) {
        }

        /**
         * Each changed ticket is matched to the held instance with indexOf, so Ticket equality
         * decides the row. The held object is updated in place rather than replaced, and only that
         * one row is repainted.
         */
        public void objectsChanged(List<DataObject> objects) {
            for (int i = 0; i < objects.size(); i++) {
                Ticket ticket = (Ticket) objects.get(i);
                int index = data.indexOf(ticket);
                data.get(index).update(ticket);
                fireTableRowsUpdated(index, index);
            }
        }
    }
}
