/*
 * Tests Settings against a properties file whose path comes from the system property dx.settings,
 * which each test points at a new temporary directory. It covers creating the file on the first
 * write, reading typed values back in a new instance, class-path defaults lying under the user's
 * file, and listeners per key.
 */
package com.dx.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SettingsTest {

	private Path dir;
	private File file;
	/**
	 * Keeps the earlier dx.settings value so that tearDown can restore it or clear it, leaving
	 * later tests unaffected.
	 */
	private String oldProperty;

	@BeforeEach
	void setUp() throws IOException {
		dir = Files.createTempDirectory("settings");
		// The sub directory does not exist yet, so the first test needs Settings to create it when
		// it writes.
		file = new File(dir.toFile(), "sub/settings.properties");
		oldProperty = System.getProperty("dx.settings");
		System.setProperty("dx.settings", file.getPath());
	}

	@AfterEach
	void tearDown() {
		if (oldProperty == null) {
			System.clearProperty("dx.settings");
		} else {
			System.setProperty("dx.settings", oldProperty);
		}
	}

	@Test
	void firstRunWritesTheFileAndValuesSurviveARestart() {
		assertFalse(Settings.settingsFileExists());
		Settings settings = new Settings();
		settings.setValue("plassbilletter", true);
		settings.setValue("kassenummer", 7);
		// Setting a value writes the file at once, with no separate save call.
		assertTrue(Settings.settingsFileExists());

		// A new instance reads the file again, so the typed getters parse the stored "true" and
		// "7"; a missing key returns the default that was passed in.
		Settings restarted = new Settings();
		assertTrue(restarted.getValueAsBoolean("plassbilletter", false));
		assertEquals(7, restarted.getValueAsInteger("kassenummer", -1));
		assertEquals(-1, restarted.getValueAsInteger("missing", -1));
		assertEquals("BY_DATE", restarted.getValue("missing", "BY_DATE"));
	}

	@Test
	void userFileOverridesClassPathDefaults() throws IOException {
		file.getParentFile().mkdirs();
		try (FileWriter out = new FileWriter(file)) {
			out.write("db_host=10.1.2.3\n");
		}
		Settings settings = new Settings();
		assertEquals("10.1.2.3", settings.getValue("db_host"));
		// db_port is not in the user's file, so "3306" comes from the class-path defaults, while
		// the file's db_host replaces the default.
		assertEquals("3306", settings.getValue("db_port"));
	}

	@Test
	void listenersAreToldOnlyOfRealChangesOfTheirKey() {
		Settings settings = new Settings();
		settings.setValue("seat-renderer-type", "a");
		List<Object[]> calls = new ArrayList<Object[]>();
		settings.addSettingsListener("seat-renderer-type", (key, oldValue, newValue) -> calls.add(new Object[] {key, oldValue, newValue}));

		settings.setValue("seat-renderer-type", "b");
		// Setting an equal value again is no change, and a different key does not reach this
		// listener, so exactly one call is expected, with old value "a" and new value "b".
		settings.setValue("seat-renderer-type", "b");
		settings.setValue("other", "x");

		assertEquals(1, calls.size());
		assertEquals("seat-renderer-type", calls.get(0)[0]);
		assertEquals("a", calls.get(0)[1]);
		assertEquals("b", calls.get(0)[2]);
	}
}
