/*
 * Toggle action for the fast-scan setting: it starts from the stored value, which is true when
 * unset, and writes each flip back to Settings.
 */
package com.dx.ebillett.scanner;

import com.dx.common.GenericAction;
import com.dx.common.Settings;

import java.awt.event.ActionEvent;

public class FastScanningAction extends GenericAction {

	public FastScanningAction() {
		super("Hurtig scanning", "Slipper automatisk inn ved scanning");
		setSelected(Settings.getInstance().getValueAsBoolean("fast-scan", true));
	}
	
	public void actionPerformed(ActionEvent e) {
		flipSelected();
		Settings.getInstance().setValue("fast-scan", isSelected());
	}

}
