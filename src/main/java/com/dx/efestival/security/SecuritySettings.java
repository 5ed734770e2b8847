package com.dx.efestival.security;

import java.io.Serializable;

/**
 * A user's special rights (ixusers.security_settings), one bit each.
 */
public class SecuritySettings implements Serializable
{
	private long securitySettings;

	public long getSecuritySettings()
	{
		return securitySettings;
	}

	public void setSecuritySettings(long securitySettings)
	{
		this.securitySettings = securitySettings;
	}

	/** Whether the right with this bit is set. */
	public boolean is(long setting)
	{
		return (securitySettings & setting) != 0;
	}
}
