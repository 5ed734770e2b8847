/*
 * Holds one row of a person's work history: the project, optional show, activity and function
 * under which the person took part. SQL takes the person id and has a %s slot between the filters
 * and the order by, which must be replaced with SQL text before the statement is prepared.
 * loadData copies names and ids from the row, and identity depends only on the four ids.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

public class PersonProjectHistory extends DataObject {
	/**
	 * An activity belongs to a project either directly through aktivitet.ordre_id or through its
	 * show's ordre_id; the left join keeps activities without a show. Rows come ordered by
	 * ordre.fra, then show, function and activity.
	 */
	public static final String SQL = "select ordre.id as ordre_id, ixshow.frs_id, aktivitet.id as aktivitet_id, funksjon.id as funksjon_id, ordre.navn as ordre_navn, ixshow.tittel, aktivitet.navn as aktivitet_navn, funksjon.navn as funksjon_navn from ordre, aktivitet left join ixshow on aktivitet.frs_id = ixshow.frs_id, aktivitet_person, funksjon where (aktivitet.ordre_id = ordre.id or (aktivitet.frs_id = ixshow.frs_id and ixshow.ordre_id = ordre.id)) and aktivitet.id = aktivitet_person.aktivitet_id and aktivitet_person.person_id = ? and aktivitet_person.funksjon_id = funksjon.id %s order by ordre.fra, ixshow.frs_id asc, funksjon_id, aktivitet_id";
	private String projectName;
	private String showName;
	private String activityName;
	private String functionName;
	private long projectID;
	private long showID;
	private long activityID;
	private long functionID;

	protected void loadData(ResultSet result) throws SQLException {
		projectName = result.getString("ordre_navn");
		showName = result.getString("tittel");
		activityName = result.getString("aktivitet_navn");
		functionName = result.getString("funksjon_navn");
		projectID = result.getLong("ordre_id");
		// For an activity with no show, frs_id is SQL NULL and getLong returns 0, so a showID of 0
		// means no show.
		showID = result.getLong("frs_id");
		activityID = result.getLong("aktivitet_id");
		functionID = result.getLong("funksjon_id");
	}

	public boolean isChanged(DataObject object) {
		return false;
	}

	@Override
	public void update(DataObject object) {

	}

	public long getProjectID() {
		return projectID;
	}

	public long getShowID() {
		return showID;
	}

	public long getActivityID() {
		return activityID;
	}

	public long getFunctionID() {
		return functionID;
	}

	public String getProjectName() {
		return projectName;
	}

	public String getShowName() {
		return showName;
	}

	public String getActivityName() {
		return activityName;
	}

	public String getFunctionName() {
		return functionName;
	}

	/**
	 * Names are ignored; two entries are equal only when the project, show, activity and function
	 * ids all match.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		PersonProjectHistory that = (PersonProjectHistory) o;

		if (activityID != that.activityID) return false;
		if (functionID != that.functionID) return false;
		if (projectID != that.projectID) return false;
		if (showID != that.showID) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Each long is folded to an int by XORing its high and low halves, then the four results
		// are combined with factor 31.
		int result = (int) (projectID ^ (projectID >>> 32));
		result = 31 * result + (int) (showID ^ (showID >>> 32));
		result = 31 * result + (int) (activityID ^ (activityID >>> 32));
		result = 31 * result + (int) (functionID ^ (functionID >>> 32));
		return result;
	}

}
