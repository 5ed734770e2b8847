/*
 * Runs a RunnableTask on a worker thread behind an indeterminate progress dialog. The constructor
 * builds the dialog, hands it to the task and starts the worker. It then shows the dialog on the
 * event thread unless the task has already ended; for a modal dialog that call blocks until finish
 * disposes it. The worker records any Throwable. finish is always posted to the event thread,
 * where it marks the dialog finished, disposes it and reports the error.
 */
package com.dx.gui;

import com.dx.common.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * A progress dialog that runs its task on a thread of its own and closes when the task ends. The
 * constructor shows the dialog; a modal one returns only when the task is done. An exception
 * the task lets out is shown with GuiUtil.showError. A cancellable dialog has a cancel button
 * that sets the task's cancelled flag.
 */
public class RunnableDialog extends JDialog {

	static {
		// Runs once when the class loads, before any dialog of this class exists.
		GuiUtil.disableEscape(RunnableDialog.class);
	}

	private final JLabel lblMessage = new JLabel();
	/**
	 * Read and written only on the event thread, by showUnlessFinished and finish, so showing and
	 * finishing cannot overlap.
	 */
	private boolean finished;
	/**
	 * Written by the worker and read in finish on the event thread.
	 */
	private volatile Throwable error;

	public RunnableDialog(String title, String message, RunnableTask task, boolean modal) {
		this(GuiUtil.getMainFrame(), title, message, task, modal, false);
	}

	public RunnableDialog(Component owner, String title, String message, RunnableTask task, boolean modal) {
		this(owner, title, message, task, modal, false);
	}

	public RunnableDialog(Component owner, String title, String message, final RunnableTask task, boolean modal, boolean cancellable) {
		// The owner is the given window, or the window containing the given component, or no owner
		// when null is passed.
		super(owner instanceof Window ? (Window) owner : owner == null ? null : SwingUtilities.getWindowAncestor(owner), title,
				modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		// The title-bar close does nothing; the dialog goes away only when the task ends.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		JPanel content = new JPanel(new BorderLayout(8, 8));
		content.setBorder(new EmptyBorder(12, 12, 12, 12));
		lblMessage.setText(message);
		content.add(lblMessage, BorderLayout.NORTH);
		JProgressBar progress = new JProgressBar();
		progress.setIndeterminate(true);
		content.add(progress, BorderLayout.CENTER);
		if (cancellable) {
			final JButton btnCancel = new JButton("Avbryt");
			btnCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Cancelling only raises the flag; the dialog stays up until the task notices
					// it and returns.
					task.cancelled = true;
					btnCancel.setEnabled(false);
					lblMessage.setText("Avbryter...");
				}
			});
			JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
			pnlButtons.add(btnCancel);
			content.add(pnlButtons, BorderLayout.SOUTH);
		}
		setContentPane(content);
		pack();
		// At least 320 pixels wide so a short message does not give a tiny dialog; the height
		// stays as packed.
		setSize(Math.max(getWidth(), 320), getHeight());
		setMinimumSize(new Dimension(320, getHeight()));
		setLocationRelativeTo(getOwner());

		// Set before the worker starts, so the task's setMessage and getDialog see this dialog
		// from its first line.
		task.setDialog(this);
		Thread worker = new Thread(new Runnable() {
			public void run() {
				try {
					task.run();
				} catch (Throwable t) {
					error = t;
				} finally {
					// finish is queued even when the task fails, so the dialog always goes away.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							finish();
						}
					});
				}
			}
		}, "RunnableDialog " + title);
		worker.start();
		showUnlessFinished();
	}

	/** Shows the text in place of the message; may be called from any thread. */
	public void setMessage(final String message) {
		// Queued to the event thread because Swing labels must be changed there. When several
		// calls come quickly, the last text stays.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				lblMessage.setText(message);
			}
		});
	}

	/** Shown on the event thread, where finish also runs, so a task that ends at once is not shown after it. */
	private void showUnlessFinished() {
		Runnable show = new Runnable() {
			public void run() {
				if (!finished) setVisible(true);
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			show.run();
			return;
		}
		try {
			// Waits, so a modeless dialog is already visible when the constructor returns, and a
			// modal one has been shown and closed.
			SwingUtilities.invokeAndWait(show);
		} catch (InterruptedException e) {
			// Keeps the interrupt flag set. The queued show still runs later on the event thread,
			// but the constructor returns without waiting.
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e) {
			GuiUtil.showError(e.getCause());
		}
	}

	private void finish() {
		finished = true;
		// Disposing also ends the modal wait in showUnlessFinished.
		dispose();
		// The error is parented to the owner only if the owner is on screen; otherwise null is
		// passed.
		if (error != null) GuiUtil.showError(getOwner() != null && getOwner().isShowing() ? getOwner() : null, error);
	}
}
