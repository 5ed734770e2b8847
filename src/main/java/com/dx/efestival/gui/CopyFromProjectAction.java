/*
 * Menu action that opens CopyFromProjectDialog. It registers itself as a ProjectListener so its
 * enabled state follows whether a project is open.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.ebillett.backend.models.Ordre;
import com.dx.efestival.ProjectListener;
import com.dx.efestival.ProjectSelectionManager;

import java.awt.event.ActionEvent;

/**
 * Fil > Kopier fra tidligere prosjekt: copies shows, activities and staffing needs (optionally
 * personnel and transport) of an earlier project into the open one. Enabled while a project is
 * open.
 */
public class CopyFromProjectAction extends GenericAction implements ProjectListener {
	public CopyFromProjectAction() {
		super("Kopier fra tidligere prosjekt...", "Kopier arrangement og aktiviteter fra et tidligere prosjekt");
		// The initial state is taken from the manager, because projectChanged only fires on later
		// switches.
		setEnabled(ProjectSelectionManager.getInstance().isProjectOpen());
		ProjectSelectionManager.getInstance().addProjectListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		new CopyFromProjectDialog().display();
	}

	public void projectChanged(Ordre ordre) {
		// A null order means the project was closed.
		setEnabled(ordre != null);
	}
}
