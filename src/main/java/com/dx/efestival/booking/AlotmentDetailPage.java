package com.dx.efestival.booking;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.efestival.EfestivalDataFlavors;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.artist.Artist;
import com.dx.efestival.gui.DetailPage;
import com.dx.efestival.gui.EfestivalWindow;
import com.dx.efestival.model.Person;
import com.dx.gui.AbstractDragAndDrop;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.ComboBoxChange;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXDropTarget;
import com.dx.gui.DXTable;
import com.dx.gui.DXTransferHandler;
import com.dx.gui.DateField;
import com.dx.gui.DateFieldChange;
import com.dx.gui.FromToDateTimeFieldHandler;
import com.dx.gui.NumberTextField;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SplitLayout;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.TxtChange;
import com.dx.gui.VerifyNumberTextField;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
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
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

public class AlotmentDetailPage extends JPanel implements DetailPage<BookingPlace>, ChangeListener, ActionListener
{
    private final FromToDateTimeFieldHandler dateTimeHandler;
    private EfestivalWindow window;
    private RoomOverview roomOverview;
    private JPanel main;
    private DateField dfFrom;
    private DateField dfTo;
    private JComboBox cmbType;
    private NumberTextField txtRooms;
    private VerifyNumberTextField txtPrice;
    private NumberTextField txtBeds;
    private JTextArea txtNote;
    private JTextField txtStandard;
    private DateField dfCancel;
    private ArrayList<Change> changes;
    private ArrayList<ChangeListener> listeners;
    private DateFieldChange fromChange;
    private DateFieldChange toChange;
    private TxtChange roomsChange;
    private TypeModel typeModel;

    private class Renderer extends DefaultTableCellRenderer
    {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            if (value instanceof Number)
            {
                value = ((Number) value).intValue();
            }
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            setIcon(null);
            if (!isSelected)
            {
                setBackground(Color.white);
            }
            switch (column)
            {
                case 0:
                {
                    int percentage = (Integer) value;
                    if (percentage < 90)
                    {
                        setBackground(Color.green);
                    }
                    else if (percentage < 100)
                    {
                        setBackground(Color.yellow);
                    }
                    else
                    {
                        setBackground(Color.red);
                    }
                    setOpaque(true);
                    setText("");
                    return this;
                }
                case 1:
                case 2:
                case 3:
                case 5:
                case 7:
                    setHorizontalAlignment(SwingConstants.LEFT);
                    break;
                case 10:
                    setText("");
                    setIcon(((Boolean) value) ? ImageLoader.loadImageIcon("icons", "note.png") : null);
                default:
                    setHorizontalAlignment(SwingConstants.RIGHT);
                    break;
            }
            return this;
        }

        public boolean isOpaque()
        {
            return true;
        }
    }

    private class Model extends DXAbstractTableModel<RoomAlotment> implements DataObjectContainer
    {
        public void load(BookingPlace bookingPlace)
        {
            DatabaseWatcher.getInstance().release(this);
            clear();
            window.updateTitle(AlotmentDetailPage.this);
            if (bookingPlace != null && ProjectSelectionManager.getInstance().isProjectOpen())
            {
                final Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            final List<RoomAlotment> alotments = DataObject.load(RoomAlotment.class, Model.this,
                                    "select romtildeling.*, count(*) as brukt, rom.id as dummy from romtildeling left join rom on romtildeling.id = rom.romtildeling_id and rom.booked is true where romtildeling.overnattingssted_id = ? and romtildeling.ordre_id = ? group by romtildeling.id",
                                    bookingPlace.getId(), ordre.getOrdreID());
                            SwingUtilities.invokeLater(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    addAll(alotments);
                                    window.updateTitle(AlotmentDetailPage.this);
                                }
                            });
                        } catch (DatabaseException e)
                        {
                            GuiUtil.showError(e);
                        }
                    }
                }).start();
            }
        }

        @Override
        public int getColumnCount()
        {
            return 11;
        }

        public Object getValueAt(int rowIndex, int columnIndex)
        {
            RoomAlotment alotment = data.get(rowIndex);
            switch (columnIndex)
            {
                case 0:
                    return (int) Math.floor(alotment.getUsage() + 0.99);
                case 1:
                    return dateFormat.format(alotment.getFrom());
                case 2:
                    return dateFormat.format(alotment.getTo());
                case 3:
                    Date cancelDate = alotment.getCancelDate();
                    return cancelDate != null ? dateFormat.format(cancelDate) : "";
                case 4:
                    return alotment.getNumber();
                case 5:
                    return alotment.getType().toString();
                case 6:
                    return alotment.getBeds();
                case 7:
                    return alotment.getStandard();
                case 8:
                    float price = alotment.getAgreedPrice();
                    return price == 0 ? "" : price;
                case 9:
                    return String.format("%d%%", (int) Math.floor(alotment.getUsage() + 0.99));
                default:
                    return alotment.getNote().length() > 0;
            }
        }

        public void objectsRemoved(final List<DataObject> objects)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    for (int i = 0; i < objects.size(); i++)
                    {
                        RoomAlotment alotment = (RoomAlotment) objects.get(i);
                        int index = data.indexOf(alotment);

                        if (index >= 0)
                        {
                            data.remove(index);
                            fireTableRowsDeleted(index, index);
                        }
                    }
                    window.updateTitle(AlotmentDetailPage.this);
                }
            });
        }

        public void objectsAdded(final List<DataObject> objects)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    for (int i = 0; i < objects.size(); i++)
                    {
                        RoomAlotment alotment = (RoomAlotment) objects.get(i);
                        if (!data.contains(alotment))
                        {
                            data.add(alotment);
                            fireTableRowsInserted(data.size() - 1, data.size() - 1);
                        }
                    }
                    window.updateTitle(AlotmentDetailPage.this);
                }
            });
        }

        public void objectsChanged(final List<DataObject> objects)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    for (int i = 0; i < objects.size(); i++)
                    {
                        RoomAlotment alotment = (RoomAlotment) objects.get(i);
                        int index = data.indexOf(alotment);
                        if (index >= 0)
                        {
                            data.get(index).update(alotment);
                            fireTableRowsUpdated(index, index);
                        }
                    }
                }
            });
        }

        public void cleanup()
        {
            DatabaseWatcher.getInstance().release(this);
            clear();
        }
    }

    private DateFormat dateFormat;
    private Model model;
    private DXTable table;

    private int lastSelectedRow;
    private final FromToDateTimeFieldHandler dateTimeCancelHandler;

    public AlotmentDetailPage()
    {
        super(new SplitLayout(false, 450));
        $$$setupUI$$$();
        dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT);
        model = new Model();
        table = new DXTable(model)
        {
            @Override
            public String getToolTipText(MouseEvent event)
            {
                int column = GuiUtil.getColumnForX(this, event.getX());
                // the note column shows the full note as tooltip
                if (column == 10)
                {
                    int row = GuiUtil.getRowForY(this, event.getY());
                    if (row >= 0)
                    {
                        RoomAlotment alotment = model.get(row);
                        String note = alotment.getNote();
                        if (note.length() > 0)
                            return note;
                    }
                }
                return null;
            }
        };
        changes = new ArrayList<Change>();
        listeners = new ArrayList<ChangeListener>();
        lastSelectedRow = -1;
        fromChange = new DateFieldChange(dfFrom, this);
        changes.add(fromChange);
        toChange = new DateFieldChange(dfTo, this);
        changes.add(toChange);
        changes.add(new ComboBoxChange(cmbType, this));
        roomsChange = new TxtChange(txtRooms, this);
        changes.add(roomsChange);
        changes.add(new TxtChange(txtPrice, this));
        changes.add(new TxtChange(txtBeds, this));
        changes.add(new TxtChange(txtStandard, this));
        changes.add(new TxtChange(txtNote, this));
        changes.add(new DateFieldChange(dfCancel));
        dfCancel.setAllowNull(true);

        txtPrice.setHorizontalAlignment(SwingConstants.RIGHT);

        typeModel = new TypeModel(cmbType);
        cmbType.setModel(typeModel);
        cmbType.addActionListener(this);
        txtNote.setLineWrap(true);
        txtNote.setWrapStyleWord(true);

        table.configureColumn(0, "", 20);
        table.configureColumn(1, "Fra", 50);
        table.configureColumn(2, "Til", 50);
        table.configureColumn(3, "Kans.", 50);
        table.configureColumn(4, "Ant", 30);
        table.configureColumn(5, "Type", 60);
        table.configureColumn(6, "Seng", 30);
        table.configureColumn(7, "Standard", 60);
        table.configureColumn(8, "Avt pris", 40);
        table.configureColumn(9, "Belegg", 40);
        table.configureColumn(10, "", 20);
        table.setRenderer(new Renderer());
        table.setDropTarget(new DXDropTarget(table));
        ToolTipManager.sharedInstance().registerComponent(table);

        table.setTransferHandler(new DXTransferHandler(new AbstractDragAndDrop((DataFlavor) null, new DataFlavor[]{
                EfestivalDataFlavors.PERSON_DATA_FLAVOR,
                EfestivalDataFlavors.BOOKING_DATA_FLAVOR,
                EfestivalDataFlavors.ARTIST_DATA_FLAVOR
        })
        {
            public boolean drop(java.awt.Point location, DataFlavor flavor, Object object)
            {
                if (flavor.equals(EfestivalDataFlavors.PERSON_DATA_FLAVOR))
                {
                    int row = GuiUtil.getRowForY(table, location.y);
                    if (row >= 0)
                    {
                        RoomAlotment alotment = model.get(row);
                        BookingManager.doBooking(alotment, Arrays.asList((Person) object));
                        return true;
                    }
                    return false;
                } else if (flavor.equals(EfestivalDataFlavors.BOOKING_DATA_FLAVOR))
                {
                    int row = GuiUtil.getRowForY(table, location.y);
                    if (row >= 0)
                    {
                        RoomAlotment alotment = model.get(row);
                        ((RoomBookingDND) object).handle(table, alotment);
                        return true;
                    }
                    return false;
                } else
                {
                    int row = GuiUtil.getRowForY(table, location.y);
                    if (row >= 0)
                    {
                        RoomAlotment alotment = model.get(row);
                        try
                        {
                            List<Person> persons = DataObject.load(Person.class, "select person.* from person, artist_person where artist_person.artist_id = ? and artist_person.person_id = person.id", ((Artist) object).getId());
                            BookingManager.doBooking(alotment, persons, null, null);
                            return true;
                        } catch (DatabaseException e)
                        {
                            GuiUtil.showError(e);
                            return false;
                        }
                    }
                    return false;
                }
            }

            @Override
            public void exportDone(JComponent source, Transferable data, int action)
            {

            }

            public Object drag(JComponent c, DataFlavor flavor)
            {
                return null;
            }

            public boolean drop(java.awt.Point location, DataFlavor flavor, List list)
            {
                if (flavor.equals(EfestivalDataFlavors.PERSON_DATA_FLAVOR))
                {
                    int row = GuiUtil.getRowForY(table, location.y);
                    if (row >= 0)
                    {
                        RoomAlotment alotment = model.get(row);
                        BookingManager.doBooking(alotment, list);
                        return true;
                    }
                }
                return false;
            }
        }));

        table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                if (!e.getValueIsAdjusting())
                {
                    if (isChanged())
                    {
                        if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Endringer er gjort, vil du lagre?", "Lagre", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                        {
                            new RunnableDialog(GuiUtil.getMainFrame(), "Lagrer", "Lagrer", new RunnableTask()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        saveValues();
                                        SwingUtilities.invokeLater(new Runnable()
                                        {
                                            public void run()
                                            {
                                                reload();
                                            }
                                        });
                                    } catch (DatabaseException e1)
                                    {
                                        GuiUtil.showError(e1);
                                    }
                                }
                            }, true);
                        } else
                        {
                            reload();
                        }
                    } else
                    {
                        reload();
                    }
                    lastSelectedRow = table.getSelectedRow();
                }
            }
        });
        JPanel pnl = new JPanel(new BorderLayout());
        pnl.add(new StripedScrollPane(table), BorderLayout.CENTER);
        pnl.add(main, BorderLayout.SOUTH);
        add(pnl, "LEFT");
        roomOverview = new RoomOverview();
        add(new JScrollPane(roomOverview), "RIGHT");
        dateTimeHandler = new FromToDateTimeFieldHandler(dfFrom, dfTo);
        dateTimeCancelHandler = new FromToDateTimeFieldHandler(dfFrom, dfCancel);
    }

    private void reload()
    {
        int row = table.getSelectedRow();
        if (row >= 0)
        {
            RoomAlotment alotment = model.get(row);
            try
            {
                dateTimeHandler.stopHandling();
                dateTimeCancelHandler.stopHandling();
                dfFrom.setDate(alotment.getFrom());
                dfTo.setDate(alotment.getTo());
                dfCancel.setDate(alotment.getCancelDate());
                dateTimeCancelHandler.reset();
                dateTimeHandler.reset();
            } finally
            {
                dateTimeHandler.startHandling();
                dateTimeCancelHandler.startHandling();
            }
            txtRooms.setValue(alotment.getNumber());
            txtBeds.setValue(alotment.getBeds());
            txtPrice.setValue(alotment.getAgreedPrice());
            txtStandard.setText(alotment.getStandard());
            typeModel.select(alotment.getType());
            txtNote.setText(alotment.getNote());
            loadRoomOverview(alotment);
        } else
        {
            Date now = new Date();
            dfFrom.setDate(now);
            dfTo.setDate(now);
            cmbType.setSelectedIndex(-1);
            cmbType.setSelectedItem(null);
            txtRooms.setValue(0);
            txtBeds.setValue(0);
            txtPrice.setValue(0);
            txtStandard.setText("");
            typeModel.select(RoomType.dobbel);
            txtNote.setText("");
            dfCancel.setDate(null);
            roomOverview.clear();
        }
        clearChanges();
    }

    public JComponent getComponent()
    {
        return this;
    }

    public boolean validateValues() throws DatabaseException
    {
        return true;
    }

    public String getName()
    {
        return "Alotment";
    }

    public void select(BookingPlace bookingPlace)
    {
        model.load(bookingPlace);
        dateTimeCancelHandler.reset();
        dateTimeHandler.reset();
    }

    public void saveValues() throws DatabaseException
    {
        RoomAlotment alotment = model.get(lastSelectedRow);

        if ((!fromChange.isChanged() && !toChange.isChanged()) || Database.count("select count(*) from rom where romtildeling_id = ? and booked = true and (dato < ? or dato > ?)", alotment.getId(), dfFrom.getDate(), dfTo.getDate()) <= 0)
        {
            if (roomsChange.isChanged())
            {
                List<DefaultDataObject> rooms = DataObject.load(DefaultDataObject.class, "select count(*) as antall, sekvens from rom where romtildeling_id = ? and booked is true group by sekvens", alotment.getId());
                if (rooms.size() > txtRooms.getValue().intValue())
                {
                    JOptionPane.showMessageDialog(GuiUtil.getMainFrame(), "Det vil bli for få rom med denne endringen.", "Kan ikke endre", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }

            GregorianCalendar cal = new GregorianCalendar();
            if (fromChange.isChanged())
            {
                if (dfFrom.getDate().compareTo(alotment.getFrom()) < 0)
                {
                    int days = Util.getDays(dfFrom.getDate(), alotment.getFrom());
                    cal.setTime(dfFrom.getDate());
                    for (int i = 0; i < days; i++)
                    {
                        for (int j = 0; j < alotment.getNumber(); j++)
                        {
                            new Room(alotment, j, cal.getTime()).create();
                        }
                        cal.add(Calendar.DATE, 1);
                    }
                } else
                {
                    Database.execute("delete from rom where romtildeling_id = ? and dato < ?", alotment.getId(), dfFrom.getDate());
                }
                loadRoomOverview(alotment);
            }
            if (toChange.isChanged())
            {
                if (dfTo.getDate().compareTo(alotment.getTo()) > 0)
                {
                    int days = Util.getDays(alotment.getTo(), dfTo.getDate());
                    cal.setTime(alotment.getTo());
                    for (int i = 0; i < days; i++)
                    {
                        for (int j = 0; j < alotment.getNumber(); j++)
                        {
                            new Room(alotment, j, cal.getTime()).create();
                        }
                        cal.add(Calendar.DATE, 1);
                    }
                } else
                {
                    Database.execute("delete from rom where romtildeling_id = ? and dato > ?", alotment.getId(), dfTo.getDate());
                }
                loadRoomOverview(alotment);
            }
            if (roomsChange.isChanged())
            {
                int diff = alotment.getNumber() - txtRooms.getValue().intValue();
                if (diff < 0)
                {
                    diff *= -1;
                    int[] sequences = new int[diff];
                    int sequence = 0;
                    for (int j = 0; j < diff; j++, sequence++)
                    {
                        while (Database.count("select count(*) from rom where romtildeling_id = ? and sekvens = ?", alotment.getId(), sequence) > 0)
                        {
                            sequence++;
                        }
                        sequences[j] = sequence;
                    }
                    int days = Util.getDays(dfFrom.getDate(), dfTo.getDate());
                    cal.setTime(dfFrom.getDate());
                    for (int i = 0; i < days; i++)
                    {
                        for (int j = 0; j < diff; j++)
                        {
                            new Room(alotment, sequences[j], cal.getTime()).create();
                        }
                        cal.add(Calendar.DATE, 1);
                    }
                } else
                {
                    for (int i = alotment.getNumber() - 1; i >= 0 && diff > 0; i--)
                    {
                        if (Database.count("select count(*) as antall, sekvens from rom where romtildeling_id = ? and sekvens = ? and booked is true group by sekvens", alotment.getId(), i) == 0)
                        {
                            Database.execute("delete from rom where romtildeling_id = ? and sekvens = ?", alotment.getId(), i);
                            diff--;
                        }
                    }
                }
                loadRoomOverview(alotment);
            }

            alotment.setFrom(dfFrom.getDate());
            alotment.setTo(dfTo.getDate());
            alotment.setNumber(txtRooms.getValue().intValue());
            alotment.setBeds(txtBeds.getValue().intValue());
            alotment.setAgreedPrice(txtPrice.getValue().floatValue());
            alotment.setStandard(txtStandard.getText());
            alotment.setType(typeModel.get());
            alotment.setNote(txtNote.getText());
            alotment.setCancelDate(dfCancel.getDate());
            alotment.save();

            Database.execute("update rom set type = ?, plasser = ? where romtildeling_id = ?", alotment.getType().toString(), alotment.getBeds(), alotment.getId());
            DatabaseWatcher.getInstance().reload(RoomAlotment.class);
            DatabaseWatcher.getInstance().reload(Room.class);
            DatabaseWatcher.getInstance().reload(RoomBooking.class);
            DatabaseWatcher.getInstance().reload(BookingDetail.class);
        } else
        {
            JOptionPane.showMessageDialog(GuiUtil.getMainFrame(), "Det finnes rom som er booket i perioden, kan ikke endre perioden.", "Kan ikke endre", JOptionPane.ERROR_MESSAGE);
        }
    }

    public String getAdditionalInformation()
    {
        return String.format("(%d)", model.getRowCount());
    }

    public void setEfestivalWindow(EfestivalWindow window)
    {
        this.window = window;
    }

    public boolean isChanged()
    {
        if (table.getSelectedRow() < 0)
            return false;
        for (int i = 0; i < changes.size(); i++)
        {
            Change change = changes.get(i);
            if (change.isChanged())
                return true;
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
        model.cleanup();
        roomOverview.clear();
        dateTimeCancelHandler.cleanup();
        dateTimeHandler.cleanup();
    }

    public void changed(BookingPlace object)
    {
    }

    public String getDeleteDescription()
    {
        RoomAlotment alotment = model.get(table.getSelectedRow());
        return String.format("%d %s, %s - %s", alotment.getNumber(), alotment.getType().toString(), dateFormat.format(alotment.getFrom()), dateFormat.format(alotment.getTo()));
    }

    public RoomAlotment getSelected()
    {
        return model.get(table.getSelectedRow());
    }

    public JTable getTable()
    {
        return table;
    }

    private void loadRoomOverview(final RoomAlotment alotment)
    {
        new Thread(
                new Runnable()
                {
                    public void run()
                    {
                        roomOverview.load(alotment);
                    }
                }
        ).start();
    }

    public void change(Change change)
    {
        for (int i = 0; i < listeners.size(); i++)
        {
            ChangeListener changeListener = listeners.get(i);
            changeListener.change(this);
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        RoomType type = typeModel.get();
        switch (type)
        {
            case dobbel:
                txtBeds.setValue(2);
                break;
            case enkel:
                txtBeds.setValue(1);
                break;
        }
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        main = new JPanel();
        main.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:22px:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:70px:noGrow,top:6dlu:noGrow,center:9px:noGrow"));
        main.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Detaljer", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel lblFrom = new JLabel();
        lblFrom.setText("Fra");
        main.add(lblFrom, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        dfFrom = new DateField();
        main.add(dfFrom, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblTo = new JLabel();
        lblTo.setText("Til");
        main.add(lblTo, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        dfTo = new DateField();
        main.add(dfTo, new CellConstraints(7, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblRooms = new JLabel();
        lblRooms.setText("Antall rom");
        main.add(lblRooms, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtRooms = new NumberTextField();
        main.add(txtRooms, new CellConstraints(3, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblPrice = new JLabel();
        lblPrice.setText("Avtalt pris");
        main.add(lblPrice, new CellConstraints(5, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtPrice = new VerifyNumberTextField();
        main.add(txtPrice, new CellConstraints(7, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblType = new JLabel();
        lblType.setText("Type");
        main.add(lblType, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        cmbType = new JComboBox();
        main.add(cmbType, new CellConstraints(3, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblBeds = new JLabel();
        lblBeds.setText("Antall senger");
        main.add(lblBeds, new CellConstraints(5, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtBeds = new NumberTextField();
        main.add(txtBeds, new CellConstraints(7, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblStandard = new JLabel();
        lblStandard.setText("Standard");
        main.add(lblStandard, new CellConstraints(1, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JScrollPane noteScrollPane = new JScrollPane();
        main.add(noteScrollPane, new CellConstraints(1, 11, 7, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        txtNote = new JTextArea();
        noteScrollPane.setViewportView(txtNote);
        txtStandard = new JTextField();
        main.add(txtStandard, new CellConstraints(3, 9, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblCancel = new JLabel();
        lblCancel.setText("Kanselleringsdato");
        main.add(lblCancel, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        dfCancel = new DateField();
        main.add(dfCancel, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return main;
    }
}
