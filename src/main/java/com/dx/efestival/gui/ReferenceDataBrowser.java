/*
 * Lists objects of one DataObject type in a table, with toolbar actions to add, remove, edit and
 * print them. Add and edit hand the shared editor to a ReferenceDataDialog, which saves through
 * the editor and then calls reload here. Table selection drives the editor: each settled selection
 * change is pushed into it with select, and the remove and edit buttons are enabled from that
 * selection. The editor's change listener is set to this browser at construction, and each dialog
 * replaces it with itself when opened. Reloading and deleting run on threads of their own, off the
 * thread that fired the action.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXToolbar;
import com.dx.gui.StripedScrollPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterException;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

public class ReferenceDataBrowser <T extends DataObject> extends JPanel implements ListSelectionListener, ChangeListener {

	/**
	 * Type returned by getClazz, which each dialog passes to the editor so that saving with
	 * nothing selected can create a new instance.
	 */
	private Class<T> clazz;
	private ReferenceDataEditor<T> editor;
	
	protected StandardDataobjectTableModel<T> model;
	protected StandardDataobjectTable<T> table;
	private RemoveAction removeAction;
	private EditAction editAction;
	private PrintAction printAction;
	protected DXToolbar toolbar;
	
	public ReferenceDataBrowser(Class<T> clazz, ReferenceDataEditor<T> editor, StandardDataobjectTableModel<T> model) {
		this.clazz = clazz;
		this.editor = editor;
		this.model = model;
		table = new StandardDataobjectTable<T>(model);
		// A double left click opens the edit dialog for the selected row, the same as EditAction;
		// with no selected row the click does nothing.
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if(SwingUtilities.isLeftMouseButton(e) && e.getClickCount() > 1) {
					T object = table.getSelectedObject();
					if(object != null) {
						ReferenceDataBrowser.this.editor.select(table.getSelectedObject());
						new ReferenceDataDialog(ReferenceDataBrowser.this, ReferenceDataBrowser.this.editor);
					}
				}
			};
		});
		
		setLayout(new BorderLayout());
		StripedScrollPane scrollPane = new StripedScrollPane(table);
		scrollPane.setPreferredSize(new Dimension(200, -1));
		add(scrollPane, BorderLayout.CENTER);
		
		toolbar = new DXToolbar();
		add(toolbar, BorderLayout.NORTH);
		
		table.getSelectionModel().addListSelectionListener(this);
		
		toolbar.add(new AddAction());
		
		removeAction = new RemoveAction();
		editAction = new EditAction();
		toolbar.add(removeAction);
		toolbar.add(editAction);
		// Edit starts disabled, as remove does in its own constructor, because nothing is selected
		// yet.
		editAction.setEnabled(false);
		printAction = new PrintAction();
		toolbar.add(printAction);
		
		editor.setChangeListener(this);
	}
	
	/**
	 * Confirmation text shown by RemoveAction; subclasses may override it.
	 */
	protected String getDeleteText() {
		return "Vil du virkelig slette?";
	}
	
	public void setRenderer(TableCellRenderer renderer) {
		table.setRenderer(renderer);
	}
	
	/**
	 * Hook called by doSelect with the selected view row; returning false keeps the remove button
	 * disabled for that row.
	 */
	public boolean canDelete(int row) {
		return true;
	}
	
	public void addAction(Action action) {
		toolbar.add(action);
	}
	
	/**
	 * Intermediate events fire while a selection is still being dragged; skipping them updates the
	 * editor once per settled selection.
	 */
	public void valueChanged(ListSelectionEvent e) {
		if(!e.getValueIsAdjusting())
			doSelect();
	}
	
	public List<Action> getActions() {
		return null;
	}
	
	private void doSelect() {
		// The selection, possibly null, goes into the editor and both buttons are recomputed. For
		// example, a selected row for which canDelete returns false enables edit but not remove.
		editor.select(table.getSelectedObject());
		removeAction.setEnabled(table.getSelectedObject() != null && canDelete(table.getSelectedRow()));
		editAction.setEnabled(table.getSelectedObject() != null);
	}

	public void change(Change change) {
		
	}
	
	/**
	 * True only while the editor holds an object and at least one of its registered Change items
	 * reports a change; an editor with no object never counts.
	 */
	public boolean shouldChange() {
		return editor.getObject() != null && editor.isChanged();
	}
	
	public void save() throws DatabaseException {
		editor.save();
	}
	
	public String getSaveDescription() {
		return editor.getDescription();
	}
	
	public Class<T> getClazz() {
		return clazz;
	}

	public void reload() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The model reload runs on a new thread, and a DatabaseException from it is
					// shown as an error.
					DatabaseWatcher.getInstance().reload(model);
				} catch (DatabaseException e) {
					GuiUtil.showError(e);
				}
			}
		}).start();
	}
	
	private class AddAction extends GenericAction {

		public AddAction() {
			super("Ny", "Legg til ny", ImageLoader.loadImageIcon("dx", "add.png"));
		}

		public void actionPerformed(ActionEvent e) {
			// Selecting null clears the form and the editor's object, so the dialog labels its
			// button for creation and save builds a new object.
			editor.select(null);
			new ReferenceDataDialog(ReferenceDataBrowser.this, editor);
		}
		
	}
	
	private class EditAction extends GenericAction {

		public EditAction() {
			super("Rediger", "Rediger", ImageLoader.loadImageIcon("dx", "prefs16.png"));
		}

		public void actionPerformed(ActionEvent e) {
			editor.select(table.getSelectedObject());
			new ReferenceDataDialog(ReferenceDataBrowser.this, editor);
		}
		
	}

	private class RemoveAction extends GenericAction {

		public RemoveAction() {
			super("Fjern", "Fjern", ImageLoader.loadImageIcon("dx", "remove.png"));
			setEnabled(false);
		}
		public void actionPerformed(ActionEvent e) {
			// Asks for confirmation first; only on Yes does the delete start, on a new thread,
			// with a loading page shown while it runs.
			if(JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), getDeleteText(), 
					"Slette?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				new Thread(new Runnable() {
					public void run() {
						try {
							LoadingPage.getInstance().showLoading("Sletter");
							// The selected object is read inside the thread. It is deleted in the
							// database first, then removed from the table and reported to the
							// model, so a failed delete leaves the table and model unchanged.
							T object = table.getSelectedObject();
							object.delete();
							table.remove(object);
							model.deleted(object);
						} catch (DatabaseException e) {
							MainFrame.showError(e);
						} finally {
							// Runs on every path, so the loading page closes after an error as
							// well.
							LoadingPage.getInstance().dispose();
						}
					}
				}).start();
			}
		}
	}
	private class PrintAction extends GenericAction {

		public PrintAction() {
			super("Skriv ut", "Skriv ut liste", ImageLoader.loadImageIcon("dx", "print.png"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				// Scales the table to the page width, with a header that carries the page number
				// and a fixed footer, and shows the print dialog first. It passes no attribute
				// set, and false for interactive means no progress dialog appears while printing.
				table.print(JTable.PrintMode.FIT_WIDTH, new MessageFormat(
						"Side {0}"), new MessageFormat("Dialog eXe"), true,
						null, false);
			} catch (PrinterException e1) {
				GuiUtil.showError(e1);
			}
		}
	}

}
