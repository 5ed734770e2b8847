/*
 * Action that shows the selected transport's driver slip. setActivity keeps it in step with the
 * selection, and actionPerformed opens a PDF viewer frame that then loads the report by URL.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.IOUtil;
import com.dx.common.ImageLoader;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.efestival.model.TransportActivity;
import com.dx.gui.PdfViewer;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

/** Shows the driver slip (kjøreseddel) of the selected transport task as a PDF from the report server. */
public class KjoreseddelAction extends GenericAction {
	private TransportActivity activity;

	public KjoreseddelAction() {
		super("Kjøreseddel", "Vis kjøreseddel", ImageLoader.loadImageIcon("icons", "page_white_acrobat.png"));
		// Disabled until setActivity supplies a transport.
		setEnabled(false);
	}

	/** The transport the slip is for; none (null) disables the action. */
	public void setActivity(TransportActivity activity) {
		this.activity = activity;
		setEnabled(activity != null);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Captured once so the deferred load still uses this transport even if setActivity changes
		// the field before it runs.
		final TransportActivity transport = activity;
		final PdfViewer viewer = new PdfViewer(Connection.getInstance().getPartner().getPartnerDescription(), Connection.getInstance().getPartner().getEpost());
		new DXInternalFrame("Kjøreseddel", viewer).display(800, 600, true);
		// The report load is queued to run after the frame has been displayed.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The URL carries the partner id and activity id; for example partner 12 and
				// activity 345 give
				// .../reports/efestival/kjoreseddel.xml?p_id=12&aktivitet_id=345.
				viewer.load("Kjøreseddel " + transport.getNavn(), String.format("%s/reports/efestival/kjoreseddel.xml?p_id=%d&aktivitet_id=%d", IOUtil.getDXJavaHost(),
						Connection.getInstance().getPartner().getPartnerID(), transport.getId()));
			}
		});
	}
}
