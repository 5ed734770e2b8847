/*
 * Lazily created singleton mapping colour names to Colors. Only TABLE_BACKGROUND is defined, so
 * getColor returns null for any other key.
 */
package com.dx.ebillett.gui;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * The colours of the box-office client, by name.
 */
public class Theme
{
	private static Theme instance;
	private final Map<String, Color> colors = new HashMap<String, Color>();

	private Theme()
	{
		colors.put("TABLE_BACKGROUND", new Color(0xF2F5F9));
	}

	/**
	 * Synchronized, so threads racing on the first call still share one Theme.
	 */
	public static synchronized Theme getInstance()
	{
		if (instance == null)
			instance = new Theme();
		return instance;
	}

	public Color getColor(String key)
	{
		return colors.get(key);
	}
}
