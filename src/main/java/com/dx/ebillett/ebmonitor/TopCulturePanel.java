/*
 * Shows the five culture events with the most tickets over the last given number of hours in a
 * titled, three-column table, and refreshes that table on a timer. The constructor builds the
 * panel and starts a first load on a new thread. It also starts a repeating Swing timer whose
 * ticks call actionPerformed, which starts another load thread. Each load runs its query off the
 * event thread and then replaces the model's rows on the event thread, so the table only sees data
 * change there.
 */
package com.dx.ebillett.ebmonitor;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class TopCulturePanel extends JPanel implements ActionListener {
    private JTable table;
    private JPanel main;
    private Model model;
    /**
     * Look-back window in hours, bound into the query's INTERVAL -? HOUR parameter on every load.
     */
    private int hours;

    public TopCulturePanel(int hours, int updateMinutes) {
        super(new BorderLayout());
        this.hours = hours;
        // Must run before main is added and before its border is cast to TitledBorder below, since
        // it creates both main and the table.
        $$$setupUI$$$();
        add(main, BorderLayout.CENTER);
        model = new Model();
        new Thread(new Runnable() {
            public void run() {
                model.load();
            }
        }).start();
        // The delay is in milliseconds, so 5 minutes gives 5 * 1000 * 60 = 300000; the timer
        // repeats, and every tick starts a new load thread.
        new Timer(updateMinutes * 1000 * 60, this).start();
        ((TitledBorder) main.getBorder()).setTitle(String.format("Topp 5 kulturarrangement siste %d %s", hours, TextUtil.multi("time", hours)));
        table.setModel(model);
        table.setBorder(null);
        table.setOpaque(false);
        table.setShowGrid(false);
        // Registered for Object, so all three columns use the transparent renderer, which
        // right-aligns only the count column.
        table.setDefaultRenderer(Object.class, new Renderer());
        ((DXTable) table).configureColumn(0, "", 145);
        ((DXTable) table).configureColumn(1, "", 145);
        ((DXTable) table).configureColumn(2, "", 42);
    }

    private void createUIComponents() {
        table = new DXTable();
    }

    private class Renderer extends DefaultTableCellRenderer {
        private Renderer() {
            this.setOpaque(false);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            this.setHorizontalAlignment(column == 2 ? SwingConstants.RIGHT : SwingConstants.LEFT);
            return this;
        }
    }

    private class Model extends DXAbstractTableModel<TopCulture> {
        public int getColumnCount() {
            return 3;
        }

        public int getRowCount() {
            // With no data yet the table still reports five rows, each cell blank, so the panel
            // keeps the height of a full top-five list until the first load finishes.
            return data.size() == 0 ? 5 : super.getRowCount();
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            if (data.size() == 0) return "";
            TopCulture topCulture = data.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return topCulture.getPartner();
                case 1:
                    return topCulture.getTitle();
                default:
                    return topCulture.getNumber();
            }
        }

        public void load() {
            try {
                // Sums ticket counts per partner and title for receipts dated today or yesterday.
                // It keeps receipts whose wait start lies within the last hours hours, whose
                // status is 23, and that have either no film number or one starting with KUL, then
                // keeps the five largest sums.
                final List<TopCulture> topCulture = DataObject.load(TopCulture.class, "select ebreceipt.tittel, ixpartner.navn, sum(ebreceipt.antall) as antall from ixpartner, ebreceipt where (ebreceipt.dato = date(now()) or ebreceipt.dato = date(date_add(now(), INTERVAL -1 DAY))) and ebreceipt.receipt_wait_start_time >= date_add(now(), INTERVAL -? HOUR) and ebreceipt.t_status = 23 and (ebreceipt.filmnummer is null or substring(ebreceipt.filmnummer, 1, 3) = 'KUL') and ebreceipt.partner_id = ixpartner.partner_id group by ebreceipt.partner_id, ebreceipt.tittel order by antall desc limit 5", new Object[]{hours});
                // The query runs on the calling background thread; only the swap of rows is handed
                // to the event thread, where clear followed by addAll replaces the previous list.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        clear();
                        addAll(topCulture);
                    }
                });
            } catch (DatabaseException e) {
                GuiUtil.showError(e);
            }
        }
    }

    public void actionPerformed(ActionEvent e) {
        new Thread(new Runnable() {
            public void run() {
                model.load();
            }
        }).start();
    }

    private void $$$setupUI$$$() {
        createUIComponents();

        main = new JPanel();

        // One column and one row, so the table fills the whole bordered panel.
        main.setLayout(new FormLayout(
            "fill:d:grow",
            "center:d:noGrow"));

        {
            // The border title set here is replaced in the constructor by the hour-specific one.
            main.setBorder(BorderFactory.createTitledBorder(
                    BorderFactory.createEtchedBorder(), "Top 5 kultur",
                    TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        }

        {
            main.add(table, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        }
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return main;
    }

}
