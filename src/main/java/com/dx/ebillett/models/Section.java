package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 *	Modell som representerer et seksjonsobjekt.
 */
public class Section extends DataObject {

    private long id; // ID.
    private String description; // Beskrivelse.
    /**
     * Display offset. updateLocation adds to it, so (10, 5) moved by (3, -2) gives (13, 3).
     */
    private int x = 0; // X-verdi for visning i GUI.
    private int y = 0; // Y-verdi for visning i GUI.
    private String selectionPolicy; // Stol-utvalgspolicy-klassen.
    private long salVersionID; // ID til eier-salsversjonen.

    /**
     *	Henter beskrivelsen.
     */
    public String getDescription() {
        return description;
    }

    /**
     *	Henter ID.
     */
    public long getId() {
        return id;
    }

    /**
     *	@see DataObject#loadData(ResultSet)
     */
    protected void loadData(ResultSet result) throws SQLException {
        id = result.getLong("id");
        description = result.getString("description");
        x = result.getInt("x");
        y = result.getInt("y");
        selectionPolicy = result.getString("selection_policy");
        salVersionID = result.getLong("sal_versjon_id");
    }

    /**
     *	@see DataObject#isChanged(DataObject)
     */
    public boolean isChanged(DataObject other) {
        Section that = (Section)other;
        // Only the description counts as a change, and update copies only that.
        return isChanged(new Object[] { that.description }, new Object[] { description });
    }

    /**
     *	Henter ID til eierversjonen.
     */
    public long getSalVersionID() {
        return salVersionID;
    }

    /**
     *	@see DataObject#update(DataObject)
     */
    public void update(DataObject other) {
        description = ((Section)other).description;
    }

    /**
     *	@see DataObject#create(Object...)
     */
    public void create(Object... args) throws DatabaseException {
        // A null description means a fresh section. args must be the description, then
        // sal_versjon_id; the policy is fixed to CenterSelectionPolicy, and x and y take column
        // defaults.
        if(description == null) {
            // Beskrivelse og salversjon hentes fra argumentene.
            description = (String)args[0];
            id = Database.execute("insert into Seksjon (description, sal_versjon_id, selection_policy) values " +
                    "(?, ?, 'com.dx.ebillett.seats.CenterSelectionPolicy')",
                    args);
        } else {
            // Objektet har allerede innhold, f.eks. fra en kopi.
            id = Database.execute("insert into Seksjon (description, sal_versjon_id, x, y, selection_policy) values " +
                    "(?, ?, ?, ?, ?)",
                    new Object[] { description, salVersionID, x, y, selectionPolicy });
        }
    }

    /**
     *	Henter stolutvelgelsespolicyen.
     */
    public String getSelectionPolicy() {
        return selectionPolicy;
    }

    /**
     *	Henter X.
     */
    public int getX() {
        return x;
    }

    /**
     *	Henter Y.
     */
    public int getY() {
        return y;
    }

    /**
     *	@see DataObject#delete()
     */
    public void delete() throws DatabaseException {
        Database.execute("delete from Seksjon where id = ?", new Object[] { id });
    }

    /**
     *	Lagrer beskrivelse og posisjon.
     */
    @Override
    public void save() throws DatabaseException
    {
        // Selection policy and version ID are not written; they are set only at create.
        Database.execute("update Seksjon set description = ?, x = ?, y = ? where id = ?",
                new Object[] { description, x, y, id });
    }

    /**
     *	Sjekker om objektene er like.
     */
    public boolean equals(Object obj) {
        return obj != null && id == ((Section)obj).id;
    }

    /**
     *	Setter beskrivelsen.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     *	Justerer x og y med det etterspurte.
     */
    public void updateLocation(int xOutset, int yOutset) {
        this.x += xOutset;
        this.y += yOutset;
    }

    /**
     *	Returnerer en kopi av Seksjonen, for en annen salversjon.
     */
    public Section copy(SalVersjon salVersjon) {
        // The copy has id 0 until it is created. If the source description is null, create takes
        // the argument branch and needs the description and version ID as arguments.
        Section copy = new Section();
        copy.description = this.description;
        copy.salVersionID = salVersjon.getId();
        copy.x = this.x;
        copy.y = this.y;
        copy.selectionPolicy = this.selectionPolicy;
        return copy;
    }
}
