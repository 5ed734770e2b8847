/*
 * Checks that exporting a SearchAndSortTable to a file writes only what the table shows: the
 * configured column titles, the columns still in the view, and the rows the filter keeps. The file
 * is UTF-8 text with a byte-order mark, semicolon separators and CRLF line ends, and it quotes
 * cells that contain the separator or a quote.
 */
package com.dx.gui.proxies;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dx.gui.DXAbstractTableModel;
import com.dx.gui.SearchAndSortTable;

class ExportExcelActionTest {
	@TempDir
	File dir;

	@Test
	void exportWritesTheRowsAsTheTableShowsThem() throws Exception {
		DXAbstractTableModel<String[]> model = new DXAbstractTableModel<String[]>() {
			public int getColumnCount() {
				return 3;
			}

			public Object getValueAt(int row, int column) {
				return data.get(row)[column];
			}
		};
		File file = new File(dir, "liste.csv");
		// Model changes, table setup and the export all run on the event dispatch thread. The
		// export's checked exceptions are rethrown unchecked because the lambda cannot throw them.
		SwingUtilities.invokeAndWait(() -> {
			model.addAll(List.of(new String[] { "Per", "Oslo", "x" }, new String[] { "Anne", "Bergen; sentrum", "x" }, new String[] { "Ola", "Sier \"hei\"", "x" }));
			SearchAndSortTable table = new SearchAndSortTable(model);
			table.configureColumn(0, "Navn", 100);
			table.configureColumn(1, "Sted", 100);
			// The third column stays in the model and leaves only the view, so the export must
			// skip it.
			table.removeColumn(table.getColumnModel().getColumn(2));
			// The filter drops the row whose first cell matches the first row's name, so two of
			// the three rows remain.
			table.addFilter((row, m) -> !model.get(row)[0].equals("Per"));
			try {
				ExportExcelAction.export(table, file);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The header comes from the configureColumn titles. The cell holding a semicolon is
		// wrapped in quotes. In the cell holding quotes, each quote is doubled and the whole cell
		// is quoted.
		assertEquals("\ufeffNavn;Sted\r\nAnne;\"Bergen; sentrum\"\r\nOla;\"Sier \"\"hei\"\"\"\r\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}
}
