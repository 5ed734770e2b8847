/*
 * Action labelled "Test komm" that asks ApplicationCommunication which applications it can reach.
 * It prints each name and then the count to standard output. If the query throws IOException, it
 * shows an error dialog through GuiUtil instead.
 */
package com.dx.ebillett.test;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;
import com.dx.ebillett.gui.ApplicationCommunication;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.List;

public class TestAppComm extends GenericAction {

    public TestAppComm() {
        super("Test komm", "Test komm");
    }

    public void actionPerformed(ActionEvent e) {
        try {
            List<String> apps = ApplicationCommunication.getApplicationCommunication().queryApplications();

            System.out.println("Applications:");
            for (int i = 0; i < apps.size(); i++) {
                String app = apps.get(i);
                System.out.println(app);
            }
            System.out.println(String.format("%d in number", apps.size()));
        }
        catch (IOException e1) {
            GuiUtil.showError(e1);
        }
    }
}
