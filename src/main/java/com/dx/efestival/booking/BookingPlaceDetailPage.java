/*
 * Shows and edits one BookingPlace in a Swing form of ten text fields. select copies the place
 * into the fields, or blanks them for null, and then resets change tracking. saveValues copies the
 * field text back into the same object. Each field is wrapped in a TxtChange that reports to this
 * page, and change() passes every report on to the registered listeners with this page as the
 * source. isChanged asks the trackers, so it reflects edits made since the last select or
 * clearChanges.
 */
package com.dx.efestival.booking;

import com.dx.db.DatabaseException;
import com.dx.efestival.gui.DetailPage;
import com.dx.efestival.gui.EfestivalWindow;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.TxtChange;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Serves as the detail page shown for a booking place and as the ChangeListener of its own field
 * trackers.
 */
public class BookingPlaceDetailPage extends JPanel implements DetailPage<BookingPlace>, ChangeListener {

    private EfestivalWindow window;

    private JPanel main;

    private JTextField txtName;
    private JTextField txtAddr1;
    private JTextField txtAddr2;
    private JTextField txtPost;
    private JTextField txtContact;
    private JTextField txtTelephone;
    private JTextField txtFax;
    private JTextField txtPostalCode;
    private JTextField txtEmail;
    private JTextArea txtNote;

    /**
     * Listeners told through change() whenever any field tracker fires; duplicates are allowed
     * because add does not check.
     */
    private ArrayList<ChangeListener> listeners;
    /**
     * Holds one Change per editable field, so isChanged and clearChanges can treat the page as a
     * single unit.
     */
    private ArrayList<Change> changes;
    /**
     * The place being edited; select may set it to null, and saveValues writes into whatever this
     * holds.
     */
    private BookingPlace object;

    public BookingPlaceDetailPage() {
        super(new BorderLayout());
        // Must run first, because it creates main and every text field; the add and the TxtChange
        // wrappers below would get null otherwise.
        $$$setupUI$$$();
        listeners = new ArrayList<>();
        changes = new ArrayList<>();
        add(main, BorderLayout.CENTER);

        // Each tracker gets this page as its listener, so any field edit ends up in
        // change(Change).
        changes.add(new TxtChange(txtName, this));
        changes.add(new TxtChange(txtAddr1, this));
        changes.add(new TxtChange(txtAddr2, this));
        changes.add(new TxtChange(txtPost, this));
        changes.add(new TxtChange(txtContact, this));
        changes.add(new TxtChange(txtTelephone, this));
        changes.add(new TxtChange(txtFax, this));
        changes.add(new TxtChange(txtPostalCode, this));
        changes.add(new TxtChange(txtEmail, this));
        changes.add(new TxtChange(txtNote, this));

        // Wraps note text at word boundaries inside its scroll pane, so long notes grow downwards
        // instead of sideways.
        txtNote.setLineWrap(true);
        txtNote.setWrapStyleWord(true);
    }

    @Override
    public boolean validateValues() throws DatabaseException {
        // Performs no checks, so any text, empty text included, is accepted for saving.
        return true;
    }

    @Override
    public String getName() {
        // Returns the same label as the titled border set in $$$setupUI$$$.
        return "Detaljer";
    }

    @Override
    public JComponent getComponent() {
        // The panel itself is the component to embed, since the form is already added to it at
        // BorderLayout.CENTER.
        return this;
    }

    @Override
    public void select(BookingPlace object) {
        // The reference is stored even when it is null, so a later saveValues writes into exactly
        // what was last selected.
        this.object = object;
        if (object == null) {

            // With no place selected, every field is blanked, so no text from the previous place
            // is left showing.
            txtName.setText("");
            txtAddr1.setText("");
            txtAddr2.setText("");
            txtContact.setText("");
            txtPost.setText("");
            txtPostalCode.setText("");
            txtTelephone.setText("");
            txtFax.setText("");
            txtEmail.setText("");
            txtNote.setText("");
        } else {
            txtName.setText(object.getName());
            txtAddr1.setText(object.getAdress1());
            txtAddr2.setText(object.getAdress2());
            txtContact.setText(object.getContact());
            txtPost.setText(object.getPost());
            txtPostalCode.setText(object.getPostalCode());
            txtTelephone.setText(object.getTelephone());
            txtFax.setText(object.getFax());
            txtEmail.setText(object.getEmail());
            txtNote.setText(object.getNote());
        }
        // Resets the trackers only after all fields are filled, so the freshly loaded values count
        // as the starting state rather than as edits.
        clearChanges();
    }

    @Override
    public void doRequestFocus() {
        // Puts the cursor in the name field, the first cell of the form.
        txtName.requestFocusInWindow();
    }

    @Override
    public void saveValues() throws DatabaseException {

        // Needs a prior select with a non-null place. Values go only into the in-memory object,
        // and nothing here touches the database.
        object.setName(txtName.getText());
        object.setAdress1(txtAddr1.getText());
        object.setAdress2(txtAddr2.getText());
        object.setContact(txtContact.getText());
        object.setPost(txtPost.getText());
        object.setPostalCode(txtPostalCode.getText());
        object.setTelephone(txtTelephone.getText());
        object.setFax(txtFax.getText());
        object.setEmail(txtEmail.getText());
        object.setNote(txtNote.getText());
    }

    @Override
    public String getAdditionalInformation() {
        return null;
    }

    @Override
    public void setEfestivalWindow(EfestivalWindow window) {
        this.window = window;
    }

    @Override
    public boolean isChanged() {
        // Stops at the first tracker that reports a change; with no change in any field, the
        // result is false.
        for (int i = 0; i < changes.size(); i++) {
            Change change = changes.get(i);
            if (change.isChanged()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void clearChanges() {
        // Resets every tracker, so isChanged returns false until the next edit.
        for (int i = 0; i < changes.size(); i++) {
            Change change = changes.get(i);
            change.clearChanges();
        }
    }

    @Override
    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeChangeListener(ChangeListener listener) {
        // ArrayList.remove(Object) drops only the first equal entry, so a listener added twice
        // stays registered once.
        listeners.remove(listener);
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void changed(BookingPlace object) {
    }

    @Override
    public void change(Change change) {
        // The Change argument is not passed on: each listener receives this page itself, so it
        // sees one change source per page rather than per field.
        for (int i = 0; i < listeners.size(); i++) {
            ChangeListener changeListener = listeners.get(i);
            changeListener.change(this);
        }
    }

    /**
     * Builds the form layout and its fields.
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        final JPanel panel;
        panel = new JPanel();
        main = panel;
        // Defines seven columns (label, 4dlu gap, 200px field, gap, label, gap, 200px field) and
        // thirteen rows that alternate content and 4dlu gaps. The last row grows, so extra height
        // goes to the note area. Fields sit in columns 3 and 7, and labels sit in columns 1 and 5.
        panel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:200px:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:200px:noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:grow"));
        panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Detaljer", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel lblName;
        lblName = new JLabel();
        lblName.setText("Navn");
        panel.add(lblName, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblAddress;
        lblAddress = new JLabel();
        lblAddress.setText("Adresse");
        panel.add(lblAddress, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JTextField nameField;
        nameField = new JTextField();
        txtName = nameField;
        panel.add(nameField, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JTextField addr1Field;
        addr1Field = new JTextField();
        txtAddr1 = addr1Field;
        panel.add(addr1Field, new CellConstraints(3, 3, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JTextField addr2Field;
        addr2Field = new JTextField();
        txtAddr2 = addr2Field;
        // The second address line sits in row 5 under the first, with no label of its own.
        panel.add(addr2Field, new CellConstraints(3, 5, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblPostalCode;
        lblPostalCode = new JLabel();
        lblPostalCode.setText("Postnummer");
        panel.add(lblPostalCode, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblPost;
        lblPost = new JLabel();
        lblPost.setText("Poststed");
        panel.add(lblPost, new CellConstraints(5, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JTextField postField;
        postField = new JTextField();
        txtPost = postField;
        panel.add(postField, new CellConstraints(7, 7, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblContact;
        lblContact = new JLabel();
        lblContact.setText("Kontakt");
        panel.add(lblContact, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblTelephone;
        lblTelephone = new JLabel();
        lblTelephone.setText("Telefon");
        panel.add(lblTelephone, new CellConstraints(5, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblFax;
        lblFax = new JLabel();
        lblFax.setText("Fax");
        panel.add(lblFax, new CellConstraints(5, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JTextField contactField;
        contactField = new JTextField();
        txtContact = contactField;
        panel.add(contactField, new CellConstraints(7, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JTextField telephoneField;
        telephoneField = new JTextField();
        txtTelephone = telephoneField;
        panel.add(telephoneField, new CellConstraints(7, 3, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JTextField faxField;
        faxField = new JTextField();
        txtFax = faxField;
        panel.add(faxField, new CellConstraints(7, 5, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JTextField postalCodeField;
        postalCodeField = new JTextField();
        txtPostalCode = postalCodeField;
        // Set to eight columns and placed with LEFT alignment instead of FILL, so the postal code
        // field keeps its own width instead of stretching to 200px.
        postalCodeField.setColumns(8);
        panel.add(postalCodeField, new CellConstraints(3, 7, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblEmail;
        lblEmail = new JLabel();
        lblEmail.setText("Epost");
        panel.add(lblEmail, new CellConstraints(1, 9, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JTextField emailField;
        emailField = new JTextField();
        txtEmail = emailField;
        // Spans five columns (3 to 7), so the email field covers both field columns and the label
        // column between them.
        panel.add(emailField, new CellConstraints(3, 9, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblNote;
        lblNote = new JLabel();
        lblNote.setText("Notat");
        panel.add(lblNote, new CellConstraints(1, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JScrollPane noteScrollPane;
        noteScrollPane = new JScrollPane();
        // Spans columns 3 to 7 and rows 11 to 13; row 13 is the growing row, and FILL in both
        // directions lets the note take all extra space.
        panel.add(noteScrollPane, new CellConstraints(3, 11, 5, 3, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        final JTextArea noteArea;
        noteArea = new JTextArea();
        txtNote = noteArea;
        // The text area sits in the scroll pane's viewport, so long notes scroll vertically.
        noteScrollPane.setViewportView(noteArea);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns the inner form panel, not this outer BorderLayout wrapper.
        return main;
    }


}
