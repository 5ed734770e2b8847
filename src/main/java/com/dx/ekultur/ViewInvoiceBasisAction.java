/*
 * Opens the invoice-basis report for the order selected in an OrdreManager. The action follows the
 * manager's selection and is enabled only while an order is selected. When run, it opens a
 * PdfViewer in a 700x500 internal frame and loads a report URL built from the partner ID and the
 * order ID.
 */
package com.dx.ekultur;

import com.dx.common.GenericAction;
import com.dx.common.IOUtil;
import com.dx.common.ImageLoader;
import com.dx.common.TextUtil;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.gui.PdfViewer;

import java.awt.event.ActionEvent;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ViewInvoiceBasisAction extends GenericAction implements ListSelectionListener {
	private OrdreManager	manager;
	private Ordre			ordre;

	public ViewInvoiceBasisAction(OrdreManager manager) {
		super("Fakturagrunnlag", "Vis/skriv ut fakturagrunnlag", ImageLoader.loadImageIcon("icons",
				"16x16/1/12.png"));
		this.manager = manager;
		// Starts disabled until valueChanged sees a selected order, so actionPerformed can use
		// ordre as set.
		setEnabled(false);
		manager.addSelectionListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		final PdfViewer viewer = new PdfViewer(Connection.getInstance().getPartner().getPartnerDescription(),
				Connection.getInstance().getPartner().getEpost());
		new DXInternalFrame("Fakturagrunnlag - " + ordre.getName(), viewer).display(700, 500);
		viewer.load("Fakturagrunnlag-" + TextUtil.format(String.valueOf(ordre.getOrdreNummer()), '0', 6), String
				.format("%s/reports/ekultur/ordrefakturagrunnlag.xml?p_id=%d&ordre_id=%d", IOUtil.getDXJavaHost(),
						Connection.getInstance().getPartner().getPartnerID(), ordre.getOrdreID()));
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Events sent while the selection is still changing are skipped, so only the final
		// selection updates ordre and the enabled state.
		if (!e.getValueIsAdjusting()) {
			ordre = manager.getSelectedObject();
			setEnabled(ordre != null);
		}
	}

}
