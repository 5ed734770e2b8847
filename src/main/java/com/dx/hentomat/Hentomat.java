/*
 * Runs a kiosk window for collecting eBilletter. It is a panel whose CardLayout switches between a
 * main card that asks for a card swipe and an admin card. main initialises the connection,
 * printers, setup and network, then puts the panel in an undecorated 1024x768 frame.
 * Keyboard-wedge input goes through a CreditCardReader to a HentomatWedgeListener, which writes to
 * the status label and can switch cards. The mouse cursor starts hidden, and cursorShown tracks
 * its state for flipShowCursor.
 */
package com.dx.hentomat;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.SmoothLabel;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.gui.EbillettApplicationValues;
import com.dx.ebillett.gui.LoadingPage;
import com.dx.ebillett.models.Setup;
import com.dx.ebillett.printer.PrinterManager;
import com.dx.ebillett.scanner.CreditCardReader;
import com.dx.ebillett.util.DXKeyboardManager;
import com.dx.gui.KeyboardManager;
import com.dx.net.EBConnect;
import com.intellij.uiDesigner.core.Spacer;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class Hentomat extends JPanel {
	private JPanel foregroundPanel;
	private SmoothLabel lblStatus;

	private static final int WINDOW_WIDTH = 1024;
	private static final int WINDOW_HEIGHT = 768;
	public static final String ADMIN = "admin";
	public static final String MAIN = "main";
	private CardLayout cardLayout;
	/**
	 * False while the invisible cursor is set; flipShowCursor reads it and flips it.
	 */
	private boolean cursorShown;

	public Hentomat() {
		$$$setupUI$$$();
		foregroundPanel.setOpaque(false);
		GuiUtil.opaqueChildren(foregroundPanel, false);
		cursorShown = false;
		cardLayout = new CardLayout();
		// The form-built foregroundPanel becomes the MAIN card and a HentomatAdmin, given this
		// instance so it can switch back, becomes the ADMIN card; CardLayout shows the first card
		// added, so the kiosk starts on MAIN.
		setLayout(cardLayout);
		add(foregroundPanel, MAIN);
		add(new HentomatAdmin(this), ADMIN);

		// The status label and this panel are handed to the actions registered for F5 and F6.
		GenericAction.loadAction(ReloadAction.class, lblStatus);
		GenericAction.loadAction(ShowHideCursorAction.class, this);

		hideCursor();

	}

	private void hideCursor() {
		// An invisible cursor is made from an empty 16x16 image with its hot spot at the origin.
		Cursor invisibleCursor = Toolkit.getDefaultToolkit().createCustomCursor(GuiUtil.createEmptyImage(16, 16),
				new Point(0, 0), "hiddencursor");
		setCursor(invisibleCursor);
	}

	public void show(String name) {
		// CardLayout does nothing for a name with no card, so only MAIN and ADMIN have an effect.
		cardLayout.show(Hentomat.this, name);
	}

	public static void main(String[] args) {
		// Restart (ClientRestart) starts the program again through its launcher.
		Connection.getInstance().setApplicationValues(new EbillettApplicationValues("Hentomat", "hentomat.exe"));
		LoadingPage.setSilent(true);
		PrinterManager.initialize();
		Setup.initialize();
		Setup.getInstance();
		EBConnect.initialize();
		Hentomat hentomat = new Hentomat();
		JFrame frame = GuiUtil.createFrame(hentomat, WINDOW_WIDTH, WINDOW_HEIGHT);
		DXKeyboardManager keyboardManager = DXKeyboardManager.getInstance();
		// Scanned keystrokes pass from the keyboard manager to the card reader and then to the
		// listener, which updates lblStatus and may show the ADMIN card.
		CreditCardReader reader = new CreditCardReader();
		reader.addWedgeScannerListener(new HentomatWedgeListener(hentomat.lblStatus, hentomat));
		keyboardManager.addWedgeScannerListener(reader);
		KeyboardManager.setInstance(keyboardManager);
		// setUndecorated is only allowed on a frame that is not displayable, so the frame is
		// disposed first and then made visible again without borders.
		frame.dispose();
		frame.setUndecorated(true);
		frame.setVisible(true);

	}

	private void createUIComponents() {
		// Called first by $$$setupUI$$$, so that foregroundPanel is a HentomatPanel with the
		// painted background before any layout or child is added.
		foregroundPanel = new HentomatPanel();
	}

	public void flipShowCursor() {
		if (!cursorShown) {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			cursorShown = true;
		} else {
			hideCursor();
			cursorShown = false;
		}
	}

	private void $$$setupUI$$$() {
		createUIComponents();
		foregroundPanel.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
		final JPanel pnlContent = new JPanel();
		// Seven columns: the outer two grow and hold spacers, centring a 300px column (title, and
		// the status label spanning to column 5) and a 250px column (instructions) with 4dlu gaps;
		// rows are a 58px title row, a 44dlu gap and a 135px status row.
		pnlContent.setLayout(new FormLayout(
				"fill:d:grow,left:4dlu:noGrow,fill:300px:noGrow,left:4dlu:noGrow,left:250px:noGrow,left:4dlu:noGrow,fill:d:grow",
				"center:58px:noGrow,top:44dlu:noGrow,center:135px:noGrow"));
		foregroundPanel.add(pnlContent, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT,
				new Insets(0, 0, 0, 0)));
		final SmoothLabel lblTitle = new SmoothLabel();
		lblTitle.setText("<html><body>Hent eBillett</body></htl>");
		lblTitle.setFont(new Font("Arial", Font.BOLD, 48));
		// Color(-1) sets every RGB bit, giving white text over the painted background.
		lblTitle.setForeground(new Color(-1));
		pnlContent.add(lblTitle, new CellConstraints(3, 1, 1, 1, CellConstraints.LEFT, CellConstraints.BOTTOM,
				new Insets(0, 0, 0, 0)));
		final Spacer spacerLeft = new Spacer();
		pnlContent.add(spacerLeft, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(
				0, 0, 0, 0)));
		final Spacer spacerRight = new Spacer();
		pnlContent.add(spacerRight, new CellConstraints(7, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT, new Insets(
				0, 0, 0, 0)));
		lblStatus = new SmoothLabel();
		final SmoothLabel statusLabel = lblStatus;
		statusLabel.setText("Venter på kort...");
		statusLabel.setFont(new Font("Arial", Font.BOLD, 36));
		statusLabel.setForeground(new Color(-1));
		pnlContent.add(statusLabel, new CellConstraints(3, 3, 3, 1, CellConstraints.DEFAULT, CellConstraints.TOP,
				new Insets(0, 0, 0, 0)));
		final SmoothLabel lblInstructions = new SmoothLabel();
		lblInstructions
				.setText("<html><body>Dra kortet i kortleseren, magnetstripe til venstre. </body></html>");
		Font lblInstructionsFont = lblInstructions.getFont();
		// Only the face and size are replaced and the style of the label's current font is kept;
		// if the label has no font, nothing is changed.
		if (lblInstructionsFont != null) lblInstructions.setFont(new Font("Arial", lblInstructionsFont.getStyle(), 20));
		lblInstructions.setForeground(new Color(-1));
		pnlContent.add(lblInstructions, new CellConstraints(5, 1, 1, 1, CellConstraints.LEFT, CellConstraints.BOTTOM,
				new Insets(0, 0, 0, 0)));
	}

	/** @noinspection ALL */
	public JComponent $$$getRootComponent$$$() {
		// Returns the foreground panel, not this card container.
		return foregroundPanel;
	}
}
