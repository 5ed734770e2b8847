/*
 * Loads partner 1134 and hall 1039, then asks the remote seat tool, reached through
 * RemoteHttpProxy, to copy that hall to that partner.
 */
package com.dx.tools;

import com.dx.db.DataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DefaultApplicationValues;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.seattool.RemoteSeattool;
import com.dx.net.EBConnect;
import com.dx.net.RemoteHttpProxy;

public class CopySal {

	public static void main(String[] args) throws Exception {
		try {
		Connection.getInstance().setApplicationValues(new DefaultApplicationValues("Copy Sal"));
		EBConnect.initialize();
		long partnerID = 1134;
		long salID = 1039;
		
		// get(0) throws when the query finds no row; that exception is caught below, printed, and
		// the process still exits with status 0.
		Partner partner = DataObject.load(Partner.class, "select * from ixpartner where partner_id = ?", partnerID).get(0);
		Sal sal = DataObject.load(Sal.class, "select * from Sal where id = ?", salID).get(0);

		RemoteHttpProxy.getInstance(RemoteSeattool.class).copySal(sal, partner);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.exit(0);
	}

}
