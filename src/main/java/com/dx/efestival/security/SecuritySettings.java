/*
 * Holds a user's rights as one long bit mask. Each constant is its own power of two. is tests bits
 * with AND, and set turns them on with OR or off with AND NOT, leaving the other bits alone.
 * equals and hashCode depend only on the mask.
 */
package com.dx.efestival.security;

import java.io.Serializable;

/**
 * A user's special rights (ixusers.security_settings), one bit each. An artist attachment uses the
 * same bits for the rights that may see it.
 */
public class SecuritySettings implements Serializable
{
	/** May open everything; also needed to see artists not yet booked. */
	public static final long ADMIN = 2;
	public static final long BOOKING = 4;
	public static final long TRANSPORT = 8;
	public static final long TEAMLEADER = 16;
	/** Artist manager: may open and create artists. */
	public static final long ARTIST = 32;
	public static final long ARTIST_HOST = 64;

	/**
	 * Starts at 0, meaning no rights.
	 */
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
		// Given several bits, it is true if any of them is set: is(ADMIN | ARTIST) is true when
		// only ARTIST is set.
		return (securitySettings & setting) != 0;
	}

	/** Sets or clears the right's bit. */
	public void set(long setting, boolean on)
	{
		// For example, a mask of 6 (ADMIN and BOOKING) with set(BOOKING, false) becomes 6 & ~4 =
		// 2.
		securitySettings = on ? securitySettings | setting : securitySettings & ~setting;
	}

	public boolean isAdmin()
	{
		return is(ADMIN);
	}

	public boolean isBooking()
	{
		return is(BOOKING);
	}

	public boolean isArtist()
	{
		return is(ARTIST);
	}

	public boolean isArtistHost()
	{
		return is(ARTIST_HOST);
	}

	public boolean isTransport()
	{
		return is(TRANSPORT);
	}

	public boolean isTeamLeader()
	{
		return is(TEAMLEADER);
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof SecuritySettings && ((SecuritySettings) o).securitySettings == securitySettings;
	}

	@Override
	public int hashCode()
	{
		return Long.hashCode(securitySettings);
	}
}
