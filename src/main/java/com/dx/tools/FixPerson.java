/*
 * Moves every category 0 person who holds a ticket for show 4147152 into category 756, saving each
 * through its Person object.
 */
package com.dx.tools;

import com.dx.db.DataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DefaultApplicationValues;
import com.dx.efestival.model.Person;
import com.dx.net.EBConnect;

import java.util.List;

public class FixPerson {
	public static void main(String[] args) throws Exception {
		Connection.getInstance().setApplicationValues(new DefaultApplicationValues("FixPerson"));
		EBConnect.initialize();
		// There is no distinct here, so a person with several tickets is loaded and saved once per
		// ticket.
		List<Person> persons = DataObject.load(Person.class, "select person.* from ixshow_tickets join person on ixshow_tickets.person_id = person.id where show_id = 4147152 and person.kategori_id = 0", new Object[]{});
		for (int i = 0; i < persons.size(); i++) {
			Person person = persons.get(i);
			System.out.println(String.format("Updating %s (%d)", person.getName(), i));
			person.setCategoryID(756L);
			person.save();
		}
		System.exit(0);
	}
}
