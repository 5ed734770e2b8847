/*
 * Editable combo box that keeps the editor text and the model selection apart. Edits to the
 * document schedule typed, which opens the popup and marks the first row starting with the text as
 * proposal. actionPerformed, on Enter or when the editor is left, turns the text into a selection.
 * setText and configureEditor raise adjusting, so text the code writes starts no search. The
 * constructor's action listener turns each change of the resolved item into a ListSelectionEvent
 * for the listeners added with addListSelectionListener.
 */
package com.dx.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.accessibility.Accessible;
import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.plaf.basic.ComboPopup;

/**
 * Editable combo box with type-ahead. Typing opens the list and marks the first row that starts
 * with the text; Enter picks it. Free text that names no row is kept in the editor (getText) and
 * the selected item is then null, so getSelectedItem only ever returns rows of the model.
 */
public class SearchableCombo extends JComboBox {
	private static final KeyStroke ENTER = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
	/**
	 * True while the code itself writes the editor text; typed ignores document events then.
	 */
	private boolean adjusting;
	/**
	 * The item last reported to list selection listeners, so repeated actions with the same item
	 * notify nobody.
	 */
	private Object lastSelected;
	/** The row the list marked for the typed text. */
	private Object proposal;

	public SearchableCombo() {
		setEditor(new BasicComboBoxEditor());
		setEditable(true);
		getTextField().getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				typed();
			}

			public void removeUpdate(DocumentEvent e) {
				typed();
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Object selected = getSelectedItem();
				// Only a change of the resolved item, including a change to or from null, is
				// reported; for null the event's index is -1.
				if (selected == null ? lastSelected != null : !selected.equals(lastSelected)) {
					lastSelected = selected;
					int index = indexOf(selected);
					ListSelectionEvent event = new ListSelectionEvent(SearchableCombo.this, index, index, false);
					for (ListSelectionListener l : listenerList.getListeners(ListSelectionListener.class)) {
						l.valueChanged(event);
					}
				}
			}
		});
	}

	public JTextField getTextField() {
		return (JTextField) getEditor().getEditorComponent();
	}

	public String getText() {
		return getTextField().getText();
	}

	public void setText(String text) {
		// Clearing proposal makes a following Enter resolve the text by its name and not by an
		// earlier prefix match.
		proposal = null;
		adjusting = true;
		try {
			getTextField().setText(text == null ? "" : text);
		} finally {
			adjusting = false;
		}
	}

	public void clearEditor() {
		setText("");
	}

	/**
	 * With false, Enter in the editor is left to the window (its default button); the typed text
	 * is still matched by getSelectedItem.
	 */
	public void setProcessEnter(boolean processEnter) {
		if (processEnter) {
			// The "none" entry hides the Enter binding the field inherits, so the key goes on to
			// ancestor bindings such as the default button. Removing the entry restores the
			// inherited binding.
			getTextField().getInputMap().remove(ENTER);
		} else {
			getTextField().getInputMap().put(ENTER, "none");
		}
	}

	public void addListSelectionListener(ListSelectionListener l) {
		listenerList.add(ListSelectionListener.class, l);
	}

	/**
	 * The chosen row while the editor still shows it, otherwise the row named by the typed text
	 * (ignoring case), otherwise null.
	 */
	public Object getSelectedItem() {
		Object selected = dataModel.getSelectedItem();
		// The model's selection counts only while it is still a row of the model and the editor
		// shows exactly its text. Once the user edits the text, matching by name takes over.
		if (selected != null && indexOf(selected) >= 0 && selected.toString().equals(getText())) {
			return selected;
		}
		String text = getText().trim();
		// Empty or blank text never matches, so it yields null.
		for (int i = 0; text.length() > 0 && i < dataModel.getSize(); i++) {
			Object row = dataModel.getElementAt(i);
			if (row != null && text.equalsIgnoreCase(row.toString().trim())) {
				return row;
			}
		}
		return null;
	}

	/**
	 * The editor shows the chosen row; an empty selection leaves the typed text alone.
	 */
	public void configureEditor(ComboBoxEditor editor, Object item) {
		// The item argument is replaced by the model's selection. Null, or a value not in the
		// model, leaves the editor text untouched, which keeps free text.
		item = dataModel.getSelectedItem();
		if (item != null && indexOf(item) >= 0) {
			proposal = null;
			adjusting = true;
			try {
				super.configureEditor(editor, item);
			} finally {
				adjusting = false;
			}
		}
	}

	/**
	 * Enter in the editor takes the row the list marked for the typed text; Enter or leaving the
	 * editor otherwise takes the row the text names, or keeps the text as free text with nothing
	 * selected.
	 */
	public void actionPerformed(ActionEvent e) {
		// Events that do not come from the editor get JComboBox's normal handling.
		if (e.getSource() != getEditor() && e.getSource() != getTextField()) {
			super.actionPerformed(e);
			return;
		}
		Object item = getSelectedItem();
		// Only Enter from the text field uses the proposal, and only while the proposal still
		// starts with the text, because typed runs later and the proposal can lag behind. Example:
		// typing "os" marks "Oslo", and Enter selects Oslo even though "os" names no row.
		if (e.getSource() == getTextField() && proposal != null && proposal.toString().toLowerCase().startsWith(getText().toLowerCase())) {
			item = proposal;
		}
		setPopupVisible(false);
		// setSelectedItem fires the action event that the constructor's listener turns into a
		// notification. With null the selection is cleared and the free text stays in the editor.
		setSelectedItem(item);
	}

	private void typed() {
		if (adjusting) {
			return;
		}
		// Deferred so the document is no longer being changed when the popup opens and the text is
		// read. The focus and showing checks then skip text that was set while the field was not
		// in use.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				String text = getText().toLowerCase();
				proposal = null;
				if (!getTextField().isFocusOwner() || !isShowing() || text.length() == 0) {
					return;
				}
				setPopupVisible(true);
				JList list = getPopupList();
				// The first row that starts with the text, ignoring case, wins; the loop ends as
				// soon as proposal is set.
				for (int i = 0; i < dataModel.getSize() && proposal == null; i++) {
					Object row = dataModel.getElementAt(i);
					if (row != null && row.toString().toLowerCase().startsWith(text)) {
						proposal = row;
						if (list != null) {
							list.setSelectedIndex(i);
							list.ensureIndexIsVisible(i);
						}
					}
				}
				// With no match, the list shows no row as chosen.
				if (proposal == null && list != null) {
					list.clearSelection();
				}
			}
		});
	}

	private int indexOf(Object object) {
		for (int i = 0; i < dataModel.getSize(); i++) {
			// Compares with equals, so null is never found.
			if (object != null && object.equals(dataModel.getElementAt(i))) {
				return i;
			}
		}
		return -1;
	}

	private JList getPopupList() {
		// When the UI's first accessible child is not a ComboPopup, this returns null, and typed
		// then sets proposal without marking a row.
		Accessible popup = getUI().getAccessibleChild(this, 0);
		return popup instanceof ComboPopup ? ((ComboPopup) popup).getList() : null;
	}
}
