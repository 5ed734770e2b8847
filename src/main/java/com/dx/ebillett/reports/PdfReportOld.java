/*
 * Base for reports drawn locally into a PDF with iText. save stores the show and runs init. If
 * init succeeds, it writes a document to the given file with this object registered as page event,
 * so onStartPage puts a header on every page before generateDocument adds the body. view saves to
 * a temporary file and opens it with a Windows shell command. The stored show is what
 * getPartnerDescription later uses to find the partner for the header.
 */
package com.dx.ebillett.reports;

import com.dx.db.DatabaseException;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.MainFrame;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Partner;
import com.dx.ebillett.models.Show;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;

public abstract class PdfReportOld extends PdfPageEventHelper implements Report {

	/**
	 * Rows are shaded in bands of this many: (row / 5) % 2 is 1 for rows 5 to 9, 15 to 19 and so
	 * on.
	 */
	public static final int FILL_CELL_ON = 5;
	public static final int FILL_CELL_OFF = 0;

	/**
	 * Set when the report object is made, so the header date is its creation time unless getDate
	 * is overridden.
	 */
	private Date date = new Date();
	protected DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
	private Show show;

	@Override
	public boolean view(Show selectedShow) throws Exception {
		File tmpFile = File.createTempFile("ebillett-rapport", ".pdf");
		// The file is removed when the JVM exits, not when the viewer closes.
		tmpFile.deleteOnExit();
		if (save(tmpFile, selectedShow)){
			Runtime.getRuntime().exec("cmd /C start acrord32 " + tmpFile.getAbsolutePath());
			return true;
		}
		return false;
	}

	protected abstract String getHeaderText();

	protected Date getDate() {
		return date;
	}

	@Override
	public void onStartPage(PdfWriter pdfWriter, Document document) {
		try {
			PdfPTable table = new PdfPTable(1);
			Date d = getDate();
			// The header joins text, partner and date with dashes; a null date drops the last
			// part.
			Paragraph paragraph = new Paragraph(getHeaderText() + " - " + getPartnerDescription() + (d==null ? "" : " - " + dateFormat.format(d)));
			PdfPCell cell = new PdfPCell(paragraph);
			cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
			table.addCell(cell);
			document.add(table);
		} catch (DocumentException e) {
			// Errors are shown to the user and not rethrown, so the rest of the document is still
			// written.
			MainFrame.showError(e.getMessage(), "Feil under generering av rapport", e);
		}
	}

	protected String getPartnerDescription() {
		Partner partner = InternalModel.getInstance().getPartner(show);
		if (partner == null) {
			// Falls back to the connected partner when InternalModel gives no partner for the
			// show.
			partner = Connection.getInstance().getPartner();
		}
		return partner.getPartnerDescription();
	}

	public abstract boolean init(Show selectedShow);

	@Override
	public boolean save(File file, Show selectedShow) throws Exception {
		// Set before init so that subclasses and the page header see the selected show.
		show = selectedShow;
		if (init(selectedShow)) {
			Document document = new Document();
			PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
			writer.setPageEvent(this);
			document.open();
			generateDocument(document);
			document.close();
			return true;
		}
		return false;
	}

	protected PdfPCell createColumnCell(String text, int row) {
		return createColumnCell(text, row, PdfPCell.ALIGN_LEFT);
	}

	protected PdfPCell createColumnCell(String text, int row, int alignment) {
		PdfPCell cell = new PdfPCell(new Paragraph(text));
		cell.setHorizontalAlignment(alignment);
		if ((row / PdfReportOld.FILL_CELL_ON) % 2 == 1) {
			cell.setBackgroundColor(Color.lightGray);
		}
		cell.setBorder(PdfPCell.NO_BORDER);
		return cell;
	}

	protected PdfPTable createTable(String[] headerColumns) {
		// One column per header; each header cell is bold 14-point white Times on black.
		PdfPTable table = new PdfPTable(headerColumns.length);
		for (int i = 0; i < headerColumns.length; i++) {
			Chunk chunk = new Chunk(headerColumns[i]);
			chunk.setFont(new Font(Font.TIMES_ROMAN, 14f, Font.BOLD, Color.white));
			PdfPCell cell = new PdfPCell(new Paragraph(chunk));
			cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
			cell.setBackgroundColor(Color.black);
			table.addCell(cell);
		}
		return table;
	}

	public abstract void generateDocument(Document document) throws DocumentException, SQLException, DatabaseException;
	
	protected abstract String getDescription(Show selectedShow);

	public String toString(){
		return getName();
	}
	
	@Override
	public String getDescription() {
		return "Rapport " + getName();
	}
	
	public String getSuffix(){
		return ".pdf";
	}
}
