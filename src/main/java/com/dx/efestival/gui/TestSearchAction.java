/*
 * Opens a resource group search dialog and reports the chosen group's name, or that none was
 * chosen, in a message box.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.ebillett.gui.MainFrame;
import com.dx.efestival.model.ResourceGroup;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class TestSearchAction extends GenericAction {

    public void actionPerformed(ActionEvent e) {
        try {
            ReferenceDataSearchDialog<ResourceGroup> searchDialog = new ReferenceDataSearchDialog<ResourceGroup>("Finn ressursgruppe", new SearchResourceGroup());
            // A null result is treated as no selection.
            ResourceGroup resourceGroup = searchDialog.display(620, 350);
            String message = "";
            if(resourceGroup == null) {
                message = "Ingen ble valgt";
            } else {
                message = resourceGroup.getName() + " ble valgt";
            }
            JOptionPane.showMessageDialog(MainFrame.getMainFrame(), message, "yo",  JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e1) {
            MainFrame.showError(e1);
        }
    }

}
