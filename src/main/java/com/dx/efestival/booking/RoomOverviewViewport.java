/*
 * Puts a room overview into a viewport with a white background, ready for a scroll pane.
 */
package com.dx.efestival.booking;

import java.awt.Color;

import javax.swing.JViewport;

/** A scroll pane's viewport showing a room overview on white. */
public class RoomOverviewViewport extends JViewport {
	public RoomOverviewViewport(RoomOverview overview) {
		setBackground(Color.white);
		setView(overview);
	}
}
