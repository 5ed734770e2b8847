/*
 * Swing table model listing one SummaryItem per show and category pair known to the
 * TransactionManager singleton. The constructor registers the model with Connection and
 * TransactionManager. A reset, a completed transaction or a disconnect empties the rows, and a
 * category change rebuilds them. Every change to the row list is queued with
 * SwingUtilities.invokeLater, so the list is altered and events are fired on the event dispatch
 * thread.
 */
package com.dx.ebillett.models;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class SummaryModel extends AbstractTableModel implements TransactionListener, ConnectionListener, CategoryChangeListener
{
	/**
	 * Changed only inside runnables queued to the event dispatch thread.
	 */
	private ArrayList<SummaryItem> data = new ArrayList<SummaryItem>();
	
	public SummaryModel()
	{
		Connection.getInstance().addConnectionListener(this);
		TransactionManager.getInstance().addTransactionListener(this);
		TransactionManager.getInstance().addCategoryChangeListener(this);
	}
	
	public int getRowCount()
	{
		return data.size();
	}

	public int getColumnCount()
	{
		return 3;
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// columnIndex is ignored, so all three columns of a row receive the same SummaryItem.
		return data.get(rowIndex);
	}

	public void transactionReset()
	{
		clear();
	}

	private void clear()
	{
		// Queued rather than run directly, so callbacks from other threads never touch the list.
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				data.clear();
				fireTableDataChanged();
			}});	}

	public void transactionCompleted()
	{
		clear();
	}

	public void lastTransactionRolledBack()
	{
	}

	public void connect() throws Exception
	{
	}

	public void disconnect()
	{
		clear();
	}

	public String getDescription()
	{
		return "Kobler til sammendrag";
	}

	public void categoryChanged(CategoryChangeEvent event)
	{
		// invokeLater runs tasks in the order they were queued, so this clear empties the old rows
		// before the rebuild below adds new ones; without it rows would pile up on each change.
		clear();
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				TransactionManager transactions = TransactionManager.getInstance();
				// Shows and categories are read when the task runs, not when the event arrived.
				Collection shows = transactions.getShows();
				for (Iterator iterator = shows.iterator(); iterator.hasNext();) {
					Show show  = (Show)iterator.next();
					List categories = transactions.getCategories(show);
					for (int i = 0; i < categories.size(); i++) {
						data.add(new SummaryItem(show, (Category)categories.get(i)));
						
					}

				}
				fireTableDataChanged();
		}});
	}

	
}
