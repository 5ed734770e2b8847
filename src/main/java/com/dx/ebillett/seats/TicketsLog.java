/*
 * Shows a modal log of one show's tickets in a TicketsLogTable, with toolbar actions to reprint,
 * annul and print the log. The reprint and annul actions listen to the table's selection and
 * model, so each selection or refresh re-checks whether they are enabled. Both confirm with the
 * user, do their work inside a RunnableDialog task and refresh the table afterwards. Printing the
 * log prints the table itself. Disposing the dialog releases the table.
 */
package com.dx.ebillett.seats;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Reference;
import com.dx.common.TextUtil;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.Ticket;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.models.TransactionManager;
import com.dx.ebillett.printer.Printer;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.ebillett.util.ActivityLog;
import com.dx.gui.DXToolbar;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.StripedScrollPane;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

@SuppressWarnings("serial")
public class TicketsLog extends JDialog {
	private Show show;
	private TicketsLogTable table;
	
	public TicketsLog(Show show) throws HeadlessException {
		super(GuiUtil.getMainFrame(),"Billettlog",true);
		this.show = show;
		// The table must exist before the actions are built, because their constructors register
		// listeners on its selection and table models.
		table = new TicketsLogTable(show);
		DXToolbar toolbar = new DXToolbar();
		toolbar.add(new ReprintAction());
		toolbar.add(new AnnullAction());
		toolbar.add(new PrintLogAction());
		
		Container con = getContentPane();
		con.setLayout(new BorderLayout());
		con.add(new StripedScrollPane(table));
		con.add(toolbar,BorderLayout.NORTH);
	}
	
	public void display() {
		setSize(700,500);
		GuiUtil.center(this);
		setVisible(true);
	}
	
	@Override
	public void dispose() {
		// Releases the table on every dispose, before the dialog itself is disposed.
		table.release();
		super.dispose();
	}
	
	/**
	 * Listening to model changes as well as selection means a table refresh after printing or
	 * annulling re-runs updateEnabled even when the selection stays the same.
	 */
	private class ReprintAction extends GenericAction implements ListSelectionListener, TableModelListener {
		public ReprintAction() {
			super("Reprint","Reprint billett",ImageLoader.loadImageIcon("dx", "print.png"));
			setEnabled(false);
			table.getSelectionModel().addListSelectionListener(this);
			table.getModel().addTableModelListener(this);
		}

		public void actionPerformed(ActionEvent e) {
			new RunnableDialog("Skriver ut", "Skriver ut billetter", new RunnableTask() {
				public void run() {
					try {
						List<TicketVar> sel = table.getSelectedTicketVars();
						boolean doPrint = true;
						
						// Finds the highest print count among the selection, e.g. counts 0, 2 and
						// 1 give 2, which is shown in the warning; any earlier print at all
						// triggers the question.
						int maxTimesPrinted = 0;
						for (int i = 0; i < sel.size(); i++) {
							TicketVar var = sel.get(i);
							maxTimesPrinted = Math.max(var.getTimesPrinted(), maxTimesPrinted);
						}
						
						if (maxTimesPrinted > 0) {
							doPrint = false;
							int result = JOptionPane.showConfirmDialog(getDialog(), String.format("En eller flere av billettene er skrevet ut tidligere (%d). Vil du skrive ut likevel?",maxTimesPrinted),"Tidligere skrevet ut",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
							if (result == JOptionPane.YES_OPTION) {
								doPrint = true;
							}
						}
						
						if (doPrint) {
							Printer p = PrinterManager.getInstance().getPrinter();
							// Each ticket is printed as a one-element list and then has its count
							// updated and saved, so an exception midway leaves earlier tickets
							// printed and recorded and later ones untouched.
							for (int i = 0; i < sel.size(); i++) {
								TicketVar var = sel.get(i);
								p.print(Arrays.asList(new TicketVar[]{var}));
								var.updateTimesPrinted();
								var.save();
							}
						}
					} catch (DatabaseException exc) {
						GuiUtil.showError(exc);
					} catch (Exception exc) {
						GuiUtil.showError(exc);
					}
					
					// Runs after the try, so the table is refreshed whether printing succeeded,
					// failed or was declined.
					table.refresh();
				}
			},true);
		}

		public void valueChanged(ListSelectionEvent e) {
			updateEnabled();
		}
		
		/**
		 * Enables the action only when at least one ticket is selected and none of them is
		 * annulled or used; an empty selection disables it.
		 */
		private void updateEnabled() {
			List<Ticket> sel = table.getSelectedTickets();
			setEnabled(sel.size() > 0);
			for (int i = 0; i < sel.size(); i++) {
				Ticket t = sel.get(i);
				if (t.isAnnulled() || t.isUsed()) {
					setEnabled(false);	
				}
			}
		}

		public void tableChanged(TableModelEvent e) {
			updateEnabled();
		}
	}
	
	private class AnnullAction extends GenericAction implements ListSelectionListener, TableModelListener {
		public AnnullAction() {
			super("Annuller","Annuller billett",ImageLoader.loadImageIcon("dx", "undo.png"));
			setEnabled(false);
			table.getSelectionModel().addListSelectionListener(this);
			table.getModel().addTableModelListener(this);
		}

		public void actionPerformed(ActionEvent e) {
			// The confirmation runs on the event thread before any task starts; any answer other
			// than Yes returns without doing anything.
			int result = JOptionPane.showConfirmDialog(TicketsLog.this, "Vil du virkelig annullere disse billettene?", "Annullere?", JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
			if (result == JOptionPane.YES_OPTION) {
				// Kjør dette i egen tråd
				new RunnableDialog("Annullerer","Annullerer billetter", new RunnableTask() {
					public void run() {
						try {
							List<TicketVar> tvars = table.getSelectedTicketVars();
							ArrayList<Long> ids = new ArrayList<Long>();
							for (int i = 0; i < tvars.size(); i++) {
								TicketVar var = tvars.get(i);
								ids.add(var.getBillettID());
							}
							
							Reference<Boolean> succeeded = new Reference<Boolean>(true);
							// Failed ids are removed from the request list before logging, e.g.
							// requesting 1, 2 and 3 with 2 failing shows an error naming 2 and
							// logs 1 and 3 as annulled.
							List<Long> failed = TransactionManager.getInstance().returnTickets(ids, true, succeeded, null);
							if (failed != null && failed.size() > 0) {
								ids.removeAll(failed);
								MainFrame.showError("Disse billettene ble ikke annulert: " + TextUtil.list(failed), "Feil under annulering");
								ActivityLog.getInstance().add("Annullerte billettene " + TextUtil.list(ids));
							} else if (succeeded.ref) {
								ActivityLog.getInstance().add("Annullerte billettene " + TextUtil.list(ids));
								MainFrame.showInfo("<html><body>TA VARE p\u00e5 annullerte billetter og legg de sammen med oppgj\u00f8ret.<br>Disse telles opp og kontrolleres mot kontantoppgj\u00f8ret.</body></html>", "Billett annulert");
							}
						} catch (DatabaseException exc) {
							GuiUtil.showError(exc);
						} catch (Exception exc) {
							GuiUtil.showError(exc);
						}
						table.refresh();
					}
				},true);
			}
		}

		public void valueChanged(ListSelectionEvent e) {
			updateEnabled();
		}
		
		private void updateEnabled() {
			List<Ticket> sel = table.getSelectedTickets();
			setEnabled(sel.size() > 0);
			for (int i = 0; i < sel.size(); i++) {
				Ticket t = sel.get(i);
				if (t.isAnnulled() || t.isUsed()) {
					setEnabled(false);
				}
			}
		}

		public void tableChanged(TableModelEvent e) {
			updateEnabled();
		}
	}
	
	private class PrintLogAction extends GenericAction {
		private final PrinterJob printerJob;
		
		private PrintLogAction() {
			super("Skriv ut","Skriv ut billettlog",ImageLoader.loadImageIcon("icons", "printer.png"));
			printerJob = PrinterJob.getPrinterJob();
		}

		public void actionPerformed(ActionEvent e) {
			try {
				// Fits columns to the page width, with the page number in the header and fixed
				// text in the footer, and shows the print dialog; interactive is false, so no
				// progress dialog appears while printing.
				table.print(JTable.PrintMode.FIT_WIDTH,new MessageFormat("Side {0}"),new MessageFormat("Dialog eXe"),true,null,false);
			} catch (PrinterException exc) {
				GuiUtil.showError(exc);
			}
		}
	}
}
