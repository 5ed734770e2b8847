/*
 * Holds one organisation row with name, contact person and category id, compares those three
 * fields for changes and is identified by id alone. toString returns the name, so the object shows
 * as its name wherever it is turned into text.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Organisation extends DataObject
{
    private long id;
    private String name;
    private String contactPerson;
    private long categoryID;

    @Override
    protected void loadData(ResultSet result) throws SQLException
    {
        id = result.getLong("id");
        name = result.getString("navn");
        contactPerson = result.getString("kontaktperson");
        // getLong yields 0 when the category column is NULL.
        categoryID = result.getLong("kategori_id");
    }

    @Override
    public boolean isChanged(DataObject object)
    {
        Organisation that = (Organisation)object;
        return isChanged(new Object[] {name, contactPerson, categoryID},
                new Object[] {that.name, that.contactPerson, that.categoryID});
    }

    public String getName()
    {
        return name;
    }

    public String getContactPerson()
    {
        return contactPerson;
    }

    public long getCategoryID()
    {
        return categoryID;
    }

    @Override
    public void update(DataObject object)
    {
        Organisation that = (Organisation)object;
        name = that.name;
        contactPerson = that.contactPerson;
        categoryID = that.categoryID;
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o) return true;
        // Requires the exact same class, so a subclass instance never equals an Organisation with
        // the same id.
        if(o == null || getClass() != o.getClass()) return false;

        Organisation that = (Organisation)o;

        if(id != that.id) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        return (int)(id ^ (id >>> 32));
    }

    @Override
    public String toString()
    {
        return name;
    }

    public long getId()
    {
        return id;
    }
}
