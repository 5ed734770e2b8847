/*
 * Shows the personnel register as a searchable, filterable table, with detail pages, toolbar
 * actions, drag and drop, and mail and SMS sending. The constructor wires one PersonTableModel
 * into a SearchAndSortTable and registers inner filter objects. Their matches() methods run per
 * model row. Their checkbox and combo state is also turned into SQL when mail goes to everyone
 * matching the filters. One internal selection listener fans each settled selection change out to
 * the SMS query, the proxies and the registered selection listeners, while lastIndex and
 * isRollingBack let rollbackSelection restore the previous row without those side effects.
 * Database, mail and print work runs on worker threads and hands results back to the table through
 * SwingUtilities.invokeLater. Project, approval and accreditation features exist only when
 * Efestival.isEfestival() is true, and cleanupMain undoes the watcher and cache registrations.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Logger;
import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.db.DefaultDataObject;
import com.dx.db.Query;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.SecureObject;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.Separator;
import com.dx.ebillett.sms.SMSHandler;
import com.dx.ebillett.util.ActivityLog;
import com.dx.efestival.EfestivalDataFlavors;
import com.dx.efestival.PersonImportAction;
import com.dx.efestival.ProjectListener;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.accreditation.Accreditation;
import com.dx.efestival.accreditation.AccreditationCardModel;
import com.dx.efestival.accreditation.AccreditationCount;
import com.dx.efestival.accreditation.Card;
import com.dx.efestival.accreditation.CardEditorComponent;
import com.dx.efestival.artist.Artist;
import com.dx.efestival.model.AccessLevel;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.ArtistPerson;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.model.EfestivalCacheListener;
import com.dx.efestival.model.Function;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.PersonProsjekt;
import com.dx.efestival.model.Supplier;
import com.dx.efestival.model.SupplierAlias;
import com.dx.efestival.model.TransportActivity;
import com.dx.gui.AbstractDragAndDrop;
import com.dx.gui.ChangePasswordDialog;
import com.dx.gui.CheckboxSearchFilter;
import com.dx.gui.ComboSearchFilter;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.DXEventTextField;
import com.dx.gui.DXTransferHandler;
import com.dx.gui.FilteredCheckboxCombo;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SearchAndSortTable;
import com.dx.gui.SearchAndSortTableModel;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.TableSearchFilter;
import com.dx.gui.proxies.DeleteProxy;
import com.dx.gui.proxies.InsertProxy;
import com.dx.gui.proxies.Proxies;
import com.dx.mail.Address;
import com.dx.mail.Mail;
import com.dx.mail.MailClient;
import com.dx.mail.MailClientListener;
import com.dx.mail.MailSender;
import com.dx.mail.SqlMail;
import com.dx.net.RemoteHttpProxy;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.PrintQuality;
import javax.print.attribute.standard.PrinterResolution;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Acts at once as the hosting window, as the main component that supplies the table, selection and
 * actions to EfestivalWindow, and as a listener for project switches and cache changes.
 */
public class PersonManager extends EfestivalWindow implements EfestivalMainComponent<Person>, ProjectListener,
        EfestivalCacheListener {
    /**
     * Holds the Person rows in model order. Filters receive model row numbers and pass them
     * straight to model.get, while selection-driven code first converts view rows with
     * table.getOrigRow.
     */
    private PersonTableModel model;
    private SearchAndSortTable table;

    /**
     * View row that was selected after the last settled selection event, including events fired
     * during a rollback; -1 until something has been selected.
     */
    private int lastIndex = -1;
    /**
     * Set only for the duration of rollbackSelection, so the shared selection listener skips the
     * SMS update, proxy refresh and listener fan-out for that programmatic change.
     */
    private boolean isRollingBack = false;
    /**
     * Notified after the internal updates on every settled selection change that is not a
     * rollback; in efestival mode ApproveAction is registered here.
     */
    private ArrayList<ListSelectionListener> selectionListeners = new ArrayList<ListSelectionListener>();
    private UserActivities userActivities;
    private EditPersonForm editPersonForm = new EditPersonForm();
    /**
     * Toolbar entries in display order, mixing GenericAction instances with Separator objects.
     * getActions hands the same list out without copying.
     */
    private ArrayList actions = new ArrayList();

    /**
     * Filters registered through addFilter, each also added to the table. ReallyStatusFilter and
     * FastSearchFilter go to the table directly, so getFilters and the release loop in cleanupMain
     * never see them.
     */
    private ArrayList<TableSearchFilter> filters = new ArrayList<TableSearchFilter>();
    /**
     * The three status checkboxes only hold flags, and their own matches() always returns true.
     * ReallyStatusFilter reads these flags to decide each row, and configureStatusSql reads them
     * for mail. Only Aktiv starts checked.
     */
    private StatusFilter aktivStatus = new StatusFilter("Aktiv", true, Person.Status.aktiv);
    private StatusFilter arkivStatus = new StatusFilter("Arkivert", false, Person.Status.arkiv);
    private StatusFilter registrertStatus = new StatusFilter("Nyregistrert", false, Person.Status.registrert);
    /**
     * Applies the three status flags to each row after mapping project applicants to the
     * registered status.
     */
    private ReallyStatusFilter statusFilter;
    private FunctionFilter functionFilter;
    /**
     * Receives a fresh parameterised phone-number query from updateSMSAction on every settled
     * selection change, or null when nothing is selected.
     */
    private SendSMSAction sendSMSAction;
    private CategoryFilter categoryFilter;
    private OrganizationFilter organizationFilter;
    private AccessLevelFilter accessLevelFilter;
    /**
     * Created only in efestival mode and null otherwise. getAdditionalTables and
     * getAdditionalWhere test projectFilter for null before touching either project filter.
     */
    private ProjectFilter projectFilter;
    private NotProjectFilter notProjectFilter;
    /**
     * Null outside efestival mode. saved() checks it before re-pointing the preview.
     */
    private AccreditPreviewPane accreditPreviewPane;
    private ApproveAction approveAction;
    private MassAccreditAction massAccreditAction;
    /**
     * Both accreditation checkboxes start selected, which lets every row through. Each filter's
     * matches() reads the other's flag, so the pair behaves as one three-way choice.
     */
    private AccreditedFilter accreditedFilter = new AccreditedFilter();
    private NotAccreditedFilter notAccreditedFilter = new NotAccreditedFilter();
    /**
     * Format for the date columns 3 and 7 in Renderer; it is used only while rendering cells.
     */
    private DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    private DummyLabelFilter dummyLabelFilter;
    /**
     * Free-text search box. Each edit refilters the table, and FastSearchFilter reads its text per
     * row.
     */
    private DXEventTextField txtFastSearch;

    /**
     * Order matters here. The table must exist before SpeedSearch, DummyLabelFilter and the
     * actions that attach listeners to it. The model is connected last, on its own thread, after
     * every filter and detail page is in place.
     */
    public PersonManager() {
        super("Personell");

        model = new PersonTableModel();
        // Anonymous subclass so tooltips come from the model per cell. A negative row or column
        // from the GuiUtil lookups, such as a pointer below the last row, yields no tooltip.
        table = new SearchAndSortTable(model) {
            @Override
            public String getToolTipText(MouseEvent event) {
                int row = GuiUtil.getRowForY(PersonManager.this.table, event.getY());
                int column = GuiUtil.getColumnForX(PersonManager.this.table, event.getX());

                return row >= 0 && column >= 0 ? PersonManager.this.model.getTooltipText(row, column) : null;
            }

        };

        // Type-ahead search that jumps to the first row whose first and last names start with the
        // typed text.
        table.addKeyListener(new SpeedSearch());
        dummyLabelFilter = new DummyLabelFilter();
        // Registers projectChanged, which refilters and toggles mass accreditation when the open
        // project changes.
        ProjectSelectionManager.getInstance().addProjectListener(this);

        // The tooltip manager must know the component, or the overridden getToolTipText is never
        // asked for per-cell text.
        ToolTipManager.sharedInstance().registerComponent(table);

        // The only internal selection listener. It waits for getValueIsAdjusting to be false, so a
        // drag across many rows produces one update instead of one per row.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    // A rollback restores an earlier selection without rebuilding the SMS query or
                    // telling detail listeners that the person changed.
                    if (!isRollingBack) {
                        updateSMSAction();
                        Proxies.getInstance().update();

                        // Index-based loop over selectionListeners; listeners added or removed by
                        // a callback during the loop change which entries are reached.
                        for (int i = 0; i < selectionListeners.size(); i++) {
                            ListSelectionListener listSelectionListener = selectionListeners.get(i);
                            listSelectionListener.valueChanged(e);
                        }
                    }
                    // Updated even during a rollback, so lastIndex always matches what is now
                    // selected and a later rollback returns here.
                    lastIndex = table.getSelectedRow();
                }
            }
        });

        // Lets added and removed refilter when AccreditationCount objects change in the cache.
        EfestivalCache.getInstance().addCacheListener(this);
        // Insert capability is attached to the window itself and delete capability to the table
        // component.
        Proxies.applyCapabilities(this, new PersonInsertProxy());
        Proxies.applyCapabilities(table, new PersonDeleteProxy());

        // Approval and project membership actions exist only in efestival mode. ApproveAction is
        // also made a selection listener so its enabled state follows the selection.
        if (Efestival.isEfestival()) {
            approveAction = new ApproveAction();
            actions.add(approveAction);

            AddToProjectAction addToProjectAction = new AddToProjectAction();
            // AddToProjectAction receives the same function-change object the edit form saves, so
            // function assignments made here and in the form go through one holder.
            addToProjectAction.configure(table, model, editPersonForm.getFunctionChange());
            actions.add(addToProjectAction);

            RemoveFromProjectAction removeFromProjectAction = new RemoveFromProjectAction();
            removeFromProjectAction.configure(table, model);
            actions.add(removeFromProjectAction);

            addSelectionListener(approveAction);
        }

        // ArchiveAction registers its own selection listener in its constructor, so it is created
        // after the table.
        actions.add(new ArchiveAction());
        actions.add(new Separator());

        if (Efestival.isEfestival()) {
            // Accreditation actions are efestival-only. massAccreditAction is kept in a field so
            // projectChanged can enable it when a project opens.
            actions.add(new GenerateAccreditationAction());
            actions.add(new AccreditAction());
            massAccreditAction = new MassAccreditAction();
            actions.add(massAccreditAction);
            actions.add(new Separator());
        }

        actions.add(new ChangePasswordAction());
        actions.add(new Separator());
        actions.add(new SendMailAction());

        sendSMSAction = new SendSMSAction();
        actions.add(sendSMSAction);

        actions.add(new PrintTableAction());

        actions.add(new Separator());
        actions.add(new PersonImportAction());

        // Renderer shows status icons in column 0 and formats the date columns.
        table.setRenderer(new Renderer());
        table.setDragEnabled(true);
        // Added to the table rather than through addFilter, so it has no entry of its own in the
        // filter list while still deciding rows by the status checkboxes below.
        statusFilter = new ReallyStatusFilter();
        table.addFilter(statusFilter);
        // ArtistPersonFilter hides persons linked to unpublished artists from users below
        // authorisation level 2.
        addFilter(new ArtistPersonFilter());

        // Groups the three status flags under one checkbox combo labelled Status.
        FilteredCheckboxCombo statusFilterCombo = new FilteredCheckboxCombo("Status");
        statusFilterCombo.add(aktivStatus);
        statusFilterCombo.add(registrertStatus);
        statusFilterCombo.add(arkivStatus);
        addFilter(statusFilterCombo);

        // functionFilter is built before categoryFilter but registered after organizationFilter,
        // giving the order category, organisation, function, access level.
        functionFilter = new FunctionFilter();
        categoryFilter = new CategoryFilter();
        addFilter(categoryFilter);

        organizationFilter = new OrganizationFilter();
        addFilter(organizationFilter);
        addFilter(functionFilter);

        accessLevelFilter = new AccessLevelFilter();
        addFilter(accessLevelFilter);

        // The project and accreditation checkbox pairs each share one combo, matching how their
        // matches() methods consult each other.
        if (Efestival.isEfestival()) {
            projectFilter = new ProjectFilter();
            notProjectFilter = new NotProjectFilter();

            FilteredCheckboxCombo projectSearchCombo = new FilteredCheckboxCombo("Prosjekt");
            projectSearchCombo.add(projectFilter);
            projectSearchCombo.add(notProjectFilter);
            addFilter(projectSearchCombo);

            FilteredCheckboxCombo accreditFilterCombo = new FilteredCheckboxCombo("Akkreditering");
            accreditFilterCombo.add(accreditedFilter);
            accreditFilterCombo.add(notAccreditedFilter);
            addFilter(accreditFilterCombo);

            addFilter(new NoActivitiesFilter());
        }

        // Registered last; it matches every row and only displays the current row count.
        addFilter(dummyLabelFilter);
        PersonDragAndDrop dragAndDrop = new PersonDragAndDrop();
        table.setTransferHandler(new DXTransferHandler(dragAndDrop));

        // The edit form is the first detail page for Person, which is the tab index 0 that
        // PersonInsertProxy opens.
        addDetailPage(Person.class, editPersonForm);

        if (Efestival.isEfestival()) {
            accreditPreviewPane = new AccreditPreviewPane();
            addDetailPage(Person.class, accreditPreviewPane);

            userActivities = new UserActivities();
            addDetailPage(Person.class, userActivities);
        }

        addDetailPage(Person.class, new PersonHistory());
        addDetailPage(Person.class, new SMSLogPage());
        // The window's main component is this object itself, supplying table, actions and filters
        // through the EfestivalMainComponent methods.
        setMainComponent(this);

        // Each text change calls updateFiltering, and FastSearchFilter re-reads the text for every
        // row.
        txtFastSearch = new DXEventTextField(30) {
            @Override
            public void handleUpdate() {
                table.updateFiltering();
            }
        };

        table.addFilter(new FastSearchFilter());
        toolbar.addSeparator();
        toolbar.add(txtFastSearch);

        // Loading happens off the event thread so the window can open at once. A DatabaseException
        // is shown from the worker thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    model.connect();
                } catch (DatabaseException e) {
                    GuiUtil.showError(e);
                }
            }
        }).start();
    }

    /**
     * Keeps the filter list and the table's filters in step. cleanupMain later releases every
     * entry here that is a DataObjectContainer.
     */
    private void addFilter(TableSearchFilter filter) {
        filters.add(filter);
        table.addFilter(filter);
    }

    /**
     * Returns null when nothing is selected; otherwise the edit form's description of the shown
     * person.
     */
    public String getSaveDescription() {
        int selectedRow = table.getSelectedRow();
        return selectedRow >= 0 ? editPersonForm.getDescription() : null;
    }

    /**
     * Builds "select mobil, id from person where id in (...)" with one placeholder per selected
     * row and binds the ids separately. For example, selecting view rows 2 and 5 gives "(?,?)"
     * bound to the ids of model.get(getOrigRow(2)) and model.get(getOrigRow(5)).
     */
    private void updateSMSAction() {
        int[] rows = table.getSelectedRows();

        // An empty selection clears the query instead of producing the invalid list "()".
        if (rows != null && rows.length > 0) {
            StringBuffer appends = new StringBuffer("(");

            for (int i = 0; i < rows.length; i++) {
                appends.append("?");

                // A comma goes between placeholders only, so three rows give "(?,?,?)".
                if (i < rows.length - 1) {
                    appends.append(",");
                }
            }

            appends.append(")");
            Long ids[] = new Long[rows.length];

            for (int i = 0; i < rows.length; i++) {
                int row = rows[i];
                // getSelectedRows returns view indices, which must be mapped through getOrigRow
                // before indexing the model.
                ids[i] = model.get(table.getOrigRow(row)).getId();
            }

            // Ids travel as bound parameters, so the SQL text depends only on how many rows are
            // selected.
            sendSMSAction.setQuery(new Query("select mobil, id from person where id in " + appends.toString(), ids));
        } else {
            sendSMSAction.setQuery(null);
        }
    }

    public Component getWestComponent() {
        return null;
    }

    public void addSelectionListener(ListSelectionListener listener) {
        selectionListeners.add(listener);
    }

    public void removeSelectionListener(ListSelectionListener listener) {
        selectionListeners.remove(listener);
    }

    /**
     * Builds a new scroll pane around the same table on every call.
     */
    public Component getComponent() {
        return new StripedScrollPane(table);
    }

    /**
     * With several rows selected this returns the person of the first selected view row; with none
     * it returns null.
     */
    public Person getSelectedObject() {
        return table.getSelectedRow() >= 0 ? model.get(table.getOrigRow(table.getSelectedRow())) : null;
    }

    /**
     * Reselects lastIndex while isRollingBack is true. The flag can be cleared right after,
     * because the selection model notifies its listeners before setSelectionInterval returns.
     */
    public void rollbackSelection() {
        isRollingBack = true;
        table.getSelectionModel().setSelectionInterval(lastIndex, lastIndex);
        isRollingBack = false;
    }

    public boolean hasMultipleSelection() {
        return table.getSelectedRowCount() > 1;
    }

    /**
     * Called after the edit form stores a person. For an archived or blocked person the user is
     * asked whether to reactivate. On yes, the status change and save run on a worker thread and
     * the row refreshes on the event thread afterwards; on no or for any other status, the row
     * refreshes immediately.
     */
    public void saved(final Person object) {
        if (object.getStatus() == Person.Status.arkiv || object.getStatus() == Person.Status.sperret) {
            if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), String.format(
                    "%s %s er %s, vil du aktivere?", object.getFirstName(), object.getLastName(), object
                            .getStatusDescription()), "Aktivere?", JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
                // Saving happens off the event thread. model.changed is posted back with
                // invokeLater because table models must be touched only on the event thread.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            object.setStatus(Person.Status.aktiv);
                            object.save();
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    model.changed(object);
                                }
                            });
                        } catch (DatabaseException e) {
                            GuiUtil.showError(e);
                        }
                    }
                }).start();
            } else {
                model.changed(object);
            }
        } else {
            model.changed(object);
        }

        // The preview pane is re-pointed in every branch, even before a background reactivation
        // has finished.
        if (accreditPreviewPane != null) {
            accreditPreviewPane.select(object);
        }
    }

    /**
     * Fixed preferred height for the main component, independent of row count.
     */
    public int getPrefferedHeight() {
        return 373;
    }

    /**
     * Returns the live list, so callers see filters added later and can alter the list.
     */
    public List<TableSearchFilter> getFilters() {
        return filters;
    }

    public List<Action> getActions() {
        return actions;
    }

    public void focusMain() {
        table.requestFocusInWindow();
    }

    /**
     * Must run when the window closes, since the constructor registered the model, filters and
     * this object with the shared DatabaseWatcher and EfestivalCache. The loop then releases every
     * listed filter that is a DataObjectContainer.
     */
    public void cleanupMain() {
    	EfestivalCache.getInstance().removeCacheListener(userActivities);
        DatabaseWatcher.getInstance().release(accessLevelFilter);
        DatabaseWatcher.getInstance().release(categoryFilter);
        DatabaseWatcher.getInstance().release(functionFilter);
        DatabaseWatcher.getInstance().release(model);
        DatabaseWatcher.getInstance().release(organizationFilter);
        DatabaseWatcher.getInstance().release(userActivities);
        EfestivalCache.getInstance().removeCacheListener(this);

        for (int i = 0; i < filters.size(); i++) {
            TableSearchFilter filter = filters.get(i);

            if (filter instanceof DataObjectContainer) {
                DatabaseWatcher.getInstance().release((DataObjectContainer) filter);
            }
        }
    }

    /**
     * Refilters because the project, accreditation, function and status filters all depend on
     * which project is open. Mass accreditation is enabled only while an order is selected.
     */
    public void projectChanged(Ordre ordre) {
        table.updateFiltering();
        massAccreditAction.setEnabled(ordre != null);
    }

    /**
     * Lets other components re-evaluate approval after changing data the check depends on.
     */
    public void updateApproveAction() {
        approveAction.updateEnabled();
    }

    /**
     * Only additions of AccreditationCount objects trigger a refilter; other cache additions leave
     * the table as it is.
     */
    public void added(Object parent, Object child) {
        if (child instanceof AccreditationCount) {
            table.updateFiltering();
        }
    }

    /**
     * Mirrors added: only AccreditationCount removals refilter.
     */
    public void removed(Object parent, Object child) {
        if (child instanceof AccreditationCount) {
            table.updateFiltering();
        }
    }

    /**
     * Cache changes to existing objects deliberately cause no refilter here.
     */
    public void changed(Object parent, Object child) {
    }

    /**
     * Exports persons from the table and accepts activities dropped onto a row.
     */
    private class PersonDragAndDrop extends AbstractDragAndDrop {
        int lastRow = -1;

        public PersonDragAndDrop() {
            super(EfestivalDataFlavors.PERSON_DATA_FLAVOR,
                    new DataFlavor[] { EfestivalDataFlavors.ACTIVITY_DATA_FLAVOR });
        }

        /**
         * Accepts only Activity objects of the activity flavor that are not TransportActivity. The
         * drop point becomes a view row, is mapped with getOrigRow, and opens the period dialog
         * for that person. A drop outside any row returns false, so the transfer counts as not
         * done.
         */
        public boolean drop(Point location, DataFlavor flavor, Object object) {
            if (flavor.equals(EfestivalDataFlavors.ACTIVITY_DATA_FLAVOR) && object instanceof Activity
                    && !(object instanceof TransportActivity)) {
                int row = GuiUtil.getRowForY(table, location.y);

                if (row >= 0) {
                    Activity activity = (Activity) object;
                    final Person person = model.get(table.getOrigRow(row));
                    new ActivityAddChangePeriodDialog(person, activity).display();
                    return true;
                }
            }

            return false;
        }

        /**
         * One selected row exports the Person itself. Several rows export an ArrayList of persons
         * in view order. No selection, or a source other than the table, exports null.
         */
        public Object drag(JComponent c, DataFlavor flavor) {
            if (c == table) {
                if (table.getSelectedRowCount() == 1) {
                    return model.get(table.getOrigRow(table.getSelectedRow()));
                } else if (table.getSelectedRowCount() > 1) {
                    ArrayList list = new ArrayList();
                    int[] rows = table.getSelectedRows();

                    for (int i = 0; i < rows.length; i++) {
                        int row = rows[i];
                        list.add(model.get(table.getOrigRow(row)));
                    }

                    return list;
                }
            }

            return null;
        }
    }

    /**
     * Column 0 carries a Person.Status: its text is cleared and an icon is shown only for arkiv
     * and registrert, so active rows stay blank. Columns 3 and 7 carry Date values shown as
     * dd.MM.yyyy, and a null date keeps the default text.
     */
    private class Renderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // The renderer instance is reused for every cell, so an icon from a previous column-0
            // cell must be cleared first.
            setIcon(null);

            if (column == 0) {
                setText("");
                Person.Status status = (Person.Status) value;

                switch (status) {
                case arkiv:
                    setIcon(GuiUtil.resize(ImageLoader.loadImageIcon("icons", "folder_user.png"), 12, 12));
                    break;
                case registrert:
                    setIcon(GuiUtil.resize(ImageLoader.loadImageIcon("icons", "user_add.png"), 12, 12));
                    break;
                default:
                    break;
                }
            } else if ((column == 3 || column == 7) && value != null) {
                setText(dateFormat.format((Date) value));
            }

            return this;
        }
    }

    /**
     * Sends mail by one of two paths. With a selection and a yes to "only the selected", it mails
     * those persons' addresses. Otherwise it mails everyone in the database matching the current
     * filters, through a query built by configureSqlFromFilter, not only the rows loaded in the
     * table.
     */
    public class SendMailAction extends GenericAction {
        public SendMailAction() {
            super("Send epost", "Send epost", GuiUtil.resize(ImageLoader.loadImageIcon("dx", "mail.png"), 16, 16));
        }

        public void actionPerformed(ActionEvent e) {
            // When the table currently shows no rows, an error is shown and nothing opens.
            if (table.getModel().getRowCount() > 0) {
                int row = table.getSelectedRow();

                if (row >= 0 && JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(),
                        "Vil du bare sende til de valgte personene?", "Send epost", JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                    Mail mail = new Mail();
                    // To holds the partner's own address and recipients go into Bcc, so recipients
                    // do not see each other's addresses.
                    mail.setTo(new String[] { Connection.getInstance().getPartner().getEpost() });

                    ArrayList<String> missing = new ArrayList<String>();
                    int[] selectedRows = table.getSelectedRows();
                    ArrayList<String> addresses = new ArrayList<String>();

                    // Iterates view rows from getSelectedRows and maps each through getOrigRow
                    // before reading the person.
                    for (int i = 0; i < table.getSelectedRowCount(); i++) {
                        Person person = model.get(table.getOrigRow(selectedRows[i]));
                        String email = person.getEmail();

                        // Null, empty and whitespace-only emails all count as missing.
                        if (email != null && email.trim().length() > 0) {
                            addresses.add(email);
                        } else {
                            missing.add(person.getName());
                        }
                    }

                    // One missing address gives a plain message and several give an HTML list. In
                    // both cases no mail window opens, so a single missing address stops the whole
                    // selected-person mail.
                    if (missing.size() == 1) {
                        JOptionPane.showMessageDialog(GuiUtil.getMainFrame(), String.format(
                                "%s har ikke registrert epost-addresse", missing.get(0)),
                                "Mangler epost-addresse", JOptionPane.ERROR_MESSAGE);
                    } else if (missing.size() > 1) {
                        StringBuffer buf = new StringBuffer("<ul>");

                        for (int i = 0; i < missing.size(); i++) {
                            buf.append(String.format("<li>%s</li>", missing.get(i)));
                        }

                        buf.append("</ul>");
                        JOptionPane.showMessageDialog(GuiUtil.getMainFrame(), String.format(
                                "<html><body>Disse har ikke registrert epost-addresse<br>%s"
                                        + "<b>Ingen epost sendt.</b></body></html>", buf.toString()),
                                "Mangler epost-addresse", JOptionPane.ERROR_MESSAGE);
                    } else {
                        mail.setBcc(addresses);
                        new MailWindow(mail).display(640, 480);
                    }

                    // Returns so that the selected-person branch never falls through to the
                    // filter-based mail.
                    return;
                }

                // SqlMail takes its Bcc from a query, so recipients are whatever the database
                // returns for the current filter state.
                SqlMail mail = new SqlMail();

                try {
                    // Throws when no status checkbox is checked; the catch below reports it
                    // instead of opening a mail window.
                    Query query = configureSqlFromFilter();
                    Logger.log(Logger.LogType.DEBUG, query.sql);
                    mail.setQueryBcc(query);
                    mail.setTo(new String[] { Connection.getInstance().getPartner().getEpost() });

                    new MailWindow(mail).display(640, 480);
                } catch (Exception e1) {
                    GuiUtil.showError(e1);
                }
            } else {
                GuiUtil.showError("Ingen å sende epost til", "Send epost");
            }
        }
    }

    /**
     * Translates filter state into a query for person email addresses. Extra tables are appended
     * to FROM as comma joins, and conditions from the status, combo, function, project and
     * accreditation filters are added. For example, only Aktiv checked and nothing else set gives
     * "select epost from person where partner_id = ? and epost is not null and
     * length(ltrim(epost)) > 0 and person.status in (...)".
     */
    private Query configureSqlFromFilter() throws Exception {
        List<String> additionalTables = getAdditionalTables();
        StringBuffer buf = new StringBuffer();

        // Each extra table is prefixed with a comma, producing an implicit join such as "from
        // person,person_funksjon".
        for (int i = 0; i < additionalTables.size(); i++) {
            String tableName = additionalTables.get(i);
            buf.append(",");
            buf.append(tableName);
        }

        // Only addresses that are non-null and not blank after ltrim are selected, mirroring the
        // selected-person branch that skips blank emails.
        StringBuffer sql = new StringBuffer("select epost from person").append(buf.toString()).append(
                " where partner_id = ? and epost is not null and length(ltrim(epost)) > 0");
        sql.append(String.format(" and person.status in (%s)", configureStatusSql())).append(
                configureOtherFiltersSql());
        // Conditions here name person_funksjon, person_prosjekt and akkreditering and rely on
        // getAdditionalTables having listed those tables.
        List<String> strings = getAdditionalWhere();

        for (int i = 0; i < strings.size(); i++) {
            String condition = strings.get(i);
            sql.append(condition);
        }

        // The partner id is the only bound parameter; all other values were written into the SQL
        // text above.
        return new Query(sql.toString(), Connection.getInstance().getPartner().getPartnerID());
    }

    /**
     * Decides which extra tables the FROM clause needs. The project and accreditation joins are
     * added only when their positive checkbox is on alone and a project is open.
     */
    private List<String> getAdditionalTables() {
        ArrayList<String> strings = new ArrayList<String>();

        if (functionFilter.currentFunction != null) {
            strings.add("person_funksjon");
        }

        // projectFilter is null outside efestival mode, so it is tested before reading either
        // project flag.
        if (projectFilter != null && projectFilter.selected && !notProjectFilter.selected
                && ProjectSelectionManager.getInstance().isProjectOpen()) {
            strings.add("person_prosjekt");
        }

        // The accreditation pair always exists, so only the open-project test guards this join.
        if (accreditedFilter.selected && !notAccreditedFilter.selected
                && ProjectSelectionManager.getInstance().isProjectOpen()) {
            strings.add("akkreditering");
        }

        return strings;
    }

    /**
     * Builds the WHERE fragments for function, project and accreditation. Each positive choice
     * joins its table on person.id, and each negative choice uses a NOT IN subquery, so only the
     * positive cases need a table from getAdditionalTables.
     */
    private List<String> getAdditionalWhere() {
        ArrayList<String> strings = new ArrayList<String>();

        // Only a real Function adds a condition. When a project is open, the person_funksjon row
        // must also belong to that project's ordre.
        if (functionFilter.currentFunction instanceof Function) {
            if (ProjectSelectionManager.getInstance().isProjectOpen()) {
                strings.add(" and person_funksjon.person_id = person.id and person_funksjon.funksjon_id = "
                        + ((Function) functionFilter.currentFunction).getId() + " "
                        + "and person_funksjon.ordre_id = "
                        + ProjectSelectionManager.getInstance().getOrdre().getOrdreID() + " ");
            } else {
                strings.add(" and person_funksjon.person_id = person.id and person_funksjon.funksjon_id = "
                        + ((Function) functionFilter.currentFunction).getId() + " ");
            }
        }

        // XOR means exactly one of the two project checkboxes is on. With both on or both off, no
        // project condition is added.
        if (ProjectSelectionManager.getInstance().isProjectOpen() && projectFilter != null
                && projectFilter.selected ^ notProjectFilter.selected) {
            if (projectFilter.selected) {
                Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
                strings.add(" and person_prosjekt.person_id = person.id and person_prosjekt.prosjekt_id = "
                        + (ordre != null ? ordre.getOrdreID() : -2));
            } else if (notProjectFilter.selected) {
                // The negative case is a subquery over person_prosjekt, so it needs no FROM entry.
                Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
                strings.add(String
                        .format(
                                " and person.id not in (select person_id from person_prosjekt where person_prosjekt.prosjekt_id = %d)",
                                ordre.getOrdreID()));
            }
        }

        // Same XOR rule for the accreditation pair: exactly one checked adds a condition,
        // otherwise none.
        if (ProjectSelectionManager.getInstance().isProjectOpen()
                && (accreditedFilter.selected ^ notAccreditedFilter.selected)) {
            if (accreditedFilter.selected) {
                Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
                strings.add(" and akkreditering.person_id = person.id and akkreditering.ordre_id = "
                        + (ordre != null ? ordre.getOrdreID() : -2));
            } else if (notAccreditedFilter.selected) {
                Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
                strings.add(String
                        .format(
                                " and person.id not in (select person_id from akkreditering where akkreditering.ordre_id = %d)",
                                ordre.getOrdreID()));
            }
        }

        return strings;
    }

    /**
     * Each combo with a selected item adds an equality on its id column, with the id written into
     * the SQL. With nothing selected in any combo, the result is an empty string.
     */
    private String configureOtherFiltersSql() {
        StringBuffer buf = new StringBuffer();

        if (categoryFilter.getSelectedItem() != null) {
            buf.append(String.format(" and kategori_id = %d ", ((AcreditationGroup) categoryFilter.getSelectedItem())
                    .getId()));
        }

        if (organizationFilter.getSelectedItem() != null) {
            buf.append(String.format(" and organisasjon_id = %d ", ((Supplier) organizationFilter.getSelectedItem())
                    .getId()));
        }

        if (accessLevelFilter.getSelectedItem() != null) {
            buf.append(String.format(" and tilgang_akkreditering_id = %d ",
                    ((AccessLevel) accessLevelFilter.getSelectedItem()).getId()));
        }

        return buf.toString();
    }

    /**
     * Turns the three status flags into the list for "status in (...)", each value single-quoted
     * and comma-separated. For example, Aktiv and Arkivert checked give the two statuses' toString
     * values joined by one comma. Throws when none are checked, so mail is never sent for an empty
     * list.
     */
    private String configureStatusSql() throws Exception {
        ArrayList<Person.Status> statuses = new ArrayList<Person.Status>();

        if (aktivStatus.selected) {
            statuses.add(Person.Status.aktiv);
        }

        if (registrertStatus.selected) {
            statuses.add(Person.Status.registrert);
        }

        if (arkivStatus.selected) {
            statuses.add(Person.Status.arkiv);
        }

        if (statuses.size() == 0) {
            throw new Exception("Ingen å sende epost til");
        }

        StringBuffer statusBuffer = new StringBuffer();

        for (int i = 0; i < statuses.size(); i++) {
            Person.Status status = statuses.get(i);
            statusBuffer.append(String.format("'%s'", status.toString()));

            if (i < statuses.size() - 1) {
                statusBuffer.append(",");
            }
        }

        return statusBuffer.toString();
    }

    /**
     * Approves persons one at a time inside a RunnableDialog. An exception for one person is shown
     * and the loop moves on to the next. For each person, project membership is created or set to
     * godkjent, the person is activated and saved, function changes are saved and reloaded, and a
     * fresh password goes out in a welcome SMS.
     */
    public void approvePersons(final List<Person> persons) {
        new RunnableDialog(GuiUtil.getMainFrame(), "Godkjenner", "Godkjenner", new RunnableTask() {
            public void run() {
                for (int i = 0; i < persons.size(); i++) {
                    final Person person = persons.get(i);

                    try {
                        // Stays true when no project is open, so such persons always take the
                        // new-person welcome path below.
                        boolean newPerson = true;
                        ActivityLog.getInstance().add(String.format("Godkjente %s", person.getName()));
                        Ordre project = ProjectSelectionManager.getInstance().getOrdre();

                        if (project != null) {
                            // Someone not yet in the open project gets a new person_prosjekt row.
                            // An existing member has the row set to godkjent and is treated as not
                            // new.
                            if (!EfestivalCache.getInstance().isInProject(person)) {
                                Database.execute("insert into person_prosjekt (person_id, prosjekt_id) values (?, ?)",
                                        person.getId(), project.getOrdreID());
                                // Caches are reloaded so the status and project filters see the
                                // new membership on the next refilter.
                                EfestivalCache.getInstance().reloadPersonProject();
                            } else {
                                Database
                                        .execute(
                                                "update person_prosjekt set status = 'godkjent' where person_id = ? and prosjekt_id = ?",
                                                person.getId(), project.getOrdreID());
                                DatabaseWatcher.getInstance().reload(PersonProsjekt.class);
                                newPerson = false;
                            }
                        }

                        // The person is activated regardless of project, so ReallyStatusFilter
                        // shows them as aktiv unless still an applicant in the open project.
                        person.setStatus(Person.Status.aktiv);
                        person.save();
                        // Also persists the function changes held by the edit form, then reloads
                        // the cached person functions the FunctionFilter uses.
                        editPersonForm.getFunctionChange().save();
                        EfestivalCache.getInstance().reloadPersonFunctions();

                        // The plaintext password exists only in memory and in the SMS text; the
                        // database stores its md5 hash.
                        String pwd = TextUtil.generatePassword();
                        String md5 = TextUtil.md5(pwd.getBytes());
                        AcreditationGroup category = EfestivalCache.getInstance().getCategory(person);

                        // For a new person, a category with a non-blank welcome message is used,
                        // with login details added only if the category sends passwords. Either
                        // way the password hash is stored. Without such a category, a default text
                        // is used, replaced by the partner's stored welcome text when one exists.
                        if (newPerson) {
                            if (category != null && category.getWelcomeMessage().trim().length() > 0) {
                                String message = category.getWelcomeMessage();

                                if (category.isReceivePassword()) {
                                    message += String.format(" Du kan logge inn på Min Side på http://%s.minside."
                                            + "example. Bruk mobilnummer som login og passord %s", Connection
                                            .getInstance().getPartner().getHostID(), pwd);
                                }

                                RemoteHttpProxy.getInstance(SMSHandler.class).sendSMS(
                                        Connection.getInstance().getPartner().getPartnerID(), person.getMobilePhone(),
                                        message, "Velkomsthilsen", true, person.getId(), null,
                                        SMSHandler.SMS_CATEGORY.sms, SMSHandler.SMS_TYPE.system);
                                Database.execute("update person set password = ? where id = ?", md5, person.getId());
                            } else {
                                String message = String.format("Velkommen som frivillig til %s. Du kan logge inn på "
                                        + "'Min Side' på http://%s.minside.example. Bruk mobilnummer som"
                                        + " login og passord %s", Connection.getInstance().getPartner()
                                        .getPartnerDescription(), Connection.getInstance().getPartner().getHostID(),
                                        pwd);

                                // The partner's Norwegian text row, when present, replaces the
                                // default message and gets the password appended.
                                List<DefaultDataObject> objects = DataObject.load(DefaultDataObject.class,
                                        "select tekst from tekst where partner_id = ? and sprak = 'no' "
                                                + "and tekst_id = 'efestival_velkomst_melding'", Connection
                                                .getInstance().getPartner().getPartnerID());

                                if (objects != null && objects.size() > 0) {
                                    message = String.format("%s. Ditt passord er %s", objects.get(0).getValue("tekst"),
                                            pwd);
                                }

                                RemoteHttpProxy.getInstance(SMSHandler.class).sendSMS(
                                        Connection.getInstance().getPartner().getPartnerID(), person.getMobilePhone(),
                                        message, "Velkomsthilsen", true, person.getId(), null,
                                        SMSHandler.SMS_CATEGORY.sms, SMSHandler.SMS_TYPE.system);
                                Database.execute("update person set password = ? where id = ?", md5, person.getId());
                            }
                        } else {
                            // For an existing project member, the password is changed only when
                            // the category sends it, so members of categories without passwords
                            // keep their old login.
                            if (category != null && category.getWelcomeMessage().trim().length() > 0) {
                                String message = category.getWelcomeMessage();

                                if (category.isReceivePassword()) {
                                    message += String.format(" Du kan logge inn på Min Side på http://%s.minside."
                                            + "example. Bruk mobilnummer som login og passord %s", Connection
                                            .getInstance().getPartner().getHostID(), pwd);
                                    Database.execute("update person set password = ? where id = ?", md5, person.getId());
                                }

                                RemoteHttpProxy.getInstance(SMSHandler.class).sendSMS(
                                        Connection.getInstance().getPartner().getPartnerID(), person.getMobilePhone(),
                                        message, "Velkomsthilsen", true, person.getId(), null,
                                        SMSHandler.SMS_CATEGORY.sms, SMSHandler.SMS_TYPE.system);
                            } else {
                                // project cannot be null here, because newPerson becomes false
                                // only inside the open-project branch.
                                RemoteHttpProxy.getInstance(SMSHandler.class).sendSMS(
                                        Connection.getInstance().getPartner().getPartnerID(), person.getMobilePhone(),
                                        String.format("Du er nå registrert som frivillig på %s", project.getName()),
                                        "Velkomsthilsen", true, person.getId(), null, SMSHandler.SMS_CATEGORY.sms,
                                        SMSHandler.SMS_TYPE.system);
                            }
                        }

                        // The row refresh is posted to the event thread because this loop runs
                        // inside the RunnableDialog's task.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                model.changed(person);
                                PersonManager.this.setEnabled(false);
                            }
                        });
                    } catch (Exception e) {
                        GuiUtil.showError(e);
                    }
                }
            }
        }, true);
    }

    /**
     * Internal frame around a MailClient. The Mail passed in is a template: its To and Bcc prefill
     * the client, and on send the client's fields are copied back into it.
     */
    private class MailWindow extends DXInternalFrame implements MailClientListener {
        private MailClient mailClient;
        private Mail mail;

        public MailWindow(Mail mail) {
            super("Send epost");
            this.mail = mail;
            Container content = getContentPane();
            content.setLayout(new BorderLayout());
            mailClient = new MailClient(this, Connection.getInstance().getPartner().getEpost());
            mailClient.setShowTo(true);

            // A failure to prefill To is ignored, leaving the field as the client set it.
            try {
                mailClient.setTo(mail.getTo());
            } catch (Exception e) {
            }

            mailClient.setShowCc(false);
            mailClient.setShowBcc(false);

            // A SqlMail's recipients come from its query when sent, so only a plain Mail has Bcc
            // addresses to prefill.
            if (!(mail instanceof SqlMail)) {
                try {
                    mailClient.setBcc(mail.getBcc());
                } catch (Exception e) {
                }
            }

            content.add(mailClient);
        }

        /**
         * Runs off the event thread. The mail is filled from the client, the display names of From
         * and Reply-To are set to the partner description, and Bcc is trimmed and deduplicated
         * before sending through the MailSender proxy. The frame closes only on success.
         */
        public void sendMail(final MailClient source) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        LoadingPage.getInstance().showLoading("Sender eopst");
                        mail.configure(source);
                        Address from = mail.getFrom();
                        from.setName(Connection.getInstance().getPartner().getPartnerDescription());
                        mail.setFrom(from);
                        Address replyTo = mail.getReplyTo();
                        replyTo.setName(Connection.getInstance().getPartner().getPartnerDescription());
                        mail.setReplyTo(replyTo);

                        // Keeps the first occurrence after trimming. For example, " a", "a" and
                        // "b" become "a" and "b", so no address is mailed twice.
                        ArrayList<String> bccCopy = new ArrayList<String>();
                        ArrayList<String> bcc = mail.getBcc();

                        for (int i = 0; i < bcc.size(); i++) {
                            String bccAdress = bcc.get(i).trim();

                            if (!bccCopy.contains(bccAdress)) {
                                bccCopy.add(bccAdress);
                            }
                        }

                        mail.setBcc(bccCopy);
                        RemoteHttpProxy.getInstance(MailSender.class).sendMail(mail);
                        dispose();
                    } catch (Exception e) {
                        GuiUtil.showError(e);
                    } finally {
                        // The loading page is dismissed on success and on failure.
                        LoadingPage.getInstance().dispose();
                    }
                }
            }).start();
        }

        public void cancel(MailClient source) {
            dispose();
        }
    }

    /**
     * Archives the selected persons. It is enabled only when every selected row maps to a model
     * index and that person is aktiv, so already archived or new registrations cannot be archived
     * again from here.
     */
    private class ArchiveAction extends GenericAction implements ListSelectionListener {
        public ArchiveAction() {
            super("Arkiver", "Arkiver personell", ImageLoader.loadImageIcon("icons", "database_save.png"));
            setEnabled(false);
            table.getSelectionModel().addListSelectionListener(this);
        }

        public void actionPerformed(ActionEvent e) {
            // With several rows the prompt says "valgt personell", otherwise it names the person
            // shown in the edit form.
            if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), String.format("Vil du arkivere %s?", table
                    .getSelectedRowCount() > 1 ? "valgt personell" : editPersonForm.getDescription()), "Arkivere?",
                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                // Archiving runs per person on a worker thread. A DatabaseException stops the
                // remaining rows and is shown.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            LoadingPage.getInstance().showLoading("Arkiverer...");
                            int[] rows = table.getSelectedRows();

                            for (int i = 0; i < rows.length; i++) {
                                int row = rows[i];
                                Person toDelete = model.get(table.getOrigRow(row));
                                toDelete.archive();
                            }

                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    // The selection is cleared and the table refiltered, so
                                    // archived rows disappear unless the Arkivert checkbox is on.
                                    table.getSelectionModel().setSelectionInterval(-1, -1);
                                    table.updateFiltering();
                                }
                            });
                        } catch (DatabaseException e) {
                            GuiUtil.showError(e);
                        } finally {
                            LoadingPage.getInstance().dispose();
                        }
                    }
                }).start();
            }
        }

        /**
         * Starts disabled and re-enables only if every selected person passes, so one non-active
         * person in a multi-selection disables the action.
         */
        public void valueChanged(ListSelectionEvent e) {
            if (!e.getValueIsAdjusting()) {
                int selectedRow = table.getSelectedRow();
                setEnabled(false);

                if (selectedRow >= 0) {
                    boolean enabled = true;
                    int[] rows = table.getSelectedRows();

                    for (int i = 0; i < rows.length; i++) {
                        int row = rows[i];
                        int index = table.getOrigRow(row);

                        if (index >= 0) {
                            Person person = model.get(index);

                            if (person.getStatus() != Person.Status.aktiv) {
                                enabled = false;
                            }
                        } else {
                            enabled = false;
                        }
                    }

                    setEnabled(enabled);
                }
            }
        }
    }

    /**
     * Approves new registrations. It is enabled only when every selected person is either
     * registrert or an applicant in the open project, and the edit form's organisation is not a
     * SupplierAlias.
     */
    private class ApproveAction extends GenericAction implements ListSelectionListener {
        public ApproveAction() {
            super("Godkjenn", "Godkjenn nyregistrert person", ImageLoader.loadImageIcon("icons", "user_go.png"));
            setEnabled(false);
        }

        /**
         * Collects the selected persons in view order and hands them to approvePersons, which does
         * the work in a dialog.
         */
        public void actionPerformed(ActionEvent e) {
            int[] selectedRows = table.getSelectedRows();
            ArrayList<Person> persons = new ArrayList<Person>();

            for (int i = 0; i < selectedRows.length; i++) {
                int row = selectedRows[i];
                persons.add(model.get(table.getOrigRow(row)));
            }

            approvePersons(persons);
        }

        public void valueChanged(ListSelectionEvent e) {
            updateEnabled();
        }

        /**
         * Also called through PersonManager.updateApproveAction when approval-relevant data
         * changes without a selection event.
         */
        private void updateEnabled() {
            int selectedRow = table.getSelectedRow();
            setEnabled(false);

            if (selectedRow >= 0) {
                boolean enabled = true;
                int[] rows = table.getSelectedRows();

                for (int i = 0; i < rows.length; i++) {
                    int row = rows[i];
                    int index = table.getOrigRow(row);

                    if (index >= 0) {
                        Person person = model.get(index);

                        // Disables when the person is neither registrert nor a project applicant,
                        // or when the alias check holds.
                        if ((person.getStatus() != Person.Status.registrert && !registeredForProject(person)
                                || hasAlias(person))) {
                            enabled = false;
                        }
                    } else {
                        enabled = false;
                    }
                }

                setEnabled(enabled);
            }
        }

        /**
         * An applicant means a person_prosjekt row with status soknad in the currently open
         * project.
         */
        private boolean registeredForProject(Person person) {
            return ProjectSelectionManager.getInstance().isProjectOpen()
                    && EfestivalCache.getInstance().isInProject(person)
                    && EfestivalCache.getInstance().getApplicantStatus(person) == PersonProsjekt.Status.soknad;
        }

        /**
         * Reads the organisation chosen in editPersonForm, so the result is the same for every
         * selected row.
         */
        private boolean hasAlias(Person person) {
            return editPersonForm.getOrganization() instanceof SupplierAlias;
        }
    }

    /**
     * Combo of the partner's suppliers ordered by name. No selection matches every row, and
     * just-created persons always match, so a new row being edited stays visible whatever the
     * filters say.
     */
    private class OrganizationFilter extends DXDataObjectComboModel implements ComboSearchFilter {
        private Supplier organisation;

        public OrganizationFilter() {
            super(Supplier.class, "select * from leverandor where partner_id = ? order by navn", Connection
                    .getInstance().getPartner().getPartnerID());
        }

        /**
         * Keeps the selected supplier for matches() and refilters at once.
         */
        public void filter(Object selectedValue) {
            organisation = (Supplier) selectedValue;
            table.updateFiltering();
        }

        public String getDescription() {
            return "Bedrift/Organisasjon";
        }

        public boolean matches(int row, SearchAndSortTableModel model) {
            if (organisation == null) {
                return true;
            }

            Person person = PersonManager.this.model.get(row);

            if (person.isJustCreated()) {
                return true;
            }

            return person.getOrganizationID() == organisation.getId();
        }
    }

    /**
     * Loads active accreditation groups on its own thread, then inserts the string "Uten kategori"
     * at index 0 on the event thread, after the groups are in. Selecting that string matches
     * persons without a category.
     */
    private class CategoryFilter extends DXDataObjectComboModel implements ComboSearchFilter {
        private Object selected;

        public CategoryFilter() {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        loadSynched(AcreditationGroup.class,
                                "select * from akkrediterings_gruppe where partner_id = ? "
                                        + "and (inaktiv is null or inaktiv is false) order by " + "navn",
                                Connection.getInstance().getPartner().getPartnerID());
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                // The insert runs on the event thread because combo models notify
                                // Swing listeners.
                                insert(0, "Uten kategori");
                            }
                        });
                    } catch (DatabaseException e) {
                        GuiUtil.showError(e);
                    }
                }
            }).start();
        }

        public void filter(Object selectedValue) {
            selected = selectedValue;
            table.updateFiltering();
        }

        public String getDescription() {
            return "Kategori";
        }

        public boolean matches(int row, SearchAndSortTableModel model) {
            if (selected == null) {
                return true;
            }

            Person person = PersonManager.this.model.get(row);

            if (person.isJustCreated()) {
                return true;
            }

            if (selected instanceof AcreditationGroup) {
                return person.getCategoryID() == ((AcreditationGroup) selected).getId();
            }

            // Reached only when the selection is not an AcreditationGroup, meaning the "Uten
            // kategori" entry, which matches category id 0.
            return person.getCategoryID() == 0;
        }
    }

    /**
     * Combo of the partner's access levels ordered by name; it compares each person's access level
     * id with the chosen level.
     */
    private class AccessLevelFilter extends DXDataObjectComboModel implements ComboSearchFilter, TableSearchFilter {
        private AccessLevel accessLevel;

        public AccessLevelFilter() {
            super(AccessLevel.class, "select * from tilgang where partner_id = ? order by navn", Connection
                    .getInstance().getPartner().getPartnerID());
        }

        public void filter(Object selectedValue) {
            accessLevel = (AccessLevel) selectedValue;
            table.updateFiltering();
        }

        public String getDescription() {
            return "tilgangsnivå";
        }

        public boolean matches(int row, SearchAndSortTableModel model) {
            if (accessLevel == null) {
                return true;
            }

            Person person = PersonManager.this.model.get(row);

            if (person.isJustCreated()) {
                return true;
            }

            return person.getAccessLevelID() == accessLevel.getId();
        }
    }

    /**
     * Loads active functions on its own thread and inserts "Uten funksjon" first. currentFunction
     * is also read by getAdditionalTables and getAdditionalWhere to build the mail SQL.
     */
    private class FunctionFilter extends DXDataObjectComboModel implements ComboSearchFilter {
        Object currentFunction = null;

        public FunctionFilter() {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        loadSynched(Function.class,
                                "select * from funksjon where partner_id = ? and (inaktiv is null or inaktiv is false)"
                                        + " order by navn", Connection.getInstance().getPartner().getPartnerID());
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                insert(0, "Uten funksjon");
                            }
                        });
                    } catch (DatabaseException e) {
                        GuiUtil.showError(e);
                    }
                }
            }).start();
        }

        public String getDescription() {
            return "funksjon";
        }

        public void filter(Object selectedValue) {
            currentFunction = selectedValue;
            table.updateFiltering();
        }

        /**
         * Uses the person's functions in the open project when they belong to it, otherwise their
         * default functions. A non-empty list must contain the chosen Function. An empty or null
         * list matches only the "Uten funksjon" string. For example, a person with no functions
         * shows only under "Uten funksjon".
         */
        public boolean matches(int row, SearchAndSortTableModel model) {
            if (currentFunction == null) {
                return true;
            }

            Person person = PersonManager.this.model.get(row);

            if (person.isJustCreated()) {
                return true;
            }

            List<Function> functionList = ProjectSelectionManager.getInstance().isProjectOpen()
                    && EfestivalCache.getInstance().isInProject(person) ? EfestivalCache.getInstance()
                    .getProjectFunctions(person) : EfestivalCache.getInstance().getDefaultFunctions(person);

            if (functionList != null && functionList.size() != 0) {
                return currentFunction instanceof Function && functionList.contains((Function) currentFunction);
            }

            return currentFunction instanceof String;
        }
    }

    /**
     * Holds one status checkbox flag for ReallyStatusFilter and configureStatusSql. matches()
     * always passes, so these objects never remove rows themselves.
     */
    private class StatusFilter implements CheckboxSearchFilter, TableSearchFilter {
        private String name;
        private boolean selected;
        private Person.Status status;

        public StatusFilter(String name, boolean defaultSelected, Person.Status status) {
            this.name = name;
            this.selected = defaultSelected;
            this.status = status;
        }

        public String getName() {
            return name;
        }

        /**
         * Returns the current flag, so after a toggle it reports the latest state rather than the
         * constructor default.
         */
        public boolean defaultSelected() {
            return selected;
        }

        public void filter(boolean selected) {
            this.selected = selected;
            table.updateFiltering();
        }

        public boolean matches(int row, SearchAndSortTableModel model) {
            return true;
        }
    }

    /**
     * Works with NotProjectFilter as a pair, and the table needs both to pass. Both checked shows
     * everyone. Only this one checked shows project members. Only "Ikke i prosjekt" checked shows
     * non-members. Neither checked shows no one except just-created persons. With no project open,
     * every row passes.
     */
    private class ProjectFilter implements CheckboxSearchFilter, TableSearchFilter {
        private boolean selected;

        public ProjectFilter() {
            selected = true;
        }

        public String getName() {
            return "I prosjekt";
        }

        public boolean defaultSelected() {
            return true;
        }

        public void filter(boolean selected) {
            this.selected = selected;
            table.updateFiltering();
        }

        public boolean matches(int row, SearchAndSortTableModel model) {
            if (!ProjectSelectionManager.getInstance().isProjectOpen()) {
                return true;
            }

            Person person = PersonManager.this.model.get(row);

            if (person.isJustCreated()) {
                return true;
            }

            // When unchecked, this filter defers to NotProjectFilter: it passes only if the other
            // box is on, and that box then applies the non-member test.
            if (!selected) {
                return notProjectFilter.selected;
            } else if (notProjectFilter.selected) {
                return true;
            } else {
                return EfestivalCache.getInstance().isInProject(person);
            }
        }
    }

    /**
     * Same pairing as the project checkboxes, applied to accreditation in the open project. Both
     * checked shows all, only Akkreditert shows accredited persons, only "Ikke akkreditert" shows
     * the rest, and neither shows none.
     */
    private class AccreditedFilter implements CheckboxSearchFilter, TableSearchFilter {
        private boolean selected;

        public AccreditedFilter() {
            selected = true;
        }

        public String getName() {
            return "Akkreditert";
        }

        public boolean defaultSelected() {
            return true;
        }

        public void filter(boolean selected) {
            this.selected = selected;
            table.updateFiltering();
        }

        public boolean matches(int row, SearchAndSortTableModel model) {
            if (!ProjectSelectionManager.getInstance().isProjectOpen()) {
                return true;
            }

            Person person = PersonManager.this.model.get(row);

            if (person.isJustCreated()) {
                return true;
            }

            if (!selected) {
                return notAccreditedFilter.selected;
            } else if (notAccreditedFilter.selected) {
                return true;
            } else {
                return EfestivalCache.getInstance().isAccredited(person);
            }
        }
    }

    /**
     * Mirror of AccreditedFilter. When only this box is checked, it keeps persons the cache does
     * not report as accredited.
     */
    private class NotAccreditedFilter implements CheckboxSearchFilter, TableSearchFilter {
        private boolean selected;

        public NotAccreditedFilter() {
            selected = true;
        }

        public String getName() {
            return "Ikke akkreditert";
        }

        public boolean defaultSelected() {
            return true;
        }

        public void filter(boolean selected) {
            this.selected = selected;
            table.updateFiltering();
        }

        public boolean matches(int row, SearchAndSortTableModel model) {
            if (!ProjectSelectionManager.getInstance().isProjectOpen()) {
                return true;
            }

            Person person = PersonManager.this.model.get(row);

            if (person.isJustCreated()) {
                return true;
            }

            if (!selected) {
                return accreditedFilter.selected;
            } else if (accreditedFilter.selected) {
                return true;
            } else {
                return !EfestivalCache.getInstance().isAccredited(person);
            }
        }
    }

    /**
     * Off by default. When on, it keeps only persons without activities in the cache. It has no
     * just-created exemption, so a newly inserted person passes only if the cache reports no
     * activities for them.
     */
    private class NoActivitiesFilter implements CheckboxSearchFilter, TableSearchFilter {
        private boolean selected;

        public NoActivitiesFilter() {
        }

        public String getName() {
            return "Uten aktiviteter";
        }

        public boolean defaultSelected() {
            return false;
        }

        public void filter(boolean selected) {
            this.selected = selected;
            table.updateFiltering();
        }

        public boolean matches(int row, SearchAndSortTableModel model) {
            if (!selected) {
                return true;
            }

            return !EfestivalCache.getInstance().hasActivities(PersonManager.this.model.get(row));
        }
    }

    /**
     * Partner of ProjectFilter; when only this box is checked it keeps persons outside the open
     * project.
     */
    private class NotProjectFilter implements CheckboxSearchFilter, TableSearchFilter {
        private boolean selected;

        public NotProjectFilter() {
            // The default depends on whether a project was open when the window was built; later
            // project switches do not change it.
            selected = !ProjectSelectionManager.getInstance().isProjectOpen();
        }

        public String getName() {
            return "Ikke i prosjekt";
        }

        public boolean defaultSelected() {
            return !ProjectSelectionManager.getInstance().isProjectOpen();
        }

        public void filter(boolean selected) {
            this.selected = selected;
            table.updateFiltering();
        }

        public boolean matches(int row, SearchAndSortTableModel model) {
            if (!ProjectSelectionManager.getInstance().isProjectOpen()) {
                return true;
            }

            Person person = PersonManager.this.model.get(row);

            if (person.isJustCreated()) {
                return true;
            }

            if (!selected) {
                return projectFilter.selected;
            } else if (projectFilter.selected) {
                return true;
            } else {
                return !EfestivalCache.getInstance().isInProject(person);
            }
        }
    }

    /**
     * Computes each person's effective status and returns the matching checkbox flag. With a
     * project open, a person who is not archived but applied to that project (soknad) counts as
     * registrert. For example, an aktiv person applying to the open project appears only when
     * Nyregistrert is checked. Any status outside the three, such as sperret, never matches.
     */
    private class ReallyStatusFilter implements TableSearchFilter {
        public boolean matches(int row, SearchAndSortTableModel model) {
            Person person = PersonManager.this.model.get(row);

            if (person.isJustCreated()) {
                return true;
            }

            Person.Status status = person.getStatus();

            if (status != Person.Status.arkiv && ProjectSelectionManager.getInstance().isProjectOpen()) {
                if (EfestivalCache.getInstance().getApplicantStatus(person) == PersonProsjekt.Status.soknad) {
                    status = Person.Status.registrert;
                }
            }

            switch (status) {
            case arkiv:
                return arkivStatus.selected;
            case registrert:
                return registrertStatus.selected;
            case aktiv:
                return aktivStatus.selected;
            }

            return false;
        }
    }

    /**
     * Creates a Person on a worker thread. Then, on the event thread, it appends the person to the
     * model, selects and scrolls to the last view row, opens the first Person detail tab and
     * focuses the edit form.
     */
    private class PersonInsertProxy implements InsertProxy {
        public boolean canInsert() {
            return true;
        }

        public void doInsert(ActionEvent e) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        LoadingPage.getInstance().showLoading("Oppretter ny person");
                        final Person person = DataObject.create(Person.class);
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                model.add(person);
                                // Selecting the last row is what points the detail pages at the
                                // new person; the just-created exemptions in most filters keep it
                                // visible.
                                table.getSelectionModel().setSelectionInterval(table.getModel().getRowCount()-1,
                                                                               table.getModel().getRowCount()-1);
                                GuiUtil.scrollVerticallyTo(table, model.getRowCount() -1);
                                showTab(Person.class, 0);
                                editPersonForm.doRequestFocus();
                            }
                        });
                    } catch (DatabaseException e) {
                        GuiUtil.showError(e);
                    } finally {
                        LoadingPage.getInstance().dispose();
                    }
                }
            }).start();
        }
    }

    /**
     * Persons that have rows in aktivitet_person are not deleted. They are gathered and, after one
     * prompt, archived instead. All others are deleted in the database and removed from the model
     * on the event thread.
     */
    private class PersonDeleteProxy implements DeleteProxy {
        public boolean canDelete() {
            return table.getSelectedRow() >= 0;
        }

        public String getDeleteActionName() {
            return null;
        }

        public void delete() {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        LoadingPage.getInstance().showLoading("Sletter...");
                        int[] rows = table.getSelectedRows();
                        ArrayList<Person> toArchive = new ArrayList<Person>();
                        final ArrayList<Person> deleted = new ArrayList<Person>();

                        for (int i = 0; i < rows.length; i++) {
                            int row = rows[i];
                            System.out.println(String.format("Deleting %d (%d)", row, table.getOrigRow(row)));
                            Person toDelete = model.get(table.getOrigRow(row));

                            // The activity check decides per person between deleting now and the
                            // archive prompt later.
                            if (!Database.isEmpty("select count(*) from aktivitet_person where person_id = ?", toDelete
                                    .getId())) {
                                toArchive.add(toDelete);
                            } else {
                                toDelete.delete();
                                deleted.add(toDelete);
                            }
                        }

                        // Deleted persons are removed on the event thread after the loop, so
                        // view-to-model row mapping stays stable while the loop still reads
                        // selected rows.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                for (int i = 0; i < deleted.size(); i++) {
                                    model.remove(deleted.get(i));
                                }
                            }
                        });

                        if (toArchive.size() > 0) {
                            if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), String.format(
                                    "Noen av personene er registrert med aktiviteter og kan ikke slettes. Vil du "
                                            + "arkivere disse?"), "Kan ikke slette", JOptionPane.YES_NO_OPTION,
                                    JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
                                for (int i = 0; i < toArchive.size(); i++) {
                                    Person toDelete = toArchive.get(i);
                                    toDelete.archive();
                                    SwingUtilities.invokeLater(new Runnable() {
                                        public void run() {
                                            model.changed(toArchive);
                                        }
                                    });
                                }
                            }
                        }
                    } catch (DatabaseException e) {
                        GuiUtil.showError(e);
                    } finally {
                        LoadingPage.getInstance().dispose();
                    }
                }
            }).start();
        }

        /**
         * With several rows selected the prompt says "valgt personell", otherwise it names the
         * person in the edit form.
         */
        public String getDeleteDescription() {
            return table.getSelectedRowCount() > 1 ? "valgt personell" : editPersonForm.getDescription();
        }
    }

    /**
     * Prints one accreditation card for the first selected person in the open project. The newest
     * accreditation for person, order and category is reused, with a confirmation if it was
     * printed before, or a new one is created. After a successful print the print count is updated
     * and accreditations are reloaded.
     */
    private class AccreditAction extends GenericAction implements ListSelectionListener {
        private CardEditorComponent viewer = new CardEditorComponent();

        public AccreditAction() {
            super("Akkrediter", "Akkrediter person", ImageLoader.loadImageIcon("icons", "page_white_swoosh.png"));
            setEnabled(false);
            table.getSelectionModel().addListSelectionListener(this);
        }

        public void actionPerformed(ActionEvent e) {
            final Person person = model.get(table.getOrigRow(table.getSelectedRow()));

            new Thread(new Runnable() {
                public void run() {
                    try {
                        AcreditationGroup category = EfestivalCache.getInstance().getCategory(person);
                        Card card = AccreditationCardModel.getInstance().getCard(category);
                        ActivityLog.getInstance().add(String.format("Akkrediterte %s", person.getName()));
                        Accreditation accreditation = null;
                        List<Accreditation> accreditations = DataObject
                                .load(
                                        Accreditation.class,
                                        "select * from akkreditering where person_id = ? "
                                                + "and ordre_id = ? and akkreditering_gruppe_id = ? order by id desc",
                                        person.getId(), ProjectSelectionManager.getInstance().getOrdre().getOrdreID(),
                                        category.getId());

                        // "order by id desc" puts the newest accreditation first.
                        if (accreditations.size() > 0) {
                            accreditation = accreditations.get(0);

                            // A previous print triggers a confirmation, and declining ends the
                            // thread without printing.
                            if (accreditation.getNumberPrints() > 0) {
                                if (JOptionPane
                                        .showConfirmDialog(
                                                GuiUtil.getMainFrame(),
                                                String
                                                        .format(
                                                                "%s er allerede akkreditert %d %s tidligere, vil du skrive ut nytt kort?",
                                                                editPersonForm.getDescription(), accreditation
                                                                        .getNumberPrints(), TextUtil.multi("gang",
                                                                        accreditation.getNumberPrints())),
                                                "Akkreditert", JOptionPane.YES_NO_OPTION,
                                                JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
                                    return;
                                }
                            }
                        } else {
                            // A new accreditation is stored before the print dialog, so it exists
                            // even if the user then cancels printing.
                            accreditation = new Accreditation(person, ProjectSelectionManager.getInstance().getOrdre(),
                                    EfestivalCache.getInstance().getCategory(person), Connection.getInstance()
                                            .getAccessToken().getUsername());
                            accreditation.create();
                        }

                        viewer.setCard(card);
                        viewer.setPerson(person, accreditation);
                        PrinterJob job = PrinterJob.getPrinterJob();
                        HashPrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
                        attributes.add(new PrinterResolution(600, 600, PrinterResolution.DPI));
                        attributes.add(PrintQuality.HIGH);

                        // printDialog returning false means the user cancelled; nothing is printed
                        // and the print count is unchanged.
                        if (job.printDialog()) {
                            // Ordinary cards use the job's default page format. Cards that try
                            // page size or are edgeless get a Paper whose imageable area starts at
                            // 0,0 with the card's imageable size, so the printer's default margins
                            // do not shift the card. tryPageSize also makes the paper itself that
                            // size.
                            if (!card.tryPageSize() && !card.isEdgeLess()) {
                                job.setPrintable(viewer);
                            } else {
                                Paper paper = new Paper();
                                paper.setImageableArea(0, 0, card.getImageableWidth(), card.getImageableHeight());

                                if (card.tryPageSize()) {
                                    paper.setSize(card.getImageableWidth(), card.getImageableHeight());
                                }

                                PageFormat pageFormat = new PageFormat();
                                pageFormat.setPaper(paper);
                                job.setPrintable(viewer, pageFormat);
                            }

                            job.print();
                            accreditation.printed();
                            DatabaseWatcher.getInstance().reload(Accreditation.class);
                        }
                    } catch (Exception e) {
                        GuiUtil.showError(e);
                    }
                }
            }).start();
        }

        /**
         * Enabled only when the first selected person is in the project, has a category id of at
         * least zero, and that category resolves to a group with a card layout.
         */
        public void valueChanged(ListSelectionEvent e) {
            setEnabled(false);

            if (table.getSelectedRow() >= 0) {
                Person person = model.get(table.getOrigRow(table.getSelectedRow()));
                long categoryID = person.getCategoryID();

                if (EfestivalCache.getInstance().isInProject(person) && categoryID >= 0L) {
                    AcreditationGroup category = EfestivalCache.getInstance().getCategory(person);

                    if (category != null) {
                        Card card = AccreditationCardModel.getInstance().getCard(category);

                        if (card != null) {
                            setEnabled(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates missing accreditations from activities in the open project. For each visible row
     * with a category and no accreditation for that order and category, it looks up the person's
     * earliest and latest activities. For example, activities from day one 14:00 to day three
     * 02:00 give validity from day one 00:00 to day three 23:59.
     */
    private class GenerateAccreditationAction extends GenericAction {
        private GenerateAccreditationAction() {
            super("Akkreditering", "Generer akkreditering ut fra aktiviteter", ImageLoader.loadImageIcon("icons",
                    "newspaper_link.png"));
        }

        public void actionPerformed(ActionEvent e) {
            // Does nothing when no project is open.
            if (ProjectSelectionManager.getInstance().isProjectOpen()) {
                if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(),
                        "Vil du generere akkreditering for dem som ikke " + "har?", "Akkreditering",
                        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    new RunnableDialog(GuiUtil.getMainFrame(), "Akkreditering", "Genererer akkreditering",
                            new RunnableTask() {
                                public void run() {
                                    try {
                                        Ordre ordre = ProjectSelectionManager.getInstance().getOrdre();
                                        // This local TableModel shadows the field, which is why
                                        // the person lookup below goes through
                                        // PersonManager.this.model.
                                        TableModel model = table.getModel();

                                        try {
                                            for (int i = 0; i < model.getRowCount(); i++) {
                                                Person person = PersonManager.this.model
                                                        .get(table.getOrigRow(i));
                                                AcreditationGroup category = EfestivalCache
                                                        .getInstance().getCategory(person);

                                                // Persons without a category, or who already have an
                                                // accreditation for this order and category, are
                                                // skipped, so running it twice creates no
                                                // duplicates.
                                                if (category != null
                                                        && Database
                                                                .count(
                                                                        "select count(*) from akkreditering "
                                                                                + "where person_id = ? and ordre_id = ? "
                                                                                + "and akkreditering_gruppe_id = ?",
                                                                        person.getId(), ordre.getOrdreID(), category
                                                                                .getId()) == 0) {
                                                    setMessage(String.format("Akkrediterer %s", person.getName()));
                                                    List<Activity> list = DataObject.load(Activity.class,
                                                            "select aktivitet.* from aktivitet, aktivitet_person "
                                                                    + "where " + "aktivitet.ordre_id = ? "
                                                                    + "and aktivitet_person.person_id = ? "
                                                                    + "and aktivitet.id = aktivitet_person."
                                                                    + "aktivitet_id order by tid_fra limit 1",
                                                            ordre.getOrdreID(), person.getId());

                                                    // Persons without activities in the project get
                                                    // nothing. When the first query found a row, the
                                                    // second one, over the same join, also finds one.
                                                    if (list.size() > 0) {
                                                        Accreditation accreditation = new Accreditation(person, ordre,
                                                                category, Connection.getInstance().getAccessToken()
                                                                        .getUsername());
                                                        accreditation.create();
                                                        Activity first = list.get(0);
                                                        list = DataObject.load(Activity.class,
                                                                "select aktivitet.* from aktivitet, "
                                                                        + "aktivitet_person where aktivitet.ordre_id = ? "
                                                                        + "and aktivitet_person.person_id "
                                                                        + "= ? and aktivitet.id = aktivitet_person.aktivitet_id "
                                                                        + "order by tid_til desc limit 1",
                                                                ordre.getOrdreID(), person.getId());

                                                        Activity last = list.get(0);
                                                        // Validity starts at 00:00 on the day of the
                                                        // earliest tid_fra and ends at 23:59 on the day of
                                                        // the latest tid_til.
                                                        accreditation.setValidFrom(Util.merge(Util.ensureDate(first
                                                                .getTidFra()), TextUtil.parseTime("00:00")));
                                                        accreditation.setValidTo(Util.merge(Util.ensureDate(last
                                                                .getTidTil()), TextUtil.parseTime("23:59")));
                                                        accreditation.save();
                                                    }
                                                }
                                            }

                                            DatabaseWatcher.getInstance().reload(Accreditation.class);
                                        } catch (DatabaseException e1) {
                                            GuiUtil.showError(e1);
                                        }
                                    } finally {
                                        LoadingPage.getInstance().dispose();
                                    }
                                }
                            }, true);
                }
            }
        }
    }

    /**
     * Prints the table scaled to page width, with the page number in the header through {0} and a
     * fixed title in the footer. The dialog is shown first, and interactive false prints on the
     * calling thread without a progress dialog.
     */
    private class PrintTableAction extends GenericAction {
        public PrintTableAction() {
            super("Skriv ut", "Skriv ut tabell", ImageLoader.loadImageIcon("dx", "print.png"));
        }

        public void actionPerformed(ActionEvent e) {
            try {
                table.print(JTable.PrintMode.FIT_WIDTH, new MessageFormat("Side {0}"),
                        new MessageFormat("Acme Events"), true, null, false);
            } catch (PrinterException e1) {
                GuiUtil.showError(e1);
            }
        }
    }

    /**
     * Prints cards for every visible row in the open project, through one print dialog. It asks
     * first whether to reprint persons who already have a print. Rows without a category or card
     * layout are skipped. The newest accreditation is reused or a new one created, and a card is
     * printed when reprinting was chosen or nothing was printed before.
     */
    private class MassAccreditAction extends GenericAction {
        private CardEditorComponent viewer = new CardEditorComponent();

        public MassAccreditAction() {
            super("Masseakkreditering", "Skriv ut akkreditering for alle som ikke har fått skrevet ut", ImageLoader
                    .loadImageIcon("icons", "page_white_code.png"));
            // Only the initial state is set here; projectChanged enables or disables it on later
            // project switches.
            setEnabled(ProjectSelectionManager.getInstance().isProjectOpen());
        }

        public void actionPerformed(ActionEvent e) {
            final PrinterJob job = PrinterJob.getPrinterJob();
            HashPrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
            attributes.add(new PrinterResolution(600, 600, PrinterResolution.DPI));
            attributes.add(PrintQuality.HIGH);
            // The reprint choice is made once for the whole run, before the print dialog.
            final boolean printAllreadAccredited = JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(),
                    "Vil du skrive ut på nytt for dem som allerede er " + "skrevet ut tidligere?", "",
                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;

            if (job.printDialog()) {
                new Thread(new Runnable() {
                    public void run() {
                        LoadingPage.getInstance().showLoading("Masseakkrediterer");

                        try {
                            TableModel model = table.getModel();

                            try {
                                // Loops over view rows, so only persons the current filters show
                                // are processed.
                                for (int i = 0; i < model.getRowCount(); i++) {
                                    Person person = PersonManager.this.model.get(table.getOrigRow(i));
                                    LoadingPage.getInstance().setText(person.getName());
                                    AcreditationGroup category = EfestivalCache.getInstance().getCategory(person);

                                    if (category == null) {
                                        continue;
                                    }

                                    Card card = AccreditationCardModel.getInstance().getCard(category);

                                    if (card == null) {
                                        continue;
                                    }

                                    Accreditation accreditation = null;
                                    List<Accreditation> accreditations = DataObject.load(
                                            Accreditation.class,
                                            "select * from akkreditering where person_id = ? "
                                                    + "and ordre_id = ? and akkreditering_gruppe_id = ? order by id desc",
                                            person.getId(),
                                            ProjectSelectionManager.getInstance().getOrdre().getOrdreID(), category
                                                    .getId());

                                    if (accreditations.size() > 0) {
                                        accreditation = accreditations.get(0);
                                    } else {
                                        accreditation = new Accreditation(person, ProjectSelectionManager.getInstance()
                                                .getOrdre(), EfestivalCache.getInstance()
                                                .getCategory(person), Connection.getInstance().getAccessToken()
                                                .getUsername());
                                        // A missing accreditation is created even for persons then
                                        // printed; it starts with zero prints, so it is printed in
                                        // both modes.
                                        accreditation.create();
                                    }

                                    boolean print = true;

                                    // For example, with reprint declined and three persons having
                                    // 0, 2 and 0 prints, only the first and third get cards.
                                    if (!printAllreadAccredited) {
                                        print = accreditation.getNumberPrints() == 0;
                                    }

                                    if (print) {
                                        viewer.setCard(card);
                                        viewer.setPerson(person, accreditation);

                                        if (!card.tryPageSize() && !card.isEdgeLess()) {
                                            job.setPrintable(viewer);
                                        } else {
                                            Paper paper = new Paper();
                                            PageFormat pageFormat = new PageFormat();
                                            paper.setImageableArea(0, 0, card.getImageableWidth(), card
                                                    .getImageableHeight());

                                            if (card.tryPageSize()) {
                                                paper.setSize(card.getImageableWidth(), card.getImageableHeight());
                                            }

                                            pageFormat.setPaper(paper);
                                            job.setPrintable(viewer, pageFormat);
                                        }

                                        // Each card is a separate print call on the same job. A
                                        // PrinterException or DatabaseException stops the
                                        // remaining rows, and the accreditation reload is then
                                        // skipped.
                                        job.print();
                                        accreditation.printed();
                                        ActivityLog.getInstance().add(String.format("Akkrediterte %s", person.getName()));
                                    }
                                }

                                DatabaseWatcher.getInstance().reload(Accreditation.class);
                            } catch (PrinterException e1) {
                                GuiUtil.showError(e1);
                            } catch (DatabaseException e1) {
                                GuiUtil.showError(e1);
                            }
                        } finally {
                            LoadingPage.getInstance().dispose();
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Label placed among the filters to show a row count. It updates after every table model
     * event, and its matches() lets every row through.
     */
    private class DummyLabelFilter extends JLabel implements TableSearchFilter, TableModelListener {
        public DummyLabelFilter() {
            table.getModel().addTableModelListener(this);
            setPreferredSize(new Dimension(80, 20));
            setHorizontalAlignment(SwingUtilities.RIGHT);
        }

        public boolean matches(int row, SearchAndSortTableModel model) {
            return true;
        }

        public void tableChanged(TableModelEvent e) {
            setText(String.valueOf(table.getModel().getRowCount()));
        }
    }

    /**
     * Type-ahead over the visible rows. Keys typed within 3000 ms extend the search string, and a
     * longer pause starts a new one. A space splits it into first-name and last-name prefixes, so
     * "an h" matches first names starting "an" and last names starting "h". The first match in
     * view order is selected and scrolled to.
     */
    private class SpeedSearch extends KeyAdapter {
        private String searchString = "";
        private long lastSearch = 0;

        public void keyTyped(KeyEvent e) {
            char c = e.getKeyChar();

            // Characters that are not valid text are ignored and also do not refresh the 3000 ms
            // window.
            if (!TextUtil.isValidTextCharacter(c)) {
                return;
            }

            long now = System.currentTimeMillis();

            if (now - lastSearch > 3000) {
                searchString = c + "";
            } else {
                searchString += c;
            }

            TableModel tableModel = table.getModel();
            String firstName = searchString.toLowerCase();
            String lastName = "";

            // The split needs index > 0, so a leading space is kept as part of the first-name
            // prefix.
            int index = searchString.indexOf(" ");

            if (index > 0) {
                firstName = searchString.substring(0, index).toLowerCase();
                lastName = searchString.substring(index + 1).toLowerCase();
            }

            for (int i = 0; i < tableModel.getRowCount(); i++) {
                Person person = model.get(table.getOrigRow(i));

                // Without a space lastName is empty, and startsWith("") is always true, so only
                // the first name is tested.
                if (person.getFirstName().toLowerCase().startsWith(firstName)
                        && person.getLastName().toLowerCase().startsWith(lastName)) {
                    table.getSelectionModel().setSelectionInterval(i, i);
                    GuiUtil.scrollVerticallyTo(table, i);
                    break;
                }
            }

            lastSearch = now;
        }
    }

    /**
     * Sets a person's password. The action is enabled only for users at authorisation level 1 via
     * Connection.isAuthorized, and only with a row selected. The database receives only the md5 of
     * the entered password.
     */
    private class ChangePasswordAction extends GenericAction implements ListSelectionListener, SecureObject {
        private ChangePasswordAction() {
            super("Passord", "Sett passord", ImageLoader.loadImageIcon("dx", "password.png"));
            setEnabled(false);
            table.getSelectionModel().addListSelectionListener(this);
        }

        public void actionPerformed(ActionEvent e) {
            final Person person = model.get(table.getOrigSelectedRow());
            String thePassword = new ChangePasswordDialog(person.getName()).display();

            // A null result from the dialog means nothing was entered to store, and the database
            // is left alone.
            if (thePassword != null) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Database.execute("update person set password = ? where id = ?", TextUtil
                                    .md5(thePassword), person.getId());
                        } catch (DatabaseException e) {
                            GuiUtil.showError(e);
                        }
                    }
                }).start();
            }
        }

        public void valueChanged(ListSelectionEvent e) {
            setEnabled(Connection.isAuthorized(this) && table.getSelectedRow() >= 0);
        }

        public int getAuthorizationLevel() {
            return 1;
        }

        public String getDescription() {
            return "Endre passord";
        }
    }

    /**
     * Case-insensitive substring search over names, addresses, phones, email and both notes; blank
     * search text matches every row and null fields count as empty. The text is trimmed only for
     * the blank test, so a trailing space stays part of the searched substring.
     */
    private class FastSearchFilter implements TableSearchFilter {
        private static final String EMPTY_STRING = "";

        public boolean matches(int row, SearchAndSortTableModel model) {
            String searchText = txtFastSearch.getText();

            if (searchText.trim().length() == 0) {
                return true;
            }

            Person person = PersonManager.this.model.get(row);

            if (getValue(person.getFirstName()).toLowerCase().contains(searchText.toLowerCase())) {
                return true;
            }

            if (getValue(person.getLastName()).toLowerCase().contains(searchText.toLowerCase())) {
                return true;
            }

            // Joins trimmed first and last name with one space so a query spanning both can match.
            // For example, first name "ab" and last name "cd" make "b c" match only here.
            if (String.format("%s %s", getValue(person.getFirstName()).trim(),
                    getValue(person.getLastName()).trim()).toLowerCase().contains(searchText.toLowerCase())) {
                return true;
            }

            if (getValue(person.getAddr1()).toLowerCase().contains(searchText.toLowerCase())) {
                return true;
            }

            if (getValue(person.getAddr2()).toLowerCase().contains(searchText.toLowerCase())) {
                return true;
            }

            if (getValue(person.getMobilePhone()).toLowerCase().contains(searchText.toLowerCase())) {
                return true;
            }

            if (getValue(person.getTelephone()).toLowerCase().contains(searchText.toLowerCase())) {
                return true;
            }

            if (getValue(person.getEmail()).toLowerCase().contains(searchText.toLowerCase())) {
                return true;
            }

            if (getValue(person.getNote()).toLowerCase().contains(searchText.toLowerCase())) {
                return true;
            }

            if (getValue(person.getUserNote()).toLowerCase().contains(searchText.toLowerCase())) {
                return true;
            }

            return false;
        }

        private String getValue(String value) {
            return value == null ? EMPTY_STRING : value;
        }
    }

    /**
     * Persons linked to an artist stay visible to users authorised at level 2. Other users see
     * them only when that artist's status is published. Persons not linked to an artist always
     * pass.
     */
    private class ArtistPersonFilter implements TableSearchFilter {
        public boolean matches(int row, SearchAndSortTableModel model) {
            Person person = PersonManager.this.model.get(row);
            ArtistPerson artistPerson = EfestivalCache.getInstance().getArtistPerson(person);

            if (artistPerson != null) {
                if (Connection.getInstance().getAccessToken().isAuthorized(2L)) {
                    return true;
                }

                return artistPerson.getStatus() == Artist.Status.published;
            }

            return true;
        }
    }
}
