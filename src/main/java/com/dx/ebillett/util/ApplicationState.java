/*
 * A static flag, volatile so that a change made on one thread is seen by reads on any other.
 */
package com.dx.ebillett.util;

/**
 * Whether the user has locked the client to the chosen show (ShowLocker).
 */
public class ApplicationState
{
	private static volatile boolean locked;

	public static boolean isLocked()
	{
		return locked;
	}

	public static void setLocked(boolean locked)
	{
		ApplicationState.locked = locked;
	}
}
