package com.dx.ebillett.util;

import com.dx.common.GuiUtil;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;

import java.util.ArrayList;

/**
 * This class is used to persist actions done by users. Rows are saved to aktivitets_log table.
 * This class creates a separate thread for updating the database
 * @see ActivityLogEntry
 *
 */
public class ActivityLog extends Thread {
	private ArrayList<String> entries = new ArrayList<String>();
	private static ActivityLog instance;

	private ActivityLog() {
		// The worker thread starts in the constructor, so the first getInstance call launches it.
		start();
	}

	/**
	 * Get the instance
	 * @return the instance
	 */
	public static ActivityLog getInstance() {
		if (instance == null) {
			instance = new ActivityLog();
		}
		return instance;
	}

	/**
	 * Add a new activity to the log.
	 * @param description the description of the activity
	 */
	public void add(String description) {
		synchronized(entries) {
			entries.add(description);
			entries.notify();
		}
	}

	@Override
	public void run() {
		ArrayList<String> copy = new ArrayList<String>();
		while (true) {
			synchronized(entries) {
				// Waits only when nothing is queued; entries added earlier are copied straight
				// away.
				if (entries.size() == 0) {
					try {
						entries.wait();
					} catch (InterruptedException e) {}
				}
				// Entries are moved out under the lock so the inserts below run without blocking
				// add.
				copy.addAll(entries);
				entries.clear();
			}
			// A wakeup with nothing queued leaves the copy empty and goes straight back to
			// waiting.
			if (copy.size() > 0) {
				for (int i = 0; i < copy.size(); i++) {
					try {
						// Partner and user are read when the row is written, not when add was
						// called.
						Database.execute("insert into aktivitets_log (p_id, bruker, tidspunkt, beskrivelse) values (?, ?, now(), ?)",
								new Object[]{Connection.getInstance().getPartner().getPartnerID(),
										Connection.getInstance().getAccessToken().getUsername(), copy.get(i)});
					} catch (DatabaseException e) {
						GuiUtil.showError(e);
					}
				}
				copy.clear();
			}
		}
	}
}
