/*
 * Detail page for one TransportActivity. select fills the fields from a task, or blanks and
 * disables them for null, and marks them unchanged; saveValues copies them back for the window to
 * save. Each field is wrapped in a Change that calls change here on every edit, and change tells
 * the registered ChangeListeners, passing this pane as the source. isChanged is true while any
 * field differs from what select loaded. objectChanged and objectDeleted keep the pane in step
 * with edits made elsewhere, and reload only when no local edits would be lost.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.efestival.model.TransportActivity;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.DateTimeField2;
import com.dx.gui.DateTimeFieldChange;
import com.dx.gui.FromToDateTimeFieldHandler;
import com.dx.gui.NumberTextField;
import com.dx.gui.TxtChange;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * "Detaljer" of a transport task: name, from and to, when, passengers, luggage and description.
 * The window saves the task after saveValues has copied the fields into it.
 */
public class TransportDetailPane extends JPanel implements DetailPage<TransportActivity>, ChangeListener {
	private final JTextField txtName = new JTextField();
	private final JTextField txtFrom = new JTextField();
	private final JTextField txtTo = new JTextField();
	private final DateTimeField2 dfStart = new DateTimeField2();
	private final DateTimeField2 dfEnd = new DateTimeField2();
	private final NumberTextField txtPassengers = new NumberTextField(NumberTextField.INTEGER);
	private final NumberTextField txtGoods = new NumberTextField(NumberTextField.INTEGER);
	private final JTextArea txtDescription = new JTextArea();
	/**
	 * select pauses this with stopHandling while both dates are set, then calls reset and
	 * startHandling; cleanup releases it.
	 */
	private final FromToDateTimeFieldHandler timeHandler = new FromToDateTimeFieldHandler(dfStart, dfEnd);
	/**
	 * One Change per field; isChanged and clearChanges loop over this list.
	 */
	private final List<Change> changes = new ArrayList<Change>();
	private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();
	/**
	 * Null while no task is shown; saveValues writes straight into this reference, so a task must
	 * be selected first.
	 */
	private TransportActivity transport;

	public TransportDetailPane() {
		super(new BorderLayout(4, 4));
		setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		JPanel fields = new JPanel(new GridLayout(0, 4, 4, 4));
		fields.add(new JLabel("Navn"));
		fields.add(txtName);
		fields.add(new JLabel("Passasjerer"));
		fields.add(txtPassengers);
		fields.add(new JLabel("Fra"));
		fields.add(txtFrom);
		fields.add(new JLabel("Til"));
		fields.add(txtTo);
		fields.add(new JLabel("Avreise"));
		fields.add(dfStart);
		fields.add(new JLabel("Ankomst"));
		fields.add(dfEnd);
		fields.add(new JLabel("Kolli"));
		fields.add(txtGoods);
		add(fields, BorderLayout.NORTH);
		GuiUtil.configureLineWrap(txtDescription);
		JScrollPane description = new JScrollPane(txtDescription);
		description.setBorder(BorderFactory.createTitledBorder("Beskrivelse"));
		add(description, BorderLayout.CENTER);
		changes.add(new TxtChange(txtName, this));
		changes.add(new TxtChange(txtFrom, this));
		changes.add(new TxtChange(txtTo, this));
		changes.add(new DateTimeFieldChange(dfStart, this));
		changes.add(new DateTimeFieldChange(dfEnd, this));
		changes.add(new TxtChange(txtPassengers, this));
		changes.add(new TxtChange(txtGoods, this));
		changes.add(new TxtChange(txtDescription, this));
	}

	public void select(TransportActivity object) {
		transport = object;
		timeHandler.stopHandling();
		txtName.setText(object != null ? object.getNavn() : "");
		txtFrom.setText(object != null ? object.getFromLocation() : "");
		txtTo.setText(object != null ? object.getToLocation() : "");
		dfStart.setDate(object != null ? object.getTidFra() : null);
		dfEnd.setDate(object != null ? object.getTidTil() : null);
		txtPassengers.setValue(object != null ? object.getPassengers() : null);
		txtGoods.setValue(object != null ? object.getGoods() : null);
		txtDescription.setText(object != null ? object.getBeskrivelse() : "");
		timeHandler.reset();
		timeHandler.startHandling();
		// With a null task every field is disabled, so nothing can be typed into the empty form.
		GuiUtil.setEnabled(this, object != null);
		// Cleared last so the values just loaded become the baseline, and isChanged is false right
		// after select.
		clearChanges();
	}

	public void saveValues() throws DatabaseException {
		transport.setNavn(txtName.getText());
		transport.setFromLocation(txtFrom.getText());
		transport.setToLocation(txtTo.getText());
		transport.setTidFra(dfStart.getDate());
		transport.setTidTil(dfEnd.getDate());
		// Empty counts are stored as 0, not null.
		transport.setPassengers(txtPassengers.getValue() != null ? txtPassengers.getValue().intValue() : 0);
		transport.setGoods(txtGoods.getValue() != null ? txtGoods.getValue().intValue() : 0);
		transport.setBeskrivelse(txtDescription.getText());
	}

	/** Another view changed the shown task: show its new values unless they are being edited. */
	public void objectChanged(DataObject object) {
		// A task with unsaved edits here is left alone so the user's typing is not overwritten;
		// equals decides whether the changed object is the one shown.
		if (object.equals(transport) && !isChanged()) {
			select(transport);
		}
	}

	public void objectDeleted(DataObject object) {
		if (object.equals(transport)) {
			// When the shown task is deleted, the pane becomes empty and disabled.
			select(null);
		}
	}

	public String getDescription() {
		// Follows the name field as typed rather than the saved name, and is null when no task is
		// shown.
		return transport != null ? txtName.getText() : null;
	}

	public void doRequestFocus() {
		txtName.requestFocusInWindow();
	}

	public boolean validateValues() throws DatabaseException {
		// Performs no checks, so every combination of field values is accepted.
		return true;
	}

	public String getName() {
		return "Detaljer";
	}

	public JComponent getComponent() {
		return this;
	}

	public String getAdditionalInformation() {
		return null;
	}

	public void setEfestivalWindow(EfestivalWindow efestivalWindow) {
	}

	public void cleanup() {
		timeHandler.cleanup();
	}

	/**
	 * Updates for the task type are handled the same way as generic object changes.
	 */
	public void changed(TransportActivity object) {
		objectChanged(object);
	}

	public boolean isChanged() {
		for (Change change : changes) {
			if (change.isChanged()) {
				return true;
			}
		}
		return false;
	}

	public void clearChanges() {
		for (Change change : changes) {
			change.clearChanges();
		}
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(listener);
	}

	public void change(Change change) {
		// Iterates over a copy, so a listener may add or remove listeners while being told;
		// listeners receive this pane, not the field's Change.
		for (ChangeListener listener : new ArrayList<ChangeListener>(listeners)) {
			listener.change(this);
		}
	}
}
