package com.dx.ebillett.registration;

import com.dx.ebillett.models.Show;
import com.dx.gui.SearchAndSortTable;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * The participants registered on a show's tickets, searchable by name, e-mail and phone, and
 * narrowed to those without a printed card when chkFilter is ticked.
 */
public class ShowRegistrationOverview extends JPanel
{
	JCheckBox chkFilter = new JCheckBox("Bare de uten utskrevet kort");
	JTextField txtSearch = new JTextField(20);
	ShowRegistrationModel model = new ShowRegistrationModel();
	SearchAndSortTable table = new SearchAndSortTable(model);

	public ShowRegistrationOverview(Show show)
	{
		super(new BorderLayout());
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
		addComponentListener(new ShowRegistrationOverviewVisibilityAdapter(this));
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(new JLabel("S\u00f8k"));
		top.add(txtSearch);
		top.add(chkFilter);
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
		model.load(show);
	}

	/** Stops following the participants (when the view is closed). */
	void cleanup()
	{
		model.cleanup();
	}
}
