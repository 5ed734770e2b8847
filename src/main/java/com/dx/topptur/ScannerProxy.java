/*
 * Forwards each scanned id to at most one registered listener, held by a lazily created singleton.
 * addListener refuses a second listener until removeListener clears the slot, and scans that
 * arrive with no listener are dropped.
 */
package com.dx.topptur;

import com.dx.ebillett.scanner.WedgeScannerListener;

public class ScannerProxy implements WedgeScannerListener {
	private WedgeScannerListener listener;
	private static ScannerProxy instance;

	private ScannerProxy() {
		// Nothing
	}

	public static ScannerProxy getInstance() {
		if(instance == null) {
			instance = new ScannerProxy();
		}
		return instance;
	}

	public void scan(String id) {
		if(listener != null) {
			listener.scan(id);
		}
	}

	public boolean addListener(WedgeScannerListener listener) {
		if(this.listener != null) {
			return false;
		}
		this.listener = listener;
		return true;
	}

	public void removeListener() {
		this.listener = null;
	}
}
