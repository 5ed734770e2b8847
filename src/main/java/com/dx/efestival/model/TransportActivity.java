/*
 * Adds transport fields to an Activity stored in the aktivitet table with type 'transport': from
 * and to locations, passenger and goods counts, and a fulfilled flag. Columns are read through the
 * prefix inherited from Activity, so the same loading works on queries that alias the activity
 * columns. create inserts a bare row and keeps its id. save writes every inherited and transport
 * field in one UPDATE, and creates the row first when it has no id. copy uses both to clone the
 * activity into another show with its times shifted.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.gui.CalendarActivity;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class TransportActivity extends Activity implements ActivityTreeNode,
        CalendarActivity {
    private String fromLocation;
    private String toLocation;
    private int passengers;
    private int goods;
    private boolean fulfilled;

    public TransportActivity(ActivityTreeNode p) {
        super(p);
    }

    public TransportActivity() {
        super();
    }

    public TransportActivity(String pre) {
        super(pre);
    }

    @Override
    protected void loadData(ResultSet result) throws SQLException {
        super.loadData(result);
        // The column name is the prefix joined to the plain name: with a prefix of "t_", this
        // reads t_lokasjon_fra.
        fromLocation = result.getString(prefix + "lokasjon_fra");
        toLocation = result.getString(prefix + "lokasjon_til");
        fulfilled = result.getBoolean(prefix + "oppfylt");
        passengers = result.getInt(prefix + "passasjerer");
        goods = result.getInt(prefix + "kolli");
    }

    @Override
    public boolean isChanged(DataObject object) {
        TransportActivity that = (TransportActivity) object;
        // The superclass fields are compared first, and the || stops there when they already
        // differ.
        return super.isChanged(object)
                || isChanged(new Object[] { this.fromLocation,
                        this.toLocation, this.fulfilled, this.passengers,
                        this.goods }, new Object[] { that.fromLocation,
                        that.toLocation, that.fulfilled, that.passengers,
                        that.goods });
    }

    @Override
    public void create(Object... args) throws DatabaseException {
        Ordre ordre = null;
        // An activity with no order yet is attached to the order currently selected in
        // ProjectSelectionManager. If getOrdre returns null, the next line throws
        // NullPointerException.
        if (this.ordreId == null) {
            ordre = ProjectSelectionManager.getInstance().getOrdre();
            this.ordreId = ordre.getOrdreID();
        }
        // The start time is always overwritten with the current time. A caller that needs another
        // start must set it after create, as save and copy do.
        this.tidFra = new Date();
        this.id = Database
                .execute(
                        "INSERT INTO aktivitet (partner_id, tid_fra, ordre_id, type) VALUES (?, ?, ?, 'transport')",
                        Connection.getInstance().getPartner().getPartnerID(),
                        this.tidFra, this.ordreId);
    }

    @Override
    public void save() throws DatabaseException {
        // A row that was never inserted is created first so the UPDATE has an id to match. A
        // tidFra set before then is kept; without one, the time create stamps is used.
        if (this.id == null) {
            Date start = this.tidFra;
            this.create();
            if (start != null) {
                this.tidFra = start;
            }
        }
        // Parameters are bound by position, so their order must follow the placeholders. Note that
        // kolli takes goods and passasjerer takes passengers, the reverse of the field declaration
        // order.
        Database
                .execute(
                        "UPDATE aktivitet SET avhengig_aktivitet_id = ?, ordre_id = ?, frs_id = ?, navn = ?, tid_fra = ?, tid_til = ?, beskrivelse = ?, lokasjon = ?, tilbakemelding = ?, lokasjon_fra = ?, lokasjon_til = ?, oppfylt = ?, kolli = ?, passasjerer = ?, artist_id = ? WHERE id = ?",
                        this.avhengigAktivitetId, this.ordreId, this.frsId,
                        this.navn, this.tidFra, this.tidTil, this.beskrivelse,
                        this.lokasjon, this.tilbakemelding, this.fromLocation,
                        this.toLocation, this.fulfilled, this.goods,
                        this.passengers, this.artistID, this.id);
    }

    public boolean isFulfilled() {
        return fulfilled;
    }

    public void setFulfilled(boolean fulfilled) {
        this.fulfilled = fulfilled;
    }

    public String getFromLocation() {
        return fromLocation;
    }

    public void setFromLocation(String fromLocation) {
        this.fromLocation = fromLocation;
    }

    public String getToLocation() {
        return toLocation;
    }

    public void setToLocation(String toLocation) {
        this.toLocation = toLocation;
    }

    public int getPassengers() {
        return passengers;
    }

    public void setPassengers(int passengers) {
        this.passengers = passengers;
    }

    public int getGoods() {
        return goods;
    }

    public void setGoods(int goods) {
        this.goods = goods;
    }

    @Override
    public void update(DataObject object) {
        super.update(object);
        TransportActivity that = (TransportActivity) object;
        this.fromLocation = that.fromLocation;
        this.toLocation = that.toLocation;
        this.fulfilled = that.fulfilled;
        this.passengers = that.passengers;
        this.goods = that.goods;
    }

    @Override
    public String getTreeIconName() {
        // An unfulfilled transport shows a different icon in the activity tree than a fulfilled
        // one.
        return fulfilled ? "car.png" : "car_delete.png";
    }

    public String getType() {
        return "Transport";
    }

    @Override
    public Activity copy(Show show, long diff, boolean copyResources)
            throws DatabaseException {
        // The copy gets the show's order before create, so create does not fall back to the
        // selected order.
        TransportActivity copy = new TransportActivity();
        copy.ordreId = show.getOrdreID();
        copy.create();
        // Both times are shifted by diff milliseconds: with diff 86400000, a transport from 10:00
        // to 11:00 moves to the same hours one day later. tidFra and tidTil must both be set, or
        // this throws NullPointerException.
        copy.tidFra = new Date(this.tidFra.getTime() + diff);
        copy.tidTil = new Date(this.tidTil.getTime() + diff);
        copy.frsId = show.getShowID();
        copy.navn = this.navn;
        copy.beskrivelse = this.beskrivelse;
        copy.lokasjon = this.lokasjon;
        copy.tilbakemelding = this.tilbakemelding;
        copy.fromLocation = this.fromLocation;
        copy.toLocation = this.toLocation;
        // The fulfilled state carries over only when resources are copied too; otherwise the copy
        // starts unfulfilled.
        copy.fulfilled = this.fulfilled && copyResources;
        copy.passengers = this.passengers;
        copy.goods = this.goods;
        // The id was set by create, so save runs only the UPDATE. The dependency id and artist id
        // are not copied to the new activity.
        copy.save();
        return copy;
    }
}
