/*
 * Deletes the show selected in the editing pane's list after a yes/no confirmation. The check and
 * the delete run as a task inside a RunnableDialog. A show with rows in ixshow_tickets is refused
 * with an error message; otherwise it is deleted and the pane reloaded. setEditorPanel must be
 * called before the action fires.
 */
package com.dx.ebillett.gui.admin;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;
import com.dx.db.Database;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Show;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class RemoveAction extends GenericAction{
	private EditConsertPane editorPane;
	
	public RemoveAction() {
		super("Fjern", "Fjern forestilling", ImageLoader.loadImageIcon("dx", "remove.png"));
		setShowText(true);
	}

	public void setEditorPanel(EditConsertPane editorPane) {
		this.editorPane = editorPane;
	}

	public void actionPerformed(ActionEvent e) {
		// With nothing selected the action does nothing.
		if(editorPane.getConsertList().getSelectedIndices().length > 0) {
			// If several shows are selected, only the one with the lowest index is offered for
			// deletion.
			final Show show = (Show)editorPane.getConsertList().getSelectedValue();
			int res = JOptionPane.showConfirmDialog(editorPane, "Vil du slette " + show.getTittel(), "Slette?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if(res == JOptionPane.YES_OPTION) {
				RunnableDialog dialog = new RunnableDialog( "Sletter", "Sletter " + show.getTittel(), new RunnableTask() {
		            public void run() {
		                try {
		                    // The ticket check runs before the delete, so a show with sold tickets
		                    // is kept; the show id is passed as a bound Long parameter.
		                    if(!Database.isEmpty("select count(*) from ixshow_tickets where show_id = ?", new Object[]{new Long(show.getShowID())})) {
                                MainFrame.showError("Kan ikke slette, det er allerede solgt billetter for " + show.getTittel(), "Feil under sletting");
                            } else {
		                        show.delete();
            					// Reloading afterwards removes the deleted show from the list the
            					// user sees.
            					editorPane.reload();
                            }
		                } catch (DatabaseException e) {
		                    // Errors from either the ticket check or the delete end up here, shown
		                    // with the pane as the parent window.
		                    MainFrame.showError(editorPane, e.getMessage(), "Feil", e);
		                }
		            }
		        }, true);
				
			}
		}
	}

}
