/*
 * Action that launches an external program: each trigger passes the stored command string to
 * Runtime.exec, and an IOException while starting it is shown through GuiUtil.showError.
 */
package com.dx.ebillett;

import com.dx.common.GenericAction;
import com.dx.common.GuiUtil;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.Icon;

public class StartProgramAction extends GenericAction {

    private String command;

    public StartProgramAction(String name, String command, Icon icon) {
        super(name, "Start " + name, icon);
        this.command = command;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            Runtime.getRuntime().exec(command);
        } catch (IOException ex) {
            GuiUtil.showError(ex);
        }
    }
}
