/*
 * Lists the ticket categories of the show selected in a show table, with price, shopping-basket
 * quantity and line total, and lets the user edit the quantity by typing. Selecting a show reloads
 * the model's categories, and selecting a partner in the combo clears them. Digit and delete keys
 * change the basket quantity of the selected row through a single pump, so updates apply in
 * keystroke order off the event thread. Cells are drawn from the basket and the transaction
 * manager on each repaint, and turn red when a show is oversold or a quantity is below its
 * category minimum.
 */
package com.dx.ebillett.gui;

import com.dx.common.GuiUtil;
import com.dx.common.ThreadPump;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.CategoryModel;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.TransactionManager;
import com.dx.ebillett.seats.ShoppingBasket;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

public class CategoryTable extends JTable implements FocusListener, PartnerSelectionListener {
    private CategoryModel model;
    private ShowTable showTable;
    /**
     * Formats the price and total columns with at most two decimals; the renderer adds the ,-
     * suffix.
     */
    private NumberFormat numberFormat = NumberFormat.getNumberInstance();
    // Runs typed quantity updates one at a time, in keystroke order.
    private final ThreadPump updater = new ThreadPump();


    public CategoryTable(PartnerCombo combo, ShowTable showTable) {
        numberFormat.setMaximumFractionDigits(2);
        this.showTable = showTable;
        setOpaque(true);
        setBackground(Color.white);
        model = new CategoryModel();
        getTableHeader().setOpaque(false);
        setModel(model);
        addFocusListener(this);
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Columns are configured once below by index, so they must not be rebuilt from the model.
        setAutoCreateColumnsFromModel(false);
        TableColumnModel columnModel = getColumnModel();
        combo.addPartnerSelectionListener(this);
        columnModel.getColumn(0).setHeaderValue("Kategori");
        columnModel.getColumn(0).setPreferredWidth(100);

        columnModel.getColumn(1).setHeaderValue("Pris");
        columnModel.getColumn(1).setPreferredWidth(60);

        columnModel.getColumn(2).setHeaderValue("Antall");
        columnModel.getColumn(2).setPreferredWidth(60);

        columnModel.getColumn(3).setHeaderValue("Total");
        columnModel.getColumn(3).setPreferredWidth(60);

        setDefaultRenderer(Object.class, new Renderer());

        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);


        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                int row = getSelectedRow();
                // Editing is skipped when no row is selected or when the row's show reports
                // isKladd.
                if (row < 0 || InternalModel.getInstance().getShow(model.getEntry(row)).isKladd()) return;
                final Category entry = model.getEntry(row);
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_DELETE:
                    case KeyEvent.VK_BACK_SPACE:
                        // For example, 12 becomes "1", and 7 becomes "", which is stored as 0.
                        // The basket update runs on the updater, after the earlier keystrokes',
                        // so the keystroke does not block the event thread. Failures are shown
                        // to the user.
                        updater.run(new Runnable() {
                            public void run() {
                                try {
                                    String s = String.valueOf(ShoppingBasket.getInstance().getAntall(entry));
                                    String antall = s.substring(0, s.length() - 1);
                                    ShoppingBasket.getInstance().update(entry, antall.length() > 0 ? Integer.valueOf(antall).intValue() : 0, true);
                                } catch (Exception e1) {
                                    GuiUtil.showError(e1);
                                }
                            }
                        });
                        break;
                    case KeyEvent.VK_0:
                    case KeyEvent.VK_1:
                    case KeyEvent.VK_2:
                    case KeyEvent.VK_3:
                    case KeyEvent.VK_4:
                    case KeyEvent.VK_5:
                    case KeyEvent.VK_6:
                    case KeyEvent.VK_7:
                    case KeyEvent.VK_8:
                    case KeyEvent.VK_9:
                    case KeyEvent.VK_NUMPAD0:
                    case KeyEvent.VK_NUMPAD1:
                    case KeyEvent.VK_NUMPAD2:
                    case KeyEvent.VK_NUMPAD3:
                    case KeyEvent.VK_NUMPAD4:
                    case KeyEvent.VK_NUMPAD5:
                    case KeyEvent.VK_NUMPAD6:
                    case KeyEvent.VK_NUMPAD7:
                    case KeyEvent.VK_NUMPAD8:
                    case KeyEvent.VK_NUMPAD9:
                        // The key's character is captured now, on the event thread, for the pumped
                        // update to append.
                        final char digit = e.getKeyChar();
                        updater.run(new Runnable() {
                            public void run() {
                                try {
                                    String current = String.valueOf(ShoppingBasket.getInstance().getAntall(entry));
                                    // Appends the digit to the current quantity's decimal text and
                                    // allows at most four digits. For example, 0 with 5 gives
                                    // "05", stored as 5; 123 with 5 gives 1235; at 1235 any
                                    // further digit is ignored.
                                    if (current.length() < 4) {
                                        ShoppingBasket.getInstance().update(entry, Integer.valueOf(current + digit).intValue(), true);
                                    }
                                } catch (Exception e1) {
                                    GuiUtil.showError(e1);
                                }
                            }
                        });
                        break;
                }
            }
        });

        // Ignores intermediate selection events while the selection is adjusting, and keeps the
        // old categories when the selection becomes empty.
        showTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    Show show = CategoryTable.this.showTable.getSelectedShow();
                    if (show != null) {
                        List<Category> categories = InternalModel.getInstance().getCategories(show, false);
                        model.setData(show, categories);
                    }
                }
            }
        });


        setBorder(null);
    }


    public void focusGained(FocusEvent e) {
        // Gaining focus selects the first row if none is selected, then repaints the selected row
        // so its focus-dependent colours change; focusLost repaints it again.
        if (getSelectedRow() < 0 && model.getRowCount() > 0) {
            getSelectionModel().setSelectionInterval(0, 0);
        }
        int selectedRow = getSelectedRow();
        if (selectedRow >= 0) model.fireTableRowsUpdated(selectedRow, selectedRow);
    }

    public void focusLost(FocusEvent e) {
        int selectedRow = getSelectedRow();
        if (selectedRow >= 0) model.fireTableRowsUpdated(selectedRow, selectedRow);
    }

    public void partnerSelected(PartnerSelectionEvent event) {
        // A new partner clears the listed categories until a show is selected again.
        model.clear();

    }

    private class Renderer extends DefaultTableCellRenderer {
        private Color orig;

        public Renderer() {
            orig = getForeground();
        }

        public Component getTableCellRendererComponent(JTable table, Object v, boolean isSelected, boolean hasFocus, int row, int column) {
            Object value = null;
            // The cell value is cast to Category whatever the column; the text shown is derived
            // per column from it and from the basket quantity.
            Category category = (Category) v;
            int antall = ShoppingBasket.getInstance().getAntall(category);

            switch (column) {
                case 0:
                    int minimum = category.getMinimum();
                    if (minimum > 0) {
                        // A category with minimum 2 shows as its text followed by " (2)".
                        value = category.getTekst() + " (" + minimum + ")";
                    } else {
                        value = category.getTekst();
                    }
                    break;
                case 1:
                    value = category.getPrice();
                    break;
                case 2:
                    value = antall;
                    break;
                case 3:
                    // Line total; for example, price 150 with quantity 3 gives 450, shown as
                    // 450,-.
                    value = category.getPrice() * antall;
                    break;
            }
            // Only the quantity cell shows the selection, drawn as a focus border instead of a
            // highlight; other cells never show focus.
            if (column == 2) {
                hasFocus = isSelected;
                isSelected = false;
            } else {
                hasFocus = false;
            }
            if (column == 1 || column == 3) {
                value = numberFormat.format(value) + ",-";
            }

            Show show = InternalModel.getInstance().getShow(category);
            // Red marks a row with tickets when the show has fewer free seats than the transaction
            // holds for it. It also marks a quantity above zero but under the category minimum,
            // for example 1 with a minimum of 2.
            if (antall > 0 && show.getLedig() < TransactionManager.getInstance().getTotalTickets(show)) {
                setForeground(Color.red);
            } else if (antall > 0 && antall < category.getMinimum()) {
                setForeground(Color.red);
            } else {
                setForeground(orig);
            }

            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Only selected cells paint a background, darkened while the table has focus;
            // unselected cells let the white table background show through.
            setOpaque(isSelected);
            if (table.hasFocus()) {
                setBackground(getBackground().darker());
            }
            setHorizontalAlignment(column == 0 ? SwingConstants.LEFT : SwingConstants.RIGHT);


            return this;
        }
    }
}
