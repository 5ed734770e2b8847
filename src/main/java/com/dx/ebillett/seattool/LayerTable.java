/*
 * Two-column table of layer names with a show flag per row: column 0 is an editable checkbox and
 * column 1 the name. Unlike LayerList it does not call the LayeredPanel when a flag or selection
 * changes. The flags and names stay in the names list for callers to query through
 * getSelectedName, getSelectedShowing, getShowing and getName. Selection changes only repaint the
 * table, and new names are added on the event dispatch thread with their flag set.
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

public class LayerTable extends JTable implements ListSelectionListener {
  private ArrayList<Entry> names = new ArrayList<Entry>();
  private LayeredPanel panel;
  private Model model;

  public LayerTable(LayeredPanel panel) {
    this.panel = panel;
    model = new Model();
    setModel(model);
    // Set after setModel, so the columns already created, and the editor installed on column 0
    // below, survive later model events.
    setAutoCreateColumnsFromModel(false);
    TableColumnModel columnModel = getColumnModel();
    columnModel.getColumn(0).setPreferredWidth(10);
    // Only column 0 gets the checkbox editor; the renderer below is the default for all Object
    // cells.
    columnModel.getColumn(0).setCellEditor(new Editor());
    getSelectionModel().addListSelectionListener(this);
    setDefaultRenderer(Object.class, new Renderer());
    setShowGrid(false);
  }

  /**
   * Posted with invokeLater so names and the table change only on the event dispatch thread.
   */
  public void add(final String name) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        model.add(name);
      }
    });
  }

  /**
   * Repaints once the selection settles.
   */
  public void valueChanged(ListSelectionEvent e) {
    if (!e.getValueIsAdjusting()) {
      repaint();
    }
  }

  public String getSelectedName() {
    // getSelectedRow is -1 with no selection, giving null here and false in getSelectedShowing.
    int row = getSelectedRow();
    if (row >= 0) {
      return names.get(row).name;
    }
    return null;
  }

  public boolean getSelectedShowing() {
    int row = getSelectedRow();
    if (row >= 0) {
      return names.get(row).selected;
    }
    return false;
  }

  /**
   * row must be between 0 and getRowCount() - 1, or names.get throws IndexOutOfBoundsException;
   * the same holds for getName.
   */
  public boolean getShowing(int row) {
    return names.get(row).selected;
  }

  public String getName(int row) {
    return names.get(row).name;
  }

  private class Entry {
    String name;
    boolean selected;

    public Entry(String name, boolean selected) {
      this.name = name;
      this.selected = selected;
    }
  }

  private class Editor implements TableCellEditor, ActionListener {
    private JCheckBox checkBox;
    private ArrayList<CellEditorListener> listeners = new ArrayList<CellEditorListener>();

    public Editor() {
      checkBox = new JCheckBox();
      checkBox.addActionListener(this);
      checkBox.setOpaque(true);
      checkBox.setBackground(Color.white);
      checkBox.setHorizontalAlignment(SwingConstants.CENTER);
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      // value is the Boolean from Model.getValueAt for column 0.
      checkBox.setSelected((Boolean)value);
      return checkBox;
    }

    public Object getCellEditorValue() {
      return checkBox.isSelected();
    }

    public boolean isCellEditable(EventObject anEvent) {
      return true;
    }

    public boolean shouldSelectCell(EventObject anEvent) {
      // Clicking the checkbox does not change the row selection.
      return false;
    }

    /**
     * Each listener, normally the JTable, reads getCellEditorValue and writes it back through
     * Model.setValueAt.
     */
    public boolean stopCellEditing() {
      ChangeEvent event = new ChangeEvent(this);
      for(int i = 0; i < listeners.size(); i++) {
        CellEditorListener cellEditorListener = listeners.get(i);
        cellEditorListener.editingStopped(event);
      }
      return true;
    }

    public void cancelCellEditing() {
      ChangeEvent event = new ChangeEvent(this);
      for(int i = 0; i < listeners.size(); i++) {
        CellEditorListener cellEditorListener = listeners.get(i);
        cellEditorListener.editingCanceled(event);
      }
    }

    public void addCellEditorListener(CellEditorListener l) {
      listeners.add(l);
    }

    public void removeCellEditorListener(CellEditorListener l) {
      listeners.remove(l);
    }

    /**
     * A checkbox click commits the edit immediately.
     */
    public void actionPerformed(ActionEvent e) {
      stopCellEditing();
    }
  }

  private class Renderer extends DefaultTableCellRenderer {
    private JCheckBox checkBox;

    public Renderer() {
      checkBox = new JCheckBox();
      checkBox.setOpaque(true);
      setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      // Passing false for hasFocus keeps the focus border off every cell.
      super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
      // Column 0 gets a Boolean from getValueAt and shows it as a checkbox; other columns show the
      // name as text.
      if (column == 0) {
        checkBox.setSelected((Boolean)value);
        return checkBox;
      } else {
        checkBox.setOpaque(true);
        checkBox.setBackground(Color.white);
        checkBox.setHorizontalAlignment(SwingConstants.CENTER);
        setText((String)value);
        return this;
      }
    }
  }
  
  private class Model extends AbstractTableModel {
    public void add(String name) {
      Entry entry = new Entry(name, true);
      names.add(entry);
      int index = names.indexOf(entry);
      fireTableRowsInserted(index, index);
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
      // Only the show flag is editable.
      return columnIndex == 0;
    }

    /**
     * Stores the new flag in memory only; the panel is not told.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      Entry entry = names.get(rowIndex);
      entry.selected = (Boolean)aValue;
      fireTableCellUpdated(rowIndex, columnIndex);
    }

    public int getRowCount() {
      return names.size();
    }

    public int getColumnCount() {
      return 2;
    }

    /**
     * No bounds check: rowIndex must be a valid row.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
      Entry entry = names.get(rowIndex);
      switch (columnIndex) {
        case 0: return entry.selected;
        case 1: return entry.name;
        default: return null;
      }
    }
  }
}
