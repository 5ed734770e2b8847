/*
 * Shows a translucent overlay with a centered, bordered label and an hourglass animation over the
 * main frame while work runs, and blocks mouse and key input aimed at that frame. showLoading
 * installs this panel as the main frame's glass pane, starts the animator and registers a
 * toolkit-wide AWT listener. dispose stops the animation, removes the listener and puts back the
 * glass pane captured at construction. The static silent flag makes both calls no-ops, and the
 * constructor reads it too, so its value at the first getInstance call decides whether the label
 * is styled and the original glass pane captured.
 */
package com.dx.ebillett.gui;

import com.dx.common.GuiUtil;
import com.dx.common.Logger;
import com.dx.gui.HourGlassAnimator;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

public class LoadingPage extends JPanel implements AWTEventListener {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static LoadingPage instance = null;
    private JLabel label = new JLabel();
    private HourGlassAnimator animator = new HourGlassAnimator(label);
    /**
     * The glass pane the main frame had when this instance was built; dispose restores this one,
     * not whatever is current at that time.
     */
    private Component glassPane;

    private static final Dimension PREFERRED_SIZE = new Dimension(250, 50);
    private static final Dimension MINIMUM_SIZE = new Dimension(0, 0);
    /**
     * Source-over at 0.7 alpha, so the veil lets the frame's content show through faintly.
     */
    private static final AlphaComposite TRANSLUCENT = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f);
    private Color bg;
    private static boolean silent = false;

    private LoadingPage() {
        if (!silent) {
            setOpaque(false);
            label.setBorder(new LineBorder(Color.black, 1));
            label.setPreferredSize(PREFERRED_SIZE);
            label.setBackground(Color.white);
            label.setOpaque(true);
            // The panel's default background, kept as the veil colour painted in paintComponent.
            bg = getBackground();
            setLayout(new FlowLayout(FlowLayout.CENTER));
            // The private Layout centers the label at its preferred size whatever the frame size.
            setLayout(new Layout());
            add(label, null);
            glassPane = GuiUtil.getMainFrame().getGlassPane();
        }
    }

    public static void setSilent(boolean silent) {
        LoadingPage.silent = silent;
    }

    public void setText(String text) {
        label.setText(text);
    }

    public static LoadingPage getInstance() {
        if (instance == null) {
            instance = new LoadingPage();
        }

        return instance;
    }

    public void showLoading(String text) {
        if (!silent) {
            label.setText(text);
            // Moving focus onto the label keeps the focus away from the frame's own fields while
            // loading.
            label.requestFocusInWindow();
            animator.startAnimation();
            Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
            JFrame frame = GuiUtil.getMainFrame();
            frame.setGlassPane(this);
            setVisible(true);

            // Deferred to a later event so layout and paint run after the glass pane swap has
            // taken effect.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                    revalidate();
                    repaint();
                }
            });
        }
    }

    /**
     * Reverses showLoading; the panel is not hidden here, it simply stops being the glass pane.
     */
    public void dispose() {
        if (!silent) {
            animator.stopAninimation();
            Toolkit.getDefaultToolkit().removeAWTEventListener(this);
            GuiUtil.getMainFrame().setGlassPane(glassPane);
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The panel is non-opaque, so super.paintComponent adds no background; the veil is the bg
        // fill over the whole bounds at the translucent composite, drawn from 0,0 because the
        // graphics is already translated to the panel.
        Graphics2D g2 = (Graphics2D) g;
        g2.setComposite(TRANSLUCENT);
        Color orig = g.getColor();
        g.setColor(bg);
        Rectangle bounds = getBounds();
        g2.fillRect(0, 0, bounds.width, bounds.height);
        g.setColor(orig);
        super.paintComponent(g);
    }

    /**
     * Returns c itself if it is a JDialog, the direct child of the nearest JDialog above c, or
     * else the topmost container; null only when c is null. A button in the main frame resolves to
     * the frame, a button in a dialog to a child of that dialog.
     */
    public Component getAncestor(Component c) {
        if (c instanceof JDialog) {
            return c;
        } else {
            Component parent = c;
            while (parent != null) {
                Container grandParent = parent.getParent();
                if (grandParent == null) {
                    return parent;
                }
                if (parent.getParent() instanceof JDialog) {
                    return parent;
                } else {
                    parent = parent.getParent();
                }
            }
            return null;
        }
    }

    @Override
    public void eventDispatched(AWTEvent event) {
        Component ancestor = getAncestor((Component) event.getSource());
        // Only input whose top ancestor is the main frame is blocked, so dialogs opened during
        // loading still receive events.
        if (ancestor != null && ancestor == MainFrame.getMainFrame()) {
            if (event instanceof MouseEvent) {
                MouseEvent mouseEvent = (MouseEvent) event;
                if (event.getID() != AWTEvent.MOUSE_MOTION_EVENT_MASK && event.getID() != MouseEvent.MOUSE_RELEASED) {
                    mouseEvent.consume();
                }
            } else if (event instanceof KeyEvent) {
                KeyEvent keyEvent = (KeyEvent) event;
                // Every key event aimed at the frame is consumed, including shortcuts.
                keyEvent.consume();
            } else {
                // Other event types are only logged at debug level.
                Logger.log(Logger.LogType.DEBUG, "event was " + event.getClass().getName());
            }
        }
    }

    /**
     * Holds a single component, and each add replaces the previous one; layoutContainer centers
     * it, e.g. a 250x50 label in an 800x600 panel gets x = 400 - 125 = 275 and y = 300 - 25 = 275.
     */
    private class Layout implements LayoutManager2 {

        private Component comp;

        public void addLayoutComponent(String name, Component comp) {
            this.comp = comp;
        }

        public void removeLayoutComponent(Component comp) {
            if (this.comp == comp) {
                this.comp = null;
            }
        }

        public Dimension preferredLayoutSize(Container parent) {
            // Without a component, every size query gives 0x0.
            return comp == null ? MINIMUM_SIZE : comp.getPreferredSize();
        }

        public Dimension minimumLayoutSize(Container parent) {
            return comp == null ? MINIMUM_SIZE : comp.getMinimumSize();
        }

        public void layoutContainer(Container parent) {
            if (comp != null) {
                int x = parent.getWidth() / 2 - comp.getPreferredSize().width / 2;
                int y = parent.getHeight() / 2 - comp.getPreferredSize().height / 2;
                int width = comp.getPreferredSize().width;
                int height = comp.getPreferredSize().height;
                Rectangle rectangle = new Rectangle(x, y, width, height);
                comp.setBounds(rectangle);
            }
        }

        public void addLayoutComponent(Component comp, Object constraints) {
            // Constraints are ignored; the component is stored the same way as a named add.
            addLayoutComponent((String) null, comp);
        }

        public Dimension maximumLayoutSize(Container target) {
            return comp == null ? MINIMUM_SIZE : comp.getMaximumSize();
        }

        public float getLayoutAlignmentX(Container target) {
            return 0;
        }

        public float getLayoutAlignmentY(Container target) {
            return 0;
        }

        /**
         * Sizes are read fresh from the component each time, so there is no cached state to clear.
         */
        public void invalidateLayout(Container target) {
        }
    }

    public JLabel getLabel() {
        return label;
    }


}
