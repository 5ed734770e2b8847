/*
 * Toolbar action that opens the duty roster in an internal frame for the show, activity and
 * project it was last given. Each setter sets the enabled state from its own argument alone, so
 * choosing a project and then clearing the activity leaves the action disabled.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.reports.PdfReportViewer;
import com.dx.efestival.model.Activity;

import java.awt.event.ActionEvent;

public class VaktlisteAction extends GenericAction {
	private Show show;
    private Activity activity;
    private Ordre project;
    
    public VaktlisteAction(){
        super("Personellplan", "Vis personellplan", ImageLoader.loadImageIcon("icons", "group_edit.png"));
        setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        // A new report is built on each click, so filters typed in an earlier viewer do not carry
        // over.
        VaktlistReport report = new VaktlistReport();
        PdfReportViewer viewer = new PdfReportViewer(report);

    	report.setActivity(null);
    	report.init((Show)null);
        report.setActivity(activity);
        report.setProject(project);
    	report.init(show);
    		new DXInternalFrame("Vaktliste", viewer).display(1060, 600, true);
    }

    public void setSelectedShow(Show show){
        this.show = show;
        setEnabled(show!=null);
    }
    
    public void setSelectedActivity(Activity activity){
        this.activity = activity;
        setEnabled(activity != null);
    }
    
    public void setSelectedProject(Ordre project){
    	this.project = project;
    	setEnabled(project!=null);
    }
}
