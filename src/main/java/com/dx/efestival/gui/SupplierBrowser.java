/*
 * Adds a name-or-alias search field and a side list of the selected supplier's aliases to the
 * supplier browser. loadAliases reads all of the partner's aliases into the shared aliases list.
 * The table filter and the side list both take their results from that list through aliasesOf, so
 * neither reflects an alias change until loadAliases has run again. Adding and removing an alias
 * save on a background thread, ask DatabaseWatcher to reload SupplierAlias, and then call
 * loadAliases. loadAliases posts the refilter and the list refresh to the Swing thread.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.DatabaseWatcher;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.model.Supplier;
import com.dx.efestival.model.SupplierAlias;
import com.dx.gui.DocumentChangeAdapter;
import com.dx.gui.SearchAndSortTableModel;
import com.dx.gui.TableSearchFilter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

/**
 * Grunndata > Leverandører (supplier true) or Bedrifter/Organisasjoner (false). Besides its own
 * name a supplier is known under aliases (leverandor_alias), e.g. the names persons gave for their
 * organisation when registering on the web; an alias not yet linked to a supplier is linked here,
 * and the search field finds suppliers by name or alias.
 */
public class SupplierBrowser extends ReferenceDataBrowser<Supplier> {
	private final JTextField txtSearch = new JTextField(12);
	private final DefaultListModel<SupplierAlias> aliasModel = new DefaultListModel<SupplierAlias>();
	private final JList<SupplierAlias> aliasList = new JList<SupplierAlias>(aliasModel);
	/**
	 * volatile because loadAliases reassigns it on background threads while the Swing thread
	 * iterates over it.
	 */
	private volatile List<SupplierAlias> aliases = new ArrayList<SupplierAlias>();
	private final GenericAction addAliasAction = new AddAliasAction(), removeAliasAction = new RemoveAliasAction();

	public SupplierBrowser(boolean supplier) throws DatabaseException {
		super(Supplier.class, new SupplierEditor(supplier), new SupplierTableModel(supplier));
		toolbar.add(txtSearch);
		// Caps the field at its preferred size so it does not stretch across the toolbar.
		txtSearch.setMaximumSize(txtSearch.getPreferredSize());
		txtSearch.setToolTipText("Søk på navn eller alias");
		txtSearch.getDocument().addDocumentListener(new DocumentChangeAdapter() {
			public void documentChanged(DocumentEvent e) {
				// Every edit of the search text reruns the table filter, which reads the text
				// afresh.
				table.updateFiltering();
			}
		});
		table.addFilter(new NameOrAliasFilter());
		toolbar.add(addAliasAction);
		toolbar.add(removeAliasAction);
		JScrollPane aliasPane = new JScrollPane(aliasList);
		aliasPane.setBorder(BorderFactory.createTitledBorder("Alias"));
		// Only the width matters in the EAST slot; BorderLayout stretches the height to fit.
		aliasPane.setPreferredSize(new Dimension(150, -1));
		add(aliasPane, BorderLayout.EAST);
		// A new table selection rebuilds the alias list for the selected row.
		table.getSelectionModel().addListSelectionListener(e -> showAliases());
		// Remove is enabled only while an alias in the list is selected.
		aliasList.addListSelectionListener(e -> removeAliasAction.setEnabled(aliasList.getSelectedValue() != null));
		// The first read runs on the constructing thread, so a DatabaseException here aborts
		// construction.
		loadAliases();
	}

	/** Reads the partner's aliases, then refilters the table and shows the selected supplier's. */
	private void loadAliases() throws DatabaseException {
		aliases = DataObject.load(SupplierAlias.class, "select * from leverandor_alias where partner_id = ? order by alias",
				Connection.getInstance().getPartner().getPartnerID());
		// The refresh is posted to the Swing thread because loadAliases also runs on the add and
		// remove worker threads.
		GuiUtil.runSwingSafeLater(() -> {
			table.updateFiltering();
			showAliases();
		});
	}

	private void showAliases() {
		// With no selection aliasesOf returns an empty list, so the list is cleared and Add is
		// disabled.
		Supplier supplier = table.getSelectedObject();
		aliasModel.clear();
		for (SupplierAlias alias : aliasesOf(supplier)) {
			aliasModel.addElement(alias);
		}
		addAliasAction.setEnabled(supplier != null);
		// Rebuilding the list drops any alias selection, so Remove starts disabled.
		removeAliasAction.setEnabled(false);
	}

	private List<SupplierAlias> aliasesOf(Supplier supplier) {
		List<SupplierAlias> list = new ArrayList<SupplierAlias>();
		for (SupplierAlias alias : aliases) {
			// Aliases with a null supplier id are skipped, so unlinked aliases never appear under
			// a supplier.
			if (supplier != null && alias.getSupplierID() != null && alias.getSupplierID() == supplier.getId()) {
				list.add(alias);
			}
		}
		return list;
	}

	private class NameOrAliasFilter implements TableSearchFilter {
		public boolean matches(int row, SearchAndSortTableModel tableModel) {
			// Matching is a case-insensitive substring test on the trimmed text; for example, "
			// AB " becomes "ab", which matches the name "Labben".
			String text = txtSearch.getText().trim().toLowerCase();
			// An empty search shows every row.
			if (text.length() == 0) {
				return true;
			}
			// The supplier's name is tested first, and only then the aliases; each alias test
			// scans the whole alias list through aliasesOf.
			Supplier supplier = model.get(row);
			if (supplier.getName() != null && supplier.getName().toLowerCase().contains(text)) {
				return true;
			}
			for (SupplierAlias alias : aliasesOf(supplier)) {
				if (alias.getAlias() != null && alias.getAlias().toLowerCase().contains(text)) {
					return true;
				}
			}
			return false;
		}
	}

	/** Links an alias nobody is linked to, or a new one typed in, to the selected supplier. */
	private class AddAliasAction extends GenericAction {
		private AddAliasAction() {
			super("Alias", "Legg til alias", ImageLoader.loadImageIcon("dx", "add.png"));
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			final Supplier supplier = table.getSelectedObject();
			List<SupplierAlias> free = new ArrayList<SupplierAlias>();
			for (SupplierAlias alias : aliases) {
				// Both null and 0 count as unlinked; RemoveAliasAction unlinks an alias by setting
				// 0, so a removed alias is offered here again.
				if (alias.getSupplierID() == null || alias.getSupplierID() == 0) {
					free.add(alias);
				}
			}
			JComboBox<Object> cmbAlias = new JComboBox<Object>(free.toArray());
			cmbAlias.setEditable(true);
			// Starts with an empty editor instead of preselecting the first free alias.
			cmbAlias.setSelectedItem("");
			// Anything but OK, including closing the dialog, leaves the aliases unchanged.
			if (JOptionPane.showConfirmDialog(SupplierBrowser.this, cmbAlias, "Alias for " + supplier.getName(), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
				return;
			}
			// The editor holds what was typed even when OK is clicked before the combo took it.
			final Object chosen = cmbAlias.getEditor().getItem();
			// The save runs off the Swing thread; link reloads the aliases itself, and errors are
			// shown with GuiUtil.showError.
			new Thread(() -> {
				try {
					link(supplier, chosen);
				} catch (DatabaseException ex) {
					GuiUtil.showError(ex);
				}
			}).start();
		}
	}

	/** Links the alias (a SupplierAlias, or the text of a new one) to the supplier. */
	void link(Supplier supplier, Object chosen) throws DatabaseException {
		SupplierAlias alias;
		if (chosen instanceof SupplierAlias) {
			alias = (SupplierAlias) chosen;
		} else if (chosen != null && chosen.toString().trim().length() > 0) {
			alias = DataObject.create(SupplierAlias.class, chosen.toString().trim());
		} else {
			return;
		}
		alias.setSupplierID(supplier.getId());
		alias.save();
		// Other views are notified first; then the local list is read again so the filter and side
		// list show the new link.
		DatabaseWatcher.getInstance().reload(SupplierAlias.class);
		loadAliases();
	}

	private class RemoveAliasAction extends GenericAction {
		private RemoveAliasAction() {
			super("Fjern alias", "Koble alias fra", ImageLoader.loadImageIcon("dx", "remove.png"));
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			final SupplierAlias alias = aliasList.getSelectedValue();
			new Thread(() -> {
				try {
					// Setting 0 rather than deleting keeps the alias row, so it can be picked
					// again in the add dialog.
					alias.setSupplierID(0);
					alias.save();
					DatabaseWatcher.getInstance().reload(SupplierAlias.class);
					loadAliases();
				} catch (DatabaseException ex) {
					GuiUtil.showError(ex);
				}
			}).start();
		}
	}
}
