/*
 * Intercepts key events before normal Swing handling. It recognises barcodes typed by
 * keyboard-wedge scanners: a key press that one of a registered HIDScanner's inputs accepts as a
 * start marker switches into scanning mode. Later keys are buffered and swallowed, and the end
 * marker hands the collected text to that scanner's scan method. Outside scanning, it closes
 * escapable dialogs and internal frames on Escape and gives KeyEventMaster ancestors of the focus
 * owner first say. It then runs key-stroke bindings, records when the last input event happened,
 * and forwards focus changes to Proxies.
 */
package com.dx.ebillett.util;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.ebillett.gui.LoginAction;
import com.dx.ebillett.scanner.HIDScanner;
import com.dx.gui.KeyEventMaster;
import com.dx.gui.KeyboardManager;
import com.dx.gui.proxies.Proxies;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public class DXKeyboardManager extends KeyboardManager implements PropertyChangeListener {

	private static DXKeyboardManager instance;

	/**
	 * True between a start marker and an end marker. While it is true, every key event is
	 * swallowed.
	 */
	private boolean isScanning;
	private StringBuffer scanBuf;

	private ArrayList<HIDScanner> wedgeScanners = new ArrayList<HIDScanner>();
	/**
	 * The scanner and input whose start marker opened the current scan. Its input decides the end
	 * marker, and it is cleared when the scan ends.
	 */
	private WedgeEntry currentWedge;

	private long lastInputEvent;

	/**
	 * Creates a new key stroke handler
	 */
	public DXKeyboardManager() {
		isScanning = false;
		scanBuf = new StringBuffer();
		currentWedge = null;
		// Listens to its own property changes to learn when the permanent focus owner changes.
		addPropertyChangeListener(this);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		//let proxies know if the keyboard focus has changed
		if (evt.getPropertyName().equals("permanentFocusOwner")) {
			Object obj = evt.getNewValue();
			evt.getOldValue();
			// Only JComponent owners are forwarded; a null owner or a non-Swing owner is ignored.
			if (obj instanceof JComponent) {
				Proxies.componentFocused((JComponent) obj);
			}
		}
	}

	/**
	 * Add a scanner to listen to
	 * @param listener a scanner
	 */
	public void addWedgeScannerListener(HIDScanner listener) {
		wedgeScanners.add(listener);
	}

	/**
	 * Remove a scanner from the listener list
	 * @param listener the listener to remove
	 */
	public void removeWedgeScannerListener(HIDScanner listener) {
		wedgeScanners.remove(listener);
	}

	/**
	 * Get instance of this class
	 * @return instance of this class
	 */
	public static DXKeyboardManager getInstance() {
		if (instance == null) {
			instance = new DXKeyboardManager();
		}
		return instance;
	}

	/**
	 * Returns true when the event is fully handled here; otherwise it falls back to default
	 * dispatch. The timestamp is set before any filtering, so scanner keystrokes also count as
	 * input.
	 */
	@Override
	public boolean dispatchEvent(AWTEvent e) {
		if (e instanceof InputEvent) {
			lastInputEvent = System.currentTimeMillis();
		}

		if (e.getID() == KeyEvent.KEY_PRESSED) {
			KeyEvent keyEvent = (KeyEvent) e;

			Component focusOwner = getFocusOwner();

			// In scanning mode every key press is consumed. The end marker delivers the buffer;
			// presses that still belong to the start marker are dropped while nothing is buffered;
			// anything else is appended.
			if (isScanning) {
				if (isEndBarcode(keyEvent)) {
					final String id = scanBuf.toString();
					final WedgeEntry current = currentWedge;

					//no need to keep
					currentWedge = null;

					isScanning = false;
					// The next start marker creates a fresh buffer before this one would be used
					// again.
					scanBuf = null;

					// State is reset before the callback, so the scanner receives the finished
					// text with the manager already back in normal mode.
					current.listener.scan(id);
					keyEvent.consume();
					return true;
				}

				if (scanBuf.length() <= 0 && stillInStartBarcode(keyEvent)) {
					keyEvent.consume();
					return true;
				}

				scanBuf.append(keyEvent.getKeyChar());
				keyEvent.consume();
				return true;
			} else {
				// Scanners are checked in registration order. The first one with a matching input
				// wins and is stored as currentWedge.
				for (int i = 0; i < wedgeScanners.size(); i++) {
					HIDScanner wedgeScanner = wedgeScanners.get(i);
					if (isStartBarcode(keyEvent, wedgeScanner)) {
						scanBuf = new StringBuffer();
						isScanning = true;
						keyEvent.consume();
						return true;
					}
				}
			}

			// For a focused dialog, Escape disposes it only if isEscapable allows it, and returns
			// false either way without default dispatch. Otherwise it disposes the enclosing
			// internal frame that carries the escapeable client property.
			if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE) {
				if (getFocusedWindow() instanceof JDialog) {
					JDialog dialog = (JDialog) getFocusedWindow();
					if (isEscapable(dialog)) {
						getFocusedWindow().dispose();
					}
					return false;
				}
				Component parent = GuiUtil.getParent(focusOwner, JInternalFrame.class);
				if (parent != null && ((JComponent) parent).getClientProperty("escapeable") != null) {
					((JInternalFrame) parent).dispose();
				}
			}

			// Escape with the root pane focused goes straight to default dispatch, skipping action
			// lookup.
			if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE && getFocusOwner() instanceof JRootPane) {
				return super.dispatchEvent(e);
			}

			KeyStroke keyStroke = KeyStroke.getKeyStrokeForEvent(keyEvent);
			Action action = getAction(keyStroke);

			// For Enter, processEnter decides first whether default dispatch should take the key.
			if (keyStroke.getKeyCode() == KeyEvent.VK_ENTER) {
				if (processEnter(focusOwner, keyEvent, action)) return super.dispatchEvent(e);
			}

			// Walks up from the focus owner; the first KeyEventMaster that processes the event
			// ends dispatch.
			for (Component c = focusOwner; c != null; c = c.getParent()) {
				if (c instanceof KeyEventMaster) {
					KeyEventMaster master = (KeyEventMaster) c;
					if (master.processEvent(keyEvent)) return true;
				}
			}

			if (focusOwner instanceof JComponent) {
				JComponent jcomponent = (JComponent) focusOwner;
				ActionListener actionListener = jcomponent.getActionForKeyStroke(keyStroke);
				// The component's own binding wins unless the matched action is a GenericAction
				// that refuses to be overridden. Enter also needs processEnter to agree.
				if ((!(action instanceof GenericAction) || ((GenericAction) action).isCanBeOveridden()) && actionListener != null) {
					if (keyStroke.getKeyCode() != KeyEvent.VK_ENTER || processEnter(focusOwner, keyEvent, action)) {
						return super.dispatchEvent(e);
					}
				}
			}
			// An enabled action without the GLOBAL_KEY_ACTION flag returns false, so no default
			// dispatch happens. With no action, or a disabled one, the event reaches default
			// dispatch below.
			if (action != null && action.isEnabled()) {
				Object isGlobalAction = action.getValue("GLOBAL_KEY_ACTION");
				if (isGlobalAction != null && isGlobalAction.equals(Boolean.TRUE)) {
					invoke(action, e, keyEvent);
					keyEvent.consume();
					return true;
				} else {
					return false;
				}
			}
		} else if (e instanceof KeyEvent) {
			// While scanning, typed and released events are reported as handled, so scanned
			// characters never reach components. Otherwise KeyEventMasters up the focus chain see
			// them first.
			if (!isScanning) {
				for (Component c = getFocusOwner(); c != null; c = c.getParent()) {
					if (c instanceof KeyEventMaster) {
						KeyEventMaster master = (KeyEventMaster) c;
						if (master.processEvent((KeyEvent) e)) return true;
					}
				}
			} else return true;
		}
		return super.dispatchEvent(e);
	}

	/**
	 * Get the timestamp (mills since epoch) for the last event coming from the keyboard or mouse
	 * @return the timestamp of the last input event
	 */
	public long getLastInputEvent() {
		return lastInputEvent;
	}

	private boolean processEnter(Component focusOwner, KeyEvent keyEvent, Action action) {
		Component dialog = GuiUtil.getParent(focusOwner, JDialog.class);
		// Returns true, meaning default dispatch, for an Enter without modifiers once LoginAction
		// is loaded. The exception is when the matched action is that loaded LoginAction and no
		// dialog encloses the focus owner.
		if (keyEvent.getModifiers() == 0 && GenericAction.isLoaded(LoginAction.class)) {
			if (action != GenericAction.loadAction(LoginAction.class, new Object[0]) || dialog != null) return true;
		}
		return false;
	}

	private boolean isEndBarcode(KeyEvent keyEvent) {
		return currentWedge != null && currentWedge.input.isEndBarcode(keyEvent);
	}

	private boolean isStartBarcode(KeyEvent keyEvent, HIDScanner listener) {
		List wedgeInputs = listener.getInputs();
		for (int i = 0; i < wedgeInputs.size(); i++) {
			HIDInput wedgeInput = (HIDInput) wedgeInputs.get(i);
			if (wedgeInput.isStartBarcode(keyEvent)) {
				// Remembering the matched input makes the end-marker and start-marker checks use
				// that same input.
				currentWedge = new WedgeEntry(listener, wedgeInput);
				System.out.println(String.format("Setting current wedge to %s", currentWedge.listener.getClass().getName()));
				return true;
			}
		}
		return false;
	}

	private boolean stillInStartBarcode(KeyEvent keyEvent) {
		return currentWedge != null && currentWedge.input.stillInStartBarcode(keyEvent);
	}

	private static void invoke(Action action, AWTEvent e, KeyEvent keyEvent) {
		action.actionPerformed(new ActionEvent(e.getSource(), e.getID(), (String) action.getValue(Action.NAME), keyEvent.getModifiers()));
	}

	private class WedgeEntry {
		HIDScanner listener;
		HIDInput input;

		public WedgeEntry(HIDScanner listener, HIDInput wedgeInput) {
			this.listener = listener;
			this.input = wedgeInput;
		}
	}
}
