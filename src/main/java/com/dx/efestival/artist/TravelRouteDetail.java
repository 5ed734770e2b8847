/*
 * Stores one leg of a travel route as a row in reiserute_detalj, linked to its parent route by id.
 * Creating a row takes two steps: create inserts only the route link and type, and save then
 * writes the places, times, route number and note by an update keyed on id. So save must follow
 * create for those fields to reach the row. isChanged and update compare and copy only those six
 * editable fields, while equality and hashing use the id alone.
 */
package com.dx.efestival.artist;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class TravelRouteDetail extends DataObject{
	/**
	 * Constant names are stored as text in the type column and read back with valueOf, so renaming
	 * a constant stops existing rows from loading.
	 */
	public enum Type{
		ankomst,
		avgang
	}
	
	private long id;
	private String from;
	private String to;
	private Date departure;
	private Date arrival;
	private String routeNumber;
	private String note;
	private Type type;
	private long travelRouteID;

	public TravelRouteDetail() {
		
	}
	
	/**
	 * Sets only the type and the parent route's id, which is what create writes; the other fields
	 * stay null until set.
	 */
	public TravelRouteDetail(Type type, TravelRoute travelRoute) {
		this.type = type;
		travelRouteID = travelRoute.getId();
	}

	/**
	 * Sets only the six editable fields, leaving id, type and route link unset.
	 */
	public TravelRouteDetail(String from, String to, Date departure, Date arrival, String routeNumber, String note) {
		this.from = from;
		this.to = to;
		this.departure = departure;
		this.arrival = arrival;
		this.routeNumber = routeNumber;
		this.note = note;
	}

	/**
	 * The arguments are ignored, and id is taken from the value Database.execute returns for the
	 * insert.
	 */
	public void create(Object... args) throws DatabaseException {
		id = Database.execute("insert into reiserute_detalj (reiserute_id, type) values (?,?)",
				travelRouteID, type.toString());
	}
	
	/**
	 * The insert must come first so the copy has an id, because save's update matches rows by id;
	 * this costs two database writes.
	 */
	public TravelRouteDetail copy(TravelRoute route) throws DatabaseException {
		TravelRouteDetail detail = new TravelRouteDetail(type, route);
		detail.create();

		detail.from = from;
		detail.to = to;
		detail.departure = departure;
		detail.arrival = arrival;
		detail.routeNumber = routeNumber;
		detail.note = note;
		
		detail.save();
		
		return detail;
	}

	@Override
	public void delete() throws DatabaseException {
		Database.execute("delete from reiserute_detalj where id = ?", id);
	}

	@Override
	public void save() throws DatabaseException {
		Database.execute("update reiserute_detalj set fra = ?, til = ?, "
				+ "tidspunkt_fra = ?, tidspunkt_til = ?, "
				+ "rute_nr = ?, kommentar = ? where id = ?", 
				from, to, departure, arrival, routeNumber, note, id);
	}

	/**
	 * The type column must hold an exact constant name, or valueOf throws.
	 */
	protected void loadData(ResultSet result) throws SQLException {
		id = result.getLong("id");
		from = result.getString("fra");
		to = result.getString("til");
		departure = result.getTimestamp("tidspunkt_fra");
		arrival = result.getTimestamp("tidspunkt_til");
		routeNumber = result.getString("rute_nr");
		note = result.getString("kommentar");
		type = Type.valueOf(result.getString("type"));
	}

	/**
	 * id, type and route link are not compared, so two rows with equal fields count as unchanged.
	 */
	public boolean isChanged(DataObject object) {
		TravelRouteDetail that = (TravelRouteDetail) object;
		return isChanged(
			new Object[] { from, to, departure, arrival, routeNumber, note },
			new Object[] { that.from, that.to, that.departure, that.arrival, that.routeNumber, that.note }
		);
	}

	@Override
	public void update(DataObject object) {
		TravelRouteDetail that = (TravelRouteDetail) object;
		from = that.from;
		to = that.to;
		departure = that.departure;
		arrival = that.arrival;
		routeNumber = that.routeNumber;
		note = that.note;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public Date getDeparture() {
		return departure;
	}

	public void setDeparture(Date departure) {
		this.departure = departure;
	}

	
	public Type getType() {
		return type;
	}

	public Date getArrival() {
		return arrival;
	}
	public void setArrival(Date arrival) {
		this.arrival = arrival;
	}

	public String getRouteNumber() {
		return routeNumber;
	}
	public void setRouteNumber(String routeNumber) {
		this.routeNumber = routeNumber;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof TravelRouteDetail)) return false;

		TravelRouteDetail that = (TravelRouteDetail) o;

		// Two details that were never created both have id 0 and so compare equal.
		if (id != that.id) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int by XOR of its high and low halves; for example, id 5
		// gives 5.
		return (int) (id ^ (id >>> 32));
	}
	
	@Override
	public String toString() {
		// A null field prints as "null".
		return String.format("%s - %s", from, to);
	}
}
