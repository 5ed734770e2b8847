/*
 * Swing table showing the tickets of one e-receipt in ten columns. select clears the rows on the
 * calling thread and starts a background thread that queries the receipt's tickets. The loaded
 * rows are posted back through the event queue, and a generation counter keeps results from older
 * selections out of the table. updateTimesPrinted also runs its change on the event queue and
 * refreshes every row whose ticket id matches. The renderer right-aligns the price and reprint
 * columns.
 */
package com.dx.ebillett.seats;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Ebreceipt;
import com.dx.ebillett.models.Ticket;
import com.dx.ebillett.models.TicketVar;
import com.dx.gui.DXTable;

import java.awt.Component;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class EbreceiptTicketsTable extends DXTable {
    /**
     * Holds the ticket rows; both public methods of the table only forward to it.
     */
    private Model model = new Model();

    public EbreceiptTicketsTable() {
        setModel(model);

        // Column indices 0 to 9 must match the cases in Model.getValueAt and the indices 2 and 6
        // tested in Renderer.
        configureColumn(0, "BillettID", 120);
        configureColumn(1, "Kategori", 120);
        configureColumn(2, "Pris", 50);
        configureColumn(3, "Seksjon", 120);
        configureColumn(4, "Rad", 80);
        configureColumn(5, "Sete", 80);
        configureColumn(6, "Reprint", 40);
        configureColumn(7, "Annullert", 80);
        configureColumn(8, "Av", 80);
        configureColumn(9, "Brukt", 80);

        setRenderer(new Renderer());
    }

    /**
     * Passing null clears the table without starting a load.
     */
    public void select(Ebreceipt ebreceipt) {
        model.select(ebreceipt);
    }

    /**
     * The update is queued with invokeLater, so the rows change only once the event thread runs
     * it.
     */
    public void updateTimesPrinted(final TicketVar printable) {
        model.updateTimesPrinted(printable);
    }

    private class Renderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                       int row, int column) {

            // The super call applies text and the selection and focus colours. Alignment is set on
            // every call because one renderer instance paints all cells, and a setting left from
            // the previous cell would otherwise carry over.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // price and reprint count are right-aligned, everything else left-aligned
            setHorizontalAlignment(column != 2 && column != 6 ? LEFT : RIGHT);

            return this;
        }
    }

    private class Model extends AbstractTableModel {
        private ArrayList<Ticket> data = new ArrayList<Ticket>();
        /**
         * Short date and short time in the default locale, used for the annulled column 7 and the
         * used column 9.
         */
        private DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        /**
         * Raised by each select call, and each load captures the value. A load whose captured
         * value no longer equals this field was overtaken by a later selection.
         */
        private int generation;

        @Override
        public int getRowCount() {
            return data.size();
        }

        @Override
        public int getColumnCount() {
            // Must stay equal to the ten columns configured in the constructor.
            return 10;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            Ticket ticket = data.get(rowIndex);

            switch (columnIndex) {
                case 0:
                    return TextUtil.format(ticket.getBID(), '0', 9);                    
                case 1:
                    return ticket.getKategori();
                case 2:
                    return ticket.getPrice();
                case 3:
                    return "";
                case 4:
                    return ticket.getRad();
                case 5:
                    return ticket.getSete();
                case 6: {
                    int printed = ticket.getTimesPrinted();
                    // A count of 0 shows as a blank cell; a count of 2 shows 2.
                    return printed > 0 ? printed : "";
                }
                case 7: {
                    Date annulled = ticket.getAnnuledDateTime();

                    return annulled != null ? dateFormat.format(annulled) + "" : "";
                }
                case 8: {
                    return ticket.getAnnulledBy();
                }
                // Covers column 9, the time the ticket was used, blank when getUsedDateTime is
                // null.
                default: {
                    Date used = ticket.getUsedDateTime();

                    return used != null ? dateFormat.format(used) + "" : "";
                }
            }
        }

        public void select(final Ebreceipt ebreceipt) {
            // The counter is raised before the clear, so any load still queued from an earlier
            // selection fails its generation check.
            final int gen = ++generation;
            int size = data.size();

            // The guard avoids firing a delete for an empty range. With 3 rows, rows 0 to 2 are
            // reported deleted.
            if (size > 0) {
                data.clear();
                fireTableRowsDeleted(0, size - 1);
            }

            if (ebreceipt != null) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // Loads the receipt's ticket rows with antall > 0, newest id first.
                            // The self-join to i2 through ref_id supplies the annulment time and
                            // annulling user. Each user name is first and last name from
                            // dxweb.user when a matching user exists, otherwise the ixusers
                            // username.
                            final List<Ticket> list = DataObject.load(Ticket.class, "select ixshow.sal as sal," +
                                    " ixshow.tittel as tittel, ixshow.heading as partner," +
                                    " Sete.number as sete, Sete.id as seat_id, Sete.description as sdesc," +
                                    " i1.status, ixshow.salversjon_id, Seatgroup.name as gruppe," +
                                    " if(dxweb_user_1.id is null, ixusers.username, concat(dxweb_user_1.firstname, ' ', dxweb_user_1.lastname)) as user," +
                                    " if(dxweb_user_2.id is null, ixusers2.username, concat(dxweb_user_2.firstname, ' ', dxweb_user_2.lastname)) as annulled_by," +
                                    " i1.date_time_sold as solgt, ixshow.dato as dato," +
                                    " reservasjon.res_nr, ixshow.kl as kl, ebreceipt.id as ebreceiptid," +
                                    " i1.antall as antall, ixshow_prices.text as kategori, i1.times_printed as times_printed," +
                                    " i1.price, i1.id, i1.ticket_id as bid, i1.c_no as cc, ebreceipt.mailadr as epost," +
                                    " i1.used as used, i1.used_date_time as used_date_time, i2.date_time_sold as annulled_date_time," +
                                    " i1.used_by as used_by, i1.person_id from" +
                                    " (((((((ixshow_tickets i1 left join ebreceipt on i1.ebreceipt_id = ebreceipt.id)" +
                                    " left join ixusers on i1.user_id = ixusers.user_id)" +
                                    " left join Sete on i1.sete_id = Sete.id)" +
                                    " left join Seatgroup on Sete.group_id = Seatgroup.id)" +
                                    " left join ixshow_tickets i2 on i1.ref_id = i2.id)" +
                                    " left join ixusers as ixusers2 on i2.user_id = ixusers2.user_id)" +
                                    " left join reservasjon_detaljer on i1.reservasjon_detail_id = reservasjon_detaljer.id)" +
                                    " left join reservasjon on reservasjon_detaljer.reservasjon_id = reservasjon.id" +
                                    " left join dxweb.user dxweb_user_1 on i1.user_id = dxweb_user_1.id" +
                                    " left join dxweb.user dxweb_user_2 on i2.user_id = dxweb_user_2.id," +
                                    " ixshow, ixshow_prices where i1.show_id = ixshow.frs_id" +
                                    " and i1.price_id = ixshow_prices.price_id and i1.antall > 0" +
                                    " and i1.ebreceipt_id = ? order by i1.id desc", ebreceipt.getId());

                            // An empty result posts nothing, so the table stays as select left it,
                            // cleared.
                            if (list.size() > 0) {
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        // Only the load of the latest selection may fill the
                                        // rows; older loads are dropped.
                                        if (gen != generation) {
                                            return;
                                        }
                                        // Clears again in case the rows were filled since
                                        // select() cleared them.
                                        int size = data.size();

                                        if (size > 0) {
                                            data.clear();
                                            fireTableRowsDeleted(0, size - 1);
                                        }
                                        // Rows go in query order, so row 0 holds the highest
                                        // ticket id.
                                        data.addAll(list);
                                        fireTableRowsInserted(0, data.size() - 1);
                                    }
                                });
                            }
                        } catch (DatabaseException e) {
                            // A failed load adds no rows and reports the error through
                            // GuiUtil.showError.
                            GuiUtil.showError(e);
                        }
                    }
                }).start();
            }
        }

        public void updateTimesPrinted(final TicketVar printable) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // The loop does not stop at the first match, so every row with the printable's
                    // id is updated and repainted.
                    for (int i = 0; i < data.size(); i++) {
                        Ticket ticket = data.get(i);

                        if (ticket.getID() == printable.getID()) {
                            ticket.updateTimesPrinted();
                            fireTableRowsUpdated(i, i);
                        }
                    }
                }
            });
        }
    }
}
