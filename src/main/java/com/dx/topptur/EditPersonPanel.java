/*
 * Edits one Person in a two-column grid form and tracks edits through one Change per field. select
 * loads a person, or clears and disables the form for null. Every edit calls change, which
 * revalidates and notifies Proxies. save writes the fields back, creating the row first for an
 * unsaved person, then resets the trackers. isChanged and willSave tell the caller whether a save
 * is needed and whether it may proceed.
 */
package com.dx.topptur;

import com.dx.db.DatabaseException;
import com.dx.efestival.model.Person;
import com.dx.gui.Change;
import com.dx.gui.ChangeListener;
import com.dx.gui.DateField;
import com.dx.gui.DateFieldChange;
import com.dx.gui.TxtChange;
import com.dx.gui.proxies.Proxies;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * The person form of the sale window (the TopTour cut of eFestival's EditPersonForm): name, birth
 * date, address and contact data of the participant selected in the person table. First name, last
 * name and birth date are required and marked with WARNING_COLOR while empty. A new person (id 0)
 * is inserted on save as a participant of the logged-in partner.
 */
public class EditPersonPanel extends JPanel implements ChangeListener
{
  public static final Color WARNING_COLOR = new Color(255, 200, 200);

  private final JTextField txtFirstName = new JTextField(15);
  private final JTextField txtLastName = new JTextField(15);
  private final DateField dfBirth = new DateField();
  private final JTextField txtAddr1 = new JTextField(15);
  private final JTextField txtAddr2 = new JTextField(15);
  private final JTextField txtPostalCode = new JTextField(6);
  private final JTextField txtPost = new JTextField(15);
  private final JTextField txtTelephone = new JTextField(10);
  private final JTextField txtMobile = new JTextField(10);
  private final JTextField txtEmail = new JTextField(15);
  /**
   * One tracker per editable field; isChanged, select and save all go through this list.
   */
  private final ArrayList<Change> changes = new ArrayList<Change>();
  private Person person;

  public EditPersonPanel()
  {
    super(new GridBagLayout());
    setBorder(BorderFactory.createTitledBorder("Person"));
    // The field allows an empty birth date, but doIsValid still marks it as missing.
    dfBirth.setAllowNull(true);
    int row = 0;
    row(row++, "Fornavn", txtFirstName);
    row(row++, "Etternavn", txtLastName);
    row(row++, "F\u00f8dselsdato", dfBirth);
    row(row++, "Adresse", txtAddr1);
    row(row++, "", txtAddr2);
    row(row++, "Postnr", txtPostalCode);
    row(row++, "Poststed", txtPost);
    row(row++, "Telefon", txtTelephone);
    row(row++, "Mobil", txtMobile);
    row(row++, "Epost", txtEmail);
    for (JTextField field : new JTextField[] { txtFirstName, txtLastName, txtAddr1, txtAddr2, txtPostalCode, txtPost, txtTelephone, txtMobile, txtEmail })
      changes.add(new TxtChange(field, this));
    changes.add(new DateFieldChange(dfBirth, this));
    // Starts with no person, so the form is empty and disabled.
    select(null);
  }

  private void row(int row, String label, JComponent field)
  {
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = row % 2 * 2;
    c.gridy = row / 2;
    c.insets = new Insets(1, 2, 1, 2);
    c.anchor = GridBagConstraints.NORTHWEST;
    add(new JLabel(label), c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    // Row 9 is the last field. Giving its line the vertical weight keeps the rows packed at the
    // top when the panel is taller.
    if (row == 9)
      c.weighty = 1;
    add(field, c);
  }

  public void select(Person person)
  {
    // The table selects the shown person again when the watcher reports a change to its rows;
    // edits not yet saved stay (as eFestival's EditPersonForm.changed keeps them).
    if (person != null && person == this.person && isChanged())
      return;
    this.person = person;
    txtFirstName.setText(person != null ? person.getFirstName() : "");
    txtLastName.setText(person != null ? person.getLastName() : "");
    dfBirth.setDate(person != null ? person.getBirth() : null);
    txtAddr1.setText(person != null ? person.getAddr1() : "");
    txtAddr2.setText(person != null ? person.getAddr2() : "");
    txtPostalCode.setText(person != null ? person.getPostalCode() : "");
    txtPost.setText(person != null ? person.getPost() : "");
    txtTelephone.setText(person != null ? person.getTelephone() : "");
    txtMobile.setText(person != null ? person.getMobilePhone() : "");
    txtEmail.setText(person != null ? person.getEmail() : "");
    // The trackers are cleared after the fields are filled, so the loaded values are the starting
    // point for isChanged.
    for (Change change : changes)
      change.clearChanges();
    // Labels and fields alike are disabled while no person is selected.
    setEnabledFields(person != null);
    doIsValid();
  }

  private void setEnabledFields(boolean enabled)
  {
    for (int i = 0; i < getComponentCount(); i++)
      getComponent(i).setEnabled(enabled);
  }

  /** A new person with no row yet counts as changed, so it is saved. */
  public boolean isChanged()
  {
    if (person == null)
      return false;
    if (person.getId() == 0)
      return true;
    for (Change change : changes)
      if (change.isChanged())
        return true;
    return false;
  }

  public boolean willSave()
  {
    return doIsValid();
  }

  public void save() throws DatabaseException
  {
    // save assumes a selected person. An id of 0 means there is no row yet: the person is created
    // from the first name and put in the participant category before the fields are copied.
    if (person.getId() == 0)
    {
      person.create(txtFirstName.getText());
      person.setCategoryID(TopTourConstants.DELTAKER_KATEGORI_ID);
    }
    // Names are trimmed, matching the test doIsValid uses; the other fields are stored as typed.
    person.setFirstName(txtFirstName.getText().trim());
    person.setLastName(txtLastName.getText().trim());
    person.setBirth(dfBirth.getDate());
    person.setAddr1(txtAddr1.getText());
    person.setAddr2(txtAddr2.getText());
    person.setPostalCode(txtPostalCode.getText());
    person.setPost(txtPost.getText());
    person.setTelephone(txtTelephone.getText());
    person.setMobilePhone(txtMobile.getText());
    person.setEmail(txtEmail.getText());
    person.save();
    // After saving, the saved values become the new starting point, so isChanged is false until
    // the next edit.
    for (Change change : changes)
      change.clearChanges();
  }

  public String getSaveDescription()
  {
    // trim drops the space left by an empty name, e.g. first name "A" with no last name gives
    // "Lagre A".
    return String.format("Lagre %s %s", txtFirstName.getText(), txtLastName.getText()).trim();
  }

  public void doFocus()
  {
    txtFirstName.requestFocusInWindow();
  }

  /** No selection is valid; otherwise first name, last name and birth date must be filled. */
  public boolean doIsValid()
  {
    // All three fields are marked before the results are combined, so every missing field is
    // coloured, not just the first.
    boolean first = mark(txtFirstName, txtFirstName.getText().trim().length() > 0);
    boolean last = mark(txtLastName, txtLastName.getText().trim().length() > 0);
    boolean birth = mark(dfBirth.getTextField(), dfBirth.getDate() != null);
    return person == null || (first && last && birth);
  }

  private boolean mark(JComponent field, boolean ok)
  {
    // With no person, every field gets the normal background, since nothing is being edited.
    field.setBackground(ok || person == null ? UIManager.getColor("TextField.background") : WARNING_COLOR);
    return ok;
  }

  /** The save action's state follows the edits, so Ctrl-S works in the field last typed in. */
  public void change(Change source)
  {
    doIsValid();
    Proxies.componentUpdated(this);
  }

  public void cleanup()
  {
    for (Change change : changes)
      change.cleanup();
  }
}
