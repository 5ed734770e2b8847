/*
 * Shows the current partner's participant persons in a searchable table and lets the operator add
 * the selected person to the shopping basket under a price category. Persons and categories load
 * on background threads. Each model is passed as the container to DataObject.load and applies
 * later added, removed or changed objects on the Swing event thread. Typed keys build a name
 * filter that is mirrored in the frame title. Enter opens a category popup for the selected
 * person, and Escape clears the filter or drops the basket's last entry. Dragging one person onto
 * another merges the two in the database. cleanup releases both models from DatabaseWatcher.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.models.Category;
import com.dx.efestival.EfestivalDataFlavors;
import com.dx.efestival.model.Person;
import com.dx.gui.AbstractDragAndDrop;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTransferHandler;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SearchAndSortTable;
import com.dx.gui.SearchAndSortTableModel;
import com.dx.gui.TableSearchFilter;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class PersonSaleTable extends SearchAndSortTable implements KeyListener
{
    /**
     * Rows here are model rows. View rows differ once filtering or sorting applies, so lookups go
     * through getOrigSelectedRow or getOrigRow.
     */
    private Model model;
    private Filter filter = new Filter();
    /**
     * Filled in lazily by getFrame.
     */
    private DXInternalFrame frame;
    /**
     * Holds the price categories offered in the Enter popup.
     */
    private MenuModel menuModel;
    /**
     * Enter opens the popup only when this panel's doIsValid passes.
     */
    private EditPersonPanel editPersonPanel;

    public PersonSaleTable(EditPersonPanel editPersonPanel)
    {
        this.editPersonPanel = editPersonPanel;
        model = new Model();
        setModel(model);
        // Column indexes match the switch in Model.getValueAt.
        configureColumn(0, "Fornavn", 150);
        configureColumn(1, "Etternavn", 150);
        configureColumn(2, "F.dato", 70);
        configureColumn(3, "Adresse", 150);
        configureColumn(4, "Postnr", 60);
        configureColumn(5, "Sted", 100);
        addFilter(filter);
        addKeyListener(this);
        menuModel = new MenuModel();
        // Single selection keeps getSelectedRow pointing at the one row that Enter, dragging and
        // the category actions act on.
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        setDragEnabled(true);
        setTransferHandler(new DXTransferHandler(new DragNDrop()));
    }

    /**
     * The enclosing internal frame is looked up on first use and then cached, because it is not
     * reachable while the constructor runs.
     */
    private DXInternalFrame getFrame()
    {
        if (frame == null)
        {
            frame = (DXInternalFrame) GuiUtil.getSuperParent(this, DXInternalFrame.class);
        }
        return frame;
    }

    public void keyPressed(KeyEvent e)
    {
        // Each printable key extends the filter and selects the first visible row, so Enter acts
        // on the top match.
        if (isPrintableKey(e))
        {
            filter.append(e.getKeyChar());
            updateFiltering();

            if (getModel().getRowCount() > 0)
            {
                getSelectionModel().setSelectionInterval(0, 0);
            }
        }
        else if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE)
        {
            // Backspace refilters only when a character was actually removed.
            boolean updateFiltering = filter.removeLast();
            if (updateFiltering)
            {
                updateFiltering();
                getSelectionModel().setSelectionInterval(0, 0);
            }
        }
        else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
        {
            handleEscape();
        }
        else if (e.getKeyCode() == KeyEvent.VK_ENTER)
        {
            // Requires a selection and valid input in the edit panel. A person already in the
            // basket gets no menu.
            if ((getSelectedRow() >= 0) && editPersonPanel.doIsValid())
            {
                Person person = model.get(getOrigSelectedRow());
                if (!TopTourShoppingBasket.getInstance().contains(person))
                {
                    JPopupMenu menu = menuModel.createMenu();
                    int selectedRow = getSelectedRow();
                    int rowHeight = getRowHeight();

                    // Places the popup just under the selected row: row 2 with a row height of 16
                    // gives y = 48.
                    int y = (selectedRow + 1) * rowHeight;
                    menu.show(this, 0, y);
                }
            }
            // Consuming Enter keeps the table's own Enter key binding from running, so the
            // selection does not move to the next row.
            e.consume();
        }

        // The title is refreshed after every key, whether handled or not.
        getFrame().setTitle("Påmelding " + filter.text);
    }

    /**
     * Escape first empties a non-empty filter. Only when the filter is already empty does it
     * remove the basket's last entry.
     */
    public void handleEscape()
    {
        if (!filter.isEmpty())
        {
            boolean updateFiltering = filter.clear();
            if (updateFiltering)
            {
                updateFiltering();
                getSelectionModel().setSelectionInterval(-1, -1);
            }
            getFrame().setTitle("Påmelding " + filter.text);
        }
        else
        {
            TopTourShoppingBasket.getInstance().removeLast();
        }
    }

    private boolean isPrintableKey(KeyEvent e)
    {
        return TextUtil.isValidTextCharacter(e.getKeyChar());
    }

    public void keyTyped(KeyEvent e)
    {
    }

    public void keyReleased(KeyEvent e)
    {
    }

    public Person getSelectedPerson()
    {
        // Maps the view row to the model row; returns null when nothing is selected.
        return getSelectedRow() >= 0 ? model.get(getOrigSelectedRow()) : null;
    }

    public void clearFilter()
    {
        // Refilters even when the filter was already empty.
        filter.clear();
        updateFiltering();
    }

    /**
     * The new person goes last in the model and the view row showing it is selected and scrolled to.
     */
    public void add(Person person)
    {
        int orig = model.add(person);
        int index = orig;
        // Finds the view row that shows the new model row. If filtering hides that row, index
        // keeps the model row number.
        for (int row = 0; row < getRowCount(); row++)
            if (getOrigRow(row) == orig)
                index = row;
        getSelectionModel().setSelectionInterval(index, index);
        GuiUtil.scrollVerticallyTo(this, index);
    }

    public void cleanup()
    {
        model.cleanup();
        menuModel.cleanup();
    }

    /**
     * Filter text built from typed keys. An empty text matches every row.
     */
    private class Filter implements TableSearchFilter
    {
        private final String EMPTY_STRING = "";
        private String text = EMPTY_STRING;

        public boolean matches(int row, SearchAndSortTableModel model)
        {
            if (text == null || text.length() == 0) return true;

            // row is used directly as an index into the outer table's model.
            Person person = PersonSaleTable.this.model.get(row);
            int index = text.indexOf(" ");

            // Without a space, the text is searched case-insensitively in the full name: 'han'
            // matches 'Ola Hansen'.
            if (index < 0)
            {
                return person.getName().toLowerCase().contains(text.toLowerCase());
            }
            else
            {
                // The text is split at its first space into a first-name part and a last-name
                // part. 'ol han' matches Ola Hansen, and 'ola ' has an empty last part that
                // matches any last name.
                String searchFirstName = text.substring(0, index);
                String searchLastName = text.substring(index + 1);
                String firstName = person.getFirstName();
                String lastName = person.getLastName();

                // A null first or last name never excludes the row; only a non-null name that
                // lacks its part does.
                if ((firstName != null && !firstName.toLowerCase().contains(searchFirstName.toLowerCase())) ||
                    (lastName != null && !lastName.toLowerCase().contains(searchLastName.toLowerCase())))
                {
                    return false;
                }
                return true;
            }
        }

        /**
         * Returns whether a character was removed, so callers skip refiltering when the filter is
         * already empty.
         */
        public boolean removeLast()
        {
            if (text != null && text.length() > 0)
            {
                text = text.substring(0, text.length() - 1);
                return true;
            }
            return false;
        }

        public void append(char keyChar)
        {
            text += keyChar;
        }

        public boolean isEmpty()
        {
            return text.length() == 0;
        }

        public boolean clear()
        {
            // Returns whether there was text to clear, so callers refilter only when the visible
            // rows can change.
            boolean updateFiltering = text.length() > 0;
            text = EMPTY_STRING;
            return updateFiltering;
        }
    }

    /**
     * Table model of persons that also receives the object callbacks for the persons it loaded.
     */
    private class Model extends DXAbstractTableModel<Person> implements DataObjectContainer
    {
        private DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);

        private Model()
        {
            // The query runs off the Swing thread, and rows are added on the event thread through
            // invokeLater. Model.this is passed as the container to DataObject.load, and cleanup
            // later releases it from DatabaseWatcher.
            new Thread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        final List<Person> persons = DataObject.load(Person.class,
                                                                     Model.this,
                                                                     "select * from person where partner_id = ? and kategori_id = ?",
                                                                     new Object[] { Connection.getInstance().getPartner().getPartnerID(),
                                                                                    Integer.valueOf(TopTourConstants.DELTAKER_KATEGORI_ID)});

                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                addAll(persons);
                            }
                        });
                    }
                    catch (DatabaseException e)
                    {
                        // On a load failure the error is shown and this load adds no rows.
                        GuiUtil.showError(e);
                    }
                }
            }).start();
        }

        public int getColumnCount()
        {
            return 6;
        }

        public Object getValueAt(int rowIndex, int columnIndex)
        {
            Person person = data.get(rowIndex);
            switch (columnIndex)
            {
                case 0:
                    return person.getFirstName();

                case 1:
                    return person.getLastName();

                case 2:
                    Date birth = person.getBirth();
                    // A missing birth date shows as an empty cell; other dates use the locale's
                    // short date format.
                    return birth != null ? dateFormat.format(birth) : "";

                case 3:
                    return person.getAddr1();

                case 4:
                    return person.getPostalCode();

                // Column 5 is the postal place.
                default:
                    return person.getPost();
            }
        }

        public void objectsRemoved(List<DataObject> objects)
        {
            // Each callback hands its work to the event thread and refilters after the whole
            // batch, so the visible rows reflect every change.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    for (int i = 0; i < objects.size(); i++)
                    {
                        Person person = (Person) objects.get(i);
                        remove(person);
                    }
                    updateFiltering();
                }
            });
        }

        public void objectsAdded(List<DataObject> objects)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    for (int i = 0; i < objects.size(); i++)
                    {
                        Person person = (Person) objects.get(i);
                        // An object already in the list, as judged by Person.equals, is updated in
                        // place instead of being added twice.
                        if (!data.contains(person))
                        {
                            add(person);
                        }
                        else
                        {
                            int index = data.indexOf(person);
                            if (index >= 0)
                            {
                                // The list's own entry takes the incoming values, and update then
                                // refreshes its row.
                                data.get(index).update(person);
                                update(person);
                            }
                        }
                    }
                    updateFiltering();
                }
            });
        }

        public void objectsChanged(List<DataObject> objects)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    for (int i = 0; i < objects.size(); i++)
                    {
                        Person person = (Person) objects.get(i);
                        // Changed persons that are not in the table are ignored.
                        int index = data.indexOf(person);
                        if (index >= 0)
                        {
                            data.get(index).update(person);
                            update(person);
                        }
                    }
                    updateFiltering();
                }
            });
        }

        public void cleanup()
        {
            // Stops further callbacks first, then empties the rows.
            DatabaseWatcher.getInstance().release(this);
            clear();
        }
    }

    /**
     * Price categories for the current show, kept in rank order. Each Enter popup is built from
     * this list.
     */
    private class MenuModel implements DataObjectContainer
    {
        private ArrayList<Category> categories = new ArrayList<Category>();

        private MenuModel()
        {
            new Thread(new Runnable()
            {
                @SuppressWarnings("unchecked")
                public void run()
                {
                    try
                    {
                        // Keeps categories that are not deleted and whose auth_level is either 0
                        // or, with null read as 9, at least the user's authorization level. For a
                        // user at level 5, levels 7, null and 0 are kept and level 3 is dropped.
                        // The query already orders by rank.
                        final List<Category> list = DataObject.load(Category.class,
                                                                                     MenuModel.this,
                                                                                     "select * from ixshow_prices where show_id = ? and not deleted and (ifnull(auth_level, 9) >= ? or auth_level = 0) order by rank",
                                                                                     new Object[] {
                                                                                             TopTourShowManager.getInstance().getShow().getShowID(),
                                                                                             Connection.getInstance().getAccessToken().getAuthorizationLevel()});

                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                categories.addAll(list);
                            }
                        });
                    }
                    catch (DatabaseException e)
                    {
                        GuiUtil.showError(e);
                    }
                }
            }).start();
        }

        public void objectsRemoved(List<DataObject> objects)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    for (int i = 0; i < objects.size(); i++)
                    {
                        Category category = (Category) objects.get(i);
                        // Removing entries keeps the existing order, so no re-sort follows.
                        categories.remove(category);
                    }
                }
            });
        }

        public void objectsAdded(List<DataObject> objects)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    for (int i = 0; i < objects.size(); i++)
                    {
                        Category category = (Category) objects.get(i);
                        if (!categories.contains(category))
                        {
                            categories.add(category);
                        }
                    }
                    // Added categories may carry any rank, so the list is re-sorted.
                    sortCategories();
                }
            });
        }

        public void objectsChanged(List<DataObject> objects)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    for (int i = 0; i < objects.size(); i++)
                    {
                        Category category = (Category) objects.get(i);
                        int index = categories.indexOf(category);
                        if (index >= 0)
                        {
                            categories.get(index).update(category);
                        }
                    }
                    sortCategories();
                }
            });
        }

        private void sortCategories()
        {
            Collections.sort(categories, new Comparator<Category>()
            {
                public int compare(Category o1, Category o2)
                {
                    // Sorts by ascending rank. Collections.sort is stable, so equal ranks keep
                    // their relative order.
                    return Integer.valueOf(o1.getRank()).compareTo(Integer.valueOf(o2.getRank()));
                }
            });
        }

        /**
         * A new popup is built on each call, so it lists the categories as they are at that
         * moment. Each item receives the menu so it can hide it.
         */
        public JPopupMenu createMenu()
        {
            JPopupMenu menu = new JPopupMenu();
            for (int i = 0; i < categories.size(); i++)
            {
                menu.add(new AddToShoppingBasketAction(categories.get(i), menu));
            }
            return menu;
        }

        public void cleanup()
        {
            DatabaseWatcher.getInstance().release(this);
            categories.clear();
        }
    }

    private class AddToShoppingBasketAction extends GenericAction
    {
        private Category category;
        private JPopupMenu menu;

        private AddToShoppingBasketAction(Category category, JPopupMenu menu)
        {
            super(category.getTekst(), "Legg til " + category.getTekst());
            this.category = category;
            this.menu = menu;
        }

        public void actionPerformed(ActionEvent e)
        {
            // Uses the row selected when the item is chosen, not when the menu was opened.
            Person person = model.get(getOrigSelectedRow());
            TopTourShoppingBasket.getInstance().add(person, category);
            // Hides the popup once the person is added.
            menu.setVisible(false);
        }
    }

    private class DragNDrop extends AbstractDragAndDrop
    {
        private DragNDrop()
        {
            super(EfestivalDataFlavors.PERSON_DATA_FLAVOR, EfestivalDataFlavors.PERSON_DATA_FLAVOR);
        }

        /**
         * Dropping a person onto another row offers to merge the dropped person into the person on
         * that row.
         */
        public boolean drop(Point location, DataFlavor flavor, Object object)
        {
            if (flavor.equals(EfestivalDataFlavors.PERSON_DATA_FLAVOR))
            {
                if (object instanceof Person)
                {
                    final Person toDrop = (Person) object;
                    int rowForY = GuiUtil.getRowForY(PersonSaleTable.this, location.y);
                    // Converts the view row under the drop point to a model row.
                    int row = getOrigRow(rowForY);

                    final Person person = model.get(row);
                    // Dropping a person onto its own row does nothing.
                    if (person.equals(toDrop))
                    {
                        return false;
                    }

                    int response = JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(),
                                                                 String.format("Vil du slå %s sammen med %s?", toDrop.getName(), person.getName()),
                                                                 "Slå sammen",
                                                                 JOptionPane.YES_NO_OPTION);

                    if (response == JOptionPane.YES_OPTION)
                    {
                        new RunnableDialog(GuiUtil.getMainFrame(),
                                           "Slår sammen",
                                           "Slår sammen",
                                           new RunnableTask()
                                           {
                                               public void run()
                                               {
                                                   try
                                                   {
                                                       setMessage("Oppdaterer turer");
                                                       // Activities and tickets move to the kept person
                                                       // before the dropped one is deleted, so no moved row
                                                       // still points at it. Tickets are moved only for the
                                                       // current partner.
                                                       Database.execute("update aktivitet_person set person_id = ? where person_id = ?",
                                                                        new Object[] { person.getId(),
                                                                                       toDrop.getId()});
                                                       setMessage("Oppdaterer billetter");
                                                       Database.execute("update ixshow_tickets set person_id = ? where p_id = ? and person_id = ?",
                                                                        new Object[] { person.getId(),
                                                                                       Connection.getInstance().getPartner().getPartnerID(),
                                                                                       toDrop.getId()});
                                                       setMessage("Sletter");
                                                       toDrop.delete();
                                                       setMessage("Oppfrisker");
                                                       // Reloading Person lets the container callbacks
                                                       // refresh this table.
                                                       DatabaseWatcher.getInstance().reload(Person.class);
                                                   }
                                                   catch (DatabaseException e)
                                                   {
                                                       GuiUtil.showError(e);
                                                   }
                                               }
                                           },
                                           true);

                        // Returns true once the merge is confirmed, whatever the outcome of the
                        // database steps.
                        return true;
                    }
                }
            }
            return false;
        }

        public Object drag(JComponent c, DataFlavor flavor)
        {
            // Exports the selected person only when the drag starts from this table.
            if (c == PersonSaleTable.this)
            {
                return model.get(getOrigRow(getSelectedRow()));
            }
            else
            {
                return null;
            }
        }
    }
}
