/*
 * A modal dialog that exports the e-mail addresses of customers flagged for info e-mail who have
 * purchases with receipt status 23 for the current partner, as a CSV file. The user may narrow the
 * selection by an order, a tenant (leietaker) or an arrangement type, and picks the output path
 * through a text field with a chooser button. OK stays disabled until that path is non-blank.
 * Pressing it picks one of the SQL templates from the chosen filters, runs it inside a
 * RunnableDialog task and writes one line per address.
 */
package com.dx.ebillett.backend;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DefaultDataObject;
import com.dx.db.Query;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.ShowType;
import com.dx.gui.DXComboBox;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.DocumentChangeAdapter;
import com.dx.gui.MoreTextField;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.filechooser.FileFilter;

public class GetInfoMailAdresses extends JDialog implements ActionListener {
    private JPanel main;
    private JTextField txtLeietaker;
    private JTextField txtOrdre;
    private JButton btnCancel;
    private JButton btnOK;
    private JButton btnVelgLeietaker;
    private JButton btnVelgOrdre;
    private MoreTextField txtMoreFile;
    private DXComboBox cmbArrType;
    private JPanel pnlButtons;

    /**
     * Set by the selection dialogs. If both ordre and leietaker are set, exportAddresses uses
     * ordre and ignores leietaker.
     */
    private Ordre ordre;
    private com.dx.ebillett.backend.models.Leietaker leietaker;
    private JFileChooser fileChooser;
    /**
     * Remembers the chooser result, but the export writes to whatever path is in txtMoreFile, so a
     * typed path works too.
     */
    private File file;
    /**
     * The %s is filled with either nothing or an extra arr_type_id condition. The ? placeholders
     * are bound in order: leietaker id, partner id, then the optional type id. Each address is one
     * group, with antall as summed tickets and ganger as the row count.
     */
    private String sqlLeietaker = "select kunde.epost, sum(ebreceipt.antall) as antall, count(*) as ganger from ebreceipt, ordre, ixshow, kunde where ordre.leietaker_id = ? and ordre.id = ixshow.ordre_id and ebreceipt.partner_id = ? and ixshow.frs_id = ebreceipt.frs_id and ebreceipt.t_status = 23 and ebreceipt.mailadr is not null and ebreceipt.partner_id = kunde.p_id and ebreceipt.mailadr = kunde.epost and kunde.info_epost is true %s group by ebreceipt.mailadr";
    /**
     * Same shape as the leietaker query, but filtered directly on ixshow.ordre_id, so parameters
     * are ordre id, partner id and the optional type id.
     */
    private String sqlOrdre = "select kunde.epost, sum(ebreceipt.antall) as antall, count(*) as ganger from ebreceipt, ixshow, kunde where ixshow.ordre_id = ? and ebreceipt.partner_id = ? and ixshow.frs_id = ebreceipt.frs_id and ebreceipt.t_status = 23 and ebreceipt.mailadr is not null and ebreceipt.partner_id = kunde.p_id and ebreceipt.mailadr = kunde.epost and kunde.info_epost is true %s group by ebreceipt.mailadr";
    /**
     * Has no %s placeholder and is passed to Query unformatted. Its parameters are type id, then
     * partner id.
     */
    private String sqlArrType = "select kunde.epost, sum(ebreceipt.antall) as antall, count(*) as ganger from ebreceipt, ixshow, kunde where ixshow.arr_type_id = ? and ebreceipt.partner_id = ? and ixshow.frs_id = ebreceipt.frs_id and ebreceipt.t_status = 23 and ebreceipt.mailadr is not null and ebreceipt.partner_id = kunde.p_id and ebreceipt.mailadr = kunde.epost and kunde.info_epost is true group by ebreceipt.mailadr";

    public GetInfoMailAdresses() throws HeadlessException {
        super(GuiUtil.getMainFrame(), "Finn epost-adresser", true);
        // Must run before anything below, since every component field is null until it builds
        // them.
        $$$setupUI$$$();
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(main, BorderLayout.CENTER);

        btnOK.setEnabled(false);
        // Recomputed on every document change, so a path of only spaces keeps OK disabled.
        txtMoreFile.getDocument().addDocumentListener(new DocumentChangeAdapter() {
            public void documentChanged(DocumentEvent e) {
                btnOK.setEnabled(txtMoreFile.getText().trim().length() > 0);
            }
        });
        pnlButtons.setBorder(new EmptyBorder(3, 3, 3, 3));

        btnOK.addActionListener(this);
        btnCancel.addActionListener(this);
        btnVelgLeietaker.addActionListener(this);
        btnVelgOrdre.addActionListener(this);
        // The last branch of actionPerformed compares the event source with
        // txtMoreFile.getButton() to open the file chooser.
        txtMoreFile.addActionListener(this);

        // Fills the arrangement type combo with the current partner's types only.
        cmbArrType.setModel(new DXDataObjectComboModel(ShowType.class, "select * from eb_arrangements_type where partner_id = ?", new Object[] {Connection.getInstance().getPartner().getPartnerID()}));
    }

    /**
     * All buttons and the file field share this handler and are told apart by event source.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnOK) {
            exportAddresses();
        } else if (e.getSource() == btnCancel) {
            dispose();
        } else if (e.getSource() == btnVelgOrdre) {
            // A null result leaves the previous choice in place, along with its text.
            ordre = new SelectOrdreDialog(this).getOrdre();
            if (ordre != null)
                txtOrdre.setText(ordre.getName());
        } else if (e.getSource() == btnVelgLeietaker) {
            leietaker = new SelectLeietakerDialog(this).getLeietaker();
            if (leietaker != null)
                txtLeietaker.setText(leietaker.getNavn());
        } else if (e.getSource() == txtMoreFile.getButton()) {
            if (fileChooser == null) {
                fileChooser = new JFileChooser();
                fileChooser.setFileFilter(new FileFilter() {
                    public boolean accept(File f) {
                        return f.isDirectory() || f.getName().endsWith(".csv");
                    }
                    public String getDescription() {
                        return "Kolonseparerte filer (.csv)";
                    }
                });
            }
            // Cancelling the chooser leaves both the file field and the stored file unchanged.
            if (fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            file = fileChooser.getSelectedFile();
            if (file != null) {
                String filename = file.getPath();
                // The suffix test here is case-insensitive, so "LISTE.CSV" is kept as is, while
                // "C:/tmp/liste" becomes "C:/tmp/liste.csv".
                txtMoreFile.setText(filename.toLowerCase().endsWith(".csv") ? filename : String.format("%s.csv", filename));
            }
        }
    }

    private void exportAddresses() {
        // The query choice and file writing run inside the RunnableDialog task, with this dialog
        // as its owner.
        new RunnableDialog(this, "Eksporterer epostadresser", "Eksporterer", new RunnableTask() {
            public void run() {
                // The combo may have nothing selected, in which case no arrangement type condition
                // is added.
                ShowType showType = (ShowType) cmbArrType.getSelectedItem();
                long partnerID = Connection.getInstance().getPartner().getPartnerID();
                Query query;
                // Order filter is checked first, then leietaker, then type alone. The final
                // fallback selects every info-mail address with matching receipts for the partner.
                if (ordre != null) {
                    if (showType == null) {
                        query = new Query(String.format(sqlOrdre, ""), new Object[] {ordre.getOrdreID(), partnerID});
                    } else {
                        // The extra condition is appended after the partner clause, so its ? is
                        // bound last. This matches the third array element.
                        query = new Query(String.format(sqlOrdre, " and ixshow.arr_type_id = ?"),
                                          new Object[] {ordre.getOrdreID(), partnerID, showType.getId()});
                    }
                } else if (leietaker != null) {
                    if (showType == null) {
                        query = new Query(String.format(sqlLeietaker, ""), new Object[] {leietaker.getLeietakerNR(), partnerID});
                    } else {
                        query = new Query(String.format(sqlLeietaker, " and ixshow.arr_type_id = ?"),
                                          new Object[] {leietaker.getLeietakerNR(), partnerID, showType.getId()});
                    }
                } else {
                    if (showType != null) {
                        query = new Query(sqlArrType, new Object[] {showType.getId(), partnerID});
                    } else {
                        // Without any filter, ixshow is not joined at all. The partner id is bound
                        // twice: once for kunde.p_id and once for ebreceipt.partner_id.
                        query = new Query("select kunde.epost, sum(ebreceipt.antall) as antall, count(*) as ganger from kunde, ebreceipt where p_id = ? and info_epost is true and ebreceipt.partner_id = ? and ebreceipt.t_status = 23 and ebreceipt.mailadr is not null and ebreceipt.mailadr = kunde.epost group by ebreceipt.mailadr",
                                          new Object[] {partnerID, partnerID});
                    }
                }
                try {
                    List<DefaultDataObject> objects = DataObject.load(DefaultDataObject.class, query.sql, query.args);
                    // The file is created only when at least one address matches. Otherwise the
                    // user gets an info message and no file is written.
                    if (objects.size() > 0) {
                        PrintStream output = new PrintStream(new FileOutputStream(txtMoreFile.getText()));
                        // Header row, followed by rows ordered as epost, ganger, antall.
                        output.println("Epost;Antall kjøp;Antall billetter");
                        for (int i=0; i<objects.size(); i++) {
                            DefaultDataObject dataObject = objects.get(i);
                            output.println(String.format("%s;%s;%s", dataObject.getValue("epost").toString(), dataObject.getValue("ganger"), dataObject.getValue("antall").toString()));
                        }
                        output.close();
                    } else {
                        GuiUtil.showInfo("Ingen adresser", "Ingen adresser for utvalg");
                    }
                    // Closes the dialog after either outcome above. When an exception is shown
                    // instead, the dialog stays open so the user can retry.
                    dispose();
                } catch (Exception e) {
                    GuiUtil.showError(e);
                }
            }
        }, true);
    }

    /**
     * Fixed 600×300 size, centred. Because the dialog is modal, setVisible blocks the caller until
     * it is disposed.
     */
    public void display() {
        setSize(600, 300);
        GuiUtil.center(this);
        setVisible(true);
    }

    /**
     * Builds the dialog's panels, fields and buttons.
     */
    private void $$$setupUI$$$() {
        main = new JPanel();
        // Three content rows (filter panel, file panel, button row), separated by 4dlu gaps. Only
        // the file row grows vertically.
        main.setLayout(new com.jgoodies.forms.layout.FormLayout("fill:d:grow", "center:d:noGrow,top:4dlu:noGrow,top:max(d;4px):grow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        final JPanel pnlFilter = new JPanel();
        // Labels sit in column 1, fields in column 3 and the Velg buttons in column 5. Rows 3, 5
        // and 7 hold leietaker, ordre and type, and the growing row 1 is left empty.
        pnlFilter.setLayout(new com.jgoodies.forms.layout.FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:max(d;100px):grow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:grow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        main.add(pnlFilter, new com.jgoodies.forms.layout.CellConstraints(1, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        pnlFilter.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Filter", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel lblLeietaker = new JLabel();
        lblLeietaker.setText("Leietaker");
        pnlFilter.add(lblLeietaker, new com.jgoodies.forms.layout.CellConstraints(1, 3, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblOrdre = new JLabel();
        lblOrdre.setText("Ordre");
        pnlFilter.add(lblOrdre, new com.jgoodies.forms.layout.CellConstraints(1, 5, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JLabel lblArrType = new JLabel();
        lblArrType.setText("Arrangementstype");
        pnlFilter.add(lblArrType, new com.jgoodies.forms.layout.CellConstraints(1, 7, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        btnVelgLeietaker = new JButton();
        btnVelgLeietaker.setText("Velg");
        pnlFilter.add(btnVelgLeietaker, new com.jgoodies.forms.layout.CellConstraints(5, 3, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        btnVelgOrdre = new JButton();
        btnVelgOrdre.setText("Velg");
        pnlFilter.add(btnVelgOrdre, new com.jgoodies.forms.layout.CellConstraints(5, 5, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        cmbArrType = new DXComboBox();
        pnlFilter.add(cmbArrType, new com.jgoodies.forms.layout.CellConstraints(3, 7, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtLeietaker = new JTextField();
        // Read-only. The text changes only through the Velg buttons in actionPerformed.
        txtLeietaker.setEditable(false);
        pnlFilter.add(txtLeietaker, new com.jgoodies.forms.layout.CellConstraints(3, 3, 1, 1, com.jgoodies.forms.layout.CellConstraints.FILL, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        txtOrdre = new JTextField();
        txtOrdre.setEditable(false);
        pnlFilter.add(txtOrdre, new com.jgoodies.forms.layout.CellConstraints(3, 5, 1, 1, com.jgoodies.forms.layout.CellConstraints.FILL, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        final JPanel pnlFile = new JPanel();
        // The file field sits at column 3, row 3. Columns 1 and 5 are fixed-width and hold no
        // component.
        pnlFile.setLayout(new com.jgoodies.forms.layout.FormLayout("fill:90px:noGrow,left:4dlu:noGrow,fill:353px:grow,left:4dlu:noGrow,fill:33px:noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
        main.add(pnlFile, new com.jgoodies.forms.layout.CellConstraints(1, 3, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.FILL, new Insets(0, 0, 0, 0)));
        pnlFile.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Fil", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, null));
        txtMoreFile = new MoreTextField();
        pnlFile.add(txtMoreFile, new com.jgoodies.forms.layout.CellConstraints(3, 3, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        pnlButtons = new JPanel();
        pnlButtons.setLayout(new com.jgoodies.forms.layout.FormLayout("fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:noGrow", "center:d:noGrow"));
        // Right-aligned. OK is placed in column 1 and Avbryt in column 3, so OK appears to the
        // left.
        main.add(pnlButtons, new com.jgoodies.forms.layout.CellConstraints(1, 5, 1, 1, com.jgoodies.forms.layout.CellConstraints.RIGHT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        btnCancel = new JButton();
        btnCancel.setText("Avbryt");
        pnlButtons.add(btnCancel, new com.jgoodies.forms.layout.CellConstraints(3, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
        btnOK = new JButton();
        btnOK.setText("OK");
        pnlButtons.add(btnOK, new com.jgoodies.forms.layout.CellConstraints(1, 1, 1, 1, com.jgoodies.forms.layout.CellConstraints.DEFAULT, com.jgoodies.forms.layout.CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
    }

    /**
     * Exposes the root panel that the constructor also places in the content pane.
     */
    public JComponent $$$getRootComponent$$$() {
        return main;
    }
}
