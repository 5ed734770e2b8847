/*
 * Swing tree view over a SectionTreeModel that allows one selected node at a time and shows each
 * Section by its description. Other nodes show the text of their user object. addSal, addSection
 * and remove post their model change to the event thread with invokeLater and return at once. The
 * two add methods then select the new node, so selection listeners see the addition as a new
 * choice.
 */
package com.dx.ebillett.seattool;

import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Section;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The seat tool's hall tree (SectionTreeModel). The hall actions change it from their worker
 * threads, so the changes are made on the event thread.
 */
public class SectionTree extends JTree
{
	public SectionTree(SectionTreeModel model)
	{
		super(model);
		// Single selection means a reader of the selection path finds at most one hall, version or
		// section.
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		setCellRenderer(new DefaultTreeCellRenderer()
		{
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
			{
				// Every node the model builds is a DefaultMutableTreeNode, so the cast holds.
				// Halls, versions and the root string fall through and are shown by their own
				// toString.
				Object object = ((DefaultMutableTreeNode) value).getUserObject();
				if (object instanceof Section)
				{
					value = ((Section) object).getDescription();
				}
				return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			}
		});
	}

	public SectionTreeModel getSectionTreeModel()
	{
		return (SectionTreeModel) getModel();
	}

	public void addSal(final Sal sal, final SalVersjon version)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// The new hall node has one version child. getFirstLeaf selects that version's
				// first section, or the version node itself when the version has no sections.
				setSelectionPath(new TreePath(getSectionTreeModel().addSal(sal, version).getFirstLeaf().getPath()));
			}
		});
	}

	public void addSection(final SalVersjon version, final Section section)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				setSelectionPath(new TreePath(getSectionTreeModel().addSection(version, section).getPath()));
			}
		});
	}

	public void remove(final DefaultMutableTreeNode node)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// The node is removed later on the event thread, so it must still belong to this
				// model when the Runnable runs.
				getSectionTreeModel().removeNodeFromParent(node);
			}
		});
	}
}
