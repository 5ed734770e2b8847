/*
 * Pairs the level an object requires with a description of that object.
 */
package com.dx.ebillett.connection;

/**
 * Something only users with a high enough right may use. Level 1 is the highest right; see
 * Connection.isAuthorized.
 */
public interface SecureObject
{
	int getAuthorizationLevel();

	String getDescription();
}
