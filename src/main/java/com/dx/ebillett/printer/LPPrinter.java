/*
 * Drives a serial ticket printer on the port named by the printer-port setting. initialize opens
 * and sets up the port once, sends the layout file, then sends one of two mode commands chosen by
 * the errorhandling setting; with error handling on, it waits for the printer's first reply
 * through a GlidingWindowPrint for one ticket. print calls initialize, then sends each ticket's
 * text followed by "P1". With error handling on, a GlidingWindowPrint with a window of five limits
 * how many tickets wait for an ACK and reports a NACK or silence as a PrintException; with it off,
 * print pauses instead. close resets the state so the next print reopens the port.
 */
package com.dx.ebillett.printer;

import com.dx.common.ExceptionHandler;
import com.dx.common.Logger;
import com.dx.common.Logger.LogType;
import com.dx.common.Settings;
import com.dx.common.Util;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.connection.ConnectionListener;
import com.dx.ebillett.gui.LoadingPage;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.List;

/**
 * Support for a serial ticket printer
 */
public class LPPrinter implements Printer, ConnectionListener {

	/**
	 * Set only at the end of a successful initialize and cleared by close; while true, initialize
	 * returns at once and keeps the open port.
	 */
	protected boolean initialized = false;
	private SerialPort port;
	protected InputStream inputStream;
	protected PrintStream out;
	/**
	 * Copied from the errorhandling setting in initialize, so a change to the setting reaches
	 * print only after the next initialization.
	 */
	private boolean errorHandling;

	/**
	 * Defaults to System.out, so every line sent to the printer is echoed there unless it is set
	 * to null.
	 */
	private PrintStream debugOut = System.out;
	private File layoutFile;

	/**
	 * Registering as a connection listener makes a disconnect close the serial port.
	 */
	public LPPrinter() {
		Connection.getInstance().addConnectionListener(this);
	}

	@Override
	public void print(List<? extends Printable> tickets) throws Exception {
		try {
			initialize();
		} catch (PrintException e) {
			throw new PrintException(e.getErrorCode(), tickets.size());
		}

		// Created before any ticket is sent, because its constructor discards pending input and
		// starts the thread that counts the printer's replies.
		GlidingWindowPrint windowPrint = new GlidingWindowPrint(inputStream, tickets.size(), 5);

		for (int i = 0; i < tickets.size(); i++) {
			Printable printable = tickets.get(i);

			printLine(printable.getPrintString());

			// printer command
			printLine("P1");
			flush();

			Logger.log(LogType.DEBUG, "Ticket sent to printer");

			if (errorHandling) {
				// Once five tickets wait for an ACK, this blocks until the reader thread counts
				// one; a stored NACK or timeout is thrown from here and stops the loop.
				windowPrint.tryQueue();
			} else {
				// For 25 tickets this sleeps after indexes 10 and 20, that is after the 11th and
				// 21st tickets are sent.
				if (i > 0 && i % 10 == 0) {
					// delay 10 sec for every 10 tickets
					Thread.sleep(10 * 1000);
				}
			}
		}

		if (errorHandling) {
			// Returns once an ACK has been counted for every ticket, or throws the PrintException
			// the reader thread stored.
			windowPrint.waitFor();
		}
	}

	/**
	 * Send it to the printer, but also if the debug output parameter is in use,
	 * write it to that stream
	 *
	 * @param msg the msg to print
	 * @throws java.io.IOException
	 */
	private void printLine(String msg) throws IOException {
		out.println(msg);

		if (debugOut != null) {
			debugOut.println(msg);
		}
	}

	private void flush() {
		out.flush();
	}

	/*
	 * for debugging this printer driver: set this, and whatever is sent to the
	 * printer will also be sent to the print stream. Set to null to disable.
	 */
	public void setDebugOutputStream(PrintStream debugOut) {
		this.debugOut = debugOut;
	}

	/**
	 * Initialize serial port for printing
	 *
	 * @throws Exception if the initialization failed
	 */
	@Override
	public void initialize() throws Exception {
		if (initialized) {
			return;
		}

		String printerPort = Settings.getInstance().getValue("printer-port");

		try {
			LoadingPage.getInstance().setText("Initialiserer skriver...");

			if (printerPort == null || printerPort.trim().length() == 0) {
				throw new IOException("Skriver port er ikke initialisert");
			}

			CommPortIdentifier identifier = null;

			try {
				identifier = CommPortIdentifier.getPortIdentifier(printerPort);
			} catch (NoSuchPortException e) {
				throw new IOException(printerPort + ": ingen slik port");
			}

			// A port left open by an earlier attempt that failed before initialized was set, or by
			// close, is closed first.
			if (port != null) {
				port.close();
				port = null;
			}

			// Waits up to 5000 ms for the port; if another owner holds it, the PortInUseException
			// becomes the message thrown below.
			port = (SerialPort) identifier.open("eBillett", 5000);

			port.setSerialPortParams(9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);

			port.setFlowControlMode(SerialPort.FLOWCONTROL_XONXOFF_IN);
			// A read waits at most a second, so the reply checker (GlidingWindowPrint) can give up
			// on a printer that does not answer.
			port.enableReceiveTimeout(1000);

			inputStream = port.getInputStream();
			// Output is encoded in code page 865 and autoflushes on each println.
			out = new PrintStream(port.getOutputStream(), true, "Cp865");

			// The layout is sent before the mode command, so the reply awaited below follows it.
			printFile("dxeb.lay");

			Logger.log(LogType.DEBUG, "Sending command");

			// set error handling
			GlidingWindowPrint glidingWindowPrint = new GlidingWindowPrint(inputStream, 1, 1);

			// The checker above starts before the command is written, so the printer's reply is
			// not lost.
			errorHandling = Settings.getInstance().getValueAsBoolean("errorhandling", true);

			if (errorHandling) {
				out.println("US1");
			} else {
				out.println("UN");
			}

			if (errorHandling) {
				// With one ticket this returns after the first ACK, and throws after a NACK or
				// seven seconds without any reply (code 300).
				glidingWindowPrint.waitFor();
			}

			// An exception leaves this false, so the next print tries the whole setup again.
			initialized = true;
		} catch (PortInUseException e) {
			throw new Exception(printerPort + " er i bruk: " + e.getMessage(), e);
		}
	}

	/**
	 * When set, printFile reads this file and ignores the name it is given.
	 */
	public void setLayoutFile(File file) {
		layoutFile = file;
	}

	/**
	 * Builds a printer for COM6 with its echo on System.err and a layout file set, then exits
	 * without printing.
	 */
	public static void main(String[] args) throws Exception {
		Settings.getInstance().setValue("printer-port", "COM6");
		
		LoadingPage.setSilent(true);

		LPPrinter p = new LPPrinter();

		p.setDebugOutputStream(System.err);
		p.setLayoutFile(new File("topptur.lay"));

		System.exit(0);
	}

	/**
	 * Source order: the layout file if one was set, else a file path in development mode, else a
	 * classpath resource.
	 */
	protected void printFile(String filename) throws IOException {
		InputStream inputStream;
		if (layoutFile != null) {
			inputStream = new FileInputStream(layoutFile);
		} else {
			if (Util.isDevel()) {
				inputStream = new FileInputStream("../src/com/dx/ebillett/printer/" + filename);
			} else {
				inputStream = LPPrinter.class.getResourceAsStream("/com/dx/ebillett/printer/" + filename);
			}
		}

		BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));

		String line = in.readLine();
		while (line != null) {
			// With the upside-down setting on, a line reading exactly "ZB" is sent as "ZT"; every
			// other line is sent as read.
			if (line.equals("ZB") && Settings.getInstance().getValueAsBoolean("upside-down", false)) {
				// rotation
				printLine("ZT");
			} else {
				printLine(line);
			}

			line = in.readLine();
		}

		flush();
	}

	@Override
	public void connect() throws Exception {
	}

	@Override
	public void disconnect() {
		close();
	}

	/**
	 * The PrintStream is not closed here; the next initialize builds a new one from the reopened
	 * port.
	 */
	public void close() {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				ExceptionHandler.handle(e);
			}
		}

		if (port != null) {
			port.close();
		}

		initialized = false;
	}

	@Override
	public void cancel() {
		// Nothing is written before a successful initialize, since out is null until then.
		if (initialized) {
			out.println();
			out.println("N");
			out.println("^@");
		}
	}

	@Override
	public String getDescription() {
		// No description is given for this printer.
		return null;
	}
}
