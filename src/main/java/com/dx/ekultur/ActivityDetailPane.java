/*
 * Read-only detail page for an order that shows its activities in a tree table on the left and the
 * assigned personnel on the right. select fills both from the order; selecting a tree row reloads
 * the person list for that node, and clearing the selection goes back to every person on the
 * order. Person rows are fetched on background threads and handed to the Swing thread, where a
 * counter discards results from loads that a newer load has superseded. The DetailPage editing
 * hooks are no-ops because nothing here is edited.
 */
package com.dx.ekultur;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.db.Query;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.Show;
import com.dx.efestival.gui.DetailPage;
import com.dx.efestival.gui.EfestivalWindow;
import com.dx.efestival.model.Activity;
import com.dx.efestival.model.ActivityFunction;
import com.dx.efestival.model.ActivityPerson;
import com.dx.efestival.model.ActivityTreeNode;
import com.dx.gui.ChangeListener;
import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.DXTable;
import com.dx.gui.SplitLayout;
import com.dx.gui.StripedScrollPane;
import com.dx.treetable.JTreeTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;

@SuppressWarnings("serial")
public class ActivityDetailPane extends JPanel implements DetailPage<Ordre>, ListSelectionListener {

	private ActivityTreeTableModel model = new ActivityTreeTableModel();
	private JTreeTable table = new JTreeTable(model, true);
	/**
	 * Last order passed to select; used to reload the full person list when the tree selection is
	 * cleared.
	 */
	private Ordre ordre;
	private EfestivalWindow window;
	private DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
	private PersonModel personModel;
	private DXTable personTable;
	
	public ActivityDetailPane() {
		setLayout(new BorderLayout());
		JPanel pnlMain = new JPanel(new SplitLayout(false, 400));
		add(pnlMain);
		pnlMain.add(new StripedScrollPane(table), "LEFT");
		
		// Configure tree table
		model.setTree(table.getTree());
		// Automatic column creation is off so the widths set below are kept when the model fires
		// structure changes.
		table.setAutoCreateColumnsFromModel(false);
		table.getColumnModel().getColumn(0).setPreferredWidth(200);
		table.getColumnModel().getColumn(1).setPreferredWidth(80);
		table.getColumnModel().getColumn(2).setPreferredWidth(80);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.getTree().setShowsRootHandles(true);
		// Root hidden with root handles shown, so the top-level nodes appear as the first
		// expandable rows.
		table.getTree().setRootVisible(false);
		table.getTree().setCellRenderer(new TreeRenderer());
		
		// Configure person table
		personModel = new PersonModel();
		personTable = new DXTable(personModel);
		personTable.configureColumn(0, "Fornavn", 100);
		personTable.configureColumn(1, "Etternavn", 100);
		personTable.configureColumn(2, "Funksjon", 100);
		personTable.configureColumn(3, "Fra", 80);
		personTable.configureColumn(4, "Til", 80);
		pnlMain.add(new StripedScrollPane(personTable), "RIGHT");
		// Registered last, after both tables exist, because valueChanged loads into personModel.
		table.getSelectionModel().addListSelectionListener(this);
	}
	
	@Override
	public boolean validateValues() throws DatabaseException {
		return true;
	}

	@Override
	public String getName() {
		return "Personell";
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public void select(Ordre object) {
		ordre = object;
		// Both loads use the same order; personModel.load clears its rows at once and refills them
		// asynchronously.
		model.buildModel(object);
		personModel.load(object);
	}

	@Override
	public void saveValues() throws DatabaseException {
		// No save
	}

	@Override
	public String getAdditionalInformation() {
		return null;
	}

	@Override
	public void setEfestivalWindow(EfestivalWindow window) {
		this.window = window;
	}

	@Override
	public boolean isChanged() {
		return false;
	}

	@Override
	public void clearChanges() {
		// Do nothing
	}

	@Override
	public void addChangeListener(ChangeListener listener) {
		// Do nothing
	}

	@Override
	public void removeChangeListener(ChangeListener listener) {
		// Do nothing
	}

	@Override
	public void cleanup() {
		// Do nothing
	}

	@Override
	public void changed(Ordre object) {
		// Do nothing
	}
	
	@Override
	public void valueChanged(ListSelectionEvent e) {
		if (!e.getValueIsAdjusting()) {
			if (table.getSelectedRow() >= 0) {
				// model.get may return null for a row, in which case the person list is left as it
				// is.
				ActivityTreeNode treeNode = model.get(table.getSelectedRow());
				if (treeNode != null) {
					personModel.load(treeNode);
				}
			}
			else {
				personModel.load(ordre);
			}
		}
	}
	
	private class TreeRenderer extends DefaultTreeCellRenderer {
		
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			ActivityTreeNode node = model.get(row);
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			if (node != null) {
				setIcon(ImageLoader.loadImageIcon("icons", node.getTreeIconName()));
			}
			setIcon(null);
			return this;
		}
		
	}

	private class PersonModel extends DXAbstractTableModel<ActivityPerson> {

		@Override
		public int getColumnCount() {
			return 5;
		}
		
		/**
		 * Incremented on every load; a background result is applied only if no later load has
		 * started since.
		 */
		private int loadCounter;

		public void load(final Object source) {
			final int loadId = ++loadCounter;
			// Cleared immediately so stale rows never show while the query runs, even when source
			// is null and nothing is loaded.
			clear();
			if (source != null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						Query query = null;
						// Every query is scoped to the current partner and narrowed by order,
						// activity, show, or activity plus function.
						if (source instanceof Ordre) {
							query = new Query(ActivityPerson.DEFAULT_SQL + " and akt.ordre_id = ?", Connection.getInstance().getPartner().getPartnerID(), ((Ordre)source).getOrdreID());
						}
						else if (source instanceof Activity) {
							query = new Query(ActivityPerson.DEFAULT_SQL + " and akt.id = ?", Connection.getInstance().getPartner().getPartnerID(), ((Activity)source).getId());
						}
						else if (source instanceof Show) {
							query = new Query(ActivityPerson.DEFAULT_SQL + " and akt.frs_id = ?", Connection.getInstance().getPartner().getPartnerID(), ((Show)source).getShowID());
						}
						else {
							// ActivityFunction
							ActivityFunction activityFunction = (ActivityFunction)source;
							query = new Query(ActivityPerson.DEFAULT_SQL + " and akt.id = ? and fun.id = ?", Connection.getInstance().getPartner().getPartnerID(), activityFunction.getAktivitet().getId(), activityFunction.getFunksjon().getId());
						}
						try {
							final List<ActivityPerson> persons = DataObject.load(ActivityPerson.class, query.sql, query.args);
							// Rows are added on the Swing thread because the model backs a visible
							// table.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									// Example: load(order) takes id 1, then a tree click takes id
									// 2 before the first query returns; the first result sees 1 !=
									// 2 and is dropped.
									if (loadId == loadCounter) {
										PersonModel.this.addAll(persons);
									}
								}
							});
						}
						catch (DatabaseException e) {
							// Errors are reported from the worker thread and leave the table
							// empty.
							GuiUtil.showError(e);
						}
					}
				}).start();
			}
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			ActivityPerson activityPerson = data.get(rowIndex);
			switch (columnIndex) {
				case 0: return activityPerson.getPerson().getFirstName();
				case 1: return activityPerson.getPerson().getLastName();
				case 2: return activityPerson.getFunksjon().getName();
				// Times use the short date-and-time format of the default locale.
				case 3: return dateFormat.format(activityPerson.getFraTid());
				default: return dateFormat.format(activityPerson.getTilTid());
			}
		}
		
	}
	
	
}
