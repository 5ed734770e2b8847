/*
 * Swing action labelled Tøm and bound to Escape that clears an EgaveBillett's ticket list. It
 * starts disabled; once setEgavebillett registers it as a model listener, it is enabled whenever
 * the list has rows.
 */
package com.dx.ebillett;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Action for emptying the ticket list.
 */
public class EgavebillettEmptyAction extends GenericAction implements TableModelListener {

    private EgaveBillett egavebillett;

    public EgavebillettEmptyAction() {
        super("Tøm", "Tøm liste", null, "ESCAPE");
        setEnabled(false);
    }

    /**
     * Associate this action with egavebillett
     */
    public void setEgavebillett(EgaveBillett egavebillett) {
        // Must be called before the action fires, since actionPerformed and tableChanged both use
        // egavebillett.
        this.egavebillett = egavebillett;
        egavebillett.addListener(this);
    }

    /**
     * Action performed
     */
    public void actionPerformed(ActionEvent e) {
        egavebillett.empty();
    }

    /**
     * Implementation of TableModelListener
     */
    public void tableChanged(TableModelEvent e) {
        setEnabled(egavebillett.tickets() > 0);
    }
}
