package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.efestival.model.StaticModels;
import com.dx.efestival.model.Supplier;
import com.dx.gui.ComboBoxChange;
import com.dx.gui.CustomFocusTraversalPolicy;
import com.dx.gui.DXComboBox;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.TxtChange;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class SupplierEditor extends ReferenceDataEditor<Supplier> {
    private JTextField txtName;
    private JTextField txtTlf;
    private JTextField txtAddr1;
    private JTextField txtAddr2;
    private JTextField txtPostalCode;
    private JTextField txtPost;
    private JTextField txtEmail;
    private JPanel mainPanel;
    private JTextArea txtNote;
    private JComboBox cmbCategory;
    private JTextField txtContactPerson;

    private boolean supplier;

    static {
        // Ensures the shared category model is loaded early
        StaticModels.getCategoryModel();
    }

    public SupplierEditor() {
        this(true);
    }

    public SupplierEditor(boolean supplier) {
        cmbCategory.setModel(StaticModels.getCategoryModel());

        this.supplier = supplier;

        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);

        addChange(new TxtChange(txtName, this));
        addChange(new TxtChange(txtTlf, this));
        addChange(new TxtChange(txtAddr1, this));
        addChange(new TxtChange(txtAddr2, this));
        addChange(new TxtChange(txtPostalCode, this));
        addChange(new TxtChange(txtPost, this));
        addChange(new TxtChange(txtEmail, this));
        addChange(new TxtChange(txtNote, this));
        addChange(new ComboBoxChange(cmbCategory, this));
        addChange(new TxtChange(txtContactPerson, this));
        GuiUtil.configureLineWrap(txtNote);

        mainPanel.setFocusCycleRoot(true);
        mainPanel.setFocusTraversalPolicyProvider(true);
        mainPanel.setFocusTraversalPolicy(new CustomFocusTraversalPolicy(new Component[] {
                txtName, txtAddr1, txtAddr2, txtPostalCode, txtPost, txtEmail, txtTlf, txtContactPerson,txtNote
        }));


    }

    protected void doSelect(Supplier object) {
        txtName.setText(object.getName());
        txtTlf.setText(object.getTlf());
        txtAddr1.setText(object.getAddr1());
        txtAddr2.setText(object.getAddr2());
        txtPostalCode.setText(object.getPostalCode());
        txtPost.setText(object.getPost());
        txtEmail.setText(object.getEmail());
        txtNote.setText(object.getNote());
        txtContactPerson.setText(object.getContactPerson());

        // Sett kategori i kombobox
        cmbCategory.setSelectedItem(null);
        long categoryID = object.getCategoryID();
        DXDataObjectComboModel model = StaticModels.getCategoryModel();
        for (int i = 0; i < model.getSize(); ++i) {
            AcreditationGroup category = (AcreditationGroup) model.getElementAt(i);
            if (category.getId() == categoryID) {
                cmbCategory.setSelectedItem(category);
                break;
            }
        }
    }

    protected void resetForm() {
        txtName.setText("");
        txtTlf.setText("");
        txtAddr1.setText("");
        txtAddr2.setText("");
        txtPostalCode.setText("");
        txtPost.setText("");
        txtEmail.setText("");
        txtNote.setText("");
        txtContactPerson.setText("");
        cmbCategory.setSelectedItem(null);
    }

    public void saved() {
        try {
            DatabaseWatcher.getInstance().reload(Supplier.class);
        } catch (DatabaseException e) {
            GuiUtil.showError(e);
        }
    }

    public void doSave() throws DatabaseException {
        object.setName(txtName.getText());
        object.setTlf(txtTlf.getText());
        object.setAddr1(txtAddr1.getText());
        object.setAddr2(txtAddr2.getText());
        object.setPostalCode(txtPostalCode.getText());
        object.setPost(txtPost.getText());
        object.setEmail(txtEmail.getText());
        object.setNote(txtNote.getText());
        object.setSupplierOnly(supplier);
        object.setContactPerson(txtContactPerson.getText());
        if (cmbCategory.getSelectedItem() != null) {
            object.setCategoryID(((AcreditationGroup) cmbCategory.getSelectedItem()).getId());
        } else {
            object.setCategoryID(0);
        }
    }

    public String getDescription() {
        return (supplier ? "Leverand\u00f8r" : "Bedrift/organisasjon") + (object != null ? " - " + object.getName() : "");
    }

    {
// GUI initializer generated by IntelliJ IDEA GUI Designer
// >>> IMPORTANT!! <<<
// DO NOT EDIT OR ADD ANY CODE HERE!
        $$$setupUI$$$();
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayoutManager(7, 4, new Insets(3, 3, 3, 3), -1, -1, false, false));
        final JLabel lblNavn = new JLabel();
        lblNavn.setText("Navn");
        mainPanel.add(lblNavn, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacerBottom = new Spacer();
        mainPanel.add(spacerBottom, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        txtName = new JTextField();
        mainPanel.add(txtName, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        txtTlf = new JTextField();
        mainPanel.add(txtTlf, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel lblAddresse = new JLabel();
        lblAddresse.setText("Addresse");
        mainPanel.add(lblAddresse, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        txtAddr1 = new JTextField();
        mainPanel.add(txtAddr1, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        txtAddr2 = new JTextField();
        mainPanel.add(txtAddr2, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel lblPostnummer = new JLabel();
        lblPostnummer.setText("Postnummer");
        mainPanel.add(lblPostnummer, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel lblPoststed = new JLabel();
        lblPoststed.setText("Poststed");
        mainPanel.add(lblPoststed, new GridConstraints(2, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        txtPostalCode = new JTextField();
        mainPanel.add(txtPostalCode, new GridConstraints(1, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        txtPost = new JTextField();
        mainPanel.add(txtPost, new GridConstraints(2, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel lblEpost = new JLabel();
        lblEpost.setText("Epost");
        mainPanel.add(lblEpost, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        txtEmail = new JTextField();
        mainPanel.add(txtEmail, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel lblNotat = new JLabel();
        lblNotat.setText("Notat");
        mainPanel.add(lblNotat, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_NORTHWEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JScrollPane scrollNote = new JScrollPane();
        mainPanel.add(scrollNote, new GridConstraints(5, 1, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        txtNote = new JTextArea();
        txtNote.setRows(5);
        scrollNote.setViewportView(txtNote);
        final JLabel lblKategori = new JLabel();
        lblKategori.setText("Kategori");
        mainPanel.add(lblKategori, new GridConstraints(3, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel lblTelefon = new JLabel();
        lblTelefon.setText("Telefon");
        mainPanel.add(lblTelefon, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel lblKontaktperson = new JLabel();
        lblKontaktperson.setText("Kontaktperson");
        mainPanel.add(lblKontaktperson, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        txtContactPerson = new JTextField();
        mainPanel.add(txtContactPerson, new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        cmbCategory = new DXComboBox();
        mainPanel.add(cmbCategory, new GridConstraints(3, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
