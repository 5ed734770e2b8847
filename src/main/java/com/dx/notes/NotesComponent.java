/*
 * Base panel for note items placed inside a NoteComponentContainer, handling its own mouse
 * selection, moving and resizing. A press selects the component through the container, records the
 * press point and decides the drag mode. When the press falls in the 6-pixel square at the
 * lower-right corner, a drag grows width and height and saves the Desktop; otherwise a drag
 * without Ctrl asks the container to move the component. Subclasses supply selection, deletion and
 * saving to an XML element.
 */
package com.dx.notes;

import com.dx.common.Util;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

import org.dom4j.Element;

public abstract class NotesComponent extends JPanel implements MouseListener, MouseMotionListener {
    protected int width = 150;
    protected int height = 100;
    /**
     * One shared Dimension that the setters and resize drags change in place; getPreferredSize
     * hands out this same instance.
     */
    protected Dimension prefferedSize = new Dimension(width, height);

    private Point point = new Point(getLocation());
    private boolean resizing = false;

    public void mouseClicked(MouseEvent e) {
    }

    public Dimension getPreferredSize() {
        return prefferedSize;
    }

    public void mousePressed(MouseEvent e) {
        getContainerParent().select(this);

        point.setLocation(e.getX(), e.getY());
        // The mode is fixed once per press, so a resize keeps going even if the pointer leaves the
        // corner square during the drag.
        resizing = getCursorType(e) != Cursor.DEFAULT_CURSOR;
    }

    public void setWidth(int width) {
        this.width = width;
        prefferedSize.setSize(width, height);
    }

    public void setHeight(int height) {
        this.height = height;
        prefferedSize.setSize(width, height);
    }

    public abstract NotesComponent getSelected();

    public abstract void save(Element el);

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
        mouseMoved(e);
    }

    public void mouseExited(MouseEvent e) {
    }

    /**
     * Differences are in this component's own coordinates, measured from the point saved at the
     * press.
     */
    public void mouseDragged(MouseEvent e) {
        int diffX = e.getX() - point.x;
        int diffY = e.getY() - point.y;

        if (resizing) {
            width += diffX;
            height += diffY;
            prefferedSize.setSize(width, height);
            invalidate();
            revalidate();
            repaint();
            Desktop.getInstance().save();
            point.setLocation(e.getX(), e.getY()); // the component does not move, so resize from the last position
        } else if (!e.isControlDown()) {
            getContainerParent().move(this, diffX, diffY);
        }
    }

    public abstract void setSelected(boolean selected);

    /**
     * Walks up the ancestor chain and returns the nearest NoteComponentContainer, or null when
     * there is none.
     */
    public NoteComponentContainer getContainerParent() {
        Component parent = getParent();
        while (parent != null && !(parent instanceof NoteComponentContainer)) {
            parent = parent.getParent();
        }
        return (NoteComponentContainer) parent;
    }

    /**
     * Turns the event point into parent coordinates by adding the location, then compares it with
     * the corner square: at location (10,20) and size 150x100 the square begins at (154,114), and
     * an event at (147,97) maps to (157,117).
     */
    private int getCursorType(MouseEvent e) {
        Point location = getLocation();
        int x = location.x + e.getX();
        int y = location.y + e.getY();
        if (Util.isWithin(location.x + width - 6, location.y + height - 6, 6, 6, x, y)) {
            return Cursor.SE_RESIZE_CURSOR;
        } else {
            return Cursor.DEFAULT_CURSOR;
        }
    }

    public void mouseMoved(MouseEvent e) {
        setCursor(Cursor.getPredefinedCursor(getCursorType(e)));
    }

    public abstract void deleteSelected();
}
