/*
 * Paints a tiled kiosk background behind a transparent panel's children. Four images are loaded
 * once at construction. The first paint combines them into an off-screen image sized to the
 * parent, and later paints reuse that image until invalidate or a resize clears it.
 */
package com.dx.hentomat;

import com.dx.common.ExceptionHandler;
import com.dx.common.ImageLoader;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class HentomatPanel extends JPanel implements ComponentListener {
	private Image loginRight;
	private Image loginBackground;
	private Image headerLogo;

	/**
	 * Cached background; null means it is rebuilt on the next paint.
	 */
	private Image image = null;
	private Image headerBackground;

	public HentomatPanel(LayoutManager layoutManager, boolean b) {
		super(layoutManager, b);
		init();
	}

	public HentomatPanel(LayoutManager layoutManager) {
		super(layoutManager);
		init();
	}

	public HentomatPanel(boolean b) {
		super(b);
		init();
	}

	public HentomatPanel() {
		init();
	}

	@Override
	public void invalidate() {
		super.invalidate();
		image = null;
	}

	private void init() {
		// super.setOpaque is called because this class's own setOpaque does nothing.
		super.setOpaque(false);
		try {
			loginRight = ImageLoader.loadImage(this, "com/dx/ebillett", "login_right.jpg");
			loginBackground = ImageLoader.loadImage(this, "com/dx/ebillett", "login_background.jpg");
			headerLogo = ImageLoader.loadImage(this, "com/dx/ebillett", "header_logo.jpg");
			headerBackground = ImageLoader.loadImage(this, "com/dx/ebillett", "header_background.jpg");
		} catch (InterruptedException e) {
			ExceptionHandler.handle(e);
		}
	}

	public void paint(Graphics gfx) {
		if (image == null) {
			// The buffer takes the parent's size, not this panel's, so the parent must exist with
			// a non-zero size, since BufferedImage rejects zero or negative dimensions.
			Dimension d = getParent().getSize();
			image = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_ARGB);
			Graphics g = image.getGraphics();

			int width = loginBackground.getWidth(this);
			int height = loginBackground.getHeight(this);
			// The tile count is the width divided by the tile width, rounded up: a 1024px width
			// with a 300px tile gives 3, plus 1 for the remainder, so 4 tiles along the bottom
			// edge.
			int count = d.width / width;
			count += d.width % width > 0 ? 1 : 0;
			for (int i = 0; i < count; i++) {
				g.drawImage(loginBackground, i * width, d.height - height, this);
			}

			width = headerBackground.getWidth(this);
			count = d.width / width;
			count += d.width % width > 0 ? 1 : 0;

			int h = loginRight.getHeight(this);
			int w = loginRight.getWidth(this);

			// loginRight is anchored to the bottom-right corner and drawn before the header strip.
			g.drawImage(loginRight, d.width - w, d.height - h, this);

			for (int i = 0; i < count; i++) {
				// Header tiles run across at y 10, and the logo is then drawn over them 10px from
				// the right edge.
				g.drawImage(headerBackground, i * width, 10, this);
			}

			g.drawImage(headerLogo, d.width - headerLogo.getWidth(this) - 10, 11, this);

		}
		gfx.drawImage(image, 0, 0, this);
		// Children are painted after the cached background so they appear on top.
		super.paint(gfx);
	}

	// Opacity is fixed at construction time; later calls are ignored.
	public void setOpaque(boolean b) {
	}

	@Override
	public void componentResized(ComponentEvent componentEvent) {
		// Dropping the cache makes the repaint rebuild the background at the new size.
		image = null;
		repaint();
		
	}

	@Override
	public void componentMoved(ComponentEvent componentEvent) {
		
	}

	@Override
	public void componentShown(ComponentEvent componentEvent) {
		
	}

	@Override
	public void componentHidden(ComponentEvent componentEvent) {
		
	}

}
