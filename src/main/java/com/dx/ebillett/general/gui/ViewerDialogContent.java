/*
 * Both callbacks receive the dialog, so the content can act on the dialog that shows it.
 */
package com.dx.ebillett.general.gui;

/**
 * Content of a ViewerDialog that wants to know when it is shown (to load) and closed (to let go).
 */
public interface ViewerDialogContent {
	void dialogOpened(ViewerDialog dialog);

	void dialogClosed(ViewerDialog dialog);
}
