/*
 * Stores one accreditation row, linking a person, a project (Ordre) and a group, and maps it to
 * the akkreditering table. A new record is built from the project's dates and persisted with
 * create(), rows are read back through loadData(), and update()/isChanged() let a cached copy be
 * compared with and refreshed from a newer load. save() writes only the validity window, while
 * printed() bumps the print counter and print stamp directly in the database.
 */
package com.dx.efestival.accreditation;

import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.efestival.model.Person;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class Accreditation extends DataObject {
    private long id;
    private Date validFrom;
    private Date validTo;
    private long projectID;
    private long personID;
    private long categoryID;
    private String accreditedBy;
    private Date lastPrinted;
    private Date date;

    /**
     * Starts at 0 for new records; the insert in create() does not write it, so the stored count
     * comes back only through loadData().
     */
    private int numberPrints = 0;

    public Accreditation() {

    }

    /**
     * The validity window is taken from the project: the start date combined with a parsed 00:00
     * time, and the end date combined with a parsed 23:59 time.
     */
    public Accreditation(Person person, Ordre project, AcreditationGroup category, String accreditedBy) {
        this.projectID = project.getOrdreID();
        this.personID = person.getId();
        this.categoryID = category.getId();
        this.validFrom = Util.merge(project.getFrom(), TextUtil.parseTime("00:00"));
        this.validTo = Util.merge(project.getTo(), TextUtil.parseTime("23:59"));
        this.accreditedBy = accreditedBy;
        this.date = new Date();
    }

    protected void loadData(ResultSet result) throws SQLException {
        id = result.getLong("id");
        projectID = result.getLong("ordre_id");
        personID = result.getLong("person_id");
        categoryID = result.getLong("akkreditering_gruppe_id");
        accreditedBy = result.getString("akkreditert_av");
        date = result.getTimestamp("tidspunkt_akkreditert");
        validFrom = result.getTimestamp("gyldig_fra");
        validTo = result.getTimestamp("gyldig_til");
        numberPrints = result.getInt("antall");
        lastPrinted = result.getTimestamp("sist_skrevet_ut");
    }

    /**
     * The arguments are ignored; the id assigned here is whatever Database.execute returns for the
     * insert, and the accreditation time is set by the database's now().
     */
    public void create(Object... args) throws DatabaseException {
        id = Database.execute("insert into akkreditering (ordre_id, person_id, akkreditering_gruppe_id, akkreditert_av, gyldig_fra, gyldig_til, tidspunkt_akkreditert) values (?, ?, ?, ?, ?, ?, now())", projectID, personID, categoryID, accreditedBy, validFrom, validTo);
    }

    /**
     * Compares the six mutable fields that update() copies; id, project, person and group are not
     * compared, so records are expected to be matched by id first.
     */
    public boolean isChanged(DataObject object) {
        Accreditation that = (Accreditation)object;
        return isChanged(
                new Object[]{validFrom, validTo, numberPrints, date, accreditedBy, lastPrinted},
                new Object[]{that.validFrom, that.validTo, that.numberPrints, that.date, that.accreditedBy, that.lastPrinted});
    }

    public String getAccreditedBy() {
        return accreditedBy;
    }

    public void update(DataObject object) {
        Accreditation that = (Accreditation)object;

        validFrom = that.validFrom;
        validTo = that.validTo;
        numberPrints = that.numberPrints;
        date = that.date;
        accreditedBy = that.accreditedBy;
        lastPrinted = that.lastPrinted;
    }

    /**
     * Writes only gyldig_fra and gyldig_til; other field changes made through setters are not
     * persisted here.
     */
    public void save() throws DatabaseException {
        Database.execute("update akkreditering set gyldig_fra = ?, gyldig_til = ? where id = ?", validFrom, validTo, id);
    }

    public void delete() throws DatabaseException {
        Database.execute("delete from akkreditering where id = ?", id);
    }

    /**
     * Increments antall and stamps sist_skrevet_ut and akkreditert_av (the current user's name) in
     * the database only; numberPrints and lastPrinted on this object keep their old values until
     * the row is loaded again.
     */
    public void printed() throws DatabaseException {
        Database.execute("update akkreditering set antall = antall + 1, akkreditert_av = ?, sist_skrevet_ut = now() where id = ?", Connection.getInstance().getAccessToken().getUsername(), id);
    }

    public int getNumberPrints() {
        return numberPrints;
    }

    public void setNumberPrints(int numberPrints) {
        this.numberPrints = numberPrints;
    }

    public Date getLastPrinted() {
        return lastPrinted;
    }

    public Date getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(Date validFrom) {
        this.validFrom = validFrom;
    }

    public Date getValidTo() {
        return validTo;
    }

    public void setValidTo(Date validTo) {
        this.validTo = validTo;
    }

    public long getProjectID() {
        return projectID;
    }

    public long getPersonID() {
        return personID;
    }

    public long getCategoryID() {
        return categoryID;
    }

    public long getId() {
        return id;
    }

    /**
     * Identity is the database id alone, so two objects not yet created both have id 0 and compare
     * equal.
     */
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        Accreditation that = (Accreditation) o;

        if (id != that.id)
            return false;

        return true;
    }

    /**
     * Folds the 64-bit id into an int by XOR-ing its high and low halves; for id 5 the high half
     * is 0, giving 5.
     */
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    public Date getTimestamp() {
        return date;
    }
}
