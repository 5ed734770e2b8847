/*
 * Maps one artist row to an object. loadData reads the columns, values feeds the change check,
 * update copies another loaded copy into this one, and create, save and delete run their own SQL.
 * It also acts as a tree node whose dates come from its parent, and as a calendar activity whose
 * length comes from the open project. Equality and hash use the id; sorting uses the name.
 */
package com.dx.efestival.artist;

import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.ActivityTreeNode;
import com.dx.gui.CalendarActivity;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

/**
 * A row of artist: a band or performer of the partner, with its management and agency (leverandor
 * rows). It shows in the activity tree, and dragged onto the arena planner it becomes a show as
 * long as the project's standard show length. Identity is the id.
 */
public class Artist extends DataObject implements ActivityTreeNode, CalendarActivity, Comparable {

	/** Stored as text in artist.status. */
	public enum Status {
		/**
		 * Constant names must match the stored text exactly, since valueOf throws on anything
		 * else.
		 */
		prospective, booked, published
	}

	private long id;
	private String name;
	private String adr1;
	private String adr2;
	private String postalCode;
	private String post;
	private String email;
	private String nationality;
	private String food;
	private String note;
	private int members;
	/**
	 * Prospective is the value both for a new object and for a row whose status is null.
	 */
	private Status status = Status.prospective;
	private long managementID;
	private long agencyID;
	/**
	 * Display names of the linked management and agency, present only when the query supplies
	 * them; save never writes them.
	 */
	private String management;
	private String agency;
	private ActivityTreeNode parentNode;

	@Override
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		name = result.getString("navn");
		adr1 = result.getString("adresse1");
		adr2 = result.getString("adresse2");
		postalCode = result.getString("postnr");
		post = result.getString("poststed");
		email = result.getString("epost");
		nationality = result.getString("nasjonalitet");
		food = result.getString("mat");
		note = result.getString("notat");
		members = result.getInt("antall_medlemmer");
		String strStatus = result.getString("status");
		// An unknown status text makes valueOf throw IllegalArgumentException, which fails the
		// whole load.
		status = strStatus != null ? Status.valueOf(strStatus) : Status.prospective;
		// getLong gives 0 for SQL NULL, so 0 means no management or agency; save turns 0 back into
		// NULL.
		managementID = result.getLong("management_id");
		agencyID = result.getLong("byraa_id");
		// Only the register's query joins the names of management and agency.
		management = hasColumn(result, "management") ? result.getString("management") : null;
		agency = hasColumn(result, "agency") ? result.getString("agency") : null;
	}

	/**
	 * findColumn throws SQLException for an absent column, which is read here as no.
	 */
	private static boolean hasColumn(ResultSet result, String column) {
		try {
			result.findColumn(column);
			return true;
		} catch (SQLException e) {
			return false;
		}
	}

	private Object[] values() {
		// Holds exactly the columns save writes, minus the id, so a difference here is a
		// difference saving would store; the joined names are left out.
		return new Object[] { name, adr1, adr2, postalCode, post, email, nationality, food, note, members, status, managementID, agencyID };
	}

	@Override
	public boolean isChanged(DataObject object) {
		// The argument must be an Artist, or the cast throws ClassCastException.
		return isChanged(values(), ((Artist) object).values());
	}

	@Override
	public void update(DataObject object) {
		Artist that = (Artist) object;
		name = that.name;
		adr1 = that.adr1;
		adr2 = that.adr2;
		postalCode = that.postalCode;
		post = that.post;
		email = that.email;
		nationality = that.nationality;
		food = that.food;
		note = that.note;
		members = that.members;
		status = that.status;
		managementID = that.managementID;
		agencyID = that.agencyID;
		// Names are kept when the other copy was loaded by a query without them, so such a reload
		// does not blank them.
		if (that.management != null) management = that.management;
		if (that.agency != null) agency = that.agency;
	}

	/** Inserts a prospective artist of the logged-in partner named "<ny>". */
	@Override
	public void create(Object... args) throws DatabaseException {
		name = "<ny>";
		status = Status.prospective;
		// The value execute returns becomes the id and so the object's identity. The partner is
		// the one of the logged-in connection, and the other fields keep their in-memory values
		// until save.
		id = Database.execute("insert into artist (partner_id, navn, status) values (?,?,?)", Connection.getInstance().getPartner().getPartnerID(), name, status);
		state = 2;
	}

	@Override
	public void save() throws DatabaseException {
		Database.execute("update artist set navn = ?, adresse1 = ?, adresse2 = ?, postnr = ?, poststed = ?, epost = ?, nasjonalitet = ?, mat = ?, "
				+ "notat = ?, antall_medlemmer = ?, status = ?, management_id = ?, byraa_id = ? where id = ?", name, adr1, adr2, postalCode, post,
				email, nationality, food, note, members, status, managementID == 0 ? null : managementID, agencyID == 0 ? null : agencyID, id);
	}

	/** Deletes the artist with its links to projects, shows and members. */
	@Override
	public void delete() throws DatabaseException {
		// The link rows are deleted before the artist row, one statement at a time, so an error
		// midway leaves the earlier deletions done.
		Database.execute("delete from artist_prosjekt where artist_id = ?", id);
		Database.execute("delete from artist_show where artist_id = ?", id);
		Database.execute("delete from artist_person where artist_id = ?", id);
		Database.execute("delete from artist where id = ?", id);
		state = 4;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		// Same class and same id means equal, whatever the other fields hold.
		return id == ((Artist) o).id;
	}

	@Override
	public int hashCode() {
		// Folds the long the same way Long.hashCode does, so hashes agree with equals on id.
		return (int) (id ^ (id >>> 32));
	}

	@Override
	public String toString() {
		return name;
	}

	/** Artists sort by name; anything else compares as equal. */
	public int compareTo(Object o) {
		// Case is ignored, so names that differ only in case sort together.
		return o instanceof Artist ? Util.compareToIgnoreCase(name, ((Artist) o).name) : 0;
	}

	public String getTreeName() {
		return name;
	}

	public String getTreeIconName() {
		return "16x16/3/17.png";
	}

	public Date getStartDateTime() {
		// Without a parent, both tree dates are null.
		return parentNode != null ? parentNode.getStartDateTime() : null;
	}

	public Date getEndDateTime() {
		return parentNode != null ? parentNode.getEndDateTime() : null;
	}

	public void setParent(ActivityTreeNode parent) {
		this.parentNode = parent;
	}

	public ActivityTreeNode getParent() {
		return parentNode;
	}

	/** A performance starts at midnight of today, as a length to place on a schedule. */
	public Date getActivityStart() {
		return Util.ensureDate(new Date());
	}

	/** The start plus the open project's standard show length. */
	public Date getActivityEnd() {
		Ordre project = ProjectSelectionManager.getInstance().getOrdre();
		// With no open project the end equals the start, giving a zero-length activity. E.g. 45
		// show minutes gives an activity lasting 45 minutes.
		return Util.add(getActivityStart(), Calendar.MINUTE, project != null ? project.getShowMinutes() : 0);
	}

	public String getActivityDescription() {
		return name;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAdr1() {
		return adr1;
	}

	public void setAdr1(String adr1) {
		this.adr1 = adr1;
	}

	public String getAdr2() {
		return adr2;
	}

	public void setAdr2(String adr2) {
		this.adr2 = adr2;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNationality() {
		return nationality;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	public String getFood() {
		return food;
	}

	public void setFood(String food) {
		this.food = food;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/** The number of members the artist comes with. */
	public int getMembers() {
		return members;
	}

	public void setMembers(int members) {
		this.members = members;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public long getManagementID() {
		return managementID;
	}

	public void setManagementID(long managementID) {
		this.managementID = managementID;
	}

	public long getAgencyID() {
		return agencyID;
	}

	public void setAgencyID(long agencyID) {
		this.agencyID = agencyID;
	}

	/** The management's name (from the artist register's query). */
	public String getManagement() {
		return management;
	}

	public String getAgency() {
		return agency;
	}
}
