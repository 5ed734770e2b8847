/*
 * Deletes the selected rows from the shopping basket table. The action is enabled while a row is
 * selected, and it only acts when the basket reports its seats as locked.
 */
package com.dx.ebillett.seats.actions;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.ebillett.seats.ShoppingBasket;
import com.dx.ebillett.seats.gui.ShoppingBasketGUI;

import java.awt.event.ActionEvent;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DeleteAction extends GenericAction implements ListSelectionListener
	{
	private ShoppingBasketGUI shoppingBasketGUI;
	
	public DeleteAction()
		{
		super("Slett", "Slett fra handlekurven", ImageLoader.loadImageIcon("dx", "delete.png"), "DELETE");
		setEnabled(false);
		}

	public void actionPerformed(ActionEvent e)
		{
		// When the seats are not locked, triggering the action does nothing.
		if(ShoppingBasket.getInstance().isSeatsLocked())
			{
			shoppingBasketGUI.deleteSelectedRows();	
			}
		}

	public void setShoppingBasketGUI(ShoppingBasketGUI shoppingBasketGUI)
		{
		this.shoppingBasketGUI = shoppingBasketGUI;
		shoppingBasketGUI.getSelectionModel().addListSelectionListener(this);
		}

	public void valueChanged(ListSelectionEvent e)
		{
		if (!e.getValueIsAdjusting())
			{
			// getSelectedRow is -1 when nothing is selected, which disables the action.
			setEnabled(shoppingBasketGUI.getSelectedRow() >= 0);
			}
		}
	}
