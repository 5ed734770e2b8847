/*
 * Lazily created, single shared status panel: one centred label inside a lowered etched border.
 * show sets the label's text and getText reads it back.
 */
package com.dx.ebillett.seattool;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

/** The seat tool's status box: shows what the current tool reports, or nothing. */
public class StatusPanel extends JPanel
{
	private static StatusPanel instance;
	private final JLabel label = new JLabel("", SwingConstants.CENTER);

	private StatusPanel()
	{
		super(new BorderLayout());
		add(label, BorderLayout.CENTER);
		setBorder(new EtchedBorder(EtchedBorder.LOWERED));
	}

	/**
	 * Synchronized, so callers on several threads still get one instance.
	 */
	public static synchronized StatusPanel getInstance()
	{
		if (instance == null)
		{
			instance = new StatusPanel();
		}
		return instance;
	}

	/** Shows the value's text; null clears the panel. */
	public void show(Object value)
	{
		// Any other object is shown by its toString through String.valueOf.
		label.setText(value == null ? "" : String.valueOf(value));
	}

	public String getText()
	{
		return label.getText();
	}
}
