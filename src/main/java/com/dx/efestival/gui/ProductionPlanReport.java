/*
 * Produces a PDF production plan for one show. init stores the show, and getParameters turns the
 * show id, the current partner id and the checkbox state into string parameters for the report
 * template named by getReportPath. The report declares that it needs a selected show and requires
 * authorization level 2.
 */
package com.dx.efestival.gui;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.reports.PdfReport;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class ProductionPlanReport extends PdfReport {
	private Show show;
	private JCheckBox chkPersonell = new JCheckBox("Vis personell");

	@Override
	public List<JComponent> getSearchComponents() {
		return Arrays.asList(new JComponent[]{chkPersonell});
	}

	@Override
	protected Map<String, String> getParameters() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Depends on init having run first; otherwise show is null here.
		map.put("frs_id", String.valueOf(show.getShowID()));
		map.put("p_id", String.valueOf(Connection.getInstance().getPartner().getPartnerID()));
		// Passed as the string "true" or "false".
		map.put("vis_personell", String.valueOf(chkPersonell.isSelected()));
		return map;
	}

	@Override
	protected String getReportPath() {
		return "/reports/efestival/produksjonsplan.xml";
	}

	@Override
	public boolean init(Show show) {
		this.show = show;
		return true;
	}

	@Override
	public String getName() {
		return "Produksjonsplan";
	}

	@Override
	public boolean needsSelectShow() {
		return true;
	}

	@Override
	public int getAuthorizationLevel() {
		return 2;
	}

	@Override
	public String getDescription() {
		return "Viser produksjonsplan";
	}


}
