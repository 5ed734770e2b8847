/*
 * Starts the box-office client for unnumbered tickets. It fills in application values when no
 * other launcher has set them, picks the look and feel, and installs the keyboard manager and the
 * error-report dialog. It then brings up setup, the database connection, cash register, model,
 * printer and configuration in that order, and builds the main page inside its frame. Last, it
 * wires the card reader, the keyboard scanner and the NFC reader so that their input reaches the
 * page's show table.
 */
package com.dx.ebillett.gui;

import com.dx.common.GuiUtil;
import com.dx.common.ReportErrorDialogManager;
import com.dx.common.Util;
import com.dx.ebillett.CashRegisterManager;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.models.InternalModel;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.nfc.NfcReader;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.ebillett.scanner.CreditCardReader;
import com.dx.ebillett.scanner.CreditCardReaderListener;
import com.dx.ebillett.scanner.KeyboardHidScanner;
import com.dx.ebillett.scanner.KeyboardWedgeScannerListener;
import com.dx.ebillett.util.DXKeyboardManager;
import com.dx.gui.KeyboardManager;
import com.dx.model.Configuration;
import com.dx.net.EBConnect;

import javax.swing.UIManager;

/**
 * The box-office client for unnumbered tickets (setting "plassbilletter" off): the show table,
 * categories and basket of MainPage, without seat maps.
 */
public class EbillettNoSeats
{
	public static void main(String[] args) throws Exception
	{
		// Values set earlier by another entry point are kept; only a missing set is filled in.
		if (Connection.getInstance().getApplicationValues() == null)
			Connection.getInstance().setApplicationValues(new EbillettApplicationValues("eBillett", "ebillett.exe"));
		// Windows gets the Tiny look and feel; every other platform gets the system one.
		if (Util.isWindows())
			UIManager.setLookAndFeel("de.muntjak.tinylookandfeel.TinyLookAndFeel");
		else
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		KeyboardManager.setInstance(DXKeyboardManager.getInstance());
		ReportErrorDialogManager.setReportErrorDialogInterface(new ReportErrorDialog());
		Setup.initialize();
		EBConnect.initialize();
		CashRegisterManager.getInstance();
		// Only shows without seat maps are listed.
		InternalModel.initialize(false);
		PrinterManager.getInstance();
		Configuration.getInstance();
		MainPage mainPage = new MainPage();
		MainFrame frame = new MainFrame("ebillett", mainPage);
		// The reader is itself a wedge listener of the keyboard manager, so keystrokes pass from
		// the keyboard manager to the reader, then to CreditCardReaderListener, then to the show
		// table.
		CreditCardReader creditCardReader = new CreditCardReader();
		creditCardReader.addWedgeScannerListener(new CreditCardReaderListener(mainPage.getShowTable()));
		DXKeyboardManager.getInstance().addWedgeScannerListener(creditCardReader);
		KeyboardHidScanner wedgeScanner = new KeyboardHidScanner();
		wedgeScanner.addWedgeScannerListener(new KeyboardWedgeScannerListener(mainPage.getShowTable()));
		DXKeyboardManager.getInstance().addWedgeScannerListener(wedgeScanner);
		// The NFC reader gets the same wedge scanner, so its reads take the same path as typed
		// scans.
		Connection.getInstance().addConnectionListener(new NfcReader(wedgeScanner));
		// The frame is registered only after every listener is wired.
		GuiUtil.setMainFrame(frame);
	}
}
