/*
 * Keeps a menu with one entry per internal frame on the application's desktop pane, in sync
 * through desktop-pane listener callbacks. The constructor registers with the pane held by
 * MainFrame, so MainFrame.setDesktopPane must have run first or the call fails on a null pane.
 * internalFrameAdded builds a DisplayAction and stores the resulting item under the event's
 * component, and internalFrameRemoved looks it up under that same key. Choosing an entry either
 * activates its frame or, when that frame is iconified, swaps every desktop icon in the map back
 * for its frame.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.Logger;
import com.dx.gui.DXMenu;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;

public class MDIWindowMenu extends DXMenu implements DXDesktopPaneListener{
    /**
     * Keyed by the event component, not by the internal frame, so the add and remove events must
     * report the same component for an entry to be found and removed.
     */
    private HashMap<Component, JMenuItem> map = new HashMap<Component, JMenuItem>();
    
    public MDIWindowMenu(){
        super("Vinduer");
        ((DXDesktopPane)MainFrame.getDesktopPane()).addDesktopListener(this);
    }

    public void internalFrameAdded(DXDesktopEvent event) {
        Logger.log(Logger.LogType.DEBUG, "internal frame %s added\n", event.getInternalFrame().getTitle());
        DisplayAction action = new DisplayAction(event.getInternalFrame());
        JMenuItem menuItem = add(action);
        map.put(event.getComp(), menuItem);
    }

    public void internalFrameRemoved(DXDesktopEvent event) {
        Logger.log(Logger.LogType.DEBUG, "internal frame %s removed\n", event.getInternalFrame().getTitle());
        // A removal with no stored item, such as a second removal of the same component, is only
        // logged and leaves the menu unchanged.
        JMenuItem menuItem = map.remove(event.getComp());
        if(menuItem != null){
            remove(menuItem);
        } else{
            Logger.log(Logger.LogType.DEBUG, "Unable to find internal frame %s\n", event.getInternalFrame().getTitle());
        }
    }
    
    private class DisplayAction extends GenericAction{
        private JInternalFrame internalFrame;
        
        private DisplayAction(JInternalFrame internalFrame) {
            super(internalFrame.getTitle());
            this.internalFrame = internalFrame;
        }
        
        public void actionPerformed(ActionEvent e) {
            if(internalFrame.isIcon()){
                // Replace every desktop icon with its internal frame
                Set<Component> keys = map.keySet();
                Iterator<Component> keysIterator = keys.iterator();
                while(keysIterator.hasNext()){
                    Component comp = keysIterator.next();
                    // Only keys that are desktop icons are swapped; keys that are frames
                    // themselves stay on the pane untouched.
                    if(comp instanceof JInternalFrame.JDesktopIcon){
                        JInternalFrame.JDesktopIcon icon = (JInternalFrame.JDesktopIcon)comp;
                        MainFrame.getDesktopPane().remove(icon);
                        MainFrame.getDesktopPane().add(icon.getInternalFrame());
                    }
                }
            } else{
                MainFrame.getDesktopPane().getDesktopManager().activateFrame(internalFrame);
            }
                
        }
    }
}
