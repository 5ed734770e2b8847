/*
 * A keyboard action bound to control M that finds the EfestivalWindow containing the current focus
 * owner. It asks that window to focus its main component, which happens later on the event queue.
 * Nothing happens without a focus owner inside such a window.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

public class FocusMainComponentAction extends GenericAction 
{
  public FocusMainComponentAction()
  {
    super("Velg liste", "Velg liste", null, "control M");
  }
  
  /* (non-Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
    if (focusOwner != null)
    {
      // A null result means focus sits outside any EfestivalWindow.
      EfestivalWindow efestivalWindow = (EfestivalWindow)GuiUtil.getSuperParent(focusOwner, EfestivalWindow.class);
      if (efestivalWindow != null)
        efestivalWindow.focusMainComponent();
    }
  }
}
