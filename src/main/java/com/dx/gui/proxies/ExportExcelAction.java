/*
 * Walks up from the permanent focus owner to the nearest JTable, asks the user for a target file
 * and writes the table through export. export reads through the JTable's view methods, so hidden
 * columns, column order, sorting and filtering match what is shown. field quotes the values and
 * joins them with semicolons. Input and output failures are shown to the user instead of being
 * thrown out of the action.
 */
package com.dx.gui.proxies;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;

/**
 * Saves the focused table, as shown (columns, order, filter), as a semicolon separated UTF-8 file
 * that Excel opens.
 */
public class ExportExcelAction extends GenericAction
{
	public ExportExcelAction()
	{
		super("Eksporter til Excel", "Lagre tabellen som fil for Excel", ImageLoader.loadImageIcon("dx", "report.png"));
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Walking up through the parents finds the table even when a cell editor inside it holds
		// the focus.
		Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		while (c != null && !(c instanceof JTable))
			c = c.getParent();
		if (c == null)
		{
			JOptionPane.showMessageDialog(GuiUtil.getMainFrame(), "Klikk i tabellen som skal eksporteres f\u00f8rst.", "Eksporter", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		JFileChooser chooser = new JFileChooser();
		chooser.setSelectedFile(new File("eksport.csv"));
		if (chooser.showSaveDialog(GuiUtil.getMainFrame()) == JFileChooser.APPROVE_OPTION)
		{
			File file = chooser.getSelectedFile();
			// A name without a dot gets .csv added, so rapport becomes rapport.csv, while a name
			// with any dot, such as a.txt, is kept as it is.
			if (!file.getName().contains("."))
				file = new File(file.getPath() + ".csv");
			try
			{
				export((JTable) c, file);
			}
			catch (IOException ex)
			{
				GuiUtil.showError(ex);
			}
		}
	}

	static void export(JTable table, File file) throws IOException
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		// try-with-resources closes the writer even when a row throws.
		try (PrintWriter out = new PrintWriter(file, StandardCharsets.UTF_8.name()))
		{
			// The byte order mark makes Excel read the file as UTF-8.
			out.print('\ufeff');
			StringBuilder line = new StringBuilder();
			// Header values go through the same quoting as cell values.
			for (int col = 0; col < table.getColumnCount(); col++)
				field(line, col, table.getColumnModel().getColumn(col).getHeaderValue());
			// CRLF line endings are written explicitly instead of using println, so the output is
			// the same on every platform.
			out.print(line + "\r\n");
			for (int row = 0; row < table.getRowCount(); row++)
			{
				line.setLength(0);
				for (int col = 0; col < table.getColumnCount(); col++)
				{
					Object value = table.getValueAt(row, col);
					// Dates are written day first with hours and minutes; any other value uses
					// toString, and null becomes an empty field.
					field(line, col, value instanceof Date ? dateFormat.format((Date) value) : value);
				}
				out.print(line + "\r\n");
			}
			// PrintWriter does not throw on write errors, so checkError is how a failed write is
			// noticed.
			if (out.checkError())
				throw new IOException("Kunne ikke skrive " + file);
		}
	}

	private static void field(StringBuilder line, int col, Object value)
	{
		String text = value == null ? "" : value.toString();
		if (col > 0)
			line.append(';');
		// A value containing a semicolon, quote or line break is wrapped in quotes with its inner
		// quotes doubled; for example, a"b;c becomes "a""b;c".
		if (text.contains(";") || text.contains("\"") || text.contains("\n") || text.contains("\r"))
			text = '"' + text.replace("\"", "\"\"") + '"';
		line.append(text);
	}
}
