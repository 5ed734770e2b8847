/*
 * Modal dialog that collects transport details in an ArtistTransportPanel and, on OK, writes them
 * inside a RunnableDialog task. One constructor edits an existing TransportActivity. The other
 * creates a new activity for an artist and links the given members to it. The no-argument
 * constructor builds only the button bar and leaves transportPanel unset. Both other constructors
 * call it first and then add the panel to the centre. display() sizes, centres and shows the
 * dialog; because the dialog is modal, it blocks until dispose() runs.
 */
package com.dx.efestival.artist;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.TransportActivity;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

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

public class AddTransportActivityDialog extends JDialog implements ActionListener {
	private JButton btnOK;
	private JButton btnCancel;
	
	private ArtistTransportPanel transportPanel;
	/**
	 * Set only by the artist constructor; while null, OK neither sets an artist ID nor links any
	 * persons.
	 */
	private Artist artist;
	private List<Person> members;
	
	/**
	 * When non-null, OK updates this object instead of creating a new TransportActivity.
	 */
	private TransportActivity activity;
	
	public AddTransportActivityDialog() throws HeadlessException {
		// The dialog is modal and owned by the main frame, so display() blocks until the dialog is
		// disposed.
		super(GuiUtil.getMainFrame(), "Legg til transport", true);
		getContentPane().setLayout(new BorderLayout());
		
		// Create buttons
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btnOK = new JButton("OK");
		btnCancel = new JButton("Avbryt");
	
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		
		pnlButtons.add(btnOK);
		pnlButtons.add(btnCancel);
		
		getContentPane().add(pnlButtons, BorderLayout.SOUTH);
	}

	public AddTransportActivityDialog(TransportActivity activity) throws HeadlessException {
		this();

		this.activity = activity;
		
		transportPanel = new ArtistTransportPanel(activity);
		getContentPane().add(transportPanel, BorderLayout.CENTER);
	}

	public AddTransportActivityDialog(Artist artist, List<Person> members, int antall) throws HeadlessException {
		this();

		this.artist = artist;
		this.members = members;
		
		// antall is passed straight to the panel; this dialog does not use it.
		transportPanel = new ArtistTransportPanel(artist, members, antall);
		getContentPane().add(transportPanel, BorderLayout.CENTER);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// OK does the saving inside a RunnableDialog task; any other source, here only Cancel,
		// closes the dialog without saving.
		if(e.getSource() == btnOK) {
			new RunnableDialog(this, "Legger til transport", "Legger til transport", new RunnableTask() {
				@Override
				public void run() {
					try {
						// Create the transport activity
						TransportActivity transport = activity != null ? activity : DataObject.create(TransportActivity.class);
						
						transport.setNavn(transportPanel.getTransportName());
						transport.setFromLocation(transportPanel.getFrom());
						transport.setToLocation(transportPanel.getTo());
						transport.setPassengers(transportPanel.getPassengers());
						transport.setGoods(transportPanel.getLuggage());
						transport.setBeskrivelse(transportPanel.getDescription());
						transport.setTidFra(transportPanel.getTimeFrom());
						transport.setTidTil(transportPanel.getTimeTo());

						// The artist link is written only when the dialog was opened for an
						// artist, so editing an existing activity keeps its current artist ID.
						if(artist != null) {
							transport.setArtistID(artist.getId());
						}
						
						if(members != null) {
							for(int i = 0; i < members.size(); i++) {
								Person person = members.get(i);
								
								// Inserts one aktivitet_person row per member with funksjon_id 0,
								// using the panel's times as Timestamps and the activity ID
								// already assigned by DataObject.create. These rows are written
								// before transport.save(). For example, three members produce
								// three inserts.
								Database.execute("insert into aktivitet_person (aktivitet_id, person_id, funksjon_id, tid_fra, tid_til) values (?,?,?,?,?)",  
										new Object[] {
											transport.getId(),
											person.getId(),
											0,
											new Timestamp(transportPanel.getTimeFrom().getTime()),
											new Timestamp(transportPanel.getTimeTo().getTime())
											});
							}						
						}
						
						transport.save();
						
						// Reloading tells views that watch TransportActivity to pick up the new or
						// changed record.
						DatabaseWatcher.getInstance().reload(TransportActivity.class);
						
						// The dialog closes only when every step succeeded; on a DatabaseException
						// it stays open and shows the error.
						dispose();
						
					} catch(DatabaseException ex) {
						GuiUtil.showError(ex);
					}
				}
			}, true);
		} else {
			dispose();
		}
	}
	
	public void display() {
		setSize(400, 400);
		GuiUtil.center(this);
		setVisible(true);
	}
}
