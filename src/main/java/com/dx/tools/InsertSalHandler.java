/*
 * Writes one hall row to xsaler per data object, from its SalNr and Beskrivelse values; initialize
 * does nothing and getSqlString supplies no SQL.
 */
package com.dx.tools;

import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;

import org.dom4j.Element;

/**
 * InsertSalHandler
 */
public class InsertSalHandler implements Handler
{
	private int start = 1;

	public void initialize(Element element)
	{
	}

	public String getSqlString(DefaultDataObject object)
	{
		return null;
	}

	public void handle(DefaultDataObject object) throws DatabaseException
	{
        String navn = (String) object.getValue("Beskrivelse");
        Number salNR = (Number) object.getValue("SalNr");
		// Descriptions longer than 20 characters keep only their first 19, so a 25-character name
		// is stored with 19.
		if (navn.length() > 20) {
			navn = navn.substring(0, 19);
		}
		Database.execute("insert into xsaler (nr, navn) values (?, ?)", new Object[] {salNR, navn});
	}
}
