/*
 * Reprints tickets the user names by id. It asks for a comma-separated id list and parses it. A
 * RunnableDialog task then loads the matching tickets of the current partner and stops with a
 * message if any id is missing. It asks for confirmation when some tickets were printed before,
 * prints them all and then records the extra print on each ticket.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.SimpleInputDialog;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class ReprintAction extends GenericAction {

	public ReprintAction() {
		super("Reprint", "Reprint billetter", ImageLoader.loadImageIcon("dx", "print.png"));
	}

	public void actionPerformed(ActionEvent e) {
		SimpleInputDialog dialog = new SimpleInputDialog(GuiUtil.getMainFrame(), "Skriv ut billetter", "Oppgi billettid. Bruk komma for å fylle inn flere id'er");
		String strTicketID = dialog.getInput();
		// Null input ends the action without a message.
		if (strTicketID == null) return;
			
		// Splitter opp strenger
		final ArrayList<Integer> ids = new ArrayList<Integer>();
		// StringTokenizer skips empty tokens between adjacent commas. A blank token, as in "1,
		// ,2", trims to "" and fails parseInt, which stops the whole action.
		StringTokenizer tokenizer = new StringTokenizer(strTicketID, ",");
		while (tokenizer.hasMoreTokens()) {
			String ticketID = tokenizer.nextToken().trim();
			try {
				ids.add(Integer.parseInt(ticketID));
			} catch (NumberFormatException e1) {
				GuiUtil.showError(ticketID + " er ikke en gyldig id", "Ugyldig id");
				return;
			}
		}

		// Input made only of commas yields no ids and ends silently.
		if (ids.size() == 0) return;
		
		// Bygger opp SQL-statement i form av ( id, id, id )
		StringBuffer idList = new StringBuffer("(");
		for (int i=0; i<ids.size(); i++) {
			Integer id = ids.get(i);
			idList.append(id);
			if (i < ids.size() - 1) { 
				idList.append(",");
			}
		}
		idList.append(")");
		// The query keeps only tickets of the connected partner, bound to the ? parameter, whose
		// status is null and antall is above zero. Ids outside those conditions count as not
		// found.
		new RunnableDialog("Reprint", "Henter og skriver ut billetter", new RunnableTask() {
			public void run() {
				try {
					// Henter billettene
					List<TicketVar> tickets = DataObject.load(TicketVar.class, 
							"select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  ixpartner.billettreklame, ixshow_prices.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, ixshow_tickets.kasse_nr, ixshow_tickets.used_by, ixshow_tickets.leverandor_id from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id where ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.show_id = ixshow.frs_id and ixshow_tickets.price_id = ixshow_prices.price_id " +
							" and ixshow_tickets.ticket_id in " + idList + 
							" and ixshow_tickets.p_id = ? and ixshow_tickets.status is null and ixshow_tickets.antall > 0", 
							new Object[] { Connection.getInstance().getPartner().getPartnerID() });
					
					// Sjekker at alle billettene ble funnet
					if (tickets.size() != ids.size()) {
						// Finner ut hvilke som ble funnet
						for (int i=0; i<tickets.size(); i++) {
							// Each found ticket's id is removed from ids, leaving only the missing
							// ones. For example, ids [5,7,9] with tickets 5 and 9 found leaves
							// [7]. Nothing is printed in that case.
							TicketVar ticket = tickets.get(i);
							ids.remove(Integer.valueOf((int) ticket.getBillettID()));
						}
						
						// Viser melding
						StringBuffer notFound = new StringBuffer();
						for (int i=0; i<ids.size(); i++) {
							Integer id = ids.get(i);
							notFound.append(TextUtil.format(id, '0', 8));
							if (i < ids.size() - 1) 
								notFound.append(",");
						}
						GuiUtil.showError("Disse billettene ble ikke funnet: " + notFound.toString(), "Fant ikke billetter");
						return;
					}
					
					// Sjekker kopier
					ArrayList<TicketVar> reprinted = new ArrayList<TicketVar>();
					for (int i=0; i<tickets.size(); i++) {
						TicketVar ticket = tickets.get(i);
						// A times-printed count above zero marks a ticket as printed before.
						if (ticket.getTimesPrinted() > 0) {
							reprinted.add(ticket);
						}
					}
					
					if (reprinted.size() > 0) {
						StringBuffer strReprinted = new StringBuffer();
						for (int i=0; i<reprinted.size(); i++) {
							TicketVar ticket = reprinted.get(i);
							strReprinted.append(TextUtil.format(ticket.getBillettID(), '0', 8));
							if (i < reprinted.size() - 1)
								strReprinted.append(",");
						}
						
						// Any answer other than yes cancels printing of every ticket, not only the
						// earlier printed ones.
						if (JOptionPane.showConfirmDialog(GuiUtil.getMainFrame(), "Disse billettene er skrevet ut tidligere: " + strReprinted.toString() + ". Vil du fortsette å skrive ut?", "Fortsette?", 
								JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
							return;
						}
					}

					// Skriver billetten
					setMessage("Skriver ut");
					// All tickets go to the printer in one call before any counter changes. If
					// printing throws, no ticket is updated and the error is shown.
					PrinterManager.getInstance().getPrinter().print(tickets);
					
					// Oppdaterer antall utskrifter
					setMessage("Oppdaterer");
					for (int i=0; i<tickets.size(); i++) {
						TicketVar ticket = tickets.get(i);
						// Tickets are updated and saved one at a time; a failing save stops the
						// loop, and later tickets keep their old count.
						ticket.updateTimesPrinted();
						ticket.save();
					}
				} catch (Exception e1) {
					GuiUtil.showError(e1);
				}
			}
		}, true);	
	}

	
}
