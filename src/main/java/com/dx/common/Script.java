/*
 * createScript picks the subclass by platform. The constructor creates the file, each add call
 * appends a line, and close flushes the file and marks it executable, so close must come before
 * getPath is handed to a launcher.
 */
package com.dx.common;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * A shell script written line by line, run after the program has quit (self-updates). On Windows
 * it is a batch file, elsewhere a bash script (see {@link BashScript}).
 */
public abstract class Script {

	private final File file;
	private final PrintWriter out;

	protected Script(String path, String extension) throws IOException {
		file = new File(path + extension);
		// FileWriter creates or empties the file at once.
		out = new PrintWriter(new FileWriter(file));
	}

	/** A script at path (without extension) for this platform. */
	public static Script createScript(String path) throws IOException {
		return Util.isWindows() ? new BatchScript(path) : new BashScript(path);
	}

	protected void add(String line) {
		out.println(line);
	}

	public void addExecute(String command) {
		add(command);
	}

	public abstract void addDeleteFile(String file);

	public abstract void addMoveFile(String file, String directory);

	public abstract void addSleep(int seconds);

	public void close() {
		out.close();
		// The flag lets a shell script be started directly on Unix-like systems.
		file.setExecutable(true);
	}

	public String getPath() {
		return file.getAbsolutePath();
	}

	private static class BatchScript extends Script {

		BatchScript(String path) throws IOException {
			super(path, ".bat");
			// Keeps the batch file from echoing each command.
			add("@echo off");
		}

		public void addDeleteFile(String file) {
			// The quotes keep paths with spaces whole; /F also deletes read-only files and /Q
			// skips the prompt.
			add(String.format("del /F /Q \"%s\"", file));
		}

		public void addMoveFile(String file, String directory) {
			// /Y overwrites an existing file without asking.
			add(String.format("move /Y \"%s\" \"%s\"", file, directory));
		}

		public void addSleep(int seconds) {
			// ping sends its first request at once and then one per second, so n+1 requests wait
			// about n seconds: addSleep(3) writes ping -n 4.
			add(String.format("ping -n %d 127.0.0.1 > nul", seconds + 1));
		}
	}
}
