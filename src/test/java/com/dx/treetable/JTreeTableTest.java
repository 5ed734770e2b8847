/*
 * Tests JTreeTable on the event dispatch thread against a two-column model built from
 * DefaultMutableTreeNodes. It checks the rows of the tree as first shown, expands a node with a
 * synthetic mouse press on its handle, inserts a node through the model's event, and collapses a
 * node to check that the table's selection follows the tree's. Every step runs through onEdt, so
 * the table has caught up before the assertions read it.
 */
package com.dx.treetable;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

class JTreeTableTest {
	static class Model extends AbstractTreeTableModel {
		Model(DefaultMutableTreeNode root) {
			super(root);
		}

		public int getColumnCount() {
			return 2;
		}

		public String getColumnName(int column) {
			return column == 0 ? "Navn" : "Stor";
		}

		public Class<?> getColumnClass(int column) {
			return column == 0 ? TreeTableModel.class : String.class;
		}

		/**
		 * Every column, the tree column included, gives the user object upper-cased, so column 1
		 * of the Fredag row reads FREDAG.
		 */
		public Object getValueAt(Object node, int column) {
			return ((DefaultMutableTreeNode) node).getUserObject().toString().toUpperCase();
		}

		/**
		 * Adding to the node alone fires nothing, so without this event the table would never show
		 * Søndag. The index is read after the add, so it is the child's new position.
		 */
		void add(DefaultMutableTreeNode parent, DefaultMutableTreeNode child) {
			parent.add(child);
			fireTreeNodesInserted(this, parent.getPath(), new int[] { parent.getIndex(child) }, new Object[] { child });
		}
	}

	private JTreeTable table;

	/**
	 * invokeAndWait blocks the test thread until the runnable has finished on the event dispatch
	 * thread, and rethrows its failure wrapped in InvocationTargetException.
	 */
	private void onEdt(Runnable runnable) throws Exception {
		SwingUtilities.invokeAndWait(runnable);
		// Tree changes reach the table in a later event.
		SwingUtilities.invokeAndWait(() -> {});
	}

	@Test
	void showsTheNodesOfExpandedRowsAndKeepsTheTreeSelection() throws Exception {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Festival");
		DefaultMutableTreeNode friday = new DefaultMutableTreeNode("Fredag");
		friday.add(new DefaultMutableTreeNode("Rigg"));
		friday.add(new DefaultMutableTreeNode("Konsert"));
		root.add(friday);
		root.add(new DefaultMutableTreeNode("Lørdag"));
		Model model = new Model(root);
		onEdt(() -> {
			table = new JTreeTable(model, true);
			table.setSize(300, 200);
			table.doLayout();
		});
		// Three rows: Festival (the root is shown), Fredag still collapsed, and Lørdag.
		assertEquals(3, table.getRowCount());
		assertEquals("FREDAG", table.getValueAt(1, 1));

		// A press on Fredag's expand handle shows its children below it.
		onEdt(() -> {
			Rectangle cell = table.getCellRect(1, 0, true);
			Rectangle node = table.getTree().getRowBounds(1);
			// BasicTreeUI centres the expand handle rightChildIndent + 1 pixels left of the node's
			// bounds, so table cell x plus node x lands on the handle's middle.
			int x = cell.x + node.x - ((BasicTreeUI) table.getTree().getUI()).getRightChildIndent() + 1;
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, x, (int) cell.getCenterY(), 1, false, MouseEvent.BUTTON1));
		});
		// Rigg and Konsert now take rows 2 and 3, which pushes Lørdag to row 4.
		assertEquals(5, table.getRowCount());
		assertEquals("RIGG", table.getValueAt(2, 1));
		assertEquals("LØRDAG", table.getValueAt(4, 1));

		onEdt(() -> model.add(root, new DefaultMutableTreeNode("Søndag")));
		// Søndag becomes root's last child, so it shows after Lørdag.
		assertEquals("SØNDAG", table.getValueAt(5, 1));

		// Collapsing Fredag while Rigg is selected moves the selection to Fredag in tree and table.
		onEdt(() -> table.setRowSelectionInterval(2, 2));
		// The tree still holds the original, lower-case user object.
		assertEquals("Rigg", table.getTree().getSelectionPath().getLastPathComponent().toString());
		onEdt(() -> table.getTree().collapseRow(1));
		// Festival, Fredag, Lørdag and Søndag remain.
		assertEquals(4, table.getRowCount());
		assertEquals(1, table.getSelectedRow());
	}
}
