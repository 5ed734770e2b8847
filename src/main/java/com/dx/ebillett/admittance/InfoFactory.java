/*
 * Pairs each scan outcome with the text and colour the window displays: red for refused tickets,
 * orange for a missing one, green for an admitted one.
 */
package com.dx.ebillett.admittance;

import java.awt.Color;

/**
 * The status messages the admittance window shows after a scan.
 */
public class InfoFactory {
	/**
	 * Each constant fixes its text and colour at construction, and they never change afterwards.
	 */
	public enum Info {
		READY("Klar for skanning", Color.white),
		SCAN_OK("Godkjent", Color.green),
		TICKET_USED("Billetten er brukt", Color.red),
		TICKET_ANNULLED("Billetten er annullert", Color.red),
		NOT_FOUND("Fant ikke billetten", Color.orange);

		private final String text;
		private final Color color;

		Info(String text, Color color) {
			this.text = text;
			this.color = color;
		}

		public String getText() {
			return text;
		}

		public Color getColor() {
			return color;
		}
	}
}
