/*
 * Builds a PDF from an XML report definition chosen by the request path, filling its queries and
 * titles from request parameters. doGet finds and parses the definition. createPdf adds the title,
 * the time the report was made and each enabled table. createTable turns a table's query into ?
 * placeholders, runs it, fills cells through format and cell, and can end with a sum row. The
 * whole PDF is built in memory before anything is written, so a failure can still be answered with
 * an error status.
 */
package com.dx.reporting;

import com.dx.db.Database;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Answers /reports/&lt;name&gt;.xml?k=v&amp;... with a PDF made from the report definition of the same
 * path under /reports on the class path:
 * <pre>
 * &lt;report title="Kontantoppgjør ${dato}" landscape="false"&gt;
 *   &lt;table title="..." if="details"&gt;   (title optional; with if, only when that parameter is "true")
 *     &lt;query&gt;select ... where p_id = :p_id and (:user_id is null or user_id = :user_id)&lt;/query&gt;
 *     &lt;column name="label in the query" title="Heading" width="2" format="HH:mm" sum="true"/&gt;
 *   &lt;/table&gt;
 * &lt;/report&gt;
 * </pre>
 * Each :name in a query is bound to the request parameter of that name (null when absent or
 * empty); ${name} in a title is replaced by the parameter's text.
 */
public class ReportServlet extends HttpServlet {
	private static final Pattern SQL_PARAMETER = Pattern.compile(":(\\w+)");
	private static final Pattern TEXT_PARAMETER = Pattern.compile("\\$\\{(\\w+)\\}");
	private static final Font TITLE = new Font(Font.TIMES_ROMAN, 16f, Font.BOLD);
	private static final Font HEADING = new Font(Font.TIMES_ROMAN, 12f, Font.BOLD);
	private static final Font HEADER = new Font(Font.TIMES_ROMAN, 10f, Font.BOLD, Color.white);
	private static final Font CELL = new Font(Font.TIMES_ROMAN, 10f);
	private static final Font SUM = new Font(Font.TIMES_ROMAN, 10f, Font.BOLD);

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Without path info there is nothing to look up, so the request is answered with 404 like
		// a missing definition.
		InputStream in = request.getPathInfo() == null ? null : ReportServlet.class.getResourceAsStream("/reports" + request.getPathInfo());
		if (in == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "Ukjent rapport " + request.getPathInfo());
			return;
		}
		byte[] pdf;
		// Parse and render errors are logged with the report path and answered with 500 and the
		// exception message. Nothing has been written to the response yet, so sendError can still
		// set the status.
		try {
			pdf = createPdf(new SAXReader().read(in).getRootElement(), request);
		} catch (Exception e) {
			log("Rapport " + request.getPathInfo(), e);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
			return;
		} finally {
			in.close();
		}
		response.setContentType("application/pdf");
		response.setContentLength(pdf.length);
		response.getOutputStream().write(pdf);
	}

	private byte[] createPdf(Element report, HttpServletRequest request) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Only a landscape value of "true" (in any case) turns A4 sideways; a missing attribute
		// gives portrait. The margins are 30 points on every side.
		Document document = new Document(Boolean.parseBoolean(report.attributeValue("landscape")) ? PageSize.A4.rotate() : PageSize.A4, 30, 30, 30, 30);
		PdfWriter.getInstance(document, out);
		document.open();
		document.add(new Paragraph(text(report.attributeValue("title", ""), request), TITLE));
		document.add(new Paragraph(new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date()), CELL));
		for (Element table : report.elements("table")) {
			String condition = table.attributeValue("if");
			// A table with an if attribute is left out unless that parameter is exactly "true".
			// For example, if="details" needs details=true, and details=yes or no details
			// parameter skips the table.
			if (condition == null || "true".equals(request.getParameter(condition))) {
				if (table.attributeValue("title") != null) {
					Paragraph heading = new Paragraph(text(table.attributeValue("title"), request), HEADING);
					heading.setSpacingBefore(12f);
					document.add(heading);
				}
				document.add(createTable(table, request));
			}
		}
		document.close();
		return out.toByteArray();
	}

	private PdfPTable createTable(Element definition, HttpServletRequest request) throws Exception {
		List<Element> columns = definition.elements("column");
		float[] widths = new float[columns.size()];
		double[] sums = new double[columns.size()];
		boolean[] decimal = new boolean[columns.size()];
		boolean hasSum = false;
		PdfPTable table = new PdfPTable(columns.size());
		table.setWidthPercentage(100f);
		table.setSpacingBefore(8f);
		table.setHeaderRows(1);
		for (int i = 0; i < columns.size(); i++) {
			// Widths are relative: widths 2, 1, 1 give the first column half the table.
			widths[i] = Float.parseFloat(columns.get(i).attributeValue("width", "1"));
			hasSum |= Boolean.parseBoolean(columns.get(i).attributeValue("sum"));
			PdfPCell cell = new PdfPCell(new Phrase(columns.get(i).attributeValue("title", ""), HEADER));
			cell.setBackgroundColor(Color.black);
			table.addCell(cell);
		}
		table.setWidths(widths);
		List<Object> args = new ArrayList<Object>();
		Matcher m = SQL_PARAMETER.matcher(definition.elementText("query"));
		StringBuffer sql = new StringBuffer();
		// Each marker becomes one ? and one argument, in order, so a name used twice is bound
		// twice: ":user_id is null or user_id = :user_id" yields two ? that both get the user_id
		// parameter. An absent or empty parameter is bound as null.
		while (m.find()) {
			String value = request.getParameter(m.group(1));
			args.add(value == null || value.length() == 0 ? null : value);
			m.appendReplacement(sql, "?");
		}
		m.appendTail(sql);
		ResultSet rs = Database.query(sql.toString(), args.toArray());
		try {
			for (int row = 0; rs.next(); row++) {
				for (int i = 0; i < columns.size(); i++) {
					// Values are read by column label, so each name must match a label in the
					// query's select list.
					Object value = rs.getObject(columns.get(i).attributeValue("name"));
					// Every numeric value is summed, whether or not the column has sum="true".
					// decimal[i] turns true once any value in the column counts as decimal by
					// isDecimal, and stays true.
					if (value instanceof Number) {
						sums[i] += ((Number) value).doubleValue();
						decimal[i] |= isDecimal(value);
					}
					PdfPCell cell = cell(format(value, columns.get(i).attributeValue("format")), CELL, value instanceof Number);
					// Every other group of five rows is shaded, as in the other reports.
					if ((row / 5) % 2 == 1) {
						cell.setBackgroundColor(Color.lightGray);
					}
					table.addCell(cell);
				}
			}
		} finally {
			// The result set goes to Database.release even when formatting a row throws.
			Database.release(rs);
		}
		if (hasSum) {
			for (int i = 0; i < columns.size(); i++) {
				boolean sum = Boolean.parseBoolean(columns.get(i).attributeValue("sum"));
				// Decimal columns show two places, e.g. 12.5 and 3 give "15.50"; other totals are
				// cut to a whole number by the long cast.
				String text = decimal[i] ? String.format("%.2f", sums[i]) : String.valueOf((long) sums[i]);
				// Summed columns show their total right-aligned. The first column shows "Sum" when
				// it is not summed itself, and the other columns stay empty.
				table.addCell(cell(sum ? text : i == 0 ? "Sum" : "", SUM, sum));
			}
		}
		return table;
	}

	private static PdfPCell cell(String text, Font font, boolean right) {
		PdfPCell cell = new PdfPCell(new Phrase(text, font));
		cell.setBorder(PdfPCell.NO_BORDER);
		cell.setHorizontalAlignment(right ? PdfPCell.ALIGN_RIGHT : PdfPCell.ALIGN_LEFT);
		return cell;
	}

	private static String format(Object value, String pattern) {
		if (value == null) {
			return "";
		} else if (value instanceof Date) {
			// Timestamp and Time both extend java.util.Date, so they are tested before the
			// plain-date default of day, month and year.
			String standard = value instanceof java.sql.Timestamp ? "dd.MM.yyyy HH:mm" : value instanceof java.sql.Time ? "HH:mm" : "dd.MM.yyyy";
			return new SimpleDateFormat(pattern != null ? pattern : standard).format((Date) value);
		} else if (isDecimal(value)) {
			return String.format("%.2f", ((Number) value).doubleValue());
		} else if (value instanceof Boolean) {
			return ((Boolean) value) ? "Ja" : "Nei";
		}
		return value.toString();
	}

	/** Amounts get two decimals; MySQL's sum and count of whole numbers come as BigDecimal of scale 0. */
	private static boolean isDecimal(Object value) {
		return value instanceof Double || value instanceof Float || (value instanceof BigDecimal && ((BigDecimal) value).scale() > 0);
	}

	/**
	 * Replaces each ${name} with that parameter's text, or with nothing when it is absent. For
	 * example, "Kontantoppgjør ${dato}" with no dato parameter gives "Kontantoppgjør ".
	 */
	private static String text(String text, HttpServletRequest request) {
		Matcher m = TEXT_PARAMETER.matcher(text);
		StringBuffer buf = new StringBuffer();
		while (m.find()) {
			String value = request.getParameter(m.group(1));
			// quoteReplacement makes a $ or \ in the parameter count as plain text rather than a
			// group reference.
			m.appendReplacement(buf, Matcher.quoteReplacement(value == null ? "" : value));
		}
		m.appendTail(buf);
		return buf.toString();
	}
}
