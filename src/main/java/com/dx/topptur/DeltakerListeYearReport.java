/*
 * HTML report of participants and their tours for one chosen top-tour year. init loads the
 * partner's shows that have registration on and a matching sale row, newest date first. It then
 * opens a modal picker that lists each show by its year. The chosen show supplies the id that
 * generateUrl puts into the report address. Cancelling or a load error makes init return false,
 * and needsSelectShow returns false because the picker replaces the usual show selection.
 */
package com.dx.topptur;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.reports.HtmlReport;
import com.dx.ebillett.util.DXUrl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DeltakerListeYearReport extends HtmlReport {
    private Show show;
    /**
     * A single calendar shared by every Renderer call to pull the year out of a show date, instead
     * of allocating one per cell.
     */
    private GregorianCalendar cal = new GregorianCalendar();

    /**
     * Needs init to have returned true first, since show is null until a choice is made.
     */
    protected String generateUrl() throws MalformedURLException {
        return DXUrl.createUrl(String.format("/ebillett/bot.php?p_id=%d&frs_id=%d", Connection.getInstance().getPartner().getPartnerID(), show.getShowID())).toString();
    }

    /**
     * initialShow is not used; the show comes only from the picker.
     */
    public boolean init(Show initialShow) {
        try {
            // The inner join with ixshow_sale keeps only shows that have a sale row. Ordering by
            // dato desc puts the latest year at the top of the list.
            List<Show> shows = DataObject.load(Show.class, "select * from ixshow, ixshow_sale where p_id = ? and registrering is true " +
            "and ixshow.frs_id = ixshow_sale.ixshow_id order by dato desc", Connection.getInstance().getPartner().getPartnerID());
            Dialog dialog = new Dialog(shows);
            // Blocks until the modal picker closes, then yields the chosen show or null.
            Show show = dialog.display();
            if (show == null) {
                return false;
            }
            this.show = show;
            return true;
        } catch (DatabaseException e) {
            GuiUtil.showError(e);
        }
        return false;
    }

    public String getName() {
        return "Deltakerliste - år";
    }

    public boolean needsSelectShow() {
        return false;
    }

    public int getAuthorizationLevel() {
        return 9;
    }

    public String getDescription() {
        return "Viser deltakerliste med turer";
    }

    private class Renderer extends DefaultListCellRenderer {
        public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus)
        {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // Each list value is a Show, and only the year of its date is drawn, so two shows in
            // the same year look the same in the list.
            cal.setTime(((Show) value).getDato());
            setText(String.valueOf(cal.get(Calendar.YEAR)));
            return this;
        }
    }

    private class Dialog extends JDialog implements ActionListener, ListSelectionListener {
        /**
         * Starts true, so closing the window or pressing Cancel both count as cancelling; only OK
         * clears it.
         */
        private boolean cancelled = true;
        private JButton btnOK = new JButton("OK");
        private JButton btnCancel = new JButton("Avbryt");
        private JList list;

        private Dialog(List<Show> shows) throws HeadlessException {
            super(GuiUtil.getMainFrame(), "Velg år", true);

            Container content = getContentPane();
            content.setLayout(new BorderLayout());
            list = new JList(shows.toArray(new Show[shows.size()]));
            list.setCellRenderer(new Renderer());
            content.add(new JScrollPane(list));
            JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
            pnlButtons.add(btnOK);
            pnlButtons.add(btnCancel);
            content.add(pnlButtons, BorderLayout.SOUTH);

            // OK starts disabled and valueChanged enables it only while an item is selected, so OK
            // cannot be pressed without a selection.
            btnOK.setEnabled(false);
            list.addListSelectionListener(this);
            btnOK.addActionListener(this);
            btnCancel.addActionListener(this);
        }

        public Show display() {
            setSize(300, 200);
            GuiUtil.center(this);
            setVisible(true);

            if (!cancelled) {
                return (Show) list.getSelectedValue();
            }
            return null;
        }

        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == btnOK) {
                cancelled = false;
            }
            dispose();
        }

        public void valueChanged(ListSelectionEvent e) {
            // Adjusting events are skipped, so the button state is updated once per finished
            // selection change.
            if (!e.getValueIsAdjusting()) {
                btnOK.setEnabled(list.getSelectedValue() != null);
            }
        }
    }
}
