/*
 * Links a person to a project (an Ordre) with a status of soknad or godkjent. Rows load from
 * person_prosjekt keyed by person_id and prosjekt_id; create inserts the link, save writes back
 * only the status, and delete removes the link by the same key pair. isChanged and update also
 * look only at status, so status is the one field that edits carry.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class PersonProsjekt extends DataObject {

	public enum Status {
		soknad,
		godkjent
	};
	
	private long personID;
	private long projectID;
	private Date added; // dette feltet er null hvis vi har lagt til personen.
	private Status status;
	
	protected void loadData(ResultSet result) throws SQLException {
		personID = result.getLong("person_id");
		projectID = result.getLong("prosjekt_id");
		try {
			// If the row has no lagt_til column the driver throws SQLException, which is caught so
			// added becomes null instead of failing the load.
			added = result.getTimestamp("lagt_til");
		}catch (SQLException e) {
			added = null;
		}
		// Status.valueOf throws for a null or unknown string, so the status column must hold
		// exactly one of the enum names.
		status = Status.valueOf(result.getString("status"));
	}
	
	public boolean isChanged(DataObject object) {
		return ((PersonProsjekt) object).status != status;
	}

	@Override
	public void save() throws DatabaseException {
		Database.execute("update person_prosjekt set status = ? where person_id = ? and prosjekt_id = ?", 
				new Object[] {status.toString(), personID, projectID});
	}
	
	@Override
	public void delete() throws DatabaseException {
		Database.execute("delete from person_prosjekt where person_id = ? and prosjekt_id = ?", 
				new Object[] {personID, projectID});
	}
	
	public void create(Object ... args) throws DatabaseException {
		// Requires exactly two arguments, a Person followed by an Ordre; anything else throws
		// before the insert runs.
		if (args.length != 2 || !(args[0] instanceof Person) || !(args[1] instanceof Ordre)) 
			throw new DatabaseException("Ugyldige parametre");
		Person person = (Person) args[0];
		Ordre prosjekt = (Ordre) args[1];
		Database.execute("insert into person_prosjekt (person_id, prosjekt_id) values (?, ?)",
				new Object[] {person.getId(), prosjekt.getOrdreID()});
		personID = person.getId();
		projectID = prosjekt.getOrdreID();
		// The insert writes no status, but the object is marked godkjent in memory; added keeps
		// whatever value it had.
		status = Status.godkjent;
	}
	
	public void setAdded(Date added) {
		this.added = added;
	}

	public long getPersonID() {
		return personID;
	}

	public long getProjectID() {
		return projectID;
	}

	public Date getAdded() {
		return added;
	}
	
	public Status getStatus() {
		return status;
	}
	
	@Override
	public void update(DataObject object) {
		status = ((PersonProsjekt) object).status;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// A Person counts as equal when its id matches personID, whatever the project.
		if (o instanceof Person) {
			return ((Person) o).getId() == personID;
		}
		if (!(o instanceof PersonProsjekt)) return false;

		PersonProsjekt that = (PersonProsjekt) o;

		if (personID != that.personID) return false;
		if (projectID != that.projectID) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = (int) (personID ^ (personID >>> 32));
		result = 31 * result + (int) (projectID ^ (projectID >>> 32));
		return result;
	}
}
