/*
 * Downloads a PDF, renders every page to an image on a worker thread and lists the images down a
 * scrolling gray panel. load stores the bytes in pdf only after all pages have rendered, then
 * hands the images to the event thread. Save and print both read those bytes and do nothing until
 * a load has succeeded. Printing reopens the bytes with PDFBox and uses its pageable, so it prints
 * from the document, not from the screen images.
 */
package com.dx.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.IOUtil;
import com.dx.common.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.PDFPageable;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Shows the pages of a PDF fetched from a URL (a report from the server, a local file), with a
 * toolbar to save and print it. Subclasses may add their own tools to the toolbar.
 */
public class PdfViewer extends JPanel {
	/**
	 * Render resolution; at 96 DPI an A4 page comes out about 794x1123 pixels.
	 */
	private static final float DPI = 96;
	protected JToolBar toolbar = new JToolBar();
	private JPanel pages = new JPanel(new VerticalFlowLayout(10));
	private JLabel status = new JLabel();
	private String partner;
	private String title;
	/**
	 * Null until the first load succeeds.
	 */
	private byte[] pdf;

	/**
	 * @param partner partner description, put in front of the print job's name
	 * @param email the partner's e-mail address
	 */
	public PdfViewer(String partner, String email) {
		super(new BorderLayout());
		this.partner = partner;
		toolbar.setFloatable(false);
		toolbar.add(new SaveAction());
		toolbar.add(new PrintAction());
		toolbar.add(status);
		pages.setBackground(Color.gray);
		pages.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JScrollPane scrollPane = new JScrollPane(pages);
		// Scrolls 20 pixels per wheel notch or arrow click instead of the small default.
		scrollPane.getVerticalScrollBar().setUnitIncrement(20);
		add(toolbar, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * Fetches and renders the PDF in the background. Errors are shown to the user.
	 */
	public void load(final String title, final String url) {
		// The title is set at once, before the fetch, and is used later for the status line, the
		// suggested file name and the print job.
		this.title = title;
		status.setText("Henter " + title + " ...");
		// Fetching and rendering run off the event thread so the window stays responsive. From
		// this thread the labels are changed only through invokeLater.
		new Thread(new Runnable() {
			public void run() {
				try {
					byte[] bytes = read(url);
					final List<BufferedImage> images = new ArrayList<BufferedImage>();
					PDDocument document = Loader.loadPDF(bytes);
					try {
						PDFRenderer renderer = new PDFRenderer(document);
						// One image per page, in page order. All pages are rendered before
						// anything is shown.
						for (int i = 0; i < document.getNumberOfPages(); i++) {
							images.add(renderer.renderImageWithDPI(i, DPI));
						}
					} finally {
						// The document is closed after rendering. The images do not need it, and
						// the bytes are kept for saving and printing.
						document.close();
					}
					pdf = bytes;
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							showPages(images);
						}
					});
				} catch (IOException e) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							status.setText("");
						}
					});
					GuiUtil.showError(e);
				}
			}
		}, "PdfViewer").start();
	}

	private static byte[] read(String url) throws IOException {
		// The whole body is read into memory, because PDFBox loads from the byte array and save
		// and print reuse it.
		return IOUtil.readFully(IOUtil.openConnection(new URL(url)).getInputStream());
	}

	private void showPages(List<BufferedImage> images) {
		// Earlier pages are removed first, so a second load replaces the pages instead of
		// appending to them.
		pages.removeAll();
		for (BufferedImage image : images) {
			JLabel page = new JLabel(new ImageIcon(image));
			page.setBorder(new PageBorder());
			page.setHorizontalAlignment(JLabel.CENTER);
			pages.add(page);
		}
		status.setText(String.format("%s, %d sider", title, images.size()));
		pages.revalidate();
		pages.repaint();
	}

	private class SaveAction extends GenericAction {
		SaveAction() {
			super("Lagre", "Lagre PDF-filen", ImageLoader.loadImageIcon("dx", "save.png"));
		}

		public void actionPerformed(ActionEvent e) {
			if (pdf == null) {
				return;
			}
			JFileChooser chooser = new JFileChooser();
			// Suggests the title as the file name, used exactly as given.
			chooser.setSelectedFile(new File(title + ".pdf"));
			if (chooser.showSaveDialog(PdfViewer.this) == JFileChooser.APPROVE_OPTION) {
				try {
					OutputStream out = new FileOutputStream(chooser.getSelectedFile());
					try {
						// Writes the downloaded bytes unchanged, not the rendered images.
						out.write(pdf);
					} finally {
						out.close();
					}
				} catch (IOException x) {
					GuiUtil.showError(x);
				}
			}
		}
	}

	private class PrintAction extends GenericAction {
		PrintAction() {
			super("Skriv ut", "Skriv ut PDF-filen", ImageLoader.loadImageIcon("dx", "print.png"));
		}

		public void actionPerformed(ActionEvent e) {
			if (pdf == null) {
				return;
			}
			try {
				PDDocument document = Loader.loadPDF(pdf);
				try {
					PrinterJob job = PrinterJob.getPrinterJob();
					// The job name is "partner - title", or just the title when no partner was
					// given.
					job.setJobName(partner == null ? title : partner + " - " + title);
					job.setPageable(new PDFPageable(document));
					// Printing starts only if the user confirms the print dialog.
					if (job.printDialog()) {
						job.print();
					}
				} finally {
					// Closed after printing, and also after the dialog is cancelled.
					document.close();
				}
			} catch (IOException x) {
				GuiUtil.showError(x);
			} catch (PrinterException x) {
				GuiUtil.showError(x);
			}
		}
	}
}
