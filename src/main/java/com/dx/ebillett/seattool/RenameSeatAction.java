/*
 * Action enabled only while a Section node is selected in a tree. It sorts the groups of the
 * editor's current section by the Y of each group's first seat. It then gives each group its index
 * as both priority and move priority and saves them on a background thread. The class serves as
 * its own comparator for that sort, and setSectionEditor must be called before the action runs.
 */
package com.dx.ebillett.seattool;

import com.dx.common.GenericAction;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;
import com.dx.ebillett.models.Section;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Setter prioritet og flytteprioritet på gruppene i seksjonen, sortert etter
 * høyden til første sete i hver gruppe.
 */
public class RenameSeatAction extends GenericAction implements TreeSelectionListener, Comparator<SeatGroup> {
	private SectionEditor sectionEditor;

	public RenameSeatAction() {
		super("Auto prioriter", "Automatisk prioriter rader ut fra posisjon", null, "F6");
		setEnabled(false);
	}

	public void setSectionEditor(SectionEditor sectionEditor) {
		this.sectionEditor = sectionEditor;
	}

	public void actionPerformed(ActionEvent e) {
		new Thread(new Runnable() {
			public void run() {
				try {
					LoadingPage.getInstance().showLoading("Autoprioriterer");
					// The groups are copied into a new list, so sorting does not reorder the list
					// held by the shared model.
					ArrayList<SeatGroup> groups = new ArrayList<SeatGroup>(SectionInternalModel.getInstance().getGroups(
							sectionEditor.getModel().getCurrentSection()));
					Collections.sort(groups, RenameSeatAction.this);
					for (int i = 0; i < groups.size(); i++) {
						SeatGroup group = groups.get(i);
						// Indexes start at 0: groups whose first seats lie at Y 50, 10 and 30 get
						// 2, 0 and 1.
						group.setMovePriority(i);
						group.setPriority(i);
						group.save();
					}
				} catch (DatabaseException e) {
					MainFrame.showError(e);
				} finally {
					LoadingPage.getInstance().dispose();
				}
			}
		}).start();
	}

	public void valueChanged(TreeSelectionEvent e) {
		// Disabled first, so an empty selection or any node that is not a Section leaves it off.
		setEnabled(false);
		TreePath path = e.getNewLeadSelectionPath();
		if (path != null) {
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) path.getLastPathComponent();
			if (treeNode != null && treeNode.getUserObject() != null) {
				if (treeNode.getUserObject() instanceof Section) {
					setEnabled(true);
				}
			}
		}
	}

	public int compare(SeatGroup o1, SeatGroup o2) {
		// Each group must have at least one seat, since the first seat the model lists is read
		// directly.
		Seat s1 = SectionInternalModel.getInstance().getSeats(o1).get(0);
		Seat s2 = SectionInternalModel.getInstance().getSeats(o2).get(0);
		// Subtraction orders by ascending Y; first seats at Y 10 and 30 give -20, placing the Y 10
		// group first.
		return s1.getY() - s2.getY();
	}
}
