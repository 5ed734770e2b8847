package com.dx.ebillett;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Action for using all tickets in the tickets list.
 */
public class EgavebillettUseAction extends GenericAction implements TableModelListener {

    private EgaveBillett egavebillett;

    public EgavebillettUseAction() {
        super("Bruk", "Bruk gavebilletter", null, "F7");
        // Disabled until the model reports at least one ticket.
        setEnabled(false);
    }

    /**
     * Set the egavebillett instance that this action is associated with
     */
    public void setEgavebillett(EgaveBillett egavebillett) {
        this.egavebillett = egavebillett;
        egavebillett.addListener(this);
    }

    /**
     * Action performed
     */
    public void actionPerformed(ActionEvent e) {
        egavebillett.use();
    }

    /**
     * Implementation of TableModelListener
     */
    public void tableChanged(TableModelEvent e) {
        // Rechecked on every model change, so the button is enabled exactly while the list has
        // rows.
        setEnabled(egavebillett.tickets() > 0);
    }
}
