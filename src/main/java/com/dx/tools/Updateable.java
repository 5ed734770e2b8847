/*
 * Reports a job's progress as rows processed out of the total, for a named table.
 */
package com.dx.tools;

/**
 * A job whose progress ConversionInsertUI shows: rows done of rows in all, on a table.
 */
public interface Updateable {

	int getProcessed();

	int getSize();

	String getTable();
}
