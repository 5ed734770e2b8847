/*
 * Two-column table listing the layers of a LayeredPanel: column 0 is a visibility checkbox and
 * column 1 the layer name. Row data lives in the entries list, which the model, renderer and
 * editor all read by row index. Selecting a row calls panel.show with that name. Ticking the
 * checkbox flows from the editor through JTable into Model.setValueAt, which calls
 * panel.setVisible. New layers are added on the event dispatch thread and start out visible.
 */
package com.dx.ebillett.seattool;

import com.dx.gui.LayeredPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

public class LayerList extends JTable {
  private ArrayList<Entry> entries = new ArrayList<Entry>();
  private LayeredPanel panel;
  private Model model;

  public LayerList(LayeredPanel panel) {
    this.panel = panel;
    model = new Model();
    setModel(model);
    // Set after setModel, so the two columns already created from the model are kept and later
    // model events do not rebuild them.
    setAutoCreateColumnsFromModel(false);
    TableColumnModel columnModel = getColumnModel();
    // Narrow column for the checkbox.
    columnModel.getColumn(0).setPreferredWidth(20);
    setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    setShowGrid(false);
    setDefaultEditor(Object.class, new Editor());
    setDefaultRenderer(Object.class, new Renderer());
    getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // Ignores intermediate events while a selection drag is in progress.
        if (!e.getValueIsAdjusting()) {
          // When the selection is cleared getSelectedRow is -1, getValueAt returns null, and
          // panel.show is not called.
          Object o = model.getValueAt(getSelectedRow(), 1);
          if (o != null) {
            panel.show((String)o);
          }
        }
      }
    });
  }

  /**
   * Posted with invokeLater so the list and table are changed only on the event dispatch thread,
   * even when called from another thread.
   */
  public void add(final String name) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        model.add(name);
      }
    });
  }

  public Object getSelectedValue() {
    // Returns the selected layer name, or null when no row is selected.
    return model.getValueAt(getSelectedRow(), 1);
  }

  private class Entry {
    String name;
    boolean selected;

    public Entry(String name) {
      selected = true;
      this.name = name;
    }
  }

  /**
   * Column 0 shows a checkbox reflecting the entry's flag, read from entries rather than from
   * value; column 1 uses the default label with the name.
   */
  private class Renderer extends DefaultTableCellRenderer {
    private JCheckBox checkBox;

    public Renderer() {
      checkBox = new JCheckBox();
      checkBox.setOpaque(true);
      checkBox.setBackground(Color.white);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      if (column == 0) {
        checkBox.setSelected(entries.get(row).selected);
        return checkBox;
      }
      return this;
    }
  }

  /**
   * A click on the checkbox calls actionPerformed, which ends editing at once. JTable then reads
   * getCellEditorValue and stores it through Model.setValueAt.
   */
  private class Editor implements TableCellEditor, ActionListener {
    private JCheckBox checkBox;
    private ArrayList<CellEditorListener> listeners = new ArrayList<CellEditorListener>();

    public Editor() {
      checkBox = new JCheckBox();
      checkBox.setOpaque(true);
      checkBox.setBackground(Color.white);
      checkBox.addActionListener(this);
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      checkBox.setSelected(entries.get(row).selected);
      return checkBox;
    }

    public Object getCellEditorValue() {
      return checkBox.isSelected();
    }

    public boolean isCellEditable(EventObject anEvent) {
      return true;
    }

    public boolean shouldSelectCell(EventObject anEvent) {
      // Editing the checkbox does not change the row selection.
      return false;
    }

    public boolean stopCellEditing() {
      fireEditingStopped();
      return true;
    }

    private void fireEditingStopped() {
      ChangeEvent event = new ChangeEvent(this);
      for(int i = 0; i < listeners.size(); i++) {
        listeners.get(i).editingStopped(event);
      }
    }

    public void cancelCellEditing() {
      fireEditingCancelled();
    }

    private void fireEditingCancelled() {
      ChangeEvent event = new ChangeEvent(this);
      for(int i = 0; i < listeners.size(); i++) {
        listeners.get(i).editingStopped(event);
      }
    }

    public void addCellEditorListener(CellEditorListener l) {
      listeners.add(l);
    }

    public void removeCellEditorListener(CellEditorListener l) {
      listeners.remove(l);
    }

    public void actionPerformed(ActionEvent e) {
      stopCellEditing();
    }
  }
  
  private class Model extends AbstractTableModel {
    public int getSize() {
      return entries.size();
    }

    /**
     * Only the checkbox column is editable.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      return columnIndex == 0;
    }

    public int getRowCount() {
      return entries.size();
    }

    public int getColumnCount() {
      return 2;
    }

    /**
     * Only column 0 changes data; the new flag is pushed to the panel and the row repainted.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      if (columnIndex == 0) {
        Entry e = entries.get(rowIndex);
        e.selected = (Boolean)aValue;
        panel.setVisible(e.name, e.selected);
      }
      fireTableRowsUpdated(rowIndex, rowIndex);
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
      // Out-of-range rows, including -1 for no selection, yield null instead of throwing.
      if (rowIndex < 0 || rowIndex >= entries.size()) {
        return null;
      }
      Entry entry = entries.get(rowIndex);
      switch (columnIndex) {
        case 0: return entry.selected;
        default: return entry.name;
      }
    }

    public void add(String name) {
      Entry entry = new Entry(name);
      entries.add(entry);
      // The new entry is a distinct object just appended, so indexOf returns its last position.
      int index = entries.indexOf(entry);
      fireTableRowsInserted(index, index);
    }
  }
}
