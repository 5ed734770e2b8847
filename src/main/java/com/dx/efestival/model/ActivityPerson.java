/*
 * Models one row of aktivitet_person: a person assigned to an activity in a given function over a
 * time window, with a confirmation status, a reason and a fee. A row is keyed by person, activity,
 * function and start time. fraTid holds the start as stored, while nyTidFra holds the edited
 * start, which the public getter and setter expose. save() writes nyTidFra over the row found by
 * fraTid and then moves fraTid forward. validate() checks the window against the parent node and
 * queries the database for overlapping assignments of the same person.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseValidationException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.util.ActivityLog;
import com.dx.gui.CalendarActivity;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;

/**
 * Aktivitet person
 */
public class ActivityPerson extends DataObject implements ActivityTreeNode, CalendarActivity {

    /**
     * Constant names are stored as text in bekreftelse_status and read back with valueOf.
     */
    public enum Status {
        ubekreftet,
        ja,
        nei
    }

    // Database felt
    private Person person;
    private Activity aktivitet;
    private Function funksjon;
    private String showTitle;
    private long fee;
    private Date fraTid;
    private Date tilTid;
    /**
     * Pending start time. It differs from fraTid only between setFraTid and save().
     */
    private Date nyTidFra;
    private Status status;
    private String reason;

    private ActivityTreeNode parentNode;

    /**
     * Joins each person of the partner with their assignments, functions and activities.
     * ixshow_tittel comes from the show sharing the activity's frs_id. Prefixed aliases let
     * Function and Activity load from the same row. The parameter is the partner id.
     */
    public static String DEFAULT_SQL =
            "SELECT " +
                    "    per.*, ape.*, " +
                    "    fun.id AS funksjon_id," +
                    "    fun.navn AS funksjon_navn," +
                    "    fun.beskrivelse AS funksjon_beskrivelse," +
                    "    fun.merknad AS funksjon_merknad," +
                    "    fun.ansvarlig AS funksjon_ansvarlig," +
                    "    fun.absolutt_krav AS funksjon_absolutt_krav," +
                    "    fun.synlig AS funksjon_synlig," +
                    "    fun.synlig_kategori AS funksjon_synlig_kategori," +
                    "    fun.standard_funksjon_id AS funksjon_standard_funksjon_id," +
                    "    fun.akkrediterings_gruppe_id AS funksjon_akkrediterings_gruppe_id," +
                    "    fun.inaktiv AS funksjon_inaktiv," +
                    "    akt.id AS aktivitet_id," +
                    "    akt.partner_id AS aktivitet_partner_id," +
                    "    akt.frs_id AS aktivitet_frs_id," +
                    "    akt.ordre_id AS aktivitet_ordre_id," +
                    "    akt.avhengig_aktivitet_id AS aktivitet_avhengig_aktivitet_id," +
                    "    akt.navn AS aktivitet_navn," +
                    "    akt.tid_fra AS aktivitet_tid_fra," +
                    "    akt.tid_til AS aktivitet_tid_til," +
                    "    akt.beskrivelse AS aktivitet_beskrivelse," +
                    "    akt.beslaglegger_sal AS aktivitet_beslaglegger_sal," +
                    "    akt.sal_id AS aktivitet_sal_id," +
                    "    akt.lokasjon AS aktivitet_lokasjon," +
                    "    akt.pris AS aktivitet_pris," +
                    "    akt.tilbakemelding AS aktivitet_tilbakemelding, " +
                    "    akt.artist_id AS aktivitet_artist_id, " +
                    "    ixshow.tittel AS ixshow_tittel " +
                    "FROM person per " +
                    "LEFT JOIN aktivitet_person ape ON " +
                    "    per.id = ape.person_id " +
                    "LEFT JOIN funksjon fun ON " +
                    "    fun.id = ape.funksjon_id " +
                    "LEFT JOIN aktivitet akt ON " +
                    "    akt.id = ape.aktivitet_id " +
                    "LEFT JOIN ixshow ON " +
                    "    akt.frs_id = ixshow.frs_id " +
                    "WHERE " +
                    "    per.partner_id = ?";


    public ActivityPerson() {
        this(null);
    }

    public ActivityPerson(ActivityTreeNode tn) {
        super();
        state = 1;
        setParent(tn);

    }

    @Override
    protected void loadData(ResultSet result) throws SQLException  {
        state = 2;
        person = new Person();
        person.loadData(result);

        funksjon = new Function("funksjon_");
        funksjon.loadData(result);

        aktivitet = new Activity("aktivitet_");
        aktivitet.loadData(result);

        Object bekrStatus = result.getObject("bekreftelse_status");
        // A null status column leaves the field as it was. A text value that is not a Status
        // constant name makes valueOf throw.
        if (bekrStatus != null)
            status = Status.valueOf((String)bekrStatus);
        reason = result.getString("begrunnelse");
        // getLong returns 0 for SQL NULL, so a missing fee loads as 0.
        fee = result.getLong("honorar");
        // The stored and pending start times begin equal.
        nyTidFra = fraTid = result.getTimestamp("tid_fra");
        tilTid = result.getTimestamp("tid_til");

        showTitle = result.getString("ixshow_tittel");

    }

    @Override
    public boolean isChanged(DataObject object) {
        if (object instanceof ActivityPerson) {
            ActivityPerson that = (ActivityPerson)object;
            // Person, function and activity are compared by id. The stored fraTid is compared
            // rather than nyTidFra, and showTitle is left out.
            return isChanged(new Object[] {
                person.getId(), funksjon.getId(), aktivitet.getId(), fraTid, tilTid, status, reason, fee
            }, new Object[] {
                that.person.getId(), that.funksjon.getId(), that.aktivitet.getId(), that.fraTid, that.tilTid, that.status, that.reason, that.fee
            });
        }
        return false;
    }

    public String getReason() {
        return reason;
    }

    public long getFee() {
        return fee;
    }

    public void setFee(long fee) {
        this.fee = fee;
    }

    @Override
    public void update(DataObject object) {
        ActivityPerson that = (ActivityPerson)object;
        // nyTidFra and showTitle are not copied and keep their current values.
        person = that.person;
        funksjon = that.funksjon;
        aktivitet = that.aktivitet;
        fraTid = that.fraTid;
        tilTid = that.tilTid;
        status = that.status;
        reason = that.reason;
        fee = that.fee;
    }

    @Override
    public void create(Object... args) throws DatabaseException {
        // Each of the first three arguments may be an entity or a Long id. An entity is also
        // stored on this object; an id alone leaves the field unchanged. args[3] is the start
        // Date.
        Long pid;
        if(args[0] instanceof Person) {
            person = (Person)args[0];
            pid = person.getId();
        } else {
            pid = (Long)args[0];
        }
        Long aid;
        if(args[1] instanceof Activity) {
            aktivitet = (Activity)args[1];
            aid = aktivitet.getId();
        } else {
            aid = (Long)args[1];
        }
        Long fid;
        if(args[2] instanceof Function) {
            funksjon = (Function)args[2];
            fid = funksjon.getId();
        } else {
            fid = (Long)args[2];
        }
        nyTidFra = fraTid = (Date)args[3];

        Database.execute("INSERT INTO aktivitet_person (person_id, aktivitet_id, funksjon_id, tid_fra) VALUES (?, ?, ?, ?)", pid, aid, fid, fraTid);
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    @Override
    public void save() throws DatabaseException {
        // The row is found by the stored fraTid and its start is set to nyTidFra. For example, if
        // it was loaded at 10:00 and setFraTid set 11:00, the update matches 10:00 and writes
        // 11:00, and fraTid then becomes 11:00. A null status is written as NULL.
        Database.execute("update aktivitet_person SET tid_fra = ?, tid_til = ?, bekreftelse_status = ?, honorar = ? where person_id = ? and aktivitet_id = ? and funksjon_id = ? and tid_fra = ?", nyTidFra, tilTid, status == null ? null : status.toString(), fee, person.getId(), aktivitet.getId(), funksjon.getId(), fraTid);
        fraTid = nyTidFra;
    }

    @Override
    public void delete() throws DatabaseException {
        Database.execute("DELETE FROM aktivitet_person WHERE person_id = ? AND aktivitet_id = ? AND funksjon_id = ? and tid_fra = ?", person.getId(), aktivitet.getId(), funksjon.getId(), fraTid);
        state = 4;
        try {
            // Errors from the activity log are swallowed, so a logging failure does not undo or
            // report the delete, which has already run.
            ActivityLog.getInstance().add(String.format("Fjernet %s fra %s", person.getName(), aktivitet.getNavn()));
        } catch (Exception ex) {
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ActivityPerson) {
            ActivityPerson pa = (ActivityPerson)obj;
            // Equality is decided by the stored key: person, activity and function ids plus the
            // stored start in milliseconds.
            return person.getId() == pa.person.getId() && aktivitet.getId().equals(pa.aktivitet.getId()) && funksjon.getId() == pa.funksjon.getId() && fraTid.getTime() == pa.fraTid.getTime();
        }
        return false;
    }

    @Override
    public void validate() throws DatabaseException {
        // Null start or end times skip their bound checks. parentNode must be set whenever either
        // time is non-null.
        DateFormat df = DateFormat.getDateTimeInstance();
        if (person == null)
            throw new DatabaseValidationException("Person må være oppgitt");
        if (funksjon == null)
            throw new DatabaseValidationException("Funksjon må være oppgitt");
        if (aktivitet == null)
            throw new DatabaseValidationException("Aktivitet må være oppgitt");
        if (nyTidFra != null && nyTidFra.before(parentNode.getStartDateTime()))
            throw new DatabaseValidationException("Fra tid (" + df.format(nyTidFra) + ") kan ikke settes tidligere enn " + df.format(parentNode.getStartDateTime()));
        if (tilTid != null && tilTid.after(parentNode.getEndDateTime()))
            throw new DatabaseValidationException("Til tid (" + df.format(tilTid) + ") kan ikke settes senere enn " + df.format(parentNode.getEndDateTime()));
        if (nyTidFra != null && nyTidFra.after(tilTid))
            throw new DatabaseValidationException("Til tid (" + df.format(tilTid) + ") må være satt senere enn fra tid (" + df.format(nyTidFra) + ")");

        ResultSet result = null;
        try {
            // Finds this person's other assignments for the partner, excluding those in the same
            // function and activity. Missing row times fall back to the activity's times. A row
            // counts as a clash when the new end lies strictly inside it, when the new window
            // covers it, or when the new start lies strictly inside it. For example, against 18:00
            // to 20:00, a window of 19:00 to 21:00 clashes but 20:00 to 22:00 does not.
            result = Database.query(
                    "SELECT " +
                            "    ap.person_id, " +
                            "    ap.aktivitet_id, " +
                            "    ap.funksjon_id, " +
                            "    IFNULL(ap.tid_fra,a.tid_fra) AS tid_fra, " +
                            "    IFNULL(ap.tid_til,a.tid_til) AS tid_til, " +
                            "    ap.tidsrom " +
                            "FROM aktivitet_person ap " +
                            "LEFT JOIN aktivitet a ON " +
                            "    a.id = ap.aktivitet_id " +
                            "WHERE " +
                            "    a.partner_id = ? AND " +
                            "    ap.person_id = ? AND " +
                            "   NOT (ap.person_id = ? AND funksjon_id = ? AND aktivitet_id = ?) " +
                            "HAVING " +
                            "    ( " +
                            "        (? > tid_fra AND ? < tid_til) OR " +
                            "        (? <= tid_fra AND ? >= tid_til) OR " +
                            "        (? > tid_fra AND ? < tid_til) " +
                            "    )",
                    Connection.getInstance().getPartner().getPartnerID(),
                    person.getId(),
                    person.getId(),
                    funksjon.getId(),
                    aktivitet.getId(),
                    tilTid,
                    tilTid,
                    nyTidFra,
                    tilTid,
                    nyTidFra,
                    nyTidFra);
            if(result.next()) {
                throw new DatabaseValidationException("Denne personen er opptatt med andre oppgaver i tidsrommet " + df.format(nyTidFra) + " til " + df.format(tilTid));
            }
        } catch (SQLException e) {
            // Any SQL failure is reported as a validation error. The finally block still releases
            // the result set.
            throw new DatabaseValidationException("Ukjent databasefeil");
        } finally {
            Database.release(result);
        }

    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public Activity getAktivitet() {
        return aktivitet;
    }

    public void setAktivitet(Activity aktivitet) {
        this.aktivitet = aktivitet;
    }

    public Function getFunksjon() {
        return funksjon;
    }

    public void setFunksjon(Function funksjon) {
        this.funksjon = funksjon;
    }

    public Date getFraTid() {
        // Returns the pending start, which may differ from the stored key until save().
        return nyTidFra;
    }

    public void setFraTid(Date fraTid) {
        this.nyTidFra = fraTid;
    }

    public Date getTilTid() {
        return tilTid;
    }

    public void setTilTid(Date tilTid) {
        this.tilTid = tilTid;
    }

    public String getShowTitle() {
        return showTitle;
    }

    @Override
    public String getTreeName() {
        // Produces text in the form "First Last : function name".
        return person.getFirstName() + " " + person.getLastName() + " : "+ funksjon.getName();
    }

    @Override
    public String getTreeIconName() {
        return "16x16/1/07.png";
    }

    @Override
    public Date getStartDateTime() {
        return nyTidFra != null ? nyTidFra : parentNode.getStartDateTime();
    }

    @Override
    public Date getEndDateTime() {
        return tilTid != null ? tilTid : parentNode.getEndDateTime();
    }

    @Override
    public void setParent(ActivityTreeNode parent) {
        parentNode = parent;
        if (parentNode instanceof Activity)
            aktivitet = (Activity)parent;
        if (parent != null && state == 1) {
            // While the object is new, the stored and pending starts both take the parent's start.
            fraTid = nyTidFra = parent.getStartDateTime();
            tilTid = parent.getEndDateTime();
        }
    }

    @Override
    public ActivityTreeNode getParent() {
        return parentNode;
    }

    @Override
    public Date getActivityStart() {
        return nyTidFra;
    }

    @Override
    public Date getActivityEnd() {
        // When this assignment has no end of its own, the activity's end is used.
        return tilTid != null ? tilTid : aktivitet.getTidTil();
    }

    @Override
    public String toString() {
        return person.toString();
    }

    @Override
    public String getActivityDescription() {
        return aktivitet.getNavn();
    }

    public ActivityPerson copy(Activity newActivity, long diff) throws DatabaseException {
        // The shift is computed from the stored start and expects tilTid to be set. Both times
        // move by diff milliseconds. Status and fee are not carried over, so save() writes the
        // copy's own values.
        Date start = new Date(fraTid.getTime() + diff);
        ActivityPerson copy = DataObject.create(ActivityPerson.class, new Object[] {person.getId(), newActivity.getId(), funksjon.getId(), start});
        copy.person = person;
        copy.aktivitet = newActivity;
        copy.funksjon = funksjon;
        copy.showTitle = showTitle;
        copy.setTilTid(new Date(tilTid.getTime() + diff));
        copy.save();
        return copy;
    }
}
