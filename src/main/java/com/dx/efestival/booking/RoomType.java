/*
 * Declares the four kinds of room an allotment can offer.
 */
package com.dx.efestival.booking;

/** The kind of room in an allotment, stored by name in romtildeling.type and rom.type. */
public enum RoomType {
	enkel, dobbel, familie, suite
}
