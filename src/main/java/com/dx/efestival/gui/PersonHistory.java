/*
 * Read-only detail page that lists, for the selected person, the projects, shows, functions and
 * activities they were assigned to. select() runs the database query on a background thread and
 * then fills the table on the event thread. A result is dropped if a different person has been
 * selected by the time it arrives. Repeated leading values are blanked, and the first row of each
 * project gets a border, so rows read as groups. setEfestivalWindow must be called before
 * select(), because both result paths call window.updateTitle. Validation, saving and change
 * tracking are all no-ops.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.PersonProjectHistory;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;
import com.dx.gui.LineBorder;
import com.dx.gui.StripedScrollPane;

import java.awt.Component;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

public class PersonHistory implements DetailPage {
	private StripedScrollPane view;
	private EfestivalWindow window;
	private Model model = new Model();
	private DXTable table = new DXTable(model);
	private Person person;

	public PersonHistory() {
		// Column order must match the switch in Model.getValueAt: project, show, activity name is
		// last.
		table.configureColumn(0, "Prosjekt", 120);
		table.configureColumn(1, "Arrangement", 120);
		table.configureColumn(2, "Funksjon", 120);
		table.configureColumn(3, "Aktivitet", 120);
		table.setRenderer(new Renderer());
		view = new StripedScrollPane(table);
	}

	public boolean validateValues() throws DatabaseException {
		return true;
	}

	public String getName() {
		return "Historikk";
	}

	public JComponent getComponent() {
		return view;
	}

	public void select(DataObject object) {
		person = (Person) object;
		// The final copy is used by the worker thread and is later compared with the person field
		// to detect a newer selection.
		final Person selected = person;
		if(person != null) {
			new Thread(new Runnable() {
				public void run() {
					try {
						List<PersonProjectHistory> list;
						Ordre ordre = ProjectSelectionManager.getInstance().getOrdre(); 
						// With a project open, that project's order is excluded. The "%s" becomes
						// "and ordre.id != ?" and the order id is bound as the second parameter.
						if(ordre != null) {
							// ordre != null viser dagens prosjekt
							// men vi vil vise historikk, så legg til en where
							long ordreID = ordre.getOrdreID();
							// An activity belongs to an order either directly or through its show
							// (ixshow, left-joined). Sorting by order start, show, function and
							// activity puts equal leading values on adjacent rows, which
							// isSuppressed depends on.
							list = DataObject.load(PersonProjectHistory.class, String.format("select ordre.id as ordre_id, ixshow.frs_id, aktivitet.id as aktivitet_id, funksjon.id as funksjon_id, ordre.navn as ordre_navn, ixshow.tittel, aktivitet.navn as aktivitet_navn, funksjon.navn as funksjon_navn from ordre, aktivitet left join ixshow on aktivitet.frs_id = ixshow.frs_id, aktivitet_person, funksjon where " +
								"(aktivitet.ordre_id = ordre.id or (aktivitet.frs_id = ixshow.frs_id and ixshow.ordre_id = ordre.id)) and " + 
								"aktivitet.id = aktivitet_person.aktivitet_id and aktivitet_person.person_id = ? and aktivitet_person.funksjon_id = funksjon.id %s order by ordre.fra, ixshow.frs_id asc, funksjon_id, aktivitet_id",
								"and ordre.id != ?"), selected.getId(), ordreID);
						} else {
							// Same query with an empty "%s" and a single bound parameter, so every
							// project the person took part in is listed.
							list = DataObject.load(PersonProjectHistory.class, String.format("select ordre.id as ordre_id, ixshow.frs_id, aktivitet.id as aktivitet_id, funksjon.id as funksjon_id, ordre.navn as ordre_navn, ixshow.tittel, aktivitet.navn as aktivitet_navn, funksjon.navn as funksjon_navn from ordre, aktivitet left join ixshow on aktivitet.frs_id = ixshow.frs_id, aktivitet_person, funksjon where " +
									"(aktivitet.ordre_id = ordre.id or (aktivitet.frs_id = ixshow.frs_id and ixshow.ordre_id = ordre.id)) and " + 
									"aktivitet.id = aktivitet_person.aktivitet_id and aktivitet_person.person_id = ? and aktivitet_person.funksjon_id = funksjon.id %s order by ordre.fra, ixshow.frs_id asc, funksjon_id, aktivitet_id",
									""), selected.getId());
						}
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								// If person A is selected and then B, and A's result arrives
								// later, A's rows are discarded here instead of overwriting B's.
								if(person != selected) {
									return;
								}
								model.clear();
								model.addAll(list);
								window.updateTitle(PersonHistory.this);
							}
						});
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					}
				}
			}).start();
		} else {
			// No query is run for a null selection; the table is emptied on the event thread and
			// the title is refreshed.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					model.clear();
					window.updateTitle(PersonHistory.this);
				}
			});
		}
	}

	public void saveValues() throws DatabaseException {
	}

	public String getAdditionalInformation() {
		// Shown next to the page name: five rows give "(5)", and an empty table gives null.
		return model.getRowCount() > 0 ? String.format("(%d)", model.getRowCount()) : null;
	}

	public void setEfestivalWindow(EfestivalWindow window) {
		this.window = window;
	}

	public void cleanup() {
	}

	public void changed(DataObject object) {
	}

	public boolean isChanged() {
		return false;
	}

	public void clearChanges() {		
	}

	public void addChangeListener(ChangeListener listener) {
	}

	public void removeChangeListener(ChangeListener listener) {
	}

	private class Renderer extends DefaultTableCellRenderer {

		private LineBorder lineBorder = new LineBorder(true, false, false, false);

		public Component getTableCellRendererComponent(
				JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// Selection and focus are always passed as false, so rows never show highlighting and
			// only the border changes.
			super.getTableCellRendererComponent(table, value, false, false, row, column);
			// A row whose project cell is not blanked starts a new project group and gets
			// lineBorder. Row 0 always gets it.
			if(!model.isSuppressed(row, 0)) {
				setBorder(lineBorder);
			} else {
				setBorder(null);
			}
			return this;
		}
	}

	private class Model extends DXAbstractTableModel<PersonProjectHistory> {

		public int getColumnCount() {
			return 4;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			// Blanked cells render as an empty string, so only the first row of a run of repeated
			// values shows the text.
			if(isSuppressed(rowIndex, columnIndex)) {
				return "";
			}
			PersonProjectHistory entry = data.get(rowIndex);
			switch(columnIndex) {
			case 0: return entry.getProjectName();
			case 1: return entry.getShowName();
			case 2: return entry.getFunctionName();
			default: return entry.getActivityName();
			}
		}

		/**
		 * Compares a row with the one before it. For column N, all leading ids up to N must match.
		 * For example, rows (P1,S1,F1,A1) then (P1,S1,F1,A2) blank project, show and function on
		 * the second row, leaving only its activity. Row 0 and the activity column are never
		 * blanked.
		 */
		public boolean isSuppressed(int row, int column) {
			if(row == 0) {
				return false;
			}
			if(column == 3) {
				return false;
			}
			PersonProjectHistory thisRow = data.get(row);
			PersonProjectHistory prevRow = data.get(row - 1);
			switch(column) {
			case 0: return thisRow.getProjectID() == prevRow.getProjectID();
			case 1: return thisRow.getProjectID() == prevRow.getProjectID() && thisRow.getShowID() == prevRow.getShowID();
			case 2: return 
			thisRow.getProjectID() == prevRow.getProjectID() && 
			thisRow.getShowID() == prevRow.getShowID() && 
			thisRow.getFunctionID() == prevRow.getFunctionID();
			default: return false;
			}
		}
	}
}
