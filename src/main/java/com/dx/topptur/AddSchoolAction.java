/*
 * Lets the user pick a school from the partner's participant-category suppliers, or type a name,
 * and records it on the selected person's active tickets for the current show. Selection in the
 * PersonSaleTable wired by setTable supplies the person and enables the action. On OK, a
 * RunnableDialog task runs the work: it sets the tickets' leverandor_id from the chosen supplier
 * or from a matching alias, or else their alias_id. When no alias of the typed name exists, it
 * creates one and gives its id to the shopping basket. Disconnecting empties the combo model.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.SimpleInputDialog;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.Show;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.Supplier;
import com.dx.efestival.model.SupplierAlias;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SearchableCombo;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Action for assigning a school to the tickets of the selected person.
 * 
 */
public class AddSchoolAction extends GenericAction implements ConnectionListener, ListSelectionListener {

  private SearchableCombo combo = new SearchableCombo();
  /**
   * The partner ID is read while the action is constructed, so a connection with a partner must
   * already exist then.
   */
  private DXDataObjectComboModel model = new DXDataObjectComboModel(Supplier.class, "select * from leverandor where partner_id = ? and kategori_id = ?",
      new Object[] { Connection.getInstance().getPartner().getPartnerID(), TopTourConstants.DELTAKER_KATEGORI_ID });
  private PersonSaleTable personSaleTable;
  private Person person;

  public AddSchoolAction() {
    super("Velg skole", "Velg skole", null, "control B");
    Connection.getInstance().addConnectionListener(this);
    combo.setModel(model);
    combo.setProcessEnter(false);
    setEnabled(false);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Clears the selection and the typed text so an earlier choice is not reused.
    combo.setSelectedItem(null);
    combo.setSelectedIndex(-1);
    combo.clearEditor();
    SimpleInputDialog inputDialog = new SimpleInputDialog(GuiUtil.getMainFrame(), combo, "Velg skole", "Velg skole for å legge til (eller skriv nytt dersom skole ikke finnes", "OK",
        "Avbryt", true);
    // A non-null input is taken as OK. The supplier is read before the task starts, so the task
    // uses the choice made in the dialog.
    if (inputDialog.getInput() != null) {
      final Supplier supplier = (Supplier) combo.getSelectedItem();
      new RunnableDialog(GuiUtil.getMainFrame(), "Legger til skole", "Legger til skole", new RunnableTask() {
        @Override
        public void run() {
          try {
            Show show = TopTourShowManager.getInstance().getShow();
            // Nothing changes unless the person has at least one ticket for the show with status
            // null and antall above 0. Every update below uses the same filter.
            if (Database.count("select count(*) from ixshow_tickets where show_id = ? and person_id = ? and status is null and antall > 0", new Object[] { show.getShowID(),
                person.getId() }) > 0) {
              // A null selection means a name was typed instead. A blank name, after trimming,
              // does nothing.
              if (supplier == null) {
                String aliasName = ((JTextField) combo.getEditor().getEditorComponent()).getText().trim();
                if (aliasName.length() > 0) {
                  List<SupplierAlias> aliases = DataObject.load(SupplierAlias.class, "select * from leverandor_alias where partner_id = ? and alias = ?", new Object[] { Connection.getInstance()
                      .getPartner().getPartnerID(), aliasName });
                  // Uses the partner's first alias of the typed name. If it is linked to a
                  // supplier, the tickets get that supplier; otherwise they get the alias id.
                  if (aliases.size() > 0) {
                    SupplierAlias alias = aliases.get(0);
                    // A supplier ID of null or 0 both count as unlinked.
                    if (alias.getSupplierID() != null && alias.getSupplierID() != 0) {
                      Database.execute("update ixshow_tickets set leverandor_id = ? where show_id = ? and person_id = ? and status is null and antall > 0", new Object[] {
                          alias.getSupplierID(), show.getShowID(), person.getId() });
                    }
                    else {
                      Database.execute("update ixshow_tickets set alias_id = ? where show_id = ? and person_id = ? and status is null and antall > 0", new Object[] {
                          alias.getId(), show.getShowID(), person.getId() });
                    }
                  }
                  else {
                    // With no alias of that name for the partner, a new one is created from the typed
                    // name and its id goes to the shopping basket; the tickets are not updated.
                    SupplierAlias alias = DataObject.create(SupplierAlias.class, new Object[] { aliasName });
                    TopTourShoppingBasket.getInstance().setAliasID(alias.getId());
                  }
                }
              }
              else {
                Database.execute("update ixshow_tickets set leverandor_id = ? where show_id = ? and person_id = ? and status is null and antall > 0", new Object[] {
                    supplier.getId(), show.getShowID(), person.getId() });
              }
            }
            else {
              GuiUtil.showError("Det er ikke registrert tur på denne personen", "Fant ikke tur");
            }
          }
          catch (DatabaseException e1) {
            GuiUtil.showError(e1);
          }
        }
      }, true);
    }
  }

  @Override
  public void valueChanged(ListSelectionEvent e) {
    // Requires setTable to have run first, because personSaleTable is dereferenced here.
    if (e.getSource() == personSaleTable.getSelectionModel()) {
      person = personSaleTable.getSelectedPerson();
      setEnabled(person != null);
    }
    else if (!e.getValueIsAdjusting()) {
      setEnabled(model.getSize() > 0 && TopTourShoppingBasket.getInstance().getRowCount() > 0);
    }
  }

  @Override
  public void connect() throws Exception {
  }

  @Override
  public void disconnect() {
    // connect loads nothing, so the model stays empty after a reconnect.
    model.release();
    model.clear();
  }

  @Override
  public String getDescription() {
    return "Skoler";
  }

  public void setTable(PersonSaleTable personSaleTable) {
    this.personSaleTable = personSaleTable;
    // Registering here is what routes table selection into valueChanged.
    personSaleTable.getSelectionModel().addListSelectionListener(this);
  }
}
