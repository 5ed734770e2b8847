/*
 * Deletes the data object behind the selected tree node, which may be a Sal, a SalVersjon or a
 * Section, together with what lies beneath it. valueChanged records the selected node and its user
 * object. actionPerformed asks for confirmation, collects the versions and sections below the
 * object from SectionInternalModel on the event thread, and then deletes them on a worker thread
 * behind a loading page. Each deleted section also loses its seats and the groups those seats
 * belong to, and the node is removed from the tree once the deletes succeed; setTree must be
 * called first.
 */
package com.dx.ebillett.seattool;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Section;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class DeleteAction extends GenericAction implements TreeSelectionListener {
	private SectionTree tree;
	private DataObject object;
	private DefaultMutableTreeNode node;
	public DeleteAction() {
		super("Slett","Slett sal eller seksjon",ImageLoader.loadImageIcon("dx","delete.png"));
		setEnabled(false);
	}
	public void actionPerformed(ActionEvent e) {
		// Builds the label for the confirmation and loading messages; any object that is not a Sal
		// or a Section is treated as a SalVersjon.
		String navn;
		if (object instanceof Sal) 	
			navn = ((Sal)object).getName();
		else if (object instanceof Section)
			navn = ((Section)object).getDescription();
		else navn = ((SalVersjon)object).getDescription();
		final ArrayList<Section> toDeleteSections = new ArrayList<Section>();
		if (JOptionPane.showConfirmDialog(MainFrame.getMainFrame(),"Vil du virkelig slette " + navn,
				"Slette " + navn,JOptionPane.YES_NO_CANCEL_OPTION) == JOptionPane.YES_OPTION) {
			// Only YES goes on; NO and CANCEL both leave everything as it was.
			if (object instanceof SalVersjon) {
				if (SectionInternalModel.getInstance().containsSections((SalVersjon)object))
					toDeleteSections.addAll(SectionInternalModel.getInstance().getSections((SalVersjon)object));
			}
			
			final ArrayList<SalVersjon> toDeleteVersjoner = new ArrayList<SalVersjon>();
			// For a Sal, collects every version and the sections of each version, so the children
			// are known before the Sal itself is deleted.
			if (object instanceof Sal && SectionInternalModel.getInstance().containsSalVersjoner((Sal) object)) {
				List<SalVersjon> list = SectionInternalModel.getInstance().getSalVersjoner((Sal) object);
				toDeleteVersjoner.addAll(list);
				for (int i = 0; i < list.size(); i++) {
					SalVersjon salVersjon = list.get(i);
					if (SectionInternalModel.getInstance().containsSections(salVersjon)) {
						toDeleteSections.addAll(SectionInternalModel.getInstance().getSections(salVersjon));
					}
				}
			}
			
			// Copies the fields into finals so the worker deletes what was selected at click time,
			// even if the selection changes meanwhile.
			final DataObject object = this.object;
			final DefaultMutableTreeNode node = this.node;
			new Thread(new Runnable(){
				public void run() {
					try {
						LoadingPage.getInstance().showLoading("Sletter " + navn);
						// For a Sal the order is versions, then their sections with seats and
						// groups, then the Sal itself, after which SectionInternalModel reloads
						// its Sal data.
						if (object instanceof Sal) {
							if (toDeleteVersjoner.size() > 0) {
								for (int i = 0; i < toDeleteVersjoner.size(); i++) {
									SalVersjon salVersjon = toDeleteVersjoner.get(i);
									salVersjon.delete();
								}
							}
							if (toDeleteSections.size() > 0) {
								for (int i = 0; i < toDeleteSections.size(); i++) {
									Section section = toDeleteSections.get(i);
									section.delete();
									deleteSeatsAndGroups(section);
								}
							}
							object.delete();
							SectionInternalModel.getInstance().reloadSaler();
						}
						else if (object instanceof Section) {
							object.delete();
							deleteSeatsAndGroups((Section)object);
						}
						else {
							if (toDeleteSections.size() > 0) {
								for (int i = 0; i < toDeleteSections.size(); i++) {
									Section section = toDeleteSections.get(i);
									section.delete();
									deleteSeatsAndGroups(section);
								}
							}
							object.delete();
						}
						// Reached only when no DatabaseException was thrown, so a failed delete
						// leaves the node in the tree.
						tree.remove(node);
					} catch (DatabaseException e) {
						MainFrame.showError(e.getMessage(),"Feil under sletting", e);
					} finally { LoadingPage.getInstance().dispose(); }
				}
			}).start();
		}
	}
	/**
	 * Deletes groups first because the subquery finds them through the section's seats; if the
	 * seats went first, nothing would match and the groups would remain.
	 */
	private void deleteSeatsAndGroups(Section section) throws DatabaseException {
		Database.execute("delete from Seatgroup where id in (" +
				"select Seatgroup.id from Sete where Sete.seksjon_id = ? and Sete.group_id = Seatgroup.id)",
				new Object[] { section.getId() });
		Database.execute(
				"delete from Sete where seksjon_id = ?", 
				new Object[] { section.getId() });			
	}
	public void valueChanged(TreeSelectionEvent e) {
		// Resets first, so a cleared selection or a path that does not end in a
		// DefaultMutableTreeNode leaves the action disabled.
		object = null;
		node = null;
		TreePath path = e.getNewLeadSelectionPath();
		if (path != null) {
			Object lastPathComponent = path.getLastPathComponent();
			if (lastPathComponent instanceof DefaultMutableTreeNode) {
				node = (DefaultMutableTreeNode)lastPathComponent;
				// The user object is cast to DataObject; a null user object keeps the action
				// disabled.
				object = (DataObject) node.getUserObject();
			}
		}
		setEnabled(object != null);
	}
	public void setTree(SectionTree tree) {
		this.tree = tree;
	}	
}
