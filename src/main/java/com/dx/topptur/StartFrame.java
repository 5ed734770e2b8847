/*
 * Scanner-driven frame that prints Klippekort for the selected show. Scanned codes are queued in a
 * Pump, which delivers lists to handle(); there they are looked up as tickets, checked for
 * reprint, added to the preview, counted and printed on this frame's LPPrinter. A usage counter,
 * loaded in the background and merged with later database callbacks, drives the preview's
 * delivered count. display() proceeds only when this frame gets the single scanner-listener slot,
 * and frameClosing() frees that slot, closes the printer and releases the frame from
 * DatabaseWatcher.
 */
package com.dx.topptur;

import com.dx.common.GuiUtil;
import com.dx.common.Pump;
import com.dx.common.PumpListener;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.printer.LPPrinter;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.ebillett.scanner.WedgeScannerListener;
import com.dx.gui.SplitLayout;

import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class StartFrame extends DXInternalFrame implements WedgeScannerListener, PumpListener<String>, DataObjectContainer {

	private Pump<String> pump = new Pump<String>();
	private LPPrinter printer = new LPPrinter();
	private StartFrameSearchPanel searchPanel;
	private StartPreviewPanel previewPanel = new StartPreviewPanel();
	private UsageCounter usageCounter = new UsageCounter();
	
	public StartFrame() {
		super("Start");
		// Once started and listened to, the pump delivers codes passed to scan() to handle() as
		// lists.
		pump.startRunning();
		pump.addListener(this);
		Container content = getContentPane();
		// The split is even: the search panel goes on the left and the preview on the right.
		content.setLayout(new SplitLayout(true,0.5f));
		searchPanel = new StartFrameSearchPanel(this);
		content.add(searchPanel,"LEFT");
		content.add(previewPanel,"RIGHT");
		// Counters load off the event thread. usageCounter holds an empty counter until this
		// completes, and keeps it when the load fails. If no rows are found for the show, an
		// empty counter is used.
		new Thread(new Runnable() {
			public void run() {
				try {
					// One row per show: the sold count, and the summed quantity of tickets marked
					// used with no status, which coalesce turns into 0 when there are none. This
					// frame is passed as the container and is released from DatabaseWatcher on
					// closing.
					List<UsageCounter> counters = DataObject.load(UsageCounter.class,StartFrame.this, "select ixshow_sale.solgt_antall as solgt, coalesce(sum(ixshow_tickets.antall),0) as brukt from ixshow_sale left join ixshow_tickets on ixshow_sale.ixshow_id = ixshow_tickets.show_id and ixshow_tickets.used and ixshow_tickets.status is null where ixshow_sale.ixshow_id = ? group by ixshow_sale.ixshow_id", new Object[] {
							TopTourShowManager.getInstance().getShow().getShowID()
					});
					if (counters.size() > 0)
						usageCounter = counters.get(0);
					else
						usageCounter = new UsageCounter();
					previewPanel.updateCounters(usageCounter);
				} catch (DatabaseException e) {
					GuiUtil.showError(e);
				}
			}
		}).start();
	}
	
	/**
	 * Only queues the code, so the scanner call returns at once.
	 */
	public void scan(String id) {
		pump.append(id);
	}
	
	public void display(int width, int height, boolean fitToDesktop) {
		// A false result means another scanner window holds the slot, so nothing is shown. The
		// layout file path is relative to the working directory.
		if (ScannerProxy.getInstance().addListener(this)) {
			printer.setLayoutFile(new File("topptur.lay"));
			try {
				super.display(width,height,fitToDesktop);
			} catch (Exception e) {
				dispose();
				GuiUtil.showError(e);
			}
		} else
			GuiUtil.showError("Bare et scanner-vindu kan være åpent","Annet scanner-vindu åpent");
	}
	
	/**
	 * Undoes display(): it frees the scanner slot, closes this printer and stops database watching
	 * for this frame.
	 */
	public void frameClosing() {
		ScannerProxy.getInstance().removeListener();
		printer.close();
		DatabaseWatcher.getInstance().release(this);
	}
	
	/**
	 * Bumps the in-memory counter and the label at once, without waiting for a database callback.
	 */
	public void incrementCounter() {
		usageCounter.increment();
		previewPanel.updateCounters(usageCounter);
	}
	
	public void handle(List<String> data) {
		System.out.printf("printing %d tickets\n",data.size());
		ArrayList<Long> ticketIDs = new ArrayList<Long>();
		ArrayList<Long> rowIDs = new ArrayList<Long>();
		for (int i=0;i<data.size();i++) {
			String barcode = data.get(i);
			// The row ID is the barcode minus its last character; for example, 1234567 gives
			// ticket ID 1234567 and row ID 123456, and the query tries both.
			String id = barcode.substring(0, barcode.length() - 1);
			try {
				// The ticket ID is added before the row ID is parsed, so a one-digit barcode keeps
				// its ticket ID while its empty row ID fails and is reported.
				ticketIDs.add(Long.parseLong(barcode));
				rowIDs.add(Long.parseLong(id));
			} catch (NumberFormatException e) {
				// ikke en lang verdi -- prøvd med alfanumerisk id?
				GuiUtil.showError(e);
			}
		}
		// Builds comma lists such as "11,22" from parsed longs, which are spliced into the two IN
		// clauses.
		StringBuffer bufferWhere = new StringBuffer();
		for (int i=0;i<ticketIDs.size();i++) {
			Long ticketID = ticketIDs.get(i);
			bufferWhere.append(ticketID);
			if (i < ticketIDs.size()-1)
				bufferWhere.append(",");
		}
		StringBuffer idWhere = new StringBuffer();
		for (int i=0;i<rowIDs.size();i++) {
			Long rowID = rowIDs.get(i);
			idWhere.append(rowID);
			if (i < rowIDs.size()-1)
				idWhere.append(",");
		}
		// Matches the current partner's tickets for the selected show whose ticket_id is a scanned
		// code or whose row id is a scanned code without its last digit.
		String sql = String.format("%s and ixshow_tickets.p_id = ? and ixshow_tickets.show_id = ? and (ticket_id in (%s) or ixshow_tickets.id in (%s))","select person.id, person.fornavn, person.etternavn, person.adresse1, person.adresse2, person.postnr, person.fodselsdato, ixshow.dato, ixshow_tickets.id as ixshow_ticket_id, ixshow_tickets.ticket_id, ixshow_tickets.used from ixshow_tickets, ixshow, person where ixshow_tickets.person_id = person.id and ixshow_tickets.show_id = ixshow.frs_id",bufferWhere.toString(),idWhere.toString());
		try {
			List<RegistrationTicket> tickets = DataObject.load(RegistrationTicket.class,sql,new Object[] {
					Connection.getInstance().getPartner().getPartnerID(),
					TopTourShowManager.getInstance().getSelectedShow().getShowID()
			});
			ArrayList<Klippekort> klippekorts = new ArrayList<Klippekort>();
			for (int i=0;i<tickets.size();i++) {
				final RegistrationTicket ticket = tickets.get(i);
				// Unused tickets print without asking; used ones print only after the user
				// confirms a reprint. Only first-time prints raise the counter, but use() is
				// called in both cases.
				if (!ticket.isUsed() || JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), String.format("Klippekort for %s er allerede skrevet ut. Vil du skrive ut en gang til?",ticket.getName()), "Reprint", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					// The preview table is changed on the event thread.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							previewPanel.add(ticket);
						}
					});
					klippekorts.add(new Klippekort(ticket));
					if (!ticket.isUsed())
						incrementCounter();
					ticket.use();
				}
			}
			// When nothing is printable, whether nothing was found or every reprint was declined,
			// the error lists the scanned ticket IDs.
			if (klippekorts.size() > 0)
				printKlippekort(klippekorts);
			else
				GuiUtil.showError(String.format("Fant ikke disse billettene: %s", bufferWhere.toString()),"Fant ikke billetter");
		} catch (DatabaseException e) {
			GuiUtil.showError(e);
		} catch (Exception e) {
			GuiUtil.showError(e);
		}
	}
	
	/**
	 * Prints a ticket list on a background thread using the same count-then-use rule as handle(),
	 * but with no reprint prompt and no preview entry.
	 */
	public void print(final ArrayList<RegistrationTicket> tickets) {
		new Thread(new Runnable() {
			public void run() {
				try {
					ArrayList<Klippekort> klippekorts = new ArrayList<Klippekort>();
					for (int i=0;i<tickets.size();i++) {
						RegistrationTicket ticket = tickets.get(i);
						if (!ticket.isUsed())
							incrementCounter();
						ticket.use();
						klippekorts.add(new Klippekort(ticket));
					}
					printKlippekort(klippekorts);
				} catch (Exception e) {
					GuiUtil.showError(e);
				}
			}
		}).start();
	}

	/**
	 * The sale window's printers use the same serial port, which only one open printer can hold:
	 * they are closed before the print and this frame's printer after it, so each opens the port
	 * again when it next prints.
	 */
	private void printKlippekort(List<Klippekort> klippekorts) throws Exception {
		PrinterManager.getInstance().getPrinter().close();
		TopTourShoppingBasket.getInstance().getPrinter().close();
		try {
			printer.print(klippekorts);
		} finally {
			printer.close();
		}
	}

	/**
	 * Removals leave the counter unchanged.
	 */
	public void objectsRemoved(List<DataObject> objects) {
	}

	public void objectsAdded(List<DataObject> objects) {
		// Only the first object is read, as a UsageCounter, and it is merged through update() into
		// the existing counter, so incrementCounter keeps working on the same instance.
		UsageCounter counter = (UsageCounter)objects.get(0);
		usageCounter.update(counter);
		previewPanel.updateCounters(usageCounter);
	}

	public void objectsChanged(List<DataObject> objects) {
		UsageCounter counter = (UsageCounter)objects.get(0);
		usageCounter.update(counter);
		previewPanel.updateCounters(usageCounter);
	}
}
