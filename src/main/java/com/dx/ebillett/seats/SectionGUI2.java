/*
 * Wraps a SectionGUI under an EHeader and registers itself with the section and zoom actions
 * loaded through GenericAction, which then call selectNextSection, selectPreviousSection and zoom.
 * select chooses a section, and setCurrentSection passes a new SectionModel to the SectionGUI and
 * updates the title. A mouse press and release form a frame; getSeatsAt turns that frame into
 * section coordinates by repeating SectionGUI's scaling, and pick hands the free or basket seats
 * to ShoppingBasket on a new thread, off the event thread. show, currentSection and zoom are the
 * state the methods share.
 */
package com.dx.ebillett.seats;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.ebillett.models.SalVersjon;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seats.gui.EHeader;
import com.dx.ebillett.seats.gui.SalModel;
import com.dx.ebillett.seats.gui.ShowList;
import com.dx.ebillett.seattool.SectionInternalModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * The seat map of the selected show, one section at a time (PgUp/PgDn), with zoom (Ctrl-Z).
 * Clicking a free seat, or dragging a frame over free seats, puts them in the basket; clicking
 * seats of the basket takes them out.
 */
public class SectionGUI2 extends JPanel
{
	/**
	 * zoom counts the enlargement steps taken, from 0 up to 4.
	 */
	private static final int ZOOM_STEPS = 4;
	/**
	 * Starts with a model that has no show and no section, and so no seats.
	 */
	private final SectionGUI sectionGUI = new SectionGUI(new SectionModel(null, null));
	private final EHeader header = new EHeader("Setekart");
	private Show show;
	private Section currentSection;
	private int zoom;
	/**
	 * Set on press and read on release; a click without movement gives the same point twice.
	 */
	private final Point pressed = new Point();

	public SectionGUI2(ShowList showList)
	{
		super(new BorderLayout());
		add(header, BorderLayout.NORTH);
		add(sectionGUI, BorderLayout.CENTER);
		sectionGUI.setVisible(false);
		GenericAction.loadAction(NextSectionAction.class).setSectionGUI(this);
		GenericAction.loadAction(PreviousSectionAction.class).setSectionGUI(this);
		GenericAction.loadAction(ZoomAction.class).setSectionGUI(this);
		MoveNextSectionAction moveNext = GenericAction.loadAction(MoveNextSectionAction.class);
		moveNext.setSectionGUI(this);
		moveNext.setShowList(showList);
		MovePreviousSectionAction movePrevious = GenericAction.loadAction(MovePreviousSectionAction.class);
		movePrevious.setSectionGUI(this);
		movePrevious.setShowList(showList);
		sectionGUI.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				pressed.setLocation(e.getPoint());
			}

			public void mouseReleased(MouseEvent e)
			{
				// min and abs make dragging in any direction give a positive frame, and the +1
				// turns a plain click into a 1 by 1 frame that still hits the seat under it.
				pick(new Rectangle(Math.min(pressed.x, e.getX()), Math.min(pressed.y, e.getY()),
						Math.abs(pressed.x - e.getX()) + 1, Math.abs(pressed.y - e.getY()) + 1));
			}
		});
	}

	/** Shows the show's hall at its first section (or keeps the section when the hall is the same). */
	public void select(Show show)
	{
		this.show = show;
		Section section = null;
		// A null show, or one without seats, leaves section null, and setCurrentSection then hides
		// the map.
		if (show != null && show.hasSeats())
		{
			SalVersjon salVersjon = SectionInternalModel.getInstance().getSalVersjon(show);
			List<Section> sections = SectionInternalModel.getInstance().getSections(salVersjon);
			// contains keeps the current section when the new show's hall has it, for example when
			// switching between two shows in the same hall. Otherwise the first section is shown,
			// or null when the hall has none.
			section = sections.contains(currentSection) ? currentSection : sections.isEmpty() ? null : sections.get(0);
		}
		setCurrentSection(section);
	}

	public Section getCurrentSection()
	{
		return currentSection;
	}

	public void setCurrentSection(Section section)
	{
		currentSection = section;
		header.setTitle(section == null ? "Setekart" : "Setekart: " + section.getDescription());
		sectionGUI.select(new SectionModel(show, section));
		// SectionGUI draws only a section; without one (no show, or an unseated show) it is hidden.
		sectionGUI.setVisible(section != null);
	}

	public void selectNextSection()
	{
		setCurrentSection(SalModel.getInstance().getNextSection(currentSection));
	}

	public void selectPreviousSection()
	{
		setCurrentSection(SalModel.getInstance().getPreviousSection(currentSection));
	}

	/** Each call draws the section larger, until it is back at its normal size. */
	public void zoom()
	{
		// Calls one to four each enlarge the section by one step. The fifth call shrinks it four
		// times back to zoom 0, and the sixth enlarges it again.
		if (zoom < ZOOM_STEPS)
		{
			zoom++;
			sectionGUI.bigger();
		}
		else
		{
			for (; zoom > 0; zoom--)
			{
				sectionGUI.smaller();
			}
		}
	}

	/** The seats of the section under the frame (in screen pixels), as SectionGUI draws them. */
	List<Seat> getSeatsAt(Rectangle frame)
	{
		// With no section, the empty list makes pick do nothing.
		ArrayList<Seat> hits = new ArrayList<Seat>();
		if (currentSection == null)
		{
			return hits;
		}
		Dimension size = SalModel.getInstance().getSize(currentSection);
		int w = sectionGUI.getWidth();
		int h = sectionGUI.getHeight();
		// The scale fits the section plus a 20-pixel margin into the view and is capped at 3; a
		// zero dimension counts as 1 on that axis. For a 400 by 300 view and a 180 by 130 section:
		// 400 / 200 = 2 and 300 / 150 = 2, so scale = 2.
		double scale = Math.min(3, Math.min(size.width == 0 ? 1 : (double) w / (size.width + 20), size.height == 0 ? 1 : (double) h / (size.height + 20)));
		// A zoomed picture is the drawn one (20 pixels larger than the view) stretched by 10 pixels a step.
		double stretchX = (w + 20d) / (w + 20 + zoom * 10);
		// For w = 400 at zoom 2: 420 / 440 ≈ 0.955, so frame coordinates shrink back to the
		// unzoomed picture.
		double stretchY = (h + 20d) / (h + 20 + zoom * 10);
		// Subtracting the centring offset and dividing by scale gives section coordinates. With w
		// = 400, width 180 and scale 2 the offset is 20, so screen x 120 at zoom 0 maps to (120 −
		// 20) / 2 = 50.
		double x1 = (frame.x * stretchX - (w - size.width * scale) / 2) / scale;
		double y1 = (frame.y * stretchY - (h - size.height * scale) / 2) / scale;
		double x2 = ((frame.x + frame.width) * stretchX - (w - size.width * scale) / 2) / scale;
		double y2 = ((frame.y + frame.height) * stretchY - (h - size.height * scale) / 2) / scale;
		// A new SectionModel gives a fresh copy of the section's seats each call.
		for (Seat seat : new SectionModel(show, currentSection).getAll())
		{
			// A seat box from x to x + SIZE overlaps the frame when it ends after x1 and starts
			// before x2; a seat at x 45 with x1 = 50 is hit, because 45 + 10 > 50.
			if (seat.getX() + SeatRenderer.SIZE > x1 && seat.getX() < x2 && seat.getY() + SeatRenderer.SIZE > y1 && seat.getY() < y2)
			{
				hits.add(seat);
			}
		}
		return hits;
	}

	private void pick(Rectangle frame)
	{
		// Copied into a final local, so the worker thread uses the show the pick was made on, even
		// if select changes show in the meantime.
		final Show theShow = show;
		final ArrayList<Seat> seats = new ArrayList<Seat>();
		for (Seat seat : getSeatsAt(frame))
		{
			SeatStatus status = SalModel.getInstance().getStatus(theShow, seat);
			// Sold, reserved, locked and removed seats are left out; the rest go to toggleSeats.
			if (status == SeatStatus.AVAILABLE || status == SeatStatus.SELECTED || status == SeatStatus.UNDER_SALE)
			{
				seats.add(seat);
			}
		}
		// With no show or no eligible seat, no thread is started.
		if (theShow == null || seats.isEmpty())
		{
			return;
		}
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					ShoppingBasket.getInstance().toggleSeats(theShow, seats);
				}
				catch (Exception e)
				{
					// Basket errors are reported from the worker thread through GuiUtil.
					GuiUtil.showError(e);
				}
			}
		}).start();
	}
}
