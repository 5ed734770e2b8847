/*
 * Provides an editable table of a partner's standard ticket categories, where each edit is held as
 * a pending change and written to the database only on save. CategoryTableModel keeps the rows in
 * display order and maps each category to a ChangeEntry whose non-null fields are the unsaved
 * edits; getValueAt shows a pending value over the stored one. The shared Editor writes keystrokes
 * and checkbox or combo choices straight into the model, and Renderer paints the same seven
 * columns. select loads the rows once on a background thread, save persists the entries and can
 * copy them to current and future shows, and every action works through the model.
 */
package com.dx.ebillett.backend;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Logger;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.AuthorisationLevels;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.LoadingDialog;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.admin.StandardCategory;
import com.dx.ebillett.models.Category;
import com.dx.gui.AbstractChange;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXTable;
import com.dx.gui.DocumentChangeAdapter;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.VerifyInputTextField;

import java.awt.BorderLayout;
import java.awt.Color;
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
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

public class StandardCategoryPage extends BasicInfoPage
{
	/**
	 * Mnemonic letters that canSave and isValidMnemonic reject; only the keys are checked, the
	 * values are never read here.
	 */
	private static HashMap<String, String> illegalMnemonics = new HashMap<String, String>();

	private StandardCategoryPage.CategoryTableModel model = new StandardCategoryPage.CategoryTableModel();
	/**
	 * Selecting any cell outside column 3, the checkbox column, also starts editing it and focuses
	 * the editor, so typing goes straight into the cell.
	 */
	private DXTable categoryTable =
		new DXTable(this.model)
		{
			@Override
			public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend)
			{
				super.changeSelection(rowIndex, columnIndex, toggle, extend);

				if (columnIndex != 3)
				{
					if (editCellAt(rowIndex, columnIndex))
					{
						getEditorComponent().requestFocusInWindow();
					}
				}
			}
		};

	private ArrayList<Action> actions = new ArrayList<>();
	/**
	 * Kept as a field so save and the actions can end an active edit before rows are saved, moved
	 * or removed.
	 */
	private StandardCategoryPage.Editor editor;

	static
	{
		illegalMnemonics.put("F", "Brukes som snarvei");
		illegalMnemonics.put("H", "Brukes som snarvei");
	}

	/**
	 * Creates a new instance of StandardCategoryPage
	 */
	public StandardCategoryPage()
	{
		this(null);
	}

	/**
	 * Creates a new instance of StandardCategoryPage
	 */
	protected StandardCategoryPage(BasicInfoBrowser browser)
	{
		super(browser);

		setLayout(new BorderLayout());
		add(new StripedScrollPane(this.categoryTable));

		// Column order here must match the indexes used by Editor, Renderer and
		// CategoryTableModel: 0 name, 1 mnemonic, 2 minimum, 3 not-on-web flag, 4 authorisation
		// level, 5 warning, 6 confirmation.
		this.categoryTable.configureColumn(0, "Navn", 120);
		this.categoryTable.configureColumn(1, "", 20);
		this.categoryTable.configureColumn(2, "Min", 40);
		this.categoryTable.configureColumn(3, "NOW", 45);
		this.categoryTable.configureColumn(4, "Auth", 50);
		this.categoryTable.configureColumn(5, "Info", 80);
		this.categoryTable.configureColumn(6, "Bekreftelse", 80);
		this.categoryTable.setDefaultRenderer(Object.class, new StandardCategoryPage.Renderer());
		this.editor = new StandardCategoryPage.Editor();
		this.categoryTable.setDefaultEditor(Object.class, this.editor);

		addChange(this.model);

		this.actions.add(new StandardCategoryPage.AddAction());
		this.actions.add(new StandardCategoryPage.RemoveAction());
		this.actions.add(new StandardCategoryPage.MoveUpAction());
		this.actions.add(new StandardCategoryPage.MoveDownAction());
		this.actions.add(new StandardCategoryPage.ExportAction());
	}

	public List<Action> getActions()
	{
		return actions;
	}

	public String getName()
	{
		return "Billettkategorier";
	}

	public String getDescription()
	{
		return "Standard billettkategorier";
	}

	public void save() throws Exception
	{
		// An active edit is ended first so the table leaves edit mode and commits a checkbox or
		// combo value through setValueAt; typed text is already in the model because the editor
		// writes every keystroke.
		if (categoryTable.getEditingRow() >= 0)
		{
			editor.stopCellEditing();
		}

		model.save();
	}

	public void select()
	{
		// Loads only once: initialized is set by setCategories, so a failed load leaves it false
		// and the next select tries again.
		if (!model.isInitialized())
		{
			// The query runs off the event thread; setCategories moves the rows back onto the
			// event thread itself.
			new Thread(new Runnable()
			{
				public void run()
				{
					LoadingDialog loadingDialog = new LoadingDialog("Laster kategorier");

					try
					{
						// Rows arrive in rank order for the current partner, which becomes the
						// initial display order.
						List<StandardCategory> categories =
							DataObject.load(StandardCategory.class, "select * from ixstd_prices where p_id = ? order by rank",
								new Object[] {
								        Long.valueOf(Connection.getInstance().getPartner().getPartnerID())});
						model.setCategories(categories);
					}
					catch (DatabaseException e)
					{
						GuiUtil.showError(e);
					}
					finally
					{
						// The dialog is closed after both success and failure.
						loadingDialog.dispose();
					}
				}
			}).start();
		}
	}

	public class AddAction extends GenericAction
	{
		public AddAction()
		{
			super("Ny", "Legg til ny kategori", ImageLoader.loadImageIcon("dx", "add.png"));
		}

		public void actionPerformed(ActionEvent e)
		{
			StandardCategory category = new StandardCategory();
			// The model marks the category as new, gives it the next rank and opens its name cell
			// for editing.
			model.addNewCategory(category);
		}
	}

	public class RemoveAction extends GenericAction implements ListSelectionListener
	{
		public RemoveAction()
		{
			super("Slett", "Fjern kategori", ImageLoader.loadImageIcon("dx", "remove.png"));
			setEnabled(false);
			categoryTable.getSelectionModel().addListSelectionListener(this);
		}

		public void actionPerformed(ActionEvent e)
		{
			// The listener below enables this action only while a row is selected, so row is not
			// -1 here.
			final int row = categoryTable.getSelectedRow();
			final StandardCategory category = model.getCategory(row);
			// Rows added since the last save are removed without asking; any other row needs a Yes
			// in the confirm dialog.
			boolean delete =
				(model.isNewlyCreated(row))
						|| (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(),
						    "ADVARSEL: Dersom denne kategorien er brukt på noen forestillinger vil den ikke kunne endres dersom du sletter. Dette kan ikke angres. Vil du fortsette?",
						    "Slette?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION);

			if (delete)
			{
				// Editing is ended before the row goes, so the editor's stored row index no longer
				// refers to it.
				if (categoryTable.getEditingRow() >= 0)
				{
					editor.stopCellEditing();
				}

				// The row and its pending changes leave the model at once, while the database
				// delete runs on a background thread behind the loading page.
				model.remove(row);

				new Thread(new Runnable()
				{
					public void run()
					{
						try
						{
							LoadingPage.getInstance().showLoading("Sletter");
							category.delete();
						}
						catch (DatabaseException e1)
						{
							GuiUtil.showError(e1);
						}
						finally
						{
							LoadingPage.getInstance().dispose();
						}
					}
				}).start();
			}
		}

		public void valueChanged(ListSelectionEvent e)
		{
			// Events during a drag are ignored; only the settled selection changes the enabled
			// state.
			if (!e.getValueIsAdjusting())
			{
				setEnabled(categoryTable.getSelectedRow() >= 0);
			}
		}
	}

	private class MoveUpAction extends GenericAction implements ListSelectionListener
	{
		public MoveUpAction()
		{
			super("Opp", "Flytt kategori opp", ImageLoader.loadImageIcon("dx", "sortDesc.png"));
			setEnabled(false);
			categoryTable.getSelectionModel().addListSelectionListener(this);
		}

		public void actionPerformed(ActionEvent e)
		{
			// Editing must end before the swap: the editor remembers a row index, and further
			// keystrokes would otherwise land on the category that moves into that row.
			editor.stopCellEditing();

			int row = categoryTable.getSelectedRow();
			model.moveUp(row);

			// Selection follows the moved category to its new row.
			if (row > 0)
			{
				categoryTable.getSelectionModel().setSelectionInterval(row - 1, row - 1);
			}
		}

		public void valueChanged(ListSelectionEvent e)
		{
			if (!e.getValueIsAdjusting())
			{
				int row = categoryTable.getSelectedRow();
				// Row 0 cannot move up, so enabling only for row > 0 keeps moveUp from reading
				// index -1.
				setEnabled(row > 0);
			}
		}
	}

	private class MoveDownAction extends GenericAction implements ListSelectionListener
	{
		public MoveDownAction()
		{
			super("Ned", "Flytt kategori ned", ImageLoader.loadImageIcon("dx", "sortAsc.png"));
			setEnabled(false);
			categoryTable.getSelectionModel().addListSelectionListener(this);
		}

		public void actionPerformed(ActionEvent e)
		{
			editor.stopCellEditing();

			int row = categoryTable.getSelectedRow();
			model.moveDown(row);

			// Selection follows the moved category down one row.
			if (row < (model.getRowCount() - 1))
			{
				categoryTable.getSelectionModel().setSelectionInterval(row + 1, row + 1);
			}
		}

		public void valueChanged(ListSelectionEvent e)
		{
			if (!e.getValueIsAdjusting())
			{
				int row = categoryTable.getSelectedRow();
				// The last row cannot move down, so moveDown never reads past the end of the list.
				setEnabled((row >= 0) && (row < (model.getRowCount() - 1)));
			}
		}
	}

	/**
	 * One editor instance serves every cell: getTableCellEditorComponent records the row and
	 * column, and getCellEditorValue and the document listener use them to choose the component
	 * and the target cell.
	 */
	private class Editor implements TableCellEditor, ActionListener
	{
		private ArrayList<CellEditorListener> listeners = new ArrayList<CellEditorListener>();

		private int editingRow;
		private int editingColumn;
		private JCheckBox chkNow = new JCheckBox();
		private JComboBox comboBox = new JComboBox(AuthorisationLevels.getTexts());
		private javax.swing.JTextField txtField =
			new VerifyInputTextField()
			{
				protected boolean willAccept(String text)
				{
					// Only the minimum column is restricted: the text must be empty or parse as an
					// int, so "12" is accepted, "1a" is refused, and a lone "-" is refused as well
					// because parseInt rejects it.
					if (editingColumn == 2)
					{
						if ((text != null) && (text.length() > 0))
						{
							try
							{
								Integer.parseInt(text);
							}
							catch (NumberFormatException e)
							{
								return false;
							}
						}
					}

					return true;
				}
			};

		/**
		 * Creates a new instance of Editor
		 */
		public Editor()
		{
			chkNow.setSelected(false);
			chkNow.setOpaque(false);
			chkNow.setHorizontalAlignment(SwingConstants.CENTER);
			txtField.setHorizontalAlignment(SwingConstants.RIGHT);

			// Each text change is written to the model at once, so the pending value exists even
			// if editing is never stopped; the ChangeEntry setters drop it again when it equals
			// the stored value.
			txtField.getDocument().addDocumentListener(new DocumentChangeAdapter()
			{
				public void documentChanged(DocumentEvent e)
				{
					model.setValueAt(getCellEditorValue(), editingRow, editingColumn);
				}
			});
			// A click on the checkbox or a combo choice ends editing straight away, which makes
			// the table commit the value through setValueAt.
			chkNow.addActionListener(this);
			comboBox.addActionListener(this);
		}

		/*
		 * (non-Javadoc)
		 * @see
		 * javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int,
		 * int)
		 */
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
			// Row and column must be set before setText below, because setText fires the document
			// listener, which writes to the model at editingRow and editingColumn.
			this.editingColumn = column;
			this.editingRow = row;

			switch (column)
			{
				case 0:
				case 1:
				case 2:
				case 5:
				case 6: // Text
				{
					// Name, warning and confirmation are left aligned; mnemonic and minimum are
					// right aligned.
					txtField.setHorizontalAlignment(column == 0 || column == 5 || column == 6
						? SwingConstants.LEFT : SwingConstants.RIGHT);
					txtField.setText(value != null ? value.toString() : "");

					// Select-all is deferred until the table has installed and focused the field,
					// so typing replaces the old text.
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							txtField.selectAll();
						}
					});

					return txtField;
				}
				case 3: // Checkbox
				{
					// Column 3 values from the model are Boolean, so the unboxing cast holds for
					// every row.
					chkNow.setSelected((Boolean) value);
					return chkNow;
				}
				case 4: // Authorization level
				default:
				{
					// The stored integer level is shown as its text in the combo;
					// getCellEditorValue turns the chosen text back into a level.
					comboBox.setSelectedItem(AuthorisationLevels.getTextForLevel(((Integer) value).intValue()));
					return comboBox;
				}
			}
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.CellEditor#getCellEditorValue()
		 */
		public Object getCellEditorValue()
		{
			switch (editingColumn)
			{
				case 0:
				case 1:
				case 5:
				case 6: // Text
				{
					return txtField.getText();
				}
				case 2: // Integer
				{
					// An empty minimum field means 0, which the renderer then shows as a blank
					// cell.
					return txtField.getText().length() > 0 ? Integer.valueOf(txtField.getText()) : 0;
				}
				case 3: // Boolean
				{
					return chkNow.isSelected();
				}
				case 4:
				{
					return AuthorisationLevels.getLevelForString(comboBox.getSelectedItem().toString());
				}
			}

			// Reached only when editingColumn is outside 0 to 6.
			return null;
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.CellEditor#isCellEditable(java.util.EventObject)
		 */
		public boolean isCellEditable(EventObject anEvent)
		{
			return true;
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.CellEditor#shouldSelectCell(java.util.EventObject)
		 */
		public boolean shouldSelectCell(EventObject anEvent)
		{
			return true;
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.CellEditor#stopCellEditing()
		 */
		public boolean stopCellEditing()
		{
			ChangeEvent event = new ChangeEvent(this);

			// An indexed loop is used because JTable removes itself as a listener inside
			// editingStopped; an iterator over the ArrayList would throw
			// ConcurrentModificationException.
			for (int i = 0; i < listeners.size(); i++)
			{
				CellEditorListener cellEditorListener = listeners.get(i);
				cellEditorListener.editingStopped(event);
			}

			// Nothing is validated here; input checks happen in willAccept while typing.
			return true;
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.CellEditor#cancelCellEditing()
		 */
		public void cancelCellEditing()
		{
			ChangeEvent event = new ChangeEvent(this);

			for (int i = 0; i < listeners.size(); i++)
			{
				CellEditorListener cellEditorListener = listeners.get(i);
				cellEditorListener.editingCanceled(event);
			}
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.CellEditor#addCellEditorListener(javax.swing.event.CellEditorListener)
		 */
		public void addCellEditorListener(CellEditorListener l)
		{
			listeners.add(l);
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.CellEditor#removeCellEditorListener(javax.swing.event.CellEditorListener)
		 */
		public void removeCellEditorListener(CellEditorListener l)
		{
			listeners.remove(l);
		}

		public void actionPerformed(ActionEvent e)
		{
			stopCellEditing();
		}
	}

	/**
	 * One label and one checkbox are reused for every cell, so each call resets the colour, text
	 * and alignment an earlier cell may have changed.
	 */
	private class Renderer extends DefaultTableCellRenderer
	{
		private JCheckBox chkNow = new JCheckBox("", false);

		/**
		 * Creates a new instance of Renderer
		 */
		public Renderer()
		{
			chkNow.setOpaque(false);
			chkNow.setHorizontalAlignment(SwingConstants.CENTER);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
		        int row, int column)
		{
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			// The checkbox is opaque only in its own column and takes the label's computed
			// background, so a selected row's highlight shows behind the flag.
			chkNow.setOpaque(column == 3);
			chkNow.setBackground(getBackground());

			// Clears the red colour an invalid mnemonic may have left on the shared label;
			// selected rows keep the selection colour.
			if (!isSelected)
			{
				setForeground(Color.black);
			}

			if (column == 3)
			{
				chkNow.setSelected(((Boolean) value).booleanValue());
				return chkNow;
			}
			else
			{
				if (column == 1 || column == 2 || column == 4)
				{
					if (column == 4)
					{
						setText(AuthorisationLevels.getTextForLevel(((Integer) value).intValue()));
					}

					// A minimum of 0 is displayed as blank.
					if (column == 2 && ((Integer) value).intValue() == 0)
					{
						setText("");
					}

					// A mnemonic that is reserved or used by another row is shown in red, by the
					// same rules canSave applies.
					if (column == 1 && !model.isValidMnemonic(row))
					{
						setForeground(Color.RED);
					}

					setHorizontalAlignment(RIGHT);
				}
				else
				{
					setHorizontalAlignment(LEFT);
				}

				return this;
			}
		}
	}

	/**
	 * Holds the pending edits for one category: each field is null while its value equals the
	 * stored one, so isChanged is true only while some edit still differs or the category is new.
	 */
	private class ChangeEntry extends AbstractChange
	{
		private Boolean now = null;
		private Integer min = null;
		private String mnemonic = null;
		private Integer auth = null;
		private Integer rank = null;
		private String name = null;
		/**
		 * True for categories added since the last clearChanges; the setters then keep every
		 * value, and CategoryTableModel.save calls create instead of save.
		 */
		private boolean newCategory;
		private String warning = null;
		private String confirmation = null;

		/**
		 * Creates a new instance of ChangeEntry
		 */
		public ChangeEntry()
		{
			this(false);
		}

		/**
		 * Creates a new instance of ChangeEntry
		 */
		public ChangeEntry(boolean newCategory)
		{
			this.newCategory = newCategory;
		}

		public boolean isChanged()
		{
			return newCategory
						|| (now != null)
						|| (min != null)
						|| (mnemonic != null)
						|| (auth != null)
						|| (name != null)
						|| (rank != null)
						|| (warning != null)
						|| (confirmation != null);
		}

		public void clearChanges()
		{
			now = null;
			min = null;
			mnemonic = null;
			auth = null;
			name = null;
			rank = null;
			newCategory = false;
			warning = null;
			confirmation = null;
		}

		public void setRank(int rank, StandardCategory category)
		{
			// Example: with stored rank 4, setRank(4) leaves null and an unchanged entry, while
			// setRank(6) stores 6.
			this.rank = (newCategory || (rank != category.getRank())) ? Integer.valueOf(rank) : null;
			fireChange();
		}

		public void setNow(boolean now, StandardCategory category)
		{
			this.now = (newCategory || (now != category.isNot_on_web())) ? Boolean.valueOf(now) : null;
			fireChange();
		}

		public void setMin(int min, StandardCategory category)
		{
			this.min = (newCategory || (min != category.getMinimum())) ? Integer.valueOf(min) : null;
			fireChange();
		}

		public void setWarning(String warning, StandardCategory category)
		{
			this.warning = (newCategory || !Util.equals(warning, category.getWarning())) ? warning : null;
			fireChange();
		}

		public void setConfirmation(String confirmation, StandardCategory category)
		{
			this.confirmation = (newCategory || !Util.equals(confirmation, category.getConfirmation())) ? confirmation : null;
			fireChange();
		}

		public void setMnemonic(String mnemonic, StandardCategory category)
		{
			this.mnemonic = (newCategory || !Util.equals(mnemonic, category.getMnemonic())) ? mnemonic : null;
			fireChange();
		}

		public void setAuth(int auth, StandardCategory category)
		{
			// Same comparison as the other setters, except that choosing level 9 for a category
			// stored with level 0 counts as no change even for a new category: stored 0 and chosen
			// 9 give null.
			this.auth =
				(newCategory || (auth != category.getAuthorization()))
					&& !(category.getAuthorization() == 0 && auth == 9) ? Integer.valueOf(auth) : null;
			fireChange();
		}

		public void setName(String name, StandardCategory category)
		{
			this.name = (newCategory || !Util.equals(name, category.getText())) ? name : null;

			// When hasSetMnemonic is false the mnemonic follows the first letter of the name,
			// replacing any mnemonic typed earlier in this entry: name "barn" gives "b", shown as
			// "B", and an empty name gives an empty mnemonic.
			if (name != null && !category.hasSetMnemonic())
			{
				String letter = (name.length() > 0) ? name.substring(0, 1) : "";
				this.mnemonic = (newCategory || !Util.equals(letter, category.getMnemonic())) ? letter : null;
			}
			fireChange();
		}

		/**
		 * Copies only the non-null fields onto the category; the entry keeps its values afterwards
		 * until the model's clearChanges discards it.
		 */
		public void update(StandardCategory category)
		{
			if (this.now != null)
			{
				category.setNot_on_web(now.booleanValue());
			}

			if (this.min != null)
			{
				category.setMinimum(min.intValue());
			}

			if (this.mnemonic != null)
			{
				category.setMnemonic(mnemonic);
			}

			if (this.auth != null)
			{
				category.setAuthorization(auth.intValue());
			}

			if (this.name != null)
			{
				category.setText(name);
			}

			if (this.rank != null)
			{
				category.setRank(rank.intValue());
			}

			if (this.warning != null)
			{
				category.setWarning(warning);
			}

			if (this.confirmation != null)
			{
				category.setConfirmation(confirmation);
			}
		}
	}

	/**
	 * data is the display order and changes maps each category to its pending ChangeEntry, created
	 * on first edit. Every entry has the model as listener, and the model passes each change on to
	 * its own listeners, so an edit to any cell reaches them.
	 */
	private class CategoryTableModel extends AbstractTableModel implements Change, ChangeListener
	{
		private ArrayList<StandardCategory> data = new ArrayList<StandardCategory>();
		private boolean initialized = false;
		private HashMap<StandardCategory, ChangeEntry> changes = new HashMap<StandardCategory, ChangeEntry>();
		private ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();

		/**
		 * Creates a new instance of CategoryTableModel
		 */
		public CategoryTableModel()
		{
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.table.TableModel#getRowCount()
		 */
		public int getRowCount()
		{
			return data.size();
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.table.TableModel#getColumnCount()
		 */
		public int getColumnCount()
		{
			return 7;
		}

		public void cleanup()
		{
		}

		/**
		 * Used by moveUp and moveDown; it creates the entry on demand exactly as setValueAt does.
		 */
		public void setRank(int rank, StandardCategory category)
		{
			ChangeEntry changeEntry = changes.get(category);

			if (changeEntry == null)
			{
				changeEntry = new ChangeEntry();
				changeEntry.addChangeListener(this);
				changes.put(category, changeEntry);
			}

			changeEntry.setRank(rank, category);
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex)
		{
			StandardCategory category = data.get(rowIndex);
			ChangeEntry changeEntry = changes.get(category);

			if (changeEntry == null)
			{
				changeEntry = new ChangeEntry();
				changeEntry.addChangeListener(this);
				changes.put(category, changeEntry);
			}

			// The casts match what the editor returns: Integer for columns 2 and 4, Boolean for
			// column 3.
			switch (columnIndex)
			{
				case 0:
				{
					changeEntry.setName(aValue.toString(), category);
					break;
				}
				case 1:
				{
					changeEntry.setMnemonic(aValue.toString(), category);
					break;
				}
				case 2:
				{
					changeEntry.setMin(((Integer) aValue).intValue(), category);
					break;
				}
				case 3:
				{
					changeEntry.setNow(((Boolean) aValue).booleanValue(), category);
					break;
				}
				case 4:
				{
					changeEntry.setAuth(((Integer) aValue).intValue(), category);
					break;
				}
				case 5:
				{
					changeEntry.setWarning(aValue.toString(), category);
					break;
				}
				case 6:
				{
					changeEntry.setConfirmation(aValue.toString(), category);
					break;
				}
			}
		}

		public void setCategories(final List<StandardCategory> categories)
		{
			// Set at once on the loading thread; the rows are added later on the event thread,
			// where Swing models must change.
			initialized = true;

			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					// Rows are appended to whatever data already holds.
					data.addAll(categories);
					fireTableRowsInserted(0, data.size() - 1);
				}
			});
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.table.TableModel#getValueAt(int, int)
		 */
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			StandardCategory category = data.get(rowIndex);
			ChangeEntry changeEntry = changes.get(category);

			// A pending value wins over the stored one; a null field falls through to the stored
			// value below.
			if (changeEntry != null)
			{
				switch (columnIndex)
				{
					case 0:
					{
						if (changeEntry.name != null)
						{
							return changeEntry.name;
						}

						break;
					}
					case 1:
					{
						if (changeEntry.mnemonic != null)
						{
							// Mnemonics are returned in upper case whether pending or stored,
							// which is what isValidMnemonic and canSave compare.
							return changeEntry.mnemonic.toUpperCase();
						}

						break;
					}
					case 2:
					{
						if (changeEntry.min != null)
						{
							return changeEntry.min;
						}

						break;
					}
					case 3:
					{
						if (changeEntry.now != null)
						{
							return changeEntry.now;
						}

						break;
					}
					case 4:
					{
						if (changeEntry.auth != null)
						{
							return changeEntry.auth;
						}

						break;
					}
					case 5:
					{
						if (changeEntry.warning != null)
						{
							return changeEntry.warning;
						}

						break;
					}
					case 6:
					{
						if (changeEntry.confirmation != null)
						{
							return changeEntry.confirmation;
						}

						break;
					}
				}
			}

			switch (columnIndex)
			{
				case 0:
				{
					return category.getText();
				}
				case 1:
				{
					return category.getMnemonic().toUpperCase();
				}
				case 2:
				{
					return category.getMinimum();
				}
				case 3:
				{
					return category.isNot_on_web();
				}
				case 4:
				{
					return category.getAuthorization();
				}
				case 5:
				{
					return category.getWarning();
				}
				default:
				{
					return category.getConfirmation();
				}
			}
		}

		/**
		 * Returns the pending rank if one exists, else the stored one, so repeated moves and
		 * getHighestRank build on earlier unsaved moves.
		 */
		public int getRank(StandardCategory category)
		{
			ChangeEntry changeEntry = changes.get(category);

			if (changeEntry != null && changeEntry.rank != null)
			{
				return changeEntry.rank;
			}
			else
			{
				return category.getRank();
			}
		}

		/**
		 * Swaps the two categories' ranks as well as their positions, so ranks follow the display
		 * order without renumbering. Example: A rank 3 at index 0 and B rank 5 at index 1;
		 * moveUp(1) gives B pending rank 3 and A pending rank 5, and moving back returns both rank
		 * fields to null.
		 */
		public void moveUp(int index)
		{
			StandardCategory toMove = data.get(index);
			StandardCategory prev = data.get(index - 1);

			int prevRank = getRank(prev);
			int toMoveRank = getRank(toMove);

			setRank(prevRank, toMove);
			setRank(toMoveRank, prev);

			data.set(index, prev);
			data.set(index - 1, toMove);

			fireTableDataChanged();
		}

		/**
		 * Mirror of moveUp; index must be below getRowCount() - 1, which MoveDownAction ensures.
		 */
		public void moveDown(int index)
		{
			StandardCategory toMove = data.get(index);
			StandardCategory next = data.get(index + 1);

			int nextRank = getRank(next);
			int toMoveRank = getRank(toMove);

			setRank(nextRank, toMove);
			setRank(toMoveRank, next);

			data.set(index, next);
			data.set(index + 1, toMove);

			fireTableDataChanged();
		}

		public void save() throws DatabaseException
		{
			// Applies each entry and then creates new categories or updates the rest. The map is
			// not cleared here, and if a database call throws, later categories are skipped and
			// the exception goes to the caller.
			Set<StandardCategory> categories = changes.keySet();

			for (Iterator<StandardCategory> iterator = categories.iterator(); iterator.hasNext();)
			{
				StandardCategory category = iterator.next();
				ChangeEntry entry = changes.get(category);

				entry.update(category);

				if (entry.newCategory)
				{
					category.create();
				}
				else
				{
					category.save();
				}
			}

			// Export
			if (shouldExport())
			{
				// Asked after the writes and before the entries are cleared, so shouldExport still
				// sees them; new categories alone do not trigger the question.
				if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(),
					"Vil du eksportere endringene til arrangement disse kategoriene er benyttet?", "Eksportere",
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
				{
					doExport();
				}
			}
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			return true;
		}

		public boolean isInitialized()
		{
			return initialized;
		}

		public boolean shouldExport()
		{
			// Only edits to existing categories count; a map holding only new categories returns
			// false.
			for (Iterator<ChangeEntry> iterator = changes.values().iterator(); iterator.hasNext();)
			{
				ChangeEntry changeEntry = iterator.next();

				if (!changeEntry.newCategory && changeEntry.isChanged())
				{
					return true;
				}
			}

			return false;
		}

		public boolean isChanged()
		{
			// An invalid or duplicate mnemonic makes the model report no changes at all, even with
			// edits pending.
			if (!canSave())
			{
				return false;
			}

			for (Iterator<ChangeEntry> iterator = changes.values().iterator(); iterator.hasNext();)
			{
				ChangeEntry changeEntry = iterator.next();

				if (changeEntry.isChanged())
				{
					return true;
				}
			}

			return false;
		}

		public void doExport() throws DatabaseException
		{
			// Loads the prices of shows dated now or later that use one of the partner's standard
			// categories, and copies name, rank, mnemonic, warning, confirmation and the
			// not-on-web flag from the matching row; minimum and authorisation level are not
			// copied. Values come from the in-memory categories, so pending edits take part only
			// after save has applied them.
			LoadingPage.getInstance().setText("Henter kategorier");

			long partnerID = Connection.getInstance().getPartner().getPartnerID();

			List<Category> categories =
				DataObject.load(
				    Category.class,
				    "select * from ixshow_prices where stdprice_id in (select stdprice_id from ixstd_prices where p_id = ?)" +
				    " and show_id in (select frs_id from ixshow where p_id = ? and dato >= now())",
				    new Object[] {
				            Long.valueOf(partnerID), Long.valueOf(partnerID)});

			if (categories != null)
			{
				for (int i = 0; i < categories.size(); i++)
				{
					Category category = categories.get(i);
					LoadingPage.getInstance().setText("Lagrer " + category.getTekst());

					// Prices whose standard category is not among the loaded rows are left
					// untouched.
					StandardCategory stdCategory = getCategory(category);

					if (stdCategory != null)
					{
						Logger.log(Logger.LogType.DEBUG, "Changing " + category.getTekst(), new Object[] {});

						category.setTekst(stdCategory.getText());
						category.setRank(stdCategory.getRank());
						category.setMnemonic(stdCategory.getMnemonic());
						category.setWarning(stdCategory.getWarning());
						category.setConfirmation(stdCategory.getConfirmation());
						category.setNot_on_web(stdCategory.isNot_on_web());
						category.save();
					}
				}
			}
		}

		private StandardCategory getCategory(Category category)
		{
			// Linear search by id over the loaded rows; returns null when none matches.
			for (int i = 0; i < data.size(); i++)
			{
				StandardCategory standardCategory = data.get(i);

				if (standardCategory.getId() == category.getCategoryID())
				{
					return standardCategory;
				}
			}

			return null;
		}

		public void clearChanges()
		{
			// Listeners are removed before the map is emptied so discarded entries can no longer
			// fire; one change event then reports the cleared state.
			for (Iterator<ChangeEntry> iterator = changes.values().iterator(); iterator.hasNext();)
			{
				ChangeEntry changeEntry = iterator.next();
				changeEntry.removeChangeListener(this);
			}

			changes.clear();
			fireChange();
		}

		/*
		 * (non-Javadoc)
		 * @see com.dx.gui.Change#addChangeListener(com.dx.gui.ChangeListener)
		 */
		public void addChangeListener(ChangeListener listener)
		{
			listeners.add(listener);
		}

		/*
		 * (non-Javadoc)
		 * @see com.dx.gui.Change#removeChangeListener(com.dx.gui.ChangeListener)
		 */
		public void removeChangeListener(ChangeListener listener)
		{
			listeners.remove(listener);
		}

		private void fireChange()
		{
			for (int i = 0; i < listeners.size(); i++)
			{
				ChangeListener changeListener = listeners.get(i);
				changeListener.change(this);
			}
		}

		/*
		 * (non-Javadoc)
		 * @see com.dx.gui.ChangeListener#change(com.dx.gui.Change)
		 */
		public void change(Change change)
		{
			fireChange();
		}

		public StandardCategory remove(int row)
		{
			// Drops the row and any pending entry, so the category is not written by a later save;
			// listeners are told only when an entry existed.
			final StandardCategory category = data.remove(row);

			if (changes.containsKey(category))
			{
				ChangeEntry entry = changes.get(category);
				entry.removeChangeListener(this);
				changes.remove(category);
				fireChange();
			}

			fireTableRowsDeleted(row, row);
			return category;
		}

		public StandardCategory getCategory(int row)
		{
			return data.get(row);
		}

		public void addNewCategory(StandardCategory category)
		{
			// A new category gets the next rank after the highest stored or pending one, and its
			// entry is marked new so save creates it instead of updating it.
			ChangeEntry changeEntry = new ChangeEntry(true);
			changeEntry.setRank(getHighestRank() + 1, category);
			changes.put(category, changeEntry);
			// The listener is attached after setRank, so setRank's event reaches nobody; the
			// fireChange at the end announces the new row instead.
			changeEntry.addChangeListener(this);

			data.add(category);
			final int row = data.size() - 1;

			fireTableRowsInserted(row, row);

			// Selecting and editing are deferred until the table has processed the insert event.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					categoryTable.getSelectionModel().setSelectionInterval(row, row);
					categoryTable.editCellAt(row, 0);
					categoryTable.getEditorComponent().requestFocusInWindow();
				}
			});

			fireChange();
		}

		/**
		 * Pending and stored ranks are scanned, starting from -1, so the first category in an empty table
		 * gets rank 0.
		 */
		private int getHighestRank()
		{
			int rank = -1;

			for (int i = 0; i < data.size(); i++)
			{
				StandardCategory category = data.get(i);

				if (getRank(category) > rank)
				{
					rank = getRank(category);
				}
			}

			return rank;
		}

		private boolean isValidMnemonic(int row)
		{
			// A row is invalid when its upper-cased mnemonic is a key of illegalMnemonics or
			// equals that of any other row: "F" is invalid, and two rows both showing "B" are both
			// invalid.
			String mnemonic = model.getValueAt(row, 1).toString().toUpperCase();

			if (illegalMnemonics.containsKey(mnemonic))
			{
				return false;
			}

			for (int i = 0; i < data.size(); i++)
			{
				if (i != row && model.getValueAt(i, 1).toString().toUpperCase().equals(mnemonic))
				{
					return false;
				}
			}

			return true;
		}

		public boolean isNewlyCreated(int row)
		{
			// True only for rows added since the last clearChanges, whose entry was built with
			// newCategory set.
			StandardCategory category = data.get(row);
			ChangeEntry entry = changes.get(category);
			return (entry != null) && entry.newCategory;
		}

		public boolean canSave()
		{
			// Same rules as isValidMnemonic applied to every row, comparing the values getValueAt
			// has already upper-cased.
			for (int i = 0; i < data.size(); i++)
			{
				String mnemonic = (String) getValueAt(i, 1);

				if (illegalMnemonics.containsKey(mnemonic))
				{
					return false;
				}

				for (int j = 0; j < data.size(); j++)
				{
					if (i != j && getValueAt(j, 1).equals(mnemonic))
					{
						return false;
					}
				}
			}

			return true;
		}
	}

	private class ExportAction extends GenericAction
	{
		/**
		 * Creates a new instance of ExportAction
		 */
		public ExportAction()
		{
			super("Eksporter", "Export endringer til benyttede kategorier", ImageLoader.loadImageIcon("dx", "split.png"));
		}

		public void actionPerformed(ActionEvent e)
		{
			// Runs on a background thread behind the loading page. Pending changes are saved and
			// cleared first so the export copies saved values; that save may itself ask about
			// exporting before this export runs.
			new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						LoadingPage.getInstance().showLoading("Eksporterer endringer");

						if (isChanged())
						{
							save();
							clearChanges();
						}

						model.doExport();
					}
					catch (Exception e1)
					{
						GuiUtil.showError(e1);
					}
					finally
					{
						LoadingPage.getInstance().dispose();
					}
				}
			}).start();
		}
	}
}
