/*
 * Toolbar viewer for a PdfReport: the report's search components go on the toolbar after a
 * separator, followed by a button that loads the PDF from report.getUrl under the report's name.
 */
package com.dx.ebillett.reports;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.ebillett.connection.Connection;
import com.dx.gui.PdfViewer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JComponent;

public class PdfReportViewer extends PdfViewer {

	private PdfReport report;

	public PdfReportViewer(PdfReport report) {
		// The connected partner's description and e-mail are passed to PdfViewer.
		super(
				Connection.getInstance().getPartner().getPartnerDescription(),
				Connection.getInstance().getPartner().getEpost());
		
		this.report = report;
		List<JComponent> searchComponents = report.getSearchComponents();
		if (searchComponents != null && searchComponents.size() > 0){
			toolbar.addSeparator();
			for (int i = 0; i < searchComponents.size(); i++) {
				JComponent jComponent = searchComponents.get(i);
				toolbar.add(jComponent);
			}
		}
		toolbar.add(new DoItAction());
		add(toolbar, BorderLayout.NORTH);
	}

	private class DoItAction extends GenericAction{

		public DoItAction() {
			super("Vis rapport", "Vis rapport", ImageLoader.loadImageIcon("icons", "application_go.png"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The URL is built at click time, so current search component values, such as a
			// checkbox, go into it.
			load(report.getName(), report.getUrl());
		}
	}
}
