/*
 * Thrown by Database.fail for SQL state class 23 or SQLIntegrityConstraintViolationException, so
 * callers can catch constraint failures apart.
 */
package com.dx.db;

import java.sql.SQLException;

/**
 * A write broke an integrity constraint of the database, such as a duplicate unique key.
 */
public class ConstraintException extends DatabaseException {

	public ConstraintException(SQLException cause) {
		super(cause);
	}
}
