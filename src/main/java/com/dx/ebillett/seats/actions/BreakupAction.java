/*
 * Splits the selected shopping basket row. The action is linked to the basket table, and it is
 * enabled only while a row is selected. A row whose count is 2 or less is split straight into
 * single rows. A larger row asks for a group size first, and after any split the original row
 * index is selected again.
 */
package com.dx.ebillett.seats.actions;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.common.SimpleInputDialog;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.seats.ShoppingBasket;
import com.dx.ebillett.seats.gui.ShoppingBasketGUI;

import java.awt.event.ActionEvent;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class BreakupAction extends GenericAction implements ListSelectionListener
	{
	private ShoppingBasketGUI shoppingBasketGUI;
	
	public BreakupAction()
		{
		super("Bryt", "Bryt rad i handlekurv", ImageLoader.loadImageIcon("dx", "split.png"), "control B");
		// Stays disabled until setShoppingBasketGUI is called and a row is selected.
		setEnabled(false);
		}
	
	public void setShoppingBasketGUI(ShoppingBasketGUI shoppingBasketGUI)
		{
		this.shoppingBasketGUI = shoppingBasketGUI;
		shoppingBasketGUI.getSelectionModel().addListSelectionListener(this);
		}

	public void actionPerformed(ActionEvent e)
		{
		int row = shoppingBasketGUI.getSelectedRow();
		
		// For example, a row with a count of 2 is split into single rows without a prompt, while a
		// row with a count of 5 asks how to split.
		if (ShoppingBasket.getInstance().getAntall(row) > 2)
			{
			SimpleInputDialog inputDialog = new SimpleInputDialog(MainFrame.getMainFrame(), 
												"Bryt rader",
												"Velg antall å bryte i. La være tom for enkeltrader.");
			String input = inputDialog.getInput();
			// A null input leaves the basket unchanged.
			if (input != null)
				{
				// An empty answer means single rows, as the prompt text says.
				if (input.length() == 0)
					{
					((ShoppingBasket) shoppingBasketGUI.getModel()).breakSelectedRow();
					}
				else
					{
					try
						{
						// Input that is not a number leaves the basket unchanged.
						Integer antall = Integer.valueOf(input);
						((ShoppingBasket) shoppingBasketGUI.getModel()).breakSelectedRow(antall.intValue());
						}
					catch (NumberFormatException e1) {}
					}
				}
			}
		else
			{
			((ShoppingBasket) shoppingBasketGUI.getModel()).breakSelectedRow();
			}
		
		// Selects the same index again so that the first part of the split row stays selected and
		// the action remains enabled.
		shoppingBasketGUI.getSelectionModel().setSelectionInterval(row, row);
		}
	
	public void valueChanged(ListSelectionEvent e)
		{
		if(!e.getValueIsAdjusting())
			{
			setEnabled(shoppingBasketGUI.getSelectedRow() >= 0);
			}
		}
	}
