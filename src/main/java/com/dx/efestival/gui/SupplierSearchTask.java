/*
 * Runs the supplier lookup for the resource editor away from the event thread: a loading notice, a
 * supplier search dialog and, once one is chosen, the supplier id to the editor's supplierChange
 * and its name to txtSupplier. Errors go to GuiUtil.showError and the notice is disposed either
 * way.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.efestival.model.Supplier;

/** worker thread */
class SupplierSearchTask implements Runnable {

    final SupplierSearchListener listener;

    /**
     * @param listener  bestiller
     */
    SupplierSearchTask(SupplierSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Trenger en egen tråd i möte med databaseaksess.
     */
    public void run() {
        LoadingPage.getInstance().showLoading("Laster leverandører");
        try {
            ReferenceDataSearchDialog<Supplier> dia =
                    new ReferenceDataSearchDialog<Supplier>(
                    "Finn leverandør",
                    new SearchSupplier());
            Supplier selected = dia.display(600, 350);
            // A null result leaves the editor as it was.
            if(selected != null) {
                listener.editor.supplierChange.update(selected.getId());
                listener.editor.txtSupplier.setText(selected.getName());
            }
        } catch(Exception e) {
            GuiUtil.showError(e);
        } finally {
            LoadingPage.getInstance().dispose();
        }
    }
}
