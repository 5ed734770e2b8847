/*
 * Action that, when performed, opens a ViewerDialog sized 500 by 400 holding an ActivityLogViewer
 * table inside a striped scroll pane.
 */
package com.dx.ebillett.util;

import com.dx.common.GenericAction;
import com.dx.ebillett.general.gui.ViewerDialog;
import com.dx.gui.StripedScrollPane;

import java.awt.event.ActionEvent;

/**
 * Show the activity log in a ViewerDialog
 * @see ActivityLogViewer
 *
 */
public class ActivityLogAction extends GenericAction {

	public ActivityLogAction() {
		super("Aktivitetslogg", "Vis aktivitetslogg");
	}

	public void actionPerformed(ActionEvent e) {
		new ViewerDialog("Aktivitetslogg", new StripedScrollPane(new ActivityLogViewer())).display(500, 400);
	}
}
