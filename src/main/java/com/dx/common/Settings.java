/*
 * Keeps two Properties layers: the shipped defaults sit under the user's values, so getValue finds
 * a user value first and falls back to the default. setValue changes the user layer, rewrites the
 * whole file, and then tells that key's listeners if the value really changed. Every access to
 * values and listeners holds the instance lock.
 */
package com.dx.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The local settings of this installation. Defaults come from the class-path resource
 * /settings.properties; the user's own values are kept in the file named by the system property
 * dx.settings, else in ~/.dx/settings.properties. Every setValue is written to that file at once.
 */
public class Settings {

	private static Settings instance;

	/**
	 * Resolved once per instance, so changing dx.settings later has no effect on it.
	 */
	private final File file = getSettingsFile();
	private final Properties values;
	private final Map<String, List<SettingsListener>> listeners = new HashMap<String, List<SettingsListener>>();

	Settings() {
		Properties defaults = new Properties();
		try (InputStream in = Settings.class.getResourceAsStream("/settings.properties")) {
			if (in != null) {
				defaults.load(in);
			}
		} catch (IOException e) {
			System.err.println("Could not read /settings.properties: " + e);
		}
		// store writes only this layer, so the defaults never end up in the user's file.
		values = new Properties(defaults);
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				values.load(in);
			} catch (IOException e) {
				// After a read error the program goes on with the defaults and whatever was read
				// before the error.
				System.err.println("Could not read " + file + ": " + e);
			}
		}
	}

	/**
	 * Created lazily once; synchronized so that two threads cannot build two instances.
	 */
	public static synchronized Settings getInstance() {
		if (instance == null) {
			instance = new Settings();
		}
		return instance;
	}

	static File getSettingsFile() {
		String path = System.getProperty("dx.settings");
		if (path != null && path.length() > 0) {
			return new File(path);
		}
		return new File(new File(System.getProperty("user.home"), ".dx"), "settings.properties");
	}

	/** False on the first run of this installation, before anything has been saved. */
	public static boolean settingsFileExists() {
		// Reads the system property anew instead of using an instance's file.
		return getSettingsFile().exists();
	}

	public synchronized String getValue(String key) {
		return values.getProperty(key);
	}

	public synchronized String getValue(String key, String defaultValue) {
		// The given default is used only when neither layer has the key.
		return values.getProperty(key, defaultValue);
	}

	public boolean getValueAsBoolean(String key, boolean defaultValue) {
		String value = getValue(key);
		// Boolean.parseBoolean gives true only for "true" in any case, so "yes" or "1" read as
		// false.
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	public int getValueAsInteger(String key, int defaultValue) {
		String value = getValue(key);
		try {
			// " 12 " reads as 12 after trim; text that is not a number, e.g. "abc", gives the
			// default.
			return value == null ? defaultValue : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public void setValue(String key, Object value) {
		String newValue = value == null ? null : value.toString();
		String oldValue;
		List<SettingsListener> toTell;
		synchronized (this) {
			// oldValue may come from the defaults, so setting a key to its default value counts as
			// no change and tells no one.
			oldValue = values.getProperty(key);
			if (newValue == null) {
				values.remove(key);
			} else {
				values.setProperty(key, newValue);
			}
			save();
			List<SettingsListener> list = listeners.get(key);
			// The listeners are copied under the lock and told after it is released, so they run
			// without the lock and a concurrent addSettingsListener cannot disturb the loop.
			toTell = list == null ? null : new ArrayList<SettingsListener>(list);
		}
		if (toTell != null && !Util.equals(oldValue, newValue)) {
			for (SettingsListener listener : toTell) {
				listener.settingChanged(key, oldValue, newValue);
			}
		}
	}

	public synchronized void addSettingsListener(String key, SettingsListener listener) {
		List<SettingsListener> list = listeners.get(key);
		if (list == null) {
			list = new ArrayList<SettingsListener>();
			listeners.put(key, list);
		}
		list.add(listener);
	}

	private void save() {
		if (file.getParentFile() != null) {
			// Creates the parent directory on the first save.
			file.getParentFile().mkdirs();
		}
		try (OutputStream out = new FileOutputStream(file)) {
			values.store(out, null);
		} catch (IOException e) {
			// A failed write is only printed; the value stays in memory for this run.
			System.err.println("Could not write " + file + ": " + e);
		}
	}
}
