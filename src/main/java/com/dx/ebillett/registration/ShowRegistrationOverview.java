/*
 * Shows the participants of one show in a SearchAndSortTable backed by ShowRegistrationModel,
 * which is loaded once at the end of the constructor. Small listener classes forward search
 * typing, the filter box, the print button and visibility changes back to this panel, and the two
 * table filters are built with the panel to read txtSearch and chkFilter. printCards prints one
 * card per selected row, then reloads the model through DatabaseWatcher so the printed column and
 * the unprinted filter reflect the new prints. cleanup releases the model when the view closes.
 */
package com.dx.ebillett.registration;

import com.dx.common.GuiUtil;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.models.Show;
import com.dx.efestival.accreditation.AccreditationCardModel;
import com.dx.efestival.accreditation.Card;
import com.dx.efestival.accreditation.CardEditorComponent;
import com.dx.efestival.accreditation.PrintAccreditCard;
import com.dx.gui.SearchAndSortTable;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * The participants registered on a show's tickets, searchable by name, e-mail and phone, and
 * narrowed to those without a printed card when chkFilter is ticked; btnPrint prints the cards of
 * the selected participants.
 */
public class ShowRegistrationOverview extends JPanel
{
	/**
	 * Package-private, so the listener and filter classes built with this panel can reach these
	 * components.
	 */
	JCheckBox chkFilter = new JCheckBox("Bare de uten utskrevet kort");
	JTextField txtSearch = new JTextField(20);
	JButton btnPrint = new JButton("Skriv ut kort");
	ShowRegistrationModel model = new ShowRegistrationModel();
	SearchAndSortTable table = new SearchAndSortTable(model);

	public ShowRegistrationOverview(Show show)
	{
		super(new BorderLayout());
		// Titles and widths are paired by index, so both arrays must keep the same length and the
		// column order configureColumn receives.
		String[] titles = { "Kort", "Fornavn", "Etternavn", "E-post", "Mobil", "Kategori", "Pris", "Solgt" };
		int[] widths = { 40, 120, 120, 180, 90, 100, 60, 120 };
		for (int i = 0; i < titles.length; i++)
		{
			table.configureColumn(i, titles[i], widths[i]);
		}
		table.addFilter(new ShowRegistrationOverviewSearchTextFilter(this));
		table.addFilter(new ShowRegistrationOverviewUnprintedFilter(this));
		txtSearch.getDocument().addDocumentListener(new ShowRegistrationOverviewSearchDocumentListener(this));
		chkFilter.addActionListener(new ShowRegistrationOverviewFilterActionListener(this));
		btnPrint.addActionListener(new ShowRegistrationOverviewPrintActionListener(this));
		addComponentListener(new ShowRegistrationOverviewVisibilityAdapter(this));
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(new JLabel("S\u00f8k"));
		top.add(txtSearch);
		top.add(chkFilter);
		top.add(btnPrint);
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
		// Loading comes last, after the filters and listeners are attached to the table.
		model.load(show);
	}

	/**
	 * Prints the card of each selected participant on the partner's ticket card (the one there is,
	 * else the one chosen) through the card system, and records each print (TicketCardPrint).
	 */
	void printCards()
	{
		AccreditationCardModel cards = AccreditationCardModel.getInstance();
		// The cards are copied into an array because the choice dialog takes an Object array.
		Card[] choices = new Card[cards.getSize()];
		for (int i = 0; i < choices.length; i++)
		{
			choices[i] = cards.getCardAt(i);
		}
		// With no card designed, a message is shown and nothing is printed.
		if (choices.length == 0)
		{
			JOptionPane.showMessageDialog(this, "Ingen kort for p\u00e5meldinger (Backend: Verkt\u00f8y > Kortdesigner)");
			return;
		}
		// A single card is used without asking; with several the user picks one, and cancelling
		// the dialog gives null, which ends the method.
		Card card = choices.length == 1 ? choices[0]
				: (Card) JOptionPane.showInputDialog(this, "Kort", btnPrint.getText(), JOptionPane.QUESTION_MESSAGE, null, choices, null);
		if (card == null)
		{
			return;
		}
		try
		{
			// getSelectedRows gives view indexes; getOrigRow maps each one to its model row,
			// because sorting and filtering reorder the view.
			for (int row : table.getSelectedRows())
			{
				TicketPerson person = model.get(table.getOrigRow(row));
				// A new editor is built for each person, so no values from the previous card carry
				// over.
				CardEditorComponent component = new CardEditorComponent(card);
				component.setPerson(person, null);
				PrintAccreditCard.print(component, card);
				// The print is recorded only after it succeeds; an exception stops the loop, so
				// earlier rows keep their records while the failing row and the rows after it get
				// none.
				new TicketCardPrint().create(person);
			}
			// The reload runs only when every selected card printed, because an exception jumps
			// past it.
			DatabaseWatcher.getInstance().reload(model);
		}
		catch (Exception e)
		{
			GuiUtil.showError(this, e);
		}
	}

	/** Stops following the participants (when the view is closed). */
	void cleanup()
	{
		model.cleanup();
	}
}
