/*
 * Models one row of aktivitet_funksjon: a function needed by an activity over a time window, with
 * a count, an optional supplier and pricing fields. A row is identified by activity id, function
 * id and start time. pkFunction and pkTidFra keep the key as last loaded or saved, so save(),
 * delete() and updateAntall() can still find the row after funksjon or fraTid are edited in
 * memory. The object serves as an activity-tree node and a calendar entry, and falls back to its
 * parent's window when its own times are null. validate() should run before save(), because save()
 * writes whatever the fields hold.
 */
package com.dx.efestival.model;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseValidationException;
import com.dx.ebillett.models.PriceElement;
import com.dx.gui.CalendarActivity;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;

public class ActivityFunction extends DataObject implements ActivityTreeNode, CalendarActivity {

    private Activity aktivitet;
    private Supplier supplier;
    private Function funksjon;
    /**
     * Function part of the stored row key. It lags behind funksjon until save() succeeds, and it
     * is what equals(), hashCode() and delete() use.
     */
    private Function pkFunction;
    private Date fraTid;
    /**
     * Start-time part of the stored row key. It is kept apart from fraTid so that an edited start
     * can be written over the old one in a single UPDATE.
     */
    private Date pkTidFra;
    private Date tilTid;
    private Long antall;
    private Float price;
    private Long priceElementID;
    /**
     * Defaults to fast. loadData only overwrites it when the column is non-null, and copy() never
     * sets it on the copy.
     */
    private PriceElement.PriceType priceType = PriceElement.PriceType.fast;

    private ActivityTreeNode parentNode;

    /**
     * Starts from funksjon and left-joins the link, activity and supplier, so each function of the
     * partner yields a row even with no link, with the afu columns null. Every joined column is
     * aliased with a prefix so that Function, Activity and Supplier can load themselves from the
     * same row. The single parameter is the partner id.
     */
    public static String DEFAULT_SQL =
            "SELECT " +
                    "    afu.*, " +
                    "    fun.id AS funksjon_id," +
                    "    fun.navn AS funksjon_navn," +
                    "    fun.beskrivelse AS funksjon_beskrivelse," +
                    "    fun.merknad AS funksjon_merknad," +
                    "    fun.ansvarlig AS funksjon_ansvarlig," +
                    "    fun.absolutt_krav AS funksjon_absolutt_krav," +
                    "    fun.synlig AS funksjon_synlig," +
                    "    fun.synlig_kategori AS funksjon_synlig_kategori," +
                    "    fun.standard_funksjon_id AS funksjon_standard_funksjon_id," +
                    "    fun.akkrediterings_gruppe_id AS funksjon_akkrediterings_gruppe_id," +
                    "    fun.inaktiv AS funksjon_inaktiv," +
                    "    sup.id AS supplier_id," +
                    "    sup.navn AS supplier_navn," +
                    "    sup.addresse1 AS supplier_addresse1," +
                    "    sup.addresse2 AS supplier_addresse2," +
                    "    sup.postnr AS supplier_postnr," +
                    "    sup.poststed AS supplier_poststed," +
                    "    sup.telefon AS supplier_telefon," +
                    "    sup.epost AS supplier_epost," +
                    "    sup.notat AS supplier_notat," +
                    "    sup.ikke_leverandor AS supplier_ikke_leverandor," +
                    "    sup.kategori_id AS supplier_kategori_id," +
                    "    sup.kontaktperson AS supplier_kontaktperson," +
                    "    akt.id AS aktivitet_id," +
                    "    akt.partner_id AS aktivitet_partner_id," +
                    "    akt.frs_id AS aktivitet_frs_id," +
                    "    akt.ordre_id AS aktivitet_ordre_id," +
                    "    akt.avhengig_aktivitet_id AS aktivitet_avhengig_aktivitet_id," +
                    "    akt.navn AS aktivitet_navn," +
                    "    akt.tid_fra AS aktivitet_tid_fra," +
                    "    akt.tid_til AS aktivitet_tid_til," +
                    "    akt.beskrivelse AS aktivitet_beskrivelse," +
                    "    akt.lokasjon AS aktivitet_lokasjon," +
                    "    akt.beslaglegger_sal AS aktivitet_beslaglegger_sal," +
                    "    akt.sal_id AS aktivitet_sal_id," +
                    "    akt.pris AS aktivitet_pris," +
                    "    akt.tilbakemelding AS aktivitet_tilbakemelding, " +
                    "    akt.artist_id AS aktivitet_artist_id " +
                    "FROM funksjon fun " +
                    "LEFT JOIN aktivitet_funksjon afu ON " +
                    "    fun.id = afu.funksjon_id " +
                    "LEFT JOIN aktivitet akt ON " +
                    "    akt.id = afu.aktivitet_id " +
                    "LEFT JOIN leverandor sup ON " +
                    "    afu.leverandor_id = sup.id " +
                    "WHERE " +
                    "    fun.partner_id = ?";


    public ActivityFunction() {
        this(null);
    }

    public ActivityFunction(ActivityTreeNode parent) {
        super();
        // Must be set before setParent so that setParent treats the object as new and copies the
        // parent's time window as its default.
        state = 1;
        setParent(parent);
    }

    @Override
    protected void loadData(ResultSet result) throws SQLException  {
        state = 2;

        // Both nested objects read their prefixed aliases from the same result row. pkFunction
        // shares the loaded function, so the stored key starts out equal to the current one.
        funksjon = new Function("funksjon_");
        funksjon.loadData(result);
        pkFunction = funksjon;
        
        aktivitet = new Activity("aktivitet_");
        aktivitet.loadData(result);

        // The supplier is built only when the link row names one. Otherwise the field keeps its
        // current value, which is null on a freshly constructed object.
        if(result.getObject("leverandor_id") != null) {
            supplier = new Supplier("supplier_");
            supplier.loadData(result);
        }
        pkTidFra = fraTid = result.getTimestamp("tid_fra");
        setTilTid(result.getTimestamp("tid_til"));
        // Reading through Number accepts whatever numeric type the driver returns and still keeps
        // SQL NULL as null instead of 0.
        Number ant = (Number)result.getObject("antall");
        setAntall(ant != null ? ant.longValue() : null);

        price = (Float) result.getObject("pris");
        Number pe = (Number)result.getObject("priselement_id");
        priceElementID = pe != null ? pe.longValue() : null;
        // Enum.valueOf throws if pristype is not a PriceType constant name; a null pristype keeps
        // the default.
        String pt = result.getString("pristype");
        if (pt != null)
            setPriceType(PriceElement.PriceType.valueOf(pt));
    }

    @Override
    public boolean isChanged(DataObject object) {
        if (object instanceof ActivityFunction) {
            ActivityFunction that = (ActivityFunction)object;
            // Compares function and activity by id rather than by object, together with the value
            // fields. The stored key fields pkFunction and pkTidFra are not part of the
            // comparison.
            return isChanged(new Object[] {
                    funksjon.getId(), aktivitet.getId(), fraTid, tilTid, antall, supplier, price, priceElementID, priceType
            }, new Object[] {
                that.funksjon.getId(), that.aktivitet.getId(), that.fraTid, that.tilTid, that.antall, that.supplier, that.price, that.priceElementID, that.priceType
            });
        }
        return false;
    }

    public Float getPrice() {
        return price;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    @Override
    public void update(DataObject object) {
        ActivityFunction that = (ActivityFunction)object;
        // The stored key is reset to the other object's values as well, so later saves and deletes
        // target the row that other object describes.
        pkFunction = funksjon = that.funksjon;
        aktivitet = that.aktivitet;
        pkTidFra = fraTid = that.fraTid;
        tilTid = that.tilTid;
        antall = that.antall;
        supplier = that.supplier;
        price = that.price;
        priceElementID = that.priceElementID;
        priceType = that.priceType;
    }

    @Override
    public void create(Object... args) throws DatabaseException {
        Long aid = (Long)args[0];
        Long fid = (Long)args[1];
        Date start = (Date)args[2];

        pkTidFra = fraTid = start;
        Database.execute("INSERT INTO aktivitet_funksjon (aktivitet_id, funksjon_id, tid_fra) VALUES ( ?, ?, ? )", aid, fid, start);
    }

    @Override
    public void save() throws DatabaseException {
        // The WHERE clause matches the old key while SET may change funksjon_id and tid_fra. For
        // example, if a row is loaded at 10:00 and setFraTid moves it to 11:00, the update finds
        // tid_fra = 10:00 and writes 11:00. When pkFunction is null, the current funksjon id is
        // used as the key instead.
        Database.execute("update aktivitet_funksjon SET " +
                "pristype = ?, " +
                "priselement_id = ?, " +
                "pris = ?, " +
                "tid_fra = ?, " +
                "tid_til = ?, " +
                "antall = ?, " +
                "funksjon_id = ?, " +
                "leverandor_id = ? " +
                "where aktivitet_id = ? and funksjon_id = ? and tid_fra = ?",
                priceType.toString(),
                priceElementID,
                price,
                fraTid,
                tilTid,
                antall,
                funksjon.getId(),
                supplier != null ? supplier.getId() : null,
                aktivitet.getId(),
                pkFunction == null ? funksjon.getId() : pkFunction.getId(),
                pkTidFra
        );
        // The stored key moves to the values just written, so the next save or delete finds the
        // row under its new key.
        pkTidFra = fraTid;
        pkFunction = funksjon;
    }

    public Long getPriceElementID() {
        return priceElementID;
    }

    public void setPriceElementID(Long priceElementID) {
        this.priceElementID = priceElementID;
    }

    public Supplier getSupplier() {
        return supplier;
    }

    public void setSupplier(Supplier supplier) {
        this.supplier = supplier;
    }

    @Override
    public void delete() throws DatabaseException {
        // Uses the stored key, so unsaved edits to fraTid or funksjon do not change which row is
        // removed.
        Database.execute("DELETE FROM aktivitet_funksjon WHERE aktivitet_id = ? AND funksjon_id = ? and tid_fra = ?", aktivitet.getId(), pkFunction.getId(), pkTidFra);
        state = 4;
    }

    @Override
    public void validate() throws DatabaseException {
        // Expects parentNode, fraTid and tilTid to be set. Checks run in order and stop at the
        // first failure. Equal start and end times pass. For example, with a parent window of
        // 18:00 to 23:00, a start of 17:30 fails the first time check.
        DateFormat df = DateFormat.getDateTimeInstance();
        if (funksjon == null)
            throw new DatabaseValidationException("Funksjon må være oppgitt");
        if (aktivitet == null)
            throw new DatabaseValidationException("Aktivitet må være oppgitt");
        if (fraTid.before(parentNode.getStartDateTime()))
            throw new DatabaseValidationException("Fra tid (" + df.format(fraTid) + ") kan ikke settes tidligere enn " + df.format(parentNode.getStartDateTime()));
        if (tilTid.after(parentNode.getEndDateTime()))
            throw new DatabaseValidationException("Til tid (" + df.format(tilTid) + ") kan ikke settes senere enn " + df.format(parentNode.getEndDateTime()));
        if (fraTid.after(tilTid))
            throw new DatabaseValidationException("Til tid (" + df.format(tilTid) + ") må være satt senere enn fra tid (" + df.format(fraTid) + ")");
        if (antall == null || antall <= 0)
            throw new DatabaseValidationException("Antall må være større enn 0");

    }

    public PriceElement.PriceType getPriceType() {
        return priceType;
    }

    public void setPriceType(PriceElement.PriceType priceType) {
        this.priceType = priceType;
    }

    public Activity getAktivitet() {
        return aktivitet;
    }

    public void setAktivitet(Activity aktivitet) {
        this.aktivitet = aktivitet;
    }

    public Function getFunksjon() {
        return funksjon;
    }

    public void setFunksjon(Function funksjon) {
        this.funksjon = funksjon;
    }

    public Date getFraTid() {
        return fraTid;
    }

    public void setFraTid(Date fraTid) {
        this.fraTid = fraTid;
    }

    public Date getTilTid() {
        return tilTid;
    }

    public void setTilTid(Date tilTid) {
        this.tilTid = tilTid;
    }

    public Long getAntall() {
        return antall;
    }

    public void setAntall(Long antall) {
        this.antall = antall;
    }

    @Override
    public String getTreeName() {
        return funksjon.getName();
    }

    @Override
    public String getTreeIconName() {
        return "16x16/1/18.png";
    }

    @Override
    public Date getStartDateTime() {
        // A null own time means the window is inherited, so the value comes from the parent node.
        return fraTid != null ? fraTid : parentNode.getStartDateTime();
    }

    @Override
    public Date getEndDateTime() {
        return tilTid != null ? tilTid : parentNode.getEndDateTime();
    }

    @Override
    public void setParent(ActivityTreeNode parent) {
        parentNode = parent;
        // An Activity parent is also taken as the linked activity.
        if (parentNode instanceof Activity)
            aktivitet = (Activity)parent;
        // Defaults are copied only while the object is new, so objects filled by loadData keep
        // their stored times.
        if (parent != null && state == 1) {
            fraTid = parent.getStartDateTime();
            tilTid = parent.getEndDateTime();
        }
    }

    @Override
    public ActivityTreeNode getParent() {
        return parentNode;
    }

    @Override
    public String toString() {
        return funksjon.getName();
    }

    @Override
    public Date getActivityStart() {
        return fraTid;
    }

    @Override
    public Date getActivityEnd() {
        return tilTid;
    }

    @Override
    public String getActivityDescription() {
        return funksjon.getName();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ActivityFunction)) return false;

        ActivityFunction that = (ActivityFunction) o;

        // Equality uses the stored key (activity, pkFunction, pkTidFra), matching hashCode(). A
        // save() that changes the function or start time therefore changes both results.
        if (aktivitet != null ? !aktivitet.equals(that.aktivitet) : that.aktivitet != null)
            return false;
        if (pkFunction != null ? !pkFunction.equals(that.pkFunction) : that.pkFunction != null)
            return false;
        if (pkTidFra != null ? !pkTidFra.equals(that.pkTidFra) : that.pkTidFra != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = aktivitet != null ? aktivitet.hashCode() : 0;
        result = 31 * result + (pkFunction != null ? pkFunction.hashCode() : 0);
        result = 31 * result + (pkTidFra != null ? pkTidFra.hashCode() : 0);
        return result;
    }

    public ActivityFunction copy(long diff, Activity activityCopy) throws DatabaseException {
        // The copy keeps this object's function.
        return copy(diff, activityCopy, funksjon);
    }

    public ActivityFunction copy(long diff, Activity activityCopy, Function funksjon) throws DatabaseException {
        // Returns null when there is no start time to shift.
        if (fraTid == null)
            return null;
        // diff is in milliseconds and shifts both ends. For example, 86 400 000 moves 18:00 to
        // 22:00 one day later, to the same hours.
        Date from = new Date(fraTid.getTime() + diff);
        // The argument array has the layout create(Object...) reads: activity id, function id,
        // start.
        ActivityFunction copy = DataObject.create(ActivityFunction.class, new Object[]{activityCopy.getId(), funksjon.getId(), from});
        copy.setTilTid(tilTid == null ? null : new Date(tilTid.getTime() + diff));
        // The key fields are set to the inserted values so that the following save() matches the
        // new row. Supplier, priceElementID and priceType are not carried over.
        copy.pkTidFra = from;
        copy.fraTid = from;
        copy.aktivitet = activityCopy;
        copy.pkFunction = funksjon;
        copy.funksjon = funksjon;
        copy.setAntall(antall);
        copy.setPrice(price);
        copy.save();
        return copy;
    }

    public void updateAntall(int antall) throws DatabaseException {
        // Adds the signed delta inside the database, keyed by the stored key. The in-memory antall
        // field is not updated.
        Database.execute("update aktivitet_funksjon SET antall = antall + ? where aktivitet_id = ? and funksjon_id = ? and tid_fra = ?", antall, aktivitet.getId(), pkFunction.getId(), pkTidFra);
    }
}
