/*
 * Transfers one person's registration for the current show to another participant, then prints a
 * new ticket or card for it. setPerson picks the person to move away from and turns the action on
 * or off. actionPerformed opens a modal picker whose Model loads participants on a background
 * thread. After OK with a selected row, a RunnableTask finds the first ticket of toDrop for the
 * current show and rewrites its owner and contact columns to the chosen person. It then prints
 * either a Klippekort built from a RegistrationTicket or the reloaded TicketVar, depending on
 * whether ChangePrintAction is selected.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.efestival.model.Person;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SearchAndSortTable;
import com.dx.gui.StripedScrollPane;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class SwitchRegistrationAction extends GenericAction {
	/**
	 * Person whose ticket is moved away; written by setPerson and read only when the task runs, so
	 * it holds the value current at that time.
	 */
	private Person toDrop;
	/**
	 * Short date style of the default locale, used by the Model for the birth-date column.
	 */
	private DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT);

	public SwitchRegistrationAction() {
		super("Overfør billett", "Overfør billett", ImageLoader.loadImageIcon("icons", "arrow_switch.png"));
		// Starts disabled because actionPerformed reads toDrop, which is null until setPerson
		// gives a person.
		setEnabled(false);
	}

	public void setPerson(Person person) {
		toDrop = person;
		// A null person disables the action again, so it cannot run without someone to move.
		setEnabled(person != null);
	}

	public void actionPerformed(ActionEvent e) {
		// The Model behind this dialog starts loading participants as soon as it is constructed,
		// so rows may appear after the dialog is already visible.
		Dialog d = new Dialog();
		// display returns true only when OK was pressed and a row is selected; Cancel or closing
		// the window does nothing.
		if (d.display()) {
			// Declared final so the anonymous task can read the chosen person.
			final Person person = d.getSelectedPerson();

			new RunnableDialog(GuiUtil.getMainFrame(), "Bytter", "Bytter", new RunnableTask()
			{
				public void run()
				{
					// With no current show the task ends without any message or change.
					Show show = TopTourShowManager.getInstance().getShow();

					if (show != null)
					{
						try
						{

            TicketVar ticket = null;
            List <TicketVar> tickets;

        // Inner joins tie the ticket to its partner, show and price; left joins add seat, seat
        // group, section, sale info and receipt, so tickets without a seat or receipt still load.
        // Filtering is by the current show and toDrop's id.
        tickets = DataObject.load(TicketVar.class, "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  "+
								"ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  ixpartner.billettreklame, "+
								"ixshow_prices.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, "+
								"ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, "+
								"ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, " +
								 "ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, "+
								 "ixshow_tickets.sete_id, ixshow_tickets.user_id, "+
								 "ixshow_tickets.ticket_id, ixshow_tickets.ref_id, "+
                 "ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, "+
                  "used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, " +
                  "ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name, "+
                  "Sete.number as seat_number, "+
                  "ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, "+
                  "ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, "+
                  "ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, ixshow_tickets.kasse_nr, ixshow_tickets.used_by, ixshow_tickets.leverandor_id "+
                  "from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, "+
                  "(((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) "+
                  "left join Seksjon on Sete.seksjon_id = Seksjon.id) "+
                  "left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id "+
                  "where "+
                  "ixshow_tickets.p_id = ixpartner.partner_id and "+
								"ixshow_tickets.show_id = ixshow.frs_id and "+
								"ixshow_tickets.price_id = ixshow_prices.price_id "+
                " and ixshow_tickets.show_id = ? and ixshow_tickets.person_id = ?",
                  new Object[] {show.getShowID(), toDrop.getId()});

          // No ticket for this person and show means an error naming the person, and no update or
          // print.
          if (tickets.size() == 0) {
              GuiUtil.showError(String.format("Finner ingen påmelding for %s",
                                              toDrop.getName()),
                                "Finner ikke");
          }
          else {
            // Only the first row is transferred; if the person holds several tickets for the show,
            // the others keep the old owner.
            ticket = tickets.get(0);

            // Rewrites person_id together with the stored participant name, phone and email, so
            // the ticket row carries the new holder's details; price, seat and used state stay as
            // they were. For example, ticket 42 held by A gets B's id, name, phone and email.
            Database.execute("update ixshow_tickets set person_id = ?, deltaker_navn = ?, deltaker_telefon = ?, "+
                             "deltaker_epost = ? where id = ?",
                             new Object[] {person.getId(),
                             person.getName(),
                             person.getTelephone(),
                             person.getEmail(),
                             ticket.getID()});

            //printing should now take place
            if (GenericAction.loadAction(ChangePrintAction.class).
                isSelected()) {

              // Reloads the ticket joined to person through the new person_id, so the card shows
              // the new holder; get(0) takes the row matched by the ticket id just updated.
              RegistrationTicket registrationTicket = DataObject.load(
                  RegistrationTicket.class,
                  "select person.id, person.fornavn, person.etternavn, person.adresse1, "+
                  "person.adresse2, person.postnr, person.fodselsdato, ixshow.dato, "+
                  "ixshow_tickets.id as ixshow_ticket_id, ixshow_tickets.ticket_id, ixshow_tickets.used "+
                  "from ixshow_tickets, ixshow, person "+
                  "where ixshow_tickets.person_id = person.id and "+
                  "ixshow_tickets.show_id = ixshow.frs_id and "+
                  "ixshow_tickets.id = ?", new Object[] {ticket.getID()}).get(0);

                  // The card goes out through the shopping basket's printer as a one-element list,
                  // not through PrinterManager.
                  TopTourShoppingBasket.getInstance().getPrinter().
                      print(Arrays.asList(new Klippekort[] {new Klippekort(registrationTicket)}));
            }
						else {
              // Reloads the full ticket by id because the TicketVar from the first query still
              // holds the old participant fields written before the update.
              ticket = DataObject.load(TicketVar.class, "select ixpartner.navn, ixshow_prices.text, ixshow.sal,  "+
                                       "ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  ixpartner.billettreklame, "+
                                       "ixshow_prices.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, "+
                                       "ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, "+
                                       "ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, " +
                                       "ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, "+
                                       "ixshow_tickets.sete_id, ixshow_tickets.user_id, "+
                                       "ixshow_tickets.ticket_id, ixshow_tickets.ref_id, "+
                                       "ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, "+
                                       "used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, " +
                                       "ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name, "+
                                       "Sete.number as seat_number, "+
                                       "ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, "+
                                       "ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, "+
                                       "ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, ixshow_tickets.kasse_nr, ixshow_tickets.used_by, ixshow_tickets.leverandor_id "+
                                       "from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, "+
                                       "(((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) "+
                                       "left join Seksjon on Sete.seksjon_id = Seksjon.id) "+
                                       "left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id "+
                                       "where "+
                                       "ixshow_tickets.p_id = ixpartner.partner_id and "+
                                       "ixshow_tickets.show_id = ixshow.frs_id and "+
                                       "ixshow_tickets.price_id = ixshow_prices.price_id "+
                                       " and ixshow_tickets.id = ?",
                                       new Object[] {ticket.getID()}).get(0);

              // Prints the one refreshed ticket on the PrinterManager printer.
              PrinterManager.getInstance().getPrinter().
                  print(Arrays.asList(new TicketVar[] {ticket}));

            }
				}

							}

						catch (DatabaseException ex)
						{
							// The database update has already been written if printing fails
							// afterwards, so an error here still leaves the transfer in place.
							GuiUtil.showError(ex);
						}
						 catch (Exception ex)
                                                        {
                                                                GuiUtil.showError(ex);
                                                        }
					}
				} //end run
			}, //end RunnableTask

				true);
		}
	}

	/**
	 * Modal picker over the participant Model; cancelled starts true, so only the OK button clears
	 * it.
	 */
	private class Dialog extends JDialog implements ActionListener
	{
		private boolean cancelled = true;
		private Model model = new Model();
		private SearchAndSortTable table = new SearchAndSortTable(model);

		private JButton btnOK = new JButton("OK");

		private Dialog() throws HeadlessException
		{
			// Modal and owned by the main frame, so setVisible in display blocks until dispose is
			// called.
			super(GuiUtil.getMainFrame(), true);

			// Titles follow the column order of Model.getValueAt: first name, last name, birth
			// date, address, then postal code.
			table.configureColumn(0, "Fornavn", 150);
			table.configureColumn(1, "Etternavn", 150);
			table.configureColumn(2, "F.Dato", 150);
			table.configureColumn(3, "Addresse", 150);
			table.configureColumn(4, "Poststed", 150);

			Container content = getContentPane();
			content.setLayout(new BorderLayout());
			content.add(new StripedScrollPane(table), BorderLayout.CENTER);

			JPanel pnlButtons = new JPanel(new FlowLayout());
			pnlButtons.add(btnOK);
			JButton btnCancel = new JButton("Avbryt");
			pnlButtons.add(btnCancel);
			content.add(pnlButtons, BorderLayout.SOUTH);

			btnOK.addActionListener(this);
			btnCancel.addActionListener(this);
		}

		public boolean display()
		{
			setSize(600, 600);
			GuiUtil.center(this);
			setVisible(true);
			// Read after the modal dialog has closed; both conditions are needed because OK can be
			// pressed with no row selected.
			return !cancelled && table.getSelectedRow() >= 0;
		}

		public Person getSelectedPerson()
		{
			// Only meaningful after display returned true, when a row is selected; the index comes
			// from getOrigSelectedRow rather than getSelectedRow.
			return model.get(table.getOrigSelectedRow());
		}

		public void actionPerformed(ActionEvent e)
		{
			// Any other source, the Cancel button, only disposes and leaves cancelled true.
			if (e.getSource() == btnOK)
				cancelled = false;
			dispose();
		}
	}

	/**
	 * Rows of Person shown in the picker, filled asynchronously after construction.
	 */
	private class Model extends DXAbstractTableModel<Person>
	{
		private Model()
		{
			// The query runs off the event thread so the dialog can open at once. It is limited to
			// the connected partner and to TopTourConstants.DELTAKER_KATEGORI_ID, and is sorted by
			// first name and then last name.
			new Thread(new Runnable() {
				public void run()
				{
					try
					{
						final List<Person> persons = DataObject.load(Person.class,
								"select * from person where partner_id = ? and kategori_id = ? order by fornavn, etternavn",
								new Object[] {Connection.getInstance().getPartner().getPartnerID(),
										TopTourConstants.DELTAKER_KATEGORI_ID});
						// addAll is posted to the event dispatch thread, where Swing requires
						// table model changes to happen.
						SwingUtilities.invokeLater(new Runnable() {
							public void run()
							{
								addAll(persons);
							}
						});
					}
					catch (DatabaseException e)
					{
						// On a load failure the error is shown and the table stays empty.
						GuiUtil.showError(e);
					}
				}
			}).start();
		}

		public int getColumnCount()
		{
			// Five columns, matching the five configureColumn calls in the dialog.
			return 5;
		}

		public Object getValueAt(int rowIndex, int columnIndex)
		{
			Person person = data.get(rowIndex);
			switch (columnIndex)
			{
				case 0:
					return person.getFirstName();
				case 1:
					return person.getLastName();
				case 2:
					Date birth = person.getBirth();
					// A missing birth date shows as an empty cell instead of being formatted.
					return birth == null ? "" : dateFormat.format(birth);
				case 3:
					return person.getAddr1();
				// The default branch serves column 4, the postal code, and any other index.
				default:
					return person.getPostalCode();
			}
		}
	}
}
