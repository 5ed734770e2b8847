/*
 * Writes a two-page A4 PDF with iText into a temporary directory and loads it into PdfViewer by
 * file URI on the event thread. It then polls every 100 ms, up to 100 times, for rendered pages,
 * found as ImageIcon labels anywhere in the viewer's component tree. It checks the page count and
 * the first page's size in pixels.
 */
package com.dx.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PdfViewerTest {
	/**
	 * Depth-first: labels with an ImageIcon are collected, and other containers are searched
	 * further.
	 */
	private static void findPages(Container container, List<ImageIcon> pages) {
		for (Component c : container.getComponents()) {
			if (c instanceof JLabel && ((JLabel) c).getIcon() instanceof ImageIcon) {
				pages.add((ImageIcon) ((JLabel) c).getIcon());
			} else if (c instanceof Container) {
				findPages((Container) c, pages);
			}
		}
	}

	@Test
	void showsEveryPageOfAnITextPdf(@TempDir Path dir) throws Exception {
		File file = dir.resolve("rapport.pdf").toFile();
		Document document = new Document(PageSize.A4);
		PdfWriter.getInstance(document, new FileOutputStream(file));
		document.open();
		document.add(new Paragraph("Side 1"));
		document.newPage();
		document.add(new Paragraph("Side 2"));
		document.close();

		// A one-element array lets the lambda store the viewer, since captured locals must be
		// effectively final.
		PdfViewer[] viewer = new PdfViewer[1];
		SwingUtilities.invokeAndWait(() -> {
			viewer[0] = new PdfViewer("Testpartner", "post@example.org");
			viewer[0].load("Rapport", file.toURI().toString());
		});
		List<ImageIcon> pages = new ArrayList<ImageIcon>();
		// The loop stops as soon as any page appears, so the count check expects both pages to
		// show up together.
		for (int i = 0; i < 100 && pages.isEmpty(); i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> findPages(viewer[0], pages));
		}
		assertEquals(2, pages.size());
		// A4 is 595 x 842 points; rendered at 96 dpi.
		assertEquals(793, pages.get(0).getIconWidth(), 1);
		assertEquals(1123, pages.get(0).getIconHeight(), 1);
	}
}
