/*
 * Lists the applications made to the selected show in a sortable, searchable table, and lets the
 * user open an application's attachment, approve it or reject it. Selecting a show stores it and
 * has Model load its applications on a background thread, then swap them in on the event thread.
 * Until cleanup releases it, the model also takes added, removed and changed applications from
 * DatabaseWatcher. Three toolbar actions act on the selected row and enable themselves only while
 * a row is selected. Approving or rejecting writes the new status, asks the watcher to reload, and
 * opens a mail dialog addressed to the applicant, whose sendMail callback sends the message;
 * RejectedFilter hides rejected rows unless the checkbox is ticked.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.IOUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;
import com.dx.efestival.model.Applicant;
import com.dx.efestival.model.Person;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXToolbar;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SearchAndSortTable;
import com.dx.gui.SearchAndSortTableModel;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.TableSearchFilter;
import com.dx.mail.Mail;
import com.dx.mail.MailClient;
import com.dx.mail.MailClientDialog;
import com.dx.mail.MailClientListener;
import com.dx.mail.MailSender;
import com.dx.net.RemoteHttpProxy;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

public class ApplicantPanel extends JPanel implements DetailPage<Show> {

    private Model model = new Model();
    private SearchAndSortTable table = new SearchAndSortTable(model);
    private StripedScrollPane scrollPane = new StripedScrollPane(table);
    /**
     * The show currently displayed; Model.select reads it both to decide whether to load and to
     * drop results that arrive after another show was chosen.
     */
    private Show show;
    /**
     * Drives RejectedFilter: when unticked, applications with status avvist are filtered out of
     * the table.
     */
    private JCheckBox chkShowRejected = new JCheckBox("Vis avviste");

    public ApplicantPanel() {
        // Column 0 has no title and is narrow because the renderer shows only a status icon there;
        // the indexes here must match Model.getValueAt.
        table.configureColumn(0, "", 20);
        table.configureColumn(1, "Fornavn", 100);
        table.configureColumn(2, "Etternavn", 100);
        table.configureColumn(3, "Epost", 120);
        table.configureColumn(4, "Mobil", 80);
        table.configureColumn(5, "Søkt", 80);
        table.configureColumn(6, "Vedlegg", 200);
        table.setRenderer(new Renderer());
        DXToolbar toolbar = new DXToolbar();
        toolbar.add(new AttachmentAction());
        toolbar.add(new ApproveAction());
        toolbar.add(new RejectAction());
        toolbar.add(chkShowRejected);
        setLayout(new BorderLayout());
        add(toolbar, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
        // The filter is evaluated per row, so ticking the checkbox has no effect until
        // updateFiltering reapplies it, which the listener below does.
        table.addFilter(new RejectedFilter());
        chkShowRejected.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                table.updateFiltering();
            }
        });
    }

    @Override
    public boolean validateValues() throws DatabaseException {
        return true;
    }

    @Override
    public String getName() {
        return "Søkere";
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public void select(Show object) {
        // The field is assigned before the model is told, because Model.select tests this field,
        // not its argument, to choose between loading and clearing.
        show = object;
        model.select(object);
    }

    @Override
    public void saveValues() throws DatabaseException {

    }

    @Override
    public String getAdditionalInformation() {
        return null;
    }

    @Override
    public void setEfestivalWindow(EfestivalWindow window) {
    }

    @Override
    public void cleanup() {
        // Stops the watcher from delivering further added, removed or changed callbacks to this
        // model once the panel is no longer used.
        DatabaseWatcher.getInstance().release(model);
    }

    @Override
    public void changed(Show object) {
    }

    @Override
    public boolean isChanged() {
        return false;
    }

    @Override
    public void clearChanges() {
    }

    @Override
    public void addChangeListener(ChangeListener listener) {
    }

    @Override
    public void removeChangeListener(ChangeListener listener) {
    }

    /**
     * Table model for the applications of one show; it implements DataObjectContainer so that it
     * can be passed to the load and receive the watcher's change callbacks.
     */
    private class Model extends DXAbstractTableModel<Applicant> implements DataObjectContainer {

        @Override
        public int getColumnCount() {
            return 7;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Columns map one to one onto applicant fields; any index from 6 up falls to the
            // default branch and yields the attachment file name.
            Applicant applicant = data.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return applicant.getStatus();
                case 1:
                    return applicant.getFirstname();
                case 2:
                    return applicant.getLastname();
                case 3:
                    return applicant.getEmail();
                case 4:
                    return applicant.getMobile();
                case 5:
                    return applicant.getApplied();
                default:
                    return applicant.getAttachmentName();
            }
        }

        /**
         * A null show just empties the table on the calling thread; otherwise the query runs off
         * the event thread so the UI does not block while loading.
         */
        public void select(final Show object) {
            if (show != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Releases the model from the watcher before the load, which is given
                            // the model again as its container.
                            DatabaseWatcher.getInstance().release(Model.this);
                            // Left join on vedlegg: applications without an attachment row are
                            // listed too, with no file name.
                            final List<Applicant> applicants = DataObject.load(Applicant.class, Model.this, "select fornavn, etternavn, mobil, epost, soknad.*, filnavn from person, soknad left join vedlegg on soknad.vedlegg_id = vedlegg.id where soknad.frs_id = ? and soknad.person_id = person.id", object.getShowID());
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    // If the user picked another show while this query ran, the
                                    // field no longer equals object and these results are
                                    // discarded rather than overwriting the newer list.
                                    if (show != object) {
                                        return;
                                    }
                                    clear();
                                    addAll(applicants);
                                }
                            });
                        } catch (DatabaseException e) {
                            GuiUtil.showError(e);
                        }
                    }
                }).start();
            } else {
                clear();
            }
        }

        @Override
        public void objectsRemoved(final List<DataObject> objects) {
            // The watcher callbacks are handed to the event thread because the table's backing
            // list and its change events must only be touched there.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < objects.size(); i++) {
                        Applicant applicant = (Applicant) objects.get(i);
                        // Rows not held by this model are skipped, since the watcher reports
                        // changes for applications of any show.
                        if (data.contains(applicant)) {
                            remove(applicant);
                        }
                    }
                }
            });
        }

        @Override
        public void objectsAdded(final List<DataObject> objects) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < objects.size(); i++) {
                        Applicant applicant = (Applicant) objects.get(i);
                        // The contains check keeps an application already shown, for example one
                        // loaded by select, from being listed twice.
                        if (!data.contains(applicant)) {
                            add(applicant);
                        }
                    }
                }
            });
        }

        @Override
        public void objectsChanged(final List<DataObject> objects) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < objects.size(); i++) {
                        Applicant applicant = (Applicant) objects.get(i);
                        // Rows are found through indexOf, so the match depends on Applicant's
                        // equals; the existing instance is updated in place and only that one row
                        // is repainted.
                        int index = data.indexOf(applicant);
                        if (index >= 0) {
                            data.get(index).update(applicant);
                            fireTableRowsUpdated(index, index);
                        }
                    }
                }
            });
        }
    }

    private class Renderer extends DefaultTableCellRenderer {

        /**
         * Short date style of the default locale, used to print the applied date in column 5.
         */
        private DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The superclass call sets text, colours and selection look first; the code below then
            // only adjusts the icon and, for column 5, the text.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (column == 0) {
                Applicant.Status status = (Applicant.Status) value;
                switch (status) {
                    default:
                        break;
                    case ny:
                        setIcon(ImageLoader.loadImageIcon("icons", "bullet_yellow.png"));
                        break;
                    case avvist:
                        setIcon(ImageLoader.loadImageIcon("icons", "bullet_red.png"));
                        break;
                    case godkjent:
                        setIcon(ImageLoader.loadImageIcon("icons", "bullet_green.png"));
                        break;
                }
            } else {
                // The same renderer component is reused for every cell, so the icon is cleared
                // here or a status bullet from column 0 would show in other columns.
                setIcon(null);
            }
            if (column == 5) {
                // Replaces the default text for the applied column with the short date form of the
                // value.
                setText(dateFormat.format(value));
            }
            return this;
        }

    }

    public static void main(String[] args) throws IOException {
        Process process = Runtime.getRuntime().exec("open " + args[0]);
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line = reader.readLine();
        while (line != null) {
            System.out.println(line);
            line = reader.readLine();
        }
    }

    /**
     * Copies the selected application's attachment out of the database into the working directory
     * and opens it with the system's handler.
     */
    private class AttachmentAction extends GenericAction implements ListSelectionListener {

        private AttachmentAction() {
            // Starts disabled; valueChanged turns it on when a row is selected.
            super("Vis vedlegg", "Vis vedlegg til søknaden", ImageLoader.loadImageIcon("icons", "cb.gif"));
            setEnabled(false);
            table.getSelectionModel().addListSelectionListener(this);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            new RunnableDialog(GuiUtil.getMainFrame(), "Åpner vedlegg", "Åpner vedlegg", new RunnableTask() {
                @Override
                public void run() {
                    ResultSet result = null;
                    try {
                        // The selected row is read through getOrigSelectedRow before indexing the
                        // model. An application without an attachment ID, or one whose vedlegg row
                        // is missing, does nothing.
                        Applicant applicant = model.get(table.getOrigSelectedRow());
                        if (applicant.getAttachmentID() != null) {
                            result = Database.query("select filnavn, mime, data from vedlegg where id = ?", applicant.getAttachmentID());
                            if (result.next()) {
                                String fileName = result.getString("filnavn");
                                // Only the last part of the stored name is kept, so a name such as
                                // "docs/cv.pdf" becomes cv.pdf directly in the working directory.
                                File file = new File(Util.getWorkingDirectory(), new File(fileName).getName());
                                File directory = file.getAbsoluteFile().getParentFile().getCanonicalFile();
                                // Compares canonical parent directories; a stored name that still
                                // resolves to another directory is refused with an IOException,
                                // which the catch below shows to the user.
                                if (!directory.equals(file.getCanonicalFile().getParentFile())) {
                                    throw new IOException("Ugyldig filnavn: " + fileName);
                                }
                                // The copy is removed when the JVM exits, so opened attachments do
                                // not pile up in the working directory.
                                file.deleteOnExit();
                                FileOutputStream outputStream = new FileOutputStream(file);
                                InputStream inputStream = result.getBinaryStream("data");
                                IOUtil.copy(inputStream, outputStream);
                                inputStream.close();
                                outputStream.close();
                                Util.openFile(file.getAbsolutePath());
                            }
                        }
                    } catch (DatabaseException e1) {
                        GuiUtil.showError(e1);
                    } catch (SQLException e1) {
                        GuiUtil.showError(e1);
                    } catch (IOException e1) {
                        GuiUtil.showError(e1);
                    } finally {
                        // Runs on every path, including when no attachment was found or an
                        // exception was thrown, so the result set is always released.
                        Database.release(result);
                    }
                }
            }, true);
        }

        @Override
        public void valueChanged(ListSelectionEvent e) {
            // Adjusting events are ignored so the state is set once per finished selection change;
            // the action is enabled only while some row is selected.
            if (!e.getValueIsAdjusting()) {
                setEnabled(table.getSelectedRow() >= 0);
            }
        }

    }

    /**
     * Approves the selected applicant and then lets the user write a mail to them; it is also the
     * MailClientListener that receives the dialog's send and cancel.
     */
    private class ApproveAction extends GenericAction implements ListSelectionListener, MailClientListener {

        /**
         * Kept between actionPerformed and the callbacks so sendMail and cancel can close the
         * dialog they belong to.
         */
        private MailClientDialog mailDialog;

        private ApproveAction() {
            super("Godkjenn søker", "Godjenn søker", ImageLoader.loadImageIcon("icons", "user_go.png"));
            setEnabled(false);
            table.getSelectionModel().addListSelectionListener(this);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            final Applicant applicant = model.get(table.getOrigSelectedRow());
            if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), String.format("Vil du godkjenne %s %s?", applicant.getFirstname(), applicant.getLastname()), "Godkjenning", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                new RunnableDialog(GuiUtil.getMainFrame(), "Godkjenner søker", "Godkjenner søker", new RunnableTask() {
                    @Override
                    public void run() {
                        try {
                            // Approval changes two rows: the person becomes aktiv and the
                            // application becomes godkjent.
                            Database.execute("update person set status = ? where id = ?", Person.Status.aktiv.toString(), applicant.getPersonID());
                            Database.execute("update soknad set status = ? where id = ?", Applicant.Status.godkjent.toString(), applicant.getID());
                            // Reloading through the watcher is what refreshes open views,
                            // including this table through objectsChanged, with the new statuses.
                            DatabaseWatcher.getInstance().reload(Person.class);
                            DatabaseWatcher.getInstance().reload(Applicant.class);

                            // The dialog is created with this action as its listener and the
                            // partner's e-mail address; the recipient is preset to the applicant
                            // and the Cc field is hidden.
                            mailDialog = new MailClientDialog(ApproveAction.this, Connection.getInstance().getPartner().getEpost());
                            mailDialog.getMailClient().setShowCc(false);
                            mailDialog.getMailClient().setTo(Arrays.asList(applicant.getEmail()));
                            mailDialog.display();
                        } catch (DatabaseException e1) {
                            GuiUtil.showError(e1);
                        }
                    }
                }, true);
            }
        }

        @Override
        public void sendMail(MailClient source) {
            final Mail mail = new Mail();
            mail.configure(source);
            // The sender's display name is set to the partner description after configure copies
            // the rest of the message from the mail client.
            mail.getFrom().setName(Connection.getInstance().getPartner().getPartnerDescription());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Sending goes through the remote proxy on a background thread; the dialog
                        // is closed only when sending succeeds, so after an error it stays open
                        // with the message.
                        RemoteHttpProxy.getInstance(MailSender.class).sendMail(mail);
                        mailDialog.dispose();
                    } catch (Exception e) {
                        GuiUtil.showError(e);
                    }

                }
            }).start();
        }

        @Override
        public void cancel(MailClient source) {
            mailDialog.dispose();
        }

        @Override
        public void valueChanged(ListSelectionEvent e) {
            if (!e.getValueIsAdjusting()) {
                setEnabled(table.getSelectedRow() >= 0);
            }
        }

    }

    /**
     * Rejects the selected applicant and then offers a mail to them, using the same dialog and
     * callback flow as ApproveAction.
     */
    private class RejectAction extends GenericAction implements ListSelectionListener, MailClientListener {
        
        private MailClientDialog mailDialog;

        private RejectAction() {
            super("Avvis søker", "Avvis søker", ImageLoader.loadImageIcon("icons", "user_delete.png"));
            setEnabled(false);
            table.getSelectionModel().addListSelectionListener(this);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            final Applicant applicant = model.get(table.getOrigSelectedRow());
            if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), String.format("Vil du avvise %s %s?", applicant.getFirstname(), applicant.getLastname()), "Avvis", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                new RunnableDialog(GuiUtil.getMainFrame(), "Godkjenner søker", "Godkjenner søker", new RunnableTask() {
                    @Override
                    public void run() {
                        try {
                            // Only the application status is set to avvist; the person's status is
                            // left as it is, and only Applicant is reloaded.
                            Database.execute("update soknad set status = ? where id = ?", Applicant.Status.avvist.toString(), applicant.getID());
                            DatabaseWatcher.getInstance().reload(Applicant.class);
                            mailDialog = new MailClientDialog(RejectAction.this, Connection.getInstance().getPartner().getEpost());
                            mailDialog.getMailClient().setShowCc(false);
                            mailDialog.getMailClient().setTo(Arrays.asList(applicant.getEmail()));
                            mailDialog.display();
                        } catch (DatabaseException e1) {
                            GuiUtil.showError(e1);
                        }
                    }
                }, true);
            }
        }

        @Override
        public void cancel(MailClient source) {
            mailDialog.dispose();
        }

        @Override
        public void sendMail(MailClient source) {
            final Mail mail = new Mail();
            mail.configure(source);
            mail.getFrom().setName(Connection.getInstance().getPartner().getPartnerDescription());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        RemoteHttpProxy.getInstance(MailSender.class).sendMail(mail);
                        // As in ApproveAction, a failed send leaves the dialog open so the message
                        // is not lost.
                        mailDialog.dispose();
                    } catch (Exception e) {
                        GuiUtil.showError(e);
                    }

                }
            }).start();
        }

        @Override
        public void valueChanged(ListSelectionEvent e) {
            if (!e.getValueIsAdjusting()) {
                setEnabled(table.getSelectedRow() >= 0);
            }
        }

    }

    /**
     * Hides applications with status avvist unless the checkbox is ticked.
     */
    private class RejectedFilter implements TableSearchFilter {

        @Override
        public boolean matches(int row, SearchAndSortTableModel model) {
            // The row is looked up in the panel's own model rather than the model passed in.
            return ApplicantPanel.this.model.get(row).getStatus() != Applicant.Status.avvist || chkShowRejected.isSelected();
        }
    }
}
