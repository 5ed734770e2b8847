/*
 * Creates a new Show record through DataObject.create and passes it to the editing pane with
 * setLastCreated. The work runs as a task inside a RunnableDialog. A DatabaseException is reported
 * to the user through MainFrame.showError instead of being thrown.
 */
package com.dx.ebillett.gui.admin;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Show;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.awt.event.ActionEvent;

public class AddAction extends GenericAction {
	private EditConsertPane editorPane;
	
	public AddAction() {
		super("Ny", "Legg til ny forestilling", ImageLoader.loadImageIcon("dx", "add.png"));
		setShowText(true);
	}

	public void actionPerformed(ActionEvent e) {
		RunnableDialog dialog = new RunnableDialog( "", "Oppretter ny forestilling", new RunnableTask() {
            public void run() {
                try {
					Show show = DataObject.create(Show.class);
					// editorPane is only set by setEditPane, so that method must be called before
					// this action fires.
					editorPane.setLastCreated(show);
				} catch (DatabaseException e) {
					MainFrame.showError(e.getMessage(), "Feil under oppretting", e);
				}
            }
        }, true);
		
	}

	public void setEditPane(EditConsertPane editConsertPane) {
		editorPane = editConsertPane;		
	}

}
