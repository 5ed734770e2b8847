/*
 * Edits one Person in a panel: select fills every field from the person, or blanks them for null,
 * and resets the change trackers. saveValues copies the fields back onto that same person and, if
 * the ticks changed, writes the functions. Each editable field is wrapped in a Change that reports
 * to this form, and change forwards it to the form's own listeners. isChanged is true while any
 * tracker differs from what select loaded. The inner FunctionChange holds the ticked functions;
 * the FunctionModel table reads and edits them, and FunctionChange.save writes person_funksjon
 * rows straight to the database.
 */
package com.dx.efestival.gui;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.AccessLevel;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.model.Function;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.StaticModels;
import com.dx.efestival.model.Supplier;
import com.dx.gui.AbstractChange;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.ComboBoxChange;
import com.dx.gui.DXComboBox;
import com.dx.gui.DateField;
import com.dx.gui.DateFieldChange;
import com.dx.gui.TxtChange;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;

/**
 * The "Person" tab of the person register: name, address and contact data, category,
 * organisation, access level, status, notes, and the functions the person can hold. The functions
 * shown are the person's functions in the open project when the person is in it, otherwise the
 * person's default functions (person_funksjon.ordre_id 0).
 */
public class EditPersonForm extends JPanel implements DetailPage<Person>, ChangeListener {
	private final JTextField txtFirstName = new JTextField(15);
	private final JTextField txtLastName = new JTextField(15);
	private final JTextField txtTitle = new JTextField(15);
	private final JTextField txtAddr1 = new JTextField(15);
	private final JTextField txtAddr2 = new JTextField(15);
	private final JTextField txtPostalCode = new JTextField(6);
	private final JTextField txtPost = new JTextField(15);
	private final JTextField txtTelephone = new JTextField(10);
	private final JTextField txtMobile = new JTextField(10);
	private final JTextField txtEmail = new JTextField(15);
	private final DateField dfBirth = new DateField();
	private final JComboBox cmbCategory = new DXComboBox();
	private final JComboBox cmbOrganization = new DXComboBox();
	private final JComboBox cmbAccessLevel = new DXComboBox();
	/**
	 * The status combo holds exactly the Person.Status constants, so saveValues can cast its
	 * selection; it is null only after select(null).
	 */
	private final JComboBox cmbStatus = new DXComboBox(new DefaultComboBoxModel(Person.Status.values()));
	/**
	 * Filled by select only when the person has a positive organisation alias id, otherwise empty.
	 */
	private final JLabel lblAlias = new JLabel();
	private final JTextArea txtNote = new JTextArea(3, 20);
	/**
	 * The user's own note is read-only and has no Change tracker, so it is shown but never saved.
	 */
	private final JTextArea txtUserNote = new JTextArea(3, 20);
	private final FunctionChange functionChange = new FunctionChange();
	private final FunctionModel functionModel = new FunctionModel();

	/**
	 * Every tracker of the form; isChanged, clearChanges and cleanup all walk this list, so a
	 * field missing from it is neither detected as edited nor reset.
	 */
	private final ArrayList<Change> changes = new ArrayList<Change>();
	private final ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();
	/**
	 * Set by select and used by saveValues and getOrganization; saveValues dereferences it, so it
	 * must follow a select of a non-null person.
	 */
	private Person person;

	public EditPersonForm() {
		super(new BorderLayout());
		cmbCategory.setModel(StaticModels.getCategoryModel());
		cmbOrganization.setModel(StaticModels.getSupplierModel());
		cmbAccessLevel.setModel(StaticModels.getAccessLevelModel());
		txtUserNote.setEditable(false);
		txtNote.setLineWrap(true);
		txtNote.setWrapStyleWord(true);
		txtUserNote.setLineWrap(true);
		txtUserNote.setWrapStyleWord(true);

		JPanel fields = new JPanel(new GridBagLayout());
		fields.setBorder(BorderFactory.createTitledBorder("Person"));
		// Each row call fills one grid row with two label and field pairs, so incrementing here
		// stacks the pairs top to bottom.
		int row = 0;
		row(fields, row++, "Fornavn", txtFirstName, "Etternavn", txtLastName);
		row(fields, row++, "Adresse", txtAddr1, "Tittel", txtTitle);
		row(fields, row++, "", txtAddr2, "Fødselsdato", dfBirth);
		row(fields, row++, "Postnr", txtPostalCode, "Poststed", txtPost);
		row(fields, row++, "Mobil", txtMobile, "Telefon", txtTelephone);
		row(fields, row++, "Epost", txtEmail, "Status", cmbStatus);
		row(fields, row++, "Kategori", cmbCategory, "Tilgang", cmbAccessLevel);
		row(fields, row++, "Organisasjon", cmbOrganization, "", lblAlias);
		row(fields, row++, "Notat", new JScrollPane(txtNote), "Brukers notat", new JScrollPane(txtUserNote));

		JTable functionTable = new JTable(functionModel);
		// Column 0 is the Boolean tick column; capping it at 24 pixels leaves the rest of the
		// width to the function name.
		functionTable.getColumnModel().getColumn(0).setMaxWidth(24);
		functionTable.setTableHeader(null);
		JScrollPane functionPane = new JScrollPane(functionTable);
		functionPane.setBorder(BorderFactory.createTitledBorder("Funksjoner"));

		// BorderLayout gives the EAST component its preferred width and the full height, so the
		// height of 1 is irrelevant and the list takes the height of the fields panel.
		functionPane.setPreferredSize(new Dimension(250, 1));
		JPanel top = new JPanel(new BorderLayout());
		top.add(fields, BorderLayout.NORTH);
		add(top, BorderLayout.CENTER);
		add(functionPane, BorderLayout.EAST);
		setBorder(new EmptyBorder(3, 3, 3, 3));

		// The text fields are tracked alike; txtUserNote is left out on purpose since it is not
		// editable.
		for (JTextField field : new JTextField[] { txtFirstName, txtLastName, txtTitle, txtAddr1, txtAddr2, txtPostalCode, txtPost,
				txtTelephone, txtMobile, txtEmail }) {
			changes.add(new TxtChange(field, this));
		}
		changes.add(new TxtChange(txtNote, this));
		changes.add(new DateFieldChange(dfBirth, this));
		changes.add(new ComboBoxChange(cmbCategory, this));
		changes.add(new ComboBoxChange(cmbOrganization, this));
		changes.add(new ComboBoxChange(cmbAccessLevel, this));
		changes.add(new ComboBoxChange(cmbStatus, this));
		// functionChange is not given this form in a constructor like the other trackers, so it is
		// registered as listener here before joining the list.
		functionChange.addChangeListener(this);
		changes.add(functionChange);
	}

	/**
	 * Labels go to grid columns 0 and 2 before fill and weight are set, so they keep their natural
	 * size. The fields in columns 1 and 3 fill horizontally with weight 1, so extra width is split
	 * between the two field columns. Reusing one constraints object is possible because
	 * GridBagLayout copies the constraints on add.
	 */
	private static void row(JPanel panel, int row, String label1, JComponent field1, String label2, JComponent field2) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.insets = new Insets(1, 2, 1, 2);
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridx = 0;
		panel.add(new JLabel(label1), c);
		c.gridx = 2;
		panel.add(new JLabel(label2), c);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.gridx = 1;
		panel.add(field1, c);
		c.gridx = 3;
		panel.add(field2, c);
	}

	/**
	 * No field is checked; saving is always allowed.
	 */
	public boolean validateValues() throws DatabaseException {
		return true;
	}

	public String getName() {
		return "Person";
	}

	public JComponent getComponent() {
		return this;
	}

	/**
	 * For null every text field gets "", the date and combos get null and the function list is
	 * emptied. clearChanges runs last so the values just loaded count as the unchanged baseline.
	 */
	public void select(Person object) {
		person = object;
		txtFirstName.setText(object != null ? object.getFirstName() : "");
		txtLastName.setText(object != null ? object.getLastName() : "");
		txtTitle.setText(object != null ? object.getTitle() : "");
		txtAddr1.setText(object != null ? object.getAddr1() : "");
		txtAddr2.setText(object != null ? object.getAddr2() : "");
		txtPostalCode.setText(object != null ? object.getPostalCode() : "");
		txtPost.setText(object != null ? object.getPost() : "");
		txtTelephone.setText(object != null ? object.getTelephone() : "");
		txtMobile.setText(object != null ? object.getMobilePhone() : "");
		txtEmail.setText(object != null ? object.getEmail() : "");
		txtNote.setText(object != null ? object.getNote() : "");
		txtUserNote.setText(object != null ? object.getUserNote() : "");
		dfBirth.setDate(object != null ? object.getBirth() : null);
		cmbStatus.setSelectedItem(object != null ? object.getStatus() : null);
		cmbCategory.setSelectedItem(object != null ? EfestivalCache.getInstance().getCategory(object) : null);
		cmbAccessLevel.setSelectedItem(object != null ? EfestivalCache.getInstance().getAccessLevel(object) : null);
		cmbOrganization.setSelectedItem(object != null ? EfestivalCache.getInstance().getSupplier(object) : null);
		// The alias is looked up only for a positive id; for example an alias id of 0 leaves the
		// label empty.
		Object alias = object != null && object.getOrganizationAliasID() > 0 ? EfestivalCache.getInstance().getSupplierAlias(object.getOrganizationAliasID()) : null;
		lblAlias.setText(alias != null ? "Registrert som " + alias : "");
		functionChange.load(object);
		clearChanges();
	}

	public void saveValues() throws DatabaseException {
		person.setFirstName(txtFirstName.getText());
		person.setLastName(txtLastName.getText());
		person.setTitle(txtTitle.getText());
		person.setAddr1(txtAddr1.getText());
		person.setAddr2(txtAddr2.getText());
		person.setPostalCode(txtPostalCode.getText());
		person.setPost(txtPost.getText());
		person.setTelephone(txtTelephone.getText());
		person.setMobilePhone(txtMobile.getText());
		person.setEmail(txtEmail.getText());
		person.setNote(txtNote.getText());
		person.setBirth(dfBirth.getDate());
		person.setStatus((Person.Status) cmbStatus.getSelectedItem());
		Object category = cmbCategory.getSelectedItem();
		// Anything other than an AcreditationGroup, such as no selection, is stored as category id
		// 0; the access level below follows the same rule.
		person.setCategoryID(category instanceof AcreditationGroup ? ((AcreditationGroup) category).getId() : 0);
		Object accessLevel = cmbAccessLevel.getSelectedItem();
		person.setAccessLevelID(accessLevel instanceof AccessLevel ? ((AccessLevel) accessLevel).getId() : 0);
		Object organization = cmbOrganization.getSelectedItem();
		// Example: with organisation 5 and alias 9, choosing supplier 7 stores organisation 7 and
		// alias 0, while keeping supplier 5 leaves alias 9 in place.
		if (organization instanceof Supplier) {
			// A chosen organisation replaces the name the person registered on the web.
			if (((Supplier) organization).getId() != person.getOrganizationID()) {
				person.setOrganizationAliasID(0);
			}
			person.setOrganizationID(((Supplier) organization).getId());
		} else {
			// With no supplier chosen, the alias id is kept, so getOrganization can still return
			// the web-registered name.
			person.setOrganizationID(0);
		}
		// Function rows are written directly to the database, so they are only touched when the
		// ticks differ from the loaded ones.
		if (functionChange.isChanged()) {
			functionChange.save();
		}
	}

	/**
	 * The person's organisation: the chosen Supplier, or the SupplierAlias (the name the person
	 * registered on the web) while no organisation is chosen for it.
	 */
	public Object getOrganization() {
		Object organization = cmbOrganization.getSelectedItem();
		// The alias is returned only when no Supplier is selected and a person with a positive
		// alias id is shown; otherwise the raw combo selection, possibly null.
		if (!(organization instanceof Supplier) && person != null && person.getOrganizationAliasID() > 0) {
			return EfestivalCache.getInstance().getSupplierAlias(person.getOrganizationAliasID());
		}
		return organization;
	}

	public FunctionChange getFunctionChange() {
		return functionChange;
	}

	public String getDescription() {
		// trim drops the space when one name is blank; first name "Ola" with an empty last name
		// gives "Ola", and two blanks give "".
		return String.format("%s %s", txtFirstName.getText(), txtLastName.getText()).trim();
	}

	public void doRequestFocus() {
		txtFirstName.requestFocusInWindow();
	}

	public String getAdditionalInformation() {
		return null;
	}

	public void setEfestivalWindow(EfestivalWindow efestivalWindow) {
	}

	/**
	 * Each tracker releases what it registered on its field when the page is discarded.
	 */
	public void cleanup() {
		for (Change change : changes) {
			change.cleanup();
		}
	}

	/** Shows the new values of the selected person when it was changed elsewhere and not here. */
	public void changed(Person object) {
		// A refresh from elsewhere is ignored while the form has unsaved edits, so it never
		// overwrites what the user is typing.
		if (object != null && object.equals(person) && !isChanged()) {
			select(object);
		}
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
		// Iterating over a copy lets a listener add or remove listeners while being notified
		// without breaking the loop.
		for (ChangeListener listener : new ArrayList<ChangeListener>(listeners)) {
			listener.change(change);
		}
	}

	/**
	 * The functions ticked for the shown person. save writes them as the person's functions in the
	 * open project when the person is in it, otherwise as the person's default functions.
	 */
	public class FunctionChange extends AbstractChange {
		/**
		 * This person is separate from the form's field; load sets it, and save and
		 * FunctionModel.isCellEditable read it.
		 */
		private Person person;
		/**
		 * original is the baseline from load or the last clearChanges; selected is the current
		 * ticks. isChanged compares the two.
		 */
		private final List<Function> original = new ArrayList<Function>();
		private final List<Function> selected = new ArrayList<Function>();

		void load(Person person) {
			this.person = person;
			original.clear();
			if (person != null) {
				// The project's functions are used only while a project is open and the cache has
				// the person in it; otherwise the default ones. A null list loads as empty.
				List<Function> functions = isInProject(person) ? EfestivalCache.getInstance().getProjectFunctions(person)
						: EfestivalCache.getInstance().getDefaultFunctions(person);
				if (functions != null) {
					original.addAll(functions);
				}
			}
			selected.clear();
			selected.addAll(original);
			// The table re-reads every tick from selected after a load.
			functionModel.fireTableDataChanged();
		}

		boolean isSelected(Function function) {
			return selected.contains(function);
		}

		void setSelected(Function function, boolean select) {
			// Removing first keeps a function in selected at most once; ticking twice still leaves
			// one entry.
			selected.remove(function);
			if (select) {
				selected.add(function);
			}
			fireChange();
		}

		public boolean isChanged() {
			// The comparison ignores order, so original [A, B] and selected [B, A] count as
			// unchanged.
			return !(selected.containsAll(original) && original.containsAll(selected));
		}

		/**
		 * The current ticks become the new baseline, and the change is fired so listeners can see
		 * isChanged turn false.
		 */
		public void clearChanges() {
			original.clear();
			original.addAll(selected);
			fireChange();
		}

		/** Writes the ticked functions of the shown person; does nothing when none is shown. */
		public void save() throws DatabaseException {
			if (person == null) {
				return;
			}
			// ordre_id 0 means the default functions; it becomes the project id only when a
			// project is open and the database holds a person_prosjekt row for this person and
			// project.
			long ordreID = 0;
			if (ProjectSelectionManager.getInstance().isProjectOpen()) {
				long projectID = ProjectSelectionManager.getInstance().getOrdre().getOrdreID();
				if (!Database.isEmpty("select count(*) from person_prosjekt where person_id = ? and prosjekt_id = ?", person.getId(), projectID)) {
					ordreID = projectID;
				}
			}
			// The rows stored for this person and ordre_id are diffed against the ticks: stored
			// but unticked rows are deleted, ticked but unstored ones inserted. For example stored
			// {A, B} and ticked {B, C} deletes A, inserts C and leaves B.
			List<Function> stored = DataObject.load(Function.class,
					"select funksjon.* from funksjon, person_funksjon where person_funksjon.person_id = ? and person_funksjon.ordre_id = ? "
							+ "and person_funksjon.funksjon_id = funksjon.id", person.getId(), ordreID);
			for (Function function : stored) {
				if (!selected.contains(function)) {
					Database.execute("delete from person_funksjon where person_id = ? and funksjon_id = ? and ordre_id = ?", person.getId(),
							function.getId(), ordreID);
				}
			}
			for (Function function : selected) {
				if (!stored.contains(function)) {
					Database.execute("insert into person_funksjon (person_id, funksjon_id, ordre_id) values (?,?,?)", person.getId(),
							function.getId(), ordreID);
				}
			}
			// Reloading the cache makes the next load read the rows just written.
			EfestivalCache.getInstance().reloadPersonFunctions();
			// clearChanges is queued on the event thread rather than called here, so isChanged
			// stays true until that queued call runs.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					clearChanges();
				}
			});
		}
	}

	private static boolean isInProject(Person person) {
		return ProjectSelectionManager.getInstance().isProjectOpen() && EfestivalCache.getInstance().isInProject(person);
	}

	/** The partner's functions with a tick for those the person holds. */
	private class FunctionModel extends AbstractTableModel {
		/**
		 * The list is fetched from the cache on every call, so row indexes always refer to the
		 * cache's current function list.
		 */
		private List<Function> functions() {
			return EfestivalCache.getInstance().getFunctions();
		}

		public int getRowCount() {
			return functions().size();
		}

		public int getColumnCount() {
			return 2;
		}

		public Class<?> getColumnClass(int column) {
			return column == 0 ? Boolean.class : String.class;
		}

		public boolean isCellEditable(int row, int column) {
			// Only the tick column is editable, and only while a person is shown; with none, the
			// ticks are read-only.
			return column == 0 && functionChange.person != null;
		}

		public Object getValueAt(int row, int column) {
			Function function = functions().get(row);
			return column == 0 ? functionChange.isSelected(function) : function.getName();
		}

		public void setValueAt(Object value, int row, int column) {
			// Boolean.TRUE.equals treats any non-true value, including null, as unticking.
			functionChange.setSelected(functions().get(row), Boolean.TRUE.equals(value));
			fireTableRowsUpdated(row, row);
		}
	}
}
