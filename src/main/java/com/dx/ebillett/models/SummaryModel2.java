/*
 * Gives a three-column view onto the ShoppingBasket singleton. Row count comes from the basket,
 * and columns 0, 1 and 2 read basket columns 1, 5 and 7. The model listens to the basket and
 * passes its change events on, so tables using this model stay in step with it.
 */
package com.dx.ebillett.models;

import com.dx.ebillett.seats.ShoppingBasket;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

public class SummaryModel2 extends AbstractTableModel implements TableModelListener
{
	public SummaryModel2()
	{
		ShoppingBasket.getInstance().addTableModelListener(this);
	}

	public int getRowCount()
	{
		return ShoppingBasket.getInstance().getRowCount();
	}

	public int getColumnCount()
	{
		return 3;
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		Object value;
		// Any column index above 1 reads basket column 7.
		switch(columnIndex)
		{
			case 0:
				value = ShoppingBasket.getInstance().getValueAt(rowIndex, 1);
				break;
			case 1:
				value = ShoppingBasket.getInstance().getValueAt(rowIndex, 5);
				break;
			default:
				value = ShoppingBasket.getInstance().getValueAt(rowIndex, 7);
				break;
		}
		return value;
	}

	public void tableChanged(TableModelEvent e)
	{
		// The basket's event is passed on unchanged, including its row range.
		fireTableChanged(e);
	}
}
