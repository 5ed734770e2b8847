package com.dx.nfc;

/** A failure of the NFC reader. */
public class NfcException extends Exception {
	public NfcException(String message) {
		super(message);
	}

	public NfcException(String message, Throwable cause) {
		super(message, cause);
	}
}
