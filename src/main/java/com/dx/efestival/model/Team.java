/*
 * Maps one row of the team table, holding a name, a description and a team leader id. It also
 * keeps a display name for the leader when the query returns the person's name columns. create
 * inserts a row holding only the partner id and keeps the returned id. save then writes name,
 * description and leader id to that row, and delete removes it. isChanged and update cover those
 * three editable fields, but not the display name.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Team extends DataObject {
    private long id;
    private String name;
    private String description;
    /**
     * Starts as an empty string, so when both name columns are null or absent the getter returns
     * "" instead of null.
     */
    private String teamLeader = "";
    private long teamleaderID;

    @Override
    protected void loadData(ResultSet rs) throws SQLException {
        id = rs.getLong("id");
        name = rs.getString("navn");
        description = rs.getString("beskrivelse");
        // A NULL teamleder_id reads as 0 through getLong.
        teamleaderID = rs.getLong("teamleder_id");
        try {
            String fornavn = rs.getString("fornavn");
            String ettrnavn = rs.getString("etternavn");
            // Joins whichever parts are present: fornavn "Anna" with etternavn "Berg" gives "Anna
            // Berg", and fornavn alone gives "Anna". With neither, the earlier value is kept.
            if (fornavn != null && ettrnavn != null) {
                teamLeader = String.format("%s %s", fornavn, ettrnavn);
            } else if (fornavn != null) {
                teamLeader = fornavn;
            } else if (ettrnavn != null) {
                teamLeader = ettrnavn;
            }
        } catch (SQLException x) {
            // The leader name columns may be missing from the result
        }

    }

    @Override
    public boolean isChanged(DataObject object) {
        Team that = (Team) object;
        return isChanged(new Object[] { this.name, this.description,
                this.teamleaderID }, new Object[] { that.name,
                that.description, that.teamleaderID });
    }

    @Override
    public void update(DataObject object) {
        Team that = (Team) object;
        this.name = that.name;
        this.description = that.description;
        this.teamleaderID = that.teamleaderID;
    }

    public String getTeamLeader() {
        return teamLeader;
    }

    @Override
    public void save() throws DatabaseException {
        Database.execute("update team set "
                + "navn = ?, beskrivelse = ?, teamleder_id = ? where id = ?",
                this.name, this.description, this.teamleaderID, this.id);
    }

    @Override
    public void delete() throws DatabaseException {
        Database.execute("delete from team where id = ?", this.id);
    }

    @Override
    public void create(Object... args) throws DatabaseException {
        this.id = Database
                .execute(
                        "insert into team (partner_id) values (?)",
                        Connection.getInstance().getPartner().getPartnerID());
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getTeamleaderID() {
        return teamleaderID;
    }

    public void setTeamleaderID(long teamleaderID) {
        this.teamleaderID = teamleaderID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Uses instanceof, so an instance of a subclass with the same id also compares equal; the
        // id is the only field compared.
        if (!(o instanceof Team))
            return false;

        Team team = (Team) o;

        if (id != team.id)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
