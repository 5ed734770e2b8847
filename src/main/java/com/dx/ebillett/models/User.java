/*
 * Maps one row of the ixusers table onto a user object and writes it back: loadData fills every
 * field from a result row, create inserts, save updates and delete removes, all keyed by brukerID.
 * isChanged and update compare and copy the editable fields of another User, leaving brukerID and
 * the partner id alone. Equality and hashing rest on brukerID only, and the user name doubles as
 * the list renderer text.
 */
package com.dx.ebillett.models;

import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.security.SecuritySettings;
import com.dx.gui.ListRendererElement;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.ImageIcon;

public class User extends DataObject implements ListRendererElement {

    private long   brukerID;
    private String brukerNavn;
    /**
     * Objects built without loadData keep this level 9 until setAuthorization or update replaces
     * it.
     */
    private int    authorization = 9;
    private String password;
    private long   p_id;
    private long   locationPos;
    /**
     * Defaults to true; stored in the database as the inverted "inaktiv" column.
     */
    private boolean active = true;
    private String firstName;
    private String lastName;
    
    /**
     * The private instance is never reassigned: loadData and update copy a long into it, so a
     * reference taken from getSecuritySettings stays current after either call.
     */
    private SecuritySettings securitySettings=new SecuritySettings();
    private boolean ebillett=true;
    
    private String mailadr;
    private String mobile;

    @Override
    protected void loadData(ResultSet result) throws SQLException {
        this.brukerID = result.getLong("user_id");
        this.p_id = result.getLong("p_id");
        this.locationPos = result.getLong("location_pos");
        this.brukerNavn = result.getString("username");
        this.authorization = result.getInt("auth_level");
        this.password = result.getString("password");
        // The column holds the inverse of active, and save writes !active back to keep the two in
        // step.
        this.active = !result.getBoolean("inaktiv");
        this.firstName = result.getString("fornavn");
        this.lastName = result.getString("etternavn");
        // All settings travel as a single long, which save writes back through
        // getSecuritySettings.
        this.securitySettings.setSecuritySettings(result.getLong("security_settings"));
        this.ebillett=result.getBoolean("ebillett");
        this.mailadr=result.getString("epost");
        this.mobile=result.getString("mobil");
    }

    public String getBrukerNavn() {
        return brukerNavn;
    }
    
    public boolean isEbillett() {
        return ebillett;
    }
    
    public void setEbillett(boolean ebillett) {
        this.ebillett=ebillett;
    }

    public SecuritySettings getSecuritySettings() {
        return securitySettings;
    }

    public boolean isActive() {
        return active;
    }

    public String getMailadr() {
        return mailadr;
    }
    public void setMailadr(String mailadr) {
        this.mailadr=mailadr;
    }
    public String getMobile() {
        return mobile;
    }
    public void setMobile(String mobile) {
        this.mobile=mobile;
    }
    
    public void setActive(boolean active) {
        this.active = active;
    }

    public int getAuthorization() {
        return authorization;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Joins only the non-empty parts, so first "A" with last null gives "A", both empty gives "",
     * and first "A" with last "B" gives "A B".
     */
    public String getName() {
        if ((firstName==null || firstName.equals("")) && (lastName==null || lastName.equals("")))
            return "";
        else if (firstName==null || firstName.equals(""))
            return lastName;
        else if (lastName==null || lastName.equals(""))
            return firstName;
        return String.format("%s %s", firstName, lastName);
    }

    /**
     * Splits at the last space, so "A B C" gives first "A B" and last "C", and "A " gives first
     * "A" and last "". With no space, or only a leading one (index 0), only firstName is set and
     * lastName keeps its old value; null or blank input changes nothing.
     */
    public void setName(String name) { // Try to extract first and last names from the string
        if (name != null && name.trim().length() > 0) {
            int index = name.lastIndexOf(' ');
            if (index > 0) {
                firstName = name.substring(0, index);
                lastName = name.substring(index + 1);
            } else {
                firstName = name;
            }
        }
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setBrukerNavn(String brukerNavn) {
        this.brukerNavn = brukerNavn;
    }

    public void setAuthorization(int authorization) {
        this.authorization = authorization;
    }

    public long getBrukerID() {
        return brukerID;
    }

    public void setBrukerID(long brukerID) {
        this.brukerID = brukerID;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getPartnerID() {
        return p_id;
    }

    public void setPartnerID(long p_id) {
        this.p_id = p_id;
    }

    public long getLocationPos() {
        return locationPos;
    }

    public void setLocationPos(long locationPos) {
        this.locationPos = locationPos;
    }

    @Override
    public boolean isChanged(DataObject obj) {
        Util.verifyType(User.class, obj);
        User u = (User) obj;
        // Both arrays must list the same fields in the same order, since they are compared pair by
        // pair; brukerID and p_id are left out.
        return isChanged(
                new Object[] { brukerNavn, authorization, password, locationPos, active, firstName, lastName, securitySettings, ebillett, mobile, mailadr },
                new Object[] { u.brukerNavn, u.authorization, u.password, u.locationPos, u.active, u.firstName, u.lastName, u.securitySettings, u.ebillett, u.mobile, u.mailadr });
    }

    public void create(Object... params) throws DatabaseException {
        // A single String argument inserts just the user name and the connection's partner id and
        // keeps the other fields as they are; any other arguments insert this object's own fields.
        // The value returned by Database.execute becomes the new brukerID in both branches.
        if (params != null && params.length == 1 && params[0] instanceof String) {
            brukerID = Database.execute("insert into ixusers (username, p_id) values (?, ?)", params[0], Connection.getInstance().getPartner().getPartnerID());
            brukerNavn = (String) params[0];
        } else {
            brukerID = Database.execute("insert into ixusers (username, auth_level, p_id, password, fornavn, etternavn) values (?, ?, ?, ?, ?, ?)", brukerNavn, authorization, Connection.getInstance().getPartner().getPartnerID(), password, firstName, lastName);
        }
    }

    public void delete() throws DatabaseException {
        Database.execute("delete from ixusers where user_id = ?", brukerID);
    }

    /**
     * Password, partner id and location position are not written here; the row is picked by
     * brukerID.
     */
    public void save() throws DatabaseException {
        Database.execute("update ixusers set username = ?, auth_level = ?, inaktiv = ?, fornavn = ?, etternavn = ?, security_settings = ?, ebillett = ?, epost = ?, mobil = ? where user_id = ?",
                brukerNavn, authorization, !active, firstName, lastName, securitySettings.getSecuritySettings(), ebillett, mailadr, mobile, brukerID);
    }

    /**
     * Copies the same fields isChanged compares and keeps this object's brukerID, with security
     * settings copied by value rather than by sharing the other object.
     */
    public void update(DataObject obj) {
        Util.verifyType(User.class, obj);
        User u = (User) obj;
        brukerNavn = u.brukerNavn;
        authorization = u.authorization;
        password = u.password;
        locationPos = u.locationPos;
        active = u.active;
        firstName = u.firstName;
        lastName = u.lastName;
        securitySettings.setSecuritySettings(u.securitySettings.getSecuritySettings());
        ebillett = u.ebillett;
        mobile = u.mobile;
        mailadr = u.mailadr;
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        User user = (User) obj;

        // Identity is the id alone, so two users not yet created, both with id 0, compare equal.
        if (brukerID != user.brukerID) return false;

        return true;
    }

    public int hashCode() {
        // Folds the high 32 bits of the id into the low 32, which keeps it consistent with equals.
        return (int) (brukerID ^ (brukerID >>> 32));
    }

    public String toString() {
        // For example "admin (42) [9]".
        return brukerNavn + " (" + brukerID + ")" + " [" + authorization + "]";
    }

    //----------------------------------------------------------------------
    // Interface ListRendererElement

    public String getRendererText() {
        return brukerNavn;
    }

    public ImageIcon getRendererIcon() {
        // No icon is shown, only the text.
        return null;
    }
}
