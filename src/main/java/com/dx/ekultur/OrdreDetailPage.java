/*
 * Edits the name, from and to dates and note of a single Ordre in a Swing form. select copies the
 * order's values into the fields and then resets change tracking, so a freshly shown order counts
 * as unchanged. saveValues copies the field values back onto that same order object. Each of the
 * four fields is wrapped in a Change tracker that is given this page as its listener, and change
 * passes any edit on to the registered listeners. changed takes an update from outside only while
 * there are no unsaved edits.
 */
package com.dx.ekultur;

import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.efestival.gui.DetailPage;
import com.dx.efestival.gui.EfestivalWindow;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.DateField;
import com.dx.gui.DateFieldChange;
import com.dx.gui.TxtChange;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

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

public class OrdreDetailPage implements DetailPage<Ordre>, ChangeListener {
	private JPanel main;
	private JTextField txtName;
	private DateField dfFrom;
	private DateField dfTo;
	private JTextArea txtNote;
	
	/**
	 * The order last passed to select; saveValues writes into it, so select with a non-null order
	 * has to come before saving.
	 */
	private Ordre ordre;
	
	/**
	 * One tracker per editable field; isChanged and clearChanges both walk exactly these four.
	 */
	private ArrayList<Change> changes;
	private ArrayList<ChangeListener> listeners;

	public OrdreDetailPage() {
		// Creates the components and assigns txtName, dfFrom, dfTo and txtNote; it must run before
		// the trackers below are built, since they wrap those fields.
		$$$setupUI$$$();
		
		changes = new ArrayList<Change>();
		listeners = new ArrayList<ChangeListener>();
		
		changes.add(new TxtChange(txtName, this));
		changes.add(new TxtChange(txtNote, this));
		changes.add(new DateFieldChange(dfFrom, this));
		changes.add(new DateFieldChange(dfTo, this));
	}
	
	/**
	 * Both validation hooks accept every input; nothing on this page is checked before saving.
	 */
	public boolean validate() throws DatabaseException {
		return true;
	}

	public boolean validateValues() throws DatabaseException {
		return true;
	}

	public String getName() {
		return "Detaljer";
	}

	public JComponent getComponent() {
		return main;
	}

	public void select(Ordre ordre) {
		this.ordre = ordre;
		
		// A null order blanks every field, so no values from the previous selection stay visible.
		if(ordre != null) {
			txtName.setText(ordre.getName());
			dfFrom.setDate(ordre.getFrom());
			dfTo.setDate(ordre.getTo());
			txtNote.setText(ordre.getNote());
		} else {
			txtName.setText("");
			dfFrom.setDate(null);
			dfTo.setDate(null);
			txtNote.setText("");
		}
		
		// Reset after the fields are filled, so the setText and setDate calls above are not
		// reported as user edits by isChanged.
		clearChanges();
	}

	/**
	 * Writes the current text and dates straight into the selected order object; nothing is stored
	 * in the database here.
	 */
	public void saveValues() throws DatabaseException {
		ordre.setName(txtName.getText());
		ordre.setFrom(dfFrom.getDate());
		ordre.setTo(dfTo.getDate());
		ordre.setNote(txtNote.getText());
	}

	public String getAdditionalInformation() {
		return null;
	}

	public void setEfestivalWindow(EfestivalWindow window) {	}

	/**
	 * True as soon as any one of the four trackers reports an edit.
	 */
	public boolean isChanged() {
		for(int i = 0; i < changes.size(); ++i) {
			Change change = changes.get(i);
			
			if(change.isChanged()) {
				return true;
			}
		}
		
		return false;
	}

	public void clearChanges() {
		for(int i = 0; i < changes.size(); ++i) {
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

	public void cleanup() {}

	/**
	 * An outside update refreshes the form only when the user has no pending edits; otherwise the
	 * edits stay and the new values are not shown.
	 */
	public void changed(Ordre object) {
		if(!isChanged()) {
			select(object);
		}
	}

	/**
	 * Passes this page as the argument, so listeners learn that the page changed but not which
	 * field.
	 */
	public void change(Change change) {
		for(int i =0; i < listeners.size(); ++i) {
			ChangeListener listener = listeners.get(i);
			listener.change(this);
		}
	}

	private void $$$setupUI$$$() {
		JPanel mainPanel = new JPanel();
		main = mainPanel;
		// Main panel: the details block in row 1, a 4dlu gap, then the note block in row 3, which
		// is the only row that grows.
		mainPanel.setLayout(new FormLayout("fill:d:grow", "center:d:noGrow,top:4dlu:noGrow,fill:max(d;4px):grow"));
		final JPanel detailsPanel = new JPanel();
		// Details grid: labels in column 1 and fields in column 3 after a 4dlu gap; name, from and
		// to sit in rows 1, 3 and 5, with gap rows between them.
		detailsPanel.setLayout(new FormLayout("fill:d:noGrow,left:4dlu:noGrow,fill:d:grow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
		mainPanel.add(detailsPanel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		detailsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Detaljer", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		final JLabel lblName = new JLabel();
		lblName.setText("Navn");
		detailsPanel.add(lblName, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JTextField nameField = new JTextField();
		txtName = nameField;
		nameField.setColumns(50);
		detailsPanel.add(nameField, new CellConstraints(3, 1, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblFrom = new JLabel();
		lblFrom.setText("Fra");
		detailsPanel.add(lblFrom, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final DateField fromField = new DateField();
		dfFrom = fromField;
		detailsPanel.add(fromField, new CellConstraints(3, 3, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblTo = new JLabel();
		lblTo.setText("Til");
		detailsPanel.add(lblTo, new CellConstraints(1, 5, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final DateField toField = new DateField();
		dfTo = toField;
		detailsPanel.add(toField, new CellConstraints(3, 5, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JPanel notePanel = new JPanel();
		notePanel.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
		mainPanel.add(notePanel, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		notePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Notat", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
		final JScrollPane noteScrollPane = new JScrollPane();
		notePanel.add(noteScrollPane, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		final JTextArea noteArea = new JTextArea();
		txtNote = noteArea;
		noteScrollPane.setViewportView(noteArea);
	}

	public JComponent $$$getRootComponent$$$() {
		return main;
	}

}
