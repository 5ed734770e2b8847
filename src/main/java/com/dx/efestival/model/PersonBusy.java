/*
 * Holds a period in which a person is unavailable, read from the fra and til timestamps. It serves
 * as a CalendarActivity with the fixed label "Opptatt". Only the two times are compared and
 * copied, and identity is the id.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;
import com.dx.gui.CalendarActivity;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class PersonBusy extends DataObject implements CalendarActivity
{
    private long id;
    private long personID;
    private Date from;
    private Date to;

    @Override
    protected void loadData(ResultSet result) throws SQLException
    {
        id = result.getLong("id");
        personID = result.getLong("person_id");
        // getTimestamp keeps the time of day as well as the date, unlike getDate; NULL columns
        // give null.
        from = result.getTimestamp("fra");
        to = result.getTimestamp("til");
    }

    @Override
    public boolean isChanged(DataObject object)
    {
        PersonBusy that = (PersonBusy)object;
        return isChanged(new Object[] {from, to}, new Object[] {that.from, that.to});
    }

    @Override
    public void update(DataObject object)
    {
        PersonBusy that = (PersonBusy)object;
        from = that.from;
        to = that.to;
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        PersonBusy that = (PersonBusy)o;

        if(id != that.id) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        return (int)(id ^ (id >>> 32));
    }

    public long getPersonID()
    {
        return personID;
    }

    @Override
    public Date getActivityStart()
    {
        return from;
    }

    @Override
    public Date getActivityEnd()
    {
        return to;
    }

    @Override
    public String getActivityDescription()
    {
        return "Opptatt";
    }
}
