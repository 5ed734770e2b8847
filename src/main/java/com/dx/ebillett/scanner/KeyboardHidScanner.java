/*
 * Keyboard-wedge scanner with one input, whose scans start at Shift+4 or a typed ¤ and end at a
 * newline. Text passed to scan goes to every registered listener in order of registration.
 */
package com.dx.ebillett.scanner;

import com.dx.ebillett.util.HIDInput;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KeyboardHidScanner implements HIDScanner {


	/**
	 * getInputs hands out this list itself.
	 */
	private ArrayList<HIDInput> inputs = new ArrayList<HIDInput>(Arrays.asList(new HidInput1()));
	private ArrayList<WedgeScannerListener> listeners = new ArrayList<WedgeScannerListener>();

	public void scan(String id) {
		for (int i = 0; i < listeners.size(); i++) {
			WedgeScannerListener l = listeners.get(i);
			l.scan(id);
		}
	}

	public void addWedgeScannerListener(WedgeScannerListener l) {
		this.listeners.add(l);
	}

	public void removeWedgeScannerListener(WedgeScannerListener l) {
		this.listeners.remove(l);
	}

	public List<HIDInput> getInputs() {
		return this.inputs;
	}

	private class HidInput1 implements HIDInput {

		public boolean isStartBarcode(KeyEvent event) {
			// Either check alone is enough: the 4 key with Shift held, or an event whose character
			// is ¤.
			return (event.getKeyCode() == KeyEvent.VK_4 && event.isShiftDown()) || event.getKeyChar() == '¤';
		}
		public boolean stillInStartBarcode(KeyEvent event) {
			// Shift is part of the Shift+4 start sequence
			return event.getKeyCode() == KeyEvent.VK_SHIFT;
		}
		public boolean isEndBarcode(KeyEvent event) {
			return event.getKeyChar() == '\n';

		}

	}

}
