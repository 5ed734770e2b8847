/*
 * Opens the reservation dialog for the shopping basket contents, enabled only while the basket has
 * included entries, allows reserving and is valid.
 */
package com.dx.ebillett.seats;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;

import java.awt.event.ActionEvent;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Action for å vise ReservationDialog
 */
public class ReservationAction extends GenericAction implements TableModelListener 
{
	public ReservationAction()
	{
		super("Reserver", "Reserver fra handlekurv", ImageLoader.loadImageIcon("dx", "save.png"), "control R");
		ShoppingBasket.getInstance().addTableModelListener(this);
		setEnabled(false);
	}
	
	public void actionPerformed(ActionEvent e) 
	{
		// The dialog opens only while the basket's seats are locked; otherwise the action does
		// nothing.
		if (ShoppingBasket.getInstance().isSeatsLocked())
		{
			new ReservationDialog().displayDialog();
		}
	}

	public void tableChanged(TableModelEvent e)
	{
		// Rechecked on every basket table change, so the enabled state follows the basket
		// contents.
		setEnabled(ShoppingBasket.getInstance().hasIncludedEntries() && ShoppingBasket.getInstance().canReservate() && ShoppingBasket.getInstance().isValid());
	}
}
