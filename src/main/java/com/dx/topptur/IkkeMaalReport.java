/*
 * Defines a PDF report for one chosen show that lists contact details of started participants who
 * have not reached the finish. init stores the show, and getParameters passes its ID as frs_id
 * with the current partner's ID as p_id, so init must run before the parameters are read.
 */
package com.dx.topptur;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.reports.PdfReport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

public class IkkeMaalReport extends PdfReport {
	private Show show;

	@Override
	public List<JComponent> getSearchComponents() {
		// No search fields; the show is the only input.
		return null;
	}

	@Override
	protected Map<String, String> getParameters() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("frs_id", String.valueOf(show.getShowID()));
		map.put("p_id", String.valueOf(Connection.getInstance().getPartner().getPartnerID()));
		return map;
	}

	@Override
	protected String getReportPath() {
		return "/reports/bot.xml";
	}

	public boolean init(Show newShow) {
		show = newShow;
		return true;
	}

	public String getName() {
		return "Ikke i mål";
	}

	public boolean needsSelectShow() {
		return true;
	}

	public int getAuthorizationLevel() {
		return 9;
	}

	public String getDescription() {
		return "Viser kontaktinformasjon for startende deltakere som ikke er kommet i mål";
	}
}
