/*
 * Supplies the table of halls (Sal) for the connected partner, sorted by name, with four columns:
 * unnumbered flag, calendar-viewing flag, name and capacity text. Seating data comes from the
 * SectionInternalModel singleton, which decides both the unnumbered flag and the capacity shown.
 * Deleting a hall also removes its salversjon rows.
 */
package com.dx.efestival;

import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.seattool.SectionInternalModel;
import com.dx.efestival.gui.StandardDataobjectTableModel;
import com.dx.gui.ColumnModelCreator;

import java.util.List;

public class SalBrowserModel extends StandardDataobjectTableModel<Sal> implements ColumnModelCreator {
	
	public SalBrowserModel() throws DatabaseException {
		super(Sal.class, "select * from Sal where p_id = ? order by navn", Connection.getInstance().getPartner().getPartnerID());
	}
	
	public int getColumnCount() {
		return 4;
	}
	
	public Object getValueAt(int rowIndex, int columnIndex) {
		Sal sal = data.get(rowIndex);

		switch (columnIndex) {
		case 0:
			return isUnumbered(rowIndex);
		case 1:
			return sal.isCalendarViewing();
		case 2:
			return sal.getName();
		default:
			// Any column index above 2 falls through to the capacity text.
			return getAntallStr(rowIndex);
		}
	}
	
	private String getAntallStr(int row) {
		Sal sal = data.get(row);

		// An unnumbered hall shows its stored count; otherwise the seat count of each version is
		// joined with "/", e.g. versions with 120 and 80 seats give "120/80".
		if (isUnumbered(row)) {
			return String.valueOf(sal.getAntall());
		}

		SectionInternalModel internalModel = SectionInternalModel.getInstance();
		List<SalVersjon> list = internalModel.getSalVersjoner(sal);
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			SalVersjon salVersjon = list.get(i);
			buf.append(internalModel.getSeats(salVersjon).size());
			if (i < list.size() - 1) {
				buf.append("/");
			}
		}
		
		return buf.toString();
	}
	
	/**
	 * True when no version has any section, which includes a null version list or one with no
	 * versions.
	 */
	public boolean isUnumbered(int row) {
		Sal sal = data.get(row);
		List<SalVersjon> versjoner = SectionInternalModel.getInstance().getSalVersjoner(sal);
		if (versjoner != null) {
			for (int i = 0; i < versjoner.size(); i++) {
				List<Section> sections = SectionInternalModel.getInstance().getSections(versjoner.get(i));
				if (sections != null && sections.size() > 0) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	public int getPrefferedWith(int column) {
		switch (column) {
		case 0: return 20;
		case 1: return 20;
		case 2: return 200;
		}
		// Any other column, including the capacity column 3, gets width 100.
		return 100;
	}
	
	public void deleted(Sal object) throws DatabaseException {
		Database.execute("delete from salversjon where sal_id = ?", new Object [] {object.getId()});
	}
	
	public String getHeaderValue(int column) {
		switch (column) {
		case 0: return "";
		case 1: return "";
		case 2: return "Navn";
		default: return "Antall";
		}
	}
}
