/*
 * Produces the "Kjøreplan" PDF for one date and one hall (Sal). The constructor puts a date field
 * and a hall combo into the search components, then loads the partner's halls on a background
 * thread. init stays false until a hall is selected, so the report runs only after loading has put
 * a selection in place. getParameters sends partner, order, hall id and the date in database
 * format.
 */
package com.dx.efestival.reports;

import com.dx.common.GuiUtil;
import com.dx.common.TextUtil;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.reports.PdfReport;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.DateField;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class ArenaReport extends PdfReport {
	private DateField dateField = new DateField();
	private DXDataObjectComboModel model = new DXDataObjectComboModel();
	private JComboBox cmbSal = new JComboBox(model);
	private ArrayList<JComponent> components = new ArrayList<JComponent>();
	
	public ArenaReport(Date date) {
		dateField.setDate(date);
		components.add(dateField);
		components.add(cmbSal);
		// The query runs off the event thread so that building the report does not wait on the
		// database. The first entry is then selected through invokeLater, on the Swing event
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Lists only the connected partner's halls whose kalender_visning is true.
					model.loadSynched(Sal.class, "select * from Sal where p_id = ? and kalender_visning is true", new Object [] { Connection.getInstance().getPartner().getPartnerID() });
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							cmbSal.setSelectedIndex(0);
						}
					});
				} catch (DatabaseException e) {
					GuiUtil.showError(e);
				}
			}
		}).start();
	}
	
	@Override
	public List<JComponent> getSearchComponents() {
		return components;
	}
	
	@Override
	protected Map<String, String> getParameters() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("p_id", String.valueOf(Connection.getInstance().getPartner().getPartnerID()));
		map.put("ordre_id", String.valueOf(ProjectSelectionManager.getInstance().getOrdre().getOrdreID()));
		// This cast assumes a selected hall, which init checks before the report runs.
		map.put("sal_id", String.valueOf(((Sal) cmbSal.getSelectedItem()).getId()));
		map.put("dato", TextUtil.dbFormat(dateField.getDate()));
		return map;
	}
	
	@Override
	protected String getReportPath() {
		return "/reports/efestival/kjoreplan.xml";
	}
	
	@Override
	public boolean init(Show show) {
		return cmbSal.getSelectedItem() != null;
	}
	
	@Override
	public String getName() {
		return "Kjøreplan";
	}
	
	@Override
	public boolean needsSelectShow() {
		return false;
	}
	
	@Override
	public int getAuthorizationLevel() {
		return 9;
	}

	@Override
	public String getDescription() {
		return "Viser kjøreplan for en gitt dag/sal";
	}
}
