/*
 * Tree model of three levels under a root that holds the SectionInternalModel description: hall
 * nodes, their version nodes, and section nodes. The constructor builds the whole tree from that
 * singleton at once. The add methods insert later nodes through insertNodeInto, so an attached
 * JTree is told about them. The change methods look up the node and fire nodeChanged on the event
 * thread. findNode is the lookup shared by addSection and the change methods.
 */
package com.dx.ebillett.seattool;

import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Section;

import java.util.Enumeration;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/** The hall tree: halls (Sal), their versions (SalVersjon) and the versions' sections. */
public class SectionTreeModel extends DefaultTreeModel
{
	public SectionTreeModel()
	{
		super(new DefaultMutableTreeNode(SectionInternalModel.getInstance().getDescription()));
		List<Sal> sals = SectionInternalModel.getInstance().getSals();
		for (int i = 0; i < sals.size(); i++)
		{
			Sal sal = sals.get(i);
			DefaultMutableTreeNode salNode = new DefaultMutableTreeNode(sal);
			getRootNode().add(salNode);
			List<SalVersjon> versions = SectionInternalModel.getInstance().getSalVersjoner(sal);
			// A null version list leaves the hall node without children.
			for (int j = 0; versions != null && j < versions.size(); j++)
			{
				salNode.add(versionNode(versions.get(j)));
			}
		}
	}

	/**
	 * Builds a version node together with its section children; a null section list gives a
	 * childless version node.
	 */
	private DefaultMutableTreeNode versionNode(SalVersjon version)
	{
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(version);
		List<Section> sections = SectionInternalModel.getInstance().getSections(version);
		for (int i = 0; sections != null && i < sections.size(); i++)
		{
			node.add(new DefaultMutableTreeNode(sections.get(i)));
		}
		return node;
	}

	public DefaultMutableTreeNode getRootNode()
	{
		return (DefaultMutableTreeNode) getRoot();
	}

	/** The node holding the object, or null. */
	public DefaultMutableTreeNode findNode(Object userObject)
	{
		Enumeration<TreeNode> nodes = getRootNode().breadthFirstEnumeration();
		while (nodes.hasMoreElements())
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
			// A match needs the same runtime class as well as equals, so an object of one level
			// never matches a node of another level even if its equals would accept it.
			// Breadth-first order returns the shallowest match first.
			if (node.getUserObject() != null && node.getUserObject().getClass() == userObject.getClass() && userObject.equals(node.getUserObject()))
			{
				return node;
			}
		}
		return null;
	}

	public DefaultMutableTreeNode addSal(Sal sal, SalVersjon version)
	{
		DefaultMutableTreeNode salNode = new DefaultMutableTreeNode(sal);
		salNode.add(versionNode(version));
		// The subtree is complete before insertion, so one insert event covers the hall, its
		// version and its sections.
		insertNodeInto(salNode, getRootNode(), getRootNode().getChildCount());
		return salNode;
	}

	public DefaultMutableTreeNode addSection(SalVersjon version, Section section)
	{
		DefaultMutableTreeNode parent = findNode(version);
		// The node holds the model's own instance of the section, the one its seats and groups are
		// kept under.
		List<Section> sections = SectionInternalModel.getInstance().getSections(version);
		int index = sections.indexOf(section);
		// Example: if the given section equals entry 2 of the model's list, the node holds
		// sections.get(2); if indexOf gives -1, the node holds the given object.
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(index < 0 ? section : sections.get(index));
		insertNodeInto(node, parent, parent.getChildCount());
		return node;
	}

	public void salChanged(final Sal sal)
	{
		changed(sal);
	}

	public void salVersjonChanged(SalVersjon version)
	{
		changed(version);
	}

	/**
	 * Only the section is used to locate the node; the version argument plays no part.
	 */
	public void sectionChanged(SalVersjon version, Section section)
	{
		changed(section);
	}

	private void changed(final Object object)
	{
		// Both the lookup and the event run on the event thread. A change posted after an add from
		// the same thread therefore finds the inserted node, because invokeLater runs Runnables in
		// the order they were posted.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				DefaultMutableTreeNode node = findNode(object);
				// An object with no node in the tree is ignored.
				if (node != null)
				{
					nodeChanged(node);
				}
			}
		});
	}
}
