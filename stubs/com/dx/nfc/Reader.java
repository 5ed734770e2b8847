package com.dx.nfc;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * STAND-IN for the NFC card reader device (no reader or driver on this machine). Holding a card
 * to reader N is simulated by writing a file nfc-reader-N.txt (in the directory of the system
 * property dx.nfc.dir, else the working directory) that holds the card's ticket IDs separated
 * by spaces, commas or new lines. waitForCard takes the file away and returns the card.
 */
public class Reader {
	private final File file;
	private Card card;

	public Reader(int port) throws NfcException {
		File dir = new File(System.getProperty("dx.nfc.dir", "."));
		if (!dir.isDirectory()) {
			throw new NfcException("Finner ikke NFC-leseren: " + dir + " er ingen mappe");
		}
		file = new File(dir, "nfc-reader-" + port + ".txt");
	}

	public Card waitForCard() throws NfcException {
		try {
			while (!file.exists()) {
				Thread.sleep(200);
			}
			String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
			Files.delete(file.toPath());
			String[] parts = text.length() == 0 ? new String[0] : text.split("[\\s,]+");
			long[] ids = new long[parts.length];
			for (int i = 0; i < parts.length; i++) {
				ids[i] = Long.parseLong(parts[i]);
			}
			card = new Card(file.getName() + "@" + System.currentTimeMillis(), ids);
			return card;
		} catch (IOException | NumberFormatException e) {
			throw new NfcException("Kunne ikke lese kortet: " + e.getMessage(), e);
		} catch (InterruptedException e) {
			throw new NfcException("Avbrutt mens leseren ventet på kort", e);
		}
	}

	/** The ticket IDs of the card last read; empty before any card. */
	public long[] getTicketIDs() throws NfcException {
		return card == null ? new long[0] : card.getTicketIDs();
	}
}
