/*
 * Models one row of the aktivitet table as a scheduled item that is also a node in an activity
 * tree and a calendar entry. A column prefix lets loadData read the row out of a joined query.
 * setParent fills the order, show or parent-activity id and, for a new child, its time span.
 * create inserts a bare row for the current partner and order, and save fills the remaining
 * columns, creating the row first if needed. delete removes the row and records it in ActivityLog,
 * and state marks the object as built with a parent (1), loaded (2) or deleted (4).
 */
package com.dx.efestival.model;

import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseValidationException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.util.ActivityLog;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.gui.CalendarActivity;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;

public class Activity extends DataObject implements ActivityTreeNode, CalendarActivity, Comparable {
  protected Long id;
  protected Long avhengigAktivitetId, ordreId, frsId, salID;
  protected String navn;
  protected Date tidFra;
  protected Date tidTil;
  protected String beskrivelse;
  protected String lokasjon;
  protected String tilbakemelding;
  protected boolean holdsSal;
  private Float price;
  protected long artistID;

  /**
   * Prepended to every column name in loadData, so a prefix of "a_" reads a_id, a_navn and so on;
   * the no-argument constructor uses an empty prefix.
   */
  protected String prefix;
  protected ActivityTreeNode parentNode;

  public Activity(ActivityTreeNode p) {
    super();
    // state has to be 1 before setParent runs, because setParent copies the parent's times only in
    // that state.
    this.state = 1;
    setParent(p);
  }

  public Activity() {
    this("");
  }

  public Activity(String pre) {
    super();
    this.prefix = pre;
  }

  protected void loadData(ResultSet result) throws SQLException {
    state = 2;
    id = result.getLong(prefix + "id");
    // ordre_id and frs_id arrive as Integer and are widened to Long, staying null when the column
    // is null.
    avhengigAktivitetId = (Long) result.getObject(prefix + "avhengig_aktivitet_id");
    Integer oid = (Integer) result.getObject(prefix + "ordre_id");
    ordreId = oid != null ? oid.longValue() : null;
    Integer fid = (Integer) result.getObject(prefix + "frs_id");
    frsId = fid != null ? fid.longValue() : null;
    navn = result.getString(prefix + "navn");
    tidFra = result.getTimestamp(prefix + "tid_fra");
    tidTil = result.getTimestamp(prefix + "tid_til");
    beskrivelse = result.getString(prefix + "beskrivelse");
    lokasjon = result.getString(prefix + "lokasjon");
    tilbakemelding = result.getString(prefix + "tilbakemelding");
    // Accepts either Long or Integer from the driver; any other value, null included, leaves salID
    // as it was.
    Object oSalID = result.getObject(prefix + "sal_id");
    if (oSalID instanceof Long) {
      salID = (Long) oSalID;
    } else if (oSalID instanceof Integer) {
      salID = new Long(((Integer) oSalID).intValue());
    }
    holdsSal = result.getBoolean(prefix + "beslaglegger_sal");
    price = (Float) result.getObject(prefix + "pris");
    // getLong yields 0 when the column is null.
    artistID = result.getLong(prefix + "artist_id");
  }

  public long getArtistID() {
    return artistID;
  }

  public void setArtistID(final long artistID) {
    this.artistID = artistID;
  }

  public Long getSalID() {
    return salID;
  }

  public void setSalID(final Long salID) {
    this.salID = salID;
  }

  public boolean isHoldsSal() {
    return holdsSal;
  }

  public void setHoldsSal(final boolean holdsSal) {
    this.holdsSal = holdsSal;
  }

  public Float getPrice() {
    return price;
  }

  public void setPrice(final Float price) {
    this.price = price;
  }

  public boolean isChanged(final DataObject object) {
    if (object instanceof Activity) {
      Activity that = (Activity) object;
      return isChanged(new Object[]{avhengigAktivitetId, ordreId, frsId, navn, tidFra, tidTil, beskrivelse, lokasjon, tilbakemelding, salID, holdsSal, price},
                        new Object[]{that.avhengigAktivitetId, that.ordreId, that.frsId, that.navn, that.tidFra, that.tidTil, that.beskrivelse, that.lokasjon, that.tilbakemelding, that.salID, that.holdsSal, that.price});
    }
    // Any argument that is not an Activity counts as unchanged.
    return false;
  }

  public void update(final DataObject object) {
    if (object instanceof Activity) {
      Activity that = (Activity) object;
      avhengigAktivitetId = that.avhengigAktivitetId;
      ordreId = that.ordreId;
      frsId = that.frsId;
      navn = that.navn;
      tidFra = that.tidFra;
      tidTil = that.tidTil;
      beskrivelse = that.beskrivelse;
      lokasjon = that.lokasjon;
      tilbakemelding = that.tilbakemelding;
      salID = that.salID;
      holdsSal = that.holdsSal;
      price = that.price;
    }
  }

  public void create(Object... args) throws DatabaseException {
    // An activity without an order falls back to the order currently chosen in
    // ProjectSelectionManager.
    if (ordreId == null) ordreId = ProjectSelectionManager.getInstance().getOrdre().getOrdreID();
    // Only partner, order and type go in here; every other column is written by save against the
    // id returned.
    id = Database.execute("INSERT INTO aktivitet (partner_id, ordre_id, type) VALUES (?, ?, 'vanlig')", Connection.getInstance().getPartner().getPartnerID(), ordreId);
  }

  public void save() throws DatabaseException {
    // A never-inserted activity gets its row first, so the update that follows has an id to
    // target.
    if (id == null) create();
    Database.execute("UPDATE aktivitet SET pris = ?," +
            " avhengig_aktivitet_id = ?, ordre_id = ?, frs_id = ?, navn = ?, tid_fra = ?," +
            " tid_til = ?, beskrivelse = ?, lokasjon = ?, tilbakemelding = ?, sal_id = ?," +
            " beslaglegger_sal = ?, artist_id = ?" +
            " WHERE id = ?", price, avhengigAktivitetId, ordreId, frsId, navn, tidFra,
                      tidTil, beskrivelse, lokasjon, tilbakemelding, salID, holdsSal, artistID, id);
  }

  public void delete() throws DatabaseException {
    Database.execute("DELETE FROM aktivitet WHERE id = ?", id);
    // The log entry uses the name and start time the object still holds after its row is gone.
    state = 4;
    ActivityLog.getInstance().add(String.format("Slettet %s %s", navn, TextUtil.format(tidFra)));
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Activity activity = (Activity) o;

    // Identity rests on id alone, so two activities that were never inserted (both ids null) are
    // equal.
    if (id != null ? !id.equals(activity.id) : activity.id != null) return false;

    return true;
  }

  public int hashCode() {
    return id != null ? id.hashCode() : 0;
  }

  public void validate() throws DatabaseException {
    DateFormat df = DateFormat.getDateTimeInstance();
    // The checks run in order and the first failure throws. For example, a start of 14:00 and an
    // end of 12:00 pass the null checks and fail the last one, whose message shows both times in
    // the default locale's format.
    if (navn == null || navn.length() == 0) throw new DatabaseValidationException("Du må oppgi et navn");
    else if (tidFra == null) throw new DatabaseValidationException("Du må oppgi fra tid");
    else if (tidTil == null) throw new DatabaseValidationException("Du må oppgi til tid");
    else if (tidFra.after(tidTil)) throw new DatabaseValidationException("Til tid (" + df.format(tidTil) + ") må være satt senere enn fra tid (" + df.format(tidFra) + ")");
  }

  public String getTreeName() {
    return navn;
  }

  public String getTreeIconName() {
    return "16x16/1/41.png";
  }

  public Date getStartDateTime() {
    return tidFra;
  }

  public Date getEndDateTime() {
    return tidTil;
  }

  public void setParent(ActivityTreeNode p) {
    parentNode = p;
    // A Partner parent sets no ids and no times; otherwise only the first matching type among
    // order, show and activity sets its id.
    if (!(p instanceof Partner)) {
      if (p instanceof Ordre) ordreId = (((Ordre) p).getOrdreID());
      else if (p instanceof Show) frsId = (((Show) p).getShowID());
      else if (p instanceof Activity) avhengigAktivitetId = (((Activity) p).getId());
    }
    // Only an activity built as a child (state 1) inherits the parent's span, so re-parenting a
    // loaded activity keeps its own times.
    if (p != null && state == 1 && !(p instanceof Partner)) {
      tidFra = p.getStartDateTime();
      tidTil = p.getEndDateTime();
    }
  }

  public ActivityTreeNode getParent() {
    return parentNode;
  }

  public Long getId() {
    return id;
  }

  public long getAvhengigAktivitetId() {
    return avhengigAktivitetId;
  }

  public void setAvhengigAktivitetId(long avhengigAktivitetId) {
    this.avhengigAktivitetId = avhengigAktivitetId;
  }

  public Long getOrdreId() {
    return ordreId;
  }

  public void setOrdreId(Long ordreId) {
    this.ordreId = ordreId;
  }

  public Long getFrsId() {
    return frsId;
  }

  public void setFrsId(Long frsId) {
    this.frsId = frsId;
  }

  public String getNavn() {
    return navn;
  }

  public void setNavn(String navn) {
    this.navn = navn;
  }

  public Date getTidFra() {
    return tidFra;
  }

  public void setTidFra(Date tidFra) {
    this.tidFra = tidFra;
  }

  public Date getTidTil() {
    return tidTil;
  }

  public void setTidTil(Date tidTil) {
    this.tidTil = tidTil;
  }

  public String getBeskrivelse() {
    return beskrivelse;
  }

  public void setBeskrivelse(String beskrivelse) {
    this.beskrivelse = beskrivelse;
  }

  public String getLokasjon() {
    return lokasjon;
  }

  public void setLokasjon(String lokasjon) {
    this.lokasjon = lokasjon;
  }

  public String getTilbakemelding() {
    return tilbakemelding;
  }

  public void setTilbakemelding(String tilbakemelding) {
    this.tilbakemelding = tilbakemelding;
  }

  public String getDescription() {
    return beskrivelse;
  }

  public Date getActivityStart() {
    return tidFra;
  }

  public Date getActivityEnd() {
    return tidTil;
  }

  public String getActivityDescription() {
    return navn;
  }

  /**
   * Writes salID, the same field setSalID sets.
   */
  public void setLokasjonID(long salID) {
    this.salID = salID;
  }

  public int compareTo(Object o) {
    if (o instanceof Activity) {
      Activity activity = (Activity) o;
      // Sorts by ascending start time: if this starts earlier, the other's compareTo is positive
      // and is negated to a negative result. Equal starts fall back to Util.compareToIgnoreCase
      // with the other activity's name passed first.
      int i = activity.tidFra.compareTo(this.tidFra);
      if (i != 0) return i * -1;
      return Util.compareToIgnoreCase(activity.navn, this.navn);
    }
    // Objects that are not activities compare as equal.
    return 0;
  }

  /**
   * The copy belongs to the show's order and show, takes this span shifted by diff milliseconds
   * (86,400,000 moves it one day later), and copies name, description, location, feedback and the
   * room-holding flag. Price and artist come along only when copyResources is true. create runs
   * before the fields are set so that save updates the new row.
   */
  public Activity copy(final Show show, long diff, final boolean copyResources) throws DatabaseException {
    Activity copy = new Activity();
    copy.ordreId = show.getOrdreID();
    copy.create();
    copy.tidFra = new Date(this.tidFra.getTime() + diff);
    copy.tidTil = new Date(this.tidTil.getTime() + diff);
    copy.frsId = show.getShowID();
    copy.navn = this.navn;
    copy.beskrivelse = this.beskrivelse;
    copy.lokasjon = this.lokasjon;
    copy.tilbakemelding = this.tilbakemelding;
    copy.holdsSal = this.holdsSal;
    if (copyResources) {
      copy.price = this.price;
      copy.artistID = this.artistID;
    }
    copy.save();
    return copy;
  }

  public String toString() {
    return navn;
  }
}
