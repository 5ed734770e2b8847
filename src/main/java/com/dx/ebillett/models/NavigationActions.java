/*
 * Defines keyboard-bound Swing actions that move focus to a given panel. loadActions attaches the
 * show list to ShowAction and the shopping basket view to ShoppingBasketAction. Firing either
 * action then calls requestFocusInWindow on its component. loadActions must run before the actions
 * fire, because component starts out null.
 */
package com.dx.ebillett.models;

import com.dx.common.GenericAction;
import com.dx.ebillett.seats.gui.ShoppingBasketGUI;
import com.dx.ebillett.seats.gui.ShowList;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

public class NavigationActions {
    public static void loadActions(ShoppingBasketGUI shoppingBasketGUI, ShowList showList) {
        GenericAction.loadAction(ShowAction.class).setComponent(showList);
        GenericAction.loadAction(ShoppingBasketAction.class).setComponent(shoppingBasketGUI);
    }

    public abstract static class NavigationAction extends GenericAction {
        protected JComponent component;

        protected NavigationAction(String navn, String description, String keyBinding) {
            // Passes null as the third GenericAction argument; the key binding letter, "F" or "H"
            // in the subclasses, goes last.
            super(navn, description, null, keyBinding);
        }
        public void setComponent(JComponent component) {
            this.component = component;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            component.requestFocusInWindow();
        }
    }
    public static class ShowAction extends NavigationAction {
        public ShowAction() {
            super("Forestillinger", "Velg forestillinger", "F");
        }
    }
    public static class ShoppingBasketAction extends NavigationAction {
        public ShoppingBasketAction() {
            super("Handlekurv", "Gå til handlekurv", "H");
        }
    }
}
