/*
 * Lists the persons taking part in a project order's activities, with their accreditation state
 * and group, and filters them by accredited state and by group. Each order load runs two queries,
 * one for activities tied directly to the order and one for activities of the order's shows, and
 * both results are appended to one de-duplicated row list on the event thread. The two filters
 * work on model row indexes and read the shared currentView and selectedGroup fields, which the
 * public filter methods set before filtering runs again. Selection and visible-row lookups map
 * table rows back to model rows through getOrigRow.
 */
package com.dx.efestival.accreditation;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Logger;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.efestival.ProjectListener;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.AccreditetPerson;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.gui.SearchAndSortTable;
import com.dx.gui.SearchAndSortTableModel;
import com.dx.gui.TableSearchFilter;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public class AccreditationPersonTable extends SearchAndSortTable implements ProjectListener {

	private Model model;
	private Object selectedGroup;
	public static final int SHOW_ACCREDITED = 0;
	public static final int SHOW_NOT_ACCREDITED = 1;
	public static final int SHOW_ALL = 2;
	/**
	 * Starts on not-accredited to match the radio button that AccreditationPanel preselects.
	 */
	public int currentView = SHOW_NOT_ACCREDITED;

	public AccreditationPersonTable() {
		model = new Model();
		setModel(model);
		configureColumn(0, "", 20);
		configureColumn(1, "Etternavn", 120);
		configureColumn(2, "Fornavn", 120);
		configureColumn(3, "Gruppe", 120);

		setRenderer(new Renderer());

		((SearchAndSortTableModel) getModel()).addFilter(new AccreditedFilter());
		((SearchAndSortTableModel) getModel()).addFilter(new GroupFilter());

		// Loads the project order that is current at construction, and later orders arrive through
		// projectChanged.
		load(ProjectSelectionManager.getInstance().getOrdre());
	}

	public void load(Ordre ordre) {
		// Clearing is queued before either query runs, so it comes ahead of the appends that
		// setData queues later on the same event queue.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				model.clear();
			}
		});

		if (ordre != null) {
			String sql = "select distinct person.*, akkreditering.*, akkrediterings_gruppe.navn as gruppe_navn, "
					+ "akkrediterings_gruppe.id as group_id, akkrediterings_gruppe.beskrivelse as beskrivelse, "
					+ "akkrediterings_gruppe.fargekode, akkrediterings_gruppe.fargekode_forgrunn " + "from person " + "left outer join akkreditering on person.id = akkreditering.person_id, "
					+ "aktivitet, " + "akkrediterings_gruppe, " + "funksjon, " + "aktivitet_person\n" + "where aktivitet.ordre_id = ?\n"
					+ "and aktivitet_person.funksjon_id = funksjon.id\n"
					+ "and funksjon.akkrediterings_gruppe_id = akkrediterings_gruppe.id\n" + "and aktivitet.id = aktivitet_person.aktivitet_id\n"
					+ "and aktivitet_person.person_id = person.id order by person.etternavn, person.fornavn";
			load(sql, ordre.getOrdreID());

			// The second query reaches activities through ixshow rows that carry the order's id,
			// not through aktivitet.ordre_id, and setData drops persons already found by the first
			// query.
			sql = "select distinct person.*, akkreditering.*, akkrediterings_gruppe.navn as gruppe_navn, "
					+ "akkrediterings_gruppe.id as group_id, akkrediterings_gruppe.beskrivelse as beskrivelse, "
					+ "akkrediterings_gruppe.fargekode, akkrediterings_gruppe.fargekode_forgrunn " + "from person " + "left outer join akkreditering on person.id = akkreditering.person_id, "
					+ "aktivitet, " + "akkrediterings_gruppe, " + "funksjon, " + "aktivitet_person, " + "ixshow\n"
					+ "where ixshow.ordre_id = ? and ixshow.frs_id = aktivitet.frs_id\n" + "and aktivitet_person.funksjon_id = funksjon.id\n"
					+ "and funksjon.akkrediterings_gruppe_id = akkrediterings_gruppe.id\n" + "and aktivitet.id = aktivitet_person.aktivitet_id\n"
					+ "and aktivitet_person.person_id = person.id order by person.etternavn, person.fornavn";
			load(sql, ordre.getOrdreID());
		}
	}

	public void personAccredited(AccreditetPerson person) {
		model.personAccredited(person);
	}

	public void filter(Object group) {
		this.selectedGroup = group;
		updateFiltering();
	}

	public void filter(int view) {
		this.currentView = view;
		updateFiltering();
	}

	private void load(final String sql, final Object... args) {
		// On the event thread the query moves to a new thread so the interface stays responsive,
		// while from any other thread it runs inline. When load(Ordre) runs on the event thread,
		// its two queries therefore run at the same time and their rows may be appended in either
		// order.
		if (SwingUtilities.isEventDispatchThread()) {
			new Thread(new Runnable() {
				public void run() {
					LoadingPage.getInstance().showLoading("Henter akkrediteringer");
					try {
						final List<AccreditetPerson> list = DataObject.load(AccreditetPerson.class, sql, args);
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								model.setData(list);
							}

						});
					} catch (DatabaseException e) {
						// On failure no data is set, so the table stays cleared.
						GuiUtil.showError(e);
						return;
					} finally {
						LoadingPage.getInstance().dispose();
					}
				}
			}).start();

		} else {
			try {
				LoadingPage.getInstance().showLoading("Henter akkrediteringer");
				final List<AccreditetPerson> list = DataObject.load(AccreditetPerson.class, sql, args);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						model.setData(list);
					}

				});
			} catch (DatabaseException e) {
				GuiUtil.showError(e);
				return;
			} finally {
				LoadingPage.getInstance().dispose();
			}
		}
	}

	public AccreditetPerson getSelectedPerson() {
		if (getSelectedRow() < 0) {
			return null;
		}

		// getSelectedRow gives a view index, and getOrigRow turns it into an index into the
		// model's list.
		return model.get(getOrigRow(getSelectedRow()));
	}

	public List<AccreditetPerson> getVisiblePersons() {
		ArrayList<AccreditetPerson> list = new ArrayList<AccreditetPerson>();

		// This local model shadows the field: the loop walks the rows of the table's
		// search-and-sort model, and this.model.data is the full list it indexes after getOrigRow.
		TableModel model = getModel();
		for (int i = 0; i < model.getRowCount(); i++) {
			list.add(this.model.data.get(getOrigRow(i)));
		}

		return list;
	}

	public void projectChanged(Ordre ordre) {
		Logger.log(Logger.LogType.DEBUG, "Loading ordre", new Object[0]);
		load(ordre);
	}

	private class AccreditedFilter implements TableSearchFilter {

		public boolean matches(int row, SearchAndSortTableModel model) {
			AccreditetPerson person = AccreditationPersonTable.this.model.data.get(row);
			// SHOW_NOT_ACCREDITED and any other value fall to the default branch, which keeps only
			// persons without accreditation.
			switch (currentView) {
			case SHOW_ALL:
				return true;

			case SHOW_ACCREDITED:
				return person.isAcredited();

			default:
				return !person.isAcredited();
			}
		}
	}

	private class GroupFilter implements TableSearchFilter {

		public boolean matches(int row, SearchAndSortTableModel model) {
			// null means no group has been chosen yet and "Alle grupper" is the combo's first
			// entry, so both let every row through.
			if (selectedGroup == null || selectedGroup.equals("Alle grupper")) {
				return true;
			}

			AccreditetPerson person = AccreditationPersonTable.this.model.data.get(row);
			// Any other value is cast to AcreditationGroup and its id is compared with the
			// person's group id.
			return person.getGroupID() == ((AcreditationGroup) selectedGroup).getId();
		}
	}

	private class Model extends AbstractTableModel {

		private ArrayList<AccreditetPerson> data = new ArrayList<AccreditetPerson>();

		public int getRowCount() {
			return data.size();
		}

		public int getColumnCount() {
			return 4;
		}

		public void setData(final List<AccreditetPerson> newData) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// Appends rather than replaces, leaving out persons already listed (an
					// activity of one of the order's shows also carries the order's id).
					int index = data.size();
					for (AccreditetPerson person : newData) if (!data.subList(0, index).contains(person)) data.add(person);
					// For example, with 3 rows present and 4 new persons of whom 1 is already
					// listed, index is 3, the list grows to 6, and rows 3 to 5 are reported as
					// inserted.
					fireTableRowsInserted(index, data.size() - 1);
				}
			});

		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			AccreditetPerson person = data.get(rowIndex);
			switch (columnIndex) {

			case 0:
				// Column 0 yields a Boolean, which the Renderer turns into the check icon.
				return person.isAcredited();

			case 1:
				return person.getLastName();

			case 2:
				return person.getFirstName();

			default:
				return person.getGroup();
			}

		}

		public AccreditetPerson get(int row) {
			return data.get(row);
		}

		public void personAccredited(final AccreditetPerson person) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// indexOf relies on the person's equals, and a person not in the list triggers
					// no update.
					int index = data.indexOf(person);
					if (index >= 0) {
						fireTableRowsUpdated(index, index);
					}
				}
			});
		}

		public void clear() {
			if (data.size() > 0) {
				Logger.log(Logger.LogType.DEBUG, String.format("Clearing %d rows\n", data.size()), new Object[0]);
				// The last index is taken before clearing because the deletion event needs the old
				// range, and an empty list fires nothing.
				int lastIndex = data.size() - 1;
				data.clear();
				fireTableRowsDeleted(0, lastIndex);
			}
		}
	}

	private class Renderer extends DefaultTableCellRenderer {

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			if (column == 0) {
				// The Boolean text is blanked so that only the icon shows.
				setText("");
				Boolean isAccredited = (Boolean) value;
				// Unchecked rows get an 11 by 11 empty icon in place of the check mark.
				setIcon(isAccredited.booleanValue() ? ImageLoader.loadImageIcon("dx", "check.png") : GuiUtil.createEmptyIcon(11, 11));
			} else {
				// One renderer instance paints every cell, so the icon set for column 0 must be
				// removed for the other columns.
				setIcon(null);
			}

			return this;
		}

	}
}
