/*
 * Lists this machine's print services by name and preselects the one stored in the setting. Each
 * new choice is written back, so getPrinter, which reads the same setting, finds it the next time
 * a card is printed.
 */
package com.dx.efestival.accreditation;

import com.dx.common.Settings;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.JComboBox;

/**
 * The card printer of the accreditation desk: the printers of this machine, the choice kept in the
 * setting akkreditering_skriver.
 */
public class SelectPrinterCombo extends JComboBox {
	static final String SETTING = "akkreditering_skriver";

	public SelectPrinterCombo() {
		String chosen = Settings.getInstance().getValue(SETTING);
		// Names are compared exactly, so a printer whose name changed no longer matches the stored
		// setting.
		for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
			addItem(service.getName());
			if (service.getName().equals(chosen)) {
				setSelectedItem(service.getName());
			}
		}
		// Added only after the list is filled, so the selections made while building the combo do
		// not rewrite the setting.
		addActionListener(e -> {
			if (getSelectedItem() != null) {
				Settings.getInstance().setValue(SETTING, getSelectedItem().toString());
			}
		});
	}

	/** The chosen printer, else the machine's default one (null when there is none). */
	static PrintService getPrinter() {
		String chosen = Settings.getInstance().getValue(SETTING);
		for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
			if (service.getName().equals(chosen)) {
				return service;
			}
		}
		return PrintServiceLookup.lookupDefaultPrintService();
	}
}
