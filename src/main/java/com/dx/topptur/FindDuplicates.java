/*
 * Groups the people of one fixed partner id into sets that likely describe the same person, and
 * prints each set with more than one member. doit loads all those persons in a RunnableDialog task
 * and places each person into the first Entry they match, or into a new Entry. An Entry matches
 * when one of its members has the same birth year and first and last names that contain one
 * another. The grouping is greedy and depends on order: a person joins the earliest matching
 * group, and groups are never merged.
 */
package com.dx.topptur;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DefaultApplicationValues;
import com.dx.efestival.model.Person;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.net.EBConnect;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class FindDuplicates extends JPanel
{
	/**
	 * Candidate groups in creation order; doit fills it, and each Entry holds at least one person.
	 */
	private ArrayList<Entry> entries = new ArrayList<Entry>();
	/**
	 * Shared by every Entry to extract birth years; isDuplicate resets it with setTime before each
	 * read.
	 */
	private GregorianCalendar cal = new GregorianCalendar();

	public static void main(String[] args)
	{
		Connection.getInstance().setApplicationValues(new DefaultApplicationValues("FindDuplicates"));
		EBConnect.initialize();
		FindDuplicates findDuplicates = new FindDuplicates();
		JFrame frame = GuiUtil.createFrame(findDuplicates, 400, 300);
		GuiUtil.setMainFrame(frame);
		findDuplicates.doit();
	}

	public void doit()
	{
		new RunnableDialog(GuiUtil.getMainFrame(this), "Sjekker", "Sjekker", new RunnableTask() {
			public void run() {
				try {
					// Every person is compared with every member of each earlier group, so the
					// work grows roughly with the square of the number of persons.
					List<Person> persons = DataObject.load(Person.class, "select * from person where partner_id = 1066");
					for (int i = 0; i < persons.size(); i++) {
						// The progress index starts at 0, so the first of 500 persons shows
						// "Sjekker 0 av 500".
						setMessage(String.format("Sjekker %d av %d", i, persons.size()));
						Person person = persons.get(i);
						boolean isDuplicate = false;
						for (int j = 0; j < entries.size(); j++) {
							Entry entry = entries.get(j);
							if (entry.isDuplicate(person)) {
								entry.add(person);
								isDuplicate = true;
								break;
							}
						}
						if (!isDuplicate)
							entries.add(new Entry(person));
					}
					for (int i = 0; i < entries.size(); i++) {
						Entry entry = entries.get(i);
						// Only groups with two or more people are printed, as semicolon-separated
						// names on standard output.
						if (entry.hasDuplicates())
							System.out.println(entry.toString());
					}
				}
				catch (DatabaseException e) {
					GuiUtil.showError(e);
				}
			}
		}, true);
	}

	private class Entry
	{
		private ArrayList<Person> duplicates = new ArrayList<Person>();

		private Entry(Person person)
		{
			duplicates.add(person);
		}

		public boolean hasDuplicates()
		{
			return duplicates.size() > 1;
		}

		public void add(Person person)
		{
			duplicates.add(person);
		}

		public boolean isDuplicate(Person person)
		{
			// A person without a birth date never matches and ends up in a group of their own.
			Date b1 = person.getBirth();
			if (b1 == null)
				return false;
			for (int i = 0; i < duplicates.size(); i++) {
				Person dupPerson = duplicates.get(i);
				Date b2 = dupPerson.getBirth();
				// Returns false as soon as any member lacks a birth date, without checking the
				// remaining members.
				if (b2 == null)
					return false;
				// Set again on each pass because the calendar still holds b2 from the previous
				// pass.
				cal.setTime(b1);
				int y1 = cal.get(Calendar.YEAR);
				cal.setTime(b2);
				int y2 = cal.get(Calendar.YEAR);
				// One matching member is enough: "Ann Hansen" and "Anne Hansen-Berg" born in the
				// same year match, since "anne" starts with "ann" and "hansen-berg" contains
				// "hansen".
				if (y1 == y2 && mayMatch(person.getFirstName(), dupPerson.getFirstName()) && mayMatch(person.getLastName(), dupPerson.getLastName()))
					return true;
			}
			return false;
		}

		private boolean mayMatch(String a, String b)
		{
			// Verifiser at minst den ene strengen starter med den andre, verifiser at den ene er innafor den andre
			if (a == null || b == null)
				return false;
			a = a.toLowerCase();
			b = b.toLowerCase();
			// The contains checks already cover the startsWith checks; the comparison ignores
			// case, so "Ola" and "ola" match, while a null name never does.
			return a.startsWith(b) || b.startsWith(a) || a.contains(b) || b.contains(a);
		}

		public String toString()
		{
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < duplicates.size(); i++) {
				Person person = duplicates.get(i);
				// Separates names with ";" and adds no separator after the last name.
				buf.append(String.format("%s", person.getName()));
				if (i < duplicates.size() - 1)
					buf.append(";");
			}
			return buf.toString();
		}
	}
}
