/*
 * Represents one scanned value in the admittance list and checks it against the ticket database on
 * a background thread. The string constructor sorts the input into a card number, a hexadecimal
 * receipt reference, a mail address or a decimal ticket number. It stores the result in one of
 * four fields and starts a thread whose run method acts on whichever field is non-null. Ticket
 * lookups mark a valid ticket as used and save it, while receipt lookups hand matching receipts to
 * the owning AdmittanceList. Every outcome goes through update, which sets the text colour and
 * icon; ticket lookups also set an info code on Admittance, and most outcomes play a success or
 * fail sound.
 */
package com.dx.ebillett.admittance;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Ebreceipt;
import com.dx.ebillett.models.Ticket;

import java.awt.Color;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.SwingUtilities;

public class AdmittanceTicketEntry extends AdmittanceListEntry implements Runnable {
	/**
	 * Text colour returned by getForeground; update switches it between white for accepted and red
	 * for rejected.
	 */
	private Color color = Color.white;
	private Long ticketID;
	private String cno;
	private Long reference;
	private String mailadr;
	/**
	 * Short date and short time in the default locale, used in the used-by and annulled-by
	 * details.
	 */
	private DateFormat dateTimeFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
	private AdmittanceList admittanceList;
	private Ticket ticket;
	/**
	 * Raw scanned text, kept so handleReference can test for a leading 'E' after the hex parse has
	 * turned the value into a number.
	 */
	private String origValue;
	
	/**
	 * Builds an entry from an already loaded ticket with no database access and no thread;
	 * admittanceList stays null. A used ticket is reported as used even if it is also annulled.
	 */
	public AdmittanceTicketEntry(Ticket ticket) {
		super("Billett...", "", null);		
		if(ticket.isUsed())
			update(false, String.format("%d er brukt", ticket.getBID()), String.format("%s av %s", dateTimeFormat.format(ticket.getUsedDateTime()), AdmittanceUserCache.getInstance().getUser(ticket.getUsedBy())));
		else if(ticket.isAnnulled())
			update(false, String.format("%d er annullert", ticket.getBID()), String.format("%s av %s", dateTimeFormat.format(ticket.getAnnuledDateTime()), ticket.getAnnulledBy()));
		else
			update(true, ticket.getShow(), ticket.getKategori());
		this.ticket = ticket;
	}

	public AdmittanceTicketEntry(AdmittanceList admittanceList, String value) {
		super("Verifiserer", "", null);		
		this.admittanceList = admittanceList;
		this.origValue = value;
		try {
			// The order of tests decides the kind. Any 4- or 16-character value is a card number,
			// even one with hex letters. Otherwise any letter a–f means a hex reference, e.g.
			// "E1F" becomes 3615; then '@' means mail, and anything else must be decimal.
			if(value.length() == 4 || value.length() == 16) {
				cno = value;
			} else if(TextUtil.containsAny(value, "abcdefABCDEF")) {
				reference = Long.valueOf(value, 16);
			} else if(value.contains("@")) {
				mailadr = value;
			} else {
				this.ticketID = Long.parseLong(value);		
			}
			// The thread starts only after parsing succeeded; a NumberFormatException skips it,
			// and the entry stays red with the invalid-id text.
			new Thread(this).start();
		} catch(NumberFormatException ex) {
			update(false, String.format("%s er ikke gyldig billettid", value), "");
		}
	}
	
	/**
	 * When ok is true this picks white text and the 22.png icon, otherwise red text and 21.png;
	 * the icon is scaled to 20 by 20 before it is passed with the text to the inherited update.
	 */
	public void update(boolean ok, String text, String details) {
		color = ok ? Color.white : Color.red;
		update(text, details, ok ? GuiUtil.resize(ImageLoader.loadImageIcon("icons", "16x16/2/22.png"), 20, 20) : GuiUtil.resize(ImageLoader.loadImageIcon("icons", "16x16/2/21.png"), 20, 20));
	}

	@Override
	public Color getForeground() {
		return color;
	}

	@Override
	public int getDuration() {
		return 5;
	}

	private void handleTicketID() throws DatabaseException {
		// The first lookup matches the scanned number against ticket_id for the connected partner.
		// It only considers rows with antall above zero and shows allowed by
		// SelectAllowShowsDialog's constraint.
		List<Ticket> tickets = DataObject.load(Ticket.class, "select ixshow.sal as sal, ixshow.tittel as tittel, ixshow.heading as partner, Sete.number as sete, Sete.id as seat_id, Sete.description as sdesc, i1.status, ixshow.salversjon_id, Seatgroup.name as gruppe, if(dxweb_user_1.id is null, ixusers.username, concat(dxweb_user_1.firstname, ' ', dxweb_user_1.lastname)) as user, " +
				"if(dxweb_user_2.id is null, ixusers2.username, concat(dxweb_user_2.firstname, ' ', dxweb_user_2.lastname)) as annulled_by, " +
				"i1.date_time_sold as solgt, ixshow.dato as dato, reservasjon.res_nr, ixshow.kl as kl, ebreceipt.id as ebreceiptid, i1.antall as antall, ixshow_prices.text as kategori, i1.times_printed as times_printed, i1.price, i1.id, i1.ticket_id as bid, i1.c_no as cc, ebreceipt.mailadr as epost, i1.used as used, i1.used_date_time as used_date_time, i2.date_time_sold as annulled_date_time, i1.used_by as used_by, i1.person_id from " +
				"(((((((ixshow_tickets i1 left join ebreceipt on i1.ebreceipt_id = ebreceipt.id) left join ixusers on i1.user_id = ixusers.user_id) " +
				"left join Sete on i1.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join ixshow_tickets i2 on i1.ref_id = i2.id) left join ixusers as ixusers2 on i2.user_id = ixusers2.user_id) " +
				"left join reservasjon_detaljer on i1.reservasjon_detail_id = reservasjon_detaljer.id) left join reservasjon on reservasjon_detaljer.reservasjon_id = reservasjon.id " +
				"left join dxweb.user dxweb_user_1 on i1.user_id = dxweb_user_1.id left join dxweb.user dxweb_user_2 on i2.user_id = dxweb_user_2.id, ixshow, ixshow_prices where " +
				"i1.show_id = ixshow.frs_id and i1.price_id = ixshow_prices.price_id and i1.antall > 0 and i1.p_id = ? and i1.ticket_id = ? " + SelectAllowShowsDialog.getInstance().createShowConstraint(), new Object[] { Connection.getInstance().getPartner().getPartnerID(), ticketID });
		// If nothing matched, the last digit is dropped and the rest is matched against the row
		// id, so scanning 12345 first tries ticket_id 12345 and then id 1234.
		if(tickets == null || tickets.size() == 0) {
			String ticketIdStr = ticketID.toString();
			ticketIdStr = ticketIdStr.substring(0, ticketIdStr.length() - 1);
			tickets = DataObject.load(Ticket.class, "select ixshow.sal as sal, ixshow.tittel as tittel, ixshow.heading as partner, Sete.number as sete, Sete.id as seat_id, Sete.description as sdesc, i1.status, ixshow.salversjon_id, Seatgroup.name as gruppe, if(dxweb_user_1.id is null, ixusers.username, concat(dxweb_user_1.firstname, ' ', dxweb_user_1.lastname)) as user, " +
					"if(dxweb_user_2.id is null, ixusers2.username, concat(dxweb_user_2.firstname, ' ', dxweb_user_2.lastname)) as annulled_by, " +
					"i1.date_time_sold as solgt, ixshow.dato as dato, reservasjon.res_nr, ixshow.kl as kl, ebreceipt.id as ebreceiptid, i1.antall as antall, ixshow_prices.text as kategori, i1.times_printed as times_printed, i1.price, i1.id, i1.ticket_id as bid, i1.c_no as cc, ebreceipt.mailadr as epost, i1.used as used, i1.used_date_time as used_date_time, i2.date_time_sold as annulled_date_time, i1.used_by as used_by, i1.person_id from " +
					"(((((((ixshow_tickets i1 left join ebreceipt on i1.ebreceipt_id = ebreceipt.id) left join ixusers on i1.user_id = ixusers.user_id) " +
					"left join Sete on i1.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join ixshow_tickets i2 on i1.ref_id = i2.id) left join ixusers as ixusers2 on i2.user_id = ixusers2.user_id) " +
					"left join reservasjon_detaljer on i1.reservasjon_detail_id = reservasjon_detaljer.id) left join reservasjon on reservasjon_detaljer.reservasjon_id = reservasjon.id " +
					"left join dxweb.user dxweb_user_1 on i1.user_id = dxweb_user_1.id left join dxweb.user dxweb_user_2 on i2.user_id = dxweb_user_2.id, ixshow, ixshow_prices where " +
					"i1.show_id = ixshow.frs_id and i1.price_id = ixshow_prices.price_id and i1.antall > 0 and i1.p_id = ? and i1.id = ? " + SelectAllowShowsDialog.getInstance().createShowConstraint(), new Object[] { Connection.getInstance().getPartner().getPartnerID(), Long.valueOf(ticketIdStr) });												
		}
		if(tickets != null && tickets.size() != 0) {
			// Only the first row is used if several match.
			ticket = tickets.get(0);
			if(ticket.isUsed()) {
				update(false, String.format("%d er brukt", ticket.getBID()), String.format("%s av %s", dateTimeFormat.format(ticket.getUsedDateTime()), AdmittanceUserCache.getInstance().getUser(ticket.getUsedBy())));
				Admittance.getInstance().setInfo(InfoFactory.Info.TICKET_USED);
				AdmittanceSound.getInstance().fail();
			} else if(ticket.isAnnulled()) {
				update(false, String.format("%d er annullert", ticket.getBID()), String.format("%s av %s", dateTimeFormat.format(ticket.getAnnuledDateTime()), ticket.getAnnulledBy()));
				Admittance.getInstance().setInfo(InfoFactory.Info.TICKET_ANNULLED);
				AdmittanceSound.getInstance().fail();
			} else {
				// A valid ticket is marked used and saved before the entry turns white, so a
				// second scan of the same ticket lands in the used branch.
				ticket.setUsed(true);
				ticket.save();
				update(true, ticket.getShow(), ticket.getKategori());
				Admittance.getInstance().setInfo(InfoFactory.Info.SCAN_OK);
				AdmittanceSound.getInstance().success();
			}			
		} else {
			// A ticket that is not found sets the info code but plays no sound.
			update(false, String.format("Fant ikke %d", ticketID), "");
			Admittance.getInstance().setInfo(InfoFactory.Info.NOT_FOUND);
		}
	}
	
	private void handleC_no() throws DatabaseException {
		String firstPart = "";
		String secondPart = "";
		// A 16-character number is matched on its first six and last four characters, e.g.
		// 1234567890123456 gives the pattern 123456%3456. A 4-character value such as 1234 gives
		// %1234, which matches any c_no ending in those characters.
		if(cno.length() == 16) {
			firstPart = cno.substring(0, 6);
			secondPart = cno.substring(12);
		} else {
			secondPart = cno;			
		}
		// Only receipts with t_status 23 whose show passes the allowed-shows constraint are
		// considered.
		String sql = String.format("select ebreceipt.* from ebreceipt join ixshow on ebreceipt.partner_id = ixshow.p_id and ebreceipt.frs_id = ixshow.frs_id where partner_id = ? and t_status = 23 %s and c_no like ?", SelectAllowShowsDialog.getInstance().createShowConstraint());
		System.out.println(sql);
		List<Ebreceipt> receipts = DataObject.load(Ebreceipt.class, sql, new Object[] { Connection.getInstance().getPartner().getPartnerID(), firstPart + "%" + secondPart });
		handleReceiptResult(receipts);
	}

	private void handleReference() throws DatabaseException {
		String sql = String.format("select ebreceipt.* from ebreceipt join ixshow on ebreceipt.partner_id = ixshow.p_id and ebreceipt.frs_id = ixshow.frs_id where partner_id = ? and t_status = 23 %s and id = ?", SelectAllowShowsDialog.getInstance().createShowConstraint());
		System.out.println(sql);
		List<Ebreceipt> receipts = DataObject.load(Ebreceipt.class, sql, new Object[] { Connection.getInstance().getPartner().getPartnerID(), reference });
		// When no receipt has that id and the scan began with 'E', the characters between the
		// first and last are read as a decimal ebreceipt id, e.g. E12345 gives 1234, and that
		// receipt's tickets are loaded instead.
		if(receipts == null || receipts.size() == 0) {
			if(origValue.charAt(0) == 'E') {
				String ebreceiptID = origValue.substring(1, origValue.length() - 1);
				final List<DefaultDataObject> ticketIDs = DataObject.load(DefaultDataObject.class, "select ticket_id from ixshow_tickets where ebreceipt_id = ?", new Object[] { Long.valueOf(ebreceiptID) });
				// The list is changed on the Swing event thread: this entry is replaced by one new
				// entry per ticket_id, and each new entry starts its own lookup thread.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						admittanceList.remove(AdmittanceTicketEntry.this);
						for(int i=0; i<ticketIDs.size(); i++) {
							DefaultDataObject defaultDataObject = ticketIDs.get(i);
							admittanceList.addEntry(new AdmittanceTicketEntry(admittanceList, defaultDataObject.getValue("ticket_id").toString()));
						}
					}				
				});
			} else {
				handleReceiptResult(receipts);					
			}
		} else {
			handleReceiptResult(receipts);				
		}
	}

	/**
	 * A non-empty list is passed to the AdmittanceList and plays the success sound; if that call
	 * throws a DatabaseException, its message is shown as both text and details. A null or empty
	 * list shows a not-found text with the fail sound.
	 */
	private void handleReceiptResult(List<Ebreceipt> receipts) {
		if(receipts != null && receipts.size() > 0) {			
			try {
				admittanceList.doReceiptResult(receipts);
				AdmittanceSound.getInstance().success();
			} catch(DatabaseException ex) {
				update(false, ex.getMessage(), ex.getMessage());
				ex.printStackTrace();
			}
		} else {
			update(false, "Finner ingen kjøp", "");
			AdmittanceSound.getInstance().fail();
		}				
	}
	
	/**
	 * Runs on the thread started by the string constructor, which sets exactly one of the four
	 * lookup fields; the checks here follow the same order. A DatabaseException from any lookup
	 * turns the entry red and shows its message.
	 */
	public void run() {
		try {
			if(ticketID != null)
				handleTicketID();
			else if(cno != null) {
				handleC_no();
			} else if(reference != null) {
				handleReference();
			} else if(mailadr != null) {
								
			}
		} catch (DatabaseException ex) {
			update(false, ex.getMessage(), "");
			ex.printStackTrace();
		}
	}

	/**
	 * Admits the held ticket on demand and does nothing if there is no ticket or it is already
	 * used or annulled. Otherwise it marks the ticket used, saves it, swaps the inherited icon for
	 * 21.png and notifies listeners through fireChanged. A failed save propagates before the icon
	 * changes.
	 */
	public void process() throws DatabaseException {
		if(ticket != null) {
			if(ticket.isUsed() || ticket.isAnnulled())
				return;
			ticket.setUsed(true);
			ticket.save();
			icon = GuiUtil.resize(ImageLoader.loadImageIcon("icons", "16x16/2/21.png"), 20, 20);
			fireChanged();
		}
	}
}
