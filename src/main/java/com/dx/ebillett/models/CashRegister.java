/*
 * Represents one row of eb_kasse: loadData reads id, name and description, create inserts a row
 * for the current partner and keeps the value Database.execute returns as id, and save and delete
 * address the row by that id. Equality and hash use only id, so registers not yet created, all
 * with id 0, compare equal. It also serves as a list entry, giving its raw name as text and no
 * icon.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.gui.ListRendererElement;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.ImageIcon;

public class CashRegister extends DataObject implements ListRendererElement {
    private long id;
    private String name;
    private String description;
    private static final String emptyDisplayName = "<ikke navngitt>";

    public CashRegister() {
    }

    public CashRegister(String name) {
        this.name = name;
    }

    @Override
    protected void loadData(ResultSet result) throws SQLException {
        id = result.getLong("id");
        name = result.getString("navn");
        description = result.getString("beskrivelse");
    }

    public boolean isChanged(DataObject object) {
        // Only the name counts as a change and update copies only the name; a differing
        // description alone is not picked up.
        return !((CashRegister) object).name.equals(name);
    }

    public void update(DataObject object) {
        name = ((CashRegister) object).name;
    }

    public void create(Object... args) throws DatabaseException {
        // Arguments are optional: the first sets name and the second description, and any missing
        // one keeps its current value, e.g. create("Front") keeps the old description.
        if (args != null && args.length > 0) {
            name = (String) args[0];
        }
        if (args != null && args.length > 1) {
            description = (String) args[1];
        }
        id = Database.execute("insert into eb_kasse (p_id, navn, beskrivelse) values (?,?, ?)", Connection.getInstance().getPartner().getPartnerID(), name, description);
    }

    public void save() throws DatabaseException {
        Database.execute("update eb_kasse set navn = ?, beskrivelse = ? where id = ?", name, description, id);
    }

    public void delete() throws DatabaseException {
        Database.execute("delete from eb_kasse where id = ?", id);
    }

    public String getName() {
        // An empty name shows as the placeholder, whereas toString and getRendererText return the
        // stored name as is.
        return name.length() > 0 ? name : emptyDisplayName;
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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CashRegister that = (CashRegister) o;

        if (id != that.id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    public long getId() {
        return id;
    }

    public String toString() {
        return name;
    }

    public String getRendererText() {
        return name;
    }

    public ImageIcon getRendererIcon() {
        return null;
    }
}
