/*
 * Fixed application values: the given name serves as both name and title, there is no executable
 * or application directory (null), login is always allowed and patching is always off.
 */
package com.dx.ebillett.gui;

import com.dx.common.ApplicationValues;

/**
 * Application values of the small tools: a name only, no launcher, no patches.
 */
public class DefaultApplicationValues extends ApplicationValues
{
	private final String applicationName;

	public DefaultApplicationValues(String applicationName)
	{
		this.applicationName = applicationName;
	}

	public String getApplicationName()
	{
		return applicationName;
	}

	public String getTitle()
	{
		return applicationName;
	}

	public String getExecutable()
	{
		return null;
	}

	public String getApplicationDirectory()
	{
		return null;
	}

	public boolean canLogin()
	{
		return true;
	}

	public boolean shouldPatch()
	{
		return false;
	}
}
