/*
 * Feeds literal text to ChangeLog as a UTF-8 stream and checks which entries it treats as newer
 * than the running Version. The helper read wraps a string, so each case is written out as a whole
 * changelog.
 */
package com.dx.ebillett.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dx.ebillett.version.Version;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * What the update check finds in the update server's changelog.
 */
class ChangeLogTest {

	private static ChangeLog read(String text) throws IOException {
		return new ChangeLog(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	void onlyNewerVersionsAreOffered() throws IOException {
		String current = Version.getInstance().getVersionString();
		// A log whose only version is the running one offers nothing.
		assertFalse(read("# stand-in\n" + current + "\nDenne versjonen.\n").hasChanges());

		// The top entry carries required, so isRequired holds and its number is the latest
		// version.
		ChangeLog log = read("999.10 required\nViktig rettelse.\n999.9\nNy rapport.\n" + current + "\nDenne versjonen.\n");
		assertTrue(log.hasChanges());
		assertTrue(log.isRequired());
		assertEquals("999.10", log.getLatestVersion());
		// toString keeps only the entries above the running version and leaves that version's own
		// entry out.
		assertEquals("999.10 required\nViktig rettelse.\n999.9\nNy rapport.\n", log.toString());
	}
}
