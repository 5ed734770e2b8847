/*
 * Builds a modal dialog that creates two transport activities for an artist, one for arrival and
 * one for departure, each filled from its own ArtistTransportPanel. Both panels get the same
 * artist, activity, booking place, member list and count, and differ only in the final boolean
 * argument. Pressing OK runs the work in a RunnableDialog task. The task fills each transport from
 * its panel, inserts one aktivitet_person row per member, saves both and asks DatabaseWatcher to
 * reload TransportActivity. Any other button just closes the dialog, and the date-time handler
 * shared by the two panels is released when the window closes.
 */
package com.dx.efestival.artist;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.efestival.booking.BookingPlace;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.TransportActivity;
import com.dx.gui.FromToDateTimeFieldHandler;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.dx.gui.SplitLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Timestamp;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class ArtistActivityTransportDialog extends JDialog implements ActionListener {
	private JButton btnOK = new JButton("OK");
	private JButton btnCancel = new JButton("Avbryt");

	private final FromToDateTimeFieldHandler dateTimeHandler;

	private ArtistTransportPanel arrivalPanel;
	private ArtistTransportPanel departurePanel;

	private Artist artist;
	private List<Person> members;
	
	/**
	 * members is kept by reference and read again only when OK is pressed, so the list's contents
	 * at that moment decide which person rows are inserted.
	 */
	public ArtistActivityTransportDialog(Artist artist, Activity activity, BookingPlace hotell, List<Person> members, int antall) throws HeadlessException {
		super(GuiUtil.getMainFrame(), "Nytt transportoppdrag", true);

		this.artist = artist;
		this.members = members;
		
		getContentPane().setLayout(new BorderLayout());
		JPanel pnlMain = new JPanel(new SplitLayout(false, .5f));

		arrivalPanel = new ArtistTransportPanel(artist, activity, hotell, members, antall, true);
		departurePanel = new ArtistTransportPanel(artist, activity, hotell, members, antall, false);

		// Links the two panels' date-time fields, departure's first and arrival's second. This
		// matches the argument order the add-activity dialog uses for its from and to fields.
		dateTimeHandler = new FromToDateTimeFieldHandler(departurePanel.getDateTimeField(), arrivalPanel.getDateTimeField());
		
		// windowClosed fires after dispose(), so both the success path and Cancel release the
		// handler.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				dateTimeHandler.cleanup();
			}
		});
		
		// The string constraints RIGHT and LEFT put arrival and departure on opposite sides of the
		// split layout.
		pnlMain.add(arrivalPanel, "RIGHT");
		pnlMain.add(departurePanel, "LEFT");

		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pnlButtons.add(btnOK);
		pnlButtons.add(btnCancel);

		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);

		add(pnlMain, BorderLayout.CENTER);
		add(pnlButtons, BorderLayout.SOUTH);
	}

	/**
	 * The dialog is modal, so setVisible(true) returns only after it has been disposed.
	 */
	public void display() {
		setSize(800, 400);
		GuiUtil.center(this);
		setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only OK starts the task; every other source, here the Cancel button, falls to the else
		// branch and disposes.
		if (e.getSource() == btnOK) {
			new RunnableDialog(this, "Oppretter transport", "Oppretter transport", new RunnableTask() {
				public void run() {
					TransportActivity arrivalTransport = null;
					TransportActivity departureTransport = null;
					try {
						// Both objects are created before any field is set, so the catch block may
						// find one or both non-null and must remove each.
						arrivalTransport = DataObject.create(TransportActivity.class);
						departureTransport = DataObject.create(TransportActivity.class);
						
						arrivalTransport.setNavn(arrivalPanel.getTransportName());
						arrivalTransport.setFromLocation(arrivalPanel.getFrom());
						arrivalTransport.setToLocation(arrivalPanel.getTo());
						arrivalTransport.setPassengers(arrivalPanel.getPassengers());
						arrivalTransport.setGoods(arrivalPanel.getLuggage());
						arrivalTransport.setBeskrivelse(arrivalPanel.getDescription());
						arrivalTransport.setTidFra(arrivalPanel.getTimeFrom());
						arrivalTransport.setTidTil(arrivalPanel.getTimeTo());
						arrivalTransport.setArtistID(artist.getId());

						// Each member gets one row linking the person to the arrival transport's
						// id, with funksjon_id 0 and the panel's times converted through their
						// milliseconds to java.sql.Timestamp. With three members the two loops
						// insert six rows in all; with an empty list they insert none. These
						// inserts run before save().
						for (int i=0;i < members.size();i++) { 
							Person person = members.get(i);
							
							Database.execute("insert into aktivitet_person (aktivitet_id, person_id, funksjon_id, tid_fra, tid_til) " +
									"values (?,?,?,?,?)",
								arrivalTransport.getId(), 
								person.getId(), 
								0,
								new Timestamp(arrivalPanel.getTimeFrom().getTime()), 
								new Timestamp(arrivalPanel.getTimeTo().getTime())
							);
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

						for (int i=0;i < members.size();i++) { 
							Person person = members.get(i);
							Database.execute("insert into aktivitet_person (aktivitet_id, person_id, funksjon_id, tid_fra, tid_til) " +
									"values (?,?,?,?,?)",
								departureTransport.getId(), 
								person.getId(), 
								0,
								new Timestamp(departurePanel.getTimeFrom().getTime()), 
								new Timestamp(departurePanel.getTimeTo().getTime())
							);
						}
						
						// Saved only after every member row is inserted; a failure here still
						// reaches the catch, which removes the rows already inserted.
						arrivalTransport.save();
						departureTransport.save();
						
						// Make sure we see the transport activity
						DatabaseWatcher.getInstance().reload(TransportActivity.class);

						// Reached only when every insert and save succeeded. On error the dialog
						// stays open with the entered values, and the rows this attempt stored
						// are deleted, so a retry does not leave a second set.
						ArtistActivityTransportDialog.this.dispose();
					} catch (DatabaseException e1) {
						GuiUtil.showError(e1);
						// Cleanup visits arrival, then departure, and skips a null entry left when
						// create failed. Link rows are deleted before the transport itself, and a
						// failure for one transport is shown without stopping the other's cleanup.
						for (TransportActivity transport : new TransportActivity[] { arrivalTransport, departureTransport }) {
							if (transport != null) {
								try {
									Database.execute("delete from aktivitet_person where aktivitet_id = ?", transport.getId());
									transport.delete();
								} catch (DatabaseException e2) {
									GuiUtil.showError(e2);
								}
							}
						}
					}
				}
			}, true);
		} else
			dispose();
	}
}
