/*
 * Has an allotment's rooms made by an implementation, reporting failures as DatabaseException.
 */
package com.dx.efestival.booking;

import com.dx.db.DatabaseException;

/** Creates the rooms of an allotment, one set per day, on the server. */
public interface RemoteRoomAlotment {
	void createRooms(RoomAlotment alotment) throws DatabaseException;
}
