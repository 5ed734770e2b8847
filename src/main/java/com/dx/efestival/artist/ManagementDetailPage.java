package com.dx.efestival.artist;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.efestival.gui.DetailPage;
import com.dx.efestival.gui.EfestivalWindow;
import com.dx.efestival.model.Supplier;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXToolbar;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.TxtChange;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class ManagementDetailPage extends JPanel implements DetailPage<Artist>,ChangeListener {
    private JPanel main;
    private JTextField txtName;
    private JTextField txtAdr1;
    private JTextField txtAdr2;
    private JTextField txtPostalCode;
    private JTextField txtPost;
    private JTextField txtContact;
    private JTextField txtPhone;
    private JTextField txtEmail;
    private JTextArea txtNote;
    private ArrayList<Change> changes;
    private ArrayList<ChangeListener> listeners;
    private Supplier supplier;
    private Artist artist;
    private AddAction addAction;

    public ManagementDetailPage() {
        super(new BorderLayout());
        $$$setupUI$$$();
        changes = new ArrayList<Change>();
        listeners = new ArrayList<ChangeListener>();

        add(main,BorderLayout.CENTER);

        changes.add(new TxtChange(txtName,this));
        changes.add(new TxtChange(txtAdr1,this));
        changes.add(new TxtChange(txtAdr2,this));
        changes.add(new TxtChange(txtPostalCode,this));
        changes.add(new TxtChange(txtPost,this));
        changes.add(new TxtChange(txtContact,this));
        changes.add(new TxtChange(txtPhone,this));
        changes.add(new TxtChange(txtEmail,this));
        changes.add(new TxtChange(txtNote,this));

        GuiUtil.configureLineWrap(txtNote);

        DXToolbar toolbar = new DXToolbar();
        addAction = new AddAction();
        toolbar.add(addAction);
        toolbar.add(new SearchSupplierAction());

        add(toolbar,BorderLayout.NORTH);
    }

    public JComponent getComponent() {
        return this;
    }

    public void select(final Artist object) {
        artist = object;
        addAction.setEnabled(object!=null);
        txtName.setText("");
        txtAdr1.setText("");
        txtAdr2.setText("");
        txtPostalCode.setText("");
        txtPost.setText("");
        txtContact.setText("");
        txtPhone.setText("");
        txtEmail.setText("");
        txtNote.setText("");                

        if (object!=null && object.getManagementID()>0) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        List<Supplier> suppliers = DataObject.load(Supplier.class, "select * from leverandor where id = ?", object.getManagementID());
                        final Supplier loaded = suppliers.size()>0 ? suppliers.get(0) : null;
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                if (artist != object) return;
                                supplier = loaded;
                                if (loaded != null) select();
                            }
                        });
                    } catch (DatabaseException e) {
                        GuiUtil.showError(e);
                    }
                }
            }).start();
        } else {
            supplier = null;
        }
        clearChanges();
    }

    private void select() {
        txtName.setText(supplier.getName());
        txtAdr1.setText(supplier.getAddr1());
        txtAdr2.setText(supplier.getAddr2());
        txtPostalCode.setText(supplier.getPostalCode());
        txtPost.setText(supplier.getPost());
        txtContact.setText(supplier.getContactPerson());
        txtPhone.setText(supplier.getTlf());
        txtEmail.setText(supplier.getEmail());
        txtNote.setText(supplier.getNote());
        clearChanges();
    }

    public void saveValues() throws DatabaseException {
        if (artist!=null) {
            if (supplier==null) {
                supplier = DataObject.create(Supplier.class);
                artist.setManagementID(supplier.getId());
                artist.save();
            }
            supplier.setName(txtName.getText());
            supplier.setAddr1(txtAdr1.getText());
            supplier.setAddr2(txtAdr2.getText());
            supplier.setPostalCode(txtPostalCode.getText());
            supplier.setPost(txtPost.getText());
            supplier.setContactPerson(txtContact.getText());
            supplier.setTlf(txtPhone.getText());
            supplier.setEmail(txtEmail.getText());
            supplier.setNote(txtNote.getText());
            
            final Supplier theSupplier = supplier;
            new Thread(new Runnable() {
                public void run() {
                    try {
                        theSupplier.save();
                        DatabaseWatcher.getInstance().reload(Artist.class);
                    } catch (DatabaseException e) {
                        GuiUtil.showError(e);
                    }
                }
            }).start();
        }
    }

    public String getAdditionalInformation() {
        return null;
    }

    public void setEfestivalWindow(EfestivalWindow window) {
    }

    public boolean isChanged() {
        for (int i=0;i<changes.size();i++) {
            Change change = changes.get(i);
            if (change.isChanged()) return true;
        }
        return false;
    }

    public void clearChanges() {
        for (int i=0;i<changes.size();i++) {
            Change change = changes.get(i);
            change.clearChanges();
        }
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    public void cleanup() {
    }

    public void changed(Artist object) {
    }

    public void change(Change change) {
        for (int i=0;i<listeners.size();i++) {
            listeners.get(i).change(this);
        }
    }

    public boolean validateValues() throws DatabaseException {
        return true;
    }

    @Override
    public String getName() {
        return "Management";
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
        main.setLayout(new FormLayout("fill:405px:noGrow,fill:max(d;4px):grow", "center:max(d;4px):grow"));
        final JPanel notePanel = new JPanel();
        notePanel.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
        main.add(notePanel, new CellConstraints(2, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        notePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Notat", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JScrollPane noteScrollPane = new JScrollPane();
        notePanel.add(noteScrollPane, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        txtNote = new JTextArea();
        noteScrollPane.setViewportView(txtNote);
        final JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:80px:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:200px:noGrow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        main.add(detailsPanel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        detailsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Detaljer", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel lblName = new JLabel();
        lblName.setText("Navn");
        detailsPanel.add(lblName, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtName = new JTextField();
        detailsPanel.add(txtName, new CellConstraints(3, 1, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblAddress = new JLabel();
        lblAddress.setText("Adresse");
        detailsPanel.add(lblAddress, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblPostalCode = new JLabel();
        lblPostalCode.setText("Postnummer");
        detailsPanel.add(lblPostalCode, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblContact = new JLabel();
        lblContact.setText("Kontaktperson");
        detailsPanel.add(lblContact, new CellConstraints(1, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtPostalCode = new JTextField();
        detailsPanel.add(txtPostalCode, new CellConstraints(3, 7, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblPost = new JLabel();
        lblPost.setText("Sted");
        detailsPanel.add(lblPost, new CellConstraints(5, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtPost = new JTextField();
        detailsPanel.add(txtPost, new CellConstraints(7, 7, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtAdr1 = new JTextField();
        detailsPanel.add(txtAdr1, new CellConstraints(3, 3, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtAdr2 = new JTextField();
        detailsPanel.add(txtAdr2, new CellConstraints(3, 5, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtContact = new JTextField();
        detailsPanel.add(txtContact, new CellConstraints(3, 9, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblPhone = new JLabel();
        lblPhone.setText("Telefon");
        detailsPanel.add(lblPhone, new CellConstraints(1, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtPhone = new JTextField();
        detailsPanel.add(txtPhone, new CellConstraints(3, 11, 4, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblEmail = new JLabel();
        lblEmail.setText("Epost");
        detailsPanel.add(lblEmail, new CellConstraints(1, 13, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtEmail = new JTextField();
        detailsPanel.add(txtEmail, new CellConstraints(3, 13, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return main;
    }

    private class AddAction extends GenericAction {
        private AddAction() {
            super("Management", "Legg til nytt management", ImageLoader.loadImageIcon("icons", "add.png"));
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            new RunnableDialog(GuiUtil.getMainFrame(), "Oppretter","Oppretter management",new RunnableTask() {
                public void run() {
                    try {
                        supplier = DataObject.create(Supplier.class);
                        select();
                        artist.setManagementID(supplier.getId());
                        artist.save();
                        DatabaseWatcher.getInstance().reload(Artist.class);
                    } catch (DatabaseException e) {
                        GuiUtil.showError(e);
                    }
                }
            }, true);
        }
    }

    private class SearchSupplierAction extends GenericAction {
        private SearchSupplierAction() {
            super("Management", "Finn management", ImageLoader.loadImageIcon("icons", "magnifier.png"));
        }

        public void actionPerformed(ActionEvent e) {
            if (artist == null) return;
            SelectSupplierDialog dialog = new SelectSupplierDialog();
            if (dialog.display()) {
                supplier = dialog.getSelected();
                select();
                new Thread(new Runnable() {
                    public void run() {
                        artist.setManagementID(supplier.getId());
                        try {
                            artist.save();
                            DatabaseWatcher.getInstance().reload(Artist.class);
                        } catch (DatabaseException e) {
                            GuiUtil.showError(e);
                        }
                    }
                }).start();
            }
        }
    }

}
