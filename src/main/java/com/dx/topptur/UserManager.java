/*
 * Shows an internal frame for the current partner's users: a sortable table on top and an edit
 * form below. Choosing a row goes through select, which asks to save pending form edits, then
 * fills the form. Four Change trackers report edits through change() and decide when Save is
 * enabled. Loading, saving, creating and deleting users run on background threads, and table
 * updates are posted back with SwingUtilities.invokeLater. UserModel is handed to DataObject.load
 * as container and gets add, remove and change callbacks. frameClosing releases it from
 * DatabaseWatcher.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.SimpleInputDialog;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.backend.EditPasswordPanel;
import com.dx.ebillett.connection.AuthorisationLevels;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.models.User;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.CheckboxChange;
import com.dx.gui.ComboBoxChange;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXToolbar;
import com.dx.gui.SearchAndSortTable;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.TxtChange;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class UserManager extends DXInternalFrame implements ListSelectionListener, ChangeListener {
    private JPanel main;
    private JTextField txtFirstName;
    private JTextField txtLastName;
    private JComboBox cmbAccessLevel;
    private JCheckBox chkAktiv;
    private JPanel pnlTable;
    private JPanel pnlInfo;
    private SearchAndSortTable userTable;
    private UserModel userModel;
    private RemoveAction removeAction;
    /**
     * Trackers for the four form controls; select and SaveAction reset them, and isChanged reads
     * them.
     */
    private ArrayList<Change> changes;
    private SaveAction saveAction;
    /**
     * User the form currently shows. It stays the previous user when a save prompt is cancelled.
     */
    private User lastSelected;
    private ChangePasswordAction changePasswordAction;

    public UserManager() {
        super("Brukerhåndtering");
        // Must run first: it creates main, pnlTable, pnlInfo and the form controls that the lines
        // below use.
        $$$setupUI$$$();

        userTable = new SearchAndSortTable();
        changes = new ArrayList<Change>();

        Container content = getContentPane();
        content.setLayout(new BorderLayout());
        content.add(main, BorderLayout.CENTER);

        userModel = new UserModel();
        userTable.setModel(userModel);
        pnlTable.add(new StripedScrollPane(userTable), BorderLayout.CENTER);
        // Selection events go to valueChanged, which goes through select.
        userTable.getSelectionModel().addListSelectionListener(this);
        // The three column configurations match the three columns in UserModel.getValueAt.
        userTable.configureColumn(0, "Brukernavn", 100);
        userTable.configureColumn(1, "Fornavn", 150);
        userTable.configureColumn(2, "Etternavn", 150);

        // The form stays disabled until a user is selected.
        GuiUtil.setEnabled(pnlInfo, false);

        DXToolbar toolbar = new DXToolbar();
        saveAction = new SaveAction();
        toolbar.add(saveAction);
        toolbar.add(new AddAction());
        removeAction = new RemoveAction();
        toolbar.add(removeAction);
        changePasswordAction = new ChangePasswordAction();
        toolbar.add(changePasswordAction);

        content.add(toolbar, BorderLayout.NORTH);

        // The combo box gets its model before the ComboBoxChange tracker is made for it.
        cmbAccessLevel.setModel(new ComboModel());
        changes.add(new TxtChange(txtFirstName, this));
        changes.add(new TxtChange(txtLastName, this));
        changes.add(new CheckboxChange(chkAktiv, this));
        changes.add(new ComboBoxChange(cmbAccessLevel, this));
    }

    /**
     * userModel was registered as container when it loaded users; it is released here when the
     * frame closes.
     */
    public void frameClosing() {
        DatabaseWatcher.getInstance().release(userModel);
    }

    /**
     * With pending edits the user is asked Yes/No/Cancel. Yes saves lastSelected, the previous
     * user, before switching. No throws the edits away. Cancel, or closing the dialog, returns at
     * once, so the form still shows the old user while the table shows the new row.
     */
    private void select(User user) {
        if (isChanged()) {
            int answer = JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), String.format("%s er endret. Vil du lagre?", lastSelected.getBrukerNavn()), "Lagre?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            switch (answer) {
                case JOptionPane.YES_OPTION:
                    save(lastSelected);
                    break;
                case JOptionPane.NO_OPTION:
                    break;
                default:
                    return;
            }
        }

        // The Save, Remove and Password actions are enabled only while a user is selected;
        // clearChanges below disables Save again until an edit comes in.
        saveAction.setEnabled(user != null);
        removeAction.setEnabled(user != null);
        changePasswordAction.setEnabled(user != null);
        lastSelected = user;
        if (user != null) {
            GuiUtil.setEnabled(pnlInfo, true);
            txtFirstName.setText(user.getFirstName());
            txtLastName.setText(user.getLastName());
            chkAktiv.setSelected(user.isActive());
            // getLevelIndex maps the stored level to a combo index, and save maps it back with
            // getIndexLevel.
            cmbAccessLevel.setSelectedIndex(AuthorisationLevels.getLevelIndex(user.getAuthorization()));
        } else {
            GuiUtil.setEnabled(pnlInfo, false);
            txtFirstName.setText("");
            txtLastName.setText("");
            chkAktiv.setSelected(false);
            cmbAccessLevel.setSelectedIndex(0);
        }

        // Resets the trackers so the values just loaded do not count as edits.
        clearChanges();
    }

    public void valueChanged(ListSelectionEvent e) {
        // Ignores the events fired while a selection is still being adjusted; it acts only on the
        // final one.
        if (!e.getValueIsAdjusting()) {
            int selectedRow = userTable.getSelectedRow();
            if (selectedRow >= 0) {
                // The row is looked up in the model with getOrigSelectedRow, not with the view row
                // from getSelectedRow.
                select(userModel.get(userTable.getOrigSelectedRow()));
            } else {
                select(null);
            }
        }
    }

    /**
     * Stops at the first tracker that reports a change.
     */
    private boolean isChanged() {
        for (int i = 0; i < changes.size(); i++) {
            Change change = changes.get(i);
            if (change.isChanged()) {
                return true;
            }
        }
        return false;
    }

    private void clearChanges() {
        for (int i = 0; i < changes.size(); i++) {
            Change change = changes.get(i);
            change.clearChanges();
        }

        // Save is disabled as soon as the trackers are reset.
        saveAction.setEnabled(false);
    }

    /**
     * Called by any of the four trackers, since each was made with this as its listener.
     */
    public void change(Change change) {
        saveAction.setEnabled(isChanged());
    }

    /**
     * The form values are copied into the user on the calling thread before the background save,
     * so the user object holds them even if the save throws.
     */
    private void save(final User user) {
        user.setFirstName(txtFirstName.getText());
        user.setLastName(txtLastName.getText());
        user.setActive(chkAktiv.isSelected());
        user.setAuthorization(AuthorisationLevels.getIndexLevel(cmbAccessLevel.getSelectedIndex()));

        new Thread(new Runnable() {
            public void run() {
                try {
                    user.save();
                    // The table model is touched only from the event thread; after a
                    // DatabaseException only the error is shown and the row is not refreshed.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            userModel.update(user);
                        }
                    });
                } catch (DatabaseException e1) {
                    GuiUtil.showError(e1);
                }
            }
        }).start();
    }

    /** Builds the form: user table on top, user details below.
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        JPanel mainPanel;
        mainPanel = new JPanel();
        main = mainPanel;
        // One growing column. The rows are the table (which grows), a 6dlu gap, then the info
        // panel.
        mainPanel.setLayout(new FormLayout("fill:d:grow", "center:d:grow,top:6dlu:noGrow,center:max(d;4px):noGrow"));
        final JPanel tablePanel;
        tablePanel = new JPanel();
        pnlTable = tablePanel;
        tablePanel.setLayout(new BorderLayout(0, 0));
        mainPanel.add(tablePanel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        final JPanel infoPanel;
        infoPanel = new JPanel();
        pnlInfo = infoPanel;
        // Seven columns: label, gap, field, gap, label, gap, field. The rows are 1 and 3 with a
        // gap between, which matches the CellConstraints below.
        infoPanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        mainPanel.add(infoPanel, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        infoPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Brukerinformasjon", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel lblFirstName;
        lblFirstName = new JLabel();
        lblFirstName.setText("Fornavn");
        infoPanel.add(lblFirstName, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JTextField firstNameField;
        firstNameField = new JTextField();
        txtFirstName = firstNameField;
        firstNameField.setColumns(20);
        infoPanel.add(firstNameField, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblLastName;
        lblLastName = new JLabel();
        lblLastName.setText("Etternavn");
        infoPanel.add(lblLastName, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JTextField lastNameField;
        lastNameField = new JTextField();
        txtLastName = lastNameField;
        lastNameField.setColumns(20);
        infoPanel.add(lastNameField, new CellConstraints(7, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblAccess;
        lblAccess = new JLabel();
        lblAccess.setText("Tilgang");
        infoPanel.add(lblAccess, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JComboBox accessCombo;
        accessCombo = new JComboBox();
        cmbAccessLevel = accessCombo;
        infoPanel.add(accessCombo, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JCheckBox activeCheck;
        activeCheck = new JCheckBox();
        chkAktiv = activeCheck;
        activeCheck.setText("Aktiv");
        infoPanel.add(activeCheck, new CellConstraints(5, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /** @noinspection ALL */
    public JComponent $$$getRootComponent$$$() {
        // Returns the root panel built by $$$setupUI$$$.
        return main;
    }

    /**
     * Table model of the loaded users; it also receives add, remove and change callbacks for User
     * objects from the database layer.
     */
    private class UserModel extends DXAbstractTableModel<User> implements DataObjectContainer {
        private UserModel() {
            // Users load on a background thread, so the table starts empty and fills once addAll
            // runs on the event thread.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // Passes this model as container and filters on the partner id of the
                        // current connection.
                        final List<User> users = DataObject.load(User.class, UserModel.this, "select * from ixusers where p_id = ?",
                                Connection.getInstance().getPartner().getPartnerID());
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                addAll(users);
                            }
                        });
                    } catch (DatabaseException e) {
                        GuiUtil.showError(e);
                    }
                }
            }).start();
        }

        public int getColumnCount() {
            // Must match the three configureColumn calls in the UserManager constructor.
            return 3;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            User user = data.get(rowIndex);

            switch (columnIndex) {
                case 0:
                    return user.getBrukerNavn();
                case 1:
                    return user.getFirstName();
                // Every column index other than 0 and 1 shows the last name.
                default:
                    return user.getLastName();
            }
        }

        public void objectsRemoved(final List<DataObject> objects) {
            // Removal is posted to the event thread; contains skips users that are already gone,
            // for example after RemoveAction removed them itself.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    for (int i = 0; i < objects.size(); i++) {
                        User user = (User) objects.get(i);
                        if (data.contains(user)) {
                            remove(user);
                        }
                    }
                }
            });
        }

        /**
         * Unlike objectsRemoved, runs on the caller's thread; contains, and so User.equals, keeps
         * a user from being listed twice.
         */
        public void objectsAdded(List<DataObject> objects) {
            for (int i = 0; i < objects.size(); i++) {
                User user = (User) objects.get(i);
                if (!data.contains(user)) {
                    add(user);
                }
            }
        }

        public void objectsChanged(List<DataObject> objects) {
            for (int i = 0; i < objects.size(); i++) {
                User user = (User) objects.get(i);
                int index = data.indexOf(user);
                if (index >= 0) {
                    // Copies the new values into the instance already in the list, then calls the
                    // model's update for it, so the existing row object stays the same.
                    data.get(index).update(user);
                    update(user);
                }
            }
        }
    }

    private class AddAction extends GenericAction {
        private AddAction() {
            super("Ny bruker", "Legg til ny bruker", ImageLoader.loadImageIcon("dx", "add.png"));
        }

        public void actionPerformed(ActionEvent e) {
            SimpleInputDialog dialog = new SimpleInputDialog(GuiUtil.getMainFrame(), "Ny bruker", "Oppgi brukernavn");
            // A null input leaves everything as it is.
            final String userName = dialog.getInput();
            if (userName != null) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            final User user = DataObject.create(User.class, userName);
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    userModel.add(user);
                                    // Selects the last row, where the new user is expected. The
                                    // selection change runs select, which may first ask to save
                                    // the previous user.
                                    int rows = userTable.getModel().getRowCount();
                                    userTable.getSelectionModel().setSelectionInterval(rows - 1, rows - 1);
                                    GuiUtil.scrollVerticallyTo(userTable, rows - 1);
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

    private class RemoveAction extends GenericAction {
        private RemoveAction() {
            super("Slett bruker", "Slett bruker", ImageLoader.loadImageIcon("dx", "remove.png"));
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            // The action is enabled only while a row is selected, so the model lookup has a row to
            // work with.
            final User user = userModel.get(userTable.getOrigSelectedRow());
            if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), String.format("Er du sikker på at du vil slette %s?", user.getBrukerNavn()), "Slette?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // The database delete runs off the event thread; the row is removed
                            // only once it has succeeded.
                            user.delete();
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    userModel.remove(user);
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

    private class SaveAction extends GenericAction {
        private SaveAction() {
            super("Lagre", "Lagre bruker", ImageLoader.loadImageIcon("dx", "save.png"));
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            // The form belongs to lastSelected, which stays the previous user when a row change was
            // cancelled. clearChanges runs as soon as the background save is started, not when
            // it finishes.
            save(lastSelected);
            clearChanges();
        }
    }

    /**
     * Combo model of four entries. Index is mapped to a level through
     * AuthorisationLevels.getIndexLevel and then to a label.
     */
    private class ComboModel extends AbstractListModel implements ComboBoxModel {
        private Object selectedItem;

        public void setSelectedItem(Object anItem) {
            // JComboBox.setSelectedIndex passes getElementAt(index) here. getSelectedIndex later
            // finds that label again by equals, which works because the four labels differ.
            this.selectedItem = anItem;
        }

        public Object getSelectedItem() {
            return selectedItem;
        }

        public int getSize() {
            return 4;
        }

        public Object getElementAt(int index) {
            int level = AuthorisationLevels.getIndexLevel(index);
            switch (level) {
                case 1:
                    return "Administrator";
                case 2:
                    return "BOT-Funksjonær";
                case 3:
                    return "Arrangementfunksjonær";
                default:
                    // Any level other than 1, 2 or 3 gets this label.
                    return "Påmeldingssted";
            }
        }
    }

    private class ChangePasswordAction extends GenericAction {
        private ChangePasswordAction() {
            super("Endre passord", "Endre passord for bruker", ImageLoader.loadImageIcon("dx", "password.png"));
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            // Opens the password editor for the user in the selected model row; the action is
            // enabled only while a user is selected.
            new EditPasswordPanel(userModel.get(userTable.getOrigSelectedRow())).display();
        }
    }
}
