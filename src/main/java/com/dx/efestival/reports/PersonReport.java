/*
 * Builds the "Personell" PDF with optional filters for category, organization, function and access
 * level, plus sort order, project scope and a description. As a connection listener, connect
 * builds the four partner-scoped combo models and disconnect releases and nulls them.
 * getSearchComponents wraps those models in new combos and creates sortCombo, which getParameters
 * reads. The call order is therefore connect, then getSearchComponents, then getParameters.
 * Filters with no selection are left out of the parameter map.
 */
package com.dx.efestival.reports;

import com.dx.db.DataObject;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.reports.PdfReport;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.model.AccessLevel;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.efestival.model.Function;
import com.dx.efestival.model.Supplier;
import com.dx.gui.DXComboBox;
import com.dx.gui.DXComboModel;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.DXDefaultComboModel;

import java.awt.Component;
import java.awt.Dimension;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;

public class PersonReport extends PdfReport implements ConnectionListener {
	private DXDataObjectComboModel cmbModelCategory;
	private DXDataObjectComboModel cmbModelFunctions;
	private DXDataObjectComboModel cmbModelOrganization;
	private DXDataObjectComboModel cmbModelAccessLevel;
	private JTextField txtDescription = new JTextField(20);
	/**
	 * The position in this list is sent as "sort": 0 Navn, 1 Kategori, 2 Bedrift, 3 Tilgangsnivå,
	 * 4 Fødselsdato.
	 */
	private DXDefaultComboModel cmbSortModel = new DXDefaultComboModel(Arrays.asList( new String [] { "Navn", "Kategori", "Bedrift", "Tilgangsnivå", "Fødselsdato" } ));
	/**
	 * Checked by default. It is shown and read only while a project is open.
	 */
	private JCheckBox chkProject = new JCheckBox("Bare i prosjekt", true);
	private JComboBox sortCombo;
	private Dimension dimension = new Dimension(1060, 600);

	public PersonReport() {
		Connection.getInstance().addConnectionListener(this);
	}
	
	@Override
	public List<JComponent> getSearchComponents() {
		ArrayList<JComponent> components = new ArrayList<JComponent>();
		components.add(new DXComboBox(cmbModelCategory));
		components.add(new DXComboBox(cmbModelOrganization));
		components.add(new DXComboBox(cmbModelFunctions));
		components.add(new DXComboBox(cmbModelAccessLevel));
		// Built anew on each call, and getParameters reads whichever instance was created last.
		sortCombo = new JComboBox(cmbSortModel);
		sortCombo.setRenderer(new Renderer());
		components.add(sortCombo);
		// Uses the same condition as getParameters, so the checkbox only appears when its value is
		// used.
		if (ProjectSelectionManager.getInstance().isProjectOpen()) {
			components.add(chkProject);
		}
		components.add(new JLabel("Beskrivelse"));
		components.add(txtDescription);
		return components;
	}
	
	@Override
	protected Dimension getSize() {
		return dimension;
	}
	
	@Override
	protected Map<String, String> getParameters() {
		Map<String, String> map = new HashMap<String, String>();
		// ordre_id is sent whenever a project is open. inproject is sent only when the checkbox is
		// also ticked.
		if (ProjectSelectionManager.getInstance().isProjectOpen()) {
			map.put("ordre_id", String.valueOf(ProjectSelectionManager.getInstance().getOrdre().getOrdreID()));
			if (chkProject.isSelected()) {
				map.put("inproject", "true");
			}
		}
		// Each filter adds the id of the selected object, and only when the combo has a selection.
		if (cmbModelAccessLevel.getSelectedItem() != null) {
			map.put("access_level", String.valueOf(((AccessLevel) cmbModelAccessLevel.getSelectedItem()).getId()));
		}
		if (cmbModelCategory.getSelectedItem() != null) {
			map.put("category", String.valueOf(((AcreditationGroup) cmbModelCategory.getSelectedItem()).getId()));
		}
		if (cmbModelFunctions.getSelectedItem() != null) {
			map.put("function", String.valueOf(((Function) cmbModelFunctions.getSelectedItem()).getId()));
		}
		if (cmbModelOrganization.getSelectedItem() != null) {
			map.put("org", String.valueOf(((Supplier) cmbModelOrganization.getSelectedItem()).getId()));
		}
		int sort = 0; // navn
		// Index -1 (nothing chosen) keeps 0, which sorts by name; choosing "Bedrift" gives index 2
		// and sends "2".
		if (sortCombo.getSelectedIndex() > 0) {
			sort = sortCombo.getSelectedIndex();
		}
		try {
			String description = txtDescription.getText();
			// Trimmed text gets a " - " prefix and is URL-encoded as UTF-8. For example, " Crew A
			// " becomes " - Crew A" and is sent as "+-+Crew+A". Blank text sends an empty string.
			// Every Java platform must support UTF-8, so the empty catch does not run.
			map.put("beskrivelse", URLEncoder.encode(description.trim().length() > 0 ? String.format(" - %s", description.trim()) : "", "UTF-8"));
		} catch (UnsupportedEncodingException e) { }
		map.put("sort", String.valueOf(sort));
		map.put("p_id", String.valueOf(Connection.getInstance().getPartner().getPartnerID()));
		return map;
	}
	
	@Override
	protected String getReportPath() {
		return "/reports/efestival/personell.xml";
	}
	
	@Override
	public boolean init(Show show) {
		return true;
	}
	
	@Override
	public String getName() {
		return "Personell";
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
	public void connect() throws Exception {
		// All four queries take the partner id and sort by name. Category and function also
		// exclude rows whose inaktiv is true.
		cmbModelCategory = new Model("kategori", AcreditationGroup.class, "select * from akkrediterings_gruppe where partner_id = ? and (inaktiv is null or inaktiv is false) order by navn", Connection.getInstance().getPartner().getPartnerID());
		cmbModelFunctions = new Model("funksjon", Function.class, "select * from funksjon where partner_id = ? and (inaktiv is null or inaktiv is false) order by navn", Connection.getInstance().getPartner().getPartnerID());
		cmbModelOrganization = new Model("bedrift/organisasjon", Supplier.class, "select * from leverandor where partner_id = ? order by navn", Connection.getInstance().getPartner().getPartnerID());
		cmbModelAccessLevel = new Model("tilgangsnivå", AccessLevel.class, "select * from tilgang where partner_id = ? order by navn", Connection.getInstance().getPartner().getPartnerID());
	}
	
	@Override
	public void disconnect() {
		// Each model is released from DatabaseWatcher before its field is nulled. The next connect
		// builds fresh models.
		DatabaseWatcher.getInstance().release(cmbModelAccessLevel);
		DatabaseWatcher.getInstance().release(cmbModelCategory);
		DatabaseWatcher.getInstance().release(cmbModelFunctions);
		DatabaseWatcher.getInstance().release(cmbModelOrganization);
		cmbModelAccessLevel = cmbModelCategory = cmbModelFunctions = cmbModelOrganization = null;
	}

	@Override
	public String getDescription() {
		return "Viser oversikt over personell";
	}
	
	/**
	 * Combo model that also carries a display name from getComboName. getShowAllText returns null
	 * for every model built here.
	 */
	private class Model extends DXDataObjectComboModel implements DXComboModel {
		private String name;
		public Model(String name, Class<? extends DataObject> dbClass, String query, Object... args) {
			super((Class) dbClass, query, args);
			this.name = name;
		}
		@Override
		public String getComboName() {
			return name;
		}
		@Override
		public String getShowAllText() {
			return null;
		}
	}
	
	private class Renderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// Swing passes index -1 when painting the closed combo's current value. That area
			// therefore always reads "Velg sortering" while the open list shows the real entries.
			if (index < 0) {
				value = "Velg sortering";
			}
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			return this;
		}
	}
}
