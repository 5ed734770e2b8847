/*
 * PDF settlement report for one show, built from oppgjor_ebillett_show.xml with the partner id,
 * the show id and a details flag. init stores the selected show, and getParameters reads it later
 * when the viewer asks for the URL, so init must run first.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class NotAdvanceEbillettOppgjorReport extends PdfReport {

	private ArrayList<JComponent> components = new ArrayList<JComponent>();
	private JCheckBox chkDetails = new JCheckBox("Detaljer");
	private Show show;

	public NotAdvanceEbillettOppgjorReport() {
		// The checkbox is the only search component, so PdfReportViewer places it on its toolbar.
		components.add(chkDetails);
	}
	
	@Override
	public List<JComponent> getSearchComponents() {
		return components;
	}

	@Override
	protected Map<String, String> getParameters() {
		Map<String, String> params = new HashMap<String, String>();
		// Read at each call, so toggling the box changes the next load; the value is the text true
		// or false.
		params.put("details", String.valueOf(chkDetails.isSelected()));
		params.put("p_id", String.valueOf(Connection.getInstance().getPartner().getPartnerID()));
		params.put("show_id", String.valueOf(show.getShowID()));
		return params;
	}

	@Override
	protected String getReportPath() {
		return "/reports/oppgjor_ebillett_show.xml";
	}

	@Override
	public boolean init(Show selectedShow) {
		this.show = selectedShow;
		return true;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public boolean needsSelectShow() {
		return true;
	}

	@Override
	public int getAuthorizationLevel() {
		return 0;
	}

	@Override
	public String getDescription() {
		return null;
	}

}
