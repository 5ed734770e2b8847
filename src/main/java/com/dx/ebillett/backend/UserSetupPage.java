/*
 * A Swing settings page lists the current partner's users in a three-column table (active flag,
 * user name, authorization level) and lets the operator edit, add and remove them. Users are
 * loaded on a worker thread when the page is selected before any load has succeeded, and the rows
 * are appended on the event thread. Cell edits do not touch the User objects; UserModel stores
 * them in a ChangeEntry per user and relays those entries' change events to its own listeners.
 * save ends any open edit, then writes each changed entry into its User and creates or saves it.
 * Removal drops unsaved rows locally; for stored users it checks sold tickets on a worker thread
 * and then either deletes the user or offers to deactivate them.
 */
package com.dx.ebillett.backend;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.AuthorisationLevels;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.LoadingDialog;
import com.dx.ebillett.models.User;
import com.dx.gui.AbstractChange;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXTable;
import com.dx.gui.LineBorder;
import com.dx.gui.StripedScrollPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

public class UserSetupPage extends BasicInfoPage {
	
	private ArrayList<Action> actions = new ArrayList<Action>();
	private UserModel model = new UserModel();
	/**
	 * Selecting a cell, by click or arrow key, immediately starts editing it and focuses the
	 * editor component. editCellAt returns false on the logged-in user's row because
	 * isCellEditable refuses it, so focus is not moved there.
	 */
	private DXTable table = new DXTable(model) {
			@Override
			public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
				super.changeSelection(rowIndex, columnIndex, toggle, extend);
				if (editCellAt(rowIndex, columnIndex)) {
					getEditorComponent().requestFocusInWindow();
				}
			}
	};
	/**
	 * Held in a field so that save can stop an edit in progress and RemoveAction can cancel one.
	 */
	private Editor editor; // used in remove action
	
	public UserSetupPage(BasicInfoBrowser browser) {
		super(browser);
		setLayout(new BorderLayout());
		// Column 0 is the narrow active checkbox; columns 1 and 2 take the name and the level
		// text.
		table.configureColumn(0, "", 20);
		table.configureColumn(1, "Brukernavn", 200);
		table.configureColumn(2, "Tilgangsnivå", 100);
		table.setRenderer(new Renderer());
		editor = new Editor();
		table.setEditor(editor);
		add(new StripedScrollPane(table), BorderLayout.CENTER);
		
		// notes
		JEditorPane info = new JEditorPane();
		// Not opaque, so the page background shows behind the HTML access-level notes.
		info.setOpaque(false);
		info.setContentType("text/html");
		StringBuffer buf = new StringBuffer("<html><body><table>");
		buf.append("<tr><td><b>Admin</b></td><td><b>Luke</b></td><td><b>Ekstern</b></td></tr>");
		buf.append("<tr><td valign=\"top\">Alle rapporter.<br>Registrere/endre arrangement.<br>Selge alle kategorier.</td>");
		buf.append("<td valign=\"top\">Oppgjørsrapport.<br>Slippe inn.<br>Selge kategorier opp til 'Luke'.</td>");
		buf.append("<td valign=\"top\">Oppgjørsrapport.<br>Bare selge kategorier med tilgangsnivå 'Ekstern'.</td></tr>");
		buf.append("</table></body></html>");
		info.setText(buf.toString());
		info.setBorder(new LineBorder(true, false, false, false));
		add(info, BorderLayout.SOUTH);
		
		// Hands the model, as a Change, to the page's addChange; the model forwards every
		// ChangeEntry event to its listeners through fireChange.
		addChange(model);
		// getActions returns the actions in this order.
		actions.add(new AddAction());
		actions.add(new RemoveAction());
		actions.add(new ChangePasswordAction());
	}
	
	public String getName() {
		return "Brukerer";
	}
	
	public String getDescription() {
		return "Håndtere brukere";
	}
	
	public List<Action> getActions() {
		return actions;
	}
	
	/**
	 * An open edit is stopped first so that the value still in the editor goes through setValueAt
	 * into a ChangeEntry; otherwise model.save would not see it.
	 */
	public void save() throws Exception {
		if (table.getEditingRow() >= 0) {
			editor.stopCellEditing();
		}
		model.save();
	}
	
	/**
	 * Loading runs off the event thread behind a LoadingDialog. Because initialized is set only
	 * after the query succeeds, a failed load is tried again on the next select.
	 */
	public void select() {
		if (!model.initialized) {
			new Thread(new Runnable() {
				public void run() {
					LoadingDialog dialog = new LoadingDialog("Laster brukere");
					try {
						model.loadData();
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					} finally {
						dialog.dispose();
					}
				}
			}).start();
		}
	}
	
	/**
	 * data holds the rows in display order. changes holds pending edits keyed by User, and a row
	 * without an entry shows the user's stored values. The model subscribes to each entry it
	 * creates and unsubscribes when it drops one.
	 */
	private class UserModel extends AbstractTableModel implements ChangeListener, Change {
		private ArrayList<User> data = new ArrayList<User>();
		private boolean initialized = false;
		private HashMap<User, ChangeEntry> changes = new HashMap<User, ChangeEntry>();
		private ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();
		
		public int getRowCount() {
			return data.size();
		}
		
		public int getColumnCount() {
			return 3;
		}
		
		public void cleanup() {}
		
		/**
		 * The first edit of a row creates its ChangeEntry lazily. The value types match
		 * Editor.getCellEditorValue: Boolean for column 0, any object's text for column 1, Integer
		 * for column 2.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			User user = data.get(rowIndex);
			ChangeEntry change = changes.get(user);
			if (change == null) {
				change = new ChangeEntry();
				change.addChangeListener(this);
				changes.put(user, change);
			}
			if (columnIndex == 0) {
				change.setActive((Boolean)aValue, user);
			} else if (columnIndex == 1) { 
				change.setName(aValue.toString(), user);
			} else {
				change.setAuthorization((Integer)aValue, user);
			}
		}
		
		/**
		 * A pending value wins per column only. For example, if the name was edited to "kasse2"
		 * but the level was not, column 1 shows "kasse2" and column 2 shows the stored level.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			User user = data.get(rowIndex);
			ChangeEntry changeEntry = changes.get(user);
			if (changeEntry != null) {
				if (columnIndex == 0 && changeEntry.active != null) return changeEntry.active;
				if (columnIndex == 1 && changeEntry.name != null) return changeEntry.name;
				if (columnIndex == 2 && changeEntry.authorization != null) return changeEntry.authorization;
			}

			if (columnIndex == 0) return user.isActive();
			else if (columnIndex == 1) return user.getBrukerNavn();
			else return user.getAuthorization();
		}
		
		private boolean isLoggedInUser(int row) {
			return isLoggedInUser(data.get(row));
		}
		
		/**
		 * Compares the user ID in the current access token with this row's user ID. It is used to
		 * stop the operator editing or removing their own account.
		 */
		private boolean isLoggedInUser(User user) {
			return Connection.getInstance().getAccessToken().getUserID() == user.getBrukerID();
		}
		
		/**
		 * Runs on the caller's thread, which is the worker started by select. The rows are
		 * appended on the event thread through invokeLater, so the table model is only changed
		 * there.
		 */
		public void loadData() throws DatabaseException {
			final List<User> users = DataObject.load(User.class, "select * from ixusers where p_id = ?", Connection.getInstance().getPartner().getPartnerID());
			initialized = true;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					data.addAll(users);
					fireTableRowsInserted(0, data.size() - 1);
				}
			});
		}
		
		/**
		 * Every column of every row is editable except on the logged-in user's row.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return !isLoggedInUser(rowIndex);
		}
		
		public void change(Change change) {
			fireChange();
		}
		
		private void fireChange() {
			for (int i = 0; i < listeners.size(); i++) {
				ChangeListener changeListener = listeners.get(i);
				changeListener.change(this);
			}
		}
		
		/**
		 * Returns true if any entry is new or still holds a pending value. Because the setters
		 * store null when a value equals the stored one, editing a field back to its original
		 * value counts as unchanged.
		 */
		public boolean isChanged() {
			Collection<ChangeEntry> entries = changes.values();
			for (Iterator<ChangeEntry> iterator = entries.iterator(); iterator.hasNext();) {
				ChangeEntry changeEntry = iterator.next();
				if (changeEntry.isChanged()) {
					return true;
				}
			}
			return false;
		}
		
		/**
		 * Unsubscribes from every entry and drops them all, so each row reverts to showing its
		 * User's own values.
		 */
		public void clearChanges() {
			Collection<ChangeEntry> entries = changes.values();
			for (Iterator<ChangeEntry> iterator = entries.iterator(); iterator.hasNext();) {
				ChangeEntry changeEntry = iterator.next();
				changeEntry.removeChangeListener(this);
			}
			changes.clear();
		}
		
		public void addChangeListener(ChangeListener listener) {
			listeners.add(listener);
		}
		
		public void removeChangeListener(ChangeListener listener) {
			listeners.remove(listener);
		}
		
		/**
		 * Each changed entry is copied into its User first. A new user is then created and a
		 * password panel is opened for it; an existing user is saved. Entries stay in the map
		 * afterwards. A DatabaseException ends the loop and leaves the users not yet reached
		 * unsaved.
		 */
		public void save() throws DatabaseException {
			Set<User> users = changes.keySet();
			for (Iterator<User> iterator = users.iterator(); iterator.hasNext();) {
				User user = iterator.next();
				ChangeEntry entry = changes.get(user);
				if (entry.isChanged()) {
					entry.update(user);
					if (entry.newUser) {
						user.create();
						new EditPasswordPanel(user).display();
					} else {
						user.save();
					}
				}
			}
		}
		
		/**
		 * Removes the row together with its pending entry, then fires the table and change events
		 * so both the view and the page's change tracking update.
		 */
		public void delete(int row) {
			User user = data.remove(row);
			ChangeEntry entry = changes.get(user);
			if (entry != null) {
				entry.removeChangeListener(this);
				changes.remove(user);
			}
			fireTableRowsDeleted(row, row);
			fireChange();
		}
		
		/**
		 * Appends a blank user whose entry is marked newUser, so isChanged is true before anything
		 * is typed. The rows-inserted event fires before editCellAt so the table already knows the
		 * new row when the name cell opens for editing.
		 */
		public void addNewUser(User user) {
			data.add(user);
			int row = data.size() - 1;
			fireTableRowsInserted(row, row);
			ChangeEntry changeEntry = new ChangeEntry();
			changeEntry.newUser = true;
			changeEntry.addChangeListener(this);
			changes.put(user, changeEntry);
			fireChange();
			table.getSelectionModel().setSelectionInterval(row, row);
			table.editCellAt(row, 1);
			table.getEditorComponent().requestFocusInWindow();
		}
		
		/**
		 * A row counts as new only while its entry exists with newUser set; such a user exists
		 * only in memory.
		 */
		public boolean isNewlyCreated(int row) {
			User user = data.get(row);
			ChangeEntry entry = changes.get(user);
			return entry != null && entry.newUser;
		}
	}
	
	/**
	 * Each field holds a pending value, with null meaning no change. The active field holds the
	 * checkbox value, which is compared with and written through the user's isActive and setActive.
	 */
	private class ChangeEntry extends AbstractChange {
		private String name = null;
		private Integer authorization = null;
		private Boolean active = null;
		/**
		 * While newUser is set, the setters keep every value even when it equals the blank User's
		 * value, so everything typed is written before create.
		 */
		private boolean newUser;
		
		public boolean isChanged() {
			return newUser || name != null || authorization != null || active != null;
		}
		
		public void clearChanges() {
			newUser = false;
			name = null;
			authorization = null;
			active = null;
		}
		
		public void setName(String name, User user) {
			// For an existing user with the stored name "ola", typing "ola" stores null and clears
			// the pending name; typing "ola2" stores "ola2".
			this.name = (!newUser && Util.equals(name, user.getBrukerNavn())) ? null : name;
			fireChange();
		}
		
		public void setActive(boolean active, User user) {
			this.active = (!newUser && active == user.isActive()) ? null : Boolean.valueOf(active);
			fireChange();
		}
		
		public void setAuthorization(int authorization, User user) {
			this.authorization = (!newUser && authorization == user.getAuthorization()) ? null : Integer.valueOf(authorization);
			fireChange();
		}
		
		/**
		 * Copies only the non-null pending fields, so fields that were never edited keep the
		 * User's values.
		 */
		public void update(User user) {
			if (name != null) {
				user.setBrukerNavn(name);
			}
			if (authorization != null) {
				user.setAuthorization(authorization);
			}
			if (active != null) {
				user.setActive(active);
			}
		}
	}
	
	private class Renderer extends DefaultTableCellRenderer {
		
		/**
		 * One checkbox instance serves every column-0 cell and is reconfigured on each call.
		 */
		private JCheckBox checkBox = new JCheckBox("", false);
		
		public Renderer() {
			checkBox.setOpaque(true);
			checkBox.setHorizontalAlignment(SwingConstants.CENTER);
		}
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// super runs first so the selection and stripe background is computed, and the
			// checkbox then copies that background.
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (column == 0) {
				checkBox.setSelected(((Boolean)value).booleanValue());
				checkBox.setBackground(getBackground());
				return checkBox;
			} else {
				setHorizontalAlignment(column == 1 ? SwingConstants.LEFT : SwingConstants.RIGHT);
				if (column == 2) {
					// The numeric level is shown as its AuthorisationLevels text, right-aligned.
					setText(AuthorisationLevels.getTextForLevel(((Integer)value).intValue()));
				}
				return this;
			}
		}
	}
	
	/**
	 * One editor serves all three columns. editingColumn records the column of the last
	 * getTableCellEditorComponent call, so getCellEditorValue reads the matching component.
	 */
	private class Editor implements TableCellEditor, ActionListener {
		
		private int editingColumn;
		private JComboBox comboBox = new JComboBox(AuthorisationLevels.getTexts());
		private JTextField txtField = new JTextField();
		private JCheckBox checkBox = new JCheckBox("", false);// active checkbox
		private ArrayList<CellEditorListener> listeners = new ArrayList<CellEditorListener>();
		
		public Editor() {
			// The combo box and the checkbox end the edit as soon as a choice is made. The text
			// field ends its edit through the table.
			comboBox.addActionListener(this);
			checkBox.setHorizontalAlignment(SwingConstants.CENTER);
			checkBox.addActionListener(this);
		}
		
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			editingColumn = column;
			if (column == 0) {
				checkBox.setSelected(((Boolean)value).booleanValue());
				return checkBox;
			} else if (column == 1) {
				txtField.setText(value != null ? value.toString() : "");
				// selectAll is deferred to a later event so it runs after the table has installed
				// and shown the field.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() { txtField.selectAll(); }
				});
				return txtField;
			} else { // assume column == 2
				// A null level opens the combo box on the text for level 9.
				String access = value == null ? AuthorisationLevels.getTextForLevel(9) :
					AuthorisationLevels.getTextForLevel(((Integer)value).intValue()); 
				comboBox.setSelectedItem(access);
				return comboBox;
			}
		}
		
		public Object getCellEditorValue() {
			if (editingColumn == 0) {
				return Boolean.valueOf(checkBox.isSelected());
			}
			if (editingColumn == 1) {
				return txtField.getText();
			}
			// Converts the selected level text back to its level number, which setValueAt casts to
			// Integer.
			return Integer.valueOf(AuthorisationLevels.getLevelForString(comboBox.getSelectedItem().toString()));
		}
		
		public boolean isCellEditable(EventObject event) {
			return true;
		}
		
		public boolean shouldSelectCell(EventObject event) {
			return true;
		}
		
		/**
		 * Always accepts the value. The listeners, normally the JTable, react to editingStopped by
		 * reading getCellEditorValue and passing it to setValueAt.
		 */
		public boolean stopCellEditing() {
			ChangeEvent event = new ChangeEvent(this);
			for (int i = 0; i < listeners.size(); i++) {
				CellEditorListener editorListener = listeners.get(i);
				editorListener.editingStopped(event);
			}
			return true;
		}
		
		/**
		 * Listeners get editingCanceled, so the editor's value is discarded without reaching the
		 * model.
		 */
		public void cancelCellEditing() {
			ChangeEvent event = new ChangeEvent(this);
			for (int i = 0; i < listeners.size(); i++) {
				CellEditorListener editorListener = listeners.get(i);
				editorListener.editingCanceled(event);
			}
		}
		
		public void addCellEditorListener(CellEditorListener listener) {
			listeners.add(listener);
		}
		
		public void removeCellEditorListener(CellEditorListener listener) {
			listeners.remove(listener);
		}
		
		public void actionPerformed(ActionEvent e) {
			stopCellEditing();
		}
	}
	
	private class ChangePasswordAction extends GenericAction implements ListSelectionListener {
		
		public ChangePasswordAction() {
			super("Passord", "Endre passord", ImageLoader.loadImageIcon("dx", "password.png"));
			setEnabled(false);
			table.getSelectionModel().addListSelectionListener(this);
		}
		
		public void actionPerformed(ActionEvent e) {
			// Opens the password panel for the user in the selected row; the action is enabled
			// only while a row is selected.
			new EditPasswordPanel(model.data.get(table.getSelectedRow())).display();
		}
		
		public void valueChanged(ListSelectionEvent e) {
			// Events marked as still adjusting, such as those during a mouse drag, are ignored
			// until the selection settles.
			if (!e.getValueIsAdjusting()) {
				setEnabled(table.getSelectedRow() >= 0);
			}
		}
	}
		
	public class RemoveAction extends GenericAction implements ListSelectionListener {
		
		public RemoveAction() {
			super("Fjern", "Fjern bruker", ImageLoader.loadImageIcon("dx", "remove.png"));
			setEnabled(false);
			table.getSelectionModel().addListSelectionListener(this);
		}
		
		public void actionPerformed(ActionEvent e) {
			// The edit is cancelled rather than stopped, so a half-finished value is not written
			// into a row that is about to be removed.
			if (table.getEditingRow() >= 0) {
				editor.cancelCellEditing();
			}
			if (model.isNewlyCreated(table.getSelectedRow())) {
				model.delete(table.getSelectedRow()); // no db interaction
			} else {
				// Row and user are captured here so the worker acts on them even if the selection
				// changes meanwhile.
				final int row = table.getSelectedRow();
				final User user = model.data.get(row);
				new Thread(new Runnable() {
					public void run() {
						LoadingDialog dialog = new LoadingDialog("Fjerner " + user.getBrukerNavn());
						try {
							// Runs the ticket count query for this user through Database.isEmpty;
							// only users for which it reports no result are deleted.
							if (!Database.isEmpty("select count(*) from ixshow_tickets where user_id = ?", user.getBrukerID())) {
								// A one-element array lets the event-thread dialog hand its answer
								// back to this worker. invokeAndWait blocks until the user has
								// answered.
								final int[] answer = new int[1];
								SwingUtilities.invokeAndWait(new Runnable() {
									public void run() {
										answer[0] = JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), user.getBrukerNavn() + " har solgt billetter og kan ikke slettes. Vil du inaktivere?", "Inaktivere?", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
									}
								});
								if (answer[0] == JOptionPane.YES_OPTION) {
									// Deactivation is saved straight to the database, bypassing
									// ChangeEntry, and the row is then repainted on the event
									// thread.
									user.setActive(false);
									user.save();
									SwingUtilities.invokeLater(new Runnable() {
										public void run() {
											model.fireTableRowsUpdated(row, row);
										}
									});
								}
							} else {
								// The row is removed from the model on the event thread only after
								// the database delete succeeds.
								user.delete();
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										model.delete(row);
									}
								});
							}
						} catch (Exception e) {
							// Any failure, including an interrupted invokeAndWait, is shown to the
							// user, and the dialog is still disposed.
							GuiUtil.showError(e);
						} finally {
							dialog.dispose();
						}
					}
				}).start();
			}
		}
		
		public void valueChanged(ListSelectionEvent e) {
			if (!e.getValueIsAdjusting()) {
				final int row = table.getSelectedRow();
				// Enabled only for a selected row that is not the logged-in user's own account.
				setEnabled(row >= 0 && !model.isLoggedInUser(row));
			}
		}
	}
	
	public class AddAction extends GenericAction {
		
		public AddAction() {
			super("Ny", "Legg til ny bruker", ImageLoader.loadImageIcon("dx", "add.png"));
		}
		
		public void actionPerformed(ActionEvent e) {
			// The new user exists only in the model until save creates it in the database.
			User user = new User();
			model.addNewUser(user);
		}
	}
}
