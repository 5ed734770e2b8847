/*
 * Starts the external program named by program as a separate process, found through the PATH, and
 * shows any failure to start as an error.
 */
package com.dx.help;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;

import java.awt.event.ActionEvent;
import java.io.IOException;

/** Starts the remote-support program (found on the PATH) so that support can take over this machine. */
public class TeamViewerSupport extends GenericAction {
	private final String program;

	public TeamViewerSupport() {
		this("Fjernhjelp (TeamViewer)", "Start TeamViewer så kundestøtte kan hjelpe deg", "teamviewer");
	}

	/**
	 * Protected, so subclasses can give a different program and different texts.
	 */
	protected TeamViewerSupport(String name, String description, String program) {
		super(name, description);
		this.program = program;
	}

	public void actionPerformed(ActionEvent e) {
		try {
			// inheritIO sends the program's output to this JVM's console, and the process is not
			// waited for.
			new ProcessBuilder(program).inheritIO().start();
		} catch (IOException ex) {
			GuiUtil.showError(ex);
		}
	}
}
