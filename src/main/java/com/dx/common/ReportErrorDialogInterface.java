/*
 * Implemented by the program's error dialog and installed through ReportErrorDialogManager.
 */
package com.dx.common;

import javax.swing.JDialog;

/**
 * An error dialog that GuiUtil.showError uses in place of its plain message box, e.g. one that
 * lets the user report the error.
 */
public interface ReportErrorDialogInterface {

	void showError(Throwable t, String title, String message);

	/**
	 * Variant for an error raised while a dialog is open, which is passed as the parent.
	 */
	void showError(JDialog parent, Throwable t, String title, String message);
}
