/*
 * A global Esc binding that removes the last basket row, but only when the focus is inside the
 * sale window.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

/**
 * The global Esc key of the sale window, for when the person table does not have the focus (the
 * table handles Esc itself): it removes the last row of the shopping basket.
 */
public class EscapeAction extends GenericAction
{
  public EscapeAction()
  {
    super("Angre", "Fjern siste rad fra handlekurven", null, "ESCAPE");
    setCanBeOveridden(true);
  }

  public void actionPerformed(ActionEvent e)
  {
    Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
    // Esc pressed with no focus owner, or with the focus outside any TopTourSaleFrame, does
    // nothing.
    if (focusOwner != null && SwingUtilities.getAncestorOfClass(TopTourSaleFrame.class, focusOwner) != null)
      TopTourShoppingBasket.getInstance().removeLast();
  }
}
