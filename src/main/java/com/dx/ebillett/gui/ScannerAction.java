/*
 * Toolbar action that exports tickets to the handheld scanner. Each time it fires it creates and
 * shows a new ScannerDialog, so nothing carries over from one export to the next.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.ebillett.scanner.ScannerDialog;

import java.awt.event.ActionEvent;

/**
 * Exports the tickets to the handheld scanner (ScannerDialog).
 */
public class ScannerAction extends GenericAction
{
	private ShowContainer showTable;

	public ScannerAction()
	{
		super("Eksporter til scanner", "Eksporter billetter til h\u00e5ndscanner");
	}

	public void setShowTable(ShowContainer showTable)
	{
		this.showTable = showTable;
	}

	public void actionPerformed(ActionEvent e)
	{
		new ScannerDialog().showDialog();
	}
}
