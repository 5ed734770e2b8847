/*
 * A mutable holder of one kiosk person's registration choices; the code using it sets its fields
 * directly.
 */
package com.dx.topptur;

import com.dx.ebillett.models.Category;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.Supplier;

import java.util.Date;

/**
 * One person on the kiosk: the price category and school chosen for the registration (a school
 * from the list, or txtSupplier typed in), the birth date entered and whether the row is ticked.
 */
public class SelfRegisterEntry
{
	public Person person;
	public Category category;
	public Supplier supplier;
	public String txtSupplier;
	public Date birth;
	public boolean selected;

	public SelfRegisterEntry(Person person)
	{
		this.person = person;
		// The birth date is taken from the person at creation. Later edits set this field, not the
		// person.
		this.birth = person.getBirth();
	}
}
