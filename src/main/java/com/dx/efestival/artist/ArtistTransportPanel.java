/*
 * Builds one titled form of name, from, to, start, end, passenger and luggage fields. Each public
 * constructor fills it through fill, and callers read it back through the getters. The
 * existing-task constructor copies a TransportActivity; the others derive places and times from a
 * travel route, an activity or the project start using hourBefore and hourAfter. They also list
 * the given members' names as the description. FromToDateTimeFieldHandler is attached to the two
 * date fields.
 */
package com.dx.efestival.artist;

import com.dx.common.GuiUtil;
import com.dx.common.Util;
import com.dx.efestival.ProjectSelectionManager;
import com.dx.efestival.booking.BookingPlace;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.Person;
import com.dx.efestival.model.TransportActivity;
import com.dx.gui.DateTimeField2;
import com.dx.gui.FromToDateTimeFieldHandler;
import com.dx.gui.NumberTextField;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * The fields of one transport task for an artist: name, from, to, when, passengers, luggage and
 * description. Filled in from an existing task, or proposed for the artist: to the hotel after
 * arriving by a travel route or from an activity, from the hotel before departing or to an
 * activity. Legs to a departure or an activity end an hour before it; the others start when it
 * ends. A leg takes an hour.
 */
public class ArtistTransportPanel extends JPanel {
	private final JTextField txtName = new JTextField();
	private final JTextField txtFrom = new JTextField();
	private final JTextField txtTo = new JTextField();
	private final DateTimeField2 dfFrom = new DateTimeField2();
	private final DateTimeField2 dfTo = new DateTimeField2();
	private final NumberTextField txtPassengers = new NumberTextField(NumberTextField.INTEGER);
	private final NumberTextField txtLuggage = new NumberTextField(NumberTextField.INTEGER);
	private final JTextArea txtDescription = new JTextArea(4, 20);

	/** An existing transport task. */
	public ArtistTransportPanel(TransportActivity activity) {
		this("Transport");
		// members is null here, so fill leaves the description alone and the next lines set
		// luggage and description from the task.
		fill(activity.getNavn(), activity.getFromLocation(), activity.getToLocation(), activity.getTidFra(), activity.getTidTil(), activity.getPassengers(), null);
		txtLuggage.setValue(activity.getGoods());
		txtDescription.setText(activity.getBeskrivelse());
	}

	/** A new task for the artist, at 09:00 on the project's first day. */
	public ArtistTransportPanel(Artist artist, List<Person> members, int antall) {
		this("Transport");
		// Without an open project, the date part comes from today, giving 09:00 today.
		Date start = Util.merge(ProjectSelectionManager.getInstance().isProjectOpen() ? ProjectSelectionManager.getInstance().getOrdre().getFrom() : new Date(),
				Util.getTime("09:00"));
		fill(artist.getName(), "", "", start, hourAfter(start), antall, members);
	}

	/** The leg to the hotel after the arrival (arrival true), or from it to the departure. */
	public ArtistTransportPanel(Artist artist, TravelRouteDetail travel, BookingPlace hotell, List<Person> members, int antall, boolean arrival) {
		this(arrival ? "Ankomst" : "Avreise");
		// With no route the place is empty and the time is now; a route lacking the needed time
		// also falls back to now.
		String place = travel == null ? "" : arrival ? travel.getTo() : travel.getFrom();
		Date time = travel == null ? new Date() : arrival ? travel.getArrival() : travel.getDeparture();
		time = time != null ? time : new Date();
		if (arrival) {
			fill(artist.getName() + " - ankomst", place, hotel(hotell), time, hourAfter(time), antall, members);
		} else {
			// The departure leg ends an hour before departure and starts an hour before that. E.g.
			// a 14:00 departure gives 12:00 to 13:00, from the hotel to the route's from place.
			fill(artist.getName() + " - avreise", hotel(hotell), place, hourBefore(hourBefore(time)), hourBefore(time), antall, members);
		}
	}

	/** The leg back to the hotel after the activity (arrival true), or from it to the activity. */
	public ArtistTransportPanel(Artist artist, Activity activity, BookingPlace hotell, List<Person> members, int antall, boolean arrival) {
		this(arrival ? "Tilbake" : "Til " + activity.getNavn());
		// An empty or missing location falls back to the activity's name.
		String place = activity.getLokasjon() != null && activity.getLokasjon().length() > 0 ? activity.getLokasjon() : activity.getNavn();
		// The way back runs from the activity's end for an hour. The way there ends at its start,
		// e.g. a 20:00 start gives 19:00 to 20:00 from the hotel.
		if (arrival) {
			fill(artist.getName() + " - fra " + activity.getNavn(), place, hotel(hotell), activity.getTidTil(), hourAfter(activity.getTidTil()), antall, members);
		} else {
			fill(artist.getName() + " - til " + activity.getNavn(), hotel(hotell), place, hourBefore(activity.getTidFra()), activity.getTidFra(), antall, members);
		}
	}

	private ArtistTransportPanel(String title) {
		super(new BorderLayout(4, 4));
		setBorder(BorderFactory.createTitledBorder(title));
		JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
		fields.add(new JLabel("Navn"));
		fields.add(txtName);
		fields.add(new JLabel("Fra"));
		fields.add(txtFrom);
		fields.add(new JLabel("Til"));
		fields.add(txtTo);
		fields.add(new JLabel("Avreise"));
		fields.add(dfFrom);
		fields.add(new JLabel("Ankomst"));
		fields.add(dfTo);
		fields.add(new JLabel("Passasjerer"));
		fields.add(txtPassengers);
		fields.add(new JLabel("Kolli"));
		fields.add(txtLuggage);
		add(fields, BorderLayout.NORTH);
		GuiUtil.configureLineWrap(txtDescription);
		add(new JScrollPane(txtDescription), BorderLayout.CENTER);
		new FromToDateTimeFieldHandler(dfFrom, dfTo);
	}

	private void fill(String name, String from, String to, Date start, Date end, int passengers, List<Person> members) {
		txtName.setText(name);
		txtFrom.setText(from);
		txtTo.setText(to);
		dfFrom.setDate(start);
		dfTo.setDate(end);
		txtPassengers.setValue(passengers);
		// A null list keeps the current description, while an empty list clears it.
		if (members != null) {
			StringBuilder names = new StringBuilder();
			for (Person member : members) {
				// Names are joined with a comma and a space, e.g. "Ann, Bo".
				names.append(names.length() > 0 ? ", " : "").append(member.getName());
			}
			txtDescription.setText(names.toString());
		}
	}

	private static String hotel(BookingPlace hotell) {
		if (hotell == null) {
			return "";
		}
		// The first address line is appended only when set, e.g. "Name, Street 1"; otherwise only
		// the name is used.
		return hotell.getAdress1() != null && hotell.getAdress1().length() > 0 ? hotell.getName() + ", " + hotell.getAdress1() : hotell.getName();
	}

	private static Date hourAfter(Date time) {
		// A null time stays null, leaving the date field empty.
		return time != null ? Util.add(time, Calendar.HOUR_OF_DAY, 1) : null;
	}

	private static Date hourBefore(Date time) {
		return time != null ? Util.add(time, Calendar.HOUR_OF_DAY, -1) : null;
	}

	/** The field of the leg's start, for keeping legs in order. */
	public DateTimeField2 getDateTimeField() {
		return dfFrom;
	}

	public Date getTimeFrom() {
		return dfFrom.getDate();
	}

	public Date getTimeTo() {
		return dfTo.getDate();
	}

	public String getTransportName() {
		return txtName.getText();
	}

	public String getFrom() {
		return txtFrom.getText();
	}

	public String getTo() {
		return txtTo.getText();
	}

	public int getPassengers() {
		// An empty field reads as 0.
		return txtPassengers.getValue() != null ? txtPassengers.getValue().intValue() : 0;
	}

	public int getLuggage() {
		return txtLuggage.getValue() != null ? txtLuggage.getValue().intValue() : 0;
	}

	public String getDescription() {
		return txtDescription.getText();
	}
}
