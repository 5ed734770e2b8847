/*
 * An action labelled for activity handling. Each trigger opens a new ActivityBrowser at 1024 by
 * 768 on a newly started thread, not on the thread that fired it.
 */
package com.dx.efestival.gui;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;

import java.awt.event.ActionEvent;

public class ActivityBrowserAction extends GenericAction {

	public ActivityBrowserAction() {
		super("Aktiviteter", "Aktivitetshåndtering", ImageLoader.loadImageIcon(
				"icons", "16x16/1/25.png"));
	}

	public void actionPerformed(ActionEvent e) {
		new Thread(new Runnable() {
			public void run() {
				new ActivityBrowser().display(1024, 768, true);
			}
		}).start();
	}

}
