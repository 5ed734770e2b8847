/*
 * Opens a modal dialog with four per-machine settings, each read from Settings when the dialog is
 * built. If a key was never stored, the defaults are: empty printer port, error reporting on,
 * upside-down printing off, console off. OK writes all four back, closes the printer and disposes
 * the dialog. Cancel only disposes, so nothing is written.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.common.Settings;
import com.dx.ebillett.printer.PrinterManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Opens the settings of this machine: the ticket printer's port, whether the printer reports
 * errors back, whether tickets are printed upside down, and the console window at start.
 */
public class SetupAction extends GenericAction
{
	public SetupAction()
	{
		super("Innstillinger", "Innstillinger for denne maskinen", ImageLoader.loadImageIcon("dx", "prefs16.png"));
	}

	public void actionPerformed(ActionEvent e)
	{
		// A new dialog each time, so the field initialisers re-read Settings and show the values
		// stored last.
		new SetupDialog().setVisible(true);
	}

	static class SetupDialog extends JDialog
	{
		/**
		 * Holds the stored port, or an empty string when none is stored; the field is 12 columns
		 * wide.
		 */
		final JTextField txtPort = new JTextField(Settings.getInstance().getValue("printer-port", ""), 12);
		final JCheckBox chkErrorHandling = new JCheckBox("Skriveren melder feil tilbake", Settings.getInstance().getValueAsBoolean("errorhandling", true));
		final JCheckBox chkUpsideDown = new JCheckBox("Skriv ut opp ned", Settings.getInstance().getValueAsBoolean("upside-down", false));
		final JCheckBox chkConsole = new JCheckBox("Vis konsoll ved oppstart", Settings.getInstance().getValueAsBoolean("console", false));
		final JButton btnOk = new JButton("OK");

		SetupDialog()
		{
			// Modal and owned by the main frame, so setVisible in actionPerformed blocks until the
			// dialog is disposed.
			super(GuiUtil.getMainFrame(), "Innstillinger", true);
			// A single column with as many rows as there are fields and 2-pixel gaps; the port
			// label and its field share one row.
			JPanel fields = new JPanel(new GridLayout(0, 1, 2, 2));
			fields.setBorder(new EmptyBorder(6, 6, 6, 6));
			JPanel port = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
			port.add(new JLabel("Skriverport "));
			port.add(txtPort);
			fields.add(port);
			fields.add(chkErrorHandling);
			fields.add(chkUpsideDown);
			fields.add(chkConsole);
			JButton btnCancel = new JButton("Avbryt");
			// save disposes the dialog itself once the values are stored.
			btnOk.addActionListener(e -> save());
			btnCancel.addActionListener(e -> dispose());
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttons.add(btnOk);
			buttons.add(btnCancel);
			getContentPane().add(fields, BorderLayout.CENTER);
			getContentPane().add(buttons, BorderLayout.SOUTH);
			pack();
			GuiUtil.center(this);
		}

		/** Stores the values; the printer is closed so the next print opens it with them. */
		void save()
		{
			Settings settings = Settings.getInstance();
			// Trimmed, so spaces typed around the port name are not stored; an empty field stores
			// an empty string.
			settings.setValue("printer-port", txtPort.getText().trim());
			settings.setValue("errorhandling", chkErrorHandling.isSelected());
			settings.setValue("upside-down", chkUpsideDown.isSelected());
			settings.setValue("console", chkConsole.isSelected());
			// Runs after all four values are stored, so a reopen of the printer sees the new port
			// and flags.
			PrinterManager.getInstance().getPrinter().close();
			dispose();
		}
	}
}
