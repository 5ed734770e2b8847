/*
 * Adds each printable typed character to text and calls search with the whole text after every
 * key.
 */
package com.dx.gui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Key listener that collects typed characters and hands the text to a Searchable. A pause of more
 * than three seconds starts a new search text.
 */
public class SpeedSearch extends KeyAdapter
{
	private static final long PAUSE = 3000;
	private Searchable searchable;
	private String text = "";
	private long lastTyped;

	public SpeedSearch(Searchable searchable)
	{
		this.searchable = searchable;
	}

	@Override
	public void keyTyped(KeyEvent e)
	{
		char c = e.getKeyChar();
		// Undefined keys, control characters and Ctrl or Alt combinations are ignored and do not
		// restart the pause.
		if (c == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(c) || e.isControlDown() || e.isAltDown())
			return;
		long now = System.currentTimeMillis();
		// Example: typing 'a' and then 'b' one second later searches "a" and then "ab"; a 'c' four
		// seconds after that searches "c".
		text = now - lastTyped > PAUSE ? String.valueOf(c) : text + c;
		lastTyped = now;
		searchable.search(text);
	}
}
