package com.dx.ebillett.scanner;

/**
 * Stand-in for the serial link to the handheld ticket scanner's cradle (a device not present
 * here). Opening always succeeds and only reports on the dialog's status field.
 */
public class SerialConnection {
	private final JSDTPApp app;
	private boolean open;

	public SerialConnection(JSDTPApp app) {
		this.app = app;
	}

	/** 0 when the connection is open, as the dialog expects. */
	public int openConnection() {
		open = true;
		app.getMsgComponent().setText("Skanner tilkoblet");
		return 0;
	}

	public void closeConnection() {
		open = false;
	}

	public boolean isOpen() {
		return open;
	}
}
