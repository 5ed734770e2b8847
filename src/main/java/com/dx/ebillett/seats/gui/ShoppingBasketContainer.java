/*
 * Lays out the basket table in a borderless scroll pane above its summary. As a FocusListener it
 * darkens whichever component gains the focus and restores the theme colour when that component
 * loses it.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.GuiUtil;
import com.dx.ebillett.gui.Theme;

import java.awt.BorderLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * The basket table with its summary line below; the table's background darkens while it has the
 * focus, as the show list's does.
 */
public class ShoppingBasketContainer extends JPanel implements FocusListener
{
	private final JScrollPane scrollPane;

	public ShoppingBasketContainer(ShoppingBasketGUI gui, ShoppingBasketSummary summary)
	{
		super(new BorderLayout());
		scrollPane = new JScrollPane(gui);
		scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
		// Both the viewport and the table take the theme's table background, so the area below the
		// last row matches the rows.
		scrollPane.getViewport().setBackground(Theme.getInstance().getColor("TABLE_BACKGROUND"));
		gui.setBackground(Theme.getInstance().getColor("TABLE_BACKGROUND"));
		add(scrollPane, BorderLayout.CENTER);
		add(summary, BorderLayout.SOUTH);
	}

	public void focusGained(FocusEvent e)
	{
		// The colour goes to the event's component, so this only affects components this listener
		// is registered with; the constructor does not register it.
		e.getComponent().setBackground(GuiUtil.darker(Theme.getInstance().getColor("TABLE_BACKGROUND")));
	}

	public void focusLost(FocusEvent e)
	{
		e.getComponent().setBackground(Theme.getInstance().getColor("TABLE_BACKGROUND"));
	}
}
