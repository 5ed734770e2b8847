/*
 * Shows a modal dialog for picking one or more persons to staff an activity function. It lists
 * only persons with no activity assignment and no 'opptatt' availability entry overlapping the
 * function's time window. The inner Model runs its query on a background thread and adds the rows
 * on the Swing thread. The checkbox switches between persons holding this function in the current
 * order and all persons linked to the project, and reloads the list. NameFilter narrows the rows
 * on each keystroke. Callers construct the dialog, call display(), which blocks until it closes,
 * then read getSelectedPersons().
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.Query;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.ActivityFunction;
import com.dx.efestival.model.Function;
import com.dx.efestival.model.Person;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DocumentChangeAdapter;
import com.dx.gui.SearchAndSortTable;
import com.dx.gui.SearchAndSortTableModel;
import com.dx.gui.StripedScrollPane;
import com.dx.gui.TableSearchFilter;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.DocumentEvent;

public class PickPersonDialog extends JDialog implements ActionListener  {
	private ActivityFunction function;
	private Model model;
	private SearchAndSortTable table;
	private JCheckBox chkFilter = new JCheckBox("Vis også uten funksjon");
	private JTextField txtSearch = new JTextField(20);
	private JButton btnOK;
	private JButton btnCancel;
	/**
	 * Starts true, so closing the window with the frame's close control, which fires no
	 * actionPerformed, counts as a cancel and getSelectedPersons returns null.
	 */
	private boolean cancelled = true;

//<editor-fold defaultstate="collapsed" desc="Konstruktør">
	public PickPersonDialog(ActivityFunction function) throws HeadlessException {
		// The dialog is modal and owned by the main frame, so setVisible in display() does not
		// return until dispose() is called.
		super(GuiUtil.getMainFrame(), "Legg til personell", true);
		this.function = function;
		
		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		JPanel pnlMain = new JPanel(new BorderLayout());
		pnlMain.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(), "Personell"));
		
		model = new Model(function);
		table = new SearchAndSortTable(model) {
			// Only columns 2 and 3 give a tooltip: the full note or user note, wrapped as HTML
			// through GuiUtil.breakLinesForHtml with 50. Other columns, rows outside the table,
			// and null or empty notes return null, which means no tooltip.
			public String getToolTipText(MouseEvent event) {
				int x = event.getPoint().x;
				int y = event.getPoint().y;
				int row = GuiUtil.getRowForY(table, y);
				if (row >= 0) {
					int column = GuiUtil.getColumnForX(table, x);
					// The view row is mapped back to the model row because sorting and filtering
					// reorder the view.
					Person person = model.get(table.getOrigRow(row));
					switch (column) {
						case 2:
							String note = person.getNote();
							return note != null && note.length() > 0 ? 
									String.format("<html><body>%s</body></html>", GuiUtil.breakLinesForHtml(note, 50)) : null;
						case 3:
							String userNote = person.getUserNote();
							return userNote != null && userNote.length() > 0 ? 
									String.format("<html><body>%s</body></html>", GuiUtil.breakLinesForHtml(userNote, 50)) : null;
					}
				}
				return null;
			}
		};
		table.configureColumn(0, "Navn", 250);
		table.configureColumn(1, "Fødselsdato", 80);
		table.configureColumn(2, "Notat", 300);
		table.configureColumn(3, "Brukernotat", 300);
		pnlMain.add(new StripedScrollPane(table), BorderLayout.CENTER);
		content.add(pnlMain, BorderLayout.CENTER);

		table.addFilter(new NameFilter());
		// Every edit to the search text re-runs the table filters, so NameFilter always sees the
		// current text.
		txtSearch.getDocument().addDocumentListener(new DocumentChangeAdapter() {
			public void documentChanged(DocumentEvent e) {
				table.updateFiltering();
			}
		});

		// The overridden getToolTipText is only consulted once the table is registered with
		// ToolTipManager.
		ToolTipManager.sharedInstance().registerComponent(table);
		
		chkFilter.addActionListener(this);
		JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEADING, 3, 2));
		toolbar.add(chkFilter);
		toolbar.add(txtSearch);
		pnlMain.add(toolbar, BorderLayout.NORTH);

		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		btnOK = new JButton("OK");
		pnlButtons.add(btnOK);
		btnCancel = new JButton("Avbryt");
		pnlButtons.add(btnCancel);
		content.add(pnlButtons, BorderLayout.SOUTH);

		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
	}
//</editor-fold>

	public void display() {
		setSize(800, 600);
		GuiUtil.center(this);
		setVisible(true);
	}
	
	public List<Person> getSelectedPersons() {
		// Null covers both a cancel and an empty selection; an empty list is never returned.
		if (cancelled || table.getSelectedRow() < 0) {
			return null;
		}

		ArrayList<Person> persons = new ArrayList<Person>();
		int[] selectedRows = table.getSelectedRows();
		for (int i = 0; i < selectedRows.length; i++) {
			int selectedRow = selectedRows[i];
			persons.add(model.get(table.getOrigRow(selectedRow)));
		}
		return persons;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == chkFilter) {
			model.load();
		} else if (e.getSource() == btnCancel) {
			cancelled = true;
			dispose();
		} else {
			cancelled = false;
			dispose();
		}	
	}

	private class NameFilter implements TableSearchFilter {
		@Override
		public boolean matches(int row, SearchAndSortTableModel model) {
			// Empty text lets every row through; otherwise this is a case-insensitive substring
			// match on the name.
			if (txtSearch.getText().length() == 0) {
				return true;
			} else {
				// The row argument is a model index, so it is used directly without getOrigRow.
				Person person = PickPersonDialog.this.model.get(row);
				return person.getName().toLowerCase().contains(txtSearch.getText().toLowerCase());
			}
		}
	}


	private class Model extends DXAbstractTableModel<Person> {
		private ActivityFunction activityFunction;
		private DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT);
		/**
		 * Read again from ProjectSelectionManager on each load and used both as the order id and
		 * as the project id in the queries.
		 */
		private long ordreID;

		private Model(ActivityFunction activityFunction) {
			this.activityFunction = activityFunction;
			// The first query starts inside the constructor, before the table exists; rows appear
			// later, when addAll runs on the event thread.
			load();
		}

		public void load() {
			// Existing rows are removed before reloading, so toggling the checkbox does not append
			// a second copy of the list.
			clear();
			Function funksjon = activityFunction.getFunksjon();
			Query query = new Query("");
			this.ordreID = ProjectSelectionManager.getInstance().getOrdre().getOrdreID();
			
			// The times are wrapped as Timestamp so the query binds both date and time.
			Date from = new Timestamp(activityFunction.getFraTid().getTime());
			Date to = new Timestamp(activityFunction.getTilTid().getTime());
			// Only show persons not occupied for all activities this period 
			// and not occupied for other planned persons this period
			if (!chkFilter.isSelected()) {
				// Only check persons that should have this function
				query.sql = "select count(aktivitet_person.aktivitet_id) as cnt, count(person_tilgjengelig.id) as cnt_tilgj, person.*, aktivitet_person.aktivitet_id from person " +
						"left join aktivitet_person on person.id = aktivitet_person.person_id " +
						"and ((aktivitet_person.tid_fra >  ? and aktivitet_person.tid_fra <  ?)  " +
						"or   (aktivitet_person.tid_til >  ? and aktivitet_person.tid_til <  ?)  " +
						"or   (aktivitet_person.tid_fra <= ? and aktivitet_person.tid_til >= ?)) " +
						"join person_funksjon on person.id = person_funksjon.person_id " +
						"left join person_tilgjengelig on person.id = person_tilgjengelig.person_id " +
						"and ((person_tilgjengelig.fra >  ? and person_tilgjengelig.fra <  ?)  " +
						"or   (person_tilgjengelig.til >  ? and person_tilgjengelig.til <  ?)  " +
						"or   (person_tilgjengelig.fra <= ? and person_tilgjengelig.til >= ?)) " +
						"and   person_tilgjengelig.status = 'opptatt', person_prosjekt " +
						" where person_prosjekt.prosjekt_id = ? and person_prosjekt.person_id = person.id and person_funksjon.funksjon_id = ? and person_funksjon.ordre_id = ? group by person.id " +
						"having cnt = 0 and cnt_tilgj = 0 " + 
						"order by fornavn, etternavn  ";
				// The arguments follow placeholder order: six window bounds for aktivitet_person,
				// six for person_tilgjengelig, then the project id, function id and order id.
				query.args = new Object[]{from, to, from, to, from, to,
                  from, to, from, to, from, to,
                  ordreID, funksjon.getId(), ordreID};
			} else {
				// Check persons div funksjon
				query.sql = "select count(aktivitet_person.aktivitet_id) as cnt, count(person_tilgjengelig.id) as cnt_tilgj, person.*, aktivitet_person.aktivitet_id from person " +
						"left join aktivitet_person on person.id = aktivitet_person.person_id " +
						"and  ((aktivitet_person.tid_fra > ? and aktivitet_person.tid_fra < ?) " +
						" or (aktivitet_person.tid_til > ? and aktivitet_person.tid_til < ?) " +
						" or (aktivitet_person.tid_fra <= ? and aktivitet_person.tid_til >= ?)) " +
						"left join person_tilgjengelig on person.id = person_tilgjengelig.person_id " +
						"and ((person_tilgjengelig.fra >  ? and person_tilgjengelig.fra <  ?)  " +
						"or   (person_tilgjengelig.til >  ? and person_tilgjengelig.til <  ?)  " +
						"or   (person_tilgjengelig.fra <= ? and person_tilgjengelig.til >= ?)) " +
						"and   person_tilgjengelig.status = 'opptatt' " +
						" , person_prosjekt where person_prosjekt.prosjekt_id = ? and person_prosjekt.person_id = person.id " +
						"group by person.id " +
						"having cnt = 0 and cnt_tilgj = 0 " + 
						" order by fornavn, etternavn";
				// Same twelve window bounds as above, followed only by the project id, since this
				// query has no person_funksjon join.
				query.args = new Object[]{from, to, from, to, from, to, 
                  from, to, from, to, from, to,
                  ordreID};
			}
			// The query runs off the event thread; only addAll is passed back through invokeLater,
			// because the table model must change on the Swing thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						final List<Person> persons = DataObject.load(Person.class, query.sql, query.args);
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								addAll(persons);
							}
						});
					} catch (DatabaseException e) {
						// On a database error the dialog is shown from the worker thread and the
						// list stays empty.
						GuiUtil.showError(e);
					}
				}
			}).start();
		}

		@Override
		public int getColumnCount() {
			// Matches the four columns configured on the table in the constructor.
			return 4;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Person person = data.get(rowIndex);
			switch (columnIndex) {
				case 0:
					return person.getName();
				case 1:
					Date birth = person.getBirth();
					// A missing birth date shows as an empty cell; others use the default locale's
					// short date style.
					return birth != null ? dateFormat.format(birth) : "";
				case 2:
					return person.getNote();
				case 3:
					return person.getUserNote();
			}
			return null;
		}			
	}
}
