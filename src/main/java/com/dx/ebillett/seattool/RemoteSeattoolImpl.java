/*
 * Copies hall data through DataObject queries: a whole Sal to a partner, or one SalVersjon either
 * under a new name or under a given Sal. The three-argument copySal does the work. It copies the
 * version, then, for each of that version's sections, copies the section, the seat groups its
 * seats use, its image entries and its seats. Group copies are tracked by old id, so each copied
 * seat points at the copy of its own group.
 */
package com.dx.ebillett.seattool;

import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;
import com.dx.ebillett.models.Section;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;

public class RemoteSeattoolImpl implements RemoteSeattool {

	/**
	 * @see com.dx.ebillett.seattool.RemoteSeattool#copySal(com.dx.ebillett.models.Sal,
	 *      com.dx.ebillett.models.Partner)
	 */
	@Override
	public void copySal(Sal sal, Partner partner) throws Exception {
		// A new Sal with the same name is created for the partner, then every version of the
		// source Sal is copied under it.
		Sal newSal = new Sal();
		newSal.create(sal.getName(), partner);
		List<SalVersjon> salversjoner = DataObject.load(SalVersjon.class,
				"select * from salversjon where sal_id = ?",//
				sal.getId());
		for (int a = 0; a < salversjoner.size(); a++) {
			SalVersjon salVersjon = salversjoner.get(a);
			copySal(salVersjon, newSal, null);
		}
	}

	/**
	 * @see com.dx.ebillett.seattool.RemoteSeattool#copySal(com.dx.ebillett.models.SalVersjon,
	 *      java.lang.String)
	 */
	@Override
	public void copySal(SalVersjon salVersjon, String navn) throws RemoteException {
		copySal(salVersjon, null, navn);
	}

	public void copySal(SalVersjon salVersjon, Sal sal, String navn) throws RemoteException {
		try {
			// Kopier salVersjon
			SalVersjon newVersion;

			// A non-null sal attaches the copy to that Sal; otherwise the copy gets the given
			// name, which is the path the two-argument overload takes.
			if (sal != null) {
				// Kopier en salversjon og tilknytt til en ny sal
				newVersion = salVersjon.copy(sal);
			} else {
				// Kopier en salversjon eksistrende sal
				newVersion = salVersjon.copy(navn);
			}
			newVersion.create();

			// Kopier seksjoner
			List<Section> sections = DataObject.load(Section.class,
					"select * from Seksjon where sal_versjon_id = ?",//
					salVersjon.getId());
			for (int i = 0; i < sections.size(); i++) {
				Section section = sections.get(i);

				// Kopier seksjoner
				Section newSection = section.copy(newVersion);
				newSection.create();

				// Kopier seatgroups
				HashMap<Long, SeatGroup> map = new HashMap<Long, SeatGroup>();
				List<SeatGroup> groups = DataObject.load(
						SeatGroup.class,
						"select * from Seatgroup where id in (select distinct group_id from Sete where seksjon_id = ?)",
						section.getId());
				for (int j = 0; j < groups.size(); j++) {
					SeatGroup group = groups.get(j);
					SeatGroup newGroup = group.copy();
					newGroup.create();
					map.put(group.getId(), newGroup);
				}

				// Kopier bilder til seksjonen
				List<ImageEntry> graphics = DataObject.load(ImageEntry.class,
						"select * from sete_grafikk where section_id = ?",
						section.getId());
				for (int j = 0; j < graphics.size(); j++) {
					ImageEntry imageEntry = graphics.get(j);
					ImageEntry newImageEntry = imageEntry.copy();
					newImageEntry.setSectionID(newSection.getId());
					// Each copied image entry keeps the old location but points at the new section
					// and the new version.
					newImageEntry.updateLocation(imageEntry.getLocation());
					newImageEntry.setSalVersjonID(newVersion.getId());
					newImageEntry.create();
				}

				// Kopier seten
				List<Seat> seats = DataObject.load(Seat.class, "select * from Sete where seksjon_id = ?", section.getId());
				for (int j = 0; j < seats.size(); j++) {
					Seat seat = seats.get(j);
					// A group id that is not in the map gives null as the copied seat's group.
					Seat newSeat = seat.copy(newSection, map.get(seat.getGroupID()));
					newSeat.create();
				}
			}

		} catch (DatabaseException e) {
			// Database failures reach the remote caller as a RemoteException that keeps the
			// message and the cause.
			throw new RemoteException(e.getMessage(), e);
		}

	}

}
