/*
 * A checked exception that takes a message and, optionally, the cause it wraps.
 */
package com.dx.ebillett.connection;

public class ConnectionException extends Exception
{
	public ConnectionException(String message)
	{
		super(message);
	}

	public ConnectionException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
