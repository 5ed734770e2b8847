/*
 * Swing action that opens a colour chooser over the main frame, starting from the graphics panel's
 * current foreground, and stores the chosen colour as the panel's foreground.
 */
package com.dx.ebillett.seattool;

import com.dx.common.GenericAction;
import com.dx.ebillett.gui.MainFrame;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.JColorChooser;

/** Chooses the foreground colour new drawings of the graphics layer get (not the selected one's). */
public class SelectForegroundAction extends GenericAction
{
	private final GraphicsPanel graphicsPanel;

	public SelectForegroundAction(GraphicsPanel graphicsPanel)
	{
		super("Velg forgrunn", "Velg forgrunnsfarge for nye figurer");
		this.graphicsPanel = graphicsPanel;
	}

	public void actionPerformed(ActionEvent e)
	{
		Color color = JColorChooser.showDialog(MainFrame.getMainFrame(), "Velg forgrunn", graphicsPanel.getForeground());
		// showDialog returns null when the user cancels, and the panel then keeps its colour.
		if (color != null)
		{
			graphicsPanel.setForeground(color);
		}
	}
}
