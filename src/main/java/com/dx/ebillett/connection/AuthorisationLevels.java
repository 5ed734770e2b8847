/*
 * Maps numeric user levels to display names through two parallel arrays, where index i of LEVELS
 * pairs with index i of TEXTS. Every lookup that misses falls back to the last pair, 9 and
 * Ekstern.
 */
package com.dx.ebillett.connection;

/**
 * The user rights (ixusers.auth_level) and the names users see for them. Level 1 is the highest
 * right; a category or user without a level counts as the lowest.
 */
public class AuthorisationLevels
{
	private static final int[] LEVELS = { 1, 2, 3, 9 };
	private static final String[] TEXTS = { "Admin", "Kontor", "Luke", "Ekstern" };

	public static String[] getTexts()
	{
		// Returns a copy, so callers cannot change the shared names.
		return TEXTS.clone();
	}

	public static String getTextForLevel(int level)
	{
		return TEXTS[getLevelIndex(level)];
	}

	public static int getLevelForString(String text)
	{
		// Example: "Luke" gives 3, while an unknown or null text gives 9.
		for (int i = 0; i < TEXTS.length; i++)
			if (TEXTS[i].equals(text))
				return LEVELS[i];
		return LEVELS[LEVELS.length - 1];
	}

	/** The index of the level in getTexts(); an unknown level gives the lowest right. */
	public static int getLevelIndex(int level)
	{
		for (int i = 0; i < LEVELS.length; i++)
			if (LEVELS[i] == level)
				return i;
		return LEVELS.length - 1;
	}

	public static int getIndexLevel(int index)
	{
		// Has no fallback: an index outside 0 to 3 throws.
		return LEVELS[index];
	}
}
