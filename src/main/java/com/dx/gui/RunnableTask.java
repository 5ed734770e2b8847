/*
 * Base class for work run by a RunnableDialog. The subclass's run does the work, checks cancelled,
 * and reports progress through setMessage. setMessage forwards to the dialog once RunnableDialog
 * has attached itself through setDialog.
 */
package com.dx.gui;

/**
 * Work that a RunnableDialog runs off the event thread while it shows the work's progress.
 */
public abstract class RunnableTask implements Runnable {

	/** Set when the user cancels the dialog; a long task checks it and returns. */
	protected volatile boolean cancelled;

	/**
	 * Volatile because it is set on the thread that builds the dialog and read by the worker.
	 */
	private volatile RunnableDialog dialog;

	/** Shows the text in the dialog running the task. */
	public void setMessage(String message) {
		// Read once into a local so the null check and the call see the same value. Before a
		// dialog is attached, the message is dropped.
		RunnableDialog d = dialog;
		if (d != null) d.setMessage(message);
	}

	/** The dialog running the task, e.g. as the parent of questions the task asks. */
	public RunnableDialog getDialog() {
		return dialog;
	}

	void setDialog(RunnableDialog dialog) {
		this.dialog = dialog;
	}
}
