/*
 * Represents one person who belongs to an artist, adding a membership type, the owning artist id
 * and a project id to the inherited person data. Loading reads these from the joined artist_person
 * columns, create inserts the link row after the person is created, and save writes type and
 * project back to that link row. isChanged and update cover only the type and project id on top of
 * the inherited fields.
 */
package com.dx.efestival.artist;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.efestival.model.Person;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ArtistMember extends Person {

	public static enum Type { fast, gjest, crew, management };
	
	private Type type = Type.fast;
	private long artistID;
	private long projectID;
	
	public ArtistMember() {
	}
	
	public ArtistMember(long artistID) {
		this.artistID = artistID;
	}
	
	@Override
	protected void loadData(ResultSet result) throws SQLException {
		super.loadData(result);
		String strType = result.getString("type");
		// A null type column falls back to fast; a stored name that is not a Type constant makes
		// valueOf throw.
		type = strType != null ? Type.valueOf(strType) : Type.fast;
		artistID = result.getLong("artist_id");
		projectID = result.getLong("prosjekt_id");
	}
	
	@Override
	public void save() throws DatabaseException {
		super.save();
		// The link row is found by artist id and this person's id; the artist id itself is never
		// changed here.
		Database.execute("update artist_person set type = ?, prosjekt_id = ? where artist_id = ? and person_id = ?", type.toString(), projectID, artistID, id);
	}
	
	@Override
	public void create(Object ...args) throws DatabaseException {
		super.create(args);
		// The link row is written only after super.create, using this object's id, and leaves type
		// and project for a later save.
		Database.execute("insert into artist_person (artist_id, person_id) values (?,?)", artistID, id);
	}
	
	@Override
	public boolean isChanged(DataObject object) {
		boolean changed = super.isChanged(object);
		// Inherited fields are checked first; only if they match are type and project id compared.
		// The artist id is not part of the comparison.
		if (changed) return true;
		
		ArtistMember that = (ArtistMember)object;
		return isChanged(new Object[] { type, projectID }, new Object[] { that.type, that.projectID });
	}
	
	@Override
	public void update(DataObject object) {
		super.update(object);
		ArtistMember that = (ArtistMember)object;
		this.type = that.type;
		this.projectID = that.projectID;
	}

	public long getProjectID() {
		return projectID;
	}

	public void setProjectID(long projectID) {
		this.projectID = projectID;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}
	
	public long getArtistID() {
		return artistID;
	}
	
}
