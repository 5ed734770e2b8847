/*
 * An immutable pair of a contestant's point total and their number of years with a finish row.
 */
package com.dx.topptur;

/**
 * A contestant's points and the number of years with a finish row (TopTourUtil.getPoints).
 */
public class ContestantResult
{
	private final float points;
	private final int years;

	public ContestantResult(float points, int years)
	{
		this.points = points;
		this.years = years;
	}

	public float getPoints()
	{
		return points;
	}

	public int getYears()
	{
		return years;
	}
}
