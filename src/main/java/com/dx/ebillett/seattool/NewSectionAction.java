/*
 * Swing action that adds a Section to the SalVersjon chosen in the section tree. As a tree
 * selection listener, valueChanged resolves the selected node to a SalVersjon and enables the
 * action only when it finds one. actionPerformed asks for a description and refuses one that
 * already exists in that SalVersjon. Otherwise a background thread creates the section, reloads
 * the model's sections and inserts the node into the tree. setTree must be called before the
 * action runs.
 */
package com.dx.ebillett.seattool;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.common.SimpleInputDialog;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Section;

import java.awt.event.ActionEvent;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class NewSectionAction extends GenericAction implements TreeSelectionListener {
	private SalVersjon sal;
	private SectionTree tree;

	public NewSectionAction() {
		super("Ny Seksjon",//
				"Legg til ny seksjon",//
				ImageLoader.loadImageIcon("dx", "sub.png"));
		// Stays disabled until a tree selection yields a SalVersjon.
		setEnabled(false);
	}

	public void setTree(SectionTree tree) {
		this.tree = tree;
	}

	public void actionPerformed(ActionEvent e) {
		SimpleInputDialog input = new SimpleInputDialog(MainFrame.getMainFrame(), "Ny seksjon", "Beskrivelse");
		final String description = input.getInput();
		if (description != null) {
			if (SectionInternalModel.getInstance().containsSections(sal, description)) {
				MainFrame.showError(description + " finnes allerede for sal " + sal.getDescription(),
						"Duplikat seksjon");
			} else {
				// The field is copied into a final local so the worker keeps the SalVersjon chosen
				// now, even if the selection changes while it runs.
				final SalVersjon sal = this.sal;
				new Thread(new Runnable() {
					public void run() {
						try {
							LoadingPage.getInstance().showLoading("Lagrer " + description);
							Section section = DataObject.create(Section.class, description, sal.getId());
							// The sections for this SalVersjon are reloaded before the node is
							// added, so the shared model and the tree agree.
							SectionInternalModel.getInstance().reloadSections(sal);
							tree.addSection(sal, section);
						} catch (DatabaseException e) {
							MainFrame.showError(e.getMessage(), "Feil under lagring", e);
						} finally {
							LoadingPage.getInstance().dispose();
						}
					}
				}).start();
			}
		}
	}

	public void valueChanged(TreeSelectionEvent e) {
		// Cleared first, so an empty selection, or a node holding neither a Section nor a
		// SalVersjon, disables the action.
		sal = null;

		TreePath path = e.getNewLeadSelectionPath();
		if (path != null) {
			Object lastPathComponent = path.getLastPathComponent();
			if (lastPathComponent instanceof DefaultMutableTreeNode) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) lastPathComponent;
				Object userObject = node.getUserObject();
				if (userObject instanceof Section) {
					// Noe annet enn sal har blitt valgt. Bruk foreldre
					// noden (sal)
					sal = (SalVersjon) ((DefaultMutableTreeNode) node.getParent()).getUserObject();
				} else if (userObject instanceof SalVersjon) {
					// Salversjonen er valgt direkte.
					sal = (SalVersjon) userObject;
				}
			}
		}
		setEnabled(sal != null);
	}
}
