/*
 * Modal dialog for editing a Note's name, description and optional alarm time. The constructor
 * builds the form with $$$setupUI$$$, loads the note's current values into the fields and listens
 * to both buttons. A caller first calls display(), which blocks until a button disposes the dialog
 * and returns true only when OK was pressed. The caller then calls getNote() to copy the edited
 * field contents back into the same Note object. Nothing is written to the note until getNote() is
 * called.
 */
package com.dx.notes;

import com.dx.common.GuiUtil;
import com.dx.gui.DateTimeField2;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class NoteEditor extends JDialog implements ActionListener {
    private JPanel mainPanel;
    private JTextField txtName;
    private JTextArea txtDescription;
    private JButton btnOK;
    private JButton btnCancel;
    private DateTimeField2 dtAlarm;
    private Note note;

    /**
     * Starts true, so every way of closing the dialog other than the OK button makes display()
     * report a cancel.
     */
    private boolean cancelled = true;

    public NoteEditor(Note note) throws HeadlessException {
        // The dialog is modal and owned by the main frame, which is what makes setVisible(true) in
        // display() block.
        super(GuiUtil.getMainFrame(), "Notat", true);
        this.note = note;
        // Must run before any field use below, because it creates every component the remaining
        // lines touch; moving it later would dereference null fields.
        $$$setupUI$$$();
        Container contentPane = this.getContentPane();
        contentPane.setLayout(new BorderLayout());
        mainPanel.setBorder(new EmptyBorder(3, 3, 3, 3));
        contentPane.add(mainPanel, BorderLayout.CENTER);

        // Null must be allowed before setDate, so a note without an alarm can be loaded and the
        // alarm can be cleared again.
        dtAlarm.setAllowNull(true);
        dtAlarm.setDate(note.getAlarm());

        txtName.setText(note.getName());
        txtDescription.setText(note.getDescription());
        btnOK.addActionListener(this);
        btnCancel.addActionListener(this);
    }

    /**
     * setVisible(true) returns only after actionPerformed has disposed the modal dialog, so the
     * cancelled flag has its final value when it is read here.
     */
    public boolean display() {
        setSize(500, 400);
        GuiUtil.center(this);
        setVisible(true);
        return !cancelled;
    }

    /**
     * Mutates and returns the very Note given to the constructor rather than a copy, so calling it
     * after a cancel still overwrites the caller's note.
     */
    public Note getNote() {
        note.setName(txtName.getText());
        note.setDescription(txtDescription.getText());
        note.setAlarm(dtAlarm.getDate());
        return note;
    }

    /**
     * Either button disposes the dialog; only a press on OK clears cancelled first.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnOK) {
            cancelled = false;
        }
        dispose();
    }


    /**
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        JPanel panel;
        panel = new JPanel();
        this.mainPanel = panel;
        // Three columns (label, 4dlu gap, field column of at least 120px that grows) and nine rows
        // where odd rows hold content and even rows are 4dlu gaps; row 7 is the 100px description
        // row and the only one that grows vertically.
        panel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:120px:grow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:100px:grow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        final JLabel lblName;
        lblName = new JLabel();
        lblName.setText("Navn");
        panel.add(lblName, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblAlarm;
        lblAlarm = new JLabel();
        lblAlarm.setText("Alarm");
        panel.add(lblAlarm, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final DateTimeField2 alarmField;
        alarmField = new DateTimeField2();
        this.dtAlarm = alarmField;
        panel.add(alarmField, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JTextField nameField;
        nameField = new JTextField();
        this.txtName = nameField;
        panel.add(nameField, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblDescription;
        lblDescription = new JLabel();
        lblDescription.setText("Beskrivelse");
        panel.add(lblDescription, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JTextArea descriptionArea;
        descriptionArea = new JTextArea();
        this.txtDescription = descriptionArea;
        // The description area sits under its label rather than beside it: it spans all three
        // columns of row 7 and fills both directions.
        panel.add(descriptionArea, new CellConstraints(1, 7, 3, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        final JPanel buttonPanel;
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow"));
        // The button sub-panel spans the full width of the last row but is right-aligned, so OK
        // and Avbryt sit at the right edge.
        panel.add(buttonPanel, new CellConstraints(1, 9, 3, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JButton okButton;
        okButton = new JButton();
        this.btnOK = okButton;
        okButton.setText("OK");
        buttonPanel.add(okButton, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JButton cancelButton;
        cancelButton = new JButton();
        this.btnCancel = cancelButton;
        cancelButton.setText("Avbryt");
        buttonPanel.add(cancelButton, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
