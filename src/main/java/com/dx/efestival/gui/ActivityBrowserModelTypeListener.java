/*
 * Reacts to a change in the model-type combo of an ActivityBrowser. It sets the chosen type on the
 * browser's activity model at once, then reloads that model for the selected project on a new
 * thread.
 */
package com.dx.efestival.gui;

import com.dx.efestival.ProjectSelectionManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActivityBrowserModelTypeListener implements ActionListener {

	final ActivityBrowser browser;

	ActivityBrowserModelTypeListener(ActivityBrowser browser) {
		this.browser = browser;
	}

	public void actionPerformed(ActionEvent e) {
		browser.activityModel.setModelType(browser.selectModelTypeCombo
				.getSelectedType());
		new Thread(new Runnable() {
			public void run() {
				browser.activityModel.projectChanged(ProjectSelectionManager
						.getInstance().getOrdre());
			}
		}).start();
	}

}
