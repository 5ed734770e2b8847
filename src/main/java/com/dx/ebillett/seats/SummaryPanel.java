/*
 * Builds a white panel with an EHeader title strip on top and a SummaryTable in a borderless
 * scroll pane filling the rest.
 */
package com.dx.ebillett.seats;

import com.dx.ebillett.gui.SummaryTable;
import com.dx.ebillett.seats.gui.EHeader;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * The basket in short (title, category and price of each row), beside the category overview.
 */
public class SummaryPanel extends JPanel
{
	public SummaryPanel()
	{
		super(new BorderLayout());
		setBackground(Color.white);
		add(new EHeader("Oppsummering"), BorderLayout.NORTH);
		JScrollPane scrollPane = new JScrollPane(new SummaryTable());
		scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
		// The viewport is painted white too, so the area below the table's last row matches the
		// panel rather than the default viewport colour.
		scrollPane.getViewport().setBackground(Color.white);
		add(scrollPane, BorderLayout.CENTER);
	}
}
