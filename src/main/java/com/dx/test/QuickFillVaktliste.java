/*
 * Test table for quickly filling in shift rows with a person, function, from and to time and a
 * note. The inner Model shows one blank row after the stored entries. Choosing a person in that
 * row's first column appends a new Entry with default times 12:00 to 20:00, after which the row's
 * other columns become editable. One Editor serves every column: it picks a combo box, time field
 * or text field by column and remembers the column so getCellEditorValue returns the matching
 * value. main initialises the connection before building the table, whose editor creates its combo
 * models from SQL queries.
 */
package com.dx.test;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DefaultApplicationValues;
import com.dx.efestival.model.Function;
import com.dx.efestival.model.Person;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.DXTable;
import com.dx.gui.SearchableCombo;
import com.dx.gui.TimeField;
import com.dx.net.EBConnect;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

public class QuickFillVaktliste extends DXTable {
    /**
     * Sentinel returned for every cell of the blank row; the renderer recognises it by identity,
     * not by equals.
     */
    private static String EMPTY = "";
    private final Model model = new Model();

    public QuickFillVaktliste() {
        setModel(model);
        setDefaultRenderer(Object.class, new Renderer());
        setDefaultEditor(Object.class, new Editor());
        configureColumn(0, "Navn", 150);
        configureColumn(1, "Funksjon", 120);
        configureColumn(2, "Fra", 80);
        configureColumn(3, "Til", 80);
        configureColumn(4, "Notat", 200);

        // Lets the Space key start editing the selected cell through JTable's startEditing action.
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "startEditing");
    }

    public static void main(String[] args) {
        Connection.getInstance().setApplicationValues(new DefaultApplicationValues("QuickFillVaktliste"));
        EBConnect.initialize();
        GuiUtil.createFrame(new JScrollPane(new QuickFillVaktliste()), 800, 600);
    }

    private class Renderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // The identity check skips the blank row's sentinel, and only the two time columns are
            // cast to Date and formatted.
            if (value != null && value != EMPTY) {
                switch (column) {
                    case 2:
                    case 3:
                        setText(TextUtil.formatTime(((Date) value)));
                }
            }
            return this;
        }
    }

    private class Editor implements TableCellEditor, ActionListener {
        private SearchableCombo cmbPerson = new SearchableCombo();
        private SearchableCombo cmbFunction = new SearchableCombo();
        private TimeField dfFrom = new TimeField();
        private TimeField dfTo = new TimeField();
        private JTextField txtNote = new JTextField();
        /**
         * Set in getTableCellEditorComponent and read in getCellEditorValue, so the value returned
         * always belongs to the column last handed out.
         */
        private int editingColumn = 0;
        private ArrayList<CellEditorListener> listeners = new ArrayList<CellEditorListener>();

        private Editor() {
            // Persons are limited to fixed partner and category ids and sorted by first and last
            // name; functions exclude inactive ones.
            cmbPerson.setModel(new DXDataObjectComboModel(Person.class, "select * from person where partner_id = 96 and kategori_id = 5 order by fornavn, etternavn", new Object[0]));
            cmbFunction.setModel(new DXDataObjectComboModel(Function.class, "select * from funksjon where partner_id = 1003 and inaktiv = false order by navn", new Object[0]));
            dfFrom.setAllowNull(true);
            dfTo.setAllowNull(true);

            cmbPerson.addActionListener(this);
            cmbFunction.addActionListener(this);
        }

        /**
         * The combo boxes are cleared on each edit instead of showing the current cell value,
         * while the time and note fields are preloaded.
         */
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            this.editingColumn = column;

            switch(column) {
                case 0:
                    cmbPerson.clearEditor();
                    return cmbPerson;
                case 1:
                    cmbFunction.clearEditor();
                    return cmbFunction;
                case 2:
                    // The Date cast holds because the blank row, whose value is the EMPTY string,
                    // allows editing only column 0.
                    dfFrom.setDate((Date) value);
                    return dfFrom;
                case 3:
                    dfTo.setDate((Date) value);
                    return dfTo;
                // Covers column 4, the note.
                default:
                    txtNote.setText((String) value);
                    return txtNote;
            }
        }

        public void actionPerformed(ActionEvent e) {
            if (cmbPerson.getSelectedItem() != null) {

            }
        }

        public boolean isCellEditable(EventObject anEvent) {
            return true;
        }

        public boolean shouldSelectCell(EventObject anEvent) {
            return true;
        }

        /**
         * Tells every registered listener that editing stopped; JTable then reads
         * getCellEditorValue and passes it to setValueAt. The edit is accepted unconditionally.
         */
        public boolean stopCellEditing() {
            ChangeEvent e = new ChangeEvent(this);
            for (int i = 0; i < listeners.size(); i++) {
                CellEditorListener listener = listeners.get(i);
                listener.editingStopped(e);
            }
            return true;
        }

        public void cancelCellEditing() {
            ChangeEvent e = new ChangeEvent(this);
            for (int i = 0; i < listeners.size(); i++) {
                CellEditorListener listener = listeners.get(i);
                listener.editingCanceled(e);
            }
        }

        public void addCellEditorListener(CellEditorListener l) {
            listeners.add(l);
        }

        public void removeCellEditorListener(CellEditorListener l) {
            listeners.remove(l);
        }

        public Object getCellEditorValue() {
            switch (editingColumn) {
                case 0:
                    return cmbPerson.getSelectedItem();
                case 1:
                    return cmbFunction.getSelectedItem();
                case 2:
                    return dfFrom.getDate();
                case 3:
                    return dfTo.getDate();
                default:
                    return txtNote.getText();
            }
        }
    }

    private class Model extends DXAbstractTableModel<Entry> {

        public int getColumnCount() {
            return 5;
        }

        /**
         * An edit in column 0 of the blank row creates the entry. Both events use data.size()
         * after add, so when add appends one entry they refresh the new entry's row and the blank
         * row now below it.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            if (rowIndex == data.size() && columnIndex == 0) {
                Entry entry = new Entry();
                entry.person = (Person) aValue;
                add(entry);
                fireTableRowsUpdated(data.size(), data.size());
                fireTableRowsUpdated(data.size() - 1, data.size() - 1);
            } else {
                Entry entry = data.get(rowIndex);
                switch (columnIndex) {
                    case 0:
                        entry.person = (Person) aValue;
                        break;
                    case 1:
                        entry.function = (Function) aValue;
                        break;
                    case 2:
                        entry.from = (Date) aValue;
                        break;
                    case 3:
                        entry.to = (Date) aValue;
                        break;
                    case 4:
                        entry.note = (String) aValue;
                        break;
                }
                fireTableRowsUpdated(rowIndex, rowIndex);
            }
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            // The blank row answers EMPTY in every column.
            if (rowIndex == data.size()) {
                return EMPTY;
            } else {
                Entry entry = data.get(rowIndex);
                switch (columnIndex) {
                    case 0:
                        return entry.person;
                    case 1:
                        return entry.function;
                    case 2:
                        return entry.from;
                    case 3:
                        return entry.to;
                    default:
                        return entry.note;
                }
            }
        }

        public int getRowCount() {
            // One extra row for the blank input row after the stored entries.
            return super.getRowCount() + 1;
        }

        /**
         * Stored rows are editable in every column; the blank row only in column 0, so a person
         * must be chosen first.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return rowIndex < data.size() || columnIndex == 0;
        }
    }

    private class Entry {
        Person person;

        Function function;

        /**
         * New entries default to the 12:00 to 20:00 shift, parsed by TextUtil.parseTime.
         */
        Date from = TextUtil.parseTime("12:00");

        Date to = TextUtil.parseTime("20:00");

        String note;
    }
}
