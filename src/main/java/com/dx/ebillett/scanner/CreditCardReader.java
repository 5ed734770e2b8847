/*
 * Keyboard-wedge scanner with two start sequences, a card one and a test one, and each ends at a
 * newline. Text handed to scan is forwarded to every registered listener in order of registration.
 */
package com.dx.ebillett.scanner;

import com.dx.common.Logger;
import com.dx.ebillett.util.HIDInput;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CreditCardReader implements HIDScanner {

	/**
	 * getInputs returns this list itself, not a copy.
	 */
	private ArrayList<HIDInput> inputs = new ArrayList<HIDInput>(Arrays.asList(new CreditCardInput(), new TestInput()));
	private ArrayList<WedgeScannerListener> listeners = new ArrayList<WedgeScannerListener>();
	
	public void scan(String id) {
		for (int i = 0; i < listeners.size(); i++) {
			WedgeScannerListener l = listeners.get(i);
			l.scan(id);
		}
	}

	public List<HIDInput> getInputs() {
		return this.inputs;
	}

	public void addWedgeScannerListener(WedgeScannerListener l) {
		this.listeners.add(l);
	}

	public void removeWedgeScannerListener(WedgeScannerListener l) {
		this.listeners.remove(l);
	}

	/**
	 * Start detection for card input: Ctrl, Alt and 8 may arrive in any order, because each key
	 * only sets its own flag.
	 */
	private class CreditCardInput implements HIDInput {

		private boolean controlEntered = false;
		private boolean altEntered = false;
		private boolean eightEntered = false;
		
		public boolean isStartBarcode(KeyEvent event) {
			// The start sequence is Ctrl, Alt and 8; any other key resets it
			if(event.getKeyCode() == KeyEvent.VK_CONTROL) {
				this.controlEntered = true;
			}
			else if(event.getKeyCode() == KeyEvent.VK_ALT) {
				this.altEntered = true;
			}
			else if(event.getKeyCode() == KeyEvent.VK_8) {
				this.eightEntered = true;
			}
			else {
				clear();
			}
			
			if(controlEntered && altEntered && eightEntered) {
				// The flags are reset on success, so the next card needs the full sequence again.
				clear();
				return true;
			}
			else {
				return false;
			}
		}
		
		public boolean stillInStartBarcode(KeyEvent event) {
			// No key is treated as continuing the start sequence.
			return false;
		}
		
		private void clear() {
			controlEntered = false;
			altEntered = false;
			eightEntered = false;
		}
		
		public boolean isEndBarcode(KeyEvent event) {
			if(event.getKeyChar() == '\n')
				Logger.log(Logger.LogType.DEBUG, "end of barcode");
			return event.getKeyChar() == '\n';

		}

	}

	/**
	 * Start detection for test input: F9 twice and F1 in any order, so F1, F9, F9 also matches;
	 * any other key clears the progress.
	 */
	private class TestInput implements HIDInput {

		private boolean F9_once = false;
		private boolean F9_twice = false;
		private boolean F1 = false;
		public boolean isStartBarcode(KeyEvent event) {

			if(event.getKeyCode() == KeyEvent.VK_F9 && !F9_once) {
				F9_once = true;
			}
			else if(event.getKeyCode() == KeyEvent.VK_F9 && F9_once) {
				// A third or later F9 only sets F9_twice again, so both F9 flags stay set.
				F9_twice = true;
			}
			else if(event.getKeyCode() == KeyEvent.VK_F1) {
				F1 = true;
			}
			else {
				clear();
			}
			
			if(F9_once && F9_twice && F1) {
				clear();
				return true;
			}
			else {
				return false;
			}
		}
		
		private void clear() {
			F9_once = false;
			F9_twice = false;
			F1 = false;
		}
		
		public boolean stillInStartBarcode(KeyEvent event) {
			return false;
		}

		public boolean isEndBarcode(KeyEvent event) {
			return event.getKeyChar() == '\n';
		}

	}
}
