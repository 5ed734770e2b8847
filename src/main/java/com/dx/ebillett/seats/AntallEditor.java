/*
 * Collects up to four typed digits for a count. getAntall parses them on every call, so the value
 * runs from 0 to 9999 and the digits "0042" read as 42.
 */
package com.dx.ebillett.seats;

/**
 * The count typed digit by digit on a row of the show list (opened by SelectMultipleAction), at
 * most four digits.
 */
public class AntallEditor
{
	/** The show list row the count is typed on. */
	private final int row;
	private final StringBuilder digits = new StringBuilder();

	public AntallEditor(int row)
	{
		this.row = row;
	}

	/** 0 while nothing is typed. */
	public int getAntall()
	{
		// Four digits at most keep the parse within int range.
		return digits.length() == 0 ? 0 : Integer.parseInt(digits.toString());
	}

	/** Appends a typed digit; other characters and a fifth digit are ignored. */
	public void update(char c)
	{
		if (Character.isDigit(c) && digits.length() < 4)
		{
			digits.append(c);
		}
	}

	/** Removes the last digit. */
	public void delete()
	{
		if (digits.length() > 0)
		{
			digits.setLength(digits.length() - 1);
		}
	}
}
