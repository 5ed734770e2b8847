/*
 * Command-line run of data conversions: it parses the options, opens two database connections and
 * handles each definition file in order. Each file's rows are either inserted or written out as
 * SQL text. The "dx" connection is set up first. The default connection's settings fall back to
 * the dx ones when unset.
 */
package com.dx.tools;

import com.dx.common.GuiUtil;
import com.dx.common.Settings;
import com.dx.db.Database;
import com.dx.net.EBConnect;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Converts another ticketing system's data into the old DX tables, one XML definition
 * (ConversionEntry) per argument, in order. The source queries run on the default connection
 * (settings convert_driver, convert_url, convert_user, convert_password; the DX database when
 * unset), the lookups of the handlers on the DX database, connection "dx" (dx_db_url, dx_db_user,
 * dx_db_password). Rows are inserted with a progress window, or with -sql FILE written as
 * statements for the DX database (which has the Clarion date functions) to FILE.
 * -dato yyyy-MM-dd sets DATO.
 */
public class ConverterSqlInsertCreator {

	/** The first date converted (today unless -dato is given); it replaces {$fdato} in the definitions' SQL. */
	public static String DATO = Database.formatDate(new Date());

	public static void main(String[] args) {
		String sqlFile = null;
		List<File> files = new ArrayList<File>();
		for (int i = 0; i < args.length; i++) {
			// A -dato or -sql given as the last argument has no value and is taken as a definition
			// file name instead.
			if (args[i].equals("-dato") && i + 1 < args.length) {
				DATO = args[++i];
			} else if (args[i].equals("-sql") && i + 1 < args.length) {
				sqlFile = args[++i];
			} else {
				files.add(new File(args[i]));
			}
		}
		if (files.isEmpty()) {
			System.err.println("Bruk: ConverterSqlInsertCreator [-dato yyyy-MM-dd] [-sql fil] definisjon.xml ...");
			// Without definitions there is nothing to convert, so the usage line goes to stderr
			// and the exit status is 1.
			System.exit(1);
		}
		Settings settings = Settings.getInstance();
		String dxUrl = settings.getValue("dx_db_url");
		String dxUser = settings.getValue("dx_db_user");
		String dxPassword = settings.getValue("dx_db_password", "");
		Database.initialize(EBConnect.DRIVER, dxUrl, dxUser, dxPassword, "dx");
		Database.initialize(settings.getValue("convert_driver", EBConnect.DRIVER), settings.getValue("convert_url", dxUrl),
				settings.getValue("convert_user", dxUser), settings.getValue("convert_password", dxPassword));
		try {
			// With -sql, every statement goes to FILE in UTF-8 with autoflush, and no rows are
			// inserted.
			PrintStream out = sqlFile == null ? null : new PrintStream(new FileOutputStream(sqlFile), true, "UTF-8");
			ConversionInsertUI ui = null;
			// The progress window is shown only for direct inserts, and only when a display is
			// available.
			if (out == null && !GraphicsEnvironment.isHeadless()) {
				ui = new ConversionInsertUI();
				GuiUtil.createFrame(ui, 400, 100);
			}
			for (File file : files) {
				ConversionEntry entry = new ConversionEntry(file);
				if (out != null) {
					entry.writeSql(out);
				} else {
					if (ui != null) {
						ui.setEntry(entry);
					}
					entry.insertTable();
					// After each table, a line of the form "table: processed/size" is printed.
					System.out.printf("%s: %d/%d\n", entry.getTable(), entry.getProcessed(), entry.getSize());
				}
			}
			if (out != null) {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		// exit ends the program even while the progress frame is still open.
		System.exit(0);
	}
}
