/*
 * Action, labelled with the given text, that opens a new modal viewer dialog around the same
 * content component each time it fires. The constructor takes height before width; display
 * receives them as width, then height.
 */
package com.dx.ebillett.general.gui;

import com.dx.common.GenericAction;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class OpenViewDialogAction extends GenericAction {
    private Component content;
    private int height;
    private String tittel;
    private int width;

    public OpenViewDialogAction(Component content, String tittel, int height, int width) {
        super(tittel, tittel, null);

        this.content = content;
        this.height = height;
        this.tittel = tittel;
        this.width = width;
    }

    public void actionPerformed(ActionEvent e) {
        new ViewerDialog(tittel, content).display(width, height);
    }
}
