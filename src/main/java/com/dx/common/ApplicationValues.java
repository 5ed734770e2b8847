/*
 * Keeps one program-wide ApplicationValues in a static field. Each program installs its subclass
 * with setInstance, and shared code reads the answers through getInstance.
 */
package com.dx.common;

/**
 * The values that tell the programs of the suite apart. Each program sets its own subclass at start.
 */
public abstract class ApplicationValues {

	/**
	 * Null until setInstance runs, so getInstance returns null when called earlier. A later
	 * setInstance replaces the earlier instance.
	 */
	private static ApplicationValues instance;

	public static ApplicationValues getInstance() {
		return instance;
	}

	public static void setInstance(ApplicationValues values) {
		instance = values;
	}

	/** The name shown to the user and written to the login log. */
	public abstract String getApplicationName();

	/** The title of the main window. */
	public abstract String getTitle();

	/** The file name of the program's launcher, e.g. "ebillett.exe". */
	public abstract String getExecutable();

	/** The program's directory on the update server. */
	public abstract String getApplicationDirectory();

	/** Whether users may log in to this program. */
	public abstract boolean canLogin();

	/** Whether this program fetches patches at start. */
	public abstract boolean shouldPatch();
}
