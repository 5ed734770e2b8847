/*
 * Opens a CreateKlippekortDialog for the person last passed to setPerson. The action starts
 * disabled and is enabled only when a person is set and the connection authorizes its level of 1.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.SecureObject;
import com.dx.efestival.model.Person;

import java.awt.event.ActionEvent;

/**
 * Action for adding a punch card (klippekort) to the selected person.
 * 
 */
public class AddKlippekortAction extends GenericAction implements SecureObject {

  private Person person;

  public AddKlippekortAction() {
    super("Legg til klippekort", "Legg til klippekort", ImageLoader.loadImageIcon("icons", "script_add.png"));
    setEnabled(false);
  }

  public void setPerson(Person person) {
    this.person = person;
    // Authorization is checked again on each call, and passing null always disables the action.
    setEnabled(Connection.isAuthorized(this) && (person != null));
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    new CreateKlippekortDialog(person).display();
  }

  @Override
  public int getAuthorizationLevel() {
    return 1;
  }

  @Override
  public String getDescription() {
    return null;
  }
}
