/*
 * Swing action that asks for a hall name, refuses a name the shared SectionInternalModel already
 * holds, and otherwise creates a Sal and its first SalVersjon on a background thread.
 * setSectionTree must be called before the action runs, since the worker adds the new pair to that
 * tree.
 */
package com.dx.ebillett.seattool;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.common.SimpleInputDialog;
import com.dx.db.DataObject;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Sal;
import com.dx.ebillett.models.SalVersjon;

import java.awt.event.ActionEvent;

public class NewSalAction extends GenericAction {
	private SectionTree sectionTree;

	public NewSalAction() {
		super("Ny Sal",//
				"Legg til ny sal",//
				ImageLoader.loadImageIcon("dx", "super.png"));
	}

	public void actionPerformed(ActionEvent e) {
		// Velg et navn
		SimpleInputDialog input = new SimpleInputDialog(MainFrame.getMainFrame(), "Ny sal", "Navn");
		final String navn = input.getInput();
		if (SectionInternalModel.getInstance().containsSal(navn)) {
			MainFrame.showError(navn + " finnes allerede", "Duplikat sal");
		} else {
			// Lagre salen
			if (navn != null) {
				// Saving runs off the calling thread, and the finally block disposes the loading
				// page whether creation succeeds or fails.
				new Thread(new Runnable() {

					public void run() {
						try {
							LoadingPage.getInstance().showLoading("Lagrer " + navn);
							Sal sal = DataObject.create(Sal.class, navn);
							// The version is created from the new Sal's id, so the Sal must be
							// created first.
							SalVersjon salVersjon = DataObject.create(SalVersjon.class, sal.getId());
							// The shared list of Sal objects is reloaded before the tree is
							// updated, so later duplicate checks see the new name.
							SectionInternalModel.getInstance().reloadSaler();
							sectionTree.addSal(sal, salVersjon);
						} catch (Exception e) {
							MainFrame.showError(e);
						} finally {
							LoadingPage.getInstance().dispose();
						}
					}
				}).start();

			}
		}
	}

	public void setSectionTree(SectionTree sectionTree) {
		this.sectionTree = sectionTree;
	}
}
