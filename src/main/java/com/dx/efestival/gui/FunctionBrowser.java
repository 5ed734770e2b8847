/*
 * Reference-data browser for Function rows that adds a send-SMS action to the inherited toolbar.
 * The editor, table model, table and toolbar come from ReferenceDataBrowser. A selection listener
 * rebuilds the action's query from the selected functions each time the selection settles, and
 * clears it when nothing is selected. A custom renderer turns the boolean columns 0, 4 and 5 into
 * icons.
 */
package com.dx.efestival.gui;

import com.dx.common.ImageLoader;
import com.dx.db.DatabaseException;
import com.dx.db.Query;
import com.dx.efestival.model.Function;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

public class FunctionBrowser extends ReferenceDataBrowser<Function> {

    private SendSMSAction smsAction = new SendSMSAction();

    public FunctionBrowser() throws DatabaseException {
        super(Function.class, new FunctionEditor(), new FunctionTableModel());

        setRenderer(new Renderer());

        // Adjusting events are skipped, so the query is rebuilt once per finished selection rather
        // than on every drag step.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    if (table.getSelectedRow() >= 0) {
                        smsAction.setQuery(buildQuery());
                    } else {
                        smsAction.setQuery(null);
                    }
                }
            }
        });

        toolbar.add(smsAction);
    }

    /**
     * Builds one placeholder per selected row and maps view rows through getOrigRow, because the
     * view order can differ from the model order. With three rows selected, the clause is
     * "(?,?,?)" bound to those three function IDs, and the query returns each holder's mobil and
     * id, once per matching function.
     */
    private Query buildQuery() {
        int[] rows = table.getSelectedRows();
        StringBuffer placeholders = new StringBuffer("(");
        for (int i = 0; i < rows.length; i++) {
            placeholders.append("?");
            if (i < rows.length - 1) {
                placeholders.append(",");
            }
        }
        placeholders.append(")");
        Long[] ids = new Long[rows.length];
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            ids[i] = model.get(table.getOrigRow(row)).getId();
        }
        return new Query("select person.mobil, person.id from person, person_funksjon where person_funksjon.funksjon_id in " +
                placeholders.toString() + " and person.id = person_funksjon.person_id", ids);
    }

    /**
     * Replaces the inherited delete confirmation text with a warning shown before functions are
     * deleted.
     */
    protected String getDeleteText() {
        return "OBS! Ved sletting av funksjoner som har vært i bruk mister man historikk. Deaktiver i stedet funksjonen. Vil du forsette?";
    }

    /**
     * Columns 0, 4 and 5 must hold Boolean values: true shows the error or check icon, and the
     * text is blanked in either case. Every other column has its icon reset, because the same
     * renderer component is reused for all cells.
     */
    private class Renderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            switch (column) {
                case 0:
                    setIcon(((Boolean) value).booleanValue() ? ImageLoader.loadImageIcon("dx", "error.png") : null);
                    setText("");
                    break;
                case 4:
                    setIcon(((Boolean) value).booleanValue() ? ImageLoader.loadImageIcon("dx", "check.png") : null);
                    setText("");
                    break;
                case 5:
                    setIcon(((Boolean) value).booleanValue() ? ImageLoader.loadImageIcon("dx", "check.png") : null);
                    setText("");
                    break;
                default:
                    setIcon(null);
                    break;
            }
            return this;
        }
    }
}
