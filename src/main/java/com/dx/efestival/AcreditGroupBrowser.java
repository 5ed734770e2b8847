/*
 * Lists accreditation groups in the inherited reference-data browser and adds two things to it: an
 * action that copies a registration address for the selected group to the system clipboard, and a
 * renderer that draws the first column's flag as an icon. The address is built from the logged-in
 * partner's host ID and the selected group's id.
 */
package com.dx.efestival;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.efestival.gui.AcreditationGroupEditor;
import com.dx.efestival.gui.AcreditationGroupTableModel;
import com.dx.efestival.gui.ReferenceDataBrowser;
import com.dx.efestival.model.AcreditationGroup;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class AcreditGroupBrowser extends ReferenceDataBrowser<AcreditationGroup>{
    public AcreditGroupBrowser() throws DatabaseException {
        super(AcreditationGroup.class, new AcreditationGroupEditor(), new AcreditationGroupTableModel());
        // The renderer and the clipboard action are handed to the inherited browser, which applies
        // them to its table and action list.
        setRenderer(new Renderer());
        addAction(new CopyRegistrationAction());
    }

    @Override
    protected String getDeleteText() {
        // Replaces the inherited delete confirmation with a Norwegian warning that deleting
        // categories that have been in use loses their history, and a suggestion to deactivate
        // them instead.
        return "OBS! Ved sletting av kategorier som har v\u00e6rt i bruk mister man historikk." +
                " Deaktiver i stedet kategorien. Vil du forsette?";
    }

    private class CopyRegistrationAction extends GenericAction implements ClipboardOwner {

        private CopyRegistrationAction() {
            super("Link til registrering", "Kopier link til registrering", GuiUtil.resize(ImageLoader.loadImageIcon("dx", "web.png"), 16, 16));
        }

        public void actionPerformed(ActionEvent e) {
            // The partner's host ID becomes the first label of the host name and the group id
            // fills the cid query value, so group 42 under host ID "abc" gives an address on the
            // abc subdomain ending in cid=42.
            AcreditationGroup group = table.getSelectedObject();
            String hostID = Connection.getInstance().getPartner().getHostID();
            String url = String.format("http://%s.minside.portal.example/?page=accredit_register&cid=%d", hostID, group.getId());
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
                    new StringSelection(url), this);
        }

        /**
         * The action passes itself as clipboard owner, so this is called when another program
         * replaces the contents; there is nothing to release.
         */
        public void lostOwnership(Clipboard clipboard, Transferable contents) {

        }
    }

    private class Renderer extends DefaultTableCellRenderer{
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The parent call applies selection colours, focus border and default text before the
            // icon and text are adjusted here.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // The first column holds a flag that is shown as an icon instead of text
            setIcon(column == 0 && (Boolean)value ? ImageLoader.loadImageIcon("dx", "error.png") : null);
            // Because of the short-circuit in the line above, the Boolean cast only runs for
            // column 0; clearing the text here keeps the flag's value from showing next to the
            // icon.
            if (column == 0){
                setText("");
            }
            return this;
        }
    }
}
