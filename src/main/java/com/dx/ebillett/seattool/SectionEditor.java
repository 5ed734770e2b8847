/*
 * A Swing component that ties a SectionModel, holding the current section's seats, to a
 * SeatSelectionModel and paints both. It handles its own mouse events in one of two modes. With a
 * DrawSeatHandeler set, press, drag and release go to the handler. Without one, a press on empty
 * space starts a selection frame, a press on a seat selects it, and dragging with seats selected
 * moves them through model.adjust. Model events repaint and trim the selection, and selection
 * events put the seats' descriptions in the StatusPanel.
 */
package com.dx.ebillett.seattool;

import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.seats.SeatRenderer;
import com.dx.ebillett.seats.SeatStatus;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * The seat layer of the seat tool ("Seter"): paints the seats of the section chosen in the tree,
 * selects them by click (shift adds) or by dragging a frame, moves selected seats by dragging
 * (saved by SaveAction), and while a DrawSeatHandeler is set, hands the mouse to it.
 */
public class SectionEditor extends JComponent implements SectionHolder, SectionModelListener, SeatSelectionListener, MouseListener, MouseMotionListener
{
	private final SectionModel model = new SectionModel();
	private final SeatSelectionModel selectionModel = new SeatSelectionModel();
	private final SeatRenderer renderer = new SeatRenderer();
	private DrawSeatHandeler handeler;
	private Point last;
	private Rectangle frame;

	public SectionEditor()
	{
		model.setEditor(this);
		model.addSectionModelListener(this);
		// The model registers with the shared SectionInternalModel so that seat changes reported
		// there reach it; SeatTool.main initialises that model before any editor is built.
		SectionInternalModel.getInstance().addSeatListener(model);
		selectionModel.addSeatSelectionListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	public SectionModel getModel()
	{
		return model;
	}

	public SeatSelectionModel getSelectionModel()
	{
		return selectionModel;
	}

	/** Draw mode with the given handler, or selection mode for null. */
	public void setSeatGuiHandeler(DrawSeatHandeler handeler)
	{
		this.handeler = handeler;
		setCursor(Cursor.getPredefinedCursor(handeler == null ? Cursor.DEFAULT_CURSOR : Cursor.CROSSHAIR_CURSOR));
		if (handeler != null)
		{
			// Entering draw mode clears the selection, so no seats stay selected or draggable
			// while drawing.
			selectionModel.setSeats(null);
		}
	}

	public DrawSeatHandeler getSeatGuiHandeler()
	{
		return handeler;
	}

	public void setSection(Section section)
	{
		// The selection is cleared before the model switches, because the selected seats belong to
		// the old section.
		selectionModel.setSeats(null);
		model.select(section);
		// The preferred size depends on the new section's drawing rectangle, so layout must run
		// again.
		revalidate();
		repaint();
	}

	public Dimension getPreferredSize()
	{
		Rectangle rect = model.getDrawingRectangle();
		// The size reaches the drawing's far corner plus a 50 px margin, with a negative extent
		// clamped to 0. For example, a drawing at (10, 20) sized 300 by 100 gives 360 by 170.
		return new Dimension(Math.max(rect.x + rect.width, 0) + 50, Math.max(rect.y + rect.height, 0) + 50);
	}

	protected void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g;
		List<Seat> seats = model.getSeats();
		for (int i = 0; i < seats.size(); i++)
		{
			Seat seat = seats.get(i);
			// Every seat is painted as AVAILABLE; the selection shows only as a red frame drawn
			// one pixel outside the model's seat size.
			renderer.paint(g2, seat, SeatStatus.AVAILABLE);
			if (selectionModel.isSelected(seat))
			{
				g2.setColor(Color.red);
				g2.drawRect(seat.getX() - 1, seat.getY() - 1, model.getSeatWidth() + 1, model.getSeatHeight() + 1);
			}
		}
		// The draw preview and the selection frame are painted after the seats so they lie on top.
		if (handeler != null)
		{
			handeler.paint(g2);
		}
		if (frame != null)
		{
			g2.setColor(Color.gray);
			g2.draw(frame);
		}
	}

	public void valueChanged(List<Seat> newSelection)
	{
		// An empty selection passes null, which clears the status line.
		StatusPanel.getInstance().show(newSelection.isEmpty() ? null
				: String.join(", ", SectionInternalModel.getInstance().buildDescriptions(newSelection, true)));
		repaint();
	}

	public void seatsAdded(SeatEvent event)
	{
		// New seats can enlarge the drawing, so the preferred size is recomputed.
		revalidate();
		repaint();
	}

	public void seatsRemoved(SeatEvent event)
	{
		// The copy is needed because getSelectedSeats returns the live list. A new selection is
		// set only when a removed seat was selected, so listeners are not notified without need.
		List<Seat> selected = new ArrayList<Seat>(selectionModel.getSelectedSeats());
		if (selected.removeAll(event.getSeats()))
		{
			selectionModel.setSeats(selected);
		}
		repaint();
	}

	public void seatsChanged(SeatEvent event)
	{
		repaint();
	}

	public void mousePressed(MouseEvent e)
	{
		if (handeler != null)
		{
			handeler.mousePressed(this, e.getX(), e.getY());
			return;
		}
		// The press point serves as the corner of a frame and as the reference point for a move.
		last = e.getPoint();
		Seat seat = model.getSeatAt(e.getX(), e.getY());
		// A press on empty space starts a zero-size frame. A press on an already selected seat
		// changes nothing, so the following drag moves the whole selection.
		if (seat == null)
		{
			frame = new Rectangle(e.getX(), e.getY(), 0, 0);
		}
		else if (!selectionModel.isSelected(seat))
		{
			List<Seat> selected = new ArrayList<Seat>();
			// Shift adds the seat to the current selection; without shift the seat becomes the
			// only one selected.
			if (e.isShiftDown())
			{
				selected.addAll(selectionModel.getSelectedSeats());
			}
			selected.add(seat);
			selectionModel.setSeats(selected);
		}
	}

	public void mouseDragged(MouseEvent e)
	{
		if (handeler != null)
		{
			handeler.mouseDragged(this, e.getX(), e.getY());
		}
		else if (frame != null)
		{
			// The frame spans from the press point to the pointer, normalised whatever the drag
			// direction.
			frame.setFrameFromDiagonal(last, e.getPoint());
			repaint();
		}
		else if (last != null && !selectionModel.getSelectedSeats().isEmpty())
		{
			// Each step moves the seats by the offset since the previous drag event and then
			// advances last, so the steps add up to the total. For example, a pointer going from
			// (100, 100) to (104, 98) to (110, 100) moves the seats by (4, -2) and then (6, 2).
			model.adjust(selectionModel.getSelectedSeats(), e.getX() - last.x, e.getY() - last.y);
			last = e.getPoint();
		}
	}

	public void mouseReleased(MouseEvent e)
	{
		if (handeler != null)
		{
			handeler.mouseReleased(this, e.getX(), e.getY());
		}
		else if (frame != null)
		{
			// The seats inside the frame replace the previous selection whether shift is held or
			// not.
			List<Seat> within = model.getSeatsWithin(frame);
			frame = null;
			selectionModel.setSeats(within);
		}
		// Clearing last means a later drag with no press on this editor moves nothing.
		last = null;
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mouseMoved(MouseEvent e)
	{
	}
}
