/*
 * Non-modal singleton window around a Console. The first display replaces System.out and
 * System.err with auto-flushing streams that write each byte to the old stream and then to the
 * console. Later displays only show the window again.
 */
package com.dx.gui;

import com.dx.common.GuiUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JDialog;
import javax.swing.JScrollPane;

/**
 * A window showing the program's console output. From the first display on, everything written
 * to System.out and System.err goes both to where it went before and to this window.
 */
public class ConsoleDialog extends JDialog {

	private static ConsoleDialog instance;

	private final Console console = new Console();
	private boolean capturing;

	private ConsoleDialog() {
		super(GuiUtil.getMainFrame(), "Konsoll", false);
		getContentPane().add(new JScrollPane(console));
		setSize(700, 400);
	}

	public static synchronized ConsoleDialog getInstance() {
		// Created on first request; synchronized so two threads cannot each make one.
		if (instance == null) instance = new ConsoleDialog();
		return instance;
	}

	public void display() throws IOException {
		// Checked so the streams are wrapped only once; wrapping again would tee the already teed
		// stream and print everything twice to the console.
		if (!capturing) {
			capturing = true;
			System.setOut(new PrintStream(new Tee(System.out, console.getOutputStream()), true));
			System.setErr(new PrintStream(new Tee(System.err, console.getOutputStream()), true));
		}
		GuiUtil.centerOn(this, getOwner());
		setVisible(true);
	}

	private static class Tee extends OutputStream {
		private final OutputStream first, second;

		Tee(OutputStream first, OutputStream second) {
			this.first = first;
			this.second = second;
		}

		public void write(int b) throws IOException {
			// The old stream is written first, so an exception there skips the console copy.
			first.write(b);
			second.write(b);
		}

		public void write(byte[] bytes, int offset, int length) throws IOException {
			first.write(bytes, offset, length);
			second.write(bytes, offset, length);
		}

		public void flush() throws IOException {
			first.flush();
		}
	}
}
