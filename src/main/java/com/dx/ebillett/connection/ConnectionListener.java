/*
 * Pairs connect work that may fail with an exception against a disconnect that cannot, plus the
 * text for the loading page.
 */
package com.dx.ebillett.connection;

/**
 * Told by Connection when a user logs in (connect, in the order of registration) and logs out.
 */
public interface ConnectionListener
{
	void connect() throws Exception;

	void disconnect();

	/** Shown on the loading page while this listener connects; null shows nothing. */
	String getDescription();
}
