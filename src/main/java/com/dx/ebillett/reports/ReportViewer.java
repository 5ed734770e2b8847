/*
 * Read-only HTML pane that opens on a fixed server page and follows links itself, turning links
 * without a host into absolute http URLs on the current page's host and port.
 */
package com.dx.ebillett.reports;

import com.dx.ebillett.util.DXUrl;

import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class ReportViewer extends JEditorPane implements HyperlinkListener {

	public ReportViewer() throws IOException {
		super(DXUrl.createUrl("/ebillett/ebrapp02.php?pid=1003&pwd=PASSWORD_PLACEHOLDER"));
		
		setEditable(false);
		super.addHyperlinkListener(this);
	}
	
	/**
	 * Standalone harness that shows the viewer in a 400x300 scrolling window and exits the JVM
	 * when closed.
	 */
	public static void main(String[] args) throws IOException {
		JFrame frame = new JFrame("Test");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(400, 300);
		frame.getContentPane().add(new JScrollPane(new ReportViewer()));
		frame.setVisible(true);
	}

	public void hyperlinkUpdate(HyperlinkEvent e) {
		try {
			URL url = e.getURL();
			if(url != null) {
				// Relative links are resolved against the current page's host
				if(url.getHost() == null)
					url = new URL("http", getPage().getHost(), getPage().getPort(), url.getFile());
				setPage(url);
			}
		} catch(IOException ex) {
			// A page that fails to load is only logged, and the pane keeps showing its current
			// page.
			ex.printStackTrace();
		}
	}

}
