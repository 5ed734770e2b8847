/*
 * Measures database latency with a Swing timer that fires at once and then every INTERVAL ms while
 * the label is displayable. Each tick runs "select 1" through Database.count on a new thread and
 * times it with nanoTime. The text and colour are then posted back to the event thread. The
 * pinging flag skips ticks while a query is still out.
 */
package com.dx.gui;

import com.dx.db.Database;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Shows the round trip to the database server, measured every few seconds while the label is
 * on screen, and turns red when the server does not answer.
 */
public class PingLabel extends JLabel implements ActionListener {
	private static final int INTERVAL = 5000;
	private Timer timer = new Timer(INTERVAL, this);
	/**
	 * Volatile because it is set on the event thread and cleared by the worker.
	 */
	private volatile boolean pinging;

	public PingLabel() {
		super("Ping: -");
		// Zero initial delay, so the first measurement starts as soon as the label is added.
		timer.setInitialDelay(0);
	}

	public void addNotify() {
		super.addNotify();
		// The timer runs between addNotify and removeNotify, so a label taken out of its window
		// stops querying.
		timer.start();
	}

	public void removeNotify() {
		timer.stop();
		super.removeNotify();
	}

	public void actionPerformed(ActionEvent e) {
		if (pinging) {
			return;
		}
		pinging = true;
		new Thread(new Runnable() {
			public void run() {
				String text;
				Color color;
				try {
					long start = System.nanoTime();
					Database.count("select 1");
					// Nanoseconds to milliseconds by integer division: 12,345,678 ns shows as 12
					// ms.
					text = String.format("Ping: %d ms", (System.nanoTime() - start) / 1000000);
					// A null foreground makes the label take its parent's colour again after a red
					// failure.
					color = null;
				} catch (Exception x) {
					text = "Ingen forbindelse";
					color = Color.red;
				} finally {
					// Cleared in finally, so a failing query does not block later pings.
					pinging = false;
				}
				final String shownText = text;
				final Color shownColor = color;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						setText(shownText);
						setForeground(shownColor);
					}
				});
			}
		}, "PingLabel").start();
	}
}
