/*
 * Shows and edits an artist's travel route within the open project. A toolbar adds arrival or
 * departure legs. A table on the left lists the route's legs, and the right side holds a detail
 * form for the selected leg above a list of the artist's persons who have a route. Selecting an
 * artist or person loads the matching route on a background thread and fills the table; picking a
 * leg copies its values into the form and resets change tracking. Field edits pass through Change
 * trackers to this pane, which forwards them to its own listeners, and leaving an edited leg
 * offers to save it first.
 */
package com.dx.efestival.artist;

import com.dx.common.ExceptionHandler;
import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.gui.DetailPage;
import com.dx.efestival.gui.EfestivalWindow;
import com.dx.efestival.model.Person;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;
import com.dx.gui.DXToolbar;
import com.dx.gui.DateField;
import com.dx.gui.DateFieldChange;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SplitLayout;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.TimeField;
import com.dx.gui.TimeFieldChange;
import com.dx.gui.TxtChange;
import com.dx.gui.proxies.DeleteProxy;
import com.dx.gui.proxies.Proxies;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Acts as the detail page for an Artist and as the ChangeListener for its own form fields.
 * Database reads and writes run on new threads, while table and form updates are posted back to
 * the Swing event thread.
 */
public class TravelRouteDetailPane extends JPanel implements DetailPage<Artist>, ChangeListener
{

    /**
     * Holds the detail form panel built by $$$setupUI$$$; the constructor places it at the top of
     * the right-hand side.
     */
    private JPanel main;
    private DateField dfDeparture;
    private JTextField txtDeparture;
    private DateField dfArrival;
    private JTextField txtArrival;
    private JTextField txtRouteNumber;
    private JTextField txtComment;
    private TimeField tfDeparture;
    private TimeField tfArrival;

    /**
     * One tracker per editable form field, eight in all; isChanged and clearChanges walk this
     * list, so a field added to the form must also be registered here to count as an edit.
     */
    private ArrayList<Change> changes;
    /**
     * Receives a notification, with this pane as the argument, whenever any tracked field reports
     * an edit.
     */
    private ArrayList<ChangeListener> listeners;

    private TravelRouteTable table;
    /**
     * Route of the current artist or person in the open project, or null when none was found;
     * createDetail creates it on first use.
     */
    private TravelRoute travelRoute;
    /**
     * Leg currently shown in the form and the only object saveValues writes to; null means nothing
     * is selected, and isChanged then reports false.
     */
    private TravelRouteDetail currentSelected;
    private ArrivalAction arrivalAction;
    private DepartureAction departureAction;
    private Artist artist;
    private TravelRouteAddTransportAction addTransportAction;
    private TravelRoutePersonModel travelRoutePersonModel;
    private DXTable travelRoutePersonTable;

    public TravelRouteDetailPane()
    {
        // Must run first because it assigns the form fields that the Change trackers and the
        // layout below use.
        $$$setupUI$$$();
        changes = new ArrayList<Change>();
        listeners = new ArrayList<ChangeListener>();

        travelRoutePersonModel = new TravelRoutePersonModel();
        travelRoutePersonTable = new DXTable(travelRoutePersonModel);

        setLayout(new BorderLayout());

        DXToolbar toolbar = new DXToolbar();
        add(toolbar, BorderLayout.NORTH);
        arrivalAction = new ArrivalAction();
        departureAction = new DepartureAction();
        toolbar.add(arrivalAction);
        toolbar.add(departureAction);
        addTransportAction = new TravelRouteAddTransportAction();
        toolbar.add(addTransportAction);

        // This local panel is the left/right split container; the form panel assigned by
        // $$$setupUI$$$ is reached through this.main.
        JPanel main = new JPanel(new SplitLayout(false, 750));
        add(main, BorderLayout.CENTER);

        travelRoutePersonTable.configureColumn(0, "Navn", 200);

        JPanel pnlRight = new JPanel(new BorderLayout());
        pnlRight.add(this.main, BorderLayout.NORTH);

        JPanel pnlBorder = new JPanel(new BorderLayout());
        pnlBorder.setBorder(BorderFactory.createTitledBorder(new EtchedBorder()));
        pnlBorder.add(new StripedScrollPane(travelRoutePersonTable));
        // When the person selection settles, the route of the chosen person is loaded through
        // select(Person).
        travelRoutePersonTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e)
            {
                if (!e.getValueIsAdjusting())
                {
                    Person person = travelRoutePersonModel.get(travelRoutePersonTable.getSelectedRow());
                    select(person);
                }
            }
        });

        // attach a delete proxy to the person table
        Proxies.applyCapabilities(travelRoutePersonTable, new DeleteProxy() {
            @Override
            public boolean canDelete()
            {
                // Deleting needs both a loaded route and a selected person row.
                return (travelRoute != null) && (travelRoutePersonTable.getSelectedRow() >= 0);
            }

            @Override
            public void delete()
            {
                // save reference to current travel route to be removed
                final TravelRoute travelRoute = TravelRouteDetailPane.this.travelRoute;
                final Person person = travelRoutePersonModel.get(travelRoutePersonTable.getSelectedRow());

                // launch a runnable dialog and remove the object
                new RunnableDialog(GuiUtil.getMainFrame(), "Fjerner reiserute",
                        "Fjerner reiserute", new RunnableTask()
                {
                    public void run()
                    {
                        try
                        {
                            // Removes every leg of the route first, then this person's link, then
                            // the route row itself, so the later deletes do not leave detail or
                            // link rows pointing at a missing route.
                            Database.execute("delete from reiserute_detalj where reiserute_id = ?", new Object[]{travelRoute.getId()});
                            Database.execute("delete from reiserute_person where person_id = ? and reiserute_id = ?", new Object[]{person.getId(), travelRoute.getId()});
                            travelRoute.delete();

                            SwingUtilities.invokeLater(new Runnable() {
                                public void run()
                                {
                                    // Reloads the whole artist view on the Swing thread so the
                                    // table and person list drop the removed route.
                                    select(artist);
                                }
                            });
                        }
                        catch (DatabaseException e)
                        {
                            ExceptionHandler.handle(e);
                        }
                    }
                }, true);
            }

            @Override
            public String getDeleteDescription()
            {
                // The selected person's name fills the confirmation text together with
                // getDeleteActionName.
                return travelRoutePersonModel.get(travelRoutePersonTable.getSelectedRow()).getName();
            }

            @Override
            public String getDeleteActionName()
            {
                return "fjerne reiserute for";
            }
        });

        pnlRight.add(pnlBorder, BorderLayout.CENTER);

        table = new TravelRouteTable();
        main.add(table, "LEFT");
        main.add(pnlRight, "RIGHT");

        // Each tracker watches one field and calls change on this pane when it is edited.
        changes.add(new TxtChange(txtDeparture, this));
        changes.add(new TxtChange(txtRouteNumber, this));
        changes.add(new TxtChange(txtArrival, this));
        changes.add(new TxtChange(txtComment, this));
        changes.add(new DateFieldChange(dfDeparture, this));
        changes.add(new DateFieldChange(dfArrival, this));
        changes.add(new TimeFieldChange(tfDeparture, this));
        changes.add(new TimeFieldChange(tfArrival, this));
        // Runs when the selected leg changes, after the selection has settled. If the form holds
        // unsaved edits and the user answers yes, the old leg is saved on a background thread and
        // the new selection is shown afterwards on the Swing thread. If the user answers no, or
        // nothing was edited, the new leg is shown at once, which discards the edits because
        // select resets the form and the trackers.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                if (!e.getValueIsAdjusting())
                {
                    if (TravelRouteDetailPane.this.isChanged()
                            && JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Vil du lagre?", "Lagre", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                    {
                        new Thread(new Runnable()
                        {
                            public void run()
                            {
                                try
                                {
                                    // Saves into currentSelected, which still points at the
                                    // previously shown leg, because it is only reassigned after
                                    // the save finishes.
                                    TravelRouteDetailPane.this.saveValues();
                                    SwingUtilities.invokeLater(new Runnable()
                                    {
                                        public void run()
                                        {
                                            currentSelected = table.getSelected();
                                            select(currentSelected);
                                        }
                                    });
                                }
                                catch (DatabaseException e1)
                                {
                                    GuiUtil.showError(e1);
                                }
                            }
                        }).start();
                    }
                    else
                    {
                        currentSelected = table.getSelected();
                        select(currentSelected);
                    }
                }
            }
        });
    }

    public JComponent getComponent()
    {
        return this;
    }

    /**
     * Clears the leg table and then, when a person is given and a project is open, looks up that
     * person's route in the open project on a background thread. When several routes match, only
     * the first is used. A null person or a closed project leaves the table empty and the actions
     * as they were.
     */
    public void select(final Person person)
    {
        table.clear();

        if (person != null && ProjectSelectionManager.getInstance().isProjectOpen())
        {
            arrivalAction.setEnabled(true);
            departureAction.setEnabled(true);
            // Reset before the lookup so a person without a route leaves travelRoute null instead
            // of keeping the previous one.
            travelRoute = null;

            new Thread(new Runnable()
            {
                public void run()
                {
                    // look up the travel route of the person in the open project
                    try
                    {
                        List<TravelRoute> routes = DataObject.load(TravelRoute.class, "select reiserute.* from reiserute, reiserute_person where reiserute.prosjekt_id = ? and reiserute.id = reiserute_person.reiserute_id and reiserute_person.person_id = ?", new Object[]{ProjectSelectionManager.getInstance().getOrdre().getOrdreID(), person.getId()});
                        if (routes.size() > 0)
                        {
                            travelRoute = routes.get(0);
                        }
                    }
                    catch (DatabaseException e)
                    {
                        GuiUtil.showError(e);
                    }

                    // Called whether or not a route was found or the query failed.
                    table.select(person);

                    // update person table
                    Proxies.componentUpdated(travelRoutePersonTable);
                }
            }).start();
        }
    }

    /**
     * Stores the artist for later calls, then either loads its persons and first route in the open
     * project on a background thread, or, with a null artist or no open project, disables the add
     * actions and empties both tables. For example, selecting an artist with two routes in the
     * project leaves travelRoute set to the first row the query returns.
     */
    public void select(final Artist object)
    {
        this.artist = object;

        // update travel route add transport action with current artist
        addTransportAction.setArtist(object);

        if (object != null && ProjectSelectionManager.getInstance().isProjectOpen())
        {
            arrivalAction.setEnabled(true);
            departureAction.setEnabled(true);
            travelRoute = null;

            new Thread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        // load the persons of this artist that have a travel route
                        travelRoutePersonModel.load(artist);

                        List<TravelRoute> routes = DataObject.load(TravelRoute.class, "select reiserute.* from reiserute, reiserute_artist where reiserute.prosjekt_id = ? and reiserute.id = reiserute_artist.reiserute_id and reiserute_artist.artist_id = ?", new Object[]{ProjectSelectionManager.getInstance().getOrdre().getOrdreID(), object.getId()});
                        if (routes.size() > 0)
                        {
                            travelRoute = routes.get(0);
                        }
                    }
                    catch (DatabaseException e)
                    {
                        GuiUtil.showError(e);
                    }

                    table.select(object);
                }
            }).start();
        }
        else
        {
            travelRoute = null;
            arrivalAction.setEnabled(false);
            departureAction.setEnabled(false);
            table.clear();
            travelRoutePersonModel.clear();
        }
    }

    /**
     * Writes the form back into the selected leg and saves it; nothing happens when no leg is
     * selected. Arrival and departure each combine the date field and the time field through
     * Util.merge. Afterwards every TravelRouteDetail listener registered with the DatabaseWatcher
     * is reloaded so other views show the saved values.
     */
    public void saveValues() throws DatabaseException
    {
        if (currentSelected != null)
        {
            currentSelected.setArrival(Util.merge(dfArrival.getDate(), tfArrival.getDate()));
            currentSelected.setDeparture(Util.merge(dfDeparture.getDate(), tfDeparture.getDate()));
            currentSelected.setFrom(txtDeparture.getText());
            currentSelected.setTo(txtArrival.getText());
            currentSelected.setNote(txtComment.getText());
            currentSelected.setRouteNumber(txtRouteNumber.getText());
            currentSelected.save();

            // force reload of the travel route detail model
            DatabaseWatcher.getInstance().reload(TravelRouteDetail.class);
        }
    }

    public String getAdditionalInformation()
    {
        return null;
    }

    public void setEfestivalWindow(EfestivalWindow window)
    {
    }

    /**
     * Copies one leg into the form, or blanks every field for null. Dates go to both the date and
     * the time field of the same end. The trackers are cleared at the end so that filling the form
     * from code is not mistaken for a user edit.
     */
    private void select(TravelRouteDetail detail)
    {
        if (detail != null)
        {
            txtDeparture.setText(detail.getFrom());
            dfArrival.setDate(detail.getArrival());
            tfArrival.setDate(detail.getArrival());
            txtArrival.setText(detail.getTo());
            dfDeparture.setDate(detail.getDeparture());
            tfDeparture.setDate(detail.getDeparture());
            txtComment.setText(detail.getNote());
            txtRouteNumber.setText(detail.getRouteNumber());
        }
        else
        {
            txtArrival.setText("");
            dfArrival.setDate(null);
            tfArrival.setDate(null);
            txtDeparture.setText("");
            dfDeparture.setDate(null);
            tfDeparture.setDate(null);
            txtComment.setText("");
            txtRouteNumber.setText("");
        }
        clearChanges();
    }

    public boolean validateValues() throws DatabaseException
    {
        return true;
    }

    @Override
    public String getName()
    {
        return "Reiserute";
    }

    /**
     * Reports an edit only when a leg is selected and at least one tracker has seen a change; it
     * stops at the first changed tracker.
     */
    public boolean isChanged()
    {
        if (currentSelected == null)
        {
            return false;
        }
        for (int i = 0; i < changes.size(); i++)
        {
            Change change = changes.get(i);
            if (change.isChanged())
            {
                return true;
            }
        }
        return false;
    }

    public void clearChanges()
    {
        for (int i = 0; i < changes.size(); i++)
        {
            Change change = changes.get(i);
            change.clearChanges();
        }
    }

    public void addChangeListener(ChangeListener listener)
    {
        listeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener)
    {
        listeners.remove(listener);
    }

    public void cleanup()
    {
        table.clear();
    }

    public void changed(Artist object)
    {
    }

    /**
     * Forwards every field edit to all registered listeners, passing this pane instead of the
     * single field tracker.
     */
    public void change(Change change)
    {
        for (int i = 0; i < listeners.size(); i++)
        {
            listeners.get(i).change(this);
        }
    }

    /**
     * Asks the DatabaseWatcher to refresh the person model, which is registered as a data
     * container.
     */
    public void reloadMembers() throws DatabaseException
    {
        DatabaseWatcher.getInstance().reload(travelRoutePersonModel);
    }

    /**
     * Adds a new leg of the given type to the current route, creating the route and linking it to
     * the artist when none exists yet. The last existing leg of that type is read on the calling
     * thread before the background work starts. Its start is derived as follows: from the previous
     * leg of the same type if there is one; for a departure with at least one arrival, from the
     * last arrival; otherwise from the project start date at 12:00.
     */
    private void createDetail(final TravelRouteDetail.Type type)
    {
        final TravelRouteDetail previousDetail = table.getLast(type);
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    if (travelRoute == null)
                    {
                        travelRoute = new TravelRoute();
                        travelRoute.create();
                        // The new route is linked to the artist, not to a person, so it is found
                        // again by the artist query in select(Artist).
                        Database.execute("insert into reiserute_artist (reiserute_id, artist_id) values (?, ?)", new Object[]{travelRoute.getId(), artist.getId()});
                    }

                    // create the object
                    final TravelRouteDetail detail = new TravelRouteDetail(type, travelRoute);
                    // The row is created before its values are set, so each derived branch below
                    // needs its own save.
                    detail.create();

                    // derive start / end dates from the previous detail
                    if (previousDetail != null)
                    {
                        // Continues from the previous leg: its destination becomes the new origin,
                        // and both times take its arrival. For example, if the previous leg
                        // arrives at 14:30, the new leg departs and arrives at 14:30 until the
                        // user edits it.
                        detail.setFrom(previousDetail.getTo());
                        detail.setDeparture(previousDetail.getArrival());
                        detail.setArrival(previousDetail.getArrival());
                        detail.save();
                    }
                    else if (type == TravelRouteDetail.Type.avgang && table.getArrivals() > 0)
                    {
                        // Only reached when no earlier departure exists; the count check makes
                        // sure getLast finds an arrival to continue from.
                        TravelRouteDetail last = table.getLast(TravelRouteDetail.Type.ankomst);
                        detail.setFrom(last.getTo());
                        detail.setDeparture(last.getArrival());
                        detail.setArrival(last.getArrival());
                        detail.save();
                    }
                    else
                    {
                        // Without any earlier leg, both times start at the project's start date
                        // combined with the 12:00 time, and the origin stays empty.
                        Date from = Util.merge(ProjectSelectionManager.getInstance().getOrdre().getFrom(), Util.getTime("12:00"));
                        detail.setDeparture(from);
                        detail.setArrival(from);
                        detail.save();
                    }

                    // add the new object to the table
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            // Adds the leg on the Swing thread and moves focus to the departure
                            // text so the user can type the origin straight away.
                            table.add(detail);
                            txtDeparture.requestFocusInWindow();
                        }
                    });

                    DatabaseWatcher.getInstance().reload(TravelRouteDetail.class);
                }
                catch (DatabaseException e1)
                {
                    GuiUtil.showError(e1);
                }
            }
        }).start();
    }

    /**
     * Toolbar action that adds a departure leg; it starts disabled and is enabled by select when a
     * person or artist is given with a project open.
     */
    private class DepartureAction extends GenericAction
    {

        private DepartureAction()
        {
            super("Legg til", "Legg til ny reiserutedetalj - avreise", ImageLoader.loadImageIcon("icons", "16x16/3/11.png"));
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e)
        {
            createDetail(TravelRouteDetail.Type.avgang);
        }

    }

    /**
     * Toolbar action that adds an arrival leg; enabled and disabled together with the departure
     * action.
     */
    private class ArrivalAction extends GenericAction
    {

        private ArrivalAction()
        {
            super("Legg til", "Legg til ny reiserutedetalj - ankomst", ImageLoader.loadImageIcon("icons", "16x16/3/09.png"));
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e)
        {
            createDetail(TravelRouteDetail.Type.ankomst);
        }

    }

    /**
     * Single-column list of persons who belong to the artist and have a route in the open project.
     * It also receives add, remove and change callbacks as a DataObjectContainer, and applies each
     * one on the Swing thread.
     */
    private class TravelRoutePersonModel extends DXAbstractTableModel<Person> implements DataObjectContainer
    {
        /**
         * Runs on a background thread. It releases this model from the DatabaseWatcher and then
         * queues a clear before the query, and the new persons are queued afterwards. Both are
         * posted to the Swing event queue in that order, so the clear always runs before the add.
         */
        public void load(final Artist artist) throws DatabaseException
        {
            // release the model
            DatabaseWatcher.getInstance().release(this);

            // clear the old values from the table model
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    clear();
                }
            });

            // fetch all persons that have a travel route registered
            final List<Person> persons = DataObject.load(Person.class, this, "select person.* from person, artist_person, reiserute, reiserute_person where person.id = artist_person.person_id and person.id = reiserute_person.person_id and reiserute_person.reiserute_id = reiserute.id and reiserute.prosjekt_id = ? and artist_person.artist_id = ?", new Object[]{ProjectSelectionManager.getInstance().getOrdre().getOrdreID(), artist.getId()});

            // add all the new values to the model
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    addAll(persons);
                }
            });
        }

        @Override
        public int getColumnCount()
        {
            return 1;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            // Every column index shows the person's name; getColumnCount limits the table to one.
            return data.get(rowIndex).getName();
        }

        public void objectsRemoved(final List<DataObject> objects)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    for (int i = 0; i < objects.size(); i++)
                    {
                        Person person = (Person) objects.get(i);
                        TravelRoutePersonModel.this.remove(person);
                    }
                }
            });
        }

        /**
         * Persons already in the list are skipped, so a repeated notification does not add
         * duplicate rows.
         */
        public void objectsAdded(final List<DataObject> objects)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    for (int i = 0; i < objects.size(); i++)
                    {
                        Person person = (Person) objects.get(i);
                        if (!data.contains(person))
                        {
                            TravelRoutePersonModel.this.add(person);
                        }
                    }
                }
            });
        }

        public void objectsChanged(final List<DataObject> objects)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    for (int i = 0; i < objects.size(); i++)
                    {
                        Person person = (Person) objects.get(i);
                        TravelRoutePersonModel.this.update(person);
                    }
                }
            });
        }
    }

    /**
     * Builds the detail form on a five-column grid: label, gap, field, gap, field. Its eleven rows
     * alternate between content and 4dlu gaps. Rows 1 and 5 hold the departure and arrival text,
     * rows 3 and 7 hold the departure and arrival date and time side by side, and rows 9 and 11
     * hold the route number and comment. The text fields span columns 3 to 5, and the date rows
     * carry no label.
     */
    private void $$$setupUI$$$()
    {
        final JPanel panel = new JPanel();
        main = panel;
        panel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Detaljer", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final DateField departureDateField = new DateField();
        dfDeparture = departureDateField;
        panel.add(departureDateField, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final TimeField departureTimeField = new TimeField();
        tfDeparture = departureTimeField;
        panel.add(departureTimeField, new CellConstraints(5, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final DateField arrivalDateField = new DateField();
        dfArrival = arrivalDateField;
        panel.add(arrivalDateField, new CellConstraints(3, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final TimeField arrivalTimeField = new TimeField();
        tfArrival = arrivalTimeField;
        panel.add(arrivalTimeField, new CellConstraints(5, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblRouteNumber = new JLabel();
        lblRouteNumber.setText("Rutenummer");
        panel.add(lblRouteNumber, new CellConstraints(1, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JTextField routeNumberField = new JTextField();
        txtRouteNumber = routeNumberField;
        panel.add(routeNumberField, new CellConstraints(3, 9, 3, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblComment = new JLabel();
        lblComment.setText("Kommentar");
        panel.add(lblComment, new CellConstraints(1, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JTextField commentField = new JTextField();
        txtComment = commentField;
        panel.add(commentField, new CellConstraints(3, 11, 3, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JTextField departureField = new JTextField();
        txtDeparture = departureField;
        panel.add(departureField, new CellConstraints(3, 1, 3, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblDeparture = new JLabel();
        lblDeparture.setText("Avgang");
        panel.add(lblDeparture, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JTextField arrivalField = new JTextField();
        txtArrival = arrivalField;
        panel.add(arrivalField, new CellConstraints(3, 5, 3, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblArrival = new JLabel();
        lblArrival.setText("Landing");
        panel.add(lblArrival, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * Returns the form panel built in $$$setupUI$$$, not this whole pane; getComponent is what
     * returns the pane.
     */
    public JComponent $$$getRootComponent$$$()
    {
        return main;
    }

}
