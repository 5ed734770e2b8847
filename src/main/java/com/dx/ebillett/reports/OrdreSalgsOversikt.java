/*
 * HTML sales overview for one order with its reservation counts: init picks the order through
 * OrdreReportSetup, and generateUrl queries ordre_status.php.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.util.DXUrl;

import java.net.MalformedURLException;

public class OrdreSalgsOversikt extends HtmlReport {
	
	private Ordre ordre;

	@Override
	protected String generateUrl() throws MalformedURLException {
		// This page takes the partner id as pid, not p_id as the other pages do; the per-show
		// checkbox in the setup dialog is not used here.
		return DXUrl.createUrl(String.format("/ebillett/ordre_status.php?ordre_id=%d&pid=%d",
				ordre.getOrdreID(), Connection.getInstance().getPartner().getPartnerID()
				)).toString();
	}

	@Override
	public boolean init(Show selectedShow) {
		OrdreReportSetup setup = new OrdreReportSetup();
		if (setup.display()){
			ordre = setup.getOrdre();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String getName() {
		return "Ordre - Salgsoversikt";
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
		return "Viser en salgsoversikt for en ordre med antall reservasjoner";
	}
}
