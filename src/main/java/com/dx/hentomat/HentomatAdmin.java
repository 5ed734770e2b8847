/*
 * Builds the admin card of the Hentomat kiosk, shown when the wedge listener switches to ADMIN. A
 * HentomatPanel background holds a heading and a two-row grid of four buttons. Testprint prints
 * one default ticket on a separate thread and reports printer errors in a dialog. Restart calls
 * ClientRestart.restart, and Tilbake switches the owning Hentomat back to its MAIN card.
 * createUIComponents creates the buttons with their actions, and $$$setupUI$$$ then sets their
 * texts and places them.
 */
package com.dx.hentomat;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.SmoothLabel;
import com.dx.ebillett.client.ClientRestart;
import com.dx.ebillett.models.TicketVar;
import com.dx.ebillett.printer.PrinterManager;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class HentomatAdmin extends JPanel {
	private JPanel mainPanel;
	private SmoothLabel lblAdmin;
	private JButton testprintButton;
	private JButton resetPapirtellerButton;
	private JButton restartButton;
	private JButton tilbakeButton;
	/**
	 * Owning kiosk panel, used by the Tilbake action to show the MAIN card.
	 */
	private Hentomat hentomat;

	public HentomatAdmin(Hentomat hentomat) {
		this.hentomat = hentomat;
		$$$setupUI$$$();
		// mainPanel already exists at this point because $$$setupUI$$$ ran first, so it can be
		// placed in the centre of this wrapper.
		setLayout(new BorderLayout());
		add(mainPanel, BorderLayout.CENTER);
		// Children are made transparent so the images painted by HentomatPanel show through.
		GuiUtil.opaqueChildren(mainPanel, false);
	}

	private void createUIComponents() {
		// mainPanel must be a HentomatPanel to paint the kiosk background; this runs at the start
		// of $$$setupUI$$$, before any layout is set.
		mainPanel = new HentomatPanel();
		testprintButton = new HentomatButton(new TestAction("Testprint") {
			public void actionPerformed(ActionEvent e) {
				// The printer waits for its replies, so the test ticket is printed off the event thread.
				new Thread(new Runnable() {
					public void run() {
						try {
							// The test prints a list holding a single default TicketVar.
							PrinterManager.getInstance().getPrinter().print(Arrays.asList(new TicketVar()));
						} catch (Exception ex) {
							// Any failure is turned into a printer error message by PrinterManager
							// and shown with this panel as the dialog parent.
							GuiUtil.showError(HentomatAdmin.this, PrinterManager.getInstance().createErrorMessage(ex), "Testprint", ex);
						}
					}
				}).start();
			}
		});
		resetPapirtellerButton = new HentomatButton(new TestAction("Reset papirteller"));
		restartButton = new HentomatButton(new TestAction("Restart") {
			public void actionPerformed(ActionEvent e) {
				ClientRestart.restart();
			}
		});
		tilbakeButton = new HentomatButton(new TestAction("Tilbake") {
			public void actionPerformed(ActionEvent e) {
				hentomat.show(Hentomat.MAIN);
			}
		});
	}

	private void $$$setupUI$$$() {
		createUIComponents();
		// Three columns, with a fixed 396px centre between two growing spacer columns, keep the
		// heading and buttons centred; the rows are the heading, a 4dlu gap and the button grid.
		mainPanel
				.setLayout(new FormLayout("fill:d:grow,left:4dlu:noGrow,fill:396px:noGrow,left:4dlu:noGrow,fill:d:grow",
						"center:d:noGrow,top:4dlu:noGrow,center:max(d;4px):noGrow"));
		final JPanel headingPanel = new JPanel();
		// Row 1 (60px) holds the empty topSpacingPanel, and the heading sits in row 3 below
		// it.
		headingPanel.setLayout(new FormLayout("fill:d:grow", "center:60px:noGrow,top:4dlu:noGrow,center:d:noGrow"));
		mainPanel.add(headingPanel, new CellConstraints(3, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT,
				new Insets(0, 0, 0, 0)));
		lblAdmin = new SmoothLabel();
		final SmoothLabel adminLabel = lblAdmin;
		adminLabel.setForeground(new Color(-1));
		adminLabel.setText("Administrasjon");
		adminLabel.setFont(new Font("Arial", Font.BOLD, 48));
		headingPanel.add(adminLabel, new CellConstraints(1, 3, 1, 1, CellConstraints.CENTER, CellConstraints.DEFAULT,
				new Insets(0, 0, 0, 0)));
		final JPanel topSpacingPanel = new JPanel();
		topSpacingPanel.setLayout(new FormLayout("fill:d:grow", "center:d:grow"));
		headingPanel.add(topSpacingPanel, new CellConstraints(1, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT,
				new Insets(0, 0, 0, 0)));
		final JPanel buttonPanel = new JPanel();
		// A two-row, three-column grid: Testprint and Reset papirteller fill row 0, Restart and
		// Tilbake fill row 1, and a growing spacer in column 2 of row 0 takes the spare width.
		buttonPanel.setLayout(new GridLayoutManager(2, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
		mainPanel.add(buttonPanel, new CellConstraints(3, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT,
				new Insets(0, 0, 0, 0)));
		final AbstractButton btnTestprint = testprintButton;
		btnTestprint.setText("Testprint");
		buttonPanel.add(btnTestprint, new GridConstraints(0, 0, 1, 1, 0, GridConstraints.FILL_HORIZONTAL,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
				0, null, null, null));
		buttonPanel.add(new Spacer(), new GridConstraints(0, 2, 1, 1, 0, GridConstraints.FILL_HORIZONTAL,
				GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
				GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
		final AbstractButton btnResetPapirteller = resetPapirtellerButton;
		btnResetPapirteller.setText("Reset papirteller");
		buttonPanel.add(btnResetPapirteller, new GridConstraints(0, 1, 1, 1, 0, GridConstraints.FILL_HORIZONTAL,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
				0, null, null, null));
		final AbstractButton btnRestart = restartButton;
		btnRestart.setText("Restart");
		buttonPanel.add(btnRestart, new GridConstraints(1, 0, 1, 1, 0, GridConstraints.FILL_HORIZONTAL,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
				0, null, null, null));
		final AbstractButton btnTilbake = tilbakeButton;
		btnTilbake.setText("Tilbake");
		buttonPanel.add(btnTilbake, new GridConstraints(1, 1, 1, 1, 0, GridConstraints.FILL_HORIZONTAL,
				GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
				0, null, null, null));
		final Spacer spacerLeft = new Spacer();
		mainPanel.add(spacerLeft, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT,
				new Insets(0, 0, 0, 0)));
		final Spacer spacerRight = new Spacer();
		mainPanel.add(spacerRight, new CellConstraints(5, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT,
				new Insets(0, 0, 0, 0)));
	}

	/** @noinspection ALL */
	public JComponent $$$getRootComponent$$$() {
		// Returns mainPanel, the child holding the content, not this wrapper.
		return mainPanel;
	}

	/**
	 * Action base named only by its label; the anonymous subclasses in createUIComponents replace
	 * its empty actionPerformed.
	 */
	private class TestAction extends GenericAction {
		public TestAction(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {

		}
	}
}
