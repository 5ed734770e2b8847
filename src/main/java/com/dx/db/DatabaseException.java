/*
 * Checked exception for failures anywhere in the database layer.
 */
package com.dx.db;

/**
 * Any failure in the database layer.
 */
public class DatabaseException extends Exception {

	public DatabaseException(String message) {
		super(message);
	}

	/**
	 * The cause's message becomes this exception's message, so a null cause throws
	 * NullPointerException here.
	 */
	public DatabaseException(Throwable cause) {
		super(cause.getMessage(), cause);
	}

	public DatabaseException(String message, Throwable cause) {
		super(message, cause);
	}
}
