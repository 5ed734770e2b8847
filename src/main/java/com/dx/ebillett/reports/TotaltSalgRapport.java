/*
 * HTML report of total sales for one show: init stores the chosen show, and the report URL carries
 * that show's ID as frs_id.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.models.Show;
import com.dx.ebillett.util.DXUrl;

import java.net.MalformedURLException;

public class TotaltSalgRapport extends HtmlReport {
	
	private Show show;
	
	protected String generateUrl() throws MalformedURLException {
		// init must run first, because this reads the stored show, which is null until then.
		return DXUrl.createUrl("/ebillett/show_sale.php?frs_id=" + show.getShowID()).toString();
	}

	public boolean init(Show selectedShow) {
		show = selectedShow;
		return true;
	}

	public String getName() {
		return "Totalt salg";
	}

	public boolean needsSelectShow() {
		return true;
	}

	public int getAuthorizationLevel() {
		return 1;
	}

	public String getDescription() {
		return "Viser en total oversikt over salg for forestilling";
	}
}
