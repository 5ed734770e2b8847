/*
 * Test panel that animates a 120x80 grid of colored dots. A background thread fills a shared char
 * buffer with a color per cell from sin(x*y). After each pass it sleeps 100ms and schedules a
 * repaint on the event thread. paintComponent reads the same buffer and draws a 4x4 square every
 * 10 pixels.
 */
package com.dx.test;

import com.dx.common.GuiUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Random;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class Panel extends JPanel {
    /**
     * Row-major buffer with three entries (red, green, blue) per cell.
     */
    char[] panel = new char[120 * 80 * 3];
    Random random = new Random();

    public Panel() {
        new Thread(new Runnable() {
            public void run() {
                while (true) {
                    for (int x = 0; x < 120; x++) {
                        for (int y = 0; y < 80; y++) {
                            // sin(x*y) in [-1,1] is shifted to [0,1] and scaled to a 24-bit color:
                            // x*y = 0 gives 0.5 * 0xffffff = 0x7fffff.
                            writePixel(x, y, (int)((Math.sin(x * y) + 1) / 2 * 0xffffff));
                        }
                    }

                    try {
                        Thread.sleep(100);
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                repaint();
                            }
                        });
                    } catch (InterruptedException e) {
                    }
                }
            }
        }).start();
    }

    public void writePixel(int x, int y, int value) {
        // Splits the 24-bit value into bytes, 0x7fffff giving r 0x7f, g 0xff, b 0xff; red is
        // unmasked, so it relies on value fitting in 24 bits.
        char r = (char) (value >> 16);
        char g = (char) ((value >> 8) & 0xff);
        char b = (char) (value & 0xff);

        // Cell (2,1) starts at 1*360 + 6 = 366.
        int pos = y * 3 * 120 + x * 3;
        try {
            panel[pos] = r;
            panel[pos + 1] = g;
            panel[pos + 2] = b;
        } catch (Exception e) {
            System.out.println(String.format("%dx%d", x, y));
            System.exit(1);
        }


    }

    protected void paintComponent(Graphics graphics) {
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 80; y++) {
                int pos = y * 3 * 120 + x * 3;

                char r = panel[pos];
                char g = panel[pos + 1];
                char b = panel[pos + 2];
                graphics.setColor(new Color(r, g, b));
                // Dots are 4 pixels wide on a 10-pixel pitch, so the grid spans 1200x800 pixels.
                graphics.fillRect(x * 10, y * 10, 4, 4);
            }
        }
    }

    public static void main(String[] args) {
        GuiUtil.createFrame(new Panel(), 1024, 768);
    }
}
