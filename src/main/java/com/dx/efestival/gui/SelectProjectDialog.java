/*
 * Shows a modal list of the logged-in partner's orders (projects), lets the user make one the
 * active project in ProjectSelectionManager, and optionally deletes one. The inner Model loads
 * every order on a background thread, then on the event thread copies them into `all` and filters
 * them into `data`, which the JList shows; the checkbox reruns that filter. Selection events
 * enable OK and delete, and OK, Cancel or a double-click close the dialog. DeleteAction checks for
 * sales and reservations, deletes the dependent rows, then removes the order from the model on the
 * event thread.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.SecureObject;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.gui.DXToolbar;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SelectProjectDialog extends JDialog implements ActionListener, ListSelectionListener, SecureObject {
    private JButton btnOK, btnCancel;
    private Model model;
    private JList list;
    private JCheckBox chkAll = new JCheckBox("Vis tidligere prosjekter");
    /**
     * Created even when the user may not delete, so valueChanged can always toggle it; it is only
     * put on the toolbar when authorized.
     */
    private DeleteAction deleteAction;

    public SelectProjectDialog() throws HeadlessException {
        // Modal and owned by the main frame, so display() blocks in setVisible until dispose is
        // called.
        super(GuiUtil.getMainFrame(), "Velg prosjekt", true);

        Container content = getContentPane();
        content.setLayout(new BorderLayout());

        DXToolbar toolbar = new DXToolbar();
        content.add(toolbar, BorderLayout.NORTH);

        deleteAction = new DeleteAction();
        // Uses this dialog's getAuthorizationLevel; without authorization the delete action exists
        // but has no button.
        if (Connection.isAuthorized(this)) {
            toolbar.add(deleteAction);
        }
        toolbar.add(chkAll);
        chkAll.addActionListener(this);

        model = new Model();
        list = new JList(model);
        // Single selection keeps getSelectedIndex the one order that OK and delete act on.
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        content.add(new JScrollPane(list), BorderLayout.CENTER);

        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        btnOK = new JButton("OK");
        pnlButtons.add(btnOK);
        btnCancel = new JButton("Avbryt");
        pnlButtons.add(btnCancel);
        btnOK.addActionListener(this);
        btnCancel.addActionListener(this);
        // OK stays disabled until valueChanged sees a selection, so pressing it normally yields an
        // index of at least zero.
        btnOK.setEnabled(false);
        list.addListSelectionListener(this);

        content.add(pnlButtons, BorderLayout.SOUTH);

        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() > 1) {
                    // A double left click goes through actionPerformed with btnOK as the source,
                    // so it stores the clicked order exactly as pressing OK does.
                    actionPerformed(new ActionEvent(btnOK, 0, null));
                }
            }
        });
    }

    public void display() {
        setSize(400, 300);
        GuiUtil.center(this);
        // Because the dialog is modal, this returns only after OK, Cancel or a double-click has
        // disposed it.
        setVisible(true);
    }

    public Ordre getSelectedOrdre() {
        // Returns null when nothing is selected rather than indexing the model with -1.
        return list.getSelectedIndex() >= 0 ? model.get(list.getSelectedIndex()) : null;
    }

    public void actionPerformed(ActionEvent e) {
        // The checkbox only refilters; any other source closes the dialog, and only the OK source,
        // real or from a double-click, stores the order first.
        if (e.getSource() == chkAll) {
            filter();
        } else {
            if (e.getSource() == btnOK) {
                ProjectSelectionManager.getInstance().setOrdre(model.get(list.getSelectedIndex()));
            }
            dispose();
        }
    }

    private void filter() {
        model.filter();
    }

    public void valueChanged(final ListSelectionEvent e) {
        // Events fired while the selection is still adjusting are ignored; both controls then
        // follow whether any index is selected.
        if (!e.getValueIsAdjusting()) {
            btnOK.setEnabled(list.getSelectedIndex() >= 0);
            deleteAction.setEnabled(list.getSelectedIndex() >= 0);
        }
    }

    /**
     * Keeps two lists: `all` holds every loaded order in end-date order, `data` the filtered
     * subset that getSize and getElementAt expose to the JList.
     */
    private class Model extends AbstractListModel {
        private ArrayList<Ordre> data = new ArrayList<Ordre>();
        private ArrayList<Ordre> all = new ArrayList<Ordre>();

        public Model() {
            // Loading runs off the event thread; the results are appended and filtered inside
            // invokeLater so the lists and model events change only on the event thread. Until
            // then the list is empty.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // Only orders of the logged-in partner are loaded, sorted by til, which
                        // fixes the order of both lists. The local `list` shadows the dialog's
                        // JList field.
                        final List<Ordre> list = DataObject.load(Ordre.class, "select * from ordre where p_id = ? order by til", new Object[]{Connection.getInstance().getPartner().getPartnerID()});
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                all.addAll(list);
                                filter();
                            }
                        });
                    } catch (DatabaseException e) {
                        // On failure the error is shown and `all` stays empty, so the dialog lists
                        // nothing.
                        GuiUtil.showError(e);
                    }
                }
            }).start();
        }

        public Ordre get(int index) {
            return data.get(index);
        }

        /**
         * The visible index is looked up first because fireIntervalRemoved needs it; removing from
         * `all` too keeps a later filter from bringing the order back. An order not currently
         * shown is left in both lists.
         */
        public void remove(Ordre project) {
            int index = data.indexOf(project);
            if (index >= 0) {
                data.remove(project);
                fireIntervalRemoved(this, index, index);
                all.remove(project);
            }
        }

        public int getSize() {
            return data.size();
        }

        public Object getElementAt(int index) {
            return data.get(index);
        }

        public void filter() {
            // Rebuilds `data` from `all`, first announcing removal of the whole old range, then
            // addition of the new one. With 5 shown and 3 passing this fires
            // fireIntervalRemoved(0, 4) then fireIntervalAdded(0, 2); an empty list fires nothing,
            // since the range would be 0 to -1.
            int size = data.size();
            if (size > 0) {
                data.clear();
                fireIntervalRemoved(this, 0, size - 1);
            }
            if (chkAll.isSelected()) {
                data.addAll(all);
            } else {
                // Only projects ending today or later
                Date today = Util.ensureDate(new Date());
                for (int i = 0; i < all.size(); i++) {
                    Ordre ordre = all.get(i);
                    // Both dates pass through Util.ensureDate before their times are compared, and
                    // an order whose end equals today's value is kept because the test is >=.
                    if (Util.ensureDate(ordre.getTo()).getTime() >= today.getTime()) {
                        data.add(ordre);
                    }
                }
            }

            if (!data.isEmpty()) {
                fireIntervalAdded(this, 0, data.size() - 1);
            }
        }
    }

    /**
     * The level handed to Connection.isAuthorized by the constructor when deciding whether to show
     * the delete button.
     */
    public int getAuthorizationLevel() {
        return 1;
    }

    public String getDescription() {
        return null;
    }

    /**
     * Enabled by valueChanged only while an order is selected, so actionPerformed has an index to
     * read.
     */
    private class DeleteAction extends GenericAction {
        private DeleteAction() {
            super("Slett", "Slett prosjekt", ImageLoader.loadImageIcon("dx", "delete.png"));
            setEnabled(false);
        }

        public void actionPerformed(final ActionEvent e) {
            final Ordre project = model.get(list.getSelectedIndex());
            // The order currently open in ProjectSelectionManager cannot be deleted; getOrdre is
            // compared only when a project is open.
            if (ProjectSelectionManager.getInstance().isProjectOpen() && ProjectSelectionManager.getInstance().getOrdre().equals(project)) {
                GuiUtil.showError(SelectProjectDialog.this, "Kan ikke slette prosjekt som er åpent.", "Kan ikke slette", new Throwable());
            } else {
                if (JOptionPane.showConfirmDialog(SelectProjectDialog.this, String.format("Vil du virkelig slette %s", project.getName()), "Slette", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    // The deletion runs as a RunnableTask inside a RunnableDialog, whose message
                    // setMessage updates before each step.
                    new RunnableDialog(SelectProjectDialog.this, "Sletter", String.format("Sletter %s", project.getName()), new RunnableTask() {
                        public void run() {
                            try {
                                // Refuse deletion when any show in the project has ticket sales or reservations
                                if (Database.count("select count(*) from ixshow, ixshow_tickets where ixshow.ordre_id = ? and ixshow.frs_id = ixshow_tickets.show_id", new Object[]{project.getOrdreID()}) <= 0 &&
                                        Database.count("select count(*) from ixshow, reservasjon_detaljer where ixshow.ordre_id = ? and ixshow.frs_id = reservasjon_detaljer.show_id", new Object[]{project.getOrdreID()}) <= 0) {

                                    // Rows that refer to the order's activities by aktivitet_id go
                                    // first, then the activities, the shows and last the order
                                    // row. Each statement is a separate Database.execute call, so
                                    // a DatabaseException stops the remaining deletes and the
                                    // order stays in the list.
                                    setMessage("Fjerner personell");
                                    Database.execute("delete from aktivitet_person where aktivitet_id in (select id from aktivitet where ordre_id = ?)", new Object[]{project.getOrdreID()});
                                    setMessage("Fjerner krav");
                                    Database.execute("delete from aktivitet_funksjon where aktivitet_id in (select id from aktivitet where ordre_id = ?)", new Object[]{project.getOrdreID()});
                                    setMessage("Fjerner sjåfører og transportmidler");
                                    Database.execute("delete from transport_transportmiddel_sjafor where aktivitet_id in (select id from aktivitet where ordre_id = ?)", new Object[]{project.getOrdreID()});
                                    setMessage("Sletter aktiviteter");
                                    Database.execute("delete from aktivitet where ordre_id = ?", new Object[]{project.getOrdreID()});
                                    setMessage("Sletter arrangement");
                                    Database.execute("delete from ixshow where ordre_id = ?", new Object[]{project.getOrdreID()});
                                    setMessage("Sletter prosjekt");
                                    Database.execute("delete from ordre where id = ?", new Object[]{project.getOrdreID()});

                                    SwingUtilities.invokeLater(new Runnable() {
                                        public void run() {
                                            // The model changes only after every delete has
                                            // succeeded, and on the event thread because this task
                                            // runs elsewhere.
                                            model.remove(project);
                                        }
                                    });
                                } else {
                                    // Nothing is deleted when either count is above zero.
                                    GuiUtil.showError("Det finnes arrangement i denne ordren som har billettsalg/reservasjoner", "Kan ikke slette");
                                }
                            } catch (DatabaseException e1) {
                                GuiUtil.showError(e1);
                            }
                        }
                    }, true);
                }
            }
        }

    }
}
