/*
 * A Swing action that registers admission for tickets to the shows selected in a ShowContainer. It
 * is enabled only when the connection grants level 3 and a show is selected, and it rechecks this
 * on connect and on each finished selection change. When triggered, a dialog returns a ticket ID,
 * a card number or a reference number. A ticket ID marks one ticket used directly. The other two
 * load matching receipts for the connected partner and the selected shows, then open a
 * SoldTicketsDialog whose DoitAction marks the chosen tickets used. Each database lookup runs on a
 * new thread, with the loading page shown while it runs and disposed afterwards.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.SoldTicketAction;
import com.dx.ebillett.SoldTicketsDialog;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.connection.SecureObject;
import com.dx.ebillett.models.Ebreceipt;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.TicketVar;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SlippInnAction extends GenericAction implements SecureObject, ConnectionListener, ListSelectionListener {
   /**
    * Null until setShowContainer is called; updateEnabled checks for null, so the action stays
    * disabled until then.
    */
   private ShowContainer showContainer;

	public SlippInnAction() {
		super("Slipp inn", "Slipp inn", ImageLoader.loadImageIcon("dx", "slippinn.png"), "control I");
		Connection.getInstance().addConnectionListener(this);
		// showContainer is still null here, so the action always starts disabled.
		updateEnabled();
	}
	
	public void setShowContainer(ShowContainer showContainer) {
		this.showContainer = showContainer;
		// actionPerformed uses the container without a null check, so this must be called before
		// the action can fire.
		showContainer.addListSelectionListener(this);
	}
	
	public void actionPerformed(ActionEvent e) {
		Show selectedShow = showContainer.getSelectedShow();
		// Only the lead selected show is checked here, but every update below uses all selected
		// shows.
		if(selectedShow != null) {
			SlippInnDialog dialog = new SlippInnDialog();
			if(dialog.display()) {
				String input = dialog.getBillettID();
				// The dialog's answers are tried in order: ticket ID first, then card number, and
				// the reference number only when neither is set.
				if(input != null) {
					try {
						// Parsed as decimal; input such as "12a" throws NumberFormatException and
						// is reported as an invalid ticket ID.
						long id = Long.valueOf(input).longValue();
						SlippInnAction.updateSluppetInn(id, showContainer.getSelectedShows());
					} catch(NumberFormatException ex) {
						MainFrame.showError(input + " er ikke en gyldig billett ID", "Ugyldig billett ID", ex);
					}
				} else if(dialog.getKredittKort() != null) {
					input = dialog.getKredittKort();
					updateByCreditCard(showContainer.getSelectedShows(), input);
				} else {
					input = dialog.getRefNr();
					updateByRefNr(showContainer.getSelectedShows(), input);
				}
			}
		} else {
			MainFrame.showError("Ingen forestilling valgt", "Ingen forestilling");
		}
	}
	
	public static void updateByRefNr(final List<Show> shows, final String input) {
		// Runs off the event thread so the database query does not freeze the GUI; the finally
		// block disposes the loading page on every path.
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					// Filters on t_status 23, the connected partner, the selected shows' IDs and
					// an id parsed as base 16, so "1A" looks up receipt 26. Invalid hex is caught
					// below as NumberFormatException.
					LoadingPage.getInstance().showLoading("Henter billetter");
					// Referansenummeret er kvitterings-ID i heksadesimal
					List<Ebreceipt> receipts = DataObject.load(Ebreceipt.class, "select * from ebreceipt where ebreceipt.t_status = 23 and ebreceipt.partner_id = ? "+ createShowIDReceiptConstraint(shows) + " and id = ?",
                  new Object[]{new Long(Connection.getInstance().getPartner().getPartnerID()), Long.valueOf(input, 16)});
					
					// A null or empty result gives an info message; otherwise the user chooses
					// tickets from the receipts, and DoitAction marks them used.
					if (receipts != null && receipts.size() > 0) {
						new SoldTicketsDialog(new DoitAction(), receipts);
					} else {
						MainFrame.showInfo("Ingen billetter funnet til valgte forestillinger", "Ingen billetter");
					}
				} catch(DatabaseException ex) {
					MainFrame.showError(ex.getMessage(), "Feil under oppdatering", ex);
				} catch(NumberFormatException ex) {
					MainFrame.showError(input + " er ikke et gyldig referansenummer", "Ugyldig referansenummer", ex);
				} finally {
					LoadingPage.getInstance().dispose();
				}				
			}
		});
		t.start();
	}
	
	public static void updateByCreditCard(final List<Show> shows, final String card) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					LoadingPage.getInstance().showLoading("Henter billetter");
					// The card matches as a suffix through LIKE '%' + card, so entering "1234"
					// finds every receipt whose c_no ends in 1234; several receipts can match.
					List<Ebreceipt> receipts = DataObject.load(Ebreceipt.class, "select * from ebreceipt where ebreceipt.t_status = 23 and ebreceipt.partner_id = ? "+ createShowIDReceiptConstraint(shows) + " and c_no like ?",
                   new Object[]{new Long(Connection.getInstance().getPartner().getPartnerID()), "%" + card});
					
					if (receipts != null && receipts.size() > 0) {
						new SoldTicketsDialog(new DoitAction(), receipts);
					} else {
						MainFrame.showInfo("Ingen billetter funnet til valgte forestillinger", "Ingen billetter");
					}
				} catch(DatabaseException ex) {
					MainFrame.showError(ex.getMessage(), "Feil under oppdatering", ex);
				} finally {
					LoadingPage.getInstance().dispose();
				}				
			}
		});
		t.start();
	}

	private static String createShowIDConstraint(List<Show> shows) {
		// Builds an IN clause from the show IDs; shows 5 and 7 give " and ixshow_tickets.show_id
		// in (5,7)". It is used in the ticket queries.
		StringBuffer constraint = new StringBuffer(" and ixshow_tickets.show_id in (");
		for(int i=0; i < shows.size(); i++) {
			constraint.append(shows.get(i).getShowID());
			if(i < shows.size()-1) {
				constraint.append(",");
			}
		}
		constraint.append(")");
		return constraint.toString();
	}

	private static String createShowIDReceiptConstraint(List<Show> shows) {
		// Same list as createShowIDConstraint, but on ebreceipt.frs_id for the receipt queries.
		StringBuffer constraint = new StringBuffer(" and ebreceipt.frs_id in (");
		for(int i=0; i < shows.size(); i++) {
			constraint.append(shows.get(i).getShowID());
			if(i < shows.size()-1) {
				constraint.append(",");
			}
		}
		constraint.append(")");
		return constraint.toString();
	}
	
	/**
	 * Looks the ticket up first by its ticket_id column and then by its row id, in both cases only
	 * among the selected shows, and marks it used unless it is already used or annulled.
	 */
	public static void updateSluppetInn(final long id, final List<Show> shows) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				// Shown before the try so that the finally block also disposes it after the early
				// returns below.
				LoadingPage.getInstance().showLoading("Oppdaterer database");
				
				TicketVar ticket = null;
				try {
					// The first query matches the given number against ixshow_tickets.ticket_id.
					List<TicketVar> list = DataObject.load(TicketVar.class, 
							"select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, " +
							"ixshow.ferdig_kl, ixshow.dato,  ixpartner.billettreklame, ixshow_prices.price, ixshow_tickets.date_time_sold, " +
							"ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, " +
							"ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, " +
							"ebreceipt.dato as edato, ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, " +
							"ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, " +
							"ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name, " +
							"Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats," +
							" ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, " +
							"ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, ixshow_tickets.kasse_nr, ixshow_tickets.used_by, ixshow_tickets.leverandor_id " +
							"from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, " +
							"ixshow_prices, ixpartner, " +
							"(((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) " +
							"left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id " +
							"where ixshow_tickets.p_id = ixpartner.partner_id " +
							"and ixshow_tickets.show_id = ixshow.frs_id " +
							"and ixshow_tickets.price_id = ixshow_prices.price_id  " +
   						"and ixshow_tickets.ticket_id = ? " + createShowIDConstraint(shows),
   						new Object[]{new Long(id)});
				
					// With no ticket_id match, the same columns are queried again against the
					// ixshow_tickets.id row key.
					if(list.size() == 0) {
						// LETER ETTER BILLETT MED ID
						list = DataObject.load(TicketVar.class, 
								"select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, " +
								"ixshow.ferdig_kl, ixshow.dato,  ixpartner.billettreklame, ixshow_prices.price, ixshow_tickets.date_time_sold, " +
								"ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, " +
								"ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, " +
								"ebreceipt.dato as edato, ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, " +
								"ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, " +
								"ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name, " +
								"Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats," +
								" ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, " +
								"ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, ixshow_tickets.kasse_nr, ixshow_tickets.used_by, ixshow_tickets.leverandor_id " +
								"from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, " +
								"ixshow_prices, ixpartner, " +
								"(((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) " +
								"left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id " +
								"where ixshow_tickets.p_id = ixpartner.partner_id " +
								"and ixshow_tickets.show_id = ixshow.frs_id " +
								"and ixshow_tickets.price_id = ixshow_prices.price_id  " +
      						"and ixshow_tickets.id = ? " + createShowIDConstraint(shows),
      						new Object[]{new Long(id)});
						
						if(list.size() == 0) {
							// The message joins all selected show titles with "eller", and the
							// thread ends without updating anything.
							MainFrame.showError("Ingen billetter til " + createShowText(shows) + " med ID " + TextUtil.format(id, '0', 8) + " funnet", "Ingen billetter");
							return;
						}
					}
					
					// When several rows match, only the first is registered.
					ticket = list.get(0);
					
					// An already used ticket is reported before the annulled check. The message
					// includes the time of use when getUsedDateTime is not null.
					if(ticket.isUsed()) {
						MainFrame.showError("Billett " + TextUtil.format(id,'0', 8) + (ticket.getUsedDateTime() == null ? " er allerede registrert" : " ble registrert brukt " + TextUtil.format(ticket.getUsedDateTime())), "Billett registrert");	
						return;
					} else if(ticket.getStatus().equals("A")) {
						MainFrame.showError("Billett " + TextUtil.format(id,'0', 8) + " er annulert", "Billett annulert");
						return;
					}
					
					// OPPDATER
					ticket.setUsed(true);
					// Persists the used flag; a DatabaseException from here is shown by the catch
					// below.
					ticket.save();
					
					MainFrame.showInfo("Billett " + TextUtil.format(id, '0', 8) + " registrert","Sluppet inn");
				} catch(DatabaseException ex) {
					MainFrame.showError(ex.getMessage(), "Feil under oppdatering", ex);
				} finally {					
					LoadingPage.getInstance().dispose();
				}
			}
		});
		t.start();
	}
	
	private static String createShowText(List<Show> shows) {
		// Titles "A" and "B" give "A eller B"; a single show gives its title alone.
		StringBuffer buffer = new StringBuffer();
		for(int i = 0; i < shows.size(); i++) {
			Show show = shows.get(i);
			buffer.append(show.getTittel());
			if(i < shows.size() - 1) {
				buffer.append(" eller ");
			}
		}
		return buffer.toString();
	}
	
	// SECURE OBJECT
	public int getAuthorizationLevel() {
		// Connection.isAuthorized compares against this level in updateEnabled.
		return 3;
	}

	// CONNECTION LISTENER
	public void connect() throws Exception {
		// The state is rechecked on connect; disconnect changes nothing, so the enabled state
		// stays until the next connect or selection change.
		updateEnabled();
	}
	public void disconnect() {}

	// DESCRIPTION
	public String getDescription() {
		return "Slipp inn";
	}
	
	// LIST LISTENER
	public void valueChanged(ListSelectionEvent e) {
		// Events fired while a selection is still being dragged are skipped; only the final state
		// updates the enabled flag.
		if(!e.getValueIsAdjusting()) {
			updateEnabled();
		}
	}
	
	private void updateEnabled() {
		// All three conditions are needed: authorization, a container, and a selected show.
		setEnabled(Connection.isAuthorized(this) && showContainer != null && showContainer.getSelectedShow() != null);
	}
	
	/**
	 * Handed to SoldTicketsDialog for the receipt lookups, to register admission for the tickets
	 * the user chooses.
	 */
	private static class DoitAction extends SoldTicketAction {
		protected DoitAction() {
			super("Slipp inn");
		}
		
		public void doIt(List<TicketVar> tickets) throws Exception {
			// Tickets are saved one at a time; an exception stops the loop, leaves the tickets
			// already saved as saved, and passes on to the caller.
			for(int i=0; i < tickets.size(); i++) {
				TicketVar ticket = tickets.get(i);
				ticket.setUsed(true);
				ticket.save();
			}
		}
	}
}
