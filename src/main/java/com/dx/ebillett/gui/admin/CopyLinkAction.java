/*
 * Builds an HTML anchor that opens the purchase page for the selected show in a popup window, and
 * copies it to the system clipboard. As a list selection listener, valueChanged tracks the
 * selected Show and enables the action only while it is non-null. actionPerformed asks for the
 * link text or image element, pre-filled with the last value saved under "img-url". If input is
 * given, it saves that value back and copies the link.
 */
package com.dx.ebillett.gui.admin;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.common.Settings;
import com.dx.common.SimpleInputDialog;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Show;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CopyLinkAction extends GenericAction implements ClipboardOwner, ListSelectionListener {
	private Show selectedShow;
	
	public CopyLinkAction() {
		super("Kopier link", "Kopier link for kjøpevindu til clipboard", ImageLoader.loadImageIcon("dx", "copy.png"), "Control-L", true);
		// Stays disabled until a list selection arrives through valueChanged.
		this.setEnabled(false);
	}

	public void actionPerformed(ActionEvent e) {
		// This relies on valueChanged having set selectedShow; valueChanged keeps the action
		// disabled while it is null.
		long showID = selectedShow.getShowID();
		String url = Settings.getInstance().getValue("img-url", "");
		SimpleInputDialog sid = new SimpleInputDialog(MainFrame.getMainFrame(), "Kjøpe tekst/bilde", "Oppgi kjøpe tekst eller <img> element med url til ikon", url);
		url = sid.getInput();
		
		// A null input skips both the saved setting and the clipboard copy.
		if(url != null) {
			// The show id and the partner id go into the query string, so a show id of 42 gives
			// frs_id=42. The entered text becomes the anchor body without escaping, which lets an
			// <img> element appear as a clickable icon.
			String link = "<a href=\"#\" onclick=\"MyWindow=window.open('http://www.acme.example/ebillett/eb_velg_antall.php?frs_id=" + 
				showID + "&frs_pris=&dato=&p_id=" + Connection.getInstance().getPartner().getPartnerID() + "&" +
				"','MyWindow','toolbar=no,location=no,directories=no,status=yes,menubar=no,sc" +
				"rollbars=yes,resizable=yes,width=630,height=650,left=20,top=20'); return false;\">" +
				url + "</a>";
			
			Settings.getInstance().setValue("img-url", url);
			// Passing this as owner means lostOwnership is called when another program replaces
			// the clipboard contents, and that call is ignored.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(link), this);
		}
		
	}
	
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
		//ignore
	}

	public void valueChanged(ListSelectionEvent e) {
		// Only settled selections update the show, but the enabled state is refreshed on every
		// event from the last settled value.
		if(!e.getValueIsAdjusting()) {
			JList list = (JList)e.getSource();
			// With several items selected, getSelectedValue gives the one with the lowest index;
			// with none selected it gives null.
			selectedShow = (Show)list.getSelectedValue();
		}
		this.setEnabled(selectedShow != null);
	}

}
