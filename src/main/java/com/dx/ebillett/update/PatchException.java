/*
 * Checked exception that wraps the cause of a failed patch, with or without a message of its own.
 */
package com.dx.ebillett.update;

public class PatchException extends Exception
{
	public PatchException(Throwable cause)
	{
		super(cause);
	}

	public PatchException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
