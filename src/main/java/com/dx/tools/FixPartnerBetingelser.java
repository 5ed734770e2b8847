/*
 * Sets the per-ticket web fee for each partner listed in a semicolon-separated file. The path
 * comes from the first argument or a default. Each partner's share is set five below the fee.
 */
package com.dx.tools;

import com.dx.common.CSVStringTokenizer;
import com.dx.db.Database;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DefaultApplicationValues;
import com.dx.net.EBConnect;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class FixPartnerBetingelser {
	public static void main(String[] args) throws Exception {
		Connection.getInstance().setApplicationValues(new DefaultApplicationValues("InsertPartnerBetingelser"));
		EBConnect.initialize();

		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(args.length > 0 ? args[0] : "c:\\tmp\\partner-update.csv")));
		String s = reader.readLine();
		while (s != null) {
			CSVStringTokenizer st = new CSVStringTokenizer(s, ";");
			// A non-numeric field, such as a header line, throws here and ends the run before any
			// later lines.
			int partnerID = Integer.valueOf(st.nextToken());
			int verdi = Integer.valueOf(st.nextToken());
			Database.execute("update ixpartner set web_avgift_pr_billett = ?, partners_andel_av_web_avgift_pr_billett = ? where partner_id = ?", new Object[]{verdi, verdi - 5, partnerID});
			s = reader.readLine();
		}
		System.exit(0);
	}
}
