/*
 * Feeds the partner combo box from InternalModel and keeps it in step with the Connection. The
 * constructor registers with Connection. connect then fetches and sorts the partners, subscribes
 * to partner add and remove events, and hands the list over on the Swing event thread. All later
 * list changes also run on that thread, so the list and its events stay together. disconnect
 * unsubscribes and empties the list.
 */
package com.dx.ebillett.models;

import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.PartnerCombo;

import java.util.Collections;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.SwingUtilities;

public class PartnerModel extends AbstractListModel implements ConnectionListener, ComboBoxModel, PartnerListener {
    private List<Partner> partners;
    private Object selectedItem;
    private PartnerCombo partnerCombo;

    public PartnerModel(PartnerCombo partnerCombo) {
        this.partnerCombo = partnerCombo;
        Connection.getInstance().addConnectionListener(this);
    }

    @Override
    public int getSize() {
        return partners.size();
    }

    @Override
    public Object getElementAt(int index) {
        return partners.get(index);
    }

    @Override
    public void connect() throws Exception {
        final List<Partner> list = InternalModel.getInstance().getPartners();
        InternalModel.getInstance().addPartnerListener(this);

        // Sorted with Partner.compareTo, which orders descriptions in reverse.
        Collections.sort(list);
        
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                partners = list;
                fireIntervalAdded(PartnerModel.this, 0, partners.size());
                // Preselects the partner the connection uses, then lets the combo react to that
                // selection.
                PartnerModel.this.setSelectedItem(Connection.getInstance().getPartner());
                partnerCombo.fireSelected();

            }
        });
    }

    @Override
    public void disconnect() {
        InternalModel.getInstance().removePartnerListener(this);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Size is read before clearing, so the removal event reports the range that
                // existed.
                int size = partners.size();
                setSelectedItem(null);
                partners.clear();
                fireIntervalRemoved(PartnerModel.this, 0, size);
            }
        });
    }

    @Override
    public String getDescription() {
        return "Laster data";
    }

    @Override
    public void setSelectedItem(Object anItem) {
        selectedItem = anItem;
    }

    @Override
    public Object getSelectedItem() {
        return selectedItem;
    }

    @Override
    public void partnerAdded(final Partner partner) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Appends at the end without resorting, so partners added later land after the
                // sorted ones.
                partners.add(partner);
                fireIntervalAdded(PartnerModel.this, partners.size() - 1, partners.size() - 1);
            }
        });
    }

    @Override
    public void partnerRemoved(final Partner partner) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // indexOf relies on Partner.equals, which matches by partnerID, so a different
                // object for the same partner is still found; an unknown partner is ignored.
                int index = partners.indexOf(partner);

                if (index >= 0) {
                    partners.remove(index);
                    fireIntervalRemoved(PartnerModel.this, index, index);
                }
            }
        });
    }

    @Override
    public void partnerChanged(Partner partner) {
    }
}
