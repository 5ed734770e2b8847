/*
 * Tracks a drag in a SectionEditor as a start and an end point and turns it into a row of seats
 * spaced SPACING pixels along the line. A press sets both points. A drag moves the end point,
 * updates the status line with the seat count and repaints the editor's preview. A release builds
 * the seats in the model's current section, clears the drag and hands the seats to
 * SectionModel.addNewSeats.
 */
package com.dx.ebillett.seattool;

import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Section;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * The seat drawing tool of a SectionEditor (AddRowAction): a drag lays out a straight row of seats
 * from the press point to the pointer, one seat per SPACING pixels, and the release creates them
 * in the current section through SectionModel.addNewSeats.
 */
public class DrawSeatHandeler
{
	public static final int SPACING = 15;
	private Point start;
	private Point end;

	public void mousePressed(SectionEditor editor, int x, int y)
	{
		start = new Point(x, y);
		// The end starts at the start, so a press with no drag yields one seat.
		end = start;
		show(editor);
	}

	public void mouseDragged(SectionEditor editor, int x, int y)
	{
		if (start != null)
		{
			end = new Point(x, y);
			show(editor);
		}
	}

	public void mouseReleased(SectionEditor editor, int x, int y)
	{
		if (start == null)
		{
			return;
		}
		end = new Point(x, y);
		Section section = editor.getModel().getCurrentSection();
		List<Seat> seats = getSeats(section);
		// The drag is cleared before the seats are added, so the repaint shows no preview. When
		// there is no current section, the seats are discarded.
		start = null;
		end = null;
		editor.repaint();
		if (section != null)
		{
			editor.getModel().addNewSeats(seats);
		}
	}

	private void show(SectionEditor editor)
	{
		StatusPanel.getInstance().show(getSeats(null).size() + " seter");
		editor.repaint();
	}

	/** The seats of the row being drawn (none when no drag is under way). */
	public List<Seat> getSeats(Section section)
	{
		ArrayList<Seat> seats = new ArrayList<Seat>();
		if (start == null)
		{
			return seats;
		}
		double dx = end.x - start.x;
		double dy = end.y - start.y;
		double length = Math.sqrt(dx * dx + dy * dy);
		// For example, a 50 px drag gives 50 / 15 truncated to 3, plus 1, which is 4 seats at 0,
		// 15, 30 and 45 px along the line. The remainder is dropped, so the last seat can fall
		// short of the pointer.
		int count = (int) (length / SPACING) + 1;
		for (int i = 0; i < count; i++)
		{
			// Each seat sits at the unit direction times SPACING times i, rounded to whole pixels;
			// a zero length skips the division and gives the single seat at the start.
			int x = start.x + (int) Math.round(length == 0 ? 0 : dx / length * SPACING * i);
			int y = start.y + (int) Math.round(length == 0 ? 0 : dy / length * SPACING * i);
			// The preview passes a null section and gets seats without one; only the release
			// attaches the current section.
			seats.add(section == null ? new Seat(x, y, 0) : new Seat(x, y, 0, section));
		}
		return seats;
	}

	public void paint(Graphics2D g)
	{
		g.setColor(Color.gray);
		for (Seat seat : getSeats(null))
		{
			// The preview outline is a fixed 10 px box, whatever the model's seat size.
			g.drawRect(seat.getX(), seat.getY(), 9, 9);
		}
	}
}
