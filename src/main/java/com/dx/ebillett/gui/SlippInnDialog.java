/*
 * Collects one lookup key for letting a ticket holder in: the last digits of a credit card, a
 * reference number or a ticket ID, each in its own text field. The constructor builds the form
 * through $$$setupUI$$$, adds OK and cancel buttons, and registers the dialog as document listener
 * on all three fields. Through that listener, updateEnabled keeps OK enabled only while at least
 * one field has text. display blocks on the modal dialog and returns true unless the cancel action
 * ran; afterwards the getters read the fields, giving null for any that are empty.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SlippInnDialog extends JDialog implements DocumentListener
{
    private JTextField txtBillettID;
    private JTextField txtKredittKort;
    private JPanel mainPanel;
    private JTextField txtRefnr;
    private JButton btnOK;
    private JButton btnCancel;

    /**
     * Set only by the cancel action; display returns its negation, so a dialog ended through OK
     * yields true.
     */
    private boolean cancelled = false;
    private OkAction okAction;


    public SlippInnDialog() throws HeadlessException
    {
        this(MainFrame.getMainFrame());
    }

    public SlippInnDialog(Frame owner) throws HeadlessException
    {
        // The third argument makes the dialog modal, which is what lets display block in
        // setVisible until OK or cancel disposes it.
        super(owner, "Slipp inn", true);

        // Must run first: it creates mainPanel and the three text fields that the following lines
        // lay out and attach listeners to, which would otherwise still be null.
        $$$setupUI$$$();

        // The window's close button is ignored, so closing the window does not end the dialog; OK
        // and cancel are the ways out shown here.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        Container content = getContentPane();
        content.setLayout(new BorderLayout());

        content.add(mainPanel, BorderLayout.CENTER);

        mainPanel.setBorder(new EmptyBorder(3,3,3,3));

        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2,2));

        okAction = new OkAction();

        this.btnOK = new JButton(okAction);
        pnlButtons.add(btnOK);
        // OK starts disabled because all three fields start empty; the document listeners enable
        // it once text is typed.
        okAction.setEnabled(false);

        this.btnCancel = new JButton(new CancelAction());
        pnlButtons.add(btnOK);
        pnlButtons.add(btnCancel);

        content.add(pnlButtons, BorderLayout.SOUTH);

        // Every edit to any of the three documents reaches updateEnabled through insertUpdate,
        // removeUpdate or changedUpdate.
        txtBillettID.getDocument().addDocumentListener(this);
        txtKredittKort.getDocument().addDocumentListener(this);
        txtRefnr.getDocument().addDocumentListener(this);


        btnOK.setFocusPainted(true);
        // Enter in any field presses OK, which closes the dialog only while OK is enabled.
        getRootPane().setDefaultButton(btnOK);

    }

    public String getBillettID()
    {
        // An empty field maps to null so callers can tell which of the three keys was given;
        // whitespace counts as text and is returned as typed.
        return txtBillettID.getText().length() == 0 ? null : txtBillettID.getText();
    }

    public String getKredittKort()
    {
        return txtKredittKort.getText().length() == 0 ? null : txtKredittKort.getText();
    }

    public String getRefNr()
    {
        return txtRefnr.getText().length() == 0 ? null : txtRefnr.getText();
    }

    public boolean display()
    {
        // Fixed at 300 by 180 pixels and centered on the owner frame before showing.
        setSize(300,180);
        GuiUtil.centerOn(this, getParent());
        setVisible(true);

        return !cancelled;
    }

    public static void main(String[] args)
    {
        JFrame frame = GuiUtil.createFrame(new JPanel(), 400, 300);

        System.out.println(new SlippInnDialog(frame).display());
    }

    private class OkAction extends GenericAction
    {
        public OkAction()
        {
            super("OK");
        }

        public void actionPerformed(ActionEvent e)
        {
            // If the action fires while all fields are empty, the dialog stays open.
            if (isEnabled())
                SlippInnDialog.this.dispose();
        }
    }

    private class CancelAction extends GenericAction
    {
        public CancelAction()
        {
            super("Avbryt");
        }

        public void actionPerformed(ActionEvent e)
        {
            // Set before dispose so the flag is already in place when display resumes and reads
            // it.
            SlippInnDialog.this.cancelled = true;
            SlippInnDialog.this.dispose();
        }
    }


    private void updateEnabled()
    {
        // True as soon as any one field has a character; e.g. typing 1234 only in the card field
        // enables OK, and deleting it disables OK again.
        okAction.setEnabled(txtBillettID.getText().length() > 0
                || txtKredittKort.getText().length() > 0
                || txtRefnr.getText().length() > 0);
    }

    public void insertUpdate(DocumentEvent e)
    {
        updateEnabled();
    }

    public void removeUpdate(DocumentEvent e)
    {
        updateEnabled();
    }

    public void changedUpdate(DocumentEvent e)
    {
        updateEnabled();
    }

    /**
     * Builds the form with the three search fields.
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        final JPanel panel;
        panel = new JPanel();
        mainPanel = panel;
        // Three columns: labels, a 4dlu gap and a growing field column; rows 1, 3, 5 and 7 hold
        // content with 4dlu gap rows between them, and row 9 takes up any extra height.
        panel.setLayout(new FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:grow", "center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:d:grow"));
        final JLabel infoLabel;
        infoLabel = new JLabel();
        infoLabel.setText("<html><i>Skriv inn 4 siste siffer av kredittkortnummer, referansenummer eller billett ID</i></html>");
        panel.add(infoLabel, new CellConstraints(1,1,3,1,CellConstraints.DEFAULT,CellConstraints.DEFAULT,new Insets(0,0,0,0)));
        final JTextField kredittKortField;
        kredittKortField = new JTextField();
        txtKredittKort = kredittKortField;
        // Card field in row 3, reference number in row 5 and ticket ID in row 7, each beside its
        // label in column 1; the instruction text in row 1 spans all three columns.
        panel.add(kredittKortField, new CellConstraints(3,3,1,1,CellConstraints.FILL,CellConstraints.DEFAULT,new Insets(0,0,0,0)));
        final JTextField billettIdField;
        billettIdField = new JTextField();
        txtBillettID = billettIdField;
        panel.add(billettIdField, new CellConstraints(3,7,1,1,CellConstraints.FILL,CellConstraints.DEFAULT,new Insets(0,0,0,0)));
        final JLabel kredittKortLabel;
        kredittKortLabel = new JLabel();
        kredittKortLabel.setText("Kredittkort nummer (6 siste siffer)");
        panel.add(kredittKortLabel, new CellConstraints(1,3,1,1,CellConstraints.DEFAULT,CellConstraints.DEFAULT,new Insets(0,0,0,0)));
        final JLabel billettIdLabel;
        billettIdLabel = new JLabel();
        billettIdLabel.setText("Billett ID");
        panel.add(billettIdLabel, new CellConstraints(1,7,1,1,CellConstraints.DEFAULT,CellConstraints.DEFAULT,new Insets(0,0,0,0)));
        final JLabel refnrLabel;
        refnrLabel = new JLabel();
        refnrLabel.setText("Referansenummer");
        panel.add(refnrLabel, new CellConstraints(1,5,1,1,CellConstraints.DEFAULT,CellConstraints.DEFAULT,new Insets(0,0,0,0)));
        final JTextField refnrField;
        refnrField = new JTextField();
        txtRefnr = refnrField;
        panel.add(refnrField, new CellConstraints(3,5,1,1,CellConstraints.FILL,CellConstraints.DEFAULT,new Insets(0,0,0,0)));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() { return mainPanel; }
}
