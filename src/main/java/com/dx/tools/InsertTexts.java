/*
 * Shows a window for editing the Norwegian and English wording of entries in the tekst table.
 * Choosing an id in the searchable combo fills the two text areas, the English one from the
 * partner 0 row with the same id. Pressing the button writes both areas back as partner 0 rows. It
 * uses the chosen entry's id or, when nothing is chosen, the id typed into the combo. Database
 * work runs off the event thread: loading runs in a new thread, and saving runs as a
 * RunnableDialog task.
 */
package com.dx.tools;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SearchableCombo;
import com.dx.net.EBConnect;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class InsertTexts implements ListSelectionListener, ActionListener
{
	private JPanel pnlMain;
	private JTextArea txtNorsk;
	private JTextArea txtEngelsk;
	private JButton btnDoIt;
	private SearchableCombo cmbTekstID;

	public InsertTexts()
	{
		// The components must exist before the frame is created and the listeners below are
		// attached, so the UI is built first.
		$$$setupUI$$$();

        JFrame frame = GuiUtil.createFrame(pnlMain, 640, 480);
        GuiUtil.setMainFrame(frame);

		// The combo lists Norwegian texts with ids matching 'eb_%', sorted by id, loaded as Tekst
		// objects, which valueChanged and actionPerformed rely on.
		cmbTekstID.setModel(new DXDataObjectComboModel(Tekst.class, "select * from tekst where tekst_id like 'eb_%' and sprak = 'no' order by tekst_id", new Object[0]));
		cmbTekstID.addListSelectionListener(this);
		btnDoIt.addActionListener(this);
	}

	public static void main(String args[])
	{
        // Connects before the window is built, because the constructor queries the database for
        // the combo.
        EBConnect.initialize();

		new InsertTexts();
	}

	/**
	 * Clears both areas when nothing or a non-Tekst item is selected.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		Object object = cmbTekstID.getSelectedItem();
		if (object == null) {
			txtNorsk.setText("");
			txtEngelsk.setText("");
		} else {
			if (object instanceof Tekst) {
				final Tekst tekst = (Tekst) object;
                // Loading runs on its own thread so the query does not block the window; a
                // database error is shown to the user and leaves the areas as they were.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // Only the partner 0 English row is used, and when none exists the
                            // English area is emptied; the Norwegian area takes the text already
                            // loaded with the selection.
                            List<Tekst> engelsk = DataObject.load(Tekst.class, "select * from tekst where partner_id = 0 and tekst_id = ? and sprak = 'en'", new Object[]{tekst.getId()});
                            if (engelsk.size() > 0) {
                                txtEngelsk.setText(engelsk.get(0).getText());
                            } else {
                                txtEngelsk.setText("");
                            }
                            txtNorsk.setText(tekst.getText());
                        } catch (DatabaseException e1) {
                            GuiUtil.showError(e1);
                        }
                    }
                }).start();
			} else {
				txtNorsk.setText("");
				txtEngelsk.setText("");
			}
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		// A selected entry is saved under its own id.
		Tekst tekst = (Tekst) cmbTekstID.getSelectedItem();
		if (tekst != null) {
			new RunnableDialog(GuiUtil.getMainFrame(), "Oppdaterer", "Oppdaterer tekster", new RunnableTask() {
				public void run()
				{
					try {
						// replace into writes each language row, replacing any row that clashes on
						// a unique key instead of failing.
						Database.execute("replace into tekst (tekst_id, partner_id, sprak, tekst) values (?, 0, 'no', ?)", new Object[]{tekst.getId(), txtNorsk.getText()});
						Database.execute("replace into tekst (tekst_id, partner_id, sprak, tekst) values (?, 0, 'en', ?)", new Object[]{tekst.getId(), txtEngelsk.getText()});
					} catch (DatabaseException e1) {
						GuiUtil.showError(e1);
					}
				}
			}, true);
		} else {
			// Without a selection, the text typed into the combo is used as the id to write.
			final String textID = cmbTekstID.getText();
			if (textID != null) {
				new RunnableDialog(GuiUtil.getMainFrame(), "Oppdaterer", "Oppdaterer tekster", new RunnableTask() {
					public void run()
					{
						try {
							Database.execute("replace into tekst (tekst_id, partner_id, sprak, tekst) values (?, 0, 'no', ?)", new Object[]{textID, txtNorsk.getText()});
							Database.execute("replace into tekst (tekst_id, partner_id, sprak, tekst) values (?, 0, 'en', ?)", new Object[]{textID, txtEngelsk.getText()});
						} catch (DatabaseException e1) {
							GuiUtil.showError(e1);
						}
					}
				}, true);
			}
		}
	}

	// builds the panel and its components
	private void $$$setupUI$$$() {
		// The layout has a label column, a 4dlu gap and a growing field column; rows 1, 3, 5 and 7
		// hold the id, the Norwegian area, the English area and the button with 4dlu gaps between,
		// and both text rows start at 75px and share extra height.
		final JPanel pnlTekster = new JPanel();
		pnlMain = pnlTekster;
		pnlTekster.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:grow", "center:d:noGrow,top:4dlu:noGrow,center:75px:grow,top:4dlu:noGrow,center:75px:grow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
		pnlTekster.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Tekster", TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, null, null));
		final JLabel lblID = new JLabel();
		lblID.setText("ID");
		CellConstraints cc = new CellConstraints();
		pnlTekster.add(lblID, cc.xy(1, 1));
		final JLabel lblNorsk = new JLabel();
		lblNorsk.setText("Norsk");
		pnlTekster.add(lblNorsk, cc.xy(1, 3, CellConstraints.DEFAULT, CellConstraints.TOP));
		final JScrollPane scrollNorsk = new JScrollPane();
		pnlTekster.add(scrollNorsk, cc.xy(3, 3, CellConstraints.FILL, CellConstraints.FILL));
		final JTextArea areaNorsk = new JTextArea();
		txtNorsk = areaNorsk;
		scrollNorsk.setViewportView(areaNorsk);
		final JLabel lblEngelsk = new JLabel();
		lblEngelsk.setText("Engelsk");
		pnlTekster.add(lblEngelsk, cc.xy(1, 5, CellConstraints.DEFAULT, CellConstraints.TOP));
		final JScrollPane scrollEngelsk = new JScrollPane();
		pnlTekster.add(scrollEngelsk, cc.xy(3, 5, CellConstraints.FILL, CellConstraints.FILL));
		final JTextArea areaEngelsk = new JTextArea();
		txtEngelsk = areaEngelsk;
		scrollEngelsk.setViewportView(areaEngelsk);
		final JButton btnSettInn = new JButton();
		btnDoIt = btnSettInn;
		btnSettInn.setText("Sett inn");
		pnlTekster.add(btnSettInn, cc.xy(3, 7, CellConstraints.RIGHT, CellConstraints.DEFAULT));
		final SearchableCombo cmbID = new SearchableCombo();
		cmbTekstID = cmbID;
		pnlTekster.add(cmbID, cc.xy(3, 1));
	}

	/** @noinspection ALL */
	public JComponent $$$getRootComponent$$$() { return pnlMain; }
}
