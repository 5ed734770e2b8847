/*
 * Searches the current tour's tickets by holder name or ticket number and prints the chosen ones.
 * Enter in the text field and the search button both run search, which refills the list model. The
 * renderer shows each ticket as name and number, marked when handed out. Skriv ut hands a copy of
 * the selection to StartFrame.print.
 */
package com.dx.topptur;

import com.dx.common.GuiUtil;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Manual search in the start window, for a participant without the ticket at hand: the tickets of
 * the current tour whose holder's first or last name starts with the text, or whose ticket number
 * is the text. "Skriv ut" prints a Klippekort for the selected tickets through StartFrame.print.
 */
public class StartFrameSearchPanel extends JPanel implements ActionListener {
	private final StartFrame startFrame;
	private final JTextField txtSearch = new JTextField(20);
	private final JButton btnSearch = new JButton("S\u00f8k");
	private final JButton btnPrint = new JButton("Skriv ut");
	/**
	 * The list shows this model directly, so what search adds appears at once.
	 */
	private final DefaultListModel<RegistrationTicket> model = new DefaultListModel<RegistrationTicket>();
	private final JList<RegistrationTicket> list = new JList<RegistrationTicket>(model);

	public StartFrameSearchPanel(StartFrame startFrame) {
		super(new BorderLayout());
		this.startFrame = startFrame;
		setBorder(new EmptyBorder(4, 4, 4, 4));
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(new JLabel("Navn/billettnr"));
		top.add(txtSearch);
		top.add(btnSearch);
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(list), BorderLayout.CENTER);
		JPanel bottom = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		bottom.add(btnPrint);
		add(bottom, BorderLayout.SOUTH);
		txtSearch.addActionListener(this);
		btnSearch.addActionListener(this);
		btnPrint.addActionListener(this);
		list.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected, boolean focus) {
				RegistrationTicket ticket = (RegistrationTicket) value;
				return super.getListCellRendererComponent(l, ticket.getName() + " - " + ticket.getTicketID() + (ticket.isUsed() ? " (utlevert)" : ""), index, selected, focus);
			}
		});
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnPrint) {
			List<RegistrationTicket> selected = list.getSelectedValuesList();
			// Nothing is printed when no ticket is selected; the selection is copied into a new
			// list before it is handed on.
			if (!selected.isEmpty())
				startFrame.print(new ArrayList<RegistrationTicket>(selected));
		} else {
			try {
				search(txtSearch.getText().trim());
			} catch (DatabaseException ex) {
				GuiUtil.showError(ex);
			}
		}
	}

	void search(String text) throws DatabaseException {
		model.clear();
		// The list is cleared first, so an empty search (after trimming) leaves it empty and runs
		// no query.
		if (text.length() == 0)
			return;
		// Results are limited to the logged-in partner and the current show. Names match by
		// prefix, e.g. "Ber" finds Berg, while the ticket number must equal the whole text.
		// Results are ordered by last name, then first name.
		List<RegistrationTicket> tickets = DataObject.load(RegistrationTicket.class, RegistrationTicket.SQL_PREFIX
				+ " and ixshow_tickets.p_id = ? and ixshow_tickets.show_id = ? and (person.fornavn like ? or person.etternavn like ? or ixshow_tickets.ticket_id = ?) order by person.etternavn, person.fornavn",
				Connection.getInstance().getPartner().getPartnerID(), TopTourShowManager.getInstance().getShow().getShowID(),
				text + "%", text + "%", text);
		for (RegistrationTicket ticket : tickets)
			model.addElement(ticket);
	}
}
