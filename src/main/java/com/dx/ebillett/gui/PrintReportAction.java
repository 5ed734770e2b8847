/*
 * Print-report action that carries a print label, a tooltip and the print icon loaded from the dx
 * image set.
 */
package com.dx.ebillett.gui;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;

import java.awt.event.ActionEvent;

public class PrintReportAction extends GenericAction {

	public PrintReportAction() {
		super("Skriv ut", "Skriv ut Rapport", ImageLoader.loadImageIcon("dx", "print.png"));
	}

	public void actionPerformed(ActionEvent e) {
	}
}
