/*
 * Copies each row of leietaker into ixleietaker through the connection prepared by
 * EBConnect.initialize. The source id goes to leietaker_nr_dx, and the other thirteen columns keep
 * their names. Application values are registered on the Connection singleton before initialize
 * runs.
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

public class CopyLeietakere {
	public static void main(String[] args) {
	   Connection.getInstance().setApplicationValues(new DefaultApplicationValues("CopyLeietakere"));
	   EBConnect.initialize();
	   try {
			List<DefaultDataObject> leietakere = DataObject.load(DefaultDataObject.class, "select * from leietaker");
			for (int i=0; i<leietakere.size(); i++) {
				DefaultDataObject leietaker = leietakere.get(i);
				Database.execute("insert into ixleietaker (p_id, leietaker_nr_dx, navn, bruker, passord, vis_i_program, info_epost, addr1, addr2, postnr, poststed, kontaktperson, epost, telefon)  values  (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					leietaker.getValue("p_id"), 
					leietaker.getValue("id"),
					leietaker.getValue("navn"),
					leietaker.getValue("bruker"),
					leietaker.getValue("passord"),
					leietaker.getValue("vis_i_program"),
					leietaker.getValue("info_epost"),
					leietaker.getValue("addr1"),
					leietaker.getValue("addr2"),
					leietaker.getValue("postnr"),
					leietaker.getValue("poststed"),
					leietaker.getValue("kontaktperson"),
					leietaker.getValue("epost"),
					leietaker.getValue("telefon"));
			}
	   } catch (DatabaseException e) {
			// The first failed insert ends the loop with a stack trace, and earlier inserts
			// remain. The exit status is 0 either way.
			e.printStackTrace();
	   }

	   System.exit(0);
   }

}
