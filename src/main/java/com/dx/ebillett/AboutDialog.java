/*
 * Modal, borderless about box owned by the main frame and built entirely in its constructor: an
 * HTML panel shows the application name and version string, and a "lukk" link closes the dialog.
 */
package com.dx.ebillett;

import com.dx.common.ApplicationValues;
import com.dx.common.GuiUtil;
import com.dx.common.MemoryLoadedImageURLFactory;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.version.Version;
import com.dx.gui.HtmlPanel;
import com.dx.gui.LinkListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.HeadlessException;

import javax.swing.JDialog;
import javax.swing.border.LineBorder;

public class AboutDialog extends JDialog
{
		

	public AboutDialog() throws HeadlessException
	{
		// Because the dialog is modal, setVisible(true) at the end does not return until dispose()
		// runs, so callers only need to construct it.
		super(MainFrame.getMainFrame(), String.format("Om %s", ApplicationValues.getInstance().getApplicationName()), true);
		setUndecorated(true);
		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		HtmlPanel htmlPanel = new HtmlPanel();
		// The href "lukk" in the HTML below must match this registered name for the close link to
		// work.
		htmlPanel.registerAction("lukk", new LinkListener() {
			public void activated(String link, String... params)
			{
				dispose();
			}
			public String getDescription( String[] params)
			{
				return "Lukk dialog";
			}});
		MemoryLoadedImageURLFactory.getInstance();
		htmlPanel.setText("<html><body bgcolor=\"#e9e8e8\" style=\"background: url(memimg://classloader/com/dx/ebillett/bg2.jpg) repeat-x #e9e8e8\"><table width=100% cellpadding=\"0\" cellspacing=\"0\"><tr><td height=\"70px\"></td></tr><tr><td align=center><br>"+ApplicationValues.getInstance().getApplicationName()+" - "+Version.getInstance().getVersionString()+"</td></tr>"+
				"<tr><td align=center>20(c)06</td></tr>"+
				"<tr><td align=center><br><a href=\"http://www.vendor.example\">www.vendor.example</a></td></tr>"+
				"<tr><td align=center><a href=\"lukk\">Lukk</a></td></tr></table></body></html>");
		htmlPanel.setBorder(new LineBorder(Color.black, 2));
		content.add(htmlPanel);
		setSize(400, 300);
		GuiUtil.center(this);
		setVisible(true);
	}
	
}
