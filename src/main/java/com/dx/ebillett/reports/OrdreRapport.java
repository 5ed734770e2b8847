package com.dx.ebillett.reports;

import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.models.Show;

public class OrdreRapport extends HtmlReport {
	
	private Ordre ordre;
	private boolean visPerForestilling;

	@Override
	protected String generateUrl() {
		if (visPerForestilling){
			return "http://www.billettsystem.example/ebillett/ordre_prf.php?ordre_id=" + ordre.getOrdreID();
		} else {
			return "http://www.billettsystem.example/ebillett/ordre.php?ordre_id=" + ordre.getOrdreID();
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
