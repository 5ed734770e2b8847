/*
 * Handles each scan from the card reader. A scan equal to the admin string shows the ADMIN card;
 * any other scan starts a background thread that finds the newest matching receipt, loads its
 * tickets and prints them. The card number is reduced to its first and last six characters, which
 * form the LIKE pattern for ebreceipt.c_no. Progress, results and errors are written to the status
 * label shared with Hentomat.
 */
package com.dx.hentomat;

import com.dx.common.ExceptionHandler;
import com.dx.common.TextUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.ebillett.scanner.WedgeScannerListener;

import java.sql.ResultSet;
import java.util.List;

import javax.swing.JLabel;

public class HentomatWedgeListener implements WedgeScannerListener {
	private JLabel lblStatus;
	private Hentomat hentomat;

	public HentomatWedgeListener(JLabel lblStatus, Hentomat hentomat) {
		this.lblStatus = lblStatus;
		this.hentomat = hentomat;
	}

	public void scan(final String id) {
		if (id.equals("ADMIN_CARD_ID_PLACEHOLDER")) {
			hentomat.show(Hentomat.ADMIN);
		} else {
			lblStatus.setText("Søker etter eBilletter...");
			new Thread(new Runnable() {
				public void run() {
					String start, end;
					ResultSet result = null;
					try {
						// Text from a backslash on is dropped when the backslash is not the first
						// character: 4111112222223333 followed by a backslash and more text gives
						// start 411111, end 223333 and the pattern 411111...223333; an id that
						// starts with a backslash falls to the else branch and is used whole.
						int index = id.indexOf('\\');
						if (index > 0) {
							String cc = id.substring(0, index);
							start = cc.substring(0, 6);
							end = cc.substring(cc.length() - 6, cc.length());
						} else {
							// An empty id uses a fixed start and end pair instead of characters
							// from the id; an id shorter than six characters makes substring
							// throw, and the catch below reports that on the label.
							if (id.length() == 0) {
								start = "444433";
								end = "221111";
							} else {
								start = id.substring(0, 6);
								end = id.substring(id.length() - 6, id.length());
							}
						}

						// With order by id desc, only the first row, the newest matching receipt,
						// is used, and its id keys the ticket query.
						result = Database.query(
								"select id, antall, tittel from ebreceipt where partner_id in (96, 99) and t_status = 23 and fdato >= date(now()) and c_no like ? order by id desc",
								start + "..." + end);
						if (result.next()) {
							int antall = result.getInt("antall");
							lblStatus.setText(String.format("<html><body>Fant %d %s til <br>\"%s\"</body></html>",
									antall, TextUtil.multi("billett", antall), result.getString("tittel")));
							long receiptID = result.getLong("id");
							List<TicketVar> tickets = DataObject
									.load(TicketVar.class,
											"select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  ixpartner.billettreklame, ixshow_prices.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, ixshow_tickets.kasse_nr, ixshow_tickets.used_by, ixshow_tickets.leverandor_id from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id where ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.show_id = ixshow.frs_id and ixshow_tickets.price_id = ixshow_prices.price_id  and status is null and ixshow_tickets.antall > 0 and ebreceipt.id = ?",
											receiptID);
							lblStatus.setText("<html><body>Skriver ut billetter</body></html>");
							// Printing runs on this worker thread, and the label returns to the
							// waiting text only after print returns.
							PrinterManager.getInstance().getPrinter().print(tickets);
							lblStatus.setText("<html><body>Venter på kort...</body></html>");
						} else {
							lblStatus.setText("Fant ingen billetter på kortet.");
						}

					} catch (Exception e) {
						// Any failure, whether from the lookup, the ticket load or the printer,
						// goes to ExceptionHandler, and its message is shown on the label.
						ExceptionHandler.handle(e);
						lblStatus.setText(String
								.format("<html><body>En feil har oppstået (%s). Prøv igjen senere.</body></html>",
										e.getMessage()));
					} finally {
						// The result set is passed to release in every outcome, including when the
						// query failed and result is still null.
						Database.release(result);
					}
				}
			}).start();
		}
	}
}
