/*
 * A Swing component that paints a Card for the current person and extra, scaled so the card plus a
 * margin fits the component, and that prints the same card on one page. Painting works in inches:
 * paint scales pixels to inches, paintCard draws the background and each element, and in the
 * designer adds outlines, the resize handle and the rectangle being drawn. The Mouse listener
 * turns presses, drags and releases into selecting, moving, resizing or creating elements, using
 * the shared fields pressed, drawing, resizing and selected, and tells the registered listeners.
 * The printing flag switches the scale to the card's resolution and leaves out the designer's
 * marks.
 */
package com.dx.efestival.accreditation;

import com.dx.efestival.model.Person;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Shows a card as it will look for a person, scaled to the component, and prints it. In the card
 * designer (editable) the user draws new elements of the chosen kind, selects, moves and resizes
 * them (the lower right corner), edits one by double-clicking it and removes it with Delete.
 */
public class CardEditorComponent extends JComponent implements Printable {
	/**
	 * Side of the resize handle in inches; it is also the distance within which a press grabs the
	 * handle, and the smallest size of a resized or newly drawn element.
	 */
	private static final double HANDLE = 0.08;
	/** The card's top left corner in element coordinates (10 points in from the editor's corner). */
	static final double MARGIN = 10 / 72.0;

	/**
	 * May be null; then only the grey background is painted and mouse input is ignored.
	 */
	private Card card;
	/**
	 * Searched by exact element class to find the editor for a double-clicked element.
	 */
	private final List<CardElementEditor> editors;
	/**
	 * The kind of element a drag on empty card space creates; null means nothing is drawn.
	 */
	private CardElementEditor editor;
	private final List<AccreditationEditorListener> listeners = new ArrayList<AccreditationEditorListener>();
	private boolean editable;
	private boolean printing;
	private boolean showLines;
	private Person person;
	private Object extra;
	private CardElement selected;
	/**
	 * Press point in inches; null outside a press, which makes drag and release events do nothing.
	 */
	private Point2D.Double pressed;
	/**
	 * The rectangle shown in red while a new element is being drawn; null otherwise.
	 */
	private Rectangle2D.Double drawing;
	/**
	 * Set on a press at the selected element's handle and cleared on release.
	 */
	private boolean resizing;

	public CardEditorComponent() {
		// An empty editor list means no element can be drawn and double-clicks open no editor.
		this(new ArrayList<CardElementEditor>());
	}

	public CardEditorComponent(Card card) {
		this();
		setCard(card);
	}

	public CardEditorComponent(List<CardElementEditor> editors) {
		this.editors = editors;
		// The first editor is the default kind to draw.
		editor = editors.isEmpty() ? null : editors.get(0);
		setBackground(Color.gray);
		setFocusable(true);
		Mouse mouse = new Mouse();
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// The key only arrives when the component has focus, which mousePressed requests.
				if (editable && selected != null && e.getKeyCode() == KeyEvent.VK_DELETE) {
					card.getElements().remove(selected);
					selected = null;
					repaint();
				}
			}
		});
	}

	public void setCard(Card card) {
		this.card = card;
		selected = null;
		repaint();
	}

	/** The person (and accreditation) the card is shown for; null shows the field names. */
	public void setPerson(Person person, Object extra) {
		this.person = person;
		this.extra = extra;
		repaint();
	}

	/** The accreditation the card is shown for. */
	public void setExtra(Object extra) {
		this.extra = extra;
		repaint();
	}

	public void setPrinting(boolean printing) {
		this.printing = printing;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/** Outlines of all elements, not only the selected one. */
	public void setShowLines(boolean showLines) {
		this.showLines = showLines;
		repaint();
	}

	/** The kind of element drawn next. */
	public void setEditor(CardElementEditor editor) {
		this.editor = editor;
	}

	public void addEditorListener(AccreditationEditorListener listener) {
		listeners.add(listener);
	}

	/** Sets the card's size in millimetres. */
	public void setSize(double width, double height) {
		if (card != null) {
			card.setWidth(width);
			card.setHeight(height);
			repaint();
		}
	}

	public void setBackgroundImage(Image image) {
		if (card != null) {
			// Copying into an ARGB BufferedImage gives the card one image type whatever kind of
			// Image was passed.
			BufferedImage buffered = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
			buffered.createGraphics().drawImage(image, 0, 0, null);
			card.setBackgroundImage(buffered);
			repaint();
		}
	}

	public void clearElements() {
		if (card != null) {
			card.getElements().clear();
			selected = null;
			repaint();
		}
	}

	/** Pixels per inch: the card fitted into the component, when printing the card's resolution. */
	private double scale() {
		if (printing) {
			return card.getResolution();
		}
		double width = card.getWidth() / 25.4 + 2 * MARGIN;
		double height = card.getHeight() / 25.4 + 2 * MARGIN;
		return Math.max(1, Math.min(getWidth() / width, getHeight() / height));
	}

	@Override
	public void paint(Graphics graphics) {
		Graphics2D g = (Graphics2D) graphics.create();
		// A printed page gets no grey background.
		if (!printing) {
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		if (card != null) {
			// After this, one unit is one inch; when printing the card's corner is moved back to
			// the origin so the margin does not reach the paper.
			g.scale(scale(), scale());
			if (printing) {
				g.translate(-MARGIN, -MARGIN);
			}
			paintCard(g);
		}
		g.dispose();
	}

	/** The card in inches. */
	private void paintCard(Graphics2D g) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		double width = card.getWidth() / 25.4;
		double height = card.getHeight() / 25.4;
		BufferedImage background = card.getBackgroundImage();
		// The white card and its background image are drawn in the designer, and when printing
		// only if the card asks to print its background.
		if (!printing || card.isPrintBackground()) {
			g.setColor(Color.white);
			g.fill(new Rectangle2D.Double(MARGIN, MARGIN, width, height));
			if (background != null) {
				Graphics2D copy = (Graphics2D) g.create();
				copy.translate(MARGIN, MARGIN);
				// The image is stretched to the card's size; its aspect ratio is not kept.
				copy.scale(width / background.getWidth(), height / background.getHeight());
				copy.drawImage(background, 0, 0, null);
				copy.dispose();
			}
		}
		// Elements are painted in list order, so later ones cover earlier ones; mousePressed picks
		// the last one under the pointer to match.
		for (CardElement element : card.getElements()) {
			element.paint(g, person, extra);
		}
		if (!printing) {
			// A line width of 1/scale inches is one screen pixel at any zoom.
			g.setStroke(new BasicStroke((float) (1 / scale())));
			for (CardElement element : card.getElements()) {
				if (element == selected || showLines) {
					g.setColor(element == selected ? Color.blue : Color.lightGray);
					g.draw(new Rectangle2D.Double(element.getX(), element.getY(), element.getWidth(), element.getHeight()));
					if (element == selected) {
						// The filled handle sits inside the lower right corner, where mousePressed
						// looks for it.
						g.fill(new Rectangle2D.Double(element.getX() + element.getWidth() - HANDLE, element.getY() + element.getHeight() - HANDLE, HANDLE, HANDLE));
					}
				}
			}
			if (drawing != null) {
				g.setColor(Color.red);
				g.draw(drawing);
			}
		}
	}

	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
		// The card is always a single page.
		if (pageIndex > 0 || card == null) {
			return NO_SUCH_PAGE;
		}
		Graphics2D g = (Graphics2D) graphics.create();
		g.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
		// Printer graphics start in points, 72 to the inch, so this scale makes units inches as in
		// paint; the translate puts the card's corner at the page's printable origin.
		g.scale(72, 72);
		g.translate(-MARGIN, -MARGIN);
		// printing is set only for this call so paintCard leaves out the designer's marks, and the
		// finally block restores it even when painting throws.
		boolean wasPrinting = printing;
		printing = true;
		try {
			paintCard(g);
		} finally {
			printing = wasPrinting;
			g.dispose();
		}
		return PAGE_EXISTS;
	}

	private CardElementEditor editorFor(CardElement element) {
		for (CardElementEditor cardElementEditor : editors) {
			// An exact class match: an element of a subclass finds no editor.
			if (cardElementEditor.getElementType() == element.getClass()) {
				return cardElementEditor;
			}
		}
		return null;
	}

	private class Mouse extends MouseAdapter {
		private Point2D.Double toCard(MouseEvent e) {
			// Undoes paint's scaling, giving the same inch coordinates the elements use.
			return new Point2D.Double(e.getX() / scale(), e.getY() / scale());
		}

		@Override
		public void mousePressed(MouseEvent e) {
			if (!editable || card == null) {
				return;
			}
			requestFocusInWindow();
			pressed = toCard(e);
			// A press within HANDLE of the selected element's lower right corner in both
			// directions resizes it. Example: an element at 1, 1 of 2 by 1 inches has its corner
			// at 3, 2, so a press at 2.95, 1.97 grabs the handle.
			resizing = selected != null && Math.abs(pressed.x - (selected.getX() + selected.getWidth())) < HANDLE
					&& Math.abs(pressed.y - (selected.getY() + selected.getHeight())) < HANDLE;
			if (!resizing) {
				// A press elsewhere drops the selection first, so a press on empty space ends with
				// nothing selected.
				selected = null;
				for (CardElement element : card.getElements()) {
					// No break: the last matching element, the one painted on top, is selected.
					if (element.contains(pressed.x, pressed.y)) {
						selected = element;
					}
				}
				// Listeners hear of every new selection, including null.
				for (AccreditationEditorListener listener : listeners) {
					listener.elementSelected(selected);
				}
			}
			// The second press of a double-click opens the editor of the element just selected.
			if (selected != null && e.getClickCount() == 2 && editorFor(selected) != null) {
				editorFor(selected).edit(selected);
			}
			repaint();
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			if (!editable || pressed == null) {
				return;
			}
			Point2D.Double point = toCard(e);
			if (resizing) {
				// The lower right corner follows the pointer; width and height never go below
				// HANDLE.
				selected.setSize(Math.max(HANDLE, point.x - selected.getX()), Math.max(HANDLE, point.y - selected.getY()));
			} else if (selected != null) {
				// Moves by the distance since the last event and then makes that point the new
				// reference, so steps do not add up twice.
				selected.setLocation(selected.getX() + point.x - pressed.x, selected.getY() + point.y - pressed.y);
				pressed = point;
			} else if (editor != null) {
				// Min and abs keep the rectangle's size positive when the user drags up or to the
				// left.
				drawing = new Rectangle2D.Double(Math.min(pressed.x, point.x), Math.min(pressed.y, point.y), Math.abs(point.x - pressed.x),
						Math.abs(point.y - pressed.y));
			}
			repaint();
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			if (!editable || pressed == null) {
				return;
			}
			if (resizing) {
				for (AccreditationEditorListener listener : listeners) {
					listener.elementResized(selected);
				}
			} else if (selected != null) {
				for (AccreditationEditorListener listener : listeners) {
					listener.elementMoved(selected);
				}
			} else if (drawing != null && drawing.width > HANDLE && drawing.height > HANDLE) {
				CardElement element = editor.create(drawing.x, drawing.y, drawing.width, drawing.height);
				card.getElements().add(element);
				selected = element;
				// The new element is in the card and selected before its editor asks for its
				// settings.
				editor.edit(element);
				for (AccreditationEditorListener listener : listeners) {
					listener.elementSelected(element);
				}
			}
			// Ends the gesture so later drags without a press are ignored.
			drawing = null;
			pressed = null;
			resizing = false;
			repaint();
		}
	}
}
