/*
 * Copies each person's artist link onto the activities that person takes part in, for persons
 * whose partner_id is 1147, with one update per activity and artist pair.
 */
package com.dx.tools;

import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DefaultApplicationValues;
import com.dx.net.EBConnect;

import java.util.List;

public class FixArtistAktivitetLitteraturfestivalen {
	public static void main(String[] args) throws DatabaseException {
		Connection.getInstance().setApplicationValues(new DefaultApplicationValues("Test"));
		EBConnect.initialize();
		// distinct drops repeated pairs. An activity reached through persons with different
		// artists still appears once per artist and is updated once for each, so the last row
		// processed decides its artist_id.
		List<DefaultDataObject> activityArtists = DataObject.load(DefaultDataObject.class, "select distinct aktivitet.id, artist_person.artist_id from person join aktivitet_person on aktivitet_person.person_id = person.id join aktivitet on aktivitet_person.aktivitet_id = aktivitet.id\n" +
				"join artist_person on person.id = artist_person.person_id\n" +
				"where person.partner_id = 1147", new Object[]{});
		for (int i = 0; i < activityArtists.size(); i++) {
			DefaultDataObject object = activityArtists.get(i);
			Database.execute("update aktivitet set artist_id = ? where id = ?", new Object[]{object.getValue("artist_id"), object.getValue("id")});
		}
	}
}
