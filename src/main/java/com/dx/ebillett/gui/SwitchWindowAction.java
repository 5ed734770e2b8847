package com.dx.ebillett.gui;

import com.dx.common.GenericAction;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * Ctrl+Tab cycles the internal frames on the main desktop.
 */
public class SwitchWindowAction extends GenericAction
{
    public SwitchWindowAction()
    {
        super("Bytt vindu", "Bytt vindu", null, "control TAB");
    }

    public void actionPerformed(ActionEvent e)
    {
        JDesktopPane desktopPane = MainFrame.getDesktopPane();

        // Needs at least two children. With one or none there is nothing to switch to.
        if (desktopPane != null && desktopPane.getComponentCount() > 1)
        {
            // The highest index is the bottom of the z-order, so each press brings the rearmost
            // frame to front. A desktop icon stands for its minimized internal frame.
            Component rearmost = desktopPane.getComponent(desktopPane.getComponentCount() - 1);
            JInternalFrame nextFrame = rearmost instanceof JInternalFrame.JDesktopIcon
                ? ((JInternalFrame.JDesktopIcon) rearmost).getInternalFrame()
                : (JInternalFrame) rearmost;
            desktopPane.getDesktopManager().activateFrame(nextFrame);
        }
    }
}
