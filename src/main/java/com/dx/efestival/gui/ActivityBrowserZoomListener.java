/*
 * Passes each change of a zoom slider to the browser's activity tree, using the slider's current
 * value directly as the zoom level.
 */
package com.dx.efestival.gui;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ActivityBrowserZoomListener implements ChangeListener {

	final JSlider slider;

	final ActivityBrowser browser;

	ActivityBrowserZoomListener(ActivityBrowser browser, JSlider slider) {
		this.browser = browser;
		this.slider = slider;
	}

	public void stateChanged(ChangeEvent e) {
		browser.activityTree.setZoomLevel(slider.getValue());
	}

}
