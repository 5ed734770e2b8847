/*
 * Swing action that opens a colour chooser over the main frame, starting from the graphics panel's
 * current background, and stores the chosen colour as the panel's background.
 */
package com.dx.ebillett.seattool;

import com.dx.common.GenericAction;
import com.dx.ebillett.gui.MainFrame;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.JColorChooser;

/** Chooses the background colour new drawings of the graphics layer get (not the selected one's). */
public class SelectBackgroundAction extends GenericAction
{
	private final GraphicsPanel graphicsPanel;

	public SelectBackgroundAction(GraphicsPanel graphicsPanel)
	{
		super("Velg bakgrunn", "Velg bakgrunnsfarge for nye figurer");
		this.graphicsPanel = graphicsPanel;
	}

	public void actionPerformed(ActionEvent e)
	{
		Color color = JColorChooser.showDialog(MainFrame.getMainFrame(), "Velg bakgrunn", graphicsPanel.getBackground());
		// showDialog returns null when the user cancels, and the panel then keeps its colour.
		if (color != null)
		{
			graphicsPanel.setBackground(color);
		}
	}
}
