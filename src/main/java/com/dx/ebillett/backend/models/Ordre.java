/*
 * Maps one row of the ordre table and also serves as a node in an activity tree and as a calendar
 * activity. The inherited state field is set to 1 by the constructor, 2 by loadData and 4 by
 * delete. setParent uses it to give only new orders the parent node's start and end times.
 * validate keeps from and to inside the parent's range and in order. create numbers orders per
 * partner from the current maximum, and status is stored in the database by its enum name.
 */
package com.dx.ebillett.backend.models;

import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseValidationException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.util.ActivityLog;
import com.dx.efestival.model.ActivityTreeNode;
import com.dx.gui.CalendarActivity;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;

public class Ordre extends DataObject implements ActivityTreeNode, CalendarActivity {
	/**
	 * Stored by constant name, so the status column must hold exactly one of these four spellings.
	 */
	public static enum Status {
		bekreftet, ubekreftet, gjennomfort, fakturert
	}
	
	private long ordreID;
	private long leietakerID;
	private String name;
	private Date from;
	private Date to;
	private String note;
	private String noteHtml;
	private long ordrenummer;
	private int showMinutes = 60; // Setter default til 60 minutter.
	private Status status = Status.ubekreftet;
	private ActivityTreeNode parentNode;

	public Ordre() {
		this(null);
	}
	public Ordre(ActivityTreeNode p) {
		// state is set before setParent because setParent copies the parent's dates only while
		// state is 1.
		state = 1;
		setParent(p);
	}
	@Override
	protected void loadData(ResultSet result) throws SQLException {
		// Marks the object as loaded, so a later setParent no longer overwrites from and to with
		// the parent's dates.
		state = 2;
		ordreID = result.getLong("id");
		leietakerID = result.getLong("leietaker_id");
		name = result.getString("navn");
		from = result.getDate("fra");
		to = result.getDate("til");
		note = result.getString("notat");
		// noteHtml is only set for a non-empty note, with each newline turned into <br>, e.g.
		// "a\nb" gives "a<br>b". setNote changes note alone; noteHtml keeps its old value until
		// the next load or update.
		if(note !=null){
			if(note.length() >0){
				this.noteHtml = note.replace("\n","<br>");
			}
		}
		ordrenummer = result.getLong("ordrenummer");
		showMinutes = result.getInt("default_minutes_show");
		// Enum.valueOf throws IllegalArgumentException for an unknown name and
		// NullPointerException for a null column.
		status = Status.valueOf(result.getString("status"));
	}
	
	public int getShowMinutes() {
		return showMinutes;
	}
	
	public void setShowMinutes(int showMinutes) {
		this.showMinutes = showMinutes;
	}
	
	public String getNoteHtml(){
		return noteHtml;
	}
	
	public long getOrdreID() {
		return ordreID;
	}
	public long getLeietakerID() {
		return leietakerID;
	}
	public String getName() {
		return name;
	}
	public Date getFrom() {
		return from;
	}
	public Date getTo() {
		return to;
	}
	public String getNote() {
		return note;
	}
	
	public Status getStatus() {
		return status;
	}
	
	public void setStatus(Status status) {
		this.status = status;
	}
	
	public void setOrdreID(long ordreID) {
		this.ordreID = ordreID;
	}

	public void setLeietakerID(long leietakerID) {
		this.leietakerID = leietakerID;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFrom(Date from) {
		this.from = from;
	}

	public void setTo(Date to) {
		this.to = to;
	}

	public void setNote(String note) {
		this.note = note;
	}

	@Override
	public boolean isChanged(DataObject object) {
		// ordreID, ordrenummer, noteHtml and the parent node are not compared.
		Ordre o = (Ordre)object;
		return isChanged(
			new Object[] {name, from, to, note, leietakerID, status, showMinutes},
			new Object[] {o.name, o.from, o.to, o.note, o.leietakerID, o.status, o.showMinutes});
	}

	@Override
	public void update(DataObject object) {
		// Unlike isChanged, this also copies noteHtml so the HTML form stays consistent with the
		// copied note.
		Ordre o = (Ordre)object;
		this.name = o.name;
		this.from = o.from;
		this.to = o.to;
		this.note = o.note;
		this.noteHtml = o.noteHtml;
		this.leietakerID = o.leietakerID;
		this.status = o.status;
		this.showMinutes = o.showMinutes;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Ordre && ((Ordre)obj).ordreID == ordreID;
	}

	@Override
	public int hashCode() {
		return (int)(ordreID ^ (ordreID >>> 32));
	}

	@Override
	public void delete() throws DatabaseException {
		Database.execute("delete from ordre where id = ?", ordreID);
		// Sets state 4 only after the delete statement succeeds, then logs the deletion under the
		// order's name.
		state = 4;
		ActivityLog.getInstance().add(String.format("Slettet %s", name));
	}

	public String getOrdreNummer() {
		return TextUtil.format(ordrenummer, '0', 6);
	}
	
	@Override
	public void save() throws DatabaseException {
		// status is written by name, matching the valueOf lookup in loadData.
		Database.execute("update ordre set navn = ?, fra = ?, til = ?, notat = ?, leietaker_id = ?, status = ?, default_minutes_show = ? where id = ?",
			name, from, to, note, leietakerID, status.toString(), showMinutes, ordreID);
	}

	@Override
	public void create(Object... args) throws DatabaseException {
		try {
			// The next number is one above the partner's current maximum, e.g. a highest
			// ordrenummer of 41 gives 42.
			this.ordrenummer = Database.count("select max(ordrenummer) from ordre where p_id = ?", 
				Connection.getInstance().getPartner().getPartnerID()) + 1;
			
			// The first argument, if any, is stored as leietaker_id. With no arguments -1 is
			// stored, and OrdreCache then links the order to no leietaker.
			this.ordreID = Database.execute("insert into ordre (p_id, leietaker_id, ordrenummer) values (?, ?, ?)",
				Connection.getInstance().getPartner().getPartnerID(), (args.length == 0 ? -1 : args[0]), ordrenummer);
		} catch (DatabaseException e) {
			throw new DatabaseException(e);
		}
	}
	
	@Override
	public void validate() throws DatabaseException {
		DateFormat df = DateFormat.getDateTimeInstance();
		// Expects from and to to be set; the parent bounds are checked only when a parent node
		// exists, and the from/to order is always checked.
		if(name == null || name.length() == 0) throw new DatabaseValidationException("Navn må være oppgitt");
		if(parentNode != null) {
			if(from.before(parentNode.getStartDateTime())) {
				throw new DatabaseValidationException("Fra tid (" + df.format(from) + ") kan ikke settes tidligere enn " + df.format(parentNode.getStartDateTime()));
			}
			if(to.after(parentNode.getEndDateTime())) {
				throw new DatabaseValidationException("Til tid (" + df.format(to) + ") kan ikke settes senere enn " + df.format(parentNode.getEndDateTime()));
			}
		}
		if(from.after(to)) {
			throw new DatabaseValidationException("Til tid (" + df.format(to) + ") må være satt senere enn fra tid (" + df.format(from) + ")");
		}
	}

	@Override
	public String getTreeName() {
		return name;
	}

	@Override
	public String getTreeIconName() {
		return "16x16/4/18.png";
	}

	@Override
	public Date getStartDateTime() {
		// Prefers this order's own start and falls back to the parent's start, or null when there
		// is no parent.
		return from != null ? from : parentNode != null ? parentNode.getStartDateTime() : null;
	}

	@Override
	public Date getEndDateTime() {
		// Falls back to the parent's end, or null when there is no parent.
		return to != null ? to : parentNode != null ? parentNode.getEndDateTime() : null;
	}

	@Override
	public void setParent(ActivityTreeNode p) {
		this.parentNode = p;
		if(p instanceof Partner) {
		}
		
		// Only a new order (state 1) takes the parent's range as its defaults; a loaded order
		// keeps its own dates.
		if(p != null && state == 1) {
			from = p.getStartDateTime();
			to = p.getEndDateTime();
		}
	}

	@Override
	public ActivityTreeNode getParent() {
		return parentNode;
	}

	public String toString() {
		return name;
	}
	@Override
	public Date getActivityStart() {
		return from;
	}
	@Override
	public Date getActivityEnd() {
		return to;
	}
	@Override
	public String getActivityDescription() {
		return name;
	}
}
