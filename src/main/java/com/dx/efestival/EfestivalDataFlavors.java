/*
 * Holds the drag-and-drop DataFlavors, one per kind of object. All are built by the same helper
 * and differ only in MIME subtype. The private constructor prevents instances.
 */
package com.dx.efestival;

import java.awt.datatransfer.DataFlavor;

/**
 * The flavours objects are dragged with inside eFestival (persons onto activities, activities onto
 * persons, artists onto shows...). Each has its own MIME subtype so they tell apart; the data is the
 * object itself, or a List of them.
 */
public final class EfestivalDataFlavors {
	public static final DataFlavor PERSON_DATA_FLAVOR = flavor("person", "Person");
	public static final DataFlavor BOOKING_DATA_FLAVOR = flavor("booking", "Booking");
	public static final DataFlavor ACTIVITY_DATA_FLAVOR = flavor("activity", "Aktivitet");
	public static final DataFlavor ARTIST_DATA_FLAVOR = flavor("artist", "Artist");
	public static final DataFlavor PROJECT_DATA_FLAVOR = flavor("project", "Prosjekt");
	public static final DataFlavor SHOW_DATA_FLAVOR = flavor("show", "Arrangement");
	public static final DataFlavor RESOURCE_DATA_FLAVOR = flavor("resource", "Ressurs");

	private EfestivalDataFlavors() {
	}

	private static DataFlavor flavor(String type, String name) {
		// Example: "person" gives "application/x-efestival-person; class=java.lang.Object".
		// Because the representation class is Object, the flavor can carry any object, and
		// DataFlavor equality then depends on the subtype.
		return new DataFlavor("application/x-efestival-" + type + "; class=java.lang.Object", name);
	}
}
