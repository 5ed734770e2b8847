/*
 * Chooses which ticket-sale application to start after registering the application values with the
 * shared connection.
 */
package com.dx.ebillett.gui;

import com.dx.common.Settings;
import com.dx.ebillett.connection.Connection;
import com.dx.ebillett.seats.gui.EbillettSeats;

import javax.swing.JPanel;

/**
 * Delegates to the class that is configured for use.
 *
 */
public class Ebillett extends JPanel {

    public static void main(String[] args) throws Exception {
        Connection.getInstance().setApplicationValues(
                new EbillettApplicationValues("eBillett", "ebillett.exe"));
        // Without a settings file the seat variant starts, and plassbilletter is stored as true
        // first; otherwise the stored flag decides, defaulting to the variant without seats.
        if (!Settings.settingsFileExists()) {
            Settings.getInstance().setValue("plassbilletter", true);
            EbillettSeats.main(args);
            return;
        }
        if (Settings.getInstance().getValueAsBoolean("plassbilletter", false)){
            EbillettSeats.main(args);
        } else {
            EbillettNoSeats.main(args);
        }
    }

}
