/*
 * Offers an action that opens a CopyLinkDialog for the show selected in a ShowContainer.
 * setContainer must be called before use; it stores the container and subscribes to its selection,
 * which enables the action whenever a show is selected.
 */
package com.dx.ebillett.backend.actions;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.ebillett.gui.ShowContainer;
import com.dx.ebillett.models.Show;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** action for å kopiere url til clipboard */
public class CopyLinkAction extends GenericAction implements ClipboardOwner, ListSelectionListener {


    private ShowContainer container;

    public CopyLinkAction() {
        super("Kopier link", "Kopier link for kjøpevindu til clipboard",
                GuiUtil.resize(ImageLoader.loadImageIcon(
                        "dx", "web.png"), 16, 16));
        setEnabled(false);
    }

    public void setContainer(ShowContainer container) {
        this.container = container;
        container.addListSelectionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        Show show = container.getSelectedShow();
        // The dialog receives whichever show is selected at click time.
        new CopyLinkDialog(show).display();
    }

    /**
     * Required by ClipboardOwner; nothing is done here when the clipboard contents are replaced.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }

    public void valueChanged(ListSelectionEvent e) {
        // Runs on every selection event, including those fired while the selection is still
        // changing.
        setEnabled(container.getSelectedShow() != null);
    }
}
