/*
 * Lets the user pick an existing object from a table or create a new one, and reports the choice
 * to a SelectedListener. A CardLayout switches the centre from the table to the editor once a new
 * object has been created. Whether btnNy is enabled doubles as the mode flag. When it is disabled,
 * a new object exists and is being edited, so cancel deletes it and choose saves the editor before
 * reporting.
 */
package com.dx.efestival.gui;

import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.MainFrame;
import com.dx.gui.StripedScrollPane;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ReferenceDataSearchPanel <T extends DataObject> extends JPanel implements ListSelectionListener, ActionListener {

	private CardLayout cardLayout;
	private static final String TABLE = "table";
	private static final String EDITOR = "editor";
	
	private StandardDataobjectTable<T> table;
	private JButton btnHent;
	private JButton btnNy;
	private ReferenceDataEditor<T> editForm;
	private JPanel pnlMain;
	private JButton btnCancel;
	private Class<T> clazz;
	private SelectedListener<T> listener;
	private T selected;
	
	/**
	 * Leaves the listener null, so setListener must be called before any button is pressed.
	 */
	public ReferenceDataSearchPanel(Class<T> clazz, ReferenceDataEditor<T> editForm, StandardDataobjectTableModel<T> model) {
		this(clazz, null, editForm, model);
	}
	
	public ReferenceDataSearchPanel(Class<T> clazz, SelectedListener<T> listener, ReferenceDataEditor<T> editForm, StandardDataobjectTableModel<T> model) {
		this.clazz = clazz;
		this.listener = listener;
		this.editForm = editForm;
		
		this.table = new StandardDataobjectTable<T>(model);
		
		setLayout(new BorderLayout());
		
		this.cardLayout = new CardLayout();
		JPanel pnlMain = new JPanel(cardLayout);
	
		table.getSelectionModel().addListSelectionListener(this);
		
		this.pnlMain = pnlMain;
		this.pnlMain.add(new StripedScrollPane(table), TABLE);
		pnlMain.add(editForm, EDITOR);
		
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		this.btnHent = new JButton("Velg");
		this.btnNy = new JButton("Ny");
		btnCancel = new JButton("Avbryt");
		
		pnlButtons.add(btnHent);
		pnlButtons.add(btnNy);
		btnHent.addActionListener(this);
		btnCancel.addActionListener(this);
		btnNy.addActionListener(this);
		
		// Choosing stays disabled until a row is selected or a new object is created.
		btnHent.setEnabled(false);
		
		pnlButtons.add(btnHent);
		pnlButtons.add(btnNy);
		pnlButtons.add(btnCancel);
		
		add(pnlMain, BorderLayout.CENTER);
		add(pnlButtons, BorderLayout.SOUTH);
	}

	public void setListener(SelectedListener<T> listener) {
		this.listener = listener;
	}

	public void valueChanged(ListSelectionEvent e) {
		if(!e.getValueIsAdjusting()) {
			selected = table.getSelectedObject();
			btnHent.setEnabled(selected != null);
		}
	}

	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == btnNy) {
			// ny genstand
			btnNy.setEnabled(false);
			btnCancel.setEnabled(false);
			new Thread(new Runnable() {
				public void run() {
					try {
						// The object is created through DataObject with a single false argument;
						// the cancel branch deletes it again.
						selected = DataObject.create(clazz, new Object[] {false});
						table.add(selected);
						editForm.select(selected);
						cardLayout.show(pnlMain, EDITOR);
						// The button is enabled directly, because the new object is never selected
						// in the table and no selection event will enable it.
						btnHent.setEnabled(true);
					} catch (DatabaseException e) {
						// Re-enabled only on failure; on success it stays disabled to mark that a
						// new object is being edited.
						btnNy.setEnabled(true);
						MainFrame.showError(e);
					} finally {
						btnCancel.setEnabled(true);
					}
				}
			}).start();
		}
		else if(e.getSource() == btnCancel) {
			// The listener hears null before the deletion starts, so a dialog waiting on it closes
			// without waiting for the delete.
			listener.objectSelected(null);
			if(!btnNy.isEnabled()) {
				new Thread(new Runnable() {
					public void run() {
						try {
							selected.delete();
						} catch (DatabaseException e) {
							MainFrame.showError(e);
						}
					}
				}).start();
			}
		}
		else {
			// Enabled means no new object was created, so the table selection is reported as it
			// is.
			if(btnNy.isEnabled()) {
				listener.objectSelected(selected);
			}
			else {
				new Thread(new Runnable() {
					public void run() {
						try {
							// The form is saved into the new object, and the listener is called
							// only if saving succeeds; on error it is not notified, so the choice
							// is not reported.
							editForm.save();
							listener.objectSelected(selected);
						} catch (DatabaseException e) {
							MainFrame.showError(e);
						}
					}
				}).start();
			}
		}
	}
	

	

}
