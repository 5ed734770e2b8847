/*
 * Loads the frames once at construction and shows the first. A Swing timer then calls
 * actionPerformed every 150 ms on the event thread to show the next frame, wrapping back to the
 * first. Start and stop only switch the timer on and off, so stopping leaves the current frame
 * showing.
 */
package com.dx.gui;

import com.dx.common.ImageLoader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * Turns an hourglass in a label: the frames hourglass/hg1.gif, hg2.gif, ... that the class path
 * has (a blank one if it has none), one after the other.
 */
public class HourGlassAnimator implements ActionListener {

	private final JLabel label;
	private final List<Icon> frames = new ArrayList<Icon>();
	private final Timer timer = new Timer(150, this);
	private int frame;

	public HourGlassAnimator(JLabel label) {
		this.label = label;
		// The first frame is always added, so frames is never empty and the modulo below never
		// divides by zero.
		frames.add(ImageLoader.loadImageIcon("hourglass", "hg1.gif"));
		// Checks for hg2, hg3 and so on until the first missing file; a gap in the numbering ends
		// the list there.
		for (int i = 2; HourGlassAnimator.class.getResource("/hourglass/hg" + i + ".gif") != null; i++) {
			frames.add(ImageLoader.loadImageIcon("hourglass", "hg" + i + ".gif"));
		}
		label.setIcon(frames.get(0));
	}

	public void startAnimation() {
		timer.start();
	}

	public void stopAninimation() {
		timer.stop();
	}

	public void actionPerformed(ActionEvent e) {
		// Wraps around: with 8 frames, frame 7 is followed by frame 0.
		frame = (frame + 1) % frames.size();
		label.setIcon(frames.get(frame));
	}
}
