/*
 * Base for reports that a remote server renders as PDF. Subclasses give a report path, a parameter
 * map and optional toolbar components, and getUrl joins them into an http query on the
 * RemoteHttpProxy host and port. view runs init and opens a PdfReportViewer, inside the main
 * desktop pane when one exists and in a standalone frame otherwise. The viewer fetches getUrl only
 * when the user asks for the report.
 */
package com.dx.ebillett.reports;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.TextUtil;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Show;
import com.dx.net.RemoteHttpProxy;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JFrame;

public abstract class PdfReport implements Report{

	private Dimension dimension = new Dimension(900, 600);
	
	public String getUrl(){
		// Each parameter is added as key=value& in HashMap key order, leaving a trailing &; with
		// path /r.xml and the single pair a=1, the result ends in /r.xml?a=1&.
		StringBuffer buf = new StringBuffer(String.format("http://%s:%d%s?", RemoteHttpProxy.getHost(), RemoteHttpProxy.getPort(), getReportPath()));
		Map<String, String> params = getParameters();
		if (params != null){
			Set<String> keys = params.keySet();
			for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
				String key = iterator.next();
				buf.append(key)
				.append("=")
				.append(params.get(key))
				.append("&");
			}
		}
		System.out.println(buf.toString());
		return buf.toString();
	}

	protected String formatDate(Date date){
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(date);
		// Calendar months start at 0, so one is added before padding to two digits.
		return cal.get(GregorianCalendar.YEAR) + "-" + 
				TextUtil.format(cal.get(GregorianCalendar.MONTH) + 1, '0', 2) + "-" +
				TextUtil.format(cal.get(GregorianCalendar.DATE), '0', 2);
	}
	
	public abstract List<JComponent> getSearchComponents();
	protected abstract Map<String, String> getParameters();
	protected abstract String getReportPath();
	
	@Override
	public boolean view(Show selectedShow) throws Exception {
		init(selectedShow);
		if (MainFrame.getDesktopPane() == null){
			viewAsFrame();
		} else {
			viewAsInternalFrame();
		}
		return true;
	}

	private void viewAsInternalFrame() {
		Dimension size = getSize();
		new DXInternalFrame(getName(), new PdfReportViewer(this)).display(size.width, size.height, true);
	}
	
	protected Dimension getSize() {
		// Subclasses can override this to give their internal frame a size other than 900 by 600.
		return dimension;
	}

	private void viewAsFrame() {
		JFrame frame = new JFrame(String.format("%s - %s", Connection.getInstance().getApplicationValues().getApplicationName(), getName()));
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(new PdfReportViewer(this), BorderLayout.CENTER);
		// The standalone frame uses a fixed 1024 by 768 size instead of getSize.
		frame.setSize(1024, 768);
		frame.setIconImage(ImageLoader.loadImageIcon("dx", "ebillett.jpg").getImage());
		GuiUtil.center(frame);
		frame.setVisible(true);
	}
	
	@Override
	public String getSuffix() {
		return ".pdf";
	}

	@Override
	public boolean save(File file, Show selectedShow) throws Exception {
		return false;
	}
}
