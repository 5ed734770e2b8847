/*
 * Checks that RunnableDialog runs its task off the event thread while its modal dialog is up, and
 * disposes the dialog when the task ends. It also checks that the task's exception goes to the
 * error dialog interface registered with ReportErrorDialogManager. The interface is reset after
 * each test so later tests do not report into this one's collector.
 */
package com.dx.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.dx.common.ReportErrorDialogInterface;
import com.dx.common.ReportErrorDialogManager;

import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RunnableDialogTest {

	@AfterEach
	void removeErrorDialog() {
		ReportErrorDialogManager.setReportErrorDialogInterface(null);
	}

	@Test
	void runsTheTaskOffTheEventThreadAndReportsItsException() throws Exception {
		final AtomicReference<Throwable> reported = new AtomicReference<Throwable>();
		// Both overloads record the throwable, whichever one the dialog calls.
		ReportErrorDialogManager.setReportErrorDialogInterface(new ReportErrorDialogInterface() {
			public void showError(Throwable t, String title, String message) {
				reported.set(t);
			}

			public void showError(JDialog parent, Throwable t, String title, String message) {
				reported.set(t);
			}
		});
		final RuntimeException failure = new RuntimeException("feil i oppgaven");
		final AtomicReference<Boolean> onEventThread = new AtomicReference<Boolean>();
		final AtomicReference<RunnableDialog> dialog = new AtomicReference<RunnableDialog>();

		// Made on the event thread, as actions do; the modal dialog returns when the task is done.
		SwingUtilities.invokeAndWait(() -> new RunnableDialog("Test", "Arbeider", new RunnableTask() {
			public void run() {
				// getDialog and setMessage come from RunnableTask; the thrown exception ends the
				// task.
				onEventThread.set(SwingUtilities.isEventDispatchThread());
				dialog.set(getDialog());
				setMessage("Halvveis");
				throw failure;
			}
		}, true));

		assertFalse(onEventThread.get());
		assertNotNull(dialog.get());
		// A dialog that is no longer displayable has been disposed.
		assertFalse(dialog.get().isDisplayable());
		assertSame(failure, reported.get());
	}
}
