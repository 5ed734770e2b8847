/*
 * F5 action that resets the kiosk status label to the waiting-for-card text, for example after a
 * result or error message.
 */
package com.dx.hentomat;

import com.dx.common.GenericAction;
import com.dx.common.SmoothLabel;

import java.awt.event.ActionEvent;

public class ReloadAction extends GenericAction {
	private SmoothLabel lblStatus;

	public ReloadAction(SmoothLabel lblStatus) {
		super("", "", null, "F5");
		this.lblStatus = lblStatus;
	}

	public void actionPerformed(ActionEvent actionEvent) {
		lblStatus.setText("Venter på kort...");
	}
}
