/*
 * Subtype so that a refused write can be caught apart from other database failures.
 */
package com.dx.db;

/**
 * Thrown by DataObject.validate when an object may not be written; the message is shown to the
 * user.
 */
public class DatabaseValidationException extends DatabaseException {

	public DatabaseValidationException(String message) {
		super(message);
	}
}
