/*
 * HTML report of the sales on one order: init lets the user pick an order and a per-show flag in
 * OrdreReportSetup, and generateUrl chooses the page from that flag.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.util.DXUrl;

import java.net.MalformedURLException;

public class OrdreRapport extends HtmlReport {
	
	private Ordre ordre;
	private boolean visPerForestilling;

	@Override
	protected String generateUrl() throws MalformedURLException {
		// With the checkbox set, the order goes to ordre_prf.php, otherwise to ordre.php; only the
		// ordre_id is sent.
		if (visPerForestilling){
			return DXUrl.createUrl("/ebillett/ordre_prf.php?ordre_id=" + ordre.getOrdreID()).toString();
		} else {
			return DXUrl.createUrl("/ebillett/ordre.php?ordre_id=" + ordre.getOrdreID()).toString();
		}
	}

	@Override
	public boolean init(Show selectedShow) {
		OrdreReportSetup setup = new OrdreReportSetup();
		if (setup.display()){
			ordre = setup.getOrdre();
			visPerForestilling = setup.visPerForestilling();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String getName() {
		return "Ordre";
	}

	@Override
	public boolean needsSelectShow() {
		return false;
	}

	@Override
	public int getAuthorizationLevel() {
		return 1;
	}

	@Override
	public String getDescription() {
		return "Vis salg for en ordre";
	}

}
