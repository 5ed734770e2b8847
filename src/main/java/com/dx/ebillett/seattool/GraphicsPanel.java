/*
 * Lets the user arrange, resize, rotate, recolour, copy and delete the image entries of one
 * section on a Swing canvas, and stores each change by calling create, save or delete on the entry
 * from a background thread. The list of entries is also the stacking order: index 0 is on top, is
 * painted last and is hit-tested first, and selecting an entry moves it to the front. A mouse
 * press picks the selection and decides whether the drag moves or resizes it; drags update the
 * geometry and the release saves it. While a draw handler is set, mouse events go to it instead,
 * and the release turns its image into a new entry. setSection must be called before
 * add(ImageEntry), which reads the section's id.
 */
package com.dx.ebillett.seattool;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.db.DataObject;
import com.dx.db.DatabaseException;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.Section;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class GraphicsPanel extends JComponent implements MouseListener,
        MouseMotionListener, SectionHolder, KeyListener {

    /**
     * Stacking order of the entries: the first element is the topmost, drawn last by paint and
     * tested first by mousePressed.
     */
    private LinkedList<ImageEntry> images = new LinkedList<ImageEntry>();

    /**
     * Entry that the popup actions, key presses and drags act on; null when nothing is selected,
     * which also disables the control actions.
     */
    private ImageEntry selected;

    /**
     * Drag bookkeeping reused across events: x and y hold the last mouse position seen, while
     * width and height hold the offset from the selected entry's top-left corner to the point
     * where it was pressed, used when moving.
     */
    private Rectangle lastPosition;

    /**
     * Edge of the selected entry grabbed at the last press; NONE means a drag moves the entry
     * instead of resizing it.
     */
    private Direction resizing;

    /**
     * Built on the first right-click and reused afterwards.
     */
    private JPopupMenu menu;

    /**
     * Actions that need a selection; fireSelectionChanged enables or disables them together, and
     * the popup menu shows them.
     */
    private ArrayList<GenericAction> controlActions;

    /**
     * When non-null, mouse events are routed to this handler to draw a new shape; mouseReleased
     * clears it after one gesture.
     */
    private DrawHandler drawHandler;

    private Color foreground;

    private Color background;

    /**
     * Section whose entries are shown; its id is stamped on entries added through add(ImageEntry).
     */
    private Section section;

    public GraphicsPanel() {

        foreground = Color.black;
        background = Color.white;

        this.selected = null;
        this.lastPosition = new Rectangle(0, 0, 0, 0);
        this.resizing = Direction.NONE;
        this.controlActions = new ArrayList<GenericAction>();

        addMouseListener(this);
        addMouseMotionListener(this);

        controlActions.add(new Rotate180());
        controlActions.add(new Rotate90CCW());
        controlActions.add(new Rotate90CW());
        controlActions.add(new DeleteAction());
        controlActions.add(new CopyImageAction());
        controlActions.add(new ChangeBackgroundAction());
        controlActions.add(new ChangeForegroundAction());

        // No entry is selected yet, so every control action starts disabled.
        fireSelectionChanged();

        // Focus is needed for keyPressed to receive the key events that move the selected entry.
        setFocusable(true);
        addKeyListener(this);

    }

    /**
     * The colour accessors keep their values in this panel's own fields rather than passing them
     * to JComponent, so the getters return what was last set here; paint does not use them.
     */
    @Override
    public void setBackground(Color background) {
        this.background = background;
    }
    
    @Override
    public void setForeground(Color foreground) {
        this.foreground = foreground;
    }
    
    @Override
    public Color getForeground() {
        return foreground;
    }
    
    @Override
    public Color getBackground() {
        return background;
    }
    
    /**
     * Appends the entry at the end of the list, so it is drawn beneath the existing entries. It is
     * tagged with the current section, and a separate thread inserts it into the database so the
     * UI does not wait; a database failure is shown in an error dialog.
     */
    public void add(final ImageEntry entry) {
        this.images.add(entry);
        entry.setSectionID(section.getId());
        new Thread(new Runnable() {
            public void run() {
                try {
                    entry.create();
                } catch (DatabaseException e1) {
                    GuiUtil.showError(e1);
                }
            }
        }).start();
        // Invalidating the parent as well as revalidating this panel lets the enclosing container
        // recompute its layout before the repaint.
        getParent().invalidate();
        revalidate();
        repaint();
    }

    /**
     * Wraps a bare image in a new entry at the bottom of the stack; unlike add(ImageEntry), it
     * neither assigns a section id nor stores anything in the database.
     */
    public void add(Image image) {
        getParent().invalidate();
        images.add(new ImageEntry(image));
        revalidate();
        repaint();
    }

    /**
     * Returns a fresh list so callers cannot change the panel's own actions. The two
     * colour-selection actions are appended only here, so selection changes do not toggle them and
     * the popup menu does not show them.
     */
    public List getControlActions() {
        ArrayList<GenericAction> controlActions = new ArrayList<GenericAction>(
                this.controlActions);
        controlActions.add(new SelectBackgroundAction(this));
        controlActions.add(new SelectForegroundAction(this));
        return controlActions;
    }

    @Override
    public void paint(Graphics g) {

        Graphics2D gfx = (Graphics2D) g;
        // Iterating from the end to the start draws index 0 last, so the entry at the front of the
        // list appears on top.
        for (int i = images.size() - 1; i >= 0; i--) {
            ImageEntry imageEntry = images.get(i);
            // The transform is saved and restored around each entry so that any transform change
            // made while drawing one entry does not carry over to the next.
            AffineTransform origTransform = gfx.getTransform();

            imageEntry.drawImage(gfx, imageEntry.getX(), imageEntry.getY());
            // The selected entry gets a 2-pixel black frame over its bounds, and the previous
            // stroke is put back afterwards.
            if (imageEntry == selected) {
                Stroke origStroke = gfx.getStroke();
                gfx.setStroke(new BasicStroke(2));
                gfx.setColor(Color.black);
                gfx.drawRect(imageEntry.getX(), imageEntry.getY(), imageEntry
                        .getWidth(), imageEntry.getHeight());
                gfx.setStroke(origStroke);
            }
            gfx.setTransform(origTransform);
        }

        // A shape that is being drawn is previewed at its handler's start point, on top of all
        // entries.
        if (drawHandler != null) {
            Point start = drawHandler.getStart();
            Image image = drawHandler.getImage();
            if (image != null) {
                gfx.drawImage(image , start.x, start.y, this);
            }
        }

    }

    /**
     * Enables every control action when something is selected and disables them all otherwise;
     * call it after any change to selected.
     */
    private void fireSelectionChanged() {
        for (int i = 0; i < controlActions.size(); i++) {
            controlActions.get(i).setEnabled(selected != null);
        }
    }

    /**
     * A right-click opens the action menu only when an entry is selected.
     */
    public void mouseClicked(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON3 && selected != null) {
            if (menu == null) {
                menu = new JPopupMenu();

                for (int i = 0; i < controlActions.size(); i++) {
                    menu.add(controlActions.get(i));
                }
            }

            menu.show(this, e.getX(), e.getY());
        }
    }

    /**
     * Without a draw handler, a press first clears the selection and then selects the first entry
     * under the pointer, which is the topmost one because the list is ordered front to back.
     */
    public void mousePressed(MouseEvent e) {
        if (drawHandler == null) {
            selected = null;
            for (int i = 0; i < images.size(); i++) {
                ImageEntry imageEntry = images.get(i);
                if (imageEntry.isOver(e.getX(), e.getY())) {
                    select(imageEntry);
                    // Records the press point and its offset from the entry's corner; for example,
                    // an entry at (100, 50) pressed at (130, 70) stores x=130, y=70, width=30,
                    // height=20.
                    lastPosition.setBounds(e.getX(), e.getY(), e.getX()
                            - imageEntry.getX(), e.getY() - imageEntry.getY());
                    break;
                }
            }

            // A press on an edge of the selected entry turns the following drag into a resize
            // toward that edge.
            if (selected != null) {
                resizing = selected.isOnBoundary(e.getX(), e.getY());
            }
            fireSelectionChanged();
        } else {
            drawHandler.start(e.getX(), e.getY());
        }
        repaint();
    }

    /**
     * Moving the entry to the front of the list brings it to the top of the painted stack and
     * makes it the first hit on the next press.
     */
    private void select(ImageEntry imageEntry) {
        selected = imageEntry;
        images.remove(imageEntry);
        images.addFirst(imageEntry);
    }

    /**
     * Ends a gesture. In draw mode, the final point is fed to the handler, a non-null image
     * becomes a new stored entry, and draw mode ends. Otherwise the selected entry is saved in the
     * background after every release, even a plain click, with commitResize called first when the
     * drag was a resize.
     */
    public void mouseReleased(MouseEvent e) {
        if (drawHandler != null) {
            drawHandler.mouseMoved(e.getX(), e.getY());
            Point start = drawHandler.getStart();
            Image image = drawHandler.getImage();
            if (image != null) {
                add(new ImageEntry(drawHandler));
            }
            drawHandler = null;
            repaint();
        } else {
            if (selected != null) {
                // Copied to a final local so the worker thread saves this entry even if the
                // selection changes before the thread runs.
                final ImageEntry toSave = selected;
                if (resizing != Direction.NONE) {
                    selected.commitResize();
                }
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            toSave.save();
                        } catch (DatabaseException e1) {
                            GuiUtil.showError(e1);
                        }
                    }
                }).start();
                repaint();
            }
            resizing = Direction.NONE;
        }
    }

    public void mouseEntered(MouseEvent mouseevent) {
    }

    public void mouseExited(MouseEvent mouseevent) {
    }

    public void mouseDragged(MouseEvent e) {
        if (drawHandler != null) {
            drawHandler.mouseMoved(e.getX(), e.getY());
            repaint();
        } else {
            // Moving?
            if (selected != null) {

                boolean repaint;

                switch (resizing) {
                // East and south edges grow by the pointer's change since the last event; for
                // example, width 80 with last x 130 and the pointer now at 140 gives width 90.
                // lastPosition is advanced so that each event adds only its own increment.
                case EAST: {
                    int width = selected.getWidth()
                            + (e.getX() - lastPosition.x);
                    lastPosition.x = e.getX();
                    repaint = selected.resize(width, selected.getHeight());
                    break;
                }

                case SOUTH: {
                    int height = selected.getHeight()
                            + (e.getY() - lastPosition.y);
                    lastPosition.y = e.getY();
                    repaint = selected.resize(selected.getWidth(), height);
                    break;
                }

                // North and west edges move the top or left side to the pointer and grow the size
                // by the same amount; for example, height 60 with last y 50 and the pointer at 45
                // gives y 45 and height 65, because y works out to the pointer's y.
                case NORTH: {
                    int northHeight = selected.getHeight()
                            + (lastPosition.y - e.getY());
                    int y = lastPosition.y - (lastPosition.y - e.getY());
                    lastPosition.y = e.getY();
                    repaint = selected.resize(selected.getX(), y, selected
                            .getWidth(), northHeight);
                    break;
                }

                case WEST: {
                    int westWidth = selected.getWidth()
                            + (lastPosition.x - e.getX());
                    int x = lastPosition.x - (lastPosition.x - e.getX());
                    lastPosition.x = e.getX();
                    repaint = selected.resize(x, selected.getY(), westWidth,
                            selected.getHeight());
                    break;
                }

                // Keeps the grabbed point under the pointer: with the stored offset (30, 20), a
                // pointer at (200, 100) places the corner at (170, 80).
                default: {

                    // Only move if control is not pressed
                    if (!e.isControlDown()) {
                        selected.moveTo(e.getX() - lastPosition.width, e.getY()
                                - lastPosition.height);
                    }
                    repaint = true;
                    break;
                }
                }

                // The resize calls report whether anything changed, and the panel is repainted
                // only then.
                if (repaint) {
                    repaint();
                }
            }
        }
    }

    /**
     * Sets the main frame's cursor rather than this panel's: horizontal resize arrows over the
     * east or west edge of the selected entry, vertical ones over the north or south edge, and the
     * default cursor elsewhere or when nothing is selected.
     */
    public void mouseMoved(MouseEvent e) {
        if (selected != null) {
            switch (selected.isOnBoundary(e.getX(), e.getY())) {
            case EAST:
            case WEST: {
                GuiUtil.getMainFrame().setCursor(
                        Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
                break;
            }

            case SOUTH:
            case NORTH: {
                GuiUtil.getMainFrame().setCursor(
                        Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
                break;
            }

            default: {
                GuiUtil.getMainFrame().setCursor(Cursor.getDefaultCursor());
                break;
            }

            }
        }else{
            GuiUtil.getMainFrame().setCursor(Cursor.getDefaultCursor());
        }
    }

    private class Rotate180 extends RotateAction {

        protected ImageIcon getImageIcon() {
            return ImageLoader.loadImageIcon("seats", "moveDown.png");
        }

        protected int getRotation() {
            return 180;
        }

        public Rotate180() {
            super("Roter 180");
        }

    }

    private class Rotate90CCW extends RotateAction {

        protected ImageIcon getImageIcon() {
            return ImageLoader.loadImageIcon("seats", "prevFile.png");
        }

        protected int getRotation() {
            return 270;
        }

        public Rotate90CCW() {
            super("Roter 90 mot klokken");
        }

    }

    private class Rotate90CW extends RotateAction {

        protected ImageIcon getImageIcon() {
            return ImageLoader.loadImageIcon("seats", "nextFile.png");
        }

        protected int getRotation() {
            return 90;
        }

        public Rotate90CW() {
            super("Roter 90 med klokken");
        }

    }

    /**
     * Rotates the selected entry by the subclass's angle in degrees; a quarter turn
     * counter-clockwise is expressed as 270.
     */
    private abstract class RotateAction extends GenericAction {

        protected abstract int getRotation();

        protected abstract ImageIcon getImageIcon();

        @Override
        public void actionPerformed(ActionEvent e) {
            if (selected != null) {
                selected.rotate(getRotation());
                repaint();
            }
        }

        /**
         * The icon is fetched through the overridable getImageIcon during construction, so
         * subclasses return constant icons that need none of their own fields.
         */
        public RotateAction(String name) {
            super(name, name);
            setSmallIcon(getImageIcon());
        }

    }

    /**
     * Removes the entry from the panel at once and deletes it from the database on a worker
     * thread, then clears the selection, which disables the control actions.
     */
    private class DeleteAction extends GenericAction {

        public void actionPerformed(ActionEvent e) {
            images.remove(selected);

            final ImageEntry toDelete = selected;
            new Thread(new Runnable() {
                public void run() {
                    try {
                        toDelete.delete();
                    } catch (DatabaseException e1) {
                        GuiUtil.showError(e1);
                    }

                }
            }).start();
            selected = null;
            fireSelectionChanged();
            revalidate();
            repaint();
        }

        public DeleteAction() {
            super("Slett", "Slett grafikkobjektet", ImageLoader.loadImageIcon(
                    "dx", "delete.png"));
        }

    }

    /**
     * The copy goes to the end of the list, so it is drawn beneath the other entries, and it is
     * inserted into the database in the background.
     */
    private class CopyImageAction extends GenericAction {

        public void actionPerformed(ActionEvent e) {
            final ImageEntry newEntry = selected.copy();
            images.addLast(newEntry);
            repaint();
            new Thread(new Runnable() {
                public void run() {
                    try {
                        newEntry.create();
                    } catch (DatabaseException e1) {
                        GuiUtil.showError(e1);
                    }
                }
            }).start();
        }

        public CopyImageAction() {
            super("Kopier", "Kopier grafikkobjekt", ImageLoader.loadImageIcon(
                    "dx", "copy.png"));
        }
    }

    /**
     * Lets the user pick a new colour for the selected entry, starting from its current one, and
     * then saves the entry on a worker thread.
     */
    private class ChangeBackgroundAction extends GenericAction {

        public void actionPerformed(ActionEvent e) {
            selected.setBackground(JColorChooser.showDialog(MainFrame
                    .getMainFrame(), "Velg forgrunn", selected.getBackground()));
         
            final ImageEntry toSave = selected;
            new Thread(new Runnable() {
                public void run() {
                    try {
                        toSave.save();
                    } catch (DatabaseException e1) {
                        GuiUtil.showError(e1);
                    }
                }
            }).start();
            
        }

        public ChangeBackgroundAction() {
            super("Bakgrunn", "Endre bakgrunnsfarge");
        }
    }

    /**
     * Same flow as the background action, applied to the entry's foreground colour.
     */
    private class ChangeForegroundAction extends GenericAction {

        public void actionPerformed(ActionEvent e) {
            selected.setForeground(JColorChooser.showDialog(MainFrame
                    .getMainFrame(), "Velg forgrunn", selected.getForeground()));
            final ImageEntry toSave = selected;
            new Thread(new Runnable() {
                public void run() {
                    try {
                        toSave.save();
                    } catch (DatabaseException e1) {
                        GuiUtil.showError(e1);
                    }
                }
            }).start();
        }

        public ChangeForegroundAction() {
            super("Fogrunn", "Endre forgrunnsfarge");
        }
    }

    /**
     * Opens the panel on its own in a 640 by 480 frame.
     */
    public static void main(String[] args) {
        GuiUtil.createFrame(new GraphicsPanel(), 640, 480);
    }

    /**
     * Puts the panel in draw mode; the next press, drags and release go to this handler, and
     * mouseReleased clears it.
     */
    public void setDrawHandler(DrawHandler drawHandler) {
        this.drawHandler = drawHandler;
    }

    /**
     * Clears the shown entries at once and loads the section's entries from the sete_grafikk table
     * in the background. The results are added on the event thread only if this section is still
     * the current one, so a slow load for an earlier section cannot mix its entries into a later
     * one.
     */
    public void setSection(final Section section) {
        this.section = section;
        images.clear();
        new Thread(new Runnable() {
            public void run() {
                try {
                    final LinkedList<ImageEntry> loaded = new LinkedList<ImageEntry>();
                    loaded.addAll(DataObject.load(ImageEntry.class, "select * from sete_grafikk where section_id = ?", section.getId()));
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            if (GraphicsPanel.this.section == section) {
                                images.addAll(loaded);
                                repaint();
                            }
                        }
                    });
                } catch (DatabaseException e) {
                    GuiUtil.showError(e);
                }
            }
        }).start();
    }
    public void keyTyped(KeyEvent e) {
    }

    /**
     * Each key press is passed to the selected entry's move with its key code; move decides what
     * each key does.
     */
    public void keyPressed(KeyEvent e) {
        if(selected != null){
            selected.move(e.getKeyCode());
            repaint();
        }
    }

    public void keyReleased(KeyEvent e) {
    }

}
