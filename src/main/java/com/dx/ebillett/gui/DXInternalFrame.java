package com.dx.ebillett.gui;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.gui.proxies.Proxies;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.datatransfer.DataFlavor;
import java.beans.PropertyVetoException;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.TransferHandler;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * Internal frame class used mostly for display purposes in the MainFrame component.
 */
public class DXInternalFrame extends JInternalFrame implements ConnectionListener, InternalFrameListener {
    /**
     * Constructor.
     *
     * @param title   the frame title
     * @param content the content
     */
    public DXInternalFrame(String title, Component content) {
        this(title, content, false);
    }


    /**
     * Constructor.
     *
     * @param title   the frame title
     * @param content the content
     * @param open    open after creation?
     */
    public DXInternalFrame(String title, Component content, boolean open) {
        // The title constructor already registers this frame as a connection listener and sets a
        // transfer handler. Both happen again below.
        this(title);
        final Container pane = getContentPane();
        pane.setLayout(new BorderLayout());
        if (content != null) {
            pane.add(content, BorderLayout.CENTER);
            // Opens at 640x400, and only when content is given.
            if (open) display(640, 400);
        }

        setTransferHandler(new DummyTransferHandler());
        addInternalFrameListener(this);

        Connection.getInstance().addConnectionListener(this);
    }

    public void paint(Graphics g) {
        System.currentTimeMillis();
        super.paint(g);
    }

    /**
     * Constructor.
     *
     * @param title the frame title
     */
    public DXInternalFrame(String title) {
        this(title, true, true, true, true);
    }

    /**
     * Constructor.
     *
     * @param title       the frame title
     * @param resizable   is the frame resizable?
     * @param closable    is the frame closable?
     * @param maximizable is the frame maximizable?
     * @param iconifiable is the frame iconifiable?
     */
    public DXInternalFrame(String title, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable) {
        super(title, resizable, closable, maximizable, iconifiable);
        Connection.getInstance().addConnectionListener(this);
        // The frame icon is scaled to 16x16.
        setFrameIcon(GuiUtil.resize(ImageLoader.loadImageIcon("dx", "ebillett.png"), 16, 16));
        setTransferHandler(new DummyTransferHandler());


    }

    /**
     * Opens the frame.
     *
     * @param width  the frame width
     * @param height the frame height
     */
    public void display(int width, int height) {
        display(width, height, false);
    }

    /**
     * Opens the frame.
     *
     * @param width         the frame width
     * @param height        the frame height
     * @param fitToDesktop should the frame dimension fit to the desktop size?
     */
    public void display(int width, int height, boolean fitToDesktop) {
        JDesktopPane desktop = MainFrame.getDesktopPane();
        // The frame is added to the main desktop on each call.
        desktop.add(this);
        Dimension desktopSize = desktop.getSize();

        // Clamps to the desktop only while the desktop is visible.
        if (fitToDesktop && desktop.isVisible()) {
            setSize(Math.min(width, desktopSize.width), Math.min(height, desktopSize.height));
        } else {
            this.setSize(width, height);
        }

        // Centres using the requested size, not the clamped one, and never places the frame above
        // or left of the origin. For example, a 1000x700 desktop and a 640x400 frame give (180,
        // 150).
        this.setLocation(Math.max((desktopSize.width - width) / 2, 0), Math.max((desktopSize.height - height) / 2, 0));
        setVisible(true);
        try {
            setSelected(true);
        } catch (PropertyVetoException ignore) {
        }
    }

    /**
     * Opens the frame.
     */
    public void display() {
        // Sizes the frame to its packed preferred size.
        pack();
        Dimension size = this.getSize();
        int width = size.width;
        int height = size.height;
        display(width, height);
    }

    /* (non-Javadoc)
    * @see com.dx.ebillett.connection.ConnectionListener#connect()
    */
    public void connect() throws Exception {
    }

    /* (non-Javadoc)
     * @see com.dx.ebillett.connection.ConnectionListener#disconnect()
     */
    public void disconnect() {
        // Losing the connection closes the frame.
        dispose();
    }

    public String getDescription() {
        return null;
    }

    /**
     * Removes the frame from the MainFrame desktop pane, and unregisters the disconnect-listener.
     */
    public void dispose() {

        // Unregisters first so a disconnect arriving now does not dispose the frame again. After
        // removal from the desktop, the frameClosing hook runs.
        Connection.getInstance().removeConnectionListener(this);

        releaseProxies(this);

        super.dispose();

        MainFrame.getDesktopPane().remove(this);
        frameClosing();
    }

    /**
     * Releases proxies depth first through the whole component tree. Children that are not
     * JComponents are skipped along with their subtrees.
     */
    private void releaseProxies(JComponent component) {
        Proxies.release(component);
        for (int i = 0; i < component.getComponentCount(); i++) {
            Component comp = component.getComponent(i);
            if (comp instanceof JComponent) {
                releaseProxies((JComponent) comp);
            }
        }
    }

    public void internalFrameOpened(InternalFrameEvent e) {
    }

    public void internalFrameClosing(InternalFrameEvent e) {
    }

    /**
     * Hook called at the end of dispose, for subclasses to override.
     */
    public void frameClosing() {
    }

    public void internalFrameClosed(InternalFrameEvent e) {
    }

    public void internalFrameIconified(InternalFrameEvent e) {
    }

    public void internalFrameDeiconified(InternalFrameEvent e) {
    }

    public void internalFrameActivated(InternalFrameEvent e) {
    }

    public void internalFrameDeactivated(InternalFrameEvent e) {
    }

    /**
     * Accepts no drops. A drag passing over the frame brings it to the front.
     */
    private class DummyTransferHandler extends TransferHandler {
        public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
            MainFrame.getDesktopPane().getDesktopManager().activateFrame(DXInternalFrame.this);
            System.out.println("activate frame");
            return false;
        }
    }
}
