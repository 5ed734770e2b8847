/*
 * Builds a tree under the logged-in partner's description, listing each order whose til is on or
 * after the current date, by start date, with its shows beneath it, and then the partner's shows
 * that have no order and fall on today or later. The queries run on the constructing thread when a
 * connection already exists, or otherwise on the first connect, while each node is attached on the
 * event thread. getSelectedObject returns the user object of the picked node.
 */
package com.dx.efestival.accreditation;

import com.dx.common.Util;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.models.Show;

import java.awt.Component;
import java.util.Date;
import java.util.List;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class AccreditationSelectionTree extends JTree implements ConnectionListener, TreeWillExpandListener {

	private DefaultMutableTreeNode root = new DefaultMutableTreeNode();
	private Model model = new Model(root);

	public AccreditationSelectionTree() throws DatabaseException {
		super();

		setModel(model);
		setRootVisible(true);
		// The root is expanded before any children exist, because nodes are attached later on the
		// event thread.
		expandPath(new TreePath(root));
		setShowsRootHandles(true);

		addTreeWillExpandListener(this);

		setCellRenderer(new DefaultTreeCellRenderer() {
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
				super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
				setIcon(null);
				return this;
			}
		});

		if (Connection.getInstance().isConnected()) {
			try {
				connect();
			} catch (Exception e) {
				// A failure while loading at construction surfaces as a DatabaseException, the
				// only checked exception the constructor declares.
				throw new DatabaseException(e);
			}
		} else {
			// The tree registers only when not yet connected, so connect fills it once a
			// connection is made.
			Connection.getInstance().addConnectionListener(this);
		}
	}

	public Object getSelectedObject() {
		TreePath path = getSelectionPath();
		if (path == null) {
			return null;
		}

		// The user object is the partner description for the root, and an Ordre or a Show for
		// every other node.
		return ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
	}

	public void connect() throws Exception {
		root.setUserObject(Connection.getInstance().getPartner().getPartnerDescription());
		// The cut-off for til is the current date passed through Util.ensureDate.
		List<Ordre> orders = DataObject.load(Ordre.class, "select * from ordre where p_id = ? and til >= ? order by fra asc",
				new Object[] { Connection.getInstance().getPartner().getPartnerID(), Util.ensureDate(new Date()) });
		for (int i = 0; i < orders.size(); i++) {
			Ordre ordre = orders.get(i);
			// The returned node serves as a parent at once, before it is attached, and its show
			// nodes are queued after it, so they attach in order.
			DefaultMutableTreeNode childeNode = model.add(root, ordre);

			List<Show> shows = DataObject.load(Show.class,
					"select * from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id where ordre_id = ?", new Object[] { ordre.getOrdreID() });
			for (int j = 0; j < shows.size(); j++) {
				Show show = shows.get(j);
				model.add(childeNode, show);
			}
		}

		// Add regular shows
		List<Show> shows = DataObject.load(Show.class,
				"select * from ixshow left join ixshow_sale on ixshow.frs_id = ixshow_sale.ixshow_id where ixshow.p_id = ? and ixshow.ordre_id is null and ixshow.dato >= date(now())",
				new Object[] { Connection.getInstance().getPartner().getPartnerID() });
		for (int i = 0; i < shows.size(); i++) {
			Show show = shows.get(i);
			model.add(root, show);
		}
	}

	public void disconnect() {
	}

	public String getDescription() {
		return "Laster data";
	}

	private class Model extends DefaultTreeModel {

		public Model(TreeNode root) {
			super(root);
		}

		/**
		 * Creates the node right away so callers can use it as a parent, but attaches it and fires
		 * the insertion event on the event thread, which lets connect run on another thread.
		 */
		public DefaultMutableTreeNode add(final DefaultMutableTreeNode parent, final Object child) {
			final DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					parent.add(childNode);
					// The index is read after adding, which gives the node's new last position
					// that the insertion event reports.
					int index = parent.getIndex(childNode);
					fireTreeNodesInserted(this, parent.getPath(), new int[] { index }, new Object[] { childNode });
				}
			});
			
			return childNode;
		}
	}

	public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
	}

	public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
	}

}
