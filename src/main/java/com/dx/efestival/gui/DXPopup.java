/*
 * Shows a content component in one of two ways, chosen once by useDialog. Either a new
 * DXInternalDialog is centred over the enclosing internal frame, or the content goes through the
 * PopupDialog of the enclosing DXInternalFrame. In dialog mode the constructor already packs,
 * shows, places and selects the dialog. open() and close() then show or dispose the dialog, or add
 * and remove the content on the PopupDialog. Both also tell an optional PopupHost which popup is
 * current.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.gui.PopupDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.border.EmptyBorder;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class DXPopup implements InternalFrameListener {

	JComponent parent;
	JComponent content;
	String title;
	PopupHost host;
	boolean useDialog;
	
	PopupDialog popup;
	DXInternalDialog dialog;
	
	public DXPopup(JComponent parent, JComponent content) {
		this(parent,content,"");
	}

	public DXPopup(JComponent parent, JComponent content, String title) {
		this(parent,content,title,true);
	}
	
	public DXPopup(JComponent parent, JComponent content, String title, boolean useDialog) {
		this.parent = parent;
		this.content = content;
		this.useDialog = useDialog;
		
		if (this.useDialog) {
			// Dialog mode expects the parent component to sit inside a JInternalFrame that belongs
			// to a desktop, since that frame's location, size and desktop pane are used below.
			JInternalFrame parentFrame = (JInternalFrame)GuiUtil.getSuperParent(this.parent,JInternalFrame.class);
			dialog = new DXInternalDialog(title,parentFrame,false,true,false,true);
			dialog.addInternalFrameListener(this);
			dialog.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
			Container contentPane = dialog.getContentPane();
			((JComponent)contentPane).setBorder(new EmptyBorder(3,3,3,3));
			contentPane.setLayout(new BorderLayout());
			contentPane.add(this.content);

			// Packing before reading the size lets the centring use the content's preferred size.
			dialog.pack();
			dialog.setVisible(true);
			Dimension dialogSize = dialog.getSize();
			Point location = parentFrame.getLocation();
			JDesktopPane desktopPane = parentFrame.getDesktopPane();
			Dimension parentSize = parentFrame.getSize();
			// center the dialog over the parent frame
			int nx = Math.max(location.x+(parentSize.width-dialogSize.width)/2,0);
			// Example: a parent at x=100 with width 600 and a dialog of width 200 give
			// nx=100+(600-200)/2=300. A dialog wider than a parent near the left edge would get a
			// negative offset, which is clamped to 0.
			int ny = Math.max(location.y+(parentSize.height-dialogSize.height)/2,0);
			dialog.setLocation(nx, ny);
			desktopPane.add(dialog);

			dialog.setActive();
			
		}

		else {
			popup = PopupDialog.getPopup((JInternalFrame)GuiUtil.getParent(this.parent, DXInternalFrame.class));
		}
	}
	
	public void open() {
		// The host learns of the popup before it is shown, and close() clears the host before the
		// popup goes away.
		if (host != null) host.setPopup(this);
		if (useDialog) dialog.setVisible(true);
		else popup.addPopup(content);
	}
	
	public void close() {
		if (host != null) host.setPopup(null);
		if (useDialog) dialog.dispose();
		else popup.removePopup(content);
	}
	
	public JComponent getContent() {return content;}

	public PopupHost getHost() {return host;}

	public void setHost(PopupHost host) {this.host = host;}

	public void internalFrameClosed(InternalFrameEvent e) {
	}

	public void internalFrameOpened(InternalFrameEvent e) {
	}

	public void internalFrameClosing(InternalFrameEvent e) {
	}

	public void internalFrameIconified(InternalFrameEvent e) {
	}

	public void internalFrameDeiconified(InternalFrameEvent e) {
	}

	public void internalFrameActivated(InternalFrameEvent e) {
	}

	public void internalFrameDeactivated(InternalFrameEvent e) {
	}
	
}
