/*
 * Standalone check that prints the people linked to activities with frs_id 3297291 who have no
 * qualifying ticket for show 3297291. It loads the activity participants into a map keyed by
 * person id and removes every person found by the ticket query. It then prints the remaining
 * people's names and one comma-separated line of their ids before exiting.
 */
package com.dx.topptur;

import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.efestival.model.Person;
import com.dx.net.EBConnect;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CheckAktivities
  {
    public static void main(String[] args) throws DatabaseException
      {
        EBConnect.initialize();
        List<Person> persons = DataObject.load(Person.class, "select person.* " +
          "from person, aktivitet_person, aktivitet where aktivitet.frs_id = 3297291 and " +
          "aktivitet.id = aktivitet_person.aktivitet_id and aktivitet_person.person_id = person.id", new Object[]{});
        
        // Keying by id collapses duplicate rows from the join into one entry and allows removal by
        // id.
        HashMap<Long, Person> map = new HashMap<Long, Person>();
        for(int i=0;i<persons.size();i++)
          {
            Person person = persons.get(i);
            map.put(person.getId(), person);
          }
        
        // Go through ixshow_tickets:
        List<Person> ticketed = DataObject.load(Person.class, "" +
          "select person.* from ixshow_tickets, person where " +
          "ixshow_tickets.show_id = 3297291 and used is true and " +
          "person_id = person.id and ixshow_tickets.status is null and antall > 0", new Object[]{});
        
        // Removing an id that is not in the map does nothing, so ticket holders outside the
        // activity are ignored.
        for(int i=0;i<ticketed.size();i++)
          {
            Person person = ticketed.get(i);
            map.remove(person.getId());
          }
        
        StringBuffer buffer = new StringBuffer();
        // HashMap iteration order is unspecified, so the printed order is not sorted.
        Collection<Person> values = map.values();
        for(Iterator<Person> iter = values.iterator();iter.hasNext();)
          {
            Person person = iter.next();
            System.out.printf("%s, %s\n", person.getLastName(), person.getFirstName());
            buffer.append(person.getId());
            // A comma is added only when another person follows: ids 5 and 9 give "5,9", and an
            // empty map prints an empty line.
            if(iter.hasNext())
              buffer.append(",");
          }
        
        System.out.println(buffer.toString());
        System.exit(0);
      }
  }
