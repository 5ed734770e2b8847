/*
 * Refunds e-ticket purchases. All three refund overloads end in the first one, which checks the
 * receipt, the tickets, the show date and the amount still refundable. It then asks the payment
 * host over HTTP to refund, and only when the XML reply reports OK does it write the local
 * records. The local records are a refund entry, a negative sale transaction and payment, one
 * credited ticket per ticket, the annulment of the originals, a lower sold count and unlocked
 * seats.
 */
package com.dx.ebillett.server;

import com.dx.common.IOUtil;
import com.dx.common.Settings;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.models.Ebreceipt;
import com.dx.ebillett.models.Payment;
import com.dx.ebillett.models.PurchaseItem;
import com.dx.ebillett.models.SaleTransaction;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.seats.db.SeatTransaction;
import com.dx.net.EBConnect;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class RemoteRefundImpl implements RemoteRefund
{
	public void refund(Ebreceipt ebreceipt, List<TicketVar> tickets, float amount, long userID, long cashRegisterNumber) throws Exception
	{
		// Only receipts whose status is exactly 23 pass. Every check before the HTTP call throws
		// without sending or writing anything.
		if(ebreceipt.getStatus() != 23)
			throw new Exception("Ikke et gyldig kjøp");
		
		if(tickets == null || tickets.size() == 0)
			throw new Exception("Ingen billetter");
		
		StringBuffer ticketIDs = new StringBuffer();
		
		// -2 means no transaction found yet
		long transID = -2;
		
		for(int i = 0; i < tickets.size(); i++)
		{
			TicketVar ticket = tickets.get(i);
			
			if(ticket.isUsed())
				throw new Exception(String.format("Billett-ID %d er brukt. Ingen annullering utført", ticket.getBillettID()));
			
			if(ticket.isAnnulled())
				throw new Exception(String.format("Billett-ID %d er tidligere annullert. Ingen annullering utført", ticket.getBillettID()));

			// The transaction ID is taken from the first ticket only; the other tickets'
			// transaction IDs are not compared with it.
			if(transID == -2)
				transID = ticket.getTransactionID();
			
			ticketIDs.append(ticket.getID());
			
			// No comma goes after the last ID, so tickets 5, 6 and 7 give "5,6,7", which is sent
			// as the ticket_ids parameter.
			if(i < tickets.size() - 1)
				ticketIDs.append(",");
		}
		
		if(transID == -2)
			throw new Exception("Finner ikke igjen transaksjon");
		
		Date currentDate = Util.ensureDate(new Date());
		
		List<DefaultDataObject> objects = DataObject.load(DefaultDataObject.class, "select dato from ixshow where frs_id = ?", ebreceipt.getShowID());
		
		if(objects.size() == 0)
			throw new Exception("Finner ikke arrangement for salg");
		
		Date showDate = Util.ensureDate((Date)objects.get(0).getValue("dato"));
		
		// A refund is refused once today is past the show date. On the show day itself the current
		// time is compared instead with the time from the receipt's getFtidspunkt.
		if(currentDate.compareTo(showDate) > 0)
			throw new Exception("Kan ikke refundere etter at arrangement har funnet sted.");

		if(showDate.compareTo(currentDate) == 0)
		{
			Date time1 = Util.ensureTime(new Date(), true);
			Date time2 = Util.ensureTime(ebreceipt.getFtidspunkt(), true);
			
			if(time1.compareTo(time2) > 0)
				throw new Exception("Kan ikke refundere etter at arrangement har funnet sted.");
		}
		
		// Earlier refunds are receipts whose ref_id points to this one, and their totals are
		// negated before being summed. Example: sold 300 with one earlier refund of -100 gives
		// refundedAmount 100, so a new 250 (total 350) is refused and 200 is accepted.
		List<Ebreceipt> refunds = DataObject.load(Ebreceipt.class, "select * from ebreceipt where ref_id = ?", ebreceipt.getId());
		
		double soldAmount = ebreceipt.getTotam();
		double refundedAmount= 0;
		
		for(int i = 0; i < refunds.size(); i++)
		{
			Ebreceipt r = refunds.get(i);
			refundedAmount += r.getTotam() * -1;
		}

		if(refundedAmount + amount> soldAmount)
			throw new Exception("Kan ikke refundere større beløp enn trukket");
		
		String url = Settings.getInstance().getValue("payment_host", "checkout.example");
		
		// The amount goes through String.valueOf, and any comma is then replaced by a dot. Partner
		// 7, receipt 99, amount 150.0 and two tickets give
		// p_id=7&utref=99&amount=150.0&antall=2&ticket_ids=5,6.
		url = String.format("http://" + url + "/eb_refund.php?p_id=%d&utref=%d&amount=%s&antall=%d&ticket_ids=%s",
				ebreceipt.getPartnerID(), ebreceipt.getId(), String.valueOf(amount).replace(',', '.'), tickets.size(), ticketIDs.toString());

		URL urlx = new URL(url);

		URLConnection conn = IOUtil.openConnection(urlx);

		InputStream inn = conn.getInputStream();

		Result res = new Result(inn);

		inn.close();

		// A reply without status OK aborts with the host's message before any local record is
		// written.
		if(!res.ok)
			throw new Exception(res.message);

		ArrayList<Long> seatsToUnlock = new ArrayList<Long>(); 
		
		ebreceipt.createRefundEntry(tickets.size(), amount, userID);
		
		List<SaleTransaction> saleTransList = DataObject.load(SaleTransaction.class, "select * from eb_transaksjoner where id = ?", transID);

		if(saleTransList == null || saleTransList.size() == 0)
			throw new Exception("Finner ikke igjen transaksjon");
		
		SaleTransaction saleTrans = saleTransList.get(0);
		
		// The new transaction is derived from the original sale transaction with the negated
		// amount, and a payment of the same negative amount is recorded against it with method
		// INTERNET.
		SaleTransaction transaction = DataObject.create(SaleTransaction.class, (double)-amount, saleTrans, ebreceipt.getPartnerID());
		DataObject.create(Payment.class, transaction, Payment.PaymentMethod.INTERNET, (double)-amount);
		
		// The map is keyed by the original purchase item ID, so tickets sharing an item share one
		// credit item. Its count starts at 0 and drops by one per ticket; three tickets from one
		// item give a single credit item with count -3.
		HashMap<Long, PurchaseItem> purchaseItemCrediteds = new HashMap<Long, PurchaseItem>();
		
		for(int i = 0; i < tickets.size(); i++)
		{
			TicketVar ticket = tickets.get(i);
			
			if(ticket.isSeatTicket())
				seatsToUnlock.add(ticket.getSeatID());
			
			TicketVar creditedTicket = new TicketVar(ticket, userID, transaction);
			creditedTicket.create(ticket.getPartnerID(), 0);
			PurchaseItem purchaseItemCredited = purchaseItemCrediteds.get(ticket.getPurchaseItemID());
			
			if (purchaseItemCredited == null) {
				purchaseItemCredited = PurchaseItem.createCreditItem(ticket.getPurchaseItemID());
				purchaseItemCredited.setCount(0);
				purchaseItemCrediteds.put(ticket.getPurchaseItemID(), purchaseItemCredited);
			}

			if (purchaseItemCredited != null) {
				purchaseItemCredited.setCount(purchaseItemCredited.getCount()-1);
				purchaseItemCredited.save();
				creditedTicket.setPurchaseItemID(purchaseItemCredited.getID());
				creditedTicket.save();
			}

			// The original ticket is linked to its credited copy through refID and marked with
			// status "A". That keeps it out of the status-is-null query in the receipt overload,
			// and isAnnulled may also reject it on a later attempt.
			ticket.setRefID(creditedTicket.getID());
			ticket.setStatus("A");
			ticket.save();

			// The credited ticket is saved again so that the cash register number is stored.
			creditedTicket.setCashRegisterNumber(cashRegisterNumber);
			creditedTicket.save();
		}
		
		String updateSQL = "update ixshow_sale set solgt_antall = solgt_antall - ? where ixshow_id = ?";
		// The show's sold count drops by the number of tickets refunded in this call.
		Database.execute(updateSQL, tickets.size(), ebreceipt.getShowID());
		
		if(seatsToUnlock.size() > 0)
		{
			List<Seat> seats = loadSeats(seatsToUnlock);
			SeatTransaction.unlockSeats(seats, ebreceipt.getShowID(), null, false);
		}
	}
	
	private List<Seat> loadSeats(List<Long> seatIDs) throws DatabaseException
	{
		// The IDs are appended directly into an IN list, so [4, 9] gives "select * from Sete where
		// id in (4,9)". The only caller skips this method when the list is empty.
		StringBuffer buf = new StringBuffer("select * from Sete where id in (");
		
		for(int i = 0; i < seatIDs.size(); i++)
		{
			Long id = seatIDs.get(i);
			
			buf.append(id);
			
			if(i < seatIDs.size() - 1)
				buf.append(",");
		}
		
		buf.append(")");
		
		return DataObject.load(Seat.class, buf.toString());
	}

	public void refund(Ebreceipt ebreceipt, long userID, long cashRegisterNumber) throws Exception
	{
		// Loads the receipt's tickets whose antall is above 0 and whose status is still null. The
		// refund amount is the sum of their prices, so the whole remaining purchase is refunded;
		// when none match, the main refund throws "Ingen billetter".
		List<TicketVar> tickets = DataObject.load(TicketVar.class, "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  ixpartner.billettreklame, ixshow_prices.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, ixshow_tickets.kasse_nr, ixshow_tickets.used_by, ixshow_tickets.leverandor_id from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id where ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.show_id = ixshow.frs_id and ixshow_tickets.price_id = ixshow_prices.price_id  and ebreceipt_id = ? and ixshow_tickets.antall > 0 and ixshow_tickets.status is null", ebreceipt.getId());
		
		float amount = 0;
		
		for(int i = 0; i < tickets.size(); i++)
		{
			TicketVar ticket = tickets.get(i);
			amount += ticket.getPrice();
		}
		
		this.refund(ebreceipt, tickets, amount, userID, cashRegisterNumber);
	}
	
	public void refund(List<TicketVar> tickets, long userID, long cashRegisterNumber) throws Exception
	{
		long refID = -2;
		float amount = 0;
		
		for(int i = 0; i < tickets.size(); i++)
		{
			TicketVar ticket = tickets.get(i);
			
			// All tickets must carry the same ebreceipt ID; the first mismatch aborts. An ID of 0
			// means the tickets are not linked to any receipt and are rejected.
			if(refID != -2 && refID != ticket.getEbreceiptID())
				throw new Exception("Billetter tilhører ikke samme transaksjon");
			
			refID = ticket.getEbreceiptID();
			amount += ticket.getPrice();
		}
		
		if(refID == 0)
			throw new Exception("Ikke ebilletter");
		
		List<Ebreceipt> receipts = DataObject.load(Ebreceipt.class, "select * from ebreceipt where id = ?", refID);
		
		if(receipts == null || receipts.size() == 0)
			throw new Exception("Finner ikke igjen transaksjon");
		
		Ebreceipt ebreceipt = receipts.get(0);
		
		this.refund(ebreceipt, tickets, amount, userID, cashRegisterNumber);
	}
	
	/**
	 * Holds the payment host's reply: ok is true only when the root element's status attribute
	 * equals "OK", and message carries its message attribute.
	 */
	private class Result
	{
		boolean ok;
		String message;
		
		public Result(InputStream inn) throws DocumentException, IOException, SAXException
		{
			SAXReader reader = new SAXReader();
			// Doctype declarations are disallowed, so a reply that contains a DOCTYPE fails to
			// parse and the refund aborts.
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = reader.read(inn);
			Element elem = doc.getRootElement();
			ok = elem.attributeValue("status").equals("OK");
			message = elem.attributeValue("message");
		}
	}

	/**
	 * A manual entry point that refunds every remaining ticket on one fixed receipt for a fixed
	 * user and register. It initializes the connection before loading, and it does nothing when
	 * the receipt is not found.
	 */
	public static void main(String [] args) throws Exception
	{
		long ebreceiptID = 4015590;
		long userID = 133;
		long cashRegisterID = 12;

		EBConnect.initialize();

		List<Ebreceipt> ebreceiptList = DataObject.load(Ebreceipt.class, "select * from ebreceipt where id = ?", ebreceiptID);

		if (ebreceiptList.size() > 0) {
			RemoteRefundImpl remoteRefund = new RemoteRefundImpl();
			remoteRefund.refund(ebreceiptList.get(0), userID, cashRegisterID);
		}

		System.exit(0);
	}
}
