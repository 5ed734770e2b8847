/*
 * Maps a row of the Sal table, a named hall with a count, a free-selection flag, a
 * calendar-viewing flag and a number. It exposes the hall to tree and calendar views through
 * ActivityTreeNode and CalendarActivity. The id stays -1 until loadData or create assigns it, and
 * while it does, equals and hashCode fall back to object identity. create inserts rows in three
 * ways depending on the argument count, save rewrites all editable columns by id, and delete
 * removes the row. For the tree and calendar it supplies only its name and icon; dates and parent
 * are null.
 */
package com.dx.ebillett.models;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.model.ActivityTreeNode;
import com.dx.gui.CalendarActivity;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class Sal extends DataObject implements ActivityTreeNode, CalendarActivity {
    /**
     * -1 marks a hall not yet loaded or inserted; equals and hashCode test for a negative id.
     */
    private long id = -1;

    private String name;

    private int antall;
    private boolean freeSelection;
    private boolean calendarViewing = false;
    private int salNumber;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public int getAntall() {
        return antall;
    }

    public void setAntall(int antall) {
        this.antall = antall;
    }

    public boolean isFreeSelection() {
        return freeSelection;
    }

    public void setFreeSelection(boolean freeSelection) {
        this.freeSelection = freeSelection;
    }

    public boolean isCalendarViewing() {
        return calendarViewing;
    }

    public void setCalendarViewing(boolean calendarViewing) {
        this.calendarViewing = calendarViewing;
    }

    protected void loadData(ResultSet result) throws SQLException {
        id = result.getLong("id");
        name = result.getString("navn");
        antall = result.getInt("antall");
        freeSelection = result.getBoolean("fritt_setevalg");
        calendarViewing = result.getBoolean("kalender_visning");
        salNumber = result.getInt("sal_nummer");
    }

    /**
     * Both arrays list the same five fields in the same order, the argument's first and this
     * object's second.
     */
    public boolean isChanged(DataObject object) {
        return isChanged(new Object[] {((Sal)object).name, ((Sal)object).antall, ((Sal)object).freeSelection,
                                       ((Sal)object).calendarViewing, ((Sal)object).salNumber},
                         new Object[] {this.name, this.antall, this.freeSelection,
                                       this.calendarViewing, this.salNumber});
    }

    public void update(DataObject object) {
        this.name = ((Sal)object).name;
        this.antall = ((Sal)object).antall;
        this.freeSelection = ((Sal)object).freeSelection;
        this.calendarViewing = ((Sal)object).calendarViewing;
        this.salNumber = ((Sal)object).salNumber;
    }

    public int getSalNumber() {
        return salNumber;
    }

    public void setSalNumber(int salNumber) {
        this.salNumber = salNumber;
    }

    public void create(Object... args) throws DatabaseException {
        // With no arguments the current fields are inserted for the current connection's partner;
        // fritt_setevalg and sal_nummer are left to a later save.
        if (args.length == 0) {
            id = Database.execute("insert into Sal (p_id, navn, antall, kalender_visning) values (?, ?, ?, ?)",
                    new Object[] {Connection.getInstance().getPartner().getPartnerID(), name, antall, calendarViewing});
        } else if (args.length == 2) {
            name = (String) args[0];
            long partnerID = ((Partner)args[1]).getPartnerID();
            id = Database.execute("insert into Sal (navn, p_id) values (?, ?)", new Object[] {args[0], partnerID});
        } else {
            name = (String) args[0];
            id = Database.execute("insert into Sal (navn, p_id) values (?, ?)", new Object[] {args[0],
                    Connection.getInstance().getPartner().getPartnerID()});
        }
    }

    public void delete() throws DatabaseException {
        Database.execute("delete from Sal where id = ?", new Object[] {id});
    }

    public void save() throws DatabaseException {
        Database.execute("update Sal set navn = ?, antall = ?, fritt_setevalg = ?, kalender_visning = ?, sal_nummer = ? where id = ?",
                            new Object[] {name, antall, freeSelection, calendarViewing, salNumber, id});
    }

    @Override
    public boolean equals(Object o) {
        // An unsaved hall equals only itself, so two new halls with the same name stay distinct.
        if (id < 0)
            return this == o;
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Sal sal = (Sal) o;

        if (id != sal.id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Matches equals: the hash is identity-based while the hall is unsaved and id-based
        // afterwards, so it changes once an id is assigned.
        if (id < 0)
            return super.hashCode();
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return name;
    }

    // -- ActivityTreeNode --

    public String getTreeName() {
        return name;
    }

    public String getTreeIconName() {
        return  "brick.png";
    }

    public Date getStartDateTime() {
        return null;
    }

    public Date getEndDateTime() {
        return null;
    }

    /**
     * A hall has no parent in the tree, so the argument is ignored here and getParent returns
     * null.
     */
    public void setParent(ActivityTreeNode p) {

    }

    public ActivityTreeNode getParent() {
        return null;
    }

    public java.util.Date getActivityStart() {
        return null;
    }

    public java.util.Date getActivityEnd() {
        return null;
    }

    public String getActivityDescription() {
        return name;
    }
}
