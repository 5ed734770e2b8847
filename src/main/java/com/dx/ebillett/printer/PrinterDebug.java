/*
 * Test panel for the serial printer: the user sets a layout file, port, ticket count and whether
 * error checking is used, then prints test tickets. The print button runs a task in a
 * RunnableDialog that closes the previous LPPrinter, writes the port into the settings and prints
 * through a new one. System.out, System.err and the printer's echo of everything it sends all go
 * to the panel's console, so the commands and any stack traces can be read on screen.
 */
package com.dx.ebillett.printer;

import com.dx.common.GuiUtil;
import com.dx.common.Settings;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.gui.Console;
import com.dx.gui.MoreTextField;
import com.dx.gui.NumberTextField;
import com.dx.gui.RunnableDialog;
import com.dx.gui.RunnableTask;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class PrinterDebug extends JPanel implements ActionListener {

	private JPanel main;
	private MoreTextField txtFilename;
	private JCheckBox chkError;
	private JButton btnPrint;
	private JTextField txtCom;
	private JTextArea txtTicket;
	private JPanel pnlOutput;
	private NumberTextField nmbrAntall;
	/**
	 * Target of System.out, System.err and the printer's debug echo; cleared at each print.
	 */
	private Console console;

	/**
	 * Kept between clicks so the next print can close it and free the serial port.
	 */
	private LPPrinter printer;
	/**
	 * Used as the only ticket when the count is 1; its text is also shown in the ticket area.
	 */
	private TestPrintable ticket;
	/**
	 * Created on first use and then reused, so the chooser starts in the last directory picked.
	 */
	private JFileChooser fileChooser;

	public PrinterDebug() throws IOException {
		super(new BorderLayout());

		// Must run first, since it creates every component the rest of the constructor uses.
		$$$setupUI$$$();

		ticket = new TestPrintable();

		// Turns on the logDebug setting for the whole program.
		Settings.getInstance().setValue("logDebug", true);

		add(main, BorderLayout.CENTER);

		console = new Console();

		pnlOutput.add(new JScrollPane(console), BorderLayout.CENTER);

		// Starts with dxeb.lay in the working directory.
		txtFilename.setText(new File("dxeb.lay").getAbsolutePath());
		// The port shown is the saved setting, or COM1 when none is saved.
		txtCom.setText(Settings.getInstance().getValue("printer-port", "COM1"));

		btnPrint.addActionListener(this);

		// The area only shows the text; printing takes it from the TestPrintable, so edits here
		// are not printed.
		txtTicket.setText(ticket.getPrintString());

		// The box starts from the errorhandling setting, and its listener writes each change back.
		chkError.setSelected(Settings.getInstance().getValueAsBoolean("errorhandling", true));
		chkError.addActionListener(this);

		// Keeps LoadingPage quiet, since LPPrinter.initialize sets its text.
		LoadingPage.setSilent(true);

		// Actions from this field fall through to the last branch of actionPerformed, which opens
		// the file chooser.
		txtFilename.addActionListener(this);

		nmbrAntall.setValue(1);

		// Redirects output for the whole program, so stack traces printed by GlidingWindowPrint
		// also reach the console.
		System.setOut(new PrintStream(console.getOutputStream()));
		System.setErr(new PrintStream(console.getOutputStream()));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The setting is read again by LPPrinter.initialize on the next print, which happens after
		// a new printer is built.
		if (e.getSource() == chkError) {
			Settings.getInstance().setValue("errorhandling", chkError.isSelected());
		} else if (e.getSource() == btnPrint) {
			console.setText("");

			new RunnableDialog(GuiUtil.getMainFrame(this), "Skriver ut", "Skriver ut", new RunnableTask() {

				@Override
				public void run() {
					// Releases the previous printer's serial port before the new printer tries to
					// open it.
					if (printer != null) {
						printer.close();
					}

					// Written before the printer is built, because initialize reads the port from
					// the settings.
					Settings.getInstance().setValue("printer-port", txtCom.getText());

					// A fresh printer is not yet initialized, so print always runs the full setup
					// and sends the layout again.
					printer = new LPPrinter();
					printer.setDebugOutputStream(new PrintStream(console.getOutputStream()));
					printer.setLayoutFile(new File(txtFilename.getText()));

					try {
						// A count of 1 prints the shared ticket; a count of 0 or less leaves the
						// list empty, so print only sends the layout and the mode command, and
						// waitFor returns at once.
						if (nmbrAntall.getValue().intValue() == 1) {
							printer.print(Arrays.asList(ticket));
						} else {
							ArrayList<Printable> tickets = new ArrayList<Printable>();
							for (int i = 0; i < nmbrAntall.getValue().intValue(); i++) {
								// Each copy gets its own instance, but all carry the same text.
								tickets.add(new TestPrintable());
							}

							printer.print(tickets);
						}
					} catch (Exception e) {
						// Setup errors and PrintExceptions both end up in the console instead of
						// stopping the task.
						e.printStackTrace(new PrintStream(console.getOutputStream()));
					}
				}
			}, true);
		} else {
			if (fileChooser == null) {
				fileChooser = new JFileChooser();
			}

			// The path is only shown; it is read when the print button is pressed.
			if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				txtFilename.setText(fileChooser.getSelectedFile().getAbsolutePath());
			}
		}
	}

	public static void main(String[] args) throws IOException {
		GuiUtil.createFrame(new PrinterDebug(), 640, 480);
	}

	/**
	 * Test ticket with fixed text; LPPrinter reads only getPrintString, and every other getter
	 * returns null, zero or false.
	 */
	private class TestPrintable implements Printable {

		private String printString;

		{
			// Each line ends in a newline, and printLine adds one more line end after the whole
			// text.
			printString = "FR\"B2\"\n";
			printString += "?\n";
			printString += "TEST\n";
			printString += "\n";
			printString += "\n";
			printString += "TEST BILLETT\n";
			printString += "KL.14:42\n";
			printString += "0000000-1\n";
			printString += "\n";
			printString += "\n";
			printString += "ONSDAG 14 APRIL\n";
			printString += "00\n";
			printString += "00\n";
			printString += "Dette er en\n";
			printString += "testbillett\n";
			printString += "KR.0\n";
			printString += "Solgt 14.04.10 14:42:08 OPERID\n";
			printString += "Y\n";
			printString += "\n";
			printString += "\n";
			printString += "ONS 14/4\n";
			printString += "14:42\n";
			printString += "00\n";
			printString += "KR.0.\n";
			printString += "14/4\n";
			printString += " \n";
			printString += "Mva kr 0/avgiftsfritt\n";
		}

		@Override
		public String getPrintString() {
			return printString;
		}

		@Override
		public String getShow() {
			return null;
		}

		@Override
		public long getSeatID() {
			return 0;
		}

		@Override
		public long getBillettID() {
			return 0;
		}

		@Override
		public boolean hasRegistration() {
			return false;
		}

		@Override
		public String getName() {
			return null;
		}

		@Override
		public String getHeading() {
			return null;
		}

		@Override
		public String getSal() {
			return null;
		}

		@Override
		public boolean isSeatTicket() {
			return false;
		}

		@Override
		public Date getDato() {
			return null;
		}

		@Override
		public Date getStart() {
			return null;
		}

		@Override
		public Date getFinishedDateTime() {
			return null;
		}

		@Override
		public String getKategori() {
			return null;
		}

		@Override
		public float getPrice() {
			return 0;
		}

		@Override
		public Date getSolgt() {
			return null;
		}

		@Override
		public long getPartnerID() {
			return 0;
		}

		@Override
		public long getShowID() {
			return 0;
		}

		@Override
		public String getRow() {
			return null;
		}

		@Override
		public String getSeat() {
			return null;
		}

		@Override
		public String getSoldBy() {
			return null;
		}

		@Override
		public String getReklame1() {
			return null;
		}

		@Override
		public String getReklame2() {
			return null;
		}

	}

	/**
	 * Builds the form components and layout.
	 */
	private void $$$setupUI$$$() {
		main = new JPanel();
		// Nine columns alternate content with 4dlu gaps, and columns 1 and 3 grow; of the seven
		// rows, row 5 grows. Row 1 holds the file name over columns 1 to 3, the COM label in 5,
		// the port field in 7 and the checkbox in 9; row 3 holds the two area labels, the Ant
		// label and the count field; row 5 holds the ticket text and the output; row 7 holds the
		// print button.
		main.setLayout(new FormLayout("fill:d:grow,left:4dlu:noGrow,fill:d:grow,left:4dlu:noGrow,fill:max(d;4px):noGrow,left:4dlu:noGrow,fill:d:noGrow,left:4dlu:noGrow,fill:max(d;4px):noGrow", "center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow,top:4dlu:noGrow,center:max(d;4px):grow,top:5dlu:noGrow,center:m:noGrow"));
		txtFilename = new MoreTextField();
		main.add(txtFilename, new CellConstraints(1, 1, 3, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		chkError = new JCheckBox();
		chkError.setText("Feilsjekk");
		main.add(chkError, new CellConstraints(9, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JPanel pnlOutputHolder = new JPanel();
		pnlOutputHolder.setLayout(new FormLayout("fill:max(d;4px):grow(2.0)", "center:d:grow"));
		// Spans seven columns from column 3, so the output fills columns 3 to 9 beside the ticket
		// area.
		main.add(pnlOutputHolder, new CellConstraints(3, 5, 7, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		pnlOutput = new JPanel();
		pnlOutput.setLayout(new BorderLayout(0, 0));
		pnlOutputHolder.add(pnlOutput, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		final JPanel pnlButtons = new JPanel();
		pnlButtons.setLayout(new FormLayout("fill:d:grow", "center:d:noGrow"));
		main.add(pnlButtons, new CellConstraints(3, 7, 7, 1, CellConstraints.DEFAULT, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		btnPrint = new JButton();
		btnPrint.setText("Skriv ut");
		// Aligned right, so the button sits at the right edge of the row.
		pnlButtons.add(btnPrint, new CellConstraints(1, 1, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		txtCom = new JTextField();
		txtCom.setColumns(8);
		main.add(txtCom, new CellConstraints(7, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblCom = new JLabel();
		lblCom.setText("COM");
		main.add(lblCom, new CellConstraints(5, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JScrollPane scrollTicket = new JScrollPane();
		main.add(scrollTicket, new CellConstraints(1, 5, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(0, 0, 0, 0)));
		txtTicket = new JTextArea();
		scrollTicket.setViewportView(txtTicket);
		final JLabel lblEksempelbillett = new JLabel();
		lblEksempelbillett.setText("Eksempelbillett");
		main.add(lblEksempelbillett, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblOutputTilSkriver = new JLabel();
		lblOutputTilSkriver.setText("Output til skriver");
		main.add(lblOutputTilSkriver, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		nmbrAntall = new NumberTextField();
		nmbrAntall.setText("1");
		main.add(nmbrAntall, new CellConstraints(7, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
		final JLabel lblAntall = new JLabel();
		lblAntall.setText("Ant");
		main.add(lblAntall, new CellConstraints(5, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 0)));
	}

	/**
	 * Returns the root panel of the form.
	 */
	public JComponent $$$getRootComponent$$$() {
		// The same panel the constructor adds to this component.
		return main;
	}

}
