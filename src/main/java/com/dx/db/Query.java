/*
 * SQL text and arguments, both public and changeable after creation; null arguments are kept as an
 * empty array.
 */
package com.dx.db;

import java.io.Serializable;

/**
 * An SQL statement with its parameters.
 */
public class Query implements Serializable {

	public String sql;
	public Object[] args;

	public Query(String sql, Object... args) {
		this.sql = sql;
		this.args = args == null ? new Object[0] : args;
	}

	public void setArgs(Object... args) {
		this.args = args == null ? new Object[0] : args;
	}
}
