package com.dx.treetable;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * A tree table split in two: the view, a JTreeTable with the model's first split columns, stands as
 * the row header of the enclosing scroll pane, and this table shows the other columns of the same
 * rows. Both share the rows and the selection.
 */
public class SplitTreeTable extends JTable {
	protected JTreeTable view;
	protected JTree tree;

	public SplitTreeTable(TreeTableModel model, int split) {
		view = new JTreeTable(model, true) {
			public Dimension getPreferredScrollableViewportSize() {
				return new Dimension(getPreferredSize().width, super.getPreferredScrollableViewportSize().height);
			}
		};
		tree = view.getTree();
		setModel(view.getModel());
		setSelectionModel(view.getSelectionModel());
		setRowHeight(view.getRowHeight());
		removeColumns(view, split, Integer.MAX_VALUE);
		removeColumns(this, 0, split);
		view.getColumnModel().getColumn(0).setPreferredWidth(200);
		view.setAutoCreateColumnsFromModel(false);
	}

	private static void removeColumns(JTable table, int from, int to) {
		TableColumnModel columns = table.getColumnModel();
		for (int i = columns.getColumnCount() - 1; i >= 0; i--) {
			TableColumn column = columns.getColumn(i);
			if (column.getModelIndex() >= from && column.getModelIndex() < to) {
				table.removeColumn(column);
			}
		}
	}

	public void setRowHeight(int rowHeight) {
		super.setRowHeight(rowHeight);
		if (view != null && view.getRowHeight() != rowHeight) {
			view.setRowHeight(rowHeight);
		}
	}

	/** As the view's: kept while the view passes tree changes on. */
	public void clearSelection() {
		if (view == null || !view.syncing) {
			super.clearSelection();
		}
	}

	public JTree getTree() {
		return tree;
	}

	public TreePath getPathForRow(int row) {
		return tree.getPathForRow(row);
	}

	public int getRowForY(int y) {
		return view.getRowForY(y);
	}

	public void setTreeCellRenderer(TreeCellRenderer renderer) {
		tree.setCellRenderer(renderer);
	}

	/** Puts the view to the left as row header, with its table header in the corner above it. */
	protected void configureEnclosingScrollPane() {
		super.configureEnclosingScrollPane();
		Container parent = getParent();
		if (parent instanceof JViewport && parent.getParent() instanceof JScrollPane) {
			JScrollPane scrollPane = (JScrollPane) parent.getParent();
			scrollPane.setRowHeaderView(view);
			scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, view.getTableHeader());
		}
	}
}
