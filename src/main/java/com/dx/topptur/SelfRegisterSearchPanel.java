/*
 * Lets a user find their own person record by first name, last name and optional birth date, tick
 * one match and register it with a category and school chosen in the apply panel. Typing in the
 * name fields runs Validator, which decides whether the search button is enabled; search() queries
 * on a background thread and fills Model on the event thread. Model puts a header at row 0, so
 * table row i maps to data entry i-1. The apply button copies the apply panel's choices and the
 * entered birth date into the ticked entry and passes it to TopTourSelfRegister; cancel also goes
 * there.
 */
package com.dx.topptur;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.SmoothLabel;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.models.Category;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.Supplier;
import com.dx.gui.AbstractTableCellEditor;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;
import com.dx.gui.DateField;
import com.dx.gui.DocumentChangeAdapter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.table.DefaultTableCellRenderer;

public class SelfRegisterSearchPanel extends JPanel implements ActionListener, FocusListener {

	private JTextField txtFirstName;
	private JTextField txtLastName;
	private DateField dbBirth;

	private Model model;
	private DXTable table;
	private JButton btnSearch;
	private DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
	/**
	 * Shared by the search thread's birth-date fallback and the renderer's year extraction, so
	 * both change the same calendar instance.
	 */
	private GregorianCalendar cal = new GregorianCalendar();
	private ArrayList<Category> categories = new ArrayList<Category>();
	/**
	 * Reads the categories list live on every call rather than holding its own copy.
	 */
	private CategoryComboModel categoryComboModel = new CategoryComboModel();
	private JComboBox categoryCombo = new JComboBox(categoryComboModel);
	private ApplyPanel pnlApply = new ApplyPanel(this);

	public SelfRegisterSearchPanel() {
		super(new BorderLayout());

		setOpaque(false);
		JPanel pnlInput = new JPanel(new FlowLayout(FlowLayout.LEFT));

		txtFirstName = new JTextField(15);
		txtLastName = new JTextField(15);
		dbBirth = new DateField();
		// Null is allowed so the birth date stays optional; the search then binds a null date.
		dbBirth.setAllowNull(true);
		dbBirth.setDate(null);

		btnSearch = new JButton("Søk");
		btnSearch.addActionListener(this);

		SmoothLabel lblFirstName = new SmoothLabel("Fornavn");
		SmoothLabel lblLastName = new SmoothLabel("Etternavn");

		SmoothLabel lblBirth = new SmoothLabel("Fødselsdato");
		SmoothLabel lblBirthDescription = new SmoothLabel("(dd.mm.åååå)");

		lblFirstName.setForeground(Color.white);
		lblLastName.setForeground(Color.white);
		lblBirth.setForeground(Color.white);
		lblBirthDescription.setForeground(Color.white);

		GuiUtil.add(pnlInput, new JComponent[] { GuiUtil.configureLargeComponent(lblFirstName),
				GuiUtil.configureLargeComponent(txtFirstName), GuiUtil.configureLargeComponent(lblLastName),
				GuiUtil.configureLargeComponent(txtLastName), GuiUtil.configureLargeComponent(lblBirth),
				GuiUtil.configureLargeComponent(dbBirth), GuiUtil.configureLargeComponent(lblBirthDescription),
				GuiUtil.configureLargeComponent(btnSearch) });

		add(pnlInput, BorderLayout.NORTH);

		model = new Model();
		// The built-in header is hidden because Model returns its own header texts as row 0.
		table = new DXTable(model) {
			protected boolean showHeader() {
				return false;
			}
		};

		// Both buttons are handled by this panel's actionPerformed, told apart by event source.
		pnlApply.btnApply.addActionListener(this);
		pnlApply.btnCancel.addActionListener(this);

		GuiUtil.configureLargeComponent(categoryCombo);

		// One Validator listens to all three documents; a birth-date edit re-runs it, but the rule
		// only looks at the two names.
		Validator validator = new Validator();

		txtFirstName.getDocument().addDocumentListener(validator);
		txtLastName.getDocument().addDocumentListener(validator);
		dbBirth.getTextField().getDocument().addDocumentListener(validator);
		txtFirstName.addFocusListener(this);
		txtLastName.addFocusListener(this);
		dbBirth.addFocusListener(this);

		// Starts disabled because the fields are empty and Validator only runs once a document
		// changes.
		btnSearch.setEnabled(false);
		table.setRenderer(new Renderer());
		table.setOpaque(false);
		// Column 0 is an empty spacer, since Model returns "" for it on every row.
		table.configureColumn(0, "", 65);
		table.configureColumn(1, "", 350);
		table.configureColumn(2, "", 120);
		table.configureColumn(3, "", 60);
		table.setRowHeight(22);
		table.setEditor(new Editor());
		pnlInput.setOpaque(false);

		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		scrollPane.setBorder(new EmptyBorder(3, 3, 3, 3));
		add(scrollPane, BorderLayout.CENTER);

		add(pnlApply, BorderLayout.SOUTH);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnSearch) {
			search();
		} else if (e.getSource() == pnlApply.btnApply) {
			// Needs a ticked row: getSelectedEntry returns null when none is ticked.
			SelfRegisterEntry entry = model.getSelectedEntry();

			entry.category = (Category) pnlApply.cmbCategory.getSelectedItem();
			// School index 0 leaves the school unset, index 1 takes the free text from txtSchool,
			// and index 2 or higher is read as a Supplier.
			if (pnlApply.cmbSchool.getSelectedIndex() == 1) {
				entry.txtSupplier = pnlApply.txtSchool.getText();
			} else if (pnlApply.cmbSchool.getSelectedIndex() > 1) {
				entry.supplier = (Supplier) pnlApply.cmbSchool.getSelectedItem();
			}
			// The birth date comes from the search field at apply time, not from the found person
			// record.
			entry.birth = dbBirth.getDate();

			TopTourSelfRegister.getInstance().register(entry);
		} else if (e.getSource() == pnlApply.btnCancel) {
			TopTourSelfRegister.getInstance().cancel();
		}
	}

	private void search() {
		// Read on the calling thread before the worker starts, so the query uses the date as it
		// was when search began.
		final Date date = dbBirth.getDate();

		// Cleared before the worker starts, so choices set right after search() returns are kept.
		pnlApply.reset();

		new Thread(new Runnable() {

			@Override
			public void run() {
				LoadingPage.getInstance().showLoading("Søker...");
				try {
					String sql = "select * from person where partner_id = ? and fornavn like ? and etternavn like ? and fodselsdato = ?";
					// Substring match: "Ola" becomes "%Ola%".
					String firstNamePattern = "%" + txtFirstName.getText() + "%";
					String lastNamePattern = "%" + txtLastName.getText() + "%";
					List<Person> persons = DataObject.load(Person.class, sql, new Object[] { Connection.getInstance().getPartner().getPartnerID(), firstNamePattern, lastNamePattern, date });
					if (persons.size() == 0 && date != null) {
						// Retry with 1 January of the same year, for persons registered with birth year only
						cal.setTime(date);
						// For example 15.06.1990 becomes 01.01.1990; the name patterns stay the
						// same.
						cal.set(Calendar.DAY_OF_MONTH, 1);
						cal.set(Calendar.MONTH, Calendar.JANUARY);

						persons = DataObject.load(Person.class, sql, new Object[] { Connection.getInstance().getPartner().getPartnerID(), firstNamePattern, lastNamePattern, cal.getTime() });
					}
					final List<Person> theList = persons;
					// Model changes are made on the event thread, not on the worker thread.
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							model.clear();
							ArrayList<SelfRegisterEntry> entries = new ArrayList<SelfRegisterEntry>();
							for (int i = 0; i < theList.size(); i++) {
								Person person = theList.get(i);
								SelfRegisterEntry entry = new SelfRegisterEntry(person);
								// A single match is ticked at once so the user can apply without
								// clicking.
								if (theList.size() == 1) {
									entry.selected = true;
								}
								entries.add(entry);
							}
							model.addAll(entries);

							revalidate();
							repaint();
						}
					});
				} catch (DatabaseException e1) {
					GuiUtil.showError(e1);
				} finally {
					// Runs on success and on failure; the table update posted above may still run
					// after the loading page is gone.
					LoadingPage.getInstance().dispose();
				}
			}
		}).start();
	}

	/**
	 * Setting the texts to "" fires Validator, which disables the search button again; index -1
	 * clears both combo boxes.
	 */
	public void reset() {
		model.clear();
		txtFirstName.setText("");
		txtLastName.setText("");
		dbBirth.setDate(null);
		pnlApply.cmbCategory.setSelectedIndex(-1);
		pnlApply.cmbSchool.setSelectedIndex(-1);
		pnlApply.txtSchool.setText("");
	}

	/**
	 * Data rows in column 3 show a checkbox with the anchor icon when ticked; other cells use
	 * 18-point text, bold on header row 0. A Date value shows as its year only, e.g. 15.06.1990 as
	 * "1990". False is passed for selection and focus, so rows are never highlighted.
	 */
	private class Renderer extends DefaultTableCellRenderer {

		private JCheckBox checkBox = new JCheckBox();

		private Renderer() {
			setOpaque(false);
			setForeground(Color.white);
			checkBox.setOpaque(false);
			checkBox.setSelectedIcon(ImageLoader.loadImageIcon("icons", "anchor.png"));
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			if (row > 0 && column == 3) {
				checkBox.setSelected((Boolean) value);
				return checkBox;
			}
			super.getTableCellRendererComponent(table, value, false, false, row, column);
			if (row == 0) {
				setFont(getFont().deriveFont(Font.BOLD, 18));
			} else {
				setFont(getFont().deriveFont(Font.PLAIN, 18));
			}
			if (value instanceof Date) {
				cal.setTime((Date) value);
				setText(String.valueOf(cal.get(GregorianCalendar.YEAR)));
			}
			return this;
		}
	}

	private class Model extends DXAbstractTableModel<SelfRegisterEntry> {

		@Override
		public int getColumnCount() {
			return 4;
		}

		@Override
		public int getRowCount() {
			// Three persons give four rows; no data gives zero rows, so no header is shown either.
			if (data.size() > 0) {
				return data.size() + 1;
			}
			return 0;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return rowIndex > 0 && columnIndex == 3;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// Ticking row 2 sets data[1] and clears every other entry; unticking sets it false,
			// leaving nothing ticked.
			data.get(rowIndex - 1).selected = (Boolean) aValue;
			for (int i = 0; i < data.size(); i++) {
				if (i != (rowIndex - 1)) {
					data.get(i).selected = false;
				}
			}
			fireTableDataChanged();
			// Lets the apply panel re-check its button against the new selection.
			pnlApply.validateButton();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (rowIndex == 0) {
				switch (columnIndex) {
				case 0:
					return "";

				case 1:
					return "Navn";

				case 2:
					return "Fødselsår";

				case 3:
					return "Velg";
				}
			}
			SelfRegisterEntry entry = data.get(rowIndex - 1);
			switch (columnIndex) {
			case 0:
				return "";

			case 1:
				return entry.person.getName();

			case 2:
				return entry.person.getBirth();

			case 3:
				return entry.selected;
			}
			return null;
		}

		/**
		 * Returns the first ticked entry, or null when none is ticked.
		 */
		public SelfRegisterEntry getSelectedEntry() {
			for (int i = 0; i < data.size(); i++) {
				SelfRegisterEntry entry = data.get(i);
				if (entry.selected) {
					return entry;
				}
			}
			return null;
		}
	}

	@Override
	public void focusGained(final FocusEvent e) {
		// Deferred so select-all runs after the focus change has been fully handled.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				JTextField source = (JTextField) e.getSource();
				source.selectAll();
			}
		});
	}

	@Override
	public void focusLost(FocusEvent e) {
	}

	/**
	 * Fills the inputs and starts the same asynchronous search. The apply-panel choices are set
	 * after search() because search resets that panel before its worker starts.
	 */
	public void autoSearch(final String firstName, final String lastName, Date birth, Category category, int selectedSchool, String school) {
		txtFirstName.setText(firstName);
		txtLastName.setText(lastName);
		dbBirth.setDate(birth);

		search();

		int index = pnlApply.categoryModel.indexOf(category);
		pnlApply.cmbCategory.setSelectedIndex(index);
		pnlApply.cmbSchool.setSelectedIndex(selectedSchool);
		pnlApply.txtSchool.setText(school);
	}

	/**
	 * Each checkbox click stops editing, so the new value goes straight to Model.setValueAt.
	 * shouldSelectCell returns false, so a click does not change the table's row selection.
	 */
	private class Editor extends AbstractTableCellEditor implements ActionListener {

		private int editingColumn;
		private JCheckBox checkBox = new JCheckBox();

		private Editor() {
			checkBox.addActionListener(this);
			checkBox.setOpaque(false);
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			this.editingColumn = column;
			checkBox.setSelected((Boolean) value);
			return checkBox;
		}

		@Override
		public Object getCellEditorValue() {
			return checkBox.isSelected();
		}

		@Override
		public boolean isCellEditable(EventObject anEvent) {
			return true;
		}

		@Override
		public boolean shouldSelectCell(EventObject anEvent) {
			return false;
		}

		public void actionPerformed(ActionEvent e) {
			stopCellEditing();
		}
	}

	/**
	 * Enables search only when both trimmed names are non-empty and together have at least three
	 * characters: "Al" plus "B" enables it, "A" plus "B" does not.
	 */
	private class Validator extends DocumentChangeAdapter {

		@Override
		public void documentChanged(DocumentEvent e) {
			btnSearch.setEnabled(true);
			int firstLength = txtFirstName.getText().trim().length();
			if (firstLength < 1) {
				btnSearch.setEnabled(false);
			}
			int lastLength = txtLastName.getText().trim().length();
			if (lastLength < 1) {
				btnSearch.setEnabled(false);
			}
			if ((lastLength + firstLength) < 3) {
				btnSearch.setEnabled(false);
			}
		}
	}

	private class CategoryComboModel extends AbstractListModel implements ComboBoxModel {

		private Object selectedItem;

		@Override
		public void setSelectedItem(Object anItem) {
			selectedItem = anItem;
		}

		@Override
		public Object getSelectedItem() {
			return selectedItem;
		}

		@Override
		public int getSize() {
			return categories.size();
		}

		@Override
		public Object getElementAt(int index) {
			return categories.get(index);
		}

		/**
		 * Uses the list's current size, so it must fire before categories is emptied; with an
		 * empty list it reports the range 0 to -1.
		 */
		public void fireClear() {
			fireIntervalRemoved(this, 0, categories.size() - 1);
		}
	}

	/**
	 * True only when at least one data row is ticked; table row i is checked through data entry
	 * i-1.
	 */
	public boolean isGoodToGo() {
		if (model.getRowCount() == 0) {
			return false;
		}
		for (int i = 1; i < model.getRowCount(); i++) {
			SelfRegisterEntry registerEntry = model.get(i - 1);
			if (registerEntry.selected) {
				return true;
			}

		}
		return false;
	}
}
