/*
 * Shows the rooms (Sal objects) in a three-column table and lets the user rename them, change
 * their count, add new rooms and delete rooms. Column 0 marks which rooms have sections, column 1
 * is the editable name and column 2 is the count. Edits are not written to the Sal objects at
 * once: Model keeps one ChangeEntry per edited Sal holding pending values, and getValueAt shows
 * those over the stored ones. save() copies the pending values into each Sal, writes it to the
 * database and reloads the shared caches. Rows are loaded on the first select(), and the actions
 * from getActions add and delete rows.
 */
package com.dx.ebillett.backend;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.SalCache;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.gui.AbstractChange;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXTable;
import com.dx.gui.DocumentChangeAdapter;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.VerifyInputTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

public class RoomPage extends BasicInfoPage {
    private ArrayList<Action> actions = new ArrayList<Action>();
    private Model model = new Model();
    /**
     * Selecting a cell starts editing it right away and moves keyboard focus into the editor, so
     * the user can type without a double click; this only happens when editCellAt succeeds,
     * meaning the cell is editable.
     */
    private DXTable table = new DXTable(model) {
        @Override
        public void changeSelection(int rowIndex, int columnIndex, boolean toggle,
                                    boolean extend) {
            super.changeSelection(rowIndex, columnIndex, toggle, extend);
            if (editCellAt(rowIndex, columnIndex)) {
                getEditorComponent().requestFocusInWindow();
            }
        }
    };

    /**
     * Kept as a field so save() and Model.delete can end an open edit.
     */
    private Editor editor;

    public RoomPage() {
        this(null);
    }

    public void cleanup() {
    }

    protected RoomPage(BasicInfoBrowser browser) {
        super(browser);
        setLayout(new BorderLayout());
        add(new StripedScrollPane(table));
        // Column 0 has no header and only holds the icon drawn by Renderer.
        table.configureColumn(0, "", 20);
        table.configureColumn(1, "Navn", 200);
        table.configureColumn(2, "Antall", 120);

        table.setDefaultRenderer(Object.class, new Renderer());
        editor = new Editor();
        table.setDefaultEditor(Object.class, editor);
        addChange(model);

        actions.add(new AddAction());
        actions.add(new RemoveAction());
    }

    public List<Action> getActions() {
        return actions;
    }

    public String getName() {
        return "Rom/Saler";
    }

    public String getDescription() {
        return "Håndter rom og saler";
    }

    public void save() throws Exception {
        // Ending an open edit notifies the table's editor listeners, so the table can commit the
        // editor value through setValueAt before model.save reads the pending changes.
        if (table.isEditing()) {
            editor.stopCellEditing();
        }
        model.save();
    }

    public void select() {
        // Loads only while the list is empty, so selecting the page again does not add the same
        // rooms twice.
        if (model.data.size() == 0) {
            model.load();
        }
    }

    /**
     * A single text field edits both editable columns; editingRow and editingColumn record which
     * cell it currently belongs to.
     */
    private class Editor extends VerifyInputTextField implements TableCellEditor {
        private int editingColumn;
        private int editingRow;
        private ArrayList<CellEditorListener> listeners = new ArrayList<CellEditorListener>();

        public Editor() {
            // Every document change is written to the model at once, so the pending ChangeEntry
            // follows the text while it is typed, not only when editing stops.
            getDocument().addDocumentListener(new DocumentChangeAdapter() {
                public void documentChanged(DocumentEvent e) {
                    model.setValueAt(Editor.this.getText(), editingRow, editingColumn);
                }
            });
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // Names are left-aligned and counts right-aligned, matching Renderer.
            setHorizontalAlignment(column == 1 ? JTextField.LEFT : JTextField.RIGHT);
            // The row and column are set before setText, because setText fires the document
            // listener and its value must go to this cell, not to the one edited before.
            editingColumn = column;
            editingRow = row;
            setText(value != null ? value.toString() : "");
            // Deferred to a later event so the whole text is selected after the table has placed
            // the editor.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    selectAll();
                }
            });
            return this;
        }

        /**
         * Column 1 allows at most 20 characters; column 2 allows only text Integer.valueOf can
         * parse, so "42" and "-3" pass while "4a" and the empty string do not.
         */
        protected boolean willAccept(String text) {
            switch (editingColumn) {
                case 1:
                    return text.length() <= 20;

                case 2:
                    try {
                        Integer.valueOf(text);
                        return true;
                    } catch (NumberFormatException e) {
                        return false;
                    }

                default:
                    return true;
            }
        }

        public Object getCellEditorValue() {
            String text = getText();
            switch (editingColumn) {
                case 1:
                    return text;

                case 2:
                    // An empty field becomes 0; any other text is parsed as an Integer.
                    return text.length() == 0 ? 0 : Integer.valueOf(text);

                default:
                    return "";
            }
        }

        public boolean isCellEditable(EventObject anEvent) {
            return true;
        }

        public boolean shouldSelectCell(EventObject anEvent) {
            return true;
        }

        /**
         * Always succeeds; each registered listener gets the same ChangeEvent, in the order it was
         * registered.
         */
        public boolean stopCellEditing() {

            ChangeEvent event = new ChangeEvent(this);
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).editingStopped(event);
            }
            return true;
        }

        /**
         * Typed text has already reached the model through the document listener, so cancelling
         * only ends the edit session and leaves the value as a pending change.
         */
        public void cancelCellEditing() {
            ChangeEvent event = new ChangeEvent(this);
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).editingCanceled(event);
            }

        }

        public void addCellEditorListener(CellEditorListener l) {
            listeners.add(l);
        }

        public void removeCellEditorListener(CellEditorListener l) {
            listeners.remove(l);
        }
    }

    /**
     * Holds the pending edits for one Sal. A null name or number means that field is unchanged,
     * and newRoom marks a Sal added on this page that has not yet been stored.
     */
    private class ChangeEntry extends AbstractChange {
        private Integer number;
        private String name;
        private boolean newRoom = false;

        public boolean isChanged() {
            return newRoom || number != null || name != null;
        }

        public void setName(String name, Sal sal) {
            // For a stored room, typing back the stored name resets the pending name to null:
            // stored "Sal 1", typed "Sal 12" gives "Sal 12", and deleting the "2" again gives
            // null. For a new room the value is always kept.
            this.name = !newRoom && Util.equals(sal.getName(), name) ? null : name;
            fireChange();
        }

        public void setNumber(int number, Sal sal) {
            // Works like setName: with a stored count of 100, setting 100 clears the pending
            // number and setting 120 keeps it.
            this.number = (!newRoom && number == sal.getAntall()) ? null : number;
            fireChange();
        }

        /**
         * Copies only the fields that were changed into the Sal.
         */
        public void update(Sal sal) {
            if (number != null) {
                sal.setAntall(number);
            }
            if (name != null) {
                sal.setName(name);
            }
        }

        public void clearChanges() {
            newRoom = false;
            number = null;
            name = null;
        }
    }

    public class AddAction extends GenericAction {

        public AddAction() {
            super("Ny", "Legg til rom/sal", ImageLoader.loadImageIcon("dx", "add.png"));
        }

        /**
         * The empty Sal is only added to the table; it is stored in the database when save runs.
         */
        public void actionPerformed(ActionEvent e) {
            Sal sal = new Sal();
            model.add(sal);
        }
    }

    public class RemoveAction extends GenericAction implements ListSelectionListener {

        /**
         * Stays disabled until RemoveAction's selection listener sees a row whose room has no
         * sections.
         */
        public RemoveAction() {
            super("Slett", "Slett rom/sal", ImageLoader.loadImageIcon("dx", "remove.png"));
            setEnabled(false);
            table.getSelectionModel().addListSelectionListener(this);
        }

        public void actionPerformed(ActionEvent e) {
            // Rows added on this page are deleted without asking. Because of the short-circuit,
            // the confirmation dialog, which names the room from column 1, is only shown for other
            // rows.
            if (model.isNewlyCreated(table.getSelectedRow()) ||
                    JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Vil du virkelig slette " + model.getValueAt(table.getSelectedRow(), 1) + "? Dette kan ikke angres!"
                , "Slette?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {

                model.delete(table.getSelectedRow());
            }
        }

        public void valueChanged(ListSelectionEvent e) {
            if (!e.getValueIsAdjusting()) {
                // Enabled only for a selected room without sections, the same test Model.delete
                // applies.
                setEnabled(table.getSelectedRow() >= 0 && model.isUnumebered(table.getSelectedRow()));
            }
        }
    }

    private class Renderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
                    row, column);
            // Column 0 gets the number.png icon for rooms that have sections and an empty 14x14
            // icon otherwise, so the column keeps its size. Its text is blanked because getValueAt
            // returns 1 or 0 there.
            if (column == 0) {
                setHorizontalAlignment(CENTER);
                setIcon(model.isUnumebered(row) ? GuiUtil.createEmptyIcon(14, 14) :
                        ImageLoader.loadImageIcon("dx", "number.png"));
                setText("");
                return this;
            } else {
                setIcon(null);
                setHorizontalAlignment(column == 1 ? JTextField.LEFT : JTextField.RIGHT);
            }
            return this;
        }
    }

    /**
     * Acts both as the table model and as the page's Change. It listens to every ChangeEntry it
     * creates and passes their changes on to its own listeners.
     */
    private class Model extends AbstractTableModel implements ChangeListener, Change {
        /**
         * data holds the rows in display order; changes maps a Sal to its pending edits and only
         * has entries for rows that were edited or added.
         */
        private ArrayList<Sal> data = new ArrayList<Sal>();
        private HashMap<Sal, ChangeEntry> changes = new HashMap<Sal, ChangeEntry>();
        private ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();

        /**
         * The ChangeEntry for a row is created and subscribed to on the first edit of that row.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            Sal sal = data.get(rowIndex);
            ChangeEntry changeEntry = changes.get(sal);
            if (changeEntry == null) {
                changeEntry = new ChangeEntry();
                changeEntry.addChangeListener(this);
                changes.put(sal, changeEntry);
            }

            if (columnIndex == 1) {
                changeEntry.setName(aValue.toString(), sal);
            } else if (columnIndex == 2) {
                // Empty text becomes 0, an Integer is used as it is, and other text is parsed: ""
                // gives 0, 7 gives 7 and "15" gives 15. Text that does not parse throws
                // NumberFormatException.
                changeEntry.setNumber(aValue.toString().length() == 0 ? 0 : aValue instanceof Integer ? ((Integer) aValue).intValue() : Integer.parseInt(aValue.toString()), sal);
            }
        }

        public void cleanup() {
        }

        public int getRowCount() {
            return data.size();
        }

        public int getColumnCount() {
            return 3;
        }

        public boolean isUnumebered(int row) {
            return isUnnumbered(data.get(row));
        }

        /**
         * A room counts as unnumbered when none of its SalVersjon entries has any section, and a
         * null list counts as none. For example, with two versions holding 0 and 2 sections the
         * room is numbered.
         */
        private boolean isUnnumbered(Sal sal) {
            List<SalVersjon> versjoner = SectionInternalModel.getInstance().getSalVersjoner(sal);
            if (versjoner != null) {
                for (int i = 0; i < versjoner.size(); i++) {
                    List<Section> sections = SectionInternalModel.getInstance().getSections(versjoner.get(i));
                    if (sections != null && sections.size() > 0) {
                        return false;
                    }
                }
            }
            return true;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Column 0 is never editable and the name always is. The count is editable only for
            // unnumbered rooms, because numbered rooms show seat counts taken from their sections.
            return columnIndex != 0 && (columnIndex == 1 || isUnnumbered(data.get(rowIndex)));
        }

        /**
         * Applies every pending entry. A new room is created first so it gets an id, and then one
         * SalVersjon is created with that id; existing rooms are saved. The entries are not
         * cleared here, which is left to clearChanges. If a DatabaseException is thrown partway,
         * the rooms handled before it stay written.
         */
        public void save() throws DatabaseException {
            Set<Sal> saler = changes.keySet();
            Iterator<Sal> iterator = saler.iterator();
            while (iterator.hasNext()) {
                Sal sal = iterator.next();
                ChangeEntry entry = changes.get(sal);
                entry.update(sal);
                if (entry.newRoom) {
                    sal.create();
                    DataObject.create(SalVersjon.class, new Object[]{sal.getId()});
                } else {
                    sal.save();
                }
            }
            // Reloads both caches so other views see the stored rooms.
            SectionInternalModel.getInstance().reloadSaler();
            SalCache.getInstance().reload();
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            if (columnIndex == 0) {
                // Column 0 returns a flag, 1 for unnumbered and 0 for numbered; Renderer ignores
                // the value and draws an icon.
                return isUnnumbered(data.get(rowIndex)) ? 1 : 0;
            }
            Sal sal = data.get(rowIndex);
            ChangeEntry changeEntry = changes.get(sal);
            // Pending values take priority over the stored ones.
            if (changeEntry != null) {
                if (columnIndex == 1 && changeEntry.name != null) {
                    return changeEntry.name;
                }
                if (columnIndex == 2 && changeEntry.number != null) {
                    return changeEntry.number;
                }
            }
            if (columnIndex == 1) {
                return sal.getName();
            }
            if (isUnnumbered(sal)) {
                return sal.getAntall();
            }
            // For a numbered room, the seat count of each version is joined with "/"; versions
            // with 120 and 95 seats give "120/95".
            SectionInternalModel internalModel = SectionInternalModel.getInstance();
            List<SalVersjon> list = internalModel.getSalVersjoner(sal);
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < list.size(); i++) {
                SalVersjon salVersjon = list.get(i);
                buf.append(internalModel.getSeats(salVersjon).size());
                if (i < list.size() - 1) {
                    buf.append("/");
                }
            }
            return buf.toString();
        }

        public void load() {
            data.addAll(SectionInternalModel.getInstance().getSals());
            // Only called while data is empty (see select), so rows 0 to size-1 are exactly the
            // ones just added.
            fireTableRowsInserted(0, data.size() - 1);
        }

        public void change(Change change) {
            fireChange();
        }

        public boolean isChanged() {
            Collection<ChangeEntry> entries = changes.values();
            Iterator<ChangeEntry> iterator = entries.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().isChanged()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Unsubscribes from every entry before dropping it, so stale entries no longer notify this
         * model.
         */
        public void clearChanges() {
            Collection<ChangeEntry> entries = changes.values();
            Iterator<ChangeEntry> iterator = entries.iterator();
            while (iterator.hasNext()) {
                ChangeEntry changeEntry = iterator.next();
                changeEntry.removeChangeListener(this);
            }
            changes.clear();
            fireChange();
        }

        private void fireChange() {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).change(this);
            }
        }

        public void addChangeListener(ChangeListener changeListener) {
            listeners.add(changeListener);
        }

        public void removeChangeListener(ChangeListener changeListener) {
            listeners.remove(changeListener);
        }

        public void delete(int row) {
            // Editing is stopped first so the editor does not stay attached to a row that is about
            // to be removed.
            if (table.getEditingRow() >= 0) {
                editor.stopCellEditing();
            }
            final Sal sal = data.get(row);
            // Only rooms without sections are deleted; for a numbered room the call does nothing.
            if (isUnnumbered(sal)) {
                // The row and its pending changes are removed from the model at once, and the
                // database work runs afterwards on a background thread.
                data.remove(row);
                fireTableRowsDeleted(row, row);
                if (changes.containsKey(sal)) {
                    changes.remove(sal);
                    fireChange();
                }
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // The room's salversjon rows are deleted before the room itself, then
                            // the cache is reloaded; a DatabaseException is shown to the user.
                            Database.execute("delete from salversjon where sal_id = ?", new Object[]{sal.getId()});
                            sal.delete();
                            SectionInternalModel.getInstance().reloadSaler();
                        } catch (DatabaseException e) {
                            GuiUtil.showError(e);
                        }
                    }
                }).start();
            }
        }

        public boolean isNewlyCreated(int row) {
            Sal sal = data.get(row);
            ChangeEntry entry = changes.get(sal);
            return entry != null && entry.newRoom;
        }

        /**
         * The entry is marked newRoom before the row appears, so isChanged is true at once.
         * Selecting the name cell then starts editing it through the table's changeSelection
         * override.
         */
        public void add(Sal sal) {
            ChangeEntry changeEntry = new ChangeEntry();
            changeEntry.addChangeListener(this);
            changeEntry.newRoom = true;
            changes.put(sal, changeEntry);

            data.add(sal);
            int index = data.size() - 1;
            fireTableRowsInserted(index, index);
            table.changeSelection(index, 1, false, false);
        }
    }
}
