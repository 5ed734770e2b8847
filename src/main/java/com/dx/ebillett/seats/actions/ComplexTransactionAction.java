/*
 * Opens the transaction dialog for the shopping basket, and is enabled only while the basket has
 * at least one row.
 */
package com.dx.ebillett.seats.actions;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.ebillett.seats.ComplexTransactionDialog;
import com.dx.ebillett.seats.ShoppingBasket;

import java.awt.event.ActionEvent;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class ComplexTransactionAction extends GenericAction implements TableModelListener
	{
	public ComplexTransactionAction()
		{
		super("Transaksjon", "Gjennomfør transaksjon", ImageLoader.loadImageIcon("dx", "dollar.png"), "control T");
		setEnabled(false);
		ShoppingBasket.getInstance().addTableModelListener(this);
		}

	public void actionPerformed(ActionEvent e)
		{
		new ComplexTransactionDialog().displayDialog();
		}

	public void tableChanged(TableModelEvent e)
		{
		// Runs on every basket model change, so emptying the basket disables the action again.
		setEnabled(ShoppingBasket.getInstance().getRowCount() > 0);			
		}
	}
