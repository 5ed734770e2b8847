package com.dx.ebillett.seats;

import com.dx.common.GenericAction;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.seats.gui.ShoppingBasketGUI;
import com.dx.ebillett.seats.gui.ShowList;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * The action which empties the shopping basket.
 * @see com.dx.ebillett.seats.ShoppingBasket
 */
public class EmptyShoppingBasketAction extends GenericAction {

    /**
     * Constructor.
     */
    public EmptyShoppingBasketAction() {
        super("Tøm", "Tøm handlekurve", null, "ESCAPE");
    }

    /**
     * Cancels editing in the show list if it is being edited, otherwise
     * asks for confirmation and empties the shopping basket.
     * @param e the action event that caused the method call.
     */
    public void actionPerformed(ActionEvent e) {
        // The key binding only empties the basket while the show list or the basket has focus.
        boolean correctFocus = ShowList.getInstance().hasFocus() || ShoppingBasketGUI.getInstance().hasFocus();

        // A running edit is cancelled first, and nothing is emptied on that key press.
        if (ShowList.getInstance().isEditing()) {
            ShowList.getInstance().cancelEditing();
        } else if (correctFocus && ShoppingBasket.getInstance().getRowCount() > 0) {
            if (JOptionPane.showConfirmDialog(MainFrame.getMainFrame(), "Vil du tømme handlekurven?", "Tøm handlekurv?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                // Runs off the event thread so the loading page can show; finally disposes it even
                // if deleteAllRows throws.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            LoadingPage.getInstance().showLoading("Tømmer handlekurv");
                            ShoppingBasket.getInstance().deleteAllRows(false);
                        } finally {
                            LoadingPage.getInstance().dispose();
                        }
                    }
                }).start();
            }
        }
    }
}
