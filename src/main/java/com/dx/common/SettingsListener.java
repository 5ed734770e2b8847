/*
 * Registered per key with addSettingsListener, and called on the thread that called setValue,
 * without the settings lock.
 */
package com.dx.common;

/**
 * Told by {@link Settings} when the value of the key it listens to changes.
 */
public interface SettingsListener {

	void settingChanged(String key, Object oldValue, Object newValue);
}
