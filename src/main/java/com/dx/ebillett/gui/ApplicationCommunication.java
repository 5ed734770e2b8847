/*
 * Creates one shared instance on first request and lists the suite's running programs by scanning
 * every process's command-line arguments for a main class under com.dx.
 */
package com.dx.ebillett.gui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the suite's programs running on this machine.
 */
public class ApplicationCommunication
{
	private static ApplicationCommunication instance;

	public static synchronized ApplicationCommunication getApplicationCommunication()
	{
		// The method is synchronized, so two threads asking at once get the same instance.
		if (instance == null)
			instance = new ApplicationCommunication();
		return instance;
	}

	/** The main classes (com.dx...) of the running programs of the suite, this one included. */
	public List<String> queryApplications() throws IOException
	{
		List<String> applications = new ArrayList<String>();
		// A process whose arguments cannot be read yields an empty array and is skipped. Only the
		// first com.dx. argument of each process is kept, so two copies of one program appear
		// twice.
		ProcessHandle.allProcesses().forEach(process -> {
			for (String argument : process.info().arguments().orElse(new String[0]))
				if (argument.startsWith("com.dx."))
				{
					applications.add(argument);
					break;
				}
		});
		return applications;
	}
}
