/*
 * Checked exception carrying the card terminal library's message; dxPosCancel declares it.
 */
package com.dx.ebillett.seats;

/**
 * Failure reported by the card terminal library.
 */
public class DXPosException extends Exception
{
	public DXPosException(String message)
	{
		super(message);
	}
}
