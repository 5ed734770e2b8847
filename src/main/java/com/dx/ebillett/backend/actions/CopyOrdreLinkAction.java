/*
 * Copies a checkout link for the order selected in an OrdreTable to the system clipboard and
 * confirms with a message box. setOrdreTable must be called before use; it stores the table and
 * subscribes to its selection, which enables the action whenever an order is selected. The link is
 * built from the logged-in partner's ID and the selected order's ID.
 */
package com.dx.ebillett.backend.actions;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.ebillett.backend.OrdreTable;
import com.dx.ebillett.connection.Connection;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CopyOrdreLinkAction extends GenericAction implements ListSelectionListener, ClipboardOwner {

    private OrdreTable ordreTable;

    public CopyOrdreLinkAction() {
        super("Kopier link", "Kopier link",
                GuiUtil.resize(ImageLoader.loadImageIcon("dx", "web.png"), 16, 16));
        setEnabled(false);
    }

    public void setOrdreTable(OrdreTable ordreTable) {
        this.ordreTable = ordreTable;
        ordreTable.addSelectionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        // Both IDs are inserted as decimal integers via %d; for example partner 12 and order 345
        // give the query "p_id=12&ordre_id=345".
        String link = String.format("https://checkout.tickets.example/eb_show.php?p_id=%d&ordre_id=%d",
               Connection.getInstance().getPartner().getPartnerID(), ordreTable.getSelectedOrdre().getOrdreID());
        // The action registers itself as clipboard owner, which is why it implements
        // ClipboardOwner.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
                new StringSelection(
                        link), this);


        JOptionPane.showMessageDialog(
                GuiUtil.getMainFrame(), "Link er kopiert til utklippstavlen",
                "Info", JOptionPane.INFORMATION_MESSAGE);

    }

    public void valueChanged(ListSelectionEvent e) {
        setEnabled(ordreTable.getSelectedOrdre() != null);
    }

    /**
     * Nothing is done here when another program takes over the clipboard.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }
}
