/*
 * Represents one person's tie to one artist, identified by the pair of person and artist ids, with
 * the status and the artist's name read from the same row. Only status and name are compared for
 * changes and copied by update.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;
import com.dx.efestival.artist.Artist;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ArtistPerson extends DataObject
{
    private long personID;
    private long artistID;
    private Artist.Status status;
    private String artistName;

    @Override
    protected void loadData(ResultSet result) throws SQLException
    {
        personID = result.getLong("person_id");
        artistID = result.getLong("artist_id");
        String strStatus = result.getString("status");
        // A NULL status column falls back to prospective instead of reaching valueOf.
        status = strStatus != null ? Artist.Status.valueOf(strStatus) : Artist.Status.prospective;
        artistName = result.getString("navn");
    }

    @Override
    public boolean isChanged(DataObject object)
    {
        ArtistPerson that = (ArtistPerson)object;
        return super.isChanged(new Object[] {status, artistName}, new Object[] {that.status, that.artistName});
    }

    @Override
    public void update(DataObject object)
    {
        status = ((ArtistPerson)object).status;
        artistName = ((ArtistPerson)object).artistName;
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o) return true;
        if(!(o instanceof ArtistPerson)) return false;

        ArtistPerson that = (ArtistPerson)o;

        // Both ids must match; status and name are ignored for equality.
        if(artistID != that.artistID) return false;
        if(personID != that.personID) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = (int)(personID ^ (personID >>> 32));
        // Combines both ids with the usual 31 multiplier so the hash agrees with equals on the
        // pair.
        result = 31 * result + (int)(artistID ^ (artistID >>> 32));
        return result;
    }

    public long getPersonID()
    {
        return personID;
    }

    public long getArtistID()
    {
        return artistID;
    }

    public Artist.Status getStatus()
    {
        return status;
    }

    public String getArtistName()
    {
        return artistName;
    }
}
