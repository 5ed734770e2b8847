/*
 * Starts the standalone monitor: after Setup.initialize, it places the film and culture panels
 * side by side in a one-row grid, each covering 24 hours and refreshing every 5 minutes. The
 * program exits when the window closes.
 */
package com.dx.ebillett.ebmonitor;

import com.dx.ebillett.models.Setup;

import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * The sales monitor: top films and top culture events of the last 24 hours, refreshed every
 * five minutes.
 */
public class EBMonitor {
    public static void main(String[] args) throws Exception {
        // Must run first, because TopMoviePanel starts its first load from its constructor.
        Setup.initialize();
        JPanel panel = new JPanel(new GridLayout(1, 2));
        panel.add(new TopMoviePanel(24, 5));
        panel.add(new TopCulturePanel(24, 5));
        JFrame frame = new JFrame("eBillett monitor");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(panel);
        frame.pack();
        frame.setVisible(true);
    }
}
