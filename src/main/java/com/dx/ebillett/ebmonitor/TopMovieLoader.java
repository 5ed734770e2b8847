/*
 * Reloads the given panel's model on whatever thread runs this Runnable.
 */
package com.dx.ebillett.ebmonitor;

class TopMovieLoader implements Runnable {
    final TopMoviePanel panel;

    TopMovieLoader(TopMoviePanel panel) {
        this.panel = panel;
    }

    public void run() {
        panel.model.load();
    }
}
