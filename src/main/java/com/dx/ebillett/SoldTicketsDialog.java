/*
 * Modal dialog that lists a customer's receipts on the left. Picking one loads that receipt's
 * tickets from the database into the table on the right, and the chosen tickets are handed to a
 * SoldTicketAction. The flow runs from a receipt selection to select, which clears the ticket
 * model and runs the query in a RunnableDialog. The model is filled on the event thread, and
 * selectValidRows then preselects all rows when none is used or annulled. The static
 * getCreditCardTickets finds tickets by the trailing digits of a card number.
 */
package com.dx.ebillett;

import com.dx.common.GuiUtil;
import com.dx.common.SimpleInputDialog;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.SecureObject;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Ebreceipt;
import com.dx.ebillett.models.TicketVar;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SplitLayout;
import com.dx.gui.StripedScrollPane;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listens to selection changes of its own ticket table and to clicks on its own action button; the
 * SecureObject methods return fixed values.
 */
public class SoldTicketsDialog extends JDialog implements ListSelectionListener, SecureObject, ActionListener {

    private DXTable table;
    private JButton btnDoIt;
    private SoldTicketAction action;
    /**
     * Row i of table is read as model.get(i) in getSelectedTickets and valueChanged, with no
     * view-to-model index conversion.
     */
    private Model model;
    private DXTable receiptTable;
    private EbreceiptModel receiptModel;

    /**
     * Builds both tables, wires their listeners and then shows itself; because the dialog is
     * modal, setVisible(true) blocks, so the constructor returns only after the dialog has been
     * disposed.
     */
    public SoldTicketsDialog(SoldTicketAction action, List<Ebreceipt> receipts) throws HeadlessException {
        super(MainFrame.getMainFrame(), "Kjøpte billetter", true);
        table = new DXTable() {

            // Enter is dropped before JTable's own key handling, so it does not move the selection
            // to the next row.
            protected void processKeyEvent(KeyEvent e) {
                if (e.getKeyCode() != KeyEvent.VK_ENTER && e.getKeyChar() != '\n')
                    super.processKeyEvent(e);
            }
        };
        this.action = action;
        model = new Model();
        table.setModel(model);
        // These column indexes must line up with the switch in Model.getValueAt.
        table.configureColumn(0, "ID", 60);
        table.configureColumn(1, "Tittel", 120);
        table.configureColumn(2, "Kategori", 120);
        table.configureColumn(3, "Status", 60);
        table.configureColumn(4, "utref", 120);
        table.configureColumn(5, "ccvn", 120);
        getRootPane().setDefaultButton(btnDoIt);
        table.getSelectionModel().addListSelectionListener(this);
        // Any subset of tickets may be selected; valueChanged rechecks every selected row so that
        // the button is enabled only for valid tickets.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        Container contentPane = getContentPane();
        JPanel centerPanel = new JPanel(new SplitLayout(true, 0.4f));
        centerPanel.add(new StripedScrollPane(table), "RIGHT");

        receiptModel = new EbreceiptModel();
        receiptModel.addAll(receipts);
        receiptTable = new DXTable(receiptModel);
        receiptTable.configureColumn(0, "Kjøpt", 60);
        receiptTable.configureColumn(1, "KL", 60);
        receiptTable.configureColumn(2, "Arrangement", 200);
        receiptTable.configureColumn(3, "#", 40);
        receiptTable.configureColumn(4, "CCVN", 100);
        receiptTable.configureColumn(5, "Epost", 200);
        receiptTable.configureColumn(6, "Mobil", 120);
        receiptTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                // Waits until the selection settles so that select runs once per change; each new
                // receipt clears and reloads the ticket table.
                if (!e.getValueIsAdjusting()) select(receiptModel.get(receiptTable.getSelectedRow()));
            }
        });
        centerPanel.add(new StripedScrollPane(receiptTable), "LEFT");

        contentPane.setLayout(new BorderLayout());
        contentPane.add(centerPanel, BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton btnLukk = new JButton("Lukk");
        btnLukk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }

        });
        buttonPanel.add(btnLukk);
        // The button text comes from the action, so the same dialog serves any SoldTicketAction.
        btnDoIt = new JButton(action.getName());
        btnDoIt.setEnabled(false);
        btnDoIt.addActionListener(this);
        buttonPanel.add(btnDoIt);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        setSize(900, 600);
        GuiUtil.centerOn(this, MainFrame.getMainFrame());
        btnDoIt.setEnabled(false);
        setVisible(true);
    }

    /**
     * Replaces the ticket table's contents with the tickets of receipt. The model is cleared
     * first, so a null receipt leaves the table empty. Loaded rows are passed to the model only
     * through invokeLater, so model changes happen on the event dispatch thread, and
     * selectValidRows follows right after to set the selection and the button state.
     */
    private void select(final Ebreceipt receipt) {
        model.clear();
        if (receipt != null) {
            new RunnableDialog(this, "Henter", "Henter billetter", new RunnableTask() {
                public void run() {
                    try {
                        // Joins each ticket with its show, price and partner, and uses left joins
                        // for the optional sale info, seat, seat group, section and receipt; only
                        // tickets of the given receipt id are returned, with the same column list
                        // as getCreditCardTickets.
                        final List<TicketVar> tickets = DataObject
                                .load(TicketVar.class,
                                        "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  ixpartner.billettreklame, ixshow_prices.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, "
                                                + "ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, ixshow_tickets.user_id, "
                                                + "ixshow_tickets.ticket_id, ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, "
                                                + "ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, "
                                                + "ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, ixshow_tickets.kasse_nr, ixshow_tickets.used_by, ixshow_tickets.leverandor_id "
                                                + "from ixshow left join "
                                                + "ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id "
                                                + "where ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.show_id = ixshow.frs_id and ixshow_tickets.price_id = ixshow_prices.price_id  "
                                                + "and ixshow_tickets.ebreceipt_id = ?",
                                        new Object[]{receipt.getId()});
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                model.addAll(buildEntries(tickets));
                                selectValidRows();
                            }
                        });
                    } catch (DatabaseException e) {
                        // The model was cleared before loading, so after an error the ticket table
                        // stays empty.
                        GuiUtil.showError(e);
                    }
                }
            }, true);
        }
    }

    /**
     * Reacts only to an unconsumed Enter of type KEY_TYPED, so one keystroke, which also yields
     * pressed and released events, runs the action once, and nothing happens while the button is
     * disabled. Unlike the button, this path leaves the dialog open.
     */
    protected void processKeyEvent(final KeyEvent e) {
        if (!e.isConsumed() && (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyChar() == '\n')) {
            if (e.getID() == KeyEvent.KEY_TYPED) {
                if (btnDoIt.isEnabled()) doIt();
            }
        }
    }
    
    private void doIt() {
        try {
            // Errors thrown by the action are shown through GuiUtil.showError and the dialog stays
            // open.
            action.doIt(getSelectedTickets());
        } catch (Exception e) {
            GuiUtil.showError(e);
        }
    }

    /**
     * Clears the selection, then selects every row only if each entry passes Entry.isValid. For
     * example, with three tickets where the second is used, the loop breaks at i = 1, nothing is
     * selected and the button is disabled.
     */
    private void selectValidRows() {
        table.clearSelection();
        int index = 0;
        boolean validRows = true;
        for (int i = 0; i < model.getRowCount(); i++) {
            Entry entry = model.get(i);
            if (!entry.isValid()) {
                validRows = false;
                break;
            }
        }
        if (validRows) table.getSelectionModel().addSelectionInterval(0, model.getRowCount()-1);
        btnDoIt.setEnabled(validRows);
    }

    /**
     * Returns the tickets of the selected rows in ascending row order, or an empty list when
     * nothing is selected.
     */
    private ArrayList<TicketVar> getSelectedTickets() {
        ArrayList<TicketVar> tickets = new ArrayList<TicketVar>();
        int[] rows = table.getSelectedRows();
        for (int i = 0; i < rows.length; i++)
            tickets.add(model.get(rows[i]).ticket);
        return tickets;
    }

    private TicketVar getSelectedTicket() {
        return model.get(table.getSelectedRow()).ticket;
    }

    /**
     * Wraps each loaded ticket in an Entry, keeping the order returned by the query.
     */
    private List<Entry> buildEntries(List<TicketVar> tickets) {
        ArrayList<Entry> entries = new ArrayList<Entry>();
        for (int i = 0; i < tickets.size(); i++) {
            TicketVar ticket = tickets.get(i);
            entries.add(new Entry(ticket));
        }
        return entries;
    }

    /**
     * Recomputes the button state for the current selection: it is enabled first, then disabled at
     * the first selected row that is used or annulled. For example, with rows {0, 2} selected and
     * row 2 annulled, the button ends up disabled.
     */
    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
            btnDoIt.setEnabled(true);
            int[] rows = table.getSelectedRows();
            for (int i = 0; i < rows.length; i++) {
                int row = rows[i];
                if (!model.get(row).isValid()) {
                    btnDoIt.setEnabled(false);
                    return;
                }
            }
        }
    }

    public int getAuthorizationLevel() {
        return 3;
    }

    /** @see com.dx.ebillett.connection.SecureObject#getDescription() */
    public String getDescription() {
        return "Slipp inn";
    }

    /**
     * Handler of the action button: it runs the action on the selected tickets and disposes the
     * dialog in finally, so the dialog closes whether the action succeeded or threw; an error is
     * reported with this dialog as parent.
     */
    public void actionPerformed(ActionEvent e) {
        try {
            action.doIt(getSelectedTickets());
        } catch (Exception ex) {
            MainFrame.showError(SoldTicketsDialog.this, ex.getMessage(), "Feil oppstod", ex);
        } finally {
            dispose();
        }
    }
    
    /**
     * Loads the current partner's tickets whose card number ends with ccPrefix, because the LIKE
     * pattern is "%" followed by the prefix; a non-null constraint is appended as-is after the
     * last condition. If every match shares one card number, the list is returned unchanged. If
     * card numbers differ, the user is asked for leading digits and only numbers starting with
     * them are kept; null is returned when the input is null or empty.
     */
    public static List<TicketVar> getCreditCardTickets(String ccPrefix, String constraint) throws DatabaseException {
        List<TicketVar> soldTickets = DataObject.load(TicketVar.class,
                "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  ixpartner.billettreklame, ixshow_prices.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, "
                        + "ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, ixshow_tickets.user_id, "
                        + "ixshow_tickets.ticket_id, ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, "
                        + "ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, "
                        + "ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, ixshow_tickets.kasse_nr, ixshow_tickets.used_by, ixshow_tickets.leverandor_id "
                        + "from ixshow left join "
                        + "ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id "
                        + "where ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.show_id = ixshow.frs_id and ixshow_tickets.price_id = ixshow_prices.price_id "
                        + "and ixshow.p_id = ? and ixshow_tickets.c_no like ?"
                        + (constraint != null ? constraint : ""),
                new Object[]{Connection.getInstance().getPartner().getPartnerID(), "%" + ccPrefix});
        if (soldTickets.size() > 0) {
            // The first ticket's card number is the reference; one differing number is enough to
            // ask for leading digits.
            String c_no = soldTickets.get(0).getCreditCardNumber();
            boolean difference = false;
            for (int i = 0; i < soldTickets.size(); i++) {
                TicketVar ticketVar = soldTickets.get(i);
                if (!ticketVar.getCreditCardNumber().equals(c_no)) {
                    difference = true;
                    break;
                }
            }
            if (difference) {
                SimpleInputDialog firstDigitInput = new SimpleInputDialog(MainFrame.getMainFrame(), "Flere match",
                        "Sifrene matcher flere ulike kredittkort. Oppgi 6 første siffer");
                String firstDigits = firstDigitInput.getInput();
                if (firstDigits == null || firstDigits.length() == 0) {
                    return null;
                } else {
                    // Any number of entered digits is used as the prefix, and the result may be
                    // empty when no card number starts with them.
                    ArrayList<TicketVar> washed = new ArrayList<TicketVar>();
                    for (int i = 0; i < soldTickets.size(); i++) {
                        if (soldTickets.get(i).getCreditCardNumber().startsWith(firstDigits)) washed.add(soldTickets.get(i));
                    }
                    // The same list object is refilled and returned instead of the filtered copy.
                    soldTickets.clear();
                    soldTickets.addAll(washed);
                    return soldTickets;
                }
            } else {
                return soldTickets;
            }
        } else {
            // With no match, a six-character prefix is retried once with its last four characters,
            // e.g. "123456" becomes "3456"; the retry has length 4, so it does not recurse again,
            // and any other length returns the empty list.
            if (ccPrefix.length() == 6) return getCreditCardTickets(ccPrefix.substring(2), constraint);
        }
        return soldTickets;
    }

    /**
     * Ticket row with the show title and category copied out of the ticket when it is created.
     */
    private static class Entry {
        String show;
        String category;
        TicketVar ticket;

        public Entry(TicketVar ticket) {
            this.ticket = ticket;
            this.show = ticket.getShow();
            this.category = ticket.getKategori();
        }

        /**
         * Example: show "Konsert", 2 tickets, category "Voksen" and 1 print give "Konsert, 2
         * Voksen (reprint 1 " followed by TextUtil.multi("gang", 1) and ")"; with no prints the
         * bracket part is left out.
         */
        public String toString() {
            int timesPrinted = ticket.getTimesPrinted();
            return show + ", " + ticket.getAntall() + " " + category + (timesPrinted > 0 ? " (reprint " + timesPrinted+" "+TextUtil.multi("gang", timesPrinted)+")" : "");
        }

        /**
         * Only tickets that are neither used nor annulled count as valid, and only those can
         * enable the action button.
         */
        public boolean isValid() {
            return !ticket.isUsed() && !ticket.isAnnulled();
        }
    }

    /**
     * Six columns, matching the ticket table's configured columns 0 to 5; the default branch
     * serves column 5, the card number.
     */
    private class Model extends DXAbstractTableModel<Entry> {
        public int getColumnCount() {
            return 6;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            Entry entry = data.get(rowIndex);
            switch(columnIndex) {
                case 0: return TextUtil.format(entry.ticket.getBillettID(), '0', 9);
                case 1: return entry.show;
                case 2: return entry.category;
                // "Brukt" wins when a ticket is both used and annulled.
                case 3: return entry.ticket.isUsed() ? "Brukt" : entry.ticket.isAnnulled() ? "Annullert" : "";
                case 4: return entry.ticket.getEbreceiptID();
                default: return entry.ticket.getCreditCardNumber();
            }
        }
    }

    /**
     * Seven columns, matching the receipt table's configured columns 0 to 6; the default branch
     * serves column 6, the mobile number.
     */
    private class EbreceiptModel extends DXAbstractTableModel<Ebreceipt> {
        public int getColumnCount() {
            return 7;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            Ebreceipt receipt = data.get(rowIndex);
            switch (columnIndex) {
            case 0: return TextUtil.formatDate(receipt.getDato());
            case 1: return TextUtil.formatTime(receipt.getTidspunkt());
            case 2: return receipt.getShow();
            case 3: return receipt.getAntall();
            case 4: return receipt.getCc();
            case 5: return receipt.getMailAddr();
            default: return receipt.getMobileNumber();
            }
        }
    }
}
