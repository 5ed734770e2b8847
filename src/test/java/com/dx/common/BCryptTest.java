/*
 * Checks that a BCrypt hash made with a fresh salt carries the "$2a$" prefix, accepts its own
 * password and rejects another, and that it verifies the same way under a "$2y$" prefix.
 */
package com.dx.common;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BCryptTest {

	@Test
	void checksOwnAndPhpHashes() {
		String hash = BCrypt.hashpw("hemmelig", BCrypt.gensalt());
		assertTrue(hash.startsWith("$2a$"));
		assertTrue(BCrypt.checkpw("hemmelig", hash));
		assertFalse(BCrypt.checkpw("feil", hash));

		// Only the four-character prefix changes and the salt and digest stay, so checkpw must
		// read "$2y$" as it reads "$2a$".
		String php = "$2y$" + hash.substring(4);
		assertTrue(BCrypt.checkpw("hemmelig", php));
		assertFalse(BCrypt.checkpw("feil", php));
	}
}
