/*
 * ApplicationValues for an eFestival program. It is given the program's executable and name, and
 * builds the window title from the current connection and the open project. It also turns off
 * patching in development runs.
 */
package com.dx.efestival;

import com.dx.common.ApplicationValues;
import com.dx.common.Util;
import com.dx.ebillett.connection.Connection;

/**
 * The application values of the eFestival programs (the festival client and the accreditation
 * desk). The title names the partner and the open project.
 */
public class EfestivalApplicationValues extends ApplicationValues {
	private final String executable;
	private final String applicationName;

	public EfestivalApplicationValues(String executable, String applicationName) {
		this.executable = executable;
		this.applicationName = applicationName;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public String getTitle() {
		StringBuilder title = new StringBuilder(applicationName);
		Connection connection = Connection.getInstance();
		// The partner part appears only when connected and a partner is known. The project part
		// appears only inside that case, giving "<name> - <partner> - <order name>".
		if (connection.isConnected() && connection.getPartner() != null) {
			title.append(" - ").append(connection.getPartner().getPartnerDescription());
			if (ProjectSelectionManager.getInstance().isProjectOpen()) {
				title.append(" - ").append(ProjectSelectionManager.getInstance().getOrdre().getName());
			}
		}
		return title.toString();
	}

	public String getExecutable() {
		return executable;
	}

	/** The program's directory on the update server, its name in lower case ("efestival"). */
	public String getApplicationDirectory() {
		return applicationName.toLowerCase();
	}

	/** Who may log in is decided by the authorization level the program sets. */
	public boolean canLogin() {
		// Always true here.
		return true;
	}

	/** Installed programs fetch their patches; a development run does not. */
	public boolean shouldPatch() {
		return !Util.isDevel();
	}
}
