/*
 * Lists every standard price category loaded for the logged-in partner as one table row, and lets
 * the user choose which of them a show uses and with what price, web visibility, minimum,
 * authorisation level and texts. clearTable rebuilds the rows from the standard categories
 * whenever a show is chosen through select or valueChanged. The show's stored categories are then
 * merged into the matching rows by category ID through Entry.update. Each Entry keeps working
 * values beside original ones, so isChanged can compare them and save writes only rows that
 * differ. clearChanges turns the current values into the new originals.
 */
package com.dx.ebillett.gui.admin;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.AuthorisationLevels;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.ChangeListener;
import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Show;
import com.dx.gui.TableTextEditor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

public class SelectCategoryModel extends AbstractTableModel implements ListSelectionListener {

    /**
     * Loaded once in the constructor; clearTable and the constructor's runnable both build rows in
     * this list's order, so row i always stands for standardCategories entry i.
     */
    private ArrayList<StandardCategory> standardCategories;

    private ArrayList<Entry> data;
    /**
     * Gates column 1 in isCellEditable; it stays false until select or valueChanged runs.
     */
    private boolean editable;
    /**
     * add reads this show's ID for every new category, so saving a row that has never been stored
     * needs a non-null show.
     */
    private Show show;
    /**
     * May be null, in which case setValueAt edits rows without notifying anyone.
     */
    private ChangeListener changeListener;

    public SelectCategoryModel(ChangeListener changeListener) throws DatabaseException {
        this.changeListener = changeListener;
        standardCategories = new ArrayList<StandardCategory>();
        data = new ArrayList<SelectCategoryModel.Entry>();
        editable = false;

        // The query runs on the calling thread, so a database failure surfaces as a
        // DatabaseException from the constructor before any row exists.
        final List<StandardCategory> loaded = DataObject.load(
                StandardCategory.class, "select * from ixstd_prices where p_id = ?",
                Connection.getInstance().getAccessToken().getPartnerID());

        standardCategories.addAll(loaded);

        // Rows are added and announced on the Swing event thread, unless clearTable has already
        // filled them. Until either runs, getRowCount returns 0.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (!data.isEmpty()) {
                    return;
                }
                for (int i = 0; i < loaded.size(); i++) {
                    StandardCategory stdCategory = loaded.get(i);
                    Entry entry = new Entry(stdCategory);
                    // getMnemonic falls back to the first letter of the text when no mnemonic is
                    // stored, e.g. text "Voksen" with a blank mnemonic gives "V".
                    entry.mnemonic = stdCategory.getMnemonic();

                    data.add(entry);

                }
                fireTableRowsInserted(0, data.size());
            }

        });
    }
  
    /**
     *
     * 0 Tekst 1 Bruk 2 Pris 3 ikke på web 4 minimum 5 autorisasjonsnivå
     */
    public void configureTable(JTable table) {
        // Column indices here must match getValueAt and setValueAt, and the table needs all nine
        // columns from getColumnCount because index 8 is accessed.
        TableColumnModel columnModel = table.getColumnModel();
        columnModel.getColumn(0).setHeaderValue("Tekst");
        columnModel.getColumn(0).setPreferredWidth(120);

        columnModel.getColumn(1).setHeaderValue("Bruk");
        columnModel.getColumn(1).setPreferredWidth(35);
        // Columns 1 to 4 share CategoryEditor; column 5 gets its own editor because getValueAt
        // shows level text there while setValueAt expects an Integer.
        columnModel.getColumn(1).setCellEditor(new CategoryEditor());

        columnModel.getColumn(2).setHeaderValue("Pris");
        columnModel.getColumn(2).setPreferredWidth(50);
        columnModel.getColumn(2).setCellEditor(new CategoryEditor());

        columnModel.getColumn(3).setHeaderValue("NOW");
        columnModel.getColumn(3).setPreferredWidth(35);
        columnModel.getColumn(3).setCellEditor(new CategoryEditor());

        columnModel.getColumn(4).setHeaderValue("Min");
        columnModel.getColumn(4).setPreferredWidth(30);
        columnModel.getColumn(4).setCellEditor(new CategoryEditor());

        columnModel.getColumn(5).setHeaderValue("Auth");
        columnModel.getColumn(5).setPreferredWidth(60);
        columnModel.getColumn(5).setCellEditor(new AuthLevelEditor());

        columnModel.getColumn(6).setHeaderValue("Info");
        columnModel.getColumn(6).setCellEditor(new TableTextEditor());
        columnModel.getColumn(6).setPreferredWidth(200);

        columnModel.getColumn(7).setHeaderValue("Bekreftelse");
        columnModel.getColumn(7).setCellEditor(new TableTextEditor());
        columnModel.getColumn(7).setPreferredWidth(200);

        // getColumnClass is not overridden, so every column reports Object.class and this renderer
        // draws all of them.
        table.setDefaultRenderer(Object.class, new SelectCategoryRenderer());
        
        columnModel.getColumn(8).setHeaderValue("Kode");
        columnModel.getColumn(8).setCellEditor(new CodeEditor());
        columnModel.getColumn(8).setPreferredWidth(60);
        columnModel.getColumn(8).setCellEditor(new TableTextEditor());
    }

    /**
     * Example: a selected row at level 5 gives false for column 3 and true for columns 2 and 4 to
     * 8, and column 0 is never editable.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (columnIndex == 1) {
            return editable;
        } else if (columnIndex == 3) {
            // setValueAt forces not_on_web on when the level drops below 9, so the NOW box can
            // only be changed while the level is 9.
            return data.get(rowIndex).auth_level == 9 && data.get(rowIndex).isSelected;

        } else if (columnIndex == 2 || columnIndex >= 4) {
            return data.get(rowIndex).isSelected;
        } else {
            return false;
        }
    }

    /**
     * Rows that differ from their originals are dispatched in this order: a deselected row that
     * already has a category is soft-deleted, a row never stored (priceID -1) is inserted, and any
     * other row is updated in place. Only add resets a row's originals, so isChanged keeps
     * reporting the other saved rows until clearChanges is called.
     */
    public void save() throws SQLException, DatabaseException {
        for (int i = 0; i < data.size(); i++) {
            Entry entry = data.get(i);

            if (entry.isChanged()) {
                if (entry.isRemoved()) {
                    remove(entry);
                } else if (entry.isAdded()) {
                    add(entry);
                } else {
                    save(entry);
                }
            }
        }
    }

    /**
     * Needs entry.category to be set, which only update or add does. Deselection is written as the
     * deleted flag instead of removing the record.
     */
    private void save(Entry entry) throws DatabaseException {
        entry.category.setPrice(entry.price);
        entry.category.setNot_on_web(entry.not_on_web);
        entry.category.setMinimum(entry.minimum);
        entry.category.setAuth_level(entry.auth_level);
        entry.category.setDeleted(!entry.isSelected);
        entry.category.setWarning(entry.warning);
        entry.category.setConfirmation(entry.confirmation);
        entry.category.setCode(entry.code);

        entry.category.save();
    }

    /**
     * The finally block saves and unlocks the new category even if a setter throws. entry.update
     * then copies the stored values back as originals, so the row no longer counts as changed.
     */
    private void add(Entry entry) throws DatabaseException {
        Category category = DataObject.create(Category.class);
        try {
            category.lock();
            category.setCategoryID(entry.categoryID);
            category.setShowID(show.getShowID());
            category.setTekst(entry.text);
            category.setRank(entry.rank);
            category.setPrice(entry.price);
            category.setNot_on_web(entry.not_on_web);
            category.setMinimum(entry.minimum);
            category.setAuth_level(entry.auth_level);
            category.setMnemonic(entry.mnemonic);
            category.setDeleted(!entry.isSelected);
            category.setWarning(entry.warning);
            category.setConfirmation(entry.confirmation);
            category.setCode(entry.code);
            entry.category = category;
        } finally {
            category.save();
            category.unlock();
        }

        entry.update(category);
    }

    /**
     * Soft delete: only the deleted flag is written, and other edits on the row are not stored.
     */
    private void remove(Entry entry) throws DatabaseException {
        entry.category.setDeleted(true);
        entry.category.save();
    }

    /**
     * A null value is ignored entirely, including the listener call. The casts must match what the
     * editors return: Boolean for 1 and 3, Float for 2, Integer for 4 and 5, String for 6 to 8.
     * Example: setting level 5 on a row whose not_on_web is false turns it true, and the row is
     * repainted because column 3 is now read-only.
     */
    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        if (value != null) {
            Entry entry = data.get(rowIndex);
            if (columnIndex == 1) {
                entry.isSelected = (Boolean) value;
            } else if (columnIndex == 2) {
                entry.price = (Float) value;
            } else if (columnIndex == 3) {
                entry.not_on_web = (Boolean) value;
            } else if (columnIndex == 4) {
                entry.minimum = (Integer) value;
            } else if (columnIndex == 5) {
                entry.auth_level = (Integer) value;
                if (entry.auth_level < 9) {
                    entry.not_on_web = true;
                    fireTableRowsUpdated(rowIndex, rowIndex); // Really update!
                }
            } else if (columnIndex == 6) {
                entry.warning = (String) value;
            } else if (columnIndex == 7) {
                entry.confirmation = (String) value;
            } else if (columnIndex == 8) {
                entry.code = (String) value;
            }

            // Fires after every non-null edit, even when the new value equals the old one, passing
            // this model as the source and null as the second argument.
            if (changeListener != null) {
                changeListener.change(this, null);
            }
        }
    }

    @Override
    public int getRowCount() {
        return data.size();
    }

    @Override
    public int getColumnCount() {
        // Columns 0 (text) to 8 (code), the same set that configureTable labels.
        return 9;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Entry entry = data.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return entry.text;
            case 1:
                return entry.isSelected;
            case 2:
                return entry.price;
            case 3:
                return entry.not_on_web;
            case 4:
                return entry.minimum;
            case 5:
                // Shows the level as text, so the stored number is read through
                // getAuthorizationLevel rather than getValueAt.
                return AuthorisationLevels.getTextForLevel(entry.auth_level);
            case 6:
                return entry.warning;
            case 7:
                return entry.confirmation;
            case 8:
                return entry.code;
        }

        return null;
    }

    /**
     * Returns false for an empty table; otherwise it stops at the first changed row.
     */
    public boolean isChanged() {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isChanged()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Rows are first reset to the standard defaults. A null show leaves them at defaults, but
     * still editable. If InternalModel is initialized, the categories are read synchronously.
     * Otherwise they are loaded on a new thread, ordered by rank, and merged on the event thread
     * through invokeLater, so the rows show defaults until then. Load errors go to
     * GuiUtil.showError.
     */
    public void select(final Show show) {
        this.show = show;
        clearTable();
        editable = true;

        if (show != null) {
            if (InternalModel.isInitialized()) {
                List categories = InternalModel.getInstance().getCategories(show, true);
                updateModel(categories);
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final List<Category> categories = DataObject.load(
                                    Category.class, "select * from ixshow_prices where show_id = ? order by rank",
                                    show.getShowID());

                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    updateModel(categories);
                                }
                            });
                        } catch (DatabaseException e1) {
                            GuiUtil.showError(e1);
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Categories whose ID matches no standard row are ignored, and rows with no category keep
     * their defaults. The nested search costs categories times rows.
     */
    private void updateModel(List categories) {
        for (int i = 0; i < categories.size(); i++) {
            Category category = (Category) categories.get(i);

            for (int j = 0; j < data.size(); j++) {
                Entry entry = data.get(j);

                if (entry.categoryID == category.getCategoryID()) {
                    entry.update(category);
                    break;
                }
            }
        }

        fireTableRowsUpdated(0, data.size());
    }

    /**
     * Reacts to a JList of Show values and skips events that are still adjusting. With several
     * shows selected, getSelectedValue gives the first one. With none selected, rows stay at their
     * defaults and are still editable.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
            clearTable();

            JList list = (JList) e.getSource();
            if (list.getSelectedIndices().length > 0) {
                editable = true;

                Show show = (Show) list.getSelectedValue();

                List categories = InternalModel.getInstance().getCategories(show, true);

                for (int i = 0; i < categories.size(); i++) {
                    Category category = (Category) categories.get(i);

                    for (int j = 0; j < data.size(); j++) {
                        Entry entry = data.get(j);

                        if (entry.categoryID == category.getCategoryID()) {
                            entry.update(category);
                            break;
                        }
                    }
                }
            } else {
                editable = true;
            }

            fireTableRowsUpdated(0, data.size());
        }
    }

    /**
     * Each fresh Entry has priceID -1, is unselected and has no category, so it counts as added
     * until update binds it. No table event is fired here; callers fire one afterwards.
     */
    private void clearTable() {
        data.clear();

        for (int i = 0; i < standardCategories.size(); i++) {
            StandardCategory stdCategory = standardCategories.get(i);
            Entry entry = new Entry(stdCategory);
            entry.mnemonic = stdCategory.getMnemonic();

            data.add(entry);
        }
    }

    /**
     * Call after a successful save so that isChanged reports false for every row.
     */
    public void clearChanges() {
        for (int i = 0; i < data.size(); i++) {
            data.get(i).clear();
        }
    }

    /**
     * Gives the numeric level, whereas column 5 of getValueAt returns its text.
     */
    public int getAuthorizationLevel(int row) {
        return data.get(row).auth_level;
    }

    public void setShow(Show show) {
        this.show = show;

    }

    /**
     * Holds one row's working values beside their originals (orig and was fields) for isChanged to
     * compare; category stays null until update binds a stored Category.
     */
    private static class Entry {
        private long priceID;
        private long categoryID;
        private int rank;
        private String text;
        private float price;
        private boolean isSelected;
        private boolean wasSelected;
        private float origPrice;
        private boolean not_on_web;
        private boolean was_not_on_web;
        private int minimum;
        private int origMinimum;
        private int auth_level;
        private int orig_auth_level;
        private Category category;
        public String mnemonic;
        private String warning;
        private String origWarning;
        private String confirmation;
        private String origConfirmation;
        private String code;
        private String origCode;

        /**
         * Sets each working value and its original together, so the row reads as unchanged
         * afterwards. categoryID, rank and text keep the standard category's values.
         */
        public void update(Category category) {
            price = origPrice = category.getPrice();
            priceID = category.getPriceID();
            isSelected = wasSelected = !category.isDeleted();
            not_on_web = was_not_on_web = category.isNotOnWeb();
            minimum = origMinimum = category.getMinimum();
            auth_level = orig_auth_level = category.getAuth_level();
            warning = origWarning = category.getWarning();
            confirmation = origConfirmation = category.getConfirmation();
            code = origCode = category.getCode();
            this.category = category;
        }

        /**
         * Example: price 100 edited to 120 makes the row changed, and editing it back to 100 makes
         * it unchanged again. The price check is an exact float comparison.
         */
        public boolean isChanged() {
            return price != origPrice || isSelected != wasSelected
                    || not_on_web != was_not_on_web || origMinimum != minimum
                    || orig_auth_level != auth_level || !Util.equals(warning, origWarning)
                    || !Util.equals(confirmation, origConfirmation)
                    || !Util.equals(code, origCode);
        }

        /**
         * All working values are kept as the new originals.
         */
        public void clear() {
            origPrice = price;
            wasSelected = isSelected;
            was_not_on_web = not_on_web;
            origMinimum = minimum;
            orig_auth_level = auth_level;
            origCode = code;
            origConfirmation = confirmation;
            origWarning = warning;
        }

        /**
         * The -1 comes from the constructor and stays until update copies in the category's price
         * ID.
         */
        public boolean isAdded() {
            return priceID == -1;
        }

        /**
         * A row never stored has no category and so is never removed, even when unselected.
         */
        public boolean isRemoved() {
            return category != null && !isSelected;
        }

        /**
         * Price and origPrice start at 0 and wasSelected at false. A null warning or confirmation
         * becomes "" and code starts as "", so that comparing against the originals does not flag
         * defaults as changed.
         */
        public Entry(StandardCategory category) {
            priceID = -1;
            categoryID = category.getId();
            rank = category.getRank();
            text = category.getText();

            isSelected = false;
            not_on_web = was_not_on_web = category.isNot_on_web();
            minimum = origMinimum = category.getMinimum();
            auth_level = orig_auth_level = category.getAuthorization();
            warning = category.getWarning();
            warning = warning == null ? "" : warning;
            origWarning = warning;
            confirmation = category.getConfirmation();
            confirmation = confirmation == null ? "" : confirmation;
            origConfirmation = confirmation;
            origCode = "";
            code = "";
        }
    }

}
