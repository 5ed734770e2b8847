/*
 * Shows scan entries in a JList, newest at the top, repainting a row whenever its entry reports a
 * change. Entries from scans leave on a one-shot timer. Tickets from doReceiptResult stay until
 * processAll admits and removes every entry.
 */
package com.dx.ebillett.admittance;

import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Ebreceipt;
import com.dx.ebillett.models.Ticket;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The scans at the door, newest first. Each entry is removed after its duration, unless it still
 * waits to be admitted (tickets of a purchase found by card number or reference).
 */
public class AdmittanceList extends JPanel {
	private final DefaultListModel<AdmittanceListEntry> model = new DefaultListModel<AdmittanceListEntry>();
	private final JList<AdmittanceListEntry> list = new JList<AdmittanceListEntry>(model);

	public AdmittanceList() {
		super(new BorderLayout());
		list.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				AdmittanceListEntry entry = (AdmittanceListEntry)value;
				// Text and details are joined by two spaces; the entry's color is kept off
				// selected rows so the selection colors still show.
				JLabel label = (JLabel)super.getListCellRendererComponent(list, entry.getText() + "  " + entry.getDetails(), index, isSelected, cellHasFocus);
				label.setIcon(entry.getIcon());
				if(!isSelected)
					label.setForeground(entry.getForeground());
				return label;
			}
		});
		add(new JScrollPane(list), BorderLayout.CENTER);
	}

	/** The list takes the panel's background, so the entries' white and red text shows on it. */
	public void setBackground(Color bg) {
		super.setBackground(bg);
		// Swing can call setBackground from the JPanel constructor, before list is assigned.
		if(list != null)
			list.setBackground(bg);
	}

	public void addEntry(AdmittanceListEntry entry) {
		addEntry(entry, true);
	}

	private void addEntry(final AdmittanceListEntry entry, boolean timed) {
		entry.setChangeListener(new Runnable() {
			public void run() {
				// The entry may change on a lookup thread, so the model is updated on the event
				// thread. Setting the same entry makes its row repaint, and an entry already
				// removed is skipped.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						int index = model.indexOf(entry);
						if(index >= 0)
							model.set(index, entry);
					}
				});
			}
		});
		model.add(0, entry);
		if(timed) {
			// getDuration is in seconds: 5 gives a single 5000 ms timer firing on the event
			// thread. Removing an entry that is already gone does nothing.
			Timer timer = new Timer(entry.getDuration() * 1000, e -> remove(entry));
			timer.setRepeats(false);
			timer.start();
		}
	}

	public void remove(AdmittanceListEntry entry) {
		model.removeElement(entry);
	}

	public List<AdmittanceListEntry> getEntries() {
		// A copy, so processAll can remove entries while walking it.
		List<AdmittanceListEntry> entries = new ArrayList<AdmittanceListEntry>();
		for(int i=0; i<model.size(); i++)
			entries.add(model.get(i));
		return entries;
	}

	/**
	 * Shows the tickets of the purchases found; they are admitted with processAll().
	 */
	public void doReceiptResult(List<Ebreceipt> receipts) throws DatabaseException {
		final List<Ticket> tickets = new ArrayList<Ticket>();
		// One query per receipt, limited to the current partner and run on the calling thread; the
		// entries are added later on the event thread, without timers.
		for(Ebreceipt receipt : receipts)
			tickets.addAll(DataObject.load(Ticket.class, Ticket.SQL_PREFIX + " and i1.p_id = ? and i1.ebreceipt_id = ?", new Object[] { Connection.getInstance().getPartner().getPartnerID(), receipt.getId() }));
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for(Ticket ticket : tickets)
					addEntry(new AdmittanceTicketEntry(ticket), false);
			}
		});
	}

	/**
	 * Admits every entry shown; entries are removed once admitted.
	 */
	public void processAll() throws DatabaseException {
		for(AdmittanceListEntry entry : getEntries()) {
			// If process throws, the loop stops there: that entry and the older ones stay listed.
			entry.process();
			remove(entry);
		}
	}
}
