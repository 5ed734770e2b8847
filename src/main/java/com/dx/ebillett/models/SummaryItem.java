/*
 * Immutable pair of a show and one of its categories.
 */
package com.dx.ebillett.models;

/**
 * A row of SummaryModel: a category of a show in the sale in progress.
 */
public class SummaryItem
{
	private final Show show;
	private final Category category;

	public SummaryItem(Show show, Category category)
	{
		this.show = show;
		this.category = category;
	}

	public Show getShow()
	{
		return show;
	}

	public Category getCategory()
	{
		return category;
	}
}
