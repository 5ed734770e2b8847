/*
 * Writes the first name, last name and email of each distinct person linked to one partner through
 * profil_partner into a semicolon-separated file. Emails that match the excluded pattern are
 * skipped, and the process exits afterwards.
 */
package com.dx.ebillett;

import com.dx.common.TextUtil;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.net.EBConnect;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.ResultSet;
import java.sql.SQLException;

public class FindEpost {

	public static void main(String[] args) throws DatabaseException,
			SQLException, FileNotFoundException {
		EBConnect.initialize();

		int partner_id = 168;

		String dato = "18.01.2012";
		TextUtil.parseDate(dato);
		
		String filnavn = "bk-epost.csv";
		
		String sql = "select distinct person.fornavn, person.etternavn, person.epost" +
		" from person" +
		" join profil_partner on person.id = profil_partner.person_id" +
		" where profil_partner.partner_id = " + partner_id +
		" and person.epost not like '%@company.example'";
		
		ResultSet rs = Database.query(sql);
		PrintStream out = new PrintStream(new FileOutputStream("c:\\tmp\\" + filnavn));
		int i = 0;
		
		while (rs.next()) {
			// Each line reads "first last;email;example-org N", where N counts from 0 in result
			// order; the third row, for example, ends with 2.
			out.println(String.format("%s %s;%s;example-org %d", rs.getString(1), rs.getString(2), rs.getString(3), i));
			i++;
		}
		
		System.exit(0);
	}
}
