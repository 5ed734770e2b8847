/*
 * Shows the rombooking rows of one BookingPlace for the open project in three parts: a searchable,
 * sortable booking table, a form for the selected booking, and a table of the persons on that
 * booking. select() makes Model run two queries on a background thread, one for person bookings
 * (grouped into one Entry per booking id) and one for artist bookings, and adds the entries on the
 * Swing thread; later DatabaseWatcher callbacks keep those entries current. Selecting a booking
 * triggers valueChanged, which offers to save pending edits to the booking shown until then. It
 * then calls reload(), which fills the form and makes BookingPersonModel fetch that booking's
 * persons. Form edits are tracked by the Change objects in changes, and per-person price and
 * billing edits stay in BookingPersonModel until saveValues writes them. Dragging person rows onto
 * another booking inserts rombooking_person rows for the target and, once the drop is done,
 * deletes them from the source booking.
 */
package com.dx.efestival.booking;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.efestival.EfestivalDataFlavors;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.gui.DetailPage;
import com.dx.efestival.gui.EfestivalWindow;
import com.dx.efestival.model.Person;
import com.dx.gui.AbstractDragAndDrop;
import com.dx.gui.AbstractTableCellEditor;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.CheckboxChange;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXDropTarget;
import com.dx.gui.DXTable;
import com.dx.gui.DXTransferHandler;
import com.dx.gui.DocumentChangeAdapter;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SearchAndSortTable;
import com.dx.gui.SearchAndSortTableModel;
import com.dx.gui.SplitLayout;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.TableSearchFilter;
import com.dx.gui.TxtChange;
import com.dx.gui.VerifyNumberTextField;
import com.dx.gui.proxies.DeleteProxy;
import com.dx.gui.proxies.Proxies;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Serves as the DetailPage for a BookingPlace. It listens to the booking table's selection and
 * acts as the ChangeListener of every form tracker, turning any field change into a change event
 * of the page itself.
 */
public class BookingDetailPage extends JPanel implements DetailPage<BookingPlace>, ListSelectionListener, ChangeListener {
    /**
     * Short locale date format used for the from and to columns of the booking table.
     */
    private DateFormat dateFormat;
    private Model model;
    /**
     * Sorting and filtering make view rows differ from model rows, so every lookup into model goes
     * through getOrigRow or getOrigSelectedRow.
     */
    private SearchAndSortTable table;
    private ArrayList<ChangeListener> changeListeners;
    private JTextField txtSearch;
    private EfestivalWindow window;
    private JPanel main;
    private JCheckBox chkSmoke;
    private JTextArea txtNote;
    private JTextField txtType;
    private JTextField txtBeds;
    private VerifyNumberTextField txtAntall;
    private VerifyNumberTextField txtPrice;
    /**
     * One Change tracker per editable input, plus bookingPersonModel. isChanged() and
     * clearChanges() walk this list.
     */
    private ArrayList<Change> changes;
    private BookingPersonModel bookingPersonModel;
    private DXTable bookingPersonTable;
    /**
     * Model row of the booking whose values the form shows. saveValues writes the form back into
     * this row, so it must not follow the selection until a pending save has been dealt with. It
     * starts at -1.
     */
    private int lastSelectedRow;

    public BookingDetailPage() {
        super(new SplitLayout(false, 400));
        // Must run first: it creates main and all the form fields, which are added to the layout
        // and wrapped in Change trackers further down. Without it they would still be null at that
        // point.
        $$$setupUI$$$();
        dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT);
        model = new Model();
        table = new SearchAndSortTable(model) {
            // Hovering over column 2 of a booking row shows that booking's full comma-joined guest
            // list from Entry.getNames. The view row is mapped to the model row first. Other
            // columns and empty space give no tooltip.
            public String getToolTipText(MouseEvent event) {
                int row = GuiUtil.getRowForY(this, event.getY());
                int column = GuiUtil.getColumnForX(this, event.getX());

                if (row >= 0 && column == 2) {
                    return BookingDetailPage.this.model.get(getOrigRow(row)).getNames();
                } else {
                    return null;
                }
            }
        };
        changeListeners = new ArrayList<ChangeListener>();
        txtSearch = new JTextField();
        changes = new ArrayList<Change>();
        // -1 means no booking has been shown yet.
        lastSelectedRow = -1;

        JPanel pnlLeft = new JPanel(new BorderLayout());
        pnlLeft.add(txtSearch, BorderLayout.NORTH);
        pnlLeft.add(new StripedScrollPane(table));
        // The booking list with its search field goes on the left side of the outer SplitLayout.
        // The right side holds a second SplitLayout with the form and the person table.
        add(pnlLeft, "LEFT");

        JPanel pnlRight = new JPanel(new SplitLayout(true, 200));
        add(pnlRight, "RIGHT");
        pnlRight.add(main, "LEFT");

        bookingPersonModel = new BookingPersonModel();
        bookingPersonTable = new DXTable(bookingPersonModel);
        bookingPersonTable.setRenderer(new PersonBookingRenderer());
        bookingPersonTable.setEditor(new Editor());

        // Gives the person table a delete action backed by PersonRemoveProxy, which removes the
        // selected person from the booking.
        Proxies.applyCapabilities(bookingPersonTable, new PersonRemoveProxy());


        // Swing only asks components registered with ToolTipManager for tooltips. No tooltip text
        // is ever set on this table, so without this registration the overridden getToolTipText
        // would never be called.
        ToolTipManager.sharedInstance().registerComponent(table);
        // The five column setups follow the column order of Model.getValueAt: from, to, price,
        // antall and the joined names.
        table.configureColumn(0, "Fra", 60);
        table.configureColumn(1, "Til", 60);
        table.configureColumn(2, "Pris", 40, SwingConstants.RIGHT);
        table.configureColumn(3, "Ant", 30, SwingConstants.RIGHT);
        table.configureColumn(4, "Gjester", 190);

        // SpeedFilter reads txtSearch each time it is asked, so the document listener below only
        // has to rerun the filtering.
        table.addFilter(new SpeedFilter());
        table.setRenderer(new Renderer());

        pnlRight.add(new StripedScrollPane(bookingPersonTable), "RIGHT");
        // Every insert into or removal from the search text refilters the booking table straight
        // away.
        txtSearch.getDocument().addDocumentListener(new DocumentChangeAdapter() {
            public void documentChanged(DocumentEvent e) {
                table.updateFiltering();
            }
        });
        table.setDropTarget(new DXDropTarget(table));
        // The booking table only accepts drops of person data. drag() returns null, so nothing can
        // be dragged out of it. There are two drop overloads: one for a single dragged object and
        // one for a list.
        table.setTransferHandler(new DXTransferHandler(new AbstractDragAndDrop((DataFlavor) null, EfestivalDataFlavors.PERSON_DATA_FLAVOR) {
            // Handles a drop of one object. The drop point's y gives the view row, which is mapped
            // to the model row. A point below the last row gives a negative row, and the drop is
            // refused.
            public boolean drop(Point location, DataFlavor flavor, final Object object) {
                int row = GuiUtil.getRowForY(table, location.y);

                if (row >= 0) {
                    final Entry entry = model.get(table.getOrigRow(row));

                    // Artist entries come from the rombooking_artist query and have no person map,
                    // so person drops onto them are refused.
                    if (entry.isArtist) {
                        return false;
                    } else {
                        boolean doIt = true;

                        // The room counts as full when the known person ids already reach the bed
                        // count. For example, with beds 2 and two persons, adding a third asks
                        // first. Answering no leaves doIt false, and the method returns false.
                        if (entry.persons.size() >= entry.beds) {
                            doIt = JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Dette rommet er allerede fullt. Vil du fortsette?", "Fullt rom", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
                        }

                        if (doIt) {

                            // The insert runs on its own thread so the Swing thread is not held up
                            // by the database. The method returns true once the thread has
                            // started, before the insert has run. A database error is only
                            // reported through showError.
                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        // A Person dragged from elsewhere is linked by ids alone.
                                        // A PersonBooking dragged from the person table keeps its
                                        // price and billing flag on the new booking.
                                        if (object instanceof Person) {
                                            Database.execute("insert into rombooking_person (person_id, rombooking_id) values (?,?)", new Object[]{((Person) object).getId(), entry.bookingID});
                                        } else {
                                            PersonBooking personBooking = (PersonBooking) object;
                                            Database.execute("insert into rombooking_person (person_id, rombooking_id, pris, faktureres) values (?,?,?,?)", new Object[]{personBooking.getPersonID(), entry.bookingID, personBooking.getPrice(), personBooking.isBill()});
                                        }
                                        // After a single drop, DatabaseWatcher is asked to reload
                                        // BookingDetail data. The list drop below passes model
                                        // instead.
                                        DatabaseWatcher.getInstance().reload(BookingDetail.class);
                                    } catch (DatabaseException e1) {
                                        GuiUtil.showError(e1);
                                    }
                                }
                            }).start();


                            return true;
                        }
                    }
                }

                return false;
            }


            // Handles a drop of several objects, as produced by a multi-row drag from the person
            // table.
            public boolean drop(Point location, DataFlavor flavor, final List list) {
                int row = GuiUtil.getRowForY(table, location.y);

                if (row >= 0) {
                    final Entry entry = model.get(table.getOrigRow(row));

                    if (entry.isArtist) {
                        return false;
                    } else {
                        boolean doIt = true;

                        // Overfull is tested on the count after the drop. With beds 3 and one
                        // person, dropping three gives 4 > 3 and asks first. Dropping two gives 3,
                        // which is not more than 3, so there is no question.
                        if (entry.persons.size() + list.size() > entry.beds) {
                            doIt = JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Rommet vil bli overfylt. Vil du fortsette?", "Fullt rom", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
                        }

                        if (doIt) {
                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        // Each item is inserted with its own statement. If one
                                        // insert fails, the exception leaves the loop: the items
                                        // inserted before it stay linked, and the rest are
                                        // skipped.
                                        for (int i = 0; i < list.size(); i++) {
                                            Object item = list.get(i);
                                            if (item instanceof Person) {
                                                Database.execute("insert into rombooking_person (person_id, rombooking_id) values (?,?)", new Object[]{((Person) item).getId(), entry.bookingID});
                                            } else {
                                                PersonBooking personBooking = (PersonBooking) item;
                                                Database.execute("insert into rombooking_person (person_id, rombooking_id, pris, faktureres) values (?,?,?,?)", new Object[]{personBooking.getPersonID(), entry.bookingID, personBooking.getPrice(), personBooking.isBill()});
                                            }

                                        }
                                        DatabaseWatcher.getInstance().reload(model);
                                    } catch (DatabaseException e1) {
                                        GuiUtil.showError(e1);
                                    }
                                }
                            }).start();
                            return true;
                        }
                    }
                }

                return false;
            }

            public void exportDone(JComponent source, Transferable data, int action) {
                super.exportDone(source, data, action);
            }

            public Object drag(JComponent c, DataFlavor flavor) {
                return null;
            }
        }));

        bookingPersonTable.configureColumn(0, "Fornavn", 120);
        bookingPersonTable.configureColumn(1, "Etternavn", 120);
        bookingPersonTable.configureColumn(2, "Pris", 70);
        bookingPersonTable.configureColumn(3, "Faktureres", 60);
        bookingPersonTable.configureColumn(4, "Mobilnummer", 80);
        bookingPersonTable.configureColumn(5, "Epost", 200);

        bookingPersonTable.setDragEnabled(true);
        // The person table exports person data for drag and refuses every drop onto itself.
        bookingPersonTable.setTransferHandler(new DXTransferHandler(new AbstractDragAndDrop(EfestivalDataFlavors.PERSON_DATA_FLAVOR, (DataFlavor) null) {
            public boolean drop(Point location, DataFlavor flavor, Object object) {
                return false;
            }

            // One selected row is exported as the PersonBooking itself, and several as an
            // ArrayList of them. This is why the booking table needs both drop overloads. With no
            // selection, or from another component, nothing is exported.
            public Object drag(JComponent c, DataFlavor flavor) {
                if (c == bookingPersonTable) {
                    if (bookingPersonTable.getSelectedRowCount() == 1) {
                        return bookingPersonModel.get(bookingPersonTable.getSelectedRow());
                    } else if (bookingPersonTable.getSelectedRowCount() > 1) {
                        ArrayList list = new ArrayList();
                        int[] rows = bookingPersonTable.getSelectedRows();

                        for (int i = 0; i < rows.length; i++) {
                            int row = rows[i];
                            list.add(bookingPersonModel.get(row));
                        }
                        return list;
                    }
                }


                return null;
            }

            // A finished transfer is treated as a move. Any action other than ACTION_NONE removes
            // the dragged rows from this booking, first from the table model and then from the
            // database. A cancelled drag leaves everything as it was.
            public void exportDone(JComponent source, Transferable data, int action) {
                if (action != DnDConstants.ACTION_NONE) {
                    final ArrayList<PersonBooking> list = new ArrayList<PersonBooking>();

                    // Rebuilds the moved rows from the current selection, in the same way drag()
                    // chose them.
                    if (bookingPersonTable.getSelectedRowCount() == 1) {
                        PersonBooking personBooking = bookingPersonModel.get(bookingPersonTable.getSelectedRow());
                        list.add(personBooking);
                    } else if (bookingPersonTable.getSelectedRowCount() > 1) {
                        int[] rows = bookingPersonTable.getSelectedRows();
                        for (int i = 0; i < rows.length; i++) {
                            int row = rows[i];
                            PersonBooking personBooking = bookingPersonModel.get(row);
                            list.add(personBooking);
                        }

                    }
                    // Removing the rows here first makes them disappear at once, before the
                    // background delete has run.
                    bookingPersonModel.removeAll(list);

                    // The source booking is read on the Swing thread before the thread starts, so
                    // the delete uses the booking selected in the booking table at this moment.
                    final Entry bookingEntry = model.get(table.getOrigSelectedRow());

                    new Thread(new Runnable() {
                        public void run() {
                            // Joins the moved person ids with commas. For example, ids 4 and 9
                            // give "4,9", which is formatted into the in (...) list, while the
                            // booking id is bound as a parameter.
                            StringBuffer whereBuf = new StringBuffer();
                            for (int i = 0; i < list.size(); i++) {
                                PersonBooking personBooking = list.get(i);

                                whereBuf.append(String.valueOf(personBooking.getPersonID()));
                                if (i < list.size() - 1) {
                                    whereBuf.append(",");
                                }
                            }

                            try {
                                Database.execute(String.format("delete from rombooking_person where rombooking_id = ? and person_id in (%s)", whereBuf.toString()), new Object[]{bookingEntry.bookingID});
                            } catch (DatabaseException e) {
                                GuiUtil.showError(e);

                            }
                        }
                    }).start();


                }

            }
        }));
        // Selection changes in the booking table go to valueChanged, which drives saving and
        // reloading of the form.
        table.getSelectionModel().addListSelectionListener(this);

        // Each form input is wrapped in a tracker that reports to this page. The person model is
        // both a tracker and a source of change events, so pending person edits also count toward
        // isChanged().
        changes.add(new TxtChange(txtNote, this));
        changes.add(new CheckboxChange(chkSmoke, this));
        changes.add(new TxtChange(txtAntall, this));
        changes.add(new TxtChange(txtPrice, this));
        bookingPersonModel.addChangeListener(this);
        changes.add(bookingPersonModel);

        // Gives the booking table a delete action backed by DeleteBookingProxy.
        Proxies.applyCapabilities(table, new DeleteBookingProxy());

    }

    public JComponent getComponent() {
        return this;
    }

    public void select(BookingPlace object) {
        // Replaces the booking list with the bookings of the given place. With a null place, or no
        // open project, the list stays empty.
        model.load(object);
    }

    /**
     * Writes the form back into the booking at lastSelectedRow, which is the one the form was
     * showing and not the newly selected one. It then saves pending person edits and finally
     * updates the rombooking row.
     */
    public void saveValues() throws DatabaseException {
        Entry entry = model.get(lastSelectedRow);
        entry.smoke = chkSmoke.isSelected();
        entry.note = txtNote.getText();
        // antall and price are copied even for person bookings, where reload() makes these fields
        // read-only, so their loaded values are written back unchanged.
        entry.antall = txtAntall.getValue().intValue();
        entry.price = txtPrice.getValue().floatValue();

        bookingPersonModel.saveValues();

        entry.save();
    }

    public void changed(BookingPlace object) {
    }

    public boolean validateValues() throws DatabaseException {
        return true;
    }

    public String getName() {
        return "Rombookinger";
    }

    public String getAdditionalInformation() {
        // Returns the booking count in parentheses for the window title, for example "(3)". With
        // no rows it returns null. Model calls window.updateTitle after each change to its rows so
        // this text stays current.
        int rows = model.getRowCount();
        return rows > 0 ? String.format("(%d)", rows) : null;
    }

    /**
     * Only the final event of a selection gesture is handled. Pending changes lead to a yes/no
     * question. Yes saves inside a RunnableDialog and reloads on the Swing thread afterwards. No
     * reloads straight away, which discards the edits because reload() clears every tracker.
     */
    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
            if (isChanged()) {
                if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Endringer er gjort, vil du lagre?", "Lagre", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    new RunnableDialog(GuiUtil.getMainFrame(), "Lagrer", "Lagrer", new RunnableTask() {
                        public void run() {
                            try {
                                saveValues();
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        reload();
                                    }
                                });
                            } catch (DatabaseException e) {
                                GuiUtil.showError(e);
                            }
                        }
                    }, true);
                } else {
                    reload();
                }
            } else {
                reload();
            }
            // From here on, the next save writes to the model row now shown in the form.
            lastSelectedRow = table.getOrigSelectedRow();

        }
    }


    /**
     * Fills the form from the selected booking's Entry, or blanks it when nothing is selected.
     */
    private void reload() {
        if (table.getSelectedRow() >= 0) {
            Entry entry = model.get(table.getOrigSelectedRow());
            txtNote.setText(entry.note);
            chkSmoke.setSelected(entry.smoke);
            txtType.setText(entry.type);
            txtBeds.setText(String.valueOf(entry.beds));
            txtPrice.setValue(entry.price);
            txtAntall.setValue(entry.antall);
            // Price and antall are editable only for artist bookings. For person bookings, antall
            // is the number of linked persons.
            txtPrice.setEditable(entry.isArtist);
            txtAntall.setEditable(entry.isArtist);
            // Starts the asynchronous person load. Passing -1 in the else branch only empties the
            // person table.
            bookingPersonModel.load(entry.bookingID);
        } else {
            txtNote.setText("");
            chkSmoke.setSelected(false);
            txtType.setText("");
            txtBeds.setText("");
            bookingPersonModel.load(-1);
        }
        // Resets every tracker so that the values just put into the fields count as unchanged.
        // Without this, loading a booking would look like a user edit.
        clearChanges();
    }

    public void setEfestivalWindow(EfestivalWindow window) {
        this.window = window;
    }

    /**
     * True as soon as any tracker reports a change, including pending per-person edits.
     */
    public boolean isChanged() {
        for (int i = 0; i < changes.size(); i++) {
            Change change = changes.get(i);
            if (change.isChanged()) {
                return true;
            }
        }

        return false;
    }

    public void clearChanges() {
        for (int i = 0; i < changes.size(); i++) {
            Change change = changes.get(i);
            change.clearChanges();
        }
    }

    public void addChangeListener(ChangeListener listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        changeListeners.remove(listener);
    }

    /**
     * Forwards every tracker change to the page's own listeners, passing this page rather than the
     * tracker that changed.
     */
    public void change(Change change) {
        for (int i = 0; i < changeListeners.size(); i++) {
            ChangeListener changeListener = changeListeners.get(i);
            changeListener.change(this);
        }
    }

    public void cleanup() {

    }

    /**
     * One editor is shared by the person table's editable columns: a number field for column 2
     * (price) and a checkbox for column 3 (billing). editingColumn records which component
     * getCellEditorValue must read.
     */
    private class Editor extends AbstractTableCellEditor implements ActionListener {
        private JCheckBox chkBox;
        private VerifyNumberTextField txtPrice;
        private int editingColumn;

        private Editor() {
            chkBox = new JCheckBox();
            txtPrice = new VerifyNumberTextField();
            chkBox.setHorizontalAlignment(SwingConstants.CENTER);
            txtPrice.setHorizontalAlignment(SwingConstants.RIGHT);
            chkBox.addActionListener(this);
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            editingColumn = column;
            switch (column) {
                case 2:
                    // The text is selected through invokeLater so that it happens after the table
                    // has installed the field as the editor. Typing then replaces the old price.
                    txtPrice.setValue((Float) value);

                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            txtPrice.selectAll();
                        }
                    });
                    return txtPrice;

                case 3:
                    chkBox.setSelected((Boolean) value);
                    return chkBox;
            }

            return null;

        }

        public Object getCellEditorValue() {
            // Column 2 returns the number field's value, which setValueAt converts to float. Any
            // other column returns the checkbox state.
            return editingColumn == 2 ? txtPrice.getValue() : chkBox.isSelected();
        }

        public boolean isCellEditable(EventObject anEvent) {
            return true;
        }

        public boolean shouldSelectCell(EventObject anEvent) {
            // Returning false keeps the click that starts editing from changing the row selection.
            return false;
        }

        public void actionPerformed(ActionEvent e) {
            // A checkbox click ends editing at once, so the new billing value reaches setValueAt
            // without leaving the cell.
            stopCellEditing();
        }
    }

    /**
     * Renders the person table. Numbers are shown as whole numbers with zero left blank: 150.75
     * shows as "150", and 0 shows as empty. The billing column is drawn as a centred checkbox.
     */
    private class PersonBookingRenderer extends DefaultTableCellRenderer {
        private JCheckBox chkBox = new JCheckBox();

        private PersonBookingRenderer() {
            chkBox.setHorizontalAlignment(CENTER);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            if (value instanceof Number) {
                value = ((Number) value).intValue();
                if (value.equals(0)) {
                    value = "";
                }
            }
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (column == 3) {
                // The checkbox copies opacity and background from the label that super has just
                // set up, so selected and striped rows look the same in every column.
                chkBox.setSelected((Boolean) value);
                chkBox.setOpaque(isOpaque());
                chkBox.setBackground(getBackground());
                return chkBox;
            } else {
                setHorizontalAlignment(column == 2 ? RIGHT : LEFT);
                return this;
            }
        }
    }

    /**
     * Holds the persons linked to the booking shown in the form. Price and billing edits are kept
     * in changes, keyed by row index, until saveValues. getValueAt shows a pending value in place
     * of the stored one.
     */
    private class BookingPersonModel extends DXAbstractTableModel<PersonBooking> implements DataObjectContainer, Change {
        private HashMap<Integer, ChangeEntry> changes;
        private ArrayList<ChangeListener> listeners;
        /**
         * Id of the most recent load request. A result that arrives for any other id is dropped,
         * so a slow load for an earlier selection cannot fill the table after a newer one.
         */
        private long loadingBookingID = -1;

        private BookingPersonModel() {
            changes = new HashMap<Integer, ChangeEntry>();
            listeners = new ArrayList<ChangeListener>();
        }


        public int getColumnCount() {
            return 6;
        }

        /**
         * Clears the rows and records the new id on the Swing thread before the query starts. A
         * negative id only clears. Pending edits in changes are left here; reload() clears them
         * afterwards.
         */
        public void load(final long bookingID) {
            DatabaseWatcher.getInstance().release(this);
            clear();
            loadingBookingID = bookingID;
            if (bookingID >= 0) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            final List<PersonBooking> personList = DataObject.load(PersonBooking.class, "select * from rombooking_person, person where rombooking_person.rombooking_id = ? and rombooking_person.person_id = person.id", new Object[]{bookingID});
                            // An empty result does nothing, so the table stays as cleared above.
                            if (personList.size() > 0) {
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        // For example, selecting booking 5 and then booking 8
                                        // quickly: when the query for 5 finishes, loadingBookingID
                                        // is already 8, so its rows are thrown away.
                                        if (loadingBookingID == bookingID) {
                                            addAll(personList);
                                        }
                                    }
                                });
                            }
                        } catch (DatabaseException e) {
                            GuiUtil.showError(e);
                        }

                    }
                }).start();
            }
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return columnIndex == 2 || columnIndex == 3;
        }

        /**
         * For each row with a pending edit, copies only the edited fields onto the PersonBooking
         * and saves it. The changes map is not cleared here; the reload that follows a save in
         * valueChanged does that.
         */
        public void saveValues() throws DatabaseException {
            Set<Integer> set = changes.keySet();
            Iterator<Integer> integerIterator = set.iterator();

            while (integerIterator.hasNext()) {
                Integer row = integerIterator.next();

                PersonBooking personBooking = get(row);

                ChangeEntry changeEntry = changes.get(row);
                if (changeEntry.price != null) {
                    personBooking.setPrice(changeEntry.price);
                }

                if (changeEntry.bill != null) {
                    personBooking.setBill(changeEntry.bill);
                }

                personBooking.save();
            }


        }

        /**
         * Records an edit without touching the PersonBooking. A ChangeEntry is created on the
         * first edit of a row, and the edited field is stored in it.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            ChangeEntry changeEntry = changes.get(rowIndex);

            if (changeEntry == null) {
                changeEntry = new ChangeEntry();
                changes.put(rowIndex, changeEntry);
            }

            if (columnIndex == 2) {
                // Column 2 arrives as a Double from the editor's number field and is kept as
                // float. Any other column is the billing Boolean.
                changeEntry.price = ((Double) aValue).floatValue();
            } else {
                changeEntry.bill = (Boolean) aValue;
            }

            // An edit that returns a row to its stored values drops the row's entry. For example,
            // a stored price of 200 edited to 250 is pending, and edited back to 200 it is not,
            // unless billing also differs.
            if (!changeEntry.isChanged(get(rowIndex))) {
                changes.remove(rowIndex);
            }

            // Notifies the page, which forwards the change to its own listeners.
            fireChange();
        }

        public void fireChange() {
            for (int i = 0; i < listeners.size(); i++) {
                ChangeListener changeListener = listeners.get(i);
                changeListener.change(this);
            }
        }

        /**
         * Names, phone and e-mail come straight from the PersonBooking. Price and billing show the
         * pending edit when there is one.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            PersonBooking personBooking = get(rowIndex);
            ChangeEntry changeEntry = changes.get(rowIndex);

            switch (columnIndex) {
                case 0:
                    return personBooking.getFirstName();

                case 1:
                    return personBooking.getLastName();

                case 2:
                    return changeEntry != null && changeEntry.price != null ? changeEntry.price : personBooking.getPrice();

                case 3:
                    return changeEntry != null && changeEntry.bill != null ? changeEntry.bill : personBooking.isBill();

                case 4:
                    return personBooking.getPhone();

                case 5:
                default:
                    return personBooking.getEmail();

            }
        }

        /**
         * DataObjectContainer callbacks may arrive on any thread, so every change to the rows is
         * made on the Swing thread. Objects are found with indexOf, so a removed person must be
         * equal to the row's PersonBooking.
         */
        public void objectsRemoved(final List<DataObject> objects) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    for (int i = 0; i < objects.size(); i++) {
                        PersonBooking person = (PersonBooking) objects.get(i);
                        int index = data.indexOf(person);
                        if (index >= 0) {
                            data.remove(index);
                            fireTableRowsDeleted(index, index);
                        }
                    }
                }
            });
        }

        /**
         * Appends persons not already present at the end of the table and skips ones already
         * listed.
         */
        public void objectsAdded(final List<DataObject> objects) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    for (int i = 0; i < objects.size(); i++) {
                        PersonBooking person = (PersonBooking) objects.get(i);
                        if (!data.contains(person)) {
                            data.add(person);
                            int index = data.size() - 1;
                            fireTableRowsInserted(index, index);
                        }

                    }
                }
            });
        }

        /**
         * Copies the new values into the existing row object, so the row keeps its position and
         * identity.
         */
        public void objectsChanged(final List<DataObject> objects) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    for (int i = 0; i < objects.size(); i++) {
                        PersonBooking person = (PersonBooking) objects.get(i);
                        int index = data.indexOf(person);
                        if (index >= 0) {
                            get(index).update(person);
                            fireTableRowsUpdated(index, index);
                        }

                    }
                }
            });
        }

        /**
         * True while at least one row has an edit that differs from its stored values.
         */
        public boolean isChanged() {
            return changes.size() > 0;
        }

        public void clearChanges() {
            changes.clear();
        }

        public void addChangeListener(ChangeListener listener) {
            listeners.add(listener);
        }

        public void removeChangeListener(ChangeListener listener) {
            listeners.remove(listener);
        }

        /**
         * Drops every listener, so later edits notify no one.
         */
        public void cleanup() {
            listeners.clear();
        }
    }

    /**
     * Pending edit of one person row. A null field means that column has not been edited.
     */
    private class ChangeEntry {
        Float price;
        Boolean bill;

        /**
         * Compares only the edited fields with the stored booking. The row counts as changed if
         * either edited field differs.
         */
        boolean isChanged(PersonBooking booking) {
            if (price != null) {
                if (!price.equals(booking.getPrice())) {
                    return true;
                }
            }
            if (bill != null) {
                if (!bill.equals(booking.isBill())) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Booking table renderer: price and antall are right-aligned, and a row whose antall exceeds
     * its beds is drawn in red.
     */
    private class Renderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            setHorizontalAlignment(column == 2 || column == 3 ? SwingConstants.RIGHT : SwingConstants.LEFT);
            // The renderer component is reused for every cell, so the foreground must be set back
            // in the else branch. Otherwise red would carry over to the following rows. Example:
            // beds 2 and antall 3 gives red; beds 2 and antall 2 does not.
            if (model.get(((SearchAndSortTable) table).getOrigRow(row)).isOverBooked()) {
                setForeground(Color.red);
            } else {
                setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
            }
            return this;
        }
    }

    /**
     * Table model of the booking list, one Entry per row. It also receives DatabaseWatcher
     * callbacks for BookingDetail objects.
     */
    private class Model extends DXAbstractTableModel<Entry> implements DataObjectContainer {
        public int getColumnCount() {
            return 5;
        }

        public void load(final BookingPlace bookingPlace) {
            clear();
            DatabaseWatcher.getInstance().release(this);
            // Nothing is loaded without a place and an open project, so the table stays empty.
            if (bookingPlace != null && ProjectSelectionManager.getInstance().isProjectOpen()) {
                // The order id is read on the calling thread before the background query starts.
                final long ordreID = ProjectSelectionManager.getInstance().getOrdre().getOrdreID();
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // Returns one row per booking and linked person. The joins need at
                            // least one rombooking_person row, so a booking with no persons gives
                            // no result here. This query passes the model as container; the artist
                            // query below does not.
                            final List<BookingDetail> result = DataObject.load(BookingDetail.class, Model.this, "select distinct rombooking.id, overnattingssted.navn as overnattingssted, person.id as person_id, royk, rombooking.faktureres, rombooking.pris, rombooking.kommentar, rom.type, rom.plasser, person.fornavn, person.etternavn, rombooking.fra, rombooking.til from person, overnattingssted, romtildeling, rombooking, rom, rombooking_person where romtildeling.overnattingssted_id = ? and romtildeling.ordre_id = ? and rom.romtildeling_id = romtildeling.id and romtildeling.overnattingssted_id = overnattingssted.id and rombooking.id = rom.rombooking_id and rombooking.id = rombooking_person.rombooking_id and person.id = rombooking_person.person_id order by fra, rombooking.id", new Object[]{bookingPlace.getId(), ordreID});
                            final ArrayList<Entry> entries = new ArrayList<Entry>();
                            HashMap<Long, List<BookingDetail>> map = new HashMap<Long, List<BookingDetail>>();

                            for (int i = 0; i < result.size(); i++) {
                                BookingDetail object = result.get(i);
                                // Groups the result rows by booking id. For example, rows (booking
                                // 7, person A) and (booking 7, person B) become one list of two.
                                List<BookingDetail> list = map.get(object.getId());
                                if (list == null) {
                                    list = new ArrayList<BookingDetail>();
                                    map.put(object.getId(), list);
                                }
                                list.add(object);
                            }


                            // HashMap iteration does not keep the fra order of the query, so
                            // entries are added in hash order.
                            Set<Long> keys = map.keySet();
                            Iterator<Long> longIterator = keys.iterator();
                            while (longIterator.hasNext()) {
                                Long key = longIterator.next();
                                List<BookingDetail> objects = map.get(key);

                                if (objects != null) {
                                    if (objects.size() > 0) {
                                        BookingDetail object = objects.get(0);
                                        // The first row of a group supplies the booking fields.
                                        // The whole group fills the person map, and antall becomes
                                        // the group size.
                                        entries.add(new Entry(object.getId(), object.getFrom(), object.getTo(), object.isSmoke(), object.isBill(), object.getPrice(), object.getNote(), object.getType(), object.getBeds(), objects));
                                    }
                                }
                            }
                            // Loads artist bookings for the same place and order through
                            // rombooking_artist.
                            final List<BookingDetailArtist> artists = DataObject.load(BookingDetailArtist.class, "select distinct rombooking.id, overnattingssted.navn as overnattingssted, rombooking.antall, artist.id as artist_id, royk, rombooking.faktureres, rombooking.pris, rombooking.kommentar, rom.type, rom.plasser, artist.navn, rombooking.fra, rombooking.til from artist, romtildeling, overnattingssted, rombooking, rom, rombooking_artist where romtildeling.overnattingssted_id = ? and romtildeling.ordre_id = ? and romtildeling.overnattingssted_id = overnattingssted.id and rom.romtildeling_id = romtildeling.id and rombooking.id = rom.rombooking_id and rombooking.id = rombooking_artist.rombooking_id and artist.id = rombooking_artist.artist_id order by fra, rombooking.id", new Object[]{bookingPlace.getId(), ordreID});
                            for (int i = 0; i < artists.size(); i++) {
                                BookingDetailArtist bookingDetailArtist = artists.get(i);

                                // Artist rows are not grouped: each result row becomes one Entry,
                                // with antall taken from the stored column and the artist's name
                                // as the name text.
                                entries.add(new Entry(bookingDetailArtist.getId(), bookingDetailArtist.getFrom(), bookingDetailArtist.getTo(), bookingDetailArtist.isSmoke(), bookingDetailArtist.isBill(), bookingDetailArtist.getPrice(), bookingDetailArtist.getNote(), bookingDetailArtist.getType(), bookingDetailArtist.getBeds(), bookingDetailArtist.getAntall(), bookingDetailArtist.getName()));
                            }


                            // Rows and the title are updated on the Swing thread, after both
                            // queries have succeeded. An error in either query adds nothing.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    addAll(entries);
                                    window.updateTitle(BookingDetailPage.this);
                                }
                            });
                        } catch (DatabaseException e) {
                            GuiUtil.showError(e);
                        }
                    }
                }).start();
            }
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            Entry entry = data.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return dateFormat.format(entry.from);

                case 1:
                    return dateFormat.format(entry.to);

                case 2:
                    // A price of 0 shows as an empty cell. Any other price is cut to a whole
                    // number with ",-" appended, so 350.9 shows as "350,-".
                    return entry.price == 0 ? null : String.format("%d,-", (int) entry.price);

                case 3:
                    return entry.antall;

                case 4:
                default:
                    return entry.getNames();
            }
        }

        /**
         * Linear search by booking id. Returns the first match, or -1 when the booking is not in
         * the table.
         */
        private int findIndex(BookingDetail object) {
            long id = object.getId();
            for (int i = 0; i < data.size(); i++) {
                Entry entry = data.get(i);
                if (entry.bookingID == id) {
                    return i;
                }
            }

            return -1;
        }

        /**
         * Handles only BookingDetail objects, so other data types in the list are ignored. Objects
         * whose booking is not listed are skipped.
         */
        public void objectsRemoved(final List<DataObject> objects) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    for (int i = 0; i < objects.size(); i++) {
                        if (objects.get(i) instanceof BookingDetail) {
                            BookingDetail object = (BookingDetail) objects.get(i);
                            int index = findIndex(object);

                            if (index >= 0) {

                                Entry entry = data.get(index);
                                // remove() reports whether the last person left the booking. In
                                // that case the row goes; otherwise it is only redrawn with the
                                // shorter name list.
                                if (entry.remove(object)) {
                                    data.remove(index);
                                    fireTableRowsDeleted(index, index);
                                } else {
                                    fireTableRowsUpdated(index, index);
                                }
                            }
                        }
                    }
                    window.updateTitle(BookingDetailPage.this);
                }
            });
        }

        /**
         * A person added to a listed booking updates that Entry. A booking not yet listed gets a
         * new row at the end with that single person.
         */
        public void objectsAdded(final List<DataObject> objects) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    for (int i = 0; i < objects.size(); i++) {
                        if (objects.get(i) instanceof BookingDetail) {
                            BookingDetail object = (BookingDetail) objects.get(i);
                            int index = findIndex(object);
                            if (index >= 0) {
                                Entry entry = data.get(index);
                                // Must be checked before changed(), which puts the person id into
                                // the map. Afterwards containsKey would be true even for a new
                                // person.
                                boolean isNew = !entry.persons.containsKey(object.getPersonID());
                                entry.changed(object);
                                if (isNew) {
                                    // antall grows only for a person not yet counted, so a
                                    // repeated notification for the same person leaves it
                                    // unchanged.
                                    entry.antall++;
                                }
                                fireTableRowsUpdated(index, index);
                            } else {
                                // Arrays.asList(object) gives a one-element list, so the new Entry
                                // starts with antall 1.
                                data.add(new Entry(object.getId(), object.getFrom(), object.getTo(), object.isSmoke(), object.isBill(), object.getPrice(), object.getNote(), object.getType(), object.getBeds(), Arrays.asList(object)));
                                fireTableRowsInserted(data.size() - 1, data.size() - 1);
                            }

                        }
                    }
                    window.updateTitle(BookingDetailPage.this);
                }
            });
        }

        /**
         * Refreshes the booking fields and the person's name in the matching Entry. Bookings not
         * in the table are ignored.
         */
        public void objectsChanged(final List<DataObject> objects) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    for (int i = 0; i < objects.size(); i++) {
                        if (objects.get(i) instanceof BookingDetail) {
                            BookingDetail object = (BookingDetail) objects.get(i);
                            int index = findIndex(object);
                            if (index >= 0) {
                                Entry entry = data.get(index);
                                entry.changed(object);
                                fireTableRowsUpdated(index, index);
                            }
                        }
                    }
                    window.updateTitle(BookingDetailPage.this);
                }
            });
        }
    }

    /**
     * One row of the booking list. For person bookings, persons maps person id to name and antall
     * counts them. For artist bookings, persons stays empty and personsNames holds the artist name
     * given at construction.
     */
    private class Entry {
        long bookingID;
        Date from;
        Date to;
        boolean smoke;
        boolean bill;
        float price;
        String note;
        private String type;
        private int beds;
        /**
         * Cached comma-joined names. null means getNames() must rebuild it from persons.
         */
        String personsNames = null;
        HashMap<Long, String> persons = new HashMap<Long, String>();
        int antall = 0;
        boolean isArtist = false;


        private Entry(long bookingID, Date from, Date to, boolean smoke, boolean bill, float price, String note, String type, int beds, List<BookingDetail> objects) {
            this.bookingID = bookingID;
            this.from = from;
            this.to = to;
            this.smoke = smoke;
            this.bill = bill;
            this.price = price;
            this.note = note;
            this.type = type;
            this.beds = beds;
            for (int i = 0; i < objects.size(); i++) {
                BookingDetail object = objects.get(i);
                persons.put(object.getPersonID(), object.getName());
            }
            // antall equals the number of rows passed in. Two rows with the same person id would
            // count twice here but occupy only one map entry.
            antall = objects.size();
        }

        private Entry(long bookingID, Date from, Date to, boolean smoke, boolean bill, float price, String note, String type, int beds, int antall, String artist) {
            this.bookingID = bookingID;
            this.from = from;
            this.to = to;
            this.smoke = smoke;
            this.bill = bill;
            this.price = price;
            this.note = note;
            this.type = type;
            this.beds = beds;

            // Setting the cache directly makes getNames() return the artist name, because persons
            // is empty and a rebuild would give an empty string.
            this.personsNames = artist;
            this.antall = antall;
            isArtist = true;
        }


        public void save() throws DatabaseException {
            // Writes the booking-level fields back to the rombooking row. bill is not editable in
            // the form and is written back as loaded.
            Database.execute("update rombooking set royk = ?, faktureres = ?, kommentar = ?, pris = ?, antall = ? where id = ?", new Object[]{smoke, bill, note, price, antall, bookingID});
        }

        public boolean isOverBooked() {
            // Strictly greater: beds 2 with antall 2 is full but not overbooked, and antall 3 is
            // overbooked.
            return antall > beds;
        }

        public boolean remove(BookingDetail object) {
            // Removing the person also clears the name cache. antall is lowered whether or not the
            // id was in the map.
            persons.remove(object.getPersonID());
            personsNames = null;
            antall--;
            // True when no person remains. objectsRemoved then deletes the row.
            return persons.size() == 0;
        }

        public void add(BookingDetail object) {
            persons.put(object.getPersonID(), object.getName());
            antall++;
            personsNames += String.format(",%s", object.getName());
        }

        /**
         * Overwrites the booking fields and the person's name from a change notification. The name
         * cache is cleared so the next getNames() includes the new name.
         */
        public void changed(BookingDetail object) {
            smoke = object.isSmoke();
            bill = object.isBill();
            price = object.getPrice();
            note = object.getNote();
            persons.remove(object.getPersonID());
            persons.put(object.getPersonID(), object.getName());
            beds = object.getBeds();
            type = object.getType();
            personsNames = null;
        }

        /**
         * Joins the names with commas and no spaces, in HashMap order rather than insertion order.
         * Two persons named "A" and "B" give "A,B" or "B,A". The result stays cached until
         * something sets personsNames back to null.
         */
        public String getNames() {
            if (personsNames == null) {
                Collection<String> names = persons.values();
                StringBuffer buf = new StringBuffer();
                Iterator<String> stringIterator = names.iterator();
                while (stringIterator.hasNext()) {
                    String s = stringIterator.next();
                    buf.append(s);
                    if (stringIterator.hasNext()) {
                        buf.append(",");
                    }
                }
                personsNames = buf.toString();
            }
            return personsNames;
        }
    }

    /**
     * Delete action of the booking table. It is enabled only while a booking row is selected.
     */
    private class DeleteBookingProxy implements DeleteProxy {
        public boolean canDelete() {
            return table.getSelectedRow() >= 0;
        }

        public void delete() {
            if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Vil du virkelig fjerne denne bookingen?", "Fjerne booking", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                // The row is taken out of the model on the Swing thread before the database work
                // starts, so it vanishes at once even if the deletes fail later.
                final Entry entry = model.get(table.getOrigSelectedRow());
                model.remove(entry);
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // Both link tables are cleared before the rombooking row they point
                            // to. The rom update matches on rombooking_id, which the room row
                            // still holds after the booking row is gone.
                            Database.execute("delete from rombooking_person where rombooking_id = ?", new Object[]{entry.bookingID});
                            Database.execute("delete from rombooking_artist where rombooking_id = ?", new Object[]{entry.bookingID});
                            Database.execute("delete from rombooking where id = ?", new Object[]{entry.bookingID});
                            Database.execute("update rom set booked = false where rombooking_id = ?", new Object[]{entry.bookingID});

                            // Asks DatabaseWatcher to reload the RoomBooking and Room data
                            // affected by the deletes.
                            DatabaseWatcher.getInstance().reload(RoomBooking.class);
                            DatabaseWatcher.getInstance().reload(Room.class);
                        } catch (DatabaseException e) {
                            GuiUtil.showError(e);
                        }
                    }
                }).start();
            }
        }


        public String getDeleteActionName() {
            return "fjerne";
        }

        public String getDeleteDescription() {
            Entry entry = model.get(table.getOrigSelectedRow());
            // Reads the cached personsNames field rather than calling getNames().
            return "booking for " + entry.personsNames;
        }
    }

    /**
     * Delete action of the person table. It removes the selected person's link to the booking.
     */
    private class PersonRemoveProxy implements DeleteProxy {
        public boolean canDelete() {
            return bookingPersonTable.getSelectedRow() >= 0;
        }

        public void delete() {
            // The selected PersonBooking is fixed here, on the Swing thread, before the dialog
            // task runs.
            final PersonBooking personBooking = bookingPersonModel.get(bookingPersonTable.getSelectedRow());
            new RunnableDialog(GuiUtil.getMainFrame(), "", String.format("Fjerner %s", personBooking.getName()), new RunnableTask() {
                public void run() {
                    try {
                        // The database delete comes first. The row leaves the table only after it
                        // succeeds, and then BookingDetail data is reloaded through
                        // DatabaseWatcher.
                        personBooking.delete();
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                bookingPersonModel.remove(personBooking);
                            }
                        });
                        DatabaseWatcher.getInstance().reload(BookingDetail.class);
                    } catch (DatabaseException e) {
                        GuiUtil.showError(e);
                    }
                }
            }, true);

        }

        public String getDeleteActionName() {
            return "fjerne";
        }

        public String getDeleteDescription() {
            // Falls back to a fixed text when the selected row yields no PersonBooking.
            PersonBooking personBooking = bookingPersonModel.get(bookingPersonTable.getSelectedRow());
            if (personBooking != null) {
                return personBooking.getName();
            }

            return "ingenting";
        }
    }

    private class SpeedFilter implements TableSearchFilter {
        /**
         * Case-insensitive substring match of the trimmed search text against the booking's joined
         * names. row is used directly as a model row. An empty or all-blank search matches every
         * row, and a search of "xy" matches names "Axyz,B".
         */
        public boolean matches(int row, SearchAndSortTableModel model) {
            String txt = txtSearch.getText().trim().toLowerCase();

            if (txt.length() > 0) {
                Entry entry = BookingDetailPage.this.model.get(row);
                return entry.getNames().toLowerCase().contains(txt);
            }

            return true;
        }
    }

    /**
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        // Builds the booking form panel, stores it in main and assigns the form fields. The
        // FormLayout has 13 columns and 5 rows. Only column 13 and row 5 grow, so the note area,
        // which spans all 13 columns in row 5, takes all extra space. Type and beds are read-only;
        // antall and price sit in row 3.
        JPanel panel = new JPanel();
        main = panel;
        panel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:40px:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:80px:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:6dlu:noGrow,fill:40px:noGrow,left:6dlu:noGrow,fill:max(d;4px):grow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:grow"));
        panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Booking", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JScrollPane noteScrollPane = new JScrollPane();
        panel.add(noteScrollPane, new CellConstraints(1, 5, 13, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        final JTextArea noteArea = new JTextArea();
        txtNote = noteArea;
        noteScrollPane.setViewportView(noteArea);
        final JCheckBox smokeBox = new JCheckBox();
        chkSmoke = smokeBox;
        smokeBox.setText("Røyk");
        panel.add(smokeBox, new CellConstraints(1, 1, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblType = new JLabel();
        lblType.setText("Type");
        panel.add(lblType, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JTextField typeField = new JTextField();
        txtType = typeField;
        typeField.setEditable(false);
        panel.add(typeField, new CellConstraints(7, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblBeds = new JLabel();
        lblBeds.setText("Senger");
        panel.add(lblBeds, new CellConstraints(9, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.TOP, new Insets(0, 0, 0, 0)));
        final JTextField bedsField = new JTextField();
        txtBeds = bedsField;
        bedsField.setHorizontalAlignment(SwingConstants.RIGHT);
        bedsField.setText("");
        bedsField.setEditable(false);
        panel.add(bedsField, new CellConstraints(11, 1, 1, 1, CellConstraints.FILL, CellConstraints.TOP, new Insets(0, 0, 0, 0)));
        final JLabel lblAntall = new JLabel();
        lblAntall.setText("Antall");
        panel.add(lblAntall, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final VerifyNumberTextField antallField = new VerifyNumberTextField();
        txtAntall = antallField;
        panel.add(antallField, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblPrice = new JLabel();
        lblPrice.setText("Pris");
        panel.add(lblPrice, new CellConstraints(5, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final VerifyNumberTextField priceField = new VerifyNumberTextField();
        txtPrice = priceField;
        panel.add(priceField, new CellConstraints(7, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns the form panel built by $$$setupUI$$$, not this page.
        return main;
    }

}
