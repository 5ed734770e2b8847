/*
 * Loads the BBS transaction log rows of a selected receipt into a payment log table model. select
 * clears the rows and queries bbs_transaction by the receipt id on a worker thread. It logs the
 * query time and adds the rows on the Swing event thread. A counter ties each query to its call,
 * so an older query that finishes late cannot add rows after a newer selection.
 */
package com.dx.ebillett.seats;

import com.dx.common.GuiUtil;
import com.dx.common.Logger;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.BBSLogEntry;
import com.dx.ebillett.models.Ebreceipt;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.SwingUtilities;

public class BBSLogModel extends PaymentLogModel<BBSLogEntry> {

	private DateFormat dateTimeFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);

	/**
	 * Counts the calls to select; only the entries of the latest call are added.
	 */
	private int selectionCount;

	@Override
	public void select(final Ebreceipt receipt) {

		clear();
		// Each call takes a new number, and the event-thread check compares it with the latest
		// one. For example, select(A) gets 1 and select(B) gets 2, so A's rows arriving after B's
		// are dropped.
		final int selection = ++selectionCount;

		// A null receipt leaves the model cleared, with no query.
		if(receipt!=null) {
			
			new Thread(new Runnable() {

				public void run() {

					try {

						final long start = System.currentTimeMillis();
						
						final List<BBSLogEntry> entries = DataObject.load(BBSLogEntry.class, 
								"select * from bbs_transaction where utref = ?", new Object[]{receipt.getId()});

						Logger.log(Logger.LogType.DEBUG, "Loaded bbs-transactions in %dms", System.currentTimeMillis()-start);
						
						SwingUtilities.invokeLater(new Runnable() {

							public void run() {

								if(selection == selectionCount) {
									addAll(entries);
								}
							}
						});

					} catch (DatabaseException e) {
						
						GuiUtil.showError(e);
					}
				}
			}).start();
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {

		BBSLogEntry logEntry = get(rowIndex);

		switch (columnIndex) {
		case 0: return logEntry.getRequest();
		case 1: return logEntry.getResponse();
		case 2: return dateTimeFormat.format(logEntry.getStart());
		case 3: return TextUtil.format(logEntry.getAmount());
		case 4:	return dateTimeFormat.format(logEntry.getDateTime());
		// Column 5 is always blank, and indexes beyond 6 also give an empty string.
		case 5: return "";
		case 6: return logEntry.getMessage();
		}

		return "";
	}
}
