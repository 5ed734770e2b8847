/*
 * Text area fed by an output stream: each write decodes the bytes with the default charset and
 * appends the text on the event thread.
 */
package com.dx.gui;

import java.io.OutputStream;
import java.nio.charset.Charset;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * A read-only text area that shows what is written to its output stream, e.g. System.out.
 */
public class Console extends JTextArea {

	private final OutputStream out = new OutputStream() {
		public void write(int b) {
			// A single byte goes through the array write as a one-byte chunk.
			write(new byte[] { (byte) b }, 0, 1);
		}

		public void write(byte[] bytes, int offset, int length) {
			final String text = new String(bytes, offset, length, Charset.defaultCharset());
			// Writes may come from any thread, so the append is queued on the event thread, where
			// Swing text must be changed.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					append(text);
					// Keeps the caret at the end so the view follows new output.
					setCaretPosition(getDocument().getLength());
				}
			});
		}
	};

	public Console() {
		setEditable(false);
	}

	public OutputStream getOutputStream() {
		return out;
	}
}
