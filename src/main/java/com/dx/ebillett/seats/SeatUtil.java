/*
 * Maps a typed key to one of the show's ticket categories. The first category in list order that
 * accepts the character wins.
 */
package com.dx.ebillett.seats;

import com.dx.ebillett.models.Category;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Show;

import java.util.List;

public class SeatUtil
{
	/**
	 * The show's (not deleted) category whose mnemonic is the typed character, or null. Digits
	 * and other characters no category answers to give null, as does a null show.
	 */
	public static Category getCategoryByMnemonic(Show show, char c)
	{
		// Non-letters return null before the category list is fetched.
		if (show == null || !Character.isLetter(c))
		{
			return null;
		}
		List<Category> categories = InternalModel.getInstance().getCategories(show, false);
		// A null category list is treated as no categories.
		if (categories != null)
		{
			for (Category category : categories)
			{
				if (category.isMnemonic(c))
				{
					return category;
				}
			}
		}
		return null;
	}
}
