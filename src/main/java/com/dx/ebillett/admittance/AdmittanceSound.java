/*
 * Lazily creates one shared instance and plays beeps through the default AWT toolkit, so the
 * calling thread is blocked during the pauses between beeps.
 */
package com.dx.ebillett.admittance;

import java.awt.Toolkit;

/**
 * Audible feedback at the door: one beep for an admitted ticket, three for a refused one.
 */
public class AdmittanceSound {
	private static AdmittanceSound instance;

	public static synchronized AdmittanceSound getInstance() {
		if(instance == null)
			instance = new AdmittanceSound();
		return instance;
	}

	public void success() {
		beep(1);
	}

	public void fail() {
		beep(3);
	}

	private void beep(int times) {
		try {
			for(int i=0; i<times; i++) {
				Toolkit.getDefaultToolkit().beep();
				// The pause comes only between beeps, so three beeps take two 150 ms pauses and a
				// single beep returns at once.
				if(i < times - 1)
					Thread.sleep(150);
			}
		} catch(Exception ex) {
			// No sound device: the list still shows the result.
		}
	}
}
