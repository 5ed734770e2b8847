/*
 * Cancels sold tickets by number. A new thread asks for the numbers, parses them with
 * parseTicketNumbers and has TransactionManager return the tickets. It then logs and reports the
 * result and reloads the affected shows in InternalModel and, if it has been created, in SalModel.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.common.Reference;
import com.dx.common.SimpleInputDialog;
import com.dx.common.TextUtil;
import com.dx.db.DatabaseException;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.TransactionManager;
import com.dx.ebillett.seats.gui.SalModel;
import com.dx.ebillett.util.ActivityLog;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ReturnTicketAction extends GenericAction {

	public ReturnTicketAction() {
		super("Annuler", "Annuler salg", ImageLoader.loadImageIcon("dx", "undo.png"), "control A", false);
		setCanBeOveridden(true);
	}
	
	public void actionPerformed(ActionEvent e) {
		// The dialog and the database work run on a new thread, so actionPerformed returns at
		// once.
		new Thread(new Runnable() {
			public void run() {
				final SimpleInputDialog inputDialog = new SimpleInputDialog(MainFrame.getMainFrame(), "Annuler salg", "Skriv inn billettnummer", true);
				String input = inputDialog.getInput();
				
				try {
					if (input != null && input.length() > 0) {
						List<Long> ticketNumbers = parseTicketNumbers(input);
						LoadingPage.getInstance().showLoading("Annulerer kjøp");
						Reference<Boolean> returned = new Reference<Boolean>(false);
						ArrayList<Show> shows = new ArrayList<Show>();
						List notRemoved = TransactionManager.getInstance().returnTickets(ticketNumbers, returned, shows);
						if (notRemoved != null && notRemoved.size() > 0) {
							// Failed tickets are dropped from the list so the activity log names
							// only the tickets that were cancelled.
							ticketNumbers.removeAll(notRemoved);
							MainFrame.showError("Disse billettene ble ikke annulert: " + TextUtil.list(notRemoved), "Feil under annulering", new Throwable());
							ActivityLog.getInstance().add("Annullerte billettene " + TextUtil.list(ticketNumbers));
						} else if (returned.ref) {
							ActivityLog.getInstance().add("Annullerte billettene " + TextUtil.list(ticketNumbers));
							MainFrame.showInfo("<html><body>TA VARE på annullerte billetter og legg de sammen med oppgjøret.<br>Disse telles opp og kontrolleres mot kontantoppgjøret.</body></html>", "Billett annulert");
						}
						// Shows are reloaded whether or not anything was returned, using the list
						// that returnTickets filled.
						InternalModel.getInstance().reloadShows(shows);
						if (SalModel.isInitialized()) SalModel.getInstance().reload(shows);
					}
				} catch (DatabaseException e1) {
					MainFrame.showError(e1.getMessage(), "Feil under annulasjon", e1);
				} catch (NumberFormatException e1) {
					MainFrame.showError("\"" + input + "\" er ikke gyldig billetnummer", "Ugyldig billettnummer", new Throwable());
				} finally {
					// Runs also for empty or cancelled input, when no loading page was shown.
					LoadingPage.getInstance().dispose();
				}
			}
		}).start();	
	}

	/**
	 * Splits on commas; a token containing a dash is an inclusive range, so "127 - 129" adds 127,
	 * 128 and 129. A token like "-5" has an empty start and throws NumberFormatException, as does
	 * a range whose end is below its start.
	 */
	private static List<Long> parseTicketNumbers(String text) throws NumberFormatException {
		StringTokenizer tokenizer = new StringTokenizer(text, ",");
		String[] tokens = new String[tokenizer.countTokens()];
		
		int i = 0;
		while (tokenizer.hasMoreTokens())
			tokens[i++] = tokenizer.nextToken().trim();
		
		ArrayList<Long> list = new ArrayList<Long>();
	
		for (i=0; i<tokens.length; i++) {
			String token = tokens[i];
			int index = token.indexOf("-");
			if (index >= 0) {
				String sFrom = token.substring(0, index).trim();
				String sTo = token.substring(index + 1).trim();
				long start = Long.valueOf(sFrom);
				long end = Long.valueOf(sTo);
				
				if (end < start) 
					throw new NumberFormatException(token + ": slutt større enn start");
					
				for (long l=start; l<=end; l++) {
					list.add(l);
				}
			} else {
				list.add(Long.valueOf(token));
			}
		}
		
		return list;
	}
	
	public static void main(String[] args) {
		// Prints 123, 124, 127, 128, 129 and 132, one per line.
		List ticketNumbers = ReturnTicketAction.parseTicketNumbers("123, 124, 127  - 129, 132");
		for (int i=0; i < ticketNumbers.size(); i++) {
			Long ticketNumber = (Long) ticketNumbers.get(i);
			System.out.println(ticketNumber);
		}
	}
}
