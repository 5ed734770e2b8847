/*
 * Runs BankAvstemming.display() under a 20-second preemptive timeout and checks that it returns
 * exactly two lines, each ending in a newline.
 */
package com.dx.ebillett.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.Test;

/**
 * Betaling > Avstem bankterminal: the dialog closes when the terminal (its stand-in) is done and
 * hands on the terminal's merchant receipt.
 */
class BankAvstemmingTest {

	@Test
	void theDialogClosesWithTheTerminalsReceipt() {
		String receipt = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> new BankAvstemming().display());
		assertEquals("Avstemming\nIngen transaksjoner\n", receipt);
	}
}
