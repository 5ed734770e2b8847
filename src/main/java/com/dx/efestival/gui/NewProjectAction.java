/*
 * Opens NewProjectDialog when the menu action fires, then reads its order once it has closed. A
 * non-null order is handed to ProjectSelectionManager so it becomes the open project; a null order
 * leaves the current selection as it was.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.efestival.ProjectSelectionManager;

import java.awt.event.ActionEvent;

/**
 * Fil > Nytt prosjekt: creates a project with NewProjectDialog (empty, copied from an earlier
 * project or from a template) and opens it.
 */
public class NewProjectAction extends GenericAction {
	public NewProjectAction() {
		super("Nytt prosjekt...", "Opprett et nytt prosjekt");
	}

	public void actionPerformed(ActionEvent e) {
		NewProjectDialog dialog = new NewProjectDialog();
		dialog.display();
		Ordre ordre = dialog.getOrdre();
		if (ordre != null) {
			ProjectSelectionManager.getInstance().setOrdre(ordre);
		}
	}
}
