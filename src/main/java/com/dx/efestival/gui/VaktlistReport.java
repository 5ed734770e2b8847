/*
 * Produces the duty roster PDF report. The search components offer a checkbox for unfilled
 * functions, category and function pickers, a date and a free-text description. getParameters
 * turns the current show, activity, project and these filters into string parameters for the
 * report template, and getReportPath picks one of two templates from the checkbox. init,
 * setActivity and setProject are called before the report runs to set its context.
 */
package com.dx.efestival.gui;

import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.reports.PdfReport;
import com.dx.efestival.model.AcreditationGroup;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.Function;
import com.dx.gui.DXComboBox;
import com.dx.gui.DXDataObjectComboModel;
import com.dx.gui.DateField;

import java.awt.Dimension;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class VaktlistReport extends PdfReport {
	private JCheckBox chkUnfilled = new JCheckBox("Vis ikke oppfylte funksjoner");
	/**
	 * Both combos list the logged-in partner's entries whose inaktiv flag is null or false,
	 * ordered by name. They are built during field initialisation, so Connection must already have
	 * a partner when the report is constructed.
	 */
	private DXComboBox 	cmbCategories = new DXComboBox(new DXDataObjectComboModel(AcreditationGroup.class, "select * from akkrediterings_gruppe where partner_id = ? and (inaktiv is null or inaktiv is false) order by navn", Connection.getInstance().getPartner().getPartnerID()));
	private DXComboBox 	cmbFunctions = new DXComboBox(new DXDataObjectComboModel(Function.class, "select * from funksjon where partner_id = ? and (inaktiv is null or inaktiv is false) order by navn", Connection.getInstance().getPartner().getPartnerID()));
	private DateField 	dateField = new DateField();
    private DateFormat 	dateFormat = new SimpleDateFormat("yyyy.MM.dd");
	private Show 		show;
	private Activity 	activity;
	private Ordre 		project;
	private JTextField 	txtDescription = new JTextField(20);
	private Dimension 	size = new Dimension();
	
	public VaktlistReport(){
		super();
		// Allowing null and starting empty means no date filter is sent unless the user picks one.
		dateField.setAllowNull(true);
		dateField.setDate(null);
		cmbCategories.setPreferredSize(new Dimension(120, cmbCategories.getPreferredSize().height));
		// Uses the category combo's height for both combos so the two match.
		cmbFunctions.setPreferredSize(new Dimension(120, cmbCategories.getPreferredSize().height));
	}
	
	public List<JComponent> getSearchComponents(){
		return Arrays.asList(
				chkUnfilled, 
				new JLabel(" Kategori"), cmbCategories, cmbFunctions,
				new JLabel(" dato"), dateField, 
				new JLabel("Beskrivelse"), txtDescription);
	}

    /**
     * Each filter is added only when set, except beskrivelse. An activity's frs_id is put after
     * the show's, so it wins: show 12 with an activity on show 40 sends frs_id=40. An activity
     * with no frsId keeps the show's value.
     */
    protected Map<String, String> getParameters() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("p_id", String.valueOf(Connection.getInstance().getPartner().getPartnerID()));
        if (show!=null){
            map.put("frs_id", String.valueOf(show.getShowID()));
        }
        if (activity!=null){
        	if (activity.getFrsId()!=null){
                map.put("frs_id", String.valueOf(activity.getFrsId()));
        	}
            map.put("aktivitet_id", String.valueOf(activity.getId()));
        }
    	if (project!=null){
            map.put("prosjekt_id", String.valueOf(project.getOrdreID()));
    	}
    	AcreditationGroup category = (AcreditationGroup)cmbCategories.getSelectedItem();
    	if (category!=null){
    		map.put("kategori_id", String.valueOf(category.getId()));
    	}
    	if (dateField.getDate()!=null){
    		map.put("dato", dateFormat.format(dateField.getDate()));
    	}
    	
    	Function function = (Function)cmbFunctions.getSelectedItem();
    	if (function!=null){
    		map.put("funksjon_id", String.valueOf(function.getId()));
    	}
		
		try{
			String description = txtDescription.getText();
			// A non-blank description gets a " - " prefix and is URL-encoded as UTF-8, so "Main
			// stage" becomes "+-+Main+stage". A blank one is sent as an empty string.
			description = URLEncoder.encode(description.trim().length()>0 ? String.format(" - %s", description.trim()) : "", "UTF-8");
    		map.put("beskrivelse", description);
		}catch(UnsupportedEncodingException e){
		}
        return map;
    }
	    
	protected Dimension getSize(){
		// The report is laid out at a fixed 2000 by 600, whatever the window size.
		return new Dimension(2000, 600);
	}
    protected String getReportPath() {
    	// A checked "unfilled" box switches to the functions variant of the roster template.
    	if (chkUnfilled.isSelected()){
    		return String.format("/reports/efestival/vaktliste-funksjoner.xml");
    	}
        return String.format("/reports/efestival/vaktliste.xml");
    }
    
    /**
     * Stores the show used for frs_id; it always returns true.
     */
    public boolean init(Show show){
    	this.show = show;
        return true;
    }
    
    public void setActivity(Activity activity){
    	this.activity = activity;
    }
	public void setProject(Ordre ordre) {
		this.project = ordre;
	}
    
	public String getName() {
		return "Vaktlist";
	}
    public boolean needsSelectShow() {
        return false;
    }
    public int getAuthorizationLevel(){
    	return 0;
    }
    public String getDescription() {
        return "Viser vaktliste";
    }
}
