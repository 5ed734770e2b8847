/*
 * Unlike ConnectionListener, it has no connect side and no description.
 */
package com.dx.ebillett.connection;

/**
 * Told by Connection after a logout has finished.
 */
public interface DisconnectedListener
{
	void disconnected();
}
