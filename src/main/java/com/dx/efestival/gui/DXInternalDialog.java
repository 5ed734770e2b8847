/*
 * Turns a JInternalFrame into a dialog tied to an optional parent internal frame. While the dialog
 * exists it keeps the parent open and follows the parent's icon state. The constructor subscribes
 * the dialog to the parent's frame events and fetches the parent's DXGlassPane. When the parent
 * tries to close, internalFrameClosing saves the parent's close operation and swaps in
 * DO_NOTHING_ON_CLOSE. When the dialog itself closes, close() restores that operation, turns off
 * event blocking on the glass pane and reselects the parent. Typing Escape in the dialog disposes
 * it.
 */
package com.dx.efestival.gui;

import com.dx.common.Logger;

import java.awt.AWTEvent;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyVetoException;

import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class DXInternalDialog extends JInternalFrame implements InternalFrameListener, AWTEventListener, KeyListener {
	
	JInternalFrame parent;
	DXGlassPane parentGlassPane;
	/**
	 * Becomes true on the parent's first close attempt and then stays true. It guards
	 * parentCloseOperation so that later attempts do not overwrite the saved value.
	 */
	boolean parentClosed;
	int parentCloseOperation;


	public DXInternalDialog() {
		this("",null,false,false,false,false);
	}
	
	public DXInternalDialog(JInternalFrame parent) {
		this("",parent,false,false,false,false);
	}

	public DXInternalDialog(String title, JInternalFrame parent) {
		this(title,parent,false,false,false,false);
	}
	
	public DXInternalDialog(String title, JInternalFrame parent, boolean resizable) {
		this(title,parent,resizable,false,false,false);
	}
	
	public DXInternalDialog(String title, JInternalFrame parent, boolean resizable, boolean closable) {
		this(title,parent,resizable,closable,false,false);
	}
	
	public DXInternalDialog(String title, JInternalFrame parent, boolean resizable, boolean closable, boolean maximizable) {
		this(title,parent,resizable,closable,maximizable,false);
	}
	
	public DXInternalDialog(String title, JInternalFrame parent, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable) {
		super(title, resizable, closable, maximizable, iconifiable);
		this.parent = parent;
		parentClosed = false;
		addKeyListener(this);
		// Both the closing and the closed events call close(), so one normal close of this dialog
		// runs close() twice.
		addInternalFrameListener(new InternalFrameListener() {
			public void internalFrameActivated(final InternalFrameEvent e) {}
			public void internalFrameClosed(final InternalFrameEvent e) {close();}
			public void internalFrameClosing(final InternalFrameEvent e) {close();}
			public void internalFrameDeactivated(final InternalFrameEvent e) {}
			public void internalFrameDeiconified(final InternalFrameEvent e) {}
			public void internalFrameIconified(final InternalFrameEvent e) {}
			public void internalFrameOpened(final InternalFrameEvent e) {}
		});
		// With no parent, nothing is registered and parentGlassPane stays null, which is why
		// close() returns early in that case.
		if (this.parent != null) {
			this.parent.addInternalFrameListener(this);
			parentGlassPane = DXGlassPane.getDXGlassPane(this.parent,true);
		}
	}

	public void close() {
		if (parent == null) return;
		parent.removeInternalFrameListener(this);
		// Only restores the operation when the parent tried to close in the meantime; otherwise
		// parentCloseOperation was never read.
		if (parentClosed) parent.setDefaultCloseOperation(parentCloseOperation);
		parentGlassPane.setBlockEvents(false);
		try {
			// Hands selection back to the parent; a vetoed selection is ignored.
			parent.setSelected(true);
		}
		catch (PropertyVetoException e) {}
	}

	/* InternalFrameListener interface methods */
	
	public void internalFrameOpened(final InternalFrameEvent e) {} 
	
	/**
	 * This runs while the parent's default close action is in progress, before the parent acts on
	 * its close operation. Switching it to DO_NOTHING here keeps the parent open while this dialog
	 * exists. close() restores the old operation.
	 */
	public void internalFrameClosing(final InternalFrameEvent e) {
		// Example: if the parent had DISPOSE_ON_CLOSE, the first attempt saves it and sets
		// DO_NOTHING_ON_CLOSE. A second attempt sees parentClosed true and keeps the saved
		// DISPOSE_ON_CLOSE.
		if (!parentClosed) parentCloseOperation = parent.getDefaultCloseOperation();
		parent.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		parentClosed = true;
		Logger.log(Logger.LogType.DEBUG, "Tried to close...");
	}
	
	/**
	 * When the parent reports it has closed, the dialog runs its own default close action, which
	 * fires this dialog's closing event and so reaches close().
	 */
	public void internalFrameClosed(final InternalFrameEvent e) {doDefaultCloseAction();}
	
	/**
	 * Mirrors the parent: iconifying the parent iconifies the dialog, and deiconifying the parent
	 * restores and reselects it.
	 */
	public void internalFrameIconified(final InternalFrameEvent e) {
		try {setIcon(true);}
		catch (PropertyVetoException e1) {}
	}
	
	public void internalFrameDeiconified(final InternalFrameEvent e) {
		try {setIcon(false);}
		catch (PropertyVetoException e1) {}
		setActive();
	}
	
	public void internalFrameActivated(final InternalFrameEvent e) {setActive();}
	
	public void internalFrameDeactivated(final InternalFrameEvent e) {}
	
	/* --- end of InternalFrameListener interface methods --- */

	
	public void setActive() {
		try {setSelected(true);}
		catch (PropertyVetoException e) {}
	}

	public void eventDispatched(AWTEvent event) {
	}

	/* interface KeyListener */

	public void keyTyped(KeyEvent e) {
		// key typed events carry the character, not the key code
		if (e.getKeyChar() == KeyEvent.VK_ESCAPE) dispose();
	}
	public void keyPressed(KeyEvent e) {}
	public void keyReleased(KeyEvent e) {}

}
