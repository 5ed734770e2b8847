/*
 * Holds one film title read from ixtitles joined with its agency from ixfilmbyra, and presents it
 * as a calendar event. Both load methods run the same joined query ordered by title, one directly
 * and one through a DataObjectContainer, and DataObject.load fills each Movie through loadData.
 * isChanged and update compare and copy the same five descriptive fields. That leaves id as the
 * identity used by equals and hashCode.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.gui.CalendarEvent;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class Movie extends DataObject implements CalendarEvent {
    private long id;
    private String title;
    private String byraaID;
    private String byraa;
    private String filmNr;
    private String sensur;

    @Override
    protected void loadData(ResultSet result) throws SQLException {
        // The key is read from the row_id column, not from id.
        this.id = result.getLong("row_id");
        this.title = result.getString("tittel");
        this.byraaID = result.getString("id_byraa");
        // navn comes from the joined agency table, so with the left join a title with no matching
        // agency yields null here.
        this.byraa = result.getString("navn");
        this.filmNr = result.getString("filmnummer");
        this.sensur = result.getString("sensur");
    }

    @Override
    public boolean isChanged(DataObject object) {
        Movie that = (Movie) object;
        return this.isChanged(new Object[]{this.title,
                this.byraa,
                this.byraaID,
                this.filmNr,
                this.sensur}, new Object[]{that.title,
                that.byraa,
                that.byraaID,
                that.filmNr,
                that.sensur});
    }

    @Override
    public void update(DataObject object) {
        Movie that = (Movie) object;

        this.title = that.title;
        this.byraaID = that.byraaID;
        this.byraa = that.byraa;
        this.filmNr = that.filmNr;
        this.sensur = that.sensur;
    }

    public List<Movie> load() throws DatabaseException {
        return DataObject.load(Movie.class, "select * from ixtitles left join ixfilmbyra on ixtitles.id_byraa = ixfilmbyra.byra_id order by tittel");
    }
    public List<Movie> load(DataObjectContainer container) throws DatabaseException {
        return DataObject.load(Movie.class, container, "select * from ixtitles left join ixfilmbyra on ixtitles.id_byraa = ixfilmbyra.byra_id order by tittel");
    }

    public String getTitle() {
        return title;
    }

    public String getByraaID() {
        return byraaID;
    }

    public String getByraa() {
        return byraa;
    }

    public String getFilmNr() {
        return filmNr;
    }

    public String getSensur() {
        return sensur;
    }

    /**
     * A fixed length of 150 serves as the calendar duration for every film, whatever its data.
     */
    public int getDuration() {
        return 150;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof rather than a class comparison, so a subclass instance with the same id
        // also counts as equal.
        if (!(o instanceof Movie)) return false;

        Movie movie = (Movie) o;

        if (id != movie.id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }


    @Override
    public int getEventDuration() {
        return this.getDuration();
    }

    @Override
    public String getEventDescription() {
        return getTitle();
    }
}
