/*
 * Keeps one modal dialog that loads the partner's shows from today on into a list. OK maps the
 * selected rows back to show IDs through the parallel showIDs list and stores them.
 * createShowConstraint turns the stored IDs into an SQL filter that other queries append. Both it
 * and setAllowedShows synchronize on the instance, so a query built on another thread sees either
 * the whole old selection or the whole new one.
 */
package com.dx.ebillett.admittance;

import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DefaultDataObject;
import com.dx.ebillett.connection.Connection;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Chooses which of the coming shows are let in at this door. With none chosen every show is
 * allowed.
 */
public class SelectAllowShowsDialog extends JDialog {
	private static SelectAllowShowsDialog instance;
	private final List<Long> allowedShows = new ArrayList<Long>();
	private final DefaultListModel<String> model = new DefaultListModel<String>();
	/**
	 * Show ID for the row of model at the same index; choose fills both lists in step.
	 */
	private final List<Long> showIDs = new ArrayList<Long>();
	private final JList<String> list = new JList<String>(model);

	private SelectAllowShowsDialog() {
		setTitle("Velg forestillinger");
		setModal(true);
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> {
			List<Long> chosen = new ArrayList<Long>();
			// The selected indices index showIDs directly, which works only while the two lists
			// are filled together.
			for(int index : list.getSelectedIndices())
				chosen.add(showIDs.get(index));
			// Pressing OK with nothing selected stores an empty list, which allows every show
			// again.
			setAllowedShows(chosen);
			setVisible(false);
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(400, 300);
	}

	public static synchronized SelectAllowShowsDialog getInstance() {
		if(instance == null)
			instance = new SelectAllowShowsDialog();
		return instance;
	}

	/** Lists the partner's shows from today on and lets the user choose. */
	public void choose() throws DatabaseException {
		List<DefaultDataObject> shows = DataObject.load(DefaultDataObject.class, "select frs_id, tittel, dato, kl from ixshow where p_id = ? and dato >= curdate() order by dato, kl", new Object[] { Connection.getInstance().getPartner().getPartnerID() });
		// Both lists are cleared before refilling so their indices stay aligned; the stored
		// allowed shows stay unchanged until OK is pressed.
		model.clear();
		showIDs.clear();
		for(DefaultDataObject show : shows) {
			showIDs.add(((Number)show.getValue("frs_id")).longValue());
			model.addElement(show.getValue("dato") + " " + show.getValue("kl") + " " + show.getValue("tittel"));
		}
		setLocationRelativeTo(getOwner());
		// Modal, so this blocks until OK hides the dialog; closing it with the window button
		// leaves the earlier choice in place.
		setVisible(true);
	}

	public synchronized void setAllowedShows(List<Long> shows) {
		allowedShows.clear();
		allowedShows.addAll(shows);
	}

	/**
	 * An SQL fragment "and ixshow.frs_id in (...)" for the chosen shows, or "" when all are allowed.
	 */
	public synchronized String createShowConstraint() {
		// An empty list means no constraint, so choosing nothing lets every show in.
		if(allowedShows.isEmpty())
			return "";
		StringBuilder buf = new StringBuilder(" and ixshow.frs_id in (");
		for(int i=0; i<allowedShows.size(); i++)
			buf.append(i == 0 ? "" : ",").append(allowedShows.get(i).longValue());
		return buf.append(") ").toString();
	}
}
