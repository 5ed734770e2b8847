/*
 * Merges the selected shopping basket rows into one. The action is enabled only when more than one
 * row is selected and the basket reports them as belonging to the same category. After the merge
 * it selects a row near where the selection started.
 */
package com.dx.ebillett.seats.actions;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.ebillett.seats.ShoppingBasket;
import com.dx.ebillett.seats.gui.ShoppingBasketGUI;

import java.awt.event.ActionEvent;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JoinAction extends GenericAction implements ListSelectionListener
	{
	private ShoppingBasketGUI shoppingBasketGUI;
	
	public JoinAction()
		{
		super("Samle", "Samle rader i handlekurv", ImageLoader.loadImageIcon("dx", "join.png"), "control J");
		setEnabled(false);
		}
	
	public void setShoppingBasketGUI(ShoppingBasketGUI shoppingBasketGUI)
		{
		this.shoppingBasketGUI = shoppingBasketGUI;
		shoppingBasketGUI.getSelectionModel().addListSelectionListener(this);
		}

	public void actionPerformed(ActionEvent e)
		{
		// Lowest selected index, which is used to place the selection after the merge.
		int row = shoppingBasketGUI.getSelectedRow();
		// Selected rows must be read before the selection is cleared
		int[] rows = shoppingBasketGUI.getSelectedRows();
		
		// Clearing first stops selection events from firing against row indices that the merge is
		// about to change.
		shoppingBasketGUI.getSelectionModel().clearSelection();
		ShoppingBasket.getInstance().join(rows);
		// Capped by the new row count because the merge leaves fewer rows than before.
		int toSelect = Math.min(row, ShoppingBasket.getInstance().getRowCount());
		shoppingBasketGUI.getSelectionModel().setSelectionInterval(toSelect, toSelect);
		}
	
	public void valueChanged(ListSelectionEvent e)
		{
		if(!e.getValueIsAdjusting())
			{
			// Needs at least two selected rows, all in the same category; a single row or mixed
			// categories disable the action.
			setEnabled(shoppingBasketGUI.getSelectedRowCount() > 1 && 
					   ShoppingBasket.getInstance().isSameCategory(shoppingBasketGUI.getSelectedRows()));			
			}
		}
	}
