/*
 * Builds a bash script by appending shell command lines through Script.add.
 */
package com.dx.common;

import java.io.IOException;

/**
 * A bash script, path + ".sh".
 */
public class BashScript extends Script {

	public BashScript(String path) throws IOException {
		super(path, ".sh");
		// Added in the constructor, so it comes before every command that is added later.
		add("#!/bin/bash");
	}

	public void addDeleteFile(String file) {
		// Paths are wrapped in double quotes so names with spaces stay one argument.
		add(String.format("rm -rf \"%s\"", file));
	}

	public void addMoveFile(String file, String directory) {
		add(String.format("mv -f \"%s\" \"%s\"", file, directory));
	}

	public void addSleep(int seconds) {
		add("sleep " + seconds);
	}
}
