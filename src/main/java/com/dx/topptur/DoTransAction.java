/*
 * Ctrl+Enter action that runs the top-tour basket's transaction. It starts disabled and re-checks
 * isValidForSale on every change to the basket's table model.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;

import java.awt.event.ActionEvent;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class DoTransAction extends GenericAction implements TableModelListener {
    public DoTransAction() {
        super("Gjennomfør transaksjon", "Gjennomfør transaksjon", null, "control ENTER");
        setEnabled(false);

        TopTourShoppingBasket.getInstance().getModel().addTableModelListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        TopTourShoppingBasket.getInstance().doTransaction();
    }

    public void tableChanged(TableModelEvent e) {
        setEnabled(TopTourShoppingBasket.getInstance().isValidForSale());
    }
}
