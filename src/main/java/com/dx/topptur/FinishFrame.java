/*
 * Runs a finish-line window where arriving participants are registered on an activity of the
 * current show, either by two scans (ticket, then activity ID) or by typing a ticket ID and
 * picking an activity. Each registration looks up the ticket and its person, inserts an
 * aktivitet_person row whose start time is the ticket's used time, reads that row back for its end
 * time and raises the INNE counter. Scan and button work runs on new threads that share
 * currentEntry, the loaded activities and the two counters. The remove button deletes the shown
 * registration and lowers the count again.
 */
package com.dx.topptur;

import com.dx.common.GuiUtil;
import com.dx.common.SmoothLabel;
import com.dx.common.TextUtil;
import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DataObjectContainer;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.DXInternalFrame;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.scanner.WedgeScannerListener;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.ActivityPerson;
import com.dx.efestival.model.Person;
import com.dx.gui.NumberTextField;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class FinishFrame extends DXInternalFrame implements WedgeScannerListener,
		ActionListener, DataObjectContainer {
	/**
	 * Collects one registration as it is built: the ticket first, then its person, then the
	 * activity and finally the end time read back from the database.
	 */
	private class Entry {
		Person person;
		TicketVar ticket;
		Activity activity;
		Date endTime;
		
		private Entry(TicketVar ticket) {
			this.ticket = ticket;
		}
		
		/**
		 * True once an activity is set, that is once the entry is complete; scan uses it to decide
		 * whether the next scanned ID is an activity or a new ticket.
		 */
		boolean newPerson() {
			return activity != null;
		}

		/**
		 * Builds the time text from the ticket's used time and the stored end time; updateLabels
		 * calls it only once endTime is set.
		 */
		public String getTime() {
			return TextUtil.getTimeText(ticket.getUsedDateTime(), endTime);
		}
	}

	/**
	 * Filled once on the event thread after the background load; the combo model and getActivity
	 * read it directly, so it is empty until that load ends.
	 */
	private ArrayList<Activity> activities = new ArrayList<Activity>();
	private SmoothLabel lblName;
	private SmoothLabel lblTour;
	private SmoothLabel lblTime;
	private JButton btnRemove;
	private ComboModel model = new ComboModel();
	/**
	 * The registration being built or last completed; null blanks all result labels. Workers set
	 * it under entryLock, and the remove handler clears it on the event thread.
	 */
	private Entry currentEntry;
	/**
	 * Held by the scan and search workers while they build currentEntry, one at a time. The event
	 * thread never takes it, so a worker may wait for a message box while holding it.
	 */
	private final Object entryLock = new Object();
	private JComboBox cmbActivities;
	private JButton btnSearch;
	private JButton btnEmpty;
	private NumberTextField txtID;
	/**
	 * Both stay null until the background load sets them, and updateCounters checks for that.
	 */
	private FinishCounter inneCounter;
	private FinishCounter uteCounter;
	/**
	 * Takes the INNE count first, then the UTE count: with INNE 12 and UTE 40 it reads "12 av 40
	 * personer er kommet inn".
	 */
	private String counterFormat = "%d av %d personer er kommet inn";
	private JLabel lblCounters = new JLabel(String.format(counterFormat, 0, 0));
	
	public FinishFrame() {
		super("Mål");
		
		// Loads counters and activities off the event thread so the window opens at once; a
		// database error shows a message and leaves the counters null and the list empty.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<FinishCounter> counters =
							FinishCounter.getCounters(TopTourShowManager.getInstance().getShow(),
							FinishFrame.this);
					
					// The query sorts by type so UTE (1) comes first, yet the fields are still
					// assigned by checking the type rather than by position.
					if (counters.get(0).getType() == FinishCounter.INNE) {
						inneCounter = counters.get(0);
						uteCounter = counters.get(1);
					} else {
						inneCounter = counters.get(1);
						uteCounter = counters.get(0);
					}
					
					updateCounters();
					
					// Activities of the current show, which both the combo box and scanned
					// activity IDs are matched against.
					final List<Activity> list = DataObject.load(Activity.class,
							"select * from aktivitet where frs_id = ?",
							new Object[] {TopTourShowManager.getInstance().getShow().getShowID()});
					
					// The list is changed and the combo model notified on the event thread, as
					// Swing models require.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							activities.addAll(list);
							model.fire();
						}
					});
				} catch (DatabaseException e) {
					GuiUtil.showError(e);
				}
			}
		}).start();
		
		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		
		JPanel pnlSearch = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pnlSearch.add(new JLabel("ID"));
		txtID = new NumberTextField();
		txtID.setColumns(12);
		pnlSearch.add(txtID);
		
		cmbActivities = new JComboBox(model);
		pnlSearch.add(cmbActivities);
		
		btnSearch = new JButton("Registrer");
		pnlSearch.add(btnSearch);

		btnEmpty = new JButton("Tøm");
		btnSearch.addActionListener(this);
		btnEmpty.addActionListener(this);
		pnlSearch.add(btnEmpty);
		
		pnlSearch.add(GuiUtil.configureLargeComponent(lblCounters));
		lblCounters.setFont(lblCounters.getFont().deriveFont(Font.BOLD));
		
		content.add(pnlSearch, BorderLayout.NORTH);
		
		JPanel pnlResult = new JPanel(new GridLayout(1, 4));
		lblName = new SmoothLabel();
		lblTour = new SmoothLabel();
		lblTime = new SmoothLabel();
		btnRemove = new JButton("Fjern");
		
		GuiUtil.configureLargeComponent(lblName);
		GuiUtil.configureLargeComponent(lblTour);
		GuiUtil.configureLargeComponent(lblTime);
		GuiUtil.configureLargeComponent(btnRemove);
		
		pnlResult.add(lblName);
		pnlResult.add(lblTour);
		pnlResult.add(lblTime);
		pnlResult.add(btnRemove);
		content.add(pnlResult, BorderLayout.SOUTH);
		
		btnRemove.setVisible(false);
		
		btnRemove.addActionListener(this);
	}
	
	private void updateCounters() {
		// Skipped until both counters are loaded, so early calls leave the initial "0 av 0" text.
		if (inneCounter == null || uteCounter == null) return;
		lblCounters.setText(String.format(counterFormat, inneCounter.getAntall(),
				uteCounter.getAntall()));
	}

	@Override
	public void scan(final String id) {
		synchronized(this) {
		}
		// Blanks the previous tour and time at once; the name stays until the worker calls
		// updateLabels.
		lblTour.setText("");
		lblTime.setText("");
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					synchronized(entryLock) {
						// A scanned ticket is followed by a scan of the activity ID
						if (currentEntry != null && !currentEntry.newPerson()) {
							// Long.valueOf throws on a non-numeric scan; the catch below shows
							// that error and finally still refreshes the labels. An unknown
							// activity drops the whole entry, so the next scan starts over with a
							// ticket.
							Activity activity = getActivity(Long.valueOf(id));
							if (activity == null) {
								currentEntry = null;
								GuiUtil.showError("Fant ikke aktivitet", "Feil");
							} else {
								currentEntry.activity = activity;
								// Counts the person's earlier registrations on
								// registration-enabled shows of the current partner, then adds 1
								// for the row inserted next; with 6 earlier rows count is 7.
								int count = Database.count("select count(*) from ixshow, " +
										"aktivitet_person, aktivitet where ixshow.p_id " +
										"= ? and ixshow.registrering is true and " +
										"ixshow.frs_id = aktivitet.frs_id and " +
										"aktivitet.id = aktivitet_person.aktivitet_id and " +
										"aktivitet_person.person_id = ?",
										new Object[] {Connection.getInstance().getPartner().getPartnerID(),
														currentEntry.person.getId()}) + 1;
								
								// The start time is the ticket's used time and the end time is
								// now(); the remove handler deletes by the same person, activity
								// and start time.
								Database.execute("insert into aktivitet_person " +
										"(aktivitet_id, funksjon_id, person_id, tid_fra, tid_til) values " +
										"(?, ?, ?, ?, now())",
										new Object[] {activity.getId(),
										TopTourConstants.DELTAKER_FUNKSJON_ID,
										currentEntry.person.getId(),
										currentEntry.ticket.getUsedDateTime()});
								
								// Reads the new row back, by its ticket time, so endTime is the
								// value the database stored.
								List<ActivityPerson> list = DataObject.load(ActivityPerson.class,
										ActivityPerson.DEFAULT_SQL + " and akt.id = ? and " +
										"per.id = ? and ape.tid_fra = ?",
										new Object[] {Connection.getInstance().getPartner().getPartnerID(),
												currentEntry.activity.getId(),
												currentEntry.person.getId(),
												currentEntry.ticket.getUsedDateTime()});
								
								// A missing row only leaves endTime null, so the time label stays
								// empty, but the count is still raised below.
								if (list.size() == 0) {
									GuiUtil.showError("Fant ikke igjen person/tur", "Feil");
								} else {
									currentEntry.endTime = list.get(0).getEndDateTime();
								}
								
								// Changed only in memory here; the label shows it when finally
								// calls updateCounters.
								inneCounter.increment();
								
								// For partner 1066 divisibility by 14 is tested first, so counts
								// 14 and 28 show PLAKETT 14 while 7 and 21 show PLAKETT; for
								// partner 1098 any multiple of 3 or 5, such as 3, 5, 6 or 15,
								// shows PREMIE.
								if (Connection.getInstance().getPartner().getPartnerID() == 1066l) {
									if (count % 14 == 0) {
										GuiUtil.showInfo("PLAKETT 14",
												String.format("%s har gått %d ganger og skal ha plakett!",
												currentEntry.person.getName(), count));
									} else if (count % 7 == 0) {
										GuiUtil.showInfo("PLAKETT", String.format("%s har gått %d ganger og skal ha plakett!",
											currentEntry.person.getName(), count));
									}
								} else if (Connection.getInstance().getPartner().getPartnerID() == 1098l) {
									if (count % 3 == 0 || count % 5 == 0) {
										GuiUtil.showInfo("PREMIE", String.format("%s har gått %d ganger og skal ha premie!",
												currentEntry.person.getName(), count));
									}
								}
							}
						} else {
							// With no entry, or a completed one, this scan is a ticket ID, looked
							// up only within the current show.
							Long ticketID = Long.valueOf(id);
							List<TicketVar> tickets = DataObject.load(TicketVar.class,
									"select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  ixpartner.billettreklame, ixshow_prices.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, ixshow_tickets.kasse_nr, ixshow_tickets.used_by, ixshow_tickets.leverandor_id from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id where ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.show_id = ixshow.frs_id and ixshow_tickets.price_id = ixshow_prices.price_id  and ixshow_tickets.show_id = ? and ixshow_tickets.ticket_id = ?",
									new Object[] {
									TopTourShowManager.getInstance().getShow().getShowID(),
									ticketID});
							if (tickets.size() == 0) {
								currentEntry = null;
								GuiUtil.showError("Fant ikke billett", "Ingen treff");
								return;
							} else {
								// Set before the person lookup so a found ticket replaces any
								// earlier entry; it has no activity yet, which makes the next scan
								// an activity ID.
								currentEntry = new Entry(tickets.get(0));
								
								// Finds the person tied to the ticket; without one the entry is
								// dropped and the next scan is again a ticket.
								List<Person> persons = DataObject.
								load(Person.class, "select person.* " +
								"from person, ixshow_tickets where ticket_id = ? and person_id = person.id",
								new Object[] {ticketID});
	
								if (persons.size() == 0) {
									currentEntry = null;
									GuiUtil.showError("Fant ikke person", "Ingen treff");
								} else {
									currentEntry.person = persons.get(0);
								}
							}
						}
					}
				} catch (Exception e) {
					GuiUtil.showError(e);
				} finally {
					// Runs on every exit, including the early return and exceptions, so labels and
					// counters are refreshed whatever the outcome.
					updateLabels();
					updateCounters();
				}
			}
		}).start();
	}

	/**
	 * Shows the name for any entry, and the tour, remove button and time only once those parts are
	 * set; parts not yet set keep their previous text, which scan blanks before its worker starts.
	 */
	public void updateLabels() {
		if (currentEntry == null) {
			lblName.setText("");
			lblTour.setText("");
			lblTime.setText("");
			btnRemove.setVisible(false);
		} else {
			lblName.setText(currentEntry.person.getName());
			if (currentEntry.activity != null) {
				lblTour.setText(currentEntry.activity.getNavn());
				btnRemove.setVisible(true);
			}
			if (currentEntry.endTime != null) {
				lblTime.setText(currentEntry.getTime());
			}
		}		
	}

	/**
	 * Linear search by ID over the loaded activities; returns null when none matches, including
	 * before the list has loaded.
	 */
	private Activity getActivity(long id) {
		for (int i = 0; i < activities.size(); i++) {
			Activity activity = activities.get(i);
			
			if (activity.getId() == id) {
				return activity;
			}
		}
		return null;
	}

	@Override
	public void display(int width, int height, boolean fitToDesktop) {
		// Only one frame can hold the scanner listener; if another holds it, this frame is not
		// shown and an error is given instead.
		if (ScannerProxy.getInstance().addListener(this)) {
			super.display(width, height, fitToDesktop);
		} else {
			GuiUtil.showError("Bare et scanner-vindu kan være åpent",
					"Annet scanner-vindu åpent");
		}
	}

	@Override
	public void frameClosing() {
		// Releases the scanner so another scanner window can open.
		ScannerProxy.getInstance().removeListener();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Taken before any worker starts, so the remove thread deletes the entry shown when the
		// button was pressed even if a scan replaces currentEntry meanwhile; the button is visible
		// only when that entry has an activity.
		final Entry entry = currentEntry;
		
		if (e.getSource() == btnRemove) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Removes the aktivitet_person row for this person, activity and ticket time.
						Database.execute("delete from aktivitet_person where " +
								"person_id = ? and aktivitet_id = ? and tid_fra = ?",
								new Object[] {entry.person.getId(),
								entry.activity.getId(), entry.ticket.getUsedDateTime()});
						// Counter and labels change on the event thread, and the display is
						// cleared only if no newer entry has replaced the removed one.
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								inneCounter.decrement();
								updateCounters();
								
								if (Util.equals(entry, currentEntry)) {
									currentEntry = null;
									updateLabels();
								}
							}
						});
					} catch (DatabaseException e1) {
						GuiUtil.showError(e1);
					}
				}
			}).start();
			
		} else if (e.getSource() == btnEmpty) {
			// Clears the typed ID and the combo selection, which the model keeps as its own item.
			txtID.setText("");
			cmbActivities.setSelectedIndex(-1);
			cmbActivities.setSelectedItem(null);
			
		} else if (e.getSource() == btnSearch && txtID.getText().length() > 0 &&
				cmbActivities.getSelectedItem() != null) {
			// Reached only with a typed ID and a selected activity; the selected index picks the
			// same position in activities that the model shows.
			final long ticketID = txtID.getValue().longValue();
			final Activity activity = activities.get(cmbActivities.getSelectedIndex());
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Same lookup, insert and read-back as the scan path, done in one step
						// with the chosen activity and without the partner-specific award
						// messages.
						synchronized(entryLock) {
						List<TicketVar> tickets = DataObject.load(TicketVar.class,
								"select ixpartner.navn, ixshow_prices.text, ixshow.sal,  ixshow.tittel, ixshow.kl, ixshow_tickets.id, ixshow.ferdig_kl, ixshow.dato,  ixpartner.billettreklame, ixshow_prices.price, ixshow_tickets.date_time_sold, ixshow_sale.info_bsalg, ixshow_tickets.antall, ixshow_tickets.pay_way, ixshow_tickets.c_no, ixshow_tickets.used, ixshow_tickets.times_printed, ixshow_tickets.p_id, ixshow_tickets.show_id, ixshow_tickets.price_id, ixshow_tickets.status, ixshow.heading, ebreceipt.dato as edato, ixshow_tickets.sete_id, ixshow_tickets.user_id, ixshow_tickets.ticket_id, ixshow_tickets.ref_id, ixshow_tickets.deltaker_navn, ixshow_tickets.deltaker_telefon, ixshow_tickets.deltaker_epost, used_date_time, ixshow_tickets.reservasjon_detail_id, ixshow_tickets.transaksjons_id, ixshow_tickets.row, ixshow_tickets.seat, Sete.description as seat_description, Seatgroup.name as group_name, Sete.number as seat_number, ixshow_prices.mva_tekst, ixshow_prices.mva_belop, ixshow_prices.mva_sats, ixshow_tickets.dato_utgaar, Seksjon.description as saldel, ixshow_tickets.ebreceipt_id, ixshow_tickets.person_id, ixshow.ferdig_dato, ixshow_tickets.purchase_item_id, ixshow_tickets.kasse_nr, ixshow_tickets.used_by, ixshow_tickets.leverandor_id from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id, ixshow_prices, ixpartner, (((ixshow_tickets left join Sete on ixshow_tickets.sete_id = Sete.id) left join Seatgroup on Sete.group_id = Seatgroup.id) left join Seksjon on Sete.seksjon_id = Seksjon.id) left join ebreceipt on ixshow_tickets.ebreceipt_id = ebreceipt.id where ixshow_tickets.p_id = ixpartner.partner_id and ixshow_tickets.show_id = ixshow.frs_id and ixshow_tickets.price_id = ixshow_prices.price_id  and ixshow_tickets.show_id = ? and ixshow_tickets.ticket_id = ?",
								new Object[] {
								TopTourShowManager.getInstance().getShow().getShowID(),
								ticketID});
						if (tickets.size() == 0) {
							currentEntry = null;
							GuiUtil.showError("Fant ikke billett", "Ingen treff");
							return;
						} else {
							// A found ticket replaces the current entry before the person is
							// checked.
							currentEntry = new Entry(tickets.get(0));
							
							List<Person> persons = DataObject.
							load(Person.class, "select person.* " +
							"from person, ixshow_tickets where ticket_id = ? and person_id = person.id",
							new Object[] {ticketID});

							if (persons.size() == 0) {
								currentEntry = null;
								GuiUtil.showError("Fant ikke person", "Ingen treff");
								return;
							} else {
								currentEntry.person = persons.get(0);
							}
							
							// Set before the insert so the read-back below filters on this
							// activity's ID.
							currentEntry.activity = activity;
							
							Database.execute("insert into aktivitet_person " +
									"(aktivitet_id, funksjon_id, person_id, tid_fra, tid_til) values " +
									"(?, ?, ?, ?, now())",
									new Object[] {activity.getId(),
									TopTourConstants.DELTAKER_FUNKSJON_ID,
									currentEntry.person.getId(),
									currentEntry.ticket.getUsedDateTime()});
							
							List<ActivityPerson> list = DataObject.load(ActivityPerson.class,
									ActivityPerson.DEFAULT_SQL + " and akt.id = ? and " +
									"per.id = ? and ape.tid_fra = ?",
									new Object[] {Connection.getInstance().getPartner().getPartnerID(),
											currentEntry.activity.getId(),
											currentEntry.person.getId(),
											currentEntry.ticket.getUsedDateTime()});
							
							if (list.size() == 0) {
								GuiUtil.showError("Fant ikke igjen person/tur", "Feil");
							} else {
								currentEntry.endTime = list.get(0).getEndDateTime();
							}
							
							inneCounter.increment();
						}
						}
					} catch (Exception e) {
						GuiUtil.showError(e);
					} finally {
						updateLabels();
						updateCounters();
					}
				}
			}).start();
		}
	}
	
	/**
	 * Reads the activity list live and stores the selection itself, so a change to the list must
	 * be followed by fire for the combo box to notice.
	 */
	private class ComboModel extends AbstractListModel implements ComboBoxModel {
		private Object item;

		@Override
		public void setSelectedItem(Object anItem) {
			item = anItem;
		}

		@Override
		public Object getSelectedItem() {
			return item;
		}

		@Override
		public int getSize() {
			return activities.size();
		}

		@Override
		public Object getElementAt(int index) {
			return activities.get(index);
		}

		public void fire() {
			// Reports the whole list as added after the initial load. With no activities nothing
			// is reported.
			if (activities.size() > 0)
				fireIntervalAdded(this, 0, activities.size() - 1);
		}
	}

	/**
	 * Additions and removals reported for the counters are ignored; only count changes matter
	 * here.
	 */
	public void objectsRemoved(List<DataObject> objects) {
	}

	public void objectsAdded(List<DataObject> objects) {
	}

	/**
	 * Receives reloaded counters; each one's count is copied into the held counter of the same
	 * type, so the objects the label reads stay the same. Any type other than INNE goes to
	 * uteCounter.
	 */
	public void objectsChanged(List<DataObject> objects) {
		for (int i = 0; i < objects.size(); i++) {
			FinishCounter counter = (FinishCounter) objects.get(i);
			if (counter.getType() == FinishCounter.INNE) {
				inneCounter.update(counter);
			} else {
				uteCounter.update(counter);
			}
		}
		updateCounters();
	}
}
