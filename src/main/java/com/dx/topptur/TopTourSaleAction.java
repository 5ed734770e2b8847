/*
 * Opens the registration window at most once at a time: the action disables itself when it creates
 * the frame and is enabled again when frameClosing drops the reference.
 */
package com.dx.topptur;

import com.dx.common.GenericAction;
import com.dx.common.ImageLoader;

import java.awt.event.ActionEvent;

public class TopTourSaleAction extends GenericAction {
    private TopTourSaleFrame frame;

    public TopTourSaleAction() {
        super("Påmelding", "åpne vindu for påmelding", ImageLoader.loadImageIcon("icons", "application_form.png"));
    }

    public void actionPerformed(ActionEvent e) {
        if (frame == null){
            frame = new TopTourSaleFrame(this);
            frame.display(1200, 700, true);
            setEnabled(false);
        }
    }

    public void frameClosing(){
        frame = null;
        setEnabled(true);
    }
}
