/*
 * Runs the resource-group lookup for the resource editor away from the event thread. It shows a
 * loading notice, opens a search dialog over resource groups and copies the chosen group into the
 * editor. The group id goes to the editor's groupChange and the name to txtGroup. Description,
 * note and unit are filled only while the editor's own field is still empty, so values already
 * entered are kept. Any exception goes to GuiUtil.showError, and the loading notice is disposed in
 * every case.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.efestival.model.ResourceGroup;

/** worker thread */
class GroupSearchTask implements Runnable {

    /**
     * The task reaches the editor's components only through this listener's editor field.
     */
    final GroupSearchListener listener;

    /**
     * @param listener  bestiller
     */
    GroupSearchTask(GroupSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Trenger en egen tråd i möte med databaseaksess.
     */
    public void run() {
        LoadingPage.getInstance().showLoading("Laster ressursgrupper");
        try {
            ReferenceDataSearchDialog<ResourceGroup> dia =
                    new ReferenceDataSearchDialog<ResourceGroup>(
                    "Finn ressursgruppe",
                    new SearchResourceGroup());
            ResourceGroup selected = dia.display(620, 350);
            // When display returns null the editor is left as it was.
            if(selected != null) {
                listener.editor.groupChange.update(selected.getId());
                listener.editor.txtGroup.setText(selected.getName());
                // The text is trimmed first, so a description of only spaces counts as empty and
                // is replaced by the group's.
                if(
                        listener.editor.txtDescription.getText().trim().length() == 0 &&
                                selected.getDescription() != null
                ) {
                    listener.editor.txtDescription.setText(selected.getDescription());
                }
                if(
                        listener.editor.txtNote.getText().trim().length() == 0 &&
                                selected.getNote() != null
                ) {
                    listener.editor.txtNote.setText(selected.getNote());
                }

                // A unit is suggested only when the combo box has no selection yet.
                if(
                        listener.editor.cmbUnit.getSelectedItem() == null &&
                                selected.getUnit() != null
                ) {
                    listener.editor.cmbUnit.setSelectedItem(selected.getUnit());
                }
            }
        } catch(Exception e) {
            GuiUtil.showError(e);
        } finally {
            // Runs after success and after failure, so the loading notice never stays open.
            LoadingPage.getInstance().dispose();
        }
    }
}
