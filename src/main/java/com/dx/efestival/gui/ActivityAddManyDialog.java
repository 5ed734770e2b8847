/*
 * A modal dialog for adding a list of persons to one activity. After the constructor returns, a
 * background task loads the activity's functions and builds one table row per person, with
 * proposed times and a function. The same task links each person to the currently selected project
 * if no link exists, then reloads the cache. Each time edit or function change re-checks its row.
 * OK saves every row not in error as an activity-person record, first adding any person-function
 * link the chosen function lacks, and then closes the dialog.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.ActivityFunction;
import com.dx.efestival.model.ActivityPerson;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.model.Function;
import com.dx.efestival.model.Person;
import com.dx.gui.CalendarActivity;
import com.dx.gui.ComboRenderer;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;
import com.dx.gui.DateTimeField2;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.StripedScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

public class ActivityAddManyDialog extends JDialog implements ActionListener {

	private DateFormat dateFormat = SimpleDateFormat
			.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

	private Model model;

	private DXTable table;

	/**
	 * Filled by the loading task before any Entry is built; Entry.addFunctions reads it, so it
	 * must be loaded before the first row gets its functions.
	 */
	private List<ActivityFunction> activityFunctions;

	private Activity activity;

	private JButton btnOK = new JButton("OK");

	private JButton btnCancel = new JButton("Avbryt");

	public ActivityAddManyDialog(final List<Person> persons,
			final Activity activity) throws HeadlessException {
		super(GuiUtil.getMainFrame(), "Legg til personell", true);

		this.activity = activity;
		Container content = getContentPane();
		content.setLayout(new BorderLayout());

		this.model = new Model();
		// The tooltip for a hovered row is that row's collected problem messages, or none when the
		// row has no messages.
		this.table = new DXTable(model) {
			public String getToolTipText(MouseEvent event) {
				int row = GuiUtil.getRowForY(table, event.getY());
				if (row >= 0) {
					Entry entry = model.get(row);
					return entry.getTooltip();
				}
				return null;
			}
		};
		ToolTipManager.sharedInstance().registerComponent(table);
		// Column indices are shared with Model.getValueAt, Renderer and Editor: 0 status, 1 name,
		// 2 from, 3 to, 4 function.
		table.configureColumn(0, "", 20);
		table.configureColumn(1, "Navn", 200);
		table.configureColumn(2, "Fra", 110);
		table.configureColumn(3, "Til", 110);
		table.configureColumn(4, "Funksjon", 120);

		Renderer cellRenderer = new Renderer();
		table.setRenderer(cellRenderer);

		Editor cellEditor = new Editor();
		table.setEditor(cellEditor);

		content.add(new StripedScrollPane(table));

		this.btnOK.addActionListener(this);
		this.btnCancel.addActionListener(this);
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pnlButtons.add(btnOK);
		pnlButtons.add(btnCancel);

		content.add(pnlButtons, BorderLayout.SOUTH);

		// invokeLater puts the load on the event queue, so it starts only after the constructor
		// has returned.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new RunnableDialog(
						ActivityAddManyDialog.this, "Vent litt", "Leser data",
						new RunnableTask() {
							public void run() {
								try {
									// The activity id binds the placeholder in the appended
									// clause, so it must stay the last parameter, after the
									// partner ID.
									activityFunctions = DataObject.load(
											ActivityFunction.class,
											ActivityFunction.DEFAULT_SQL
													+ " and akt.id = ?",
											Connection.getInstance()
													.getPartner()
													.getPartnerID(), activity
													.getId());
									for (int i = 0; i < persons.size(); i++) {
										Person person = persons.get(i);
										// Only the person's active functions are loaded, those
										// whose inaktiv flag is null or false.
										List<Function> personFunctions = DataObject
												.load(
														Function.class,
														"select funksjon.* from funksjon, person_funksjon where person_funksjon.person_id = ? and person_funksjon.funksjon_id = funksjon.id and (funksjon.inaktiv is null or funksjon.inaktiv is false)",
														person.getId());
										Entry entry = new Entry(person);
										entry.addFunctions(personFunctions);

										long ordreID = ProjectSelectionManager
												.getInstance().getOrdre()
												.getOrdreID();
										// The link is inserted only when no person_prosjekt row
										// exists for this person and project, so reopening the
										// dialog adds no duplicates.
										if (Database
												.isEmpty(
														"select count(*) from person_prosjekt where person_id = ? and prosjekt_id = ?",
														person.getId(), ordreID)) {
											Database
													.execute(
															"insert into person_prosjekt (person_id, prosjekt_id) values (?, ?)",
															person.getId(),
															ordreID);
										}

										model.add(entry);
									}
									// The caches are reloaded once, after the whole loop, because
									// links may have been inserted for any of the persons.
									EfestivalCache.getInstance()
											.reloadPersonProject();
									EfestivalCache.getInstance()
											.reloadPersonFunctions();
								} catch (DatabaseException e) {
									// A database error ends the loop, and rows already added stay
									// in the table.
									GuiUtil.showError(e);
								}
							}
						}, true);
			}
		});
	}

	/**
	 * The dialog is modal, so setVisible blocks the caller until the dialog is disposed.
	 */
	public void display() {
		this.setSize(570, 400);
		GuiUtil.center(this);
		this.setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == this.btnOK) {
			// Stopping the active edit first writes any pending value into the model before rows
			// are collected.
			if (table.isEditing())
				table.getCellEditor().stopCellEditing();
			final ArrayList<Entry> entries = new ArrayList<Entry>();
			for (int i = 0; i < model.getRowCount(); i++) {
				Entry entry = model.get(i);
				// Only ERR rows are skipped; rows with a warning are saved as well.
				if (entry.status != ActivityAddSupport.Status.ERR) {
					entries.add(entry);
				}
			}
			new RunnableDialog(this, "Legger til",
					"Legger til", new RunnableTask() {
						public void run() {
							try {
								for (int i = 0; i < entries.size(); i++) {
									Entry entry = entries.get(i);
									Date from = entry.from;
									Date to = entry.to;
									// A function can be chosen that the person does not hold if
									// the user confirms it in setValueAt. The person-function link
									// is then inserted before the assignment is saved.
									if (!entry.functions
											.contains(entry.function
													.getFunksjon())) {
										Database
												.execute(
														"insert into person_funksjon (person_id,funksjon_id) values (?,?)",
														entry.person.getId(),
														entry.function
																.getFunksjon()
																.getId());
										EfestivalCache.getInstance()
												.reloadActivityPersons();
									}
									Function function = entry.function
											.getFunksjon();
									// The record is created from person id, activity id, function
									// id and start time, and the remaining fields are set before
									// save.
									ActivityPerson activityPerson = DataObject
											.create(ActivityPerson.class,
													entry.person.getId(),
													activity.getId(), function
															.getId(), from);
									activityPerson.setTilTid(to);
									activityPerson.setPerson(entry.person);
									activityPerson.setFunksjon(function);
									activityPerson.setAktivitet(activity);
									activityPerson.save();
									EfestivalCache.getInstance()
											.reloadActivityPersons();
								}
							} catch (DatabaseException e) {
								// An error stops the remaining rows, but rows saved before it stay
								// saved, and the dialog is still disposed.
								GuiUtil.showError(e);
							}
							dispose();
						}
					}, true);
		} else {
			this.dispose();
		}
	}

	/**
	 * State of one table row. Times start as the activity's own period, and status is OK, WARN or
	 * ERR.
	 */
	private class Entry {
		Person person;

		Date from;

		Date to;

		ArrayList<Function> functions = new ArrayList<Function>();

		ActivityAddSupport.Status status = ActivityAddSupport.Status.OK;

		ActivityFunction function;

		/**
		 * Combo choices for the function column, in the same order as activityFunctions.
		 */
		private ActivityFunction[] listFunctions;

		/**
		 * -1 makes the editor clear the combo selection instead of preselecting an index.
		 */
		private int index = -1;

		private ArrayList<String> messages = new ArrayList<String>();

		private String tooltip;

		/**
		 * The tooltip is built on the first request and then cached, so messages added later do
		 * not appear in it.
		 */
		private boolean tooltipCreated = false;

		/**
		 * If the person has overlapping activities, getPeriod may offer another period. The row
		 * then takes that period with a WARN status; when it returns null, the row is ERR because
		 * the person is busy.
		 */
		public Entry(Person person) {
			this.person = person;
			this.from = activity.getTidFra();
			this.to = activity.getTidTil();

			List<CalendarActivity> overlapping = ActivityAddSupport
					.getOverlappingActivities(person, activity);
			if (overlapping != null && overlapping.size() > 0) {
				ActivityAddSupport.Period period = ActivityAddSupport
						.getPeriod(overlapping, activity);
				if (period != null) {
					this.from = period.from;
					this.to = period.to;
					messages
							.add(String
									.format(
											"Tidspunktet for %s %s er endret. Sjekk tidspunkt.",
											person.getFirstName(), person
													.getLastName()));
					this.status = ActivityAddSupport.Status.WARN;
				} else {
					messages
							.add(String
									.format(
											"%s %s er opptatt i perioden, sjekk tidspunkt.",
											person.getFirstName(), person
													.getLastName()));
					this.status = ActivityAddSupport.Status.ERR;
				}
			}
		}

		/**
		 * Every activity function becomes a combo choice. The proposed function is the last one in
		 * list order that the person holds or whose mustHave() is false.
		 */
		void addFunctions(List<Function> functions) {
			this.functions.addAll(functions);

			ActivityFunction maybeFunction = null;
			this.listFunctions = new ActivityFunction[activityFunctions.size()];
			for (int i = 0; i < activityFunctions.size(); i++) {
				ActivityFunction activityFunction = activityFunctions.get(i);
				listFunctions[i] = activityFunction;
				int selectIndex = -1;
				if (functions.contains(activityFunction.getFunksjon())) {
					selectIndex = i;
					maybeFunction = activityFunction;
				} else if (selectIndex < 0
						&& !activityFunction.getFunksjon().mustHave()) {
					selectIndex = i;
					maybeFunction = activityFunction;
				}
			}

			// An existing function is never replaced. When no function qualifies, the row becomes
			// ERR with a message.
			if (this.function == null) {
				if (maybeFunction != null) {
					this.function = maybeFunction;
				} else {
					this.status = ActivityAddSupport.Status.ERR;
					this.messages.add(String.format(
							"%s %s er ikke kvalifisert til å inneha noen av "
									+ "funksjonene", person.getFirstName(),
							person.getLastName()));
				}
			}
		}

		/**
		 * With one message the tooltip is plain text, and with several it is an HTML list. With
		 * none the result is null, so no tooltip is shown.
		 */
		public String getTooltip() {
			if (!tooltipCreated) {
				if (this.messages.size() == 1) {
					this.tooltip = this.messages.get(0);
				} else if (this.messages.size() > 1) {
					this.tooltip = "<html><body>Følgende problemer må løses<ul>";
					for (int j = 0; j < messages.size(); j++) {
						String m = this.messages.get(j);
						tooltip += "<li>" + m + "</li>";
					}
					tooltip += "</ul></body></html>";
				}
				tooltipCreated = true;
			}
			return this.tooltip;
		}

		public ActivityFunction[] getFunctions() {
			return this.listFunctions;
		}

		public int getFunctionIndex() {
			return this.index;
		}

		public boolean isOK() {
			return status == ActivityAddSupport.Status.OK;
		}

		/**
		 * Re-checks the row after an edit. It becomes OK only if a function is set, then ERR if
		 * the new period overlaps other activities, starts after it ends, or lies outside the
		 * activity. For example, with an activity from 10:00 to 14:00, a start of 09:30 gives ERR.
		 * A row without a function keeps its previous status.
		 */
		public void update() {
			if (this.function != null)
				status = ActivityAddSupport.Status.OK;
			List<CalendarActivity> list = ActivityAddSupport
					.getOverlappingActivities(person, from, to);
			if (list != null && list.size() > 0) {
				this.status = ActivityAddSupport.Status.ERR;
			}

			// Noen checks for å sjekke at situasjonen ikke driter seg ut
			if (from.getTime() > to.getTime()) {
				status = ActivityAddSupport.Status.ERR;
			} else if (from.getTime() < activity.getTidFra().getTime()
					|| to.getTime() > activity.getTidTil().getTime()) {
				status = ActivityAddSupport.Status.ERR;
			}
		}
	}

	/**
	 * One editor instance serves every column. It records the row and column being edited so
	 * getCellEditorValue knows which component to read.
	 */
	private class Editor implements TableCellEditor, ActionListener {

		private JCheckBox checkBox = new JCheckBox("", false);

		private JComboBox comboBox = new JComboBox();

		private DateTimeField2 dateTimeField = new DateTimeField2();

		private int editingRow;

		private int editingColumn;

		private ArrayList<CellEditorListener> listeners = new ArrayList<CellEditorListener>();

		public Editor() {
			this.dateTimeField.setShowButton(false);
			this.dateTimeField.setBorder(null);
			this.dateTimeField.setBackground(Color.white);
			this.comboBox.addActionListener(this);
		}

		/**
		 * Each call loads the row's current values into a shared component, which is the reason
		 * the editing row and column are stored first.
		 */
		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {

			Entry entry = model.get(row);

			this.editingRow = row;
			this.editingColumn = column;

			switch (column) {
			case 0:
				switch (entry.status) {
				case ERR:
					this.checkBox.setOpaque(true);
					this.checkBox.setBackground(Color.red);
					break;
				case WARN:
					this.checkBox.setOpaque(true);
					this.checkBox.setBackground(Color.orange);
					break;
				default:
					this.checkBox.setOpaque(false);
					break;
				}
				this.checkBox
						.setSelected(entry.status == ActivityAddSupport.Status.OK);
				return this.checkBox;
			case 2:
				this.dateTimeField.setDate(entry.from);
				return this.dateTimeField;
			case 3:
				this.dateTimeField.setDate(entry.to);
				return this.dateTimeField;
			// Covers the function column. The combo model is rebuilt from the row's own choices
			// each time.
			default:
				this.comboBox.setModel(new DefaultComboBoxModel(entry
						.getFunctions()));
				int index = entry.getFunctionIndex();
				if (index >= 0) {
					this.comboBox.setSelectedIndex(index);
				} else {
					this.comboBox.setSelectedItem(null);
				}
				return this.comboBox;
			}
		}

		/**
		 * Reads from the component used by the last getTableCellEditorComponent call.
		 */
		public Object getCellEditorValue() {
			switch (editingColumn) {
			case 0:
				return this.checkBox.isSelected();
			case 2:
			case 3:
				return dateTimeField.getDate();
			default:
				return comboBox.getSelectedItem();
			}
		}

		public boolean isCellEditable(EventObject anEvent) {
			return true;
		}

		/**
		 * Returning false keeps the row selection unchanged when editing starts.
		 */
		public boolean shouldSelectCell(EventObject anEvent) {
			return false;
		}

		/**
		 * Closes the combo popup for the function column, then tells each listener that editing
		 * stopped. JTable responds by reading getCellEditorValue and passing it to setValueAt.
		 */
		public boolean stopCellEditing() {
			if (editingColumn == 4) {
				comboBox.setPopupVisible(false);
			}
			ChangeEvent event = new ChangeEvent(this);
			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).editingStopped(event);
			}
			return true;
		}

		public void cancelCellEditing() {
			ChangeEvent event = new ChangeEvent(this);
			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).editingCanceled(event);
			}
		}

		public void addCellEditorListener(CellEditorListener l) {
			listeners.add(l);
		}

		public void removeCellEditorListener(CellEditorListener l) {
			listeners.remove(l);
		}

		/**
		 * Choosing an item in the combo commits it at once, without waiting for focus to leave.
		 */
		public void actionPerformed(ActionEvent e) {
			stopCellEditing();
		}
	}

	/**
	 * One label, one date field and one combo renderer are reused for every cell. The status
	 * column shows an icon for the row's status.
	 */
	private class Renderer extends DefaultTableCellRenderer {

		private DateTimeField2 dateTimeField = new DateTimeField2();

		private ComboRenderer comboRenderer = new ComboRenderer();

		public Renderer() {
			this.dateTimeField.setShowButton(false);
			this.dateTimeField.setBorder(null);
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// The super call sets the selection colours, which the date field and combo renderer
			// then copy from the label.
			super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, row, column);

			if (column == 0) {
				ActivityAddSupport.Status status = model.get(row).status;
				switch (status) {
				case ERR:
					setIcon(ImageLoader.loadImageIcon("dx", "error.png"));
					break;
				case WARN:
					setIcon(ImageLoader.loadImageIcon("dx", "warn.png"));
					break;
				default:
					setIcon(ImageLoader.loadImageIcon("dx", "ok.png"));
					break;
				}
				return this;
			} else if (column == 2 || column == 3) {
				this.dateTimeField.setBackground(getBackground());
				this.dateTimeField.setForeground(getForeground());
				this.dateTimeField.setDate((Date) value);
				return this.dateTimeField;
			} else if (column == 4) {
				this.comboRenderer.setValue(value);
				this.comboRenderer.setBackground(getBackground());
				return this.comboRenderer;
			}
			// The label is shared with the status column, so its icon must be cleared here or it
			// would show up in other cells.
			setIcon(null);
			return this;
		}
	}

	private class Model extends DXAbstractTableModel<Entry> {

		public int getColumnCount() {
			return 5;
		}

		/**
		 * The status and name columns are read-only; times and function can be edited.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			Entry entry = model.get(rowIndex);
			switch (columnIndex) {
			case 0:
			case 1:
				return false;
			default:
				return true;
			}
		}

		/**
		 * Dates replace the stored value only when they differ. A function that requires
		 * qualification the person lacks needs confirmation, and declining leaves the old
		 * function. Any real change re-checks the row, and the row is repainted either way.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			Entry entry = model.get(rowIndex);

			boolean update = false;
			switch (columnIndex) {
			case 2:
				Date date = (Date) aValue;
				if (!date.equals(entry.from)) {
					entry.from = date;
					update = true;
				}
				break;
			case 3:
				Date to = (Date) aValue;
				if (!to.equals(entry.to)) {
					entry.to = to;
					update = true;
				}
				break;
			case 4:
				ActivityFunction activityFunction = (ActivityFunction) aValue;
				// A null selection, such as a cleared combo, is ignored.
				if (activityFunction != null) {
					if (entry.function == null || !entry.function.equals(activityFunction)) {
						if (activityFunction.getFunksjon().mustHave()
								&& !entry.functions.contains(activityFunction
										.getFunksjon())) {
							if (JOptionPane
									.showConfirmDialog(
											ActivityAddManyDialog.this,
											String
													.format(
															"%s %s er ikke satt til å kunne inneha denne funksjonen. Vil du fortsette?",
															entry.person
																	.getFirstName(),
															entry.person
																	.getLastName()),
											"Ikke kvalifisert",
											JOptionPane.YES_NO_OPTION,
											JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
								entry.function = activityFunction;
								update = true;
							}
						} else {
							entry.function = activityFunction;
							update = true;
						}
					}
				}
				break;
			}
			if (update) {
				entry.update();
			}
			fireTableRowsUpdated(rowIndex, rowIndex);
		}

		/**
		 * The status column returns an empty value because the renderer draws its icon. The
		 * function column falls back to an empty string while no function is chosen.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			Entry entry = data.get(rowIndex);
			switch (columnIndex) {
			case 0:
				return "";
			case 1:
				return String.format("%s %s", entry.person.getFirstName(),
						entry.person.getLastName());
			case 2:
				return entry.from;
			case 3:
				return entry.to;
			default:
				return entry.function == null ? "" : entry.function
						.getFunksjon().getName();
			}
		}
	}

	public static void main(String[] args) {
		System.out.println(String.format("%X", 0x1fa645));
	}
}
