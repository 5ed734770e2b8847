/*
 * Menu action that shows the current show's finish-line barcodes as a PDF. It opens a PdfViewer,
 * set up with the partner's description and e-mail, in an internal frame. It then loads a server
 * URL built from the show ID, and a malformed URL is shown as an error instead of the document.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.util.DXUrl;
import com.dx.gui.PdfViewer;

import java.awt.event.ActionEvent;
import java.awt.print.PrinterJob;
import java.net.MalformedURLException;

public class PrintFinishBarcodesAction extends GenericAction
{
    private final PrinterJob printerJob = PrinterJob.getPrinterJob();

    public PrintFinishBarcodesAction()
    {
        super("Målstrekkoder", "Skriv ut strekkoder for målgang");
    }

    public void actionPerformed(ActionEvent e)
    {
        PdfViewer pdfViewer = new PdfViewer(Connection.getInstance().getPartner().getPartnerDescription(),
                                            Connection.getInstance().getPartner().getEpost());
        // The frame is displayed before loading starts, so it appears even when the URL cannot be
        // built.
        new DXInternalFrame("Strekkoder for målgang", pdfViewer).display(700, 500);
        try {
            // The show ID goes into the frs_id query parameter of the path passed to
            // DXUrl.createUrl.
            pdfViewer.load("Strekkoder for målgang", DXUrl.createUrl(String.format("/toppturbarcodes.php?frs_id=%d", TopTourShowManager.getInstance().getShow().getShowID())).toString());
        } catch (MalformedURLException ex) {
            GuiUtil.showError(ex);
        }
    }
}
