/*
 * Transparent panel that paints a composite backdrop behind a content pane placed below a
 * 100-pixel spacer. The backdrop is made of tiled bottom and header strips, a bottom-right image
 * and an optional logo. It is drawn once into an off-screen image sized to the parent and reused
 * until invalidate() or a resize event clears it.
 */
package com.dx.ebillett;

import com.dx.common.ExceptionHandler;
import com.dx.common.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class EbillettBackgroundPanel extends JPanel implements ComponentListener
{
	private Image loginRight;
	private Image loginBackground;
	private Image headerLogo;
	private Image image = null;
	private Image headerBackground;
	/**
	 * Callers add their components here; the pane is transparent so the backdrop shows through.
	 */
	private JPanel contentPane = new JPanel();
	public EbillettBackgroundPanel()
	{
		super(new BorderLayout());
		JPanel dummy = new JPanel();
		dummy.setOpaque(false);
		contentPane.setOpaque(false);
		// The spacer's 100-pixel preferred height pushes the content pane down from the top edge.
		dummy.setPreferredSize(new Dimension(1, 100));
		add(dummy, BorderLayout.NORTH);
		add(contentPane, BorderLayout.CENTER);
		init();
	}
	public JPanel getContentPane()
	{
		return contentPane;
	}
	public void invalidate()
	{
		image = null;
		super.invalidate();
	}
	private void init()
	{
		super.setOpaque(false);
		setBackground(new Color(233, 231, 232));
		try {
			loginRight = ImageLoader.loadImage(this, "com/dx/ebillett", "login_right.jpg");
			loginBackground = ImageLoader.loadImage(this, "com/dx/ebillett", "login_background.jpg");
			headerLogo = ImageLoader.loadImage(this, "com/dx/ebillett", "header_logo.jpg");
			headerBackground = ImageLoader.loadImage(this, "com/dx/ebillett", "header_background.jpg");
		} catch (InterruptedException e) {
			ExceptionHandler.handle(e);
		}
	}
	public void setHeaderLogo(Image headerLogo)
	{
		// This does not clear the cached image, so a new logo appears only after the next
		// invalidate() or resize.
		this.headerLogo = headerLogo;
	}
	public void paint(Graphics gfx)
	{
		if (image == null) {
			// The image is sized from the parent rather than from this panel, so it covers the
			// whole parent area.
			Dimension size = getParent().getSize();
			image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
			Graphics g = image.getGraphics();
			g.setColor(getBackground());
			g.fillRect(0, 0, size.width, size.height);
			int width = loginBackground.getWidth(this);
			int height = loginBackground.getHeight(this);
			// The tile count is a ceiling division: a 1000-pixel width with 300-pixel tiles gives
			// 3, plus 1 for the remainder, so 4.
			int repeat = size.width / width;
			repeat += size.width % width > 0?1:0;
			for (int i = 0;i < repeat;i++) {
				g.drawImage(loginBackground, i*width, size.height-height, this);
			}
			width = headerBackground.getWidth(this);
			repeat = size.width / width;
			repeat += size.width % width > 0?1:0;
			int rightHeight = loginRight.getHeight(this);
			int rightWidth = loginRight.getWidth(this);
			g.drawImage(loginRight, size.width-rightWidth, size.height-rightHeight, this);
			// Header tiles are drawn after the bottom-right image, so they paint over it wherever
			// the two overlap.
			for (int i = 0;i < repeat;i++) {
				g.drawImage(headerBackground, i*width, 10, this);
			}
			if (headerLogo != null) {
				g.drawImage(headerLogo, size.width - headerLogo.getWidth(this) - 10, 11, this);
			}
		}
		gfx.drawImage(image, 0, 0, this);
		super.paint(gfx);
	}
	public void componentHidden(ComponentEvent e)
	{
	}
	public void componentMoved(ComponentEvent e)
	{
	}
	public void componentResized(ComponentEvent e)
	{
		image = null;
		repaint();
	}
	public void componentShown(ComponentEvent e)
	{
	}
	/**
	 * Left empty so that outside calls cannot make the panel opaque; init() calls
	 * super.setOpaque(false) directly.
	 */
	public void setOpaque(boolean isOpaque)
	{
	}
}
