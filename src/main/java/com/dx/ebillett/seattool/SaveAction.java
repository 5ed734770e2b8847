/*
 * An action that starts disabled and resets its enabled state from the model's hasChanges after
 * every seat add, remove or change event. Running it saves the model and disables the action.
 * setModel must be called before the action runs, and the action receives events only if it is
 * registered as a SectionModelListener.
 */
package com.dx.ebillett.seattool;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;

import java.awt.event.ActionEvent;

/** Saves the seats moved in the seat tool's editor; enabled while there are unsaved moves. */
public class SaveAction extends GenericAction implements SectionModelListener
{
	private SectionModel model;

	public SaveAction()
	{
		super("Lagre", "Lagre flyttede plasser", ImageLoader.loadImageIcon("dx", "save.png"), "control S");
		setEnabled(false);
	}

	public void setModel(SectionModel model)
	{
		this.model = model;
	}

	public void actionPerformed(ActionEvent e)
	{
		model.save();
		setEnabled(false);
	}

	private void update()
	{
		// A null model keeps the action disabled.
		setEnabled(model != null && model.hasChanges());
	}

	public void seatsAdded(SeatEvent event)
	{
		update();
	}

	public void seatsRemoved(SeatEvent event)
	{
		update();
	}

	public void seatsChanged(SeatEvent event)
	{
		update();
	}
}
