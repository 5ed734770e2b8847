/*
 * A typed wrapper so that DataObject.load(connection, class, sql, args) is chosen over load(class,
 * sql, args).
 */
package com.dx.db;

/**
 * Names a connection set up with Database.initialize(driver, url, user, password, name).
 */
public class DBConnectionName {

	private final String name;

	public DBConnectionName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
