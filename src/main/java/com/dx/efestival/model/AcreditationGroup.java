/*
 * Represents a row of akkrediterings_gruppe holding colors, a card reference, password and
 * welcome-message settings, an inactive flag and an optional standard category. loadData reads a
 * row. create inserts one for the current partner from Connection and stores the returned id. save
 * writes every field back by id after checking whether another group of that partner already holds
 * the same standard category. A static table maps category numbers 1 to 3 to fixed labels, with
 * lookups in both directions, and copy builds a new row from part of this group's settings.
 */
package com.dx.efestival.model;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;

import java.awt.Color;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class AcreditationGroup extends DataObject {
  /**
   * Insertion order matters: getStandardCategory(String) counts positions from 1 through the
   * values, and that matches the keys only while they are added as 1, 2, 3 in that order.
   */
  private static LinkedHashMap<Integer, String> standardCategoryMap = new LinkedHashMap<Integer, String>();

  static {
    standardCategoryMap.put(1, "Artist");
    standardCategoryMap.put(2, "Deltaker");
    standardCategoryMap.put(3, "Frivillig");
  }

  /**
   * foreground and background hold colors as the text produced by Util.getColorHex and are turned
   * back into Color with Util.parseColor when read.
   */
  private String foreground, background, name, description;
  private long id;
  private Long accreditationCardID;
  private boolean receivePassword;
  private String welcomeMessage;
  private boolean inactiv;
  /**
   * 0 means no standard category; save resets to 0 on a clash, and the string lookup returns 0
   * when nothing matches.
   */
  private int standardCategory;

  public AcreditationGroup() {
  }

  protected void loadData(ResultSet result) throws SQLException {
    background = result.getString("fargekode");
    foreground = result.getString("fargekode_forgrunn");
    name = result.getString("navn");
    description = result.getString("beskrivelse");
    id = result.getLong("id");
    // getLong returns 0 for SQL NULL, so wasNull is checked to keep this Long null when the row
    // has no card.
    accreditationCardID = result.getLong("akkrediterings_kort_id");
    if (result.wasNull()) accreditationCardID = null;
    receivePassword = result.getBoolean("motta_passord");
    welcomeMessage = result.getString("velkomst_melding");
    inactiv = result.getBoolean("inaktiv");
    standardCategory = result.getInt("standard_kategori");
  }

  /**
   * Compares the nine editable fields in matching positions; id is not among them, and a non-group
   * argument throws ClassCastException.
   */
  public boolean isChanged(final DataObject object) {
    AcreditationGroup that = (AcreditationGroup) object;
    return isChanged(new Object[]{background, foreground, name, description, accreditationCardID, receivePassword, welcomeMessage, inactiv, standardCategory},
                      new Object[]{that.background, that.foreground, that.name, that.description, that.accreditationCardID, that.receivePassword, that.welcomeMessage, that.inactiv, that.standardCategory});
  }

  @Override
  public void update(final DataObject object) {
    // Copies every editable field but keeps this object's id, so a later save writes the values to
    // this group's row.
    AcreditationGroup that = (AcreditationGroup) object;
    background = that.background;
    foreground = that.foreground;
    name = that.name;
    description = that.description;
    accreditationCardID = that.accreditationCardID;
    receivePassword = that.receivePassword;
    welcomeMessage = that.welcomeMessage;
    inactiv = that.inactiv;
    standardCategory = that.standardCategory;
  }

  public long getId() {
    return id;
  }

  public boolean isReceivePassword() {
    return receivePassword;
  }

  public void setReceivePassword(final boolean receivePassword) {
    this.receivePassword = receivePassword;
  }

  public String getWelcomeMessage() {
    return welcomeMessage;
  }

  public void setWelcomeMessage(final String welcomeMessage) {
    this.welcomeMessage = welcomeMessage;
  }

  public boolean isInactiv() {
    return inactiv;
  }

  public void setInactiv(final boolean inactiv) {
    this.inactiv = inactiv;
  }

  public Color getForeground() {
    // Null or empty text yields null instead of being handed to Util.parseColor.
    return foreground != null && foreground.length() > 0 ? Util.parseColor(foreground) : null;
  }

  public Color getBackground() {
    return background != null && background.length() > 0 ? Util.parseColor(background) : null;
  }

  public void setForeground(final Color foreground) {
    this.foreground = Util.getColorHex(foreground);
  }

  public void setBackground(final Color background) {
    this.background = Util.getColorHex(background);
  }

  public String getName() {
    return name;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public Long getAccreditationCardID() {
    return accreditationCardID;
  }

  /**
   * The parameter is primitive, so this setter cannot store null; a null card id only arrives
   * through loadData or update.
   */
  public void setAccreditationCardID(final long accreditationCardID) {
    this.accreditationCardID = accreditationCardID;
  }

  public void create(final Object... args) throws DatabaseException {
    id = Database.execute("insert into akkrediterings_gruppe (partner_id, fargekode, fargekode_forgrunn, navn, beskrivelse, akkrediterings_kort_id, motta_passord, velkomst_melding, inaktiv, standard_kategori) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                          Connection.getInstance().getPartner().getPartnerID(),
                          background, foreground, name, description,
                          accreditationCardID, receivePassword, welcomeMessage, inactiv, standardCategory);
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(final String description) {
    this.description = description;
  }

  public int getStandardCategory() {
    return standardCategory;
  }

  public void setStandardCategory(final int standardCategory) {
    this.standardCategory = standardCategory;
  }

  @Override
  public void save() throws DatabaseException {
    // Example: group A already has category 2 and group B is saved with 2. The query finds A, B's
    // category becomes 0, an error names A and the label Deltaker, and B is still written, with 0.
    // The id <> ? term keeps a group from matching its own row.
    if (standardCategory > 0) {
      // Only one other group per partner may hold a given standard category
      List<AcreditationGroup> groups = load(AcreditationGroup.class,
                                            "select * from akkrediterings_gruppe where partner_id = ? and standard_kategori = ? and id <> ?",
                                            Connection.getInstance().getPartner().getPartnerID(), standardCategory, id);
      if (groups.size() > 0) {
        // The label is looked up before the field is cleared, because it comes from the number
        // being reset.
        String stdCat = getStandardCategory(standardCategory);
        standardCategory = 0;
        GuiUtil.showError(String.format("Kategorien %s er allerede satt til standard kategori %s", groups.get(0).getName(), stdCat), "Standard kategori");
      }
    }
    Database.execute("update akkrediterings_gruppe set fargekode = ?, fargekode_forgrunn = ?, navn = ?, beskrivelse = ?, akkrediterings_kort_id = ?, motta_passord = ?, velkomst_melding = ?, inaktiv = ?, standard_kategori = ? where id = ?",
                     background, foreground, name, description, accreditationCardID, receivePassword, welcomeMessage, inactiv, standardCategory, id);
  }

  @Override
  public void delete() throws DatabaseException {
    Database.execute("delete from akkrediterings_gruppe where id = ?", id);
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    AcreditationGroup that = (AcreditationGroup) o;

    if (id != that.id) return false;

    return true;
  }

  @Override
  public int hashCode() {
    return (int) (id ^ (id >>> 32));
  }

  @Override
  public String toString() {
    return name;
  }

  /**
   * Returns null for any number not in the table, such as 0.
   */
  public static String getStandardCategory(int id) {
    return standardCategoryMap.get(id);
  }

  public static List<String> getStandardCategories() {
    // Returns a new list in key order 1 to 3, so callers changing it leave the table untouched.
    return new ArrayList<String>(standardCategoryMap.values());
  }

  /**
   * Example: "Frivillig" is the third value, so 3 is returned; null or an unknown label gives 0.
   * Matching is case-sensitive.
   */
  public static int getStandardCategory(final String standardCategory) {
    if (standardCategory != null) {
      Collection<String> categories = standardCategoryMap.values();
      int i = 1;
      Iterator<String> stringIterator = categories.iterator();
      while (stringIterator.hasNext()) {
        String s = stringIterator.next();
        if (s.equals(standardCategory)) {
          return i;
        }
        i++;
      }
    }
    return 0;
  }

  /**
   * The new row is inserted first with default fields so that it has an id. Then name,
   * description, password flag, welcome message and standard category are copied and saved, while
   * colors, card id and inactive flag stay at their defaults. Because save runs its category
   * check, the copy's category falls back to 0 with an error whenever a stored group such as this
   * one already holds it.
   */
  public AcreditationGroup copy() throws DatabaseException {
    AcreditationGroup category = new AcreditationGroup();
    category.create();
    category.name = this.name;
    category.description = this.description;
    category.receivePassword = this.receivePassword;
    category.welcomeMessage = this.welcomeMessage;
    category.standardCategory = this.standardCategory;
    category.save();
    return category;
  }
}
