/*
 * Lets the user set up an artist's arrival and departure transport in one modal dialog and saves
 * them as two TransportActivity records. Two ArtistTransportPanel instances sit side by side,
 * built from the same artist, hotel, members and count but each given its own route detail.
 * Pressing OK runs the work inside a RunnableDialog: it fills both activities from their panels,
 * links every member to each activity, saves both, reloads the TransportActivity data and closes.
 * Cancel only closes.
 */
package com.dx.efestival.artist;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.efestival.booking.BookingPlace;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.TransportActivity;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SplitLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class ArtistArrivalTransportDialog extends JDialog implements ActionListener {
	private JButton btnOK = new JButton("OK");
	private JButton btnCancel = new JButton("Avbryt");
	private ArtistTransportPanel arrivalPanel;
	private ArtistTransportPanel departurePanel;
	private Artist artist;
	private List<Person> members;

	public ArtistArrivalTransportDialog(Artist artist, TravelRouteDetail arrival, TravelRouteDetail departure, BookingPlace hotell, List<Person> members, int antall) throws HeadlessException {
		super(GuiUtil.getMainFrame(), "Nytt transportoppdrag", true);
		this.artist = artist;
		this.members = members;
		getContentPane().setLayout(new BorderLayout());
		JPanel pnlMain = new JPanel(new SplitLayout(false, 0.5f));
		// The final flag is true for the arrival panel and false for the departure panel; all
		// other inputs are shared.
		arrivalPanel = new ArtistTransportPanel(artist, arrival, hotell, members, antall, true);
		departurePanel = new ArtistTransportPanel(artist, departure, hotell, members, antall, false);
		pnlMain.add(arrivalPanel, "LEFT");
		pnlMain.add(departurePanel, "RIGHT");
		
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pnlButtons.add(btnOK);
		pnlButtons.add(btnCancel);
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		add(pnlMain, BorderLayout.CENTER);
		add(pnlButtons, BorderLayout.SOUTH);
	}

	/**
	 * The dialog is modal, so setVisible blocks and the caller continues only after the dialog is
	 * disposed.
	 */
	public void display() {
		setSize(800, 400);
		GuiUtil.center(this);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnOK) {
			new RunnableDialog(this, "Oppretter transport", "Oppretter transport",
					new RunnableTask() {
						public void run() {
							try {
								// Both activities are created first so that their ids exist when
								// the member link rows are inserted below.
								TransportActivity arrivalTransport = DataObject.create(TransportActivity.class);
								TransportActivity departureTransport = DataObject.create(TransportActivity.class);
								arrivalTransport.setNavn(arrivalPanel.getTransportName());
								arrivalTransport.setFromLocation(arrivalPanel.getFrom());
								arrivalTransport.setToLocation(arrivalPanel.getTo());
								arrivalTransport.setPassengers(arrivalPanel.getPassengers());
								arrivalTransport.setGoods(arrivalPanel.getLuggage());
								arrivalTransport.setBeskrivelse(arrivalPanel.getDescription());
								arrivalTransport.setTidFra(arrivalPanel.getTimeFrom());
								arrivalTransport.setTidTil(arrivalPanel.getTimeTo());
								arrivalTransport.setArtistID(artist.getId());
								
								// The members list must be non-null here. An empty list inserts no
								// links. Each link row gets funksjon_id 0 and the arrival panel's
								// start and end times.
								for (int i = 0; i < members.size(); i++) {
									Person person = members.get(i);
									
									Database.execute("insert into aktivitet_person (aktivitet_id, person_id, funksjon_id, tid_fra, tid_til) values (?,?,?,?,?)", arrivalTransport.getId(), person.getId(), 0, 
											new Timestamp(arrivalPanel.getTimeFrom().getTime()), new Timestamp(arrivalPanel.getTimeTo().getTime()));
								}

								departureTransport.setNavn(departurePanel.getTransportName());
								departureTransport.setFromLocation(departurePanel.getFrom());
								departureTransport.setToLocation(departurePanel.getTo());
								departureTransport.setPassengers(departurePanel.getPassengers());
								departureTransport.setGoods(departurePanel.getLuggage());
								departureTransport.setBeskrivelse(departurePanel.getDescription());
								departureTransport.setBeskrivelse(departurePanel.getDescription());
								departureTransport.setTidFra(departurePanel.getTimeFrom());
								departureTransport.setTidTil(departurePanel.getTimeTo());
								departureTransport.setArtistID(artist.getId());
								
								// Departure links repeat the arrival pattern but use the departure
								// activity's id and the departure panel's times.
								for (int i = 0; i < members.size(); i++) {
									Person person = members.get(i);
									Database.execute("insert into aktivitet_person (aktivitet_id, person_id, funksjon_id, tid_fra, tid_til) values (?,?,?,?,?)", departureTransport.getId(), person.getId(), 0, 
											new Timestamp(departurePanel.getTimeFrom().getTime()), new Timestamp(departurePanel.getTimeTo().getTime()));
								}
								
								// Saving happens after the link inserts. If any step throws
								// DatabaseException, the error is shown and dispose is skipped, so
								// the dialog stays open.
								arrivalTransport.save();
								departureTransport.save();
								// Reloading TransportActivity lets other views watching the
								// database pick up the two new records.
								DatabaseWatcher.getInstance().reload(TransportActivity.class);
								
								dispose();
								
							} catch (DatabaseException e1) {
								GuiUtil.showError(e1);
							}
						}
					}, true);
		} else // Cancel
			dispose();
	}
}
