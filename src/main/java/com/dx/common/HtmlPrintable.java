/*
 * A Printable that lays out an HTML document in an off-screen JEditorPane and prints it in
 * fixed-height slices. The printing system calls print once per page index until NO_SUCH_PAGE.
 */
package com.dx.common;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JEditorPane;

/**
 * Prints an HTML text over as many pages as it needs, with the title at the top of each page.
 */
public class HtmlPrintable implements Printable {

	private static final int HEADER = 20;

	private final String title;
	private final JEditorPane pane = new JEditorPane();

	public HtmlPrintable(String title) {
		this.title = title;
		pane.setContentType("text/html");
	}

	public void setContent(String html) {
		pane.setText(html);
	}

	public int print(Graphics graphics, PageFormat format, int pageIndex) {
		int width = (int) format.getImageableWidth();
		int bodyHeight = (int) format.getImageableHeight() - HEADER;
		pane.setSize(width, Integer.MAX_VALUE / 2);
		// The pane is first sized with a huge height so it lays out at the page width. Its
		// preferred height is then the full document height.
		pane.setSize(width, pane.getPreferredSize().height);
		// A page exists while its slice starts inside the document. With body 700 and height 1500,
		// pages 0 to 2 print and page 3 (2100) stops.
		if (pageIndex * bodyHeight >= pane.getHeight()) return NO_SUCH_PAGE;

		Graphics2D g = (Graphics2D) graphics.create();
		g.translate(format.getImageableX(), format.getImageableY());
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 9));
		g.drawString(String.format("%s - side %d", title, pageIndex + 1), 0, g.getFontMetrics().getAscent());
		g.translate(0, HEADER);
		g.clipRect(0, 0, width, bodyHeight);
		// The page starts HEADER down and is clipped to the body. Shifting up by pageIndex *
		// bodyHeight brings this page's slice into the clip, and the Graphics copy is disposed so
		// the caller's state is untouched.
		g.translate(0, -pageIndex * bodyHeight);
		pane.print(g);
		g.dispose();
		return PAGE_EXISTS;
	}
}
