/*
 * Renames the DataObject behind the selected tree node. valueChanged records the node and its user
 * object and enables the action when there is one. actionPerformed asks for a name, then a
 * background thread locks the object, sets its name or description according to its type, saves it
 * and notifies the tree model, unlocking in finally. setTreeModel must be called before a rename.
 */
package com.dx.ebillett.seattool;

import com.dx.common.GenericAction;
import com.dx.common.SimpleInputDialog;
import com.dx.db.DataObject;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Section;

import java.awt.event.ActionEvent;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Gir nytt navn til en <code>Sal</code>, en <code>Versjon</code> eller en <code>Seksjon</code>.
 */
public class RenameAction extends GenericAction implements TreeSelectionListener {
	private DataObject object;
	private DefaultMutableTreeNode node;
	private SectionTreeModel treeModel;

	public RenameAction() {
		super("Nytt navn", "Gi nytt navn", null, "F2");
		setEnabled(false); // Ikke mulig å endre navn med en gang...
	}

	public void setTreeModel(SectionTreeModel treeModel) {
		this.treeModel = treeModel;
	}

	public void actionPerformed(ActionEvent e) {
		SimpleInputDialog input = new SimpleInputDialog(MainFrame.getMainFrame(), "Nytt navn", "Oppgi det nye navnet");
		final String name = input.getInput();
		if (name != null) {
			// Copied into final locals so the worker keeps the object and node chosen when the
			// dialog closed, even if the selection changes.
			final DataObject object = this.object;
			final DefaultMutableTreeNode node = this.node;
			new Thread(new Runnable() {
				public void run() {
					object.lock();
					try {
						// Anything that is neither a Sal nor a SalVersjon is cast to Section, so a
						// selected node must hold one of the three.
						if (object instanceof Sal) {
							((Sal) object).setName(name);
						} else if (object instanceof SalVersjon) {
							((SalVersjon) object).setDescription(name);
						} else {
							((Section) object).setDescription(name);
						}
						object.save();
						// A Sal and a SalVersjon are refreshed on their own. A Section is refreshed
						// through the parent node, which holds its SalVersjon.
						if (object instanceof Sal) {
							treeModel.salChanged((Sal) object);
							// Only a Sal rename reloads the shared list of Sal objects.
							SectionInternalModel.getInstance().reloadSaler();
						} else if (object instanceof SalVersjon) {
							treeModel.salVersjonChanged((SalVersjon) object);
						} else {
							SalVersjon sal = (SalVersjon) ((DefaultMutableTreeNode) node.getParent()).getUserObject();
							treeModel.sectionChanged(sal, (Section) object);
						}

					} catch (Exception e) {
						MainFrame.showError(e.getMessage(), "Feil under lagring", e);
					} finally {
						LoadingPage.getInstance().dispose();
						// unlock sits in finally, after the loading page is disposed, so the lock
						// is released even when saving fails.
						object.unlock();
					}
				}
			}).start();
		}
	}

	public void valueChanged(TreeSelectionEvent e) {
		object = null;
		TreePath path = e.getNewLeadSelectionPath();
		if (path != null) {
			// When the new path is null, node keeps the earlier selection, but the action is
			// disabled because object stays null.
			node = (DefaultMutableTreeNode) path.getLastPathComponent();
			if (node != null) {
				// The cast expects every node's user object to be a DataObject or null.
				object = (DataObject) node.getUserObject();
			}
		}
		setEnabled(object != null);
	}
}
