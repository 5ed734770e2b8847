/*
 * Loads the payment log rows recorded for one receipt on a background thread and exposes them as a
 * table model with one formatted value per column. select clears the table, queries the log newest
 * first, and hands any rows back to the Swing event thread. A generation counter there discards
 * results from an earlier select that finishes after a newer one.
 */
package com.dx.ebillett.seats;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.Ebreceipt;
import com.dx.ebillett.models.PaynetLogEntry;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.SwingUtilities;

public class PaynetLogModel extends PaymentLogModel<PaynetLogEntry>
{
	private DateFormat dateTimeFormat = SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
	/**
	 * Generation counter: each select increments it, and a finished load applies its rows only if
	 * no newer select has run since; e.g. select A sets 1, select B sets 2, so A's late callback
	 * sees 1 != 2 and drops its rows.
	 */
	private int selectionCount;

	public PaynetLogModel()
	{
	}
	
	public void select(final Ebreceipt ebreceipt)
	{
		clear();
		final int selection = ++selectionCount;
		if (ebreceipt == null)
			return;
		
		new Thread(new Runnable() 
		{
			public void run() 
			{
				try 
				{
					final java.util.List<PaynetLogEntry> list = 
						DataObject.load(PaynetLogEntry.class, "select * from paynet_log where utref = ? order by id desc", new Object[] { new Long(ebreceipt.getId()) });
					// An empty result posts nothing, so the table stays as clear() left it at the
					// start of select.
					if (list.size() > 0)
					{
						SwingUtilities.invokeLater(new Runnable() 
						{
							public void run() 
							{
								if (selection != selectionCount)
									return;
								// Existing rows are removed and reported before the new rows are
								// added, so listeners get a deletion event and then an insertion
								// event with valid indices.
								int size = data.size();
								if (size > 0)
								{
									data.clear();
									fireTableRowsDeleted(0, size - 1);
								}
								data.addAll(list);
								fireTableRowsInserted(0, data.size() - 1);
							}
						});
					}
				} catch(DatabaseException e) 
				{
					GuiUtil.showError(e);
				}
			}
		}).start();
	}

	public Object getValueAt(int rowIndex, int columnIndex) 
	{
		PaynetLogEntry logEntry = data.get(rowIndex);
		switch (columnIndex) 
		{
			case 0: return logEntry.getType();
			case 1: 
			{
				String response = logEntry.getResponse();
				if (response != null)
				{
					// A response equal to the entry type plus "_r" is shown as a success; e.g.
					// type "pay" with response "pay_r" displays "OK (pay_r)".
					if (response.equals(logEntry.getType() + "_r"))
						return String.format("OK (%s)", response); 
				}
				return response;
			}
			case 2: return dateTimeFormat.format(logEntry.getStart());
			case 3: return logEntry.getAmount();
			case 4: return dateTimeFormat.format(logEntry.getEnd());
			case 5:
			{
				int code = logEntry.getCode();
				// A code of zero shows as an empty cell instead of 0.
				return code == 0 ? "" : new Integer(code); 
			}
			case 6: return logEntry.getMessage();
			// Column 7 and any higher index fall through to this value.
			default : return logEntry.getCcvn();
		}
	}
}
