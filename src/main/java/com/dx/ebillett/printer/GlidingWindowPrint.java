package com.dx.ebillett.printer;

import com.dx.common.Logger;
import com.dx.common.Logger.LogType;
import com.dx.common.Settings;
import com.dx.common.TextUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Tracks tickets sent to the printer and the one-byte replies read back on its own thread. Senders
 * block in tryQueue once windowSize tickets are unacknowledged; with a window of 5, the sixth
 * ticket waits for the first ACK.
 */
public class GlidingWindowPrint implements Runnable {

	private InputStream input;

	private int tickets;
	private int windowSize;

	private int currentInWindow = 0;
	private int printedTickets = 0;

	private PrintException exception;

	private final static int NACK = 21;
	private final static int ACK = 6;
	private final static int XON = 17;
	private final static int XOFF = 19;

	/**
	 * The array is both the monitor and the XON/XOFF flag. It starts true so sending may begin
	 * before any XON arrives.
	 */
	private boolean[] canPrint = new boolean[]{true};


	public GlidingWindowPrint(InputStream input, int ntickets, int windowSize) {
		this.input = input;
		this.tickets = ntickets;
		this.windowSize = windowSize;

		// Stale bytes are skipped before the reader thread starts, so an old reply is not counted
		// as an answer for this batch.
		clearInputQueue();

		new Thread(this, "LPPrinter-checker").start();
	}

	/**
	 * Skip any data on the input stream. Should be called to remove any error
	 * messages from earlier.
	 */
	private void clearInputQueue() {
		try {
			input.skip(input.available());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Check and wait until printer is available.
	 *
	 * @throws java.lang.InterruptedException
	 */
	public void canPrint() throws InterruptedException {
		synchronized (canPrint) {
			if (!canPrint[0]) {
				canPrint.wait();
			}
		}
	}

	/**
	 * Blocks until every ticket is acknowledged, rethrowing the error the reader stored. It
	 * returns at once when the errorhandling setting is off, which is read anew on each call.
	 */
	public void waitFor() throws PrintException {
		if (!Settings.getInstance().getValueAsBoolean("errorhandling", true)) {
			return;
		}

		synchronized (this) {
			if (exception != null) {
				throw exception;
			}
		}

		while (printedTickets < tickets) {
			try {
				canPrint();
				synchronized (this) {
					if (exception != null) {
						throw exception;
					}

					// Checked under the lock: the last ACK may have come since the loop's test.
					if (printedTickets < tickets) {
						wait();
					}

					if (exception != null) {
						throw exception;
					}
				}

			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Takes a window slot, blocking while windowSize tickets are unacknowledged; each ACK frees
	 * one slot and notifies.
	 */
	public void tryQueue() throws PrintException {
		synchronized (this) {
			if (exception != null) {
				throw exception;
			}

			if (currentInWindow < windowSize) {
				currentInWindow++;
			} else {
				boolean ready = false;

				while (!ready) {
					try {
						wait();

						if (exception != null) {
							throw exception;
						}

						currentInWindow++;
						ready = true;
					} catch (InterruptedException e) {
						continue;
					}
				}
			}
		}
	}

	public void run() {
		byte[] buf = new byte[1];
		try {
			// if there haven't been a single
			// answer in this time, the connection is
			// probably broken
			boolean printerReplied = false;
			long start = System.currentTimeMillis();

			// keep running until all tickets are printed
			while (printedTickets < tickets) {
				int read = input.read(buf, 0, 1);

				if (read > 0) {
					switch (buf[0]) {
						case NACK:
							// something went wrong
							String error = errorCode();

							Logger.log(LogType.ERROR, "Print NOT ok: " + error);

							// convert the first (at most) two chars to number
							Integer errorCode = TextUtil.safeNumberFormat(error.substring(0, Math.min(2, error.length())));
							// Everything not acknowledged counts as remaining; 10 tickets with 3
							// ACKs gives 7.
							exception = new PrintException(errorCode, tickets - printedTickets);

							// wake up any waiting threads
							synchronized (this) {
								notifyAll();
							}
							// just in case some are waiting for the canprint too
							synchronized (canPrint) {
								canPrint.notifyAll();
							}

							// give up
							return;
						case ACK:
							Logger.log(LogType.DEBUG, "Print ok");
							printerReplied = true;

							synchronized (this) {
								// Both counters change under the same lock that tryQueue and
								// waitFor wait on.
								currentInWindow--;
								printedTickets++;

								notifyAll();
							}
							continue;
						case XON:
							synchronized (canPrint) {
								canPrint[0] = true;
								canPrint.notifyAll();
							}
							Logger.log(LogType.DEBUG, "Printer is ready to receive data");
							continue;
						case XOFF:
							synchronized (canPrint) {
								canPrint[0] = false;
								canPrint.notifyAll();
							}
							Logger.log(LogType.DEBUG, "Printer is exhausted");
							continue;
						default:
							(new Throwable("Unknown code from printer: " + buf[0])).printStackTrace();
							continue;
					}
				}

				long now = System.currentTimeMillis();

				// This only applies until the first ACK; after that there is no time limit. The
				// check is reached only when read returns no byte.
				if (!printerReplied && start + 7000 <= now) {
					// connection could be broken... just abort
					exception = new PrintException(300, tickets - printedTickets);

					// wake up any waiting threads
					synchronized (this) {
						this.notifyAll();
					}
					// just in case some are waiting for the canprint too
					synchronized (canPrint) {
						canPrint.notifyAll();
					}

					// give up
					return;
				}
			}
		} catch (Exception e) {
			// FX, unable to read printer msg
			exception = new PrintException(301, tickets - printedTickets);

			// wake up any waiting threads
			synchronized (this) {
				notifyAll();
			}
			synchronized (canPrint) {
				canPrint.notifyAll();
			}
		}
	}

	public int getInQueue() {
		return currentInWindow;
	}

	private String errorCode() throws IOException {
		byte[] buf = new byte[128];

		int i = 0;
		// Reads the error text byte by byte until XOFF, which ends it and is left out of the
		// result.
		while (input.read(buf, i, 1) != 0) {
			if (buf[i] == XOFF) {
				// return except the XOFF
				return bufToString(buf, i);
			}

			i++;
		}

		return bufToString(buf, i);
	}

	private String bufToString(byte[] buf, int read) {
		byte[] readBytes = new byte[read];
		System.arraycopy(buf, 0, readBytes, 0, read);

		// Decodes with the platform default charset.
		return new String(readBytes);
	}

	public int getRemainingTickets() {
		// Counts tickets not yet queued; 10 tickets with 3 printed and 2 in the window leaves 5.
		return tickets - (printedTickets + currentInWindow);
	}

	public int getPrintedTickets() {
		return printedTickets;
	}
}
