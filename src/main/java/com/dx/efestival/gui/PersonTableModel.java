/*
 * Table model over all persons of the current partner, with 11 columns. When a project is open and
 * the person belongs to it, three columns come from EfestivalCache instead of the person record:
 * status, the date column and the function list. getHeaderValue and getPrefferedWith describe the
 * same 11 columns for the column model.
 */
package com.dx.efestival.gui;

import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.EfestivalCache;
import com.dx.efestival.model.Function;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.PersonProsjekt;
import com.dx.gui.ColumnModelCreator;

import java.util.List;

public class PersonTableModel extends StandardDataobjectTableModel<Person> implements ColumnModelCreator {

	private static final String EMPTY_STRING = "";

	public int getColumnCount() {
		return 11;
	}

	public void connect() throws DatabaseException {
		// Loads every person registered for the logged-in partner; rows follow whatever order the
		// database returns.
		loadData(Person.class, "select * from person where partner_id = ?", Connection.getInstance().getPartner().getPartnerID());
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		Person person = get(rowIndex);
		switch(columnIndex) {
		case 0:
			try {
				// Inside an open project, a person whose application status is soknad is shown as
				// registrert. Any other project status shows the person's own status.
				if(ProjectSelectionManager.getInstance().isProjectOpen() && EfestivalCache.getInstance().isInProject(person)) {
					PersonProsjekt.Status status = EfestivalCache.getInstance().getApplicantStatus(person);
					return status == PersonProsjekt.Status.soknad ? Person.Status.registrert : person.getStatus();
				}
			} catch(NullPointerException e) {
				System.out.println("Failing for row " + rowIndex);
			}
			return person.getStatus();
		case 1: return person.getFirstName();
		case 2: return person.getLastName();
		case 3: return person.getBirth();
		case 4: return person.getTelephone();
		case 5: return person.getMobilePhone();
		case 6: return person.getEmail();
		case 7: 
			// "Lagt til" shows the date the person was added to the open project, or their
			// creation date when no project is open or they are not in it.
			if(ProjectSelectionManager.getInstance().isProjectOpen() && EfestivalCache.getInstance().isInProject(person)) {
				// Projectstaff, add date
				return EfestivalCache.getInstance().getAddedToProject(person);
			} else {
				// All staff, created date
				return person.getCreated();
			}
		case 8: return person.getNote();
		case 9: return person.getUserNote();
		case 10: return getFunctionList(person);
		}
		return null;
	}

	/**
	 * The status column is narrow (20), the two note columns and the function list are wide (300),
	 * and every other column is 100.
	 */
	public int getPrefferedWith(int column) {
		switch(column) {
		case 0: return 20;
		case 8:
		case 9: 
		case 10: return 300;
		}
		return 100;
	}

	public String getHeaderValue(int column) {
		switch(column) {
		case 0: return EMPTY_STRING;
		case 1: return "Fornavn";
		case 2: return "Etternavn";
		case 3: return "Fødselsdato";
		case 4: return "Telefon";
		case 5: return "Mobil";
		case 6: return "Epost";
		case 7: return "Lagt til";
		case 8: return "Notat";
		case 9: return "Brukernotat";
		case 10: return "Funksjoner";
		}
		return null;
	}

	@Override
	public String getTooltipText(int row, int column) {
		if(column == 6) {
			String note = get(row).getNote();
			return note != null ? "<html><body>" + note.replace("\n", "<br>") + "</body></html>" : null;
		}
		return null;
	}

	/**
	 * Function names are joined with ";". For example, Bar, Vakt and Rigg give "Bar;Vakt;Rigg". A
	 * null list from the cache gives an empty string.
	 */
	public String getFunctionList(Person person) {
		StringBuffer buf = new StringBuffer();
		List<Function> functions = null;
		// The open project's functions are used when a project is open; otherwise the person's
		// default functions are used.
		if(ProjectSelectionManager.getInstance().isProjectOpen()) {
			functions = EfestivalCache.getInstance().getProjectFunctions(person);
		} else {
			functions = EfestivalCache.getInstance().getDefaultFunctions(person);
		}
		if(functions != null) {
			for(int i = 0; i < functions.size(); i++) {
				Function function = functions.get(i);
				buf.append(function.getName());
				if(i < functions.size() - 1) {
					buf.append(";");
				}
			}
		}
		return buf.toString();
	}
}
