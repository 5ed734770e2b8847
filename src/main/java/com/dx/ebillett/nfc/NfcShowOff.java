/*
 * Shows a Swing panel that, on its own thread, waits for NFC cards without end, shows an image for
 * half a second per card and then clears it. An NfcException ends the loop with a stack trace.
 * main opens a 300 by 520 frame and starts the thread.
 */
package com.dx.ebillett.nfc;

import com.dx.common.GuiUtil;
import com.dx.common.ImageLoader;
import com.dx.gui.ImagePanel;
import com.dx.nfc.NfcException;
import com.dx.nfc.Reader;

import java.awt.BorderLayout;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * This demos NFC event library
 */
public class NfcShowOff extends JPanel implements Runnable {
    private ImagePanel imagePanel = new ImagePanel();

    public NfcShowOff() {
        super(new BorderLayout());
        add(imagePanel, BorderLayout.CENTER);
    }

    public void run() {
        try {
            Reader nfcReader = new Reader(1);

            while (true) {
                nfcReader.waitForCard();
                System.out.println("Card present");

                imagePanel.setImage(ImageLoader.loadImage("dx", "android-phone.jpg"));

                try {
                    // An interrupt only cuts the pause short; the image is cleared either way.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                imagePanel.setImage((Image) null);
            }

        } catch (NfcException e) {
            e.printStackTrace();
        }
    }

    public void ticketsRead(long[] tickets) {

    }

    public static void main(String[] args) {
        NfcShowOff showOff = new NfcShowOff();
        GuiUtil.createFrame(showOff, 300, 520);
        new Thread(showOff).start();
    }
}
