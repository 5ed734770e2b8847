/*
 * A key-bound action (Control M) that forwards to the ShowList singleton's multi-digit count
 * editor and does nothing while there is no show list.
 */
package com.dx.ebillett.seats.gui;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

/**
 * Opens the count editor on the selected show, for a count of more than one digit (ended with
 * Enter or a category letter).
 */
public class SelectMultipleAction extends GenericAction
{
	public SelectMultipleAction()
	{
		super("Flere", "Velg antall over 9", null, "control M");
	}

	public void actionPerformed(ActionEvent e)
	{
		if (ShowList.getInstance() != null)
		{
			ShowList.getInstance().startMultipleEdit();
		}
	}
}
