/*
 * Draws one section's seats into an off-screen ARGB buffer and copies that buffer onto the
 * component, redrawing only the seats queued in toRepaint. When the buffer is dropped, every seat
 * is queued again. Seat status, basket, settings and resize listeners either queue the current
 * section's seats for the current show or discard the buffer. paint then fits the section to the
 * clip, draws the queued seats and the section images, and clears the queue. Mouse press and drag
 * track a selection rectangle drawn on top.
 */
package com.dx.ebillett.seats;

import com.dx.common.Settings;
import com.dx.common.SettingsListener;
import com.dx.ebillett.models.Seat;
import com.dx.ebillett.models.Section;
import com.dx.ebillett.models.Show;
import com.dx.ebillett.seats.gui.SalModel;
import com.dx.ebillett.seats.gui.SalModelListener;
import com.dx.ebillett.seattool.ImageEntry;
import com.dx.ebillett.seattool.SectionInternalModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Renders a section and its seats
 */
public class SectionGUI extends JComponent implements MouseListener, MouseWheelListener, MouseMotionListener, FocusListener, ComponentListener, SalModelListener, SettingsListener, ShoppingBasketListener {
	private SectionModel model;
	private SeatRenderer renderer= new SeatRenderer();
	private Image renderImage = null;
	/**
	 * Seats waiting to be drawn into renderImage, emptied after each paint.
	 */
	private ArrayList<Seat> toRepaint = new ArrayList<Seat>();
	/**
	 * Pixels added to both buffer sides when copying to screen; two bigger calls show a 620x420
	 * buffer at 640x440.
	 */
	private int amount = 0;
	private double scale = 1d;
	private Point pan = new Point(0,0);
	/**
	 * Drag corners in component coordinates, valid while dragging is true.
	 */
	private Point start = new Point();
	private Point end = new Point();
	private boolean dragging = false;

	public SectionGUI( SectionModel model ) {
		super();
		this.model = model;
		setOpaque(false);
		addMouseListener(this);
		addMouseMotionListener(this);
		addComponentListener(this);
		SalModel.getInstance().addModelListener(this);
		ShoppingBasket.getInstance().addShoppingBasketListener(this);
		setOpaque(false);
		// Only this setting key reaches settingChanged.
		Settings.getInstance().addSettingsListener("seat-renderer-type", this);
	}

	public List<Seat> getSelectedSeats() {
		return null;
	}

	public SectionModel getModel() {
		return this.model;
	}

	public void paint(Graphics g) {
		Rectangle clip = g.getClipBounds();
		if( isOpaque() ) {
			g.setColor( Color.white );
			g.fillRect( 0, 0, clip.width, clip.height );
		}
		g.setColor( Color.black );
		Dimension dimension = new Dimension( clip.width, clip.height );
		// A null buffer means nothing drawn survives, so all seats are queued and a clip-sized
		// buffer with 20 spare pixels each way is created.
		if( renderImage == null ) {
			toRepaint.addAll( model.getAll() );
			renderImage = new BufferedImage( dimension.width+20, dimension.height+20, BufferedImage.TYPE_INT_ARGB );
		}
		Graphics2D gfx = (Graphics2D)renderImage.getGraphics();
		
		Dimension sectionDimension = SalModel.getInstance().getSize( model.getSection() );

		int width = sectionDimension.width;
		int height = sectionDimension.height;
		// Per-axis fit factor leaving 20 model units of margin, with 1 for a zero extent; a
		// 400x300 clip and a 180x130 section give 400/200 = 2 and 300/150 = 2.
		double resizeWidth = width == 0 ? 1 : (double)clip.width / (width + 20);
		double resizeHeight = height == 0 ? 1 : (double)clip.height / (height + 20);
		// The smaller factor keeps the whole section visible, capped at 3x below.
		if( resizeHeight < resizeWidth ) {
			scale = resizeHeight;
		} else {
			scale = resizeWidth;
		}
		scale = Math.min( scale, 3 );
		// Centres the scaled section; in the example (400 - 360) / 2 = 20 and (300 - 260) / 2 =
		// 20.
		double translateX = (clip.width - width * scale) / 2;
		double translateY = (clip.height - height * scale) / 2;
		// A fresh Graphics is taken from the buffer on each paint, so translate and scale do not
		// accumulate.
		gfx.translate( translateX, translateY );
		gfx.scale( scale, scale );

		for( int i = 0; i < toRepaint.size(); i++ ) {
			Seat seat = toRepaint.get( i );
			SeatStatus status = SalModel.getInstance().getStatus( model.getShow(), seat ); 
			// REMOVED seats are not drawn, so whatever the buffer already holds at that spot
			// stays.
			if( status != SeatStatus.REMOVED ) {				
				renderer.paint( gfx, seat, status );
			}
		}

		List<ImageEntry> images = SectionInternalModel.getInstance().getImages( model.getSection() );
		for( int i = 0; i < images.size(); i++ ) {
			ImageEntry imageEntry = images.get( i );
			gfx.drawImage( imageEntry.getImage(), imageEntry.getX(), imageEntry.getY(), this );
		}
		
		// Seats drawn earlier stay in the buffer, so the next paint draws only newly queued ones.
		toRepaint.clear();
		Image toPaint = renderImage;
		if( amount != 0 ) {
			toPaint = renderImage.getScaledInstance( renderImage.getWidth( this ) + amount, renderImage.getHeight( this ) + amount, Image.SCALE_AREA_AVERAGING );
		}
		g.drawImage( toPaint, (clip.width - dimension.width) / 2, (clip.height - dimension.height) / 2, this );
		
		// Drawn on g, not the buffer, so the rectangle vanishes on the first repaint after
		// release.
		if( dragging ) {
			int x1 = Math.min( start.x, end.x );
			int y1 = Math.min( start.y, end.y );
			int x2 = Math.max( start.x, end.x );
			int y2 = Math.max( start.y, end.y );
			g.setColor( Color.black );
			g.drawRect( x1, y1, x2 - x1, y2 - y1 );
		}
	}

	public void bigger() {
		resize( 10 );
	}

	private void resize(int amount) {
		this.amount += amount;
		revalidate();
		repaint();
	}

	public void smaller() {
		resize( -10 );
	}

	public void focusGained(FocusEvent e) {
		revalidate();
		repaint();
	}

	public void focusLost(FocusEvent e) {
		revalidate();
		repaint();
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		// Both corners start at the press point, giving a zero-size rectangle until a drag.
		start.setLocation( e.getX(), e.getY() );
		end.setLocation( e.getX(), e.getY() );
		dragging = true;
	}

	public void mouseReleased(MouseEvent e) {
		dragging = false;
		repaint();
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
		
	}

	public void mouseWheelMoved(MouseWheelEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
		end.setLocation( e.getX(), e.getY() );
		repaint();
	}

	public void mouseMoved(MouseEvent e) {
	}
	
	/**
	 * Dropping queue and buffer makes the next paint draw every seat of the new model; a null
	 * model requests no repaint.
	 */
	public void select( SectionModel model ) {
		this.model = model;
		toRepaint.clear();
		renderImage = null;
		if( model != null ) {
			repaint();
		}
	}

	public void seatsChanged(Show show, List<Seat> seats) {
		// Only changes for this model's show are queued, and only for seats passing isSameSection.
		if( model != null && model.getShow() != null && model.getShow().equals( show ) ) {
			for( int i = 0; i < seats.size(); i++ ) {
				Seat seat = seats.get( i );
				if( isSameSection( seat ) ) {
					toRepaint.add( seat );
				}
			}
			repaint();
		}
	}

	private boolean isSameSection(Seat seat) {
		// A seat with no section never matches.
		Section section = SectionInternalModel.getInstance().getSection( seat );
		return section != null && section.equals( model.getCurrentSection() );
	}

	public void shoppingBasketChanged(Show show, List<Seat> seats) {
		if( model != null && model.getShow() != null && model.getShow().equals( show ) ) {
			for( int i = 0; i < seats.size(); i++ ) {
				Seat seat = seats.get( i );
				if( isSameSection( seat ) ) {
					toRepaint.add( seat );
				}
			}
			repaint();
		}		
	}

	/**
	 * Buffer size and scale depend on the clip, so a resize forces a full redraw.
	 */
	public void componentResized(ComponentEvent e) {
		renderImage = null;
		repaint();
	}

	public void componentMoved(ComponentEvent e) {}
	public void componentShown(ComponentEvent e) {}
	public void componentHidden(ComponentEvent e) {}

	public void settingChanged(String key, Object oldValue, Object newValue) {
		// A renderer type change can alter every seat, so the whole buffer is redrawn.
		renderImage = null;
		repaint();
	}
}
