/*
 * Holds the persons of a drag and leaves to each subclass what a drop on a target does with them.
 */
package com.dx.efestival.booking;

import com.dx.efestival.model.Person;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

/**
 * Persons dragged (as EfestivalDataFlavors.BOOKING_DATA_FLAVOR) to be booked where they are
 * dropped; the drag source decides in handle what a drop on the target means.
 */
public abstract class RoomBookingDND {
	protected List<Person> persons;

	protected RoomBookingDND(List<Person> persons) {
		// Copied, so the drag keeps the persons it started with even if the caller's list changes
		// afterwards.
		this.persons = new ArrayList<Person>(persons);
	}

	protected RoomBookingDND(Person person) {
		this(Arrays.asList(person));
	}

	public List<Person> getPersons() {
		return persons;
	}

	/** Called by the drop target with the object dropped on (e.g. a RoomAlotment). */
	public abstract void handle(JComponent target, Object dropObject);
}
