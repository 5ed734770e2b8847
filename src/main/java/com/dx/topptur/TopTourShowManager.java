/*
 * Holds the one current show for the logged-in partner: on connect it loads the latest show with
 * registration enabled that has a sale row, and on disconnect it clears it. Every change is
 * announced to the selection listeners. As a ShowContainer it acts as a single selection, so each
 * getter returns that same show whatever index is asked for. initialize must run before
 * getInstance, which otherwise returns null.
 */
package com.dx.topptur;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.Show;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TopTourShowManager implements ConnectionListener, ShowContainer {

	private Show show;
	private static TopTourShowManager instance;
	private ArrayList<ListSelectionListener> listeners = new ArrayList<ListSelectionListener>();
	private GregorianCalendar cal = new GregorianCalendar();

	public TopTourShowManager() {
		// Registering here makes connect and disconnect follow the login state.
		Connection.getInstance().addConnectionListener(this);
	}

	public static void initialize() {
		instance = new TopTourShowManager();
	}

	public void setShow(Show show) {
		this.show = show;
		fireSelection();
	}

	public static TopTourShowManager getInstance() {
		return instance;
	}

	private void fireSelection() {
		for (int i = 0; i < listeners.size(); i++) {
			ListSelectionListener listener = listeners.get(i);
			// Every listener gets an event covering index 0 only.
			listener.valueChanged(new ListSelectionEvent(this, 0, 0, false));
		}
	}

	@Override
	public void connect() throws Exception {

		List<Show> showList = DataObject
				.load(
						Show.class,
						"select * from ixshow, ixshow_sale where ixshow.p_id = ? " +
						"and ixshow.registrering is true " + 
						"and ixshow.frs_id = ixshow_sale.ixshow_id " + 
						"order by dato desc limit 1", 
						new Object[] { Long.valueOf(Connection.getInstance().getPartner().getPartnerID()) });

		if (showList != null && showList.size() > 0) {
			this.show = showList.get(0);
			fireSelection();
		} else {
			JOptionPane.showMessageDialog(GuiUtil.getMainFrame(), 
					"Ingen topptur er registrert. Opprett ny under menyen 'Vedlikehold'", "Ingen topptur",
					JOptionPane.WARNING_MESSAGE);
		}
	}

	@Override
	public Show getShow() {
		return show;
	}
	
	public String getTitle() {
		if (show == null) return null;
		cal.setTime(show.getDato());
		// Gives "Topptur" followed by the year of the show's date.
		return String.format("Topptur %d", cal.get(Calendar.YEAR));
	}

	@Override
	public void disconnect() {
		this.show = null;
		fireSelection();
	}

	@Override
	public String getDescription() {
		return "Henter topptur";
	}

	@Override
	public Show getSelectedShow() {
		return show;
	}

	@Override
	public List<Show> getSelectedShows() {
		// With no show this is a one-element list holding null.
		return Arrays.asList(show);
	}

	@Override
	public int[] getSelectedShowCount() {
		// An empty array when there is no show, otherwise the single index 0.
		return show == null ? new int[0] : new int[] { 0 };
	}

	@Override
	public Show getShowAt(int index) {
		return show;
	}

	@Override
	public void addListSelectionListener(ListSelectionListener listener) {
		listeners.add(listener);
	}
}
