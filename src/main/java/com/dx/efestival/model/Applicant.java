/*
 * Holds one application read from a single row: the applicant's name and contact details, linked
 * person and attachment ids, the received date, the attachment file name and a Status. Only the
 * name, contact fields and status take part in change detection and update. Identity is the
 * numeric id alone.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class Applicant extends DataObject
{
    private long id;
    private String firstname;
    private String lastname;
    private String email;
    private String mobile;
    private Long personID;
    private long attachmentID;
    private Date applied;
    private Status status;
    private String attachmentName;

    public enum Status
    {
        /**
         * loadData maps the status column by exact constant name, so stored text must be one of
         * these three spellings.
         */
        ny, avvist, godkjent
    }

    @Override
    protected void loadData(ResultSet result) throws SQLException
    {
        id = result.getLong("id");
        firstname = result.getString("fornavn");
        lastname = result.getString("etternavn");
        email = result.getString("epost");
        mobile = result.getString("mobil");
        // getLong returns 0 for SQL NULL, so a missing person or attachment link reads as 0.
        personID = result.getLong("person_id");
        attachmentID = result.getLong("vedlegg_id");
        // getDate keeps only the date part of the received value.
        applied = result.getDate("motatt");
        // Enum.valueOf throws IllegalArgumentException for unknown text and NullPointerException
        // for a NULL column.
        status = Status.valueOf(result.getString("status"));

        attachmentName = result.getString("filnavn");
    }

    @Override
    public boolean isChanged(DataObject object)
    {
        Applicant that = (Applicant)object;
        return isChanged(new Object[] {firstname, lastname, email, mobile, status},
                new Object[] {that.firstname, that.lastname, that.email, that.mobile, that.status});
    }

    @Override
    public void update(DataObject object)
    {
        Applicant that = (Applicant)object;
        firstname = that.firstname;
        lastname = that.lastname;
        email = that.email;
        mobile = that.mobile;
        status = that.status;
    }

    public long getID()
    {
        return id;
    }

    public String getAttachmentName()
    {
        return attachmentName;
    }

    public String getFirstname()
    {
        return firstname;
    }

    public String getLastname()
    {
        return lastname;
    }

    public String getEmail()
    {
        return email;
    }

    public String getMobile()
    {
        return mobile;
    }

    public long getPersonID()
    {
        return personID;
    }

    public Long getAttachmentID()
    {
        return attachmentID;
    }

    public Date getApplied()
    {
        return applied;
    }

    public Status getStatus()
    {
        return status;
    }

    public void setStatus(Status status)
    {
        this.status = status;
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o) return true;
        if(!(o instanceof Applicant)) return false;

        Applicant applicant = (Applicant)o;

        if(id != applicant.id) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Folds the 64-bit id into an int the same way Long.hashCode does, matching equals on id.
        return (int)(id ^ (id >>> 32));
    }
}
