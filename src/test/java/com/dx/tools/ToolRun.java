/*
 * Each ToolRun owns a fresh temporary working directory. write puts input files there, and run
 * starts the tool's main in a child JVM in that directory, waits for it and then fills exit and
 * output. start launches a long-running process that the caller must destroy. Both build the same
 * command line, so the child gets this JVM's class path and the settings file in the directory.
 */
package com.dx.tools;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a tool's main in a JVM of its own (the tools end with System.exit), in a new working
 * directory, with the settings of this installation plus the lines of dir/settings.properties.
 */
public final class ToolRun {

	public final File dir;
	/**
	 * Set by run; they stay 0 and null until then.
	 */
	public int exit;
	public String output;

	public ToolRun() throws IOException {
		dir = Files.createTempDirectory("toolrun").toFile();
	}

	/** Writes a file in the working directory (UTF-8) and gives its path. */
	public String write(String name, String text) throws IOException {
		File file = new File(dir, name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}

	public String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
	}

	/** Runs main with args; output holds what it printed (stdout and stderr). */
	public ToolRun run(Class<?> main, String... args) throws Exception {
		File log = new File(dir, "output.log");
		// stderr is merged into stdout and sent to output.log, so output is the mixed text in the
		// order it was written.
		Process process = new ProcessBuilder(command(main, args)).directory(dir).redirectErrorStream(true).redirectOutput(log).start();
		// A tool still running after 60 seconds is killed and waited for, so exitValue below
		// cannot throw, and the test then sees the killed process's exit code.
		if (!process.waitFor(60, TimeUnit.SECONDS)) {
			process.destroyForcibly().waitFor();
		}
		exit = process.exitValue();
		output = read(log.getName());
		return this;
	}

	/** Starts main with args in the background (a server); its output goes to the file server.log. */
	public Process start(Class<?> main, String... args) throws IOException {
		return new ProcessBuilder(command(main, args)).directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "server.log")).start();
	}

	private List<String> command(Class<?> main, String... args) {
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-cp");
		StringBuilder classPath = new StringBuilder();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			// Entries are made absolute because the child runs in dir, where relative entries
			// would no longer resolve.
			classPath.append(new File(entry).getAbsolutePath()).append(File.pathSeparator);
		}
		command.add(classPath.toString());
		// Points at dir/settings.properties whether or not a test wrote that file.
		command.add("-Ddx.settings=" + new File(dir, "settings.properties").getPath());
		command.add("-Djava.awt.headless=true");
		command.add(main.getName());
		for (String arg : args) {
			command.add(arg);
		}
		return command;
	}
}
