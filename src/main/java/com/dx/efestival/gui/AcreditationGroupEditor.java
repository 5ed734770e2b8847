/*
 * Edits one AcreditationGroup record in a Swing form. The constructor builds the layout, registers
 * change tracking for each control and installs the combo models. doSelect copies a record's
 * fields into the controls, resetForm blanks them, and doSave copies the controls back into the
 * inherited object. After a save, saved asks DatabaseWatcher to reload the group data. The card
 * combo reads its entries live from the AccreditationCardModel singleton through the inner
 * CardModel adapter.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.efestival.accreditation.AccreditationCardModel;
import com.dx.efestival.accreditation.Card;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.gui.AbstractComboBoxModel;
import com.dx.gui.CheckboxChange;
import com.dx.gui.ComboBoxChange;
import com.dx.gui.DXComboBox;
import com.dx.gui.DXDefaultComboModel;
import com.dx.gui.TxtChange;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.ComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class AcreditationGroupEditor extends ReferenceDataEditor<AcreditationGroup>{
    private JPanel mainPanel;
    private JTextField txtGroupname;
    private JTextArea txtDescription;
    private JComboBox cmbAccreditationCard;
    private JCheckBox chkReceivePassword;
    private JTextArea txtWelcomeMessage;
    private JCheckBox chkInaktiv;
    private JTabbedPane textTabs;
    private DXComboBox cmbStandardCategory;

    public AcreditationGroupEditor() {
        // Must run first: it creates mainPanel and every control the rest of the constructor uses,
        // so moving it later would leave those fields null.
        $$$setupUI$$$();
        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);

        // Each input control gets a change wrapper bound to this editor and handed to addChange,
        // seven in all; a new control needs its own wrapper here.
        addChange(new TxtChange(txtGroupname, this));
        addChange(new TxtChange(txtDescription, this));
        addChange(new ComboBoxChange(cmbAccreditationCard, this));
        addChange(new TxtChange(txtWelcomeMessage, this));
        addChange(new CheckboxChange(chkReceivePassword, this));
        addChange(new CheckboxChange(chkInaktiv, this));

        addChange(new ComboBoxChange(cmbStandardCategory, this));

        mainPanel.setBorder(new EmptyBorder(3, 3, 3, 3));
        txtDescription.setLineWrap(true);
        txtDescription.setWrapStyleWord(true);

        txtWelcomeMessage.setLineWrap(true);
        txtWelcomeMessage.setWrapStyleWord(true);

        // Replaces the default model so the card list comes from the AccreditationCardModel
        // singleton rather than a fixed item list.
        cmbAccreditationCard.setModel(new CardModel());

        // The standard category combo holds the values from getStandardCategories; doSelect and
        // doSave convert between these entries and the stored category through
        // getStandardCategory.
        cmbStandardCategory.setModel(new DXDefaultComboModel(AcreditationGroup.getStandardCategories()));
    }

    @Override
    protected void doSelect(AcreditationGroup object) {
        txtGroupname.setText(object.getName());
        txtDescription.setText(object.getDescription());
        Long accreditationCardID = object.getAccreditationCardID();
        // Clears any earlier selection first, so a record with no matching card shows an empty
        // combo instead of the previous record's card.
        cmbAccreditationCard.setSelectedItem(null);

        cmbAccreditationCard.setSelectedIndex(-1);
        if(accreditationCardID != null) {
            ComboBoxModel cardModel = cmbAccreditationCard.getModel();
            // Linear scan for the Card carrying the record's card id, skipping non-Card entries.
            // For example, with cards of id 5, 7 and 9 and a stored id of 7, index 1 is selected
            // and the loop stops.
            for (int i = 0; i < cardModel.getSize(); i++) {
                Object element = cardModel.getElementAt(i);
                if(element instanceof Card){
                    Card card = (Card) element;
                    if(card.getId() == accreditationCardID){
                        cmbAccreditationCard.setSelectedIndex(i);
                        break;
                    }
                }
            }
        }
        txtWelcomeMessage.setText(object.getWelcomeMessage());
        chkReceivePassword.setSelected(object.isReceivePassword());
        chkInaktiv.setSelected(object.isInactiv());
        // The stored category is turned into a combo entry by getStandardCategory before it is
        // selected.
        cmbStandardCategory.setSelectedItem(AcreditationGroup.getStandardCategory(object.getStandardCategory()));
    }

    @Override
    protected void resetForm() {
        // Blanks every control: text to empty, checkboxes off, and both combos to no selection
        // through both the null item and index -1, the same way doSelect clears the card combo.
        txtGroupname.setText("");
        txtDescription.setText("");
        cmbAccreditationCard.setSelectedItem(null);
        cmbAccreditationCard.setSelectedIndex(-1);
        txtWelcomeMessage.setText("");
        chkReceivePassword.setSelected(false);
        chkInaktiv.setSelected(false);
        cmbStandardCategory.setSelectedItem(null);
        cmbStandardCategory.setSelectedIndex(-1);
    }

    @Override
    public void doSave() throws DatabaseException {
        object.setName(txtGroupname.getText());
        object.setDescription(txtDescription.getText());
        // The card id is written only when the selected item is a Card.
        Object item = cmbAccreditationCard.getSelectedItem();
        if(item != null && item instanceof Card) {
            object.setAccreditationCardID(((Card) item).getId());
        }
        object.setWelcomeMessage(txtWelcomeMessage.getText());
        object.setReceivePassword(chkReceivePassword.isSelected());
        object.setInactiv(chkInaktiv.isSelected());
        // The selected entry is cast to String and mapped back to the stored category value by the
        // String overload of getStandardCategory.
        object.setStandardCategory(AcreditationGroup.getStandardCategory((String) cmbStandardCategory.getSelectedItem()));
    }

    @Override
    public void saved() {
        try {
            // Reloads AcreditationGroup data through the DatabaseWatcher singleton; a
            // DatabaseException is passed to GuiUtil.showError and not rethrown.
            DatabaseWatcher.getInstance().reload(AcreditationGroup.class);
        } catch (DatabaseException e) {
            GuiUtil.showError(e);
        }
    }

    @Override
    public String getDescription() {
        // Fixed label for this editor.
        return "Kategorier";
    }

    /**
     * Adapter that exposes AccreditationCardModel as a combo model; size and elements are read
     * from the singleton on each call, so the combo follows its current content. Any ListDataEvent
     * it receives is re-fired with this adapter as source and the same index range.
     */
    private class CardModel extends AbstractComboBoxModel implements ListDataListener{
        private AccreditationCardModel model = AccreditationCardModel.getInstance();
        @Override
        public void intervalAdded(ListDataEvent e) {
            fireIntervalAdded(this, e.getIndex0(), e.getIndex1());
        }

        @Override
        public void intervalRemoved(ListDataEvent e) {
            fireIntervalRemoved(this, e.getIndex0(), e.getIndex1());
        }

        @Override
        public void contentsChanged(ListDataEvent e) {
            fireContentsChanged(this, e.getIndex0(), e.getIndex1());
        }

        @Override
        public int getSize() {
            return model.getSize();
        }

        @Override
        public Object getElementAt(int index) {
            // doSelect and doSave look for Card instances among these entries.
            return model.getCardAt(index);
        }
    }

    /**
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        mainPanel = new JPanel();
        // Four columns: labels in the first, a 4dlu gap, then a 137px column and a 68dlu column
        // that the fields span together. Nine rows alternate content with 4dlu gaps: name in row
        // 1, card in 3, standard category in 5, the inactive checkbox in 7, and the tab pane in 9,
        // the only growing row, at least 200px high.
        mainPanel.setLayout(new com.jgoodies.forms.layout.FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:137px:noGrow,left:68dlu:noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;200px):grow"));
        final JLabel lblKategori = new JLabel();
        lblKategori.setText("kategori");
        mainPanel.add(lblKategori, new com.jgoodies.forms.layout.CellConstraints(1, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtGroupname = new JTextField();
        mainPanel.add(txtGroupname, new com.jgoodies.forms.layout.CellConstraints(3, 1, 2, 1, com.jgoodies.forms.layout.CellConstraints.FILL, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblAkkrediteringskort = new JLabel();
        lblAkkrediteringskort.setText("Akkrediteringskort");
        mainPanel.add(lblAkkrediteringskort, new com.jgoodies.forms.layout.CellConstraints(1, 3, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        cmbAccreditationCard = new JComboBox();
        mainPanel.add(cmbAccreditationCard, new com.jgoodies.forms.layout.CellConstraints(3, 3, 2, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblDeaktivert = new JLabel();
        lblDeaktivert.setText("Deaktivert");
        mainPanel.add(lblDeaktivert, new com.jgoodies.forms.layout.CellConstraints(1, 7, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        chkInaktiv = new JCheckBox();
        chkInaktiv.setText("");
        mainPanel.add(chkInaktiv, new com.jgoodies.forms.layout.CellConstraints(3, 7, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        textTabs = new JTabbedPane();
        // The tab pane spans all four columns and fills its row vertically.
        mainPanel.add(textTabs, new com.jgoodies.forms.layout.CellConstraints(1, 9, 4, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        final JScrollPane scrollDescription = new JScrollPane();
        // First tab: the description area inside a scroll pane.
        textTabs.addTab("Beskrivelse", null, scrollDescription, null);
        txtDescription = new JTextArea();
        scrollDescription.setViewportView(txtDescription);
        final JPanel pnlWelcome = new JPanel();
        // Second tab: one growing column, with the password checkbox in row 1 and the welcome
        // message scroll pane filling the growing row 3.
        pnlWelcome.setLayout(new com.jgoodies.forms.layout.FormLayout("fill:d:grow", "center:d:noGrow,top:4dlu:noGrow,center:d:grow"));
        textTabs.addTab("Velkomsthilsen", null, pnlWelcome, null);
        chkReceivePassword = new JCheckBox();
        chkReceivePassword.setText("Motta passord i velkomsthilsen");
        pnlWelcome.add(chkReceivePassword, new com.jgoodies.forms.layout.CellConstraints(1, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JScrollPane scrollWelcomeMessage = new JScrollPane();
        pnlWelcome.add(scrollWelcomeMessage, new com.jgoodies.forms.layout.CellConstraints(1, 3, 1, 1, com.jgoodies.forms.layout.CellConstraints.FILL, com.jgoodies.forms.layout.CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        txtWelcomeMessage = new JTextArea();
        scrollWelcomeMessage.setViewportView(txtWelcomeMessage);
        final JLabel lblStandardKategori = new JLabel();
        lblStandardKategori.setText("Standard kategori");
        mainPanel.add(lblStandardKategori, new com.jgoodies.forms.layout.CellConstraints(1, 5, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        cmbStandardCategory = new DXComboBox();
        mainPanel.add(cmbStandardCategory, new com.jgoodies.forms.layout.CellConstraints(3, 5, 2, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns the same panel the constructor adds to this editor.
        return mainPanel;
    }
}
