/*
 * Opens the user guide PDF from the working directory in a PdfViewer built with the connected
 * partner's description and email. When the main frame has a desktop pane the viewer goes into an
 * internal frame; otherwise it gets its own centred window titled with the application name.
 */
package com.dx.ebillett;

import com.dx.common.ExceptionHandler;
import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Util;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.gui.MainFrame;
import com.dx.gui.PdfViewer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.MalformedURLException;

import javax.swing.JFrame;

public class ShowUserguideAction extends GenericAction{

    public ShowUserguideAction() {
        super("Brukerveiledning", "Vis brukerveiledning");
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        PdfViewer pdfViewer = new PdfViewer(Connection.getInstance().getPartner().getPartnerDescription(), Connection.getInstance().getPartner().getEpost());
        try {
            // A null desktop pane means there is no MDI desktop to host an internal frame, so a
            // standalone window is used.
            if(MainFrame.getDesktopPane() == null) {
                viewAsFrame(pdfViewer);
            }
            else {
                viewAsInternalFrame(pdfViewer);
            }
            // The file path is turned into a URL string for the viewer; a MalformedURLException is
            // passed to ExceptionHandler.
            pdfViewer.load("Brukerveiledning", new File(Util.getWorkingDirectory(), "brukerveiledning.pdf").toURL().toString());
        } catch (MalformedURLException e) {
           ExceptionHandler.handle(e);
        }
    }
    
    private void viewAsInternalFrame(PdfViewer viewer) {
        DXInternalFrame frame = new DXInternalFrame(getName(), viewer);
        // Shown at 900 by 600 inside the desktop pane.
        frame.display(900, 600, true);
    }
    
    private void viewAsFrame(PdfViewer viewer) {
        JFrame frame = new JFrame(String.format("%s - %s", Connection.getInstance().getApplicationValues().getApplicationName(), "Brukerveiledning"));
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(viewer, BorderLayout.CENTER);
        frame.setSize(1024, 768);
        frame.setIconImage(ImageLoader.loadImageIcon("dx", "ebillett.jpg").getImage());
        GuiUtil.center(frame);
        frame.setVisible(true);
    }
}
