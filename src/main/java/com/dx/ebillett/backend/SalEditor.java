/*
 * Draws the seats of one section and lets the user select seats by click, Ctrl+click or by
 * dragging a rectangle, then mark the selected seats as removed or restore them. Selection,
 * removed seats and seats waiting to be redrawn are kept per Section in an Entry, so switching
 * sections with select keeps earlier edits. Painting goes into an offscreen image that is rebuilt
 * with every seat when it is dropped; otherwise only the queued seats are redrawn. select must run
 * before painting or mouse input, since those read currentEntry. Selection changes are reported to
 * the dialog, and a double click on empty space or Page Up calls dialog.sectionEditorBailingOut.
 */
package com.dx.ebillett.backend;

import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.SeatGroup;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.seats.SeatRenderer;
import com.dx.ebillett.seats.SeatStatus;
import com.dx.ebillett.seattool.SectionInternalModel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

public class SalEditor extends JComponent implements MouseListener, KeyListener, ComponentListener, MouseMotionListener {
    /**
     * Offscreen cache of the drawn seats; null means the next paint rebuilds it and redraws every
     * seat.
     */
    private Image rendererImage;
    private Section currentSection;
    private SeatRenderer renderer = new SeatRenderer();
    private HashMap<Section, Entry> entries = new HashMap<Section, Entry>();
    private Entry currentEntry;
    private SalEditorDialog dialog;
    private boolean dragging;
    private Point start = new Point();
    private Point end = new Point();
    private Rectangle rectangle = new Rectangle();

    public SalEditor(SalEditorDialog dialog) {
        ToolTipManager.sharedInstance().registerComponent(this);
        this.dialog = dialog;
        addMouseListener(this);
        addMouseMotionListener(this);
        addKeyListener(this);
        addComponentListener(this);
        setFocusable(true);
    }

    /**
     * removed is only used when the section's Entry is first created; later calls for the same
     * section keep the Entry they already have.
     */
    public void select(Section section, Collection<Seat> removed) {
        currentSection = section;
        currentEntry = entries.get(section);
        if (currentEntry == null) {
            currentEntry = new Entry();
            if (removed != null) {
                currentEntry.removed.addAll(removed);
            }
            entries.put(section, currentEntry);
        }
        // Dropping the image makes the next paint draw every seat of the section just selected.
        rendererImage = null;
        repaint();
    }

    public List<Seat> getSelectedSeats() {
        return currentEntry.selectedSeats;
    }

    public String getToolTipText(MouseEvent event) {
        Seat seat = getSeatAt(event.getX(), event.getY());
        if (seat != null) {
            SeatGroup group = SectionInternalModel.getInstance().getGroup(seat);
            if (group != null) {
                return group.getName() + ", " + seat.getSeatDescription();
            } else {
                return seat.getSeatDescription();
            }
        }
        return null;
    }

    public void paint(Graphics g) {
        if (rendererImage == null) {
            Rectangle clip = g.getClipBounds();
            // The image is sized from the clip bounds at the moment it is built, so
            // componentResized has to drop it.
            rendererImage = new BufferedImage(clip.width, clip.height, BufferedImage.TYPE_INT_ARGB);
            rendererImage.getGraphics().setColor(Color.white);
            rendererImage.getGraphics().fillRect(0, 0, clip.width, clip.height);
            // After a rebuild, every seat of the section is queued for drawing.
            currentEntry.toRepaint.addAll(SectionInternalModel.getInstance().getSeats(currentSection));
        }

        for (int i = 0; i < currentEntry.toRepaint.size(); i++) {
            Seat seat = currentEntry.toRepaint.get(i);
            renderer.paint((Graphics2D) rendererImage.getGraphics(), seat, getSeatStatus(seat));
        }
        // Only queued seats are drawn into the cache, which is then copied to the screen and the
        // queue emptied. The lasso is drawn straight on the screen, so it is gone after the next
        // paint.
        g.drawImage(rendererImage, 0, 0, this);
        currentEntry.toRepaint.clear();

        if (dragging) {
            paintLasso(g);
        }
    }

    private void paintLasso(Graphics g) {
        g.setColor(Color.black);
        calculateLassoRect();
        g.drawRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
    }

    /**
     * Selected seats are drawn as UNDER_SALE and removed seats as LOCKED; a seat that is both
     * counts as selected.
     */
    private SeatStatus getSeatStatus(Seat seat) {
        if (currentEntry.selectedSeats.contains(seat)) {
            return SeatStatus.UNDER_SALE;
        } else if (currentEntry.removed.contains(seat)) {
            return SeatStatus.LOCKED;
        }
        return SeatStatus.AVAILABLE;
    }

    /**
     * Moves the selection into removed, then drops the image so everything is redrawn with the new
     * states.
     */
    public void doRemove() {
        currentEntry.removed.addAll(currentEntry.selectedSeats);
        currentEntry.toRepaint.addAll(currentEntry.selectedSeats);
        currentEntry.selectedSeats.clear();
        rendererImage = null;
        repaint();
    }

    public void doAdd() {
        currentEntry.removed.removeAll(currentEntry.selectedSeats);
        currentEntry.toRepaint.addAll(currentEntry.selectedSeats);
        currentEntry.selectedSeats.clear();
        rendererImage = null;
        repaint();
    }

    /**
     * Each seat is hit-tested as a 10x10 square from its x,y, with the edges excluded: a seat at
     * (20,30) is hit at (25,35) but not at (20,30). The first matching seat in list order is
     * returned.
     */
    private Seat getSeatAt(int x, int y) {
        List<Seat> seats = SectionInternalModel.getInstance().getSeats(currentSection);
        for (int i = 0; i < seats.size(); i++) {
            Seat seat = seats.get(i);
            if ((x > seat.getX() && x < seat.getX() + 10) && (y > seat.getY() && y < seat.getY() + 10)) {
                return seat;
            }
        }
        return null;
    }

    public void mouseClicked(MouseEvent e) {
        if (!dragging && SwingUtilities.isLeftMouseButton(e)) {
            requestFocusInWindow();
            Seat seat = getSeatAt(e.getX(), e.getY());
            if (seat != null) {
                // Ctrl+click toggles a single seat; a plain click replaces the selection with that
                // seat.
                if (e.isControlDown()) {
                    if (currentEntry.selectedSeats.contains(seat)) {
                        currentEntry.toRepaint.add(seat);
                        currentEntry.selectedSeats.remove(seat);
                    } else {
                        currentEntry.toRepaint.add(seat);
                        currentEntry.selectedSeats.add(seat);
                    }
                } else {
                    currentEntry.toRepaint.addAll(currentEntry.selectedSeats);
                    currentEntry.selectedSeats.clear();
                    currentEntry.selectedSeats.add(seat);
                    currentEntry.toRepaint.add(seat);
                }
                dialog.selectionChanged(currentEntry.selectedSeats);
            } else if (!e.isControlDown()) {
                // A click on empty space without Ctrl leaves the section on a double click and
                // clears the selection on a single click.
                if (e.getClickCount() > 1) {
                    dialog.sectionEditorBailingOut();
                } else {
                    currentEntry.toRepaint.addAll(currentEntry.selectedSeats);
                    currentEntry.selectedSeats.clear();
                    dialog.selectionChanged(currentEntry.selectedSeats);
                }
            }
            repaint();
        }
    }

    public void mousePressed(MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e)) {
            // Every left press starts a possible lasso; mouseDragged only sets end once the mouse
            // moves.
            start.setLocation(e.getX(), e.getY());
            dragging = true;
        }
    }

    public void mouseReleased(MouseEvent e) {
        if (dragging) {
            dragging = false;
            repaint();
        }
    }

    /**
     * Normalizes the two corners so a drag in any direction gives a positive size: start (50,40)
     * and end (10,70) give x 10, y 40, width 40 and height 30.
     */
    private Rectangle calculateLassoRect() {
        int x1 = Math.min(start.x, end.x);
        int y1 = Math.min(start.y, end.y);
        int x2 = Math.max(start.x, end.x);
        int y2 = Math.max(start.y, end.y);
        rectangle.setBounds(x1, y1, x2 - x1, y2 - y1);
        return rectangle;
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_PAGE_UP) {
            dialog.sectionEditorBailingOut();
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    /**
     * The cached image was sized for the old bounds, so it is dropped and rebuilt.
     */
    public void componentResized(ComponentEvent e) {
        rendererImage = null;
        repaint();
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentShown(ComponentEvent e) {
        requestFocusInWindow();
    }

    public void componentHidden(ComponentEvent e) {
    }

    /**
     * Each drag step replaces the whole selection with the seats inside the lasso; Ctrl is not
     * considered, and both the old and new selections are queued for redrawing.
     */
    public void mouseDragged(MouseEvent e) {
        if (dragging) {
            end.setLocation(e.getX(), e.getY());
            currentEntry.toRepaint.addAll(currentEntry.selectedSeats);
            currentEntry.selectedSeats.clear();
            currentEntry.selectedSeats.addAll(getSeatsInLasso());
            currentEntry.toRepaint.addAll(currentEntry.selectedSeats);
            dialog.selectionChanged(currentEntry.selectedSeats);
            repaint();
        }
    }

    private List<Seat> getSeatsInLasso() {
        calculateLassoRect();
        ArrayList<Seat> list = new ArrayList<Seat>();
        List<Seat> seats = SectionInternalModel.getInstance().getSeats(currentSection);
        for (int i = 0; i < seats.size(); i++) {
            Seat seat = seats.get(i);
            // A seat is inside when its top-left point lies strictly within the rectangle; the
            // seat's size is not taken into account.
            if (seat.getX() > rectangle.x && seat.getX() < rectangle.x + rectangle.width
                    && seat.getY() > rectangle.y && seat.getY() < rectangle.y + rectangle.height) {
                list.add(seat);
            }
        }
        return list;
    }

    public void mouseMoved(MouseEvent e) {
    }

    /**
     * Per-section state: the current selection, the seats waiting for the next paint, and the
     * seats marked as removed.
     */
    private class Entry {
        private ArrayList<Seat> selectedSeats = new ArrayList<Seat>();
        private ArrayList<Seat> toRepaint = new ArrayList<Seat>();
        private ArrayList<Seat> removed = new ArrayList<Seat>();
    }
}
