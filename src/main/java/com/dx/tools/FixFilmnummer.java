/*
 * Fills in the missing filmnummer on partner 126 receipts from one month that have t_status 23.
 * The value is the std_filmnr of the ixshow row with the same partner and arr_nr.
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

public class FixFilmnummer {
	public static void main(String[] args) {
		Connection.getInstance().setApplicationValues(new DefaultApplicationValues("Copy Sal"));
		EBConnect.initialize();
		try {
			// Only rows with a null filmnummer and a non-null std_filmnr are selected, so a second
			// run finds nothing left to change.
			List<DefaultDataObject> fix = DataObject.load(DefaultDataObject.class, "select ebreceipt.id, ixshow.std_filmnr from ebreceipt join ixshow on ebreceipt.partner_id = ixshow.p_id and ebreceipt.arr_nr = ixshow.arr_nr\n" +
					" where ebreceipt.partner_id = 126 and ebreceipt.dato >= 20120801 and ebreceipt.dato < 20120901\n" +
					" and ebreceipt.t_status = 23\n" +
					" and ixshow.std_filmnr is not null and ebreceipt.filmnummer is null", new Object[]{});
			for (int i = 0; i < fix.size(); i++) {
				DefaultDataObject ebreceipt = fix.get(i);
				Database.execute("update ebreceipt set filmnummer = ? where id = ?", new Object[]{ebreceipt.getValue("std_filmnr"), ebreceipt.getValue("id")});
			}
			System.exit(0);
		} catch (DatabaseException e) {
			// A database failure prints the trace and ends the process with status 1; a successful
			// run exits with 0.
			e.printStackTrace();
			System.exit(1);
		}
	}
}
