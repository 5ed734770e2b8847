/*
 * A single static slot that stays null until setReportErrorDialogInterface is called, so every
 * reader must handle null.
 */
package com.dx.common;

/**
 * Holds the error dialog that the program installed at start, if any.
 */
public class ReportErrorDialogManager {

	private static ReportErrorDialogInterface reportErrorDialog;

	public static void setReportErrorDialogInterface(ReportErrorDialogInterface dialog) {
		// Each call replaces the earlier dialog.
		reportErrorDialog = dialog;
	}

	public static ReportErrorDialogInterface getReportErrorDialogInterface() {
		return reportErrorDialog;
	}
}
