/*
 * Blocks keyboard and mouse input to one internal frame by listening to AWT key and mouse events
 * across the whole application and consuming those whose source lies inside that frame's layered
 * pane. The blocking flag controls both the pane's visibility and its listener registration, so
 * setBlockEvents is the single switch, and both constructors go through it. The static factories
 * first look for a pane stored under the frame's "DXGlassPane" client property.
 */
package com.dx.efestival.gui;

import com.dx.common.GuiUtil;
import com.dx.common.Logger;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

public class DXGlassPane extends JPanel implements AWTEventListener
{
    private JInternalFrame frame;
    private JComponent component;
    private boolean blockEvents;

    public static DXGlassPane getDXGlassPane(JInternalFrame parent)
    {
        return getDXGlassPane(parent, false);
    }

    public static DXGlassPane getDXGlassPane(JInternalFrame parent, boolean block)
    {
        DXGlassPane glassPane = null;
        // A pane already stored under the frame's "DXGlassPane" client property is returned as is,
        // and its block flag is left unchanged; a new pane is built only when none is stored.
        if ((glassPane = (DXGlassPane) parent.getClientProperty("DXGlassPane")) == null)
        {
            glassPane = new DXGlassPane(parent, block);
        }
        return glassPane;
    }

    public DXGlassPane(JInternalFrame parent)
    {
        this(parent, false);
    }

    public DXGlassPane(JInternalFrame parent, boolean blockEvents)
    {
        frame = parent;
        setBlockEvents(blockEvents);
    }

    @Override
    public void eventDispatched(AWTEvent event)
    {
        if (blockEvents)
        {
            // Events from every window reach this listener. Comparing the source's nearest
            // JLayeredPane ancestor with this frame's own layered pane limits consumption to
            // components inside the frame.
            Component parent = GuiUtil.getParent((Component) event.getSource(), JLayeredPane.class);
            if (parent != null && parent == frame.getLayeredPane())
            {
                // Mouse-motion events are also MouseEvent instances, so moves and drags are
                // consumed here as well.
                if (event instanceof MouseEvent)
                {
                    MouseEvent mouseEvent = (MouseEvent) event;
                    mouseEvent.consume();
                }
                else if (event instanceof KeyEvent)
                {
                    ((KeyEvent) event).consume();
                }
                else Logger.log(Logger.LogType.DEBUG, "event was " + event.getClass().getName());
            }
        }
    }

    public boolean isBlockEvents()
    {
        return blockEvents;
    }

    public void setBlockEvents(boolean blockEvents)
    {
        this.blockEvents = blockEvents;
        // The pane is shown exactly while it blocks input.
        setVisible(this.blockEvents);
        if (this.blockEvents)
        {
            // The listener is registered application-wide with the default Toolkit, and removing
            // it when blocking is turned off stops this pane from receiving any events.
            Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
        }
        else
        {
            Toolkit.getDefaultToolkit().removeAWTEventListener(this);
        }
    }
}
