/*
 * openConnection starts run on a new thread. run loads the matching tickets with the partner id
 * bound to the query, writes them in Cp865 to ebillett.tck in the working directory, and reports
 * progress, completion or failure to the listener from that thread. closeConnection only sets the
 * cancelled flag, which the write loop checks before each ticket. Listener calls therefore arrive
 * off the Swing event thread.
 */
package com.dx.ebillett.scanner;

import com.dx.db.DataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.ScannerEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Exports the partner's sold tickets of the coming shows for the handheld scanner at the door:
 * one line per ticket (number and used flag) in the file ebillett.tck, which the scanner's cradle
 * takes in. Runs on a thread of its own and reports to the listener.
 */
public class ScannerExport implements Runnable
{
	private final ScannerListener listener;
	/**
	 * Volatile, so the export thread sees a flag set by closeConnection from another thread.
	 */
	private volatile boolean cancelled;
	private Thread thread;

	public ScannerExport(ScannerListener listener)
	{
		this.listener = listener;
	}

	public void openConnection()
	{
		// Reset first, so a cancel from an earlier export does not stop the new one at once.
		cancelled = false;
		thread = new Thread(this);
		thread.start();
	}

	/** Stops an export still running; the file is then left incomplete and removed. */
	public void closeConnection()
	{
		cancelled = true;
	}

	public void run()
	{
		File file = new File("ebillett.tck");
		try
		{
			listener.status("Henter billetter");
			// Only shows ending today or later are kept. The antall and status conditions are the
			// same sold, not annulled conditions as TicketPerson.SQL.
			List<ScannerEntry> entries = DataObject.load(ScannerEntry.class,
					"select ixshow_tickets.ticket_id, ixshow_tickets.ebreceipt_id, ixshow_tickets.used from ixshow_tickets "
					+ "join ixshow on ixshow_tickets.show_id = ixshow.frs_id where ixshow.p_id = ? and ixshow.ferdig_dato >= curdate() "
					+ "and ixshow_tickets.antall > 0 and (ixshow_tickets.status is null or ixshow_tickets.status <> 'A')",
					Connection.getInstance().getPartner().getPartnerID());
			// The second argument turns on autoflush, and Cp865 sets the encoding of the written
			// lines.
			PrintStream out = new PrintStream(new FileOutputStream(file), true, "Cp865");
			try
			{
				for (int i = 0; i < entries.size() && !cancelled; i++)
				{
					entries.get(i).println(out);
					listener.status(String.format("Eksporterer %d av %d", i + 1, entries.size()));
				}
			}
			finally
			{
				// The stream is closed even when writing a line throws.
				out.close();
			}
			// Checked after the stream is closed, so the file can be deleted. A cancel that comes
			// before any line is written still leaves an empty file, which is removed here.
			if (cancelled)
			{
				file.delete();
			}
			else
			{
				// finished is sent only on success; after a cancel the listener hears nothing
				// more.
				listener.finished(String.format("%d billetter er eksportert til scanneren", entries.size()));
			}
		}
		catch (Exception e)
		{
			listener.message("Eksporten feilet: " + e.getMessage(), JOptionPane.ERROR_MESSAGE);
		}
	}
}
